package com.huawei.devcloudmobile.Media.album.view;

import com.huawei.devcloudmobile.Media.album.entity.AlbumFolderInfo;

import java.util.List;

/**
 * 相册列表界面 View
 */
public interface AlbumView {
    // 展示相册列表
    void showFolders(List<AlbumFolderInfo> albumFolderInfos);

    // 展示相册
    void showFolder(AlbumFolderInfo albumFolderInfo);

}
