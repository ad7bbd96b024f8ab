/*
 * Draws a circular progress indicator: a light grey full circle as the track, with a blue arc over
 * it whose length follows the stored percentage, both centred at a point given as fractions of the
 * canvas size.
 */
package com.kakao.sdk.newtoneapi.impl.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.atomic.AtomicInteger;

public class CircleProgressLayer {
    private float mStartXRatio = 0.5f;
    private float mStartYRatio = 0.5f;
    private AtomicInteger mProgress = new AtomicInteger(0);
    private float mRadius;
    private int mCircleWidth;
    private Paint paint;
    private RectF arcRegion;

    public CircleProgressLayer() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        arcRegion = new RectF();
    }

    public void setCenterPositionRatio(float x, float y) {
        mStartXRatio = x;
        mStartYRatio = y;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setCircleWidth(int circleWidthPx) {
        mCircleWidth = circleWidthPx;
    }

    public void setProgress(int progress) {
        mProgress.set(progress);
    }

    public void draw(Canvas canvas) {
        if (canvas == null || mRadius <= 0) {
            return;
        }
        paint.setColor(0xffebebeb);
        paint.setStrokeWidth(mCircleWidth);
        // Ratios of 0.5 place the centre in the middle of whatever canvas is passed, so no canvas
        // size needs to be stored.
        int cx = (int)(canvas.getWidth() * mStartXRatio);
        int cy = (int)(canvas.getHeight() * mStartYRatio);
        canvas.drawCircle(cx, cy, mRadius, paint);

        int percent = mProgress.get();
        if (percent == 0) {
            return;
        }

        paint.setColor(0xff4384f0);
        arcRegion.set(cx-mRadius, cy-mRadius, cx+mRadius, cy+mRadius);
        // The arc starts at 270 degrees, the top of the circle, and sweeps clockwise 270 * percent
        // / 100 degrees, so 40 gives 108 degrees and 100 gives 270.
        canvas.drawArc(arcRegion, 270, (float)(270 * percent) / 100, false, paint);
    }

}
