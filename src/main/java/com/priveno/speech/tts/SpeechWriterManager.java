/*
 * Runs one consumer thread that feeds queued PCM chunks to a single SpeechWriter. addSpeech
 * appends chunks under a lock. The thread started by start initializes the writer and drains the
 * queue, polling every 20 ms while it is empty. It stops once the queue is empty after
 * setIsSpeechEnd(true), or when the run flag is cleared; it then pads the output with silence,
 * finalizes the writer and clears the flag. setAudioWriter must come before start, and stop or
 * join must run before start can launch another thread.
 */
package com.priveno.speech.tts;

import com.priveno.speech.util.DLog;
import com.priveno.speech.util.SpeechWriter;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SpeechWriterManager {
    private static final String TAG = "SpeechWriterManager";
    private static final int TEN_MILLI_SEC_SIZE = 160;

    private SpeechWriter mSpeechWriter = null;
    private LinkedList<short[]> mAudioBuffer = new LinkedList<short[]>();
    private Thread mThread = null;
    private volatile boolean mRunFlag = false;
    private volatile boolean mIsSpeechEnd = false;
    private Lock mLock = new ReentrantLock();


    public void setAudioWriter(SpeechWriter speechWriter) {
        mSpeechWriter = speechWriter;
    }

    public void start() {
        DLog.d(TAG, "SpeechWriterManager - start");

        // mThread is reset only by stop or join, so after a thread ends on its own, one of them
        // must run before start works again.
        if (mThread != null) {
            return;
        }

        // Set before the thread exists, so isRunning is true at once and chunks that arrive right
        // after start are queued.
        mRunFlag = true;
        mIsSpeechEnd = false;
        mThread = new Thread() {
            @Override
            public void run() {
                if (mSpeechWriter != null)
                    mSpeechWriter.doInitialize();

                while (mRunFlag) {
                    DLog.d(TAG, "Play TTS - " + this.getId() + ", runFlag: " + mRunFlag + ", isSpeechEnd: " + mIsSpeechEnd + ", queue size: " + mAudioBuffer.size());
                    if (mAudioBuffer.isEmpty()) {
                        if (mIsSpeechEnd)
                            break;
                        try {
                            Thread.sleep(20, 0);
                        } catch (InterruptedException e) {
                            // stop interrupts this sleep; the loop test then sees the cleared run
                            // flag and exits.
                            continue;
                        }
                    }
                    else {
                        mLock.lock();
                        short[] buf = mAudioBuffer.getFirst();
                        mAudioBuffer.remove(0);
                        mLock.unlock();

                        if (buf != null && buf.length > 0) {
                            try {
                                if (mSpeechWriter != null)
                                    mSpeechWriter.doWrite(buf);
                            } catch (Exception e) {
                                // A writer failure ends the loop, but the padding and finalize
                                // below still run.
                                break;
                            }
                        }
                    }
                }

                // The array is zero-filled, so it is silence: 30 chunks of 160 samples make 4800
                // samples, which is 300 ms at 16000 Hz or about 218 ms at 22050 Hz.
                short[] buf = new short[TEN_MILLI_SEC_SIZE];
                try {
                    // add some additional silence for the end
                    for (int i = 0;i < 30;i++) {
                        if (mSpeechWriter != null)
                            mSpeechWriter.doWrite(buf);
                    }
                } catch (Exception e) {
                    // a writer that failed above fails here too; it is still finalized
                }

                try {
                    if (mSpeechWriter != null)
                        mSpeechWriter.doFinalize();
                } catch (Exception e) {
                    // the run flag is cleared all the same
                }

                mAudioBuffer.clear();
                mRunFlag = false;
                DLog.e("tracer", "thread end");
            }
        } ;

        mThread.start();
    }

    public void stop() {
        // The flag is cleared first so the loop can exit, and the 100 ms pause gives the thread
        // time to notice it. The interrupt then wakes any poll sleep, and join waits through the
        // padding and finalize.
        mRunFlag = false;
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized(this) {
            if (mThread != null) {
                try {
                    mThread.interrupt(); // try interrupt first
                    mThread.join();
                } catch (InterruptedException e) {
                }
                mThread = null;
            }
        }
    }

    public void join() {
        // Waits for the thread to end on its own, which needs setIsSpeechEnd(true) or a cleared
        // run flag, then drops the reference so start can launch a new thread.
        if (mThread != null) {
            try {
                DLog.e("tracer", "join 함?");
                mThread.join();
            } catch (InterruptedException e) {
            }
            mThread = null;
        }
        DLog.e("Tracer", "join end");
    }

    public boolean isRunning() {
        return mRunFlag;
    }

    public void addSpeech(short[] speech) {
        DLog.d(TAG, "addSpeech() - size: " + speech.length);
        mLock.lock();
        try {
            mAudioBuffer.add(speech);
        } finally {
            mLock.unlock();
        }
    }

    public void setIsSpeechEnd(boolean value) {
        mIsSpeechEnd = value;
    }

    public boolean isBufferEmpty() {
        return mAudioBuffer.isEmpty();
    }
}
