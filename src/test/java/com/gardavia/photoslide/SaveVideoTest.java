/*
 * Drives saving a slideshow under Robolectric, from the save menu item of ActPre to a finished
 * video file. start() writes two solid-colour photos, fakes the media length and the free storage,
 * and builds ActPre. save() fills the name dialog and builds the ActPro it starts. Robolectric
 * only queues started services, so started() takes them in start order and run() creates them by
 * hand, letting each test choose when image and video creation run. waitFor() polls the main
 * looper meanwhile. The video test runs the host's ffprobe and ffmpeg, which must be on the PATH.
 */
package com.gardavia.photoslide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardavia.photoslide.activity.ActPre;
import com.gardavia.photoslide.activity.ActPro;
import com.gardavia.photoslide.model.ImageData;
import com.gardavia.photoslide.model.SongInfo;
import com.gardavia.photoslide.service.SerCreatorIma;
import com.gardavia.photoslide.service.SerVideoCre;
import com.videolib.libffmpeg.FileUtils;

import image.montage.tovideo.music.mixer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SaveVideoTest {
    /**
     * Shared with ActPre and the services: selectedImages, musicData and stopCreation are read and
     * set through it.
     */
    private final MyApplication app = MyApplication.getInstance();
    private ActPre pre;
    /**
     * Set by save() and read by statusIs(), so it is only usable after a save.
     */
    private TextView status;

    /**
     * freeBlocks sets the free storage the save path sees: 1000 means all of it, and 0 means none,
     * which makes next() show the low-storage alert.
     */
    private void start(int freeBlocks) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every media source reports 4000 ms with no preparation delay, so music loads at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The data directory reports 1000 blocks in all, with freeBlocks both free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, freeBlocks, freeBlocks);
        // Red, then blue: the video test expects this order in the frames it samples.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            // The file is named by the colour's int value, so the two names differ.
            File file = new File(app.getCacheDir(), color + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            app.selectedImages.add(new ImageData(file.getPath()));
        }
        // Built after the photos are in selectedImages, so the screen starts with both chosen;
        // setup() takes it from create through resume.
        pre = Robolectric.buildActivity(ActPre.class).setup().get();
    }

    /**
     * Returns the newest dialog: the name dialog normally, but the low-storage alert after
     * start(0).
     */
    private AlertDialog next() {
        shadowOf(pre).clickMenuItem(R.id.item_save);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The EditText is the first child of the AppCompat dialog's custom panel, where the dialog's
     * own view is placed; this only works once the dialog has been shown.
     */
    private static EditText name(AlertDialog dialog) {
        return (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertController delivers the button's action and the dismiss through a Handler, so the
        // main looper must run before isShowing or a started activity can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** NEXT, OK with the name, and the ActPro that opens. */
    private ActPro save(String videoName) {
        AlertDialog dialog = next();
        name(dialog).setText(videoName);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // getNextStartedActivity also removes the intent from the queue, and ActPro gets its
        // extras from that intent.
        ActPro pro = Robolectric.buildActivity(ActPro.class, shadowOf(pre).getNextStartedActivity()).setup().get();
        status = pro.findViewById(R.id.tv_video_status);
        return pro;
    }

    /**
     * Each call pops the oldest service started on the application and checks its class, so calls
     * must follow start order: SerCreatorIma, then SerVideoCre.
     */
    private static Intent started(Class<?> service) {
        Intent intent = shadowOf(MyApplication.getInstance()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Service> void run(Class<T> service, Intent intent) {
        // startCommand(0, 1) passes no flags and start id 1; the service is never destroyed here.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Up to 600 rounds of 50 ms, about 30 s. Each round runs main-looper work, such as progress
     * posted from worker threads, before the condition is checked again, and the final assert
     * fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean statusIs(String text) {
        return status.getText().toString().equals(text);
    }

    private static String exec(String... command) throws Exception {
        // stderr is merged into stdout and read to the end before waitFor, so the process can't
        // stall on a full pipe; a nonzero exit fails the test with the output as the message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /**
     * Each channel may differ by up to 39, leaving room for lossy video encoding; alpha is not
     * compared.
     */
    private static boolean near(int color, int rgb) {
        return Math.abs(Color.red(color) - Color.red(rgb)) < 40 && Math.abs(Color.green(color) - Color.green(rgb)) < 40
                && Math.abs(Color.blue(color) - Color.blue(rgb)) < 40;
    }

    @Test
    public void nameDialogPausesCancelPlaysOnOkSaves() throws Exception {
        start(1000);
        // Music data arrives after ActPre starts, so the test waits for it before saving.
        waitFor(() -> app.musicData != null);
        AlertDialog dialog = next();
        // Opening the name dialog pauses playback, and cancelling it resumes playback.
        assertTrue(pre.playbackTask.isPaused);
        assertTrue(name(dialog).getText().toString().startsWith("Video_name_"));
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(pre.playbackTask.isPaused);

        pre.setFrameResId(R.drawable.frame_green);
        // The spaces around the name are expected to be trimmed, giving the extra "clip" and the
        // file name clip.mp4.
        ActPro pro = save(" clip ");
        // The chosen frame is expected to be written to FileUtils.frameFile, 480 px wide.
        assertEquals(480, BitmapFactory.decodeFile(FileUtils.frameFile.getPath()).getWidth());
        started(SerCreatorIma.class);
        started(SerVideoCre.class);
        assertEquals("clip", pro.getIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("clip.mp4", ActPre.videoFileName);
        assertTrue(pre.isFinishing());
    }

    @Test
    public void videoHasPreviewTimingFrameAndMusicAndActProShowsIt() throws Exception {
        start(1000);
        pre.setFrameResId(R.drawable.frame_green);
        ActPro pro = save("clip");
        assertEquals("clip", ((TextView) pro.findViewById(R.id.tv_video_name)).getText().toString());
        // The image service's intent is held back, so video creation starts first and has to wait.
        Intent creator = started(SerCreatorIma.class);
        // SerVideoCre waits for the images, reporting its progress meanwhile.
        run(SerVideoCre.class, started(SerVideoCre.class));
        // 0% shows while the images are still missing; only then does image creation run.
        waitFor(() -> statusIs("0%"));
        run(SerCreatorIma.class, creator);
        File video = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "clip.mp4");
        // On success, ActPro's status becomes the saved file's path.
        waitFor(() -> statusIs(video.getPath()));
        assertEquals(100, ((ProgressBar) pro.findViewById(R.id.pb_video)).getProgress());

        // csv=p=0 prints bare values: one codec type per stream, then the format duration, so the
        // output reads video, audio, then a number of seconds on the last line.
        String probe = exec("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", video.getPath());
        assertTrue(probe, probe.contains("video\naudio\n"));
        // The video must last as long as the preview timeline, which is the seek bar's maximum
        // times MyApplication.frameDuration, within 0.05 s.
        float total = ((SeekBar) pre.findViewById(R.id.sbPlayTime)).getMax() * MyApplication.frameDuration;
        assertEquals(total, Float.parseFloat(probe.substring(probe.lastIndexOf('\n') + 1)), 0.05);
        // Tick 9 is still the first photo, from tick 30 the last image shows; the frame is laid over both.
        File pictures = new File(app.getCacheDir(), "tick%d.png");
        // select keeps frames 9 and 30, counted from 0. The comma is escaped for the filter
        // parser, and passthrough writes each kept frame once, as tick1.png and tick2.png.
        exec("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf", "select=eq(n\\,9)+eq(n\\,30)",
                "-fps_mode", "passthrough", pictures.getPath());
        int[] photos = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            Bitmap picture = BitmapFactory.decodeFile(String.format(pictures.getPath(), i + 1));
            // The centre pixel must show the photo, and the pixel 5 px from the left edge must
            // show the frame's colour, laid over both photos.
            assertTrue(near(picture.getPixel(240, 240), photos[i]));
            assertTrue(near(picture.getPixel(5, 240), 0x43A047));
        }
    }

    @Test
    public void actProShowsWhenSavingFails() throws Exception {
        start(1000);
        save("clip");
        Intent creator = started(SerCreatorIma.class);
        // Leaving the preview stops the creation, and the video with it.
        MyApplication.stopCreation = true;
        run(SerVideoCre.class, started(SerVideoCre.class));
        waitFor(() -> statusIs("Failure: stopped"));

        // The flag is static and stays set until it is cleared here, so it is reset before the
        // next runs.
        MyApplication.stopCreation = false;
        run(SerCreatorIma.class, creator);
        // Music pointing at a file that was never written makes video creation fail, and the error
        // text is expected to name that file.
        app.musicData = new SongInfo();
        app.musicData.path = new File(app.getCacheDir(), "gone.mp3").getPath();
        // Nothing was queued for this start, so a bare intent is built; it carries no name extra.
        run(SerVideoCre.class, new Intent(app, SerVideoCre.class));
        waitFor(() -> status.getText().toString().contains("gone.mp3"));
        // A failed run leaves no clip.mp4 behind.
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "clip.mp4").exists());
    }

    @Test
    public void lowStorageAlertGoesToSettingsOrCancels() throws Exception {
        // No free blocks, so saving shows the low-storage alert instead of the name dialog.
        start(0);
        AlertDialog alert = next();
        assertEquals("Low storage", ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        press(alert, AlertDialog.BUTTON_POSITIVE);
        // OK opens the internal storage settings.
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(pre).getNextStartedActivity().getAction());
        // The alert is opened again to test cancel, which leaves ActPre open and starts nothing.
        alert = next();
        press(alert, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(alert.isShowing());
        assertNull(shadowOf(pre).getNextStartedActivity());
        assertFalse(pre.isFinishing());
    }

    @Test
    public void withNoAdLoadedSavingStillWorks() throws Exception {
        start(1000);
        View ads = pre.findViewById(R.id.img_ads);
        // No ad ever loads in these tests, so the ads button stays hidden and clicking it starts
        // nothing.
        assertEquals(View.GONE, ads.getVisibility());
        ads.performClick();
        assertNull(shadowOf(pre).getNextStartedActivity());
        save("clip");
        // Here the images are made before video creation is taken, the reverse of the order in the
        // video test.
        run(SerCreatorIma.class, started(SerCreatorIma.class));
        // The queued video intent is checked but not run; the hand-built one below replaces it.
        started(SerVideoCre.class);
        // The gift ad hands on to startVideoService, which names the video by the "VideoName" extra.
        run(SerVideoCre.class, new Intent(app, SerVideoCre.class).putExtra("VideoName", "gift.mp4"));
        File video = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "gift.mp4");
        waitFor(() -> statusIs(video.getPath()));
        assertTrue(video.length() > 0);
    }
}
