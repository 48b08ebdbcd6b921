/*
 * Lists today's cricket predictions. Rows from the local PredictionDao cache show first, then the
 * Firebase Realtime Database node predictions/cricket/<yyyyMMdd> is read and each non-null row
 * received is cached. With cached rows it asks only for keys after the last cached id, at most
 * ten. With none it loads the whole day and, if that is empty, falls back to the last five days
 * locally and then remotely. Every flow writes into the one predictions list the adapter displays.
 * onCreate also starts ads, the consent check, the remote ad config fetch and a rating prompt.
 */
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welrorel.f11.adapter.PredictionAdapter;
import com.welrorel.f11.ads.AdConfigStore;
import com.welrorel.f11.ads.AdLog;
import com.welrorel.f11.ads.DateUtils;
import com.welrorel.f11.db.PredictionDao;
import com.welrorel.f11.model.Prediction;

import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends BaseActivity {
    private LinearLayout noNetworkLayout;
    private LinearLayout noPredictionsLayout;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Handed to PredictionAdapter in initViews, then cleared, refilled or appended in place by
     * every load path.
     */
    private ArrayList<Prediction> predictions = new ArrayList<>();
    private PredictionAdapter predictionAdapter;
    private PredictionDao predictionCache;
    private FirebaseDatabase database;
    /**
     * Assigned only in requestConsentInfo, and checkConsentAndLoadForm and showConsentForm read
     * it, so they can run only after that request.
     */
    private ConsentInformation consentInformation;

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
     * When loadMore is false the list is replaced, and when it is true the rows are appended. A
     * non-empty list then ends loading and shows the rows. An empty list with isOldData false
     * starts the local five-day fallback, while isOldData true, meaning this is already a fallback
     * result, ends with the empty view so the fallback cannot loop. Example: a today query
     * returning 0 children leads to loadLocalOldData, and an empty result from
     * fetchOldDataFromFirebase leads to the no-predictions view.
     */
    private void handlePredictionsData(DataSnapshot dataSnapshot, boolean loadMore, boolean isOldData) {
        Log.e("FB", "onDataChange : " + dataSnapshot.getChildrenCount());
        if (!loadMore) {
            predictions.clear();
        }
        int count = 0;

        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            Prediction prediction = snapshot.getValue(Prediction.class);

            if (prediction != null) {
                // Only each snapshot's first non-null row goes to deleteOutdated, before any of
                // that snapshot's rows are inserted.
                if (count == 0) {
                    predictionCache.deleteOutdated(prediction);
                }
                predictions.add(prediction);
                predictionCache.insert(prediction);
                count++;
            }
        }
        predictionAdapter.notifyDataSetChanged();
        if (predictions.size() > 0) {
            setLoadingOnUiThread(false);
            showPredictionsOnUiThread();
        } else {
            if (!isOldData) {
                loadLocalOldData();
            } else {
                setLoadingOnUiThread(false);
                showNoPredictionsOnUiThread();
            }
        }
    }

    /**
     * The day key is the current date as yyyyMMdd in Latin digits. It must match the key
     * written under predictions/cricket.
     */
    private void loadPredictions() {

        final String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
        predictions.clear();
        predictions.addAll(predictionCache.getByDate(todayDate));
        Query query = null;
        ValueEventListener valueEventListener = null;

        // On a cache hit the cached rows show at once, and Firebase is asked, ordered by key, for
        // keys from lastPrediction.id + 1, at most 10, appended with loadMore true. Example: last
        // cached id 4 gives startAt("5"), so keys 5 to 14 if present.
        if (predictions.size() > 0) {
            showPredictionsOnUiThread();
            predictionAdapter.notifyDataSetChanged();
            Prediction lastPrediction = predictions.get(predictions.size() - 1);
            query = database.getReference("predictions").child("cricket").child(todayDate).orderByKey();
            query = query.startAt(String.valueOf(lastPrediction.id + 1)).limitToFirst(10);
            valueEventListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    setLoadingOnUiThread(false);
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This listener clears the spinner itself before handling, while the
                    // cache-miss listener leaves that to handlePredictionsData.
                    setLoadingOnUiThread(false);
                    handlePredictionsData(dataSnapshot, true, false);
                }
            };
        } else {
            predictionAdapter.notifyDataSetChanged();
            // On a cache miss with no network, the no-network view shows and no query is made.
            // Otherwise the spinner starts and the whole day node is read, replacing the list.
            if (!DateUtils.isNetworkAvailable(MainActivity.this)) {
                showNoNetworkOnUiThread();
                return;
            }
            showPredictionsOnUiThread();
            setLoadingOnUiThread(true);

            query = database.getReference("predictions").child("cricket").child(todayDate);
            valueEventListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("FB", "onCancelled : " + databaseError.getMessage());
                    setLoadingOnUiThread(false);
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    handlePredictionsData(dataSnapshot, false, false);
                }
            };
        }

        // Single-value listeners fire once and detach, so repeated loadPredictions calls from
        // onResume and refresh do not pile up live listeners.
        query.addListenerForSingleValueEvent(valueEventListener);
    }

    private void showPredictionsOnUiThread() {
        // Wraps the view switch in runOnUiThread so it can be called from any thread; on the UI
        // thread it runs at once.
        runOnUiThread(() -> showPredictionsView());
    }

    private void applyAdConfig(FirebaseRemoteConfig remoteConfig) {
        // The string under ad_config_f11 is passed unparsed to AdConfigStore.saveConfigs.
        String adConfigJson = remoteConfig.getString("ad_config_f11");
        AdConfigStore.getInstance(this).saveConfigs(adConfigJson);
    }

    private void setLoadingOnUiThread(boolean isLoading) {
        runOnUiThread(() -> setLoadingState(isLoading));
    }

    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Fetches within 3600 seconds of the last successful one are served from cached values
        // instead of the network.
        configSettings.setMinimumFetchIntervalInSeconds(3600L);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Passing this ties the completion listener to the activity, so it is removed when the
        // activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> onConfigFetched(remoteConfig, task));
    }

    /**
     * Skipped once setConsentFormUnavailable(true) has been stored by checkConsentAndLoadForm, so
     * later launches make no consent request.
     */
    private void requestConsentInfo() {
        if (!AdConfigStore.getInstance(MainActivity.this).isConsentFormUnavailable()) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            consentInformation = UserMessagingPlatform.getConsentInformation(MainActivity.this);

            // On success checkConsentAndLoadForm chooses between loading a form and storing the
            // unavailable flag. A failed request is ignored, so the check runs again on the next
            // onCreate.
            consentInformation.requestConsentInfoUpdate(this, params, () -> checkConsentAndLoadForm(), formError -> {
            });
        }
    }

    private void showNoNetworkOnUiThread() {
        runOnUiThread(() -> showNoNetworkView());
    }

    private void showNoPredictionsOnUiThread() {
        runOnUiThread(() -> showNoPredictionsView());
    }


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private void loadLocalOldData() {
        AdLog.log("OldData", "Local database : Trying local database first");
        Calendar calendar = Calendar.getInstance();

        // Checks today and up to four earlier days in the cache, stopping at the first day with
        // rows. Example: with rows only two days back it reads today, yesterday, then that day,
        // ending with days = 3.
        int days = 0;
        predictions.clear();

        do {
            String oldDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
            predictions.addAll(predictionCache.getByDate(oldDate));
            calendar.add(Calendar.DATE, -1);
            days++;
        } while (predictions.size() == 0 && days < 5);

        // A local miss hands off to Firebase, starting again from today, and that path later calls
        // handlePredictionsData with isOldData true.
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
     * Reads one day node. On an empty day it steps the shared calendar back one day and recurses
     * with days + 1 until days reaches maxDays. With days 0 and maxDays 5 it reads today plus up
     * to five earlier days, six in all, and the last read is passed on even if empty.
     */
    private void fetchOldDataFromFirebase(Calendar calendar, int days, int maxDays) {
        String oldDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());

        database.getReference("predictions").child("cricket").child(oldDate).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("FB", "onCancelled : " + databaseError.getMessage());
                setLoadingOnUiThread(false);
                showNoPredictionsOnUiThread();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() == 0 && days < maxDays) {
                    calendar.add(Calendar.DATE, -1);
                    fetchOldDataFromFirebase(calendar, days + 1, maxDays);
                } else {
                    AdLog.log("OldData", "Firebase : Old data found from firebase database");
                    // isOldData true makes an empty result end with the no-predictions view
                    // instead of restarting the local fallback.
                    handlePredictionsData(dataSnapshot, false, true);
                }
            }
        });
    }

    /**
     * Built and shown on each onCreate, and whether it appears is left to the library's session(7)
     * and threshold(3) settings. Both rating outcomes only dismiss the dialog, and rating changes
     * and form submissions are ignored.
     */
    private void showFeedbackDialog() {
        RatingDialog.Builder dialogBuilder = new RatingDialog.Builder(this);
        dialogBuilder.icon(ContextCompat.getDrawable(this, R.drawable.ic_launcher));
        dialogBuilder.session(7);
        dialogBuilder.threshold(3);
        dialogBuilder.title("How was your experience with us?");
        dialogBuilder.titleTextColor(R.color.black);
        dialogBuilder.positiveButtonText("Not Now");
        dialogBuilder.negativeButtonText("Never");
        dialogBuilder.positiveButtonTextColor(R.color.white);
        dialogBuilder.negativeButtonTextColor(R.color.grey_500);

        dialogBuilder.formTitle("Submit Feedback");
        dialogBuilder.formHint("Tell us where we can improve");
        dialogBuilder.formSubmitText("Submit");
        dialogBuilder.formCancelText("Cancel");
        dialogBuilder.ratingBarColor(R.color.yellow);
        dialogBuilder.playstoreUrl("https://play.google.com/store/apps/details?id=com.fantasy.perfect11");

        dialogBuilder.onThresholdCleared((dialog, rating, thresholdCleared) -> dialog.dismiss());
        dialogBuilder.onThresholdFailed((dialog, rating, thresholdCleared) -> dialog.dismiss());
        dialogBuilder.onRatingChanged((rating, thresholdCleared) -> {
        });
        dialogBuilder.onRatingBarFormSumbit(feedback -> {
        });

        dialogBuilder.build().show();
    }

    private void initConsent() {
        requestConsentInfo();
    }

    private void initPredictionCache() {
        predictionCache = new PredictionDao();
    }

    private void initViews() {
        database = FirebaseDatabase.getInstance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.predictions);
        }

        noNetworkLayout = findViewById(R.id.llNoNetwork);
        noPredictionsLayout = findViewById(R.id.llNoPredictions);

        swipeRefresh = findViewById(R.id.srlPredictions);
        swipeRefresh.setOnRefreshListener(() -> refreshPredictions());

        // Put a manager on a RecyclerView
        RecyclerView rvPredictions;
        rvPredictions = findViewById(R.id.rvPredictions);
        // Item taps go to openPredictionDetails with the row's position, which the details screen
        // uses as the child key under the day node.
        predictionAdapter = new PredictionAdapter(MainActivity.this, predictions, (position, prediction) -> openPredictionDetails(position, prediction));

        rvPredictions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvPredictions.setAdapter(predictionAdapter);
    }

    private void refreshPredictions() {
        loadPredictions();
        setLoadingOnUiThread(false);
    }

    /**
     * Sets the app-wide opening-details flag before the interstitial, and onResume clears it when
     * this screen returns.
     */
    private void openPredictionDetails(int position, Prediction prediction) {
        PredictionDetailsActivity.start(MainActivity.this, prediction, position);
        D11Application.getInstance(MainActivity.this).setOpeningDetails(true);
        showInterstitialAd();
    }

    /**
     * Runs after success and failure alike, so applyAdConfig stores whatever value is active
     * either way.
     */
    private void onConfigFetched(FirebaseRemoteConfig remoteConfig, Task task) {
        Log.e("Config", task.isSuccessful() ? "Fetch Succeeded" : "Fetch Failed");
        applyAdConfig(remoteConfig);
    }

    /**
     * Any dismissal reloads a form, but showConsentForm shows it again only while the status is
     * still REQUIRED, which ends the cycle once consent is given.
     */
    private void onConsentFormDismissed(FormError formError) {
        loadConsentForm();
    }

    private void showConsentForm(ConsentForm consentForm) {
        // A loaded form is dropped unshown unless the consent status is REQUIRED.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            consentForm.show(this, formError -> onConsentFormDismissed(formError));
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
     * Queues the change through swipeRefresh.post, so calls take effect in the order made. It does
     * nothing while swipeRefresh is unset, which is before initViews.
     */
    private void setLoadingState(boolean isLoading) {
        if (swipeRefresh != null) {
            swipeRefresh.post(() -> applyRefreshing(isLoading));
        }
    }

    /**
     * When no consent form is available, only the flag is stored, which stops requestConsentInfo
     * on later runs.
     */
    private void checkConsentAndLoadForm() {
        if (consentInformation.isConsentFormAvailable()) {
            loadConsentForm();
        } else {
            AdConfigStore.getInstance(MainActivity.this).setConsentFormUnavailable(true);
        }
    }

    public void loadConsentForm() {
        // A form load error is ignored, leaving no form shown on this launch.
        UserMessagingPlatform.loadConsentForm(this, consentForm -> showConsentForm(consentForm), formError -> {
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: the cache, database and views must exist before any load, and initAds
        // needs the content view holding llAdView. The first loadPredictions comes from onResume,
        // after this method.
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
                    // Tries the market scheme first, and if starting it throws, the exception is
                    // caught and the web store page opens instead.
                    Uri uri = Uri.parse("market://details?id=com.welrorel.f11");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From API 21 the flags open the store as a separate document task that is
                        // not kept in this app's back history.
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
                // Turns the spinner on before the load, and the query callbacks or
                // handlePredictionsData turn it off.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads from the cache and Firebase and tries an
        // interstitial, then clears the opening-details flag set by openPredictionDetails.
        loadPredictions();
        showInterstitialAd();
        D11Application.getInstance(MainActivity.this).setOpeningDetails(false);
    }
}
