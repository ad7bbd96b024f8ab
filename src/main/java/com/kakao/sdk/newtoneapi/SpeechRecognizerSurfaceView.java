/*
 * Paints a Renderer from a background thread that locks the surface canvas, lets the renderer draw
 * and posts the frame, then sleeps before the next one. onResume starts at most one such thread,
 * and onPause takes it under the same lock, interrupts it and waits for it to end. surfaceChanged
 * passes each new surface size to the renderer.
 */
package com.kakao.sdk.newtoneapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView whose own thread draws the renderer's frames, about 60 a second, between onResume
 * and onPause. Frames are skipped while the surface is not ready.
 */
public class SpeechRecognizerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface Renderer {
        void sizeChanged(int width, int height);

        void drawFrame(Canvas canvas);
    }

    /**
     * The sleep comes after each frame rather than on a fixed schedule, so slow frames lower the
     * rate.
     */
    private static final long FRAME_MILLIS = 16;

    private Renderer mRenderer;
    private Thread mThread;

    public SpeechRecognizerSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public SpeechRecognizerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Pixel format of the surface, one of PixelFormat's constants.
     */
    public void setFormat(int format) {
        getHolder().setFormat(format);
    }

    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    public synchronized void onResume() {
        // A thread is already drawing, so a second onResume does nothing.
        if (mThread != null) {
            return;
        }
        mThread = new Thread("SpeechRecognizerSurfaceView") {
            @Override
            public void run() {
                // The interrupt from onPause ends the loop either here or through the exception
                // thrown by sleep.
                while (!isInterrupted()) {
                    drawFrame();
                    try {
                        Thread.sleep(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mThread.start();
    }

    /**
     * Returns once the drawing thread has ended.
     */
    public void onPause() {
        Thread thread;
        // The field is cleared under the lock, but the join happens outside it, so onResume is not
        // blocked while the old thread finishes.
        synchronized (this) {
            thread = mThread;
            mThread = null;
        }
        if (thread == null) {
            return;
        }
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status for the caller.
            Thread.currentThread().interrupt();
        }
    }

    private void drawFrame() {
        Renderer renderer = mRenderer;
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        // lockCanvas gives null while the surface is not ready, and that frame is skipped.
        if (canvas == null) {
            return;
        }
        try {
            if (renderer != null) {
                renderer.drawFrame(canvas);
            }
        } finally {
            // Done in finally, so the canvas is posted and unlocked even if the renderer throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size is reported only on a change, so a renderer set afterwards gets no size until
        // the next change.
        if (mRenderer != null) {
            mRenderer.sizeChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
