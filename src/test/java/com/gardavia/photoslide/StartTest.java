/*
 * Tests the start screen ActMain under Robolectric: choosing photos through the system picker,
 * asking for storage permission, exiting with back, and building the song editor. photo() writes a
 * solid-colour PNG to the cache dir and returns its file URI, which receiveResult hands to ActMain
 * as if the picker had chosen it. Picked photos land in the application's shared selectedImages,
 * and ActPre is then built from the intent ActMain starts.
 */
package com.gardavia.photoslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.gardavia.photoslide.activity.ActEditSong;
import com.gardavia.photoslide.activity.ActMain;
import com.gardavia.photoslide.activity.ActPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import image.montage.tovideo.music.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final MyApplication app = MyApplication.getInstance();

    /**
     * Writing the same name twice overwrites the file, as happens with a.png here.
     */
    private Uri photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void pickOfOneStaysWithToastAndPickOfTwoOpensPreviewShowingTheFirst() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // The first touchable view under the content root is taken as the pick button, so this
        // depends on layout order.
        main.findViewById(android.R.id.content).getTouchables().get(0).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Cleared so that the checks below see only what the results start.
        shadow.clearNextStartedActivities();
        // A single photo comes back in the data URI; one is too few, so a toast asks for two and
        // nothing opens.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo("a.png", Color.RED)));
        assertEquals(main.getString(R.string.pick_two_photos), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // Two photos come back as ClipData items, the way a picker that allows several choices
        // returns them.
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("", photo("a.png", Color.RED));
        clip.addItem(new ClipData.Item(photo("b.png", Color.BLUE)));
        result.setClipData(clip);
        shadow.receiveResult(pick, Activity.RESULT_OK, result);
        // Exactly two, so the earlier single pick is not kept alongside them.
        assertEquals(2, app.selectedImages.size());
        // Picked URIs end up as readable file paths.
        assertTrue(new File(app.selectedImages.get(1).imagePath).canRead());

        Intent next = shadow.getNextStartedActivity();
        assertEquals(ActPre.class.getName(), next.getComponent().getClassName());
        ActPre pre = Robolectric.buildActivity(ActPre.class, next).setup().get();
        ImageView preview = pre.findViewById(R.id.previewImageView1);
        // The preview image loads in the background, so this polls up to 100 times 20 ms, about 2
        // s, running main-looper work each time.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.getDrawable());
    }

    @Test
    public void withoutStoragePermissionAsksFirst() {
        // No permission was granted, so the first click only requests storage access.
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        main.findViewById(android.R.id.content).getTouchables().get(0).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void backOnStartClosesScreensStillOpen() {
        // Created and started but not resumed, like a screen left under ActMain.
        ActivityController<ActPre> pre = Robolectric.buildActivity(ActPre.class).create().start();
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        // Back sets the static ActMain.exitRequested, and the still-open ActPre finishes when it
        // resumes.
        main.onBackPressed();
        assertTrue(main.isFinishing() && ActMain.exitRequested);
        pre.resume();
        assertTrue(pre.get().isFinishing());
        // Creating a new ActMain clears the flag again.
        Robolectric.buildActivity(ActMain.class).create();
        assertEquals(false, ActMain.exitRequested);
    }

    @Test
    public void songEditorOpens() {
        ActEditSong song = Robolectric.buildActivity(ActEditSong.class).setup().get();
        assertNotNull(song.findViewById(R.id.rvMusicList));
    }
}
