/*
 * Runs the onboarding pager: three image slides followed by a profile page, with one action button
 * whose behaviour follows the current page. From the sign-in slide onward the button asks for
 * every permission in Constants.PERMISSIONS. When all are granted, initCRBT marks the user active,
 * schedules the repeating failed-request alarm, and creates a marker folder if no package has one.
 * A confirmation dialog can instead deactivate the user, which fires AlarmRecieverSetActivation
 * almost at once and closes the screen. If the user deactivated before, onCreate skips the
 * permission check, but the pages still work.
 */
package com.lanravik.crbt2.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.BaseActivity;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverSetActivation;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverUpdateAll;
import com.lanravik.crbt2.constants.AlarmRequestCodes;
import com.lanravik.crbt2.constants.Constants;
import com.lanravik.crbt2.fragments.FragmentProfile;
import com.lanravik.crbt2.fragments.FragmentSimpleSplashSlide;
import com.lanravik.crbt2.models.SplashPage;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;
import com.rd.PageIndicatorView;

import java.io.File;
import java.util.ArrayList;

public class ActivitySplashCRBT extends BaseActivity
{
    /**
     * Button modes set by onPageSelected. The initial ACTION_OK matches page 0, because the
     * listener is not called for the page shown first.
     */
    private static final int ACTION_OK = 1;
    private static final int ACTION_SIGN_IN = 2;
    private static final int ACTION_GO = 3;

    /**
     * 120000 ms is 2 minutes, the wait before the first failed-request alarm fires.
     */
    private static final int SEND_PROFILE_INTERVAL = 120000;

    /**
     * Read by the action button's click handler to decide between advancing, requesting
     * permissions, and saving the profile.
     */
    private int action = ACTION_OK;

    ViewPager viewpager;
    PageIndicatorView indicatorView;

    TextView textviewAction;
    ImageView imageviewActionButtonDrawable;
    ImageView imageviewClose;
    LinearLayout btnAction;
    LinearLayout btnDeactive;

    ArrayList<SplashPage> splashPages;

    /**
     * Set in onCreate and used by both deactivateUser and setAlarmCheckFailedRequests.
     */
    AlarmManager alarmManager;

    /**
     * Assigned by the adapter's constructor and replaced in instantiateItem by the fragment
     * actually shown.
     */
    FragmentProfile fragmentProfile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // setContentView must come before findViews, and AppOptions.init must come before the
        // isUserDeactivatedBefore check below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crbt_splash);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Utils.overrideFonts(this, findViewById(android.R.id.content), Typefaces.get(this, "iransans"));

        AppOptions.init(this);

        TextLog.log("Start Splash Activity");

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        findViews();
        initViews();

