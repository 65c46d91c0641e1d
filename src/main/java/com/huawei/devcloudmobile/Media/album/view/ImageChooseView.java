package com.huawei.devcloudmobile.Media.album.view;

import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;

import java.util.List;

/**
 * 图片选择界面 View
 */
public interface ImageChooseView {
    // 执行添加选择图片操作
    void onImageChosen(ImageInfo imageInfo);

    // 获取所有选择的图片
    List<ImageInfo> getSelectedImages();
}
