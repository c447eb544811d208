/*
 * Reacts to phone-state broadcasts. When the state is idle, it stops the playing song and opens
 * the ad viewer for the ad that AppOptions reports as selected. The selection is cleared and saved
 * before the viewer starts, so each marking of an ad leads to one viewer launch.
 */
package com.lanravik.crbt2.broadcastRecievers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;

import com.activeandroid.ActiveAndroid;
import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.activities.ActivityAdViewerCRBT;
import com.lanravik.crbt2.dbModels.TblAd;
import com.lanravik.crbt2.utils.TextLog;

public class BroadCastReceiverEndOutGoingCall extends WakefulBroadcastReceiver {
    Context context;
    TblAd ad;
    @Override
    public void onReceive(Context context, Intent intent) {

        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Only the idle state is handled; ringing and off-hook broadcasts pass through with no
        // effect.
        if (phoneState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE) ) {
            this.context = context;
            AppOptions.init(context);
            AppOptions.stopSong();
            // ActiveAndroid must be initialised before getSelectedAd and ad.save touch the
            // database.
            ActiveAndroid.initialize(context);
            ad = AppOptions.getSelectedAd();
            if (ad != null)
                showAd();
        }


    }

    private void showAd() {
        ad.setSelected(0);
        ad.save();
        Intent adIntent = new Intent(context, ActivityAdViewerCRBT.class);
        adIntent.putExtra("adID", ad.getAdID());
        // NEW_TASK is needed to start an activity from a receiver context; EXCLUDE_FROM_RECENTS
        // keeps the viewer out of the recent-apps list.
        adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(adIntent);
        TextLog.log("Show Ad " + ad.getAdID());
    }
}