        // A user who deactivated before is not asked for permissions on opening. Pressing the
        // button on the sign-in slide still calls checkPermissions.
        if(!AppOptions.isUserDeactivatedBefore())
        {
            checkPermissions();
        }
        else
        {
            TextLog.log("User Deactivated Before");
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches before acting.
     */
    private static final int ALL_PERMISSIONS_RC = 1;

    private void findViews()
    {
        textviewAction = (TextView) findViewById(R.id.txtview_splash_action);
        imageviewActionButtonDrawable = (ImageView) findViewById(R.id.imgview_splash_action_button_drawable);
        imageviewClose = (ImageView)findViewById(R.id.imgview_splash_close);
        viewpager = (ViewPager) findViewById(R.id.viewpager_splash);
        indicatorView = (PageIndicatorView) findViewById(R.id.indicator_splash);

        btnAction = (LinearLayout) findViewById(R.id.btn_splash_action);
        btnDeactive = (LinearLayout) findViewById(R.id.btn_splash_deactive);
    }

    /**
     * setupSplashPages must run before the adapter is set, because getCount and getItem read
     * splashPages.
     */
    private void initViews()
    {
        setupSplashPages();
        setupViewPagerAnimation();
        viewpager.setAdapter(new AdapterSplashViewPager(getSupportFragmentManager()));
        indicatorView.setViewPager(viewpager);

        btnAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (action == ACTION_OK)
                {
                    // Advances one slide with a smooth scroll, and onPageSelected then updates the
                    // button.
                    viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
                }
                else if (action == ACTION_SIGN_IN)
                {
                    // Moves to the profile page and then checks permissions. initCRBT runs at once
                    // if everything is granted; otherwise the system request opens.
                    viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
                    checkPermissions();
                }
                else if (action == ACTION_GO)
                {
                    // On the profile page, save the profile, check permissions again, then close
                    // once all are granted; while one is asked for, the page waits for the answer.
                    fragmentProfile.saveProfileToDb();
                    // The toast is shown on every press, whether or not the screen then closes.
                    Toast.makeText(ActivitySplashCRBT.this, R.string.crbt_enable_crbt_message, Toast.LENGTH_SHORT).show();
                    checkPermissions();
                    if (isAllPermissionsGranted())
                        finish();
                }
            }
        });

        btnDeactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showDisableDialog();
            }
        });

        imageviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Closes without saving the profile or asking for permissions.
                finish();
            }
        });
    }

    /**
     * Three slides, each with an image and three string resources. Only the last slide uses the
     * sign-in hint, which matches the ACTION_SIGN_IN page.
     */
    private void setupSplashPages()
    {
        splashPages = new ArrayList<>();

        splashPages.add(new SplashPage(R.drawable.crbt_splash_slide_1,
                R.string.crbt, R.string.crbt_page1, R.string.crbt_click_next));

        splashPages.add(new SplashPage(R.drawable.crbt_splash_slide_2,
                R.string.crbt, R.string.crbt_page2, R.string.crbt_click_next));

        splashPages.add(new SplashPage(R.drawable.crbt_splash_slide_3,
                R.string.crbt, R.string.crbt_page3, R.string.crbt_click_sign_in));
    }

    /**
     * The granted path runs initCRBT synchronously. The other path is asynchronous, and its answer
     * comes back through onRequestPermissionsResult.
     */
    private void checkPermissions()
    {
        if (isAllPermissionsGranted())
            initCRBT();
        else
            grantPermissions();
    }

    private boolean isAllPermissionsGranted()
    {
        // Returns false at the first denied permission. An empty PERMISSIONS array counts as all
        // granted.
        for (String permission : Constants.PERMISSIONS)
        {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED)
            {
                return false;
            }
        }
        return true;
    }

    private void grantPermissions()
    {
        ActivityCompat.requestPermissions(this, Constants.PERMISSIONS, ALL_PERMISSIONS_RC);
    }

    private void setupViewPagerAnimation()
    {
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // The icon turns a full circle per swipe, for example offset 0.5 reaches 180
                // degrees, and it resets to 0 when the page settles.
                imageviewActionButtonDrawable.setRotation(360 * positionOffset);
            }

            @Override
            public void onPageSelected(int position)
            {
                // With three slides, positions 0 and 1 give OK, position 2 gives SIGN_IN, and
                // position 3 (the profile page) gives GO and shows the deactivate button. Nothing
                // here hides that button again after swiping back.
                if(position < splashPages.size()-1)
                {
                    textviewAction.setText(R.string.crbt_ok);
                    action = ACTION_OK;
                }
                else if(position == splashPages.size()-1)
                {
                    textviewAction.setText(R.string.crbt_sign_in);
                    action = ACTION_SIGN_IN;
                }
                else
                {
                    btnDeactive.setVisibility(View.VISIBLE);
                    textviewAction.setText(R.string.crbt_lets_go);
                    action = ACTION_GO;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Can run more than once, from sign-in, from the profile page, or after a permission result.
     * The alarm lookup and the folder check keep repeated runs from duplicating work.
     */
    private void initCRBT()
    {
        AppOptions.init(this);
        AppOptions.setUserActive(true);
        AppOptions.setNeedUpdateProfile(true);
        setAlarmCheckFailedRequests();
        createPackageFolder();
    }

    private void createPackageFolder()
    {
        // Unlike CRBT.createDirectories, this returns as soon as any "CRBT." marker exists, even
        // another package's, so it never replaces an existing owner.
        File root = new File(Constants.ROOT_FILE_DIRECTORY);
        File[] filesAndDirs = root.listFiles();
        if(filesAndDirs != null)
        {
            for(File file : filesAndDirs)
            {
                if(file.isDirectory())
                {
                    String path = file.getName();
                    if(path.startsWith("CRBT."))
                    {
                        return;
                    }
                }
            }
        }

        File dir = new File(Constants.ROOT_FILE_DIRECTORY+"/CRBT."+getPackageName());
        // mkdirs also creates the root folder when listFiles returned null.
        dir.mkdirs();
    }

    private void deactivateUser()
    {
        AppOptions.setUserActive(false);
        // Uses request code 0 for the broadcast. The alarm is set 10 ms ahead, so the receiver
        // runs almost at once with the user already marked inactive.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmRecieverSetActivation.class), 0);

        AppOptions.setAlarm(alarmManager, System.currentTimeMillis()+10, pendingIntent);
        Toast.makeText(ActivitySplashCRBT.this, R.string.crbt_disable_crbt_message,Toast.LENGTH_SHORT).show();

        // The 10L passed here matches the 10 ms alarm offset, so the log shows the same trigger
        // time.
        TextLog.log("Set "+AlarmRecieverSetActivation.class.getSimpleName()+" at "+ Utils.getDateString(10L)+" Activation = "+AppOptions.isUserActive());

        finish();
    }

    private void setAlarmCheckFailedRequests()
    {
        Intent checkFailedRequestIntent = new Intent(this, AlarmRecieverUpdateAll.class);
        // This flag and the repeat interval are extras read by AlarmRecieverUpdateAll.
        checkFailedRequestIntent.putExtra("justFailedRequests", true);
        // TRY_FAILED_REQUESTS_INTERVAL (4 hours) is the repeat interval. The first trigger comes
        // SEND_PROFILE_INTERVAL from now.
        checkFailedRequestIntent.putExtra("repeatInterval", Constants.TRY_FAILED_REQUESTS_INTERVAL);

        // Looks up an existing PendingIntent with the same request code and intent. Only when none
        // exists is a new one created and the alarm set, so repeated initCRBT calls keep the first
        // schedule.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, AlarmRequestCodes.UPDATE_JUST_FAILED_REQUESTS_RC, checkFailedRequestIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);

        if(pIntent == null)
        {
            pIntent = PendingIntent.getBroadcast(this, AlarmRequestCodes.UPDATE_JUST_FAILED_REQUESTS_RC, checkFailedRequestIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A call at time t first fires at t plus 120000 ms, that is t + 2 minutes.
            AppOptions.setAlarm(alarmManager, System.currentTimeMillis() + SEND_PROFILE_INTERVAL, pIntent);

            TextLog.log("Check Failed Requests Alarm Reciever Set For Every "+ Utils.getOffsetToText(Constants.TRY_FAILED_REQUESTS_INTERVAL)+" From "+ Utils.getDateString(SEND_PROFILE_INTERVAL));
        }
    }

    /**
     * getCount is the number of slides plus one. Positions below splashPages.size() build a new
     * slide fragment, and the last position returns the shared profile fragment.
     */
    public class AdapterSplashViewPager extends FragmentPagerAdapter
    {
        public AdapterSplashViewPager(final FragmentManager fm)
        {
            super(fm);
            // Created once per adapter and kept in the activity field, so the action button can
            // call saveProfileToDb on the same page that is shown. A page the fragment manager
            // restores (after a rotation) takes its place in instantiateItem.
            fragmentProfile = new FragmentProfile();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // FragmentPagerAdapter returns a fragment already held by the fragment manager or,
            // failing that, calls getItem. Checking the type keeps the activity field pointing at
            // the profile page that is shown.
            Object item = super.instantiateItem(container, position);
            if (item instanceof FragmentProfile)
                fragmentProfile = (FragmentProfile) item;
            return item;
        }

        @Override
        public Fragment getItem(final int position)
        {
            // With three slides, positions 0 to 2 are slides and position 3 is the profile page.
            return position < splashPages.size() ? FragmentSimpleSplashSlide.newInstance(splashPages.get(position)) : fragmentProfile;
        }

        @Override
        public int getCount()
        {
            return splashPages.size() + 1;
        }
    }

    /**
     * OK runs checkPermissions again, which may show the system request again. Cancel leaves the
     * user on the current page without initializing.
     */
    private void showPermissionWarningDialog()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.crbt_all_permissions_needed)
                .setTitle(R.string.crbt_app_name)
                .setNegativeButton(R.string.crbt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setPositiveButton(R.string.crbt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        checkPermissions();
                    }
                })
                .show();
    }

    private void showDisableDialog()
    {
        // Only the Yes button deactivates. No just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.crbt_confirm_disable_message)
                .setTitle(R.string.crbt)
                .setNegativeButton(R.string.crbt_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setPositiveButton(R.string.crbt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deactivateUser();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission state is read again instead of grantResults, so a partial grant leads to
        // the warning dialog. Other request codes are ignored.
        if (requestCode == ALL_PERMISSIONS_RC) {
            if (isAllPermissionsGranted())
                initCRBT();
            else
                showPermissionWarningDialog();
        }
    }
}
