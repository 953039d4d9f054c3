/*
 * Lists the device's music from the media store, lets the user preview a chosen millisecond range
 * of a song on a RangeSeekBar, and cuts that range into an mp3 with ffmpeg when the add-music
 * button is pressed. The activity also drives a waveform editor: scroll, fling and marker
 * callbacks change shared pixel state (scrollOffset, targetScrollOffset, startPos, endPos,
 * flingVelocity), and updatePlayback turns that state into a playhead, an eased scroll position
 * and marker layouts. onCreate has to run first, because it binds the views, registers the
 * activity as their listener, starts LoadSongTask and posts updateTask. Static helpers take the
 * activity as a parameter and work on its package-private fields.
 */
package com.gardavia.photoslide.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.audio.soundfile.SoundFile;
import com.google.android.gms.ads.AdView;
import com.videolib.libffmpeg.FfmpegRunner;
import com.videolib.libffmpeg.FileUtil;
import com.gardavia.photoslide.MyApplication;
import com.gardavia.photoslide.model.SongInfo;
import com.gardavia.photoslide.util.AdsUtils;
import com.gardavia.photoslide.util.MediaDurationUtil;
import com.gardavia.photoslide.util.ScrollListener;
import com.gardavia.photoslide.util.SongMetadata;
import com.gardavia.photoslide.view.MarkerListener;
import com.gardavia.photoslide.view.MarkerView;
import com.gardavia.photoslide.view.RangeSeekBar;
import com.gardavia.photoslide.view.WaveformListener;
import com.gardavia.photoslide.view.WaveformView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import image.montage.tovideo.music.mixer.R;

/**
 * The activity is its own search, click, scroll, marker and waveform listener, so views register
 * `this`. Waveform and marker positions are in waveform pixels, while the play window and the
 * RangeSeekBar values are in milliseconds.
 */
public class ActEditSong extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ScrollListener, MarkerListener, WaveformListener {

    public static boolean sEditing;
    long loadingLastUpdateTime;
    /**
     * Marker insets and offsets are screen pixels, worked out from the display density in onCreate
     * and used only to place the two markers in updatePlayback.
     */
    private int mMarkerBottomOffset;
    private int mMarkerLeftInset;
    private int mMarkerRightInset;
    private int mMarkerTopOffset;
    /**
     * Upper bound in waveform pixels for every position and scroll value. It stays 0 unless a
     * sound file is attached, and then clampOffset forces every position to 0.
     */
    int mMaxPos;
    ArrayList songList;
    RecyclerView songRecycler;
    /**
     * scrollOffset is the current left edge of the waveform view, and targetScrollOffset is the
     * value updatePlayback eases it toward when there is no fling.
     */
    int scrollOffset;
    int targetScrollOffset;
    private ImageButton playButton;
    /**
     * Play window in milliseconds. playSeekBase is added to the player's reported position; it is
     * non-zero only when the player was given a byte subset of the file, whose time zero is
     * playStartPos.
     */
    int playEndPos;
    int playStartPos;
    int playSeekBase;
    MediaPlayer player;
    private String tempFilePath;
    private Uri tempUri;
    private ImageButton rewButton;
    private SoundFile soundFile;
    MarkerView startMarker;
    /**
     * Start of the selection in waveform pixels, kept within 0..mMaxPos by clampOffset.
     */
    int startPos;
    TextView startText;
    ProgressDialog progressDialog;
    private FfmpegRunner ffmpegRunner;
    boolean exportFinished;
    private SearchView searchView;
    boolean startMarkerVisible;
    private TextView tv_add_music;
    ImageView playIcon;
    TextView songNameText;
    private ImageView nextButton;
    private ImageView prevButton;
    private AdsUtils adsUtils;
    private AdView adView;
    /**
     * Drag state: dragX is the touch x at the start of the gesture, and the *DragStart fields hold
     * the positions the move handlers add the finger's offset to.
     */
    private boolean dragging;
    private int endDragStart;
    private int scrollDragStart;
    private int startDragStart;
    private float dragX;
    private long dragStartTime;
    WaveformView waveform;
    private int viewWidth;
    ImageButton zoomInButton;
    ImageButton zoomOutButton;
    SongInfo currentSong;
    private Toolbar toolbar;
    RangeSeekBar rangeSeekBar;
    int currentIndex;
    int clipSeconds;
    SongAdapter songAdapter;
    private boolean mCanSeekAccurately;
    private float mDensity;
    MarkerView endMarker;
    /**
     * End of the selection in waveform pixels. The marker handlers keep it at or after startPos in
     * most paths.
     */
    int endPos;
    TextView endText;
    boolean endMarkerVisible;
    private ImageButton ffwdButton;
    File tempFile;
    /**
     * Scroll speed left by a fling. updatePlayback moves by a thirtieth of it per call and moves
     * it 80 closer to zero each time.
     */
    private int flingVelocity;
    Handler handler;
    boolean playing;
    private boolean markerMoving;
    int mLastDisplayedEndPos;
    int mLastDisplayedStartPos;
    boolean mLoadedFile;
    /**
     * Absolute path of the mp3 most recently requested by exportClip.
     */
    String outputPath = null;
    private boolean cutInProgress = false;
    boolean releasePlayerOnBack = false;
    private View.OnClickListener ffwdListener = new FfwdClickListener(this);
    String songPath = "record";
    private View.OnClickListener stepListener = new SkipClickListener(this);
    private View.OnClickListener seekListener = new SeekClickListener(this);
    private View.OnClickListener playListener = new PlayClickListener(this);
    private View.OnClickListener rewListener = new RewClickListener(this);
    /**
     * Player for song previews, separate from the editor's `player`. selectSong creates it; a song
     * change, onDestroy and preparation failures release it.
     */
    MediaPlayer previewPlayer = null;
    private TextWatcher timeWatcher = new TimeTextWatcher(this);
    Runnable updateTask = new UpdateRunnable(this);
    private View.OnClickListener markStartListener = new MarkStartClickListener(this);
    private View.OnClickListener markEndListener = new MarkEndClickListener(this);
    String searchQuery = "";
    /**
     * When true, exportClip re-encodes even mp3 input instead of copying the stream.
     */
    boolean forceReencode = false;
    boolean previewPlaying = false;
    /**
     * Set in onPause when a running preview was paused, and cleared in onResume and when
     * selectSong runs in preview mode. The play button passes it to selectSong as the preview
     * flag.
     */
    private boolean isPrePlayerPause = false;

