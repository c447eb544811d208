/*
 * Decides which one of several installed apps that embed this library runs the CRBT features. It
 * does this through a marker directory named "CRBT.<package name>" under a shared root folder.
 * initializeWithDelay stores the software id and asks getCrbtStatus who owns the marker. It then
 * enables or disables this app's four broadcast receivers and, when no other owner is active,
 * schedules the splash activity once by alarm. getCrbtStatus reads the "isFirstRun" flag from
 * default shared preferences before initializeWithDelay writes it as false, so a fresh install
 * claims the marker on its first call. Each public entry point calls AppOptions.init before
 * touching AppOptions.
 */
package com.lanravik.crbt2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.lanravik.crbt2.activities.ActivityProfileCRBT;
import com.lanravik.crbt2.activities.ActivitySplashCRBT;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverUpdateAll;
import com.lanravik.crbt2.broadcastRecievers.BroadCastReceiverEndOutGoingCall;
import com.lanravik.crbt2.broadcastRecievers.BroadCastReceiverInitAlarms;
import com.lanravik.crbt2.broadcastRecievers.BroadCastReceiverNewOutGoingCall;
import com.lanravik.crbt2.constants.AlarmRequestCodes;
import com.lanravik.crbt2.constants.Constants;

import java.io.File;

public class CRBT
{
    /**
     * Status codes returned by getCrbtStatus and acted on only by initializeWithDelay.
     */
    private static final int STATUS_NO_CRBT_RUNNING = 0;
    private static final int STATUS_ANOTHER_CRBT_RUNNING = 1;
    private static final int STATUS_THIS_CRBT_RUNNING = 2;

    /**
     * Same as initializeWithDelay, with a START_CRBT_DELAY (5 minute) delay before the splash screen
     * opens.
     */
    public static void initialize(Context context, int softwareID)
    {
        initializeWithDelay(context, softwareID, Constants.START_CRBT_DELAY);
    }

    /**
     * The delay is in milliseconds and is added to the current wall-clock time. A status of
     * STATUS_ANOTHER_CRBT_RUNNING disables this app's receivers and shows nothing, while the other
     * two statuses enable them.
     */
    public static void initializeWithDelay(Context context, int softwareID, long delayToShowCRBTActivity)
    {
        AppOptions.init(context);
        AppOptions.setSoftwareId(softwareID);

        int status = getCrbtStatus(context);
        if (status == STATUS_NO_CRBT_RUNNING)
        {
            // NO OTHER CRBT RUNNING, SCHEDULE THE SPLASH ACTIVITY
            setRecieversEnable(context, true);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, ActivitySplashCRBT.class);
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_NO_CREATE only looks up a matching PendingIntent and returns null if there is
            // none. When one already exists, nothing is rescheduled, so repeated initialize calls
            // keep the first trigger time instead of pushing it later.
            PendingIntent alarm = PendingIntent.getActivity(context, AlarmRequestCodes.START_CRBT_RC, alarmIntent, PendingIntent.FLAG_NO_CREATE);
            if (alarm == null) {
                alarm = PendingIntent.getActivity(context, AlarmRequestCodes.START_CRBT_RC, alarmIntent, 0);
                // RTC_WAKEUP uses wall-clock time. With the default delay, the splash opens START_CRBT_DELAY
                // ms after this call.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayToShowCRBTActivity, alarm);
            }
        }
        else if (status == STATUS_ANOTHER_CRBT_RUNNING)
        {
            // ANOTHER CRBT RUNNING, DO NOT SHOW ACTIVITY
            setRecieversEnable(context, false);
        }
        else if (status == STATUS_THIS_CRBT_RUNNING)
        {
            // THIS CRBT IS ALREADY RUNNING, DO NOT SHOW ACTIVITY
            setRecieversEnable(context, true);
        }

