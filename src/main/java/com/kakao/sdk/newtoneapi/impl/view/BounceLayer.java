/*
 * Draws a ring that pulses outward from a circle: setBounceWidth stores a width, and each draw
 * strokes a ring that wide just outside mRadius, then lowers the width by a fixed pixel step until
 * it reaches zero.
 */
package com.kakao.sdk.newtoneapi.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import java.util.concurrent.atomic.AtomicInteger;

public class BounceLayer {

    private static final float BOUNCE_DECREMENT_DP = 1.5f;

    private final int mBounceDecrement;
    private AtomicInteger mBounceWidth = new AtomicInteger(0);
    private float mStartXRatio = 0.5f;
    private float mStartYRatio = 0.5f;
    private float mRadius;
    private Paint paint;

    public BounceLayer(Context context) {
        // Truncated to whole pixels: 1.5dp gives 1 px at density 1 and 3 px at density 2.
        mBounceDecrement = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BOUNCE_DECREMENT_DP, context.getResources().getDisplayMetrics());
        paint = new Paint();
        paint.setColor(0xfff2f2f2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public void setCenterPositionRatio(float x, float y) {
        this.mStartXRatio = x;
        this.mStartYRatio = y;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setBounceWidth(int bounce) {
        // Only a larger width replaces the current one, so a new pulse never cuts short a wider
        // ring that is still shrinking.
        if (mBounceWidth.get() < bounce) {
            mBounceWidth.set(bounce);
        }
    }

    public void draw(Canvas canvas) {
        if (canvas == null || mRadius <= 0) return;
        int width = mBounceWidth.get();
        if (width <= 0) return;
        mBounceWidth.set(width - mBounceDecrement);
        paint.setStrokeWidth(width);

        int x = (int)(canvas.getWidth() * mStartXRatio);
        int y = (int)(canvas.getHeight() * mStartYRatio);
        // The stroke is centred on the path, so adding half the width puts its inner edge on
        // mRadius; with width 60 and a 3 px step the ring lasts 20 frames.
        canvas.drawCircle(x, y, mRadius + width / 2, paint);
    }

    public void clearBounceWidth() {
        mBounceWidth.set(0);
    }
}
