/*
 * Gson-mapped ad unit id for a provider's banner or interstitial.
 */
package com.welrorel.f11.model;

import com.google.gson.annotations.SerializedName;

public class AdDetails {
    @SerializedName("adu")
    public String adUnitId;
}
