/*
 * Renders ListItem rows through ItemHandler objects that the factory creates, and reuses recycled
 * row views by storing each handler in its view's tag. On every getView call, createLayoutParams
 * builds an ItemLayoutParams snapshot from the current selectedPosition and the fixed count, and
 * bindView receives it. setSelectedPosition changes that shared state and redraws the rows. The
 * view type of each row comes from the item's own getType().
 */
package com.huawei.devcloudmobile.View.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.huawei.devcloudmobile.Factory.ListItemFactoryInterface;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ListItemAdapter extends ArrayAdapter<ListItem> {

    /**
     * Per-row values handed to ItemHandler.bindView, so a handler can style the selected, first
     * and last rows without knowing the adapter.
     */
    public static class ItemLayoutParams {

        public final int selectedPosition;
        public final boolean isFirst;
        public final boolean isLast;

        public ItemLayoutParams(int selectedPosition, boolean isFirst, boolean isLast, int pos) {
            this.selectedPosition = selectedPosition;
            this.isFirst = isFirst;
            this.isLast = isLast;
        }

    }

    private final ListItemFactoryInterface factory;
    /**
     * Holds -1 while nothing is selected; every row compares its position against this value.
     */
    private int selectedPosition;

    /**
     * Fixed when the adapter is constructed and used only to decide isLast; it does not follow the
     * size of the list.
     */
    private int count;
    /**
     * The same list instance that is passed to super, so getItems exposes the adapter's backing
     * data.
     */
    private List<ListItem> items;

    private ListItemAdapter(Context context, List<ListItem> list, ListItemFactoryInterface factory, int itemCount) {
        super(context, 0, list);
        this.items = list;
        this.factory = factory;
        this.selectedPosition = -1; // Not selected
        this.count = itemCount;
    }

    public ListItemAdapter(Context context,  ListItemFactoryInterface factory, int itemCount) {
        this(context, new ArrayList<ListItem>(), factory, itemCount);
    }

    public ListItemAdapter(Context context, ListItemFactoryInterface factory) {
        this(context, new ArrayList<ListItem>(), factory, 0);
    }

    /**
     * Calling with the current value does nothing, so repeated calls cause no redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Layout params are computed before the branch, so recycled rows and new rows bind with
        // the same values.
        final ListItem data = getItem(position);

        final ItemLayoutParams params = createLayoutParams(parent, position);

        View view;

        // Check if view was recycled and binds it
        if (convertView != null && convertView.getTag() instanceof ItemHandler) {
            final ItemHandler handler = (ItemHandler) convertView.getTag();

            // The comparison is by identity, so the handler receives the item again only when the
            // recycled row showed a different object.
            if (handler.getItem() != data) {
                handler.setItem(data);
            }

            handler.bindView(parent, params);
            view = handler.getView();
        } else {
            // Creates handler and layout
            final ItemHandler handler = factory.createHandler(data, parent);
            handler.bindView(parent, params);
            // Stores the handler in the tag so that the recycled branch can find it when the view
            // comes back as convertView.
            handler.getView().setTag(handler);
            view = handler.getView();
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        final Object item = getItem(position);
        // Items that are not ListItem fall back to ArrayAdapter's default view type.
        if (item instanceof ListItem) {
            return ((ListItem) item).getType();
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Returns true for every position.
     */
    public boolean isItemSelectable(int position) {
        return true;
    }

    private ItemLayoutParams createLayoutParams(ViewGroup parent, int position) {
        // With count 5, position 0 gets isFirst and position 4 gets isLast; with count 0 from the
        // two-argument constructor, position == -1 is false for every row.
        final ItemLayoutParams params = new ItemLayoutParams(selectedPosition, position == 0, position == (count - 1), position);
        return params;
    }

    public List<ListItem> getItems() {
        return items;
    }
}
