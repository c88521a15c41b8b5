/*
 * Hosts the home screen: a left drawer menu and one fragment container whose page is chosen by
 * integer actions posted to HomeActionViewModel and handled by showPage. The login result drives
 * device loading and a share-receiver request, and a pending share shows a dialog at most once per
 * calendar day. Configuration changes switch between portrait and landscape presentation, and
 * touch and focus events in landscape schedule the system UI to hide again. initRight posts the
 * start action, so it must run after homeActionViewModel is created in onCreate.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareDataViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.live.settings.VersionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.VersionUpgradeDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.user.DeviceShareRecordActivity;
import com.fenlenia.lsplat.lsbtvapp.page.user.HomeUserFragment;
import com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.work.data.model.IShareReceiver;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The upgrade dialog's confirm callback arrives in onUpgrade, which opens the app's store listing.
 */
public class MainActivity extends HsBaseActivity implements VersionUpgradeDialogFragment.UpgradeDialogListener {
    private HomeActionViewModel homeActionViewModel;
    /**
     * Intent extra holding the start action number, read in onCreate and onNewIntent with 2 (the
     * live page) as the default.
     */
    private static final String DEF_START_FG = "def_st_fg";
    //vr 跳转至 home 时的携带参数
    public static final String VR_START_PARAMS = "vr_st_pam";
    /**
     * Bundle key set to true for actions 12 and 13, then passed to the live or playback fragment.
     */
    public static final String PLAY_SWITCH_PARAMS = "live_replay_param_sw";
    /**
     * Time of the last back press outside the VR page; a second press within 2000 ms exits.
     */
    private long lastPressBackTime = 0L;
    /**
     * Previous focus value; a false-to-true change in landscape means focus was regained. It is
     * reset to true on each configuration change.
     */
    private boolean lastWindowFocusChangedValue = true;
    /**
     * True while a touch is in progress in landscape; the timer started by a regained focus skips
     * hiding the system UI while it is set.
     */
    private boolean isScreenTouchEventRun = false;
    /**
     * Set only in onConfigurationChanged; while it is still UNDEFINED, the landscape touch and
     * focus handling stays inactive.
     */
    private int orientationInMain = Configuration.ORIENTATION_UNDEFINED;
    private DeviceListViewModel deviceListViewModel;
    private LoginViewModel loginViewModel;
    private DeviceShareDataViewModel deviceShareDataViewModel;

    /**
     * Each key is bound to a fragment class in initRight. The live, playback and VR keys also turn
     * on orientation tracking in showFragment.
     */
    protected static final String LIVE_FRAGMENT = "home_live";
    protected static final String PLAYBACK_FRAGMENT = "home_playback";
    protected static final String VR_FRAGMENT = "home_vr";
    protected static final String DEVICE_MANAGER_FRAGMENT = "home_device_manager";
    protected static final String GALLERY_FRAGMENT = "home_gallery";
    protected static final String MESSAGE_FRAGMENT = "home_message";
    protected static final String CLOUD_FRAGMENT = "home_cloud";
    protected static final String DEVICE_CONFIG_FRAGMENT = "home_device_config";
    protected static final String USER_FRAGMENT = "home_user";

    /**
     * Placeholder sized to the system status bar height; showPage changes its background for each
     * page.
     */
    private View statusViewInMain;

    /**
     * Built on the first pending share and reused for later emissions.
     */
    private WarningDialogFragment warningDialogFragment;

    private DrawerLayout mDrawerLayout;
    private VersionUpgradeDialogFragment versionUpgradeDialogFragment;
    private static final String LAST_CHECK_VERSION_TIPS_TIME = "last_sstt_kmaj";
    private VersionViewModel versionViewModel;

    /**
     * Consumed once by action 11 and then cleared to empty.
     */
    private String startVRParams = "";
    /**
     * Action number shown at startup; an intent extra can override it.
     */
    private int defaultStartPage = 2;

