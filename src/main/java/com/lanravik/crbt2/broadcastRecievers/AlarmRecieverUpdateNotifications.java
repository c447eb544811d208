/*
 * Fetches the notification list from the server and hands it to AppOptions.updateNotifications. It
 * then schedules AlarmRecieverShowNotification 10 ms later, so the stored notifications get shown.
 * onReceive reads the attempt count from the retryTime extra and clears the need-update flag
 * before enqueuing the call. HTTP errors and network failures reschedule this receiver with
 * retryTime plus one until Constants.MAX_RETRY_TIME, after which the flag is set true for a later
 * pass.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.models.NotificationTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverUpdateNotifications extends WakefulBroadcastReceiver {



    RestManager restManager;
    Context context;
    /**
     * Attempt count carried between runs through the broadcast extra; 0 for a first run.
     */
    private int retryTime = 0;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        retryTime = intent.getExtras().getInt("retryTime",0);
        TextLog.log("Try "+retryTime+"=> Start " + AlarmRecieverUpdateNotifications.this.getClass().getSimpleName());
        AppOptions.init(context);
        // Cleared before the request; set back to true only when the retries run out.
        AppOptions.setNeedUpdateNotifications(false);
        restManager = new RestManager(context);
        updateNotifications();

    }

    private void updateNotifications() {

        restManager.getNotifications().enqueue(new Callback<ResponseTo<ArrayList<NotificationTo>>>() {
            @Override
            public void onResponse(Call<ResponseTo<ArrayList<NotificationTo>>> call, Response<ResponseTo<ArrayList<NotificationTo>>> response) {
                if (response.isSuccessful()) {
                    // A body that reports failure is logged but not retried.
                    if (response.body().isSuccessful()) {
                        AppOptions.updateNotifications(response.body().getData());
                        TextLog.log("Update Notification Successfully");
                        // Runs after updateNotifications, so the show step works on the freshly
                        // stored list.
                        showNotifications();
                    } else {
                        TextLog.log("Update Notification UnSuccessfully");

                    }
                } else {
                    TextLog.log("Update Notification UnSuccessfully");
                    retryUpdateNotificationsLater();
                }
            }

            @Override
            public void onFailure(Call<ResponseTo<ArrayList<NotificationTo>>> call, Throwable t) {
                // Network errors take the same retry path as non-2xx replies.
                retryUpdateNotificationsLater();
            }
        });
    }

    private void retryUpdateNotificationsLater() {
        // Example: if MAX_RETRY_TIME were 2, attempts 0 and 1 reschedule after
        // Constants.RETRY_INTERVAL, and attempt 2 sets the need-update flag.
        if (retryTime < Constants.MAX_RETRY_TIME) {
            retryTime++;
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmRecieverUpdateNotifications.class);
            i.putExtra("retryTime", retryTime);
            // FLAG_UPDATE_CURRENT is needed because extras do not take part in PendingIntent
            // matching; without it an existing PendingIntent would keep its older retryTime.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarm, System.currentTimeMillis() + Constants.RETRY_INTERVAL, pi);
            TextLog.log("Retry "+AlarmRecieverUpdateNotifications.this.getClass().getSimpleName()+" at "+ Utils.getDateString(Constants.RETRY_INTERVAL));
        }else {
            AppOptions.setNeedUpdateNotifications(true);
            TextLog.log("Retry "+AlarmRecieverUpdateNotifications.this.getClass().getSimpleName()+" Later");
        }

    }

    private void showNotifications() {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmRecieverShowNotification.class);
        // The intent has no extras, so flags 0 with reuse of an existing PendingIntent deliver the
        // same broadcast.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        AppOptions.setAlarm(alarm ,System.currentTimeMillis() + 10, pi);
        TextLog.log("Set " + AlarmRecieverShowNotification.class.getSimpleName()+ " at "+ Utils.getDateString(10));

    }
}
