/*
 * Downloads the app contents from the server, stores them with AppOptions.setContents, and reacts
 * to two changes in them. Before saving, the reply is compared with the stored values. A new
 * non-empty activation text for an inactive user opens DialogActivationText, and a changed update
 * delay rebuilds the periodic AlarmRecieverUpdateAll alarm. Failed HTTP replies and network errors
 * reschedule this receiver with an incremented retryTime up to Constants.MAX_RETRY_TIME, after
 * which the need-update flag is set to true. The two boolean fields carry the comparison results
 * from the callback to the follow-up steps.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.AlarmRequestCodes;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.dialogs.DialogActivationText;
import com.lanravik.crbt2.models.ContentsTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverUpdateContent extends WakefulBroadcastReceiver {
    Context context;
    RestManager restManager;
    /**
     * Set in onResponse when the reply holds an activation text worth showing; checked only after
     * the contents are saved.
     */
    private boolean needShowActivationText = false;
    /**
     * Set when the server's update delay differs from the stored interval.
     */
    private boolean needReinitializeAlarm = false;
    private int retryTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        retryTime = intent.getExtras().getInt("retryTime", 0);
        TextLog.log("Try "+retryTime+"=> Start " + AlarmRecieverUpdateContent.this.getClass().getSimpleName());
        restManager = new RestManager(context);
        AppOptions.init(context);
        // Cleared up front; only the exhausted branch of retryGetContentsLater sets it back to
        // true.
        AppOptions.setNeedUpdateContents(false);
        getContents();

    }

    private void getContents() {
        restManager.getContents().enqueue(new Callback<ResponseTo<ContentsTo>>() {
            @Override
            public void onResponse(Call<ResponseTo<ContentsTo>> call, Response<ResponseTo<ContentsTo>> response) {

                if (response.isSuccessful()) {
                    if (response.body().isSuccessful()) {
                        // All three conditions must hold: the text is non-null and non-empty, it
                        // differs from the stored text ignoring case, and the user is not active.
                        // Example: stored "Join" and received "JOIN" shows nothing.
                        if (response.body().getData().getActivationText()!=null && !response.body().getData().getActivationText().isEmpty())
                            if (!response.body().getData().getActivationText().equalsIgnoreCase(AppOptions.getActivationText()))
                                if (!AppOptions.isUserActive())
                                    needShowActivationText = true;

                        // Compared before setContents runs, so this check weighs the previously
                        // stored interval against the new delay.
                        if (AppOptions.getUpdateServerInterval() != response.body().getData().getUpdateDelay() )
                            needReinitializeAlarm = true;

                        // Saved before the dialog and alarm steps, so reinitializeDailyUpdateAlarm
                        // reads the interval as getUpdateServerInterval returns it after this
                        // call.
                        AppOptions.setContents(response.body().getData());
                        TextLog.log("Get Contents Successfully");

                        if (needShowActivationText)
                            showActivationTextDialog();

                        if (needReinitializeAlarm)
                            reinitializeDailyUpdateAlarm();

                    }else {
                        TextLog.log("Get Contents UnSuccessfully");
                    }
                }else {
                    TextLog.log("Get Contents UnSuccessfully");
                    retryGetContentsLater();
                }
            }

            @Override
            public void onFailure(Call<ResponseTo<ContentsTo>> call, Throwable t) {
                t.printStackTrace();
                TextLog.log("Get Contents UnSuccessfully");
                retryGetContentsLater();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context, which is
     * not an activity.
     */
    private void showActivationTextDialog() {
        Intent activationTextDialogIntent = new Intent(context, DialogActivationText.class);
        activationTextDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activationTextDialogIntent);
    }

    private void activeCrbt() {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AppOptions.setUserActive(true);
        Intent i = new Intent(context, AlarmRecieverSetActivation.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10, pi);
        Toast.makeText(context, R.string.crbt_enable_crbt_message, Toast.LENGTH_SHORT).show();
        TextLog.log("Set " + AlarmRecieverSetActivation.class.getSimpleName()+ " at "+ Utils.getDateString(10) + " Activation = "+ AppOptions.isUserActive());
    }

    /**
     * Replaces the repeating AlarmRecieverUpdateAll alarm so it runs with the current interval.
     * The existing PendingIntent under UPDATE_ALL_RC is cancelled, then a new one is built and
     * scheduled 10 ms from now.
     */
    private void reinitializeDailyUpdateAlarm(){
        //Cancel Current Alarm
        Intent intent = new Intent(context, AlarmRecieverUpdateAll.class);
        // FLAG_NO_CREATE only looks up an existing PendingIntent, matched by component and request
        // code because extras do not count, and returns null if none exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AlarmRequestCodes.UPDATE_ALL_RC, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null)
            pendingIntent.cancel();

        //Set New Alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmRecieverUpdateAll.class);
        i.putExtra("justFailedRequests", false);
        // Hours to milliseconds. The 60L keeps the product in long arithmetic, so 24 gives
        // 86,400,000, and values above 596 hours do not wrap around an int.
        i.putExtra("repeatInterval", AppOptions.getUpdateServerInterval() * 60L * 60 * 1000);
        // After the cancel above this lookup finds nothing, so the branch below creates the
        // PendingIntent with FLAG_UPDATE_CURRENT and sets the alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, AlarmRequestCodes.UPDATE_ALL_RC, i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (pi == null) {
            pi = PendingIntent.getBroadcast(context, AlarmRequestCodes.UPDATE_ALL_RC, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + 10, pi);
            TextLog.log("Reinitialize Daily Update Alarm Reciever Set For Every " + Utils.getOffsetToText((AppOptions.getUpdateServerInterval() * 60L * 60 * 1000)) + " From " + Utils.getDateString(0));
        }
    }

    private void retryGetContentsLater(){
        // Bounded retry: each attempt raises retryTime by one and stores it in the rescheduled
        // broadcast.
        if (retryTime < Constants.MAX_RETRY_TIME) {
            retryTime++;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmRecieverUpdateContent.class);
            intent.putExtra("retryTime", retryTime);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing request-code-0 PendingIntent
            // for this receiver, so the new retryTime is the one delivered.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.RETRY_INTERVAL, pi);
            TextLog.log("Try " + AlarmRecieverUpdateContent.this.getClass().getSimpleName() + " at " + Utils.getDateString(Constants.RETRY_INTERVAL));
        } else {
            AppOptions.setNeedUpdateContents(true);
            TextLog.log("Try " + AlarmRecieverUpdateContent.this.getClass().getSimpleName() + " Later");
        }

    }
}
