/*
 * Shows the save progress of the video whose name arrives in the intent's EXTRA_TEXT. In onCreate
 * it registers itself as ActPre's progressListener, so progress, success and failure reach it
 * through the ProgressListener calls, and in onDestroy it removes itself. If no ActPre instance
 * exists when it starts, it gets no updates.
 */
package com.gardavia.photoslide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.progress.listener.ProgressListener;

import image.montage.tovideo.music.mixer.R;

/**
 * Shows the video being saved: its name, the progress that SerVideoCre reports through the
 * preview's progressListener, and the saved file's path or the failure.
 */
public class ActPro extends AppCompatActivity implements ProgressListener {
    ProgressBar progressBar;
    TextView statusText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_pro);
        ((TextView) findViewById(R.id.tv_video_name)).setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        this.progressBar = (ProgressBar) findViewById(R.id.pb_video);
        this.statusText = (TextView) findViewById(R.id.tv_video_status);
        if (ActPre.getInstance() != null) {
            // Replaces any listener set earlier, so the last ActPro created receives the updates.
            ActPre.getInstance().progressListener = this;
        }
    }

    @Override
    public void onProgressUpdate(int percent) {
        this.progressBar.setProgress(percent);
        this.statusText.setText(percent + "%");
    }

    @Override
    public void onVideoCreated(String path) {
        this.progressBar.setProgress(100);
        this.statusText.setText(path);
    }

    @Override
    public void onVideoFailed(String message) {
        this.statusText.setText(getString(R.string.alert_title_failure) + ": " + message);
    }

    @Override
    protected void onDestroy() {
        // Clears the listener only if it is still this screen, so a newer ActPro that registered
        // since keeps its updates.
        if (ActPre.getInstance() != null && ActPre.getInstance().progressListener == this) {
            ActPre.getInstance().progressListener = null;
        }
        super.onDestroy();
    }
}
