/*
 * Stand-in for the file helpers of the ffmpeg video library, which no registry serves: the
 * folders that video creation works in, under the app's external files dir.
 */
package com.videolib.libffmpeg;

import android.content.Context;

import java.io.File;

public class FileUtils {
    public static File TEMP_DIRECTORY;
    // The frame overlay that video creation lays over every picture.
    public static File frameFile;

    /** Sets the folders under the app's external files dir; the application calls it once. */
    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        TEMP_DIRECTORY = new File(base, "temp");
        TEMP_DIRECTORY.mkdirs();
        frameFile = new File(TEMP_DIRECTORY, "frame.png");
        FileUtil.audioDir = new File(base, "audio");
    }

    public static boolean deleteFile(File file) {
        return FileUtil.deletePath(file);
    }
}
