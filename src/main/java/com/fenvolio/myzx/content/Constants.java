/*
 * Defines folder paths under a MYZX directory on external storage, plus a set of integer codes.
 */
package com.fenvolio.myzx.content;

import android.os.Environment;

public class Constants {
    /**
     * Resolved once when the class loads; every path below is built from it and ends in a slash,
     * so a file name can be appended directly.
     */
    public static final String ROOT_PATH = Environment
            .getExternalStorageDirectory().getAbsoluteFile() + "/MYZX/";

    public static final String VIDEO_PATH = ROOT_PATH + "Video/";

    public static final String HS_VIDEO_PATH = ROOT_PATH + "hs/video/";

    public static final String VIDEO_TEMP_PATH = VIDEO_PATH + "Temp/";

    public static final String PIC_PATH = ROOT_PATH + "Pic/";

    public static final String PIC_CONVERT_PATH = PIC_PATH + "convert/";

    public static final String PIC_TEMP_PATH = ROOT_PATH + "Pic/Temp/";

    public static final String MUSIC_PATH = ROOT_PATH + "Music/";

    public static final String GIF_TEMP_PATH = ROOT_PATH + "Gif/Temp/";

    /**
     * The five codes 801 to 805 are distinct consecutive values, so none can be mistaken for
     * another.
     */
    public static final int ACTIVITY_BACK = 801;

    public static final int ACTIVITY_BACK_BACK = 802;

    public static final int ACTIVITY_BACK_UPDATE = 803;

    public static final int ACTIVITY_BACK_NOT_UPDATE = 804;

    public static final int ACTIVITY_VIDEO_BACK = 805;

}
