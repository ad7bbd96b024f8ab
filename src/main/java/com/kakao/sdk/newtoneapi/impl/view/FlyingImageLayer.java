/*
 * Animates small bitmaps that burst from a centre point and drift toward the canvas edges.
 * addIncrementalRandomFlyingImage queues an item with a random bitmap, direction and optional
 * rotation; each draw call then advances every queued item one step, drops those within one step
 * of an edge, and draws the rest scaled and faded. The queue is shared between adders and the
 * drawing loop, and setRandomBitmaps must be called before adding items, otherwise the add is only
 * logged.
 */
package com.kakao.sdk.newtoneapi.impl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FlyingImageLayer {
    private static final String TAG = "FlyingImageLayer";

    private static final int RANDOM_FLYING_IMAGE_RADIUS_DP = 3;

    /**
     * Per-frame travel distance in pixels (3dp), also used as the distance from an edge at which
     * items are removed.
     */
    private final int mMoveSize;
    /**
     * Band ten steps wide next to the nearest edge over which non-incremental items fade linearly.
     */
    private final int mFadeRange;
    private final Matrix mMatrix;
    private final Paint mPaint;

    private float mStartXRatio = 0.5f;
    private float mStartYRatio = 0.5f;

    private ConcurrentLinkedQueue<FlyingImageItem> mFlyingImageItems = new ConcurrentLinkedQueue<FlyingImageItem>();
    private List<Bitmap> mRandomBitmaps;


    public FlyingImageLayer(Context context) {
        mMoveSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RANDOM_FLYING_IMAGE_RADIUS_DP, context.getResources().getDisplayMetrics());
        mFadeRange = mMoveSize * 10;
        mMatrix = new Matrix();
        mPaint = new Paint();
    }

    public void setCenterPositionRatio(float x, float y) {
        this.mStartXRatio = x;
        this.mStartYRatio = y;
    }

    public void draw(Canvas canvas) {
        if (canvas == null) return;
        // ConcurrentLinkedQueue's iterator is weakly consistent, so drawFlyingImage can remove the
        // current item mid-loop without an exception.
        for (FlyingImageItem flyingImageItem : mFlyingImageItems) {
            drawFlyingImage(canvas, flyingImageItem);
        }
    }

    private void drawFlyingImage(Canvas canvas, FlyingImageItem flyingImageItem) {
        double newX, newY;
        // A zero createdTime marks an item that has not been drawn yet; stamping the time makes
        // later frames take the movement branch.
        if (flyingImageItem.createdTime == 0) { // initial position
            newX = (int)(canvas.getWidth() * mStartXRatio);
            newY = (int)(canvas.getHeight() * mStartYRatio);
            flyingImageItem.createdTime = System.currentTimeMillis();
        } else {
            newX = flyingImageItem.x + mMoveSize * Math.cos(flyingImageItem.angle);
            newY = flyingImageItem.y + mMoveSize * Math.sin(flyingImageItem.angle);
        }

        flyingImageItem.x = (float)newX;
        flyingImageItem.y = (float)newY;

        float distanceX = Math.min(flyingImageItem.x, Math.abs(flyingImageItem.x - canvas.getWidth()));
        float distanceY = Math.min(flyingImageItem.y, Math.abs(flyingImageItem.y - canvas.getHeight()));
        float smallerDistanceToSideBorder = Math.min(distanceX, distanceY);
        // An item is dropped once its nearest edge is closer than one step, before it is drawn
        // that frame.
        if (mMoveSize > smallerDistanceToSideBorder) {
            mFlyingImageItems.remove(flyingImageItem);
            return;
        }

        // Pre-operations act on the bitmap first: it is scaled by size, then shifted so its centre
        // lands on (x, y); the rotation below turns it about that same centre.
        mMatrix.reset();
        float left = flyingImageItem.x - flyingImageItem.bitmap.getWidth() * flyingImageItem.size / 2;
        float top = flyingImageItem.y - flyingImageItem.bitmap.getHeight() * flyingImageItem.size / 2;
        mMatrix.preTranslate(left, top);

        mMatrix.preScale(flyingImageItem.size, flyingImageItem.size);
        if (flyingImageItem.rotation > 0) {
            mMatrix.postRotate(flyingImageItem.rotation, flyingImageItem.x, flyingImageItem.y);
        }

        mPaint.reset();
        int alpha;
        // Incremental items grow by 0.01 per frame up to full size while fading: the first frame
        // draws at 0.2 scale with alpha (1 - 0.21) * 200 = 158, falling to the floor of 50 once
        // size reaches 0.75.
        if (flyingImageItem.incremental) {
            flyingImageItem.size += 0.01f;
            if (flyingImageItem.size > 1f) {
                flyingImageItem.size = 1f;
            }

            alpha = (int)((1 - flyingImageItem.size) * 200);
            if (alpha < 50) {
                alpha = 50;
            }
            mPaint.setAlpha(alpha);
        } else {
            // With a 9 px step the fade range is 90 px, so an item 45 px from the nearest edge
            // gets alpha 127.
            alpha = (int)(smallerDistanceToSideBorder <= mFadeRange ? 255f * smallerDistanceToSideBorder / mFadeRange : 255f);
            mPaint.setAlpha(alpha);
        }
        canvas.drawBitmap(flyingImageItem.bitmap, mMatrix, mPaint);
    }

    public void setRandomBitmaps(List<Bitmap> randomBitmaps) {
        mRandomBitmaps = randomBitmaps;
    }

    public void addIncrementalRandomFlyingImage(boolean shuffle) {
        if (mRandomBitmaps == null) {
            Log.e(TAG, "random bitmaps is null");
            return;
        }
        FlyingImageItem flyingImageItem = new FlyingImageItem();
        flyingImageItem.size = 0.2f;
        flyingImageItem.incremental = true;
        flyingImageItem.angle = new Random().nextInt(360);
        if (shuffle) {
            flyingImageItem.rotation = new Random().nextInt(360);
        }

        flyingImageItem.bitmap = mRandomBitmaps.get(new Random().nextInt(mRandomBitmaps.size()));
        mFlyingImageItems.add(flyingImageItem);
    }

    public void clearFlyingImage() {
        mFlyingImageItems.clear();
    }

    /**
     * Empties the very list passed to setRandomBitmaps, since only its reference was stored.
     */
    public void clearBitmaps() {
        if (mRandomBitmaps != null) {
            mRandomBitmaps.clear();
            mRandomBitmaps = null;
        }
    }

    static private class FlyingImageItem {
        private Bitmap bitmap;
        private float x;
        private float y;
        private float size;
        private int angle;
        private int rotation;
        private boolean incremental;
        private long createdTime;
    }
}
