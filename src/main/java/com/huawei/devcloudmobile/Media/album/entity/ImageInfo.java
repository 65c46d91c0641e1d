/*
 * Describes one selectable picture, identified by a local file or a url, together with the
 * picker's selected and locked flags. Adapters read and toggle these flags while binding cells,
 * and the object can be parcelled with all four fields. Equality depends on the selected flag as
 * well as on the file, which affects list lookups such as contains.
 */
package com.huawei.devcloudmobile.Media.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageInfo implements Parcelable {
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
    private File file;
    private boolean isSelected = false;
    private boolean isLocked = false;
    private String url;

    public ImageInfo() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: file, url, then selected and locked
     * as single bytes, where any non-zero byte means true.
     */
    protected ImageInfo(Parcel in) {
        file = (File) in.readSerializable();
        url = in.readString();
        isSelected = in.readByte() != 0;
        isLocked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(file);
        dest.writeString(url);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isLocked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 1;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean b) {
        isLocked = b;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImageInfo other = (ImageInfo) o;

        // Equality includes the selected flag, so the same file in its selected and unselected
        // states gives two unequal objects.
        if (this.isSelected() != other.isSelected()) {
            return false;
        }
        // Without a file the url decides equality; with a file only the files are compared.
        if (getFile() == null) {
            return getUrl().equals(other.getUrl());
        }
        return getFile().equals(other.getFile());
    }

    @Override
    public int hashCode() {
        // The hash mixes the file's hash with the selected flag, matching the fields equals uses
        // when a file is present.
        int result = getFile().hashCode();
        result = 31 * result + (isSelected() ? 1 : 0);
        return result;
    }


    /**
     * A null list maps to null; otherwise each file becomes a new unselected, unlocked image with
     * no url, kept in input order.
     */
    public static List<ImageInfo> fromFiles(List<File> fileList) {
        if (fileList == null) {
            return null;
        }
        List<ImageInfo> imageInfoList = new ArrayList<>();
        for (File file : fileList) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.file = file;
            imageInfo.isSelected = false;
            imageInfoList.add(imageInfo);
        }
        return imageInfoList;
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "url='" + url + '\'' +
                ", imageFile=" + file +
                ", isSelected=" + isSelected +
                ", isLocked=" + isLocked +
                '}';
    }
}
