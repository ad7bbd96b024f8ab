/*
 * Wraps a native speech recognition engine in one shared recognizer and passes its events to a
 * Listener. initializeLibrary loads the native library and keeps a Context. getInstance builds the
 * recognizer around an audio reader. startListening starts a native session with the app's
 * PackageInfo, then starts SpeechReaderManager. The manager's onRecord passes each buffer to
 * addSpeech and reports the returned energy. Energy, partial and confidence-scored final results
 * are queued on SpeechEventHandler; the other handleOn methods call the listener on the thread
 * that calls them. The Bluetooth methods switch microphone routing to SCO and back.
 */
package com.priveno.speech.recognition;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.priveno.speech.util.DLog;
import com.priveno.speech.util.LibraryLoader;
import com.priveno.speech.util.SpeechComponent;
import com.priveno.speech.util.SpeechReader;

import java.io.File;

public class SpeechRecognizer extends SpeechComponent {
    private final static String TAG = "SpeechRecognizer";
    /**
     * Set only after LibraryLoader succeeds, so a failed load leaves it false and the next
     * initializeLibrary call tries again; once true, later calls skip loading.
     */
    private static boolean isLibraryLoaded = false;
    /**
     * Created lazily by either getInstance overload and cleared by finalizeLibrary, so the
     * getInstance call after that builds a new recognizer with no listener and default settings.
     */
    private static SpeechRecognizer mSavedSpeechRecognizer = null;
    private Listener mListener = null;
    private SpeechReaderManager mSpeechReaderManager = new SpeechReaderManager();
    private SpeechReader mSpeechReader = null;

    private int mRecordSpeechInterval = 20;
    private int mSendSpeechInterval = 100;
    private int mRecognitionInterval = 20;
    private String mUserDict = "";

    private String mPingpongDictPath = "";
    private String mPingpongConfPath = "";
    private int mPingpongConfFlag = 0;

    private int mRecordingFlag = 0;
    private String mRecordingPath = "";
    private String mNBest = "nbest";
    private int mNBestConfCut = 0;

    /**
     * Static and replaced only by a non-null context passed to initializeLibrary. startListening
     * and both Bluetooth methods dereference it, so initializeLibrary must have received a
     * non-null context first.
     */
    private static Context mContextGet;

    private SpeechEventHandler mSpeechEventHandler;

    public static boolean initializeLibrary(Context context) {
        if (context != null) {
            mContextGet = context;
        }
        if (isLibraryLoaded) {
            return true;
        }

        // Reached only while isLibraryLoaded is false.
        if (LibraryLoader.initializeLibrary()) {
            isLibraryLoaded = true;
        } else {
            return false;
        }

        return true;
    }

    public static void finalizeLibrary() {
        // A running session is cancelled first, then the instance is cleared. Afterwards
        // getInstance() builds a fresh recognizer, and a fresh reader unless one is supplied.
        // join() waits after cancel() so the native session has ended before the reference is
        // dropped.
        if (mSavedSpeechRecognizer != null && mSavedSpeechRecognizer.isRunning()) {
            mSavedSpeechRecognizer.cancel();
            mSavedSpeechRecognizer.join();
        }
        mSavedSpeechRecognizer = null;
    }

    public static SpeechRecognizer getInstance() {
        if (mSavedSpeechRecognizer == null) {
            mSavedSpeechRecognizer = new SpeechRecognizer();
            // Only the no-argument overload supplies the default AndroidSpeechReader.
            mSavedSpeechRecognizer.mSpeechReader = new AndroidSpeechReader();
            mSavedSpeechRecognizer.mSpeechReaderManager.setAudioReader(mSavedSpeechRecognizer.mSpeechReader);
        }

        return mSavedSpeechRecognizer;
    }

    /**
     * Returns the shared instance, creating it with the given speech reader if none exists yet.
     *
     * @param speechReader audio source used when the instance is first created
     */
    public static SpeechRecognizer getInstance(SpeechReader speechReader) {
        // Once an instance exists, the speechReader argument is ignored and the existing instance
        // keeps its original reader.
        if (mSavedSpeechRecognizer == null) {
            mSavedSpeechRecognizer = new SpeechRecognizer();
            mSavedSpeechRecognizer.mSpeechReader = speechReader;
            mSavedSpeechRecognizer.mSpeechReaderManager.setAudioReader(mSavedSpeechRecognizer.mSpeechReader);
        }

        return mSavedSpeechRecognizer;
    }

