/*
 * Checks the start-up prompts of MainActivity. Consent requests are read back from the ump_stub
 * preferences: a German locale gets a shown form, while a US locale stores AdConfigStore's
 * form-unavailable flag, so later starts request nothing. The rating prompt counts starts in the
 * RatingDialog preferences, shows on the seventh start, closes on any star rating, and stops for
 * good after the negative button.
 */
package com.welrorel.f11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import com.welrorel.f11.ads.AdConfigStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

public class PromptsTest extends AppHarness {
    /**
     * Captured once when the class loads and restored after each test, because the tests change
     * the JVM-wide default.
     */
    private static final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static int consentStatus() {
        return prefs("ump_stub").getInt("consent_status", 0);
    }

    @Test
    public void consentFormIsShownWhereConsentIsRequired() {
        Locale.setDefault(Locale.GERMANY);

        startMain();

        assertEquals("obtained by the shown form", 3, consentStatus());
        assertFalse(AdConfigStore.getInstance(RuntimeEnvironment.getApplication()).isConsentFormUnavailable());
    }

    @Test
    public void withoutAFormTheFlagIsStoredAndLaterStartsMakeNoRequest() {
        Locale.setDefault(Locale.US);

        startMain();
        assertTrue(AdConfigStore.getInstance(RuntimeEnvironment.getApplication()).isConsentFormUnavailable());
        assertEquals(1, consentStatus());

        // Clearing the ump_stub preferences resets the status to 0, so a 0 after the next start
        // shows that no request was made.
        prefs("ump_stub").edit().clear().commit();
        startMain();
        assertEquals("no request", 0, consentStatus());
    }

    @Test
    public void ratingPromptShowsOnTheSeventhStartAndNotNowClosesIt() {
        for (int i = 1; i < 7; i++) {
            startMain();
            assertNull(ShadowDialog.getLatestDialog());
        }
        startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getWindow().getDecorView().findViewWithTag("positive").performClick();
        assertFalse(dialog.isShowing());
    }

    /** Starts the app on the launch that shows the prompt, and returns the prompt. */
    private static Dialog promptOnThisStart() {
        // A stored count of 6 makes this start the seventh. Resetting ShadowDialog first means a
        // null result is a start that showed no prompt.
        prefs("RatingDialog").edit().putInt("session_count", 6).commit();
        ShadowDialog.reset();
        startMain();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void starsCloseThePromptAndNeverStopsIt() {
        for (float stars : new float[]{4, 2}) {
            Dialog dialog = promptOnThisStart();
            ((RatingBar) dialog.getWindow().getDecorView().findViewWithTag("ratingBar")).setRating(stars);
            assertFalse(dialog.isShowing());
        }

        promptOnThisStart().getWindow().getDecorView().findViewWithTag("negative").performClick();
        // After the negative button, even a start that would otherwise show the prompt shows none.
        assertNull(promptOnThisStart());
    }
}
