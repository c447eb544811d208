package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.models.ActivationTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverSetActivation extends WakefulBroadcastReceiver {

    private int retryTime;

    private Context context;
    private RestManager restManager;

    private boolean active;

    @Override
    public void onReceive(Context c, Intent i)
    {
        context = c;
        AppOptions.init(context);
        restManager = new RestManager(c);
        active = i.getBooleanExtra("active", AppOptions.isUserActive());
        retryTime = i.getIntExtra("retryTime",0);

        TextLog.log("Try "+retryTime+"=> Start " + getClass().getSimpleName());

        AppOptions.setNeedSetActivation(false);
        sendActivation();

    }

    private void sendActivation()
    {
        AppOptions.setUserActive(active);

        restManager.setActivation(active).enqueue(new Callback<ResponseTo<ActivationTo>>() {
            @Override
            public void onResponse(Call<ResponseTo<ActivationTo>> call, Response<ResponseTo<ActivationTo>> response)
            {
                if (response.isSuccessful()) {

                    if (response.body().isSuccessful())
                    {
                        TextLog.log("Set Activation Successfully");

                    } else {
                        TextLog.log("Set Activation UnSuccessfully");
                        retrySendActivationLater();
                    }
                } else {
                    TextLog.log("Set Activation UnSuccessfully");
                    retrySendActivationLater();
                }
            }

            @Override
            public void onFailure(Call<ResponseTo<ActivationTo>> call, Throwable t)
            {
                TextLog.log("Set Activation UnSuccessfully");
                retrySendActivationLater();
            }
        });

    }

    private void retrySendActivationLater()
    {
        if(retryTime < Constants.MAX_RETRY_TIME)
        {
            retryTime++;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, AlarmRecieverSetActivation.class);
            alarmIntent.putExtra("retryTime", retryTime);
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.RETRY_INTERVAL, alarmPendingIntent);

            TextLog.log("Try "+getClass().getSimpleName()+" at "+ Utils.getDateString(Constants.RETRY_INTERVAL));
        }
        else {
            AppOptions.setNeedSetActivation(true);
            TextLog.log("Try " + getClass().getSimpleName() + " Later");
        }
    }

}
