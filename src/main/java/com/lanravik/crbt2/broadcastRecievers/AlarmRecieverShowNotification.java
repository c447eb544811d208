package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.activeandroid.ActiveAndroid;
import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dbModels.TblNotification;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlarmRecieverShowNotification extends WakefulBroadcastReceiver {

    Context context;

    TblNotification notification;

    @Override
    public void onReceive(Context c, Intent i) {
        context = c;
        AppOptions.init(context);
        ActiveAndroid.initialize(context);

        notification = AppOptions.getNotificationToShow();

        TextLog.log("Start " + getClass().getSimpleName());

        if (notification != null)
        {
            if (isSuitableTime()) {
                TextLog.log("Show Notification id = " + notification.getNotificationId());
                showNotification();
            }

            if (AppOptions.getNotificationToShow() != null)
                setNextNotificationAlarm();
        }
    }

    private boolean isSuitableTime()
    {
        Date currentTime = new Date(System.currentTimeMillis());

        TimeZone tz = TimeZone.getTimeZone("GMT+04:30");

        if (tz.inDaylightTime(currentTime))
        {
            currentTime.setTime(currentTime.getTime() + 3600000L);
        }

        Calendar c = Calendar.getInstance(tz);
        c.setTime(currentTime);

        return c.get(Calendar.HOUR_OF_DAY) > 8 && c.get(Calendar.HOUR_OF_DAY) < 21;
    }

    public void showNotification()
    {
        PendingIntent contentIntent = null;

        if(notification.getUrl()!=null && notification.getUrl().length()>0) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(notification.getUrl()));
            contentIntent = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder mBuilder =
                new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.ic_crbt_launcher)
                        .setContentText(notification.getText())
                        .setContentTitle(context.getString(R.string.crbt_app_name))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);

        if(contentIntent!=null)
            mBuilder.setContentIntent(contentIntent);

        Notification notif;

        if (Build.VERSION.SDK_INT < 16)
            notif = mBuilder.getNotification();
        else
            notif = mBuilder.build();

        mNotificationManager.notify(0, notif);

        notification.setShowed(1);
        notification.save();
    }

    public void setNextNotificationAlarm()
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmRecieverShowNotification.class);

        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + Constants.SHOW_NOTIFICATION_INTERVAL, alarmPendingIntent);

        TextLog.log("Set " + AlarmRecieverShowNotification.class.getSimpleName() + " at " + Utils.getDateString(Constants.SHOW_NOTIFICATION_INTERVAL));
    }
}
