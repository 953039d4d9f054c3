/*
 * A started service that builds the MP4 on a worker thread once the preview images exist.
 * createVideo polls app.videoImages until the expected count is there and reports up to 90 percent
 * meanwhile. buildArgs then writes a concat list and the arguments, and FfmpegRunner runs them.
 * Every outcome reaches the listener through report, which posts to the main thread, and each
 * ending path calls stopSelf.
 */
package com.gardavia.photoslide.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gardavia.photoslide.MyApplication;
import com.gardavia.photoslide.activity.ActPre;
import com.gardavia.photoslide.util.ValueStore;
import com.progress.listener.ProgressListener;
import com.videolib.libffmpeg.FfmpegExecuteCallback;
import com.videolib.libffmpeg.FfmpegRunner;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Makes the MP4 from the images SerCreatorIma writes, with the preview's timing, the frame overlay
 * and the music, and reports to the preview's progressListener (ActPro).
 */
public class SerVideoCre extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The name comes from the VideoName extra when there is one, else from
        // ActPre.videoFileName. The file goes into the app's own Movies folder.
        String name = intent != null && intent.hasExtra("VideoName") ? intent.getStringExtra("VideoName") : ActPre.videoFileName;
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        final File output = new File(dir, name);
        new Thread(() -> createVideo(output)).start();
        return START_NOT_STICKY;
    }

    private void createVideo(File output) {
        MyApplication app = MyApplication.getInstance();
        List<String> images = app.videoImages;
        // Each photo but the last starts a group of 22 images, so five photos mean 88 images.
        int total = (app.selectedImages.size() - 1) * 22;
        // The images appear one by one while SerCreatorIma works; making them is 90% of the work.
        while (images.size() < total) {
            if (MyApplication.stopCreation || Boolean.TRUE.equals(ValueStore.getInstance().get("STOP"))) {
                report(l -> l.onVideoFailed("stopped"));
                stopSelf();
                return;
            }
            // This is integer division: 44 of 88 images gives 45 percent. The figure never reaches
            // 90 while waiting, because the loop ends at total.
            final int percent = images.size() * 90 / total;
            report(l -> l.onProgressUpdate(percent));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        try {
            FfmpegRunner.getInstance(this).execute(buildArgs(app, images, total, output), new FfmpegExecuteCallback() {
                @Override
                public void onSuccess(String out) {
                    report(l -> l.onVideoCreated(output.getAbsolutePath()));
                    stopSelf();
                }

                @Override
                public void onFailure(String out) {
                    // The output is trimmed first, so the reported text is its last line and not a
                    // trailing blank one.
                    String[] lines = out.trim().split("\n");
                    report(l -> l.onVideoFailed(lines[lines.length - 1]));
                    stopSelf();
                }
            });
        } catch (Exception e) {
            report(l -> l.onVideoFailed(String.valueOf(e)));
            stopSelf();
        }
    }

    /**
     * As in ActPre.advanceFrame, a photo's still (every 22nd image) lasts holdFrames ticks and a
     * transition image one tick; the last image also takes the preview's final tick.
     */
    private String[] buildArgs(MyApplication app, List<String> images, int total, File output) throws Exception {
        float tick = MyApplication.frameDuration;
        File list = new File(FileUtils.TEMP_DIRECTORY, "video_images.txt");
        int ticks = 0;
        try (FileWriter writer = new FileWriter(list)) {
            writer.write("ffconcat version 1.0\n");
            for (int i = 0; i < total; i++) {
                // With two photos total is 22. Image 0 lasts holdFrames ticks, images 1 to 20 last
                // one tick each, and image 21 lasts holdFrames + 1, so ticks ends as 2 ×
                // holdFrames + 21.
                int n = i == total - 1 ? MyApplication.holdFrames + 1 : i % 22 == 0 ? MyApplication.holdFrames : 1;
                ticks += n;
                // A single quote inside a path is closed, escaped and reopened, as the concat
                // file's quoting requires.
                String file = "file '" + images.get(i).replace("'", "'\\''") + "'\n";
                writer.write(file + String.format(Locale.US, "duration %.5f\n", n * tick));
                // The concat demuxer drops the last duration unless the last file comes again.
                if (i == total - 1) {
                    writer.write(file);
                }
            }
        }
        // When no device song was chosen, the bundled track in temp.mp3 is used.
        String music = app.musicData != null ? app.musicData.path : new File(FileUtils.TEMP_DIRECTORY, "temp.mp3").getPath();
        // The overlay is used only when a frame is chosen and its image file exists; if the file
        // is missing, the video is made without a frame.
        boolean frame = app.frameResId != -1 && FileUtils.frameFile.exists();
        List<String> args = new ArrayList<>();
        Collections.addAll(args, "-f", "concat", "-safe", "0", "-i", list.getPath());
        if (frame) {
            Collections.addAll(args, "-i", FileUtils.frameFile.getPath());
        }
        // The preview loops its music, so the video does too, cut to the video's length.
        Collections.addAll(args, "-stream_loop", "-1", "-i", music);
        // The fps filter turns the list's varying durations into a steady rate of one frame per
        // tick. yuv420p is the pixel format that H.264 players widely accept.
        String fps = String.format(Locale.US, "fps=%.5f,format=yuv420p[v]", 1 / tick);
        // Input 0 is the list, input 1 is the frame when there is one, and the music comes next,
        // so its audio is 2:a or 1:a.
        Collections.addAll(args, "-filter_complex", (frame ? "[0:v][1:v]overlay=0:0," : "[0:v]") + fps,
                "-map", "[v]", "-map", (frame ? 2 : 1) + ":a", "-c:v", "libx264", "-c:a", "aac",
                "-t", String.format(Locale.US, "%.5f", ticks * tick), output.getPath());
        return args.toArray(new String[0]);
    }

    private interface Report {
        void to(ProgressListener listener);
    }

    /** Hands a report to ActPro, registered as the preview's progressListener, on the main thread. */
    private void report(Report report) {
        this.handler.post(() -> {
            ActPre pre = ActPre.getInstance();
            // When the preview screen is gone or has no listener, the report is dropped.
            if (pre != null && pre.progressListener != null) {
                report.to(pre.progressListener);
            }
        });
    }
}
