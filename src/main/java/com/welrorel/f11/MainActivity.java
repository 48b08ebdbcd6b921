package com.welrorel.f11;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.g_2;
import com.google.firebase.database.m;
import com.google.firebase.database.p;
import com.google.firebase.remoteconfig.l_2;
import com.welrorel.f11.adapter.PredictionAdapter;
import com.welrorel.f11.ads.AdConfigStore;
import com.welrorel.f11.ads.AdLog;
import com.welrorel.f11.ads.DateUtils;
import com.welrorel.f11.db.PredictionDao;
import com.welrorel.f11.model.Prediction;

import h.b.b.b.i.i_2;
import h.b.b.d.b;
import h.b.b.d.c;
import h.b.b.d.d;
import h.b.b.d.e;
import h.b.b.d.f_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screen that lists the day's predictions. It shows cached rows first, then reads from the
 * database, and falls back to older days when today has nothing.
 */
public class MainActivity extends BaseActivity {
    private LinearLayout noNetworkLayout;
    private LinearLayout noPredictionsLayout;
    private SwipeRefreshLayout swipeRefresh;
    private ArrayList<Prediction> predictions = new ArrayList<>();
    private PredictionAdapter predictionAdapter;
    private PredictionDao predictionCache;
    private g_2 database;
    private c consentInformation;

