/*
 * Static fields for sharing the application object and main activity across classes.
 */
package com.obletra.appassist.Util;

import android.app.Activity;
import android.app.Application;

public class JApp extends Application {
    public static JApp INSTANCE;
    public static Activity mainActivity;
}
