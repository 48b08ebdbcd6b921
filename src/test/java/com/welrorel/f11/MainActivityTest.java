/*
 * Drives MainActivity end to end against a tree file written for each test and against the
 * prediction cache, then checks which rows and state views show. Together the tests fix where rows
 * come from: today's rows are read from the database and cached, only keys after the last cached
 * one are fetched again, a cached older day is used before a database read, and nothing older than
 * five days is shown. They also cover refresh, the no-network state, the start-time zone and
 * rebinding rows with logos.
 */
package com.welrorel.f11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrorel.f11.db.PredictionDao;
import com.welrorel.f11.model.Prediction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class MainActivityTest extends AppHarness {

    /**
     * Writes and reads the same cache that the activity uses, so tests can seed rows before the
     * start and inspect what was stored afterwards.
     */
    private static final PredictionDao cache = new PredictionDao();

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void listsTodaysPredictionsAndCachesThem() throws Exception {
        // Filed under yesterday, so the later check shows that loading today's rows drops other
        // days from the cache.
        cache.insert(prediction(row(7, time(1), "OLD", "ROW")));
        tree(dayOf(day(0), row(0, time(0), "IND", "AUS"), row(1, time(0), "ENG", "NZ")));

        MainActivity activity = startMain().get();

        assertEquals(Arrays.asList("IND v AUS", "ENG v NZ"), rows(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.srlPredictions));
        assertEquals(2, cache.getByDate(day(0)).size());
        assertTrue("other days are dropped", cache.getByDate(day(1)).isEmpty());
    }

    @Test
    public void cachedRowsShowAndOnlyLaterKeysAreRead() throws Exception {
        tree(dayOf(day(0), row(8, time(0), "A8", "B8")));
        startMain();
        // Key 2 comes before the cached 8 and key 8 is cached, so neither is read again.
        tree(dayOf(day(0), row(2, time(0), "A2", "B2"), row(8, time(0), "X8", "Y8"),
                row(9, time(0), "A9", "B9"), row(10, time(0), "A10", "B10")));

        // The cached A8 wins over the changed X8, and 9 and 10 follow it, so only 8, 9 and 10 end
        // up cached.
        MainActivity activity = startMain().get();

        assertEquals(Arrays.asList("A8 v B8", "A9 v B9", "A10 v B10"), rows(activity));
        assertEquals(3, cache.getByDate(day(0)).size());
    }

    @Test
    public void rowWithoutStartTimeIsListedWithTimeHiddenAndCachedUnderToday() throws Exception {
        // With null, row() leaves out sTime, so DateUtils.parseDate falls back to the current date
        // and the row is filed under today.
        tree(dayOf(day(0), row(0, null, "IND", "AUS")));

        MainActivity activity = startMain().get();

        assertEquals(Collections.singletonList("IND v AUS"), rows(activity));
        RecyclerView list = activity.findViewById(R.id.rvPredictions);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.txtStartTime).getVisibility());
        assertEquals(1, cache.getByDate(day(0)).size());
    }

    @Test
    public void cachedOlderDayIsShownWhenTodayIsEmpty() throws Exception {
        // The database holds day 2 and the cache holds day 4. The cached row shows, so a cached
        // older day is used before any earlier database day is read.
        tree(dayOf(day(2), row(0, time(2), "OLD", "DB")));
        cache.insert(prediction(row(3, time(4), "CACHED", "ROW")));

        assertEquals(Collections.singletonList("CACHED v ROW"), rows(startMain().get()));
    }

    @Test
    public void earlierDayIsReadFromTheDatabaseWhenNothingIsCached() throws Exception {
        // Five days back is still inside the range that is searched; day 6 in the next test is
        // not.
        tree(dayOf(day(5), row(0, time(5), "OLD", "DB")));

        assertEquals(Collections.singletonList("OLD v DB"), rows(startMain().get()));
    }

    @Test
    public void noPredictionsViewWhenTodayAndFiveDaysBackAreEmpty() throws Exception {
        tree(dayOf(day(6), row(0, time(6), "TOO", "OLD")));

        MainActivity activity = startMain().get();

        assertEquals(View.VISIBLE, visibility(activity, R.id.llNoPredictions));
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void noNetworkViewWhenNothingIsCached() throws Exception {
        tree(dayOf(day(0), row(0, time(0), "IND", "AUS")));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes DateUtils.isNetworkAvailable report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = startMain().get();

        assertEquals(View.VISIBLE, visibility(activity, R.id.llNoNetwork));
        assertEquals(View.GONE, visibility(activity, R.id.srlPredictions));
        assertTrue(cache.getByDate(day(0)).isEmpty());
    }

    @Test
    public void pullToRefreshAndMenuRefreshShowNewRows() throws Exception {
        tree(dayOf(day(0), row(0, time(0), "A0", "B0")));
        MainActivity activity = startMain().get();

        tree(dayOf(day(0), row(0, time(0), "A0", "B0"), row(1, time(0), "A1", "B1")));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.srlPredictions);
        // SwipeRefreshLayout does not expose its listener, so the private mListener is read by
        // reflection and called as a pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle();
        assertEquals(Arrays.asList("A0 v B0", "A1 v B1"), rows(activity));

        tree(dayOf(day(0), row(0, time(0), "A0", "B0"), row(1, time(0), "A1", "B1"), row(2, time(0), "A2", "B2")));
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idle();
        assertEquals(Arrays.asList("A0 v B0", "A1 v B1", "A2 v B2"), rows(activity));
    }

    @Test
    public void startTimeIsShownInTheDeviceZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Sets GMT as the device zone. The finally block restores the old zone because the default
        // is shared by every later test in the JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            tree(dayOf(day(0), row(0, time(0), "IND", "AUS")));
            RecyclerView list = startMain().get().findViewById(R.id.rvPredictions);
            // The server's 10:00 is at +05:30, so 04:30 in GMT.
            assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txtStartTime)).getText().toString().endsWith("04:30 AM"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void scrollingAnOlderDayListWhileItReloadsOnResumeDoesNotCrash() throws Exception {
        // Twelve cached rows from yesterday and an empty tree (tree() with no days gives an empty
        // cricket object) make the list show the cached older day, with enough rows to scroll.
        for (int id = 0; id < 12; id++) cache.insert(prediction(row(id, time(1), "A" + id, "B" + id)));
        tree();
        ActivityController<MainActivity> controller = startMain();
        RecyclerView list = controller.get().findViewById(R.id.rvPredictions);

        // The resume starts a reload, and the scroll runs before the looper is idled, so the two
        // overlap. The first attached row must still be A0 once both have settled.
        controller.pause().resume();
        list.scrollBy(0, 5000);
        idle();

        assertEquals("A0 v B0", rows(controller.get()).get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowReboundWithoutALogoKeepsItsNameWhenTheEarlierLogoArrives() throws Exception {
        tree(dayOf(day(0), row(0, time(0), "IND", "AUS")));
        MainActivity activity = startMain().get();
        RecyclerView list = activity.findViewById(R.id.rvPredictions);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        Prediction shown = ReflectionHelpers.<List<Prediction>>getField(activity, "predictions").get(0);
        File logo = File.createTempFile("logo", ".png");
        logo.deleteOnExit();
        // The launcher icon, copied to a temp file, gives a readable file URI for the logo load.
        Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), logo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        shown.team1.tImg = logo.toURI().toString();
        // Binds the same holder first with a logo and then without one, so the first load is still
        // pending when the row no longer wants a logo.
        list.getAdapter().onBindViewHolder(holder, 0);
        shown.team1.tImg = null;
        list.getAdapter().onBindViewHolder(holder, 0);
        // Runs the looper and sleeps in turns, so the background image load can finish and post
        // its result back before the check.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.txtTeam1).getVisibility());
    }
}
