/*
 * Drives the preview screen ActPre under Robolectric, with two solid-colour photos, red then blue,
 * as the selected images and every media player reporting 4000 ms. The screen only asks for image
 * creation to start, so create() builds SerCreatorIma from the started intent, runs it and waits
 * until its 22 frames exist. waitFor and idle move the main looper meanwhile. Tests then read
 * frame pixels from disk, the bitmap shown in the preview and private players by reflection. They
 * check playback and seeking, themes, frames, durations, the music dialog and each way out of the
 * screen.
 */
package com.gardavia.photoslide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardavia.photoslide.activity.ActEditSong;
import com.gardavia.photoslide.activity.ActPre;
import com.gardavia.photoslide.model.ImageData;
import com.gardavia.photoslide.model.SongInfo;
import com.gardavia.photoslide.service.SerCreatorIma;
import com.gardavia.photoslide.util.ValueStore;
import com.videolib.libffmpeg.FileUtils;

import image.montage.tovideo.music.mixer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
// A phone tall enough for the panels under the square preview
@Config(qualifiers = "w360dp-h720dp")
public class PreviewTest {
    /**
     * The application singleton; setUp adds the two photos to its selected images before every
     * test.
     */
    private MyApplication app;
    private ActPre pre;
    private ActivityController<ActPre> screen;

    @Before
    public void setUp() throws Exception {
        app = MyApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 4000 ms for any source, so a chosen song's duration can be checked against it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        app.selectedImages.add(photo("a", Color.RED));
        app.selectedImages.add(photo("b", Color.BLUE));
    }

    private ImageData photo(String name, int color) throws Exception {
        // A 40 × 30 PNG in the cache directory, filled with one colour, so frame pixels can be
        // compared against that colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new ImageData(file.getAbsolutePath());
    }

    private void start() {
        screen = Robolectric.buildActivity(ActPre.class).setup();
        pre = screen.get();
    }

    private String text(int id) {
        return ((TextView) pre.findViewById(id)).getText().toString();
    }

