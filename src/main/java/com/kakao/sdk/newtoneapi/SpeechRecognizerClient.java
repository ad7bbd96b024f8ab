package com.kakao.sdk.newtoneapi;

import android.os.Bundle;

import com.priveno.speech.recognition.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One recognition screen's handle on the shared priveno SpeechRecognizer: it starts, stops and
 * cancels sessions and turns the recognizer's events into SpeechRecognizeListener calls.
 */
public class SpeechRecognizerClient {
    /**
     * Engine energy at or above this reads as the full audio level 1.
     */
    private static final float MAX_ENERGY = 100f;

    /**
     * One process-wide recognizer. Each build() sets its service and dictionary again, so the last
     * client built decides them.
     */
    private final SpeechRecognizer mRecognizer;
    /**
     * Read on the recognizer's threads; each event reads it once, as the screen may clear it.
     */
    private volatile SpeechRecognizeListener mListener;
    /**
     * True only after Bluetooth input was set up, so onInactive releases it once.
     */
    private volatile boolean mBluetooth = false;

    private SpeechRecognizerClient(Builder builder) {
        mRecognizer = SpeechRecognizer.getInstance();
        mRecognizer.setService(builder.mServiceType == null ? "DICTATION" : builder.mServiceType);
        mRecognizer.setUserDict(builder.mUserDictionary == null ? "" : builder.mUserDictionary);
    }

    /**
     * A null listener drops the events, e.g. after the screen is gone.
     */
    public void setSpeechRecognizeListener(SpeechRecognizeListener listener) {
        mListener = listener;
    }

    /**
     * Returns false when a session is already running or cannot start.
     *
     * @param useBluetooth route the input through a Bluetooth headset when one is on
     */
    public boolean startRecording(boolean useBluetooth) {
        // One session at a time.
        if (mRecognizer.isRunning()) {
            return false;
        }
        // Set at every start, so this client takes the shared recognizer's events back from any
        // other client.
        mRecognizer.setListener(mEvents);
        if (useBluetooth) {
            try {
                // On a SecurityException, mBluetooth stays false and nothing is released later.
                mRecognizer.checkBluetoothAndInit();
                mBluetooth = true;
            } catch (SecurityException e) {
                // Without the Bluetooth permission the phone's microphone is used.
            }
        }
        return mRecognizer.startListening();
    }

    /**
     * Ends the speech now; the results follow as if the speaker had stopped.
     */
    public void stopRecording() {
        mRecognizer.stopListening();
    }

    /**
     * Ends the session without results.
     */
    public void cancelRecording() {
        mRecognizer.cancel();
    }

    private final SpeechRecognizer.Listener mEvents = new SpeechRecognizer.Listener() {
        @Override
        public void onReady() {
            SpeechRecognizeListener listener = mListener;
            if (listener != null) listener.onReady();
        }

        @Override
        public void onBeginPointDetect() {
            SpeechRecognizeListener listener = mListener;
            if (listener != null) listener.onBeginningOfSpeech();
        }

        @Override
        public void onEnergyChanged(int energy) {
            SpeechRecognizeListener listener = mListener;
            // Energy is divided by 100 and clamped, e.g. 50 gives 0.5, 250 gives 1 and -5 gives 0.
            if (listener != null) listener.onAudioLevel(Math.max(0f, Math.min(1f, energy / MAX_ENERGY)));
        }

        @Override
        public void onPartialResult(String result) {
            SpeechRecognizeListener listener = mListener;
            if (listener != null) listener.onPartialResult(result);
        }

        @Override
        public void onEndPointDetect() {
            SpeechRecognizeListener listener = mListener;
            if (listener != null) listener.onEndOfSpeech();
        }

        @Override
        public void onFinalResult(String[] result) {
            // Without confidences, the same path builds the bundle.
            onFinalResultConf(result, null);
        }

        /**
         * A single candidate is marked: the screen uses it without offering a choice.
         */
        @Override
        public void onFinalResultConf(String[] result, int[] confidences) {
            SpeechRecognizeListener listener = mListener;
            if (listener == null) return;
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("recognition_results", new ArrayList<String>(Arrays.asList(result)));
            // Only exactly one candidate is marked. An empty array gives an empty list and false.
            bundle.putBoolean("is_marked_result", result.length == 1);
            listener.onResults(bundle);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            SpeechRecognizeListener listener = mListener;
            if (listener != null) listener.onError(errorCode, errorMessage);
        }

        @Override
        public void onInactive() {
            if (mBluetooth) {
                mBluetooth = false;
                // Released before onFinished, so the screen's last event sees the headset freed.
                mRecognizer.releaseBluetooth();
            }
            SpeechRecognizeListener listener = mListener;
            if (listener != null) listener.onFinished();
        }
    };

    /**
     * Values are only stored here; the recognizer gets them when build() runs.
     */
    public static class Builder {
        private String mUserDictionary;
        private String mServiceType;

        /**
         * Words the recognizer should favour, or null for none.
         */
        public Builder setUserDictionary(String userDictionary) {
            mUserDictionary = userDictionary;
            return this;
        }

        /**
         * "WEB", "WORD", "LOCAL" or "DICTATION"; null or another name means "DICTATION".
         */
        public Builder setServiceType(String serviceType) {
            mServiceType = serviceType;
            return this;
        }

        public SpeechRecognizerClient build() {
            return new SpeechRecognizerClient(this);
        }
    }
}
