package com.selsalor.tools.xnotch_xoutof10.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.model.MusicInfo;

import java.util.ArrayList;

/**
 * Adapter for the list of music tracks.
 */
public final class MusicTrackAdapter extends RecyclerView.Adapter {

    private ArrayList<MusicInfo> tracks;
    private Context context;

    /**
     * @param tracks  List of track objects.
     * @param context context used to read the placeholder text.
     */
    public MusicTrackAdapter(final ArrayList<MusicInfo> tracks, Context context) {
        // The caller's list is kept, not copied, and setTracks later changes its contents in
        // place.
        this.tracks = tracks;
        this.context = context;

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflates through the parent's context; the stored context is used only for the
        // placeholder text.
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_list_music_normal, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                        final int position) {
        TrackViewHolder vHolder = (TrackViewHolder) holder;
        vHolder.track.setText(tracks.get(position).title);
        // TextUtils.isEmpty covers both null and "", so either one shows "<unknown>" in the row
        // instead.
        if (TextUtils.isEmpty(tracks.get(position).title))
            vHolder.track.setText("<" + context.getString(R.string.unknown) + ">");
        vHolder.artist.setText(tracks.get(position).artist);
        if (TextUtils.isEmpty(tracks.get(position).artist))
            vHolder.artist.setText("<" + context.getString(R.string.unknown) + ">");
    }


    /**
     * Clears and refills the list held since construction rather than replacing it, so anyone else
     * holding that list sees the new tracks.
     */
    public final void setTracks(ArrayList<MusicInfo> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        notifyDataSetChanged();
    }


    @Override
    public final int getItemCount() {
        // A null list counts as zero rows.
        return tracks == null ? 0 : tracks.size();
    }

    final class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView track;
        public TextView artist;


        public TrackViewHolder(final View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            track = (TextView) itemView.findViewById(R.id.track);
            artist = (TextView) itemView.findViewById(R.id.artist);
        }

        @Override
        public final void onClick(View v) {
        }
    }
}
