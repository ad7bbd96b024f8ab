/*
 * Tests the speech library end to end on Robolectric: text spoken into a file is recognized back,
 * playback stops when its output file cannot be written, and recognizer events already queued on
 * the main looper are dropped once the listener is cleared. writeToneBurst builds the raw
 * microphone input used here and by the screen tests. The saved recognizer and TTS singletons are
 * reset before and after each test, so each test gets fresh instances.
 */
package com.priveno.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.priveno.speech.example.SpeechExample;
import com.priveno.speech.recognition.FileSpeechReader;
import com.priveno.speech.recognition.SpeechRecognizer;
import com.priveno.speech.tts.TextToSpeech;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Raw 16-bit 16 kHz mono PCM: 0.3 s of silence, a tone of the given length, 1 s of silence. */
    public static void writeToneBurst(File file, double seconds) throws IOException {
        // Worked example for 0.6 s: start is 16000 * 3 / 10 = 4800 samples, end is 4800 + 9600 =
        // 14400, and the file holds end + rate = 30400 samples, 60800 bytes. The (int) cast
        // truncates, so a length of 0 writes 1.3 s of silence only.
        int rate = 16000, start = rate * 3 / 10, end = start + (int) (rate * seconds);
        // Two bytes per sample, little-endian, with no header.
        ByteBuffer pcm = ByteBuffer.allocate(2 * (end + rate)).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < end + rate; i++) {
            // A 440 Hz sine at amplitude 8000 inside [start, end), and zero elsewhere.
            pcm.putShort((short) (i >= start && i < end ? 8000 * Math.sin(2 * Math.PI * 440 * i / rate) : 0));
        }
        Files.write(file.toPath(), pcm.array());
    }

    /**
     * The recognizer keeps the reader and looper of its first getInstance, the TTS its writer:
     * none before or after.
     */
    @Before
    @After
    public void dropRecognizer() {
        ReflectionHelpers.setStaticField(SpeechRecognizer.class, "mSavedSpeechRecognizer", null);
        ReflectionHelpers.setStaticField(TextToSpeech.class, "mSavedTextToSpeech", null);
    }

    @Test
    public void exampleSpeaksATextIntoAFileAndRecognizesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File out = tmp.newFile();
        assertTrue(SpeechExample.speak(context, "제주공항", out));
        assertTrue(out.length() > 0);
        // Set after speaking and before recognizing; the recognition of the file must give back
        // exactly this one phrase.
        System.setProperty("speech.words", "제주공항");
        assertEquals(List.of("제주공항"), SpeechExample.recognize(context, out));
    }

    @Test
    public void playbackEndsWhenTheWriterFails() throws Exception {
        // The folder none does not exist under the temporary root, so the writer fails on its
        // first write.
        SpeechExample.speak(RuntimeEnvironment.getApplication(), "제주공항", new File(tmp.getRoot(), "none/out.pcm"));
        // the engine's thread ends just after it has told the listener
        for (int i = 0; i < 50 && TextToSpeech.getInstance().isRunning(); i++) {
            Thread.sleep(100);
        }
        assertFalse(TextToSpeech.getInstance().isRunning());
    }

    @Test
    public void eventsQueuedBeforeTheListenerIsClearedAreDropped() throws Exception {
        File pcm = tmp.newFile();
        writeToneBurst(pcm, 0.5);
        FileSpeechReader reader = new FileSpeechReader();
        reader.setFile(pcm);
        assertTrue(SpeechRecognizer.initializeLibrary(RuntimeEnvironment.getApplication()));
        // made on the main thread, it queues its events on the main looper
        SpeechRecognizer recognizer = SpeechRecognizer.getInstance(reader);
        // A proxy that answers every listener method with null, so callbacks can be queued without
        // any real handling.
        recognizer.setListener((SpeechRecognizer.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SpeechRecognizer.Listener.class}, (proxy, method, args) -> null));
        assertTrue(recognizer.startListening());
        // Half a second of real time lets the reader feed the 0.5 s burst and the recognizer post
        // its events, which wait on the main looper because it has not been run yet.
        Thread.sleep(500);
        recognizer.setListener(null);
        // The queued events run only now, after the listener was set to null; no assertion
        // follows, so the test passes as long as running them, cancel and join throw nothing.
        shadowOf(Looper.getMainLooper()).idle();
        recognizer.cancel();
        // Waits for the recognizer's thread to end before @After clears the saved instance.
        recognizer.join();
    }
}
