/*
 * Shows one stored ad as a full-screen viewer: an image that opens the ad's link, a play bar that
 * fetches a video link from the server and plays it inline, a bottom sheet of charity logos and a
 * right-hand navigation drawer. onCreate builds everything in a fixed order: AppOptions is
 * initialised, views are found, the ad is loaded from the intent's "adID", and only then are
 * listeners bound, because they read that ad. Image clicks and video fetches add to the user's
 * score through AppOptions and refresh the score label. Play-bar animations, the video callbacks,
 * a 100 ms polling task and the floating play button share the seek bar, ad image and button
 * state.
 */
package com.lanravik.crbt2.activities;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanravik.crbt2.AppOptions;
import com.lanravik.crbt2.BaseActivity;
import com.lanravik.crbt2.BaseFragment;
import com.lanravik.crbt2.R;
import com.lanravik.crbt2.adapters.AdapterNavigationView;
import com.lanravik.crbt2.broadcastRecievers.AlarmRecieverSetActivation;
import com.lanravik.crbt2.dbModels.TblAd;
import com.lanravik.crbt2.dbModels.TblCharity;
import com.lanravik.crbt2.dialogs.DialogAboutUs;
import com.lanravik.crbt2.dialogs.DialogContactUs;
import com.lanravik.crbt2.fragments.FragmentWinnersList;
import com.lanravik.crbt2.models.LinkTo;
import com.lanravik.crbt2.models.ResponseTo;
import com.lanravik.crbt2.retrofitManager.RestManager;
import com.lanravik.crbt2.utils.ConnectionDetect;
import com.lanravik.crbt2.utils.TextLog;
import com.lanravik.crbt2.utils.Typefaces;
import com.lanravik.crbt2.utils.Utils;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the ad being shown, the in-flight video-link request and the handler that polls playback,
 * all released in onDestroy.
 */
public class ActivityAdViewerCRBT extends BaseActivity {

    //UI Components
    Toolbar toolbar;
    ImageView imageviewToggleDrawer;
    TextView textviewScore;
    ImageView imageviewClose;
    ImageView imageviewAd;
    VideoView videoviewAd;
    SeekBar seekbarVideo;
    ImageView imageviewFullScreen;
    FloatingActionButton fabPlay;
    ProgressBar progressbarVideoLoading;
    LinearLayout layoutAdContainer;
    LinearLayout layoutBottomSheetPeek;
    LinearLayout layoutBottomSheet;
    LinearLayout layoutContent;
    RelativeLayout layoutPlayBar;
    CoordinatorLayout coordinatorLayout;
    DrawerLayout drawerLayout;
    ImageView imageviewBottomSheetSwitch;
    ImageView imageviewCharity1;
    ImageView imageviewCharity2;
    ImageView imageviewCharity3;
    ImageView imageviewCharity4;
    ImageView imageviewCharity5;
    ImageView imageviewCharity6;
    ImageView imageviewCharity7;
    TextView textviewDisable;
    RecyclerView recyclerviewNavigationView;

