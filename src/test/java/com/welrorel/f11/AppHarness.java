package com.welrorel.f11;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.welrorel.f11.db.DatabaseManager;
import com.welrorel.f11.model.Prediction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does, with the database stand-in reading a tree file the test writes.
 * Robolectric keeps static state between tests, so the process-wide singletons are reset after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @Before
    public void startProviders() {
        // Android starts the manifest's providers before any activity; Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void resetProcess() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        FirebaseApp.clearInstancesForTest();
        System.clearProperty("firebase.database");
    }

    /** yyyyMMdd of the day the given number of days back. */
    public static String day(int daysBack) {
        return format("yyyyMMdd", daysBack);
    }

    /** A start time on the day the given number of days back. */
    public static String time(int daysBack) {
        return format("yyyy-MM-dd 10:00:00", daysBack);
    }

    private static String format(String pattern, int daysBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysBack);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /** A prediction keyed by its id, as the tree holds it. */
    public static String row(int id, String sTime, String team1, String team2) {
        return "\"" + id + "\":{\"id\":" + id + ",\"match\":{\"number\":\"Match " + id + "\",\"series\":\"Cup\""
                + (sTime == null ? "" : ",\"sTime\":\"" + sTime + "\"") + "},\"c_choices\":\"" + team1 + " A, " + team2 + " B\","
                + "\"pitch_report\":[],\"team1\":" + team(team1) + ",\"team2\":" + team(team2) + "}";
    }

    private static String team(String name) {
        return "{\"s_name\":\"" + name + "\",\"f_name\":\"" + name + " XI\",\"p_11\":\"" + name + " A, " + name + " B\","
                + "\"k_players\":\"" + name + " A\"}";
    }

    /** The prediction that a row holds. */
    public static Prediction prediction(String row) {
        return new Gson().fromJson(row.substring(row.indexOf(':') + 1), Prediction.class);
    }

    /** One day of the tree: its key and its rows. */
    public static String dayOf(String day, String... rows) {
        return "\"" + day + "\":{" + String.join(",", rows) + "}";
    }

    /** Writes predictions/cricket with the given days and points the database stand-in at it. */
    public static void tree(String... days) throws Exception {
        File file = File.createTempFile("tree", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "{\"predictions\":{\"cricket\":{" + String.join(",", days) + "}}}");
        System.setProperty("firebase.database", file.getPath());
    }

    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the clock until the condition holds, for work that other threads post back. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** "team1 v team2" of each row on the list, in order. */
    public static List<String> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rvPredictions);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtTeam1)).getText() + " v " + ((TextView) row.findViewById(R.id.txtTeam2)).getText());
        }
        return rows;
    }
}
