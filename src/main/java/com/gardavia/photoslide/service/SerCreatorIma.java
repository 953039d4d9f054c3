/*
 * A started service that runs createImages on a new thread for each start. The thread copies the
 * photo list and deletes image files left by other runs. It then writes JPEGs named
 * img_<run>_<index> into the temp directory and appends each path to app.videoImages, which
 * SerVideoCre polls. The stop checks run before every image.
 */
package com.gardavia.photoslide.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.gardavia.photoslide.MyApplication;
import com.gardavia.photoslide.model.ImageData;
import com.gardavia.photoslide.util.BitmapUtils;
import com.gardavia.photoslide.util.ThemeHelper;
import com.gardavia.photoslide.util.ValueStore;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Makes the preview images into app.videoImages: for each photo but the last, its still and the
 * 21 frames of the theme's transition into the next photo, 22 a group.
 */
public class SerCreatorIma extends Service {
    // Each start gets a new number; an older run stops when it sees a newer one.
    private static volatile int currentRun;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final int run = ++currentRun;
        final String theme = intent == null ? null : intent.getStringExtra("selected_theme");
        new Thread(() -> {
            createImages(run, theme);
            // Only the latest run stops the service, so an older run that ends does not stop a
            // newer one that is still working.
            if (run == currentRun) {
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private static boolean isStopped(int run) {
        // ValueStore returns null for an unset key, and that counts as not stopped.
        return MyApplication.stopCreation || Boolean.TRUE.equals(ValueStore.getInstance().get("STOP")) || run != currentRun;
    }

    private static Bitmap loadPhoto(ImageData image) {
        Bitmap bitmap = BitmapFactory.decodeFile(image.imagePath);
        Bitmap scaled = BitmapUtils.resizeBitmap(bitmap, MyApplication.videoWidth, MyApplication.videoHeight);
        // The full-size decoded bitmap is freed at once; only the scaled copy is kept.
        bitmap.recycle();
        return scaled;
    }

    void createImages(int run, String theme) {
        MyApplication app = MyApplication.getInstance();
        ThemeHelper themeHelper = ThemeHelper.getInstance(this);
        // Works on a copy, so changes to the selection during the run do not change the loop.
        ArrayList<ImageData> images = new ArrayList<>(app.selectedImages);
        // Images of earlier runs are no longer shown.
        File[] old = FileUtils.TEMP_DIRECTORY.listFiles((dir, name) -> name.startsWith("img_") && !name.startsWith("img_" + run + "_"));
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        try {
            Bitmap from = images.size() > 1 ? loadPhoto(images.get(0)) : null;
            for (int i = 0; i < images.size() - 1; i++) {
                Bitmap to = loadPhoto(images.get(i + 1));
                for (int step = 0; step < 22; step++) {
                    if (isStopped(run)) {
                        return;
                    }
                    // Step 0 is the photo itself, and steps 1 to 21 are transition frames, the
                    // last of which shows only the next photo. With three photos the indexes run
                    // from 0 to 43, and the second photo's still is index 22.
                    Bitmap frame = step == 0 ? from : themeHelper.makeFrame(theme, from, to, step);
                    File file = new File(FileUtils.TEMP_DIRECTORY, "img_" + run + "_" + (i * 22 + step) + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    if (frame != from) {
                        frame.recycle();
                    }
                    // A file written just after a stop is left out of the list.
                    if (!isStopped(run)) {
                        app.videoImages.add(file.getAbsolutePath());
                    }
                }
                from.recycle();
                from = to;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
