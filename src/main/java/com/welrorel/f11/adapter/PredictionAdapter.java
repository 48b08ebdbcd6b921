/*
 * Shows a list of Prediction objects as match cards in a RecyclerView and reports row taps to an
 * OnItemClickListener. onCreateViewHolder inflates list_item_prediction, and MatchViewHolder looks
 * up its views once per row. onBindViewHolder then fills in the team names, series and match
 * number, and a start time converted from a fixed +05:30 zone to the device zone. Picasso loads
 * each team logo while a progress bar shows, and its callbacks switch between the logo layout and
 * the plain name. Because holders are reused, every bind resets each visibility it depends on.
 */
package com.welrorel.f11.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrorel.f11.R;
import com.welrorel.f11.model.Prediction;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.MatchViewHolder> {

    private ArrayList<Prediction> predictions;
    /**
     * dbDateFormat reads stored start times, and displayDateFormat writes them out in the device's
     * locale and zone.
     */
    private SimpleDateFormat dbDateFormat, displayDateFormat;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public PredictionAdapter(Context context, ArrayList<Prediction> predictions, OnItemClickListener listener) {
        this.dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        this.displayDateFormat = new SimpleDateFormat("MMM dd, hh:mm a", Locale.getDefault());
        this.context = context;
        this.predictions = predictions;
        this.inflater = LayoutInflater.from(getContext());
        this.listener = listener;
        // Stored times are read as +05:30 and shown in the device zone, so a stored 20:00 shows as
        // 02:30 PM on a device set to UTC.
        this.dbDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        this.displayDateFormat.setTimeZone(TimeZone.getDefault());
    }

    private Context getContext() {
        return this.context;
    }

    private Prediction getPrediction(int index) {
        return predictions.get(index);
    }

    @Override
    public int getItemCount() {
        return this.predictions.size();
    }

    @Override
    public void onBindViewHolder(final MatchViewHolder holder, int position) {

        Prediction prediction = getPrediction(position);

        holder.team1Name.setText(prediction.team1.s_name);
        holder.team1Name.setSelected(true);
        holder.team1Short.setText(prediction.team1.s_name);
        holder.team2Name.setText(prediction.team2.s_name);
        holder.team2Name.setSelected(true);
        holder.team2Short.setText(prediction.team2.s_name);

        holder.series.setText(prediction.match.series);
        holder.series.setSelected(true);
        holder.matchNumber.setText(prediction.match.number);
        try {
            // These are made visible first because a recycled holder may still have them hidden
            // from an earlier row whose time did not parse.
            holder.startTime.setVisibility(View.VISIBLE);
            holder.startTimeIcon.setVisibility(View.VISIBLE);
            // Any failure here, such as a null sTime or one in another format, goes to the catch,
            // which hides the time and its icon so no stale text from a recycled row stays on
            // screen.
            String result = displayDateFormat.format(dbDateFormat.parse(prediction.match.sTime));
            holder.startTime.setText(result);
        } catch (Exception e) {
            holder.startTime.setVisibility(View.GONE);
            holder.startTimeIcon.setVisibility(View.GONE);
        }

        // When there is a logo URL, the progress bar shows until Picasso's callback decides the
        // view. On success the logo layout replaces the name text. On error the name stays and the
        // logo layout is hidden.
        if (!TextUtils.isEmpty(prediction.team1.tImg)) {
            holder.team1Progress.setVisibility(View.VISIBLE);
            String imgUrl1 = prediction.team1.tImg;
            Picasso.get()
                    .load(imgUrl1)
                    .into(holder.team1Image, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            holder.team1Progress.setVisibility(View.GONE);
                            holder.team1Name.setVisibility(View.VISIBLE);
                            holder.team1Layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess() {
                            holder.team1Progress.setVisibility(View.GONE);
                            holder.team1Name.setVisibility(View.GONE);
                            holder.team1Layout.setVisibility(View.VISIBLE);
                        }
                    });

        } else {
            // Without a URL, any load still pending on this recycled ImageView is cancelled, so a
            // late callback from an earlier row cannot switch this row to a logo layout.
            Picasso.get().cancelRequest(holder.team1Image);
            holder.team1Progress.setVisibility(View.GONE);
            holder.team1Name.setVisibility(View.VISIBLE);
            holder.team1Layout.setVisibility(View.GONE);
        }

        // Team 2 goes through the same steps as team 1, using its own views.
        if (!TextUtils.isEmpty(prediction.team2.tImg)) {
            holder.team2Progress.setVisibility(View.VISIBLE);
            String imgUrl2 = prediction.team2.tImg;
            Picasso.get()
                    .load(imgUrl2)
                    .into(holder.team2Image, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            holder.team2Progress.setVisibility(View.GONE);
                            holder.team2Name.setVisibility(View.VISIBLE);
                            holder.team2Layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess() {
                            holder.team2Progress.setVisibility(View.GONE);
                            holder.team2Name.setVisibility(View.GONE);
                            holder.team2Layout.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            Picasso.get().cancelRequest(holder.team2Image);
            holder.team2Progress.setVisibility(View.GONE);
            holder.team2Name.setVisibility(View.VISIBLE);
            holder.team2Layout.setVisibility(View.GONE);
        }
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_prediction, parent, false);
        return new MatchViewHolder(view);
    }

    /**
     * Holds one row's views, found once per inflated row so that binds do not search the layout
     * again; the whole row is the click target.
     */
    class MatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView team1Name, team2Name, series, matchNumber,startTime, team1Short, team2Short;
        ImageView team1Image, team2Image,startTimeIcon;
        ProgressBar team1Progress, team2Progress;
        LinearLayout team1Layout, team2Layout;

        MatchViewHolder(View itemView) {
            super(itemView);

            team1Name = itemView.findViewById(R.id.txtTeam1);
            team2Name = itemView.findViewById(R.id.txtTeam2);
            series = itemView.findViewById(R.id.txtSeries);
            matchNumber = itemView.findViewById(R.id.txtMatch);
            startTime = itemView.findViewById(R.id.txtStartTime);
            startTimeIcon = itemView.findViewById(R.id.imgStartTime);
            team1Image = itemView.findViewById(R.id.imgTeam1);
            team2Image = itemView.findViewById(R.id.imgTeam2);
            team1Progress = itemView.findViewById(R.id.pb1Img);
            team2Progress = itemView.findViewById(R.id.pb2Img);
            team1Layout = itemView.findViewById(R.id.llTeam1);
            team2Layout = itemView.findViewById(R.id.llTeam2);
            team1Short = itemView.findViewById(R.id.txtT1);
            team2Short = itemView.findViewById(R.id.txtT2);
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition returns NO_POSITION while the row is being removed or the data has
         * changed and no new layout has run yet.
         */
        @Override
        public void onClick(View v) {
            // A click is passed on only at a position below getItemCount(), so getPrediction is not
            // called past the end of a list that has shrunk.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < getItemCount()) listener.onItemClick(getAdapterPosition(), getPrediction(getAdapterPosition()));
        }
    }

    /**
     * The caller implements this; it receives the tapped row's adapter position and the Prediction
     * at that position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Prediction prediction);
    }
}
