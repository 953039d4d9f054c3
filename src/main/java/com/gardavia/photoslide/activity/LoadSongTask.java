/*
 * AsyncTask that ActEditSong starts: loadSongs runs on a worker thread, and onPostExecute then
 * stores the list and builds the list adapter on the main thread.
 */
package com.gardavia.photoslide.activity;

import android.os.AsyncTask;

import com.gardavia.photoslide.model.SongInfo;

import java.util.ArrayList;

/** Reads the device's songs off the main thread, then lists them and loads the first. */
class LoadSongTask extends AsyncTask<Void, Void, ArrayList> {
    private final ActEditSong song;

    LoadSongTask(ActEditSong song) {
        this.song = song;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return ActEditSong.loadSongs(this.song);
    }

    @Override
    protected void onPostExecute(ArrayList songs) {
        this.song.songList = songs;
        ActEditSong.setupAdapter(this.song);
        // With no songs the list shows empty and nothing loads, so currentSong and songPath keep
        // their earlier values.
        if (!songs.isEmpty()) {
            // The first song becomes current before loadSelectedSong reads songPath.
            this.song.currentSong = (SongInfo) songs.get(0);
            this.song.songPath = this.song.currentSong.path;
            ActEditSong.loadSelectedSong(this.song);
        }
    }
}
