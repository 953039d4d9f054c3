/*
 * Item decoration for the music list. getItemOffsets leaves a gap the height of the divider above
 * every row but the first, and onDraw paints the divider into that gap across the list, between
 * its left and right padding.
 */
package com.gardavia.photoslide.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws the divider drawable between the rows of the music list. */
class MusicItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    MusicItemDecoration(Context context, Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position 0 gets no gap, so no divider sits above the top row.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = this.divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Starts at child 1, matching the gap that getItemOffsets leaves for rows after the first.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: a row with top 200 and a 2 pixel divider gets bounds from 198 to 200.
            int top = child.getTop() - this.divider.getIntrinsicHeight();
            this.divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), child.getTop());
            this.divider.draw(canvas);
        }
    }
}
