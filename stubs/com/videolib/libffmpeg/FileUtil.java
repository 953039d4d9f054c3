/* Stand-in for the audio file helpers of the ffmpeg video library, which no registry serves. */
package com.videolib.libffmpeg;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class FileUtil {
    // Where trimmed music clips are written; set by FileUtils.init.
    public static File audioDir;

    /** The length of the media file in milliseconds, 0 when it can't be read. */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deletePath(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child);
            }
        }
        return file.delete();
    }
}
