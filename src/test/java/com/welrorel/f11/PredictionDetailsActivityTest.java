/*
 * Opens PredictionDetailsActivity the way a row tap asks for it, and checks what it shows for one
 * prediction: the title, team names, player, key player and captain lists, news and pitch report.
 * It also checks that missing d11_teams are read from the database and stored back into the cache,
 * that a tap during an adapter update opens nothing, and that day keys stay Latin under a locale
 * with other digits.
 */
package com.welrorel.f11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrorel.f11.db.PredictionDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

public class PredictionDetailsActivityTest extends AppHarness {

    /** Taps row n of the list and starts the details screen that the tap asked for. */
    private static PredictionDetailsActivity open(MainActivity main, int n) {
        RecyclerView list = main.findViewById(R.id.rvPredictions);
        // The tap only records the intent, because Robolectric does not start the activity, so it
        // is built here from that intent.
        list.getChildAt(n).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The row's position in the list travels as the p_i extra.
        assertEquals(n, intent.getIntExtra("p_i", -1));
        return Robolectric.buildActivity(PredictionDetailsActivity.class, intent).setup().get();
    }

    private static String text(PredictionDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static int count(PredictionDetailsActivity details, int id) {
        return ((RecyclerView) details.findViewById(id)).getAdapter().getItemCount();
    }

    private static String withTeams(String row, String team) {
        // Inserts a d11_teams array before the pitch_report key, so the row JSON gains one team
        // image entry.
        return row.replace("\"pitch_report\"", "\"d11_teams\":[\"" + team + "\"],\"pitch_report\"");
    }

    @Test
    public void tappingARowShowsItsDetails() throws Exception {
        // The counts follow from the comma-separated strings: p_11 A, B, C gives three players and
        // D, E gives two; k_players A gives one and D, E gives two; c_choices P1,P2,P3 gives three
        // captain choices in a two-column grid. Only team1 has news, so team2's news view is
        // hidden.
        String full = "\"1\":{\"id\":1,\"match\":{\"number\":\"Final\",\"series\":\"Cup\",\"sTime\":\"" + time(0) + "\"},"
                + "\"c_choices\":\"P1,P2,P3\",\"pitch_report\":[\"Flat\"],"
                + "\"team1\":{\"s_name\":\"IND\",\"f_name\":\"India\",\"p_11\":\"A, B, C\",\"k_players\":\"A\",\"news\":[\"Fit\"]},"
                + "\"team2\":{\"s_name\":\"AUS\",\"f_name\":\"Australia\",\"p_11\":\"D, E\",\"k_players\":\"D, E\"}}";
        tree(dayOf(day(0), row(0, time(0), "ENG", "NZ"), full));

        PredictionDetailsActivity details = open(startMain().get(), 1);

        assertEquals("Cup", details.getSupportActionBar().getTitle());
        assertEquals("IND", text(details, R.id.txtTeam1));
        assertEquals("AUS", text(details, R.id.txtKPTeam2));
        assertEquals(3, count(details, R.id.rvTeam1));
        assertEquals(2, count(details, R.id.rvTeam2));
        assertEquals(1, count(details, R.id.rvKPTeam1));
        assertEquals(2, count(details, R.id.rvKPTeam2));
        RecyclerView choices = details.findViewById(R.id.rvCaptainChoices);
        assertEquals(2, ((GridLayoutManager) choices.getLayoutManager()).getSpanCount());
        assertEquals(3, choices.getAdapter().getItemCount());
        assertEquals("India", text(details, R.id.txtNewsTitleTeam1));
        assertTrue(text(details, R.id.txtNewsTeam1).contains("Fit"));
        assertEquals(View.GONE, details.findViewById(R.id.txtNewsTeam2).getVisibility());
        assertTrue(text(details, R.id.txtPitchReport).contains("Flat"));

        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void emptyPitchReportHidesItsCardAndTheKeyPlayersHeading() throws Exception {
        // row() writes an empty pitch_report array, which hides both the card and the key players
        // heading.
        tree(dayOf(day(0), row(0, time(0), "ENG", "NZ")));

        PredictionDetailsActivity details = open(startMain().get(), 0);

        assertEquals(View.GONE, details.findViewById(R.id.cvPitchReport).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.txtKeyPlayers).getVisibility());
    }

    @Test
    public void missingOrFailingTeamImagesAreReadFromTheDatabaseAndCached() throws Exception {
        String none = row(0, time(0), "A", "B");
        String failing = withTeams(row(1, time(0), "C", "D"), "file:///missing/a.png");
        // The first start caches row 0 without d11_teams and row 1 with an image file that does
        // not exist. The tree then changes to new image entries for both rows.
        tree(dayOf(day(0), none, failing));
        MainActivity main = startMain().get();
        tree(dayOf(day(0), withTeams(none, "file:///missing/0.png"), withTeams(failing, "file:///missing/1.png")));
        PredictionDao cache = new PredictionDao();

        for (int n = 0; n < 2; n++) {
            PredictionDetailsActivity details = open(main, n);
            int index = n;
            // Polls until this row's new entry reaches the cache, since the database read posts
            // back from another thread.
            waitFor(() -> cache.getByDate(day(0)).get(index).d11_teams.contains("file:///missing/" + index + ".png"));
            LinearLayout teams = details.findViewById(R.id.llD11Teams);
            assertEquals(1, teams.getChildCount());
            assertEquals("Team 1", ((TextView) teams.getChildAt(0).findViewById(R.id.txtD11Title)).getText().toString());
        }
    }

    @Test
    public void aTapWhileTheListIsBeingUpdatedOpensNothing() throws Exception {
        tree(dayOf(day(0), row(0, time(0), "ENG", "NZ")));
        MainActivity main = startMain().get();
        RecyclerView list = main.findViewById(R.id.rvPredictions);

        // Without a layout pass after notifyDataSetChanged, the holder's adapter position is
        // unknown, so the tap finds no row to open.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();

        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void dayKeysStayLatinWhereTheLocaleHasOtherDigits() throws Exception {
        String row = row(0, time(0), "A", "B");
        tree(dayOf(day(0), row));
        Locale locale = Locale.getDefault();
        // Egyptian Arabic formats numbers with Arabic-Indic digits, while day() always uses
        // Locale.US. The cache check only passes if the app's own day key for the database read
        // matches.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            MainActivity main = startMain().get();
            tree(dayOf(day(0), withTeams(row, "file:///missing/0.png")));
            open(main, 0);
            waitFor(() -> new PredictionDao().getByDate(day(0)).get(0).d11_teams.contains("file:///missing/0.png"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
