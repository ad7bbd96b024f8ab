// Stand-in for the Kakao SDK's Logger: writes to logcat under the "KakaoSDK" tag.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "KakaoSDK";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
