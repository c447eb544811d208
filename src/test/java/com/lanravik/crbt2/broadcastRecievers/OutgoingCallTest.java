package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.activeandroid.query.Select;
import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.dbModels.TblAd;
import com.lanravik.crbt2.dbModels.TblPersonCallLog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.server.CrbtServer;

import static com.lanravik.crbt2.RunSupport.alarmFor;
import static com.lanravik.crbt2.RunSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's clock (System.currentTimeMillis in the two classes below) is Robolectric's settable one. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lanravik.crbt2.AppOptions", "com.lanravik.crbt2.broadcastRecievers.BroadCastReceiverNewOutGoingCall"})
public class OutgoingCallTest {

    private static CrbtServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CrbtServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        AppOptions.init(app());
    }

    /** A valid call by an active user plays the priority ad, counts it and its call, and re-arms the alarms; the
     * next played call releases the earlier player. */
    @Test
    public void callPlaysAnAd() throws Exception {
        setClock(10, 9, 10);
        AppOptions.setUserActive(true);
        ad(1, 1, 0, 0, 23, "/sdcard/.CRBT/ad1.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/.CRBT/ad1.wav"), new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        call("+989121234567");
        TblAd ad = AppOptions.getAd(1);
        assertEquals(1, ad.isSelected());
        assertEquals(1, ad.getPlayedTimes());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(DataSource.toDataSource("/sdcard/.CRBT/ad1.wav"), shadowOf(players.get(0)).getDataSource());
        assertEquals(1, AppOptions.getAdLogs().get(0).getHeard());
        assertEquals(1, AppOptions.getProfile().getScore());
        assertDay(1, 1, 9, 0);
        setClock(10, 10, 10);
        call("+989121234567");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    /** getAdToShow: unplayed priority ads by priority, then ads under their per-day quota, then ppd 0; both files and the hour needed. */
    @Test
    public void adChoiceByTierAndHour() {
        setClock(10, 12, 0);
        int away = (AppOptions.getTimeMilliSecHour(0) + 12) % 24;
        ad(1, 2, 0, 0, 23, "s1");
        ad(2, 1, 0, 0, 23, "s2");
        ad(3, 0, 2, 0, 23, "s3");
        ad(4, 1, 5, away, away, "s4");
        ad(5, 1, 5, 0, 23, null);
        assertEquals(2, playNext());
        assertEquals(1, playNext());
        assertEquals(3, playNext());
        assertEquals(3, playNext());
        int last = playNext();
        assertTrue(last == 1 || last == 2);
        setClock(10, 24, 0);
        assertEquals(4, playNext());
    }

    /** The play interval, the per-day call row, and an invalid number or an inactive user playing nothing. */
    @Test
    public void callRulesAndDailyLog() throws Exception {
        AppOptions.setUserActive(true);
        ad(1, 0, 0, 0, 23, "s1");
        setClock(10, 9, 10);
        call("09121234567");
        setClock(10, 9, 39);
        call("09121234567");
        assertEquals(1, AppOptions.getAd(1).getPlayedTimes());
        assertDay(2, 1, 9, 9);
        setClock(10, 17, 40);
        call("09121234567");
        call("9121234567");
        call(null);
        assertEquals(2, AppOptions.getAd(1).getPlayedTimes());
        assertDay(3, 2, 9, 17);
        AppOptions.setUserActive(false);
        setClock(11, 10, 0);
        call("+989121234567");
        assertEquals(2, AppOptions.getAd(1).getPlayedTimes());
        assertDay(1, 0, 10, 0);
        assertEquals(2, new Select().from(TblPersonCallLog.class).count());
    }

    private static void setClock(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.JANUARY, day, hour, minute);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
    }

    private static void ad(int id, int priority, int ppd, int startHour, int endHour, String songPath) {
        TblAd ad = new TblAd();
        ad.setAdID(id);
        ad.setPriority(priority);
        ad.setPpd(ppd);
        ad.setStartTime(startHour);
        ad.setEndTime(endHour);
        ad.setImagePath("image" + id);
        ad.setSongPath(songPath);
        ad.save();
    }

    private static int playNext() {
        TblAd ad = AppOptions.getAdToShow();
        ad.setPlayedTimes(ad.getPlayedTimes() + 1);
        ad.save();
        return ad.getAdID();
    }

    /** Delivers the broadcast as Android does to a manifest receiver: a new instance each time (Robolectric reuses one). */
    private static void call(String number) throws Exception {
        if (alarmFor(BroadCastReceiverInitAlarms.class) != null)
            app().getSystemService(AlarmManager.class).cancel(alarmFor(BroadCastReceiverInitAlarms.class).operation);
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), intent);
        assertNotNull(alarmFor(BroadCastReceiverInitAlarms.class));
    }

    private static void assertDay(int calls, int adCalls, int startHour, int endHour) {
        TblPersonCallLog log = new Select().from(TblPersonCallLog.class).orderBy("date DESC").executeSingle();
        assertEquals(calls, log.getCalls());
        assertEquals(adCalls, log.getAdCalls());
        assertEquals(startHour, log.getStartTime());
        assertEquals(endHour, log.getEndTime());
    }
}
