/*
 * Runs the live-view screen around the player view from BasePlayFragment. It finds the controls of
 * both the portrait and the landscape layout and enables or disables each one from device
 * attributes, config flags and the player's state bits. Taps either send numbered actions to
 * getHsMediaPlayerView() or the home action view model, or build JSON requests that go through
 * deviceConfig. The replies come back through the two LiveData observers registered in
 * onViewCreated; these re-parse the config, refresh the preset and cruise lists, and request fresh
 * data after a successful setting. Shared state such as isWaitSettingBack, updatePtzUrl,
 * currentSetPosition and the page counters ties each request to its reply. initView must run
 * before setTalk, defaultSetting and cruiseView, because all three use the views it looks up.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.common.appview.swipemenu.SwipeMenuLayout;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ChooseTalkDeviceDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.CruiseManagerDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ImageConfigDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.TalkDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.ChooseDeviceToPlayActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.ShareMenuActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NVRChannelDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NVRDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewChannelConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewNvrConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.lsbtvapp.view.CustomDispatchMotionEventLinearLayout;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.lsbtvapp.view.HandleView;
import com.fenlenia.lsplat.lsbtvapp.view.LiveHorizontalScrollView;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.PtzCruise;
import com.fenlenia.lsplat.work.data.model.PtzPreset;
import com.talroria.appbaselib.log.KLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds the views of both orientations at the same time. isPortrait decides which set the talk
 * animation, the talk dialog and the choose-talk dialog act on, while most enable and disable
 * calls update the portrait and landscape copies together.
 */
public class HomeLiveFragment extends BasePlayFragment {

    /**
     * Root layout that reports touches to the fragment. The landscape dispatch and intercept
     * listeners are attached when the screen turns to landscape, and the dispatch listener is
     * removed again on return to portrait.
     */
    private CustomDispatchMotionEventLinearLayout rootView;

    private CustomTitleView customTitleView;

    private View startVRView;

    private View videoSettingsView;

    /**
     * 历史
     */
    private View playbackView;

    private View ptzCtrlView;

    /**
     * Declared as a plain View but cast to LiveHorizontalScrollView where its scroll listener is
     * set. Its scroll position drives menuProgressBar.
     */
    private View bottomPlayMenuHorizontalScrollView;

    /**
     * Scroll indicator with a range of 0 to 100. It rests at 50 while the menu is scrolled to the
     * start and whenever the percentage cannot be computed.
     */
    private ProgressBar menuProgressBar;

    private AppCompatTextView ptzView;

    /**
     * 云存储
     */
    private View cloudView;
    private View deviceSettingsView;
    private ImageView talkImageView;

    private ImageView ptzLandscapeView;

    private View ptzCtrlLandscapeView;

    private ImageView talkLandscapeImageView;

    private View shareDeviceView;

    private View screenshotLandView;
    private ImageView recordLandView;
    private ImageView voiceImageLandView;
    private TextView streamTextLandView;

    private View portraitLayoutView;
    private View landscapeLayoutView;


    private View portraitMainMenuView;


    private View talkAnimView;

    private View talkAnimLandscapeView;

    private View callAlarmView;

    private View callAlarmLandscapeView;

    /**
     * 播放界面内的默认菜单
     */
    private View bottomMainMenuLayoutView;

    private View bottomPtzBackLayoutView;

    private View bottomPtzMenuLayoutView;

    private View bottomPtzMenuPTZView;

    private View bottomPtzMenuPTZPresetView;

    private View bottomPtzMenuPTZCruiseView;


    private View landscapeMainMenuLayoutView;

    private View landscapeScreenSwitchLayoutView;

    /**
     * 横屏返回按钮，切回竖屏
     */
    private View landscapeBackView;

    private View ptzLargeView;

    private View ptzSmallView;

    private View ptzLargeLandscapeView;

    private View ptzSmallLandscapeView;

    private View ptzLargeRightView;

    private View ptzSmallRightView;

    private HandleView ptzHandleView;

    private HandleView ptzLandscapeHandleView;


    private View ptzLargeRightLandscapeView;

    private View ptzSmallRightLandscapeView;

    /**
     * Updated only in onConfigurationChanged. It starts as true, so portrait views are used until
     * a landscape configuration arrives.
     */
    private boolean isPortrait = true;

    /**
     * 是否正在长按对讲按钮
     */
    private boolean isLongPressTalk = false;

    /**
     * True after the choose-talk dialog has been shown for this press. While it is set, releasing
     * a long-pressed talk button does not send the stop action; that talk is then ended from the
     * dialog or from the overlay close button.
     */
    private boolean isNvrChooseTalkType = false;

    /**
     * 横屏界面是否正在触摸操作
     */
    private boolean isLandscapeAction = false;

    /**
     * Set just before each record-audio permission request and cleared on the next
     * hasPermissionCanToDo. This makes only that call start talk, not calls that follow other
     * permission requests.
     */
    private boolean isRequestRecordAudioPermission = false;

    /**
     * Set by the video settings button. The config observer shows the image dialog when an
     * image-param reply arrives and then clears the flag, so the dialog opens at most once per tap
     * through that path.
     */
    private boolean isShouldShowImageDialog = false;

