/*
 * Shows a bottom share menu and turns the tapped entry into a WeChat share or an email intent.
 * Each public entry point builds a list of ShareBundle entries and passes it, with a click
 * handler, to showShareDialog. fillShareItems tags each item view with its list index and wires it
 * to dismiss the dialog before calling that handler. The handler reads the tag to pick the target,
 * so the order of the bundles array decides which action each index runs. WeChat sends go through
 * the WXShareManager singleton with a listener that only logs the outcome.
 */
package com.huawei.devcloudmobile.WxShare;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.utility.DisplayUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class ShareUtil {
    /**
     * 分享WorkItem
     *
     * @param title       :web页面填充title
     * @param description ：web页面填充简介
     */
    public static void shareWorkItem(final Context mContext,
                                     final ShareUtil.Type type,
                                     final String title,
                                     final String description,
                                     final String projectUUID,
                                     final String id,
                                     final String page) {
        // The listener only writes success, with project and id, or the error code to the debug
        // log; nothing is reported back to the caller.
        ShareUtil.showWorkItemShareMenu(mContext, type, title, description, projectUUID, id, page, new WXShareManager.ShareResultListener() {
            @Override
            public void onSuccess() {
                DevCloudLog.debug("ShareUtil", "shareWorkItem Success , projectUUID is " + projectUUID + " , id is " + id);
            }

            @Override
            public void onError(int errCode) {
                DevCloudLog.debug("ShareUtil", "shareWorkItem Error , errCode is " + errCode);
            }
        });
    }


    public static void sharePipeline(Context mContext, String title, String description, String pipelineId, String page) {
        // Same flow as shareWorkItem but for a pipeline; the listener again only logs the result.
        ShareUtil.showPipelineShareMenu(mContext, title, description, pipelineId, page, new WXShareManager.ShareResultListener() {
            @Override
            public void onSuccess() {
                DevCloudLog.debug("ShareUtil", "sharePipeline Success , pipelineId is " + pipelineId);
            }

            @Override
            public void onError(int errCode) {
                DevCloudLog.debug("ShareUtil", "sharePipeline Error , errCode is " + errCode);
            }
        });
    }

    /*底部弹窗*/
    private static void showPipelineShareMenu(final Context context,
                                              final String title,
                                              final String description,
                                              final String pipelineId,
                                              final String page,
                                              final WXShareManager.ShareResultListener listener) {
        // A single WeChat entry, so the click handler below never checks the tag and any tap on an
        // item shares to WeChat.
        ShareBundle[] bundles = new ShareBundle[]{
                new ShareBundle(R.mipmap.share_ico_weixin, context.getString(R.string.wexin_share_to_friend))
        };
        final List<ShareBundle> shareData = Arrays.asList(bundles);
        showShareDialog(context, context.getString(R.string.share_to), shareData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 微信分享
                if (WXShareManager.getInstance().isWeixinInstalled()) {
                    String resultPath;
                    // In the API gateway environment the link uses the first configured host name
                    // and ends with isSelfZone=true; otherwise it uses the single host name. Both
                    // forms keep exactly two %s slots for pipelineId and page.
                    if (Constants.isApigwEnv()){
                        resultPath = "https://" + Constants.getHostNames()[0] + "/m/openApp.html?pipelineId=%s&page=%s&isSelfZone=" + "true";
                    }else {
                        resultPath = "https://" + Constants.getHostName() + "/m/openApp.html?pipelineId=%s&page=%s";
                    }
                    String url = String.format(resultPath, pipelineId, page);
                    DevCloudLog.debug("ShareUtil", "sharePipeline url:" + url);
                    // loadTypeBitmap decodes a fresh bitmap for this call, and shareWebpage
                    // recycles it after making the thumbnail, so passing a shared bitmap here
                    // would leave it recycled.
                    WXShareManager.getInstance().shareWebpage(url, title, description, loadTypeBitmap(Type.PIPELINE), WXShareManager.ShareTo.FRIENDS, listener);
                } else {
                    // With WeChat absent nothing is sent and the listener is never stored or run.
                    ToastUtils.showToast(context.getString(R.string.wexin_uninstall));
                }
            }
        });
    }

    private static void showWorkItemShareMenu(final Context context,
                                              final ShareUtil.Type type,
                                              final String title,
                                              final String description,
                                              final String projectUUID,
                                              final String id,
                                              final String page,
                                              final WXShareManager.ShareResultListener listener) {

        // Also a single WeChat entry, so the tag is ignored in the handler.
        ShareBundle[] bundles = new ShareBundle[]{
                new ShareBundle(R.mipmap.share_ico_weixin, context.getString(R.string.wexin_share_to_friend))
        };
        final List<ShareBundle> shareData = Arrays.asList(bundles);

        showShareDialog(context, context.getString(R.string.share_to), shareData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 微信分享
                if (WXShareManager.getInstance().isWeixinInstalled()) {
                    String resultPath;
                    if (Constants.isApigwEnv()){
                        resultPath = "https://" + Constants.getHostNames()[0] + "/m/openApp.html?projectUUID=%s&id=%s&page=%s&isSelfZone=" + "true";
                    }else {
                    resultPath = "https://" + Constants.getHostName() + "/m/openApp.html?projectUUID=%s&id=%s&page=%s";
                    }
                    // The three %s slots are filled in order projectUUID, id, page; e.g. p1, 7 and
                    // list give ...?projectUUID=p1&id=7&page=list, plus isSelfZone=true in the
                    // gateway case.
                    String url = String.format(resultPath, projectUUID, id, page);
                    DevCloudLog.debug("ShareUtil", "shareWorkItem url:" + url);
                    WXShareManager.getInstance().shareWebpage(url, title, description, loadTypeBitmap(Type.WORKITEM), WXShareManager.ShareTo.FRIENDS, listener);
                } else {
                    ToastUtils.showToast(context.getString(R.string.wexin_uninstall));
                }
            }
        });

    }

    /**
     * Offers WeChat and email for the same QR code; title and description feed only the WeChat
     * branch, mailFilePath and mailText only the email branch.
     */
    public static void shareQrCode(Context mContext, Bitmap qrCode, String title, String description, String mailFilePath, String mailText) {
        ShareUtil.showQrCodeShareMenu(mContext, qrCode, title, description, mailFilePath, mailText, new WXShareManager.ShareResultListener() {
            @Override
            public void onSuccess() {
                DevCloudLog.debug("ShareUtil", "shareQrCode Success , projectUUID is ");
            }

            @Override
            public void onError(int errCode) {
                DevCloudLog.debug("ShareUtil", "shareQrCode Error , errCode is " + errCode);
            }
        });
    }

    public static void showQrCodeShareMenu(final Context context,
                                           final Bitmap qrCode,
                                           final String title,
                                           final String description,
                                           final String mailFilePath,
                                           final String mailText,
                                           final WXShareManager.ShareResultListener listener) {

        // Order matters: index 0 is WeChat and index 1 is email, matching the switch cases on the
        // view tag below.
        ShareBundle[] bundles = new ShareBundle[]{
                new ShareBundle(R.mipmap.share_ico_weixin, context.getString(R.string.wexin_share_to_friend)),
                new ShareBundle(R.mipmap.share_ico_mail, context.getString(R.string.share_to_email))
        };
        final List<ShareBundle> shareData = Arrays.asList(bundles);

        showShareDialog(context, context.getString(R.string.share_to), shareData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is the Integer index set by fillShareItems and unboxed here; a tag other
                // than 0 or 1 matches no case and the tap does nothing.
                switch ((int) v.getTag()) {
                    case 0:
                        // 微信分享
                        if (WXShareManager.getInstance().isWeixinInstalled()) {
                            // The QR bitmap is both the shared image and the source of its
                            // thumbnail, and shareImage does not recycle it.
                            WXShareManager.getInstance().shareImage(qrCode, title, description, WXShareManager.ShareTo.FRIENDS, listener);
                        } else {
                            ToastUtils.showToast(context.getString(R.string.wexin_uninstall));
                        }
                        break;
                    case 1:
                        //邮箱分享
                        try {
                            // A plain ACTION_SEND is started with no chooser; any exception, such
                            // as no app able to handle it, lands in the catch and shows the
                            // no-email toast.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // With a null path the mail carries only text.
                            if (mailFilePath != null) {
                                // From N on a file Uri may not leave the app; the FileProvider lends it.
                                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                        ? FileProvider.getUriForFile(context, "com.huawei.devcloudmobile.fileProvider", new File(mailFilePath))
                                        : Uri.fromFile(new File(mailFilePath));
                                // The receiving app can open this content Uri only because the
                                // read-grant flag is added on the next line.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            shareIntent.putExtra(Intent.EXTRA_TEXT, mailText);
                            // The second setType call replaces the first, so the intent ends up
                            // typed message/rfc822.
                            shareIntent.setType("plain/text");
                            shareIntent.setType("message/rfc822");
                            context.startActivity(shareIntent);
                        } catch (Exception activityNotFoundException) {
                            ToastUtils.showToast(context.getString(R.string.email_uninstall));
                        }
                        break;
                }
            }
        });

    }

    /**
     * Selects which built-in thumbnail loadTypeBitmap decodes for a webpage share.
     */
    public enum Type {
        WORKITEM,
        PIPELINE
    }

    /**
     * Decodes from the application's resources rather than the caller's context and returns a new
     * bitmap on every call; the default branch falls back to the work item image.
     */
    private static Bitmap loadTypeBitmap(Type type) {
        Bitmap bitmap;
        switch (type) {
            case WORKITEM:
                bitmap = BitmapFactory.decodeResource(DevCloudApp.getInstance().getResources(), R.mipmap.share_work_item);
                break;
            case PIPELINE:
                bitmap = BitmapFactory.decodeResource(DevCloudApp.getInstance().getResources(), R.mipmap.share_pipeline);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(DevCloudApp.getInstance().getResources(), R.mipmap.share_work_item);
                break;
        }
        return bitmap;
    }


    /*--------------------------------------通用---------------------------------------------------*/
    public static Dialog showShareDialog(final Context context, String title, List<ShareBundle> shareData, final View.OnClickListener onClickListener) {
        final Dialog dialog = new Dialog(context, R.style.shareDialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.alert_dialog_menu_layout, null);

        // ll_container receives one item view per bundle and tv_title the heading; the very large
        // minimum width set below makes the layout stretch across the whole window.
        LinearLayout itemContainer = layout.findViewById(R.id.ll_container);
        TextView tvTitle = layout.findViewById(R.id.tv_title);

        tvTitle.setText(title);
        tvTitle.setTextSize(13);
        /*列表*/
        layout.setMinimumWidth(10000);
        // Items are added before the window is configured and shown; each item click dismisses
        // this dialog first, then runs onClickListener.
        fillShareItems(itemContainer, shareData, context, onClickListener, dialog);

        // Window attributes are edited in place and pushed back through onWindowAttributesChanged;
        // gravity BOTTOM anchors the menu to the bottom edge of the screen.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams attr = dialogWindow.getAttributes();
        attr.x = 0;
        attr.y = -1000;
        attr.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(attr);

        // Touching outside closes the menu without calling onClickListener, so no share and no
        // toast happen then.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        // Returned so a caller can dismiss it itself; the share flows in this class ignore the
        // return value.
        return dialog;
    }

    /**
     * Adapter form of the same menu rows, using the share_bundle_item layout that fillShareItems
     * uses; the context is held through a WeakReference.
     */
    static class ShareAdapter extends BaseAdapter {

        private List<ShareBundle> bundles;
        private WeakReference<Context> contextRef;

        @Override
        public int getCount() {
            return bundles.size();
        }

        @Override
        public Object getItem(int position) {
            return bundles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; the ViewHolder stored as
            // the view's tag then saves the findViewById lookups on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.share_bundle_item, parent, false);
                holder.icon = convertView.findViewById(R.id.iv_share_item_icon);
                holder.title = convertView.findViewById(R.id.tv_share_item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binding runs for new and recycled rows alike, so every row shows the bundle at its
            // current position.
            ShareBundle bundle = bundles.get(position);
            holder.icon.setImageResource(bundle.iconRes);
            holder.title.setText(bundle.title);
            return convertView;
        }

    }

    /**
     * Caches the icon and title views of one row so ShareAdapter can rebind a recycled row without
     * searching its children.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Inflates one view per bundle in list order; an empty list leaves the container empty, so the
     * dialog shows only its title.
     */
    private static void fillShareItems(LinearLayout container, List<ShareBundle> shareData,
                                       Context context, final View.OnClickListener onClickListener, final Dialog dialog) {
        for (int i = 0; i < shareData.size(); i++) {
            View itemView = View.inflate(context, R.layout.share_bundle_item, null);
            ImageView ivIcon = itemView.findViewById(R.id.iv_share_item_icon);
            TextView tvTitle = itemView.findViewById(R.id.tv_share_item_title);
            ivIcon.setImageResource(shareData.get(i).iconRes);
            tvTitle.setText(shareData.get(i).title);

            // Only items after the first get the left margin, so the first sits flush; e.g. three
            // items give two gaps of dip2px(context, 20).
            if (i > 0) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(param);
                // setMargins changes the params object already set on the view, so the margin
                // still takes effect although it is set after setLayoutParams.
                param.setMargins(DisplayUtils.dip2px(context, 20), 0, 0, 0);
            }
            // This Integer index is what the menu click handlers switch on.
            itemView.setTag(i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before forwarding closes the menu even when the handler starts
                    // another activity or shows a toast.
                    dialog.dismiss();
                    onClickListener.onClick(v);
                }
            });
            container.addView(itemView);
        }
    }
}