    public static native String getSessionID();

    public static native String getVersion();

    private SpeechRecognizer() {
        super();
        // These fields come from SpeechComponent; the defaults are dictation service and a 16000
        // Hz sample rate.
        mService = "DICTATION";
        mReserve10 = "false";
        mSampleRate = 16000;
        mSpeechReaderManager = new SpeechReaderManager();

        mSpeechReaderManager.setListener(new SpeechReaderManager.Listener() {
            @Override
            public void onStart() {
                // The listener's onReady fires here, when audio reading starts, not from
                // handleOnReady, which only logs.
                if (mListener != null) {
                    mListener.onReady();
                }
            }

            @Override
            public void onRecord(short[] data) {
                // Runs once per buffer delivered by the reader; the native call returns an energy
                // value that is then queued for the listener.
                int energy = addSpeech(data);
                handleOnEnergyChanged(energy);
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onError(int errorCode) {
                // A reader failure is reported through handleOnError, which cancels the reader
                // before notifying the listener.
                handleOnError(errorCode, "failed AudioRecorder");
            }
        });

        // Handler() binds to the Looper of the thread running this constructor, the first
        // getInstance caller, so queued events are delivered on that thread, and that thread must
        // have a Looper or construction throws.
        mSpeechEventHandler = new SpeechEventHandler();

    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Sets the service: one of "WEB", "WORD", "LOCAL" or "DICTATION".
     * Any other value falls back to "DICTATION".
     *
     * @param service service name
     */
    public void setService(String service) {
        int serviceDivision = -1;
        // The service must not be null, because a switch on a null String throws
        // NullPointerException. Matching is case-sensitive: "WORD" gives 2 and then "WORD", while
        // "web" matches no case, stays -1 and falls to "DICTATION".
        switch (service) {
            case "WEB":
                serviceDivision = 0;
                break;

            case "LOCAL":
                serviceDivision = 1;
                break;

            case "WORD":
                serviceDivision = 2;
                break;

            case "DICTATION":
                serviceDivision = 3;
                break;
        }

        switch (serviceDivision) {
            case 0:
                mService = "WEB";
                break;

            case 1:
                mService = "LOCAL";
                break;

            case 2:
                mService = "WORD";
                break;

            default:
                mService = "DICTATION";
                break;
        }

    }


    public void setUserDict(String userDict) {
        mUserDict = userDict;
    }

    public void setPingpongDictPath(String pingpongDictPath) {
        mPingpongDictPath = pingpongDictPath;
    }

    public void setPingpongConfPath(String pingpongConfPath) {
        mPingpongConfPath = pingpongConfPath;
    }

    public void setPingpongConfFlag(int flag) {
        mPingpongConfFlag = flag;
    }

    public void setRecordingPath(String recordingPath) {
        DLog.d(TAG, "setRecordingPath() - recordingPath : " + recordingPath);
        File recordingDir = new File(recordingPath);
        // A failed mkdirs is only logged; the path is stored anyway.
        if (!recordingDir.exists()) {
            if (!recordingDir.mkdirs()) {
                DLog.d(TAG, "setRecordingPath() - create directory failed");
            }
        }
        mRecordingPath = recordingPath;
    }

    public void setRecordingFlag(int recordingFlag) {
        mRecordingFlag = recordingFlag;
    }

    public void setNBest(String nbest) {
        mNBest = nbest;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
        // Unlike the other setters, this one also forwards the value so the reader records at the
        // same rate the recognizer is configured for.
        mSpeechReaderManager.setSamplingRate(sampleRate);
    }

    public void setNBestConfCut(int nbestConfCut) {
        mNBestConfCut = nbestConfCut;
    }

    public void setRecordSpeechInterval(int recordSpeechInterval) {
        mRecordSpeechInterval = recordSpeechInterval;
    }

    public void setSendSpeechInterval(int sendSpeechInterval) {
        mSendSpeechInterval = sendSpeechInterval;
    }

    public void setRecognitionInterval(int recognitionInterval) {
        mRecognitionInterval = recognitionInterval;
    }

    private native int addSpeech(short[] wav);

    static int oldAudioMode;
    static int oldRingerMode;
    static boolean isSpeakerPhoneOn;

    public void checkBluetoothAndInit() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            DLog.d(TAG, "no bluetooth supported");
        } else if (bluetoothAdapter.isEnabled()) {

            // With Bluetooth on, mode, ringer mode and speakerphone state are saved in static
            // fields before the call is routed to the SCO headset. releaseBluetooth reads back
            // only the speakerphone flag.
            AudioManager am = (AudioManager)mContextGet.getSystemService(Context.AUDIO_SERVICE);
            oldAudioMode = am.getMode();
            oldRingerMode = am.getRingerMode();
            isSpeakerPhoneOn = am.isSpeakerphoneOn();
            am.setSpeakerphoneOn(false);
            am.setBluetoothScoOn(true);
            am.startBluetoothSco();
        } else {

            // With Bluetooth present but off, nothing is saved; the audio mode is forced to normal
            // and SCO is turned off.
            AudioManager am = (AudioManager)mContextGet.getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_NORMAL);
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
        }
    }

    public void releaseBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            DLog.d(TAG, "no bluetooth supported");
        } else if (bluetoothAdapter.isEnabled()) {

            AudioManager am = (AudioManager)mContextGet.getSystemService(Context.AUDIO_SERVICE);
            // Restores the speakerphone state saved by checkBluetoothAndInit; if that method never
            // took its enabled branch, the static flag still holds its default of false.
            am.setSpeakerphoneOn(isSpeakerPhoneOn);
            am.setBluetoothScoOn(false);
            am.stopBluetoothSco();
        } else {

            AudioManager am = (AudioManager)mContextGet.getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_NORMAL);
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
        }
    }

    public boolean startListening() {
        DLog.d(TAG, "startListening()");
        try {
            DLog.d(TAG, "startListening()" + mContextGet.getPackageName());
            // This first lookup only feeds the log line; the PackageInfo passed to the native
            // start is fetched again below.
            if (mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0) != null) {
                DLog.d(TAG, "startListening() - mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName()) ");
            }

            if (startListeningJNI(
                    mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0))) {
                // The reader starts only after the native session has accepted the start, so
                // buffers reach addSpeech only once a session exists.
                mSpeechReaderManager.start();
                return true;
            }

            DLog.d(TAG, "startListening() - startListeningJNI: false");

        } catch (PackageManager.NameNotFoundException e) {
            DLog.d(TAG, "startListening() - NameNotFoundException");
            return false;
        }

        return false;
    }

    public boolean stopListening() {
        return stopListeningJNI();
    }

    public boolean cancel() {
        return cancelJNI();
    }

    public void join() {
        joinJNI();
    }

    public boolean isRunning() {
        return isRunningJNI();
    }

    public int getSentDataSizeSession() {
        return getSentDataSizeSessionJNI();
    }

    public int getRecvDataSizeSession() {
        return getRecvDataSizeSessionJNI();
    }

    private native boolean stopListeningJNI();

    private native boolean startListeningJNI(PackageInfo packageInfo);

    private native boolean cancelJNI();

    private native void joinJNI();

    private native boolean isRunningJNI();

    private native int getSentDataSizeSessionJNI();

    private native int getRecvDataSizeSessionJNI();

    private native void sendSpeechLoggingJNI();

    /**
     * Stops reading audio and notifies the listener that recognition is inactive.
     */
    private void handleOnInactive() {
        if (mSpeechReaderManager != null) {
            mSpeechReaderManager.stop();
        }

        DLog.d(TAG, "handleOnInactive");
        try {
            // A short pause between stopping the reader and notifying onInactive; an interrupt
            // during it is swallowed and the listener is still called.
            Thread.sleep(10);
        } catch (Exception e) {
            // ignoring error
        }

        if (mListener != null) {
            mListener.onInactive();
        }
    }

    private void handleOnReady() {
        DLog.d(TAG, "handleOnReady");
    }

    private void handleOnBeginPointDetect() {
        DLog.d(TAG, "handleOnBeginPointDetect");
        if (mListener != null) {
            mListener.onBeginPointDetect();
        }
    }

    private void handleOnEnergyChanged(int energy) {
        if (mListener != null) {
            // Energy is posted rather than delivered inline because onRecord runs on the audio
            // reading thread. The listener is checked here and again when the message is handled,
            // so clearing it in between drops the message.
            Message msg = mSpeechEventHandler.obtainMessage(Event.EVENT_ENERGY, Integer.valueOf(energy));
            mSpeechEventHandler.sendMessage(msg);
        }
    }

    private void handleOnPartialResult(String partialResult) {
        if (mListener != null) {
            Message msg = mSpeechEventHandler.obtainMessage(Event.EVENT_PARTIAL, partialResult);
            mSpeechEventHandler.sendMessage(msg);
        }
    }

    private void handleOnEndPointDetect() {
        DLog.d(TAG, "handleOnEndPointDetect");
        // Audio reading stops as soon as the end of speech is found, before the listener hears
        // about it.
        if (mSpeechReaderManager != null) {
            mSpeechReaderManager.stop();
        }

        if (mListener != null) {
            mListener.onEndPointDetect();
        }
    }

    private void handleOnFinalResult(String[] finalResult) {
        DLog.d(TAG, "handleOnFinalResult");
        if (mListener != null) {
            mListener.onFinalResult(finalResult);
        }
    }

    private void handleOnFinalResultConf(String[] finalResult, int[] confidences) {
        DLog.d(TAG, "handleOnFinalResultConf");
        // Both arrays are packed into one object so a single Message can carry them to the handler
        // thread.
        FinalResultConf finalResultConf = new FinalResultConf();
        finalResultConf.texts = finalResult;
        finalResultConf.confidences = confidences;

        if (mListener != null) {
            // The loop runs over confidences.length and indexes finalResult too, so finalResult
            // must be at least as long as confidences. For example, texts {"a","b"} with
            // confidences {80,60} logs two lines.
            for (int i = 0; i < confidences.length; i++) {
                DLog.d(TAG, "Final Result - texts: " + finalResult[i] + ", confidences: " + confidences[i]);
            }

            Message msg = mSpeechEventHandler.obtainMessage(Event.EVENT_FINAL, finalResultConf);
            mSpeechEventHandler.sendMessage(msg);
        }
    }

    private void handleOnError(int errorCode, String errorMessage) {
        DLog.d(TAG, "handleOnError - [" + errorCode + "] " + errorMessage);
        if (mSpeechReaderManager != null) {
            // Errors cancel the reader, whereas end point and inactive events stop it.
            mSpeechReaderManager.cancel();
        }
        if (mListener != null) {
            mListener.onError(errorCode, errorMessage);
        }
    }

    public void sendSpeechLogging() {
        DLog.d(TAG, "sending wakeup log");
        sendSpeechLoggingJNI();
    }

    /**
     * The message codes used as Message.what by SpeechEventHandler.
     */
    private class Event {
        private static final int EVENT_ENERGY = 0;
        private static final int EVENT_PARTIAL = 1;
        private static final int EVENT_FINAL = 2;
    }

    final class SpeechEventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every event goes to the listener, read again here: setListener(null) after a
            // message is queued but before it is handled drops the message.
            if (mListener == null) {
                return;
            }
            switch (msg.what) {
                case Event.EVENT_ENERGY:
                    handleEventEnergy((Integer) msg.obj);
                    break;

                case Event.EVENT_PARTIAL:
                    handleEventPartial((String) msg.obj);
                    break;

                case Event.EVENT_FINAL:
                    handleEventFinal((FinalResultConf) msg.obj);
                    break;
            }
        }
    }

    private void handleEventEnergy(int energy) {
        // Called only from handleMessage after its null check, so mListener is non-null here; the
        // same holds for the other two handleEvent methods.
        mListener.onEnergyChanged(energy);
    }

    private void handleEventPartial(String partialResult) {
        mListener.onPartialResult(partialResult);
    }

    /**
     * Holds one final result: texts[i] pairs with confidences[i].
     */
    final class FinalResultConf {
        String[] texts;
        int[] confidences;
    }

    private void handleEventFinal(FinalResultConf finalResultConf) {
        mListener.onFinalResultConf(finalResultConf.texts, finalResultConf.confidences);
    }

    /**
     * onEnergyChanged, onPartialResult and onFinalResultConf arrive on the handler's thread. The
     * other callbacks run on whichever thread triggers them, including onReady and onError from
     * the reader's callbacks.
     */
    public interface Listener {
        void onReady();

        void onBeginPointDetect();

        void onEnergyChanged(int energy);

        void onPartialResult(String result);

        void onEndPointDetect();

        void onFinalResult(String[] result);

        void onFinalResultConf(String[] result, int[] confidences);

        void onError(int errorCode, String errorMessage);

        void onInactive();
    }
}
