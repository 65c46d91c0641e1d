/*
 * Starts an image scan using the loader manager of a screen.
 */
package com.huawei.devcloudmobile.Media.album.presenter;

import android.content.Context;
import android.support.v4.app.LoaderManager;

public interface ImageScannerPresenter {
    void scanImages(Context context, LoaderManager loaderManager);
}
