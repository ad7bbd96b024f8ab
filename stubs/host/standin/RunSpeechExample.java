package standin;

import android.content.Context;

import com.priveno.speech.example.SpeechExample;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Runs SpeechExample under Robolectric with the stand-in speech engine (SpeechEngine). Settings
 * (System properties): speech.pcm, a raw 16-bit 16 kHz mono PCM file to recognize; speech.words,
 * what its speaker says ('|' between candidates); speech.text, a text to speak into speech.out
 * (default tts.pcm).
 */
public class RunSpeechExample {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Example {
        @Test
        public void run() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            String pcm = System.getProperty("speech.pcm");
            if (pcm != null) {
                System.out.println("recognized " + pcm + ": " + SpeechExample.recognize(context, new File(pcm)));
            }
            String text = System.getProperty("speech.text");
            if (text != null) {
                File out = new File(System.getProperty("speech.out", "tts.pcm"));
                boolean spoken = SpeechExample.speak(context, text, out);
                System.out.println("spoke \"" + text + "\" into " + out + ": " + out.length() + " bytes" + (spoken ? "" : " (failed)"));
            }
        }
    }
}
