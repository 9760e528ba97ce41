package org.xvideo.videoeditor.database;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One segment marked in a video for the multi-cut tool: start and end (ms) in the source, its
 * length and a thumbnail. A list of segments travels in an intent extra (written as a Serializable
 * list, read as a Parcelable one); the thumbnail is not carried.
 */
public class MediaClipTrim implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public int startTime;
    public int endTime;
    public int duration;
    public transient Bitmap bitmap;

    public MediaClipTrim() {
    }

    protected MediaClipTrim(Parcel in) {
        startTime = in.readInt();
        endTime = in.readInt();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaClipTrim> CREATOR = new Creator<MediaClipTrim>() {
        @Override
        public MediaClipTrim createFromParcel(Parcel in) {
            return new MediaClipTrim(in);
        }

        @Override
        public MediaClipTrim[] newArray(int size) {
            return new MediaClipTrim[size];
        }
    };
}
