/*
 * Background thread that ActPre starts. It reads ValueStore "MUSIC" as an index into
 * MusicAdapter.TRACKS and copies that raw resource to temp.mp3 in FileUtils.TEMP_DIRECTORY in 8 KB
 * chunks. It then hands control to MusicSetupRunnable on the main thread.
 */
package com.gardavia.photoslide.activity;

import com.gardavia.photoslide.adapter.MusicAdapter;
import com.gardavia.photoslide.util.ValueStore;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes the bundled track that ValueStore "MUSIC" selects to temp.mp3, then sets up the music. */
class MusicLoaderThread extends Thread {
    private final ActPre pre;

    MusicLoaderThread(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void run() {
        int track = (Integer) ValueStore.getInstance().get("MUSIC");
        try (InputStream in = this.pre.getResources().openRawResource(MusicAdapter.TRACKS[track]);
             OutputStream out = new FileOutputStream(new File(FileUtils.TEMP_DIRECTORY, "temp.mp3"))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // A failed copy is only logged; the setup below runs anyway.
            e.printStackTrace();
        }
        // Music setup and playback touch views and players, so they are posted to the UI thread.
        this.pre.runOnUiThread(new MusicSetupRunnable(this.pre));
    }
}
