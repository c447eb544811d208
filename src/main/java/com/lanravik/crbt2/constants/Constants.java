/*
 * App-wide timing values, a storage folder path and the runtime permissions list, all fixed when
 * the class loads.
 */
package com.lanravik.crbt2.constants;

import android.Manifest;
import android.os.Environment;

public class Constants {
    public static final long START_CRBT_DELAY = 300000; // in millis
    /**
     * 20 * 60 * 1000 gives 1,200,000 ms, which is 20 minutes.
     */
    public static final long SHOW_NOTIFICATION_INTERVAL = 20 * 60 * 1000; //in millis
    /**
     * 4 * 60 * 60 * 1000 gives 14,400,000 ms, which is four hours.
     */
    public static final long TRY_FAILED_REQUESTS_INTERVAL = 4 * 60 * 60 * 1000; //in millis

    public static final int DOWNLOAD_NEXT_FILE_INTERVAL = 1000; //in millis
    public static final int RETRY_INTERVAL = 10 * 60 * 1000; //in millis
    public static final int MAX_RETRY_TIME = 10;

    /**
     * Evaluated once at class load; the leading dot makes this a hidden folder under external
     * storage.
     */
    public static final String ROOT_FILE_DIRECTORY = Environment.getExternalStorageDirectory() + "/.CRBT";
    public static final String ADS_FILE_DIRECTORY = ROOT_FILE_DIRECTORY;
    public static final String [] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };
}
