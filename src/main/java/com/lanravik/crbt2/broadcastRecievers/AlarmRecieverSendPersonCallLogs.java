/*
 * Sends stored per-person call counts to the server one database row at a time. onReceive
 * initializes ActiveAndroid and AppOptions, clears the needs-send flag and calls sendCallLog.
 * sendCallLog selects a single TblPersonCallLog row and posts its calls, ad calls, start and end
 * times and date through RestManager. When the server accepts the row, it is deleted and the
 * receiver re-arms itself almost at once, so repeated alarms drain the table row by row until the
 * select finds none. Failures re-arm it after RETRY_INTERVAL until MAX_RETRY_TIME is reached, then
 * set the flag back to true.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dbModels.TblPersonCallLog;
import com.lanravik.crbt2.models.PersonCallLogTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverSendPersonCallLogs extends WakefulBroadcastReceiver {

    Context context;
    RestManager restManager;
    int retryTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        retryTime = intent.getIntExtra("retryTime", 0);
        restManager = new RestManager(context);
        TextLog.log("Try " + retryTime + "=> Start " + getClass().getSimpleName());

        // ActiveAndroid must be initialized before the Select query in sendCallLog runs.
        ActiveAndroid.initialize(context);
        AppOptions.init(context);
        AppOptions.setNeedSendPersonCallLog(false);
        sendCallLog();
    }

    public void sendCallLog() {
        // executeSingle returns at most one row; an empty table gives null, which ends the chain
        // with no alarm set.
        final TblPersonCallLog personCallLog = new Select()
                .from(TblPersonCallLog.class)
                .executeSingle();
        if (personCallLog != null) {
            restManager.sendPersonCallLog(personCallLog.getCalls(), personCallLog.getAdCalls(), personCallLog.getStartTime(), personCallLog.getEndTime(), personCallLog.getDate())
                    .enqueue(new Callback<ResponseTo<PersonCallLogTo>>() {
                        @Override
                        public void onResponse(Call<ResponseTo<PersonCallLogTo>> call, Response<ResponseTo<PersonCallLogTo>> response) {
                            if (response.isSuccessful()) {
                                if (response.body().isSuccessful()) {
                                    // Deleting the row before re-arming keeps the next run from
                                    // selecting and resending the same row.
                                    personCallLog.delete();
                                    setNextAlarm();
                                }
                            } else {
                                retrySendPersonCallsLater();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseTo<PersonCallLogTo>> call, Throwable t) {

                            retrySendPersonCallsLater();

                        }
                    });
        }
    }

    private void retrySendPersonCallsLater() {
        // The count is carried in the "retryTime" extra, so it keeps rising across retries of the
        // same row.
        if (retryTime < Constants.MAX_RETRY_TIME) {
            retryTime++;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmRecieverSendPersonCallLogs.class);
            intent.putExtra("retryTime", retryTime);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.RETRY_INTERVAL, alarmIntent);
            TextLog.log("Try " + getClass().getSimpleName() + " at " + Utils.getDateString(Constants.RETRY_INTERVAL));
        } else {
            AppOptions.setNeedSendPersonCallLog(true);
            TextLog.log("Try " + getClass().getSimpleName() + " Later");
        }
    }

    private void setNextAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmRecieverSendPersonCallLogs.class);
        // No retryTime extra is added, and FLAG_UPDATE_CURRENT on the shared request code 0
        // replaces any earlier extras, so the next row starts from a count of 0.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires 10 milliseconds from now, so the next row is sent almost immediately after the
        // previous one is deleted.
        AppOptions.setAlarm(am, System.currentTimeMillis() + 10, pendingIntent);
        TextLog.log("Set " + AlarmRecieverSendPersonCallLogs.class.getSimpleName() + " at " + Utils.getDateString(10));
    }
}
