/*
 * Loads banner and interstitial ads for one screen. It walks a priority-sorted provider list from
 * AdConfigStore and falls back to ad unit ids in string resources. Each refresh picks the first
 * untried provider, marks it tried and starts a load. Tried flags reset only after a banner has
 * loaded or an interstitial has opened, so failing providers are stepped past on later refreshes.
 * load runs both refreshes, maybeShowInterstitial shows a loaded interstitial under an alternation
 * rule, and pause and resume forward to the banner view.
 */
package com.welrorel.f11.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.welrorel.f11.D11Application;
import com.welrorel.f11.R;
import com.welrorel.f11.model.AdProvider;

import java.util.ArrayList;

public class AdManager {
    private final ArrayList<AdProvider> bannerConfigs = new ArrayList<>();
    private final ArrayList<AdProvider> interstitialConfigs = new ArrayList<>();
    private AdProvider currentBanner;
    private AdProvider currentInterstitial;
    private boolean interstitialNeedsReset;
    private boolean bannerLoaded;
    /**
     * Starts even so that the first eligible maybeShowInterstitial call can show an ad.
     */
    private int impressionCount = 2;
    private InterstitialAd interstitialAd;
    private AdView bannerView;
    private boolean interstitialShown;

    private static final String TAG = "AdManager";
    private final LinearLayout bannerContainer;
    private final Context context;

    private AdManager(Context context, LinearLayout bannerContainer) {
        this.context = context;
        this.bannerContainer = bannerContainer;
        bannerConfigs.clear();
        // Each loadConfigs call parses the stored JSON anew, so the two lists hold separate
        // AdProvider objects and their tried flags never affect each other.
        bannerConfigs.addAll(loadConfigs());
        interstitialConfigs.clear();
        interstitialConfigs.addAll(loadConfigs());
    }

