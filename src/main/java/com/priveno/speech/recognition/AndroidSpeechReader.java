/*
 * Feeds microphone audio to the recognizer through one AudioRecord kept in a field. doInitialize
 * opens and starts it, doRead copies at most one frame per call, and doFinalize stops it, releases
 * it and sets the field to null, so doRead needs a successful doInitialize first.
 */
package com.priveno.speech.recognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.priveno.speech.util.DLog;
import com.priveno.speech.util.SpeechReader;

/**
 * Reads the microphone through AudioRecord: mono, 16-bit, at the rate the recognizer asks for.
 */
public class AndroidSpeechReader implements SpeechReader {
    private static final String TAG = "AndroidSpeechReader";

    private AudioRecord mAudioRecord;

    @Override
    public boolean doInitialize(int samplingRate) {
        // getMinBufferSize returns zero or a negative error code for a rate the device cannot
        // record.
        int minSize = AudioRecord.getMinBufferSize(samplingRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            DLog.e(TAG, "unsupported sampling rate " + samplingRate);
            return false;
        }
        // The size is in bytes and a 16-bit sample takes two, so 2 * samplingRate bytes hold one
        // second, for example 32000 at 16 kHz.
        try {
            // At least one second of audio, so a late reader does not lose samples.
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samplingRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2 * samplingRate));
        } catch (IllegalArgumentException | SecurityException e) {
            DLog.e(TAG, "AudioRecord: " + e.getMessage());
            return false;
        }
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            doFinalize();
            return false;
        }
        mAudioRecord.startRecording();
        return true;
    }

    @Override
    public int doRead(short[] buffer, int framePeriod) {
        // Returns the number of samples read, or a negative error code that the reader contract
        // treats as the end; the cap keeps the read inside the array.
        return mAudioRecord.read(buffer, 0, Math.min(framePeriod, buffer.length));
    }

    @Override
    public boolean doFinalize() {
        if (mAudioRecord == null) {
            return false;
        }
        // stop is skipped when recording never started, as after a failed state check in
        // doInitialize.
        if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
        }
        mAudioRecord.release();
        mAudioRecord = null;
        return true;
    }
}
