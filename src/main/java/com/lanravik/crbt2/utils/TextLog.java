package com.lanravik.crbt2.utils;

import android.util.Log;

import com.lanravik.crbt2.constants.Constants;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs to logcat and appends a dated line to log.txt in the CRBT folder.
 */
public class TextLog {
    private static final String TAG = "CRBT";

    public static void log(String text) {
        Log.d(TAG, text);
        try {
            FileWriter writer = new FileWriter(Constants.ROOT_FILE_DIRECTORY + "/log.txt", true);
            writer.write(Utils.getDateString(0) + " " + text + "\n");
            writer.close();
        } catch (IOException e) {
            // No folder or no storage: the line stays in logcat only.
        }
    }
}
