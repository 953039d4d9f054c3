/* Stand-in for the outside progress library, which no registry serves: how video creation reports to its screen. */
package com.progress.listener;

public interface ProgressListener {
    /** Percent of the work done so far, 0 to 100. */
    void onProgressUpdate(int percent);

    /** The video is saved at path. */
    void onVideoCreated(String path);

    /** The video could not be made; message tells why. */
    void onVideoFailed(String message);
}
