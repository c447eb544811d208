package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.models.AdTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverUpdateAds extends WakefulBroadcastReceiver {

    private int retryTime = 0;

    RestManager restManager;
    private Context context;

    @Override
    public void onReceive(Context c, Intent i)
    {
        restManager = new RestManager(c);
        context = c;

        retryTime = i.getIntExtra("retryTime",0);

        TextLog.log("Try "+retryTime+"=> Start " + getClass().getSimpleName());

        AppOptions.init(context);
        AppOptions.setNeedUpdateAds(false);

        restManager.getAds().enqueue(new Callback<ResponseTo<ArrayList<AdTo>>>()
        {
            @Override
            public void onResponse(Call<ResponseTo<ArrayList<AdTo>>> call, Response<ResponseTo<ArrayList<AdTo>>> response)
            {
                if (response.isSuccessful()) {

                    if (response.body().isSuccessful())
                    {
                        AppOptions.updateAds(response.body().getData());

                        downloadNewAds();
                        TextLog.log("Update Ads Successfully");

                    } else {
                        TextLog.log("Update Ads UnSuccessfully");
                    }
                } else {
                    TextLog.log("Update Ads UnSuccessfully");
                    retryGetAdsLater();
                }
            }

            @Override
            public void onFailure(Call<ResponseTo<ArrayList<AdTo>>> call, Throwable t) {
                t.printStackTrace();
                TextLog.log("Update Ads UnSuccessfully");
                retryGetAdsLater();
            }
        });

    }

    private void retryGetAdsLater()
    {
        if(retryTime < Constants.MAX_RETRY_TIME)
        {
            retryTime++;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, AlarmRecieverUpdateAds.class);
            alarmIntent.putExtra("retryTime", retryTime);
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.RETRY_INTERVAL, alarmPendingIntent);

            TextLog.log("Try "+getClass().getSimpleName()+" at "+ Utils.getDateString(Constants.RETRY_INTERVAL));
        }
        else {
            AppOptions.setNeedUpdateAds(true);
            TextLog.log("Try " + getClass().getSimpleName() + " Later");
        }
    }

    private void downloadNewAds()
    {
        AlarmManager  alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmRecieverDownloadFiles.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                 intent, 0);

        AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + 1000L, pendingIntent);

        TextLog.log("Set "+ AlarmRecieverDownloadFiles.class.getSimpleName()+" at "+ Utils.getDateString(1000L));
    }

}
