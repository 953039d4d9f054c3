/*
 * The constructor reads the title tag with MediaMetadataRetriever. It falls back to the file's
 * name when the read fails or the tag is empty or absent.
 */
package com.gardavia.photoslide.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/** The name a song file is shown under: its title tag, else the file name. */
public class SongMetadata {
    public String title;

    public SongMetadata(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            this.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        } catch (RuntimeException e) {
            this.title = null;
        } finally {
            try {
                // The retriever is released in finally, so it is freed even after a failed read;
                // errors from release itself are ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(this.title)) {
            this.title = new File(path).getName();
        }
    }
}
