/*
 * Runs the song-cutting activity under Robolectric against real audio. Before the class, ffmpeg
 * writes four sine tones to a temporary directory, and a fake media store provider lists them.
 * Each test opens the activity through open(), which drains the paused AsyncTask executor and the
 * main looper, so the song list has loaded before anything is asserted. Shadow metadata and media
 * player objects answer durations, titles and playback. Private fields are read by reflection, and
 * output clips are measured with ffprobe. setUp clears the static flags and registers the shadows
 * and provider again, so one test's changes don't leak into the next.
 */
package com.gardavia.photoslide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.TextView;

import com.gardavia.photoslide.activity.ActEditSong;
import com.gardavia.photoslide.activity.ActPre;
import com.gardavia.photoslide.view.RangeSeekBar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import image.montage.tovideo.music.mixer.R;

/** ActEditSong on a media store of real audio files. */
@RunWith(RobolectricTestRunner.class)
public class EditSongTest {
    // title, file, format, ms; Delta is WAV data in an .mp3 file, which a stream copy can't cut.
    static final String[][] SONGS = {{"Alpha", "alpha.mp3", "mp3", "5000"}, {"Beta", "beta.wav", "wav", "4000"},
            {"Delta", "delta.mp3", "wav", "3000"}, {"Gamma", "gamma.flac", "flac", "3000"}};
    /**
     * Column order of each row built in Media.query: id, title, file path, file name and duration
     * in ms.
     */
    static final String[] COLS = {"_id", "title", "_data", "_display_name", "duration"};
    /**
     * Created once for the whole class; the tones are not rewritten between tests.
     */
    static File dir;
    /**
     * When set, the provider lists nothing; setUp clears it.
     */
    static boolean empty;
    /**
     * AsyncTasks started by the activity wait here until runAll, so the tests decide when
     * background loading happens.
     */
    final PausedExecutorService tasks = new PausedExecutorService();
    /**
     * The controller of the most recent open(), used to pause and destroy that screen.
     */
    ActivityController<ActEditSong> screen;

