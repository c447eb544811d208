package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.AlarmRequestCodes;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

public class AlarmRecieverUpdateAll extends WakefulBroadcastReceiver {

    public static final String JUST_FAILED_REQUESTS_KEY = "justFailedRequests";
    public static final String REPEAT_INTERVAL_KEY = "repeatInterval";

    AlarmManager alarmManager;
    Context context;
    private boolean justFailedRequests;
    private long repeatInterval;

    @Override
    public void onReceive(Context c, Intent i) {

        AppOptions.init(c);

        context = c;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        justFailedRequests = i.getBooleanExtra(JUST_FAILED_REQUESTS_KEY, true);
        repeatInterval = i.getLongExtra(REPEAT_INTERVAL_KEY, 0L);

        if(repeatInterval>0)
            setNextUpdateAlarm();

        TextLog.log("Start " + getClass().getSimpleName()+" justFailedRequest = "+justFailedRequests);

        if (AppOptions.isUserActive() && (!justFailedRequests || AppOptions.isNeedUpdateAds()))
            updateAds();

        if (AppOptions.isNeedUpdateProfile())
            updateProfile();

        if (AppOptions.isUserActive() && (!justFailedRequests || AppOptions.isNeedUpdateCharities()))
            updateCharities();

        if (AppOptions.isUserActive() && (!justFailedRequests || AppOptions.isNeedDownloadFiles()))
            downloadFiles();

        if (AppOptions.isUserActive() && (!justFailedRequests || AppOptions.isNeedSendAdLogs()))
            sendAdLogs();

        if (AppOptions.isUserActive() && (!justFailedRequests || AppOptions.isNeedSendNotificationLogs()))
            sendNotificationLogs();

        if (!justFailedRequests || AppOptions.isNeedUpdateContents())
            updateContents();

        if (!justFailedRequests || AppOptions.isNeedSendPersonCallLog())
            sendPersonCallLog();

        if (AppOptions.isUserActive() && (!justFailedRequests || AppOptions.isNeedUpdateNotifications()))
            updateNotifications();

        if (AppOptions.isNeedSendActivation())
            sendActivation();

    }

    private void sendNotificationLogs() {

        Intent intent = new Intent(context, AlarmRecieverSendNotificationLogs.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverSendNotificationLogs.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void sendActivation() {

        Intent intent = new Intent(context, AlarmRecieverSetActivation.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverSetActivation.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void updateNotifications() {

        Intent intent = new Intent(context, AlarmRecieverUpdateNotifications.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverUpdateNotifications.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void sendPersonCallLog() {

        Intent intent = new Intent(context, AlarmRecieverSendPersonCallLogs.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverSendPersonCallLogs.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void updateAds() {

        Intent intent = new Intent(context, AlarmRecieverUpdateAds.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverUpdateAds.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void updateProfile() {
        Intent intent = new Intent(context, AlarmRecieverSendProfile.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverSendProfile.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void updateCharities() {

        Intent intent = new Intent(context, AlarmRecieverUpdateCharities.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverUpdateCharities.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void downloadFiles() {

        Intent intent = new Intent(context, AlarmRecieverDownloadFiles.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverDownloadFiles.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void sendAdLogs() {

        Intent intent = new Intent(context, AlarmRecieverSendAdLogs.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverSendAdLogs.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void updateContents() {

        Intent intent = new Intent(context, AlarmRecieverUpdateContent.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set " + AlarmRecieverUpdateContent.class.getSimpleName() + " at " + Utils.getDateString(10L));
    }

    private void setNextUpdateAlarm()
    {
        // Separate request codes keep the full-update and failed-only schedules from replacing each other
        int requestCode=justFailedRequests?AlarmRequestCodes.UPDATE_JUST_FAILED_REQUESTS_RC:AlarmRequestCodes.UPDATE_ALL_RC;

        Intent intent = new Intent(context, AlarmRecieverUpdateAll.class);
        intent.putExtra(AlarmRecieverUpdateAll.JUST_FAILED_REQUESTS_KEY, justFailedRequests);
        intent.putExtra(AlarmRecieverUpdateAll.REPEAT_INTERVAL_KEY, repeatInterval);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppOptions.setAlarm(alarmManager, System.currentTimeMillis()+repeatInterval, pending);
    }
}
