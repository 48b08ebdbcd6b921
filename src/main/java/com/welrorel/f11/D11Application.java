package com.welrorel.f11;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.welrorel.f11.db.DatabaseManager;
import com.welrorel.f11.db.DbHelper;

/**
 * Starts Firebase and the prediction cache, and holds the flag that allows an interstitial while
 * details are being opened or returned from.
 */
public class D11Application extends Application {
    private boolean openingDetails;

    public static D11Application getInstance(Activity activity) {
        return (D11Application) activity.getApplication();
    }

    public void setOpeningDetails(boolean openingDetails) {
        this.openingDetails = openingDetails;
    }

    public boolean isAdAllowed() {
        return openingDetails;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        DatabaseManager.initializeInstance(new DbHelper(this, 1));
    }
}
