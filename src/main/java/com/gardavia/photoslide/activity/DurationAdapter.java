/*
 * Lists ActPre.frameDurations as rows of whole seconds and highlights the row equal to the current
 * secondsPerImage. A tap updates the duration in ActPre and in MyApplication, resizes the time
 * seek bar and the end time, rewinds to the first frame and restarts playback, then rebinds every
 * row so the highlight moves.
 */
package com.gardavia.photoslide.activity;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardavia.photoslide.MyApplication;

import image.montage.tovideo.music.mixer.R;

/** The duration panel: seconds a photo stays; choosing one retimes the preview from zero. */
class DurationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ActPre pre;

    DurationAdapter(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public int getItemCount() {
        return this.pre.frameDurations.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(this.pre.getLayoutInflater().inflate(R.layout.item_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final float seconds = this.pre.frameDurations[position];
        TextView text = (TextView) holder.itemView;
        // The cast drops fractions, so 2.5 would show as "2 s".
        text.setText((int) seconds + " s");
        // A color of 0 clears the background of a recycled row that was highlighted before.
        text.setBackgroundColor(seconds == this.pre.secondsPerImage ? this.pre.getResources().getColor(R.color.colorAccent) : 0);
        text.setOnClickListener(v -> setDuration(seconds));
    }

    private void setDuration(float seconds) {
        ActPre pre = this.pre;
        pre.secondsPerImage = seconds;
        // Must run before the end time below, which reads the frameDuration that this call
        // updates.
        pre.app.setSecondsPerImage(seconds);
        // The maximum is in ticks: every photo but the last takes its hold plus a transition, and
        // the last one only holds. Example: 5 photos give 4 * 31 + 10 = 134.
        pre.timeSeekBar.setMax((pre.images.size() - 1) * (MyApplication.holdFrames + 21) + MyApplication.holdFrames);
        // Example: 5 photos at 2 s give frameDuration 2/31, so 10 - 21 * 2/31 ≈ 8.65, which is cut
        // to 8 and shown as 00:08.
        int size = (int) (pre.images.size() * seconds - 21.0f * MyApplication.frameDuration);
        pre.endTimeText.setText(String.format("%02d:%02d", size / 60, size % 60));
        pre.progress = 0;
        pre.frameIndex = 0;
        pre.imageIndex = 0;
        // stop followed by play restarts the clock from tick zero with the music rewound.
        pre.playbackTask.stop();
        pre.playbackTask.play();
        notifyDataSetChanged();
    }
}
