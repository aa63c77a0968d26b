/*
 * Thin static wrappers passing a tag and message to android.util.Log at debug and info level.
 */
package com.ba.location;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
