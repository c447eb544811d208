package com.lanravik.crbt2.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final long[] UNIT_MILLIS = {24 * 60 * 60 * 1000L, 60 * 60 * 1000L, 60 * 1000L, 1000L};
    private static final String[] UNIT_NAMES = {"day", "hour", "minute", "second"};

    /**
     * Sets the typeface on the view and every TextView (buttons and edit texts included) under it.
     */
    public static void overrideFonts(Context context, View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                overrideFonts(context, group.getChildAt(i), typeface);
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * Local date and time of now plus offset milliseconds, e.g. "2024/03/20 14:05:09".
     */
    public static String getDateString(long offset) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + offset));
    }

    /**
     * A duration in words, e.g. 14400000 gives "4 hours" and 93780000 "1 day 2 hours 3 minutes".
     */
    public static String getOffsetToText(long millis) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < UNIT_MILLIS.length; i++) {
            long count = millis / UNIT_MILLIS[i];
            millis %= UNIT_MILLIS[i];
            if (count > 0)
                text.append(text.length() > 0 ? " " : "").append(count).append(' ')
                        .append(UNIT_NAMES[i]).append(count > 1 ? "s" : "");
        }
        return text.length() > 0 ? text.toString() : "0 seconds";
    }
}
