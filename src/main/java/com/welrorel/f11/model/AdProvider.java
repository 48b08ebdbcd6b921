package com.welrorel.f11.model;

import h.b.d.v.c;

public class AdProvider {
    /**
     * Config JSON uses short keys; renaming a field is safe, changing a key string breaks loading
     * stored configs.
     */
    @c("adp")
    public String adProvider;

    @c("ap_k")
    public String appKey;

    @c("p")
    public int priority;

    @c("ad_bn")
    public AdDetails bannerDetails;

    @c("ad_in")
    public AdDetails interstitialDetails;

    //this field keeps track if it has been used in the current refresh call
    public boolean tried = false;

}
