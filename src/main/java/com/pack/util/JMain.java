package com.pack.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class JMain {

    public static boolean checkGPS(Context context){
        if (Build.VERSION.SDK_INT >= 19) {
            //getting GPS status
            try {
                int on = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                // LOCATION_MODE 3 is high accuracy; any other mode, including device-only, returns
                // false.
                if(on==3){
                    return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String allowedLoc = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Both providers must be allowed; a null setting string would throw here.
            if (allowedLoc.contains("gps") && allowedLoc.contains("network")) {
                return true;
            }
        }
        return false;
    }
}
