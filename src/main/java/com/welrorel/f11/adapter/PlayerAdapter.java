/*
 * Shows a list of player name strings in a RecyclerView, one row per entry, using the
 * list_item_team_player layout. RecyclerView calls onCreateViewHolder to inflate a row and look up
 * its name view once, then onBindViewHolder to put the name for a position into that view. The
 * list passed in is held, not copied, so the caller must call the adapter's notify methods after
 * changing it.
 */
package com.welrorel.f11.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrorel.f11.R;

import java.util.List;

public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {

    private List<String> players;
    private Context context;
    private LayoutInflater inflater;

    public PlayerAdapter(Context context, List<String> players) {
        this.context = context;
        this.players = players;
        this.inflater = LayoutInflater.from(getContext());
    }

    private Context getContext() {
        return this.context;
    }

    private String getPlayer(int index) {
        // Surrounding whitespace is stripped before display, so " Bob " shows as "Bob".
        return players.get(index).trim();
    }

    @Override
    public int getItemCount() {
        return this.players.size();
    }

    @Override
    public void onBindViewHolder(final PlayerViewHolder holder, int position) {
        holder.playerName.setText(getPlayer(position));
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_team_player, parent, false);
        return new PlayerViewHolder(view);
    }

    class PlayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView playerName;

        PlayerViewHolder(View itemView) {
            super(itemView);
            playerName = itemView.findViewById(R.id.txtPlayerName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
