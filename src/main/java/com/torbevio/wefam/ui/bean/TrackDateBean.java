/*
 * Carries one day of track data between Android components, as either a Parcelable or a
 * Serializable. The Parcel constructor must read day, time and the data flag in the same order
 * that writeToParcel writes them.
 */
package com.torbevio.wefam.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TrackDateBean implements Parcelable, Serializable {

    public int day;
    public String time;
    public boolean isHasData;

    public TrackDateBean() {
    }

    public TrackDateBean(Parcel in) {
        day = in.readInt();
        time = in.readString();
        // The flag travels as an int; only 1 reads back as true.
        isHasData = in.readInt() == 1;
    }

    public static final Creator<TrackDateBean> CREATOR = new Creator<TrackDateBean>() {
        @Override
        public TrackDateBean createFromParcel(Parcel in) {
            return new TrackDateBean(in);
        }

        @Override
        public TrackDateBean[] newArray(int size) {
            return new TrackDateBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeString(time);
        dest.writeInt(isHasData ? 1 : 0);
    }
}