    /**
     * Bound to layoutBottomSheet in setupBottomSheetDialog; its peek height is set once the peek
     * strip has been laid out.
     */
    BottomSheetBehavior<LinearLayout> behaviorBottomSheet;
    /**
     * Looked up in initData from the "adID" extra; initViews and getVideoAd read its image path,
     * URL and id.
     */
    private TblAd ad;
    private int adID;
    /**
     * Guards the click reward: the browser opens on every tap of the image, but the click is
     * counted and scored only on the first tap within this activity instance.
     */
    private boolean clicked = false;
    /**
     * Kept so onDestroy can cancel a request still in flight; each tap that starts a fetch
     * overwrites it with the newest call.
     */
    private Call<ResponseTo<LinkTo>> callGetVideoLink;
    RestManager restManager;
    /**
     * Created on the UI thread in onCreate, so updateTimeTask runs there and may touch views
     * directly.
     */
    Handler mHandler;
    /**
     * Empty until a video link arrives; showVideoFullScreen hands this value to an external
     * player.
     */
    String videoUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crbt_ad_viewer);

        // Hides the system status bar so the ad fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        restManager = new RestManager(this);
        mHandler = new Handler();
        Utils.overrideFonts(this, findViewById(android.R.id.content), Typefaces.get(this, "iransans"));


        AppOptions.init(this);

        findViews();
        initToolbar();
        initData();
        initViews();
    }

    /**
     * Casts each view looked up from activity_crbt_ad_viewer to its widget type; every later
     * method assumes these fields are non-null.
     */
    private void findViews() {
        imageviewBottomSheetSwitch = (ImageView) findViewById(R.id.imgview_ad_viewer_bts_switch);
        imageviewCharity1 = (ImageView) findViewById(R.id.imgview_ad_viewer_bts_charity1);
        imageviewCharity2 = (ImageView) findViewById(R.id.imgview_ad_viewer_bts_charity2);
        imageviewCharity3 = (ImageView) findViewById(R.id.imgview_ad_viewer_bts_charity3);
        imageviewCharity4 = (ImageView) findViewById(R.id.imgview_ad_viewer_bts_charity4);
        imageviewCharity5 = (ImageView) findViewById(R.id.imgview_ad_viewer_bts_charity5);
        imageviewCharity6 = (ImageView) findViewById(R.id.imgview_ad_viewer_bts_charity6);
        imageviewCharity7 = (ImageView) findViewById(R.id.imgview_ad_viewer_bts_charity7);
        imageviewAd = (ImageView) findViewById(R.id.imgview_ad_viewer_image_ad);
        imageviewToggleDrawer = (ImageView) findViewById(R.id.imgview_ad_viewer_toggle_drawer);
        imageviewClose = (ImageView) findViewById(R.id.imgview_ad_viewer_close);
        imageviewFullScreen = (ImageView) findViewById(R.id.imgview_ad_viewer_fullscreen);
        textviewScore = (TextView) findViewById(R.id.txtview_ad_viewer_score);
        textviewDisable = (TextView) findViewById(R.id.txtview_ad_viewer_disable);
        videoviewAd = (VideoView) findViewById(R.id.videoview_ad_viewer_video_ad);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fabPlay = (FloatingActionButton) findViewById(R.id.fab_ad_viewer_play);
        seekbarVideo = (SeekBar) findViewById(R.id.seekbar_ad_viewer_video);
        progressbarVideoLoading = (ProgressBar) findViewById(R.id.prgbar_ad_viewer_video_loading);
        layoutAdContainer = (LinearLayout) findViewById(R.id.layout_ad_viewer_ad_container);
        layoutBottomSheet = (LinearLayout) findViewById(R.id.layout_ad_viewer_bts);
        layoutBottomSheetPeek = (LinearLayout) findViewById(R.id.layout_ad_viewer_bts_peek);
        layoutContent = (LinearLayout) findViewById(R.id.layout_ad_viewer_content);
        layoutPlayBar = (RelativeLayout) findViewById(R.id.layout_ad_viewer_ad_play_bar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        recyclerviewNavigationView = (RecyclerView) findViewById(R.id.recyclerview_activity_ad_viewer_navigation_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_ad_viewer);

    }


    private void initToolbar() {
        setSupportActionBar(toolbar);
        setTitle("");

        // The drawer sits on the right edge, so both the check and the open/close calls use
        // Gravity.RIGHT.
        imageviewToggleDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                else
                    drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
    }

    /**
     * Must run after initData, since it dereferences ad for the image path and the click URL.
     */
    private void initViews() {
        setupBottomSheetDialog();
        setupNavigationView();

        // The score is an int, so "" is appended to make it a string; passing the int itself to
        // setText would be read as a string resource id.
        textviewScore.setText(AppOptions.getProfile().getScore() + "");

        // Tapping the collapsed play bar starts a fetch; the expand animation removes this
        // listener when it starts and the collapse animation restores it when it ends, so the bar
        // takes no taps while a video is loading or playing.
        layoutPlayBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoAd();
            }
        });

        // Loads the ad image from a local file path stored with the ad, so it shows without any
        // network access.
        imageviewAd.setImageURI(Uri.fromFile(new File(ad.getImagePath())));

        imageviewBottomSheetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBottomSheetState();
            }
        });

        imageviewAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser(ad.getUrl());
                if (!clicked) {
                    clicked = true;
                    AppOptions.increamentAdClick(ad);
                    increaseScore(AppOptions.getClickScore());
                }
            }
        });

        textviewDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisableDialog();
            }
        });

        imageviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Disabled until the video is prepared, because its maximum is only known once the
        // duration is available.
        seekbarVideo.setEnabled(false);

        imageviewFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoFullScreen();
            }
        });
    }

    private void initData() {
        // With no "adID" extra the id defaults to 0, and AppOptions.getAd is asked for that id.
        adID = getIntent().getIntExtra("adID", 0);
        ad = AppOptions.getAd(adID);
    }

    /**
     * Fills the seven charity slots from AppOptions.getCharities; slot 1 shows the charity at
     * index 1 and slot 2 the one at index 0, while slots 3 to 7 map to indices 2 to 6.
     */
    private void setupBottomSheetDialog() {
        final List<TblCharity> charities = AppOptions.getCharities();
        behaviorBottomSheet = BottomSheetBehavior.from(layoutBottomSheet);

        // The peek strip's height is only known after layout, so a one-shot listener reads it
        // there.
        layoutBottomSheetPeek.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on its first call so the peek height and margin are set once, not on
                // every later relayout.
                layoutBottomSheetPeek.removeOnLayoutChangeListener(this);
                behaviorBottomSheet.setPeekHeight(layoutBottomSheetPeek.getHeight());
                ((CoordinatorLayout.LayoutParams) layoutAdContainer.getLayoutParams()).bottomMargin = layoutBottomSheetPeek.getHeight();
            }
        });

        behaviorBottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Turns the switch arrow with the sheet: offset 0 (collapsed) gives 0°, 0.5 gives
                // 90° and 1 (expanded) gives 180°.
                imageviewBottomSheetSwitch.setRotation(slideOffset * 180);
            }
        });

        // The first two slots are filled without a guard, from charities at indices 1 and 0.
        imageviewCharity1.setImageBitmap(BitmapFactory
                .decodeFile(charities.get(1).getImagePath()));
        imageviewCharity1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser(charities.get(1).getUrl());
            }
        });

        imageviewCharity2.setImageBitmap(BitmapFactory.
                decodeFile(charities.get(0).getImagePath()));
        imageviewCharity2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser(charities.get(0).getUrl());
            }
        });

        // Slots 3 to 7 are each wrapped in a try: any exception while decoding the image or
        // setting the listener, such as an index past the end of a shorter charity list, hides
        // that slot instead.
        try {
            imageviewCharity3.setImageBitmap(BitmapFactory
                    .decodeFile(charities.get(2).getImagePath()));
            imageviewCharity3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(charities.get(2).getUrl());
                }
            });
        } catch (Exception e) {
            imageviewCharity3.setVisibility(View.GONE);
        }

        try {
            imageviewCharity4.setImageBitmap(BitmapFactory
                    .decodeFile(charities.get(3).getImagePath()));
            imageviewCharity4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(charities.get(3).getUrl());
                }
            });
        } catch (Exception e) {
            imageviewCharity4.setVisibility(View.GONE);
        }

        try {
            imageviewCharity5.setImageBitmap(BitmapFactory
                    .decodeFile(charities.get(4).getImagePath()));
            imageviewCharity5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(charities.get(4).getUrl());
                }
            });
        } catch (Exception e) {
            imageviewCharity5.setVisibility(View.GONE);
        }

        try {
            imageviewCharity6.setImageBitmap(BitmapFactory
                    .decodeFile(charities.get(5).getImagePath()));
            imageviewCharity6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(charities.get(5).getUrl());
                }
            });
        } catch (Exception e) {
            imageviewCharity6.setVisibility(View.GONE);
        }

        try {
            imageviewCharity7.setImageBitmap(BitmapFactory
                    .decodeFile(charities.get(6).getImagePath()));
            imageviewCharity7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(charities.get(6).getUrl());
                }
            });
        } catch (Exception e) {
            imageviewCharity7.setVisibility(View.GONE);
        }


    }

    /**
     * Feeds the drawer menu resource to the custom adapter, which passes the tapped MenuItem back
     * to the listener below.
     */
    private void setupNavigationView() {
        AdapterNavigationView adapter = new AdapterNavigationView(this);
        adapter.setMenu(R.menu.navigation_crbt_drawer_menu);
        adapter.setOnMenuItemClickListener(new AdapterNavigationView.OnMenuItemClickListener() {
            @Override
            public void onClick(MenuItem menuItem) {
                // The drawer is closed first, then the item id is compared with each menu id in
                // turn.
                drawerLayout.closeDrawer(Gravity.RIGHT);

                if (menuItem.getItemId() == R.id.nav_item_awards)
                    goToAwardsFragment();

                if (menuItem.getItemId() == R.id.nav_item_profile) {
                    Intent intent = new Intent(ActivityAdViewerCRBT.this, ActivityProfileCRBT.class);
                    startActivity(intent);
                }

                if (menuItem.getItemId() == R.id.nav_item_about_us)
                    showAboutUsDialog();

                if (menuItem.getItemId() == R.id.nav_item_contact_us)
                    showContactUsDialog();

                if (menuItem.getItemId() == R.id.nav_item_disable_crbt)
                    showDisableDialog();

                if (menuItem.getItemId() == R.id.nav_item_invite_friends)
                    inviteFriends();
            }
        });

        recyclerviewNavigationView.setAdapter(adapter);
        recyclerviewNavigationView.setLayoutManager(new LinearLayoutManager(this));
        adapter.notifyDataSetChanged();
    }

    /**
     * The fragment replaces the main content area, not the whole window, so the toolbar and drawer
     * stay in place.
     */
    private void goToAwardsFragment() {
        FragmentWinnersList fragmentWinnersList = new FragmentWinnersList();
        replaceFragment(fragmentWinnersList);
    }

    private void inviteFriends() {
        // Fills the invite template with the app URL in lower case and the current user's id.
        String inviteMessage = String.format(getString(R.string.crbt_invite_friend_message_text),
                AppOptions.getAppUrl().toLowerCase(), AppOptions.getProfile().getUserid());
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_TEXT, inviteMessage);
        // A chooser is opened only if some installed app accepts ACTION_SEND with text/plain;
        // otherwise nothing happens.
        if (i.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(i, "Share"));
    }

    /**
     * Adding the transaction to the back stack lets the back button bring back the earlier content
     * of layout_ad_viewer_content.
     */
    private void replaceFragment(BaseFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.layout_ad_viewer_content, fragment)
                .commit();
    }

    /**
     * Without a connection it only shows a toast and starts no animation; with one, it shows the
     * spinner, widens the play bar and then asks the server for the ad's video link.
     */
    private void getVideoAd() {

        if (ConnectionDetect.isConnected(this)) {
            progressbarVideoLoading.setVisibility(View.VISIBLE);
            startExpandPlayBarAnimation();

            callGetVideoLink = restManager.getVideoLink(ad.getAdID());
            callGetVideoLink.enqueue(new Callback<ResponseTo<LinkTo>>() {
                @Override
                public void onResponse(Call<ResponseTo<LinkTo>> call, Response<ResponseTo<LinkTo>> response) {
                    // Both the HTTP status and the server's own success flag in ResponseTo must
                    // hold before the link is used.
                    if (response.isSuccessful() && response.body().isSuccessful()) {
                        videoUrl = response.body().getData().getUrl();
                        startPlayingVideoAd(response.body().getData().getUrl());
                        // The video score is credited each time a link is fetched, before playback
                        // has started.
                        increaseScore(AppOptions.getVideoScore());
                    } else {
                        // On any failure the play bar shrinks back, which also puts back the
                        // listener that allows a retry.
                        startCollapsePlayBarAnimation();
                        Toast.makeText(ActivityAdViewerCRBT.this, R.string.crbt_internet_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseTo<LinkTo>> call, Throwable t) {
                    // Retrofit reports a call cancelled in onDestroy through onFailure; that case
                    // is skipped so no animation or toast runs for a closed screen.
                    if (!call.isCanceled()) {
                        startCollapsePlayBarAnimation();
                        Toast.makeText(ActivityAdViewerCRBT.this, R.string.crbt_internet_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else
            Toast.makeText(this, R.string.crbt_internet_error, Toast.LENGTH_SHORT).show();

    }

    /**
     * Stores the new total through AppOptions and then shows the profile's score, so the label
     * shows the stored value.
     */
    private void increaseScore(int amount) {
        AppOptions.increaseScore(amount);
        textviewScore.setText(AppOptions.getProfile().getScore() + "");
    }

    /**
     * The floating button works as a toggle by swapping its listener: after a pause it plays,
     * after play it pauses.
     */
    private void pauseVideo() {
        videoviewAd.pause();

        fabPlay.setImageResource(R.drawable.crbt_ic_play_arrow_black_24dp);
        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
    }

    private void playVideo() {
        videoviewAd.start();

        fabPlay.setImageResource(R.drawable.crbt_ic_pause_black_24dp);
        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseVideo();
            }
        });
    }

    private void showVideoFullScreen() {
        pauseVideo();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(videoUrl), "video/*");
        startActivity(i);
    }

    /**
     * The ad's video view count goes up before loading begins, whether or not the video later
     * prepares.
     */
    private void startPlayingVideoAd(String videoUrl) {
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoviewAd);

        AppOptions.increamentAdVideo(ad);
        videoviewAd.setVideoURI(Uri.parse(videoUrl));
        videoviewAd.requestFocus();
        // Once prepared, the duration is known: the spinner is hidden, the seek bar is set from 0
        // to the duration in milliseconds, playback starts, the button switches to pause and the
        // full-screen button is shown.
        videoviewAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressbarVideoLoading.setVisibility(View.GONE);
                seekbarVideo.setEnabled(true);
                // For a 30-second video the maximum is 30000, matching the millisecond positions
                // that updateTimeTask writes.
                seekbarVideo.setMax(videoviewAd.getDuration());
                videoviewAd.start();
                fabPlay.setImageResource(R.drawable.crbt_ic_pause_black_24dp);
                fabPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pauseVideo();
                    }
                });

                imageviewFullScreen.setVisibility(View.VISIBLE);

            }
        });

        // When the video ends the play bar collapses, which also restores the ad image and the
        // fetch-on-tap behaviour.
        videoviewAd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startCollapsePlayBarAnimation();
            }
        });

        // Polling starts before the video is prepared; until then the seek bar stays disabled.
        updateProgressBar();

        seekbarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the user lets go of the thumb, not on every progress change; on a
            // 30000 ms bar, letting go at the midpoint calls seekTo(15000).
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoviewAd.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Removing any pending post first keeps exactly one polling chain, even when a second video is
     * started.
     */
    private void updateProgressBar() {
        // Progress is polled every 100 ms. The task reposts itself each time it runs; a new
        // playback restarts the one chain.
        mHandler.removeCallbacks(updateTimeTask);
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Copies the playback position in milliseconds into the seek bar and reposts itself 100 ms
     * later; the chain runs until onDestroy or updateProgressBar removes it.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            seekbarVideo.setProgress(videoviewAd.getCurrentPosition());
            mHandler.postDelayed(this, 100);
        }
    };


    /**
     * Grows the seek bar from zero width over 500 ms while fading out play-bar child 2 and the ad
     * image.
     */
    private void startExpandPlayBarAnimation() {
        // The target width is the bar width minus twice the narrower of children 1 and 2; for a
        // 400 px bar with 48 px and 56 px children it is 400 - 2 × 48 = 304 px.
        int newWidth = (layoutPlayBar.getWidth() - (Math.min(layoutPlayBar.getChildAt(1).getWidth(),
                layoutPlayBar.getChildAt(2).getWidth()) * 2));

        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder widthValuesHolder = PropertyValuesHolder.ofInt("width", 0, newWidth);

        ValueAnimator widthAnimator = ValueAnimator.ofPropertyValuesHolder(alphaValuesHolder, widthValuesHolder);
        widthAnimator.setDuration(500);
        widthAnimator.setInterpolator(new DecelerateInterpolator());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The width and alpha come from one ValueAnimator with two named holders, so each
                // frame reads both by name and applies them.
                seekbarVideo.getLayoutParams().width = (int) animation.getAnimatedValue("width");
                seekbarVideo.requestLayout();
                layoutPlayBar.getChildAt(2).setAlpha((float) animation.getAnimatedValue("alpha"));
                imageviewAd.setAlpha((float) animation.getAnimatedValue("alpha"));
            }
        });

        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Detaches the bar's tap handler and zeroes the seek bar as the expansion starts,
                // so a second tap can't start another fetch.
                layoutPlayBar.setOnClickListener(null);
                seekbarVideo.setProgress(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the fade-out the ad image is removed from layout, leaving the video view
                // in its place.
                imageviewAd.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        widthAnimator.start();
    }

    /**
     * Reverses the expansion: the seek bar shrinks from its current width to zero over 500 ms
     * while the ad image and play-bar child 2 fade back in.
     */
    private void startCollapsePlayBarAnimation() {
        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder widthValuesHolder = PropertyValuesHolder.ofInt("width", seekbarVideo.getWidth(), 0);


        ValueAnimator widthAnimator = ValueAnimator.ofPropertyValuesHolder(alphaValuesHolder, widthValuesHolder);
        widthAnimator.setDuration(500);
        widthAnimator.setInterpolator(new DecelerateInterpolator());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                seekbarVideo.getLayoutParams().width = (int) animation.getAnimatedValue("width");
                seekbarVideo.requestLayout();
                layoutPlayBar.getChildAt(2).setAlpha((float) animation.getAnimatedValue("alpha"));
                imageviewAd.setAlpha((float) animation.getAnimatedValue("alpha"));
            }
        });

        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start the image comes back, the full-screen button hides, the floating
                // button goes back to play (which fetches again) and the video view's source is
                // cleared.
                imageviewAd.setVisibility(View.VISIBLE);
                imageviewFullScreen.setVisibility(View.GONE);

                fabPlay.setImageResource(R.drawable.crbt_ic_play_arrow_black_24dp);
                fabPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getVideoAd();
                    }
                });

                videoviewAd.setVideoURI(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The spinner is shown again at the end, so it is visible whenever the bar is in
                // its collapsed state.
                progressbarVideoLoading.setVisibility(View.VISIBLE);
                layoutPlayBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getVideoAd();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        widthAnimator.start();
    }

    /**
     * Any state other than expanded, including settling or dragging, is treated as closed and sent
     * to expanded.
     */
    private void switchBottomSheetState() {
        if (behaviorBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behaviorBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else
            behaviorBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Used for the ad's link and each charity link; the system chooses the app for the URL.
     */
    private void openBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Both dialogs are shown through the support fragment manager with an empty tag.
     */
    private void showAboutUsDialog() {
        DialogAboutUs dialogAboutUs = new DialogAboutUs();
        dialogAboutUs.show(getSupportFragmentManager(), "");
    }

    private void showContactUsDialog() {
        DialogContactUs dialogContactUs = new DialogContactUs();
        dialogContactUs.show(getSupportFragmentManager(), "");
    }

    /**
     * Marks the user inactive, schedules a wake-up broadcast to AlarmRecieverSetActivation 10 ms
     * from now, informs the user, logs the activation flag and closes the screen.
     */
    private void deactivateUser() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        AppOptions.setUserActive(false);
        // Request code 0 and flags 0 are used, so repeated calls target the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmRecieverSetActivation.class), 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 10L, pendingIntent);
        Toast.makeText(this, R.string.crbt_disable_crbt_message, Toast.LENGTH_SHORT).show();

        TextLog.log("Set " + AlarmRecieverSetActivation.class.getSimpleName() + " at "
                + Utils.getDateString(10L) + " Activation = " + AppOptions.isUserActive());

        finish();
    }

    /**
     * Only the positive button has an action; the negative one just dismisses the dialog.
     */
    private void showDisableDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.crbt_confirm_disable_message)
                .setTitle(R.string.crbt)
                .setNegativeButton(R.string.crbt_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.crbt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deactivateUser();
                    }
                })
                .show();

    }


    /**
     * Cancels the pending link request and stops the polling chain, so neither touches views after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (callGetVideoLink != null)
            callGetVideoLink.cancel();
        mHandler.removeCallbacks(updateTimeTask);
    }
}
