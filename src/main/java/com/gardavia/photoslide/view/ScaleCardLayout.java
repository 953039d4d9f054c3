/*
 * Forces the card to an exact size: the width it is offered, and a height scaled from it by
 * MyApplication.videoHeight over videoWidth.
 */
package com.gardavia.photoslide.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import com.gardavia.photoslide.MyApplication;

/** A card whose height follows its width at the video's aspect ratio. */
public class ScaleCardLayout extends CardView {
    public ScaleCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying first keeps integer precision: width 720 with a 480 × 270 video gives 720 ×
        // 270 / 480 = 405.
        int height = width * MyApplication.videoHeight / MyApplication.videoWidth;
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
