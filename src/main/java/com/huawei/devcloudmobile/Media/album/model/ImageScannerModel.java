/*
 * Contract for the album data layer: scanImages runs an asynchronous image scan through a
 * LoaderManager and reports an ImageScanResult to OnScanImageFinish, and buildAlbumFolders turns
 * that result into album folder entries.
 */
package com.huawei.devcloudmobile.Media.album.model;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.huawei.devcloudmobile.Media.album.entity.AlbumFolderInfo;
import com.huawei.devcloudmobile.Media.album.presenter.entity.ImageScanResult;

import java.util.List;

public interface ImageScannerModel {

    void scanImages(Context context, LoaderManager loaderManager, OnScanImageFinish callback);

    List<AlbumFolderInfo> buildAlbumFolders(Context context, ImageScanResult scanResult);

    interface OnScanImageFinish {
        void onScanFinished(ImageScanResult scanResult);
    }

    interface OnImagesUpdate {

    }
}
