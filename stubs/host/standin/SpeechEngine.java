package standin;

import android.content.pm.PackageInfo;
import android.media.AudioRecord;

import com.priveno.speech.recognition.SpeechRecognizer;
import com.priveno.speech.tts.TextToSpeech;
import com.priveno.speech.util.LibraryLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for the native speech engine (libprivenospeech.so) behind com.priveno.speech: Robolectric
 * shadows of the native methods of SpeechRecognizer and TextToSpeech and of LibraryLoader, listed in
 * robolectric.properties for the start and the tests.
 *
 * Recognizer: each frame's energy is its loudness in dB, scaled so that full scale is 100 (0 is
 * digital silence, 50 about -45 dBFS). A run of 0.1 s at or above SPEECH_ENERGY is the begin point;
 * 0.5 s below it after that is the end point. The candidates are the words the speaker says,
 * System property "speech.words" ('|' between them). 3 s of audio without a begin point is an
 * error. TTS: a short tone per syllable, its pitch from the character.
 */
public class SpeechEngine {
    static final int SPEECH_ENERGY = 50;
    static final int ERROR_NO_SPEECH = 4;

    /**
     * From now on each AudioRecord hears this raw 16-bit little-endian mono PCM from its start,
     * then silence, in real time at the record's rate.
     */
    public static void feedMicrophone(File pcm) throws IOException {
        byte[] data = Files.readAllBytes(pcm.toPath());
        // Robolectric asks for the source on every read: keep one per record.
        Map<AudioRecord, Microphone> microphones = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record ->
                microphones.computeIfAbsent(record, r -> new Microphone(data, r.getSampleRate())));
    }

    static int energy(short[] samples) {
        double sum = 0;
        for (short s : samples) {
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / Math.max(1, samples.length));
        return (int) Math.round(100 * Math.log10(1 + rms) / Math.log10(32768));
    }

    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final ShortBuffer samples;
        private final int rate;

        Microphone(byte[] data, int rate) {
            samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            this.rate = rate;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            // The blocking flag is ignored: every read fills all size samples and sleeps for their
            // playing time. Android's AudioRecord instead returns at once in non-blocking mode,
            // with only what is available.
            for (int i = 0; i < size; i++) {
                buffer[offset + i] = samples.hasRemaining() ? samples.get() : 0;
            }
            try {
                Thread.sleep(size * 1000L / rate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    @Implements(LibraryLoader.class)
    public static class Loader {
        @Implementation
        protected static boolean initializeLibrary() {
            return true;
        }
    }

    @Implements(SpeechRecognizer.class)
    public static class Recognizer {
        private static final int IDLE = 0, LISTENING = 1, ENDING = 2;
        private static int sessions = 0;

        @RealObject
        private SpeechRecognizer real;
        private int state = IDLE;
        private boolean begun;
        /** Samples heard, and the current runs of loud and quiet ones. */
        private int heard, loud, quiet;
        private long speechEnergy, speechFrames;
        private int sent, received;

        @Implementation
        protected static String getVersion() {
            return "standin";
        }

        @Implementation
        protected static synchronized String getSessionID() {
            return "standin-" + sessions;
        }

        @Implementation
        protected synchronized boolean startListeningJNI(PackageInfo packageInfo) {
            if (state != IDLE) {
                return false;
            }
            state = LISTENING;
            begun = false;
            heard = loud = quiet = sent = received = 0;
            speechEnergy = speechFrames = 0;
            synchronized (Recognizer.class) {
                sessions++;
            }
            return true;
        }

        @Implementation
        protected int addSpeech(short[] wav) {
            int energy = energy(wav);
            boolean beginNow = false;
            synchronized (this) {
                if (state != LISTENING) {
                    return energy;
                }
                int rate = ReflectionHelpers.getField(real, "mSampleRate");
                sent += 2 * wav.length;
                heard += wav.length;
                if (energy >= SPEECH_ENERGY) {
                    loud += wav.length;
                    quiet = 0;
                } else {
                    loud = 0;
                    quiet += wav.length;
                }
                if (!begun && loud >= rate / 10) {
                    begun = beginNow = true;
                }
                if (begun && energy >= SPEECH_ENERGY) {
                    speechEnergy += energy;
                    speechFrames++;
                }
                if (begun ? quiet >= rate / 2 : heard >= 3 * rate) {
                    end();
                }
            }
            if (beginNow) {
                ReflectionHelpers.callInstanceMethod(real, "handleOnBeginPointDetect");
            }
            return energy;
        }

        @Implementation
        protected synchronized boolean stopListeningJNI() {
            if (state != LISTENING) {
                return false;
            }
            end();
            return true;
        }

        /**
         * Ends a listening session without an end point, results or error.
         */
        @Implementation
        protected boolean cancelJNI() {
            synchronized (this) {
                if (state != LISTENING) {
                    return false;
                }
                state = ENDING;
            }
            ReflectionHelpers.callInstanceMethod(real, "handleOnInactive");
            idle();
            return true;
        }

        @Implementation
        protected synchronized void joinJNI() {
            while (state != IDLE) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        @Implementation
        protected synchronized boolean isRunningJNI() {
            return state != IDLE;
        }

        @Implementation
        protected synchronized int getSentDataSizeSessionJNI() {
            return sent;
        }

        @Implementation
        protected synchronized int getRecvDataSizeSessionJNI() {
            return received;
        }

        /**
         * Called holding the lock. The events run on a thread of their own: the end point stops
         * the reader, which waits for the reader thread that feeds addSpeech.
         */
        private void end() {
            state = ENDING;
            final boolean speech = begun;
            new Thread(() -> {
                if (speech) {
                    ReflectionHelpers.callInstanceMethod(real, "handleOnEndPointDetect");
                    String[] words = words();
                    int[] confidences = new int[words.length];
                    synchronized (this) {
                        for (int i = 0; i < words.length; i++) {
                            // the mean energy of the speech, less for each later candidate
                            confidences[i] = (int) (speechEnergy / Math.max(1, speechFrames) * (words.length - i) / words.length);
                            received += words[i].getBytes(StandardCharsets.UTF_8).length;
                        }
                    }
                    ReflectionHelpers.callInstanceMethod(real, "handleOnFinalResultConf",
                            ClassParameter.from(String[].class, words), ClassParameter.from(int[].class, confidences));
                } else {
                    ReflectionHelpers.callInstanceMethod(real, "handleOnError",
                            ClassParameter.from(int.class, ERROR_NO_SPEECH), ClassParameter.from(String.class, "no speech"));
                }
                ReflectionHelpers.callInstanceMethod(real, "handleOnInactive");
                idle();
            }, "SpeechEngine").start();
        }

        private synchronized void idle() {
            state = IDLE;
            notifyAll();
        }

        private static String[] words() {
            List<String> words = new ArrayList<>();
            for (String word : System.getProperty("speech.words", "").split("\\|")) {
                if (!word.trim().isEmpty()) {
                    words.add(word.trim());
                }
            }
            return words.toArray(new String[0]);
        }
    }

    @Implements(TextToSpeech.class)
    public static class Tts {
        private static final double SYLLABLE_SECONDS = 0.18, PAUSE_SECONDS = 0.12;

        @RealObject
        private TextToSpeech real;
        private Thread thread;
        private volatile boolean cancelled;

        @Implementation
        protected synchronized boolean makeTTSDataJNI(PackageInfo packageInfo) {
            if (isRunningJNI()) {
                return false;
            }
            String text = ReflectionHelpers.getField(real, "mSpeechText");
            int rate = ReflectionHelpers.getField(real, "mSampleRate");
            double speed = ReflectionHelpers.getField(real, "mSpeechSpeed");
            cancelled = false;
            thread = new Thread(() -> speak(text, rate, speed), "SpeechEngine TTS");
            thread.start();
            return true;
        }

        @Implementation
        protected boolean cancelJNI() {
            cancelled = true;
            return isRunningJNI();
        }

        @Implementation
        protected synchronized boolean isRunningJNI() {
            return thread != null && thread.isAlive();
        }

        @Implementation
        protected void joinJNI() {
            Thread running;
            synchronized (this) {
                running = thread;
            }
            if (running != null && running != Thread.currentThread()) {
                try {
                    running.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * One chunk per character: a tone for a syllable (a Hangul block, or any other letter or
         * digit) and a pause for the rest.
         */
        private void speak(String text, int rate, double speed) {
            ReflectionHelpers.callInstanceMethod(real, "handleOnReady");
            for (char c : text.toCharArray()) {
                if (cancelled) {
                    return;
                }
                boolean syllable = Character.isLetterOrDigit(c);
                short[] chunk = new short[(int) (rate * (syllable ? SYLLABLE_SECONDS : PAUSE_SECONDS) / speed)];
                if (syllable) {
                    double hertz = 110 + (c % 32) * 10;
                    for (int i = 0; i < chunk.length; i++) {
                        double envelope = Math.sin(Math.PI * i / chunk.length);
                        chunk[i] = (short) (8000 * envelope * Math.sin(2 * Math.PI * hertz * i / rate));
                    }
                }
                ReflectionHelpers.callInstanceMethod(real, "handleOnSpeech",
                        ClassParameter.from(short[].class, chunk), ClassParameter.from(int.class, chunk.length));
            }
            ReflectionHelpers.callInstanceMethod(real, "handleOnSpeechEnd");
            ReflectionHelpers.callInstanceMethod(real, "handleOnInactive");
        }
    }
}
