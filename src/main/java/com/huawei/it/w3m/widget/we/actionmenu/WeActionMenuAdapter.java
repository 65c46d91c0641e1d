/*
 * Feeds a list view one reusable row per menu item. getCount reports the list's size, or zero when
 * the list is null. getView inflates the row layout only when no recycled view is passed in, then
 * rewrites that row's text, colour and left icon from the item at that position. The list is kept
 * as passed, not copied.
 */
package com.huawei.it.w3m.widget.we.actionmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.it.w3m.widget.R;

import java.util.List;

/**
 * One row per MenuItem: its text in its colour, with its icon (if any) before the text.
 */
public class WeActionMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<MenuItem> menuItems;

    public WeActionMenuAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.w3_widget_action_menu_item, parent, false);
        }
        MenuItem item = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_menu_item);
        textView.setText(item.text);
        // textColor is a colour resource id, resolved through the context each time a row is
        // bound.
        textView.setTextColor(context.getResources().getColor(item.textColor));
        // An imgId of 0 sets no icon, which also clears any icon a recycled row kept from an
        // earlier item.
        textView.setCompoundDrawablesWithIntrinsicBounds(item.imgId, 0, 0, 0);
        return convertView;
    }
}
