/*
 * Checks the menu actions of MainActivity. Rating opens the store app link, or the web page when
 * that fails. Sharing sends plain text that ends with the store web link. The loading dialog
 * helper shows a dialog that an outside touch cannot cancel, and dismisses it again.
 */
package com.welrorel.f11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;

public class MenuTest extends AppHarness {
    private static final String WEB = "http://play.google.com/store/apps/details?id=com.welrorel.f11";

    @Test
    public void rateOpensTheStoreAppOrElseTheWebAddress() {
        MainActivity activity = startMain().get();

        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        // By default Robolectric accepts every started intent, so the market URI is started as it
        // is.
        assertEquals("market://details?id=com.welrorel.f11", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no store app, only the web address resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        // With checkActivities(true), starting an intent that nothing resolves fails. The market
        // intent therefore fails, and the app falls back to the web address registered just above.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTheInvitationText() {
        MainActivity activity = startMain().get();

        shadowOf(activity).clickMenuItem(R.id.menu_share);

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.welrorel.f11"));
    }

    @Test
    public void loadingDialogShowsUntilDismissed() {
        MainActivity activity = startMain().get();

        Dialog dialog = activity.showLoadingDialog(activity);

        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // Reads windowIsTranslucent from the dialog's theme to check that it was built with a
        // translucent style.
        assertTrue(dialog.getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        activity.dismissDialog(dialog);
        assertFalse(dialog.isShowing());
        // Passing null must be accepted without throwing.
        activity.dismissDialog(null);
    }
}
