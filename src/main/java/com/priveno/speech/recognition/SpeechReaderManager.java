/*
 * Runs a SpeechReader on its own thread and passes each frame it reads to a Listener. start
 * launches the thread, which initializes the reader, reads frames until the status leaves RUN or a
 * read returns zero or less, finalizes the reader and reports onStop. stop, join and cancel each
 * end with mThread cleared. Set the sampling rate, reader and listener before start, because the
 * thread reads these fields directly.
 */
package com.priveno.speech.recognition;

import com.priveno.speech.util.DLog;
import com.priveno.speech.util.SpeechReader;

public class SpeechReaderManager {

    private final static String TAG = "SpeechReaderManager";

    private static final int STATUS_STOP = 0;
    private static final int STATUS_READY = 1;
    private static final int STATUS_RUN = 2;

    private static final int SAMPLING_RATE = 16000;
    /**
     * 320 samples at 16 kHz and 160 samples at 8 kHz are both 20 ms frames.
     */
    private static final int FRAME_SIZE = 320;
    // 8K model
    private static final int SAMPLING_RATE_8K = 8000;
    private static final int FRAME_SIZE_8K = 160;

    private Thread mThread;
    private int mSamplingRate = SAMPLING_RATE;
    private int mFrameSize = FRAME_SIZE;

    /**
     * Written by both the caller and the reader thread; volatile lets the loop see a stop without
     * locking.
     */
    private volatile int mStatus = STATUS_STOP;

    public interface Listener {
        void onStart();
        void onStop();
        void onRecord(short[] speeches);
        void onError(int code);
    }

    private SpeechReader mSpeechReader;
    private short[] mSpeechBuffer = new short[FRAME_SIZE];
    private short[] leftChannelSpeeches;
    private short[] rightChannelSpeeches;
    private Listener mListener;

    /**
     * Only 8000 switches to the 8K frame; any other rate takes the 16 kHz frame.
     */
    public void setSamplingRate(int samplingRate) {
        mSamplingRate = samplingRate;

        if (mSamplingRate == SAMPLING_RATE_8K) {
            this.mFrameSize = FRAME_SIZE_8K;
            mSpeechBuffer = new short[FRAME_SIZE_8K];
        } else {
            this.mFrameSize = FRAME_SIZE;
            mSpeechBuffer = new short[FRAME_SIZE];
        }
    }

    public void setAudioReader(SpeechReader audioReader) {
        mSpeechReader = audioReader;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void start() {
        DLog.d(TAG, "SpeechReaderManager - start");

        // mThread is cleared only by stop, join or cancel, so a thread that ended on its own still
        // blocks a new start here.
        if (mThread != null) {
            if (mListener != null) {
                mListener.onError(1); // SpeechReaderManager is running
            }
            return;
        }

        mStatus = STATUS_READY;

        mThread = new Thread() {
            public void run() {

                // If stop or cancel was called before the thread began running, the status is
                // already STOP, so the thread exits without calling onStart or onStop.
                if (mStatus == STATUS_STOP) {
                    return;
                }

                mStatus = STATUS_RUN;

                if (mListener != null) {
                    mListener.onStart();
                }

                if (mSpeechReader != null) {
                    // An init failure returns before onStop, with mStatus back at STOP.
                    if (!mSpeechReader.doInitialize(mSamplingRate)) {
                        if (mListener != null) {
                            mListener.onError(1);
                        }
                        mStatus = STATUS_STOP;
                        return;
                    }

                    // The status is checked only between reads, so a stop takes effect after the
                    // current doRead returns.
                    while (mStatus == STATUS_RUN) {
                        int sampleRead = mSpeechReader.doRead(mSpeechBuffer, mFrameSize);
                        if (sampleRead <= 0) {
                            break;
                        }

                        // The same buffer object is passed every frame and gets overwritten next
                        // read; copy it to keep data.
                        if (mListener != null) {
                            mListener.onRecord(mSpeechBuffer);
                        }
                    }

                    mSpeechReader.doFinalize();
                }

                if (mListener != null) {
                    mListener.onStop();
                }

                mStatus = STATUS_STOP;

                DLog.d(TAG, "SpeechReaderManager - end");
            }
        };

        mThread.start();
    }

    public void stop() {
        DLog.d(TAG, "SpeechReaderManager - stop");
        mStatus = STATUS_STOP;

        try{
            // The pause gives the loop a chance to see STOP before the interrupt. The join then
            // waits until the thread has finalized the reader and called onStop.
            Thread.sleep(100);
        }catch(Exception e){
            e.printStackTrace();
            DLog.d(TAG, "thread sleep exception");
        }

        synchronized (this) {
            if(mThread != null){
                DLog.d(TAG, "stop : mThread != null");
                try {
                    DLog.d(TAG, "try join in stop");
                    mThread.interrupt();
                    mThread.join();
                    DLog.d(TAG, "done join in stop");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    DLog.d(TAG, "exception join in stop");
                }
            }
            else {
                DLog.d(TAG, "stop : mThread == null");
            }
            mThread = null;
        } // synchronized
    }

    public void join() {
        DLog.d(TAG, "SpeechReaderManager - join");

        try{
            Thread.sleep(100);
        }catch(Exception e){
            e.printStackTrace();
            DLog.d(TAG, "thread sleep exception");
        }

        synchronized (this) {
            // Waits for a run to end on its own, for example when the reader reaches the end of
            // its data, without setting STOP. If the status is already STOP, it skips the wait.
            if( (mStatus != STATUS_STOP) && (mThread != null)) {
                try {
                    DLog.d(TAG, "try join in join");
                    mThread.join();
                    DLog.d(TAG, "try join in join");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else {
                DLog.d(TAG, "join : mTread == null && STATUS_STOP");
            }
            mThread = null;
        } // synchronized
    }

    public void cancel() {
        DLog.d(TAG, "SpeechReaderManager - cancel");
        mStatus = STATUS_STOP;

        try{
            Thread.sleep(100);
        }catch(Exception e){
            e.printStackTrace();
            DLog.d(TAG, "thread sleep exception");
        }

        synchronized (this) {
            // Unlike stop, this does not wait for the thread, so doFinalize and onStop may still
            // run after cancel returns.
            if(mThread != null){
                mThread.interrupt();
                DLog.d(TAG, "cancel : mThread were interrupted");
            }
            else {
                DLog.d(TAG, "cancel : mThread were null");
            }
            mThread = null;
        } // synchronized
    }

}
