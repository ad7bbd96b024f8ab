/*
 * Feeds speech from a file to a reader loop. The file is opened in doInitialize, read in doRead as
 * 16-bit little-endian samples into the caller's short buffer, and closed in doFinalize, so
 * setFile must come before doInitialize.
 */
package com.priveno.speech.recognition;

import com.priveno.speech.util.SpeechReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileSpeechReader implements SpeechReader {

    private static final String TAG = "FileSpeechReader";

    private File mFile;

    private FileInputStream mFileInputStream = null;

    public void FileSpeechReader(File file) {
        mFile = file;
    }

    public void setFile(File file) {
        mFile = file;
    }

    @Override
    public boolean doInitialize(int samplingRate) {
        try {
            mFileInputStream = new FileInputStream(mFile);
        } catch (FileNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public int doRead(short[] speechBuffer, int framePeriod) {
        int readSize;

        // Allocates two bytes per sample, so one read can fill the whole buffer: a 320-sample
        // buffer asks for 640 bytes.
        byte data[] = new byte[2 * speechBuffer.length];

        try {
            // readSize counts bytes, not samples, and is -1 at end of file; SpeechReaderManager
            // ends its loop on any value of zero or less.
            readSize = mFileInputStream.read(data);
        } catch (IOException e) {
            return -1;
        }

        // 16-bit little-endian PCM samples
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.asShortBuffer().get(speechBuffer);

        return readSize;
    }

    @Override
    public boolean doFinalize() {
        try {
            mFileInputStream.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
