package com.lanravik.crbt2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverDownloadFiles;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverSendProfile;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverSetActivation;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverUpdateAds;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverUpdateAll;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverUpdateCharities;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverUpdateContent;
import com.lanravik.crbt2.broadcastRecievers.BroadCastReceiverInitAlarms;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.dbModels.TblAdLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import stubs.server.CrbtServer;

import static com.lanravik.crbt2.RunSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdViewerTest.FileImageDecoder.class)
public class AdViewerTest {
    /** Robolectric's legacy ImageDecoder lacks API 35's file-descriptor nCreate, which ImageView.setImageURI(file) uses. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], source);
        }
    }

    private CrbtServer server;
    private ShadowMediaPlayer song;
    private HttpServer failing;
    private ActivityController<ActivityAdViewerCRBT> controller;

    @Before
    public void setUp() throws Exception {
        clearCrbtFolder();
        (server = new CrbtServer()).start();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
        if (failing != null)
            failing.stop(0);
    }

    /** Stops the server; its port answers every call with HTTP 500 instead. */
    private void failServer() throws Exception {
        server.stop();
        failing = HttpServer.create(new InetSocketAddress(Uri.parse(app().getString(R.string.crbt_base_url)).getPort()), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
    }

    /** The idle phone state after a played call stops the song and opens the played ad, once. */
    @Test
    public void callEndOpensPlayedAd() throws Exception {
        playCall();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(ShadowMediaPlayer.State.STARTED, song.getState());
        Intent viewer = phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(ShadowMediaPlayer.State.STOPPED, song.getState());
        assertEquals(ActivityAdViewerCRBT.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("adID", 0));
        assertNull(AppOptions.getSelectedAd());
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
    }

    /** The ad's image and the score; taps open the ad URL, one click and its score counted. */
    @Test
    public void adTapCountsOneClick() throws Exception {
        ActivityAdViewerCRBT viewer = viewer();
        ImageView image = viewer.findViewById(R.id.imgview_ad_viewer_image_ad);
        assertNotNull(image.getDrawable());
        assertEquals("2", text(viewer, R.id.txtview_ad_viewer_score));
        for (int i = 0; i < 2; i++) {
            image.performClick();
            assertEquals("http://example.com/ad/1", shadowOf(app()).getNextStartedActivity().getDataString());
        }
        assertEquals(1, adLog().getClick());
        assertEquals("5", text(viewer, R.id.txtview_ad_viewer_score));
    }

    /** No network shows only the toast; the play bar plays the server's video link, counted and scored, pause and play
     * continue it; a server error toasts and the bar can be tapped again; a closed viewer polls no more. */
    @Test
    public void playBarPlaysVideo() throws Exception {
        ActivityAdViewerCRBT viewer = viewer();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View playBar = viewer.findViewById(R.id.layout_ad_viewer_ad_play_bar);
        playBar.performClick();
        assertEquals(viewer.getString(R.string.crbt_internet_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, adLog().getVideo());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        playBar.performClick();
        ShadowVideoView video = shadowOf((VideoView) viewer.findViewById(R.id.videoview_ad_viewer_video_ad));
        waitUntil(() -> video.getVideoURIString() != null);
        String link = viewer.getString(R.string.crbt_base_url) + "files/ad1.mp4";
        assertEquals(link, video.getVideoURIString());
        assertEquals(1, adLog().getVideo());
        assertEquals("9", text(viewer, R.id.txtview_ad_viewer_score));
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        viewer.findViewById(R.id.fab_ad_viewer_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        viewer.findViewById(R.id.fab_ad_viewer_play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        viewer.findViewById(R.id.imgview_ad_viewer_fullscreen).performClick();
        assertEquals(link, shadowOf(app()).getNextStartedActivity().getDataString());
        video.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        failServer();
        int toasts = ShadowToast.shownToastCount();
        playBar.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(viewer.getString(R.string.crbt_internet_error), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(playBar.hasOnClickListeners());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // no progress polling left
    }

    /** The two charity pictures (other slots hidden) open their URLs; the switch expands and collapses. */
    @Test
    public void charitiesSheet() throws Exception {
        ActivityAdViewerCRBT viewer = viewer();
        int[] slots = {R.id.imgview_ad_viewer_bts_charity1, R.id.imgview_ad_viewer_bts_charity2, R.id.imgview_ad_viewer_bts_charity3,
                R.id.imgview_ad_viewer_bts_charity7};
        String[] urls = {"http://example.com/charity/2", "http://example.com/charity/1"};
        for (int i = 0; i < 2; i++) {
            ImageView slot = viewer.findViewById(slots[i]);
            assertEquals(64, slot.getDrawable().getIntrinsicWidth());
            slot.performClick();
            assertEquals(urls[i], shadowOf(app()).getNextStartedActivity().getDataString());
        }
        assertEquals(View.GONE, viewer.findViewById(slots[2]).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(slots[3]).getVisibility());
        BottomSheetBehavior sheet = BottomSheetBehavior.from(viewer.findViewById(R.id.layout_ad_viewer_bts));
        for (int state : new int[]{BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED}) {
            viewer.findViewById(R.id.imgview_ad_viewer_bts_switch).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(state, sheet.getState());
        }
    }

    /** Awards (also left and shown again while loading), profile, about us, contact us and invite friends from the
     * drawer; awards' error text with no server and on an HTTP error. */
    @Test
    public void drawerMenu() throws Exception {
        ActivityAdViewerCRBT viewer = viewer();
        viewer.findViewById(R.id.imgview_ad_viewer_toggle_drawer).performClick(); // throws without a drawer on the right
        synchronized (server) { // the server answers once this lets go: the first list is left, and shown again, while loading
            menu(viewer, 0);
            menu(viewer, 0);
            viewer.onBackPressed();
        }
        RecyclerView winners = viewer.findViewById(R.id.recyclerview_winners_list);
        waitUntil(() -> winners.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, viewer.findViewById(R.id.txtview_ad_viewer_disable).getVisibility());
        menu(viewer, 1);
        assertEquals(ActivityProfileCRBT.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        menu(viewer, 2);
        assertEquals("Call tones that play ads and earn you points.", ((TextView) dialog(viewer).getView().findViewById(R.id.txtview_about_us)).getText().toString());
        dialog(viewer).dismiss();
        menu(viewer, 3);
        View contact = dialog(viewer).getView();
        contact.findViewById(R.id.layout_contact_us_email).performClick();
        Intent email = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@crbt.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        contact.findViewById(R.id.layout_contact_us_telegram).performClick();
        assertEquals("https://t.me/crbt_example", shadowOf(app()).getNextStartedActivity().getDataString());
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = sharer.activityInfo.name = "share.app";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        menu(viewer, 5);
        String invite = shadowOf(app()).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(invite, invite.contains("http://example.com/app") && invite.endsWith(" 1"));
        server.stop();
        menu(viewer, 0);
        waitUntil(() -> viewer.findViewById(R.id.txtview_winners_list_error).isShown());
        failServer();
        menu(viewer, 0);
        waitUntil(() -> viewer.findViewById(R.id.txtview_winners_list_error).isShown());
    }

    /** Deactivating from the ad viewer: no on its disable text does nothing; yes from the drawer deactivates and sends it. */
    @Test
    public void disableFromViewer() throws Exception {
        ActivityAdViewerCRBT viewer = viewer();
        viewer.findViewById(R.id.txtview_ad_viewer_disable).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppOptions.isUserActive());
        assertNull(alarmFor(AlarmRecieverSetActivation.class));
        menu(viewer, 4);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppOptions.isUserActive());
        assertTrue(AppOptions.isUserDeactivatedBefore());
        assertTrue(viewer.isFinishing());
        fire(AlarmRecieverSetActivation.class);
        waitUntil(() -> Boolean.FALSE.equals(server.activation(1)));
    }

    /** The user activated by the splash, synced through the alarms, files downloaded, then an outgoing call playing ad 1. */
    private void playCall() throws Exception {
        shadowOf(app()).grantPermissions(Constants.PERMISSIONS);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> song = shadow);
        Robolectric.buildActivity(ActivitySplashCRBT.class).setup();
        call();
        fire(BroadCastReceiverInitAlarms.class);
        fire(AlarmRecieverUpdateAll.class);
        for (Class<? extends BroadcastReceiver> sync : Arrays.asList(AlarmRecieverSendProfile.class, AlarmRecieverUpdateAds.class,
                AlarmRecieverUpdateCharities.class, AlarmRecieverUpdateContent.class))
            fire(sync);
        waitUntil(() -> AppOptions.getProfile().getUserid() == 1 && AppOptions.getAd(2) != null
                && AppOptions.getCharities().size() == 2 && AppOptions.getAppUrl() != null);
        while (AppOptions.findUndownloadedFile() != null) {
            fire(AlarmRecieverDownloadFiles.class);
            waitUntil(() -> alarmFor(AlarmRecieverDownloadFiles.class) != null);
        }
        Thread.currentThread().interrupt(); // the receiver's 5 s wait for the call ends at once
        call();
        Thread.interrupted();
    }

    private static void call() {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09121234567"));
    }

    private static Intent phoneState(String state) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        return shadowOf(app()).getNextStartedActivity();
    }

    private ActivityAdViewerCRBT viewer() throws Exception {
        playCall();
        return (controller = Robolectric.buildActivity(ActivityAdViewerCRBT.class, phoneState(TelephonyManager.EXTRA_STATE_IDLE))).setup().get();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TblAdLog adLog() {
        return AppOptions.getAdLogs().get(0);
    }

    private static String text(ActivityAdViewerCRBT viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    private static void menu(ActivityAdViewerCRBT viewer, int item) {
        RecyclerView menu = viewer.findViewById(R.id.recyclerview_activity_ad_viewer_navigation_layout);
        menu.findViewHolderForAdapterPosition(item).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(ActivityAdViewerCRBT viewer) {
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogFragment)
                return (DialogFragment) fragment;
        return null;
    }
}
