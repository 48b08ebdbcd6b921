// Stand-in for User Messaging Platform (not served here): consent is required in the EU/EEA and GB.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import java.util.Locale;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final String EEA = "AT BE BG CY CZ DE DK EE ES FI FR GB GR HR HU IE IS"
            + " IT LI LT LU LV MT NL NO PL PT RO SE SI SK";

    private final SharedPreferences prefs;
    private boolean formAvailable;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("ump_stub", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Whether consent is needed depends here only on the default locale's country code, while
        // the User Messaging Platform SDK asks Google's servers, which judge the device's
        // location.
        String country = Locale.getDefault().getCountry();
        formAvailable = country.length() == 2 && EEA.contains(country);
        if (getConsentStatus() != ConsentStatus.OBTAINED || !formAvailable) {
            setStatus(formAvailable ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
        }
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public int getConsentStatus() {
        return prefs.getInt("consent_status", ConsentStatus.UNKNOWN);
    }

    void setStatus(int status) {
        prefs.edit().putInt("consent_status", status).apply();
    }
}
