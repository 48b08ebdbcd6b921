/*
 * Checks banner fallback in AdManager. With no active network every ad load fails, so each
 * refreshBanner puts in a new AdView for the next provider by priority. A provider without an id
 * uses the resource id, and a third failed refresh still shows it. Once the network is back and a
 * load succeeds, the next refresh starts again from the first provider.
 */
package com.welrorel.f11.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.welrorel.f11.AppHarness;
import com.welrorel.f11.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdManagerTest extends AppHarness {

    @Test
    public void bannerTriesEachProviderOnceUntilOneLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The provider with p 1 sorts first and carries the unit id "first"; the p 2 provider has
        // no banner block.
        AdConfigStore.getInstance(activity).saveConfigs("[{\"p\":2},{\"p\":1,\"ad_bn\":{\"adu\":\"first\"}}]");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the AdRequest used here reports each load as failed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LinearLayout container = new LinearLayout(activity);
        AdManager adManager = AdManager.create(activity, container);
        String fallback = activity.getString(R.string.banner_ad_unit_id);

        // Each failed load moves on; the provider without an id falls back to the resource id.
        String[] expected = {"first", fallback, fallback};
        for (String unit : expected) {
            adManager.refreshBanner();
            // idle runs the posted load result before the view is read.
            idle();
            assertEquals(unit, ((AdView) container.getChildAt(0)).getAdUnitId());
        }

        // The original network info is put back so that the next load succeeds.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        adManager.refreshBanner();
        idle();
        adManager.refreshBanner();
        // No idle is needed here, because the check reads the id of the view the refresh just
        // added.
        assertEquals("first", ((AdView) container.getChildAt(0)).getAdUnitId());
    }
}
