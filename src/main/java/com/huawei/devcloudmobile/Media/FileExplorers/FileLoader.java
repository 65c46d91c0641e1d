package com.huawei.devcloudmobile.Media.FileExplorers;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import com.huawei.devcloudmobile.Media.FileExplorers.utils.FileUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists one directory in the background: subdirectories first, then entries passing
 * imageFileFilter, each group ordered by modifiedTimeComparator.
 */
public class FileLoader extends AsyncTaskLoader<List<FileEntity>> {

    private String path;

    /**
     * Used only to preset checked flags. contains relies on File.equals, which compares path
     * strings, so entries must use the same path form as the listed files.
     */
    private List<File> selectedFiles;

    private List<FileEntity> entities;

    private FileObserver observer;

    public FileLoader(Context context, String path, List<File> selectedFiles) {
        super(context);
        this.path = path;
        this.selectedFiles = selectedFiles;
        // selectedFiles must be non-null, since toString is called on it here.
        DevCloudLog.debug("FileChoose", "FileChoose selectedFiles:" + selectedFiles.toString());
    }

    @Override
    public List<FileEntity> loadInBackground() {
        return loadEntities();
    }

    public List<FileEntity> loadEntities() {
        List<FileEntity> entities = new ArrayList<>();
        File directory = new File(path);
        // listFiles returns null when path isn't a readable directory. That group is then skipped,
        // and the result may be empty.
        File[] dirs = directory.listFiles(FileUtils.directoryFilter);
        if (dirs != null) {
            Arrays.sort(dirs, FileUtils.modifiedTimeComparator);
            for (File file : dirs) {
                File[] children = file.listFiles(FileUtils.visibleFileFilter);
                // An unreadable subdirectory counts as 0 visible children.
                FileEntity entity = createEntity(file, children != null ? children.length : 0);
                entities.add(entity);
            }
        }
        File[] files = directory.listFiles(FileUtils.imageFileFilter);
        if (files != null) {
            Arrays.sort(files, FileUtils.modifiedTimeComparator);
            for (File file : files) {
                com.huawei.devcloudmobile.Util.FileUtils.getMimeType(file);
                FileEntity entity = createEntity(file);
                entities.add(entity);
            }
        }
        return entities;
    }

    @Override
    public void deliverResult(List<FileEntity> data) {
        if (observer == null) {
            // Created once and reused. onReleaseResources stops it, and the next delivery of a
            // list starts it again.
            observer = new FileObserver(path, FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
                    | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF) {
                @Override
                public void onEvent(int event, String s) {
                    DevCloudLog.debug("FileChoose", "onEvent event:" + event + ",path:" + s);
                    // Only exact event values match. A value with any other bit set falls to
                    // default and is ignored.
                    switch (event) {
                        case FileObserver.MODIFY:
                        case FileObserver.MOVED_FROM:
                        case FileObserver.MOVED_TO:
                        case FileObserver.CREATE:
                        case FileObserver.DELETE:
                        case FileObserver.DELETE_SELF:
                        case FileObserver.MOVE_SELF:
                            // Events arrive on the observer's thread; the loader is run from the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    FileLoader.this.onContentChanged();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            onReleaseResources(data);
        } else {
            // Held so the previous list can be released after the new one is handed over.
            List<FileEntity> oldArr = entities;
            entities = data;

            DevCloudLog.debug("FileChoose", "deliverResult data:" + data);

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(data);
            }

            // At this point we can release the resources associated with
            // the old result if needed; now that the new result is delivered we
            // know that it is no longer in use.
            if (oldArr != null && oldArr != data) {
                onReleaseResources(oldArr);
            }
            observer.startWatching();
        }
    }

    @Override
    protected void onStartLoading() {
        DevCloudLog.debug("FileChoose", "onStartLoading mPath:" + path);
        if (entities != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(entities);
        }

        if (takeContentChanged() || entities == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        DevCloudLog.debug("FileChoose", "onStopLoading mPath:" + path);
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Attempt to cancel the current load task if possible.
        onStopLoading();

        // At this point we can release the resources associated with 'entities'
        // if needed.
        if (entities != null) {
            onReleaseResources(entities);
            entities = null;
        }
    }

    @Override
    public void onCanceled(List<FileEntity> data) {
        super.onCanceled(data);
        DevCloudLog.debug("FileChoose", "onCanceled data:" + data);
        onReleaseResources(data);
    }

    /**
     * Only stops the observer. The entity lists hold nothing else to free.
     */
    protected void onReleaseResources(List<FileEntity> entities) {
        DevCloudLog.debug("FileChoose", "onReleaseResources data:" + entities);

        if (observer != null) {
            observer.stopWatching();
            DevCloudLog.debug("FileChoose", "mFileObserver stopWatching();");
        }
    }

    private FileEntity createEntity(File file, int notHiddenChildCount) {
        FileEntity entity = createEntity(file);
        entity.setNotHiddenChildCount(notHiddenChildCount);
        return entity;
    }

    private FileEntity createEntity(File file) {
        FileEntity entity = new FileEntity();
        entity.setFile(file);
        // Checked state comes only from the selection passed at construction, so later selection
        // changes need a new loader.
        if (selectedFiles.contains(file)) {
            entity.setChecked(true);
        } else {
            entity.setChecked(false);
        }
        DevCloudLog.debug("FileChoose", "FileChoose createFile : " + entity.toString());
        return entity;
    }
}
