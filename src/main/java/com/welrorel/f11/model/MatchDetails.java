/*
 * Parcelable holder for one match's text fields and news list. Helpers split the comma-separated
 * player fields into lists.
 */
package com.welrorel.f11.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MatchDetails implements Parcelable {
    public String s_name;
    public String f_name;
    public String p_11;
    public String k_players;
    public String tImg;
    public ArrayList<String> news;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other assigns values to the wrong fields.
     */
    protected MatchDetails(Parcel in) {
        s_name = in.readString();
        f_name = in.readString();
        p_11 = in.readString();
        k_players = in.readString();
        tImg = in.readString();
        news = in.createStringArrayList();
    }

    public static final Creator<MatchDetails> CREATOR = new Creator<MatchDetails>() {
        @Override
        public MatchDetails createFromParcel(Parcel in) {
            return new MatchDetails(in);
        }

        @Override
        public MatchDetails[] newArray(int size) {
            return new MatchDetails[size];
        }
    };

    public MatchDetails() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Splits on commas along with any surrounding whitespace, so "A , B,C" gives [A, B, C]. An
     * empty string gives one empty element, null throws, and the returned list is fixed-size.
     */
    public List<String> getKeyPlayers() {
        return Arrays.asList(k_players.split("\\s*,\\s*"));
    }

    /**
     * Same splitting as getKeyPlayers, applied to p_11.
     */
    public List<String> getPlaying11() {
        return Arrays.asList(p_11.split("\\s*,\\s*"));
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(s_name);
        parcel.writeString(f_name);
        parcel.writeString(p_11);
        parcel.writeString(k_players);
        parcel.writeString(tImg);
        parcel.writeStringList(news);
    }
}
