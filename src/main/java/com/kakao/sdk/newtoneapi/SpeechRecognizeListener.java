package com.kakao.sdk.newtoneapi;

import android.os.Bundle;

/**
 * Recognition events of a SpeechRecognizerClient. onResults carries an ArrayList of strings under
 * "recognition_results" and a boolean "is_marked_result" (the first result can be used as it is).
 */
public interface SpeechRecognizeListener {
    void onReady();

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onError(int errorCode, String errorMsg);

    void onPartialResult(String partialResult);

    void onResults(Bundle results);

    /**
     * Input level from 0 (silence) to 1 (loudest).
     */
    void onAudioLevel(float audioLevel);

    /**
     * The last event of a session. Any Bluetooth input has already been released by then.
     */
    void onFinished();
}
