/*
 * Lists album folders and tells the host AlbumView which folder was tapped. The folder list is
 * read from the host AlbumActivity in onCreate and given to the adapter in onCreateView, and
 * setFolders can replace it later. onAttach runs first and captures the host as an AlbumView.
 * onDetach drops that reference, so taps after detaching are ignored.
 */
package com.huawei.devcloudmobile.Media.album.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.huawei.devcloudmobile.Activity.AlbumActivity;
import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderFactory;
import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderWrapper;
import com.huawei.devcloudmobile.Media.album.adapter.AlbumFolderAdapter;
import com.huawei.devcloudmobile.Media.album.entity.AlbumFolderInfo;
import com.huawei.devcloudmobile.Media.album.view.AlbumView;
import com.huawei.devcloudmobile.R;
import com.huawei.it.w3m.core.log.LogTool;

import java.util.List;

public class AlbumFolderFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AlbumFolderAdapter adapter;
    private List<AlbumFolderInfo> folders;
    private AlbumView albumView;

    /**
     * The list argument is not put into the bundle, so the folders shown are the ones read from
     * the host activity in onCreate.
     */
    public static AlbumFolderFragment newInstance(List<AlbumFolderInfo> folderInfoList) {
        AlbumFolderFragment fragment = new AlbumFolderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.i("AlbumFolderFragment   onCreate");
        FragmentActivity activity = getActivity();
        if (activity instanceof AlbumActivity) {
            // folders stays null when the host is not an AlbumActivity, and the adapter is then
            // built with null.
            folders = ((AlbumActivity) activity).getFolderInfos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogTool.i("AlbumFolderFragment   onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.i("AlbumFolderFragment   onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_album_directory, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_album);
        ImageLoaderWrapper imageLoaderWrapper = ImageLoaderFactory.getInstance();
        adapter = new AlbumFolderAdapter(getContext(), folders, imageLoaderWrapper);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AlbumView) {
            albumView = (AlbumView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        albumView = null;
    }

    /**
     * Must be called after onCreateView, because the adapter is created there.
     */
    public void setFolders(List<AlbumFolderInfo> folders) {
        this.folders = folders;
        adapter.setAlbumFolders(this.folders);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the folders field, which matches the adapter's list only as long as
        // every replacement goes through setFolders.
        if (parent == listView) {
            if (albumView != null) {
                AlbumFolderInfo folderInfo = folders.get(position);
                albumView.showFolder(folderInfo);
            }
        }
    }
}
