/*
 * Keeps one process-wide instance, set in onCreate, that screens reach through getInstance, plus
 * static timing and size values that the preview and the video read directly. Time is counted in
 * ticks: secondsPerImage is spread over holdFrames + 21 ticks. Only setSecondsPerImage keeps
 * frameDuration in step with a new duration, so changing the field alone leaves the old tick
 * length.
 */
package com.gardavia.photoslide;

import android.app.Application;

import com.gardavia.photoslide.model.ImageData;
import com.gardavia.photoslide.model.SongInfo;
import com.videolib.libffmpeg.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the slideshow being made: the picked photos, the generated preview images, the music, the
 * theme, the frame and the timing that the preview and the video share.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs; getInstance returns it as is, so a caller that runs earlier gets
     * null.
     */
    private static MyApplication instance;
    // Ticks that a photo's still image stays on screen; its transition takes 21 more.
    public static int holdFrames = 10;
    // Seconds one tick lasts, so that (holdFrames + 21) * frameDuration is the seconds a photo.
    public static float frameDuration = 2.0f / 31;
    public static int currentScreen;
    /**
     * Raised by the back dialog's confirm button so that image making stops.
     */
    public static boolean stopCreation;
    public static int videoWidth = 480;
    public static int videoHeight = 480;

    public SongInfo musicData;
    /**
     * The track marked in the music dialog; it becomes musicData only when OK is pressed.
     */
    public SongInfo selectedMusic;
    public boolean isFromSdCardAudio;
    public boolean isEditing;
    public final ArrayList<ImageData> selectedImages = new ArrayList<>();
    // Written by SerCreatorIma while the preview reads it.
    public final List<String> videoImages = new CopyOnWriteArrayList<>();
    public float secondsPerImage = 2.0f;
    public int maxPosition = Integer.MAX_VALUE;
    public int frameResId = -1;
    private String selectedTheme;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileUtils.init(this);
    }

    public void setMusicData(SongInfo songInfo) {
        this.musicData = songInfo;
    }

    public String getSelectedTheme() {
        return selectedTheme;
    }

    public void setSelectedTheme(String theme) {
        this.selectedTheme = theme;
    }

    public void setSecondsPerImage(float seconds) {
        this.secondsPerImage = seconds;
        // Example: 3 seconds with holdFrames 10 gives 3 / 31, about 0.097 seconds, so the preview
        // ticks about every 97 ms.
        frameDuration = seconds / (holdFrames + 21);
    }
}
