/*
 * Builds one SongInfo per bundled track up front and lists their titles. The row whose SongInfo is
 * app.selectedMusic is tinted, and a tap stores that SongInfo there and rebinds all rows. The ids
 * are indexes into TRACKS and TITLES, so TITLES must be at least as long as TRACKS.
 */
package com.gardavia.photoslide.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardavia.photoslide.activity.ActPre;
import com.gardavia.photoslide.model.SongInfo;
import com.videolib.libffmpeg.FileUtils;

import image.montage.tovideo.music.mixer.R;

import java.io.File;

/** The bundled tracks of the music dialog; a tap marks app.selectedMusic. */
public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // The bundled tracks by ValueStore "MUSIC" number.
    public static final int[] TRACKS = {R.raw.tone_a, R.raw.tone_c, R.raw.tone_e};
    private static final String[] TITLES = {"Tone A", "Tone C", "Tone E"};
    private final ActPre pre;
    private final SongInfo[] songs = new SongInfo[TRACKS.length];

    public MusicAdapter(ActPre pre) {
        this.pre = pre;
        for (int i = 0; i < TRACKS.length; i++) {
            // A bundled track plays from temp.mp3, where MusicLoaderThread writes it.
            SongInfo song = new SongInfo();
            song.id = i;
            song.title = TITLES[i];
            // Every bundled song gets the same path, so only the id tells them apart.
            song.path = new File(FileUtils.TEMP_DIRECTORY, "temp.mp3").getAbsolutePath();
            this.songs[i] = song;
        }
    }

    @Override
    public int getItemCount() {
        return this.songs.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(this.pre.getLayoutInflater().inflate(R.layout.item_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SongInfo song = this.songs[position];
        TextView text = (TextView) holder.itemView;
        text.setText(song.title);
        // The check is by identity: only a SongInfo from this adapter's own array can be tinted,
        // so a new adapter tints nothing until a tap.
        text.setBackgroundColor(song == this.pre.app.selectedMusic ? this.pre.getResources().getColor(R.color.colorAccent) : 0);
        text.setOnClickListener(v -> {
            this.pre.app.selectedMusic = song;
            notifyDataSetChanged();
        });
    }
}
