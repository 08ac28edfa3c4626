package com.quarefen.androidvkeyhost.Setting;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log that check a MyConstant flag before each call. The flags are
 * static and not final, so switching one at runtime silences or restores that level for every
 * caller at once. The tag and message strings are still built by the caller even when nothing gets
 * written.
 */
public class LogUtil {

    /**
     * Send a VERBOSE log message.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg the message you would like logged.
     */
    public static void v(String tag, String msg) {
        // Verbose output depends only on isVerbose. The other levels have their own flags and do
        // not turn this one on or off.
        if(MyConstant.isVerbose) {
            Log.v(tag, msg);
        }
    }

    /**
     * Send a VERBOSE log message and log the exception.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg the message you would like logged.
     * @param tr an exception to log
     */
    public static void v(String tag, String msg, Throwable tr) {
        if(MyConstant.isVerbose) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * Send a DEBUG log message.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg the message you would like logged.
     */
    public static void d(String tag, String msg) {
        if(MyConstant.isDebug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send a DEBUG log message and log the exception.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg the message you would like logged.
     * @param tr an exception to log
     */
    public static void d(String tag, String msg, Throwable tr) {
        if(MyConstant.isDebug) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * Send an INFO log message.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg) {
        if(MyConstant.isInformation) {
            Log.i(tag, msg);
        }
    }

    /**
     * Send an INFO log message and log the exception.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg the message you would like logged.
     * @param tr an exception to log
     */
    public static void i(String tag, String msg, Throwable tr) {
        if(MyConstant.isInformation) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Send a WARN log message.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg the message you would like logged.
     */
    public static void w(String tag, String msg) {
        if(MyConstant.isWarning) {
            Log.w(tag, msg);
        }
    }

    /**
     * Send a WARN log message and log the exception.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg the message you would like logged.
     * @param tr an exception to log
     */
    public static void w(String tag, String msg, Throwable tr) {
        if(MyConstant.isWarning) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Send an ERROR log message.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg the message you would like logged.
     */
    public static void e(String tag, String msg) {
        // When isError is false, error messages are dropped too, including any exception passed as
        // tr.
        if(MyConstant.isError) {
            Log.e(tag, msg);
        }
    }

    /**
     * Send an ERROR log message and log the exception.
     * @param tag used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg the message you would like logged.
     * @param tr an exception to log
     */
    public static void e(String tag, String msg, Throwable tr) {
        if(MyConstant.isError) {
            Log.e(tag, msg, tr);
        }
    }
}