    /**
     * NVR 对讲弹窗
     * */
    private View nvrTalkView;
    private View nvrTalkBgView;
    private View nvrTalkCloseView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view inflated here has no parent and is the one returned; the base call is made for
        // its side effects only. The order of the calls matters: setTalk attaches listeners to the
        // talk buttons found by initView, defaultSetting returns early while ptzView is still
        // null, and cruiseView needs the recycler and the stop view.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home_live, null, false);
        initPlayView(view);
        initView(view);
        setTalk();
        defaultSetting(false);
        // 初始化云台预置位和巡航列表
        cruiseView(view);
        return view;
    }

    @Override
    public void defaultSetting(boolean status) {
        super.defaultSetting(status);
        // ptzView is null until initView has run, and every other field used below is assigned at
        // the same time, so this one check guards them all.
        if (ptzView == null) {
            return;
        }
        if (isLocalMode()) {
            status = false;
        }
        setImageLevel(ptzView, 1);
        ptzView.setEnabled(status);
        ptzLandscapeView.setImageLevel(1);
        ptzLandscapeView.setEnabled(status);
        talkImageView.setImageLevel(1);
        talkImageView.setEnabled(status);

        talkLandscapeImageView.setImageLevel(1);
        talkLandscapeImageView.setEnabled(status);
        deviceSettingsView.setEnabled(status);
        if (!status) {
            callAlarmView.setEnabled(status);
            callAlarmLandscapeView.setEnabled(status);
            videoSettingsView.setEnabled(status);
            cloudView.setEnabled(status);
            shareDeviceView.setEnabled(status);
        }
        // Hides any talk animation still showing in either orientation whenever the controls are
        // disabled.
        if (!status) {
            talkAnimView.setVisibility(View.GONE);
            talkAnimLandscapeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        // Cleared on every call, so the choice made for a previous press cannot suppress the
        // stop-talk action on the next long-press release.
        isNvrChooseTalkType = false;
        int deviceType = 0;
        if (isRequestRecordAudioPermission) {
            isRequestRecordAudioPermission = false;
            if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.RECORD_AUDIO)) {
                DeviceItem deviceItem = getCurrentDevice();
                if (deviceItem != null && deviceItem.getDeviceType() == 3) {
                    if (isIotDevice()) {
                        String itc = deviceItem.queryDeviceAttr(7);
                        if (!TextUtils.isEmpty(itc)) {
                            try {
                                JSONObject itcObj = new JSONObject(itc);
                                if (itcObj.has("itc") && itcObj.optInt("itc") == 1)
                                    deviceType = 1;
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        deviceType = 1;
                    }
                }
                if (deviceType != 0) {
                    isNvrChooseTalkType = true;
                    // The dialog and its listener are created once and then reused. The NVR choice
                    // sends action 11 with 1, the other choice sends action 6 with 1, and both
                    // show loading until onPlayerStateChange sees a talk bit and hides it.
                    if (chooseTalkDeviceDialogFragment == null) {
                        chooseTalkDeviceDialogFragment = new ChooseTalkDeviceDialogFragment();
                        chooseTalkDeviceDialogFragment.setListener(new ChooseTalkDeviceDialogFragment.ChooseTalkDeviceListener() {
                            @Override
                            public void onChooseType(boolean isNVR) {
                                showLoading();
                                if (isNVR) {
                                    getHsMediaPlayerView().action(11, 1);
                                } else {
                                    getHsMediaPlayerView().action(6, 1);
                                }
                            }
                        });
                    }
                    // The dialog is centered in landscape. onConfigurationChanged dismisses it on
                    // every rotation, so this position always matches the orientation in which it
                    // is shown.
                    chooseTalkDeviceDialogFragment.setCenter(!isPortrait);
                    chooseTalkDeviceDialogFragment.show(getChildFragmentManager(), "choose_talk");
                } else {
                    // No choice is needed here, so talk starts at once with action 6 and argument
                    // 1. The matching stop is action 6 with 0, sent on release, on pause and by
                    // the close buttons.
                    showLoading();
                    getHsMediaPlayerView().action(6, 1);
                }
            }
        }
    }

    private ImageConfigDialogFragment imageConfigDialogFragment;

    private ChooseTalkDeviceDialogFragment chooseTalkDeviceDialogFragment;

    /**
     * One touch listener, shared by both talk buttons, feeds a gesture detector. A long press
     * starts push-to-talk and plays the microphone animation. A confirmed single tap on a device
     * of type 3 only asks for the permission. Lifting or cancelling the finger after a long press
     * stops talk and resumes orientation listening.
     */
    private void setTalk() {
        GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Orientation listening stays paused from this point until the finger is lifted,
                // where the touch listener calls start again.
                ScreenOrientationUtil.getInstance().stopListening();
                isLongPressTalk = true;
                isRequestRecordAudioPermission = true;
                // isRequestRecordAudioPermission, set just above, lets hasPermissionCanToDo start
                // talk when it runs after this request.
                requestPermissionsIml(Manifest.permission.RECORD_AUDIO
                        , getString(R.string.voice_permi));
                if (isPortrait)
                    talkImageView.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.talk_mic_set));
                else {
                    talkLandscapeImageView.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.talk_mic_set));
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                DeviceItem deviceItem = getCurrentDevice();
                // Devices of other types fall back to the default handler, so for them a plain tap
                // on the talk button starts nothing.
                if (deviceItem == null || deviceItem.getDeviceType() != 3) {
                    return super.onSingleTapConfirmed(e);
                }
                // A tap does not set isLongPressTalk, so the release branch of the touch listener
                // leaves this talk running. For type 3 it is closed through the talk dialog or the
                // overlay close button.
                ScreenOrientationUtil.getInstance().stopListening();
                isRequestRecordAudioPermission = true;
                requestPermissionsIml(Manifest.permission.RECORD_AUDIO
                        , getString(R.string.voice_permi));
                return true;
            }

            private void toOpenTalk() {
            }
        });
        gestureDetectorCompat.setIsLongpressEnabled(true);
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the end of a long press stops talk here. The check runs before the event is
                // handed to the detector, so the release is handled even though the detector
                // consumes it.
                if ((event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) && isLongPressTalk) {
                    KLog.d("debug GestureDetectorCompat onLongPress UP");
                    isLongPressTalk = false;
                    if (!isNvrChooseTalkType)
                        getHsMediaPlayerView().action(6, 0);
                    dismissLoading();
                    // Cancels the microphone animation started in onLongPress on whichever button
                    // was held, since v is the touched view.
                    if (v.getAnimation() != null) {
                        v.getAnimation().cancel();
                        v.clearAnimation();
                    }
                    ScreenOrientationUtil.getInstance().start(requireActivity());
                }

                // Every event is passed on, so the detector can see the down, long-press and tap
                // sequence it needs.
                return gestureDetectorCompat.onTouchEvent(event);
            }
        };
        talkImageView.setOnTouchListener(onTouchListener);
        talkLandscapeImageView.setOnTouchListener(onTouchListener);
    }

    /**
     * Looks up every control of both layouts and attaches its handler. Many groups are guarded by
     * one null check on a single member, so the views in such a group have to exist together in
     * the layout.
     */
    public void initView(View rootView) {
        this.rootView = rootView.findViewById(R.id.live_root_view);


        customTitleView = rootView.findViewById(R.id.title_view);
        startVRView = rootView.findViewById(R.id.vr_start);
        // The VR entry starts hidden. checkImageSettingEnable shows it only when device attribute
        // 9 equals "1".
        if (startVRView != null) {
            startVRView.setVisibility(View.GONE);
            startVRView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceItem deviceItem = getCurrentDevice();
                    if (deviceItem != null) {
                        ((MainActivity)requireActivity()).setStartVRParams(deviceItem.deviceTagMark());
                    }
                    getHomeActionViewModel().action(11);
                }
            });
        }
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActionViewModel().action(0);
            }
        });
        customTitleView.getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching device first closes the running actions and stops local play data,
                // then sends action 12. The device picker opens after a fixed 1000 ms delay, with
                // loading shown in between. Integer.MAX_VALUE is passed here, while
                // toChooseDeviceForPlay passes 1.
                closeAllActionWhenPlaying();
                setShouldLoadLocalPlayData(false);
                getHsMediaPlayerView().action(12, 1);
                showLoading();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ChooseDeviceToPlayActivity.startLive(requireContext()
                                , Integer.MAX_VALUE);
                    }
                }, 1000);
            }
        });
        customTitleView.getRightPlayRemind().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActionViewModel().action(6);
            }
        });
        portraitMainMenuView = rootView.findViewById(R.id.main_menu);

        playbackView = rootView.findViewById(R.id.playback);
        ptzView = rootView.findViewById(R.id.ptz_action);
        cloudView = rootView.findViewById(R.id.cloud);
        talkImageView = rootView.findViewById(R.id.talk);
        talkAnimView = rootView.findViewById(R.id.talk_anim);
        callAlarmView = rootView.findViewById(R.id.alarm);
        deviceSettingsView = rootView.findViewById(R.id.settings);
        videoSettingsView = rootView.findViewById(R.id.video_settings);
        shareDeviceView = rootView.findViewById(R.id.share);

        callAlarmLandscapeView = rootView.findViewById(R.id.landscape_call_alarm);
        ptzLandscapeView = rootView.findViewById(R.id.landscape_ptz);
        ptzCtrlLandscapeView = rootView.findViewById(R.id.landscape_ptz_ctrl_layout);
        talkLandscapeImageView = rootView.findViewById(R.id.landscape_talk);
        talkAnimLandscapeView = rootView.findViewById(R.id.land_talk_anim);
        ptzCtrlView = rootView.findViewById(R.id.ptz_ctrl_layout);
        screenshotLandView = rootView.findViewById(R.id.landscape_screenshot);
        recordLandView = rootView.findViewById(R.id.landscape_recording);
        voiceImageLandView = rootView.findViewById(R.id.landscape_voice);
        streamTextLandView = rootView.findViewById(R.id.landscape_stream_switch);
        portraitLayoutView = rootView.findViewById(R.id.portrait_menu);
        landscapeLayoutView = rootView.findViewById(R.id.landscape_menu);
        landscapeScreenSwitchLayoutView = rootView.findViewById(R.id.land_screen_switch_menu);
        landscapeMainMenuLayoutView = rootView.findViewById(R.id.land_main_menu);
        nvrTalkView = rootView.findViewById(R.id.talk_anim_nvr);
        nvrTalkBgView = rootView.findViewById(R.id.nvr_talk_bg);
        nvrTalkCloseView = rootView.findViewById(R.id.close_nvr_talk);
        bottomMainMenuLayoutView = rootView.findViewById(R.id.default_menu);
        bottomPtzBackLayoutView = rootView.findViewById(R.id.ptz_back);
        bottomPtzMenuLayoutView = rootView.findViewById(R.id.ptz_menu);
        bottomPtzMenuPTZView = rootView.findViewById(R.id.ptz_menu_ptz);
        bottomPtzMenuPTZPresetView = rootView.findViewById(R.id.ptz_preset);
        bottomPtzMenuPTZCruiseView = rootView.findViewById(R.id.ptz_cruise);
        ptzHandleView = rootView.findViewById(R.id.ptz_ctrl_handle_def);
        ptzLandscapeHandleView = rootView.findViewById(R.id.land_ptz_ctrl_handle);

        ptzLargeView = rootView.findViewById(R.id.ptz_large_def);
        ptzSmallView = rootView.findViewById(R.id.ptz_small_def);
        ptzLargeLandscapeView = rootView.findViewById(R.id.ptz_large);
        ptzSmallLandscapeView = rootView.findViewById(R.id.ptz_small);

        ptzLargeRightView = rootView.findViewById(R.id.ptz_menu3_def);
        ptzSmallRightView = rootView.findViewById(R.id.ptz_menu4_def);

        ptzLargeRightLandscapeView = rootView.findViewById(R.id.ptz_menu3);
        ptzSmallRightLandscapeView = rootView.findViewById(R.id.ptz_menu4);
        if (nvrTalkCloseView != null) {
            nvrTalkCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoading();
                    getHsMediaPlayerView().action(6, 0);
                    getHsMediaPlayerView().action(11, 0);
                    animationDismissView(nvrTalkView);
                    animationDismissView(nvrTalkBgView);
                    animationDismissView(nvrTalkCloseView);
                }
            });
        }

        // The right-side ptz menu items start disabled in both orientations, and nothing in this
        // class enables them again.
        if (ptzLargeRightView != null) {
            ptzLargeRightView.setEnabled(false);
            ptzSmallRightView.setEnabled(false);

            ptzLargeRightLandscapeView.setEnabled(false);
            ptzSmallRightLandscapeView.setEnabled(false);
        }


        // The preset and cruise tabs start disabled. checkImageSettingEnable, the config observer
        // and handlePtzDataResponse enable them later from config flags 1073741842 and 1073741843.
        if (bottomPtzMenuPTZPresetView != null) {
            bottomPtzMenuPTZPresetView.setEnabled(false);
            bottomPtzMenuPTZCruiseView.setEnabled(false);
            // The three tabs act as a radio group through their activated state. The plain ptz tab
            // goes back to the direction pad and clears the preset and cruise cache.
            bottomPtzMenuPTZView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPtzMenuPTZView.setActivated(true);
                    bottomPtzMenuPTZPresetView.setActivated(false);
                    bottomPtzMenuPTZCruiseView.setActivated(false);
                    hidePtzCruiseAndPreset();
                }
            });
            bottomPtzMenuPTZPresetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPtzMenuPTZView.setActivated(false);
                    bottomPtzMenuPTZPresetView.setActivated(true);
                    bottomPtzMenuPTZCruiseView.setActivated(false);
                    // The order matters: isShowPtzCruise has to be false before
                    // showPtzCruiseAndPreset picks the preset adapter, and before the scroll
                    // listener, which pages only presets. Page 0 also clears the cached presets in
                    // requestPtzPreset.
                    currentPtzPresetPage = 0;
                    isRequestPtzCruise = false;
                    isShowPtzCruise = false;
                    showPtzCruiseAndPreset();
                    showLoading();
                    requestPtzPreset(currentPtzPresetPage);

                }
            });
            bottomPtzMenuPTZCruiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored while a cruise sweep is still running, so a second tap cannot start
                    // a second chain of cruiseIdx requests. The sweep starts at index 0, and
                    // handlePtzDataResponse requests the next index after each reply.
                    if (isRequestPtzCruiseing) {
                        return;
                    }
                    bottomPtzMenuPTZView.setActivated(false);
                    bottomPtzMenuPTZPresetView.setActivated(false);
                    bottomPtzMenuPTZCruiseView.setActivated(true);
                    currentPtzCruiseSize = 0;
                    isRequestPtzCruise = true;
                    isShowPtzCruise = true;
                    showPtzCruiseAndPreset();
                    showLoading();
                    requestPtzCruise(currentPtzCruiseSize);
                }
            });
        }

        // Pressing sends a start code and releasing sends a stop code: ptzActionCode(n, 0) on
        // ACTION_DOWN and ptzActionCode(n, 1) on ACTION_UP, with n equal to 0 for the large
        // buttons and 1 for the small ones. Returning false lets the view's own touch handling
        // continue.
        View.OnTouchListener largePtzTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(0, 0));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(0, 1));
                }
                return false;
            }
        };
        View.OnTouchListener smallPtzTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(1, 0));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(1, 1));
                }
                return false;
            }
        };

        if (ptzLargeView != null) {
            ptzLargeView.setOnTouchListener(largePtzTouchListener);
            ptzLargeLandscapeView.setOnTouchListener(largePtzTouchListener);
            ptzSmallView.setOnTouchListener(smallPtzTouchListener);
            ptzSmallLandscapeView.setOnTouchListener(smallPtzTouchListener);
        }

        // Shared by both alarm buttons. It acts only when sub-menu -2147483541 is allowed: it
        // sends an empty setting for it and sets isWaitSettingBack so the setting observer takes
        // the reply. Loading is hidden after 3000 ms even if no reply arrives.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceItem deviceItem = getCurrentDevice();
                if (deviceItem != null) {
                    IDeviceConfig deviceConfig = deviceItem.getDeviceConfig();
                    if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483541))) {
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483541, "");
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        }, 3000);
                    }
                }
            }
        };
        if (callAlarmView != null) {
            callAlarmView.setOnClickListener(onClickListener);
            callAlarmLandscapeView.setOnClickListener(onClickListener);
        }

        if (videoSettingsView != null) {
            // Fetches the full config when flag 1073741825 is not yet available, and always asks
            // for image-param. If flag 1073741830 is already on, the dialog is filled and shown at
            // once. Otherwise the config observer shows it when the image-param reply arrives,
            // because isShouldShowImageDialog is set in both cases.
            videoSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceItem deviceItem = getCurrentDevice();
                    if (deviceItem != null) {
                        deviceConfig = deviceItem.getDeviceConfig();
                        if (deviceConfig != null) {
                            showLoading();
                            if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                                deviceConfig.refresh();
                            }
                            deviceConfig.refresh("/api/image/image-param");
                            if (imageConfigDialogFragment == null) {
                                imageConfigDialogFragment = new ImageConfigDialogFragment();
                                imageConfigDialogFragment.setListener(new ImageConfigDialogFragment.ImageConfigListener() {
                                    @Override
                                    public void onValue(int pos, int value) {
                                        // Maps dialog rows 0 to 3 onto the same four sub-attribute
                                        // keys, in the same order, that setImageValue reads back.
                                        // For example, pos 2 writes the value to -2147483612. A
                                        // setting on -2147483622 with an empty value follows, and
                                        // its reply goes to the setting observer through
                                        // isWaitSettingBack.
                                        final int[] arrs = new int[]{
                                                -2147483614
                                                , -2147483613
                                                , -2147483612
                                                , -2147483611
                                        };
                                        deviceConfig.setting(arrs[pos], String.valueOf(value));
                                        showLoading();
                                        isWaitSettingBack = true;
                                        deviceConfig.setting(-2147483622, "");
                                    }

                                    @Override
                                    public void resetToDefault() {
                                        showLoading();
                                        isWaitSettingBack = true;
                                        // Resetting sends "get_default" to the same key used after
                                        // each value change. The setting observer then refreshes
                                        // image-param so the dialog picks up the new values.
                                        deviceConfig.setting(-2147483622, "get_default");
                                    }
                                });
                            }
                            isShouldShowImageDialog = true;
                            if (isCanShow(deviceConfig.isEnable(1073741830))) {
                                setImageValue();
                                imageConfigDialogFragment.show(getChildFragmentManager(), "set_image");
                            }
                        }
                    }
                }
            });
        }

        if (deviceSettingsView != null) {
            deviceSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes by device type bits. An odd type equal to 1 opens the IPC page. Any
                    // other odd type is a channel, which opens the new channel page when attribute
                    // 7 is present and the older page otherwise. Even types choose between the two
                    // NVR pages by the same attribute-7 test. For example, type 3 with an empty
                    // attribute 7 opens NVRChannelDeviceConfigurationActivity.
                    if (!TextUtils.isEmpty(getDeviceMark())) {
                        int deviceType = getDeviceType();
                        DeviceItem deviceItem = getCurrentDevice();
                        if (deviceItem == null) {
                            return;
                        }
                        if ((deviceType & 1) != 0) {
                            if (deviceType == 1) {
                                IPCDeviceConfigurationActivity.start(requireContext(), deviceItem.deviceTagMark());
                            } else {
                                if (!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
                                    NewChannelConfigActivity.start(requireContext()
                                            , deviceItem.deviceTagMark());
                                } else
                                    NVRChannelDeviceConfigurationActivity.start(requireContext()
                                            , deviceItem.deviceTagMark());
                            }
                        } else {
                            if (!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
                                NewNvrConfigActivity.start(requireContext()
                                        , deviceItem.deviceTagMark());
                            } else
                                NVRDeviceConfigurationActivity.start(requireContext(), deviceItem.deviceTagMark());
                        }
                    }
                }
            });
        }

        if (shareDeviceView != null) {
            shareDeviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(getDeviceMark())) {
                        DeviceItem mDevice = getCurrentDevice();
                        // A missing device, type 1, or an even type shares under the current mark.
                        // For other odd types, such as 3, the device with the same serial number
                        // is looked up in the data cache and its mark is shared, falling back to
                        // the current mark when none is found.
                        if (mDevice == null
                                || mDevice.getDeviceType() == 1 ||
                                (mDevice.getDeviceType() & 1) <= 0) {
                            ShareMenuActivity.start(requireContext(), getDeviceMark());
                            return;
                        }

                        DeviceItem item = AppWorkCore.getInstance()
                                .getDataCache().queryDeviceItemBySerialNumber(mDevice.getSerialNumber());
                        if (item == null) {
                            ShareMenuActivity.start(requireContext(), getDeviceMark());
                            return;
                        }
                        ShareMenuActivity.start(requireContext(), item.deviceTagMark());
                    }
                }
            });
        }

        if (cloudView != null) {
            cloudView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHomeActionViewModel().action(7);
                }
            });
        }

        if (playbackView != null) {
            playbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHomeActionViewModel().action(13);
                }
            });
        }

        bottomPlayMenuHorizontalScrollView = rootView.findViewById(R.id.bottom_menu);
        menuProgressBar = rootView.findViewById(R.id.menu_progress);
        if (menuProgressBar != null) {
            // Starts at the 50 resting value used below for the unscrolled state.
            menuProgressBar.setMax(100);
            menuProgressBar.setProgress(50);
        }
        if (bottomPlayMenuHorizontalScrollView != null) {
            ((LiveHorizontalScrollView) bottomPlayMenuHorizontalScrollView).setListener(new LiveHorizontalScrollView.ScrollChangedListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    // Progress is the right edge of the visible area as a percent of the content
                    // width, where the width is estimated as the child count times the width of
                    // child 1. For example, a view width of 300, scrollX 150 and six children of
                    // 100 give (300+150)*100/600 = 75. A zero-width first child is left out of the
                    // count.
                    int viewWidth = bottomPlayMenuHorizontalScrollView.getWidth();
                    int scrollX = bottomPlayMenuHorizontalScrollView.getScrollX();
                    ViewGroup viewGroup = (ViewGroup) ((LiveHorizontalScrollView) bottomPlayMenuHorizontalScrollView).getChildAt(0);
                    int childSize = viewGroup.getChildCount();
                    if (viewGroup.getChildAt(0).getWidth() == 0) {
                        childSize -= 1;
                    }
                    int childViewWidth = viewGroup.getChildAt(1).getWidth();
                    int totalWidth = childSize * childViewWidth;
                    // A total width of zero makes the integer division throw ArithmeticException,
                    // which the catch turns into the resting value of 50. Scrolling back to 0 also
                    // resets to 50.
                    try {
                        menuProgressBar.setProgress((viewWidth + scrollX) * 100 / totalWidth);
                        if (scrollX == 0) {
                            menuProgressBar.setProgress(50);
                        }
                    } catch (Exception e) {
                        menuProgressBar.setProgress(50);
                    }
                }
            });
        }
        // One listener instance serves both handles, so lastOrientation is shared between them.
        // Each change of direction sends the stop for the old direction before the start for the
        // new one, and a repeated report of the same direction sends nothing. Orientations 1, 3, 4
        // and 2 map to ptzActionCode first arguments 2, 3, 4 and 5. For example, moving from 1 to
        // 3 sends (2,1) and then (3,0).
        HandleView.OnHandleOrientationListener onHandleOrientationListener = new HandleView.OnHandleOrientationListener() {

            private int lastOrientation = 0;

            @Override
            public void onOrientation(int orientation) {
                if (lastOrientation == orientation) {
                    return;
                }
                stopPTZ(lastOrientation);
                lastOrientation = orientation;
                if (orientation == 1) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(2, 0));
                } else if (orientation == 3) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(3, 0));
                } else if (orientation == 4) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(4, 0));
                } else if (orientation == 2) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(5, 0));
                }
            }

            @Override
            public void onTouchUp() {
                // Lifting the finger stops the last direction and resets it to 0. The next
                // orientation therefore always counts as a change, even if it is the same as
                // before.
                stopPTZ(lastOrientation);
                lastOrientation = 0;
            }

            private void stopPTZ(int orientation) {
                if (orientation == 1) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(2, 1));
                } else if (orientation == 3) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(3, 1));
                } else if (orientation == 4) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(4, 1));
                } else if (orientation == 2) {
                    getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(5, 1));
                }
            }
        };

        if (ptzHandleView != null) {
            ptzHandleView.setOnHandleOrientationListener(onHandleOrientationListener);
            ptzLandscapeHandleView.setOnHandleOrientationListener(onHandleOrientationListener);
        }

        if (bottomPtzBackLayoutView != null) {
            // Leaves ptz mode. It allows touches again while loading shows, swaps the ptz menu
            // back for the main menu, re-enables the screen controls and tells the player it is no
            // longer held to one screen. onPlayerStateChange calls performClick on this view, so
            // this handler is also the reset path there.
            bottomPtzBackLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HsBaseActivity) requireActivity()).setCanTouchWhenLoadingShowing(true);
                    animationDismissView(bottomPtzMenuLayoutView);
                    animationDismissView(bottomPtzBackLayoutView);
                    animationShowView(bottomMainMenuLayoutView);
                    animationShowView(stopCruiseView);
                    hidePtzCruiseAndPreset();
                    showMenuActionView.setEnabled(true);
                    playScreenTextView.setEnabled(true);
                    getHsMediaPlayerView().isSetOneScreen(false);
                }
            });
        }


        if (ptzView != null) {
            // Enters ptz mode. Touches are blocked while loading shows, the main menu gives way to
            // the ptz menu and its back button, the plain ptz tab becomes active, and the layout
            // is forced to one screen. When attribute 7 is present, the full config is fetched if
            // flag 1073741825 is missing. The reply passes through handlePtzDataResponse, which
            // sets the preset and cruise tabs from the config flags.
            ptzView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HsBaseActivity) requireActivity()).setCanTouchWhenLoadingShowing(false);
                    animationDismissView(bottomMainMenuLayoutView);
                    animationShowView(bottomPtzMenuLayoutView);
                    animationShowView(bottomPtzBackLayoutView);
                    bottomPtzMenuPTZView.setActivated(true);
                    bottomPtzMenuPTZPresetView.setActivated(false);
                    bottomPtzMenuPTZCruiseView.setActivated(false);
                    hidePtzCruiseAndPreset();
                    setOneScreen(1);
                    getHsMediaPlayerView().isSetOneScreen(true);
                    DeviceItem deviceItem = getCurrentDevice();
                    if (deviceItem != null) {
                        String attr = deviceItem.queryDeviceAttr(7);
                        if (!TextUtils.isEmpty(attr)) {
                            deviceConfig = deviceItem.getDeviceConfig();
                            if (deviceConfig != null) {
                                showLoading();
                                if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                                    deviceConfig.refresh();
                                }
                            }
                        }
                    }
                }
            });
        }

        if (ptzLandscapeView != null) {
            ptzLandscapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In landscape the ptz button only toggles the control panel; the portrait ptz
                    // menu swap is not used there.
                    if (ptzCtrlLandscapeView.getVisibility() == View.VISIBLE) {
                        animationDismissView(ptzCtrlLandscapeView);
                    } else {
                        animationShowView(ptzCtrlLandscapeView);
                    }
                }
            });
        }
        landscapeBackView = rootView.findViewById(R.id.landscape_back);
        landscapeBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the activity for portrait. The layout swap itself happens in
                // onConfigurationChanged when the new configuration arrives.
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    @Override
    public void landscapeShowSwitchScreen() {
        animationDismissView(landscapeMainMenuLayoutView);
        landscapeLayoutView.removeCallbacks(landscapeHideWork);
        animationShowView(landscapeScreenSwitchLayoutView);
    }

    @Override
    public void refreshCurrentDeviceInfo() {
        super.refreshCurrentDeviceInfo();
        if (shareDeviceView == null) {
            return;
        }
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem != null) {
            shareDeviceView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
            cloudView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
            deviceSettingsView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());

            String itc = deviceItem.queryDeviceAttr(7);
            boolean isTalk = true;
            int itcDeviceType = 1;
            if (!TextUtils.isEmpty(itc)) {
                try {
                    JSONObject itcObj = new JSONObject(itc);
                    if (itcObj.has("chitc")) {
                        isTalk = itcObj.optInt("chitc") == 1;
                    }
                    if (itcObj.has("ptz")) {
                        itcDeviceType = itcObj.optInt("ptz");
                    }
                } catch (Exception ignored) {
                }
            }
            setImageLevel(ptzView, 1);
            ptzLandscapeView.setImageLevel(1);
            // A ptz value of 0 disables the ptz buttons. Value 1 enables the large and small
            // buttons and the handles, 2 enables only the large and small buttons, and 3 only the
            // handles. For example, {"ptz":2,"chitc":0} leaves the ptz button and the large and
            // small buttons on, the handles off and talk off.
            ptzView.setEnabled(itcDeviceType == 0 ? false : true);
            ptzLandscapeView.setEnabled(itcDeviceType == 0 ? false : true);

            ptzLargeView.setEnabled(itcDeviceType == 1 || itcDeviceType == 2 ? true : false);
            ptzLargeLandscapeView.setEnabled(itcDeviceType == 1 || itcDeviceType == 2 ? true : false);
            ptzSmallView.setEnabled(itcDeviceType == 1 || itcDeviceType == 2 ? true : false);
            ptzSmallLandscapeView.setEnabled(itcDeviceType == 1 || itcDeviceType == 2 ? true : false);

            ptzHandleView.setEnabled(itcDeviceType == 1 || itcDeviceType == 3 ? true : false);
            ptzLandscapeHandleView.setEnabled(itcDeviceType == 1 || itcDeviceType == 3 ? true : false);


            talkImageView.setImageLevel(1);
            talkLandscapeImageView.setImageLevel(1);
            talkImageView.setEnabled(isTalk);
            talkLandscapeImageView.setEnabled(isTalk);
            checkImageSettingEnable();
        }
    }

    /**
     * A group id of "1" marks a shared device. With no current device the result is false.
     */
    private boolean isShareDevice() {
        DeviceItem deviceItem = getCurrentDevice();
        return deviceItem == null ? false : TextUtils.equals("1", deviceItem.groupId());
    }

    /**
     * Does the same work as refreshCurrentDeviceInfo and adds the VR entry, the preset and cruise
     * tabs, and the alarm and video settings from ma and imgcfg. Both of those default to off when
     * attribute 7 is empty, lacks the key or is not JSON. The shareDeviceView check guards calls
     * made before initView has run.
     */
    public void checkImageSettingEnable() {
        if (shareDeviceView == null) {
            return;
        }
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem != null) {
            if (startVRView != null) {
                if (TextUtils.equals("1", deviceItem.queryDeviceAttr(9))) {
                    startVRView.setVisibility(View.VISIBLE);
                } else {
                    startVRView.setVisibility(View.GONE);
                }
            }
            shareDeviceView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
            cloudView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
            deviceSettingsView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
            // Stores the config in the inherited deviceConfig field. The request methods and both
            // observers also read and replace this field.
            deviceConfig = deviceItem.getDeviceConfig();
            if (deviceConfig != null) {
                KLog.d("debug preset enable = %s", isCanShow(deviceConfig.isEnable(1073741842)));
                bottomPtzMenuPTZPresetView.setEnabled(isCanShow(deviceConfig.isEnable(1073741842)));
                bottomPtzMenuPTZCruiseView.setEnabled(isCanShow(deviceConfig.isEnable(1073741843)));
                String itc = deviceItem.queryDeviceAttr(7);
                boolean isSetting = false;
                boolean isImageDialog = false;
                boolean isTalk = true;
                int itcDeviceType = 1;
                if (!TextUtils.isEmpty(itc)) {
                    try {
                        JSONObject itcObj = new JSONObject(itc);
                        if (itcObj.has("ma")) {
                            isSetting = itcObj.optInt("ma") == 1;
                        }
                        if (itcObj.has("imgcfg")) {
                            isImageDialog = itcObj.optInt("imgcfg") == 1;
                        }
                        if (itcObj.has("chitc")) {
                            isTalk = itcObj.optInt("chitc") == 1;
                        }
                        if (itcObj.has("ptz")) {
                            itcDeviceType = itcObj.optInt("ptz");
                        }
                    } catch (Exception ignored) {
                    }
                }
                setImageLevel(ptzView, 1);
                ptzLandscapeView.setImageLevel(1);
                ptzView.setEnabled(itcDeviceType == 0 ? false : true);
                ptzLandscapeView.setEnabled(itcDeviceType == 0 ? false : true);

                ptzLargeView.setEnabled(itcDeviceType == 1 || itcDeviceType == 2 ? true : false);
                ptzLargeLandscapeView.setEnabled(itcDeviceType == 1 || itcDeviceType == 2 ? true : false);
                ptzSmallView.setEnabled(itcDeviceType == 1 || itcDeviceType == 2 ? true : false);
                ptzSmallLandscapeView.setEnabled(itcDeviceType == 1 || itcDeviceType == 2 ? true : false);

                ptzHandleView.setEnabled(itcDeviceType == 1 || itcDeviceType == 3 ? true : false);
                ptzLandscapeHandleView.setEnabled(itcDeviceType == 1 || itcDeviceType == 3 ? true : false);
                talkImageView.setImageLevel(1);
                talkLandscapeImageView.setImageLevel(1);
                talkImageView.setEnabled(isTalk);
                talkLandscapeImageView.setEnabled(isTalk);
                callAlarmView.setEnabled(isSetting);
                callAlarmLandscapeView.setEnabled(isSetting);
                videoSettingsView.setEnabled(isImageDialog);

            }
        } else {
            // With no device, only share and the VR entry are reset; the other controls keep their
            // last state.
            shareDeviceView.setEnabled(false);
            startVRView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Stops whichever talk is running when the page pauses. Bit 0x20 of the play state is
        // stopped with action 6 and bit 0x80 with action 11. For example, state 0xA0 sends both
        // stops.
        super.onPause();
        // 页面暂停时关闭正在进行的对讲
        int state = getCurrentPlayState();
        if ((state & 0x20) > 0) {
            getHsMediaPlayerView().action(6, 0);
        }
        if ((state & 0x80) > 0) {
            getHsMediaPlayerView().action(11, 0);
        }
    }

    private boolean isTalkDialogShowing = false;

    @Override
    public void onPlayerStateChange(int stateType) {
        // 状态为 0 或带有 1、8 位时，关闭对讲并重置菜单
        if ((stateType == 0 || (stateType & 1) > 0 || (stateType & 8) > 0)
                && ptzView != null) {
            try {
                if (talkDialogFragment != null)
                    talkDialogFragment.dismiss();
            } catch (Exception ignored) {
            }
            if (bottomPtzBackLayoutView != null) {
                // performClick reuses the ptz back handler, so leaving ptz mode always goes
                // through the same steps.
                bottomPtzBackLayoutView.performClick();
            }
            setImageLevel(ptzView, 1);
            ptzView.setEnabled(false);
            ptzLandscapeView.setImageLevel(1);
            ptzLandscapeView.setEnabled(false);
            talkLandscapeImageView.setImageLevel(1);
            talkLandscapeImageView.setEnabled(false);
            talkImageView.setImageLevel(1);
            talkImageView.setEnabled(false);
            callAlarmView.setEnabled(false);
            callAlarmLandscapeView.setEnabled(false);
            deviceSettingsView.setEnabled(true);
            videoSettingsView.setEnabled(false);
            KLog.d("debug video setting onPlayerStateChange status = %s", false);
            shareDeviceView.setEnabled(false);
            startVRView.setVisibility(View.GONE);
        } else {
            if ((stateType & 2) <= 0 && (stateType & 4) > 0) {
                if ((getCurrentPlayState() & 4) == 0) {
                    checkImageSettingEnable();
                }
            }
            if ((stateType & 0x20) > 0) {
                dismissLoading();
                KLog.d("debug live HsMediaPlayerView PLAY_STATE_TALK_ON > 0");
                DeviceItem deviceItem = getCurrentDevice();
                int deviceType = 0;
                if (deviceItem != null) {
                    KLog.d("debug live HsMediaPlayerView PLAY_STATE_TALK_ON deviceType = " + deviceItem.getDeviceType());
                    if (deviceItem.getDeviceType() == 3) {
                        deviceType = 1;
                    }
                }
                // nvr 通道，使用对话框控制
                if (deviceType == 1) {
                    showNvrTalkStatusDialog();
                } else {
                    if (talkAnimView != null) {
                        animationShowView(isPortrait ? talkAnimView : talkAnimLandscapeView);
                    }
                }
            }
            // With bit 0x20 clear, the dialog and overlay close only if bit 0x80 is also clear, so
            // one talk ending does not remove the UI the other still uses. For example, state 0x80
            // skips this close, and the 0x80 branch below shows the dialog.
            if ((stateType & 0x20) == 0) {
                KLog.d("debug live HsMediaPlayerView PLAY_STATE_TALK_ON = 0");
                if ((stateType & 0x80) == 0) {
                    try {
                        if (talkDialogFragment != null)
                            talkDialogFragment.dismiss();
                    } catch (Exception ignored) {
                    }
                    animationDismissView(nvrTalkView);
                    animationDismissView(nvrTalkBgView);
                    animationDismissView(nvrTalkCloseView);
                }
                if (talkAnimView != null) {
                    dismissLoading();
                    animationDismissView(talkAnimView);
                    animationDismissView(talkAnimLandscapeView);
                }
            }
            if ((stateType & 0x80) > 0) {
                KLog.d("debug live HsMediaPlayerView PLAY_STATE_NVR_TALK > 0");
                dismissLoading();
                showNvrTalkStatusDialog();
            }
            // Mirrors the 0x20 case: with bit 0x80 clear, the dialog and overlay close only when
            // bit 0x20 is clear as well.
            if ((stateType & 0x80) == 0) {
                KLog.d("debug live HsMediaPlayerView PLAY_STATE_NVR_TALK = 0");
                if ((stateType & 0x20) == 0) {
                    try {
                        if (talkDialogFragment != null)
                            talkDialogFragment.dismiss();
                    } catch (Exception ignored) {
                    }
                    animationDismissView(nvrTalkView);
                    animationDismissView(nvrTalkBgView);
                    animationDismissView(nvrTalkCloseView);
                }
            }
        }
    }

    private TalkDialogFragment talkDialogFragment;

    /**
     * In portrait, a reusable TalkDialogFragment is shown. isTalkDialogShowing guards against
     * showing it twice and is cleared in the close callback. In landscape, any visible dialog is
     * dismissed and the three overlay views take its place.
     */
    private void showNvrTalkStatusDialog() {
        if (isPortrait) {
            if (talkDialogFragment == null) {
                talkDialogFragment = new TalkDialogFragment();
                talkDialogFragment.setListener(new TalkDialogFragment.TalkStatusListener() {
                    @Override
                    public void onCloseTalk() {
                        isTalkDialogShowing = false;
                        dismissLoading();
                        // The stop actions are sent only in portrait. In landscape the overlay's
                        // close button sends them instead.
                        if (isPortrait) {
                            getHsMediaPlayerView().action(6, 0);
                            getHsMediaPlayerView().action(11, 0);
                        }
                    }
                });
            }
            if (!isTalkDialogShowing) {
                isTalkDialogShowing = true;
                talkDialogFragment.show(getChildFragmentManager(), "talk_status");
            }
        } else {
            if (talkDialogFragment != null && talkDialogFragment.isVisible()) {
                talkDialogFragment.dismiss();
            }
            animationShowView(nvrTalkView);
            animationShowView(nvrTalkBgView);
            animationShowView(nvrTalkCloseView);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rootView == null) {
            return;
        }
        if (chooseTalkDeviceDialogFragment != null)
            chooseTalkDeviceDialogFragment.dismiss();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            int oldVisibility = View.GONE;
            if (nvrTalkView != null) {
                oldVisibility = nvrTalkView.getVisibility();
            }
            animationDismissView(nvrTalkView);
            animationDismissView(nvrTalkBgView);
            animationDismissView(nvrTalkCloseView);
            animationDismissView(landscapeLayoutView);
            animationShowView(customTitleView);
            animationShowView(portraitMainMenuView);
            animationShowView(portraitLayoutView);
            if (oldVisibility == View.VISIBLE) {
                showNvrTalkStatusDialog();
            }
            if (getCurrentScreenSize() == 6) {
                getHsMediaPlayerView().switchWindow(3, 2);
            }

            // Leaving landscape cancels the pending hide and detaches the dispatch listener. The
            // intercept listener stays attached but only acts when isPortrait is false.
            isLandscapeAction = false;
            landscapeLayoutView.removeCallbacks(landscapeHideWork);
            rootView.removeListener(customDispatchMotionEventListener);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            if (presetNameEditValueDialogFragment != null)
                presetNameEditValueDialogFragment.dismiss();
            if (cruiseManagerDialogFragment != null)
                cruiseManagerDialogFragment.dismiss();
            if (deletePresetWarningDialogFragment != null)
                deletePresetWarningDialogFragment.dismiss();
            animationDismissView(customTitleView);
            animationDismissView(portraitMainMenuView);
            animationDismissView(portraitLayoutView);
            animationShowView(landscapeMainMenuLayoutView);
            animationDismissView(landscapeScreenSwitchLayoutView);
            animationDismissView(ptzCtrlLandscapeView);
            if (talkDialogFragment != null && talkDialogFragment.isVisible() && isTalkDialogShowing) {
                talkDialogFragment.dismiss();
                animationShowView(nvrTalkView);
                animationShowView(nvrTalkBgView);
                animationShowView(nvrTalkCloseView);
            }
            animationShowView(landscapeLayoutView);
            handleLandscapeMenuShowAndHide();
            if (getCurrentScreenSize() == 6) {
                getHsMediaPlayerView().switchWindow(2, 3);
            }
        }
    }

    /**
     * 屏幕旋转处理横屏显示时，显示和隐藏菜单逻辑
     */
    private void handleLandscapeMenuShowAndHide() {
        isLandscapeAction = false;
        landscapeLayoutView.removeCallbacks(landscapeHideWork);
        landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);
        rootView.addListener(customDispatchMotionEventListener);
        rootView.setCustomInterceptTouchEventListener(customInterceptTouchEventListener);
    }

    /**
     * 横竖屏显示拦截事件处理
     */
    private final CustomDispatchMotionEventLinearLayout.CustomInterceptTouchEventListener customInterceptTouchEventListener
            = new CustomDispatchMotionEventLinearLayout.CustomInterceptTouchEventListener() {
        @Override
        public boolean interceptTouchEvent(MotionEvent ev) {
            if (!isPortrait && nvrTalkView != null
                    && nvrTalkView.getVisibility() == View.VISIBLE
                    && !isTouchItem(nvrTalkCloseView, ev)
                    && !isTouchItem(landscapeBackView, ev)) {
                return true;
            }
            return false;
        }
    };

    /**
     * 横竖屏显示事件分发处理
     */
    private final CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener customDispatchMotionEventListener
            = new CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {
            KLog.d("debug live root view onTouch");
            if (!isPortrait) {
                View screenTextView = getPlayScreenLandTextView();
                if (isTouchItem(screenTextView, ev)
                        || isTouchItem(nvrTalkCloseView, ev)
                        || isTouchItem(nvrTalkView, ev)) {
                    return;
                }
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down, isLandscapeAction stops landscapeHideWork from
                        // hiding the menus under it.
                        isLandscapeAction = true;
                        int landscapeLayoutVisibility = landscapeLayoutView.getVisibility();
                        KLog.d("debug live root view landscapeLayoutVisibility = " + landscapeLayoutVisibility);
                        landscapeLayoutView.removeCallbacks(landscapeHideWork);
                        if (landscapeLayoutVisibility == View.VISIBLE) {
                            if (isCanHideLandscapeLayout(ev)) {
                                animationDismissView(landscapeLayoutView);
                                animationDismissView(landscapeScreenSwitchLayoutView);
                                animationDismissView(ptzCtrlLandscapeView);
                            }
                        } else {
                            animationDismissView(landscapeScreenSwitchLayoutView);
                            animationShowView(landscapeLayoutView);
                            animationShowView(landscapeMainMenuLayoutView);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isLandscapeAction = false;
                        landscapeLayoutView.removeCallbacks(landscapeHideWork);
                        landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private static final long LANDSCAPE_SHOW_TIMEOUT = 5000L;

    /**
     * Hides the landscape menus when the timer fires, but does nothing while a touch is in
     * progress.
     */
    private final Runnable landscapeHideWork = new Runnable() {
        @Override
        public void run() {
            KLog.d("debug live root view landscapeHideWork isLandscapeAction = " + isLandscapeAction);
            if (isLandscapeAction) {
                return;
            }
            animationDismissView(landscapeLayoutView);
            animationDismissView(landscapeScreenSwitchLayoutView);
            animationDismissView(ptzCtrlLandscapeView);
        }
    };

    /**
     * 判断横屏界面 触碰点是否能够关闭横屏菜单
     */
    public boolean isCanHideLandscapeLayout(MotionEvent ev) {
        View[] views = new View[]{
                screenshotLandView, recordLandView, voiceImageLandView,
                streamTextLandView, ptzLandscapeView, talkLandscapeImageView,
                landscapeScreenSwitchLayoutView, ptzCtrlLandscapeView
        };
        boolean isCanHide = true;
        for (View itemView : views) {
            isCanHide = !isTouchItem(itemView, ev);
            if (!isCanHide) {
                break;
            }
        }
        return isCanHide;
    }

    /**
     * Reads the four image sub-attributes, in the same key order as the dialog's setting array,
     * and passes [min, max, current] for each row whose data parses. result is reused as scratch,
     * so each row gets its own copy. Rows with empty data or data that is not JSON keep their
     * earlier values in the dialog.
     */
    private void setImageValue() {
        if (deviceConfig == null) {
            return;
        }
        int[] result = new int[3];
        if (getValue(deviceConfig.querySubAttr(-2147483614, ""), result)) {
            imageConfigDialogFragment.setCurrentValue(0, Arrays.copyOf(result, 3));
        }

        if (getValue(deviceConfig.querySubAttr(-2147483613, ""), result)) {
            imageConfigDialogFragment.setCurrentValue(1, Arrays.copyOf(result, 3));
        }

        if (getValue(deviceConfig.querySubAttr(-2147483612, ""), result)) {
            imageConfigDialogFragment.setCurrentValue(2, Arrays.copyOf(result, 3));
        }

        if (getValue(deviceConfig.querySubAttr(-2147483611, ""), result)) {
            imageConfigDialogFragment.setCurrentValue(3, Arrays.copyOf(result, 3));
        }
    }

    /**
     * Fills result with min, max and current, using optInt, so a missing key becomes 0. For
     * example, {"min":0,"max":100,"current":50} gives [0,100,50] and true. An empty string, or an
     * array shorter than 3, returns false and leaves result unchanged.
     */
    private boolean getValue(String data, int[] result) {
        if (result == null || result.length < 3) {
            return false;
        }
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(data);
            result[0] = object.optInt("min");
            result[1] = object.optInt("max");
            result[2] = object.optInt("current");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every config reply is parsed into deviceConfig and passed to handlePtzDataResponse. Only
        // image-param replies, on either path, also reset the alarm and video-settings enablement
        // and the dialog values, and open the image dialog when the video settings button asked
        // for it. The alarm needs ma equal to 1 and sub-menu -2147483541; video settings needs
        // imgcfg equal to 1 and flag 1073741830.
        getDeviceConfigViewModel().getConfigInfoLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                KLog.d("debug ptz config getConfigInfoLiveData response = %s", s);
                dismissLoading();
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // Replies that arrive while no config object is held are dropped without parsing.
                if (deviceConfig == null) return;
                deviceConfig.parse(s);
                handlePtzDataResponse(s);
                if (s.contains("/api/image/image-param")
                        || s.contains("/api/channel/image-param-v2")) {
                    DeviceItem deviceItem = getCurrentDevice();
                    if (deviceItem != null) {
                        KLog.d("debug preset enable = %s", isCanShow(deviceConfig.isEnable(1073741842)));
                        bottomPtzMenuPTZPresetView.setEnabled(isCanShow(deviceConfig.isEnable(1073741842)));
                        bottomPtzMenuPTZCruiseView.setEnabled(isCanShow(deviceConfig.isEnable(1073741843)));
                        shareDeviceView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
                        cloudView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
                        deviceSettingsView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
                        String itc = deviceItem.queryDeviceAttr(7);
                        boolean isSetting = false;
                        boolean isImageDialog = false;
                        if (!TextUtils.isEmpty(itc)) {
                            try {
                                JSONObject itcObj = new JSONObject(itc);
                                if (itcObj.has("ma")) {
                                    isSetting = itcObj.optInt("ma") == 1;
                                }
                                if (itcObj.has("imgcfg")) {
                                    isImageDialog = itcObj.optInt("imgcfg") == 1;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        callAlarmView.setEnabled(isSetting && isCanSetting(deviceConfig.isSubMenuEnable(-2147483541)));
                        callAlarmLandscapeView.setEnabled(isSetting && isCanSetting(deviceConfig.isSubMenuEnable(-2147483541)));
                        videoSettingsView.setEnabled(isImageDialog && isCanSetting(deviceConfig.isEnable(1073741830)));
                    }
                    if (imageConfigDialogFragment != null) {
                        setImageValue();
                    }
                    if (isShouldShowImageDialog && imageConfigDialogFragment != null) {
                        isShouldShowImageDialog = false;
                        imageConfigDialogFragment.show(getChildFragmentManager(), "show_image");
                    }
                }
            }
        });
        // Acts only while a setting from this fragment is awaited. If bit 1 or bit 4 of the code
        // is clear, it stops there. Otherwise, after a preset change it clears the preset cache
        // and reloads page 0, and after a cruise change it reloads the cruises from index 0.
        // Anything else refreshes image-param, or the full config when that refresh returns false.
        // For example, code 5 after deletePreset reloads presets, while code 1 stops.
        getDeviceConfigViewModel().getConfigSettingLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                KLog.d("debug ptz config getConfigSettingLiveData response = %d , updatePtzUrl = %s", code, updatePtzUrl);
                dismissLoading();
                if (code != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    // The URL is taken and cleared here, so a later reply cannot act on it a
                    // second time.
                    String url = updatePtzUrl;
                    updatePtzUrl = "";
                    if ((code & 1) == 0) {
                        dismissLoading();
                        return;
                    }
                    if (deviceConfig == null || (code & 4) == 0) {
                        dismissLoading();
                        return;
                    }
                    showLoading();
                    if (!TextUtils.isEmpty(url)) {
                        if (TextUtils.equals("/api/image/ptz-ctrl", url)
                                || TextUtils.equals("/api/channel/ptz-control", url)) {
                            deviceConfig.getPtzPreset().clear();
                            currentPtzPresetPage = 0;
                            requestPtzPreset(currentPtzPresetPage);
                            return;
                        } else if (TextUtils.equals("/api/image/ptz-cruise", url)
                                || TextUtils.equals("/api/channel/ptz-cruise", url)) {
                            deviceConfig.getPtzCruise().clear();
                            currentPtzCruiseSize = 0;
                            requestPtzCruise(currentPtzCruiseSize);
                            return;
                        }
                    }
                    if (!deviceConfig.refresh("/api/image/image-param")) {
                        deviceConfig.refresh();
                    }
                }
            }
        });
    }

    @Override
    public void toChooseDeviceForPlay() {
        super.toChooseDeviceForPlay();
        ChooseDeviceToPlayActivity.startLive(requireContext(), 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The cloud entry is hidden every time the page resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cloudView != null) {
            cloudView.setVisibility(View.GONE);
        }
    }

    // 云台预置位与巡航

    private static final int MAX_REQUEST_SIZE = 20;

    /**
     * Shows either the preset list or the cruise list, depending on the adapter that
     * showPtzCruiseAndPreset installs last.
     */
    private RecyclerView ptzRecyclerView;

    private View stopCruiseView;

    /**
     * 是否正在请求云巡航数据
     */
    private boolean isRequestPtzCruiseing = false;

    /**
     * Adds 10 dp of bottom spacing to each row and the preset paging scroll listener, and wires
     * the stop-cruise button, which starts hidden.
     */
    private void cruiseView(View view) {
        stopCruiseView = view.findViewById(R.id.xun_hang_stop);
        ptzRecyclerView = view.findViewById(R.id.ptz_recyclerview);
        ptzRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = SizeUtil.dip2px(10f, requireContext());
            }
        });
        ptzRecyclerView.addOnScrollListener(onScrollListener);
        stopCruiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the cruise recorded by enableCruise. When none was started, the position
                // is -1, which enableCruise turns into 0.
                enableCruise(false, currentChooseCruisePosition);
            }
        });
        stopCruiseView.setVisibility(View.GONE);
    }

    /**
     * Returns to the direction pad and clears the config cache, so the next preset or cruise tab
     * starts from empty data.
     */
    private void hidePtzCruiseAndPreset() {
        ptzCtrlView.setVisibility(View.VISIBLE);
        stopCruiseView.setVisibility(View.GONE);
        ptzRecyclerView.setVisibility(View.GONE);
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }
    }

    /**
     * Creates a new layout manager on every call, with rows fixed at 58 dp. The adapter is chosen
     * by isShowPtzCruise, which callers must set first, and the stop button shows only for
     * cruises.
     */
    private void showPtzCruiseAndPreset() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtil.dip2px(58f, requireContext()));
            }
        };
        ptzRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter<?> adapter;
        if (isShowPtzCruise) {
            adapter = new CruiseAdapter();
            ptzRecyclerView.setAdapter(adapter);
            animationShowView(stopCruiseView);
        } else {
            adapter = new PresetAdapter();
            ptzRecyclerView.setAdapter(adapter);
            animationDismissView(stopCruiseView);
        }
        ptzRecyclerView.setVisibility(View.VISIBLE);
        ptzCtrlView.setVisibility(View.GONE);
    }


    /**
     * True while another preset page may be requested. It is set false when a page is requested,
     * and set true again by any config reply or by the 3000 ms check in the scroll listener.
     */
    private boolean isLoadMoreRunning = true;

    /**
     * Zero-based page of presets last requested. It is turned into pageIndex in requestPtzPreset.
     */
    private int currentPtzPresetPage = 0;

    /**
     * Position of the cruise last started, or -1 after a stop. Tapping start on this position
     * again is ignored.
     */
    private int currentChooseCruisePosition = -1;

    /**
     * Index of the cruise last requested in the running sweep.
     */
    private int currentPtzCruiseSize = 0;

    /**
     * True while the cruise tab is running its chain of requests. While it is false, cruise
     * replies only end the sweep flag and do not update ptzCruiseList.
     */
    private boolean isRequestPtzCruise = false;

    private boolean isShowPtzCruise = false;

    /**
     * List position of the preset last renamed, set or deleted, or -1. handlePtzDataResponse keeps
     * paging until that position is loaded, then scrolls to it and resets the field.
     */
    private int currentSetPosition = -1;

    /**
     * Pages presets only. When a downward scroll reaches the last item, it requests the next page
     * and blocks further requests until a reply arrives or the 3000 ms check passes. For example,
     * with 20 items, first visible 12 and 8 on screen, 12+8 >= 20 requests page 1.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        private int visibleItemCount, totalItemCount, pastVisiblesItems, lastTotalCount;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            KLog.d("debug live frag onScrolled dy = %d", dy);

            if (!isShowPtzCruise) {
                visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                totalItemCount = recyclerView.getLayoutManager().getItemCount();
                pastVisiblesItems = ((LinearLayoutManager)
                        recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (isLoadMoreRunning) {
                    if (dy > 0) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            lastTotalCount = totalItemCount;
                            isLoadMoreRunning = false;
                            currentPtzPresetPage++;
                            requestPtzPreset(currentPtzPresetPage);
                            if (recyclerView != null) {
                                recyclerView.removeCallbacks(runnable);
                                recyclerView.postDelayed(runnable, 3000);
                            }
                        }
                    }
                }
            }
        }

        // Allows loading again only if the item count from the last scroll still equals the count
        // at request time, meaning no new rows have arrived.
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (lastTotalCount == totalItemCount) {
                    isLoadMoreRunning = true;
                }
            }
        };
    };


    /**
     * Copies of deviceConfig's cruise list, refreshed on each cruise reply during a sweep. The
     * adapter position equals the cruise position.
     */
    private final List<PtzCruise> ptzCruiseList = new ArrayList<>();

    /**
     * Copies of deviceConfig's preset pages, where each PtzPreset holds several items. Flat
     * adapter positions across the pages come from queryPtzPreset and getAllPresetSize.
     */
    private final List<PtzPreset> ptzPresetList = new ArrayList<>();


    /**
     * URL of the last setAttr request that is awaiting a reply. The setting observer uses it to
     * choose between reloading presets, reloading cruises and refreshing image-param.
     */
    private String updatePtzUrl = "";


    /**
     * A row tap opens the cruise manager for that cruise, and the start icon starts the cruise.
     * Both read the position from the tag set in onBindViewHolder.
     */
    private class CruiseViewHolder extends RecyclerView.ViewHolder {

        private TextView cruiseNameTextView;
        private View toStartView;


        public CruiseViewHolder(View view) {
            super(view);
            toStartView = view.findViewById(R.id.to_start_ptz);
            cruiseNameTextView = view.findViewById(R.id.cruise_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int pos = (int) v.getTag();
                        PtzCruise ptzCruise = ptzCruiseList.get(pos);
                        // The dialog and its listener are created once. The listener therefore
                        // reads the position from the dialog's current position, not from the pos
                        // captured at creation.
                        if (cruiseManagerDialogFragment == null) {
                            cruiseManagerDialogFragment = new CruiseManagerDialogFragment();
                            cruiseManagerDialogFragment.setEditMode(false);
                            cruiseManagerDialogFragment.setListener(new CruiseManagerDialogFragment.CruiseManagerListener() {
                                @Override
                                public void getMorePresetList() {
                                    // Starts from page 0 when nothing has loaded yet, otherwise
                                    // asks for the next page. handlePtzDataResponse pushes the
                                    // reply into the dialog while it is showing in edit mode.
                                    if (ptzPresetList.isEmpty()) {
                                        currentPtzPresetPage = 0;
                                    } else {
                                        currentPtzPresetPage++;
                                    }
                                    requestPtzPreset(currentPtzPresetPage);
                                }

                                @Override
                                public void savePresetList(PtzCruise ptzCruise, List<PtzPreset.PresetItem> selectPresetList) {
                                    PtzCruise originPtzCruise = ptzCruiseList.get(cruiseManagerDialogFragment.getCurrentPosition());
                                    List<PtzCruise.PtzCruiseChild> result = new ArrayList<>();
                                    DeviceItem deviceItem = getCurrentDevice();
                                    boolean isNvr = false;
                                    if (deviceItem != null) {
                                        if (deviceItem.getDeviceType() == 3) {
                                            isNvr = true;
                                        }
                                    }
                                    if (selectPresetList != null) {
                                        for (PtzPreset.PresetItem item : selectPresetList) {
                                            PtzCruise.PtzCruiseChild child = new PtzCruise.PtzCruiseChild();
                                            int presetIdx = item.getPresetIdx();
                                            child.setPresetIdx(isNvr ? presetIdx - 1 : presetIdx);
                                            child.setSpeed(isNvr ? 3 : 10);
                                            child.setPresetDweelTime(isNvr ? 15 : 5);
                                            if (isNvr) {
                                                child.setEnablePreset(true);
                                            }
                                            result.add(child);
                                        }
                                    }
                                    if (isNvr) {
                                        int deviceCurrentSize = result.size();
                                        if (deviceCurrentSize < 32) {
                                            for (int i = 0; i < 32 - deviceCurrentSize; i++) {
                                                PtzCruise.PtzCruiseChild child = new PtzCruise.PtzCruiseChild();
                                                child.setPresetIdx(0);
                                                child.setSpeed(0);
                                                child.setPresetDweelTime(0);
                                                child.setEnablePreset(false);
                                                result.add(child);
                                            }
                                        }
                                    }
                                    // Replaces the preset list inside the cached cruise first,
                                    // because setCruise builds the request from that cached
                                    // object.
                                    originPtzCruise.setCruisePresetList(result);
                                    setCruise(cruiseManagerDialogFragment.getCurrentPosition());
                                }

                                @Override
                                public void switchEditStatus(boolean isChoosePreset) {
                                    if (isChoosePreset) {
                                        List<PtzPreset.PresetItem> result = getAllPresetItem();
                                        if (result == null || result.isEmpty()) {
                                            getMorePresetList();
                                        }
                                        cruiseManagerDialogFragment.setPtzPresetList(result);
                                        cruiseManagerDialogFragment.setChoosePresetList(getCruisePresetItem(cruiseManagerDialogFragment.getCurrentPtzCruise()));
                                    } else {
                                        cruiseManagerDialogFragment.setPtzPresetList(getCruisePresetItem(cruiseManagerDialogFragment.getCurrentPtzCruise()));
                                    }
                                    cruiseManagerDialogFragment.notifyDataChangedForPreset();
                                }
                            });
                        }
                        // Fills the dialog for the tapped cruise in view mode and caps the number
                        // of presets that can be chosen at the cruise's own maximum.
                        cruiseManagerDialogFragment.setCurrentPosition(pos);
                        cruiseManagerDialogFragment.setPtzPresetList(getCruisePresetItem(ptzCruise));
                        cruiseManagerDialogFragment.setCurrentPtzCruise(ptzCruise);
                        cruiseManagerDialogFragment.setEditMode(false);
                        DeviceItem deviceItem = getCurrentDevice();
                        boolean isNvr = false;
                        if (deviceItem != null) {
                            if (deviceItem.getDeviceType() == 3) {
                                isNvr = true;
                            }
                        }
                        cruiseManagerDialogFragment.setNvr(isNvr);
                        if (ptzCruise != null) {
                            cruiseManagerDialogFragment.setMaxChoosePresetSize(ptzCruise.getCruisePresetMax());
                        }
                        cruiseManagerDialogFragment.show(getChildFragmentManager(), "cruise_dia");
                    }
                }
            });
            toStartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int pos = (int) v.getTag();
                        // Tapping start on the cruise that is already running sends nothing.
                        if (pos != currentChooseCruisePosition) {
                            enableCruise(true, pos);
                        }
                    }
                }
            });
        }
    }

    private class CruiseAdapter extends RecyclerView.Adapter<CruiseViewHolder> {

        @NonNull
        @Override
        public CruiseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.cruise_item_layout, null);
            return new CruiseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CruiseViewHolder holder, int position) {
            holder.itemView.setTag(position);
            holder.toStartView.setTag(position);
            // Rows are labelled by their 1-based position, so position 0 shows the label followed
            // by " 1".
            holder.cruiseNameTextView.setText(getString(R.string.ptz_cruise_id) + " " + (position + 1));
        }

        @Override
        public int getItemCount() {
            return ptzCruiseList.size();
        }
    }

    /**
     * For each cruise child, collects every loaded preset item with the same index. A child with
     * no match gets a placeholder with an empty name, enabled and writable, so the result has at
     * least one entry per child. For example, children [2,7] with only preset 2 loaded give [item
     * 2, placeholder 7].
     */
    private List<PtzPreset.PresetItem> getCruisePresetItem(PtzCruise ptzCruise) {
        if (ptzCruise == null || ptzCruise.getCruisePresetList() == null || ptzCruise.getCruisePresetList().isEmpty()) {
            return new ArrayList<>();
        }
        List<PtzPreset.PresetItem> result = new ArrayList<>();
        for (PtzCruise.PtzCruiseChild child : ptzCruise.getCruisePresetList()) {
            boolean isFoundData = false;
            for (PtzPreset ptzPreset : ptzPresetList) {
                if (ptzPreset != null && ptzPreset.getPresetItemList() != null) {
                    for (PtzPreset.PresetItem item : ptzPreset.getPresetItemList()) {
                        if (item != null && child != null && item.getPresetIdx() == child.getPresetIdx()) {
                            result.add(item);
                            isFoundData = true;
                        }
                    }
                }
            }
            if (!isFoundData) {
                PtzPreset.PresetItem item = new PtzPreset.PresetItem();
                item.setPresetIdx(child.getPresetIdx());
                item.setPresetName("");
                item.setReadOnly(0);
                item.setEnablePreset(1);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Flattens all pages in order, so an index in the result equals the adapter position of the
     * same preset.
     */
    private List<PtzPreset.PresetItem> getAllPresetItem() {
        if (ptzPresetList.isEmpty()) {
            return new ArrayList<>();
        }
        List<PtzPreset.PresetItem> result = new ArrayList<>();
        for (PtzPreset ptzPreset : ptzPresetList) {
            if (ptzPreset != null && ptzPreset.getPresetItemList() != null) {
                for (PtzPreset.PresetItem item : ptzPreset.getPresetItemList()) {
                    result.add(item);
                }
            }
        }
        return result;
    }


    private class PresetAdapter extends RecyclerView.Adapter<PresetViewHolder> {

        @NonNull
        @Override
        public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.preset_item_layout, null);
            return new PresetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
            // A position beyond the flattened list leaves the row showing whatever it was last
            // bound to.
            PtzPreset.PresetItem presetItem = queryPtzPreset(position);
            if (presetItem == null) {
                return;
            }
            holder.presetConfigureTextView.setTag(position);
            holder.presetRenameView.setTag(position);
            holder.presetDeleteView.setTag(position);
            holder.mainMenuView.setTag(position);
            // An enabled preset can swipe to rename or delete unless it is read-only, shows status
            // level 2 and hides the configure label. An unused slot shows level 1 and the
            // configure label instead.
            boolean isEnablePreset = presetItem.getEnablePreset() == 1;
            holder.swipeMenuLayout.setSwipeEnable(isEnablePreset && presetItem.getReadOnly() == 0);
            holder.presetStatusImageView.setImageLevel(isEnablePreset ? 2 : 1);
            holder.presetConfigureTextView.setVisibility(isEnablePreset ? View.GONE : View.VISIBLE);
            if (TextUtils.isEmpty(presetItem.getPresetName())) {
                DeviceItem deviceItem = getCurrentDevice();
                boolean isNvr = false;
                if (deviceItem != null) {
                    if (deviceItem.getDeviceType() == 3) {
                        isNvr = true;
                    }
                }
                // An NVR row shows presetIdx + 1 and other rows show presetIdx as it is. For
                // example, index 0 on an NVR reads as the label followed by " 1".
                if (isNvr) {
                    holder.presetNameTextView.setText(getString(R.string.ptz_Preset_id) + " " + (presetItem.getPresetIdx() + 1));
                } else {
                    holder.presetNameTextView.setText(getString(R.string.ptz_Preset_id) + " " + presetItem.getPresetIdx());
                }
            } else {
                holder.presetNameTextView.setText(presetItem.getPresetName());
            }
        }

        @Override
        public int getItemCount() {
            // Recomputed on every call by summing the item count of each page, so it always
            // matches the current ptzPresetList.
            int size = 0;
            for (PtzPreset ptzPreset : ptzPresetList) {
                if (ptzPreset != null && ptzPreset.getPresetItemList() != null) {
                    size += ptzPreset.getPresetItemList().size();
                }
            }
            KLog.d("debug PtzPreset size = %d", size);
            return size;
        }
    }

    private class PresetViewHolder extends RecyclerView.ViewHolder {
        private SwipeMenuLayout swipeMenuLayout;
        private ImageView presetStatusImageView;
        private TextView presetNameTextView;
        private TextView presetConfigureTextView;
        private View presetRenameView;
        private View presetDeleteView;
        private View mainMenuView;


        public PresetViewHolder(View view) {
            super(view);
            swipeMenuLayout = view.findViewById(R.id.swipe_menu);
            presetStatusImageView = view.findViewById(R.id.preset_status);
            presetNameTextView = view.findViewById(R.id.preset_name);
            presetConfigureTextView = view.findViewById(R.id.preset_setting);
            presetRenameView = view.findViewById(R.id.rename_item);
            presetDeleteView = view.findViewById(R.id.delete_item);
            mainMenuView = view.findViewById(R.id.main_menu_preset);
            DeviceItem deviceItem = getCurrentDevice();
            boolean isNvr = false;
            if (deviceItem != null) {
                if (deviceItem.getDeviceType() == 3) {
                    isNvr = true;
                }
            }
            // Rename is hidden for NVR rows. The check runs when the holder is created, using the
            // device current at that moment.
            if (isNvr) {
                presetRenameView.setVisibility(View.GONE);
            }
            // Configure and rename share one handler. For an NVR, the preset is set at once with
            // no name; for other devices, the name editor opens.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int pos = (int) v.getTag();
                        PtzPreset.PresetItem presetItem = queryPtzPreset(pos);
                        if (presetItem == null) {
                            return;
                        }
                        DeviceItem deviceItem = getCurrentDevice();
                        boolean isNvr = false;
                        if (deviceItem != null) {
                            if (deviceItem.getDeviceType() == 3) {
                                isNvr = true;
                            }
                        }
                        if (isNvr) {
                            setPresetName(pos);
                        } else {
                            // The editor is created once with a 20-byte limit. Its listener finds
                            // the row through getTmpValue, which is set before each show.
                            if (presetNameEditValueDialogFragment == null) {
                                presetNameEditValueDialogFragment = new EditValueDialogFragment();
                                presetNameEditValueDialogFragment.setTitle(getString(R.string.ptz_set_preset));
                                presetNameEditValueDialogFragment.setInputFilter(false);
                                presetNameEditValueDialogFragment.setMaxInputLength(20);
                                presetNameEditValueDialogFragment.setLengthByByte(true);
                                presetNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                                    @Override
                                    public boolean onEditValue(String value) {
                                        if (TextUtils.isEmpty(value)) {
                                            showMessage(R.string.content_null);
                                            return false;
                                        }

                                        // The limit is counted in UTF-8 bytes, not characters. For
                                        // example, seven three-byte characters make 21 bytes and
                                        // are rejected.
                                        if (value.getBytes(StandardCharsets.UTF_8).length > 20) { // 按 UTF-8 字节数限制为 20
                                            showMessage(R.string.rtspInputError);
                                            return false;
                                        }
                                        // The cached item is updated first because setPresetName
                                        // reads the name and enable flag from it to build the
                                        // request.
                                        PtzPreset.PresetItem presetItem = queryPtzPreset(presetNameEditValueDialogFragment.getTmpValue());
                                        presetItem.setPresetName(value);
                                        presetItem.setEnablePreset(1);
                                        setPresetName(presetNameEditValueDialogFragment.getTmpValue());
                                        return true;
                                    }
                                });
                            }
                            presetNameEditValueDialogFragment.setTmpValue(pos);
                            presetNameEditValueDialogFragment.setDefaultEditName(presetItem.getPresetName());
                            if (TextUtils.isEmpty(presetItem.getPresetName())) {
                                presetNameEditValueDialogFragment.setEditTextHint(getString(R.string.ptz_Preset_id) + " " + presetItem.getPresetIdx());
                            } else {
                                presetNameEditValueDialogFragment.setEditTextHint(presetItem.getPresetName());
                            }
                            presetNameEditValueDialogFragment.show(getChildFragmentManager(), "edit_preset_name");
                        }
                    }
                }
            };
            presetConfigureTextView.setOnClickListener(onClickListener);
            presetRenameView.setOnClickListener(onClickListener);
            presetDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int pos = (int) v.getTag();
                        // The warning dialog is created once, and the row position travels through
                        // its cache data. Setting currentSetPosition makes the list scroll back to
                        // that row after the reload.
                        if (deletePresetWarningDialogFragment == null) {
                            deletePresetWarningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_tips));
                            deletePresetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    Object obj = deletePresetWarningDialogFragment.getCacheData();
                                    if (obj instanceof Integer) {
                                        int index = (int) obj;
                                        currentSetPosition = index;
                                        deletePreset(index);
                                    }
                                }
                            });
                        }
                        deletePresetWarningDialogFragment.setCacheData(pos);
                        deletePresetWarningDialogFragment.show(getChildFragmentManager(), "del_preset");
                    }
                }
            });
            mainMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int pos = (int) v.getTag();
                        PtzPreset.PresetItem presetItem = queryPtzPreset(pos);
                        if (presetItem == null) {
                            return;
                        }
                        // Only enabled presets move the camera; a tap on an unused slot does
                        // nothing.
                        boolean isEnablePreset = presetItem.getEnablePreset() == 1;
                        if (isEnablePreset) {
                            move2Preset(pos);
                        }
                    }
                }
            });
        }
    }

    private CruiseManagerDialogFragment cruiseManagerDialogFragment;


    private EditValueDialogFragment presetNameEditValueDialogFragment;

    /**
     * 已设定的预置位中，删除预置位时的提示
     */
    private WarningDialogFragment deletePresetWarningDialogFragment;

    /**
     * Page 0 clears the cached presets before the request. For type 3, channel is attribute 1
     * minus 1 and pageIndex is page*20. Other devices use page*20+1. For example, page 2 gives 40
     * on type 3 and 41 otherwise. The reply arrives through the config observer.
     */
    private void requestPtzPreset(int page) {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        deviceConfig = deviceItem.getDeviceConfig();
        if (deviceConfig == null) {
            return;
        }
        if (page == 0 && deviceConfig.getPtzPreset() != null) {
            deviceConfig.getPtzPreset().clear();
        }
        JSONObject object = new JSONObject();
        try {
            int startIndex;
            if (deviceItem.getDeviceType() == 3) {
                int channel = Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1;
                object.put("channel", channel);
                startIndex = page * MAX_REQUEST_SIZE;
            } else {
                startIndex = page * MAX_REQUEST_SIZE + 1;
            }
            object.put("pageIndex", startIndex);
            object.put("pageItems", MAX_REQUEST_SIZE);
        } catch (Exception ignored) {
        }
        showLoading();
        deviceConfig.refresh("/api/image/ptz-ctrl", object.toString());
    }

    /**
     * Requests a single cruise by cruiseIdx, and index 0 clears the cached cruises first.
     * isRequestPtzCruiseing stays true until handlePtzDataResponse ends the sweep.
     */
    private void requestPtzCruise(int index) {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        deviceConfig = deviceItem.getDeviceConfig();
        if (deviceConfig == null) {
            return;
        }
        if (index == 0 && deviceConfig.getPtzCruise() != null) {
            deviceConfig.getPtzCruise().clear();
        }
        JSONObject object = new JSONObject();
        try {
            if (deviceItem.getDeviceType() == 3) {
                int channel = Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1;
                object.put("channel", channel);
            }
            object.put("cruiseIdx", index);
        } catch (JSONException ignored) {
        }
        showLoading();
        isRequestPtzCruiseing = true;
        deviceConfig.refresh("/api/image/ptz-cruise", object.toString());
    }

    /**
     * Any reply re-allows preset paging and resets the preset and cruise tabs from config flags.
     * Preset replies replace ptzPresetList, fetch the next page while currentSetPosition is not
     * yet loaded, and refresh the cruise dialog in edit mode. Cruise replies during a sweep
     * request the next index up to the maximum and replace ptzCruiseList. Other replies stop here,
     * before the list is touched.
     */
    private void handlePtzDataResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        isLoadMoreRunning = true;
        bottomPtzMenuPTZPresetView.setEnabled(isCanShow(deviceConfig.isEnable(1073741842)));
        bottomPtzMenuPTZCruiseView.setEnabled(isCanShow(deviceConfig.isEnable(1073741843)));
        if (response.contains("/api/image/ptz-ctrl")
                || response.contains("/api/channel/ptz-control")) {
            ptzPresetList.clear();
            ptzPresetList.addAll(deviceConfig.getPtzPreset());
            KLog.d("debug ptz config handlePtzDataResponse currentSetPosition = %d , ptzPresetList size = %d"
                    , currentSetPosition, getAllPresetSize());
            // For example, with currentSetPosition 25 and 20 presets loaded, page 1 is requested
            // so the target row becomes available.
            if (currentSetPosition >= getAllPresetSize()) {
                currentPtzPresetPage++;
                requestPtzPreset(currentPtzPresetPage);
            }
            if (cruiseManagerDialogFragment != null
                    && cruiseManagerDialogFragment.getDialog() != null
                    && cruiseManagerDialogFragment.getDialog().isShowing()
                    && cruiseManagerDialogFragment.isEditMode()) {
                cruiseManagerDialogFragment.setPtzPresetList(getAllPresetItem());
                cruiseManagerDialogFragment.notifyDataChangedForPreset();
            }
        } else if (response.contains("/api/image/ptz-cruise")
                || response.contains("/api/channel/ptz-cruise")) {
            if (isRequestPtzCruise) {
                DeviceItem deviceItem = getCurrentDevice();
                // The sweep asks for indexes 0 up to the maximum inclusive. On type 3 that is 0,
                // 1, 2 and 3, four requests; on other devices it is 0 to 8, nine requests.
                int maxCruise = 8;
                if (deviceItem != null) {
                    if (deviceItem.getDeviceType() == 3) {
                        maxCruise = 3;
                    }
                }
                if (currentPtzCruiseSize < maxCruise) {
                    requestPtzCruise(++currentPtzCruiseSize);
                } else {
                    isRequestPtzCruiseing = false;
                }
                ptzCruiseList.clear();
                ptzCruiseList.addAll(deviceConfig.getPtzCruise());
            } else {
                isRequestPtzCruiseing = false;
            }
        } else {
            return;
        }
        // Installs an adapter when none is set yet, so a reply that arrives first still has a list
        // to show.
        if (ptzRecyclerView.getAdapter() == null) {
            showPtzCruiseAndPreset();
        }
        ptzRecyclerView.getAdapter().notifyDataSetChanged();
        // Scrolls to the renamed, set or deleted row once it has loaded, then clears the target.
        if (currentSetPosition >= 0 && currentSetPosition < getAllPresetSize()) {
            ptzRecyclerView.scrollToPosition(currentSetPosition);
            currentSetPosition = -1;
        }
    }

    private int getAllPresetSize() {
        int size = 0;
        for (PtzPreset preset : ptzPresetList) {
            if (preset != null && preset.getPresetItemList() != null) {
                size += preset.getPresetItemList().size();
            }
        }
        return size;
    }

    /**
     * Walks the pages in order with a running index. For example, with pages of 20 and 5 items,
     * pos 22 returns the third item of the second page. A position out of range returns null.
     */
    private PtzPreset.PresetItem queryPtzPreset(int pos) {
        int index = 0;
        for (PtzPreset preset : ptzPresetList) {
            if (preset != null && preset.getPresetItemList() != null) {
                for (PtzPreset.PresetItem item : preset.getPresetItemList()) {
                    if (pos == index) {
                        return item;
                    }
                    index++;
                }
            }
        }
        return null;
    }

    /**
     * For type 3, it sends controlCmd 17 with enablePreset 1 and no name. Other devices send
     * optType 44 with the cached name and enable flag. currentSetPosition makes the list scroll
     * back to this row after the reload.
     */
    private void setPresetName(int pos) {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        PtzPreset.PresetItem presetItem = queryPtzPreset(pos);
        if (presetItem == null) {
            return;
        }
        currentSetPosition = pos;
        if (deviceItem.getDeviceType() == 3) {
            JSONObject object = new JSONObject();
            try {
                int channel = Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1;
                object.put("channel", channel);
                object.put("speed", 4);
                object.put("controlCmd", 17);
                JSONObject subObj = new JSONObject();
                subObj.put("presetIdx", presetItem.getPresetIdx());
                subObj.put("enablePreset", 1);
                object.put("preset", subObj);
            } catch (JSONException ignored) {
            }
            setAttr("/api/image/ptz-ctrl", object);
        } else {
            JSONObject setObj = new JSONObject();
            try {
                setObj.put("optType", 44);
                JSONObject subObj = new JSONObject();
                subObj.put("presetIdx", presetItem.getPresetIdx());
                subObj.put("enablePreset", presetItem.getEnablePreset());
                subObj.put("presetName", presetItem.getPresetName());
                setObj.put("preset", subObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            setAttr("/api/image/ptz-ctrl", setObj);
        }
    }

    /**
     * Moves to a preset: controlCmd 18 on type 3, optType 40 on other devices.
     */
    private void move2Preset(int pos) {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        PtzPreset.PresetItem presetItem = queryPtzPreset(pos);
        if (presetItem == null) {
            return;
        }
        if (deviceItem.getDeviceType() == 3) {
            JSONObject object = new JSONObject();
            try {
                int channel = Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1;
                object.put("channel", channel);
                object.put("speed", 4);
                object.put("controlCmd", 18);
                JSONObject subObj = new JSONObject();
                subObj.put("presetIdx", presetItem.getPresetIdx());
                subObj.put("enablePreset", 0);
                object.put("preset", subObj);
            } catch (JSONException ignored) {
            }
            setAttr("/api/image/ptz-ctrl", object);
            // Clearing the URL set by setAttr makes the setting observer treat this reply as a
            // general setting, refreshing image-param instead of reloading presets.
            updatePtzUrl = "";
        } else {
            JSONObject setObj = new JSONObject();
            try {
                setObj.put("optType", 40);
                JSONObject subObj = new JSONObject();
                subObj.put("presetIdx", presetItem.getPresetIdx());
                subObj.put("enablePreset", presetItem.getEnablePreset());
                subObj.put("presetName", presetItem.getPresetName());
                setObj.put("preset", subObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setAttr("/api/image/ptz-ctrl", setObj);
            updatePtzUrl = "";
        }
    }

    /**
     * Deletes a preset: controlCmd 19 on type 3, optType 45 on other devices. The reply reloads
     * presets from page 0 through the setting observer.
     */
    private void deletePreset(int pos) {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        PtzPreset.PresetItem presetItem = queryPtzPreset(pos);
        if (presetItem == null) {
            return;
        }
        if (deviceItem.getDeviceType() == 3) {
            JSONObject object = new JSONObject();
            try {
                int channel = Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1;
                object.put("channel", channel);
                object.put("speed", 4);
                object.put("controlCmd", 19);
                JSONObject subObj = new JSONObject();
                subObj.put("presetIdx", presetItem.getPresetIdx());
                subObj.put("enablePreset", 0);
                object.put("preset", subObj);
            } catch (JSONException ignored) {
            }
            setAttr("/api/image/ptz-ctrl", object);
        } else {
            JSONObject setObj = new JSONObject();
            try {
                setObj.put("optType", 45);
                JSONObject subObj = new JSONObject();
                subObj.put("presetIdx", presetItem.getPresetIdx());
                subObj.put("enablePreset", presetItem.getEnablePreset());
                subObj.put("presetName", presetItem.getPresetName());
                setObj.put("preset", subObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setAttr("/api/image/ptz-ctrl", setObj);
        }
    }

    /**
     * Sends the full preset list of one cruise. On type 3, cruiseIdx is pos, enableCruise is 0,
     * each presetIdx is stored plus one and enablePreset is included. Other devices use cruiseIdx
     * pos+1 and enableCruise 1. For example, an NVR child with index 3 is sent as presetIdx 4.
     * cruisePresetNum is the list size, which is 32 for an NVR after padding.
     */
    private void setCruise(int pos) {
        if (ptzCruiseList.size() < 0 || pos >= ptzCruiseList.size()) {
            return;
        }
        PtzCruise ptzCruise = ptzCruiseList.get(pos);
        if (ptzCruise == null) {
            return;
        }
        JSONObject setObject = new JSONObject();
        try {
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem != null) {
                int channel;
                // A channel attribute that is not a number becomes -1, and both that and a
                // negative result are sent as channel 0.
                try {
                    channel = Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1;
                } catch (NumberFormatException e) {
                    channel = -1;
                }
                setObject.put("channel", channel < 0 ? 0 : channel);
            }

            if (deviceItem.getDeviceType() == 3) {
                setObject.put("cruiseIdx", pos);
                setObject.put("enableCruise", 0);
            } else {
                setObject.put("cruiseIdx", pos + 1);
                setObject.put("enableCruise", 1);
            }
            JSONArray array = new JSONArray();
            if (ptzCruise.getCruisePresetList() != null) {
                for (PtzCruise.PtzCruiseChild child : ptzCruise.getCruisePresetList()) {
                    JSONObject object = new JSONObject();
                    if (deviceItem.getDeviceType() == 3) {
                        object.put("presetIdx", child.getPresetIdx() + 1);
                    } else {
                        object.put("presetIdx", child.getPresetIdx());
                    }
                    object.put("speed", child.getSpeed());
                    object.put("presetDweelTime", child.getPresetDweelTime());
                    if (deviceItem.getDeviceType() == 3) {
                        object.put("enablePreset", child.getEnablePreset());
                    }
                    array.put(object);
                }

                setObject.put("cruisePresetNum", ptzCruise.getCruisePresetList().size());
            } else {
                setObject.put("cruisePresetNum", 0);
            }
            setObject.put("cruisePresetList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAttr("/api/image/ptz-cruise", setObject);
    }

    /**
     * Starts or stops a cruise. Type 3 sends controlCmd 39 or 40 with the cruise position in
     * presetIdx. Other devices send optType 41 or 46 with cruiseIdx pos+1.
     * currentChooseCruisePosition is recorded before the request, and a negative pos becomes 0.
     */
    private void enableCruise(boolean isEnable, int pos) {
        if (pos < 0) {
            pos = 0;
        }
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        if (deviceItem.getDeviceType() == 3) {
            JSONObject object = new JSONObject();
            try {
                int channel = Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1;
                object.put("channel", channel);
                object.put("speed", 4);
                object.put("controlCmd", isEnable ? 39 : 40);
                JSONObject subObj = new JSONObject();
                subObj.put("presetIdx", pos);
                subObj.put("enablePreset", 0);
                object.put("preset", subObj);
            } catch (JSONException ignored) {
            }
            if (!isEnable) {
                currentChooseCruisePosition = -1;
            } else {
                currentChooseCruisePosition = pos;
            }
            setAttr("/api/image/ptz-ctrl", object);
        } else {
            JSONObject setObj = new JSONObject();
            try {
                setObj.put("optType", isEnable ? 41 : 46);
                JSONObject subObj = new JSONObject();
                subObj.put("cruiseIdx", pos + 1);
                setObj.put("cruise", subObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!isEnable) {
                currentChooseCruisePosition = -1;
            } else {
                currentChooseCruisePosition = pos;
            }
            setAttr("/api/image/ptz-ctrl", setObj);
        }
    }

    /**
     * Wraps the data as {"httpSDKParam":{"url":url,"action":"set","data":setObj}}. Before sending,
     * it records the URL and isWaitSettingBack, so the setting observer knows which list, if any,
     * to reload when the reply arrives.
     */
    public void setAttr(String url, JSONObject setObj) {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        deviceConfig = deviceItem.getDeviceConfig();
        if (deviceConfig == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject attrObject = new JSONObject();
            attrObject.put("url", url);
            attrObject.put("action", "set");
            attrObject.put("data", setObj);
            jsonObject.put("httpSDKParam", attrObject);
        } catch (JSONException e) {
        }
        showLoading();
        isWaitSettingBack = true;
        updatePtzUrl = url;
        deviceConfig.settingAttrDef(url, jsonObject);
    }


    /**
     * Any of bits 4, 8 or 0x10 marks a local source. For example, source 6 is local through bit 4,
     * while source 3 is not.
     */
    private boolean isLocalDevice(int source) {
        return (source & 4) > 0
                || (source & 8) > 0
                || (source & 0x10) > 0;
    }

}
