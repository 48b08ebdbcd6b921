/*
 * Parcelable holder for three string fields of a series entry, written and read in the same order:
 * number, series, sTime.
 */
package com.welrorel.f11.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SeriesInfo implements Parcelable {
    public String number;
    public String series;
    public String sTime;

    public static final Creator<SeriesInfo> CREATOR = new Creator<SeriesInfo>() {
        @Override
        public SeriesInfo createFromParcel(Parcel in) {
            return new SeriesInfo(in);
        }

        @Override
        public SeriesInfo[] newArray(int size) {
            return new SeriesInfo[size];
        }
    };

    /**
     * The read order must match writeToParcel; this private constructor is reached only through
     * CREATOR.
     */
    private SeriesInfo(Parcel in) {
        number = in.readString();
        series = in.readString();
        sTime = in.readString();
    }

    public SeriesInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(number);
        parcel.writeString(series);
        parcel.writeString(sTime);
    }
}