    // Reads all music entries with a file path from the media store.
    static ArrayList loadSongs(ActEditSong song) {
        ArrayList list = new ArrayList<>();
        // Only rows with is_music set are read, sorted by title. The five projected columns are
        // looked up by name below.
        Cursor cursor = song.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "title", "_data", "_display_name", "duration"}, "is_music != 0", null, "title ASC");
        // A null cursor gives an empty list instead of an exception.
        if (cursor == null) {
            return list;
        }
        int idColumn = cursor.getColumnIndex("_id");
        int titleColumn = cursor.getColumnIndex("title");
        int displayNameColumn = cursor.getColumnIndex("_display_name");
        int dataColumn = cursor.getColumnIndex("_data");
        int durationColumn = cursor.getColumnIndex("duration");
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            // Rows whose _data path is null or empty are skipped, so list indexes need not match
            // cursor positions.
            if (!TextUtils.isEmpty(path)) {
                SongInfo songInfo = new SongInfo();
                songInfo.id = cursor.getLong(idColumn);
                songInfo.title = cursor.getString(titleColumn);
                songInfo.path = path;
                songInfo.duration = cursor.getLong(durationColumn);
                songInfo.displayName = cursor.getString(displayNameColumn);
                list.add(songInfo);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Builds the song adapter over whatever songList holds at this moment, passing the activity in
     * several roles, and shows it as a vertical list.
     */
    static void setupAdapter(ActEditSong song) {
        song.songAdapter = new SongAdapter(song, song, song.songList, song);
        song.songRecycler.setLayoutManager(new LinearLayoutManager(song.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        song.songRecycler.setItemAnimator(new DefaultItemAnimator());
        song.songRecycler.setAdapter(song.songAdapter);
    }

    /**
     * Points the editor at songPath. The range bar covers 0 to the file's duration, fully
     * selected. The duration passes through String.valueOf and Integer.parseInt, so a value past
     * the int range throws NumberFormatException.
     */
    static void loadSelectedSong(ActEditSong song) {
        song.tempFile = new File(song.songPath);
        SongMetadata metadata = new SongMetadata(song, song.songPath);
        song.rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(MediaDurationUtil.getDuration(song.songPath))));
        song.rangeSeekBar.setSelectedMinValue(0);
        song.rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(MediaDurationUtil.getDuration(song.songPath))));
        song.loadingLastUpdateTime = System.currentTimeMillis();
        song.mLoadedFile = true;
        song.songNameText.setText(metadata.title);
    }

    // Updates the media store entry for the file, or inserts one and asks the scanner to pick it up.
    static boolean addToMediaStore(Context context, String path, String title) {
        boolean added;
        // A path that does not exist returns false and leaves the media store untouched.
        if (!new File(path).exists()) {
            added = false;
        } else {
            ContentValues values = new ContentValues();
            values.put("mime_type", "audio/*");
            values.put("title", title);
            values.put("artist", "Artist");
            values.put("album", "Album");
            values.put("is_music", true);
            values.put("_data", path);
            // The duration comes from FileUtil. artist and album are fixed placeholder strings.
            values.put("duration", FileUtil.getDuration(path));
            ContentResolver contentResolver = context.getContentResolver();
            // Looks for an existing row with the same _data path. If one is found it is updated in
            // place, so the same file never gets a second row from here.
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                    new String[]{path}, null);
            if (cursor != null && cursor.getCount() > 0) {
                contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data = ?",
                        new String[]{path});
                cursor.close();
                added = true;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // With no matching row, the values are inserted and a scan-file broadcast is sent
                // with the new row's Uri as data. Both branches return true whatever the update or
                // insert reports.
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)));
                added = true;
            }
        }
        return added;
    }

    static boolean renameFile(File from, File to) {
        // Short-circuit order means renameTo is tried only after the source's folder and the
        // source itself are found, and the result is File.renameTo's own success flag.
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }

    static void updateZoomButtons(ActEditSong song) {
        // Each zoom button is enabled only while the waveform reports room to zoom that way.
        song.zoomInButton.setEnabled(song.waveform.canZoomIn());
        song.zoomOutButton.setEnabled(song.waveform.canZoomOut());
    }

    private boolean hasSongs() {
        // Guards every click handler that indexes songList.
        return this.songList != null && this.songList.size() > 0;
    }

    // Cuts the selected range of the current song into a new mp3 file with ffmpeg.
    private void exportClip(String savePath) {
        // The output name is savePath with "1" appended, so "temp" gives temp1.mp3 in
        // FileUtil.audioDir, and any earlier file of that name is deleted first.
        String fileName = savePath + "1";
        FileUtil.audioDir.mkdirs();
        File outputFile = new File(FileUtil.audioDir, fileName + ".mp3");
        if (outputFile.exists()) {
            FileUtil.deletePath(outputFile);
        }
        outputPath = outputFile.getAbsolutePath();
        // Range values are milliseconds, and integer division drops fractions. For example,
        // 12500..45900 gives startSec 12 and clipSeconds 33, so up to a second of the selection
        // can be lost at each end.
        int start = this.rangeSeekBar.getSelectedMinValue();
        int end = this.rangeSeekBar.getSelectedMaxValue();
        int startSec = start / 1000;
        clipSeconds = (end - start) / 1000;
        // The input is the song at currentIndex, not songPath.
        String inputPath = ((SongInfo) songList.get(currentIndex)).path;
        // A clip shorter than one whole second skips ffmpeg and falls through to the "failed"
        // toast.
        if (clipSeconds > 0) {
            String[] command;
            if (inputPath.toLowerCase().contains(".mp3") && !forceReencode) {
                // mp3 input is copied without re-encoding
                command = new String[]{"-i", inputPath, "-ss", "" + startSec, "-t", String.valueOf(clipSeconds),
                        "-map", "0:a", "-c", "copy", outputPath};
            } else {
                // Here ffmpeg decodes and re-encodes, choosing the output format from the .mp3
                // extension.
                command = new String[]{"-i", inputPath, "-ss", "" + startSec, "-t", String.valueOf(clipSeconds),
                        outputPath};
            }
            // The dialog is modal and cannot be cancelled by the user. It is passed to no one but
            // stays in the field for the callback's use.
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setTitle(" ");
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            try {
                // A successful hand-off returns at once. If execute throws, the dialog is
                // dismissed and the failure toast below is shown.
                this.ffmpegRunner.execute(command, new FfmpegCallback(this));
                return;
            } catch (Exception e) {
                this.progressDialog.dismiss();
            }
        }
        Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seach_view, menu);
        // The search action's view sends its text events back to this activity.
        this.searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        this.searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is left to the default handling, since filtering already happens on each
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the list on every keystroke. Text typed before the adapter exists is ignored.
        if (this.songAdapter != null) {
            this.songAdapter.listFilter(newText);
        }
        return false;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The editor player and sound file start empty. Playback and marker state are built from
        // scratch each time the activity is created.
        this.tempFilePath = null;
        this.tempUri = null;
        this.player = null;
        this.playing = false;
        this.soundFile = null;
        this.markerMoving = false;
        this.handler = new Handler();
        setContentView(R.layout.mus_add_act);
        adView = (AdView) findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.loadBanner(adView);
        this.songRecycler = (RecyclerView) findViewById(R.id.rvMusicList);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.mDensity = metrics.density;
        // Density turns fixed dp sizes into pixels. With a density of 2.0 the left inset is 92 px,
        // the right inset 96 px, and the top and bottom offsets 20 px each.
        this.mMarkerLeftInset = (int) (46.0f * this.mDensity);
        this.mMarkerRightInset = (int) (48.0f * this.mDensity);
        this.mMarkerTopOffset = (int) (this.mDensity * 10.0f);
        this.mMarkerBottomOffset = (int) (this.mDensity * 10.0f);
        this.startText = (TextView) findViewById(R.id.starttext);
        this.startText.addTextChangedListener(this.timeWatcher);
        this.endText = (TextView) findViewById(R.id.endtext);
        this.endText.addTextChangedListener(this.timeWatcher);
        this.playButton = (ImageButton) findViewById(R.id.play);
        this.playButton.setOnClickListener(this.playListener);
        this.tv_add_music = (TextView) findViewById(R.id.tv_add_music);
        this.tv_add_music.setOnClickListener(this);
        this.rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekbar);
        this.ffmpegRunner = FfmpegRunner.getInstance(getApplicationContext());
        this.playIcon = (ImageView) findViewById(R.id.iv_play);
        playIcon.setOnClickListener(this);
        this.songNameText = (TextView) findViewById(R.id.tv_name_song);
        this.nextButton = (ImageView) findViewById(R.id.iv_next);
        this.nextButton.setOnClickListener(this);
        this.prevButton = (ImageView) findViewById(R.id.iv_previous);
        this.prevButton.setOnClickListener(this);
        this.rewButton = (ImageButton) findViewById(R.id.rew);
        rewButton.setOnClickListener(this.rewListener);
        this.ffwdButton = (ImageButton) findViewById(R.id.ffwd);
        ffwdButton.setOnClickListener(this.ffwdListener);
        // Sets the play button to its stopped look, since playing was just cleared.
        updatePlayButton();
        this.waveform = (WaveformView) findViewById(R.id.waveform);
        this.waveform.setListener(this);
        // Without a sound file, mMaxPos is 0, so every marker and scroll position clamps to 0.
        this.mMaxPos = 0;
        this.mLastDisplayedStartPos = -1;
        this.mLastDisplayedEndPos = -1;
        if (this.soundFile != null) {
            this.waveform.setSoundFile(this.soundFile);
            // apply the screen density to the waveform and its timecode text
            this.waveform.cachedHeights = null;
            this.waveform.density = this.mDensity;
            this.waveform.timecodePaint.setTextSize((int) (this.mDensity * 12.0f));
            this.waveform.invalidate();
            this.mMaxPos = this.waveform.maxPos();
        }
        this.startMarker = (MarkerView) findViewById(R.id.startmarker);
        this.startMarker.setListener(this);
        // Markers start fully opaque with their visible flags true, matching the hide/show
        // bookkeeping in updatePlayback.
        this.startMarker.setAlpha(255);
        this.startMarker.setFocusable(true);
        this.startMarker.setFocusableInTouchMode(true);
        this.startMarkerVisible = true;
        this.endMarker = (MarkerView) findViewById(R.id.endmarker);
        this.endMarker.setListener(this);
        this.endMarker.setAlpha(255);
        this.endMarker.setFocusable(true);
        this.endMarker.setFocusableInTouchMode(true);
        this.endMarkerVisible = true;
        // Lays out the markers once at their starting positions before any song is loaded.
        updatePlayback();
        setSupportActionBar(this.toolbar);
        new LoadSongTask(this).execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The first run of updateTask is delayed by 100 ms.
        this.handler.postDelayed(this.updateTask, 100L);
        MyApplication.currentScreen = 6;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home arrow goes through onBackPressed, so it sets the same cancelled result
                // as the back key.
                onBackPressed();
                break;
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        // The editor player is stopped only if it is playing and then only dereferenced, while the
        // preview player is released.
        if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
        }
        this.player = null;
        if (this.previewPlayer != null) {
            this.previewPlayer.release();
            this.previewPlayer = null;
        }
        if (this.tempFilePath != null) {
            try {
                File file = new File(this.tempFilePath);
                // A failed delete of the temporary file shows the error dialog, and its media
                // store row is then removed through tempUri.
                if (!file.delete()) {
                    showError(new Exception(), R.string.delete_tmp_error);
                }
                getContentResolver().delete(this.tempUri, null, null);
            } catch (Exception ex) {
                showError(ex, R.string.delete_tmp_error);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                // Space toggles playback from the start marker, since startPlayback stops if
                // already playing.
                startPlayback(startPos);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onWaveformLayout() {
        // The width is saved for centring maths. Refreshes run only while a scroll animation is
        // pending without a marker nudge, while playing, or while a fling is left.
        this.viewWidth = this.waveform.getMeasuredWidth();
        if (this.targetScrollOffset != this.scrollOffset && !this.markerMoving) {
            updatePlayback();
        } else if (this.playing) {
            updatePlayback();
        } else if (this.flingVelocity != 0) {
            updatePlayback();
        }
    }

    @Override
    public final void onScrollStart(float scrollX) {
        this.dragging = true;
        // Saves the touch point and offset so moves are measured from the gesture's start, and
        // cancels any fling in progress.
        this.dragX = scrollX;
        this.scrollDragStart = this.scrollOffset;
        this.flingVelocity = 0;
        this.dragStartTime = System.currentTimeMillis();
    }

    @Override
    public final void onScrollMove(float scrollX) {
        // Moving the finger left scrolls right. Starting at offset 1000 with dragX 300, a finger
        // at 250 gives offset 1050, clamped to 0..mMaxPos.
        this.scrollOffset = clampOffset((int) (this.scrollDragStart + (this.dragX - scrollX)));
        updatePlayback();
    }

    @Override
    public final void onScrollEnd() {
        this.dragging = false;
        this.targetScrollOffset = this.scrollOffset;
        // Gestures of 300 ms or more count as scrolls; shorter ones are treated as taps below.
        if (System.currentTimeMillis() - this.dragStartTime >= 300) {
            return;
        }
        if (this.playing) {
            // While playing, a tap inside the play window seeks there. The seek subtracts
            // playSeekBase because a subset player counts from playStartPos, and a tap outside the
            // window stops playback.
            int playPos = this.waveform.pixelsToMillisecs((int) (this.dragX + this.scrollOffset));
            if (playPos < this.playStartPos || playPos >= this.playEndPos) {
                stopPlayback();
                return;
            } else {
                this.player.seekTo(playPos - this.playSeekBase);
                return;
            }
        }
        // When not playing, a tap starts playback from the tapped waveform pixel.
        startPlayback((int) (this.scrollOffset + this.dragX));
    }

    @Override
    public final void onScrollFling(float flingDX) {
        this.dragging = false;
        this.targetScrollOffset = this.scrollOffset;
        // The sign is flipped so a positive velocity moves scrollOffset forward, and
        // updatePlayback then plays the fling out.
        this.flingVelocity = (int) (-flingDX);
        updatePlayback();
    }

    @Override
    public final void onMarkerDragStart(float dx) {
        this.dragging = true;
        this.dragX = dx;
        // Both marker positions are saved so dragging the start marker can shift the whole
        // selection.
        this.startDragStart = this.startPos;
        this.endDragStart = this.endPos;
    }

    @Override
    public final void onMarkerMove(MarkerView marker, float dx) {
        float d = dx - this.dragX;
        if (marker == this.startMarker) {
            // Dragging the start marker moves both ends by the same amount, for example 100..400
            // moved by 50 becomes 150..450. Each end is clamped on its own, so the selection
            // shrinks at the edges.
            this.startPos = clampOffset((int) (this.startDragStart + d));
            this.endPos = clampOffset((int) (this.endDragStart + d));
        } else {
            this.endPos = clampOffset((int) (this.endDragStart + d));
            // The end marker can be dragged only as far back as the start marker.
            if (this.endPos < this.startPos) {
                this.endPos = this.startPos;
            }
        }
        updatePlayback();
    }

    @Override
    public final void onMarkerRelease(MarkerView marker) {
        this.dragging = false;
        if (marker == this.startMarker) {
            // Letting go centres the view on the marker that was dragged.
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @Override
    public final void onMarkerNudgeBack(MarkerView marker, int steps) {
        this.markerMoving = true;
        if (marker == this.startMarker) {
            // delta keeps the old start so the end moves by the distance the start really moved.
            // With start 5 and 10 steps, start becomes 0 and the end moves back 5.
            int delta = this.startPos;
            this.startPos = clampOffset(this.startPos - steps);
            this.endPos = clampOffset(this.endPos - (delta - this.startPos));
            scrollToStartMarker();
        }
        if (marker == this.endMarker) {
            // When both markers touch, nudging the end marker back pushes the start back with it.
            // Otherwise only the end moves.
            if (this.endPos == this.startPos) {
                this.startPos = clampOffset(this.startPos - steps);
                this.endPos = this.startPos;
            } else {
                this.endPos = clampOffset(this.endPos - steps);
            }
            scrollToEndMarker();
        }
        updatePlayback();
    }

    @Override
    public final void onMarkerNudgeForward(MarkerView marker, int steps) {
        this.markerMoving = true;
        if (marker == this.startMarker) {
            // The start moves forward capped at mMaxPos, and the end follows by the same real
            // distance, also capped.
            int delta = this.startPos;
            this.startPos += steps;
            if (this.startPos > this.mMaxPos) {
                this.startPos = this.mMaxPos;
            }
            this.endPos = (this.startPos - delta) + this.endPos;
            if (this.endPos > this.mMaxPos) {
                this.endPos = this.mMaxPos;
            }
            scrollToStartMarker();
        }
        if (marker == this.endMarker) {
            // Only the end moves forward here, capped at mMaxPos.
            this.endPos += steps;
            if (this.endPos > this.mMaxPos) {
                this.endPos = this.mMaxPos;
            }
            scrollToEndMarker();
        }
        updatePlayback();
    }

    @Override
    public final void onScrollStopped() {
        // Clearing markerMoving lets onWaveformLayout start scroll-driven refreshes again.
        this.markerMoving = false;
        updatePlayback();
    }

    @Override
    public final void onMarkerTap(MarkerView marker) {
        this.markerMoving = false;
        if (marker == this.startMarker) {
            // Sets the scroll target so the tapped marker is centred, then posts ScrollTask after
            // 100 ms.
            this.clampScroll(this.startPos - this.viewWidth / 2);
        } else {
            this.clampScroll(this.endPos - this.viewWidth / 2);
        }

        this.handler.postDelayed(new ScrollTask(this), 100L);
    }

    // Advances playback, scrolling and fling state, then lays out the waveform and both markers.
    final synchronized void updatePlayback() {
        // The playhead in milliseconds is the player position plus playSeekBase. It is drawn as a
        // pixel, the scroll target follows it to keep it centred, and playback stops once it
        // reaches playEndPos.
        if (this.playing) {
            int nowMs = this.player.getCurrentPosition() + this.playSeekBase;
            int nowPixels = this.waveform.millisecsToPixels(nowMs);
            this.waveform.setPlayback(nowPixels);
            this.clampScroll(nowPixels - this.viewWidth / 2);
            if (nowMs >= this.playEndPos) {
                stopPlayback();
            }
        }

        // While the finger is down, the scroll handlers set scrollOffset directly and nothing is
        // animated here.
        if (!this.dragging) {
            int offsetDelta;
            if (this.flingVelocity != 0) {
                // Fling decay example: velocity 300 moves 10 px and drops to 220, then 7 px and
                // 140, then 4 px and 60, then 2 px and stops, because 60 lies within ±80.
                offsetDelta = this.flingVelocity / 30;
                if (this.flingVelocity > 80) {
                    this.flingVelocity -= 80;
                } else if (this.flingVelocity < -80) {
                    this.flingVelocity += 80;
                } else {
                    this.flingVelocity = 0;
                }
                this.scrollOffset += offsetDelta;
                // Hitting either limit stops the fling. The right limit keeps the view centre no
                // further than mMaxPos.
                if (this.scrollOffset + this.viewWidth / 2 > this.mMaxPos) {
                    this.scrollOffset = this.mMaxPos - this.viewWidth / 2;
                    this.flingVelocity = 0;
                }

                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                    this.flingVelocity = 0;
                }

                // The target is kept in step so the easing branch does not pull back after the
                // fling ends.
                this.targetScrollOffset = this.scrollOffset;
            } else {
                // Easing moves a tenth of the remaining distance, at least 1 px. A gap of 250
                // moves 25, 7 moves 1, and -35 moves -3, since int division truncates toward zero.
                offsetDelta = this.targetScrollOffset - this.scrollOffset;
                int step;
                if (offsetDelta > 10) {
                    step = offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    step = 1;
                } else if (offsetDelta < -10) {
                    step = offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    step = -1;
                } else {
                    step = 0;
                }

                this.scrollOffset += step;
            }
        }

        this.waveform.setParameters(this.startPos, this.endPos, this.scrollOffset);
        this.waveform.invalidate();
        // Accessibility text names each marker with its time in seconds.
        this.startMarker.setContentDescription(this.getResources().getText(R.string.start_marker) + " " + this.formatTime(this.startPos));
        this.endMarker.setContentDescription(this.getResources().getText(R.string.end_marker) + " " + this.formatTime(this.endPos));
        // The start marker's left edge sits mMarkerLeftInset left of startPos on screen. Once it
        // is fully off the left side it is made transparent and pinned at x 0, and when it comes
        // back StartMarkerTask is posted to run at once.
        int startX = this.startPos - this.scrollOffset - this.mMarkerLeftInset;
        if (this.startMarker.getWidth() + startX < 0) {
            if (this.startMarkerVisible) {
                this.startMarker.setAlpha(0);
                this.startMarkerVisible = false;
            }

            startX = 0;
        } else if (!this.startMarkerVisible) {
            this.handler.postDelayed(new StartMarkerTask(this), 0L);
        }

        // The end marker is right-aligned, its right edge mMarkerRightInset past endPos, with the
        // same hide and show rule as the start marker.
        int endX = this.endPos - this.scrollOffset - this.endMarker.getWidth() + this.mMarkerRightInset;
        if (this.endMarker.getWidth() + endX < 0) {
            if (this.endMarkerVisible) {
                this.endMarker.setAlpha(0);
                this.endMarkerVisible = false;
            }

            endX = 0;
        } else if (!this.endMarkerVisible) {
            this.handler.postDelayed(new EndMarkerTask(this), 0L);
        }

        this.startMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, startX, this.mMarkerTopOffset));
        // The start marker hangs from the top of the waveform and the end marker sits on its
        // bottom, each offset by the density-scaled margin.
        this.endMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, endX, this.waveform.getMeasuredHeight() - this.endMarker.getHeight() - this.mMarkerBottomOffset));
    }

    private void updatePlayButton() {
        // Icon and accessibility text both follow the playing flag.
        if (this.playing) {
            this.playButton.setImageResource(R.drawable.pause);
            this.playButton.setContentDescription(this.getResources().getText(R.string.st_stop));
        } else {
            this.playButton.setImageResource(R.drawable.play);
            this.playButton.setContentDescription(this.getResources().getText(R.string.st_play));
        }

    }

    private int clampOffset(int pos) {
        // Clamps to 0..mMaxPos, with the lower bound checked first.
        if (pos < 0) {
            pos = 0;
        } else if (pos > this.mMaxPos) {
            pos = this.mMaxPos;
        }

        return pos;
    }

    private void scrollToStartMarker() {
        // Asks for the start marker to be centred, then refreshes at once.
        this.scrollTo(this.startPos - this.viewWidth / 2);
    }

    private void scrollToEndMarker() {
        this.scrollTo(this.endPos - this.viewWidth / 2);
    }

    private void scrollTo(int offset) {
        this.clampScroll(offset);
        this.updatePlayback();
    }

    private void clampScroll(int offset) {
        // Only the target is set, so the move is eased in updatePlayback, and nothing changes
        // while dragging. The lower bound is checked last: with mMaxPos 300 and width 800 the
        // upper cap gives -100, which becomes 0.
        if (!this.dragging) {
            this.targetScrollOffset = offset;
            if (this.targetScrollOffset + this.viewWidth / 2 > this.mMaxPos) {
                this.targetScrollOffset = this.mMaxPos - this.viewWidth / 2;
            }

            if (this.targetScrollOffset < 0) {
                this.targetScrollOffset = 0;
            }
        }

    }

    // Seconds at the given pixel position, with two decimals.
    private String formatTime(int pixels) {
        String text;
        // Returns an empty string until the waveform has a file to convert with.
        if (this.waveform != null && this.waveform.initialized) {
            double seconds = this.waveform.pixelsToSeconds(pixels);
            int whole = (int) seconds;
            // Rounds to hundredths: 3.456 s gives 3 and 46, so "3.46". 3.07 gives fraction 7,
            // padded with ".0" to "3.07". 2.996 rounds to 100, which carries into the whole part
            // and prints "3.00".
            int fraction = (int) ((seconds - whole) * 100.0D + 0.5D);
            if (fraction >= 100) {
                ++whole;
                fraction -= 100;
                if (fraction < 10) {
                    fraction *= 10;
                }
            }

            if (fraction < 10) {
                text = whole + ".0" + fraction;
            } else {
                text = whole + "." + fraction;
            }
        } else {
            text = "";
        }

        return text;
    }

    final synchronized void stopPlayback() {
        // Pause rather than stop, so the player can still be reset and started by startPlayback. A
        // playback value of -1 hides the playhead.
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }

        this.waveform.setPlayback(-1);
        this.playing = false;
        this.updatePlayButton();
    }

    final synchronized void startPlayback(int startPosition) {
        // Acts as a toggle: a call while playing only stops. With no player, or a start of -1, it
        // does nothing.
        if (this.playing) {
            this.stopPlayback();
        } else if (this.player != null && startPosition != -1) {
            try {
                this.playStartPos = this.waveform.pixelsToMillisecs(startPosition);
                // Picks where to stop. A start before the selection plays up to the start marker,
                // a start after it plays to the end of the file, and a start inside plays to the
                // end marker. Each is converted from pixels to ms.
                if (startPosition < this.startPos) {
                    this.playEndPos = this.waveform.pixelsToMillisecs(this.startPos);
                } else if (startPosition > this.endPos) {
                    this.playEndPos = this.waveform.pixelsToMillisecs(this.mMaxPos);
                } else {
                    this.playEndPos = this.waveform.pixelsToMillisecs(this.endPos);
                }

                // By default the player gets the whole file, so its positions are already absolute
                // and need no base.
                this.playSeekBase = 0;
                // Milliseconds become waveform frames and then byte offsets in the SoundFile.
                // Negative offsets rule out the subset path.
                int startFrame = this.waveform.secondsToFrames(this.playStartPos * 0.001);
                int endFrame = this.waveform.secondsToFrames(this.playEndPos * 0.001);
                int startByte = this.soundFile.getFrameOffset(startFrame);
                int endByte = this.soundFile.getFrameOffset(endFrame);
                if (this.mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
                    try {
                        this.player.reset();
                        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        FileInputStream inputStream = new FileInputStream(this.tempFile.getAbsolutePath());
                        // The player is given only the bytes of the play window, so its time zero
                        // is playStartPos, which becomes playSeekBase. If this fails, it falls
                        // back to the whole file with a base of 0.
                        this.player.setDataSource(inputStream.getFD(), startByte, endByte - startByte);
                        this.player.prepare();
                        this.playSeekBase = this.playStartPos;
                    } catch (Exception e) {
                        System.out.println("Exception trying to play file subset");
                        this.player.reset();
                        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        this.player.setDataSource(this.tempFile.getAbsolutePath());
                        this.player.prepare();
                        this.playSeekBase = 0;
                    }
                }

                this.player.setOnCompletionListener(new PlaybackCompletionListener(this));
                this.playing = true;
                // Only whole-file playback needs a seek, since a subset already starts at the
                // right place.
                if (this.playSeekBase == 0) {
                    this.player.seekTo(this.playStartPos);
                }

                this.player.start();
                // Draws the playhead and the pause icon at once, without waiting for the next
                // scheduled update.
                this.updatePlayback();
                this.updatePlayButton();
            } catch (Exception e) {
                // Any failure while setting up playback is reported through the error dialog
                // instead of crashing.
                this.showError(e, R.string.play_error);
            }
        }
    }

    private void showError(Exception e, int messageResId) {
        // Logs the message and the full stack trace, marks the result cancelled, and shows a modal
        // alert that cannot be dismissed except through its OK button.
        CharSequence message = getResources().getText(messageResId);
        Log.e("", "Error: " + message);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(stream, true));
        Log.e("", stream.toString());

        CharSequence title = getResources().getText(R.string.alert_title_failure);
        setResult(RESULT_CANCELED, new Intent());

        new AlertDialog.Builder(ActEditSong.this, R.style.Theme_MovieMaker_AlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new ErrorOkListener(ActEditSong.this))
                .setCancelable(false).show();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so the finishing activity reports cancelled.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        if (releasePlayerOnBack) {
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When ActMain has asked for an exit, the activity finishes at once instead of resuming
        // ads and state.
        if (ActMain.exitRequested) {
            finish();
        } else {
            if (this.adView != null) {
                this.adView.resume();
            }
            isPrePlayerPause = false;
            MyApplication.currentScreen = 6;
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before super, and a running preview is paused with its icon reset and
        // the pause recorded in isPrePlayerPause.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
        if (this.previewPlayer != null && this.previewPlayer.isPlaying()) {
            this.previewPlayer.pause();
            this.previewPlaying = false;
            this.playIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            this.isPrePlayerPause = true;
        }
    }

    public final void selectSong(int index, boolean preview) {
        int startms;
        int endms;
        // An index past the end is pulled back to the last song. The title and path of the chosen
        // song are shown and saved.
        currentIndex = index;
        if (currentIndex > songList.size() - 1) {
            currentIndex = songList.size() - 1;
        }
        this.currentSong = (SongInfo) this.songList.get(this.currentIndex);
        this.songPath = this.currentSong.path;
        this.songNameText.setText(this.currentSong.title);
        // Preview mode resets the range bar to the song's full duration in ms, set from the media
        // store, and drops any old preview player before a new one is built below.
        if (preview) {
            isPrePlayerPause = false;
            rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(currentSong.duration)));
            rangeSeekBar.setSelectedMinValue(0);
            rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(currentSong.duration)));

            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeChangeListener(this, this));
            if (previewPlayer != null) {
                previewPlaying = false;
                playIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                previewPlayer.stop();
                previewPlayer.reset();
                previewPlayer.release();
                previewPlayer = null;
            }
        }
        // Play/pause mode toggles: a running preview is paused, a missing player is created, and a
        // paused one restarts.
        if (!preview) {
            if (previewPlaying) {
                previewPlaying = false;
                playIcon.clearAnimation();
                if (previewPlayer != null) {
                    previewPlayer.pause();
                    playIcon.setVisibility(View.VISIBLE);
                    playIcon.setImageResource(R.drawable.ic_media_play_dark);
                }
            } else if (previewPlayer == null) {
                startms = rangeSeekBar.getSelectedMinValue();
                endms = rangeSeekBar.getSelectedMaxValue();

                int startSec = startms / 1000;

                // The range must span at least one whole-second boundary. 1500..2400 gives 2-1 and
                // plays, while 1200..1900 gives 1-1 and shows the toast.
                if (endms / 1000 - startSec > 0) {
                    try {
                        playIcon.setImageResource(R.drawable.ic_media_pause_dark);
                        previewPlayer = new MediaPlayer();
                        previewPlayer.setDataSource(currentSong.path);
                        previewPlayer.setOnPreparedListener(new PreviewSeekListener(this, this));
                        previewPlayer.prepare();

                        // Preparing is synchronous, so the seek to the selection start runs on a
                        // ready player.
                        previewPlayer.seekTo(rangeSeekBar.getSelectedMinValue());
                    } catch (IOException e) {
                        // A player that fails to open is released and cleared, so the next press
                        // builds a new one.
                        playIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        previewPlayer.release();
                        previewPlayer = null;
                        Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    previewPlaying = true;
                } else {
                    Toast.makeText(this, "max > min, can't play", Toast.LENGTH_SHORT).show();
                }
            } else {
                previewPlaying = true;
                this.playIcon.setImageResource(R.drawable.ic_media_pause_dark);
                previewPlayer.start();
                // Resuming always restarts from the selection's start, not from where it paused.
                previewPlayer.seekTo(rangeSeekBar.getSelectedMinValue());
            }
        } else {
            try {
                // Preview mode always builds a new player for the chosen song and marks it playing
                // once prepared.
                this.previewPlayer = new MediaPlayer();
                this.previewPlayer.setDataSource(this.currentSong.path);
                this.previewPlayer.setOnPreparedListener(new PreviewPreparedListener(this, this));
                this.previewPlayer.prepare();
                this.playIcon.setImageResource(R.drawable.ic_media_pause_dark);
            } catch (IOException e) {
                this.previewPlayer.release();
                this.previewPlayer = null;
                Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
                return;
            }
            this.previewPlaying = true;
        }

        // The handler is created here if it is missing, and PlaybackTask is posted one second
        // after every call.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        this.handler.postDelayed(new PlaybackTask(this, this), 1000L);
    }

    static RangeSeekBar getRangeSeekBar(ActEditSong actEditSong) {
        // Static accessors let code that holds the activity reach the range bar and the preview
        // player.
        return actEditSong.rangeSeekBar;
    }

    static MediaPlayer getPreviewPlayer(ActEditSong actEditSong) {
        return actEditSong.previewPlayer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_next:
                Log.e("devtag", "tsssssssssss");
                if (hasSongs()) {
                    // Next stops at the last song but still reloads it in preview mode. Previous,
                    // below, works the same way at index 0.
                    if (this.currentIndex < this.songList.size() - 1) {
                        this.currentIndex++;
                    }
                    selectSong(this.currentIndex, true);
                }

                return;
            case R.id.iv_play:
                if (hasSongs()) {
                    // The saved pause flag picks the mode: true rebuilds the player through
                    // preview mode, false toggles play and pause on the current one.
                    boolean preview = this.isPrePlayerPause;
                    if (preview) {
                        selectSong(this.currentIndex, preview);
                    } else {
                        selectSong(this.currentIndex, false);
                    }
                }
                return;
            case R.id.iv_previous:
                if (hasSongs()) {
                    if (this.currentIndex > 0) {
                        this.currentIndex--;
                    }
                    selectSong(this.currentIndex, true);
                }
                return;
            case R.id.tv_add_music:
                // With no songs the button just closes the screen. Paths containing ".flac" are
                // refused with a toast.
                if (!hasSongs()) {
                    finish();
                } else if (!((SongInfo) this.songList.get(this.currentIndex)).path.contains(".flac")) {
                    if (this.player != null && this.player.isPlaying()) {
                        this.player.pause();
                    }
                    // The editor player is paused first, then the selected range is cut to
                    // temp1.mp3.
                    this.exportClip("temp");
                } else {
                    Toast.makeText(getApplicationContext(), "not_support_this_file", Toast.LENGTH_LONG).show();

                }
                return;
            default:
                return;
        }
    }

}
