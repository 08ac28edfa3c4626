/*
 * Holds shared constants and a timestamp helper: request codes 101–104, result codes 201–202, lock
 * and user add/edit status values, a group-not-found sentinel of -1 and the "is_edit" extra key.
 */
package com.quarefen.androidvkeyhost.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Globals {
    public static final int     GROUP_NOT_FOUND         = -1;

    public static final int     REQ_UPDATE_LOCK_USER    = 101;
    public static final int     REQ_PICK_CONTACT        = 102;
    public static final int     REQ_SELECT_DEVICE       = 103;
    public static final int     REQ_ADD_LOCK            = 104;

    public static final int     RES_UPDATE_LOCK_USER    = 201;
    public static final int     RES_SELECT_DEVICE       = 202;

    public static final int     LOCK_ADDED              = 2;
    public static final int     LOCK_EDITED             = 4;

    public static final String  IS_EDIT         = "is_edit";
    public static final int     USER_ADDED      = 1;
    public static final int     USER_EDITED     = 3;

    /**
     * Delegates to the one-argument overload with an empty zone string.
     */
    public static String getCurrentTime() {
        return getCurrentTime("");
    }

    /**
     * Formats the current moment as "yyyy/MM/dd HH:mm:ss" on a 24-hour clock. SimpleDateFormat
     * uses the device's default time zone unless one is set on it.
     */
    public static String getCurrentTime(String timeZone) {
        SimpleDateFormat formatter= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        return formatter.format(new Date());
    }
}
