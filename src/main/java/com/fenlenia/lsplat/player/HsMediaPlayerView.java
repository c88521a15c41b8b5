/*
 * Hosts a multi-window video player inside a FrameLayout. The constructor reads XML attributes and
 * builds three parts that share this view's hashCode as their id: an HsPlayerManager, a
 * MultiWindowPlayerView that draws the windows, and a PlayCtrlIml that carries commands. Public
 * setters and action calls go on to PlayCtrlIml or the window view, except command 5, which is
 * handled here to play the current page or close everything. Attach registers the native and
 * network listeners and initialises PlayCtrlIml; detach undoes this. Visibility changes,
 * screen-off and native login results decide when playback restarts or all windows are closed
 * through a local broadcast.
 */
package com.fenlenia.lsplat.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.net.ConnectivityManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放view 创建多窗口
 */
public class HsMediaPlayerView extends FrameLayout implements IPlayCtrl, PlayScreenCtrl {

    /**
     * The value is -2^30, bit pattern 0xC0000000, so the mask keeps only the top two bits of an
     * int.
     */
    private final static int PTZ_MODE_MASK = -1073741824;              // ptz状态掩码
    private final static int PTZ_MODE_SHIFT = 30;                      // ptz状态偏移位
    private final static int PTZ_START = 0;                            // ptz变焦开始0
    /**
     * Equals 1073741824, which sets bit 30, the lower of the two masked bits.
     */
    private final static int PTZ_STOP = 1 << PTZ_MODE_SHIFT;           // ptz变焦停止1

    private final int playType;
    private HsPlayerManager hsPlayerManager;
    private PlayCtrlIml playCtrlIml;
    private PlayScreenCtrl playScreenCtrl;
    /**
     * Static, so HsPlayerControl is initialised once per process no matter how many of these views
     * are built.
     */
    private static boolean isInit;
    private ConnectivityManager.NetworkCallback networkCallback;
    private NetworkListener networkListener;
    /**
     * Gates the automatic playCurrentPage calls in notifyStatusChanged and
     * onWindowVisibilityChanged.
     */
    private boolean isSupportAutoConnect = true;

