package com.priveno.speech.util;

/**
 * Loads the native speech engine (libprivenospeech.so) that the recognizer and TTS native methods
 * live in.
 */
public class LibraryLoader {
    private static final String TAG = "LibraryLoader";
    private static final String LIBRARY_NAME = "privenospeech";

    /**
     * Returns false when the library is missing or cannot be linked, so callers may retry.
     */
    public static boolean initializeLibrary() {
        try {
            // Maps to libprivenospeech.so on Android; a second successful call with the same name
            // does not load the library again.
            System.loadLibrary(LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            DLog.e(TAG, "loading " + LIBRARY_NAME + " failed: " + e.getMessage());
            return false;
        }
    }
}
