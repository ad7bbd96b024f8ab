/*
 * Provides one shared speech synthesizer backed by native methods: it holds the request settings
 * and passes synthesized audio to a SpeechWriterManager. Callers run initializeLibrary with a
 * context first, then getInstance, the setters and playTTS. cancel followed by join stops a
 * request, and finalizeLibrary drops the shared instance. The private handle methods drive the
 * writer thread: ready starts it, speech chunks are queued, speech end lets it drain, and error or
 * inactivity wait for it before telling the Listener.
 */
package com.priveno.speech.tts;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.priveno.speech.util.DLog;
import com.priveno.speech.util.LibraryLoader;
import com.priveno.speech.util.SpeechComponent;
import com.priveno.speech.util.SpeechWriter;

public class TextToSpeech extends SpeechComponent {

    /**
     * Both methods are called only after the writer thread has been stopped or has finished.
     */
    static public interface Listener {
        public void onError(int errCode, String errMsg);
        public void onInactive();
    }

    public class Server {
        static public final String DEV_HOST = "dev.example";
        static public final String NEWS_HOST = "news.example";
        static public final String DEFAULT_HOST = "search.example";
        static public final int DEFAULT_PORT = 30000;
    }

    public class SpeechVoice {
        static public final String WOMAN_READ_CALM    = "WOMAN_READ_CALM";
        static public final String WOMAN_DIALOG_BRIGHT = "WOMAN_DIALOG_BRIGHT";
        static public final String MAN_READ_CALM      = "MAN_READ_CALM";
        static public final String MAN_DIALOG_BRIGHT = "MAN_DIALOG_BRIGHT";
    }

    private static final String TAG = "TextToSpeech";

    /**
     * Set once LibraryLoader succeeds, so later calls skip loading; after a failure it stays false
     * and the next call tries again.
     */
    static private boolean isLibraryLoaded = false;

    /**
     * Created by the first getInstance call and set back to null by finalizeLibrary.
     */
    static private TextToSpeech mSavedTextToSpeech;

    private SpeechWriterManager mSpeechWriterManager = new SpeechWriterManager();
    private SpeechWriter mSpeechWriter;

    private Listener mListener = null;

    private String mSpeechText = "";
    private String mSpeechVoice = SpeechVoice.WOMAN_READ_CALM;
    private double mSpeechSpeed = 1.0;
    private double mSpeechVolume = -1.0;
    private String mSpeechStyle = "READ";
    private int mPronMethod = 0;
    private String mAveoConfPath = "";

    /**
     * Static and set only by initializeLibrary. playTTS and checkBluetoothAndInit dereference it,
     * so a non-null context must be given first.
     */
    static private Context mContextGet = null;


    public void setListener(Listener l) {
        mListener = l;
    }
    /**
     * Unknown names fall back to TTS_HTS, while the constructor default is TTS.
     */
    public void setService(String service) {
        switch(service) {
            case "TTS_HTS":
                mService = "TTS_HTS"; break;
            case "TTS_US":
                mService = "TTS_US"; break;
            case "TTS":
                mService = "TTS"; break;
            default:
                mService = "TTS_HTS"; break;
        }
    }

    public void setSpeechText(String speechText) {
        mSpeechText = speechText;
    }
    public void setSpeechStyle(String speechStyle) {
    }
    public void setSpeechVoice(String speechVoice) {
        mSpeechVoice = speechVoice;
    }
    public void setSpeechSpeed(double speechSpeed) {
        mSpeechSpeed = speechSpeed;
    }
    public void setSpeechVolume(double speechVolume) {

    }
    /**
     * Only 22050 is kept; any other value, for example 44100 or 8000, becomes 16000. The static
     * rate is also updated, and AndroidSpeechWriter reads it at its next initialize.
     */
    public void setSampleRate(int sampleRate) {
        if (sampleRate == 22050)
            mSampleRate = 22050;
        else
            mSampleRate = 16000;
        AndroidSpeechWriter.SAMPLE_RATE = mSampleRate;
    }

    //aveo
    public void setPronMethod(int aveoPronMethod) {
        mPronMethod = aveoPronMethod;
    }
    public void setAveoConfPath(String aveoConfPath) {
        mAveoConfPath = aveoConfPath;
    }


