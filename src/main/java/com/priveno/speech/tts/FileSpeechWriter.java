/*
 * Saves synthesized audio to a file as raw little-endian 16-bit PCM with no header. doInitialize
 * opens the file and truncates it, each doWrite appends one chunk, and doFinalize closes the
 * stream.
 */
package com.priveno.speech.tts;

import com.priveno.speech.util.SpeechWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileSpeechWriter implements SpeechWriter {
    private FileOutputStream mFileOutputStream;
    private File mFile;

    public FileSpeechWriter(File file) {
        mFile = file;
    }

    @Override
    public boolean doInitialize() {
        try {
            mFileOutputStream = new FileOutputStream(mFile);
            return true;
        }
        catch (FileNotFoundException e) {
            return false;
        }
    }

    @Override
    public int doWrite(short[] audioData) {
        // Two bytes per sample, low byte first; for example, 3 samples become 6 bytes and 6 is
        // returned.
        ByteBuffer buffer = ByteBuffer.allocate(2 * audioData.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(audioData);

        try {
            mFileOutputStream.write(buffer.array());
        }
        catch (IOException e) {
            // -1 reports a failed write, so no exception reaches the caller.
            return -1;
        }

        return audioData.length * 2;
    }

    @Override
    public boolean doFinalize() {
        try {
            mFileOutputStream.close();
        }
        catch (IOException e) {
            return false;
        }
        return true;
    }
}
