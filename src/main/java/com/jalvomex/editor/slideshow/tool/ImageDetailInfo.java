/*
 * Holds the metadata of one image or media item and lets it travel between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them.
 */
package com.jalvomex.editor.slideshow.tool;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageDetailInfo implements Parcelable {
    public int imageId;
    public int position;
    public String filePath;
    public int orientation;
    public long startTime;
    public String title;
    public long endTime;
    public String mimeType;
    public int cropMode = 0;
    public int colorMode;
    public int rotation = 0;
    public long fileSize;
    public int displayWidth;
    public int displayHeight;

    /**
     * Parcelable requires this creator; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<ImageDetailInfo> CREATOR = new Creator<ImageDetailInfo>() {
        @Override
        public ImageDetailInfo createFromParcel(Parcel in) {
            return new ImageDetailInfo(in);
        }

        @Override
        public ImageDetailInfo[] newArray(int size) {
            return new ImageDetailInfo[size];
        }
    };

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public ImageDetailInfo() {
    }

    /**
     * The read order must match writeToParcel field for field; a new field has to go in at the
     * same spot in both methods, or every later value is read from the wrong bytes.
     */
    public ImageDetailInfo(Parcel in) {
        this.imageId = in.readInt();
        this.filePath = in.readString();
        this.orientation = in.readInt();
        this.startTime = in.readLong();
        this.title = in.readString();
        this.endTime = in.readLong();
        this.mimeType = in.readString();
        this.cropMode = in.readInt();
        this.colorMode = in.readInt();
        this.fileSize = in.readLong();
        this.displayWidth = in.readInt();
        this.displayHeight = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.imageId);
        dest.writeString(this.filePath);
        dest.writeInt(this.orientation);
        dest.writeLong(this.startTime);
        dest.writeString(this.title);
        dest.writeLong(this.endTime);
        dest.writeString(this.mimeType);
        dest.writeInt(this.cropMode);
        dest.writeInt(this.colorMode);
        dest.writeLong(this.fileSize);
        dest.writeInt(this.displayWidth);
        dest.writeInt(this.displayHeight);
    }
}
