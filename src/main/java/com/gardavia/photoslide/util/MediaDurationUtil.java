/*
 * Passes the path straight to FileUtil.getDuration and returns its result unchanged.
 */
package com.gardavia.photoslide.util;

import com.videolib.libffmpeg.FileUtil;

public class MediaDurationUtil {
    /** The length of the audio file in milliseconds, 0 when it can't be read. */
    public static long getDuration(String path) {
        return FileUtil.getDuration(path);
    }
}
