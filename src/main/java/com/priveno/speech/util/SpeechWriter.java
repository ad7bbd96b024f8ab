package com.priveno.speech.util;

/**
 * An audio sink for synthesized speech: 16-bit mono samples, written chunk by chunk.
 */
public interface SpeechWriter {
    boolean doInitialize();

    /**
     * Each call carries one chunk of 16-bit mono samples.
     */
    int doWrite(short[] audioData);

    boolean doFinalize();
}
