/*
 * Grid adapter for selectable pictures that may come from a url or a local file: each cell shows a
 * square thumbnail and a checkbox, and tapping the thumbnail goes to the preview listener.
 * Checking a box only flips the ImageInfo's selected flag and, when a chooser is set, reports the
 * image to it. There is no selection limit or locking here. Cells are recycled through a holder
 * stored in the view tag.
 */
package com.huawei.devcloudmobile.Media.album.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderWrapper;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.Media.album.view.ImageChooseView;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;

import java.util.List;

class NetPictureGridAdapter extends BaseAdapter {

    private List<ImageInfo> images;
    private ImageLoaderWrapper imageLoader;
    private OnClickPreviewImageListener previewListener;
    private ImageChooseView chooseView;
    private CompoundButton.OnCheckedChangeListener checkListener;

    @Override
    public int getCount() {
        // A null list is shown as an empty grid.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder albumViewHolder;
        if (convertView == null) {
            albumViewHolder = new AlbumViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.album_grid_item, null);
            int padding = (int) WindowUtils.dip2px(parent.getContext(), 2);
            // Same square, three-per-row sizing as the local album grid: the screen width minus
            // twice the 2 dp padding, divided by three.
            int itemWidth = (WindowUtils.getScreenWidth(parent.getContext()) - padding * 2) / 3;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
            convertView.setLayoutParams(layoutParams);
            albumViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_album_item);
            albumViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ckb_image_select);
            convertView.setTag(albumViewHolder);
        } else {
            albumViewHolder = (AlbumViewHolder) convertView.getTag();
            // The recycled cell's listener is cleared first, so unchecking the cell does not
            // deselect the image it showed before.
            resetHolder(albumViewHolder);
        }

        final ImageInfo image = images.get(position);

        ImageLoaderWrapper.DisplayOption option = new ImageLoaderWrapper.DisplayOption();
        option.placeholder = convertView.getContext().getResources().getDrawable(R.mipmap.img_default);
        option.errorDrawable = convertView.getContext().getResources().getDrawable(R.mipmap.img_error);
        // An image with no url (null or empty, per TextUtils.isEmpty) is loaded from its file;
        // otherwise the url is used and the file is ignored.
        if (TextUtils.isEmpty(image.getUrl())) {
            imageLoader.displayFile(convertView.getContext(), albumViewHolder.thumbnail, image.getFile(), option);
        } else {
            imageLoader.displayUrl(convertView.getContext(), albumViewHolder.thumbnail, image.getUrl(), option);
        }

        // The saved selection is restored while no listener is attached, so binding does not
        // report a change.
        albumViewHolder.checkBox.setChecked(image.isSelected());
        if (checkListener == null) {
            // The listener is created once and shared by all cells; the image is read from the
            // checkbox tag, which is set just below before the listener is attached.
            checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ImageInfo image = (ImageInfo) buttonView.getTag();
                    image.setSelected(isChecked);
                    // The chooser is optional here; without it only the ImageInfo's flag changes.
                    if (chooseView != null) {
                        chooseView.onImageChosen(image);
                    }
                }
            };
        }
        albumViewHolder.checkBox.setTag(image);
        albumViewHolder.checkBox.setOnCheckedChangeListener(checkListener);
        // Each bind captures its own image, so a tap on a recycled cell previews the current
        // picture.
        albumViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewListener.onImageClick(image);
            }
        });

        return convertView;
    }


    private void resetHolder(AlbumViewHolder albumViewHolder) {
        albumViewHolder.checkBox.setOnCheckedChangeListener(null);
        albumViewHolder.checkBox.setChecked(false);
    }

    public interface OnClickPreviewImageListener {
        void onImageClick(ImageInfo image);
    }

    private static class AlbumViewHolder {
        /* 图片缩略图 */
        ImageView thumbnail;
        /* 图片选择的weight */
        CheckBox checkBox;
    }
}
