/*
 * Rounds the corners of images Glide loads. The constructor turns a dp radius into pixels with the
 * screen density. transform draws the source into a pooled ARGB_8888 bitmap of the source's own
 * size through RoundBitmaps.round. equals, hashCode and the disk cache key all depend on that
 * pixel radius, so instances with equal radii share Glide's cached results.
 */
package com.fenrorex.model.common.image.glideHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of the loaded bitmap; the radius is in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.fenrorex.model.common.image.glideHelper.GlideRoundTransform";
    private final float mRadius;

    public GlideRoundTransform(Context context, int radius) {
        // Example: radius 8 on a density 2.0 screen gives 16 px, so cache keys differ between
        // screen densities.
        mRadius = radius * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the result keeps the source's size.
        return RoundBitmaps.round(pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888),
                toTransform, mRadius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(mRadius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + mRadius).getBytes(Charset.forName("UTF-8")));
    }
}
