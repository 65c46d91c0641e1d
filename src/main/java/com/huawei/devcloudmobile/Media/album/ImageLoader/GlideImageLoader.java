/*
 * Glide-backed implementation of ImageLoaderWrapper. The display methods must run on the main
 * thread; when they do not, they only log an error. Disk cache clearing is queued on a private
 * single-thread executor, while memory clearing runs on the caller's thread. Compression is
 * delegated to Luban.
 */
package com.huawei.devcloudmobile.Media.album.ImageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.FileUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GlideImageLoader implements ImageLoaderWrapper {

    /**
     * One thread for each loader instance, so queued disk cache clears run one after another,
     * never concurrently.
     */
    private Executor backgroundExecutor;
    /**
     * Resolved once when the loader is constructed, from the application's resources.
     */
    private Drawable placeholderDrawable = DevCloudApp.getInstance().getResources().getDrawable(R.mipmap.img_default);

    /**
     * Package-private, so instances come from ImageLoaderFactory; the null check is always true
     * here, since the field starts as null.
     */
    GlideImageLoader() {
        if (backgroundExecutor == null) {
            backgroundExecutor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void displayFile(Context activity, ImageView thumbnail, File file, DisplayOption displayOption) {
        // On any other thread, nothing is loaded into the view; only an error is logged.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Files that FileUtils does not recognise show the default image instead of being
            // decoded. displayOption must be non-null because its fields are read directly.
            Glide.with(activity).load(!FileUtils.isRecognizedFile(file) ? placeholderDrawable : file)
                    .apply(RequestOptions.placeholderOf(displayOption.placeholder).error(displayOption.errorDrawable)).into(thumbnail);
        } else {
            DevCloudLog.error("FileChoose", "glide load failed! Current thread not`s Main Thread!");
        }
    }

    @Override
    public void displayUrl(Context activity, ImageView thumbnail, String url, DisplayOption displayOption) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.with(activity).load(url).apply(RequestOptions.placeholderOf(displayOption.placeholder).error(displayOption.errorDrawable)).into(thumbnail);
        } else {
            DevCloudLog.error("FileChoose", "glide load failed! Current thread not`s Main Thread!");
        }
    }

    @Override
    public void clearDiskCache(Context context) {
        // Returns at once; Glide's disk cache clear is done on the background thread, because
        // Glide does not allow it on the main thread.
        backgroundExecutor.execute(new ClearCacheTask(context));
    }

    @Override
    public void clearMemory(Context context) {
        // Glide requires this call on the main thread, so callers must invoke it from there.
        Glide.get(context).clearMemory();
    }

    @Override
    public <T> void compress(Context context, T object, Luban.OnCompressListener<T> onCompressListener) {
        // The listener receives Luban's progress and result for the given object type T.
        Luban.with(context)
                .load(object)
                .setCompressListener(onCompressListener)
                .launch();
    }

    /**
     * Keeps the context until the queued task has run.
     */
    private class ClearCacheTask implements Runnable {
        private Context context;

        public ClearCacheTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Glide.get(context).clearDiskCache();
            DevCloudLog.debug("ClearCacheTask", "glide clear");
        }
    }
}
