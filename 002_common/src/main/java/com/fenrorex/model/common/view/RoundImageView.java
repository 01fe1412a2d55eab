/*
 * Clips drawing to a rounded rectangle only when the mode is MODE_ROUND and the radius is
 * positive. Each setter stores its value and invalidates. onDraw rebuilds the path from the
 * current width and height on every draw, so a size change needs no extra step.
 */
package com.fenrorex.model.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that, in mode 2, clips its drawing to a rectangle with rounded corners of the given
 * radius in pixels. Other modes draw as a plain ImageView.
 */
public class RoundImageView extends ImageView {
    public static final int MODE_ROUND = 2;

    private int mCurrMode;
    private int mCurrRound;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrMode(int currMode) {
        mCurrMode = currMode;
        invalidate();
    }

    public void setCurrRound(int currRound) {
        mCurrRound = currRound;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative radius takes the plain path even in MODE_ROUND.
        if (mCurrMode == MODE_ROUND && mCurrRound > 0) {
            mRect.set(0, 0, getWidth(), getHeight());
            mPath.reset();
            mPath.addRoundRect(mRect, mCurrRound, mCurrRound, Path.Direction.CW);
            // save and restore bracket the clip so it does not affect later drawing on the same
            // canvas.
            canvas.save();
            canvas.clipPath(mPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
