/*
 * Compresses images on a new background thread and reports to the listener through a main-looper
 * handler. launch posts onStart first. The thread then decodes each file with a power-of-two
 * sample size and writes a JPEG under the cache directory's luban folder. Finally it posts the
 * result and onFinish. A failing file posts onError and is left out. A failing single file gets
 * onFinish without onSuccess.
 */
package com.huawei.devcloudmobile.Media.album.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩：Luban.with(context).load(File或List&lt;File&gt;).setCompressListener(listener).launch()。<br>
 * 在后台线程把每张图缩到长边不超过1280像素、JPEG质量60，写入缓存目录；回调在主线程。
 */
public class Luban {
    private static final int MAX_SIDE = 1280;

    /**
     * onStart(): 开始；onSuccess(T): 成功，参数与输入同型（File或List&lt;File&gt;）；onFinish(): 结束；onError(Throwable, File): 某个文件失败
     */
    public interface OnCompressListener<T> {
        void onStart();

        void onSuccess(T result);

        void onFinish();

        void onError(Throwable e, File file);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object source;
    private OnCompressListener listener;

    private Luban(Context context) {
        // Keeps the application context, so the builder does not hold an activity while the thread
        // runs.
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public <T> Luban load(T source) {
        this.source = source;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result;
                // Any source that is not a File is treated as a List of File.
                if (source instanceof File) {
                    result = compress((File) source);
                } else {
                    List<File> files = new ArrayList<>();
                    for (Object file : (List<?>) source) {
                        File compressed = compress((File) file);
                        // Failed files are left out, so the list can be shorter than the input or
                        // empty, and onSuccess still receives it.
                        if (compressed != null) {
                            files.add(compressed);
                        }
                    }
                    result = files;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // result is null only when a single file failed.
                        if (result != null) {
                            listener.onSuccess(result);
                        }
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    private File compress(final File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // If the bounds decode fails, both sizes are -1, so the loop is skipped and the full
            // decode returns null, which ends in onError.
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample until the integer quotient is at most MAX_SIDE; for example, a
            // 4000 px side gives 2000 at 2 and 1000 at 4, so the sample is 4.
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("not an image: " + file);
            }
            File dir = new File(context.getCacheDir(), "luban");
            dir.mkdirs();
            // For example, photo.png becomes <millis>_photo.png.jpg, and the timestamp keeps
            // repeated runs on one file apart.
            File target = new File(dir, System.currentTimeMillis() + "_" + file.getName() + ".jpg");
            FileOutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        } catch (final IOException | RuntimeException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e, file);
                }
            });
            return null;
        }
    }

    private void post(Runnable runnable) {
        // Without a listener nothing is posted, though compression still runs.
        if (listener != null) {
            handler.post(runnable);
        }
    }
}
