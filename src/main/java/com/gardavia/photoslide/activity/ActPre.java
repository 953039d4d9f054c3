/*
 * Runs the slideshow preview screen. On creation it starts the SerCreatorIma service, which fills
 * app.videoImages. advanceFrame then shows those images one per tick, moving the seek bar and time
 * labels while a looping MediaPlayer (previewPlayer) plays the chosen track. The counters
 * progress, imageIndex and frameIndex are shared by advanceFrame and onProgressChanged; the latter
 * recomputes them whenever the seek bar moves. Bottom tabs swap between the theme, image/music,
 * duration and frame panels. Saving asks for a name, writes any frame overlay to disk, starts
 * SerVideoCre and hands over to ActPro, finishing this activity.
 */
package com.gardavia.photoslide.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.progress.listener.ProgressListener;
import com.videolib.libffmpeg.FileUtils;
import com.gardavia.photoslide.MyApplication;
import com.gardavia.photoslide.adapter.FrameAdapter;
import com.gardavia.photoslide.adapter.MusicAdapter;
import com.gardavia.photoslide.adapter.ThemeAdapter;
import com.gardavia.photoslide.model.ImageData;
import com.gardavia.photoslide.model.SongInfo;
import com.gardavia.photoslide.service.SerCreatorIma;
import com.gardavia.photoslide.service.SerVideoCre;
import com.gardavia.photoslide.util.AdsUtils;
import com.gardavia.photoslide.util.AudioUtils;
import com.gardavia.photoslide.util.BitmapUtils;
import com.gardavia.photoslide.util.ThemeHelper;
import com.gardavia.photoslide.util.ValueStore;
import com.gardavia.photoslide.view.ScaleCardLayout;

import image.montage.tovideo.music.mixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The activity is its own click and seek-bar listener, so the single onClick switch serves every
 * tab, button and container that onCreate registers.
 */
