/*
 * Shows one selectable tag color in a dialog list. bindView draws the item's label as a color
 * swatch, sizes the row, and ticks the checkbox when the label matches the color saved under
 * "current_tag" in preferences. Tapping the row ticks the box, saves this color as the new
 * "current_tag" and hands the item to execute. The color field links the two steps, so a tap must
 * follow bindView.
 */
package com.huawei.devcloudmobile.View.Item;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Component.TagColorDrawable;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;

public class TagColorDialogItem extends ItemHandler {

    private final ViewHolder viewHolder;
    private Context context;
    /**
     * The label string last bound, used both to paint the swatch and as the value saved on tap.
     */
    private String color;

    public TagColorDialogItem(Context context, ListItem item) {
        super(item);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewHolder = new ViewHolder();
        viewHolder.rootView = inflater.inflate(R.layout.tag_color_dialog_item, null);
        viewHolder.background = viewHolder.rootView.findViewById(R.id.background);
        viewHolder.colorDrawable = (TagColorDrawable) viewHolder.rootView.findViewById(R.id.tag_color_drawable);
        viewHolder.checkBox = (CheckBox) viewHolder.rootView.findViewById(R.id.tag_color_check);
    }

    @Override
    public void bindView(ViewGroup parent, ListItemAdapter.ItemLayoutParams layoutParams) {
        Resources resources = viewHolder.rootView.getContext().getResources();
        color = getItem().getLabel(resources);
        viewHolder.colorDrawable.setColor(color);
        viewHolder.background.setClickable(true);
        // The click listener is attached at bind time rather than in the constructor, so taps do
        // nothing until bindView has run and set color.
        viewHolder.background.setOnClickListener(clickListener);
        viewHolder.background.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewHolder.background.getLayoutParams().height =  layoutParams.selectedPosition;
        String currentTag = PreferencesUtils.getString(context, "current_tag");

        if (!TextUtils.isEmpty(currentTag)) {
            StringBuilder sb = new StringBuilder();
            // A seven-character value such as "#D8D9DE" gets an opaque alpha prefix: the "#" is
            // dropped and "#FF" put in front, giving "#FFD8D9DE", which is lowercased to
            // "#ffd8d9de" before comparing. Values of nine or more characters are compared as
            // stored, also lowercased.
            if(currentTag.length() < 9) { // #D8D9DE
                String t = currentTag.substring(1, currentTag.length());
                sb.append("#").append("FF").append(t);
            } else {
                sb.append(currentTag);
            }
            // Only the stored side is lowercased, so the label matches only if it is already
            // lowercase.
            boolean equals = TextUtils.equals(sb.toString().toLowerCase(), color);
            // A non-matching color leaves the checkbox as it was; the box is cleared only when no
            // tag is saved at all.
            if (equals) {
                viewHolder.checkBox.setChecked(true);
            }
        } else {
            viewHolder.checkBox.setChecked(false);
        }
    }

    @Override
    public View getView() {
        return viewHolder.rootView;
    }

    /**
     * define view widgets
     */
    private static class ViewHolder {
        View rootView;
        View background;
        TagColorDrawable colorDrawable;
        CheckBox checkBox;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getView().isShown() && getItem().isEnabled()) {
                viewHolder.checkBox.setChecked(true);
                // The saved value is the raw label, which bindView later compares against after
                // normalizing the stored copy.
                PreferencesUtils.putString(context, "current_tag", color);
                execute(getItem());
            }
        }
    };

}