    // Lists the songs; a look-up by _data finds none, so a clip is inserted.
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(COLS);
            // Rows are added only for a query without selection arguments, so any filtered look-up
            // gets an empty cursor.
            for (int i = 0; args == null && !empty && i < 4; i++) {
                c.addRow(new Object[]{i, SONGS[i][0], path(i), SONGS[i][1], SONGS[i][3]});
            }
            return c;
        }
        public String getType(Uri u) { return null; }
        /**
         * The uri comes back unchanged; the test reads the inserted values back from the shadow
         * resolver's record instead.
         */
        public Uri insert(Uri u, ContentValues v) { return u; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static String path(int i) {
        return new File(dir, SONGS[i][1]).getPath();
    }

    static String run(String... cmd) throws Exception {
        // Errors merge into the output, which is read in full before waitFor, so a full pipe can't
        // stall the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    @BeforeClass
    public static void makeSongs() throws Exception {
        dir = Files.createTempDirectory("songs").toFile();
        for (int i = 0; i < 4; i++) {
            // The tone's seconds are the first digit of the ms column ("5000" gives sine=d=5),
            // which works because every duration is a whole number of seconds under ten; -f takes
            // the format column, not the extension.
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=" + SONGS[i][3].charAt(0), "-f", SONGS[i][2], path(i));
        }
    }

    @Before
    public void setUp() {
        for (int i = 0; i < 4; i++) {
            // The shadow retriever answers duration and title only for paths registered this way.
            ShadowMediaMetadataRetriever.addMetadata(path(i), MediaMetadataRetriever.METADATA_KEY_DURATION, SONGS[i][3]);
            ShadowMediaMetadataRetriever.addMetadata(path(i), MediaMetadataRetriever.METADATA_KEY_TITLE, SONGS[i][0]);
        }
        empty = false;
        // Registered under the media authority, so the activity's MediaStore queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // Every player source reports 5000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // A successful add leaves this static true, and it would carry into later tests if not
        // reset here.
        ActEditSong.sEditing = false;
    }

    ActEditSong open() {
        // setup() runs create, start and resume; the loading tasks it queues then run in runAll,
        // and idle delivers their results.
        screen = Robolectric.buildActivity(ActEditSong.class).setup();
        ActEditSong a = screen.get();
        tasks.runAll();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times with 50 ms sleeps, about 15 s, idling the main looper so posted
     * results arrive; on timeout it returns quietly and the caller's assertion fails instead.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Reads a private field of ActEditSong; the unchecked cast gives whatever type the caller
     * assigns it to.
     */
    static <T> T field(ActEditSong a, String name) throws Exception {
        Field f = ActEditSong.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(a);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(ActEditSong a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void touch(View v, float... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first point is a down, the last an up and any between are moves, so two points
            // make no move; event times are the indices in ms and y is always 10.
            int action = i == 0 ? 0 : i == xs.length - 1 ? 1 : 2; // down, up, move
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xs[i], 10, 0));
        }
        idle();
    }

    static RecyclerView list(ActEditSong a) {
        RecyclerView rv = a.findViewById(R.id.rvMusicList);
        // A fixed 320 × 800 layout makes the adapter bind its rows, so getChildAt finds them.
        rv.measure(0, 0);
        rv.layout(0, 0, 320, 800);
        return rv;
    }

    static void tapRow(ActEditSong a, int i) {
        list(a).getChildAt(i).performClick();
        idle();
    }

    static SearchView search(ActEditSong a) {
        return (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    static double seconds(String path) throws Exception {
        // ffprobe prints only the container duration in seconds, which is parsed directly.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
    }

    @Test
    public void listLoadsFirstSongAndEmptyListJustCloses() {
        ActEditSong a = open();
        assertEquals(4, list(a).getAdapter().getItemCount());
        assertEquals("Alpha", text(a, R.id.tv_name_song));
        RangeSeekBar bar = a.findViewById(R.id.rangeSeekbar);
        // The first song loads with its whole 0–5000 ms range selected.
        assertEquals("0-5000", bar.getSelectedMinValue() + "-" + bar.getSelectedMaxValue());

        empty = true;
        ActEditSong none = open();
        assertEquals(0, list(none).getAdapter().getItemCount());
        click(none, R.id.tv_add_music);
        assertTrue(none.isFinishing());
    }

    @Test
    public void searchFiltersAndTapSelectsThatSong() throws Exception {
        ActEditSong a = open();
        // Only Gamma contains "mm", so row 0 of the filtered list is song index 3 of the full
        // list.
        search(a).setQuery("mm", false);
        assertEquals(1, list(a).getAdapter().getItemCount());
        tapRow(a, 0);
        assertEquals(3, (int) field(a, "currentIndex"));
        assertEquals("Gamma", text(a, R.id.tv_name_song));
    }

    @Test
    public void tapPreviewsUntilRangeEndAndPlayResumesFromRangeStart() throws Exception {
        ActEditSong a = open();
        tapRow(a, 1);
        MediaPlayer player = field(a, "previewPlayer");
        assertTrue(player.isPlaying());
        // Dragging the start thumb to the middle restarts the preview there.
        RangeSeekBar bar = a.findViewById(R.id.rangeSeekbar);
        // The down at x 0 takes the min thumb, which sits there, and the up at mid-width moves it;
        // Beta's 4000 ms range puts that near 2000, with slack for the thumb margins.
        touch(bar, 0, bar.getWidth() / 2f);
        int start = bar.getSelectedMinValue();
        assertEquals(2000, start, 200);
        assertEquals(start, player.getCurrentPosition(), 50);
        // The clock moves 4500 - start ms, 500 ms beyond the range end at 4000, so the preview
        // must have stopped there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500 - start));
        assertFalse(player.isPlaying());
        assertEquals(4000, player.getCurrentPosition(), 150);

        // Play restarts from the range start, and a second press pauses.
        click(a, R.id.iv_play);
        assertTrue(player.isPlaying());
        assertEquals(start, player.getCurrentPosition(), 50);
        click(a, R.id.iv_play);
        assertFalse(player.isPlaying());
        screen.pause().stop().destroy();
        // Destroying the screen releases the preview player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void unreadableSongIsReportedAndNotPlayed() throws Exception {
        ActEditSong a = open();
        // These are registered after open, so only later plays of Alpha and Beta fail to set their
        // data source; Delta still plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path(0)), new IOException());
        ShadowMediaPlayer.addException(DataSource.toDataSource(path(1)), new IOException());
        // Play on the loaded song, then a tap that previews the next one.
        click(a, R.id.iv_play);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(field(a, "previewPlayer"));
        tapRow(a, 1);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertNull(field(a, "previewPlayer"));
        assertFalse((boolean) field(a, "previewPlaying"));
        tapRow(a, 2);
        assertTrue(((MediaPlayer) field(a, "previewPlayer")).isPlaying());
    }

    @Test
    public void addCutsTheRangeAndHandsTheClipToThePreview() throws Exception {
        // Opened from the preview's music dialog, as the app does.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ActPre> pre = Robolectric.buildActivity(ActPre.class).setup();
        pre.get().findViewById(R.id.img_edit_music).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ca_cut_music).performClick();
        // The intent the preview started is reused, so ActEditSong gets the same extras as in the
        // app.
        Intent cut = shadowOf(pre.get()).getNextStartedActivityForResult().intent;
        ActEditSong a = Robolectric.buildActivity(ActEditSong.class, cut).setup().get();
        // Background loading is drained by hand because this screen was not opened through open().
        tasks.runAll();
        idle();
        RangeSeekBar bar = a.findViewById(R.id.rangeSeekbar);
        bar.setSelectedMinValue(1000);
        bar.setSelectedMaxValue(3500);
        click(a, R.id.tv_add_music);
        // Cutting does real work, so the test waits for the screen to finish.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(ActEditSong.sEditing);
        String clip = MyApplication.getInstance().musicData.path;
        assertEquals("Alpha", MyApplication.getInstance().musicData.title);
        assertEquals(2.0, seconds(clip), 0.1);
        // The clip the activity inserted into the media store is the same file that became the
        // music.
        assertEquals(clip, shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_data"));
        // Back in the preview, the clip is its music.
        pre.pause();
        // The result is delivered between pause and resume, the way a returning activity sees it.
        shadowOf(pre.get()).receiveResult(cut, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        pre.resume();
        assertEquals("Alpha", text(pre.get(), R.id.txt_music));
        MediaPlayer music = ReflectionHelpers.getField(pre.get(), "previewPlayer");
        assertEquals(DataSource.toDataSource(clip), shadowOf(music).getDataSource());
    }

    @Test
    public void waveformEditorPartsDoNothingWithoutSoundFile() throws Exception {
        ActEditSong a = open();
        // Play, rewind and forward, a D-pad press and a drag on the end marker, and a drag on the
        // waveform all come while no sound file is loaded.
        for (int id : new int[]{R.id.play, R.id.rew, R.id.ffwd}) {
            click(a, id);
        }
        View marker = a.findViewById(R.id.endmarker);
        marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        touch(marker, 0, 40, 40);
        touch(a.findViewById(R.id.waveform), 50, 10, 10);
        // A second of clock time lets any posted updates run before the test checks that nothing
        // changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse((boolean) field(a, "playing"));
        assertEquals(0, (int) field(a, "endPos"));
        assertEquals("", text(a, R.id.endtext));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void errorOkBackAndUpAllLeaveCancelled() throws Exception {
        ActEditSong a = open();
        // The app never sets the editor's player; with one but no sound file, play fails.
        Field player = ActEditSong.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(a, new MediaPlayer());
        // Space plays; with a player but no sound file, this shows an error dialog, and its OK
        // button closes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ActEditSong back = open();
        // Back and the toolbar's up button are the other two ways out; all three must end
        // cancelled.
        back.onBackPressed();
        ActEditSong up = open();
        shadowOf(up).clickMenuItem(android.R.id.home);
        for (ActEditSong s : new ActEditSong[]{a, back, up}) {
            assertTrue(s.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        }
    }

    @Test
    public void shortRangeAndFlacExportNothing() {
        ActEditSong a = open();
        RangeSeekBar bar = a.findViewById(R.id.rangeSeekbar);
        // A 700 ms selection, 1200–1900, is refused with the "failed" toast.
        bar.setSelectedMaxValue(1900);
        bar.setSelectedMinValue(1200);
        click(a, R.id.tv_add_music);
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        // Gamma is FLAC, which add refuses with its own toast; no dialog appears and the screen
        // stays open.
        tapRow(a, 3);
        click(a, R.id.tv_add_music);
        assertEquals("not_support_this_file", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void failedCutIsReportedAndRetryReencodes() throws Exception {
        ActEditSong a = open();
        // On Delta the first add fails with a toast, and the second returns the whole 3 s tone.
        tapRow(a, 2);
        click(a, R.id.tv_add_music);
        await(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("failed"));
        assertFalse(a.isFinishing());
        click(a, R.id.tv_add_music);
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3.0, seconds(MyApplication.getInstance().musicData.path), 0.1);
    }

    @Test
    public void nextAndPreviousStayAtTheEnds() throws Exception {
        ActEditSong a = open();
        // Previous at the first song stays there, and four nexts from index 0 stop at the last
        // song, index 3.
        click(a, R.id.iv_previous);
        assertEquals("Alpha", text(a, R.id.tv_name_song));
        for (int i = 0; i < 4; i++) {
            click(a, R.id.iv_next);
        }
        assertEquals(3, (int) field(a, "currentIndex"));
        assertEquals("Gamma", text(a, R.id.tv_name_song));
    }
}
