/*
 * Shared base for the app's screens: it builds one AdManager in the layout's llAdView container on
 * first need and drives its load, pause and resume from the activity lifecycle. It also supplies
 * small dialog helpers and finishing without a transition. A subclass must have set a content view
 * holding llAdView before initAdView runs, because the container is found with findViewById.
 */
package com.welrorel.f11;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.welrorel.f11.ads.AdManager;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    public AdManager adManager;

    /**
     * Creates the manager only once per activity instance, and later calls keep the existing one.
     */
    private void initAdView() {
        if (adManager == null) {
            LinearLayout llAdView = findViewById(R.id.llAdView);
            adManager = AdManager.create(BaseActivity.this, llAdView);
        }
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void resumeAds() {
        adManager.resume();
    }

    public void initAds() {
        if (adManager == null) {
            initAdView();
        }
        adManager.load();
    }

    public Dialog showLoadingDialog(Context context) {
        Dialog loadingDialog = new Dialog(context, R.style.AppTheme_Translucent_NoTitleBar);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        return loadingDialog;
    }

    public void showInterstitialAd() {
        adManager.maybeShowInterstitial();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the exit transition, matching the zero-transition
        // launches.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager == null) {
            initAdView();
        }
        adManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAdView();
        resumeAds();
    }
}
