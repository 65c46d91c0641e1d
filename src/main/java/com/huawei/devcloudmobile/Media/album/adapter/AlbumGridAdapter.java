/*
 * Backs the local photo picker grid: each square cell shows a thumbnail with a checkbox, and
 * tapping the thumbnail goes to the preview listener. Checking a box updates the ImageInfo,
 * reports it to the ImageChooseView and recomputes lock flags. Once AlbumActivity.maxImages images
 * are chosen, the rest are dimmed and disabled. The chooser's selected list gives the count, while
 * each ImageInfo's own selected and locked flags drive every bind.
 */
package com.huawei.devcloudmobile.Media.album.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.huawei.devcloudmobile.Activity.AlbumActivity;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderWrapper;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.Media.album.view.ImageChooseView;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {
    private List<ImageInfo> images;
    private ImageLoaderWrapper imageLoader;
    private OnClickPreviewImageListener previewListener;
    private ImageChooseView chooseView;
    private CompoundButton.OnCheckedChangeListener checkListener;

    public AlbumGridAdapter(List<ImageInfo> images, ImageLoaderWrapper imageLoader, ImageChooseView chooseView,
                            OnClickPreviewImageListener previewListener) {
        this.images = images;
        this.imageLoader = imageLoader;
        this.chooseView = chooseView;
        this.previewListener = previewListener;
        // Locks are set up at construction, so a grid opened with the maximum already chosen
        // starts with the other images disabled and shows the limit toast.
        refreshSelectionLock();
    }

    @Override
    public int getCount() {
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
        DevCloudLog.debug("AlbumGridAdapter", "jdoe AlbumGridAdapter getView: " + images.get(position).isSelected());
        if (convertView == null) {
            albumViewHolder = new AlbumViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.album_grid_item, null);
            // Cells are square and three to a row: twice the 2 dp padding is taken off the screen
            // width and the rest is split in three. For example, with a 1080 px screen and 6 px of
            // padding, (1080 - 12) / 3 = 356 px per side.
            int padding = (int) WindowUtils.dip2px(parent.getContext(), 2);
            int itemWidth = (WindowUtils.getScreenWidth(parent.getContext()) - padding * 2) / 3;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
            convertView.setLayoutParams(layoutParams);
            albumViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_album_item);
            albumViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ckb_image_select);
            convertView.setTag(albumViewHolder);
        } else {
            albumViewHolder = (AlbumViewHolder) convertView.getTag();
            // A recycled cell still holds the previous image's listener and checked state, so both
            // are cleared before the cell is rebound.
            resetHolder(albumViewHolder);
        }

        final ImageInfo image = images.get(position);
        ImageLoaderWrapper.DisplayOption option = new ImageLoaderWrapper.DisplayOption();
        option.placeholder = convertView.getContext().getResources().getDrawable(R.mipmap.img_default);
        option.errorDrawable = convertView.getContext().getResources().getDrawable(R.mipmap.img_error);
        imageLoader.displayFile(convertView.getContext(), albumViewHolder.thumbnail, image.getFile(), option);

        // A locked image gets no checked state and no listener here; a recycled cell stays
        // unchecked from resetHolder.
        if (image.isLocked()) {
            albumViewHolder.checkBox.setAlpha(0.2f);
            albumViewHolder.checkBox.setEnabled(false);
        } else {
            albumViewHolder.checkBox.setAlpha(1f);
            albumViewHolder.checkBox.setEnabled(true);
            // The checked state is applied while no listener is attached, so binding is not
            // reported as a user choice.
            albumViewHolder.checkBox.setChecked(image.isSelected());
            if (checkListener == null) {
                // One listener is shared by all cells and finds its image through the checkbox
                // tag, which is why the tag is set before the listener is attached below.
                checkListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ImageInfo image = (ImageInfo) buttonView.getTag();
                        image.setSelected(isChecked);
                        chooseView.onImageChosen(image);
                        // After each toggle the lock flags are recomputed, which may lock or
                        // unlock the rest of the grid.
                        refreshSelectionLock();
                    }
                };
            }
            albumViewHolder.checkBox.setTag(image);
            albumViewHolder.checkBox.setOnCheckedChangeListener(checkListener);
        }

        // A fresh click listener captures this position's image, so a recycled thumbnail always
        // previews the image it currently shows.
        albumViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewListener.onImageClick(image);
            }
        });
        return convertView;
    }

    /**
     * Lock flags change only at the two edges of the limit. With maxImages 9, choosing the ninth
     * image locks every image not in the chosen list, shows the toast and redraws, and dropping
     * back to 8 unlocks all. Any other count leaves the flags alone. The contains check uses
     * ImageInfo.equals, which includes the selected flag.
     */
    private void refreshSelectionLock() {
        List<ImageInfo> selectedImages = chooseView.getSelectedImages();

        if (selectedImages.size() == AlbumActivity.maxImages) {
            for (int i = 0; i < images.size(); i++) {
                if (!selectedImages.contains(images.get(i))) {
                    images.get(i).setLocked(true);
                }
            }

            //提示不可再选的toast
            ToastUtils.showToast(DevCloudApp.getInstance().
                    getString(R.string.image_selected_max_tips, AlbumActivity.maxImages + ""));
            notifyDataSetChanged();
        } else if (selectedImages.size() == (AlbumActivity.maxImages - 1)) {
            // 从上限退回一张时，解锁全部图片
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setLocked(false);
            }
            notifyDataSetChanged();
        }
    }

    private void resetHolder(AlbumViewHolder albumViewHolder) {
        // The listener is removed before unchecking; otherwise setChecked(false) would fire it and
        // deselect the image the cell showed before.
        albumViewHolder.checkBox.setOnCheckedChangeListener(null);
        albumViewHolder.checkBox.setChecked(false);
    }

    /**
     * The new list is shown and its lock flags are recomputed from the current selection.
     */
    public void setImages(List<ImageInfo> images) {
        this.images = images;
        notifyDataSetChanged();
        // The grid is redrawn first, then locks are recomputed for the new list, which redraws
        // again only when the selected count is at the limit or one below it.
        refreshSelectionLock();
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
