package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dbModels.TblProfile;
import com.lanravik.crbt2.models.ProfileTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmRecieverSendProfile extends WakefulBroadcastReceiver {

    private int retryTime = 0;

    Context context;
    RestManager restManager;
    TblProfile profile;


    @Override
    public void onReceive(Context c, Intent i)
    {
        context = c;

        retryTime = i.getIntExtra("retryTime",0);

        TextLog.log("Try "+retryTime+"=> Start " + getClass().getSimpleName());


        restManager = new RestManager(c);

        AppOptions.init(context);

        AppOptions.setNeedUpdateProfile(false);

        saveProfile();

    }

    private void saveProfile()
    {
        getProfileFromDB();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String imei = telephonyManager.getDeviceId();
        String IMSI = telephonyManager.getSimSerialNumber();
        String ics="1.1";
        String opt = telephonyManager.getSimOperatorName();

        restManager.setProfile(imei, IMSI, profile.getPhoneNumber(), profile.getAgeRange(), profile.getGender(), profile.getState(), profile.isActive() == 1, Build.MANUFACTURER, Build.MODEL, "" + Build.VERSION.SDK_INT, profile.getReferId(), ics, opt).enqueue(new Callback<ResponseTo<ProfileTo>>()
        {
            @Override
            public void onResponse(Call<ResponseTo<ProfileTo>> call, Response<ResponseTo<ProfileTo>> response)
            {
                if (response.isSuccessful()) {

                    if (response.body().isSuccessful()) {

                        profile.setUserid(response.body().getData().getUserID());
                        profile.setScore(response.body().getData().getScore());
                        profile.save();
                        TextLog.log("Send Profile Successfully");

                        initAlarms();

                    } else {
                        TextLog.log("Send Profile UnSuccessfully => errorCode : " + response.body().getErrorCode() + " " + response.body().getMessage());
                    }
                } else {
                    TextLog.log("Send Profile UnSuccessfully");
                    retrySendProfileLater();
                }
            }

            @Override
            public void onFailure(Call<ResponseTo<ProfileTo>> call, Throwable t)
            {
                t.printStackTrace();
                TextLog.log("Send Profile UnSuccessfully");
                retrySendProfileLater();
            }
        });
    }

    private void getProfileFromDB()
    {
        try
        {
            ActiveAndroid.initialize(context);

            profile = new Select().from(TblProfile.class).execute().get(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void retrySendProfileLater()
    {
        if(retryTime < Constants.MAX_RETRY_TIME)
        {
            retryTime++;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, AlarmRecieverSendProfile.class);
            alarmIntent.putExtra("retryTime", retryTime);
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.RETRY_INTERVAL, alarmPendingIntent);

            TextLog.log("Try "+getClass().getSimpleName()+" at "+ Utils.getDateString(Constants.RETRY_INTERVAL));
        }
        else {
            AppOptions.setNeedUpdateProfile(true);
            TextLog.log("Try " + getClass().getSimpleName() + " Later");
        }
    }

    private void initAlarms() {
        AlarmManager  alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BroadCastReceiverInitAlarms.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + 10L, pendingIntent);

        TextLog.log("Set "+ BroadCastReceiverInitAlarms.class.getSimpleName()+" at "+ Utils.getDateString(10L));
    }

}
