/*
 * Gives the external storage root as an absolute path ending in the separator, ready for a
 * relative path to be appended.
 */
package com.jalnetor.qingcheshulu.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * 存储卡根目录，以分隔符结尾
     */
    public static String getSDcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
