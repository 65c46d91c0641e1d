/*
 * Scans device images through a LoaderManager-driven CursorLoader, groups them by parent directory
 * and turns that grouping into album folders. scanImages stores the caller's callback and context
 * in fields that the shared loader callbacks read, so each call changes what later deliveries use.
 * onLoadFinished builds an ImageScanResult and hands it to the callback through a Handler message,
 * or calls the callback directly with null when the cursor is null or empty. buildAlbumFolders
 * then converts the result into one AlbumFolderInfo per directory, preceded by an aggregate folder
 * that collects every image.
 */
package com.huawei.devcloudmobile.Media.album.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.devcloudmobile.Media.album.entity.AlbumFolderInfo;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.Media.album.presenter.entity.ImageScanResult;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.FileUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScannerModelImpl implements ImageScannerModel {

    private static final String TAG = ImageScannerModelImpl.class.getSimpleName();

    /**
     * Only the DATA column, the file path, is read when the rows are grouped.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.TITLE
    };

    private OnScanImageFinish callback;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    private Context context;

    /**
     * Built with no Looper argument, so messages are handled on the thread that constructed this
     * model. The result travels in msg.obj, and the callback is skipped when either the callback
     * or the result is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageScanResult scanResult = (ImageScanResult) msg.obj;
            if (callback != null && scanResult != null) {
                callback.onScanFinished(scanResult);
            }
            // Clears the reference so the recycled Message does not keep the scan result
            // reachable.
            msg.obj = null;
        }
    };

    @Override
    public void scanImages(Context context, LoaderManager loaderManager, OnScanImageFinish callback) {
        // The loader callbacks read both fields, so they must be set before initLoader can deliver
        // data.
        this.callback = callback;
        this.context = context;
        // The callbacks object is built once and reused, so repeat calls pass the same instance to
        // initLoader.
        if (loaderCallbacks == null) {
            createLoaderCallbacks();
        }
        // initLoader reuses an existing loader with id 1000 instead of starting a new query. If
        // that loader already holds data, the data is delivered to the callbacks again.
        loaderManager.initLoader(1000, null, loaderCallbacks);
    }

    private void createLoaderCallbacks() {
        loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                Log.i(TAG, "jdoe -----onCreateLoader-----");
                // Queries every image on external storage, with no selection, ordered by bucket
                // display name. The grouping below uses parent paths, not this order.
                CursorLoader cursorLoader = new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION,
                        null,
                        null,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                return cursorLoader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                Log.i(TAG, "jdoe -----onLoadFinished-----");
                // Null and empty cursors both report null to the callback directly and do not go
                // through the handler.
                if (data == null) {
                    if (callback != null) {
                        callback.onScanFinished(null);
                    }
                    return;
                }
                if (data.getCount() == 0) {
                    DevCloudLog.debug(TAG, "jdoe data.getCount() == 0");
                    if (callback != null) {
                        callback.onScanFinished(null);
                    }
                    return;
                }
                DevCloudLog.debug(TAG, "jdoe data.getCount() != 0");

                int idx = data.getColumnIndex(MediaStore.Images.Media.DATA);
                List<File> files = new ArrayList<>();
                Map<String, ArrayList<File>> folderFiles = new HashMap<>();
                // Rewinds first because a cursor that is delivered again may already be positioned
                // past its first row.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    String path = data.getString(idx);
                    File f = new File(path);
                    String mimetype = FileUtils.getMimeType(f);
                    DevCloudLog.debug(TAG, "mime:" + mimetype);
                    // A row is skipped only when its mime type is non-empty and does not contain
                    // "image". An empty or null type keeps the file.
                    if(!TextUtils.isEmpty(mimetype) && !mimetype.contains("image")){
                        continue;
                    }
                    // files collects each distinct parent directory once, in the order it is first
                    // seen.
                    File parentFile = f.getParentFile();
                    if (!files.contains(parentFile)) {
                        files.add(parentFile);
                    }
                    // folderFiles maps a directory's absolute path to its images. Every key gets
                    // at least one file, and buildAlbumFolders depends on that.
                    String parentPath = parentFile.getAbsolutePath();
                    ArrayList<File> pFiles = folderFiles.get(parentPath);
                    if (pFiles == null) {
                        pFiles = new ArrayList<>();
                        folderFiles.put(parentPath, pFiles);
                    }
                    pFiles.add(f);
                }

                // Sort folders and each folder's images, most recently modified first
                sortByModified(files);
                for (Map.Entry<String, ArrayList<File>> e : folderFiles.entrySet()) {
                    List<File> imgs = e.getValue();
                    sortByModified(imgs);
                }
                ImageScanResult scanResult = new ImageScanResult();
                scanResult.setImageFiles(files);
                scanResult.setFolderFiles(folderFiles);
                // The result reaches the callback through the handler instead of a direct call.
                Message msg = handler.obtainMessage();
                msg.obj = scanResult;
                handler.sendMessage(msg);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                Log.i(TAG, "-----onLoaderReset-----");
            }
        };
    }

    /**
     * Sorts the list in place by lastModified, newest first. For example, times 9 and 5 give the
     * order 9, 5, and equal times compare as 0. File.lastModified returns 0 for a missing file, so
     * such entries sort last.
     */
    private void sortByModified(List<File> no) {
        Collections.sort(no, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFiles((File) o1, (File) o2);
            }

            public int compareFiles(File lhs, File rhs) {
                return lhs.lastModified() > rhs.lastModified() ? -1
                        : (lhs.lastModified() < rhs.lastModified() ? 1 : 0);
            }
        });
    }

    /**
     * Returns null when the result is null, has no directories or has no folder map. Otherwise the
     * aggregate folder comes first, followed by one folder per directory in the sorted order of
     * getImageFiles.
     */
    @Override
    public List<AlbumFolderInfo> buildAlbumFolders(Context context, ImageScanResult scanResult) {
        List<AlbumFolderInfo> folderInfoList = null;
        if (scanResult != null) {
            List<File> images = scanResult.getImageFiles();
            Map<String, ArrayList<File>> folderMap = scanResult.getFolderFiles();
            if (images != null && images.size() > 0 && folderMap != null) {
                folderInfoList = new ArrayList<>();
                AlbumFolderInfo allImagesFolderInfo = createAllImagesFolder(context, folderMap);
                if(allImagesFolderInfo != null){
                    folderInfoList.add(allImagesFolderInfo);
                }

                int len = images.size();
                AlbumFolderInfo albumFolderInfo;
                for (int i = 0; i < len; i++) {
                    File image = images.get(i);
                    albumFolderInfo = new AlbumFolderInfo();
                    albumFolderInfo.setName(image.getName());

                    // Each directory's path is a key in the map because both were filled from the
                    // same rows. So imgs holds at least one file, and get(0) is its newest image.
                    List<File> imgs = folderMap.get(image.getAbsolutePath());
                    File firstImg = imgs.get(0);
                    albumFolderInfo.setCover(firstImg);
                    List<ImageInfo> imageInfos = ImageInfo.fromFiles(imgs);
                    albumFolderInfo.setImages(imageInfos);
                    if(allImagesFolderInfo != null) {
                        // The aggregate folder is filled in directory order, so its images are
                        // grouped by folder rather than sorted by time across all folders.
                        allImagesFolderInfo.getImages().addAll(imageInfos);
                    }
                    folderInfoList.add(albumFolderInfo);
                }
            }
        }
        return folderInfoList;
    }

    /**
     * Builds the aggregate folder, named from the all_image string resource, with an empty image
     * list that buildAlbumFolders fills. The loop sets a cover only once: the first image of
     * whichever entry the HashMap yields first, and HashMap iteration order is unspecified. An
     * empty map leaves the cover unset.
     */
    private AlbumFolderInfo createAllImagesFolder(Context context, Map<String, ArrayList<File>> folderMap) {
        AlbumFolderInfo allImagesFolderInfo = null;
        if(folderMap != null){
            allImagesFolderInfo = new AlbumFolderInfo();
            allImagesFolderInfo.setName(context.getString(R.string.all_image));
            allImagesFolderInfo.setImages(new ArrayList<ImageInfo>());
            boolean hasFirst = true;
            for(Map.Entry<String, ArrayList<File>> e : folderMap.entrySet()){
                List<File> imgs = e.getValue();
                if(hasFirst){
                    allImagesFolderInfo.setCover(imgs.get(0));
                    hasFirst = false;
                }
            }
        }
        return allImagesFolderInfo;
    }
}
