/*
 * Runs one live or playback video session through a native media player. start() or start(long)
 * queues work on a single-thread executor that takes a player id, then posts a task to
 * HsPlayerControl that builds a GL view, creates the native player and sends the play command a
 * subclass supplies. Native results come back as Android Messages through a listener registered
 * with NativeHandler. The listener matches each one to the current play id, or to the device and
 * channel, then updates status, retries within a reconnect budget, or closes the session and
 * reports the error. The needPostPlayCmd flag decides whether a play command may still be sent,
 * and sound and recording toggle bit flags in the status word.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.FrameSize;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.IDevice;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.VideoAction;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses provide the play, close and reconnect commands and receive forwarded messages through
 * onChildHandleMsg. The SurfaceHolder.Callback methods do nothing, and only a GLPlayView is
 * registered as a holder callback.
 */
abstract class BvPlayerIml extends PlayerIml implements SurfaceHolder.Callback {
    private static final String TAG = "BvPlayerIml";
    /**
     * Zero means no id is held. start obtains an id from PlayerIdManager and releasePlayId resets
     * it to zero. Incoming frame and error messages are compared against it, so messages carrying
     * another id are ignored.
     */
    private int playId = 0;
    /**
     * Retry counter shared by both reconnect paths in the listener. It is reset to 0 when the
     * first frame arrives and, for device type 9, on a FrameSize message while not yet playing.
     * The connectType 4 path allows one retry and the reconnectCurrentPlay path allows up to
     * three.
     */
    private int reconnect = 0;
    /**
     * Gate for postPlayCmd. Both start methods set it, and it can be re-armed through
     * setNeedPostPlayCmd. stop, sendCloseCmd and the first-frame message clear it, so a later
     * successful session_status sends nothing.
     */
    private boolean needPostPlayCmd = false;
    /**
     * Neither centre field is changed in this class, so takePhoto passes 0 for both coordinates.
     */
    private int playCenterY = 0;
    private int playCenterX = 0;
    //历史视频接收响应后的起始时间
    private int startPlayTime;
    /**
     * start(long) sets both bounds, either from the device playback window or from the selected
     * time through the end of that day.
     */
    private long startTime;
    private long endTime;
    /**
     * Holds only the file name, not the directory, of the raw stream file: current millis followed
     * by ".h264". stopRecord joins it with recordSaveFile's parent to find the file again.
     */
    private String recordH264File = "";
    /**
     * Target mp4 given to startRecord. It stays null until startRecord's task has run, and
     * stopRecord reads its parent and path.
     */
    private File recordSaveFile = null;
    private static final String IMG_FILE = ".jpeg";
    private static final String H264_FILE = ".h264";
    private static final String MP4_FILE = ".mp4";
    /**
     * Set from successful p2p_status responses and from non-zero percent updates. A value of 4
     * sends failing response codes to the single quick-retry path instead of closing at once.
     */
    private int connectType;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStartPlayTime() {
        return startPlayTime;
    }

    public void setStartPlayTime(int startPlayTime) {
        this.startPlayTime = startPlayTime;
    }

    /**
     * Lets subclasses or callers re-arm the play-command gate, for example before a reconnect
     * sends sendPlayCmd again.
     */
    public void setNeedPostPlayCmd(boolean needPostPlayCmd) {
        this.needPostPlayCmd = needPostPlayCmd;
    }
    /**
     * Created inside the HsPlayerControl task of start or start(long), as either a GLFrameSurface
     * or a GLPlayView. It is null before the first start, so getPlayView returns null until then.
     */
    private GLSurfaceView glPlayView;

    @Override
    public View getPlayView() {
        return glPlayView;
    }

    /**
     * A single thread, so queued start tasks run one at a time in submission order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Drops null tasks and, once release has shut the executor down, drops new tasks without any
     * error.
     */
    public void postPlayerAction(Runnable task) {
        if (task != null && !executorService.isShutdown()) {
            executorService.execute(task);
        }
    }

