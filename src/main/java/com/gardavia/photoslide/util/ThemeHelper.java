/*
 * Keeps the theme names and draws one transition frame between two bitmaps for a given theme and
 * step. One shared instance serves every caller.
 */
package com.gardavia.photoslide.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** The slideshow themes: each is the transition drawn between one photo and the next. */
public class ThemeHelper {
    public static final String[] THEMES = {"Fade", "Slide", "Wipe"};
    private static ThemeHelper instance;

    public static synchronized ThemeHelper getInstance(Context context) {
        // The context is not kept, so any context can fetch the shared instance.
        if (instance == null) {
            instance = new ThemeHelper();
        }
        return instance;
    }

    /** A null or unknown name is the first theme. */
    public String getTheme(String name) {
        for (String theme : THEMES) {
            if (theme.equals(name)) {
                return theme;
            }
        }
        return THEMES[0];
    }

    /** Frame step (1..21) of the transition from one bitmap to the next; step 21 is the next bitmap. */
    public Bitmap makeFrame(String theme, Bitmap from, Bitmap to, int step) {
        // Step 7 gives t = 1/3. Slide draws the old photo shifted a third of the width to the left
        // and the new one starting two thirds across. Wipe shows the top third of the new photo,
        // and Fade draws it at alpha 85.
        float t = step / 21f;
        int w = from.getWidth();
        int h = from.getHeight();
        // Each call returns a new bitmap the size of from, and the caller owns it.
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        switch (getTheme(theme)) {
            case "Slide":
                // The next photo pushes the current one out to the left.
                canvas.drawBitmap(from, -t * w, 0, null);
                canvas.drawBitmap(to, (1 - t) * w, 0, null);
                break;
            case "Wipe":
                // The next photo is uncovered from the top down.
                canvas.drawBitmap(from, 0, 0, null);
                canvas.clipRect(0, 0, w, Math.round(t * h));
                canvas.drawBitmap(to, 0, 0, null);
                break;
            default:
                Paint paint = new Paint();
                canvas.drawBitmap(from, 0, 0, null);
                paint.setAlpha(Math.round(t * 255));
                canvas.drawBitmap(to, 0, 0, paint);
                break;
        }
        return frame;
    }
}
