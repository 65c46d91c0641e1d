/*
 * Abstraction over image loading, cache control and compression, so that callers depend on this
 * interface instead of on Glide. DisplayOption carries the drawables used while loading and on
 * failure.
 */
package com.huawei.devcloudmobile.Media.album.ImageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public interface ImageLoaderWrapper {
    void displayFile(Context activity, ImageView thumbnail, File uri, DisplayOption displayOption);

    void displayUrl(Context activity, ImageView thumbnail, String url, DisplayOption displayOption);

    void clearDiskCache(Context context);

    void clearMemory(Context context);

    <T> void compress(Context mContext, T filePath, Luban.OnCompressListener<T> onCompressListener);

    /**
     * Mutable holder with public fields; callers fill in both drawables before passing it to a
     * display method.
     */
    class DisplayOption {
        public Drawable placeholder;
        public Drawable errorDrawable;
    }
}
