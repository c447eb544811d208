package info.ixvavio.instadownloader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.crbt2.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.server.CrbtServer;
import stubs.server.InstagramServer;

/**
 * The start: both server replacements up, InstaDp created as the launcher creates it (so CRBT.initialize runs), and
 * the lookup screen's texts and controls printed. Run by README's start command, not by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        CrbtServer crbtServer = new CrbtServer();
        InstagramServer instagramServer = new InstagramServer();
        crbtServer.start();
        instagramServer.start();
        try {
            InstaDp activity = Robolectric.buildActivity(InstaDp.class).setup().get();
            print(activity.getWindow().getDecorView(), "");
            File owner = new File(Constants.ROOT_FILE_DIRECTORY, "CRBT." + activity.getPackageName());
            System.out.println("CRBT.initialize ran: " + owner + (owner.isDirectory() ? " exists" : " is missing"));
        } finally {
            crbtServer.stop();
            instagramServer.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
