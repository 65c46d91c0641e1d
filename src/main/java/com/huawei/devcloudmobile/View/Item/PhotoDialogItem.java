/*
 * Shows one entry of a photo dialog list: a title from the item's label and an icon whose drawable
 * resource id is the item's type value. The constructor inflates the row and caches its views.
 * bindView fills them, greys the text when the item is disabled, sizes the background, and routes
 * clicks on it to the inherited execute.
 */
package com.huawei.devcloudmobile.View.Item;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;

public class PhotoDialogItem extends ItemHandler {

    private final ViewHolder viewHolder;

    public PhotoDialogItem(Context context, ListItem listItem) {
        super(listItem);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        viewHolder = new ViewHolder();


        //finding the views in the inflated layout.
        viewHolder.rootView = layoutInflater.inflate(R.layout.photo_dialog_item, null);
        viewHolder.backgroundView = viewHolder.rootView.findViewById(R.id.background);
        viewHolder.dividerView = viewHolder.rootView.findViewById(R.id.setting_divider);
        viewHolder.titleText = (TextView) viewHolder.rootView.findViewById(R.id.title);

        viewHolder.photoImage = (ImageView) viewHolder.rootView.findViewById(R.id.photo_dialog_image);


    }

    @Override
    public void bindView(ViewGroup parent, ListItemAdapter.ItemLayoutParams params) {
        Resources resources = viewHolder.rootView.getContext().getResources();
        viewHolder.titleText.setText(this.getItem().getLabel(resources));

        viewHolder.photoImage.setImageResource(this.getItem().getType());

        // Disabled items use the greyed text colour, resolved through the parent's resources.
        int textCol = this.getItem().isEnabled() ? parent.getResources().getColor(R.color.default_text_col) : parent.getResources().getColor(R.color.grayout_text_col);
        viewHolder.titleText.setTextColor(textCol);

        viewHolder.backgroundView.setClickable(true);
        viewHolder.backgroundView.setOnClickListener(clickListener);
        // -1 is MATCH_PARENT, so the background spans the full width; its height is taken from
        // params.selectedPosition.
        viewHolder.backgroundView.getLayoutParams().width = -1;
        viewHolder.backgroundView.getLayoutParams().height = params.selectedPosition;
        viewHolder.titleText.setGravity(Gravity.CENTER_VERTICAL);

        // Hands only the divider view to the inherited state changer built from the adapter's
        // params.
        createStateChanger(params)
                .setView(viewHolder.dividerView)
                .apply();
    }

    @Override
    public View getView() {
        return viewHolder.rootView;
    }

    /**
     * Clicks are ignored while the row is not shown or the item is disabled.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!getView().isShown() || !getItem().isEnabled()) {
                return;
            }
            execute(getItem());
        }
    };

    private static class ViewHolder {
        View rootView;
        View backgroundView;
        View dividerView;
        TextView titleText;

        ImageView photoImage;
    }
}
