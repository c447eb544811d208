package com.lanravik.crbt2;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanravik.crbt2.activities.ActivityProfileCRBT;
import com.lanravik.crbt2.activities.ActivitySplashCRBT;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverUpdateAll;
import com.lanravik.crbt2.broadcastRecievers.BroadCastReceiverEndOutGoingCall;
import com.lanravik.crbt2.broadcastRecievers.BroadCastReceiverInitAlarms;
import com.lanravik.crbt2.broadcastRecievers.BroadCastReceiverNewOutGoingCall;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dbModels.TblProfile;
import com.lanravik.crbt2.utils.calendar.PersianDate;
import com.lanravik.crbt2.utils.calendar.PersianDatePicker;

import info.ixvavio.instadownloader.InstaDp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.server.CrbtServer;

import static com.lanravik.crbt2.RunSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrbtEntryTest {
    private static final Class<?>[] RECEIVERS = {BroadCastReceiverInitAlarms.class, BroadCastReceiverNewOutGoingCall.class,
            BroadCastReceiverEndOutGoingCall.class, AlarmRecieverUpdateAll.class};
    private final File root = new File(Constants.ROOT_FILE_DIRECTORY);
    private final File own = new File(root, "CRBT." + app().getPackageName());
    private CrbtServer crbtServer;

    @Before
    public void setUp() throws Exception {
        crbtServer = new CrbtServer();
        crbtServer.start();
        RunSupport.clearCrbtFolder();
    }

    @After
    public void tearDown() {
        crbtServer.stop();
    }

    /** With no .CRBT folder the host app's start claims it, enables the receivers, sets the splash in 5 min; also
     * with a root it can't list. */
    @Test
    public void initializeClaimsFreshRoot() throws Exception {
        long before = System.currentTimeMillis();
        startHostApp();
        assertTrue(own.isDirectory());
        assertReceivers(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        long trigger = splashAlarm().triggerAtTime;
        assertTrue(trigger >= before + 300000 && trigger <= System.currentTimeMillis() + 300000);
        RunSupport.clearCrbtFolder();
        startHostApp();
        assertEquals(trigger, splashAlarm().triggerAtTime);
        RunSupport.clearCrbtFolder();
        assertTrue(root.createNewFile()); // a root that can't be listed
        startHostApp();
        assertReceivers(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertTrue(root.delete());
    }

    /** The folder's other owners: this app on its first run and after it, a package no longer installed, another app. */
    @Test
    public void initializeFollowsFolderOwner() {
        File stale = new File(root, "stale");
        stale.mkdirs();
        own.mkdirs();
        startHostApp();
        assertFalse(stale.exists());
        assertTrue(own.isDirectory() && takeSplashAlarm());
        startHostApp();
        assertReceivers(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertFalse(takeSplashAlarm());
        assertTrue(own.delete());
        File gone = new File(root, "CRBT.com.gone.app");
        gone.mkdirs();
        startHostApp();
        assertFalse(gone.exists());
        assertTrue(own.isDirectory() && takeSplashAlarm());
        assertReceivers(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertTrue(own.delete());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app().getPackageManager()).installPackage(other);
        File othersFolder = new File(root, "CRBT.com.other.app");
        othersFolder.mkdirs();
        startHostApp();
        assertTrue(othersFolder.isDirectory());
        assertFalse(own.exists() || takeSplashAlarm());
        assertReceivers(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /** The score the app stored, as its call and click handlers raise it. */
    @Test
    public void userScoreIsStoredScore() {
        assertEquals(0, CRBT.getUserScore(app()));
        AppOptions.increaseScore(5);
        AppOptions.increaseScore(2);
        assertEquals(7, CRBT.getUserScore(app()));
    }

    /** Gender, birth date, province, phone and referral code saved and flagged; the editor shows them again. */
    @Test
    public void profileEditorSavesProfile() {
        ActivityProfileCRBT editor = openEditor();
        editor.findViewById(R.id.layout_profile_female).performClick();
        editor.findViewById(R.id.edittxt_profile_birth_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        PersianDatePicker picker = (PersianDatePicker) dialog.findViewById(R.id.datePick);
        int[] date = {1370, 5, 12};
        for (int i = 0; i < 3; i++)
            ((NumberPicker) picker.getChildAt(i)).setValue(date[i]);
        dialog.findViewById(R.id.dialogButton).performClick();
        editor.findViewById(R.id.edittxt_profile_province).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_states)).getChildAt(2).performClick();
        ((EditText) editor.findViewById(R.id.edittxt_profile_phone_number)).setText("09121234567");
        ((EditText) editor.findViewById(R.id.edittxt_profile_referral_code)).setText("1234");
        editor.findViewById(R.id.txtview_profile_save).performClick();
        assertTrue(editor.isFinishing());
        TblProfile profile = AppOptions.getProfile();
        assertEquals(0, profile.getGender());
        assertEquals("1370/05/12", profile.getAgeRange());
        assertEquals(3, profile.getState());
        assertEquals("09121234567", profile.getPhoneNumber());
        assertEquals(1234, profile.getReferId());
        assertTrue(AppOptions.isNeedUpdateProfile());
        editor = openEditor();
        assertEquals("1370/05/12", text(editor, R.id.edittxt_profile_birth_date));
        assertEquals("1234", text(editor, R.id.edittxt_profile_referral_code));
        assertEquals(app().getResources().getStringArray(R.array.CRBT_states)[2], text(editor, R.id.edittxt_profile_province));
        ((EditText) editor.findViewById(R.id.edittxt_profile_referral_code)).setText("12a");
        editor.findViewById(R.id.txtview_profile_save).performClick();
        assertEquals(0, AppOptions.getProfile().getReferId());
        assertEquals(0, AppOptions.getProfile().getGender());
    }

    /** The Persian date of a Gregorian one: Nowruz, a leap Esfand 30, the 31-to-30-day month turn, a January date. */
    @Test
    public void persianDateConversion() {
        int[][] cases = {{2024, 3, 20, 1403, 1, 1}, {2024, 3, 19, 1402, 12, 29}, {2025, 3, 20, 1403, 12, 30},
                {2025, 3, 21, 1404, 1, 1}, {2024, 9, 21, 1403, 6, 31}, {2024, 9, 22, 1403, 7, 1}, {2024, 1, 1, 1402, 10, 11}};
        for (int[] c : cases) {
            PersianDate date = PersianDate.fromGregorian(c[0], c[1], c[2]);
            assertEquals(c[3] + "/" + c[4] + "/" + c[5], date.getPersianYear() + "/" + date.getPersianMonth() + "/" + date.getPersianDay());
        }
    }

    private static ActivityProfileCRBT openEditor() {
        CRBT.startCrbtProfileActivity(app());
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityProfileCRBT.class, intent).setup().get();
    }

    private static String text(ActivityProfileCRBT editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private void startHostApp() {
        Robolectric.buildActivity(InstaDp.class).setup();
    }

    private static void assertReceivers(int state) {
        for (Class<?> receiver : RECEIVERS)
            assertEquals(state, app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), receiver)));
    }

    private static ShadowAlarmManager.ScheduledAlarm splashAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (shadowOf(alarm.operation).isActivityIntent() && intent.getComponent().getClassName().equals(ActivitySplashCRBT.class.getName()))
                return alarm;
        }
        return null;
    }

    private static boolean takeSplashAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = splashAlarm();
        if (alarm != null) { // fired: the alarm and its PendingIntent are gone
            ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
            alarm.operation.cancel();
        }
        return alarm != null;
    }
}
