package com.lanravik.crbt2.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.CRBT;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverSetActivation;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverUpdateAll;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverUpdateContent;
import com.lanravik.crbt2.broadcastRecievers.BroadCastReceiverInitAlarms;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dialogs.DialogActivationText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubs.server.CrbtServer;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.lanravik.crbt2.RunSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private CrbtServer server;
    private Intent splashIntent;
    private ActivityController<ActivitySplashCRBT> controller;

    @Before
    public void setUp() throws Exception {
        clearCrbtFolder();
        (server = new CrbtServer()).start();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    /** OK through the slides, sign in asks for the permissions; after a rotation "let's go" saves the profile and
     * asks again, granted: user active, and "let's go" closes. */
    @Test
    public void onboardingActivates() {
        ActivitySplashCRBT splash = splash();
        PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(Constants.PERMISSIONS, first.requestedPermissions);
        next(splash, 2);
        assertEquals(splash.getString(R.string.crbt_sign_in), text(splash, R.id.txtview_splash_action));
        next(splash, 1);
        assertEquals(3, ((ViewPager) splash.findViewById(R.id.viewpager_splash)).getCurrentItem());
        assertEquals(splash.getString(R.string.crbt_lets_go), text(splash, R.id.txtview_splash_action));
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertFalse(AppOptions.isUserActive());
        splash = controller.recreate().get();
        ((EditText) splash.findViewById(R.id.edittxt_profile_phone_number)).setText("09121234567");
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        next(splash, 1);
        assertEquals("09121234567", AppOptions.getProfile().getPhoneNumber());
        assertEquals(splash.getString(R.string.crbt_enable_crbt_message), ShadowToast.getTextOfLatestToast());
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
        assertFalse(splash.isFinishing());
        shadowOf(app()).grantPermissions(Constants.PERMISSIONS);
        result(splash, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED);
        next(splash, 1);
        assertTrue(splash.isFinishing());
        assertTrue(AppOptions.isUserActive());
        assertTrue(AppOptions.isNeedUpdateProfile());
        assertTrue(shadowOf(alarmFor(AlarmRecieverUpdateAll.class).operation).getSavedIntent().getBooleanExtra("justFailedRequests", false));
        assertTrue(new File(Constants.ROOT_FILE_DIRECTORY, "CRBT." + app().getPackageName()).isDirectory());
    }

    /** A denied or partly denied permission shows the warning, whose OK asks again; the close icon finishes. */
    @Test
    public void deniedPermissionWarns() {
        ActivitySplashCRBT splash = splash();
        result(splash, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals(splash.getString(R.string.crbt_all_permissions_needed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        shadowOf(app()).grantPermissions(Constants.PERMISSIONS[0], Constants.PERMISSIONS[1]);
        result(splash, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(AppOptions.isUserActive());
        splash.findViewById(R.id.imgview_splash_close).performClick();
        assertTrue(splash.isFinishing());
    }

    /** Deactivating from the splash: no does nothing, yes deactivates and the alarm sends it; reopened, it neither asks nor activates. */
    @Test
    public void deactivateFromSplash() throws Exception {
        shadowOf(app()).grantPermissions(Constants.PERMISSIONS);
        ActivitySplashCRBT splash = splash();
        assertTrue(AppOptions.isUserActive());
        next(splash, 3);
        splash.findViewById(R.id.btn_splash_deactive).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppOptions.isUserActive());
        assertNull(alarmFor(AlarmRecieverSetActivation.class));
        splash.findViewById(R.id.btn_splash_deactive).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppOptions.isUserActive());
        assertTrue(AppOptions.isUserDeactivatedBefore());
        assertTrue(splash.isFinishing());
        fire(AlarmRecieverSetActivation.class);
        waitUntil(() -> Boolean.FALSE.equals(server.activation(0)));
        assertNull(shadowOf(splash()).getLastRequestedPermission());
        assertFalse(AppOptions.isUserActive());
    }

    /** A new activation text for an inactive user opens the dialog; no closes it, yes activates and sends it. */
    @Test
    public void activationTextDialog() throws Exception {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09121234567"));
        fire(BroadCastReceiverInitAlarms.class);
        fire(AlarmRecieverUpdateAll.class);
        fire(AlarmRecieverUpdateContent.class);
        Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null);
        DialogActivationText no = Robolectric.buildActivity(DialogActivationText.class, opened[0]).setup().get();
        assertEquals("Turn the call tones back on and collect points with every call.", text(no, R.id.txtview_activation_text));
        no.findViewById(R.id.btn_activation_no).performClick();
        assertTrue(no.isFinishing());
        assertFalse(AppOptions.isUserActive());
        DialogActivationText yes = Robolectric.buildActivity(DialogActivationText.class, opened[0]).setup().get();
        yes.findViewById(R.id.btn_activation_yes).performClick();
        assertTrue(yes.isFinishing());
        assertTrue(AppOptions.isUserActive());
        fire(AlarmRecieverSetActivation.class);
        waitUntil(() -> Boolean.TRUE.equals(server.activation(0)));
    }

    /** The splash as CRBT.initialize's alarm opens it (the same intent when opened again). */
    private ActivitySplashCRBT splash() {
        if (splashIntent == null) {
            CRBT.initialize(app(), 3);
            AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
            splashIntent = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        }
        return (controller = Robolectric.buildActivity(ActivitySplashCRBT.class, splashIntent)).setup().get();
    }

    private static void next(ActivitySplashCRBT splash, int clicks) {
        for (int i = 0; i < clicks; i++)
            splash.findViewById(R.id.btn_splash_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void result(ActivitySplashCRBT splash, int... results) {
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
