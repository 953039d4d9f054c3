/*
 * Lists the names in ThemeHelper.THEMES and tints the one that matches the app's selected theme. A
 * tap stores the theme, empties the preview image list, clears both stop flags and starts
 * SerCreatorIma with that theme. It then rewinds and restarts the preview.
 */
package com.gardavia.photoslide.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardavia.photoslide.MyApplication;
import com.gardavia.photoslide.activity.ActPre;
import com.gardavia.photoslide.service.SerCreatorIma;
import com.gardavia.photoslide.util.ThemeHelper;
import com.gardavia.photoslide.util.ValueStore;

import image.montage.tovideo.music.mixer.R;

/** The theme panel: choosing a theme makes the preview images anew with it. */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ActPre pre;

    public ThemeAdapter(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public int getItemCount() {
        return ThemeHelper.THEMES.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(this.pre.getLayoutInflater().inflate(R.layout.item_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String theme = ThemeHelper.THEMES[position];
        TextView text = (TextView) holder.itemView;
        text.setText(theme);
        // getTheme maps a null or unknown choice to the first theme, so that row is tinted before
        // any tap.
        boolean selected = theme.equals(ThemeHelper.getInstance(this.pre).getTheme(this.pre.app.getSelectedTheme()));
        text.setBackgroundColor(selected ? this.pre.getResources().getColor(R.color.colorAccent) : 0);
        text.setOnClickListener(v -> selectTheme(theme));
    }

    private void selectTheme(String theme) {
        this.pre.app.setSelectedTheme(theme);
        this.pre.app.videoImages.clear();
        // Both stop flags must be cleared before the start, because SerCreatorIma quits as soon as
        // either one is set.
        MyApplication.stopCreation = false;
        ValueStore.getInstance().put("STOP", false);
        Intent intent = new Intent(this.pre, SerCreatorIma.class);
        intent.putExtra("selected_theme", theme);
        // Each start gives SerCreatorIma a new run number, which makes any run still working for
        // the old theme stop.
        this.pre.startService(intent);
        // The seek bar's listener moves the preview back to zero.
        ((SeekBar) this.pre.findViewById(R.id.sbPlayTime)).setProgress(0);
        this.pre.playbackTask.stop();
        this.pre.playbackTask.play();
        notifyDataSetChanged();
    }
}
