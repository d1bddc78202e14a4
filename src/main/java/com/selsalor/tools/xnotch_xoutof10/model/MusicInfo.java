package com.selsalor.tools.xnotch_xoutof10.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of the active media session: the playing one, or an item of its queue.
 */
public class MusicInfo implements Parcelable {
    public String title;
    public String artist;
    public String albumName;
    public String albumArtist;
    public String albumArtUri;
    public long queueId;

    public MusicInfo() {
    }

    private MusicInfo(Parcel in) {
        title = in.readString();
        artist = in.readString();
        albumName = in.readString();
        albumArtist = in.readString();
        albumArtUri = in.readString();
        queueId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(artist);
        out.writeString(albumName);
        out.writeString(albumArtist);
        out.writeString(albumArtUri);
        out.writeLong(queueId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
