package com.welrorel.f11.model;

import com.google.gson.annotations.SerializedName;

public class AdProvider {
    /**
     * Config JSON uses short keys; renaming a field is safe, changing a key string breaks loading
     * stored configs.
     */
    @SerializedName("adp")
    public String adProvider;

    @SerializedName("ap_k")
    public String appKey;

    @SerializedName("p")
    public int priority;

    @SerializedName("ad_bn")
    public AdDetails bannerDetails;

    @SerializedName("ad_in")
    public AdDetails interstitialDetails;

    //this field keeps track if it has been used in the current refresh call
    public boolean tried = false;

}
