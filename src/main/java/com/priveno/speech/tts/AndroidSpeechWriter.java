/*
 * Plays 16-bit mono PCM through an Android AudioTrack in streaming mode, so each chunk passed to
 * doWrite is heard as it arrives. doInitialize creates and starts the track, and doFinalize stops
 * and releases it.
 */
package com.priveno.speech.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.priveno.speech.util.SpeechWriter;

public class AndroidSpeechWriter implements SpeechWriter {
    private static final String TAG = "AndroidSpeechWriter";
    /**
     * Read only when doInitialize builds the track, so a new rate takes effect at the next
     * initialize.
     */
    public static int SAMPLE_RATE = 22050;

    private AudioTrack audioTrack;

    @Override
    public boolean doInitialize() {
        audioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            10240,
            AudioTrack.MODE_STREAM
        );
        audioTrack.play();
        return true;
    }

    @Override
    public int doWrite(short[] audioData) {
        if (audioTrack != null)
            return audioTrack.write(audioData, 0, audioData.length);
        return 0;
    }

    @Override
    public boolean doFinalize() {
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
        return true;
    }
}
