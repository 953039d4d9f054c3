/*
 * Stand-in for the ffmpeg video library, which no registry serves: runs the machine's own ffmpeg
 * binary (Debian's package) with the given arguments.
 */
package com.videolib.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Runs the machine's ffmpeg on a new thread with -y and -nostdin ahead of the caller's arguments,
 * gathers its merged output, then posts success or failure to the main thread; getInstance ignores
 * its context.
 */
public class FfmpegRunner {
    private static FfmpegRunner instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FfmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegRunner();
        }
        return instance;
    }

    /** Runs ffmpeg off the main thread and reports the result on the main thread. */
    public void execute(final String[] args, final FfmpegExecuteCallback callback) {
        new Thread(() -> {
            String[] command = new String[args.length + 3];
            command[0] = "ffmpeg";
            command[1] = "-y";
            command[2] = "-nostdin";
            System.arraycopy(args, 0, command, 3, args.length);
            String output;
            boolean success;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = process.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
                success = process.waitFor() == 0;
                output = bytes.toString();
            } catch (Exception e) {
                success = false;
                output = String.valueOf(e);
            }
            final boolean ok = success;
            final String result = output;
            mainHandler.post(() -> {
                if (ok) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            });
        }).start();
    }
}
