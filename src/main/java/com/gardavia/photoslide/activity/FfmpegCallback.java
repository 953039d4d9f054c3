/*
 * Receives the result of ActEditSong's ffmpeg cut. On success it builds a SongInfo for the cut
 * file, titled after the song selected in the list and lasting clipSeconds. It then registers the
 * file with the media store, makes it the app's music and returns RESULT_OK before finishing. On
 * failure it only closes the progress dialog and warns, leaving the editor open for another try.
 */
package com.gardavia.photoslide.activity;

import android.app.Activity;
import android.widget.Toast;

import com.gardavia.photoslide.MyApplication;
import com.gardavia.photoslide.model.SongInfo;
import com.videolib.libffmpeg.FfmpegExecuteCallback;

import java.io.File;

/** The end of the cut: the clip becomes the app's music and the screen closes, or the user is told. */
class FfmpegCallback implements FfmpegExecuteCallback {
    private final ActEditSong song;

    FfmpegCallback(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onSuccess(String output) {
        this.song.progressDialog.dismiss();
        SongInfo clip = new SongInfo();
        clip.path = this.song.outputPath;
        clip.title = ((SongInfo) this.song.songList.get(this.song.currentIndex)).title;
        clip.displayName = new File(clip.path).getName();
        // clipSeconds is in whole seconds, and times 1000 gives milliseconds: 15 becomes 15000.
        clip.duration = this.song.clipSeconds * 1000L;
        ActEditSong.addToMediaStore(this.song, clip.path, clip.title);
        MyApplication.getInstance().setMusicData(clip);
        ActEditSong.sEditing = true;
        // Set before finish so that the caller's result for request 101 arrives as RESULT_OK.
        this.song.setResult(Activity.RESULT_OK);
        this.song.finish();
    }

    @Override
    public void onFailure(String output) {
        this.song.progressDialog.dismiss();
        Toast.makeText(this.song, "Cutting the song failed, please try again", Toast.LENGTH_SHORT).show();
        // The stream copy may not suit this file, so the next try encodes it anew.
        this.song.forceReencode = true;
    }
}
