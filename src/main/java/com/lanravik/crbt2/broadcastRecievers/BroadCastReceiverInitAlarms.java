/*
 * Sets up two repeating update alarms that both target AlarmRecieverUpdateAll. One runs the full
 * update every server interval, and the other retries just the failed requests every
 * Constants.TRY_FAILED_REQUESTS_INTERVAL. They use different request codes, so the system keeps
 * them as separate PendingIntents even though the component is the same. Each is created only when
 * no PendingIntent exists yet for its request code, so receiving this broadcast again leaves a
 * running schedule untouched.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.AlarmRequestCodes;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

public class BroadCastReceiverInitAlarms extends WakefulBroadcastReceiver {
    private Context context;
    AlarmManager alarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        TextLog.log("Start "+getClass().getSimpleName());
        this.context = context;
        // AppOptions must be initialised before setDailyUpdates reads getUpdateServerInterval.
        AppOptions.init(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        setDailyUpdates();
        setFailedUpdates();

    }

    private void setDailyUpdates() {
        Intent i = new Intent(context, AlarmRecieverUpdateAll.class);
        i.putExtra("justFailedRequests", false);
        // Interval in hours converted to milliseconds in long arithmetic; for example, 12 hours
        // gives 43,200,000.
        i.putExtra("repeatInterval", AppOptions.getUpdateServerInterval() * 60L * 60 * 1000);
        // FLAG_NO_CREATE returns the existing PendingIntent, matched by component and request
        // code, or null. Only null leads to scheduling, so an existing alarm is kept as it is.
        PendingIntent pi = PendingIntent.getBroadcast(context, AlarmRequestCodes.UPDATE_ALL_RC, i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (pi == null) {
            pi = PendingIntent.getBroadcast(context, AlarmRequestCodes.UPDATE_ALL_RC, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager ,System.currentTimeMillis() + 10, pi);
            TextLog.log("Daily Update Alarm Reciever Set For Every "+ Utils.getOffsetToText((AppOptions.getUpdateServerInterval() * 60L * 60 * 1000))+" From "+Utils.getDateString(0));
        }
    }

    private void setFailedUpdates() {
        Intent i = new Intent(context, AlarmRecieverUpdateAll.class);
        // true tells AlarmRecieverUpdateAll to handle only failed requests; the distinct request
        // code below keeps this alarm apart from the daily one.
        i.putExtra("justFailedRequests", true);
        i.putExtra("repeatInterval", Constants.TRY_FAILED_REQUESTS_INTERVAL);
        PendingIntent pi = PendingIntent.getBroadcast(context, AlarmRequestCodes.UPDATE_JUST_FAILED_REQUESTS_RC, i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (pi == null) {
            pi = PendingIntent.getBroadcast(context, AlarmRequestCodes.UPDATE_JUST_FAILED_REQUESTS_RC, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager ,System.currentTimeMillis() + 10, pi);
            TextLog.log("Check Failed Requests Alarm Reciever Set For Every "+Utils.getOffsetToText(Constants.TRY_FAILED_REQUESTS_INTERVAL)+" From "+Utils.getDateString(10 * 60 * 1000));
        }
    }
}
