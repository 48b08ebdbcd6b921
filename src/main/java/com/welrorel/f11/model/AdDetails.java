package com.welrorel.f11.model;

import h.b.d.v.c;

public class AdDetails {
    /**
     * Serialized under the short key "adu"; the JSON key, not the field name, must match stored
     * config.
     */
    @c("adu")
    public String adUnitId;
}
