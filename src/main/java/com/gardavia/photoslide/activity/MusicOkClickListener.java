/*
 * Click handler for the OK button of ActPre's music dialog.
 */
package com.gardavia.photoslide.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.gardavia.photoslide.model.SongInfo;
import com.gardavia.photoslide.util.ValueStore;

/** OK in the music dialog: the marked bundled track becomes the music and the preview starts over. */
class MusicOkClickListener implements View.OnClickListener {
    private final ActPre pre;
    private final AlertDialog dialog;

    MusicOkClickListener(ActPre pre, AlertDialog dialog) {
        this.pre = pre;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        SongInfo song = this.pre.app.selectedMusic;
        // With no track marked, OK only closes the dialog and the current music stays.
        if (song != null) {
            // MusicLoaderThread writes the track that "MUSIC" names to temp.mp3, the song's path.
            ValueStore.getInstance().put("MUSIC", (int) song.id);
            // Bundled tracks do not come from the SD card, so the flag is cleared.
            this.pre.app.isFromSdCardAudio = false;
            this.pre.app.setMusicData(song);
            this.pre.musicNameText.setText(song.title);
            // The preview counters go back to zero so the pictures restart together with the new
            // music.
            this.pre.progress = 0;
            this.pre.frameIndex = 0;
            this.pre.imageIndex = 0;
            this.pre.setupMusic();
        }
        // Closing resumes the preview (MusicDialogDismissListener).
        this.dialog.dismiss();
    }
}