    // 处理native层的登录结果：成功则播放，失败则显示loading并关闭所有窗口
    private NativeHandler.NativeMsgListener nativeMsgListener = message -> {
        // Only messages with what 7827 that carry a JniResponseBean are considered; everything
        // else is ignored.
        if (message.what == 7827 && message.obj != null && message.obj instanceof JniResponseBean) {
            JniResponseBean jniResponseBean = (JniResponseBean) message.obj;
            if (jniResponseBean != null && "login".equals(jniResponseBean.getType())) {
                // Login counts as successful only when both percent is 100 and the response code
                // is 0; any other pair, such as percent 100 with code 5, takes the failure path.
                if (jniResponseBean.getPercent() == 100 && jniResponseBean.getResponseCode() == 0) {
                    toPlay();
                } else {
                    // The loading view is found by the resource name "loading" in the host
                    // Activity, so nothing happens when the context is not an Activity or no such
                    // id exists.
                    post(() -> {
                        if (getContext() instanceof Activity) {
                            try {
                                int loadingID = getContext().getResources().getIdentifier("loading", "id", getContext().getPackageName());
                                View view = ((Activity) getContext()).findViewById(loadingID);
                                if (view != null) view.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    });
                    closeAll();
                }
            }
        }
    };


    public HsMediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before the attributes are read so the player control is set up before any manager
        // or view is created.
        init(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HsMediaPlayerView, 0, 0);
        // Defaults to 1 when the attribute is absent; the one-argument constructor passes null
        // attrs, so it always gets these defaults.
        playType = ta.getInt(R.styleable.HsMediaPlayerView_play_type, 1);
        int screenLock = ta.getInt(R.styleable.HsMediaPlayerView_play_screen, 2);
        boolean bottomVisibility = ta.getBoolean(R.styleable.HsMediaPlayerView_bottom_visibility, true);

        ta.recycle();

        // Created first because the window view and PlayCtrlIml both need it, and keyed by
        // hashCode so broadcasts can be matched to this instance.
        hsPlayerManager = new HsPlayerManager(playType, hashCode());
        MultiWindowPlayerView playerView = new MultiWindowPlayerView(context);
        playerView.setBottomMenuVisibility(bottomVisibility);
        // Play type 3 switches the window view into VR mode.
        playerView.setVr(playType == 3);
        // Only a screen value of 1 forces a locked single 1x1 window; the default of 2 leaves the
        // layout free.
        if (screenLock == 1) {
            playerView.setRowWindowSize(1);
            playerView.setColumnWindowSize(1);
            playerView.setScreenLockMode(true);
            playerView.setSingScreenLock(true);
        }
        playerView.setHsPlayerManager(hsPlayerManager);
        // Must come after setHsPlayerManager and the layout setters so the window view initialises
        // with them in place.
        playerView.init();//必须
        playScreenCtrl = playerView;
        addView((View) playScreenCtrl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        playCtrlIml = new PlayCtrlIml(hashCode());
        playCtrlIml.setHsPlayerManager(hsPlayerManager);
    }

    public HsMediaPlayerView(Context context) {
        this(context, null);
    }


    /**
     * Keeps only entries that are DeviceIml and unwraps their DeviceItem; other HSDevice types are
     * dropped, so the result can be shorter than the playing list.
     */
    public List<DeviceItem> getPlayingDevice() {
        List<HSDevice> playingDevice = hsPlayerManager.getPlayingDevice();
        List<DeviceItem> devices = new ArrayList<>();
        for (HSDevice dev : playingDevice) {
            if (dev instanceof DeviceIml) {
                devices.add(((DeviceIml) dev).getDeviceItem());
            }
        }

        return devices;
    }

    public PlayListItem getDBDeviceList() {
        if (hsPlayerManager != null) {
            return hsPlayerManager.loadLastPlayList();
        }
        return null;
    }

    /**
     * Passes 1 to loadLastPlayList, where getPlaybackDBDeviceList passes 2 and getDBDeviceList
     * passes no argument.
     */
    public PlayListItem getLiveDBDeviceList() {
        if (hsPlayerManager != null) {
            return hsPlayerManager.loadLastPlayList(1);
        }
        return null;
    }

    public PlayListItem getPlaybackDBDeviceList() {
        if (hsPlayerManager != null) {
            return hsPlayerManager.loadLastPlayList(2);
        }
        return null;
    }


    /**
     * Returns null for a null list; otherwise each item is wrapped with this view's playType
     * before setResource(List, int) is called.
     */
    public PlayListItem setResourceIml(List<? extends DeviceItem> devices, int screen) {
        if (devices == null) return null;
        List<DeviceIml> data = new ArrayList<>();
        for (DeviceItem device : devices) {
            data.add(new DeviceIml(device, playType));
        }
        return setResource(data, screen);
    }


    public void setSupportAutoConnect(boolean isSupportAutoConnect) {
        this.isSupportAutoConnect = isSupportAutoConnect;
        // The flag is stored here and also pushed down to the window view, so both levels agree.
        if (playScreenCtrl != null) {
            ((MultiWindowPlayerView) playScreenCtrl).setSupportAutoConnect(isSupportAutoConnect);
        }
    }

    @Override
    public void setResource(PlayListItem playListItem, int windowIndex, boolean play) {
        // Posted to the UI thread so the resource change and the jump to the first page happen in
        // that order on the view's looper.
        post(new Runnable() {
            @Override
            public void run() {
                playCtrlIml.setResource(playListItem, windowIndex, play);
                if (playScreenCtrl != null) {
                    try {
                        ((MultiWindowPlayerView) playScreenCtrl).toFirstPageAndPlay();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public PlayListItem setResource(List<? extends HSDevice> list, int windowIndex) {
        return playCtrlIml.setResource(list, windowIndex);
    }

    @Override
    public void action(int ctrlCmd, int ctrlParams) {
        // Command 5 is handled here: parameter 1 plays the visible page, and any other value
        // closes all windows through the broadcast in closeAll.
        if (ctrlCmd == 5) {
            if (ctrlParams == 1) {
                if (playScreenCtrl != null) {
                    ((MultiWindowPlayerView) playScreenCtrl).playCurrentPage();
                }
            } else {
                closeAll();
            }

        } else {
            playCtrlIml.action(ctrlCmd, ctrlParams);
        }
    }

    @Override
    public void action(int ctrlCmd, long ctrlParams) {
        playCtrlIml.action(ctrlCmd, ctrlParams);
    }

    @Override
    public void switchWindow(int fromSurfaceIndex, int toSurfaceIndex) {
        if (playScreenCtrl != null) {
            playScreenCtrl.switchWindow(fromSurfaceIndex, toSurfaceIndex);
        }
    }

    @Override
    public void doubleClick() {
    }


    @Override
    public void setOnClickAddListener(OnClickListener listener) {
        if (playScreenCtrl != null) playScreenCtrl.setOnClickAddListener(listener);
    }

    @Override
    public void setWindowStatusListener(WindowStatusListener listener) {
        if (playScreenCtrl != null) playScreenCtrl.setWindowStatusListener(listener);
    }

    public void setOnPlayerStateChangedListener(IPlayer.OnPlayerStateChangedListener listener) {
        playCtrlIml.setOnPlayerStateChangedListener(listener);
    }

    public void setOnInfoListener(OnInfoListener onInfoListener) {
        playCtrlIml.setOnInfoListener(onInfoListener);
    }

    public void setOnErrorListener(IPlayer.OnErrorListener onErrorListener) {
        playCtrlIml.setOnErrorListener(onErrorListener);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        KLog.d("debug view status onAttachedToWindow ");
        // Paired with release in onDetachedFromWindow; the listeners registered next are removed
        // there in reverse order.
        playCtrlIml.init();
        registerNetworkListenerCallBack();
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NativeHandler.getInstance().removeHandleMsgListener(nativeMsgListener);
        unregisterNetworkListenerCallBack();
        KLog.d("debug view status onDetachedFromWindow");
        playCtrlIml.release();
        // After detach the manager is cleared, so any playing devices or lists it held are gone
        // when the view is reattached.
        hsPlayerManager.clear();
    }

    private void init(Context context) {
        // A null context skips initialisation, and isInit is left false so a later view can still
        // do it.
        if (context != null && !isInit) {
            isInit = true;
            HsPlayerControl.getInstance().init(context.getApplicationContext());
        }
    }


    /**
     * UI层状态改变通知
     */
    public void notifyStatusChanged() {
        //播放当前显示的设备
        if (isShowing()) {
            // Plays only when some part of the view is on screen and auto-connect is on; when
            // nothing is visible, all windows are closed.
            if (playScreenCtrl != null && isSupportAutoConnect) {
                ((MultiWindowPlayerView) playScreenCtrl).playCurrentPage();
            }
        } else {
            closeAll();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

        KLog.d("debug view status onScreenStateChanged screenState = %d ", screenState);
        // Only screen-off is acted on; screen-on does not restart playback here.
        if (screenState == SCREEN_STATE_OFF) {
            closeAll();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        KLog.d("debug view status onWindowVisibilityChanged visibility = %d , show = %s", visibility, isShowing());
        // Ignored entirely when no part of the view is visible, and INVISIBLE is neither closed
        // nor resumed.
        if (isShowing()) {
            if (visibility == GONE) {
                closeAll();
            } else if (visibility == VISIBLE) {
                if (playScreenCtrl != null) {
                    //播放当前显示的设备
                    if (isSupportAutoConnect) {
                        ((MultiWindowPlayerView) playScreenCtrl).playCurrentPage();
                    }
                    // Sent even when auto-connect is off, as long as the window view exists.
                    action(12, 0);
                }
            }
        }
    }

    private boolean isShowing() {
        Rect rect = new Rect();
        // getLocalVisibleRect returns true if any part of the view is visible on screen; the rect
        // contents are not used.
        return getLocalVisibleRect(rect);
    }

    private void closeAll() {
        // The close is sent as a local broadcast rather than a direct call; ctrlCmd 5 with
        // ctrlParams 0 matches the close case of action, and ctrlMark carries the same hashCode
        // given to the manager and PlayCtrlIml.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.play.ctrl.action");
                intent.putExtra("ctrlMark", HsMediaPlayerView.this.hashCode());
                intent.putExtra("ctrlCmd", 5);
                intent.putExtra("ctrlParams", 0);
                LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
            }
        }, 1);

    }

    /**
     * 是否锁定屏幕布局
     */
    public void isSetOneScreen(boolean isSetOneScreen) {
        // Only changes the lock flag; unlike the constructor it does not reset rows and columns to
        // one.
        if (playScreenCtrl != null && playScreenCtrl instanceof MultiWindowPlayerView) {
            ((MultiWindowPlayerView) playScreenCtrl).setScreenLockMode(isSetOneScreen);
        }
    }


    private void registerNetworkListenerCallBack() {
        if (getContext() == null) return;
        // API 21 and up uses a NetworkCallback; older devices fall back to the CONNECTIVITY_ACTION
        // broadcast receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE
            );
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                }

                @Override

                public void onLost(Network network) {
                    super.onLost(network);

                }


                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }


            };
            // From API 26 the callback follows the default network; between 21 and 25 it registers
            // with a request built with no extra criteria.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                NetworkRequest request = builder.build();
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }

        } else {
            networkListener = new NetworkListener();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(networkListener, filter);
        }
    }

    private void unregisterNetworkListenerCallBack() {
        if (getContext() == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each branch unregisters only what its register counterpart created, checked by the
            // null test on the field.
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } else {
            if (networkListener != null) {
                getContext().unregisterReceiver(networkListener);
            }
        }
    }

    class NetworkListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE
            );
            // The compat helper reads the NetworkInfo for the network named in the broadcast
            // intent.
            NetworkInfo info = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(
                    connectivityManager, intent
            );
            if (info != null) {
                info.isConnectedOrConnecting();
            }
        }
    }

    private void toPlay() {
        // Posted so the whole sequence runs on the UI thread even when the native result arrives
        // elsewhere.
        post(() -> {
            action(12, 0);
            ((MultiWindowPlayerView) playScreenCtrl).playCurrentPage();
            // The loading view shown on login failure is hidden again 1000 ms after playback of
            // the current page starts.
            postDelayed(() -> {
                if (getContext() instanceof Activity) {
                    try {
                        int loadingID = getContext().getResources().getIdentifier("loading", "id", getContext().getPackageName());
                        View view = ((Activity) getContext()).findViewById(loadingID);
                        if (view != null) view.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        });
    }


    /**
     * Reads the two top bits: 0 if both are clear, otherwise 1. For example ptzActionCode(5, 1)
     * gives 1073741829, which yields status 1 here.
     */
    public static int getScaleStatus(int windowIndex) {

        int status = windowIndex & PTZ_MODE_MASK;

        return (status == 0 ? 0 : 1);
    }

    public static int getScaleType(int windowIndex) {
        // Keeps the low 30 bits, so 1073741829 gives back 5 and a value without the top bits set
        // is returned unchanged.
        return windowIndex & (~PTZ_MODE_MASK);
    }

    public static int ptzActionCode(int ptzType, int action) {
        // Any action other than PTZ_START adds PTZ_STOP, so ptzType 5 with action 0 gives 5 and
        // with action 1 gives 1073741829; ptzType must fit in 30 bits for getScaleType to recover
        // it.
        return ptzType + (action == PTZ_START ? PTZ_START : PTZ_STOP);
    }

    /**
     * Callbacks handed to PlayCtrlIml through setOnInfoListener, covering recording, screenshots,
     * rate, stream and playback details and device information.
     */
    public interface OnInfoListener {
        void recordFile(String fileName);

        void screenshotFile(String fileName);

        void rate(int rate);

        void liveCurrentStreamInfo(int index);

        void liveStreamInfo(String mediaInfo);

        void playbackFileType(int fileType);

        void playbackProcess(long milliSeconds);

        void playbackSearchRecordFiles(List<TVideoFile> fileList);

        void startRecordTime(long startTime);

        void hasPlayingWindow(boolean hasPlaying);

        void deviceTypeAndPlatform(int deviceType, int platform);

        void deviceAttr(String deviceId);

        void deviceInfo(String info, int direction);
    }
}
