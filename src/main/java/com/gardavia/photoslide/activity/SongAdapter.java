/*
 * Lists song titles in a RecyclerView and narrows them by a title search that ignores letter case.
 * allSongs keeps every song, while shownSongs is the filtered copy the adapter binds from, rebuilt
 * by listFilter. A tap maps the row back to its place in the screen's songList and passes that
 * index to selectSong.
 */
package com.gardavia.photoslide.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardavia.photoslide.model.SongInfo;

import java.util.ArrayList;
import java.util.Locale;

import image.montage.tovideo.music.mixer.R;

/** The songs of ActEditSong, narrowed by listFilter; a tap on a row selects that song. */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.Holder> {
    private final Context context;
    private final ActEditSong song;
    private final ArrayList<SongInfo> allSongs;
    /**
     * The rows on screen; this starts as a copy of every song, so filtering never changes
     * allSongs.
     */
    private final ArrayList<SongInfo> shownSongs;

    // The screen passes itself both as the owner and as the one that selects a tapped song.
    public SongAdapter(Context context, ActEditSong song, ArrayList<SongInfo> songs, ActEditSong selector) {
        this.context = context;
        this.song = selector;
        this.allSongs = songs;
        this.shownSongs = new ArrayList<>(songs);
    }

    /** Shows only the songs whose title holds the query, in any letter case. */
    public void listFilter(String query) {
        // Locale.ROOT folds case the same way whatever the device language is. An empty query
        // matches every titled song, because contains("") is true.
        String text = query.toLowerCase(Locale.ROOT);
        this.shownSongs.clear();
        for (SongInfo info : this.allSongs) {
            // A filter drops songs that have no title, though the first list still shows them.
            if (info.title != null && info.title.toLowerCase(Locale.ROOT).contains(text)) {
                this.shownSongs.add(info);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(this.context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(this.shownSongs.get(position).title);
    }

    @Override
    public int getItemCount() {
        return this.shownSongs.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        Holder(View view) {
            super(view);
            // The inflated row's root must itself be a TextView, or this cast fails.
            this.title = (TextView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                SongAdapter.this.song.selectSong(SongAdapter.this.song.songList.indexOf(SongAdapter.this.shownSongs.get(position)), true);
            }
        }
    }
}
