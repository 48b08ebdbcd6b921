/*
 * Runs the app outside a device and prints what the main screen shows: the title, which of the
 * list, no-network and no-predictions views is visible, and each row's teams, series, match and
 * start time. When the open property is set, it taps that row by adapter position, builds the
 * details screen from the started intent, and prints every visible text on it.
 */
package com.welrorel.f11;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity as Android does (D11Application first) and prints the screen.
 * mvn test -Dtest=RunApp [-Dfirebase.database=tree.json] [-Dopen=N]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        Robolectric.setupContentProvider(PicassoProvider.class); // Android starts the manifest's providers; Robolectric doesn't
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets work posted during setup finish before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + main.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.srlPredictions, R.id.llNoNetwork, R.id.llNoPredictions}) {
            if (main.findViewById(id).getVisibility() == View.VISIBLE)
                System.out.println("showing: " + main.getResources().getResourceEntryName(id));
        }
        RecyclerView rows = main.findViewById(R.id.rvPredictions);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(i + ": " + text(row, R.id.txtTeam1) + " v " + text(row, R.id.txtTeam2) + " | "
                    + text(row, R.id.txtSeries) + " | " + text(row, R.id.txtMatch) + " | " + text(row, R.id.txtStartTime));
        }
        String open = System.getProperty("open");
        if (open != null) {
            // open must be an integer whose row is laid out; otherwise parsing throws or the
            // holder lookup returns null.
            rows.findViewHolderForAdapterPosition(Integer.parseInt(open)).itemView.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            AppCompatActivity details = Robolectric.buildActivity(PredictionDetailsActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + details.getSupportActionBar().getTitle());
            print(details.findViewById(android.R.id.content));
        }
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Hidden views print as a dash, so a row without a start time shows one in that column.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    /** Prints every shown text of the screen in layout order. */
    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so texts inside hidden containers are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views are left out, and the rest are trimmed.
        if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
