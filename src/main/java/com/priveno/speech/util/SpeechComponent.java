package com.priveno.speech.util;

/**
 * State shared by the recognizer and TTS that the native engine reads: the service name, the
 * sample rate of the audio, and a reserved option.
 */
public abstract class SpeechComponent {
    /**
     * This class holds state only; subclasses set the fields.
     */
    protected String mService;
    protected int mSampleRate;
    protected String mReserve10;
}
