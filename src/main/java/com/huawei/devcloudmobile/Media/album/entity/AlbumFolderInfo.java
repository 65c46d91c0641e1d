/*
 * Holds one album folder: its display name, its images and a cover file, and can be passed between
 * components as a Parcelable. The parcel stores the fields in a fixed order (name, image list,
 * cover), and the private Parcel constructor reads them back in that same order. Equality and the
 * hash are built from all three fields.
 */
package com.huawei.devcloudmobile.Media.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFolderInfo implements Parcelable {
    public static final Creator<AlbumFolderInfo> CREATOR = new Creator<AlbumFolderInfo>() {
        @Override
        public AlbumFolderInfo createFromParcel(Parcel in) {
            return new AlbumFolderInfo(in);
        }

        @Override
        public AlbumFolderInfo[] newArray(int size) {
            return new AlbumFolderInfo[size];
        }
    };
    private String name;
    private List<ImageInfo> images;
    private File coverFile;

    public File getCover() {
        // This never returns null: with no cover set, a File with an empty path is returned
        // instead, so equals and hashCode below always see a non-null cover.
        return coverFile == null ? new File("") : coverFile;
    }

    public void setCover(File coverFile) {
        this.coverFile = coverFile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AlbumFolderInfo other = (AlbumFolderInfo) o;

        if (getName() != null ? !getName().equals(other.getName()) : other.getName() != null) {
            return false;
        }
        if (getImages() != null ? !getImages().equals(other.getImages()) : other.getImages() != null) {
            return false;
        }
        return getCover() != null ? getCover().equals(other.getCover()) : other.getCover() == null;
    }

    @Override
    public int hashCode() {
        int result = getName() != null ? getName().hashCode() : 0;
        result = 31 * result + (getImages() != null ? getImages().hashCode() : 0);
        result = 31 * result + (getCover() != null ? getCover().hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Each image is written through ImageInfo.writeToParcel, and the cover File travels as a
        // Serializable.
        dest.writeTypedList(images);
        dest.writeSerializable(coverFile);
    }

    public AlbumFolderInfo() {
    }

    private AlbumFolderInfo(Parcel in) {
        name = in.readString();
        // A freshly built instance has no list yet, so one is created for readTypedList to fill;
        // the reads must follow the write order above.
        if (images == null) {
            images = new ArrayList<>();
        }
        in.readTypedList(images, ImageInfo.CREATOR);
        coverFile = (File) in.readSerializable();
    }

}
