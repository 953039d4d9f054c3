package com.gardavia.photoslide.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Holds the bitmap scaling used for the video frames.
 */
public class BitmapUtils {
    /**
     * Scales the bitmap to fit width x height, centred on transparent (black in a JPEG), so that a
     * frame overlay keeps its see-through middle.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio makes the whole photo fit: 4000×3000 into 1280×720 gives 0.24, so the
        // photo is drawn 960×720 starting at x 160, y 0.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        // The input bitmap is neither changed nor freed here; the caller must recycle it.
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
