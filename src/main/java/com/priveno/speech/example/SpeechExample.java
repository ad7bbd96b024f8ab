package com.priveno.speech.example;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.priveno.speech.recognition.FileSpeechReader;
import com.priveno.speech.recognition.SpeechRecognizer;
import com.priveno.speech.tts.FileSpeechWriter;
import com.priveno.speech.tts.TextToSpeech;
import com.priveno.speech.util.DLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The speech library without a screen: recognize a PCM file and speak a text into one. Files are
 * raw 16-bit little-endian mono PCM at 16 kHz. Both calls wait for the engine, so make them off the
 * main thread. The recognizer and TTS keep one instance each: the first call chooses their file.
 */
public class SpeechExample {
    /**
     * Tag for the DLog calls in this class.
     */
    private static final String TAG = "SpeechExample";

    /**
     * A file is read much faster than real time; an end point that has not come by then is forced.
     */
    private static final int READ_SECONDS = 3;
    /**
     * Upper bound for the engine to answer after the read ends or is forced to stop; it also
     * bounds the wait for TTS.
     */
    private static final int RESULT_SECONDS = 60;

    /**
     * Returns the recognized candidates, best first; empty when nothing was recognized.
     */
    public static List<String> recognize(Context context, File pcm) throws InterruptedException {
        // Filled on the event thread and read here only after the latch, so countDown and await
        // order the writes before the read.
        final List<String> results = new ArrayList<String>();
        // Counted down by a final result, an error or a refused start, whichever comes first;
        // later counts on a zero latch do nothing.
        final CountDownLatch done = new CountDownLatch(1);
        if (!SpeechRecognizer.initializeLibrary(context)) {
            // An empty list, the same answer as nothing recognized, when the native library cannot
            // load.
            return results;
        }
        final FileSpeechReader reader = new FileSpeechReader();
        reader.setFile(pcm);
        final SpeechRecognizer.Listener listener = new SpeechRecognizer.Listener() {
            public void onReady() {}
            public void onBeginPointDetect() {}
            public void onEnergyChanged(int energy) {}
            public void onPartialResult(String result) {}
            public void onEndPointDetect() {}
            public void onFinalResult(String[] result) {}

            // Only this callback ends the wait with candidates.
            public void onFinalResultConf(String[] result, int[] confidences) {
                results.addAll(Arrays.asList(result));
                done.countDown();
            }

            public void onError(int errorCode, String errorMessage) {
                DLog.e(TAG, "recognition failed: [" + errorCode + "] " + errorMessage);
                done.countDown();
            }

            public void onInactive() {}
        };

        // The recognizer delivers its results on the looper of the thread that creates it.
        HandlerThread events = new HandlerThread(TAG);
        // Started before getLooper(), which returns null on a thread that was never started.
        events.start();
        new Handler(events.getLooper()).post(new Runnable() {
            public void run() {
                SpeechRecognizer recognizer = SpeechRecognizer.getInstance(reader);
                recognizer.setListener(listener);
                if (!recognizer.startListening()) {
                    done.countDown();
                }
            }
        });
        // No answer within READ_SECONDS: stopListening forces the end point, then the result gets
        // RESULT_SECONDS more, so the worst case is 3 + 60 = 63 seconds.
        if (!done.await(READ_SECONDS, TimeUnit.SECONDS)) {
            SpeechRecognizer.getInstance().stopListening();
            done.await(RESULT_SECONDS, TimeUnit.SECONDS);
        }
        SpeechRecognizer.getInstance().join();
        // quitSafely still runs the events already posted before the thread ends.
        events.quitSafely();
        return results;
    }

    /**
     * Writes the spoken text to the file; returns false when the engine failed or did not finish.
     */
    public static boolean speak(Context context, String text, File out) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean failed = new AtomicBoolean(false);
        if (!TextToSpeech.initializeLibrary(context)) {
            return false;
        }
        TextToSpeech tts = TextToSpeech.getInstance(new FileSpeechWriter(out));
        // Matches the 16 kHz file format, so one second of output is 16000 samples, 32000 bytes.
        tts.setSampleRate(16000);
        tts.setSpeechText(text);
        tts.setListener(new TextToSpeech.Listener() {
            public void onError(int errCode, String errMsg) {
                DLog.e(TAG, "speech failed: [" + errCode + "] " + errMsg);
                failed.set(true);
                done.countDown();
            }

            public void onInactive() {
                done.countDown();
            }
        });
        // A refused playTTS returns at once without waiting. failed is set before countDown and
        // read after await, so an error is always seen. A timeout also gives false.
        return tts.playTTS() && done.await(RESULT_SECONDS, TimeUnit.SECONDS) && !failed.get();
    }
}