    /**
     * Must be set before action 11 is posted, or showPage shows nothing for that action.
     */
    public void setStartVRParams(String startVRParams) {
        this.startVRParams = startVRParams;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * defPage is an action number as understood by showPage, such as 4 for device manager.
     */
    public static void start(Context context, int defPage) {
         Intent intent = new Intent(context, MainActivity.class);
         intent.putExtra(DEF_START_FG, defPage);
         context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_main_btv);
        getCustomTitleView().setVisibility(View.GONE);
        // Runs before any page is shown, because showPage changes statusViewInMain's background.
        setStatusView();
        setCanTouchWhenLoadingShowing(true);

        // Each action value is routed to showPage. LiveData delivers values only once the activity
        // is started, so the action posted in initRight arrives after onCreate finishes.
        homeActionViewModel = ViewModelProviders.of(this).get(HomeActionViewModel.class);
        homeActionViewModel.getAction().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer action) {
                showPage(action);
            }
        });

        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        deviceShareDataViewModel = ViewModelProviders.of(this).get(DeviceShareDataViewModel.class);
        // When logged in, loads all devices and requests share receivers. Otherwise only the local
        // device list is loaded.
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLogin) {
                if (isLogin) {
                    deviceListViewModel.getAllDevice();
                    KLog.d("debug IShareReceiver requestShareReceiverData observe");
                    deviceShareDataViewModel.requestShareReceiverData();
                } else {
                    deviceListViewModel.getAllDeviceOnlyLocal();
                }
            }
        });


        deviceShareDataViewModel.getShareReceiverLiveData().observe(this, new Observer<List<IShareReceiver>>() {
            @Override
            public void onChanged(List<IShareReceiver> shareReceivers) {
                // Copies the list, then stops at the first receiver whose agreeStatus is 1.
                if (null != shareReceivers) {
                    List<IShareReceiver> shareReceiversHasData = new ArrayList<>();
                    shareReceiversHasData.addAll(shareReceivers);
                    boolean hasWaitAgree = false;
                    for (IShareReceiver receiver : shareReceiversHasData) {
                        // 1: 等待同意
                        if (receiver.agreeStatus() == 1) {
                            hasWaitAgree = true;
                            break;
                        }
                    }
                    KLog.d("debug " + "IShareReceiver hasWaitAgree = %s", hasWaitAgree);
                    if (hasWaitAgree) {
                        // The listener dismisses the dialog and opens the share record page.
                        if (warningDialogFragment == null) {
                            warningDialogFragment = new WarningDialogFragment("",getString(R.string.share_notify_tips));
                            warningDialogFragment.setPositiveText(getString(R.string.share_notify_sure));
                            warningDialogFragment.setCanceledOnTouchOutside(false);
                            warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    warningDialogFragment.dismiss();
                                    DeviceShareRecordActivity.start(MainActivity.this);
                                }
                            });
                        }
                        // The date read and write run inside the posted task, and showing the
                        // dialog goes back to the UI thread. The time is stored before the dialog
                        // shows, so later emissions on the same day show nothing.
                        AppCoreIml.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                long lastTime = DBAction.getInstance().lastShowShareDialogTime();
                                // With a stored time of 0, the date is in 1970, which is not
                                // today, so the dialog shows.
                                if (!isToday(lastTime)) {
                                    DBAction.getInstance().insertShareTime();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (warningDialogFragment != null) {
                                                warningDialogFragment.show(getSupportFragmentManager(), "share_nitify_tp");
                                            }
                                        }
                                    });

                                }
                            }
                        }, 1);
                    }

                }
            }
        });

        //首次启动页面
        Intent intent = getIntent();
        // An explicit extra replaces the default start page; without the extra, 2 stays.
        if (intent != null && intent.hasExtra(DEF_START_FG)) {
            defaultStartPage = intent.getIntExtra(DEF_START_FG, 2);
        }

        // Sets up the drawer first. initRight then registers the fragments and posts the start
        // action.
        initLeft();
        initRight();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // If the new intent has no extra, defaultStartPage keeps its earlier value, and that page
        // is shown again.
        super.onNewIntent(intent);
        //首次启动页面
        if (intent != null && intent.hasExtra(DEF_START_FG)) {
            defaultStartPage = intent.getIntExtra(DEF_START_FG, 2);
        }
        if (homeActionViewModel != null) {
            homeActionViewModel.action(defaultStartPage);
        } else {
            showPage(defaultStartPage);
        }
    }

    /**
     * Action map: 0 opens the drawer, 1 closes it, 2/12 live, 3/13 playback, 11 VR, 4 device
     * manager, 5/10 gallery, 6 message, 7 cloud, 8 device config, 9 user. Any other number does
     * nothing.
     */
    private void showPage(int action) {
        if (action == 1) {
            if (mDrawerLayout != null)
                mDrawerLayout.closeDrawer(GravityCompat.START, true);
        } else if (action == 0) {
            if (mDrawerLayout != null)
                mDrawerLayout.openDrawer(GravityCompat.START, true);
        } else if (action == 2 || action == 12) {
            setStatusBarTextColor(false);
            statusViewInMain.setBackgroundResource(R.drawable.home_title);
            // 12 shows the same live page as 2, but with PLAY_SWITCH_PARAMS set to true.
            if (action == 12) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(PLAY_SWITCH_PARAMS, true);
                showFragment(LIVE_FRAGMENT, bundle);
            } else {
                showFragment(LIVE_FRAGMENT);
            }
        } else if (action == 3 || action == 13) {
            setStatusBarTextColor(false);
            statusViewInMain.setBackgroundResource(R.drawable.home_title);
            if (action == 13) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(PLAY_SWITCH_PARAMS, true);
                showFragment(PLAYBACK_FRAGMENT, bundle);
            } else {
                showFragment(PLAYBACK_FRAGMENT);
            }
        } else if (action == 11) {
            setStatusBarTextColor(false);
            statusViewInMain.setBackgroundResource(R.drawable.home_title);
            // With empty params nothing changes. Clearing the field before showing means a
            // repeated 11 without new params is ignored.
            if (!TextUtils.isEmpty(startVRParams)) {
                String param = startVRParams;
                startVRParams = "";
                Bundle bundle = new Bundle();
                bundle.putString(VR_START_PARAMS, param);
                showFragment(VR_FRAGMENT, bundle);
            }
        } else if (action == 4) {
            setStatusBarTextColor(true);
            statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            showFragment(DEVICE_MANAGER_FRAGMENT);
        } else if (action == 5 || action == 10) {
            setStatusBarTextColor(true);
            statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            // Action 10 passes show_k set to video_ga to the gallery. Action 5 passes no bundle.
            if (action == 10) {
                Bundle bundle = new Bundle();
                bundle.putString("show_k","video_ga");
                showFragment(GALLERY_FRAGMENT,bundle);
            } else {
                showFragment(GALLERY_FRAGMENT);
            }
        } else if (action == 6) {
            // Actions 6, 7 and 8 require login. Otherwise LoginActivity opens, and the current
            // page and status bar stay as they are.
            if (!isLogin()) {
                 LoginActivity.start(this);
                 return;
            }
            setStatusBarTextColor(true);
            statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            showFragment(MESSAGE_FRAGMENT);
        } else if (action == 7) {
            if (!isLogin()) {
                LoginActivity.start(this);
                return;
            }
            setStatusBarTextColor(true);
            statusViewInMain.setBackgroundResource(R.color.color_ddecff);
            showFragment(CLOUD_FRAGMENT);
        } else if (action == 8) {
            if (!isLogin()) {
                LoginActivity.start(this);
                return;
            }
            setStatusBarTextColor(true);
            statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            showFragment(DEVICE_CONFIG_FRAGMENT);
        } else if (action == 9) {
            setStatusBarTextColor(true);
            statusViewInMain.setBackgroundResource(R.color.homeUserBackground);
            showFragment(USER_FRAGMENT);
        }
    }

    @Override
    public void onUpgrade() {
        startGooglePlay();
    }


    /**
     * Targets the Play Store package first. If startActivity throws, for example when that package
     * is absent, the same URL opens with no package set.
     */
    private void startGooglePlay() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Intent loadBrower = new Intent("android.intent.action.VIEW");
            loadBrower.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(loadBrower);

        }
    }

    /**
     * 一天之内是否显示过弹框
     * 是否是同一天
     */
    private boolean isToday(long dateTimeMills) {
        // Compares year, month and day in the default time zone. Example: 23:59 and 00:01 on the
        // next day are not the same day.
        long now = System.currentTimeMillis();
        Calendar nowCalendar = java.util.Calendar.getInstance();
        nowCalendar.setTimeInMillis(now);

        Calendar targetCalendar = java.util.Calendar.getInstance();
        targetCalendar.setTimeInMillis(dateTimeMills);

        int targetYear = targetCalendar.get(java.util.Calendar.YEAR);
        int targetMon = targetCalendar.get(java.util.Calendar.MONTH);
        int targetDay = targetCalendar.get(java.util.Calendar.DAY_OF_MONTH);

        int nowYear = nowCalendar.get(java.util.Calendar.YEAR);
        int nowMon = nowCalendar.get(java.util.Calendar.MONTH);
        int nowDay = nowCalendar.get(java.util.Calendar.DAY_OF_MONTH);

        return (nowYear == targetYear) && (nowMon == targetMon) && (nowDay == targetDay);
    }


    private boolean isLogin() {
        // A null ViewModel or a null login value both count as not logged in.
        return loginViewModel != null && loginViewModel.getLoginResult().getValue() != null ? loginViewModel.getLoginResult().getValue() : false;
    }



    private void initLeft() {
        mDrawerLayout = findViewById(R.id.drawerlayout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // 获取主布局
                View main = mDrawerLayout.getChildAt(0);
                // At slideOffset 0, main scale is 1.0, drawer scale 0.7 and alpha 0.6. At 1, main
                // scale is 0.8, drawer scale 1.0 and alpha 1.0.
                float scale =   0.8f + (1 - slideOffset) * 0.2f;
                float scale2 =  1 - 0.3f * (1 - slideOffset);
                ViewHelper.setScaleX(drawerView, scale2);
                ViewHelper.setScaleY(drawerView, scale2);
                ViewHelper.setAlpha(drawerView,0.6f + 0.4f * slideOffset);
                // 获取菜单的宽度
                int width = drawerView.getMeasuredWidth();
                // Shifts the main content by the drawer width times the offset, negated for
                // right-to-left layouts.
                ViewHelper.setTranslationX(main, width * slideOffset * (ViewCompat.getLayoutDirection(drawerView) == ViewCompat.LAYOUT_DIRECTION_RTL ? -1 : 1));
                // Pivot at the left-center, so the main content shrinks toward its left edge.
                ViewHelper.setPivotX(main,0);
                ViewHelper.setPivotY(main,main.getMeasuredHeight()/2);

                main.invalidate();
                ViewHelper.setScaleX(main, scale);
                ViewHelper.setScaleY(main, scale);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Orientation tracking stops while the drawer is open. On close it restarts only
                // for the live, playback or VR pages.
                ScreenOrientationUtil.getInstance().stop();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                String curFraKey = getFragmentLayout().getCurrentFragmentKEY();
                if (LIVE_FRAGMENT.equals(curFraKey) || PLAYBACK_FRAGMENT.equals(curFraKey) || VR_FRAGMENT.equals(curFraKey)) {
                    ScreenOrientationUtil.getInstance().start(MainActivity.this);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    //fragmentManage
    private void initRight() {
        //fragment
        getFragmentLayout().defineFragment(LIVE_FRAGMENT, HomeLiveFragment.class);
        getFragmentLayout().defineFragment(PLAYBACK_FRAGMENT, HomePlaybackFragment.class);
        getFragmentLayout().defineFragment(VR_FRAGMENT, HomeVRFragment.class);
        getFragmentLayout().defineFragment(DEVICE_MANAGER_FRAGMENT, HomeDeviceManagerFragment.class);
        getFragmentLayout().defineFragment(GALLERY_FRAGMENT, HomeGalleryFragment.class);
        getFragmentLayout().defineFragment(MESSAGE_FRAGMENT, HomeMessageFragment.class);
        getFragmentLayout().defineFragment(CLOUD_FRAGMENT, HomeCloudFragment.class);
        getFragmentLayout().defineFragment(DEVICE_CONFIG_FRAGMENT, HomeDeviceConfigFragment.class);
        getFragmentLayout().defineFragment(USER_FRAGMENT, HomeUserFragment.class);

        // Posts the start page; showPage handles it once the observer is active.
        homeActionViewModel.action(defaultStartPage);
    }


    private void showFragment(String key) {
        showFragment(key,null);
    }

    private void showFragment(String key, Bundle bundle) {
        // Orientation tracking runs only on video pages and stops on every other page.
        if (LIVE_FRAGMENT.equals(key) || PLAYBACK_FRAGMENT.equals(key) || VR_FRAGMENT.equals(key)) {
            ScreenOrientationUtil.getInstance().start(this);
        } else {
            ScreenOrientationUtil.getInstance().stop();
        }
        // The user page locks the drawer closed. Leaving it unlocks the drawer only if it was
        // locked closed, so other lock modes are kept.
        if (USER_FRAGMENT.equals(key)) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (mDrawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (bundle != null) {
            getFragmentLayout().showFragment(key,bundle);
        } else {
            getFragmentLayout().showFragment(key);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores orientation tracking for video pages, unless the drawer is open, which matches
        // onDrawerOpened.
        String curFraKey = getFragmentLayout().getCurrentFragmentKEY();
        if (LIVE_FRAGMENT.equals(curFraKey) || PLAYBACK_FRAGMENT.equals(curFraKey) || VR_FRAGMENT.equals(curFraKey)) {
            if (!mDrawerLayout.isOpen()) {
                ScreenOrientationUtil.getInstance().start(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tracking stops on every pause; onResume decides whether to restart it.
        ScreenOrientationUtil.getInstance().stop();
    }



    @Override
    public int defineFragmentLayoutID(String key) {
        // Every fragment key uses the same container.
        return R.id.fg_content;
    }

    private void setStatusView() {
        statusViewInMain = findViewById(R.id.status_view_hint);
        int statusHeight = getStatusBarHeight();
        // 版本小于4.4时隐藏状态栏占位
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            statusViewInMain.setVisibility(View.GONE);
        } else {
            statusViewInMain.setBackgroundResource(R.color.homeTitleStart);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statusViewInMain.getLayoutParams();
            layoutParams.height = statusHeight;
            statusViewInMain.setLayoutParams(layoutParams);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the system status_bar_height dimension and returns 0 if it is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        String fragTag = getFragmentLayout().getCurrentFragmentKEY();
        // Back on the VR page returns to the live page (action 2) instead of counting toward exit.
        if (TextUtils.equals(VR_FRAGMENT,fragTag)) {
            homeActionViewModel.action(2);
            return;
        }
        // Example: a press at t shows the toast; another at t+1500 ms finishes all activities and
        // ends the process, but one at t+2500 ms only shows the toast again.
        if ((System.currentTimeMillis()-lastPressBackTime) > 2000) {
            Toast.makeText(this,getString(R.string.twopress),Toast.LENGTH_LONG).show();
            lastPressBackTime = System.currentTimeMillis();
        } else {
            AppCoreIml.getInstance().finishAllActivity();
            System.exit(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the placeholder, unlocks the drawer and shows the system UI. Landscape
        // hides the placeholder, locks the drawer closed and hides the system UI. The touch and
        // focus flags are reset for the new orientation.
        orientationInMain = newConfig.orientation;
        isScreenTouchEventRun = false;
        lastWindowFocusChangedValue = true;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            animationShowView(statusViewInMain);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            showSystemUI();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            animationDismissView(statusViewInMain);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            hideSystemUI();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (orientationInMain == Configuration.ORIENTATION_LANDSCAPE) {
            // Focus regained in landscape hides the system UI after 10 s, unless a touch is in
            // progress then or the orientation has changed.
            if (!lastWindowFocusChangedValue && hasFocus) {
                mDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isScreenTouchEventRun && orientationInMain == Configuration.ORIENTATION_LANDSCAPE)
                          hideSystemUI();
                    }
                },10000L);
            }
        }
        lastWindowFocusChangedValue = hasFocus;
        KLog.d("debug " +" full screen " + "onWindowFocusChanged hasFocus = " + hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event in landscape marks a touch in progress. ACTION_UP clears it and schedules a
        // hide 10 s later. Earlier posts are not removed, so each runs on its own schedule.
        if (orientationInMain == Configuration.ORIENTATION_LANDSCAPE) {
            isScreenTouchEventRun = true;
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                isScreenTouchEventRun = false;
                mDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(orientationInMain == Configuration.ORIENTATION_LANDSCAPE)
                            hideSystemUI();
                    }
                },10000L);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to EasyPermissions so that its permission callbacks run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
