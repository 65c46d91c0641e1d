/*
 * Shows the images of one album folder in a grid and opens a full preview when an image is tapped.
 * The image list comes from setFolderInfo, which may run before or after the view exists. The
 * adapter is built from whatever list is set at onCreateView and is updated afterwards through
 * setImages. The host context supplies the ImageChooseView that the adapter receives.
 */
package com.huawei.devcloudmobile.Media.album.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.huawei.devcloudmobile.Activity.ImagePreviewActivity;
import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderFactory;
import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderWrapper;
import com.huawei.devcloudmobile.Media.album.adapter.AlbumGridAdapter;
import com.huawei.devcloudmobile.Media.album.entity.AlbumFolderInfo;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.Media.album.view.ImageChooseView;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.List;

public class AlbumDetailFragment extends Fragment implements AlbumGridAdapter.OnClickPreviewImageListener {

    private static final String TAG = "AlbumDetailFragment";
    private AlbumFolderInfo folderInfo;
    private List<ImageInfo> images;
    private GridView gridView;
    private AlbumGridAdapter adapter;
    private ImageChooseView imageChooseView;

    /**
     * The returned fragment carries an empty arguments bundle, and the folder to show is supplied
     * later through setFolderInfo.
     */
    public static AlbumDetailFragment newInstance(AlbumFolderInfo folderInfo) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevCloudLog.debug(TAG, "jdoe AlbumDetailFragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_album_detail, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gv_album);
        ImageLoaderWrapper imageLoaderWrapper = ImageLoaderFactory.getInstance();
        // imageChooseView is already set here because onAttach runs before onCreateView. It stays
        // null when the host does not implement ImageChooseView.
        adapter = new AlbumGridAdapter(images, imageLoaderWrapper, imageChooseView, this);
        gridView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DevCloudLog.debug(TAG, "jdoe AlbumDetailFragment onAttach");
        if (context instanceof ImageChooseView) {
            imageChooseView = (ImageChooseView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        imageChooseView = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 matches the code used in onImageClick. On RESULT_OK the grid is
        // redrawn from the current list, and any other result goes to the superclass.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                refreshGrid();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires onCreateView to have run, since the adapter is created there.
     */
    private void refreshGrid() {
        adapter.notifyDataSetChanged();
    }

    /**
     * folderInfo must be non-null because its image list is read at once. The adapter is updated
     * only if the view has already been created.
     */
    public void setFolderInfo(AlbumFolderInfo folderInfo) {
        this.folderInfo = folderInfo;
        images = this.folderInfo.getImages();
        if (adapter != null) {
            adapter.setImages(images);
        }
    }

    public AlbumFolderInfo getFolderInfo() {
        return this.folderInfo;
    }

    @Override
    public void onImageClick(ImageInfo imageInfo) {
        // Passes the tapped image and a CheckBoxHide flag of true to the preview activity. The
        // result comes back to onActivityResult with code 1000.
        Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
        intent.putExtra("ImageInfo", imageInfo);
        intent.putExtra("CheckBoxHide", true);
        startActivityForResult(intent, 1000);
    }
}
