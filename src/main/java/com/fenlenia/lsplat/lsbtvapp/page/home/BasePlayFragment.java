/*
 * Runs a multi-window video player page: it binds the toolbar, screen-layout menu and result
 * popups around an HsMediaPlayerView and decides when to give the player a play list. Login,
 * device-group and device-list LiveData observers set bits in deviceLoadStatus through addData.
 * Once the required bits are present and the shared data cache reports its device load finished,
 * loadDBPlaylist pushes the stored list into PlayListViewModel, and the real-list observer applies
 * it to the player. Player callbacks flow the other way: play-state bits enable, disable and
 * relabel the portrait and landscape controls, and info callbacks update stream labels, the record
 * timer, media previews and the focused device. initPlayView, which is final and not invoked in
 * this class, has to be called with the inflated layout before any control responds; subclasses
 * override the empty hooks near the end.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.PlayListViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.TwoEditValueDialogFragment;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.player.PlayScreenCtrl;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePlayFragment extends HsBaseFragment implements IPlayer.OnPlayerStateChangedListener {

    /**
     * Stream type values compared with the player's liveCurrentStreamInfo report and sent back as
     * the argument of action 9 when the user switches streams.
     */
    private final static int STREAM_HD = 0; // 高清
    private final static int STREAM_BD = 1; // 流畅

    // 加载状态标识
    private final static int DEVICE_LOAD_BTV_BIND_DEVICE = 0x10;
    /**
     * Each flag is a single bit so addData can OR them into deviceLoadStatus: local bits 0x02 to
     * 0x08, bind-device bits 0x10 and 0x20, group bits 0x40 and 0x80.
     */
    private final static int DEVICE_LOAD_IOT_BIND_DEVICE = 0x20;
    private final static int DEVICE_LOAD_LOCAL_DIRECT = 0x02;
    private final static int DEVICE_LOAD_LOCAL_SN_DEV = 0x04;
    private final static int DEVICE_LOAD_LOCAL_FAVORITE = 0x08;
    private final static int DEVICE_LOAD_IOT_BIND_GROUP = 0X40;
    private final static int DEVICE_LOAD_DEV_BIND_GROUP = 0X80;
    /**
     * BTV bind flag plus the three local flags: 0x10|0x08|0x04|0x02 = 0x1E.
     */
    private static final int CHECK_BTV_LOADED = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_LOCAL_FAVORITE | DEVICE_LOAD_LOCAL_SN_DEV | DEVICE_LOAD_LOCAL_DIRECT;
    /**
     * IoT group and device flags plus the three local flags: 0x40|0x20|0x08|0x04|0x02 = 0x6E.
     */
    private static final int CHECK_IOT_LOADED = DEVICE_LOAD_IOT_BIND_GROUP | DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_LOCAL_FAVORITE | DEVICE_LOAD_LOCAL_SN_DEV | DEVICE_LOAD_LOCAL_DIRECT;
    /**
     * The mask isDeviceLoadEnd compares against: 0x80|0x20|0x10|0x04|0x02 = 0xB6. It leaves out
     * LOCAL_FAVORITE and IOT_BIND_GROUP, so only the group observer, the two bind-device observers
     * and the two local-list observers have to report.
     */
    private final static int CHECK_ALL_LOADED = DEVICE_LOAD_DEV_BIND_GROUP | DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_LOCAL_SN_DEV | DEVICE_LOAD_LOCAL_DIRECT;

    // 加载状态，初始值 = 0，所有数据加载完毕后，它的值应该 = CHECK_ALL_LOADED，根据此判断是否需要更新播放列表
    // 当播放列表发生变动告诉数据加载标识，它会重新去加载指定的数据来存储
    private int deviceLoadStatus = 0;
    // 是否等待播放设置返回结果，如果等待播放设置结果返回切换了画面后台后返回等待处理
    protected boolean isWaitSettingBack = false;

    /**
     * Player widget that every toolbar action, window switch and play-list update goes through; it
     * is assigned in initPlayView and stays null before that.
     */
    private HsMediaPlayerView hsMediaPlayerView;
    private View screenshotView;
    private TextView streamTextView;
    private ImageView recordView, voiceImageView;
    protected TextView playScreenTextView;
    private TextView pageTextView, fourScreenTextView,
            oneScreenTextView;
    private TextView nineScreenTextView, sixteenScreenTextView, sixScreenTextView;

    private View screenshotLandView;
    private TextView streamTextLandView, tipsContentLandTextView, streamSwitchTipsContentTextView;
    private ImageView recordLandView, voiceImageLandView;
    private TextView playScreenLandTextView, pageTextLandView, fourScreenLandTextView,
            oneScreenLandTextView;
    private TextView nineScreenLandTextView, sixteenScreenLandTextView, sixScreenLandTextView;
    /**
     * Portrait close buttons whose text flips between close and reconnect in the setImageLevel
     * override.
     */
    private AppCompatTextView closeItemView, closeAllView;
    /**
     * Landscape close buttons; every use is null-checked because a layout may not contain them.
     */
    private ImageView closeAllLandscapeImageView, closeItemLandscapeImageView;
    // 切换播放画面视图
    protected View showMenuActionView;
    /**
     * Screen-count menu toggled by showMenuActionView and hidden again after any layout choice.
     */
    private View menuView;
    private View mediaResultWindowView;
    private ImageView mediaResultShowImageView;
    private View dismissMediaResultWindowView;
    private TextView recordOrScreenshotTextView;
    private View toDetailsView;
    private View recordTimeProgressLayout;
    private View recordTimeProgressLayoutLandscape;
    private TextView recordTimeProgressContentTextView;
    private TextView recordTimeProgressContentTextViewLandscape;

    /**
     * Arms addData: while false, the device observers record nothing. loadDeviceList sets it. It
     * is cleared after the stored list is loaded, and also when the add-window is tapped.
     */
    private boolean isShouldLoadLocalPlayData = false;
    private DeviceListViewModel deviceListViewModel;
    private PlayListViewModel playListViewModel;
    private LoginViewModel loginViewModel;
    /**
     * Last play-state bit set from the player. hasPlayingWindow reads it to decide whether
     * close-item stays usable.
     */
    private int currentPlayState = 0;
    /**
     * True while any window plays, as reported by hasPlayingWindow and cleared by the close-all
     * actions.
     */
    private boolean isPlaying = false;
    /**
     * True while the focused window plays. Screenshot, record and voice clicks do nothing unless
     * it is set.
     */
    private boolean isCurrentScreenPlaying = false;
    private int currentStreamType = STREAM_BD;
    /**
     * Set by a stream-switch click so that only the next stream report shows the HD/BD tip.
     */
    private boolean shouldShowStreamSwitchMsg = false;
    /**
     * isRecordTimerShouldRunnable lets the timer runnable keep reposting. isRecordTimerRunning
     * marks an active repost chain so showRecordTimeProgress does not start a second one.
     */
    private boolean isRecordTimerShouldRunnable = false;
    private boolean isRecordTimerRunning = false;
    private long startRecordTimeProgress = 0;
    /**
     * Time of the latest portrait media-result update. The auto-hide timer measures its 3 s from
     * here, so a new capture extends the popup.
     */
    private long lastMediaResultShowTime = 0;
    private boolean isMediaResultShowing = false;
    protected IDeviceConfig deviceConfig;
    /**
     * Window count of the current page as reported by windowSize. It starts at 4 and is passed to
     * the player with each new play list.
     */
    public int currentScreenSize = 4;
    private HomeActionViewModel homeActionViewModel;
    /**
     * Changed only in onConfigurationChanged. It picks the six-window arrangement and whether tips
     * go to the portrait or landscape views.
     */
    private boolean isPortrait = true;
    /**
     * Mark of the focused device from the deviceInfo callback; getCurrentDevice and the password
     * dialog look devices up by it.
     */
    private String deviceMark = "";
    private int deviceType = 0;
    /**
     * Marks of devices whose password dialog was cancelled. Those devices are not prompted again
     * while this fragment instance lives.
     */
    private final List<String> dontShowPasswordErrorDialogDeviceList = new ArrayList<>();
    private TwoEditValueDialogFragment devicePasswordErrorDialogFragment;
    /**
     * Device the password dialog was opened for; the dialog's submit callback writes the new
     * credentials to it.
     */
    private DeviceItem changedPasswordDeviceItem;
    private DeviceConfigViewModel deviceConfigViewModel;
    /**
     * One-shot switch taken from the fragment argument: the next loadDBPlaylist takes the stored
     * list of the other page type instead of this one.
     */
    private boolean isNeedSwitchDataType = false;
    /**
     * Reads the optional boolean argument live_replay_param_sw. Without it, isNeedSwitchDataType
     * stays false.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if(null != bundle && bundle.containsKey("live_replay_param_sw")){
            isNeedSwitchDataType = bundle.getBoolean("live_replay_param_sw");
        }
        return view;
    }

    /**
     * Binds the player, toolbar, popup and menu views from the given layout and installs their
     * listeners. setTopMenu, setHsMediaPlayerView and setScreenText run last because they
     * dereference the views found above. Calling it again with another layout reassigns every
     * field.
     */
    final void initPlayView(View view) {
        hsMediaPlayerView = view.findViewById(R.id.playView);
        screenshotView = view.findViewById(R.id.screenshot);
        recordView = view.findViewById(R.id.record);
        streamTextView = view.findViewById(R.id.stream_switch);
        streamSwitchTipsContentTextView = view.findViewById(R.id.stream_switch_tips);
        voiceImageView = view.findViewById(R.id.voice);
        pageTextView = view.findViewById(R.id.playPage);
        try {
            playScreenTextView = view.findViewById(R.id.screen_size_show);
            closeAllView = view.findViewById(R.id.close_all);
            closeItemView = view.findViewById(R.id.close_item);
        } catch (Exception ignored) {
        }
        try {
            closeAllLandscapeImageView = view.findViewById(R.id.landscape_close_all);
            closeItemLandscapeImageView = view.findViewById(R.id.landscape_close);
        } catch (Exception ignored) {
        }

        recordTimeProgressLayout = view.findViewById(R.id.record_time_layout);
        recordTimeProgressContentTextView = view.findViewById(R.id.record_time_content);
        recordTimeProgressLayoutLandscape = view.findViewById(R.id.landscape_record_time_layout);
        recordTimeProgressContentTextViewLandscape = view.findViewById(R.id.landscape_record_time_content);

        mediaResultWindowView = view.findViewById(R.id.media_result_window);
        mediaResultShowImageView = view.findViewById(R.id.media_icon);
        recordOrScreenshotTextView = view.findViewById(R.id.record_or_screenshot);
        toDetailsView = view.findViewById(R.id.to_details);
        dismissMediaResultWindowView = view.findViewById(R.id.delete_media_result_window);

        tipsContentLandTextView = view.findViewById(R.id.land_tips);
        pageTextLandView = view.findViewById(R.id.screen_size_landscape);
        screenshotLandView = view.findViewById(R.id.landscape_screenshot);
        recordLandView = view.findViewById(R.id.landscape_recording);
        voiceImageLandView = view.findViewById(R.id.landscape_voice);
        streamTextLandView = view.findViewById(R.id.landscape_stream_switch);
        // findViewById returns null rather than throwing. If the landscape screen-size view is
        // missing, the NullPointerException from setting its listener is swallowed here, and the
        // two views above keep their assignment.
        try {
            showMenuActionView = view.findViewById(R.id.screen_size_layout);
            menuView = view.findViewById(R.id.screen_switch_menu);
            playScreenLandTextView = view.findViewById(R.id.landscape_screen_size);
            playScreenLandTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    landscapeShowSwitchScreen();
                }
            });
        } catch (Exception ignored) {
        }

        // The tag set by showMediaResult picks the detail page. A file whose name ends in mp4
        // triggers home action 10 and any other file triggers action 5. A missing or non-File tag
        // does nothing.
        toDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag(R.id.to_details);
                if (object instanceof File) {
                    if (((File) object).getName().endsWith("mp4")) {
                        // to Media detail video
                        homeActionViewModel.action(10);
                    } else {
                        // to Media detail picture
                        homeActionViewModel.action(5);
                    }
                }
            }
        });

        // Manual dismissal also clears isMediaResultShowing, so the next capture animates the
        // popup in again instead of only updating its content.
        dismissMediaResultWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(mediaResultWindowView);
                isMediaResultShowing = false;
            }
        });

        // Only requests landscape; isPortrait changes later, when onConfigurationChanged arrives.
        view.findViewById(R.id.full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        setTopMenu();
        setHsMediaPlayerView();
        setScreenText(view);
    }

    // 查询当前查看的设备
    public DeviceItem getCurrentDevice() {
        // Resolves deviceMark in three steps: the shared data cache, then the BTV list, then the
        // IoT list of DeviceListViewModel, including one level of child devices. Returns null when
        // nothing matches or before the view model exists.
        DeviceItem deviceItem = AppWorkCore.getInstance().getDataCache().queryDeviceByMark(deviceMark);
        if (deviceItem != null) {
            return deviceItem;
        }
        if (deviceListViewModel == null) {
            return null;
        }
        deviceItem = queryDeviceItem(deviceListViewModel.getBtvDeviceListLiveData().getValue());
        if (deviceItem != null) {
            return deviceItem;
        }
        return queryDeviceItem(deviceListViewModel.getIotDeviceListLiveData().getValue());
    }

    /**
     * A top-level match returns at once; a child match stops the outer loop and returns that
     * child. Example: with deviceMark B and the list [A with child B, B], the child of A is
     * returned, because A's children are checked before the second item. A null list or no match
     * gives null.
     */
    private DeviceItem queryDeviceItem(List<DeviceItem> deviceItemList) {
        DeviceItem findDevice = null;
        if (deviceItemList != null) {
            for (DeviceItem deviceItem : deviceItemList) {
                if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                    return deviceItem;
                }
                boolean isFind = false;
                if (deviceItem.getChildList() != null) {
                    for (DeviceItem child : deviceItem.getChildList()) {
                        if (TextUtils.equals(deviceMark, child.deviceTagMark())) {
                            isFind = true;
                            findDevice = child;
                            break;
                        }
                    }
                    if (isFind) {
                        break;
                    }
                }
            }
        }
        return findDevice;
    }

    /**
     * Creates the view models and registers every observer against the view lifecycle owner, so
     * they go away with the view. HomeAction, Login and DeviceList are shared with the activity.
     * PlayList and DeviceConfig belong to this fragment, and PlayList gets the playback or live
     * factory according to isPlaybackPage.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        loginViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        playListViewModel = ViewModelProviders.of(this, isPlaybackPage() ? CustomViewModelFactory.getInstance().playback() : CustomViewModelFactory.getInstance().live()).get(PlayListViewModel.class);
        deviceListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);
        playListViewModel.getPlayListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                // LiveData hands its latest value to each new observer. Because of that, a list is
                // applied only when the view model marks it as coming from the add-choose flow,
                // and the mark is cleared so the same value is not applied twice.
                if (!playListViewModel.isFromAddChoose()) {
                    return;
                }
                playListViewModel.setFromAddChoose(false);
                // 乐观处理逻辑，刷新播放列表直接去保存列表，
                // 根据保存后回调的结果再去真实更新列表
                // 这样做会遇到一个设备ID会播放多次，但是保存列表返回后他会被过滤掉
                hsMediaPlayerView.action(12, 0);
                if (deviceItems == null) {
                    return;
                }
                if (deviceItems != null && !deviceItems.isEmpty()) {
                    // setResourceIml turns the chosen devices into a PlayListItem for the current
                    // window count. When it returns one, the item is passed to updateRealPlayList2
                    // with needSave set.
                    PlayListItem playListItem = hsMediaPlayerView.setResourceIml(deviceItems, currentScreenSize);
                    if (playListItem != null) {
                        playListViewModel.setNeedSave(true);
                        playListViewModel.updateRealPlayList2(playListItem);
                    }
                }
            }
        });

        // 观察真正播放列表变化，根据变化结果中的设备列表去播放设备
        playListViewModel.getRealPlayListLiveData().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // Ignored in local mode. A null value clears the player with an empty item and no
                // save. A PlayListItem is applied with the current window count and the view
                // model's needSave flag. Values of any other type are ignored.
                if (isLocalMode()) {
                    return;
                }
                if (o == null) {
                    hsMediaPlayerView.setResource(new PlayListItem(), currentScreenSize, false);
                } else if (o instanceof PlayListItem) {
                    hsMediaPlayerView.setResource((PlayListItem) o, currentScreenSize, playListViewModel.isNeedSave());
                }
            }
        });

        // 观察登录状态
        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Login changes are ignored in local and VR modes; in all other cases the play
                // list is cleared before any reload starts.
                if (isLocalMode() || isVrMode()) {
                    return;
                }
                KLog.d("debug live login status = " + aBoolean);
                // 登录状态改变后直接清空播放列表， 后面可以随着数据的加载来更新
                playListViewModel.clearPlayList();
                if (aBoolean) {// 已登录
                    KLog.d("debug live  load data 2222");
                    // If the data cache already finished loading devices, the stored list is
                    // loaded directly. Otherwise loadDeviceList arms addData and the list waits
                    // for the device observers.
                    if (AppWorkCore.getInstance().getDataCache().isDeviceLoadEnd()) {
                        loadDBPlaylist();
                    } else {
                        loadDeviceList();
                    }
                } else {
                    // 未登录状态只去保存本地可以登录上来的设备数据（本地直连和本地SN）,
                    // 然后将保存的播放列表去更新列表(只会保存已开启SN或者直连的设备)
                    showLoading();
                    deviceListViewModel.getAllDeviceOnlyLocal();
                    // 此处应该停止之前的播放画面
                    hsMediaPlayerView.action(5, 0);
                    // When logged out, the stored list is read 1500 ms after the local-only
                    // request rather than through the device observers, and addData is disarmed
                    // afterwards.
                    hsMediaPlayerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDBPlaylist();
                            isShouldLoadLocalPlayData = false;
                        }
                    }, 1500);
                }
            }
        });

        // 观察设备分组变化
        deviceListViewModel.getGroupLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                // Each device observer only reports its bit to addData. The lists themselves are
                // read later, from the view model or the data cache.
                addData(DEVICE_LOAD_DEV_BIND_GROUP);
            }
        });

        // 观察设备列表变化
        deviceListViewModel.getBtvDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_BTV_BIND_DEVICE);
            }
        });

        // Iot设备列表变化
        deviceListViewModel.getIotDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });

        // 本地设备列表变化
        deviceListViewModel.getLocalDirectDeviceList().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_LOCAL_DIRECT);
            }
        });
        deviceListViewModel.getLocalSNDeviceList().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_LOCAL_SN_DEV);
            }
        });
        // SN改变密码
        deviceListViewModel.getChangedPasswordLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            // Closes the loading indicator shown when the password dialog submitted new
            // credentials.
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
            }
        });
    }

    /**
     * Checks only the top-level entries of the BTV list and then the IoT list, skipping null
     * entries. Unlike queryDeviceItem, it does not look at child devices.
     */
    private DeviceItem queryBindDevice(String tag) {
        if (deviceListViewModel.getBtvDeviceListLiveData().getValue() != null) {
            for (DeviceItem btvDevice : deviceListViewModel.getBtvDeviceListLiveData().getValue()) {
                if (btvDevice != null && TextUtils.equals(tag, btvDevice.deviceTagMark())) {
                    return btvDevice;
                }
            }
        }
        if (deviceListViewModel.getIotDeviceListLiveData().getValue() != null) {
            for (DeviceItem iotDevice : deviceListViewModel.getIotDeviceListLiveData().getValue()) {
                if (iotDevice != null && TextUtils.equals(tag, iotDevice.deviceTagMark())) {
                    return iotDevice;
                }
            }
        }
        return null;
    }

    /**
     * Starts a full reload. It arms addData, shows loading, clears the bind-device and IoT-group
     * bits through requestUpdateDeviceList, then requests groups and all devices. The observers of
     * those requests call addData as the results arrive.
     */
    private void loadDeviceList() {
        //首次进入app之前可以存入播放列表，之后不需要
        isShouldLoadLocalPlayData = true;
        showLoading();
        requestUpdateDeviceList();
        deviceListViewModel.getGroup();
        deviceListViewModel.getAllDevice();
    }

    // 记录已加载的数据类型，全部加载完毕后更新播放列表数据
    private void addData(int code) {
        // While disarmed, the bit is dropped, so reports arriving before loadDeviceList or after
        // the list was loaded leave deviceLoadStatus unchanged. Example: group 0x80, BTV 0x10, IoT
        // 0x20, direct 0x02 and SN 0x04, in any order, build 0xB6. Only then, and only if the data
        // cache also reports its load finished, is the stored list loaded and the flag cleared, so
        // later list updates do not reload it.
        if (isLocalMode() || isVrMode() || !isShouldLoadLocalPlayData) {
            return;
        }
        addStatus(code);
        KLog.d("debug live  load data isShouldLoadLocalPlayData = " + isShouldLoadLocalPlayData + " , type = " + code);
        if (!isDeviceLoadEnd() || !AppWorkCore.getInstance().getDataCache().isDeviceLoadEnd()) {
            return;
        }
        loadDBPlaylist();
        isShouldLoadLocalPlayData = false;
    }

    // 加载本地数据库中保存的列表 来更新播放列表
    private void loadDBPlaylist() {
        // Skipped in local and VR modes. The work goes through AppCoreIml.post with a delay of 1,
        // and dismissLoading runs even when the player view is null.
        if (isLocalMode() || isVrMode()) {
            return;
        }
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (hsMediaPlayerView != null) {
                    // The flag is cleared before reading, so the switch happens once. A playback
                    // page takes the live page's stored list and a live page takes the playback
                    // one. needSave is set on this path, unlike the normal branch below.
                    if (isNeedSwitchDataType) {
                        PlayListItem playListItem;
                        isNeedSwitchDataType = false;
                        if(isPlaybackPage()){
                            playListItem = hsMediaPlayerView.getLiveDBDeviceList();
                        }else{
                            playListItem = hsMediaPlayerView.getPlaybackDBDeviceList();
                        }
                        if (playListItem != null) {
                            playListViewModel.setNeedSave(true);
                            playListViewModel.updateRealPlayList(playListItem);
                        }
                    } else {
                        PlayListItem playListItem = hsMediaPlayerView.getDBDeviceList();
                        if (playListItem != null) {
                            // 此处是保存过的数据，不需要再进行一次保存
                            playListViewModel.setNeedSave(false);
                            playListViewModel.updateRealPlayList(playListItem);
                        }
                    }
                }
                dismissLoading();
            }
        }, 1);
    }

    /**
     * Exact equality with 0xB6, not a mask test: the status must hold those five bits and no
     * other.
     */
    private boolean isDeviceLoadEnd() {
        return deviceLoadStatus == (CHECK_ALL_LOADED);
    }

    /**
     * Example: a full status 0xB6 becomes 0xB6 & ~0x10 & ~0x20 & ~0x40 = 0x86. The BTV and IoT
     * device observers must then report again before isDeviceLoadEnd is true; local and group bits
     * are kept.
     */
    void requestUpdateDeviceList() {
        // 清除绑定设备和IOT分组的加载标识，等待重新加载
        deviceLoadStatus = deviceLoadStatus & (~DEVICE_LOAD_BTV_BIND_DEVICE) & (~DEVICE_LOAD_IOT_BIND_DEVICE) & (~DEVICE_LOAD_IOT_BIND_GROUP);
    }

    /**
     * Both branches give the same value, since 0 | code equals code. Bits are only added here, and
     * only requestUpdateDeviceList removes any.
     */
    private void addStatus(int code) {
        if (deviceLoadStatus == 0) {
            deviceLoadStatus = code;
        } else {
            deviceLoadStatus |= code;
        }
    }

    /**
     * Portrait and landscape buttons share one listener each, so both orientations trigger the
     * same player action.
     */
    private void setTopMenu() {
        screenshotView.setOnClickListener(screenshotListener);
        screenshotLandView.setOnClickListener(screenshotListener);

        recordView.setOnClickListener(recordListener);
        recordLandView.setOnClickListener(recordListener);

        voiceImageView.setOnClickListener(voiceListener);
        voiceImageLandView.setOnClickListener(voiceListener);
    }

    /**
     * Clicks are dropped unless the focused window is playing. Screenshot sends action 2, record
     * action 1 and voice action 7, each with argument 1.
     */
    private final View.OnClickListener screenshotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCurrentScreenPlaying) {
                hsMediaPlayerView.action(2, 1);
            }
        }
    };

    private final View.OnClickListener recordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCurrentScreenPlaying) {
                hsMediaPlayerView.action(1, 1);
            }
        }
    };

    private final View.OnClickListener voiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCurrentScreenPlaying) {
                hsMediaPlayerView.action(7, 1);
            }
        }
    };

    /**
     * Always sends action 5 with argument 0. If something was playing, it clears isPlaying and
     * resets the toolbar to disabled at level 1, which relabels the close buttons as reconnect. It
     * then re-enables close-all, and also close-item when the focused window was playing.
     */
    public void closeAllActionWhenPlaying() {
        hsMediaPlayerView.action(5, 0);
        if (!isPlaying) {
            return;
        }
        isPlaying = false;
        defaultSetting(false);
        closeAllView.setEnabled(true);
        if (closeAllLandscapeImageView != null) {
            closeAllLandscapeImageView.setEnabled(true);
        }
        if (isCurrentScreenPlaying) {
            closeItemView.setEnabled(true);
            if (closeItemLandscapeImageView != null) {
                closeItemLandscapeImageView.setEnabled(true);
            }
        }
    }

    /**
     * Same steps as closeAllActionWhenPlaying, except the action argument: 1 when nothing is
     * playing and 0 otherwise.
     */
    private void closeAllAction() {
        hsMediaPlayerView.action(5, !isPlaying ? 1 : 0);
        if (!isPlaying) {
            return;
        }
        isPlaying = false;
        defaultSetting(false);
        closeAllView.setEnabled(true);
        if (closeAllLandscapeImageView != null) {
            closeAllLandscapeImageView.setEnabled(true);
        }
        if (isCurrentScreenPlaying) {
            closeItemView.setEnabled(true);
            if (closeItemLandscapeImageView != null) {
                closeItemLandscapeImageView.setEnabled(true);
            }
        }
    }

    /**
     * Wires the player's callbacks to this fragment. The listeners update portrait and landscape
     * views together, null-checking only the landscape close buttons.
     */
    private void setHsMediaPlayerView() {
        animationShowView(hsMediaPlayerView);
        streamTextView.setOnClickListener(streamListener);
        streamTextLandView.setOnClickListener(streamListener);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            private long lastTouchTime = 0;

            @Override
            public void onClick(View v) {
                dismissLoading();
                // Debounce: a tap counts only if more than 2000 ms passed since the last accepted
                // tap. Example: taps at t, t+1500 and t+2500 run the action at t and at t+2500;
                // the middle tap only dismisses loading.
                long time = System.currentTimeMillis();
                if (time - lastTouchTime > 2000) {
                    closeAllAction();
                    lastTouchTime = time;
                }
            }
        };
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoading();
                // Argument 1 when the focused window is not playing, otherwise 0. Only when it was
                // playing are the state reset and close-item re-enabled.
                hsMediaPlayerView.action(4, !isCurrentScreenPlaying ? 1 : 0);
                if (!isCurrentScreenPlaying) {
                    return;
                }
                isCurrentScreenPlaying = false;
                defaultSetting(false);
                closeItemView.setEnabled(true);
                if (closeItemLandscapeImageView != null) {
                    closeItemLandscapeImageView.setEnabled(true);
                }
            }
        };
        // If either portrait close view was not found, the NullPointerException is swallowed and
        // the landscape buttons below are still wired.
        try {
            closeAllView.setOnClickListener(onClickListener);
            closeItemView.setOnClickListener(onClickListener2);
        } catch (Exception ignored) {
        }
        if (closeAllLandscapeImageView != null) {
            closeAllLandscapeImageView.setOnClickListener(onClickListener);
        }
        if (closeItemLandscapeImageView != null) {
            closeItemLandscapeImageView.setOnClickListener(onClickListener2);
        }
        hsMediaPlayerView.setOnClickAddListener(new View.OnClickListener() {
            private long lastClickTime = 0;
            @Override
            public void onClick(View v) {
                // Rejected taps still move lastClickTime. Example: taps every 400 ms stay rejected
                // after the first, so a pause of at least 500 ms is needed before the next tap
                // counts.
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 500) {
                    lastClickTime = now;
                    return;
                }
                lastClickTime = now;
                if (isLocalMode()) {
                    return;
                }
                KLog.d("debug live  load data end isShouldLoadLocalPlayData to false 222");
                // 点击添加时候才判断是否显示播放列表，否则无需进行设备分组和设备显示数据加载
                isShouldLoadLocalPlayData = false;
                // The player gets action 12 with argument 1, and its playing devices are handed to
                // the view model. After 1 s, loading is hidden and the toChooseDeviceForPlay hook
                // runs.
                hsMediaPlayerView.action(12, 1);
                playListViewModel.setNowPlayingList(hsMediaPlayerView.getPlayingDevice());
                showLoading();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        toChooseDeviceForPlay();
                    }
                }, 1000);
            }
        });
        hsMediaPlayerView.setWindowStatusListener(new PlayScreenCtrl.WindowStatusListener() {
            // Reused buffer, cleared on each page call; page 2 of 5 shows as 2/5 in both page
            // labels.
            private final StringBuilder stringBuilder = new StringBuilder(0);

            @Override
            public void page(int page, int sum) {
                if (pageTextView == null) {
                    return;
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.setLength(0);
                }
                stringBuilder.append(page);
                stringBuilder.append("/");
                stringBuilder.append(sum);
                pageTextView.setText(stringBuilder.toString());
                if (pageTextLandView != null) {
                    pageTextLandView.setText(stringBuilder.toString());
                }
            }

            @Override
            public void windowSize(int curPageWindowSize) {
                // currentScreenSize is stored before the null check, so it stays current even in
                // layouts without the screen-size label. The three arrays are parallel by index:
                // the entry equal to the new count turns red with the selected background, and the
                // rest turn white. A count outside 1, 4, 6, 9 and 16 leaves every entry unselected
                // and the label text unchanged.
                currentScreenSize = curPageWindowSize;
                if (playScreenTextView == null) {
                    return;
                }
                TextView[] textViews = new TextView[]{oneScreenTextView, fourScreenTextView,
                        sixScreenTextView, nineScreenTextView, sixteenScreenTextView};
                TextView[] landTextViews = new TextView[]{oneScreenLandTextView,
                        fourScreenLandTextView, sixScreenLandTextView, nineScreenLandTextView,
                        sixteenScreenLandTextView};
                int[] screenSizes = new int[]{1, 4, 6, 9, 16};

                // find
                for (int i = 0; i < textViews.length; i++) {
                    int screenSize = screenSizes[i];
                    TextView textView = textViews[i];
                    TextView landTextView = landTextViews[i];
                    if (screenSize == curPageWindowSize) {
                        playScreenTextView.setText(String.valueOf(screenSize));
                        playScreenLandTextView.setText(String.valueOf(screenSize));
                        textView.setTextColor(getColorIntByRes(R.color.red));
                        textView.setBackgroundResource(R.drawable.play_screen_number_selector);
                        landTextView.setTextColor(getColorIntByRes(R.color.red));
                        landTextView.setBackgroundResource(R.drawable.play_screen_number_selector);
                    } else {
                        textView.setTextColor(getColorIntByRes(R.color.white));
                        textView.setBackgroundResource(R.drawable.play_screen_number_none);
                        landTextView.setTextColor(getColorIntByRes(R.color.white));
                        landTextView.setBackgroundResource(R.drawable.play_screen_number_none);
                    }
                }
            }
        });
        hsMediaPlayerView.setOnInfoListener(new HsMediaPlayerView.OnInfoListener() {
            @Override
            public void rate(int rate) {
                // Rate, search results, progress and file type are forwarded unchanged to the
                // overridable hooks near the end, which do nothing in this class.
                playbackRate(rate);
            }

            @Override
            public void liveStreamInfo(String streamAttr) {
                KLog.d("debug live HsMediaPlayerView liveStreamInfo streamAttr = " + streamAttr);
            }

            @Override //当前是那个流
            public void liveCurrentStreamInfo(int currentStreamType) {
                KLog.d("debug live HsMediaPlayerView liveCurrentStreamInfo currentStream = " + currentStreamType);
                // The stream labels follow the player's report, not the request sent by the click.
                BasePlayFragment.this.currentStreamType = currentStreamType;
                streamTextView.setText(currentStreamType == STREAM_HD ? R.string.hd_text : R.string.bd_text);
                streamTextLandView.setText(currentStreamType == STREAM_HD ? R.string.hd_text : R.string.bd_text);
                // The tip appears only for the first report after a switch click. It shows for 2 s
                // in the portrait tips view or the landscape tips view, chosen by isPortrait.
                if (shouldShowStreamSwitchMsg) {
                    shouldShowStreamSwitchMsg = false;
                    if (isPortrait) {
                        streamSwitchTipsContentTextView.setText(currentStreamType == STREAM_HD ? R.string.hd_tips : R.string.bd_tips);
                        animationShowView(streamSwitchTipsContentTextView);
                        streamSwitchTipsContentTextView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationDismissView(streamSwitchTipsContentTextView);
                            }
                        }, 2000);
                    } else {
                        tipsContentLandTextView.setText(currentStreamType == STREAM_HD ? R.string.hd_tips : R.string.bd_tips);
                        animationShowView(tipsContentLandTextView);
                        tipsContentLandTextView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationDismissView(tipsContentLandTextView);
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) {
                if (tVideoFiles == null) {
                    KLog.d("debug live HsMediaPlayerView playbackSearchRecordFiles tVideoFileList = null");
                }else{
                    KLog.d("debug live HsMediaPlayerView playbackSearchRecordFiles tVideoFileList = " + tVideoFiles.size());
                }
                BasePlayFragment.this.playbackSearchRecordFiles(tVideoFiles);
            }

            @Override
            public void playbackProcess(long l) {
                BasePlayFragment.this.playbackProcess(l);
            }

            @Override
            public void deviceInfo(String deviceMark, int deviceType) {
                // getCurrentDevice resolves this mark, so password prompts and isIotDevice follow
                // the most recently reported device.
                BasePlayFragment.this.deviceMark = deviceMark;
                BasePlayFragment.this.deviceType = deviceType;
                refreshCurrentDeviceInfo();
            }

            @Override
            public void deviceAttr(String deviceAttr) {
            }

            @Override
            public void hasPlayingWindow(boolean isPlaying) {
                KLog.d("debug live HsMediaPlayerView hasPlayingWindow has = " + isPlaying);
                // With no window playing, the toolbar is reset, and close-item is re-enabled only
                // if a nonzero play state was seen. With playback, close-all switches to level 2,
                // labelled close all. In both cases close-all ends up enabled.
                BasePlayFragment.this.isPlaying = isPlaying;
                if (!isPlaying) {
                    defaultSetting(false);
                    if (currentPlayState != 0) {
                        closeItemView.setEnabled(true);
                        if (closeItemLandscapeImageView != null) {
                            closeItemLandscapeImageView.setEnabled(true);
                        }
                    }
                } else {
                    setImageLevel(closeAllView, 2);
                    if (closeAllLandscapeImageView != null) {
                        closeAllLandscapeImageView.setImageLevel(2);
                    }
                }
                closeAllView.setEnabled(true);
                if (closeAllLandscapeImageView != null) {
                    closeAllLandscapeImageView.setEnabled(true);
                }
            }

            @Override
            public void deviceTypeAndPlatform(int deviceType, int clientPlatform) {

            }

            @Override
            public void startRecordTime(long startRecordTime) {
                // Non-positive start times are ignored; while the timer already runs, a new start
                // time only shifts the displayed elapsed time.
                if (startRecordTime > 0) {
                    showRecordTimeProgress(startRecordTime);
                }
            }

            @Override
            public void playbackFileType(int fileType) {
                currentPlaybackFileType(fileType);
            }

            @Override
            public void screenshotFile(String filePath) {
                KLog.d("debug live HsMediaPlayerView screenshotFile filePath = " + filePath);
                // Empty paths are ignored. Otherwise the preview appears 500 ms later, flagged as
                // a screenshot here and as a recording in recordFile.
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                hsMediaPlayerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMediaResult(new File(filePath), true);
                    }
                }, 500);
            }

            @Override
            public void recordFile(String filePath) {
                KLog.d("debug live HsMediaPlayerView recordFile filePath = " + filePath);
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                hsMediaPlayerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMediaResult(new File(filePath), false);
                    }
                }, 500);
            }
        });
        hsMediaPlayerView.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(IPlayer iPlayer, int what, int errorCode) {
                // Only error codes 402 and 702 reach the credentials dialog; any other error
                // returns here.
                if (what != 402 && what != 702) {
                    return;
                }
                // The dialog and its listener are built once and reused for every later error.
                if (devicePasswordErrorDialogFragment == null) {
                    devicePasswordErrorDialogFragment = new TwoEditValueDialogFragment();
                    devicePasswordErrorDialogFragment.setEditTextHint(getString(R.string.hint_device_username));
                    devicePasswordErrorDialogFragment.setEditTwoTextHint(getString(R.string.hint_device_pwd));
                    devicePasswordErrorDialogFragment.setTwoEditMaxInputLength(64);
                    devicePasswordErrorDialogFragment.setListener(new TwoEditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value1, String value2) {
                            // An empty field shows a message and returns false without touching
                            // the device.
                            if (TextUtils.isEmpty(value1)) {
                                showMessage(R.string.content_null);
                                return false;
                            }
                            if (TextUtils.isEmpty(value2)) {
                                showMessage(R.string.content_null);
                                return false;
                            }
                            // With a target device, the trimmed account and password go into
                            // device attribute 2 as JSON, and action 16 is sent before the view
                            // model request. The changed-password observer closes the loading
                            // shown here.
                            if (changedPasswordDeviceItem != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("account", value1.trim());
                                    jsonObject.put("password", value2.trim());
                                    changedPasswordDeviceItem.settingAttr(2, jsonObject.toString());
                                    hsMediaPlayerView.action(16, 0);
                                } catch (JSONException ignored) {
                                }
                                showLoading();
                                deviceListViewModel.changedDevicePassword(changedPasswordDeviceItem, value1, value2);
                            }
                            return true;
                        }

                        @Override
                        public void cancel(String requestData) {
                            // 此处防止多次进行弹窗，不需要使用viewModel来进行处理
                            dontShowPasswordErrorDialogDeviceList.add(requestData);
                        }
                    });
                }
                // A second error while the dialog is up is ignored, so changedPasswordDeviceItem
                // keeps the device the visible dialog belongs to.
                if (devicePasswordErrorDialogFragment.getDialog() != null && devicePasswordErrorDialogFragment.getDialog().isShowing()) {
                    return;
                }
                changedPasswordDeviceItem = getCurrentDevice();
                if (changedPasswordDeviceItem == null) {
                    return;
                }
                // Devices whose dialog was cancelled before are not prompted again.
                if (dontShowPasswordErrorDialogDeviceList.contains(changedPasswordDeviceItem.deviceTagMark())) {
                    return;
                }
                // The device mark becomes the request data that cancel adds to the suppression
                // list. The title shows the serial number, the account field is prefilled from
                // attribute 6, and the password field starts empty.
                devicePasswordErrorDialogFragment.setRequestData(changedPasswordDeviceItem.deviceTagMark());
                devicePasswordErrorDialogFragment.setTitle(changedPasswordDeviceItem.getSerialNumber());
                devicePasswordErrorDialogFragment.setDefaultEditName(changedPasswordDeviceItem.queryDeviceAttr(6));
                devicePasswordErrorDialogFragment.setDefaultTwoEditName("");
                devicePasswordErrorDialogFragment.show(getChildFragmentManager(),"change_password");
            }
        });

        hsMediaPlayerView.setOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int playState) {
                // The onPlayerStateChange required by the implemented interface runs first; then
                // the state is stored and mapped to controls. Bits 1 or 8 take precedence: all
                // tools are disabled, but both close buttons stay usable at level 1. Otherwise bit
                // 2 resets the tools but marks the focused window playing with close buttons at
                // level 2, and bit 4 enables every tool. Example: 0x54 = 0x40|0x10|0x04 enables
                // everything with voice and record at level 2. 0x03 goes to the bit-1 branch
                // despite bit 2.
                BasePlayFragment.this.onPlayerStateChange(playState);
                // 根据播放状态来设置UI效果问题
                KLog.d("debug live HsMediaPlayerView onPlayerStateChange state = " + playState);
                currentPlayState = playState;
                if (playState == 0) {
                    defaultSetting(false);
                } else if ((playState & 1) > 0 || (playState & 8) > 0) {
                    isCurrentScreenPlaying = false;
                    screenshotView.setEnabled(false);
                    screenshotLandView.setEnabled(false);
                    recordView.setImageLevel(1);
                    recordView.setEnabled(false);
                    recordLandView.setImageLevel(1);
                    recordLandView.setEnabled(false);
                    voiceImageView.setImageLevel(1);
                    voiceImageView.setEnabled(false);
                    voiceImageLandView.setImageLevel(1);
                    voiceImageLandView.setEnabled(false);
                    streamTextView.setEnabled(false);
                    streamTextLandView.setEnabled(false);
                    // 准备阶段可以进行关闭播放行为
                    closeItemView.setEnabled(true);
                    setImageLevel(closeItemView, 1);
                    if (closeItemLandscapeImageView != null) {
                        closeItemLandscapeImageView.setEnabled(true);
                        closeItemLandscapeImageView.setImageLevel(1);
                    }
                    setImageLevel(closeAllView, 1);
                    closeAllView.setEnabled(true);
                    if (closeAllLandscapeImageView != null) {
                        closeAllLandscapeImageView.setImageLevel(1);
                        closeAllLandscapeImageView.setEnabled(true);
                    }
                } else {
                    if ((playState & 2) > 0) {
                        defaultSetting(false);
                        isCurrentScreenPlaying = true;
                        closeItemView.setEnabled(true);
                        setImageLevel(closeItemView, 2);
                        if (closeItemLandscapeImageView != null) {
                            closeItemLandscapeImageView.setEnabled(true);
                            closeItemLandscapeImageView.setImageLevel(2);
                        }
                        setImageLevel(closeAllView, 2);
                        closeAllView.setEnabled(true);
                        if (closeAllLandscapeImageView != null) {
                            closeAllLandscapeImageView.setImageLevel(2);
                            closeAllLandscapeImageView.setEnabled(true);
                        }
                    } else if ((playState & 4) > 0) {
                        isCurrentScreenPlaying = true;
                        // defaultSetting(true) also puts close-all back to level 1, so only
                        // close-item is raised to level 2 on this path.
                        defaultSetting(true);
                        setImageLevel(closeItemView, 2);
                        if (closeItemLandscapeImageView != null) {
                            closeItemLandscapeImageView.setImageLevel(2);
                        }
                    }
                    // Voice and record are enabled whether their bit is set or not; the bit only
                    // chooses image level 2 or 1, and a cleared record bit also hides the record
                    // timer. On the bit-2 path this re-enables them after defaultSetting(false),
                    // while screenshot and stream stay disabled.
                    if ((playState & 0x10) > 0) {
                        voiceImageView.setImageLevel(2);
                        voiceImageView.setEnabled(true);
                        voiceImageLandView.setImageLevel(2);
                        voiceImageLandView.setEnabled(true);
                    }
                    if ((playState & 0x10) == 0) {
                        voiceImageView.setImageLevel(1);
                        voiceImageView.setEnabled(true);
                        voiceImageLandView.setImageLevel(1);
                        voiceImageLandView.setEnabled(true);
                    }
                    if ((playState & 0x40) > 0) {
                        recordView.setImageLevel(2);
                        recordView.setEnabled(true);
                        recordLandView.setImageLevel(2);
                        recordLandView.setEnabled(true);
                    }

                    if ((playState & 0x40) == 0) {
                        recordView.setImageLevel(1);
                        recordView.setEnabled(true);
                        recordLandView.setImageLevel(1);
                        recordLandView.setEnabled(true);
                        dismissRecordTimeProgress();
                    }
                }
            }
        });
    }

    /**
     * Returns at once when the layout lacks the screen-size trigger, leaving the layout entries
     * below unbound.
     */
    private void setScreenText(View view) {
        if(null == showMenuActionView) return;
        showMenuActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the menu is visible, a tap hides it only when it is fully opaque; a tap
                // during an animation is ignored.
                if (menuView.getVisibility() == View.VISIBLE) {
                    if (menuView.getAlpha() == 1) {
                        animationDismissView(menuView);
                    }
                    return;
                }
                animationShowView(menuView);
                long time = System.currentTimeMillis();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 6 s auto-hide acts only if menuView holds a Long under ANIM_TAG that
                        // is not later than this tap's time. Without such a tag the current time
                        // is used, which is normally later, so the runnable returns.
                        long lastTime = time;
                        Object tag = menuView.getTag(ANIM_TAG);
                        long currentTime = System.currentTimeMillis();
                        if (null != tag && tag instanceof Long) {
                            currentTime = (long) tag;
                        }
                        if (currentTime > lastTime) {
                            return;
                        }
                        if (menuView.getVisibility() == View.VISIBLE
                                && menuView.getAlpha() == 1) {
                            // 延时取消
                            animationDismissView(menuView);
                        }
                    }
                }, 6000);
            }
        });
        View oneScreenView = view.findViewById(R.id.one_screen_layout);
        View fourScreenView = view.findViewById(R.id.four_screen_layout);
        View sixScreenView = view.findViewById(R.id.six_screen_layout);
        View nineScreenView = view.findViewById(R.id.nine_screen_layout);
        View sixteenScreenView = view.findViewById(R.id.sixteen_screen_layout);

        oneScreenTextView = view.findViewById(R.id.one_screen);
        fourScreenTextView = view.findViewById(R.id.four_screen);
        sixScreenTextView = view.findViewById(R.id.six_screen);
        nineScreenTextView = view.findViewById(R.id.nine_screen);
        sixteenScreenTextView = view.findViewById(R.id.sixteen_screen);


        View oneScreenLandView = view.findViewById(R.id.land_one_screen_layout);
        View fourScreenLandView = view.findViewById(R.id.land_four_screen_layout);
        View sixScreenLandView = view.findViewById(R.id.land_six_screen_layout);
        View nineScreenLandView = view.findViewById(R.id.land_nine_screen_layout);
        View sixteenScreenLandView = view.findViewById(R.id.land_sixteen_screen_layout);

        oneScreenLandTextView = view.findViewById(R.id.land_one_screen);
        fourScreenLandTextView = view.findViewById(R.id.land_four_screen);
        sixScreenLandTextView = view.findViewById(R.id.land_six_screen);
        nineScreenLandTextView = view.findViewById(R.id.land_nine_screen);
        sixteenScreenLandTextView = view.findViewById(R.id.land_sixteen_screen);

        // Every layout choice closes the menu. switchWindow is called only when the count differs,
        // with two factors whose product is the count: 1 and 1, 2 and 2, 3 and 3, 4 and 4.
        View.OnClickListener singleScreenClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 1) {
                    animationDismissView(menuView);
                    return;
                }
                hsMediaPlayerView.switchWindow(1, 1);
                animationDismissView(menuView);
            }
        };
        oneScreenView.setOnClickListener(singleScreenClick);
        oneScreenLandView.setOnClickListener(singleScreenClick);

        View.OnClickListener fourScreenClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 4) {
                    animationDismissView(menuView);
                    return;
                }
                hsMediaPlayerView.switchWindow(2, 2);
                animationDismissView(menuView);
            }
        };
        fourScreenView.setOnClickListener(fourScreenClick);
        fourScreenLandView.setOnClickListener(fourScreenClick);

        View.OnClickListener sixScreenClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 6) {
                    animationDismissView(menuView);
                    return;
                }
                // 横竖屏的六宫格排列方向不同
                if (isPortrait) {
                    // Six windows use 3 and 2 in portrait and 2 and 3 in landscape; both give a
                    // product of 6.
                    hsMediaPlayerView.switchWindow(3, 2);
                } else {
                    hsMediaPlayerView.switchWindow(2, 3);
                }
                animationDismissView(menuView);
            }
        };
        sixScreenView.setOnClickListener(sixScreenClick);
        sixScreenLandView.setOnClickListener(sixScreenClick);

        View.OnClickListener nineScreenClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 9) {
                    animationDismissView(menuView);
                    return;
                }
                hsMediaPlayerView.switchWindow(3, 3);
                animationDismissView(menuView);
            }
        };
        nineScreenView.setOnClickListener(nineScreenClick);
        nineScreenLandView.setOnClickListener(nineScreenClick);

        View.OnClickListener sixteenScreenClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 16) {
                    animationDismissView(menuView);
                    return;
                }
                hsMediaPlayerView.switchWindow(4, 4);
                animationDismissView(menuView);
            }
        };
        sixteenScreenView.setOnClickListener(sixteenScreenClick);
        sixteenScreenLandView.setOnClickListener(sixteenScreenClick);
    }

    /**
     * Disables the menu trigger and the screen-size label before the size check, so they stay
     * disabled even when the count is unchanged. v is passed as both factors: v = 3 asks for
     * switchWindow(3, 3).
     */
    public void setOneScreen(int v) {
        // 刷新列表，播放设备，会自动调用播放保存列表，无法去添加设备了
        // 因为是乐观处理，为了避免乱序添加设备，务必关闭刷新列表的可点击性
        showMenuActionView.setEnabled(false);
        if (null !=playScreenTextView) {
            playScreenTextView.setEnabled(false);
        }
        if (currentScreenSize == v) {
            animationDismissView(menuView);
            return;
        }
        hsMediaPlayerView.switchWindow(v, v);
        animationDismissView(menuView);
    }

    /**
     * Requests the other stream: HD (0) unless the current one is HD, then BD (1). Example: while
     * on BD, a click sends action 9 with 0.
     */
    private final View.OnClickListener streamListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shouldShowStreamSwitchMsg = true;
            hsMediaPlayerView.action(9, currentStreamType != STREAM_HD ? STREAM_HD : STREAM_BD);
        }
    };

    /**
     * Called from the landscape screen-size label; each subclass decides how the layout choice is
     * shown there.
     */
    public abstract void landscapeShowSwitchScreen();

    /**
     * Always updates the start time, but posts the timer only when no repost chain is active.
     * Repeated calls during recording therefore only shift the displayed elapsed time.
     */
    private void showRecordTimeProgress(long startTime) {
        startRecordTimeProgress = startTime;
        if (!isRecordTimerRunning) {
            isRecordTimerShouldRunnable = true;
            animationShowView(recordTimeProgressLayout);
            animationShowView(recordTimeProgressLayoutLandscape);
            recordTimeProgressContentTextView.post(recordTimerRunnable);
        }
    }

    /**
     * Clearing both flags makes the pending runnable stop on its next run instead of reposting.
     */
    private void dismissRecordTimeProgress() {
        isRecordTimerShouldRunnable = false;
        isRecordTimerRunning = false;
        animationDismissView(recordTimeProgressLayout);
        animationDismissView(recordTimeProgressLayoutLandscape);
    }

    /**
     * In portrait, the image is loaded with Glide and the label and detail tag are updated; if the
     * popup is already showing, only this content changes. The timer hides the popup once 3000 ms
     * have passed since the latest update, and otherwise reposts for the remainder. Example: shown
     * at 0 and updated at 2000; at 3000 the gap is 1000, so it reposts for 2000 and hides at 5000.
     */
    private void showMediaResult(File file, boolean isScreenShot) {
        if (isPortrait) {
            lastMediaResultShowTime = System.currentTimeMillis();
            Glide.with(requireContext()).load(file).into(mediaResultShowImageView);
            recordOrScreenshotTextView.setText(isScreenShot ? R.string.screenshot_file_saved : R.string.record_file_saved);
            toDetailsView.setTag(R.id.to_details, file);

            if (isMediaResultShowing) {
                return;
            }
            // show window
            animationShowView(mediaResultWindowView);
            isMediaResultShowing = true;

            mediaResultWindowView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    if (time - lastMediaResultShowTime >= 3000) {
                        // dismiss window
                        animationDismissView(mediaResultWindowView);
                        isMediaResultShowing = false;
                    } else {
                        mediaResultWindowView.postDelayed(this, 3000 - (time - lastMediaResultShowTime));
                    }
                }
            }, 3000);
        } else {
            // Landscape sets only the tips text and leaves lastMediaResultShowTime unchanged. Its
            // timer checks once after 3 s and does not reschedule. isMediaResultShowing is shared
            // with the portrait popup.
            tipsContentLandTextView.setText(isScreenShot ? R.string.screenshot_file_saved : R.string.record_file_saved);
            // show window
            if (isMediaResultShowing) {
                return;
            }
            animationShowView(tipsContentLandTextView);
            isMediaResultShowing = true;
            tipsContentLandTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    if (time - lastMediaResultShowTime >= 3000) {
                        // dismiss window
                        animationDismissView(tipsContentLandTextView);
                        isMediaResultShowing = false;
                    }
                }
            }, 3000);
        }
    }

    private final Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain is marked stopped first, so a run after the stop flag was cleared ends it.
            // While allowed, both labels show the time since the start, and the runnable reposts
            // itself every second.
            isRecordTimerRunning = false;
            if (isRecordTimerShouldRunnable) {
                isRecordTimerRunning = true;
                long currentTime = System.currentTimeMillis();
                long diff = currentTime - startRecordTimeProgress;
                recordTimeProgressContentTextView.setText(formatTime(diff));
                recordTimeProgressContentTextViewLandscape.setText(formatTime(diff));
                recordTimeProgressContentTextView.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Splits milliseconds into hours, minutes and seconds, padding each value below 10 with a
     * zero. Example: 3,723,500 ms gives 1 h, 2 min and 3 s, with 500 ms dropped, so 01:02:03. 100
     * hours prints as 100, not truncated.
     */
    private String formatTime(long t) {
        long hours = TimeUnit.MILLISECONDS.toHours(t);
        t = t - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(t);
        t = t - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(t);

        StringBuilder timeTextBuilder = new StringBuilder();
        if (hours < 10) timeTextBuilder.append(0);
        timeTextBuilder.append(hours);
        timeTextBuilder.append(":");
        if (minutes < 10) timeTextBuilder.append(0);
        timeTextBuilder.append(minutes);
        timeTextBuilder.append(":");
        if (seconds < 10) timeTextBuilder.append(0);
        timeTextBuilder.append(seconds);
        return timeTextBuilder.toString();
    }

    /**
     * False while the view model or its login value is missing.
     */
    private boolean isLogin() {
        return loginViewModel != null && loginViewModel.getLoginResult().getValue() != null
                && loginViewModel.getLoginResult().getValue();
    }

    // 重置工具栏按钮状态
    public void defaultSetting(boolean enabled) {
        // Image levels always go back to 1, whatever enabled is, so through setImageLevel the
        // close buttons read reconnection and reconnect all. The record timer is hidden as well.
        screenshotView.setEnabled(enabled);
        screenshotLandView.setEnabled(enabled);
        recordView.setImageLevel(1);
        recordView.setEnabled(enabled);
        recordLandView.setImageLevel(1);
        recordLandView.setEnabled(enabled);
        voiceImageView.setImageLevel(1);
        voiceImageView.setEnabled(enabled);
        voiceImageLandView.setImageLevel(1);
        voiceImageLandView.setEnabled(enabled);
        streamTextView.setEnabled(enabled);
        streamTextLandView.setEnabled(enabled);
        // close all reconnect all
        setImageLevel(closeItemView, 1);
        closeItemView.setEnabled(enabled);
        setImageLevel(closeAllView, 1);
        closeAllView.setEnabled(enabled);
        if (closeAllLandscapeImageView != null) {
            closeAllLandscapeImageView.setImageLevel(1);
            closeAllLandscapeImageView.setEnabled(enabled);
        }
        if (closeItemLandscapeImageView != null) {
            closeItemLandscapeImageView.setImageLevel(1);
            closeItemLandscapeImageView.setEnabled(enabled);
        }
        dismissRecordTimeProgress();
    }

    /**
     * Tests the event's getX and getY, which are relative to the view that received the event,
     * against v's rectangle in global coordinates. Rect.contains includes the left and top edges
     * and excludes the right and bottom ones. Null input gives false.
     */
    boolean isTouchItem(View v, MotionEvent event) {
        if (v == null || event == null) {
            return false;
        }
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation value leaves isPortrait as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        }
    }

    /**
     * After the base class applies the level, the two close buttons get matching text: level 1
     * reads reconnection or reconnect all, and any other level reads close or close all.
     */
    @Override
    public void setImageLevel(TextView iv, int level) {
        super.setImageLevel(iv, level);
        if (iv == closeItemView) {
            closeItemView.setText(level == 1 ? R.string.reconnection : R.string.close);
        } else if (iv == closeAllView) {
            closeAllView.setText(level == 1 ? R.string.reconnect_all : R.string.close_all);
        }
    }

    /**
     * Empty hook, called after deviceInfo updates deviceMark and deviceType.
     */
    public void refreshCurrentDeviceInfo() {

    }

    /**
     * Empty hook for the playbackFileType callback.
     */
    public void currentPlaybackFileType(int fileType) {

    }

    /**
     * Empty hook for the playback progress callback.
     */
    public void playbackProcess(long startTime) {

    }

    /**
     * Empty hook; receives the record-file search results, which may be null.
     */
    public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) {

    }

    /**
     * Empty hook for the playback rate callback.
     */
    public void playbackRate(int rate) {

    }

    /**
     * Chooses which PlayListViewModel factory onViewCreated uses and which stored list a data-type
     * switch takes; false means the live page.
     */
    public boolean isPlaybackPage() {
        return false;
    }

    /**
     * VR mode stops the login observer, addData and loadDBPlaylist.
     */
    public boolean isVrMode() {
        return false;
    }

    /**
     * Runs 1 s after an accepted add-window click, once loading is hidden.
     */
    public void toChooseDeviceForPlay() {

    }

    /**
     * Tests bit 1 of deviceSource on the device getCurrentDevice resolves; false when no device is
     * found.
     */
    public boolean isIotDevice() {
        DeviceItem deviceItem = getCurrentDevice();
        return null != deviceItem && (deviceItem.deviceSource() & 1) > 0;
    }

    /**
     * Local mode stops the same paths as VR mode, and also the real-list observer and the
     * add-window click.
     */
    public boolean isLocalMode() {
        return false;
    }

    /**
     * Tests bit 4, as isCanShow below tests bit 2. Example: 6 passes both checks, while 5 passes
     * only isCanSetting.
     */
    public boolean isCanSetting(int bind) {
        return (bind & 4) != 0;
    }

    public boolean isCanShow(int show) {
        return (show & 2) != 0;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isCurrentScreenPlaying() {
        return isCurrentScreenPlaying;
    }

    public int getCurrentPlayState() {
        return currentPlayState;
    }

    public int getCurrentScreenSize() {
        return currentScreenSize;
    }

    public String getDeviceMark() {
        return deviceMark;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public TextView getStreamTextView() {
        return streamTextView;
    }

    public TextView getStreamTextLandView() {
        return streamTextLandView;
    }

    /**
     * Lets subclasses arm or disarm addData directly.
     */
    public void setShouldLoadLocalPlayData(boolean shouldLoadLocalPlayData) {
        isShouldLoadLocalPlayData = shouldLoadLocalPlayData;
    }

    /**
     * Device of the most recently opened password dialog; null until one opens.
     */
    public DeviceItem getChangedPasswordDeviceItem() {
        return changedPasswordDeviceItem;
    }

    public View getToDetailsView() {
        return toDetailsView;
    }

    public TextView getPlayScreenLandTextView() {
        return playScreenLandTextView;
    }

    public HsMediaPlayerView getHsMediaPlayerView() {
        return hsMediaPlayerView;
    }

    public HomeActionViewModel getHomeActionViewModel() {
        return homeActionViewModel;
    }

    public DeviceConfigViewModel getDeviceConfigViewModel() {
        return deviceConfigViewModel;
    }
}
