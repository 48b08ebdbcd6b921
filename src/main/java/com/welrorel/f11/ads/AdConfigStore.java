/*
 * Persists ad settings in a private SharedPreferences file. It holds a consent-form flag and a
 * JSON list of ad providers, which AdManager reads back sorted by priority.
 */
package com.welrorel.f11.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welrorel.f11.model.AdProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdConfigStore {
    private static AdConfigStore instance;
    private SharedPreferences prefs;

    private AdConfigStore(Context context) {
        prefs = context.getSharedPreferences("d11p",
                Context.MODE_PRIVATE);
    }

    public static AdConfigStore getInstance(Context context) {
        if (instance == null)
            return new AdConfigStore(context);
        return instance;
    }

    public boolean isConsentFormUnavailable() {
        return prefs.getBoolean("eu_cn_st_ump", false);
    }

    /**
     * apply writes to disk asynchronously, but reads in this process see the new value at once.
     */
    public void setConsentFormUnavailable(boolean unavailable) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("eu_cn_st_ump", unavailable);
        editor.apply();
    }

    /**
     * Stores the JSON exactly as given. It is parsed only when loadConfigs runs, so malformed text
     * fails there rather than here.
     */
    public void saveConfigs(String config) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("a_c", config);
        editor.apply();
    }

    /**
     * A missing or empty string gives an empty list. Otherwise Gson builds a new list on each
     * call, sorted ascending by priority, so priorities 3, 1, 2 come out as 1, 2, 3. Equal
     * priorities keep their stored order because Collections.sort is stable.
     */
    ArrayList<AdProvider> loadConfigs() {
        ArrayList<AdProvider> configs = new ArrayList<>();
        String confObj = prefs.getString("a_c", null);
        if (!TextUtils.isEmpty(confObj)) {
            configs = new Gson().fromJson(confObj, new TypeToken<List<AdProvider>>() {
            }.getType());
            Collections.sort(configs, (x, y) -> x.priority < y.priority
                    ? -1
                    : x.priority == y.priority
                    ? 0
                    : 1);
        }
        return configs;
    }
}
