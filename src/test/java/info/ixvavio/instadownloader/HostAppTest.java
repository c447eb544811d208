package info.ixvavio.instadownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import info.ixvavio.instadownloader.Utils.Source;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.server.CrbtServer;
import stubs.server.InstagramServer;

import static com.lanravik.crbt2.RunSupport.app;
import static com.lanravik.crbt2.RunSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostAppTest {
    private static final String PICTURE = "http://www.instagram.com/pics/s/alice.jpg";
    private static CrbtServer crbtServer;
    private static InstagramServer instagramServer;

    @BeforeClass
    public static void startServers() throws Exception {
        crbtServer = new CrbtServer();
        instagramServer = new InstagramServer();
        crbtServer.start();
        instagramServer.start();
    }

    @AfterClass
    public static void stopServers() {
        crbtServer.stop();
        instagramServer.stop();
    }

    /** A full profile URL, then a username, reach FullImageActivity with the user, told found; the banner is loaded. */
    @Test
    public void looksUpPictureByUrlOrUsername() throws Exception {
        InstaDp activity = Robolectric.buildActivity(InstaDp.class).setup().get();
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.mobileBanner)).getChildCount());
        for (String typed : new String[]{"http://www.instagram.com/alice/", "alice"}) {
            Intent started = lookUp(activity, typed);
            assertEquals(FullImageActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(PICTURE, started.getStringExtra("StringURL"));
            assertEquals("alice", started.getStringExtra("username"));
            assertEquals("نام کاربری یافت شد", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The lookup's errors: empty field, unknown user, no connection; a page without og:image gives "". */
    @Test
    public void lookUpErrorsShowTheirToasts() throws Exception {
        InstaDp activity = Robolectric.buildActivity(InstaDp.class).setup().get();
        lookUp(activity, "  ");
        assertEquals("نام کاربری خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        lookUp(activity, "nobody");
        assertEquals("یوزر یافت نشد", ShadowToast.getTextOfLatestToast());
        assertEquals("", Source.getURL("<meta property=\"og:title\" content=\"x\" />", "property=\"og:image\" content=\"([^\"]+)\""));
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(InstaDp.class).setup();
        assertEquals("خطا در اتصال به اینترنت!", ShadowToast.getTextOfLatestToast());
    }

    /** The picture is loaded from its URL and the button queues its download. */
    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void showsAndSavesPicture() throws Exception {
        Intent intent = new Intent(app(), FullImageActivity.class).putExtra("StringURL", PICTURE).putExtra("username", "alice");
        FullImageActivity activity = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
        final ImageView image = (ImageView) activity.findViewById(R.id.imageView);
        waitUntil(() -> image.getDrawable() != null);
        activity.findViewById(R.id.downloadButton).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(PICTURE, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath(), shadowOf(request).getDestination().getPath().matches(".*/InstaKeep/alice\\+instakeep_.{5}\\.jpg"));
    }

    /** As on a device for this app (target SDK 25, legacy storage): any public folder; Robolectric allows only standard ones. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    private static Intent lookUp(InstaDp activity, String typed) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) activity.findViewById(R.id.editTextField)).setText(typed);
        ShadowToast.reset();
        activity.findViewById(R.id.check).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
