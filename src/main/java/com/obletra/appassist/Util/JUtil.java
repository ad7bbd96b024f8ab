/*
 * Stores and reads string preferences, with an optional Base64 layer, and reports on the running
 * package. Values go to the default SharedPreferences. setStringSecure encodes before calling
 * setString, and getStringSecure decodes what getString returns. Other helpers read the version
 * code and log signing-certificate digests.
 */
package com.obletra.appassist.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JUtil {
    public static void setStringSecure(Context context, String key, String value) {
        try {
            // A null value is stored as the encoding of an empty string; getBytes uses the
            // platform default charset.
            String base64 = Base64.encodeToString((value != null ? value : "").getBytes(), Base64.NO_WRAP);
            setString(context, key, base64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // apply writes asynchronously, so the value is visible in memory at once but reaches disk
        // later.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, not null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String getStringSecure(Context context, String key, String aDefault) {
        try {
            String encString = getString(context, key);
            String decString = new String(Base64.decode(encString, Base64.NO_WRAP));
            // Both a missing key and a stored empty value decode to length 0 and return aDefault.
            return decString.length() == 0 ? aDefault : decString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when decoding throws, for example on non-Base64 text, so the caller gets an
        // empty string here instead of aDefault.
        return "";
    }

    public static String getAppVerCode(Context context) {
        // Starting from an empty string turns the numeric code into text, and it is returned
        // unchanged if the lookup fails.
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // getLongVersionCode exists only from API 28; older devices use the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersion = appVersion + pInfo.getLongVersionCode();
            } else {
                appVersion = appVersion + pInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * Writes the Base64 SHA digest of each signing certificate to the log under the tag KeyHash
     * and returns nothing.
     */
    public static void getHashKey(Activity activity){
        PackageInfo packageInfo = null;
        try{
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch( PackageManager.NameNotFoundException e1 ) {
            e1.printStackTrace();
        }

        if( packageInfo == null ) {
            Log.e("KeyHash", "KeyHash:null");
            return;
        }

        Signature[] signatures = packageInfo.signatures;
        for( Signature signature : signatures ){
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
            catch( NoSuchAlgorithmException e ) {
                Log.e("KeyHash", "Unable to get MessageDigest. signature=" +
                        signature, e);
            }
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
