/* Stand-in for the ffmpeg video library: what a run of ffmpeg reports, on the main thread. */
package com.videolib.libffmpeg;

public interface FfmpegExecuteCallback {
    /** ffmpeg exited with 0; output is all it printed. */
    void onSuccess(String output);

    /** ffmpeg could not start or exited with an error; output is all it printed. */
    void onFailure(String output);
}
