/*
 * Holds the header fields as a data binding observable. Each setter stores its value and calls
 * notifyPropertyChanged with a generated property id, so bound views refresh through the @Bindable
 * getters. Several getters derive display values instead of returning fields: they add suffixes to
 * the due date and author, strip HTML from the description, and choose icons from the type and the
 * scrum or normal mode that WorkItemInfo reports. setType notifies two ids because the add-child
 * visibility also depends on the type.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.header;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.text.Html;
import android.widget.ImageView;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

/**
 * 工作项详情页面，根视图header布局的数据绑定
 */
public class HeaderViewModel extends BaseObservable {
    private String subject;
    private String description;
    private int type;
    private String dueDate;
    /**
     * 创建人
     */
    private String author;
    /**
     * watch标志
     */
    private Boolean watcher;
    /**
     * 类型图标
     */
    private int typeIcon;
    /**
     * watch 默认状态图标
     */
    private int watchIcon = R.mipmap.work_item_detail_unwatch;

    HeaderViewModel(String subject, String description, int type, String dueDate, String author, Boolean watcher) {
        this.subject = subject;
        this.description = description;
        this.type = type;
        this.dueDate = dueDate;
        this.author = author;
        this.watcher = watcher;
        // Boolean.TRUE.equals treats a null watcher as not watching, which keeps the default
        // unwatch icon.
        if (Boolean.TRUE.equals(watcher)) {
            this.watchIcon = R.mipmap.work_item_detail_watch;
        }
    }

    /**
     * 工作项名称
     */
    @Bindable
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
        // Each id passed must match the one generated for the matching getter, or the bound view
        // will not refresh.
        notifyPropertyChanged(62);
    }

    /**
     * 描述
     */
    @Bindable
    public String getDescriptionText() {
        // img tags are stripped first, then any remaining tag, then Html.fromHtml decodes
        // entities. Example: "<p>a&amp;b<img src='x'></p>" gives "a&b".
        String imgTagRegex = "<img [^>]*src=['\"]([^'\"]+)[^>]*>";
        String htmlTagRegex = "<\\/?[^>]*>";
        String htmlResponse = description.replaceAll(imgTagRegex, "");
        return Html.fromHtml(htmlResponse.replaceAll(htmlTagRegex, "")).toString();
    }

    /**
     * Package-private raw accessor, which the controller uses to save the unstripped text.
     */
    String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
        notifyPropertyChanged(19);
    }

    /**
     * 类型（需求 任务 缺陷）
     */
    public void setType(int type) {
        this.type = type;
        notifyPropertyChanged(68);
        //用来隐藏子任务按钮
        notifyPropertyChanged(50);
    }

    @Bindable
    public Boolean getShowAddChild() {
        // Type 0, the default when nothing was cached, hides the button, and in scrum mode types 2
        // and 3 hide it too. Every other case shows it, including all types outside scrum.
        if (this.type == 0) {
            return false;
        } else if (WorkItemInfo.getWorkItemState().equals("scrum")) {
            DevCloudLog.debug("getShowAddChild", "scrum");
            if (type == 2 || type == 3) {
                DevCloudLog.debug("getShowAddChild", "bug task");
                return false;
            }
        }
        return true;
    }

    /**
     * 到期日期
     */
    @Bindable
    public String getDueDateText() {
        // An empty due date gives empty text. Any other value d is shown as d followed by 到期.
        return "".equals(this.dueDate) ? "" : this.dueDate + "到期";
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
        notifyPropertyChanged(17);
    }

    /**
     * watch or not
     */
    public Boolean isWatcher() {
        return watcher;
    }

    public void setWatcher(Boolean is_watcher) {
        this.watcher = is_watcher;
        // watcher is unboxed here. The icon only changes through the constructor and this setter,
        // so flag and icon stay in step.
        if (this.watcher) {
            this.watchIcon = R.mipmap.work_item_detail_watch;
        } else {
            this.watchIcon = R.mipmap.work_item_detail_unwatch;
        }
        notifyPropertyChanged(55);
    }

    @Bindable
    public int getWatchIcon() {
        return this.watchIcon;
    }

    /**
     * 类型图标
     */
    @Bindable
    public int getTypeIcon() {
        // The icon is recomputed on each call and cached in typeIcon, so a type with no case in
        // the current mode returns the last matched icon, or 0 before any match. For example, type
        // 5 gives scrum_epic in scrum mode but matches nothing outside it.
        if (WorkItemInfo.getWorkItemState().equals("scrum")) {
            switch (this.type) {
                case 2:
                    this.typeIcon = R.mipmap.scrum_task;
                    break;
                case 3:
                    this.typeIcon = R.mipmap.scrum_bug;
                    break;
                case 5:
                    this.typeIcon = R.mipmap.scrum_epic;
                    break;
                case 6:
                    this.typeIcon = R.mipmap.scrum_feature;
                    break;
                case 7:
                    this.typeIcon = R.mipmap.scrum_story;
                    break;
            }
        } else {
            switch (this.type) {
                case 1:
                    this.typeIcon = R.mipmap.normal_requirement;
                    break;
                case 2:
                    this.typeIcon = R.mipmap.normal_task;
                    break;
                case 3:
                    this.typeIcon = R.mipmap.normal_bug;
                    break;
            }
        }
        return this.typeIcon;
    }

    /**
     * 作者
     */
    @Bindable
    public String getAuthorText() {
        // The constructor passes an empty author, so this text stays blank until setAuthor
        // receives a name.
        return "".equals(this.author) ? "" : this.author + "创建";
    }

    public void setAuthor(String author) {
        this.author = author;
        notifyPropertyChanged(5);
    }

    /**
     * Lets a layout bind an int resource id, like those returned by getWatchIcon and getTypeIcon,
     * to app:srcCompat.
     */
    @BindingAdapter({"app:srcCompat"})
    public static void setImageResource(ImageView imageView, int resource) {
        imageView.setImageResource(resource);
    }

}
