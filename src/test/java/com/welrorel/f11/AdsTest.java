/*
 * Checks the ads on the main screen: a banner that uses the resource ad unit, and an interstitial
 * that a row tap shows but the return from details does not. Whether an interstitial was shown is
 * read from the adManager's private interstitialAd field by reflection, and the application's
 * isAdAllowed flag is checked at each step.
 */
package com.welrorel.f11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends AppHarness {

    @Test
    public void startLoadsABannerWithTheResourceAdUnit() {
        MainActivity activity = startMain().get();

        LinearLayout ads = activity.findViewById(R.id.llAdView);
        AdView banner = (AdView) ads.getChildAt(0);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        // A positive measured height means the banner was laid out with content, not only added to
        // the layout.
        assertTrue("the loaded banner shows", banner.getMeasuredHeight() > 0);
    }

    private static Object interstitial(MainActivity activity) {
        return ReflectionHelpers.getField(activity.adManager, "interstitialAd");
    }

    /** Taps the row and tells whether an interstitial was shown: a shown one is replaced by a new one. */
    private static boolean tapShows(MainActivity activity, int row) {
        Object before = interstitial(activity);
        ((RecyclerView) activity.findViewById(R.id.rvPredictions)).getChildAt(row).performClick();
        idle();
        return interstitial(activity) != before;
    }

    @Test
    public void interstitialShowsOnTappingARowAndNotOnComingBack() throws Exception {
        tree(dayOf(day(0), row(0, time(0), "A", "B")));
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();

        assertTrue(tapShows(activity, 0));
        assertTrue(D11Application.getInstance(activity).isAdAllowed());

        Object loaded = interstitial(activity);
        // Pausing and then resuming plays the return from the details screen. The flag set by the
        // tap is used up here, so the same interstitial object stays.
        controller.pause().resume();
        idle();
        assertSame("coming back skips the ad", loaded, interstitial(activity));
        assertEquals(false, D11Application.getInstance(activity).isAdAllowed());

        // A resume without the flag does not count, so the next tap shows again.
        controller.pause().resume();
        idle();
        // Once the flag is cleared, a fresh tap must show an ad again, so the object must differ
        // from the one kept above.
        assertTrue(tapShows(activity, 0));
        assertNotSame(loaded, interstitial(activity));
    }
}