public class ActPre extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Assigned in onCreate only after the audio permission check passes, so getInstance returns
     * null until then.
     */
    public static ActPre instance;
    /**
     * True from the start of onCreate until the end of onDestroy.
     */
    public static boolean isAlive;
    /**
     * Set by startVideoCreation to the trimmed typed name plus ".mp4". It is static, so it is
     * still readable after this activity finishes right after setting it.
     */
    public static String videoFileName;

    ArrayList<ImageData> images;
    private CardView frameCard;
    private CardView effectCard;
    private FrameAdapter frameAdapter;
    private ImageView effectButton;
    private ImageView imageButton;
    private ImageView frameButton;
    private ImageView timeButton;
    InterstitialAd interstitialAd;
    private ImageView frameView;
    View playPauseView;
    ImageView previewImage;
    MediaPlayer previewPlayer;
    private RecyclerView durationList;
    private RecyclerView frameList;
    private RecyclerView themeList;
    SeekBar timeSeekBar;
    private ThemeAdapter themeAdapter;
    private Toolbar toolbar;
    TextView endTimeText;
    TextView currentTimeText;
    private LinearLayout imageMusicBar;
    private ImageView editImageIcon;
    private ImageView editMusicIcon;
    private LinearLayout setTimeBar;
    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private LinearLayout effectLayout;
    private LinearLayout imageMusicLayout;
    private LinearLayout timeLayout;
    private LinearLayout frameLayout;
    private LinearLayout effectTextLayout;
    private LinearLayout editTextLayout;
    private LinearLayout timeTextLayout;
    private LinearLayout frameTextLayout;
    private AdsUtils adsHelper;
    private AdView adView;
    private TextView imageCountText;
    TextView musicNameText;
    private MusicAdapter musicAdapter;
    ImageView adsImage;
    private Context appContext;
    public MyApplication app;
    ScaleCardLayout scaleCard;
    ThemeHelper themeHelper;
    public View loaderView;
    /**
     * setFrameResId stores -1 for "no frame"; startVideoCreation writes an overlay PNG only when
     * the value is not -1.
     */
    int frameResId;
    public RequestManager imageLoader;
    int pageCounter;
    LayoutInflater inflater;
    String outputFileName;
    InterstitialAd fullScreenAd;
    private final int requestCodeImages = 103;
    private final int requestCodeSongs = 102;
    private final int requestCodeFrames = 104;
    /**
     * Eight whole-second choices, 1 through 8.
     */
    Float[] frameDurations;
    public Handler handler;
    /**
     * Tick counter for the preview, mirrored into timeSeekBar. It runs from 0 up to the seek bar's
     * max, and advanceFrame resets it to 0 on reaching the max.
     */
    int progress;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While it is set,
     * advanceFrame leaves the thumb alone and onProgressChanged clamps the drag and seeks the
     * music.
     */
    boolean isSeeking;
    ArrayList pendingList;
    public PlaybackRunnable playbackTask;
    int slotCounter;
    /**
     * Starts at 2 seconds and is pushed into the app in onCreate, then read back from
     * app.secondsPerImage later in the same method.
     */
    float secondsPerImage;
    public boolean isLoaded;
    String currentImagePath;
    boolean isMusicReady;
    /**
     * Position in app.videoImages of the image shown next; advanceFrame and onProgressChanged both
     * derive and advance it.
     */
    int imageIndex;
    /**
     * Number of ticks the current image has been held; it only counts up on images that
     * advanceFrame holds for several ticks.
     */
    int frameIndex;
    /**
     * Separate from previewPlayer. It is released only through releaseMusicPlayer, which onDestroy
     * also calls.
     */
    public MediaPlayer musicPlayer;
    public ProgressListener progressListener;

    public ActPre() {
        this.frameDurations = new Float[]{1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f};
        this.handler = new Handler();
        this.progress = 0;
        this.isSeeking = false;
        this.pendingList = new ArrayList();
        this.playbackTask = new PlaybackRunnable(this);
        this.slotCounter = 0;
        // Pushed into MyApplication in onCreate, then replaced there by whatever
        // app.secondsPerImage holds.
        this.secondsPerImage = 2.0f;
        this.isLoaded = false;
        this.currentImagePath = null;
        this.isMusicReady = false;
        this.imageIndex = 0;
        this.frameIndex = 0;
        this.musicPlayer = null;
        this.progressListener = null;
    }

    /**
     * Writes the chosen frame overlay to disk and hands the named video over to the creation service.
     */
    static void startVideoCreation(ActPre pre, EditText text) {
        // The overlay is scaled to videoWidth by videoHeight and saved as a PNG at quality 100
        // into FileUtils.frameFile, after the old file is deleted. An exception ends the write,
        // but video creation still goes ahead below.
        if (pre.frameResId != -1) {
            Log.d("wtfff", "ssss");
            FileUtils.deleteFile(FileUtils.frameFile);
            try {
                Bitmap bitmap = BitmapUtils.resizeBitmap(BitmapFactory.decodeResource(pre.getResources(),
                        pre.frameResId), MyApplication.videoWidth, MyApplication.videoHeight);
                FileOutputStream stream = new FileOutputStream(FileUtils.frameFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
                // The bitmap is needed only for the file, so its pixel memory is freed right after
                // the stream closes.
                bitmap.recycle();
                System.gc();
            } catch (Exception e) {
            }
        }
        // Broadcast before the service starts, so receivers of "update_delete" hear it ahead of
        // the new creation run.
        pre.sendBroadcast(new Intent("update_delete"));
        // The shared STOP flag is cleared, as onCreate and the image-result path also do before
        // starting a service.
        ValueStore.getInstance().put("STOP", false);
        // Taking playbackTask off the handler ends the preview loop before the activity finishes.
        pre.handler.removeCallbacks(pre.playbackTask);
        // Surrounding spaces are trimmed before the extension is added, so "  Trip " becomes
        // "Trip.mp4".
        videoFileName = text.getText().toString().trim() + ".mp4";
        pre.startService(new Intent(pre, SerVideoCre.class));
        // ActPro is started from the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for an activity launched from a non-Activity context.
        Intent intent = new Intent(pre.app, ActPro.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.TEXT", text.getText().toString().trim());
        pre.startActivity(intent);
        pre.finish();
    }

    /**
     * Acts only when a player exists and is playing, so calling it twice or with no track loaded
     * does nothing.
     */
    static void pauseMusic(ActPre pre) {
        if (pre.previewPlayer != null && pre.previewPlayer.isPlaying()) {
            pre.previewPlayer.pause();
        }
    }

    /**
     * Music stays silent while loaderView is visible, so the track cannot start before frames
     * appear; advanceFrame starts it once the loader hides.
     */
    static void resumeMusic(ActPre pre) {
        if (pre.loaderView.getVisibility() != View.VISIBLE && pre.previewPlayer != null && !pre.previewPlayer.isPlaying()) {
            pre.previewPlayer.start();
        }
    }

    /**
     * A second hand-off path, which uses outputFileName instead of the dialog text. outputFileName
     * must be non-null, since endsWith is called on it. ".mp4" is added only when missing, so
     * "clip" becomes "clip.mp4" and "clip.mp4" stays as it is.
     */
    static void startVideoService(ActPre pre) {
        Intent intent = new Intent(pre, SerVideoCre.class);
        if (!pre.outputFileName.endsWith(".mp4")) {
            pre.outputFileName = pre.outputFileName + ".mp4";
        }
        // The SD-card audio flag is cleared before the service starts.
        pre.app.isFromSdCardAudio = false;
        intent.putExtra("VideoName", pre.outputFileName);
        pre.startService(intent);
        Intent intent2 = new Intent(pre.app, ActPro.class);
        // ActPro replaces the existing task stack.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pre.startActivity(intent2);
        pre.finish();
    }

    /**
     * interstitialAd is created only in onCreate's permission branch, so this must not run before
     * that.
     */
    static void loadInterstitial(ActPre pre) {
        pre.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static ActPre getInstance() {
        return instance;
    }

    /**
     * Shows the next generated frame, then moves the counters by one tick. It is also called
     * directly from onProgressChanged during a drag.
     */
    final void advanceFrame() {
        try {
            // A fresh Glide request manager for this activity is taken on every tick.
            imageLoader = Glide.with(this);
            // At the end of the bar, every counter and the shown path are reset, playback is
            // stopped and the clock reads 00:00, so the next play starts from the top.
            if (this.progress >= this.timeSeekBar.getMax()) {
                this.progress = 0;
                this.frameIndex = 0;
                this.imageIndex = 0;
                this.currentImagePath = null;
                this.playbackTask.stop();
                this.currentTimeText.setText(String.format("%02d:%02d", 0, 0));
            } else {
                // The first tick past 0 hides the loader and starts the music if it is not already
                // playing.
                if (this.progress > 0 && this.loaderView.getVisibility() == View.VISIBLE) {
                    this.loaderView.setVisibility(View.GONE);
                    if (!(this.previewPlayer == null || this.previewPlayer.isPlaying())) {
                        this.previewPlayer.start();
                    }
                }
                // Furthest position that the images created so far can show
                int secondaryProgress = ((this.app.videoImages.size() / 22) * (MyApplication.holdFrames + 21)) + ((this.app.videoImages.size() % 22) + MyApplication.holdFrames);
                // For example, with 30 created images and holdFrames 10: one full group of 22
                // gives 1 × (10 + 21) = 31, and the 8 remaining images add 8 + 10 = 18, giving 49.
                this.timeSeekBar.setSecondaryProgress(secondaryProgress);
                // A frame is drawn only while the thumb is behind what has been generated.
                // Otherwise the tick does nothing, and playback waits for the creator service to
                // catch up.
                if (this.timeSeekBar.getProgress() < this.timeSeekBar.getSecondaryProgress()) {
                    // If imageIndex has run past the images created so far, the last one is shown
                    // again.
                    if (this.imageIndex > this.app.videoImages.size() - 1) {
                        this.currentImagePath = this.app.videoImages.get(this.app.videoImages.size() - 1);
                    } else {
                        this.currentImagePath = this.app.videoImages.get(this.imageIndex);
                    }
                    DrawableTypeRequest<String> drawableRequest = this.imageLoader.load(this.currentImagePath);
                    BitmapTypeRequest<String> bitmapRequest = drawableRequest.asBitmap();
                    // The time-stamped signature gives every load a new cache key, so Glide does
                    // not return an entry cached earlier for the same path.
                    bitmapRequest.signature(new StringSignature("image/*" + System.currentTimeMillis()))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new PreviewFrameTarget(this));
                    // Images at multiples of 22 are held for holdFrames ticks, and others get one
                    // tick each. With holdFrames 10, image 0 takes ticks 0 to 9, images 1 to 21
                    // take one tick each, and image 22 starts at tick 31. Each group is therefore
                    // 10 + 21 ticks, which matches the seek bar max formula.
                    if (this.imageIndex % 22 == 0) {
                        if (this.frameIndex < MyApplication.holdFrames - 1) {
                            this.frameIndex++;
                        } else {
                            this.frameIndex = 0;
                            this.imageIndex++;
                        }
                    } else if (this.imageIndex != (this.app.selectedImages.size() - 1) * 22 - 1) {
                        this.frameIndex = 0;
                        this.imageIndex++;
                    } else if (this.frameIndex < MyApplication.holdFrames - 1) {
                        this.frameIndex++;
                    } else {
                        this.frameIndex = 0;
                        this.imageIndex++;
                    }
                    this.progress++;
                    // During a drag the user owns the thumb position; progress still advances.
                    if (!this.isSeeking) {
                        this.timeSeekBar.setProgress(this.progress);
                    }
                    // Elapsed time is progress × frameDuration, truncated to whole seconds. For
                    // example, 45 ticks at 0.1 s gives 4.5, shown as 00:04.
                    int seconds = (int) (((float) this.progress) * MyApplication.frameDuration);
                    this.currentTimeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                    // Total length is images × secondsPerImage minus 21 frame durations. With 5
                    // images, 2 s each and frameDuration 0.1, that is 10 − 2.1 = 7.9, shown as
                    // 00:07.
                    seconds = (int) ((((float) this.images.size()) * this.secondsPerImage) - (MyApplication.frameDuration * 21.0f));
                    this.endTimeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the tick ends where it was thrown; the next tick tries
            // again.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds previewPlayer for the current track. With no track chosen, temp.mp3 in
     * FileUtils.TEMP_DIRECTORY is recorded as the app's music and played instead.
     */
    final void loadMusicTrack() {
        if (this.app.musicData == null) {
            SongInfo songInfo = new SongInfo();
            File file = new File(FileUtils.TEMP_DIRECTORY, "temp.mp3");
            Uri fromFile = Uri.fromFile(file);
            songInfo.path = file.getAbsolutePath();
            this.app.setMusicData(songInfo);
            // The old player is released before a new one is made, so only one native player is
            // held at a time.
            if (this.previewPlayer != null) {
                this.previewPlayer.release();
            }
            // MediaPlayer.create returns null when the file cannot be opened, and in that case the
            // preview simply runs without sound.
            this.previewPlayer = MediaPlayer.create(this, fromFile);
            if (this.previewPlayer != null) {
                try {
                    this.previewPlayer.setLooping(true);
                    this.previewPlayer.prepare();
                    return;
                } catch (IllegalStateException | IOException e) {
                    return;
                }
            }
            return;
        }
        SongInfo songInfo2 = this.app.musicData;
        this.app.setMusicData(songInfo2);
        if (this.previewPlayer != null) {
            this.previewPlayer.release();
        }
        this.previewPlayer = MediaPlayer.create(this, Uri.parse(songInfo2.path));
        if (this.previewPlayer != null) {
            try {
                this.previewPlayer.setLooping(true);
                this.previewPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rebuild as the second half of loadMusicTrack, but it does nothing when no track has
     * been chosen.
     */
    final void restartMusic() {
        if (this.app.musicData != null) {
            SongInfo songInfo = this.app.musicData;
            if (this.previewPlayer != null) {
                this.previewPlayer.release();
            }
            this.previewPlayer = MediaPlayer.create(this, Uri.parse(songInfo.path));
            if (this.previewPlayer != null) {
                this.previewPlayer.setLooping(true);
                try {
                    this.previewPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        String songTitle;
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            this.app.isEditing = false;
            // Result 101 (a new track): the counters rewind, the track is marked as SD-card audio
            // and the player is rebuilt. Calling stop and then play restarts the loop from the
            // first frame.
            if (requestCode == 101) {
                this.progress = 0;
                this.frameIndex = 0;
                this.imageIndex = 0;
                this.app.isFromSdCardAudio = true;
                restartMusic();
                if (this.app.musicData != null) {
                    songTitle = this.app.musicData.title;
                    this.musicNameText.setText(songTitle);
                }
                this.playbackTask.stop();
                this.playbackTask.play();
            } else if (requestCode == requestCodeImages) {
                this.progress = 0;
                this.frameIndex = 0;
                this.imageIndex = 0;
                MyApplication.stopCreation = false;
                this.app.videoImages.clear();
                this.app.maxPosition = Integer.MAX_VALUE;
                ValueStore.getInstance().put("STOP", false);
                Intent creatorIntent = new Intent(getApplicationContext(), SerCreatorIma.class);
                creatorIntent.putExtra("selected_theme", this.app.getSelectedTheme());
                startService(creatorIntent);
                setProgress(this.progress);
                this.images = this.app.selectedImages;
                int size = (int) ((((float) this.images.size()) * this.secondsPerImage) - (21.0f * MyApplication.frameDuration));
                // Same formula as in onCreate. For example, 4 images with holdFrames 10 give 3 ×
                // 31 + 10 = 103 ticks.
                this.timeSeekBar.setMax((((this.app.selectedImages.size() - 1) * (MyApplication.holdFrames + 21)) + MyApplication.holdFrames));
                this.endTimeText.setText(String.format("%02d:%02d", size / 60, size % 60));
            }
        }
    }

    @Override
    public void onBackPressed() {
        String string = getString(R.string.confirm);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog);
        builder.setTitle(R.string.app_name).setMessage(R.string.are_you_sure_your_video_is_not_prepared_yet_).setPositiveButton(string, new BackConfirmListener(this)).setNegativeButton(R.string.stay_here, null).create().show();
    }

    @Override
    public void onClick(View view) {
        // The four tab cases each show one panel and hide the other three, set one icon to its
        // active drawable, and show one divider and one label row. A tap on the tab that is
        // already open changes nothing.
        switch (view.getId()) {
            case R.id.imgEditSetTime:
                if (this.setTimeBar.getVisibility() != View.VISIBLE) {
                    this.setTimeBar.setVisibility(View.VISIBLE);
                    this.frameCard.setVisibility(View.GONE);
                    this.effectCard.setVisibility(View.GONE);
                    this.imageMusicBar.setVisibility(View.GONE);
                    this.effectButton.setImageResource(R.drawable.icon_edit_effect_nomal);
                    this.imageButton.setImageResource(R.drawable.icon_edit_frame_music_nomal);
                    this.timeButton.setImageResource(R.drawable.icon_time);
                    this.frameButton.setImageResource(R.drawable.icon_edit_frame_nomal);
                    this.divider2.setVisibility(View.GONE);
                    this.divider1.setVisibility(View.GONE);
                    this.divider3.setVisibility(View.VISIBLE);
                    this.divider4.setVisibility(View.GONE);
                    this.effectTextLayout.setVisibility(View.GONE);
                    this.editTextLayout.setVisibility(View.GONE);
                    this.timeTextLayout.setVisibility(View.VISIBLE);
                    this.frameTextLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.imgEditAddImage:
                if (this.effectCard.getVisibility() != View.VISIBLE) {
                    this.effectCard.setVisibility(View.VISIBLE);
                    this.frameCard.setVisibility(View.GONE);
                    this.imageMusicBar.setVisibility(View.GONE);
                    this.setTimeBar.setVisibility(View.GONE);
                    this.effectButton.setImageResource(R.drawable.icon_edit_effect);
                    this.imageButton.setImageResource(R.drawable.icon_edit_frame_music_nomal);
                    this.timeButton.setImageResource(R.drawable.icon_time_nomal);
                    this.frameButton.setImageResource(R.drawable.icon_edit_frame_nomal);
                    this.divider1.setVisibility(View.VISIBLE);
                    this.divider2.setVisibility(View.GONE);
                    this.divider3.setVisibility(View.GONE);
                    this.divider4.setVisibility(View.GONE);
                    this.effectTextLayout.setVisibility(View.VISIBLE);
                    this.editTextLayout.setVisibility(View.GONE);
                    this.timeTextLayout.setVisibility(View.GONE);
                    this.frameTextLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.imgSetFrame:
                if (this.frameCard.getVisibility() != View.VISIBLE) {
                    this.frameCard.setVisibility(View.VISIBLE);
                    this.effectCard.setVisibility(View.GONE);
                    this.imageMusicBar.setVisibility(View.GONE);
                    this.setTimeBar.setVisibility(View.GONE);
                    this.effectButton.setImageResource(R.drawable.icon_edit_effect_nomal);
                    this.imageButton.setImageResource(R.drawable.icon_edit_frame_music_nomal);
                    this.timeButton.setImageResource(R.drawable.icon_time_nomal);
                    this.frameButton.setImageResource(R.drawable.icon_edit_frame);
                    this.divider2.setVisibility(View.GONE);
                    this.divider1.setVisibility(View.GONE);
                    this.divider3.setVisibility(View.GONE);
                    this.divider4.setVisibility(View.VISIBLE);
                    this.effectTextLayout.setVisibility(View.GONE);
                    this.editTextLayout.setVisibility(View.GONE);
                    this.timeTextLayout.setVisibility(View.GONE);
                    this.frameTextLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgEditImage:
                if (this.imageMusicBar.getVisibility() != View.VISIBLE) {
                    if (this.app.musicData != null) {
                        this.musicNameText.setText(this.app.musicData.title);
                    }
                    this.imageMusicBar.setVisibility(View.VISIBLE);
                    this.effectCard.setVisibility(View.GONE);
                    this.frameCard.setVisibility(View.GONE);
                    this.setTimeBar.setVisibility(View.GONE);
                    this.effectButton.setImageResource(R.drawable.icon_edit_effect_nomal);
                    this.imageButton.setImageResource(R.drawable.icon_edit_frame_music);
                    this.timeButton.setImageResource(R.drawable.icon_time_nomal);
                    this.frameButton.setImageResource(R.drawable.icon_edit_frame_nomal);
                    this.divider2.setVisibility(View.VISIBLE);
                    this.divider1.setVisibility(View.GONE);
                    this.divider3.setVisibility(View.GONE);
                    this.divider4.setVisibility(View.GONE);
                    this.effectTextLayout.setVisibility(View.GONE);
                    this.editTextLayout.setVisibility(View.VISIBLE);
                    this.timeTextLayout.setVisibility(View.GONE);
                    this.frameTextLayout.setVisibility(View.GONE);
                }
                break;
            // Leaving to change images clears the created list, raises stopCreation, cancels
            // notification 1001 and finishes this activity.
            case R.id.img_edit_image:
                this.app.videoImages.clear();
                MyApplication.stopCreation = true;
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
                finish();
                break;
            case R.id.img_edit_music:
                // Playback stops before the music picker opens, and app.selectedMusic is cleared
                // so no earlier pick carries over.
                this.playbackTask.stop();
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View musicView = getLayoutInflater().inflate(R.layout.list_music, null);
                this.app.selectedMusic = null;
                builder.setView(musicView);
                this.musicAdapter = new MusicAdapter(this);
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                final RecyclerView recyclerView = (RecyclerView) musicView.findViewById(R.id.rcv_music_default);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(this.musicAdapter);
                musicView.findViewById(R.id.re_edit_music);
                final TextView okButton = (TextView) musicView.findViewById(R.id.btn_ok);
                final TextView cancelButton = (TextView) musicView.findViewById(R.id.btn_cancel);
                final CardView cutMusicCard = (CardView) musicView.findViewById(R.id.ca_cut_music);
                final AlertDialog dialog = builder.create();
                // Each button listener receives the dialog so it can close it. The dismiss
                // listener covers closing by any route.
                okButton.setOnClickListener(new MusicOkClickListener(this, dialog));
                cancelButton.setOnClickListener(new MusicCancelClickListener(this, dialog));
                cutMusicCard.setOnClickListener(new CutMusicClickListener(this, dialog, this));
                dialog.setOnDismissListener(new MusicDialogDismissListener(this));
                dialog.show();
                // The divider decoration is added after show; it only changes how list rows are
                // drawn.
                recyclerView.addItemDecoration(new MusicItemDecoration(this, ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_decorator)));
                break;
            default:
                // Every other registered view, including video_clicker and the four tab
                // containers, toggles between play and pause.
                if (this.playbackTask.isPaused) {
                    this.playbackTask.play();
                } else {
                    this.playbackTask.pause();
                }
                break;
        }
    }

    /**
     * Stop, reset, release, then null. The null makes a second call a no-op, and onDestroy relies
     * on that.
     */
    public final void releaseMusicPlayer() {
        if (this.musicPlayer != null) {
            this.musicPlayer.stop();
            this.musicPlayer.reset();
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
    }

    /**
     * -1 clears the overlay view. Any other id is decoded and scaled to the video size without
     * filtering. The id is mirrored into app.frameResId either way.
     */
    public final void setFrameResId(int resId) {
        this.frameResId = resId;
        if (resId == -1) {
            this.frameView.setImageDrawable(null);
        } else {
            this.frameView.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resId), MyApplication.videoWidth, MyApplication.videoHeight, false));
        }
        this.app.frameResId = resId;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        String imageCount;
        super.onCreate(bundle);
        isAlive = true;
        this.appContext = this;
        setContentView(R.layout.pre_act);
        this.adView = (AdView) findViewById(R.id.adView);
        this.adsHelper = new AdsUtils(this);
        this.adsHelper.loadBanner(this.adView);
        this.app = MyApplication.getInstance();
        this.app.setSecondsPerImage(this.secondsPerImage);
        this.app.videoImages.clear();
        MyApplication.stopCreation = false;
        ValueStore.getInstance().put("STOP", false);
        Intent creatorIntent = new Intent(getApplicationContext(), SerCreatorIma.class);
        creatorIntent.putExtra("selected_theme", this.app.getSelectedTheme());
        startService(creatorIntent);
        // The MUSIC entry in ValueStore is reset to 0 for each new preview.
        ValueStore.getInstance().put("MUSIC", 0);
        // Keeps the display on during the preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without the permission no views are bound, and the user is sent back to ActMain with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (AudioUtils.checkPermission(this)) {
            this.scaleCard = (ScaleCardLayout) findViewById(R.id.scaleCard);
            this.loaderView = findViewById(R.id.flLoader);
            this.previewImage = (ImageView) findViewById(R.id.previewImageView1);
            this.frameView = (ImageView) findViewById(R.id.ivFrame);
            this.timeSeekBar = (SeekBar) findViewById(R.id.sbPlayTime);
            this.endTimeText = (TextView) findViewById(R.id.tvEndTime);
            this.currentTimeText = (TextView) findViewById(R.id.tvTime);
            this.playPauseView = findViewById(R.id.ivPlayPause);
            this.toolbar = (Toolbar) findViewById(R.id.toolbar);
            this.themeList = (RecyclerView) findViewById(R.id.rvThemes);
            this.durationList = (RecyclerView) findViewById(R.id.rvDuration);
            this.frameList = (RecyclerView) findViewById(R.id.rvFrame);
            this.frameCard = (CardView) findViewById(R.id.cardViewFrame);
            this.effectCard = (CardView) findViewById(R.id.cardEffect);
            this.effectButton = (ImageView) findViewById(R.id.imgEditAddImage);
            this.imageButton = (ImageView) findViewById(R.id.imgEditImage);
            this.timeButton = (ImageView) findViewById(R.id.imgEditSetTime);
            this.frameButton = (ImageView) findViewById(R.id.imgSetFrame);
            this.imageMusicBar = (LinearLayout) findViewById(R.id.li_image_music);
            this.editImageIcon = (ImageView) findViewById(R.id.img_edit_image);
            this.editMusicIcon = (ImageView) findViewById(R.id.img_edit_music);
            this.setTimeBar = (LinearLayout) findViewById(R.id.li_set_time);
            this.divider1 = findViewById(R.id.vi_line1);
            this.divider2 = findViewById(R.id.vi_line2);
            this.divider3 = findViewById(R.id.vi_line3);
            this.divider4 = findViewById(R.id.vi_line4);
            this.effectLayout = (LinearLayout) findViewById(R.id.li_Effect);
            this.imageMusicLayout = (LinearLayout) findViewById(R.id.li_ImageMusic);
            this.timeLayout = (LinearLayout) findViewById(R.id.li_Time);
            this.frameLayout = (LinearLayout) findViewById(R.id.li_Frame);
            this.effectTextLayout = (LinearLayout) findViewById(R.id.li_texteffect);
            this.editTextLayout = (LinearLayout) findViewById(R.id.li_textedit);
            this.timeTextLayout = (LinearLayout) findViewById(R.id.li_texttime);
            this.frameTextLayout = (LinearLayout) findViewById(R.id.li_textframe);
            this.imageCountText = (TextView) findViewById(R.id.txt_image);
            imageCount = String.valueOf(this.app.selectedImages.size());
            this.imageCountText.setText("( " + imageCount + " )");
            this.musicNameText = (TextView) findViewById(R.id.txt_music);
            this.divider1.setVisibility(View.VISIBLE);
            this.effectTextLayout.setVisibility(View.VISIBLE);
            this.effectButton.setImageResource(R.drawable.icon_edit_effect);
            setSupportActionBar(this.toolbar);
            TextView titleView = (TextView) this.toolbar.findViewById(R.id.toolbar_title);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            titleView.setText(getString(R.string.st_preview));
            this.themeHelper = ThemeHelper.getInstance(this);
            instance = this;
            // The value just pushed into the app is read back here, so the app's copy is the one
            // used from now on.
            this.secondsPerImage = this.app.secondsPerImage;
            this.inflater = LayoutInflater.from(this);
            this.imageLoader = Glide.with(this);
            this.app = MyApplication.getInstance();
            this.images = this.app.selectedImages;
            // Seek bar max is (images − 1) × (holdFrames + 21) + holdFrames ticks; 3 images with
            // holdFrames 10 give 2 × 31 + 10 = 72.
            this.timeSeekBar.setMax((((this.images.size() - 1) * (MyApplication.holdFrames + 21)) + MyApplication.holdFrames));
            int size = (int) ((((float) this.images.size()) * this.secondsPerImage) - (21.0f * MyApplication.frameDuration));
            this.endTimeText.setText(String.format("%02d:%02d", size / 60, size % 60));
            this.themeAdapter = new ThemeAdapter(this);
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
            final GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
            this.themeList.setLayoutManager(gridLayoutManager);
            this.themeList.setItemAnimator(new DefaultItemAnimator());
            this.themeList.setAdapter(this.themeAdapter);
            this.frameAdapter = new FrameAdapter(this);
            this.frameList.setLayoutManager(gridLayoutManager2);
            this.frameList.setItemAnimator(new DefaultItemAnimator());
            this.frameList.setAdapter(this.frameAdapter);
            this.durationList.setHasFixedSize(true);
            this.durationList.setLayoutManager(new LinearLayoutManager(this));
            this.durationList.setAdapter(new DurationAdapter(this));
            // With no selected images ActMain is opened, but this method still continues, wiring
            // listeners and ads.
            if (this.app.selectedImages.size() == 0) {
                Intent mainIntent = new Intent(this, ActMain.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
            // The first picked image is shown straight away so the view is not empty while frames
            // are being generated.
            if (this.app.selectedImages.size() > 0) {
                this.imageLoader.load(this.app.selectedImages.get(0).imagePath).into(this.previewImage);
            }
            findViewById(R.id.bottom_sheet);
            // Music setup runs after the views it may update, such as musicNameText, have been
            // bound.
            setupMusic();
            findViewById(R.id.video_clicker).setOnClickListener(this);
            this.timeSeekBar.setOnSeekBarChangeListener(this);
            this.effectButton.setOnClickListener(this);
            this.imageButton.setOnClickListener(this);
            this.timeButton.setOnClickListener(this);
            this.frameButton.setOnClickListener(this);
            this.imageMusicBar.setOnClickListener(this);
            this.editImageIcon.setOnClickListener(this);
            this.editMusicIcon.setOnClickListener(this);
            this.setTimeBar.setOnClickListener(this);
            this.effectLayout.setOnClickListener(this);
            this.imageMusicLayout.setOnClickListener(this);
            this.timeLayout.setOnClickListener(this);
            this.frameLayout.setOnClickListener(this);
            this.adsImage = (ImageView) findViewById(R.id.img_ads);
            this.adsImage.setOnClickListener(new AdsImageClickListener(this));
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
            this.interstitialAd.setAdListener(new InterstitialListener(this));
            // The gift icon starts hidden even though its click listener is already attached.
            this.adsImage.setVisibility(View.GONE);
            this.fullScreenAd = AdsUtils.createInterstitialAd(this.appContext, getString(R.string.full_gift_preview));
            this.fullScreenAd.setAdListener(new GiftAdListener(this));
            // Screen code 5 is set here and again in onResume, so it is correct after returning
            // from another screen.
            MyApplication.currentScreen = 5;
            return;
        }
        Intent intent = new Intent(this, ActMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        menu.findItem(R.id.item_save).setTitle("NEXT");
        int i = 0;
        while (i < menu.size()) {
            SubMenu subMenu = menu.getItem(i).getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int i2 = 0; i2 < subMenu.size(); i2++) {
                    AudioUtils.applyMenuFont(getApplicationContext(), subMenu.getItem(i2));
                }
            }
            AudioUtils.applyMenuFont(getApplicationContext(), menu.getItem(i));
            i++;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The toolbar's up arrow is handled like Back.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.item_save) {
            // Free space is block size × available blocks, worked out as a long. The low-storage
            // alert appears when that figure divided by 100 is at most 100, meaning fewer than
            // 10,100 bytes are free.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long availableBlocks = statFs.getAvailableBlocks();
            if (statFs.getBlockSize() * availableBlocks / 100L <= 100L) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
                builder.setTitle(getString(R.string.low_storage_alert));
                builder.setMessage(getString(R.string.low_storage_alert_disc));
                builder.setPositiveButton(R.string.go_to_settings, new GoToSettingsListener(this));
                builder.setNegativeButton(R.string.st_cancel, new StorageCancelListener(this));
                builder.show();
            } else {
                // Playback is paused while the name dialog is open.
                this.playbackTask.pause();
                final String yes = getString(android.R.string.yes);
                final String cancel = getString(android.R.string.cancel);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog);
                final EditText editText = new EditText(this);
                editText.setHint(R.string.enter_video_name);
                editText.setTextColor(getResources().getColor(R.color.black));
                builder2.setTitle(R.string.enter_video_name).setView(editText).setPositiveButton(yes, new VideoNameOkListener(this, editText)).setNegativeButton(cancel, new VideoNameCancelListener(this));
                final AlertDialog dialog = builder2.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimationForVideoTitleDailog;
                long currentTimeMillis = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTimeMillis);
                // The name is prefilled as "Video_name_" plus the current time in
                // month_day_year_hour_minute form, formatted in the default locale.
                editText.setText("Video_name_" + new SimpleDateFormat("MM_dd_yyyy_HH_mm", Locale.getDefault()).format(calendar.getTime()));
                // Selecting all the text lets the first keystroke replace the suggested name.
                editText.selectAll();
                editText.requestFocus();
                // Opens the keyboard with the dialog.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            }
        }
        // Handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
        this.playbackTask.pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        this.progress = value;
        // Each group is holdFrames + 21 ticks and covers 22 image indices. For example, with
        // holdFrames 10, progress 45 is in group 1, giving index 22, at tick 14. Since 14 ≥ 10,
        // the index becomes 22 + 1 + 4 = 27 with frameIndex 0; a tick below 10 would keep index 22
        // and set frameIndex to that tick.
        this.imageIndex = (this.progress / (MyApplication.holdFrames + 21)) * 22;
        int tick = this.progress % (MyApplication.holdFrames + 21);
        if (tick < MyApplication.holdFrames) {
            this.frameIndex = tick;
        } else {
            this.imageIndex += 1;
            this.frameIndex = 0;
            this.imageIndex += tick - MyApplication.holdFrames;
        }
        if (this.isSeeking) {
            // A drag cannot pass the frames generated so far, and the frame under the thumb is
            // drawn immediately.
            seekBar.setProgress(Math.min(value, seekBar.getSecondaryProgress()));
            advanceFrame();
            if (this.previewPlayer != null) {
                try {
                    // The music position in milliseconds is progress × 1000 × frameDuration,
                    // wrapped by the track length to match the looping player. For example, 45
                    // ticks at 0.1 s gives 4500 ms.
                    int position = (int) (this.progress * 1000 * MyApplication.frameDuration);
                    this.previewPlayer.seekTo(position % this.previewPlayer.getDuration());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If ActMain has asked the app to exit, this screen closes before anything resumes.
        if (ActMain.exitRequested) {
            finish();
            return;
        }
        if (this.adView != null) {
            this.adView.resume();
        }
        // Returning from the song editor rewinds the counters, reloads the edited track, restarts
        // playback and clears the editor's flag so this happens once.
        if (ActEditSong.sEditing) {
            this.app.isFromSdCardAudio = true;
            this.progress = 0;
            this.frameIndex = 0;
            this.imageIndex = 0;
            loadMusicTrack();
            this.playbackTask.play();
            ActEditSong.sEditing = false;
        }
        MyApplication.currentScreen = 5;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set when the user presses the thumb; onProgressChanged then treats changes as drags.
        this.isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.isSeeking = false;
    }

    public final void setupMusic() {
        // SD-card audio is prepared on a local player with MusicPreparedListener, then
        // MusicSetupRunnable is posted to the UI thread even if preparing threw. Otherwise
        // MusicLoaderThread does the work off the main thread.
        if (this.app.isFromSdCardAudio) {
            try {
                SongInfo songInfo = this.app.musicData;
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(songInfo.path);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(new MusicPreparedListener(this, songInfo));
                player.prepare();
                this.app.setMusicData(songInfo);
            } catch (Exception e) {
            }
            runOnUiThread(new MusicSetupRunnable(this));
            return;
        }
        new MusicLoaderThread(this).start();
    }

    @Override
    protected void onDestroy() {
        // The ad view and both players are released before the superclass teardown. isAlive is
        // cleared last.
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (this.previewPlayer != null) {
            this.previewPlayer.release();
            this.previewPlayer = null;
        }
        releaseMusicPlayer();
        super.onDestroy();
        isAlive = false;
    }
}