    /**
     * The flag is set and the listener registered on the caller's thread before any work is
     * queued, so messages that arrive during setup already reach this player.
     */
    @Override
    public void start() {
        needPostPlayCmd = true;
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
        postPlayerAction(new Runnable() {
            @Override
            public void run() {
                // If no id is available (0), or the status is not loading right after
                // changeStatus(2), the session is stopped instead of building a view.
                changeStatus(2);
                playId = PlayerIdManager.getInstance().getPlayerId();
                if (playId == 0 || !isLoading()) {
                    stop();
                    return;
                }
                // The view and the native player are built in a task posted to HsPlayerControl,
                // not on the executor thread.
                HsPlayerControl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The native side gets the device channel minus one, so device channel 3
                        // is sent as 2. getChannel uses the same conversion when it matches
                        // responses.
                        int channelId = getDevice().hsPlayerDeviceChannel()-1;
                        // Device type 9 gets a GLFrameSurface with channel 0, stream type 0, empty
                        // credentials and a last argument of 1, and no holder callback. Other
                        // types get a GLPlayView sized from getWidth/getHeight and wired to the
                        // NativeHandler handler.
                        if (getDevice().hsPlayerDeviceType() == 9) {
                            glPlayView = new GLFrameSurface(HsPlayerControl.getInstance().getApplicationContext());
                            NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
                                    glPlayView,
                                    2,
                                    "rtspurl",
                                    getDevice().hsPlayerDevicePlatformId(),//devid
                                    0,//channelid
                                    0,//number
                                    getPlayId(),
                                    0,//streamtype
                                    getDevice().hsPlayerDeviceAccount(),
                                    "",
                                    "",
                                    "",
                                    0,
                                    1);//parentid
                        } else {
                            glPlayView = new GLPlayView(HsPlayerControl.getInstance().getApplicationContext(), playId, getWidth(), getHeight(), NativeHandler.getInstance().getHandler(), getDevice().hsPlayerDevicePlatformId());
                            NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
                                    glPlayView,
                                    2,
                                    "rtspurl",
                                    getDevice().hsPlayerDevicePlatformId(),//devid
                                    channelId,//channelid
                                    0,//number
                                    getPlayId(),
                                    getDevice().hsPlayerStream(),//streamtype
                                    getDevice().hsPlayerDeviceAccount(),
                                    "privateName",
                                    "privatePwd",
                                    "none",
                                    0,
                                    0);//parentid
                            // Only this branch registers the holder callback, and release removes
                            // it again.
                            glPlayView.getHolder().addCallback(BvPlayerIml.this);
                        }
                        // Resize listeners are attached before the play command. postPlayCmd sends
                        // nothing if stop or a close ran while this task waited.
                        initView();
                        postPlayCmd();
                    }
                }, 3);
            }
        });
    }

    /**
     * Playback always uses a GLPlayView, whatever the device type, with stream type 0 and the
     * "url" argument.
     */
    @Override
    public void start(long time) {
        needPostPlayCmd = true;
        // When the device has no playback window (both 0), playback runs from the chosen time to
        // 23:59:59 of the same day. For example, a time of 10:15:00.250 gives an end of
        // 23:59:59.250 that day, because getTime leaves the milliseconds unchanged.
        if (getDevice().hsPlaybackStartTime() == 0 && getDevice().hsPlaybackEndTime() == 0) {
            startTime = time;
            endTime = getTime(startTime, "23", "59", "59");
        } else {
            startTime = getDevice().hsPlaybackStartTime();
            endTime = getDevice().hsPlaybackEndTime();
        }
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
        postPlayerAction(new Runnable() {
            @Override
            public void run() {
                changeStatus(2);
                playId = PlayerIdManager.getInstance().getPlayerId();
                if (playId == 0 || !isLoading()) {
                    stop();
                    return;
                }
                HsPlayerControl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        glPlayView = new GLPlayView(HsPlayerControl.getInstance().getApplicationContext(), playId, getWidth(), getHeight(), NativeHandler.getInstance().getHandler(), getDevice().hsPlayerDevicePlatformId());
                        glPlayView.getHolder().addCallback(BvPlayerIml.this);
                        // In this path initView runs before the native player is created. In the
                        // live path it runs after.
                        initView();
                        int index = getDevice().hsPlayerDeviceChannel()-1;
                        NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
                                glPlayView,
                                2,
                                "rtspurl",
                                getDevice().hsPlayerDevicePlatformId(),//devid
                                index,//channelid 序号
                                0,//number
                                getPlayId(),
                                0,//streamtype
                                getDevice().hsPlayerDeviceAccount(),
                                "privateName",
                                "privatePwd",
                                "url",
                                0,
                                0);//parentid
                        postPlayCmd();
                    }
                }, 3);
            }
        });
    }

    /**
     * Surface lifecycle events are accepted but ignored. Render size comes only from the listeners
     * added in initView.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {}

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {}

    /**
     * Adds two listeners to glPlayView, so it must be non-null, and the view needs a parent when
     * they fire because the parent is cast to View. A GLPlayView re-renders and draws a frame at
     * the new size. A GLFrameSurface only stores the size in static GLFrameRenderer fields.
     */
    private void initView() {
        glPlayView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){
            @Override
            public void onViewAttachedToWindow(View v) {
                // On attach, the size comes from the parent's measured width and height, not from
                // the view's own bounds.
                View parentView = (View) v.getParent();
                int width = parentView.getMeasuredWidth();
                int height = parentView.getMeasuredHeight();
                if (glPlayView instanceof GLPlayView) {
                    ((GLPlayView) (glPlayView)).getPlayGLRenderer().renderVideo(getPlayId(), 0, 0, width, height);
                    NativeMediaPlayer.drawFrame(glPlayView);
                }else if(glPlayView instanceof GLFrameSurface) {
                    // These fields are static, so they are shared by every GLFrameRenderer and the
                    // last player to attach or lay out sets them.
                    GLFrameRenderer.mScreenWidth = width;
                    GLFrameRenderer.mScreenHeight = height;
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
        });
        glPlayView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View parentView = (View) v.getParent();
                int width = parentView.getMeasuredWidth();
                int height = parentView.getMeasuredHeight();
                // A GLPlayView uses its own new bounds here, so left 0 and right 720 give a width
                // of 720. A GLFrameSurface still takes the parent's measured size.
                if (glPlayView instanceof GLPlayView) {
                    ((GLPlayView) (glPlayView)).getPlayGLRenderer().renderVideo(getPlayId(), 0, 0, Math.abs(left - right), Math.abs(bottom - top));
                    NativeMediaPlayer.drawFrame(glPlayView);
                }else if(glPlayView instanceof GLFrameSurface){
                    GLFrameRenderer.mScreenWidth = width;
                    GLFrameRenderer.mScreenHeight = height;
                }
            }
        });
    }

    /**
     * 获取 selectedTime 当天指定时分秒的时间
     */
    private long getTime(long selectedTime, String hour, String minute, String second) {
        // Uses the default time zone and keeps the date and milliseconds of selectedTime. A
        // non-numeric hour, minute or second string throws NumberFormatException.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedTime);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        calendar.set(Calendar.SECOND, Integer.parseInt(second));
        return calendar.getTimeInMillis();
    }

    int getPlayId() {
        return playId;
    }

    /**
     * The id is copied into a final local so the delayed task releases the right value even after
     * playId is set to zero. PlayerIdManager gets it back about 300 ms later on HsPlayerControl,
     * while playId is cleared at once.
     */
    void releasePlayId() {
        final int releaseValue = playId;
        if (releaseValue != 0) {
            HsPlayerControl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt only shortens the wait, and the id is still released.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    PlayerIdManager.getInstance().release(releaseValue);
                }
            }, 1);
        }
        playId = 0;
    }

    /**
     * Clears the gate first so a pending postPlayCmd sends nothing. The close command goes out
     * only while an id is held, and the id is not released here. sendCloseCmd(true) sets status 1
     * before the final changeStatus(1) sets the same value again.
     */
    @Override
    public void stop() {
        needPostPlayCmd = false;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // removeAllViews removes every child of the view's parent, not only the play view.
                // Any exception from it is ignored.
                if (glPlayView != null && glPlayView.getParent() != null) {
                    try {
                        ((ViewGroup) (glPlayView.getParent())).removeAllViews();
                    } catch (Exception e) {
                    }
                }
            }
        }, 3);
        if (playId != 0) {
            sendCloseCmd(true);
        }
        changeStatus(1);
    }

    /**
     * Unhooks the message listener and the holder callback and shuts the executor down. Tasks
     * already queued still run. No close command is sent and the play id is not released here.
     */
    @Override
    public void release() {
        NativeHandler.getInstance().removeHandleMsgListener(nativeMsgListener);
        executorService.shutdown();
        if (glPlayView != null) {
            glPlayView.getHolder().removeCallback(BvPlayerIml.this);
        }
        changeStatus(8);
    }

    /**
     * The single place the gate is checked before a play command, used after view setup and after
     * a successful session_status.
     */
    private void postPlayCmd() {
        if (!needPostPlayCmd) {
            return;
        }
        sendPlayCmd();
    }

    /**
     * Clears the gate before the subclass close, so no play command follows it. The retry paths
     * pass false to leave the status unchanged, which lets their isPlaying/isLoading check after
     * the pause still pass.
     */
    private void sendCloseCmd(boolean changeIDLE) {
        needPostPlayCmd = false;
        sendCloseCmdIml();
        if (changeIDLE) {
            changeStatus(1);
        }
    }

    /**
     * Subclass-specific native close. It runs through sendCloseCmd, which has already cleared the
     * gate.
     */
    abstract void sendCloseCmdIml();

    /**
     * Subclass-specific play request. postPlayCmd calls it only when the gate is open, and the
     * retry threads call it directly after re-arming the gate.
     */
    abstract void sendPlayCmd();

    /**
     * Routes native messages by their what code. Frame and error messages are matched on the play
     * id in arg1 or obj. JniResponseBean messages are matched on device id, and most of them also
     * on channel, and some types are handled only while playing or loading.
     */
    private NativeHandler.NativeMsgListener nativeMsgListener = new NativeHandler.NativeMsgListener() {

        @Override
        public void onHandleMsg(Message msg) {
            switch (msg.what) {
                case 7650:
                    // The first frame for this id resets the retry budget, closes the gate, sets
                    // status 4 and notifies the first-frame listener if one is set.
                    if (playId == msg.arg1) {
                        reconnect = 0;
                        needPostPlayCmd = false;
                        changeStatus(4);
                        if (getOnRenderedFirstFrameListener() != null) {
                            getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                        }
                    }
                    break;
                case 7651:
                case 40420:
                    if (msg.obj != null) {
                        // obj must be an Integer here, and other types fail the cast. On a match
                        // the session closes and the error goes out as code 10023 in the
                        // play-error slot.
                        int id = (int) msg.obj;
                        if (playId == id) {
                            sendCloseCmd(true);
                            postPlayError(10023);
                        }
                    }
                    break;
                // Forwarded to the subclass with no id or device check.
                case 4615:
                    onChildHandleMsg(msg);
                    break;
                case 7827:
                    if (msg.obj != null) {
                        final JniResponseBean response = (JniResponseBean) msg.obj;
                        if (response != null) {
                            HSLog.d("Player debug toPlay  JniResponseBean response = %s", response.getJsonData());
                            String taskPlayId = response.getDeviceId();
                            int channelId = response.getChannelId();
                            // Responses with an empty device id or another device's id are
                            // dropped. This break leaves the outer switch.
                            if (TextUtils.isEmpty(taskPlayId) || !taskPlayId.equals(getDevice().hsPlayerDevicePlatformId())) {
                                break;
                            }
                            // Forwarded regardless of channel and status.
                            if (TextUtils.equals("nvr_voice_talk_status", response.getType())) {
                                onChildHandleMsg(msg);
                                break;
                            }
                            if ("get_param".equals(response.getType()) || "set_param".equals(response.getType())) {
                                // Settings responses reach the subclass only when the channel
                                // matches and the subclass overrides checkNeedSettingInfo to
                                // return true, since the default is false.
                                if (taskPlayId.equals(getDevice().hsPlayerDevicePlatformId()) && getChannel(getDevice()) == channelId) {
                                    if (checkNeedSettingInfo()) {
                                        onChildHandleMsg(msg);
                                    }
                                }
                            } else if ("session_status".equals(response.getType()) && isLoading()) {
                                // Handled only while loading. Code 0 sends the play command if the
                                // gate is still open. Any other code is reported and then the
                                // session closes.
                                if (response.getResponseCode() == 0) {
                                    postPlayCmd();
                                } else {
                                    postPlayError(response.getResponseCode());
                                    sendCloseCmd(true);
                                    needPostPlayCmd =false;
                                }
                            } else if ("record_search".equals(response.getType())) {
                                // Search results for this channel are forwarded on success. A
                                // failure reports the code and then closes the session.
                                if (taskPlayId.equals(getDevice().hsPlayerDevicePlatformId()) && getChannel(getDevice()) == channelId) {
                                    if (response.getResponseCode() == 0) {
                                        onChildHandleMsg(msg);
                                    } else {
                                        postPlayError(response.getResponseCode());
                                        sendCloseCmd(true);
                                    }
                                }
                            } else {
                                // All remaining types are ignored unless the player is playing or
                                // loading.
                                if (isPlaying() || isLoading()) {
                                    // p2p_status is not checked against the channel. connectType
                                    // changes only when the response code is 0.
                                    if ("p2p_status".equals(response.getType()) && (isPlaying() || isLoading())) {
                                            if (response.getResponseCode() == 0) {
                                                connectType = response.getConnType();
                                                onChildHandleMsg(msg);
                                            }
                                    } else if (taskPlayId.equals(getDevice().hsPlayerDevicePlatformId()) && getChannel(getDevice()) == channelId) {
                                        // Audio failures go to postActionError with the code in
                                        // the action slot, and the session keeps running.
                                        if ("live_audio_status".equals(response.getType())) {
                                            if (response.getResponseCode() != 0) {
                                              postActionError(response.getResponseCode());
                                            }
                                        }else if ("ptz_status".equals(response.getType())) {
                                            // Only codes 701, 702 and 703 are reported for PTZ,
                                            // and other codes are ignored.
                                            if (response.getResponseCode() == 701||response.getResponseCode() == 702||response.getResponseCode() == 703) {
                                                postActionError(response.getResponseCode());
                                            }
                                        }else if ("voice_talk_status".equals(response.getType())) {
                                            // Voice-talk and record-control responses for this
                                            // channel are forwarded without reading their code.
                                            onChildHandleMsg(msg);
                                        } else if ("variable_record".equals(response.getType())) {
                                            onChildHandleMsg(msg);
                                        } else  if ("pause_record".equals(response.getType())) {
                                            onChildHandleMsg(msg);
                                        } else if ("resume_record".equals(response.getType())){
                                            onChildHandleMsg(msg);
                                        } else {
                                            // Any other response type is judged by its code. The
                                            // first two groups return and skip the percent
                                            // handling below, while the later cases break and fall
                                            // through to it.
                                            switch (response.getResponseCode()) {
                                                case 410:
                                                case 411:
                                                case 415:
                                                case 416:
                                                case 425:
                                                case 426:
                                                case 430:
                                                case 431:
                                                    // With connectType 4, one quick retry runs on a new
                                                    // thread. It closes without changing status, waits
                                                    // 500 ms, and if the player is still playing or
                                                    // loading re-arms the gate and sends play. For
                                                    // example, a first 410 with reconnect at 0 retries
                                                    // and sets reconnect to 1, and a second 410 closes
                                                    // and reports 410. Other connect types close and
                                                    // report at once.
                                                    if (connectType == 4) {
                                                        if (reconnect < 1 && (isPlaying() || isLoading())) {
                                                            reconnect++;
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    sendCloseCmd(false);
                                                                    try {
                                                                        Thread.sleep(500);
                                                                    } catch (Exception e) {
                                                                    }
                                                                    if (!(isPlaying() || isLoading())) {
                                                                        return;
                                                                    }
                                                                    needPostPlayCmd = true;
                                                                    sendPlayCmd();
                                                                }
                                                            }).start();
                                                        } else {
                                                            sendCloseCmd(true);
                                                            postPlayError(response.getResponseCode());
                                                        }
                                                    } else {
                                                        sendCloseCmd(true);
                                                        postPlayError(response.getResponseCode());
                                                    }
                                                    return;
                                                case 405:
                                                case 500:
                                                case 505:
                                                case 515:
                                                case 516:
                                                case 517:
                                                case 518:
                                                case 519:
                                                case 520:
                                                case 521:
                                                case 600:
                                                case 601:
                                                case 602:
                                                case 603:
                                                case 604:
                                                    // Up to three subclass reconnects share the counter
                                                    // with the quick-retry path. If a quick retry has
                                                    // already used 1, only two remain here, and once
                                                    // reconnect reaches 3 the session closes and reports
                                                    // the code.
                                                    if (reconnect < 3 && (isPlaying() || isLoading())) {
                                                        HSLog.d("Player debug toPlay reconnect MAX_RECONNECT_SIZE");
                                                        reconnect++;
                                                        reconnectCurrentPlay();
                                                    } else {
                                                        sendCloseCmd(true);
                                                        postPlayError(response.getResponseCode());
                                                    }
                                                    return;
                                                // These codes always close the session and report
                                                // the code, then continue to the percent handling.
                                                case 402:
                                                case 421:
                                                case 701:
                                                case 702:
                                                case 703:
                                                    sendCloseCmd(true);
                                                    postPlayError(response.getResponseCode());
                                                    break;
                                                // These codes are ignored and continue to the
                                                // percent handling.
                                                case 433:
                                                case 436:
                                                case 438:
                                                case 439:
                                                case 450:
                                                    break;
                                                default:
                                                    // file_end and code 0 pass through untouched. Any
                                                    // other non-zero code follows the same single
                                                    // quick-retry rule for connectType 4 and otherwise
                                                    // closes and reports.
                                                    if (!"file_end".equals(response.getType())) {
                                                        if (response.getResponseCode()!=0) {
                                                            if (connectType == 4) {
                                                                if (reconnect < 1 && (isPlaying() || isLoading())) {
                                                                    reconnect++;
                                                                    new Thread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            sendCloseCmd(false);
                                                                            try {
                                                                                Thread.sleep(500);
                                                                            } catch (Exception e) {
                                                                            }
                                                                            if (!(isPlaying() || isLoading())) {
                                                                                return;
                                                                            }
                                                                            needPostPlayCmd = true;
                                                                            sendPlayCmd();
                                                                        }
                                                                    }).start();
                                                                } else {
                                                                    sendCloseCmd(true);
                                                                    postPlayError(response.getResponseCode());
                                                                }
                                                            } else {
                                                                sendCloseCmd(true);
                                                                postPlayError(response.getResponseCode());
                                                            }
                                                        }
                                                    }
                                                    break;
                                            }
                                            // Non-percent types, and percent types with percent 0,
                                            // forward only file_end. A live or record percent
                                            // update with a non-zero percent updates connectType
                                            // and is forwarded, so record_playing_percent with
                                            // percent 0 is dropped.
                                            if (!("live_playing_percent".equals(response.getType())||"record_playing_percent".equals(response.getType()))||response.getPercent() == 0) {
                                                if ("file_end".equals(response.getType())) {
                                                    onChildHandleMsg(msg);
                                                }
                                            } else {
                                                connectType = response.getConnType();
                                                onChildHandleMsg(msg);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 7826:
                    // Frame sizes matter only for device type 9. Before playing starts they reset
                    // the retry budget, and they are always forwarded for that type.
                    if (msg.obj != null && msg.obj instanceof FrameSize) {
                        if (getDevice().hsPlayerDeviceType() == 9) {
                            if (!isPlaying()) {
                                reconnect = 0;
                            }
                            onChildHandleMsg(msg);
                        }
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Receives every message this class routes to subclasses: 4615, FrameSize, and the
     * JniResponseBean types selected above.
     */
    abstract void onChildHandleMsg(Message msg);

    /**
     * Same conversion as the channel sent at start, so device channel 1 matches response channel
     * 0.
     */
    private int getChannel(IDevice device) {
        return device.hsPlayerDeviceChannel()-1;
    }

    /**
     * Play errors put the code in the second argument of onError and 0 in the third. Nothing
     * happens when no error listener is set.
     */
    void postPlayError(int errorCode) {
        if (getOnErrorListener() != null) {
            getOnErrorListener().onError(this, errorCode, 0);
        }
    }

    /**
     * Action errors swap the slots: 0 in the second argument and the code in the third.
     */
    void postActionError(int errorCode) {
        if (getOnErrorListener() != null) {
            getOnErrorListener().onError(this,0, errorCode);
        }
    }

    /**
     * Subclass reconnect, called from the listener while the retry budget of three is not used up.
     */
    abstract void reconnectCurrentPlay();

    /**
     * Hook that defaults to false, which keeps get_param and set_param responses from reaching the
     * subclass.
     */
    boolean checkNeedSettingInfo() {
        return false;
    }

    /**
     * A non-empty IP and a positive port select the local JNI audio calls and add the IP and port
     * to the request.
     */
    boolean isLocalDevice() {
        return !TextUtils.isEmpty(getDevice().hsPlayerDeviceIP()) && getDevice().hsPlayerDevicePort() > 0;
    }

    /**
     * Runs on HsPlayerControl and does nothing unless the player is playing and sound is off. JNI
     * exceptions are swallowed, and bit 0x10 is set even if the call threw, so a status of 4
     * becomes 20 (0x14).
     */
    @Override
    public void switchSoundOn() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isPlaying() || isSoundOn()) {
                    return;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("cmd", "cmd_play_live_audio");
                map.put("device_id", getDevice().hsPlayerDevicePlatformId());
                map.put("channel_id", getDevice().hsPlayerDeviceChannel()-1);
                map.put("stream_id", getDevice().hsPlayerStream());
                HSLog.d("Player debug switchSoundOn  start");
                if (isLocalDevice()) {
                    map.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    map.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    try {
                        NativeMediaPlayer.JniLocalOpenAudio(getPlayId(), JniRequestUtils.getRequestToJni(map));
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        NativeMediaPlayer.JniOpenAudio(getPlayId(), JniRequestUtils.getRequestToJni(map));
                    } catch (Exception e) {
                    }
                }
                int status = getStatus() | 0x10;
                changeStatus(status);
                HSLog.d("Player debug switchSoundOn  end");
            }
        }, 1);
    }

    /**
     * Acts only while the sound bit is set and does not check whether the player is playing.
     * Clearing 0x10 turns 20 back into 4, even when the JNI call threw.
     */
    @Override
    public void switchSoundOff() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isSoundOn()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("cmd", "cmd_stop_live_audio");
                    map.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    map.put("channel_id", getDevice().hsPlayerDeviceChannel()-1);
                    map.put("stream_id", getDevice().hsPlayerStream());
                    HSLog.d("Player debug switchSoundOff  start");
                    if (isLocalDevice()) {
                        map.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        map.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        try {
                            NativeMediaPlayer.JniLocalCloseAudio(getPlayId(), JniRequestUtils.getRequestToJni(map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            NativeMediaPlayer.JniCloseAudio(getPlayId(), JniRequestUtils.getRequestToJni(map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int status = getStatus() & ~0x10;
                    changeStatus(status);
                    HSLog.d("Player debug switchSoundOff  end");
                }
            }
        }, 1);
    }

    /**
     * Does nothing before a view exists. The cast requires the current view to implement
     * VideoAction, and the photo info carries tag 1, an empty user and the file's name and
     * absolute path.
     */
    @Override
    public void takePhoto(File file) {
        if (glPlayView == null) {
            return;
        }
        ImageInfo info = new ImageInfo();
        info.setWidth(getWidth());
        info.setHeight(getHeight());
        info.setX(playCenterX);
        info.setY(playCenterY);
        info.setCurrUser("");
        info.setTag(1);
        info.setFileName(file.getName());
        info.setPath(file.getAbsolutePath());
        VideoAction videoAction = (VideoAction) glPlayView;
        videoAction.takePhoto(info);
    }

    /**
     * The raw stream goes to a millis-named .h264 file in the mp4's directory, and bit 0x40 is
     * then set in the status. A second start overwrites both record fields.
     */
    @Override
    public void startRecord(final File mp4File) {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                recordH264File = System.currentTimeMillis() + H264_FILE;
                File h264 = new File(mp4File.getParent(), recordH264File);
                recordSaveFile = mp4File;
                NativeMediaPlayer.JniVideoPlayerStartRecord(playId, h264.getAbsolutePath());
                int status = getStatus() | 0x40;
                changeStatus(status);
            }
        }, 1);
    }

    /**
     * Expects startRecord's task to have run, since it reads recordSaveFile. It stops the native
     * recorder, converts the raw file into the mp4 with the same play id, and deletes the raw file
     * only after conversion returns. Clearing 0x40 turns 0x44 into 0x04.
     */
    @Override
    public void stopRecord() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                NativeMediaPlayer.JniVideoPlayerStopRecord(playId);
                File h264 = new File(recordSaveFile.getParent(), recordH264File);
                NativeMediaPlayer.JniToMp4File(h264.getAbsolutePath(), recordSaveFile.getAbsolutePath(), playId);
                try {
                    h264.delete();
                } catch (Exception e) {
                }
                int status = getStatus() & ~0x40;
                changeStatus(status);
            }
        }, 1);
    }
}
