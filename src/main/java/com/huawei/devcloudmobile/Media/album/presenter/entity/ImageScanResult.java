/*
 * Holds the output of one scan. As filled by the scanner, imageFiles lists the distinct
 * directories that contain images, and folderFiles maps each directory's absolute path to its
 * image files.
 */
package com.huawei.devcloudmobile.Media.album.presenter.entity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageScanResult {

    private List<File> imageFiles;

    private Map<String,ArrayList<File>> folderFiles;


    public List<File> getImageFiles() {
        return imageFiles;
    }

    public void setImageFiles(List<File> imageFiles) {
        this.imageFiles = imageFiles;
    }

    public Map<String, ArrayList<File>> getFolderFiles() {
        return folderFiles;
    }

    public void setFolderFiles(Map<String, ArrayList<File>> folderFiles) {
        this.folderFiles = folderFiles;
    }
}
