/*
 * Holds the single process-wide ImageLoaderWrapper, a GlideImageLoader created lazily on first
 * request.
 */
package com.huawei.devcloudmobile.Media.album.ImageLoader;

public class ImageLoaderFactory {

    private ImageLoaderFactory() {
    }

    private static volatile ImageLoaderWrapper instance;

    public static ImageLoaderWrapper getInstance() {
        // Double-checked locking: the volatile field plus the second check inside the lock ensure
        // that concurrent first callers create only one loader.
        if (instance == null) {
            synchronized (ImageLoaderFactory.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

}
