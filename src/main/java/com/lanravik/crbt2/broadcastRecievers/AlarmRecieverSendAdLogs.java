/*
 * Uploads stored ad logs to the server when its alarm fires. onReceive clears the needs-send flag
 * and loads the rows from AppOptions. sendLogs copies each TblAdLog's id, heard, click and video
 * values into an AdLogTo, serializes the list to a JSON string with Gson and posts it through
 * RestManager. On success, only the entries the server returns in its data are passed to
 * AppOptions.deleteAdLogs. An HTTP error, a body that reports failure or a network failure
 * schedules a retry until MAX_RETRY_TIME, after which the flag is set back to true.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dbModels.TblAdLog;
import com.lanravik.crbt2.models.AdLogTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverSendAdLogs extends WakefulBroadcastReceiver {

    Context context;
    RestManager restManager;
    List<TblAdLog> tblAdLogs;
    private int retryTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        retryTime = intent.getExtras().getInt("retryTime", 0);
        TextLog.log("Try " + retryTime + "=> Start " + getClass().getSimpleName());
        restManager = new RestManager(context);
        AppOptions.init(context);
        AppOptions.setNeedSendAdLogs(false);
        tblAdLogs = AppOptions.getAdLogs();
        sendLogs();

    }

    private void sendLogs() {
        ArrayList<AdLogTo> adLogs = new ArrayList<>();
        for (TblAdLog tblAdLog : tblAdLogs) {
            AdLogTo adLog = new AdLogTo();
            adLog.setId(tblAdLog.getAdID());
            adLog.setHeard(tblAdLog.getHeard());
            adLog.setClick(tblAdLog.getClick());
            adLog.setVideo(tblAdLog.getVideo());
            adLogs.add(adLog);
        }
        // With no rows nothing is sent and no retry or alarm is scheduled, so the needs-send flag
        // stays false.
        if (adLogs.size() != 0) {
            Gson gson = new Gson();
            String items = gson.toJson(adLogs);
            restManager.sendAdLogs(items).enqueue(new Callback<ResponseTo<ArrayList<AdLogTo>>>() {
                @Override
                public void onResponse(Call<ResponseTo<ArrayList<AdLogTo>>> call, Response<ResponseTo<ArrayList<AdLogTo>>> response) {
                    if (response.isSuccessful()) {
                        if (response.body().isSuccessful()) {
                            // Deletes by the server's returned list rather than the sent one, so
                            // rows the server leaves out stay stored for a later send.
                            AppOptions.deleteAdLogs(response.body().getData());
                            TextLog.log("Send Ad Logs Successfully");
                        } else
                            retrySendAdLogsLater();
                    } else {
                        TextLog.log("Send Ad Logs UnSuccessfully");
                        retrySendAdLogsLater();
                    }
                }

                @Override
                public void onFailure(Call<ResponseTo<ArrayList<AdLogTo>>> call, Throwable t) {
                    retrySendAdLogsLater();
                }
            });
        }

    }

    private void retrySendAdLogsLater() {
        // The count comes in through the "retryTime" extra and goes out again in the new intent,
        // so each alarm-driven retry raises it by one until it reaches MAX_RETRY_TIME.
        if (retryTime < Constants.MAX_RETRY_TIME) {
            retryTime++;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmRecieverSendAdLogs.class);
            intent.putExtra("retryTime", retryTime);
            // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent for this receiver and
            // overwrite its extras with the new count.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.RETRY_INTERVAL, alarmIntent);
            TextLog.log("Try " + getClass().getSimpleName() + " at " + Utils.getDateString(Constants.RETRY_INTERVAL));
        } else {
            AppOptions.setNeedSendAdLogs(true);
            TextLog.log("Try " + getClass().getSimpleName() + " Later");
        }
    }
}
