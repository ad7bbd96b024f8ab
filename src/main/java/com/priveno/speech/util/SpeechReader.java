package com.priveno.speech.util;

/**
 * An audio source for recognition: 16-bit mono samples, read one frame at a time.
 */
public interface SpeechReader {
    /**
     * Returns false when the source cannot deliver audio at this rate.
     */
    boolean doInitialize(int samplingRate);

    /**
     * Fills the buffer with up to framePeriod samples; a value of 0 or less ends the reading.
     */
    int doRead(short[] buffer, int framePeriod);

    /**
     * AndroidSpeechReader returns false when nothing was open.
     */
    boolean doFinalize();
}
