/*
 * Holds shared result codes and log switches; the five is* flags are non-final statics read by
 * LogUtil on each call, so changing one takes effect immediately.
 */
package com.quarefen.androidvkeyhost.Setting;

public class MyConstant {
    public static final int ERROR = 0;
    public static final int SUCCESS = 1;
    public static final String TAG = "sampleuser/nfc";
    public static final boolean isExit = false;
    public static boolean isVerbose = true;
    public static boolean isDebug = true;
    public static boolean isInformation = true;
    public static boolean isWarning = true;
    public static boolean isError = true;
}
