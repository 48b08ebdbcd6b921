/*
 * Checks that the ad config store saves a JSON list of providers and reads them back sorted by
 * priority. When nothing or an empty string is saved it gives an empty list, and when the startup
 * fetch fails it falls back to a two-provider default.
 */
package com.welrorel.f11.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrorel.f11.AppHarness;
import com.welrorel.f11.model.AdProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AdConfigStoreTest extends AppHarness {
    private final AdConfigStore store = AdConfigStore.getInstance(RuntimeEnvironment.getApplication());

    private List<String> providers() {
        List<String> names = new ArrayList<>();
        // Each provider becomes its name followed by its priority, so "admob" with priority 1
        // gives "admob1", and one list comparison checks both order and values.
        for (AdProvider provider : store.loadConfigs()) names.add(provider.adProvider + provider.priority);
        return names;
    }

    @Test
    public void startSavesTheDefaultConfigWhenTheFetchFails() throws Exception {
        startMain();

        // Starting the app does not save the default at once, so the test waits for a non-empty
        // list before it checks.
        waitFor(() -> !store.loadConfigs().isEmpty());
        assertEquals(List.of("admob1", "admob2"), providers());
        assertEquals("ca-app-pub-3940256099942544/6300978111", store.loadConfigs().get(0).bannerDetails.adUnitId);
        assertTrue(ShadowLog.getLogsForTag("Config").stream().anyMatch(log -> log.msg.equals("Fetch Failed")));
    }

    @Test
    public void providersSortByPriorityKeepingTheOrderOfEqualOnes() {
        store.saveConfigs("[{\"adp\":\"a\",\"p\":2},{\"adp\":\"b\",\"p\":1},{\"adp\":\"c\",\"p\":2}]");

        // b (priority 1) moves to the front, while a and c share priority 2 and keep their saved
        // order, which shows the sort is stable.
        assertEquals(List.of("b1", "a2", "c2"), providers());
    }

    @Test
    public void missingOrEmptyConfigGivesNoProviders() {
        assertTrue(store.loadConfigs().isEmpty());
        store.saveConfigs("");
        assertTrue(store.loadConfigs().isEmpty());
    }
}
