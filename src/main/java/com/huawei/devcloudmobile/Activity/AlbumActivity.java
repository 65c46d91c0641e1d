/*
 * Runs a two-screen image picker. The presenter scans the device's images through the support
 * loader manager and calls showFolders. The folder fragment calls showFolder, which replaces it
 * with that folder's detail grid on the back stack, and the grid reports each toggle through
 * onImageChosen. selectedImages is the one shared state: getSelectedImages hands it to fragments,
 * and the Done handler copies it into the result. The Done label and its enabled state are
 * refreshed after every change.
 */
package com.huawei.devcloudmobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.Media.album.entity.AlbumFolderInfo;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.Media.album.presenter.ImageScannerPresenter;
import com.huawei.devcloudmobile.Media.album.presenter.ImageScannerPresenterImpl;
import com.huawei.devcloudmobile.Media.album.ui.fragment.AlbumDetailFragment;
import com.huawei.devcloudmobile.Media.album.ui.fragment.AlbumFolderFragment;
import com.huawei.devcloudmobile.Media.album.view.AlbumView;
import com.huawei.devcloudmobile.Media.album.view.ImageChooseView;
import com.huawei.devcloudmobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to maxImages local images: the album folders first, then a folder's images in a grid.
 * "Done" returns the chosen images in the extra "NewImageList" (ArrayList of ImageInfo).
 */
public class AlbumActivity extends BaseActivity implements AlbumView, ImageChooseView {

    /**
     * The most images one pick may hold; set by start for the next pick.
     */
    public static int maxImages = 9;

    /**
     * Kept in the order the images were chosen; the Done handler sends a copy, so later changes do
     * not reach the caller's result.
     */
    private final List<ImageInfo> selectedImages = new ArrayList<>();
    private List<AlbumFolderInfo> folderInfos = new ArrayList<>();
    private TextView doneButton;
    private AlbumFolderFragment folderFragment;

    /**
     * Writes the static limit before launching, so the limit holds for the activity started here
     * and for any later one until the next call.
     */
    public static void start(Activity activity, int max, int requestCode) {
        maxImages = max;
        activity.startActivityForResult(new Intent(activity, AlbumActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        findViewById(R.id.iv_album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneButton = (TextView) findViewById(R.id.tv_album_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("NewImageList", (Serializable) new ArrayList<>(selectedImages));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Must come after the doneButton lookup, since it writes to that view; with nothing chosen
        // yet the button starts disabled and shows 0 against maxImages.
        refreshDoneButton();
        ImageScannerPresenter presenter = new ImageScannerPresenterImpl(this);
        presenter.scanImages(this, getSupportLoaderManager());
    }

    public List<AlbumFolderInfo> getFolderInfos() {
        return folderInfos;
    }

    @Override
    public void showFolders(List<AlbumFolderInfo> albumFolderInfos) {
        // A null scan result becomes an empty list, so neither the folder fragment nor
        // getFolderInfos ever hands out null.
        folderInfos = albumFolderInfos != null ? albumFolderInfos : new ArrayList<AlbumFolderInfo>();
        // The first result adds the folder fragment; later results only refresh it, and only while
        // its view exists, since a fragment without a view has nothing to update.
        if (folderFragment == null) {
            folderFragment = AlbumFolderFragment.newInstance(folderInfos);
            // commitAllowingStateLoss lets the transaction through even when the scan ends after
            // the activity has saved its state.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.album_container, folderFragment)
                    .commitAllowingStateLoss();
        } else if (folderFragment.getView() != null) {
            folderFragment.setFolders(folderInfos);
        }
    }

    @Override
    public void showFolder(AlbumFolderInfo albumFolderInfo) {
        AlbumDetailFragment detailFragment = AlbumDetailFragment.newInstance(albumFolderInfo);
        detailFragment.setFolderInfo(albumFolderInfo);
        // The detail grid goes on the back stack, so back returns to the folder list instead of
        // closing the picker.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.album_container, detailFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onImageChosen(ImageInfo imageInfo) {
        if (imageInfo.isSelected()) {
            // The contains check keeps one entry per image when the same selection is reported
            // twice; removing an image that is not in the list does nothing.
            if (!selectedImages.contains(imageInfo)) {
                selectedImages.add(imageInfo);
            }
        } else {
            selectedImages.remove(imageInfo);
        }
        refreshDoneButton();
    }

    @Override
    public List<ImageInfo> getSelectedImages() {
        return selectedImages;
    }

    private void refreshDoneButton() {
        doneButton.setText(getString(R.string.media_done_count, selectedImages.size(), maxImages));
        // Done is enabled only with at least one image chosen; for example, 3 chosen with a limit
        // of 9 shows 3 and 9 and enables the button.
        doneButton.setEnabled(!selectedImages.isEmpty());
    }
}
