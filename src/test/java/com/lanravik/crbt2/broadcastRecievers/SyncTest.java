package com.lanravik.crbt2.broadcastRecievers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dbModels.TblAd;
import com.lanravik.crbt2.dbModels.TblCharity;
import com.lanravik.crbt2.dialogs.DialogActivationText;
import com.lanravik.crbt2.models.CharityTo;
import com.lanravik.crbt2.models.ContentsTo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.server.CrbtServer;

import static com.lanravik.crbt2.RunSupport.alarmFor;
import static com.lanravik.crbt2.RunSupport.alarmsFor;
import static com.lanravik.crbt2.RunSupport.app;
import static com.lanravik.crbt2.RunSupport.fire;
import static com.lanravik.crbt2.RunSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update alarms and the syncs they start, against the CRBT server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final long HOUR = 3600000L;
    private static final String FILES = "http://localhost:8089/files/";
    private CrbtServer server;

    @Before
    public void setUp() throws Exception {
        server = new CrbtServer();
        server.start();
        AppOptions.init(app());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The daily and the failed-requests updates set once each; the daily one starts every sync and re-arms itself. */
    @Test
    public void initAlarmsAndDailyUpdate() throws Exception {
        AppOptions.setUserActive(true);
        initAlarms();
        assertEquals(2, alarmsFor(AlarmRecieverUpdateAll.class).size());
        assertEquals(4 * HOUR, shadowOf(updateAll(true).operation).getSavedIntent().getLongExtra("repeatInterval", 0));
        long now = System.currentTimeMillis();
        fire(updateAll(false));
        assertEquals(names(AlarmRecieverUpdateAds.class, AlarmRecieverUpdateCharities.class, AlarmRecieverDownloadFiles.class,
                AlarmRecieverSendAdLogs.class, AlarmRecieverSendNotificationLogs.class, AlarmRecieverUpdateContent.class,
                AlarmRecieverSendPersonCallLogs.class, AlarmRecieverUpdateNotifications.class), syncsSet());
        initAlarms();
        assertEquals(2, alarmsFor(AlarmRecieverUpdateAll.class).size());
        assertTrue(updateAll(false).triggerAtTime >= now + 24 * HOUR);
    }

    /** UpdateAll: an inactive user gets only the contents and call logs; the failed-requests run only the flagged syncs. */
    @Test
    public void updateAllChoosesByStateAndFlags() throws Exception {
        initAlarms();
        fire(updateAll(false));
        assertEquals(names(AlarmRecieverUpdateContent.class, AlarmRecieverSendPersonCallLogs.class), syncsSet());
        clearSyncs();
        AppOptions.setNeedUpdateAds(true);
        AppOptions.setNeedUpdateProfile(true);
        AppOptions.setNeedSetActivation(true);
        fire(updateAll(true));
        assertEquals(names(AlarmRecieverSendProfile.class, AlarmRecieverSetActivation.class), syncsSet());
        clearSyncs();
        AppOptions.setUserActive(true);
        long now = System.currentTimeMillis();
        fire(updateAll(true));
        assertEquals(names(AlarmRecieverSendProfile.class, AlarmRecieverSetActivation.class, AlarmRecieverUpdateAds.class), syncsSet());
        assertTrue(updateAll(true).triggerAtTime >= now + 4 * HOUR);
    }

    /** The server's ads stored, stored ads it no longer lists deleted with their files, if any, then downloads set. */
    @Test
    public void updateAds() throws Exception {
        AppOptions.setUserActive(true);
        File image = new File(Constants.ROOT_FILE_DIRECTORY, "old.png");
        File song = new File(Constants.ROOT_FILE_DIRECTORY, "old.wav");
        image.createNewFile();
        song.createNewFile();
        TblAd old = new TblAd();
        old.setAdID(9);
        old.setImagePath(image.getPath());
        old.setSongPath(song.getPath());
        old.save();
        TblAd undownloaded = new TblAd();
        undownloaded.setAdID(8);
        undownloaded.save();
        runSyncs(AlarmRecieverUpdateAds.class);
        waitUntil(() -> alarmFor(AlarmRecieverDownloadFiles.class) != null);
        assertNull(AppOptions.getAd(9));
        assertNull(AppOptions.getAd(8));
        assertFalse(image.exists() || song.exists());
        assertEquals(FILES + "ad1.png", AppOptions.getAd(1).getImageUrl());
        assertEquals(FILES + "ad2.wav", AppOptions.getAd(2).getSongUrl());
    }

    /** The server's charities stored, first ones first, a missing one deleted, then downloads set. */
    @Test
    public void updateCharities() throws Exception {
        TblCharity old = new TblCharity();
        old.fromGson(new Gson().fromJson("{id: 9, pictureUrl: 'x'}", CharityTo.class));
        old.save();
        AppOptions.setUserActive(true);
        runSyncs(AlarmRecieverUpdateCharities.class);
        waitUntil(() -> alarmFor(AlarmRecieverDownloadFiles.class) != null);
        List<TblCharity> charities = AppOptions.getCharities();
        assertEquals(2, charities.size());
        assertEquals(1, charities.get(0).getCharityID());
        assertEquals(FILES + "charity2.png", charities.get(1).getPictureUrl());
    }

    /** One file a run into the CRBT folder, marked on its ad or charity, the next run set until none is left. */
    @Test
    public void downloadFiles() throws Exception {
        AppOptions.setUserActive(true);
        runSyncs(AlarmRecieverUpdateAds.class, AlarmRecieverUpdateCharities.class);
        waitUntil(() -> AppOptions.getCharities().size() == 2 && new Select().from(TblAd.class).count() == 2);
        int runs = 0;
        while (alarmFor(AlarmRecieverDownloadFiles.class) != null) {
            fire(AlarmRecieverDownloadFiles.class);
            runs++;
            waitUntil(() -> alarmFor(AlarmRecieverDownloadFiles.class) != null || AppOptions.findUndownloadedFile() == null);
        }
        assertEquals(7, runs);
        List<String> paths = new ArrayList<>();
        for (TblAd ad : new Select().from(TblAd.class).execute()) {
            assertTrue(ad.isImageDownloaded() && ad.isSongDownloaded());
            paths.addAll(Arrays.asList(ad.getImagePath(), ad.getSongPath()));
        }
        for (TblCharity charity : AppOptions.getCharities())
            paths.add(charity.getImagePath());
        for (String path : paths)
            assertTrue(path, new File(path).length() > 0 && new File(path).getParentFile().equals(new File(Constants.ROOT_FILE_DIRECTORY)));
    }

    /** With the server down each sync retries ten times, 10 minutes apart, then flags itself for the failed-requests update. */
    @Test
    public void failedSyncsRetryThenFlag() throws Exception {
        AppOptions.setUserActive(true);
        TblAd ad = new TblAd();
        ad.setImageUrl(FILES + "ad1.png");
        ad.save();
        server.stop();
        @SuppressWarnings("unchecked")
        Class<? extends BroadcastReceiver>[] syncs = new Class[]{AlarmRecieverUpdateAds.class,
                AlarmRecieverUpdateCharities.class, AlarmRecieverUpdateContent.class, AlarmRecieverDownloadFiles.class};
        runSyncs(syncs);
        for (int retry = 1; retry <= 10; retry++) {
            waitUntil(() -> syncsSet().size() == 4);
            for (Class<? extends BroadcastReceiver> sync : syncs) {
                assertEquals(retry, shadowOf(alarmFor(sync).operation).getSavedIntent().getIntExtra("retryTime", 0));
                assertTrue(alarmFor(sync).triggerAtTime >= System.currentTimeMillis() + 9 * 60000);
                fire(sync);
            }
        }
        waitUntil(() -> AppOptions.isNeedUpdateAds() && AppOptions.isNeedUpdateCharities() && AppOptions.isNeedUpdateContents()
                && AppOptions.isNeedDownloadFiles());
        assertEquals(new HashSet<String>(), syncsSet());
        server = new CrbtServer();
        server.start();
        fire(updateAll(true));
        assertEquals(names(syncs), syncsSet());
    }

    /** Settings stored; a new activation text opens the dialog for an inactive user; a new interval re-arms the daily update. */
    @Test
    public void updateContents() throws Exception {
        runSyncs(AlarmRecieverUpdateContent.class);
        waitUntil(() -> AppOptions.getUpdateServerInterval() == 12);
        assertEquals(20, AppOptions.getPlayAdInterval());
        assertEquals(2, AppOptions.getCallScore());
        assertEquals("support@crbt.example", AppOptions.getEmailLink());
        assertEquals(DialogActivationText.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        ScheduledAlarm daily = updateAll(false);
        assertEquals(12 * HOUR, shadowOf(daily.operation).getSavedIntent().getLongExtra("repeatInterval", 0));
        assertTrue(daily.triggerAtTime < System.currentTimeMillis() + HOUR);
    }

    /** No dialog for a text already stored or for an active user; the same interval leaves the daily update as it was. */
    @Test
    public void contentsDialogOnlyForNewTextAndInactiveUser() throws Exception {
        String text = "Turn the call tones back on and collect points with every call.";
        AppOptions.setContents(new Gson().fromJson("{updateDelay: 12, activationText: '" + text + "'}", ContentsTo.class));
        runSyncs(AlarmRecieverUpdateContent.class);
        waitUntil(() -> AppOptions.getPlayAdInterval() == 20);
        AppOptions.setContents(new Gson().fromJson("{updateDelay: 12, activationText: 'old'}", ContentsTo.class));
        AppOptions.setUserActive(true);
        runSyncs(AlarmRecieverUpdateContent.class);
        waitUntil(() -> AppOptions.getPlayAdInterval() == 20);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(updateAll(false).triggerAtTime > System.currentTimeMillis() + HOUR);
    }

    /** An outgoing call arms BroadCastReceiverInitAlarms, whose alarm is then fired. */
    private static void initAlarms() throws Exception {
        new BroadCastReceiverNewOutGoingCall().onReceive(app(), new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        fire(BroadCastReceiverInitAlarms.class);
    }

    private static ScheduledAlarm updateAll(boolean justFailedRequests) {
        for (ScheduledAlarm alarm : alarmsFor(AlarmRecieverUpdateAll.class))
            if (shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("justFailedRequests", !justFailedRequests) == justFailedRequests)
                return alarm;
        return null;
    }

    /** Runs the daily update, then only the given syncs it set. */
    @SafeVarargs
    private static void runSyncs(Class<? extends BroadcastReceiver>... syncs) throws Exception {
        initAlarms();
        fire(updateAll(false));
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (Class<? extends BroadcastReceiver> sync : syncs)
            alarms.add(alarmFor(sync));
        clearSyncs();
        for (ScheduledAlarm alarm : alarms)
            fire(alarm);
    }

    private static Set<String> syncsSet() {
        Set<String> names = new HashSet<>();
        for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms())
            names.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        names.remove(AlarmRecieverUpdateAll.class.getName());
        return names;
    }

    private static Set<String> names(Class<?>... receivers) {
        Set<String> names = new HashSet<>();
        for (Class<?> receiver : receivers)
            names.add(receiver.getName());
        return names;
    }

    private static void clearSyncs() {
        for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (!alarm.equals(updateAll(false)) && !alarm.equals(updateAll(true)))
                app().getSystemService(AlarmManager.class).cancel(alarm.operation);
    }
}
