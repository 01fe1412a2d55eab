package com.fenrorex.model.common.image.glideHelper;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the loaded bitmap; the radius is in dp, as
 * for GlideRoundTransform.
 */
public class PicassoRoundTransform implements Transformation {
    private final float mRadius;

    public PicassoRoundTransform(int radius) {
        mRadius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap out = RoundBitmaps.round(Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888), source, mRadius);
        // Picasso requires the input to be recycled when a new bitmap is returned.
        source.recycle();
        return out;
    }

    @Override
    public String key() {
        return "round(" + mRadius + ")";
    }
}
