/*
 * Reports which notifications were shown by sending their types and ids to the server. onReceive
 * clears the needs-send flag and reads the shown-notification rows from AppOptions. When there are
 * any, sendLogs turns each TblNotification into a ShowedNotificationTo, serializes the list with
 * Gson and posts it through RestManager. A successful reply is only logged. An HTTP error, a
 * failure flag in the body or a network failure reschedules this receiver after RETRY_INTERVAL,
 * and past MAX_RETRY_TIME the flag is set back to true so the send is marked as still pending.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dbModels.TblNotification;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.models.ShowedNotificationTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverSendNotificationLogs extends WakefulBroadcastReceiver {

    Context context;
    RestManager restManager;
    List<TblNotification> dbNotifications;
    private int retryTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The retry count arrives in the "retryTime" extra and is 0 on a first run, when that key
        // is absent.
        retryTime = intent.getExtras().getInt("retryTime", 0);
        TextLog.log("Try " + retryTime + "=> Start " + getClass().getSimpleName());

        restManager = new RestManager(context);
        AppOptions.init(context);
        AppOptions.setNeedSendNotificationLogs(false);
        dbNotifications = AppOptions.getShowedNotifications();
        // A null result skips sending entirely; an empty list reaches sendLogs but is stopped by
        // the size check there, so neither case schedules a retry.
        if (dbNotifications != null) {
            sendLogs();
        }

    }

    private void sendLogs() {
        ArrayList<ShowedNotificationTo> notificationLogs = new ArrayList<>();
        for (TblNotification dbNotification : dbNotifications) {
            ShowedNotificationTo notificationLog = new ShowedNotificationTo();
            notificationLog.setType(dbNotification.getType());
            notificationLog.setId(dbNotification.getNotificationId());
            notificationLogs.add(notificationLog);
        }
        // Only a non-empty batch is posted, and all rows go in one JSON array string.
        if (notificationLogs.size() != 0) {
            Gson gson = new Gson();
            String items = gson.toJson(notificationLogs);
            restManager.sendNotificationLogs(items).enqueue(new Callback<ResponseTo<ArrayList<ShowedNotificationTo>>>() {
                @Override
                public void onResponse(Call<ResponseTo<ArrayList<ShowedNotificationTo>>> call, Response<ResponseTo<ArrayList<ShowedNotificationTo>>> response) {
                    if (response.isSuccessful()) {
                        // The HTTP status and the body's own success flag are checked separately,
                        // and a failure in either one leads to a retry.
                        if (response.body().isSuccessful()) {
                            TextLog.log("Send Notification Logs Successfully");
                        } else
                            retrySendNotificationLogsLater();
                    } else {
                        TextLog.log("Send Notification Logs UnSuccessfully");
                        retrySendNotificationLogsLater();
                    }
                }

                @Override
                public void onFailure(Call<ResponseTo<ArrayList<ShowedNotificationTo>>> call, Throwable t) {
                    TextLog.log("Send Notification Logs UnSuccessfully");
                    retrySendNotificationLogsLater();
                }
            });
        }
    }

    private void retrySendNotificationLogsLater() {
        // Example: if the limit were 2, a run with count 0 schedules one with 1, that run
        // schedules one with 2, and the run with 2 sets the needs-send flag instead.
        if (retryTime < Constants.MAX_RETRY_TIME) {
            retryTime++;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmRecieverSendNotificationLogs.class);
            intent.putExtra("retryTime", retryTime);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.RETRY_INTERVAL, alarmIntent);
            TextLog.log("Try " + getClass().getSimpleName() + " at " + Utils.getDateString(Constants.RETRY_INTERVAL));
        } else {
            AppOptions.setNeedSendNotificationLogs(true);
            TextLog.log("Try " + getClass().getSimpleName() + " Later");
        }
    }
}
