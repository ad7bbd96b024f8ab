/*
 * Renderer for the speech recognizer surface that stacks three layers on a solid background: a
 * volume-driven bounce ring, flying bitmaps and a progress circle, all sharing one centre point.
 * Setters forward values to the matching layer, and drawFrame paints them in a fixed order each
 * frame. Clearing is split into transient animation state and the bitmap pool.
 */
package com.kakao.sdk.newtoneapi.impl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.kakao.sdk.newtoneapi.SpeechRecognizerSurfaceView;

import java.util.List;

public class SpecialSearchRenderer implements SpeechRecognizerSurfaceView.Renderer {
    private static final int MAX_BOUNCE_WIDTH_DP = 40;
    private static final int RECOG_AREA_RADIUS_DP = 41;
    private static final int PROGRESS_CIRCLE_WIDTH_DP = 2;

    private final CircleProgressLayer mCircleProgressLayer;
    private final BounceLayer mBounceLayer;
    private final int mRadius;
    private final int mCircleWidth;
    private int mBackgroundColor = Color.WHITE;

    private final int mMaxBounceWidth;
    private FlyingImageLayer mFlyingImageLayer;

    public SpecialSearchRenderer(Context context) {
        mBounceLayer = new BounceLayer(context);
        mFlyingImageLayer = new FlyingImageLayer(context);
        mCircleProgressLayer = new CircleProgressLayer();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // One radius is shared so the bounce ring starts exactly where the progress circle lies:
        // 41dp, e.g. 82 px at density 2.
        mRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RECOG_AREA_RADIUS_DP, displayMetrics);
        mBounceLayer.setRadius(mRadius);
        mCircleProgressLayer.setRadius(mRadius);

        mCircleWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PROGRESS_CIRCLE_WIDTH_DP, displayMetrics);
        mCircleProgressLayer.setCircleWidth(mCircleWidth);

        mMaxBounceWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_BOUNCE_WIDTH_DP, displayMetrics);
    }

    /**
     * Layers place themselves from the canvas size in every draw call, so nothing needs
     * recomputing here.
     */
    @Override
    public void sizeChanged(int width, int height) {

    }

    @Override
    public void drawFrame(Canvas canvas) {
        // Drawing order sets stacking: background, then the ring, then the images, and the
        // progress circle last, on top.
        canvas.drawColor(mBackgroundColor);
        mBounceLayer.draw(canvas);
        mFlyingImageLayer.draw(canvas);
        mCircleProgressLayer.draw(canvas);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setStartPositionRatio(float x, float y) {
        mBounceLayer.setCenterPositionRatio(x, y);
        mFlyingImageLayer.setCenterPositionRatio(x, y);
        mCircleProgressLayer.setCenterPositionRatio(x, y);
    }

    public void setRandomBitmaps(List<Bitmap> bitmaps) {
        mFlyingImageLayer.setRandomBitmaps(bitmaps);
    }

    public void addIncrementalRandomFlyingImage(boolean shuffle) {
        mFlyingImageLayer.addIncrementalRandomFlyingImage(shuffle);
    }

    public void setBounce(float volume) {
        // Volume scales the 40dp maximum linearly; at density 2 a volume of 0.5 gives 40 px, and
        // BounceLayer keeps the larger of this and its current width.
        int bounceWidth = (int)(mMaxBounceWidth * volume);
        mBounceLayer.setBounceWidth(bounceWidth);
    }

    public void setProgress(int progress) {
        mCircleProgressLayer.setProgress(progress);
    }

    /**
     * Resets ring, progress and images but keeps the bitmap pool, so new images can be added
     * without calling setRandomBitmaps again.
     */
    public void clearRendering() {
        mBounceLayer.clearBounceWidth();
        mCircleProgressLayer.setProgress(0);
        mFlyingImageLayer.clearFlyingImage();
    }

    public void clearRandomBitmaps() {
        mFlyingImageLayer.clearBitmaps();
    }

}
