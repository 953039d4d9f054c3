/*
 * Binds one ImageView per entry of FRAMES, draws frame_none for the -1 entry, and tints the row
 * whose value equals the screen's app.frameResId. A click hands the value to ActPre.setFrameResId
 * and rebinds every row so the tint moves.
 */
package com.gardavia.photoslide.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardavia.photoslide.activity.ActPre;

import image.montage.tovideo.music.mixer.R;

/** The frame panel: "none" and the bundled overlays; choosing one lays it over the preview. */
public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // -1 is no frame.
    static final int[] FRAMES = {-1, R.drawable.frame_red, R.drawable.frame_green, R.drawable.frame_blue};
    private final ActPre pre;

    public FrameAdapter(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public int getItemCount() {
        return FRAMES.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(this.pre.getLayoutInflater().inflate(R.layout.item_frame, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int frame = FRAMES[position];
        ImageView image = (ImageView) holder.itemView;
        image.setImageResource(frame == -1 ? R.drawable.frame_none : frame);
        // 0 is the fully transparent colour, which clears the tint from a reused row.
        image.setBackgroundColor(frame == this.pre.app.frameResId ? this.pre.getResources().getColor(R.color.colorAccent) : 0);
        image.setOnClickListener(v -> {
            this.pre.setFrameResId(frame);
            // All rows are rebound because the row of the old choice must lose its tint too.
            notifyDataSetChanged();
        });
    }
}
