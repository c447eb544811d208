package com.lanravik.crbt2.broadcastRecievers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.CRBT;
import com.lanravik.crbt2.RunSupport;
import com.lanravik.crbt2.dbModels.TblNotification;
import com.lanravik.crbt2.dbModels.TblPersonCallLog;
import com.lanravik.crbt2.models.AdTo;
import com.lanravik.crbt2.models.NotificationTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubs.server.CrbtServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// instrumented so that the app's System.currentTimeMillis() reads Robolectric's settable clock
@Config(instrumentedPackages = {"com.lanravik.crbt2.AppOptions", "com.lanravik.crbt2.broadcastRecievers"})
public class ServerLogsTest {

    private CrbtServer server = new CrbtServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        CRBT.initialize(RunSupport.app(), 3);
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    // Stored from the server, then one shown every 20 minutes, only from 09:00 to 20:59 GMT+04:30.
    @Test
    public void updateNotificationsThenShowThemWithinHours() throws Exception {
        deliver(AlarmRecieverUpdateNotifications.class);
        RunSupport.waitUntil(() -> RunSupport.alarmFor(AlarmRecieverShowNotification.class) != null);
        assertEquals(2, new Select().from(TblNotification.class).count());
        assertEquals(0, show(10, 8, 59));
        assertTrue(posted().isEmpty());
        assertEquals(1, show(10, 9, 0));
        TblNotification shown = AppOptions.getShowedNotifications().get(0);
        assertEquals(shown.getText(), posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://example.com/notification/" + shown.getNotificationId(), tap.getDataString());
        assertEquals(1, show(10, 21, 0));
        assertEquals(2, show(11, 20, 59));
        assertNull(RunSupport.alarmFor(AlarmRecieverShowNotification.class));
    }

    // updateNotifications: new ids inserted, missing ones deleted, kept ones keep their shown flag; null clears all.
    @Test
    public void updateNotificationsInsertsAndDeletes() {
        AppOptions.updateNotifications(list("[{id:1},{id:2}]", NotificationTo.class));
        AppOptions.setNotificationShowed(2);
        AppOptions.updateNotifications(list("[{id:2},{id:3}]", NotificationTo.class));
        List<TblNotification> stored = new Select().from(TblNotification.class).orderBy("notificationId").execute();
        assertEquals(2, stored.size());
        assertEquals(2, AppOptions.getShowedNotifications().get(0).getNotificationId());
        assertEquals(2, stored.get(0).getNotificationId());
        assertEquals(3, AppOptions.getNotificationToShow().getNotificationId());
        AppOptions.updateNotifications(null);
        assertEquals(0, new Select().from(TblNotification.class).count());
    }

    // The ad counters reach the server; the logs it accepts are deleted, the one of an ad it dropped stays.
    @Test
    public void sendAdLogs() throws Exception {
        AppOptions.updateAds(list("[{id:1},{id:2},{id:9}]", AdTo.class));
        AppOptions.increamentAdHeard(AppOptions.getAd(1));
        AppOptions.increamentAdHeard(AppOptions.getAd(1));
        AppOptions.increamentAdClick(AppOptions.getAd(1));
        AppOptions.increamentAdVideo(AppOptions.getAd(2));
        AppOptions.increamentAdHeard(AppOptions.getAd(9));
        deliver(AlarmRecieverSendAdLogs.class);
        RunSupport.waitUntil(() -> AppOptions.getAdLogs().size() == 1);
        assertEquals(9, AppOptions.getAdLogs().get(0).getAdID());
        StringBuilder sent = new StringBuilder();
        for (CrbtServer.AdLog log : server.adLogs(0))
            sent.append(log.id).append(':').append(log.heard).append(log.click).append(log.video).append(' ');
        assertEquals("1:210 2:001 ", sent.toString());
    }

    // Only the shown notification is reported.
    @Test
    public void sendNotificationLogs() throws Exception {
        AppOptions.updateNotifications(list("[{id:1,type:1},{id:2,type:2}]", NotificationTo.class));
        clock("GMT+04:30", 10, 10, 0);
        deliver(AlarmRecieverShowNotification.class);
        deliver(AlarmRecieverSendNotificationLogs.class);
        RunSupport.waitUntil(() -> !server.notificationLogs(0).isEmpty());
        TblNotification shown = AppOptions.getShowedNotifications().get(0);
        assertEquals(1, server.notificationLogs(0).size());
        assertEquals(shown.getNotificationId(), server.notificationLogs(0).get(0).id);
        assertEquals(shown.getType(), server.notificationLogs(0).get(0).type);
    }

    // One row per day, sent one at a time, each deleted once accepted, the next sent after it.
    @Test
    public void sendCallLogsOneDayAtATime() throws Exception {
        long day1 = clock(null, 10, 0, 0);
        clock(null, 10, 9, 10);
        AppOptions.addPersonCall(false);
        clock(null, 10, 17, 40);
        AppOptions.addPersonCall(true);
        long day2 = clock(null, 11, 0, 0);
        clock(null, 11, 10, 0);
        AppOptions.addPersonCall(true);
        deliver(AlarmRecieverSendPersonCallLogs.class);
        for (int sent = 1; sent <= 2; sent++) {
            RunSupport.waitUntil(() -> RunSupport.alarmFor(AlarmRecieverSendPersonCallLogs.class) != null);
            assertEquals(sent, server.callLogs(0).size());
            assertEquals(2 - sent, new Select().from(TblPersonCallLog.class).count());
            RunSupport.fire(AlarmRecieverSendPersonCallLogs.class);
        }
        assertNull(RunSupport.alarmFor(AlarmRecieverSendPersonCallLogs.class));
        assertEquals("2 1 9 17 " + day1, row(server.callLogs(0).get(0)));
        assertEquals("1 1 10 0 " + day2, row(server.callLogs(0).get(1)));
    }

    // The server's user id and score are stored, then the alarms are set.
    @Test
    public void sendProfile() throws Exception {
        shadowOf((TelephonyManager) RunSupport.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        deliver(AlarmRecieverSendProfile.class);
        RunSupport.waitUntil(() -> RunSupport.alarmFor(BroadCastReceiverInitAlarms.class) != null);
        assertEquals(1, AppOptions.getProfile().getUserid());
        assertEquals("356938035643809", server.profile(1).get("imei"));
        assertFalse(AppOptions.isNeedUpdateProfile());
        AppOptions.updateAds(list("[{id:1}]", AdTo.class));
        AppOptions.increamentAdHeard(AppOptions.getAd(1));
        deliver(AlarmRecieverSendAdLogs.class);
        RunSupport.waitUntil(() -> AppOptions.getAdLogs().isEmpty());
        deliver(AlarmRecieverSendProfile.class);
        RunSupport.waitUntil(() -> AppOptions.getProfile().getScore() == server.score(1) && server.score(1) == 2);
        assertEquals(1, AppOptions.getProfile().getUserid());
    }

    // The user's state reaches the server, also from an alarm that comes into a new process.
    @Test
    public void setActivation() throws Exception {
        AppOptions.setUserActive(false);
        deliver(AlarmRecieverSetActivation.class);
        RunSupport.waitUntil(() -> Boolean.FALSE.equals(server.activation(0)));
        assertFalse(AppOptions.isUserActive());
        assertNull(RunSupport.alarmFor(AlarmRecieverSetActivation.class));
        AppOptions.setUserActive(true);
        for (String opened : new String[]{"context", "database"}) { // a new process: no database opened yet
            Field field = ActiveAndroid.class.getDeclaredField(opened);
            field.setAccessible(true);
            field.set(null, null);
        }
        deliver(AlarmRecieverSetActivation.class);
        RunSupport.waitUntil(() -> Boolean.TRUE.equals(server.activation(0)));
    }

    // Server down: the logs stay and each sync sets its retry; activation retries ten times, then the need-flag.
    @Test
    public void serverDownKeepsLogsAndRetries() throws Exception {
        server.stop();
        server = null;
        long now = clock(null, 10, 12, 0);
        AppOptions.addPersonCall(false);
        AppOptions.updateAds(list("[{id:1}]", AdTo.class));
        AppOptions.increamentAdHeard(AppOptions.getAd(1));
        List<Class<? extends BroadcastReceiver>> syncs = Arrays.asList(AlarmRecieverSendPersonCallLogs.class,
                AlarmRecieverSendAdLogs.class, AlarmRecieverUpdateNotifications.class);
        for (Class<? extends BroadcastReceiver> sync : syncs) {
            deliver(sync);
            RunSupport.waitUntil(() -> RunSupport.alarmFor(sync) != null);
            assertEquals(1, shadowOf(RunSupport.alarmFor(sync).operation).getSavedIntent().getIntExtra("retryTime", 0));
        }
        assertEquals(1, new Select().from(TblPersonCallLog.class).count());
        assertEquals(1, AppOptions.getAdLogs().size());
        deliver(AlarmRecieverSetActivation.class);
        for (int retry = 1; retry <= 10; retry++) {
            RunSupport.waitUntil(() -> RunSupport.alarmFor(AlarmRecieverSetActivation.class) != null);
            assertEquals(now + 600000L, RunSupport.alarmFor(AlarmRecieverSetActivation.class).triggerAtTime);
            assertEquals(retry, RunSupport.fire(AlarmRecieverSetActivation.class).getIntExtra("retryTime", 0));
            assertFalse(AppOptions.isNeedSendActivation());
        }
        RunSupport.waitUntil(AppOptions::isNeedSendActivation);
        assertNull(RunSupport.alarmFor(AlarmRecieverSetActivation.class));
    }

    private static long clock(String zone, int day, int hour, int minute) {
        Calendar calendar = zone == null ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.clear();
        calendar.set(2024, Calendar.JUNE, day, hour, minute);
        assertTrue(SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis()));
        return calendar.getTimeInMillis();
    }

    private static int show(int day, int hour, int minute) throws Exception {
        long now = clock("GMT+04:30", day, hour, minute);
        RunSupport.fire(AlarmRecieverShowNotification.class);
        ShadowAlarmManager.ScheduledAlarm next = RunSupport.alarmFor(AlarmRecieverShowNotification.class);
        if (next != null)
            assertEquals(now + 1200000L, next.triggerAtTime);
        return AppOptions.getShowedNotifications().size();
    }

    private static void deliver(Class<? extends BroadcastReceiver> receiver) throws Exception {
        Intent intent = new Intent(RunSupport.app(), receiver).putExtra(Intent.EXTRA_ALARM_COUNT, 1);
        receiver.newInstance().onReceive(RunSupport.app(), intent);
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) RunSupport.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static <T> ArrayList<T> list(String json, Class<T> type) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    private static String row(Map<String, String> row) {
        return row.get("calls") + " " + row.get("adCalls") + " " + row.get("startTime") + " " + row.get("endTime") + " " + row.get("date");
    }
}
