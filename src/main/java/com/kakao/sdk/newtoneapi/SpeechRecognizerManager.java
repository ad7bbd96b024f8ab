package com.kakao.sdk.newtoneapi;

import android.content.Context;

import com.priveno.speech.recognition.SpeechRecognizer;

/**
 * Loads and releases the speech engine once for the process.
 */
public class SpeechRecognizerManager {
    private static final SpeechRecognizerManager INSTANCE = new SpeechRecognizerManager();

    private boolean mInitialized = false;

    public static SpeechRecognizerManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Keeps the application context, not the caller, so a finished activity is not held.
     */
    public boolean initializeLibrary(Context context) {
        // A failed load leaves isInitialized false.
        mInitialized = SpeechRecognizer.initializeLibrary(context.getApplicationContext());
        return mInitialized;
    }

    public void finalizeLibrary() {
        SpeechRecognizer.finalizeLibrary();
        // Cleared whether or not the engine had been loaded.
        mInitialized = false;
    }
}