    private void showNoNetworkView() {
        swipeRefresh.setVisibility(View.GONE);
        noPredictionsLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    private void showNoPredictionsView() {
        swipeRefresh.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        noPredictionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With loadMore false the list is replaced; with loadMore true rows are appended to what is
     * already shown. Null rows are skipped and do not count toward the first-row check.
     */
    private void handlePredictionsData(com.google.firebase.database.a dataSnapshot, boolean loadMore, boolean isOldData) {
        Log.e("FB", "onDataChange : " + dataSnapshot.c());
        if (!loadMore) {
            predictions.clear();
        }
        int count = 0;

        for (com.google.firebase.database.a snapshot : dataSnapshot.b()) {
            Prediction prediction = snapshot.g(Prediction.class);

            if (prediction != null) {
                // Only the first non-null row of each snapshot is passed to reset, before any of
                // that snapshot's rows are inserted.
                if (count == 0) {
                    predictionCache.reset(prediction);
                }
                predictions.add(prediction);
                predictionCache.insert(prediction);
                count++;
            }
        }
        predictionAdapter.h();
        if (predictions.size() > 0) {
            setLoadingOnUiThread(false);
            showPredictionsOnUiThread();
        } else {
            // isOldData is true only for results from fetchOldDataFromFirebase. An empty result
            // there ends at the empty view instead of starting the local fallback again.
            if (!isOldData) {
                loadLocalOldData();
            } else {
                setLoadingOnUiThread(false);
                showNoPredictionsOnUiThread();
            }
        }
    }

    /**
     * The day key is the current date as yyyyMMdd in the default locale. It must match the key
     * written under predictions/cricket.
     */
    private void loadPredictions() {

        final String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        predictions.clear();
        predictions.addAll(predictionCache.getByDate(todayDate));
        m query = null;
        p valueEventListener = null;

        // When cached rows exist they are shown at once, and the query asks only for rows after
        // the last cached one.
        if (predictions.size() > 0) {
            showPredictionsOnUiThread();
            predictionAdapter.h();
            Prediction lastPrediction = predictions.get(predictions.size() - 1);
            query = database.e("predictions").o("cricket").o(todayDate).f();
            // The key is one past the last cached id, so a last id of 4 gives "5". This relies on
            // the list from getByDate ending with the highest id.
            query = query.j(String.valueOf(lastPrediction.id + 1)).e(10);
            valueEventListener = new p() {
                @Override
                public void a(com.google.firebase.database.b databaseError) {
                    setLoadingOnUiThread(false);
                }

                @Override
                public void b(com.google.firebase.database.a dataSnapshot) {
                    setLoadingOnUiThread(false);
                    // Appends, so the cached rows stay on screen.
                    handlePredictionsData(dataSnapshot, true, false);
                }
            };
        } else {
            // Without a network the method returns before query is used, so query stays null only
            // on this path.
            if (!DateUtils.isNetworkAvailable(MainActivity.this)) {
                showNoNetworkOnUiThread();
                return;
            }
            // The list container is made visible before the spinner is turned on, so the spinner
            // shows inside it.
            showPredictionsOnUiThread();
            setLoadingOnUiThread(true);

            query = database.e("predictions").o("cricket").o(todayDate);
            valueEventListener = new p() {
                @Override
                public void a(com.google.firebase.database.b databaseError) {
                    Log.e("FB", "onCancelled : " + databaseError.g());
                    setLoadingOnUiThread(false);
                }

                @Override
                public void b(com.google.firebase.database.a dataSnapshot) {
                    handlePredictionsData(dataSnapshot, false, false);
                }
            };
        }

        query.b(valueEventListener);
    }

    private void showPredictionsOnUiThread() {
        runOnUiThread(() -> showPredictionsView());
    }

    /**
     * The value is saved whether or not the fetch succeeded, so defaults or earlier values still
     * reach the store.
     */
    private void applyAdConfig(com.google.firebase.remoteconfig.g_2 remoteConfig) {
        String adConfigJson = remoteConfig.g("ad_config_f11");
        AdConfigStore.getInstance(this).saveConfigs(adConfigJson);
    }

    private void setLoadingOnUiThread(boolean isLoading) {
        runOnUiThread(() -> setLoadingState(isLoading));
    }

    private void fetchRemoteConfig() {
        final com.google.firebase.remoteconfig.g_2 remoteConfig = com.google.firebase.remoteconfig.g_2.e();
        l_2.b configSettings = new l_2.b();
        configSettings.d(3600L);
        remoteConfig.o(configSettings.c());
        remoteConfig.p(R.xml.remote_config_defaults);
        remoteConfig.d().b(this, task -> onConfigFetched(remoteConfig, task));
    }

    /**
     * Skipped once setEuConsentRequired(true) has been stored by checkConsentAndLoadAds, so later
     * launches make no consent request.
     */
    private void requestConsentInfo() {
        if (!AdConfigStore.getInstance(MainActivity.this).isEuConsentRequired()) {
            d params = new d.a().a();
            consentInformation = f_2.a(MainActivity.this);

            consentInformation.b(this, params, () -> checkConsentAndLoadAds(), formError -> {
            });
        }
    }

    private void showNoNetworkOnUiThread() {
        runOnUiThread(() -> showNoNetworkView());
    }

    private void showNoPredictionsOnUiThread() {
        runOnUiThread(() -> showNoPredictionsView());
    }


    /**
     * Opens without a transition animation. finish in BaseActivity does the same on the way out.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Walks back from today through at most five local days (today and the four before) and stops
     * at the first day with cached rows.
     */
    private void loadLocalOldData() {
        AdLog.log("OldData", "Local database : Trying local database first");
        Calendar calendar = Calendar.getInstance();

        int days = 0;
        predictions.clear();

        do {
            String oldDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.getTime());
            predictions.addAll(predictionCache.getByDate(oldDate));
            calendar.add(Calendar.DATE, -1);
            days++;
        } while (predictions.size() == 0 && days < 5);

        // Nothing cached locally, so the remote walk starts again from today.
        if (predictions.size() == 0) {
            AdLog.log("OldData", "Local database : No old data available for last five days");
            Calendar calendarFirebase = Calendar.getInstance();
            AdLog.log("OldData", "Firebase : Trying firebase realtime database now");
            fetchOldDataFromFirebase(calendarFirebase, 0, 5);
        } else {
            setLoadingOnUiThread(false);
            AdLog.log("OldData", "Local database : Old data found from local database");
            showPredictionsOnUiThread();
        }
    }

    /**
     * Reads one day and, while that day is empty, steps one day back. With maxDays 5 it tries
     * today and up to five earlier days, six requests at most. The same Calendar is moved on each
     * step.
     */
    private void fetchOldDataFromFirebase(Calendar calendar, int days, int maxDays) {
        String oldDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.getTime());

        database.e("predictions").o("cricket").o(oldDate).b(new p() {
            @Override
            public void a(com.google.firebase.database.b databaseError) {
                Log.e("FB", "onCancelled : " + databaseError.g());
                setLoadingOnUiThread(false);
                showNoPredictionsOnUiThread();
            }

            @Override
            public void b(com.google.firebase.database.a dataSnapshot) {
                if (dataSnapshot.c() == 0 && days < maxDays) {
                    calendar.add(Calendar.DATE, -1);
                    int nextDays = days + 1;
                    fetchOldDataFromFirebase(calendar, nextDays, maxDays);
                } else {
                    AdLog.log("OldData", "Firebase : Old data found from firebase database");
                    // The last day tried is handled even when empty, and isOldData true then leads
                    // to the empty view.
                    handlePredictionsData(dataSnapshot, false, true);
                }
            }
        });
    }

