/*
 * Displays one search hit as a single line of text read from the "subject" field of the item's
 * JSON data, and passes taps on that line to the inherited execute. Views are inflated and wired
 * once in the constructor, and bindView only fills in the text.
 */
package com.huawei.devcloudmobile.View.Item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultItem extends ItemHandler {

    private final ViewHolder viewHolder;

    public SearchResultItem(Context context, ListItem item) {
        super(item);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewHolder = new ViewHolder();
        viewHolder.rootView = inflater.inflate(R.layout.search_list_item, null);

        viewHolder.text = (TextView) viewHolder.rootView
                .findViewById(R.id.search_text);
        viewHolder.text.setOnClickListener(clickListener);
    }

    @Override
    public View getView() {
        return viewHolder.rootView;
    }

    @Override
    public void bindView(ViewGroup parent, ListItemAdapter.ItemLayoutParams layoutParams) {
        try {
            JSONObject item = (JSONObject) getItem().getData();
            String subject = item.getString("subject");
            // A missing "subject" key is logged under the "SearchResultItem" tag and the text
            // stays as it was.
            viewHolder.text.setText(subject);
        } catch (JSONException e) {
            DevCloudLog.error("SearchResultItem", e.getMessage());
        }
    }

    /**
     * define view widgets
     */
    public static class ViewHolder {
        View rootView;
        TextView text;
    }

    /**
     * Only the search_text view is wired to this listener, so the single case covers every tap;
     * nothing happens while the row is hidden or the item disabled.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_text:
                    if (getView().isShown() && getItem().isEnabled()) {
                        execute(getItem(), v.getId());
                    }
                    break;
            }
        }
    };

}