    private ArrayList<AdProvider> loadConfigs() {
        ArrayList<AdProvider> configs = new ArrayList<>();
        try {
            // Any failure reading or parsing the stored config, such as malformed JSON, leaves an
            // empty list, and the loaders then use the resource ad unit ids.
            configs = AdConfigStore.getInstance(context).loadConfigs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configs;
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AdManager create(Context context, LinearLayout bannerContainer) {
        return new AdManager(context, bannerContainer);
    }

    /**
     * Picks the first untried provider in priority order and marks it tried. When every provider
     * is tried or the list is empty, currentBanner keeps its previous value, which is null at
     * first.
     */
    private void selectNextBanner() {
        if (bannerConfigs == null || bannerConfigs.size() <= 0)
            return;
        for (int i = 0; i < bannerConfigs.size(); i++) {
            AdProvider adConfig = bannerConfigs.get(i);
            if (!adConfig.tried) {
                currentBanner = adConfig;
                bannerConfigs.get(i).tried = true;
                break;
            }
        }
    }

    /**
     * Same selection as selectNextBanner, applied to the interstitial list.
     */
    private void selectNextInterstitial() {
        if (interstitialConfigs == null || interstitialConfigs.size() <= 0)
            return;
        for (int i = 0; i < interstitialConfigs.size(); i++) {
            AdProvider adConfig = interstitialConfigs.get(i);
            if (!adConfig.tried) {
                currentInterstitial = adConfig;
                interstitialConfigs.get(i).tried = true;
                break;
            }
        }
    }

    /**
     * Flags that tried markers should reset on the next refreshInterstitial, and drops the shown
     * ad so it cannot be shown again; onAdClosed then creates a fresh one.
     */
    private void onInterstitialOpened() {
        interstitialNeedsReset = true;
        interstitialShown = true;
        interstitialAd = null;
    }

    private void loadBanner() {
        if (bannerContainer != null) {
            // Clears the old banner first so the container holds only the newly created view.
            bannerContainer.removeAllViews();

            bannerView = new AdView(context);
            bannerView.setAdSize(AdSize.BANNER);
            String adUnitId;
            // Uses the provider's banner unit id when present and non-empty, otherwise the
            // resource id.
            if (currentBanner != null &&
                    currentBanner.bannerDetails != null
                    && !TextUtils.isEmpty(currentBanner.bannerDetails.adUnitId))
                adUnitId = currentBanner.bannerDetails.adUnitId;
            else
                adUnitId = context.getString(R.string.banner_ad_unit_id);
            bannerView.setAdUnitId(adUnitId);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdLog.log(TAG, "AdMobBannerAds : onAdFailedToLoad, " + loadAdError.getCode());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Lets the next refreshBanner start again from the highest-priority provider.
                    bannerLoaded = true;
                    AdLog.log(TAG, "AdMobBannerAds : onAdLoaded");
                }
            });
            bannerView.loadAd(buildAdRequest());
            bannerContainer.addView(bannerView);
        }
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(context);
        String adUnitId;
        if (currentInterstitial != null &&
                currentInterstitial.interstitialDetails != null
                && !TextUtils.isEmpty(currentInterstitial.interstitialDetails.adUnitId))
            adUnitId = currentInterstitial.interstitialDetails.adUnitId;
        else
            adUnitId = context.getString(R.string.interstitial_ad_unit_id);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(buildAdRequest());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdLog.log(TAG, "AdMobInterstitialAds : onAdFailedToLoad, " + loadAdError.getCode());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                onInterstitialOpened();
                AdLog.log(TAG, "AdMobInterstitialAds : onAdOpened");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads with the same currentInterstitial; a new provider is chosen only through
                // refreshInterstitial.
                loadInterstitial();
                AdLog.log(TAG, "AdMobInterstitialAds : onAdClosed");
            }
        });
    }

    private void resetBannerTried() {
        if (bannerConfigs == null || bannerConfigs.size() <= 0)
            return;
        for (int i = 0; i < bannerConfigs.size(); i++) {
            bannerConfigs.get(i).tried = false;
        }
    }

    private void resetInterstitialTried() {
        if (interstitialConfigs == null || interstitialConfigs.size() <= 0)
            return;
        for (int i = 0; i < interstitialConfigs.size(); i++) {
            interstitialConfigs.get(i).tried = false;
        }
    }

    /**
     * Requires a non-null interstitialAd, which maybeShowInterstitial checks before calling.
     */
    private void showInterstitial() {
        interstitialAd.show();
    }

    /**
     * With providers A (priority 1) and B (priority 2), the first call loads A. If A never loads,
     * the next call loads B, and a third call keeps B. Once any banner has loaded, the next call
     * resets the flags and picks A again.
     */
    public void refreshBanner() {
        if (bannerLoaded) {
            resetBannerTried();
            bannerLoaded = false;
        }
        selectNextBanner();
        loadBanner();
    }

    /**
     * Mirrors refreshBanner, but tried flags reset only after an interstitial was opened, not
     * after one merely loaded.
     */
    public void refreshInterstitial() {
        if (interstitialNeedsReset) {
            resetInterstitialTried();
            interstitialNeedsReset = false;
        }
        selectNextInterstitial();
        loadInterstitial();
    }

    public void load() {
        refreshBanner();
        refreshInterstitial();
    }

    /**
     * bannerView stays null until refreshBanner has run with a non-null container, hence the
     * check.
     */
    public void pause() {
        if (bannerView != null)
            bannerView.pause();
    }

    public void resume() {
        if (bannerView != null)
            bannerView.resume();
    }

    /**
     * Clears only the tried flags; current selections and loaded ads stay as they are.
     */
    public void resetAll() {
        resetInterstitialTried();
        resetBannerTried();
    }

    /**
     * Does nothing without a banner container, and the casts require context to be an Activity.
     * Trace: with the count at 2 and an ad loaded, it shows and the count becomes 3. The next call
     * sees 3 with interstitialShown true and skips. At 4 it may show again.
     */
    public void maybeShowInterstitial() {
        if (bannerContainer != null) {
            // once an interstitial has been shown, only every other call may show another
            if (interstitialAd != null
                    && interstitialAd.isLoaded()) {
                if (impressionCount % 2 == 0 || !interstitialShown) {
                    if (D11Application.getInstance((Activity) context).isAdAllowed())
                        showInterstitial();

                }
            }
            // Counts each call while ads are allowed, whether or not an ad was loaded or shown.
            if (D11Application.getInstance((Activity) context).isAdAllowed())
                impressionCount++;
        }
    }


}
