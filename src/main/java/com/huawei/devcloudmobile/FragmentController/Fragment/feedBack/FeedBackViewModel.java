/*
 * Checks attachment picks against size and count limits and keeps the adapter's list and a running
 * byte total in step. Each JSON entry is checked in turn for per-file size, total size, existence
 * and the nine-item cap. Only after all four checks pass is an item built and added to the
 * adapter. removeAttachment and reduceTotalSize lower the total again, so every removal must go
 * through them to keep it accurate.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.feedBack;

import android.content.Context;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedBackViewModel {
    private String tag = "FeedBackViewModel";
    private Context context;
    private final FeedBackRecyclerAdapter adapter;
    /**
     * Running sum, in bytes, of the items currently in the adapter. It grows only in
     * addAttachments.
     */
    private int totalSize = 0;

    //APIGW环境下单个文件上传大小限制为4M，否则为10M
    private int maxSizeMb = Constants.isApigwEnv() ? 4 : 10;

    public FeedBackViewModel(DevCloudFeedBackFragment fragment, FeedBackRecyclerAdapter adapter) {
        this.context = fragment.getContext();
        this.adapter = adapter;
    }

    /**
     * Each entry needs "src" and "fileSize". Because the catch is outside the loop, a malformed
     * entry stops processing of all later entries.
     */
    public void addAttachments(JSONArray attachments) {
        try {
            for (int i = 0; i < attachments.length(); i++) {
                //获取文件原地址
                String filePath = attachments.getJSONObject(i).getString("src");
                //获取文件大小
                long fileSize = attachments.getJSONObject(i).getLong("fileSize");//number类型
                //若文件超过大小限制,禁止上传
                if (fileSize > maxSizeMb * 1024 * 1024) {
                    ToastUtils.showToast("附件" + filePath.substring(filePath.lastIndexOf("/") + 1) + "大小超过" + maxSizeMb + "M限制,上传失败");
                }
                //若添加文件超过20M
                else if (totalSize + fileSize > 20971520) {
                    ToastUtils.showToast(context.getString(R.string.attachmen_total_size_exceed_limit));
                    return;
                } else while (true) {
                    //若文件不存在
                    File file = new File(attachments.getJSONObject(i).getString("src"));
                    if (!file.exists()) {
                        ToastUtils.showToast(context.getString(R.string.file_does_not_exist));
                        break;
                    }
                    //若已达到九条
                    if (adapter.getData().size() >= 9) {
                        ToastUtils.showToast(context.getString(R.string.max_upload_count));
                    } else {
                        FeedBackItemViewModel item = new FeedBackItemViewModel(
                                context, filePath, fileSize, 1
                        );
                        // The total grows only for items actually added, keeping it equal to the
                        // sum of the list.
                        increaseTotalSize(item.getFileSize());
                        adapter.addData(item);//更新列表数据
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error(tag, e.getMessage());
        }
    }

    void removeAttachment(FeedBackItemViewModel item) {
        reduceTotalSize(item.getFileSize());
        // Locates the row by indexOf on the adapter's data list and removes it at that index.
        adapter.remove(adapter.getData().indexOf(item));// indexOf find index of item from dataList
    }

    public void clearChecked() {
        List<FeedBackItemViewModel> data = adapter.getData();
        // Each setChecked call raises its own change notification, so every bound row refreshes.
        if (data.size() > 0) for (FeedBackItemViewModel item : data) item.setChecked(false);
    }

    public void reduceTotalSize(long size) {
        totalSize -= size;
    }

    private void increaseTotalSize(long size) {
        totalSize += size;
    }


}
