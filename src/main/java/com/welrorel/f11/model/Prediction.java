/*
 * Holds one match prediction and moves it between screens as a Parcelable. Its field names match
 * the keys of the stored JSON, so Gson can fill it directly, as the test harness does. CREATOR
 * rebuilds an instance through the protected Parcel constructor, so any new field must be written
 * and read at the same position in both methods.
 */
package com.welrorel.f11.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One match prediction as stored under predictions/cricket/<day>/<id>. Parcel fields are read in
 * the order they are written.
 */
public class Prediction implements Parcelable {
    public int id;
    public SeriesInfo match;
    public String c_choices;
    public ArrayList<String> pitch_report;
    public ArrayList<String> d11_teams;
    public MatchDetails team1;
    public MatchDetails team2;

    public static final Creator<Prediction> CREATOR = new Creator<Prediction>() {
        @Override
        public Prediction createFromParcel(Parcel in) {
            return new Prediction(in);
        }

        @Override
        public Prediction[] newArray(int size) {
            return new Prediction[size];
        }
    };

    /**
     * Reads in exactly the sequence that writeToParcel uses. A list written as null comes back
     * null from createStringArrayList, so a row without d11_teams is still null after the trip.
     */
    protected Prediction(Parcel in) {
        id = in.readInt();
        match = in.readParcelable(SeriesInfo.class.getClassLoader());
        c_choices = in.readString();
        pitch_report = in.createStringArrayList();
        d11_teams = in.createStringArrayList();
        team1 = in.readParcelable(MatchDetails.class.getClassLoader());
        team2 = in.readParcelable(MatchDetails.class.getClassLoader());
    }

    public Prediction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeParcelable(match, i);
        parcel.writeString(c_choices);
        parcel.writeStringList(pitch_report);
        parcel.writeStringList(d11_teams);
        parcel.writeParcelable(team1, i);
        parcel.writeParcelable(team2, i);
    }
}
