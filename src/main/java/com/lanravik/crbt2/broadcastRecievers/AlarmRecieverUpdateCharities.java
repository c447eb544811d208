/*
 * Fetches the charity list from the server when its alarm fires, saves it through AppOptions, and
 * on success schedules AlarmRecieverDownloadFiles one second later. onReceive clears the
 * need-update flag, then enqueues the Retrofit call, and the callback either saves, only logs, or
 * retries. A retry re-broadcasts this same receiver through an alarm whose retryTime extra is one
 * higher. Once the count reaches Constants.MAX_RETRY_TIME, the need-update flag is set back to
 * true instead.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.models.CharityTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverUpdateCharities extends WakefulBroadcastReceiver {

    RestManager restManager;
    private Context context;
    /**
     * Attempt number read from the broadcast extra; 0 on a first run.
     */
    private int retryTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        restManager = new RestManager(context);
        this.context = context;
        retryTime = intent.getIntExtra("retryTime", 0);
        TextLog.log("Try " + retryTime + "=> Start " + getClass().getSimpleName());
        AppOptions.init(context);
        // Cleared before the request; only the exhausted branch of retryGetCharitiesLater sets it
        // true again.
        AppOptions.setNeedUpdateCharities(false);
        restManager.getCharities().enqueue(new Callback<ResponseTo<ArrayList<CharityTo>>>() {
            @Override
            public void onResponse(Call<ResponseTo<ArrayList<CharityTo>>> call, Response<ResponseTo<ArrayList<CharityTo>>> response) {
                if (response.isSuccessful()) {
                    // A 2xx reply whose body reports failure is only logged: no retry is scheduled
                    // and the flag stays false.
                    if (response.body().isSuccessful()) {
                        AppOptions.saveCharities(response.body().getData());
                        downloadNewFiles();
                        TextLog.log("Update Charities Successfully");
                    } else {
                        TextLog.log("Update Charities UnSuccessfully");
                    }
                } else {
                    TextLog.log("Update Charities UnSuccessfully");
                    retryGetCharitiesLater();
                }
            }


            @Override
            public void onFailure(Call<ResponseTo<ArrayList<CharityTo>>> call, Throwable t) {
                t.printStackTrace();
                TextLog.log("Update Charities UnSuccessfully");
                retryGetCharitiesLater();

            }
        });
    }

    private void downloadNewFiles() {

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmRecieverDownloadFiles.class);
        // Flags 0 reuse any existing matching PendingIntent; the intent carries no extras, so the
        // delivered broadcast is the same either way.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        AppOptions.setAlarm(alarm, System.currentTimeMillis() + 1000, pi);
        TextLog.log("Set " + AlarmRecieverDownloadFiles.class.getSimpleName()+ " at "+ Utils.getDateString(1000));

    }

    private void retryGetCharitiesLater(){
        // For example, if MAX_RETRY_TIME were 3, runs with retryTime 0, 1 and 2 schedule another
        // attempt after Constants.RETRY_INTERVAL, and the run with 3 sets the flag.
        if (retryTime < Constants.MAX_RETRY_TIME) {
            retryTime++;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmRecieverUpdateCharities.class);
            intent.putExtra("retryTime", retryTime);
            // Intent matching ignores extras, so FLAG_UPDATE_CURRENT is what writes the new
            // retryTime into a PendingIntent that request code 0 may already hold for this
            // receiver.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.RETRY_INTERVAL, pi);
            TextLog.log("Try " + AlarmRecieverUpdateCharities.class.getSimpleName() + " at " + Utils.getDateString(Constants.RETRY_INTERVAL));
        } else {
            AppOptions.setNeedUpdateCharities(true);
            TextLog.log("Try " + AlarmRecieverUpdateCharities.class.getSimpleName() + " Later");
        }

    }
}