        // Written after getCrbtStatus has run, so the first call sees the default of true and
        // every later call sees false.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean("isFirstRun", false).apply();
    }
    public static int getUserScore(Context context)
    {
        AppOptions.init(context);
        // Reads the score from the profile kept by AppOptions, which needs the init call above
        // first.
        return AppOptions.getProfile().getScore();
    }
    public static void startCrbtProfileActivity(Context context)
    {
        Intent intent = new Intent(context, ActivityProfileCRBT.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as
        // an application or receiver context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Each directory whose name starts with "CRBT." overwrites the previous match, so if several
     * exist the last one listed wins. For example "CRBT.com.example.app" yields the owner
     * "com.example.app". Only the NO_CRBT_RUNNING outcomes delete or create folders, and they
     * always leave behind a marker for this package.
     */
    private static int getCrbtStatus(Context context) {
        int status = STATUS_NO_CRBT_RUNNING;

        File root = new File(Constants.ROOT_FILE_DIRECTORY);
        // A root that can't be listed (not a folder, or not readable) is handled like a missing one.
        File[] filesAndDirs = root.listFiles();
        if (filesAndDirs != null) {

            String existedCrbtPackageName = null;

            for (File file : filesAndDirs) {
                if (file.isDirectory()) {
                    String path = file.getName();
                    if (path.startsWith("CRBT.")) {
                        existedCrbtPackageName = path.substring(5);
                    }
                }
            }

            if (existedCrbtPackageName == null || existedCrbtPackageName.length() == 0)
            {
                // NO CRBT EXISTS IN FOLDER
                cleanRootDirectory();
                createDirectories(context);
            }
            else {
                // There are three cases. Another installed package owns the marker, and no files
                // are touched. The owner is no longer installed, so the stale marker is wiped and
                // this package claims it while the status stays NO_CRBT_RUNNING. Or the owner is
                // this package.
                if (isPackageInstalled(context, existedCrbtPackageName)
                        && !existedCrbtPackageName.equalsIgnoreCase(context.getPackageName())) {
                    //ANOTHER CRBT EXISTS AND WORKING FINE, WE SHOULDNT WORKING
                    status = STATUS_ANOTHER_CRBT_RUNNING;
                } else if (!isPackageInstalled(context, existedCrbtPackageName)) {
                    // CLEAN AND CREATE
                    cleanRootDirectory();
                    createDirectories(context);
                } else {
                    // EXISTING CRBT FOLDER BELONGS TO THIS PACKAGE
                    if (isFirstRun(context)) {
                        // THIS IS FIRST RUN, SO WE WILL REINSTALL THIS CRBT AS USER'S CRBT
                        cleanRootDirectory();
                        // On first run the marker is rebuilt and the status stays NO_CRBT_RUNNING,
                        // so the splash is scheduled even though the marker already names this
                        // package.
                        createDirectories(context);
                    } else {
                        // This package owns the marker and has run before, so its receivers stay
                        // enabled but no splash is scheduled.
                        status = STATUS_THIS_CRBT_RUNNING;
                    }
                }
            }

        } else {
            // The root could not be listed. mkdirs in createDirectories creates the root together
            // with this package's marker.
            createDirectories(context);
        }

        return status;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package name, and any other
     * return counts as installed.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes every entry under the root, including other packages' markers, but keeps the root
     * itself. It is called only from branches where the root was just listed successfully.
     */
    private static void cleanRootDirectory() {
        File root = new File(Constants.ROOT_FILE_DIRECTORY);
        File[] filesAndDirs = root.listFiles();

        for (File file : filesAndDirs)
            deleteRecursive(file);
    }

    /**
     * Children are deleted before their parent because File.delete does not remove a non-empty
     * directory. The boolean results are not checked.
     */
    private static void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * true maps to COMPONENT_ENABLED_STATE_ENABLED and false to DISABLED. The setting is stored by
     * the package manager and persists across restarts. DONT_KILL_APP keeps the running process
     * alive while the change is applied.
     */
    private static void setRecieversEnable(Context context, boolean status) {
        int state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        if (!status) {
            state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        ComponentName birInit = new ComponentName(context, BroadCastReceiverInitAlarms.class);
        ComponentName birNewOutGoingCall = new ComponentName(context, BroadCastReceiverNewOutGoingCall.class);
        ComponentName birEndOutGoingCall = new ComponentName(context, BroadCastReceiverEndOutGoingCall.class);
        ComponentName birUpdateAll = new ComponentName(context, AlarmRecieverUpdateAll.class);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(birInit,
                state,
                PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(birNewOutGoingCall,
                state,
                PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(birEndOutGoingCall,
                state,
                PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(birUpdateAll,
                state,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * mkdirs also creates a missing root folder, which the unlistable-root branch relies on. Its
     * result is not checked.
     */
    private static void createDirectories(Context context) {
        // MARK THIS PACKAGE AS THE RUNNING CRBT
        File dir = new File(Constants.ROOT_FILE_DIRECTORY + "/CRBT." + context.getPackageName());
        dir.mkdirs();
    }

    private static boolean isFirstRun(Context context) {
        // A missing key reads as true, so a first run is reported until initializeWithDelay stores
        // false.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        return isFirstRun;
    }
}
