/*
 * Supplies list rows for album folders, each showing a cover image, the folder name and how many
 * images the folder holds. A row is inflated once and then reused through a ViewHolder kept in its
 * tag. The cover goes to the shared ImageLoaderWrapper together with default and error drawables.
 * Replacing the folder list through setAlbumFolders redraws the list.
 */
package com.huawei.devcloudmobile.Media.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderWrapper;
import com.huawei.devcloudmobile.Media.album.entity.AlbumFolderInfo;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.R;

import java.io.File;
import java.util.List;

public class AlbumFolderAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumFolderInfo> albumFolders;
    private ImageLoaderWrapper imageLoader;

    public AlbumFolderAdapter(Context context, List<AlbumFolderInfo> albumFolders, ImageLoaderWrapper imageLoader) {
        this.albumFolders = albumFolders;
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before any folders are set.
        return albumFolders == null ? 0 : albumFolders.size();
    }

    @Override
    public Object getItem(int position) {
        return albumFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change meaning when the folder list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a brand-new row is inflated and has its child views looked up; a recycled row
        // reuses the holder stored in its tag, which avoids repeated findViewById calls while
        // scrolling.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.album_directory_item, null);
            viewHolder = new ViewHolder();
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_directory_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.tv_child_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AlbumFolderInfo album = albumFolders.get(position);
        File coverFile = album.getCover();
        ImageLoaderWrapper.DisplayOption option = new ImageLoaderWrapper.DisplayOption();
        option.placeholder = context.getResources().getDrawable(R.mipmap.img_default);
        option.errorDrawable = context.getResources().getDrawable(R.mipmap.img_error);
        // The loader gets the folder's cover file; AlbumFolderInfo.getCover never returns null and
        // falls back to a File with an empty path.
        imageLoader.displayFile(context, viewHolder.cover, coverFile, option);
        String albumName = album.getName();
        viewHolder.name.setText(albumName);

        List<ImageInfo> images = album.getImages();
        // The count is the size of the folder's image list, turned into a String by concatenation
        // so that setText does not take the int as a resource id.
        viewHolder.count.setText(images.size() + "");

        return convertView;
    }

    public void setAlbumFolders(List<AlbumFolderInfo> albumFolders) {
        this.albumFolders = albumFolders;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        // 相册文件夹的第一张图片
        ImageView cover;
        // 相册文件夹的名字
        TextView name;
        // 相册文件夹内图片的数量
        TextView count;
    }

}