    /**
     * Built and shown on every onCreate.
     */
    private void showFeedbackDialog() {
        h.a.a.g_2.c dialogBuilder = new h.a.a.g_2.c(this);
        dialogBuilder.E(g.g.e.a.f(this, R.drawable.ic_launcher));
        dialogBuilder.Q(7);
        dialogBuilder.R(3);
        dialogBuilder.S("How was your experience with us?");
        dialogBuilder.T(R.color.black);
        dialogBuilder.N("Not Now");
        dialogBuilder.G("Never");
        dialogBuilder.O(R.color.white);
        dialogBuilder.H(R.color.grey_500);

        dialogBuilder.D("Submit Feedback");
        dialogBuilder.B("Tell us where we can improve");
        dialogBuilder.C("Submit");
        dialogBuilder.A("Cancel");
        dialogBuilder.P(R.color.yellow);
        dialogBuilder.M("https://play.google.com/store/apps/details?id=com.fantasy.perfect11");

        dialogBuilder.K((dialog, which, isFlagged) -> dialog.dismiss());
        dialogBuilder.L((dialog, which, isFlagged) -> dialog.dismiss());
        dialogBuilder.J((number, isFlagged) -> {
        });
        dialogBuilder.I(text -> {
        });

        dialogBuilder.z().show();
    }

    private void initConsent() {
        requestConsentInfo();
    }

    private void initPredictionCache() {
        predictionCache = new PredictionDao();
    }

    /**
     * The database handle is set here, before onResume first calls loadPredictions.
     */
    private void initViews() {
        database = g_2.b();

        Toolbar toolbar = findViewById(R.id.toolbar);
        K(toolbar);

        if (D() != null) {
            D().t(R.string.predictions);
        }

        noNetworkLayout = findViewById(R.id.llNoNetwork);
        noPredictionsLayout = findViewById(R.id.llNoPredictions);

        swipeRefresh = findViewById(R.id.srlPredictions);
        swipeRefresh.setOnRefreshListener(() -> refreshPredictions());

        // Put a manager on a RecyclerView
        RecyclerView rvPredictions;
        rvPredictions = findViewById(R.id.rvPredictions);
        predictionAdapter = new PredictionAdapter(MainActivity.this, predictions, (position, prediction) -> openPredictionDetails(position, prediction));

        rvPredictions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvPredictions.setAdapter(predictionAdapter);
    }

    /**
     * The spinner is cleared right after loading starts, including on the path where
     * loadPredictions turned it on.
     */
    private void refreshPredictions() {
        loadPredictions();
        setLoadingOnUiThread(false);
    }

    /**
     * The flag is set before the interstitial is requested. onResume clears it again after its own
     * interstitial call.
     */
    private void openPredictionDetails(int position, Prediction prediction) {
        PredictionDetailsActivity.start(MainActivity.this, prediction, position);
        D11Application.getInstance(MainActivity.this).setOpeningDetails(true);
        showInterstitialAd();
    }

    private void onConfigFetched(com.google.firebase.remoteconfig.g_2 remoteConfig, i_2 task) {
        Log.e("Config", task.r() ? "Fetch Succeeded" : "Fetch Failed");
        applyAdConfig(remoteConfig);
    }

    private void onConsentFormDismissed(e formError) {
        loadAds();
    }

    private void showConsentForm(b consentForm) {
        if (consentInformation.c() == 2) {
            consentForm.a(this, formError -> onConsentFormDismissed(formError));
        }
    }

    private void showPredictionsView() {
        noNetworkLayout.setVisibility(View.GONE);
        noPredictionsLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    private void applyRefreshing(boolean isLoading) {
        swipeRefresh.setRefreshing(isLoading);
    }

    /**
     * Posting to the view runs setRefreshing after the view's pending work. The null check covers
     * calls made before initViews assigns swipeRefresh.
     */
    private void setLoadingState(boolean isLoading) {
        if (swipeRefresh != null) {
            swipeRefresh.post(() -> applyRefreshing(isLoading));
        }
    }

    /**
     * When consent is not granted, only the flag is stored, which stops requestConsentInfo on
     * later runs.
     */
    private void checkConsentAndLoadAds() {
        if (consentInformation.a()) {
            loadAds();
        } else {
            AdConfigStore.getInstance(MainActivity.this).setEuConsentRequired(true);
        }
    }

    public void loadAds() {
        f_2.b(this, consentForm -> showConsentForm(consentForm), formError -> {
        });
    }

    /**
     * The cache and views must exist before initAds and consent start. Loading itself waits for
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initPredictionCache();
        initViews();
        initAds();
        initConsent();
        fetchRemoteConfig();
        showFeedbackDialog();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_rate: {
                try {
                    Uri uri = Uri.parse("market://details?id=com.welrorel.f11");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so the flags are added
                    // only there.
                    if (Build.VERSION.SDK_INT >= 21) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.welrorel.f11")));
                }
                break;
            }
            case R.id.menu_refresh:
                setLoadingOnUiThread(true);
                loadPredictions();
                break;
            case R.id.menu_share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "Hey!\n\nTo get daily team news and detailed analysis about probable 11,\nDownload this app by tapping on this link!\n\n" +
                                "https://play.google.com/store/apps/details?id=com.welrorel.f11");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads on every return, including coming back from the details screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPredictions();
        showInterstitialAd();
        D11Application.getInstance(MainActivity.this).setOpeningDetails(false);
    }
}
