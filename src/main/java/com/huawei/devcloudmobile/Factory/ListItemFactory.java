/*
 * Chooses the item-handler class for a list row from the ListItem's integer category. Values 1
 * through 11 each map to one handler class, which is built with the parent's Context and the item
 * itself. Any other value throws IllegalArgumentException naming the category. The parent view is
 * used only to obtain the context.
 */
package com.huawei.devcloudmobile.Factory;

import android.content.Context;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.View.Item.AwaitListItem;
import com.huawei.devcloudmobile.View.Item.CommentMessageItem;
import com.huawei.devcloudmobile.View.Item.DealMessageItem;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;
import com.huawei.devcloudmobile.View.Item.NewMessageItem;
import com.huawei.devcloudmobile.View.Item.PhotoDialogItem;
import com.huawei.devcloudmobile.View.Item.ProjectItem;
import com.huawei.devcloudmobile.View.Item.SearchPipeLineResultItem;
import com.huawei.devcloudmobile.View.Item.SearchResultItem;
import com.huawei.devcloudmobile.View.Item.SystemMessageItem;
import com.huawei.devcloudmobile.View.Item.TagColorDialogItem;
import com.huawei.devcloudmobile.View.Item.WorkListItem;

public class ListItemFactory implements ListItemFactoryInterface {
    @Override
    public ItemHandler createHandler(ListItem listItem, ViewGroup parent) {
        // parent must be non-null, because its context is what every handler is built with.
        Context context = parent.getContext();

        // The category is re-read for each comparison, tested in ascending order; for category 9,
        // checks 1 through 8 fail before NewMessageItem is returned.
        if (listItem.getCategory() == 1) {
            return new ProjectItem(context,listItem);
        } else if (listItem.getCategory() == 2) {
            return new WorkListItem(context,listItem);
        } else if (listItem.getCategory() == 3) {
            return new AwaitListItem(context,listItem);
        } else if (listItem.getCategory() == 4){
            return new PhotoDialogItem(context,listItem);
        } else if (listItem.getCategory() == 5) {
            return new TagColorDialogItem(context,listItem);
        } else if (listItem.getCategory() == 6) {
            return new CommentMessageItem(context,listItem);
        } else if (listItem.getCategory() == 7) {
            return new SystemMessageItem(context,listItem);
        } else if (listItem.getCategory() == 8) {
            return new SearchResultItem(context,listItem);
        } else if (listItem.getCategory() == 9){
            return new NewMessageItem(context,listItem);
        }else if(listItem.getCategory() == 10){
            return new SearchPipeLineResultItem(context,listItem);
        }else if(listItem.getCategory() == 11){
            return new  DealMessageItem(context,listItem);
        } else {
            // Reached for any category outside 1 to 11, such as 0 or 12, so a new item type needs
            // its own branch above.
            throw new IllegalArgumentException("The specified type is unknown. type:" + listItem.getCategory());
        }

    }
}
