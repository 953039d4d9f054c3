/*
 * Two small helpers: one checks that the storage write permission is granted, and one redraws a
 * menu title in a chosen font family.
 */
package com.gardavia.photoslide.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;

public class AudioUtils {
    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static boolean checkPermission(Activity activity) {
        // Only checks the permission; it never asks for it.
        return ContextCompat.checkSelfPermission(activity, STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Sets the menu item's title in the app's menu font. */
    public static void applyMenuFont(Context context, MenuItem item) {
        SpannableString title = new SpannableString(item.getTitle());
        // The span covers the whole title and is inclusive at both ends, so it would also cover
        // text added at either edge.
        title.setSpan(new TypefaceSpan("sans-serif-medium"), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(title);
    }
}
