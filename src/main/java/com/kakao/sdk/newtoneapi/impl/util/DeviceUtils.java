/*
 * Static device checks: whether the screen-size bucket is large or bigger, and whether Build.MODEL
 * matches neither of two listed model names.
 */
package com.kakao.sdk.newtoneapi.impl.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class DeviceUtils {

    public static boolean isTablet(Context context) {
		// Masking keeps only the size bits, so the comparison also accepts the xlarge bucket.
		final int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
    
    public static boolean isSupportedDevice() {
		String[] PROBLEM_DEVICE = {"enspert_e201", "MB525"};
		for (String model : PROBLEM_DEVICE) {
			if (model.equals(Build.MODEL)) {
				return false;
			}
		}
		return true;
    }

}
