/*
 * Connects the scanner model to an AlbumView. scanImages starts the model's scan, and when the
 * model reports back, it builds album folders from the result and passes them to the view.
 */
package com.huawei.devcloudmobile.Media.album.presenter;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.huawei.devcloudmobile.Media.album.entity.AlbumFolderInfo;
import com.huawei.devcloudmobile.Media.album.model.ImageScannerModel;
import com.huawei.devcloudmobile.Media.album.model.ImageScannerModelImpl;
import com.huawei.devcloudmobile.Media.album.presenter.entity.ImageScanResult;
import com.huawei.devcloudmobile.Media.album.view.AlbumView;

import java.util.List;

public class ImageScannerPresenterImpl implements ImageScannerPresenter {

    private ImageScannerModel model;
    private AlbumView view;

    /**
     * Each presenter creates its own model, so the callback and context stored in that model
     * belong to this presenter alone.
     */
    public ImageScannerPresenterImpl(AlbumView view) {
        model = new ImageScannerModelImpl();
        this.view = view;
    }

    @Override
    public void scanImages(final Context context, LoaderManager loaderManager) {
        model.scanImages(context, loaderManager, new ImageScannerModel.OnScanImageFinish() {
            @Override
            public void onScanFinished(ImageScanResult scanResult) {
                // The view receives null when the scan found no images, because buildAlbumFolders
                // returns null for a null result.
                if (view != null) {
                    List<AlbumFolderInfo> folders = model.buildAlbumFolders(context, scanResult);
                    view.showFolders(folders);
                }
            }
        });
    }
}
