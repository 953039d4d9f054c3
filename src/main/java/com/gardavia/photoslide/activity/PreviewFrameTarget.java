/*
 * Glide target that puts each bitmap it receives straight into ActPre's previewImage, without the
 * animation it is given.
 */
package com.gardavia.photoslide.activity;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/** Shows a loaded preview frame. */
class PreviewFrameTarget extends SimpleTarget<Bitmap> {
    private final ActPre pre;

    PreviewFrameTarget(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        this.pre.previewImage.setImageBitmap(bitmap);
    }
}
