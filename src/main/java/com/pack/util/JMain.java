/*
 * Reports whether location is on in the mode the code accepts, reading secure settings by API
 * level.
 */
package com.pack.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class JMain {

    public static boolean checkGPS(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //getting GPS status
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                // Only high accuracy counts; any other mode, including device-only, returns
                // false.
                if(locationMode==Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
                    return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                // If the setting is missing, the method falls through and returns false.
                e.printStackTrace();
            }
        } else {
            // Before KitKat, both the gps and network providers must be allowed to return true.
            String allowedLoc = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (allowedLoc.contains("gps") && allowedLoc.contains("network")) {
                return true;
            }
        }
        return false;
    }
}
