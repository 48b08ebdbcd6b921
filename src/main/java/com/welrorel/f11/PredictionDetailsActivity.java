/*
 * Shows one prediction passed in the launching Intent: team logos and names, playing and key
 * player lists, captain choices, team news, the pitch report and D11 team images. The prediction
 * arrives as a Parcelable under "k_p" with its list position under "p_i", and bindViews fills the
 * views from it in onCreate. When the prediction has no d11_teams, or an image fails on first
 * render, loadD11Team reads that entry from predictions/cricket/<match
 * day>/<position>/d11_teams/<n>. It stores the entry into the prediction, writes it to the local
 * cache and re-renders.
 */
package com.welrorel.f11;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welrorel.f11.adapter.PlayerAdapter;
import com.welrorel.f11.ads.AdLog;
import com.welrorel.f11.db.PredictionDao;
import com.welrorel.f11.model.Prediction;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PredictionDetailsActivity extends BaseActivity {
    /**
     * Set only when the Intent has "k_p", and bindViews reads it without a null check, so the
     * Intent must carry it.
     */
    private Prediction prediction;
    /**
     * The prediction's list position, used as the child key under the day node; it is 0 if "p_i"
     * is absent.
     */
    private int predictionIndex;
    private PredictionDao predictionCache;

    /**
     * Builds the cache DAO at construction, before onCreate, so Firebase callbacks can update it.
     */
    public PredictionDetailsActivity() {
        predictionCache = new PredictionDao();
    }

    private void readIntentExtras(Intent intent) {
        if (intent.hasExtra("k_p")) {
            prediction = intent.getParcelableExtra("k_p");
            predictionIndex = intent.getIntExtra("p_i", 0);
        }
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // bindViews needs prediction, its match, team1 and team2 to be non-null.
            getSupportActionBar().setTitle(prediction.match.series);
        }

        ImageView imgTeam1 = findViewById(R.id.imgTeam1);
        Picasso.get().load(prediction.team1.tImg).into(imgTeam1);
        ImageView imgTeam2 = findViewById(R.id.imgTeam2);
        Picasso.get().load(prediction.team2.tImg).into(imgTeam2);

        TextView txtTeam1 = findViewById(R.id.txtTeam1);
        txtTeam1.setText(prediction.team1.s_name);

        TextView txtKPTeam1 = findViewById(R.id.txtKPTeam1);
        txtKPTeam1.setText(prediction.team1.s_name);

        TextView txtTeam2 = findViewById(R.id.txtTeam2);
        txtTeam2.setText(prediction.team2.s_name);

        TextView txtKPTeam2 = findViewById(R.id.txtKPTeam2);
        txtKPTeam2.setText(prediction.team2.s_name);

        RecyclerView rvTeam1 = findViewById(R.id.rvTeam1);
        // Nested scrolling is turned off for every list here, so none scrolls separately from its
        // parent.
        rvTeam1.setNestedScrollingEnabled(false);
        rvTeam1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvTeam1.setNestedScrollingEnabled(false);
        rvTeam1.setAdapter(new PlayerAdapter(this, prediction.team1.getPlaying11()));

        RecyclerView rvKPTeam1 = findViewById(R.id.rvKPTeam1);
        rvKPTeam1.setNestedScrollingEnabled(false);
        rvKPTeam1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvKPTeam1.setNestedScrollingEnabled(false);
        rvKPTeam1.setAdapter(new PlayerAdapter(this, prediction.team1.getKeyPlayers()));

        RecyclerView rvTeam2 = findViewById(R.id.rvTeam2);
        rvTeam2.setNestedScrollingEnabled(false);
        rvTeam2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvTeam2.setNestedScrollingEnabled(false);
        rvTeam2.setAdapter(new PlayerAdapter(this, prediction.team2.getPlaying11()));

        RecyclerView rvKPTeam2 = findViewById(R.id.rvKPTeam2);
        rvKPTeam2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvKPTeam2.setNestedScrollingEnabled(false);
        rvKPTeam2.setAdapter(new PlayerAdapter(this, prediction.team2.getKeyPlayers()));

        RecyclerView rvCaptainChoices = findViewById(R.id.rvCaptainChoices);

        rvCaptainChoices.setLayoutManager(new GridLayoutManager(PredictionDetailsActivity.this, 2));
        rvCaptainChoices.setNestedScrollingEnabled(false);
        // c_choices is split on commas and each piece, with its spaces kept, becomes one cell of a
        // two-column grid. Example: "A,B, C" gives "A", "B" and " C".
        rvCaptainChoices.setAdapter(new PlayerAdapter(this, Arrays.asList(prediction.c_choices.split(","))));

        TextView txtNewsTitleTeam1 = findViewById(R.id.txtNewsTitleTeam1);
        TextView txtNewsTeam1 = findViewById(R.id.txtNewsTeam1);
        ArrayList<String> newsTeam1 = prediction.team1.news;

        // A news section shows only when its list is non-empty. Each item becomes an arrow, two
        // tabs, the text and a blank line, so two items give two such blocks.
        if (newsTeam1 != null && newsTeam1.size() > 0) {
            txtNewsTitleTeam1.setVisibility(View.VISIBLE);
            txtNewsTeam1.setVisibility(View.VISIBLE);

            txtNewsTitleTeam1.setText(String.format(Locale.getDefault(), "%s", prediction.team1.f_name));
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < prediction.team1.news.size(); i++) {
                stringBuilder.append(String.format(Locale.getDefault(), "➥\t\t%s\n\n", prediction.team1.news.get(i)));
            }

            txtNewsTeam1.setText(stringBuilder.toString());
        } else {
            txtNewsTitleTeam1.setVisibility(View.GONE);
            txtNewsTeam1.setVisibility(View.GONE);
        }

        TextView txtNewsTitleTeam2 = findViewById(R.id.txtNewsTitleTeam2);
        TextView txtNewsTeam2 = findViewById(R.id.txtNewsTeam2);
        ArrayList<String> newsTeam2 = prediction.team2.news;

        if (newsTeam2 != null && newsTeam2.size() > 0) {
            txtNewsTitleTeam2.setVisibility(View.VISIBLE);
            txtNewsTeam2.setVisibility(View.VISIBLE);

            txtNewsTitleTeam2.setText(String.format(Locale.getDefault(), "%s", prediction.team2.f_name));
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < prediction.team2.news.size(); i++) {
                stringBuilder.append(String.format(Locale.getDefault(), "➥\t\t%s\n\n", prediction.team2.news.get(i)));
            }

            txtNewsTeam2.setText(stringBuilder.toString());
        } else {
            txtNewsTitleTeam2.setVisibility(View.GONE);
            txtNewsTeam2.setVisibility(View.GONE);
        }

        CardView cvPitchReport = findViewById(R.id.cvPitchReport);
        TextView txtPitchReport = findViewById(R.id.txtPitchReport);
        TextView txtKeyPlayers = findViewById(R.id.txtKeyPlayers);
        ArrayList<String> pitchReport = prediction.pitch_report;

        // The pitch report card and txtKeyPlayers share one visibility rule: both hide when
        // pitch_report is null or empty.
        if (pitchReport != null && pitchReport.size() > 0) {
            cvPitchReport.setVisibility(View.VISIBLE);
            txtKeyPlayers.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < prediction.pitch_report.size(); i++) {
                stringBuilder.append(String.format(Locale.getDefault(), "➥\t\t%s\n\n", prediction.pitch_report.get(i)));
            }

            txtPitchReport.setText(stringBuilder.toString());
        } else {
            cvPitchReport.setVisibility(View.GONE);
            txtKeyPlayers.setVisibility(View.GONE);
        }

        // The first render passes false, so a failing image may still fetch its entry. Re-renders
        // after a fetch pass true, which stops repeat fetches.
        renderD11Teams(false);
    }

    /**
     * Derives the day key by parsing match.sTime as yyyy-MM-dd HH:mm:ss and reformatting it as
     * yyyyMMdd, then reads one entry. A parse failure or thrown lookup error is caught and
     * printed, leaving the screen unchanged.
     */
    private void loadD11Team(int position) {
        try {
            // The key is formatted with Locale.US so its digits match the yyyyMMdd keys
            // MainActivity reads.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String matchDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(simpleDateFormat.parse(prediction.match.sTime));
            FirebaseDatabase.getInstance().getReference("predictions").child("cricket").child(matchDate).child(String.valueOf(predictionIndex)).child("d11_teams").child(String.valueOf(position)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    AdLog.log("FB", "onCancelled : " + databaseError.getMessage());
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Only a String value is used, so an absent node or a nested object leaves the
                    // prediction unchanged.
                    if (prediction.d11_teams == null) {
                        prediction.d11_teams = new ArrayList<>();
                    }

                    if (dataSnapshot.getValue() instanceof String) {
                        // Replaces the entry at position if the list already reaches it, otherwise
                        // appends. Example: a list of size 1 and position 3 appends at index 1,
                        // not 3.
                        if (position < prediction.d11_teams.size()) {
                            prediction.d11_teams.set(position, (String) dataSnapshot.getValue());
                        } else {
                            prediction.d11_teams.add((String) dataSnapshot.getValue());
                        }

                        // Saves the updated prediction to the local cache, then rebuilds the
                        // section with isD11Available true.
                        predictionCache.update(prediction);
                        renderD11Teams(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void renderD11Teams(boolean isD11Available) {
        TextView txtTeamImgMsg = findViewById(R.id.txtTeamImgMsg);
        LinearLayout llD11Teams = findViewById(R.id.llD11Teams);
        TextView txtD11Teams = findViewById(R.id.txtD11Teams);
        ArrayList<String> d11Teams = prediction.d11_teams;

        // A missing or empty list shows the message and fetches entry 0. With data, old rows are
        // removed and one item per URL is inflated, titled "Team 1", "Team 2" and so on.
        if (d11Teams == null || d11Teams.size() <= 0) {
            llD11Teams.setVisibility(View.GONE);
            txtD11Teams.setVisibility(View.GONE);
            txtTeamImgMsg.setVisibility(View.VISIBLE);
            loadD11Team(0);
        } else {
            llD11Teams.removeAllViews();
            llD11Teams.setVisibility(View.VISIBLE);
            txtD11Teams.setVisibility(View.VISIBLE);
            txtTeamImgMsg.setVisibility(View.GONE);

            for (int i = 0; i < prediction.d11_teams.size(); i++) {
                View pagerItem = LayoutInflater.from(this).inflate(R.layout.layout_pager_item_team, llD11Teams, false);
                TextView txtD11Title = pagerItem.findViewById(R.id.txtD11Title);
                ProgressBar pbDialog = pagerItem.findViewById(R.id.pbDialog);
                ImageView imgD11Team = pagerItem.findViewById(R.id.imgD11Team);
                txtD11Title.setText(String.format(Locale.getDefault(), "Team %d", i + 1));
                pbDialog.setVisibility(View.VISIBLE);
                // Captures the loop index for the callback, which passes it to loadD11Team on
                // failure.
                final int finalI = i;

                Picasso.get().load(prediction.d11_teams.get(i)).into(imgD11Team, new Callback() {
                    @Override
                    public void onError(Exception e) {
                        pbDialog.setVisibility(View.GONE);
                        txtD11Title.setVisibility(View.GONE);
                        imgD11Team.setVisibility(View.GONE);
                        if (prediction.d11_teams.size() == 1) {
                            txtTeamImgMsg.setVisibility(View.VISIBLE);
                        }

                        if (!isD11Available) {
                            loadD11Team(finalI);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // A success hides the shared message, even if another row failed.
                        pbDialog.setVisibility(View.GONE);
                        txtD11Title.setVisibility(View.VISIBLE);
                        imgD11Team.setVisibility(View.VISIBLE);
                        txtTeamImgMsg.setVisibility(View.GONE);
                    }
                });

                llD11Teams.addView(pagerItem);
            }
        }
    }

    /**
     * Extras "k_p" and "p_i" carry the prediction and its position, and the launch has no
     * transition.
     */
    public static void start(Activity activity, Prediction prediction, int position) {
        Intent intent = new Intent(activity, PredictionDetailsActivity.class);
        intent.putExtra("k_p", prediction);
        intent.putExtra("p_i", position);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prediction_details);

        readIntentExtras(getIntent());
        // bindViews reads prediction, so the extras must be read first.
        bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button finishes the screen, which the finish override does without
            // animation.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
