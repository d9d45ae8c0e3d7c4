/*
 * Wraps a local photo path so it can travel in Intents and Bundles; the parcel carries just that
 * one string.
 */
package com.talsania.cuotiben.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张本地照片, imageUri为文件路径 (不带"file://").
 */
public class PhotoItem implements Parcelable {

    private String imageUri;

    public PhotoItem(String imageUri) {
        this.imageUri = imageUri;
    }

    protected PhotoItem(Parcel in) {
        // Mirrors the single string that writeToParcel writes; a null path comes back as null.
        imageUri = in.readString();
    }

    public String getImageUri() {
        return imageUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUri);
    }

    /**
     * Android calls CREATOR to rebuild items, and arrays of them, from a Parcel.
     */
    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
