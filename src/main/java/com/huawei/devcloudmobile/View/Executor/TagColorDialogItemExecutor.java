/*
 * Handles a pick in the tag-colour dialog. getExecutor maps nine TagColorDialogEnum values to
 * executors, and all nine run the same three steps in the same order. Each one closes the shared
 * dialog, asks the shared ListItemAdapter to redraw, and then calls the page function
 * __uTagColorSelected in the WebView. The argument to that call is the tag stored under the
 * preference key current_tag. The executors do not pass the colour itself; the page receives only
 * that stored tag text.
 */
package com.huawei.devcloudmobile.View.Executor;

import android.webkit.WebView;

import com.huawei.devcloudmobile.Activity.DevCloudBaseActivity;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Dialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.Item.DialogItemEnum.TagColorDialogEnum;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.FormedListItem;

public class TagColorDialogItemExecutor {

    /**
     * All four references come from the constructor and are shared by every executor. The
     * javascript: URL only runs if JavaScript is enabled on webView.
     */
    private DevCloudDialog dialog;
    private DevCloudBaseActivity activity;
    private WebView webView;
    private ListItemAdapter adapter;

    public TagColorDialogItemExecutor(DevCloudBaseActivity activity, DevCloudDialog dialog, WebView webView, ListItemAdapter adapter) {
        this.dialog = dialog;
        this.activity = activity;
        this.webView = webView;
        this.adapter = adapter;
    }

    /**
     * The tag is read from preferences on every call, so the page gets whatever value is stored at
     * that moment. Backslashes must be doubled first; doing it after the quote step would double
     * the backslashes just added. Example: the tag a'b\c becomes a\'b\\c, giving
     * __uTagColorSelected('a\'b\\c'). If getString returns null, string concatenation puts the
     * four letters null between the quotes.
     */
    private void notifyTagColorSelected() {
        String currentTag = PreferencesUtils.getString(activity, "current_tag");
        if (currentTag != null) {
            // keep the tag inside the single-quoted JavaScript string literal
            currentTag = currentTag.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
        }
        webView.loadUrl("javascript:__uTagColorSelected('" + currentTag + "')");
    }

    /**
     * Returns a new executor on each call. Values with no case get a no-op executor that neither
     * closes the dialog nor notifies the page, and a null argument makes the switch throw
     * NullPointerException.
     */
    public ItemExecutorInterface<TagColorDialogEnum> getExecutor(TagColorDialogEnum dialogItem) {
        switch (dialogItem) {
            case LIGHT_BLUE:
                return new LightBlueExecutor();
            case LIGHT_GREEN:
                return new LightGreenExecutor();
            case YELLOW:
                return new YellowExecutor();
            case PURPLE:
                return new PurpleExecutor();
            case PINK:
                return new PinkExecutor();
            case ORANGE:
                return new OrangeExecutor();
            case BLUE:
                return new BlueExecutor();
            case GREEN:
                return new GreenExecutor();
            case GRAY:
                return new GrayExecutor();
        }

        return new ItemExecutorInterface<TagColorDialogEnum>() {
            @Override
            public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {

            }
        };
    }

    /**
     * All nine executor classes share this body and ignore formedListItem and args, so any change
     * to what a colour pick does must be repeated in each of them.
     */
    private class LightBlueExecutor implements ItemExecutorInterface<TagColorDialogEnum> {

        @Override
        public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {
            // The native list is refreshed before the page is told, and the page call reads
            // current_tag, not anything from this item.
            dialog.dismiss(true);
            adapter.notifyDataSetChanged();
            notifyTagColorSelected();
        }
    }

    private class LightGreenExecutor implements ItemExecutorInterface<TagColorDialogEnum> {

        @Override
        public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);
            adapter.notifyDataSetChanged();
            notifyTagColorSelected();
        }
    }

    private class YellowExecutor implements ItemExecutorInterface<TagColorDialogEnum> {

        @Override
        public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);
            adapter.notifyDataSetChanged();
            notifyTagColorSelected();
        }
    }

    private class PurpleExecutor implements ItemExecutorInterface<TagColorDialogEnum> {

        @Override
        public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);
            adapter.notifyDataSetChanged();
            notifyTagColorSelected();
        }
    }

    private class PinkExecutor implements ItemExecutorInterface<TagColorDialogEnum> {

        @Override
        public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);
            adapter.notifyDataSetChanged();
            notifyTagColorSelected();
        }
    }

    private class OrangeExecutor implements ItemExecutorInterface<TagColorDialogEnum> {

        @Override
        public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);
            adapter.notifyDataSetChanged();
            notifyTagColorSelected();
        }
    }

    private class BlueExecutor implements ItemExecutorInterface<TagColorDialogEnum> {

        @Override
        public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);
            adapter.notifyDataSetChanged();
            notifyTagColorSelected();
        }
    }

    private class GreenExecutor implements ItemExecutorInterface<TagColorDialogEnum> {

        @Override
        public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);
            adapter.notifyDataSetChanged();
            notifyTagColorSelected();
        }
    }

    private class GrayExecutor implements ItemExecutorInterface<TagColorDialogEnum> {

        @Override
        public void execute(FormedListItem<TagColorDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);
            adapter.notifyDataSetChanged();
            notifyTagColorSelected();
        }
    }
}