    /**
     * Acts only on API 23 and later. With Bluetooth off, it returns audio to normal mode and stops
     * SCO. With Bluetooth on, it turns the speakerphone off and routes audio over SCO in call
     * mode. Without an adapter, it only logs.
     */
    public void checkBluetoothAndInit() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (bluetoothAdapter == null) {
                // Device does not support Bluetooth
                DLog.d(TAG, "no bluetooth supported");
            } else if (!bluetoothAdapter.isEnabled()) {
                // Bluetooth disabled
                AudioManager am = (AudioManager) mContextGet.getSystemService(Context.AUDIO_SERVICE);
                am.setMode(AudioManager.MODE_NORMAL);
                am.stopBluetoothSco();
                am.setBluetoothScoOn(false);
            } else {
                // Bluetooth enabled
                AudioManager am = (AudioManager) mContextGet.getSystemService(Context.AUDIO_SERVICE);
                am.setSpeakerphoneOn(false);
                am.setBluetoothScoOn(true);
                am.startBluetoothSco();
                am.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    static public TextToSpeech getInstance() {
        // The first call builds the instance with an AndroidSpeechWriter and copies its sample
        // rate, 22050 from the constructor, into the static rate.
        if (mSavedTextToSpeech == null) {
            mSavedTextToSpeech = new TextToSpeech();
            mSavedTextToSpeech.mSpeechWriterManager.setAudioWriter(new AndroidSpeechWriter());
            AndroidSpeechWriter.SAMPLE_RATE = mSavedTextToSpeech.mSampleRate;
        }

        return mSavedTextToSpeech;
    }

    static public TextToSpeech getInstance(SpeechWriter speechWriter) {
        // The writer is used only when this call creates the instance; otherwise the argument is
        // ignored and the existing instance is returned.
        if (mSavedTextToSpeech == null) {
            mSavedTextToSpeech = new TextToSpeech();
            mSavedTextToSpeech.mSpeechWriterManager.setAudioWriter(speechWriter);
        }

        return mSavedTextToSpeech;
    }


    public boolean playTTS() {
        // Refuses a new request while the native engine or the writer thread is still active.
        if (isRunning())
        return false;

        DLog.d(TAG, " in makeTTSData()");
        try {
            if (mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0) != null) {
                DLog.d(TAG, "playTTS() - mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName()) ");
            }

            // The native call receives this app's own PackageInfo and its result is returned; a
            // failed lookup returns false without calling it.
            if (makeTTSDataJNI(mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0)) == true) {
                DLog.d(TAG, " makeTTSDataJNI() true");
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DLog.d(TAG, "playTTS() - NameNotFoundException");
            DLog.d(TAG, " makeTTSDataJNI() false");
            return false;
        }
        DLog.d(TAG, " makeTTSDataJNI() false");
        return false;
    }


    static public boolean initializeLibrary(Context appContext) {
        if (appContext != null)
            mContextGet = appContext;

        if( isLibraryLoaded ){
            return true;
        }
        else {
            if( LibraryLoader.initializeLibrary() ){
                isLibraryLoaded = true;
                return true;
            }
            else {
                return false;
            }
        }
    }

    static public void finalizeLibrary() {
        // A running singleton is cancelled first; either way it is dropped, so the next
        // getInstance chooses the writer again.
        if (mSavedTextToSpeech != null && mSavedTextToSpeech.isRunning()) {
            mSavedTextToSpeech.cancel();
            mSavedTextToSpeech.join();
        }
        mSavedTextToSpeech = null;
    }

    public boolean cancel() {
        DLog.d(TAG, "TextToSpeech.cancel()");
        // The writer thread is stopped first, and stop blocks until that thread has finalized its
        // writer; only then is the native request cancelled.
        if (mSpeechWriterManager != null)
            mSpeechWriterManager.stop();
        return cancelJNI();
    }

    public void join() {
        if (mSpeechWriterManager != null) {
            mSpeechWriterManager.join();
        }
        joinJNI();
    }

    public boolean isRunning() {
        if (mSpeechWriterManager != null) {
            // True while either side is active, so playTTS waits until queued audio has been
            // written, not just until synthesis ends.
            return isRunningJNI() || mSpeechWriterManager.isRunning();
        }
        else
            return isRunningJNI();
    }


    public int getSentDataSizeSession() {
        return getSentDataSizeSessionJNI();
    }

    public int getRecvDataSizeSession() {
        return getRecvDataSizeSessionJNI();
    }

    public TextToSpeech() {
        mService = "TTS";
        mSampleRate = 22050;
    }

    //callback handler
    private void handleOnInactive() {
        // Waits for the writer thread to end, which happens once speech end is flagged and the
        // queue has drained. It then polls every 100 ms until the queue is empty before reporting
        // inactivity.
        if (mSpeechWriterManager != null)
            mSpeechWriterManager.join();

        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        while (!mSpeechWriterManager.isBufferEmpty()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

        if (mListener != null)
            mListener.onInactive();
    }

    private void handleOnError(final int errCode, final String errMsg) {
        if (mSpeechWriterManager == null) {
        }
        else {
            // Stopping discards queued audio, so the listener hears of the error only after the
            // thread has finalized its writer.
            mSpeechWriterManager.stop();
            mSpeechWriterManager.join();
        }

        if (mListener != null)
            mListener.onError(errCode, errMsg);
    }

    private void handleOnReady(){
        mSpeechWriterManager.start();
    }

    private void handleOnSpeech(short[] speech, int sampleNum){
        // Chunks are dropped unless the writer thread is running, so handleOnReady must come
        // first.
        if (mSpeechWriterManager != null && mSpeechWriterManager.isRunning())
            mSpeechWriterManager.addSpeech(speech);
    }

    private void handleOnSpeechEnd(){
        // Lets the writer thread exit once it has drained the queue.
        if (mSpeechWriterManager != null)
            mSpeechWriterManager.setIsSpeechEnd(true);
    }

    private void handleOnTTSFileLocation(String path){
    }

    //JNI Part
    private native boolean makeTTSDataJNI(PackageInfo packageInfo);
    private native boolean cancelJNI();
    private native boolean isRunningJNI();
    private native int getSentDataSizeSessionJNI();
    private native int getRecvDataSizeSessionJNI();
    public static native String getVersion();
    public static native String getSessionID();
    private native void joinJNI();
}
