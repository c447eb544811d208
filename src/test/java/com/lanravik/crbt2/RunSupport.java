package com.lanravik.crbt2;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanravik.crbt2.constants.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for callbacks posted to the paused main looper, and firing a set alarm as the alarm
 * manager fires it (a new receiver, the saved intent with EXTRA_ALARM_COUNT added).
 */
public final class RunSupport {

    private RunSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.nanoTime() > deadline)
                fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The alarm set for the receiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<? extends BroadcastReceiver> receiver) {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName()))
                return alarm;
        }
        return null;
    }

    /** Every alarm set for the receiver. */
    public static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<? extends BroadcastReceiver> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName()))
                alarms.add(alarm);
        }
        return alarms;
    }

    /** Fires one set alarm as the alarm manager does (for a receiver that has several) and returns the intent delivered. */
    public static Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        Intent intent = new Intent(shadowOf(alarm.operation).getSavedIntent());
        intent.putExtra(Intent.EXTRA_ALARM_COUNT, 1);
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app(), intent);
        return intent;
    }

    /** Fires the receiver's alarm (it must be set) and returns the intent delivered. */
    public static Intent fire(Class<? extends BroadcastReceiver> receiver) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(receiver);
        if (alarm == null)
            fail("no alarm set for " + receiver.getSimpleName());
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        Intent intent = new Intent(shadowOf(alarm.operation).getSavedIntent());
        intent.putExtra(Intent.EXTRA_ALARM_COUNT, 1);
        receiver.newInstance().onReceive(app(), intent);
        return intent;
    }

    /** Sends the broadcast as the system does and runs the receivers (on the main looper). */
    public static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deletes the CRBT folder: Constants keeps the first test's storage path, so the folder outlives each test. */
    public static void clearCrbtFolder() {
        delete(new File(Constants.ROOT_FILE_DIRECTORY));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