    // Runs the next SerCreatorIma start and waits for its 22 images.
    private void create(String theme) throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SerCreatorIma.class.getName(), intent.getComponent().getClassName());
        assertEquals(theme, intent.getStringExtra("selected_theme"));
        // Created and started with flags 0 and start id 1; the images then arrive while waitFor
        // idles and sleeps.
        Robolectric.buildService(SerCreatorIma.class, intent).create().startCommand(0, 1);
        waitFor(() -> app.videoImages.size() == 22);
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 100 tries, idling before each check and sleeping 50 ms after a miss (about 5 s),
        // then the test fails.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(pre, "previewPlayer");
    }

    private static boolean near(int color, int rgb) {
        // Red, green and blue must each differ by under 40; alpha is ignored, so a plain 0xRRGGBB
        // value compares fine against an opaque pixel.
        return Math.abs(Color.red(color) - Color.red(rgb)) < 40 && Math.abs(Color.green(color) - Color.green(rgb)) < 40
                && Math.abs(Color.blue(color) - Color.blue(rgb)) < 40;
    }

    private int pixel(int image, int x) {
        // Frames are read back from the files the service wrote; each must be 480 wide, and the
        // sample is taken on row 240.
        Bitmap bitmap = BitmapFactory.decodeFile(app.videoImages.get(image));
        assertEquals(480, bitmap.getWidth());
        return bitmap.getPixel(x, 240);
    }

    private void click(int listId, int position) {
        // The 100 ms idle lets the list bind its rows, since findViewHolderForAdapterPosition
        // finds only bound ones.
        idle(100);
        RecyclerView list = pre.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private int shown() {
        // The centre pixel of the bitmap in the preview image view.
        return ((BitmapDrawable) ((ImageView) pre.findViewById(R.id.previewImageView1)).getDrawable()).getBitmap().getPixel(240, 240);
    }

    @Test
    public void playbackRunsPausesAndSeeks() throws Exception {
        start();
        create(null);
        // The first frame is all photo a and the last all photo b.
        assertTrue(near(pixel(0, 240), Color.RED));
        assertTrue(near(pixel(21, 240), Color.BLUE));
        waitFor(() -> player() != null);
        // 33 steps of 65 ms move the clock about 2.1 s, which the time label shows as 00:02.
        for (int i = 0; i < 33; i++) {
            idle(65);
        }
        assertEquals(View.GONE, pre.loaderView.getVisibility());
        assertTrue(player().isPlaying());
        assertEquals("00:02", text(R.id.tvTime));
        pre.findViewById(R.id.video_clicker).performClick();
        assertTrue(pre.playbackTask.isPaused);
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, pre.findViewById(R.id.ivPlayPause).getVisibility());
        SeekBar bar = pre.findViewById(R.id.sbPlayTime);
        // While paused, the preview settles on a blue frame, and a seek to progress 3 during
        // tracking brings a red one back.
        waitFor(() -> near(shown(), Color.BLUE));
        Thread.sleep(300);
        pre.onStartTrackingTouch(bar);
        bar.setProgress(3);
        waitFor(() -> near(shown(), Color.RED));
        pre.onStopTrackingTouch(bar);
        pre.findViewById(R.id.video_clicker).performClick();
        assertTrue(player().isPlaying());
        assertEquals(View.GONE, pre.findViewById(R.id.ivPlayPause).getVisibility());
    }

    @Test
    public void defaultTrackAndChosenSongBecomeTheMusic() throws Exception {
        start();
        waitFor(() -> player() != null);
        // Without a chosen song, the default tone is copied to temp.mp3, and that path becomes the
        // music.
        assertEquals(new File(FileUtils.TEMP_DIRECTORY, "temp.mp3").getAbsolutePath(), app.musicData.path);
        assertTrue(tempHolds(R.raw.tone_a));

        SongInfo song = new SongInfo();
        song.path = new File(app.getCacheDir(), "song.mp3").getAbsolutePath();
        Files.write(new File(song.path).toPath(), raw(R.raw.tone_c));
        app.musicData = song;
        // With a song from storage flagged, a fresh preview builds a music player for it and fills
        // in the song's duration from that player's 4000 ms.
        app.isFromSdCardAudio = true;
        start();
        assertNotNull(pre.musicPlayer);
        assertEquals(4000, song.duration);
        // Leaving the preview frees both players.
        MediaPlayer music = pre.musicPlayer, preview = player();
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }

    private boolean tempHolds(int id) {
        try {
            return Arrays.equals(raw(id), Files.readAllBytes(new File(FileUtils.TEMP_DIRECTORY, "temp.mp3").toPath()));
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] raw(int id) throws Exception {
        try (InputStream in = app.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void themeRemakesImagesWithItsTransition() throws Exception {
        start();
        create(null);
        // Under the default theme, frame 11 looks the same at x 100 and x 400; under Slide it is
        // red on the left and blue on the right.
        assertTrue(near(pixel(11, 100), pixel(11, 400)));
        idle(65 * 5);
        pre.findViewById(R.id.imgEditAddImage).performClick();
        click(R.id.rvThemes, 1);
        assertEquals("Slide", app.getSelectedTheme());
        // Choosing a theme resets the seek bar to 0 and starts a new creation with the theme name
        // as its extra.
        assertEquals(0, ((SeekBar) pre.findViewById(R.id.sbPlayTime)).getProgress());
        create("Slide");
        assertTrue(near(pixel(11, 100), Color.RED));
        assertTrue(near(pixel(11, 400), Color.BLUE));
    }

    @Test
    public void frameIsLaidOverThePreview() {
        start();
        pre.findViewById(R.id.imgSetFrame).performClick();
        click(R.id.rvFrame, 1);
        ImageView frame = pre.findViewById(R.id.ivFrame);
        Bitmap overlay = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The second row is frame_red; its overlay is scaled to 480 wide, coloured at the corner
        // and clear in the centre.
        assertEquals(R.drawable.frame_red, app.frameResId);
        assertEquals(480, overlay.getWidth());
        assertTrue(near(overlay.getPixel(5, 5), 0xE53935));
        assertEquals(0, Color.alpha(overlay.getPixel(240, 240)));
        // Row 0 removes the frame, leaving no drawable and frameResId -1.
        click(R.id.rvFrame, 0);
        assertNull(frame.getDrawable());
        assertEquals(-1, app.frameResId);
    }

    @Test
    public void durationRetimesThePreview() {
        start();
        assertEquals("00:02", text(R.id.tvEndTime));
        pre.findViewById(R.id.imgEditSetTime).performClick();
        click(R.id.rvDuration, 3);
        // Row 3 sets 4 s per image, and holdFrames plus 21 ticks of frameDuration must add up to
        // that.
        assertEquals(4f, app.secondsPerImage, 0);
        assertEquals(4f, (MyApplication.holdFrames + 21) * MyApplication.frameDuration, 1e-4);
        // 2 photos * 4 s less the last photo's 21 transition ticks
        assertEquals("00:05", text(R.id.tvEndTime));
        assertEquals(41, ((SeekBar) pre.findViewById(R.id.sbPlayTime)).getMax());
    }

    @Test
    public void musicDialogChoosesCancelsAndCuts() throws Exception {
        start();
        waitFor(() -> player() != null);
        pre.findViewById(R.id.imgEditImage).performClick();
        AlertDialog dialog = openMusic();
        // Opening the dialog pauses playback, and OK resumes it.
        assertTrue(pre.playbackTask.isPaused);
        RecyclerView list = dialog.findViewById(R.id.rcv_music_default);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Tone E", app.selectedMusic.title);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The chosen row's index, 2, is stored under "MUSIC", and that tone's bytes replace
        // temp.mp3 before the dialog closes.
        assertEquals(2, ValueStore.getInstance().get("MUSIC"));
        waitFor(() -> tempHolds(R.raw.tone_e) && !dialog.isShowing());
        assertFalse(pre.playbackTask.isPaused);
        assertEquals("Tone E", text(R.id.txt_music));

        AlertDialog cancel = openMusic();
        // Cancel closes the dialog and lets playback go on.
        cancel.findViewById(R.id.btn_cancel).performClick();
        idle(10);
        assertFalse(cancel.isShowing());
        assertFalse(pre.playbackTask.isPaused);

        openMusic().findViewById(R.id.ca_cut_music).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(pre).getNextStartedActivityForResult();
        assertEquals(ActEditSong.class.getName(), cut.intent.getComponent().getClassName());
        // Cut starts ActEditSong for a result with request code 101.
        assertEquals(101, cut.requestCode);
    }

    private AlertDialog openMusic() {
        pre.findViewById(R.id.img_edit_music).performClick();
        idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void editImagesStopsCreationAndLeaves() throws Exception {
        start();
        Robolectric.buildService(SerCreatorIma.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Busy-waits up to 5 s for the service's first image, so creation is under way when edit
        // is pressed.
        for (long end = System.nanoTime() + 5000000000L; app.videoImages.isEmpty() && System.nanoTime() < end; ) {
            Thread.yield();
        }
        assertFalse(app.videoImages.isEmpty());
        pre.findViewById(R.id.img_edit_image).performClick();
        // After half a second, the images are cleared, stopCreation is set and the screen is
        // finishing.
        Thread.sleep(500);
        assertTrue(app.videoImages.isEmpty());
        assertTrue(MyApplication.stopCreation);
        assertTrue(pre.isFinishing());
    }

    @Test
    public void stopValueKeepsCreationFromStarting() throws Exception {
        start();
        // STOP is stored after the screen asks for the service but before the service runs, and a
        // second later there is still no image.
        ValueStore.getInstance().put("STOP", Boolean.TRUE);
        Robolectric.buildService(SerCreatorIma.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Thread.sleep(1000);
        assertTrue(app.videoImages.isEmpty());
    }

    @Test
    public void backAsksAndLeavesOnlyOnConfirm() {
        start();
        pre.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the screen open; after a second back press, the positive
        // button finishes it and sets stopCreation.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(pre.isFinishing());
        pre.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(pre.isFinishing());
        assertTrue(MyApplication.stopCreation);
    }
}
