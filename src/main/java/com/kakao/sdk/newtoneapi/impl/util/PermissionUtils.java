/*
 * Permission checks for speech recognition: a general one that logs a manifest hint when a
 * permission is missing, and a microphone one for an Activity that asks for access or explains it
 * with a toast. Each returns true only when access is already granted.
 */
package com.kakao.sdk.newtoneapi.impl.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtils {

    private static final String SPEECH_RECOGNIZER_TAG = "SpeechRecognizer";
    /**
     * Request code passed to requestPermissions; the Activity's result callback receives it back
     * so it can recognise this request.
     */
    public static final int REQUEST_RECORD_AUDIO = 1;

    /**
     * Logs an error and returns false when the given permission is not granted.
     */
    public static boolean checkMandatoryPermission(Context context, String permission) {
        if (!hasPermission(context, permission)) {
            Log.e(SPEECH_RECOGNIZER_TAG, "[speechRecognizer] Library requires permission " + permission + "\n"
                    + "Please add a \"uses-permission\" element in the \"AndroidManifest.xml\" />");
            return false;
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Also counts as granted when the calling process, not just this app, holds the
        // permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkAudioRecordPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { // 마이크 사용 권한없음.
            // When the user has already refused once, no new dialog is raised; the toast points
            // them to system settings instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(activity, "마이크 사용 권한이 없습니다. 설정에서 마이크 사용 권한을 허용으로 바꿔야 음성인식이 가능합니다.", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
            return false;
        }
        return true;
    }
}
