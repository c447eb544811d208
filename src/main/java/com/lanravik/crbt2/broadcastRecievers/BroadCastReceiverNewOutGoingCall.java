/*
 * Plays an ad audio clip when the user places an outgoing call, as long as the user is active and
 * enough time has passed since the last ad. Every broadcast first schedules
 * BroadCastReceiverInitAlarms, so the update alarms get created if they are missing. The chosen ad
 * is marked selected in the database, which is how BroadCastReceiverEndOutGoingCall finds it when
 * the call ends. The receiver then blocks for five seconds before returning.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.activeandroid.ActiveAndroid;
import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.dbModels.TblAd;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

public class BroadCastReceiverNewOutGoingCall extends WakefulBroadcastReceiver {

    Context context;
    MediaPlayer mediaPlayer;
    TblAd ad;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Runs before the action check, so any broadcast this receiver gets triggers the alarm
        // setup.
        initAlarms();
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            if (AppOptions.isPhoneNumberValid(intent.getStringExtra("android.intent.extra.PHONE_NUMBER"))) {
                AppOptions.init(context);
                ActiveAndroid.initialize(context);

                if (AppOptions.isUserActive())
                    if (System.currentTimeMillis() - AppOptions.getLastPlayedAdTime() >= AppOptions.getPlayAdInterval() * 60 * 1000) {
                        ad = AppOptions.getAdToShow();
                        if (ad != null) {
                            TextLog.log("Play Ad "+ad.getAdID());

                            playAd();

                        }
                    }
                // Records the call along with whether an ad was chosen.
                AppOptions.addPersonCall(ad != null);

            }


        }

    }

    private void initAlarms(){
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, BroadCastReceiverInitAlarms.class);
        // Request code 0 and flags 0 reuse an existing matching PendingIntent; the intent has no
        // extras, so nothing differs between runs.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        AppOptions.setAlarm(alarm, System.currentTimeMillis() + 10, pi);
        TextLog.log("Set "+BroadCastReceiverInitAlarms.class.getSimpleName()+ " at " + Utils.getDateString(10));
    }

    private void playAd(){
        // Stored first, so the interval check in onReceive measures from this play.
        AppOptions.setLastPlayedAdTime(System.currentTimeMillis());
        // A selected value of 1 is the mark that BroadCastReceiverEndOutGoingCall reads and clears
        // before showing the ad viewer.
        ad.setSelected(1);
        ad.setPlayedTimes(ad.getPlayedTimes() + 1);
        ad.save();
        AppOptions.playSong(ad.getSongPath());
        AppOptions.increamentAdHeard(ad);
        AppOptions.increaseScore(AppOptions.getCallScore());
        delayToCall();
    }

    /**
     * Sleeps the receiving thread for 5000 ms, so onReceive returns that much later while the ad
     * plays.
     */
    private void delayToCall(){
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
