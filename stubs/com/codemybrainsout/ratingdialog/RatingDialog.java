// Stand-in for the codemybrainsout rating dialog (not served here): a star-rating dialog shown every n-th time.
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialog extends Dialog {
    private final Builder b;
    private final SharedPreferences prefs;

    RatingDialog(Context context, Builder b) {
        super(context);
        this.b = b;
        prefs = context.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(b.icon);
        add(root, icon, "icon");
        add(root, text(new TextView(context), b.title, b.titleColor), "title");
        RatingBar bar = new RatingBar(context);
        bar.setNumStars(5);
        bar.setStepSize(1);
        bar.setProgressTintList(ColorStateList.valueOf(context.getColor(b.barColor)));
        bar.setOnRatingBarChangeListener((v, rating, fromUser) -> onRating(rating));
        add(root, bar, "ratingBar");
        add(root, text(new Button(context), b.positiveText, b.positiveColor), "positive")
                .setOnClickListener(v -> dismiss());
        add(root, text(new Button(context), b.negativeText, b.negativeColor), "negative")
                .setOnClickListener(v -> {
                    prefs.edit().putBoolean("show_never", true).apply();
                    dismiss();
                });
        setContentView(root);
    }

    private static View add(LinearLayout root, View view, String tag) {
        view.setTag(tag);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private TextView text(TextView view, String text, int colorRes) {
        view.setText(text);
        view.setTextColor(getContext().getColor(colorRes));
        return view;
    }

    /**
     * If the threshold fails and no failed listener is set, this stub only dismisses. The
     * codemybrainsout library opens its feedback form there instead, and the form texts and
     * formListener kept by Builder are never used here.
     */
    private void onRating(float rating) {
        boolean cleared = rating >= b.threshold;
        if (b.changed != null) {
            b.changed.onRatingSelected(rating, cleared);
        }
        if (cleared && b.clearedListener != null) {
            b.clearedListener.onThresholdCleared(this, rating, true);
        } else if (!cleared && b.failedListener != null) {
            b.failedListener.onThresholdFailed(this, rating, false);
        } else {
            // With no cleared listener, the library opens the Play Store page for the app's own
            // package even when no URL is set; here nothing opens unless playstoreUrl was given.
            if (cleared && b.playstoreUrl != null) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(b.playstoreUrl)));
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        if (prefs.getBoolean("show_never", false)) {
            return;
        }
        int count = prefs.getInt("session_count", 0) + 1;
        prefs.edit().putInt("session_count", count >= b.session ? 0 : count).apply();
        if (count >= b.session) {
            super.show();
        }
    }

    public static class Builder {
        public interface RatingThresholdClearedListener {
            void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface RatingThresholdFailedListener {
            void onThresholdFailed(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        private Drawable icon;
        private int session = 1;
        private float threshold = 1;
        private String title;
        private String positiveText = "Not Now";
        private String negativeText = "Never";
        private int titleColor = android.R.color.black;
        private int positiveColor = android.R.color.black;
        private int negativeColor = android.R.color.black;
        private int barColor = android.R.color.holo_orange_light;
        private String formTitle, formHint, formSubmitText, formCancelText, playstoreUrl;
        private RatingThresholdClearedListener clearedListener;
        private RatingThresholdFailedListener failedListener;
        private RatingDialogListener changed;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int colorRes) {
            titleColor = colorRes;
            return this;
        }

        public Builder positiveButtonText(String text) {
            positiveText = text;
            return this;
        }

        public Builder negativeButtonText(String text) {
            negativeText = text;
            return this;
        }

        public Builder positiveButtonTextColor(int colorRes) {
            positiveColor = colorRes;
            return this;
        }

        public Builder negativeButtonTextColor(int colorRes) {
            negativeColor = colorRes;
            return this;
        }

        public Builder formTitle(String text) {
            formTitle = text;
            return this;
        }

        public Builder formHint(String text) {
            formHint = text;
            return this;
        }

        public Builder formSubmitText(String text) {
            formSubmitText = text;
            return this;
        }

        public Builder formCancelText(String text) {
            formCancelText = text;
            return this;
        }

        public Builder ratingBarColor(int colorRes) {
            barColor = colorRes;
            return this;
        }

        public Builder playstoreUrl(String url) {
            playstoreUrl = url;
            return this;
        }

        public Builder onThresholdCleared(RatingThresholdClearedListener listener) {
            clearedListener = listener;
            return this;
        }

        public Builder onThresholdFailed(RatingThresholdFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener listener) {
            changed = listener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            formListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
