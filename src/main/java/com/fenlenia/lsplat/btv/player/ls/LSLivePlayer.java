/*
 * Runs live video for one device through NativeMediaPlayer native calls, covering playback, stream
 * switching, voice talk, NVR listening and talk, PTZ control and VR display modes. Each command
 * builds a JSON object or a map converted by JniRequestUtils, with the platform id, a zero-based
 * channel and, for local devices, the LAN IP and port, then calls the local or platform variant of
 * the native call. Most work is posted to the player action queue or HsPlayerControl, and native
 * results come back through onChildHandleMsg. That handler sets the status bits: 0x20 for talk,
 * 0x10 for NVR audio, 0x80 for NVR talk and 4 on first frame. Voice talk takes two steps: openTalk
 * asks for device parameters, and the get_param reply then starts the talk with the reported
 * sample rate.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.FrameSize;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时播放器本地实现
 */
class LSLivePlayer extends BvPlayerIml {

    /**
     * These four values are stored only by setStreamNum and start at 0. They are passed unchanged
     * to liveStreamInfo when a live_playing_percent response succeeds.
     */
    private int fluency = 0;// 是否使用流畅
    private int bd = 0;     // 是否使用标清
    private int hd = 0;     // 是否使用高清
    private int highPpdCh = 0;
    /**
     * The last type applied by setVRMode. It is applied again when a new frame size arrives during
     * playback, so the chosen projection survives a resolution change.
     */
    private int vrMode = 0;     // VR播放模式

    /**
     * Set when getDeviceAttr sends cmd_get_param and cleared when the get_param reply arrives.
     * checkNeedSettingInfo is true only while this and waitCallTalk are both set.
     */
    private boolean needSettingInfo = false;    // 需要获取配置音频双向信息
    /**
     * Set by openTalk; cleared by sendTalkCmd and stopTalk.
     */
    private boolean waitCallTalk = false;       // 等待打开语音对讲
    /**
     * An nvr_voice_talk_status reply is handled only while this is true. The handler clears it,
     * and stopNVRCall also clears it, so a reply that comes after stopNVRCall changes nothing.
     */
    private boolean waitNvrCallTalk = false;    // 等待打开NVR监听模式
    /**
     * Set by reconnectCurrentPlay. The close task reads it after releasing the play id, resets it
     * and calls start() once, which turns a stop into a restart.
     */
    private boolean isShouldRePlay = false;

    /**
     * Set when NVR audio is opened on CHANNEL_ID. switchSoundOffNvrCall returns at once unless
     * this is true, so it sends one stop request per open however often it is called.
     */
    private boolean isNvrCallSoundStatus = false;   // 打开NVR监听模式还是对讲模式(true-监听模式)

    /**
     * Sent in place of the device's zero-based channel in every NVR audio and NVR talk request.
     */
    private static final int CHANNEL_ID = 255;   // 用于NVR监听模式指定的通道
    /**
     * Audio format fields put into both cmd_start_voice_talk and cmd_start_nvr_voice_talk.
     * SampleRate is also the native rate argument when the NVR call player is created.
     */
    private static final int EAudioEcodeType = 1;
    private static final int ChannelNum = 1;
    private static final int BitWidth = 8;
    private static final int SampleRate = 8000;
    
    /**
     * 播放指令(播放线程中发送耗时操作)
     */
    @Override
    public void sendPlayCmd() {
        // Runs on the player action queue. A play id of 0 or less sends nothing. The device
        // channel is one-based and the request is zero-based, so channel 1 becomes [0]. channels
        // and stream_type are each one-element arrays.
        postPlayerAction(new Runnable() {
            @Override
            public void run() {
                int playId = getPlayId();
                if (playId <= 0) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    String id = getDevice().hsPlayerDevicePlatformId();
                    json.put("cmd", "cmd_play_live_video");
                    json.put("device_id", id);
                    json.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    json.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                    JSONArray channels = new JSONArray();
                    channels.put(getDevice().hsPlayerDeviceChannel() - 1);
                    json.put("channels", channels);
                    JSONArray streamType = new JSONArray();
                    streamType.put(getDevice().hsPlayerStream());
                    json.put("stream_type", streamType);
                    // smart_play follows bit 0x10 of the device type: type 0x13 gives 1 and type
                    // 0x03 gives 0.
                    if ((getDevice().hsPlayerDeviceType() & 0x10) > 0) {
                        json.put("smart_play", 1);
                    } else {
                        json.put("smart_play", 0);
                    }
                    // The directory from getAiPath under the app root is created if absent, and
                    // its absolute path goes to the native play call. A failure while creating it
                    // is ignored, and the path is still passed.
                    String appRootPath = HsPlayerControl.getInstance().getAppRootPath();
                    File file = new File(appRootPath, HsPlayerControl.getInstance().getAiPath());
                    try {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    } catch (Exception e) {
                    }

                    HSLog.d("Player debug sendPlayCmd  start");

                    // Local devices add their LAN address and use the local entry point; others go
                    // through the platform. The play id is passed as a decimal string.
                    if (isLocalDevice()) {
                        json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        NativeMediaPlayer.JniLocalVideoPlay(getDevice().hsPlayerDevicePlatformId(), playId + "", json.toString(), file.getAbsolutePath());
                    } else {
                        NativeMediaPlayer.JniVideoPlayIml(getDevice().hsPlayerDevicePlatformId(), playId + "", json.toString(), file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    // Any JSON or native exception ends the request here. The end log below still
                    // runs.
                    HSLog.e("LSLivePlayer sendPlayCmd exception e = " + e);
                }

                HSLog.d("Player debug sendPlayCmd  end");
            }
        });
    }

    /**
     * 暂停指令
     */
    @Override
    public void pause() {

    }

    /**
     * Like pause, seek and setRate, this has an empty body, so for live playback the call does
     * nothing.
     */
    @Override
    public void rePlay() {

    }

    /**
     * @param positionMs 单位 (毫秒)
     */
    @Override
    public void seek(long positionMs) {

    }

    /**
     * 倍速播放
     */
    @Override
    public void setRate(int rate) {

    }

    /**
     * 关闭播放指令(线程中执行耗时操作)
     */
    @Override
    void sendCloseCmdIml() {
        // Runs on the player action queue. When a play id exists, closeHook first stops recording,
        // talk, sound, NVR audio, NVR talk and, for device type 9, the VR state. Only then is
        // cmd_stop_live_video sent for the zero-based channel.
        postPlayerAction(new Runnable() {
            @Override
            public void run() {
                try {
                    int playId = getPlayId();
                    if (playId > 0) {
                        closeHook();

                        JSONObject json = new JSONObject();
                        json.put("cmd", "cmd_stop_live_video");
                        json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                        JSONArray channels = new JSONArray();
                        channels.put(getDevice().hsPlayerDeviceChannel() - 1);
                        json.put("channels", channels);

                        HSLog.d("Player debug sendCloseCmdIml  start");
                        if (isLocalDevice()) {
                            json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                            json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                            NativeMediaPlayer.JniCloseLocalVideoPlayer(playId, json.toString());
                        } else {
                            NativeMediaPlayer.JniCloseVideoPlay(playId, json.toString());
                        }
                    }
                } catch (Exception e) {
                    HSLog.e("LSLivePlayer sendCloseCmdIml exception e = " + e);
                }
                // Reached even when there was no play id or the stop request threw, so the id is
                // always released. The replay flag is checked only after this, so start() runs
                // with no live id held.
                releasePlayId();
                if (isShouldRePlay) {
                    isShouldRePlay = false;
                    start();
                }

                HSLog.d("Player debug sendCloseCmdIml  end");
            }
        });
    }

    @Override
    public void switchStream(final int stream) {
        // Posted through HsPlayerControl with argument 1. The stop request and the new play
        // request go out together in one native exchange call, and the play request uses the given
        // stream instead of hsPlayerStream. closeHook2 is used rather than closeHook, so VR
        // renderer settings are not reset on a stream change.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    closeHook2();
                    JSONObject jsonClose = new JSONObject();
                    jsonClose.put("cmd", "cmd_stop_live_video");
                    jsonClose.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    JSONArray channels = new JSONArray();
                    channels.put(getDevice().hsPlayerDeviceChannel() - 1);
                    jsonClose.put("channels", channels);
                    if (isLocalDevice()) {
                        jsonClose.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jsonClose.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }

                    JSONObject json = new JSONObject();
                    json.put("cmd", "cmd_play_live_video");
                    json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    if ((getDevice().hsPlayerDeviceType() & 0x10) > 0) {
                        json.put("smart_play", 1);
                    } else {
                        json.put("smart_play", 0);
                    }
                    JSONArray channels1 = new JSONArray();
                    channels1.put(getDevice().hsPlayerDeviceChannel() - 1);
                    json.put("channels", channels1);

                    JSONArray streamType = new JSONArray();
                    streamType.put(stream);

                    json.put("stream_type", streamType);
                    json.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    json.put("dev_passwd", getDevice().hsPlayerDevicePassword());

                    HSLog.d("Player debug changeStream  start");

                    if (isLocalDevice()) {
                        json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        NativeMediaPlayer.JniLocalVideoStreamExchange(getDevice().hsPlayerDevicePlatformId(), jsonClose.toString(), json.toString());
                    } else {
                        NativeMediaPlayer.JniVideoStreamExchangeIml(getDevice().hsPlayerDevicePlatformId(), jsonClose.toString(), json.toString());
                    }

                    // Reached only if the JSON building and the native exchange did not throw, so
                    // the listener hears about the new stream only after the switch was sent.
                    if (getOnInfoListener() != null) {
                        getOnInfoListener().liveCurrentStreamInfo(stream);
                    }
                } catch (Exception e) {
                    HSLog.e("LSLivePlayer changeStream exception e = " + e);
                }

                HSLog.d("Player debug changeStream  end");
            }
        }, 1);
    }

    /**
     * 关闭播放相关资源(录像、对讲、声音、NVR监听、VR)
     */
    private void closeHook() {
        // Features are torn down in a fixed order: recording, talk, sound, NVR audio, NVR talk.
        // switchSoundOffNvrCall is called unconditionally because it checks its own flag. The VR
        // reset applies only when the device type is exactly 9.
        if (isRecording()) {
            stopRecord();
        }
        if (isTalking()) {
            stopTalk();
        }
        if (isSoundOn()) {
            switchSoundOff();
        }
        switchSoundOffNvrCall();
        if (isNVRTalking()) {
            stopNVRCall();
        }
        if (getDevice().hsPlayerDeviceType() == 9) {
            vrClear();
        }
    }

    /**
     * 关闭录像、对讲、声音及NVR监听
     */
    private void closeHook2() {
        // The same teardown as closeHook without the VR reset; switchStream uses it.
        if (isRecording()) {
            stopRecord();
        }
        if (isTalking()) {
            stopTalk();
        }
        if (isSoundOn()) {
            switchSoundOff();
        }
        switchSoundOffNvrCall();
        if (isNVRTalking()) {
            stopNVRCall();
        }
    }

    /**
     * 打开语音对讲
     */
    @Override
    public void openTalk() {
        // This does not start talk. It marks the wait and, if playing, asks the device for its
        // parameters. The get_param reply in onChildHandleMsg then calls sendTalkCmd. If the
        // player is not playing, no request is sent and the wait flag stays set.
        waitCallTalk = true;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    getDeviceAttr();
                }
            }
        }, 1);
    }

    /**
     * iSampleRate comes from the device's get_param reply, or is 8000 when the reply has none. The
     * request's samplerate field always holds the constant 8000, and iSampleRate goes to native as
     * a separate argument. For example, a reply of 16000 sends samplerate 8000 plus the argument
     * 16000.
     */
    private void sendTalkCmd(final int iSampleRate) {
        waitCallTalk = false;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    // Starting talk twice is ignored. Speaker sound is switched off before the
                    // talk request is built.
                    if (isTalking()) {// 已经是语音对讲
                        return;
                    }

                    if (isSoundOn()) {// 如果声音打开，关闭声音
                        switchSoundOff();
                    }

                    // 非NVR命令
                    Map<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("cmd", "cmd_start_voice_talk");
                    jsonMap.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    jsonMap.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                    jsonMap.put("stream_id", getDevice().hsPlayerStream());
                    jsonMap.put("audioencodetype", LSLivePlayer.EAudioEcodeType);
                    jsonMap.put("samplerate", LSLivePlayer.SampleRate);
                    jsonMap.put("audiochannelnum", LSLivePlayer.ChannelNum);
                    jsonMap.put("audiobitwidth", LSLivePlayer.BitWidth);
                    if (isLocalDevice()) {
                        jsonMap.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jsonMap.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }

                    HSLog.d("Player debug openTalk  start");

                    // Native exceptions are swallowed. The talk bit 0x20 is not set here; it is
                    // set only when a voice_talk_status reply with code 0 arrives.
                    try {
                        if (isLocalDevice()) {
                            NativeMediaPlayer.JniOpenLocalVoiceTalk(getPlayId(), JniRequestUtils.getRequestToJni(jsonMap), iSampleRate);
                        } else {
                            NativeMediaPlayer.JniOpenVoiceTalk(getPlayId(), JniRequestUtils.getRequestToJni(jsonMap), iSampleRate);
                        }
                        HSLog.d("Player debug openTalk  end");
                    } catch (Exception e) {

                    }

                    HSLog.d("Player debug openTalk  wait end");
                }
            }
        }, 1);
    }

    /**
     * 关闭语音对讲
     */
    @Override
    public void stopTalk() {
        // The wait flag is cleared at once. The posted task closes the talk and then turns speaker
        // sound back on if it is off, which undoes the switchSoundOff done in sendTalkCmd.
        waitCallTalk = false;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stopTalkIml();

                if (!isSoundOn()) {// 如果声音关闭，重新打开声音
                    switchSoundOn();
                }
            }
        }, 1);
    }

    /**
     * Builds cmd_stop_voice_talk for the current stream and channel and sends it by the local or
     * platform route.
     */
    private void stopTalkIml() {
        Map<String, Object> json = new HashMap<>();
        json.put("cmd", "cmd_stop_voice_talk");
        json.put("device_id", getDevice().hsPlayerDevicePlatformId());
        json.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
        json.put("stream_id", getDevice().hsPlayerStream());

        if (isLocalDevice()) {
            json.put("dev_local_port", getDevice().hsPlayerDevicePort());
            json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
        }

        HSLog.d("ParseCommandInt:185 Player debug stopTalk  start  ");

        // 清除对讲状态位
        changeStatus(getStatus() & ~0x20);
        try {
            if (isLocalDevice()) {
                NativeMediaPlayer.JniCloseLocalVoiceTalk(getPlayId(), JniRequestUtils.getRequestToJni(json));
            } else {
                NativeMediaPlayer.JniCloseVoiceTalk(getPlayId(), JniRequestUtils.getRequestToJni(json));
            }
            HSLog.d("ParseCommandInt:185 Player debug stopTalk  end");
        } catch (Exception e) {

        }
    }

    /**
     * PTZ
     *
     * @param type   命令类型(0-ZOOM_WIDE(缩小) 1-ZOOM_TELE(放大) 2-UP 3-DOWN 4-LEFT 5-RIGHT 6-ENTER_MENU)
     * @param action 操作动作(0-START 1-STOP)
     */
    @Override
    public void ptz(int type, int action) {
        // Does nothing unless playing. type and action are mapped to a PTZ code. An unknown type,
        // or an action other than 0 or 1, leaves -1 and nothing is sent. For example, type 2 with
        // action 0 gives UP_START (1), and type 4 with action 1 gives LEFT_STOP (6). Type 6 sends
        // ENTER_MENU (25) for both actions.
        if (!isPlaying()) {
            return;
        }
        int iCmd = -1;
        switch (type) {
            case 0:
                if (action == 0) {
                    iCmd = PTZCONTROLTYPE_ZOOMWIDE_START;
                } else if (action == 1) {
                    iCmd = PTZCONTROLTYPE_ZOOMWIDE_STOP;
                }
                break;
            case 1:
                if (action == 0) {
                    iCmd = PTZCONTROLTYPE_ZOOMTELE_START;
                } else if (action == 1) {
                    iCmd = PTZCONTROLTYPE_ZOOMTELE_STOP;
                }
                break;
            case 2:
                if (action == 0) {
                    iCmd = PTZCONTROLTYPE_UP_START;
                } else if (action == 1) {
                    iCmd = PTZCONTROLTYPE_UP_STOP;
                }
                break;
            case 3:
                if (action == 0) {
                    iCmd = PTZCONTROLTYPE_DOWN_START;
                } else if (action == 1) {
                    iCmd = PTZCONTROLTYPE_DOWN_STOP;
                }
                break;
            case 4:
                if (action == 0) {
                    iCmd = PTZCONTROLTYPE_LEFT_START;
                } else if (action == 1) {
                    iCmd = PTZCONTROLTYPE_LEFT_STOP;
                }
                break;
            case 5:
                if (action == 0) {
                    iCmd = PTZCONTROLTYPE_RIGHT_START;
                } else if (action == 1) {
                    iCmd = PTZCONTROLTYPE_RIGHT_STOP;
                }
                break;
            case 6:
                if (action == 0) {
                    iCmd = PTZCONTROLTYPE_ENTER_MENU;
                } else if (action == 1) {
                    iCmd = PTZCONTROLTYPE_ENTER_MENU;
                }
                break;
        }
        if (iCmd != -1) {
            scaleCmd(iCmd);
        }
    }

    /**
     * Codes sent as ptz_cmd. The ptz mapping above never produces the diagonal or focus codes.
     */
    int PTZCONTROLTYPE_INVALID = 0;
    int PTZCONTROLTYPE_UP_START = 1;
    int PTZCONTROLTYPE_UP_STOP = 2;
    int PTZCONTROLTYPE_DOWN_START = 3;
    int PTZCONTROLTYPE_DOWN_STOP = 4;
    int PTZCONTROLTYPE_LEFT_START = 5;
    int PTZCONTROLTYPE_LEFT_STOP = 6;
    int PTZCONTROLTYPE_RIGHT_START = 7;
    int PTZCONTROLTYPE_RIGHT_STOP = 8;
    int PTZCONTROLTYPE_UPLEFT_START = 9;
    int PTZCONTROLTYPE_UPLEFT_STOP = 10;
    int PTZCONTROLTYPE_UPRIGHT_START = 11;
    int PTZCONTROLTYPE_UPRIGHT_STOP = 12;
    int PTZCONTROLTYPE_DOWNLEFT_START = 13;
    int PTZCONTROLTYPE_DOWNLEFT_STOP = 14;
    int PTZCONTROLTYPE_DOWNRIGHT_START = 15;
    int PTZCONTROLTYPE_DOWNRIGHT_STOP = 16;
    int PTZCONTROLTYPE_ZOOMWIDE_START = 17;
    int PTZCONTROLTYPE_ZOOMWIDE_STOP = 18;
    int PTZCONTROLTYPE_ZOOMTELE_START = 19;
    int PTZCONTROLTYPE_ZOOMTELE_STOP = 20;
    int PTZCONTROLTYPE_FOCUSNEAR_START = 21;
    int PTZCONTROLTYPE_FOCUSNEAR_STOP = 22;
    int PTZCONTROLTYPE_FOCUSFAR_START = 23;
    int PTZCONTROLTYPE_FOCUSFAR_STOP = 24;
    int PTZCONTROLTYPE_ENTER_MENU = 25;

    /**
     * Posted through HsPlayerControl with argument 1. The request is routed by the platform id
     * passed to native and the zero-based channel_id; it uses no play id and has no device_id key.
     */
    private void scaleCmd(final int iCmd) {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("cmd", "cmd_ptz_control");
                map.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                map.put("ptz_cmd", iCmd);
                HSLog.d("Player debug scaleCmd  start cmd = " + iCmd);
                if (isLocalDevice()) {
                    map.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    map.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    NativeMediaPlayer.JniPTZLocalCmdControl(getDevice().hsPlayerDevicePlatformId(), JniRequestUtils.getRequestToJni(map));
                } else {
                    NativeMediaPlayer.JniPTZCmdControl(getDevice().hsPlayerDevicePlatformId(), JniRequestUtils.getRequestToJni(map));
                }

                HSLog.d("Player debug scaleCmd  end");
            }
        }, 1);
    }

    /**
     * 打开NVR监听
     */
    private void switchSoundOnNvrCall() {
        // Does nothing unless playing with speaker sound off. It first stops live audio on the
        // device's own channel, then opens audio on CHANNEL_ID and sets status bit 0x10. For
        // example, status 0x04 becomes 0x14.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isPlaying()) {
                    return;
                }

                if (isSoundOn()) {// 声音已打开则不处理
                    return;
                }

                Map<String, Object> json = new HashMap<>();
                json.put("cmd", "cmd_stop_live_audio");
                json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                json.put("channel_id", getDevice().hsPlayerDeviceChannel() - 1);
                json.put("stream_id", getDevice().hsPlayerStream());

                HSLog.d("Player debug switchSoundOff  start");

                if (isLocalDevice()) {
                    json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    try {
                        NativeMediaPlayer.JniLocalCloseAudio(getPlayId(), JniRequestUtils.getRequestToJni(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        NativeMediaPlayer.JniCloseAudio(getPlayId(), JniRequestUtils.getRequestToJni(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Set after the normal audio is closed and before the NVR audio is opened.
                // switchSoundOffNvrCall therefore still sends its stop even if the open below
                // throws.
                isNvrCallSoundStatus = true;

                Map<String, Object> map = new HashMap<>();
                map.put("cmd", "cmd_play_live_audio");
                map.put("device_id", getDevice().hsPlayerDevicePlatformId());
                map.put("channel_id", CHANNEL_ID);
                map.put("stream_id", getDevice().hsPlayerStream());
                HSLog.d("Player debug switchSoundOnNvrCall  start");
                try {
                    if (isLocalDevice()) {
                        map.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        map.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        NativeMediaPlayer.JniLocalOpenAudio(getPlayId(), JniRequestUtils.getRequestToJni(map));
                    } else {
                        NativeMediaPlayer.JniOpenAudio(getPlayId(), JniRequestUtils.getRequestToJni(map));
                    }
                } catch (Exception e) {
                }

                int iStatus = getStatus();
                iStatus |= 0x10;
                changeStatus(iStatus);

                HSLog.d("Player debug switchSoundOn  end");
            }
        }, 1);
    }

    /**
     * 关闭NVR监听
     */
    private void switchSoundOffNvrCall() {
        // The flag is checked and cleared on the caller's thread before posting. Two calls in a
        // row therefore post only one stop request.
        if (!isNvrCallSoundStatus) {
            return;
        }

        isNvrCallSoundStatus = false;

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("cmd", "cmd_stop_live_audio");
                map.put("device_id", getDevice().hsPlayerDevicePlatformId());
                map.put("channel_id", CHANNEL_ID);
                map.put("stream_id", getDevice().hsPlayerStream());

                HSLog.d("Player debug switchSoundOffNvrCall  start");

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

                // Clears bit 0x10 set by switchSoundOnNvrCall: 0x14 becomes 0x04.
                int iStatus = getStatus();
                iStatus &= ~0x10;
                changeStatus(iStatus);

                HSLog.d("Player debug switchSoundOff  end");
            }
        }, 1);
    }

    /**
     * 打开NVR监听模式
     */
    @Override
    public void openNVRCall() {

        // The wait flag is set before posting so that the nvr_voice_talk_status reply will be
        // handled. The task does nothing if NVR talk is already active.
        waitNvrCallTalk = true;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {

                if (isNVRTalking()) {// 区分是否已经是NVR监听模式
                    return;
                }

                // 设备类型需同时具备 0x1 与 0x2 标志位
                if ((getDevice().hsPlayerDeviceType() & 1) <= 0
                        || (getDevice().hsPlayerDeviceType() & 2) <= 0) {
                    return;
                }

                // Starts NVR audio on CHANNEL_ID, then creates the NVR call player. The local flag
                // is 1 or 0 and the rate is SampleRate. Success is reported later through the
                // nvr_voice_talk_status reply, which sets bit 0x80.
                switchSoundOnNvrCall();

                JSONObject jsonCon = new JSONObject();
                try {
                    jsonCon.put("cmd", "cmd_start_nvr_voice_talk");
                    jsonCon.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    jsonCon.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    jsonCon.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                    jsonCon.put("channel_id", CHANNEL_ID);
                    jsonCon.put("audioencodetype", LSLivePlayer.EAudioEcodeType);
                    jsonCon.put("samplerate", LSLivePlayer.SampleRate);
                    jsonCon.put("audiochannelnum", LSLivePlayer.ChannelNum);
                    jsonCon.put("audiobitwidth", LSLivePlayer.BitWidth);
                    if (isLocalDevice()) {
                        jsonCon.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jsonCon.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }
                    NativeMediaPlayer.JniCreateAudioCallPlayerIml(getDevice().hsPlayerDevicePlatformId(), jsonCon.toString(), isLocalDevice() ? 1 : 0, SampleRate);
                } catch (JSONException e) {
                }
            }
        }, 1);
    }

    /**
     * 关闭NVR监听模式
     */
    @Override
    public void stopNVRCall() {
        // The status and NVR audio are cleared on the caller's thread before the native close is
        // posted. For example, 0x94 loses bit 0x80 and becomes 0x14, and the queued NVR audio stop
        // later clears 0x10 to leave 0x04.
        waitNvrCallTalk = false;
        int iStatus = getStatus();
        iStatus &= ~0x80;
        changeStatus(iStatus);
        switchSoundOffNvrCall();

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonCon = new JSONObject();
                try {
                    jsonCon.put("cmd", "cmd_stop_nvr_voice_talk");
                    jsonCon.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    jsonCon.put("channel_id", CHANNEL_ID);
                    jsonCon.put("stream_id", getDevice().hsPlayerStream());
                    if (isLocalDevice()) {
                        jsonCon.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jsonCon.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }
                    NativeMediaPlayer.JniCloseAudioCallPlayer(jsonCon.toString(), isLocalDevice() ? 1 : 0);
                } catch (JSONException e) {
                }
            }
        }, 1);
    }

    /**
     * Used by closeHook for device type 9. It resets GLFrameRenderer's static angles, display
     * mode, eye mode and player flag to their defaults. Being static, these are shared by every
     * renderer in the process. The surface's smooth run is then stopped and its listener
     * unregistered.
     */
    private void vrClear() {
        if (getDevice().hsPlayerDeviceType() == 9) {
            GLSurfaceView mGlview = (GLSurfaceView) getPlayView();
            GLFrameSurface gLFrameSurface = (GLFrameSurface) mGlview;

            com.android.opengles.GLFrameRenderer.vDegrees = 0.0f;
            com.android.opengles.GLFrameRenderer.hDegrees = 0;
            com.android.opengles.GLFrameRenderer.displayMode = 0;
            com.android.opengles.GLFrameRenderer.isPlayer = false;
            com.android.opengles.GLFrameRenderer.eyeMode = 0;

            if (null != mGlview && mGlview instanceof GLFrameSurface) {
                gLFrameSurface.isRun = false;
                gLFrameSurface.unRigisterListener();
            }
        }
    }

    /**
     * VR模式(播放中才可以调用)
     *
     * @param type 类型  0 关闭 1 小行星  2 镜面  3 鱼眼  4 平滑  5 普通场景拼接  6 车位  7 2*2  8 3*3  9 裸眼3d  10 平滑透视
     */
    @Override
    public void setVRMode(int type) {
        // Returns without changing vrMode unless playing with a GLFrameSurface that has a
        // renderer. Each case writes GLFrameRenderer's static displayMode and eyeMode and usually
        // sets isRun false. Case 1 takes vDegrees from FHSDK's maximum, and case 9 sets the
        // imaging type and the maximum depth.
        if (!this.isPlaying()) {
            return;
        }
        GLSurfaceView mGlview = (GLSurfaceView) this.getPlayView();
        if (null != mGlview && mGlview instanceof GLFrameSurface) {
            GLFrameSurface gLFrameSurface = (GLFrameSurface) mGlview;
            if (null == gLFrameSurface.getFrameRender()) {
                return;
            }
            switch (type) {
                case 0:// 关闭
                    com.android.opengles.GLFrameRenderer.vDegrees = 0;
                    com.android.opengles.GLFrameRenderer.hDegrees = 0;
                    gLFrameSurface.isRun = false;
                    break;
                case 1:// 小行星
                    com.android.opengles.GLFrameRenderer.displayMode = 0;
                    com.android.opengles.GLFrameRenderer.eyeMode = 3;
                    com.android.opengles.GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
                    gLFrameSurface.isRun = false;
                    break;
                case 2:// 镜面
                    com.android.opengles.GLFrameRenderer.displayMode = 0;
                    com.android.opengles.GLFrameRenderer.eyeMode = 0;
                    gLFrameSurface.isRun = false;
                    break;
                case 3:// 鱼眼
                    com.android.opengles.GLFrameRenderer.displayMode = 3;
                    com.android.opengles.GLFrameRenderer.eyeMode = 0;
                    gLFrameSurface.isRun = false;
                    break;
                case 4:// 平滑
                    com.android.opengles.GLFrameRenderer.displayMode = 0;
                    com.android.opengles.GLFrameRenderer.eyeMode = 2;
                    // This toggles rather than sets, so choosing type 4 twice turns the smooth run
                    // back off. runSmooth is called in both cases.
                    gLFrameSurface.isRun = !gLFrameSurface.isRun;
                    gLFrameSurface.runSmooth();
                    break;
                case 5:// 普通场景拼接
                    com.android.opengles.GLFrameRenderer.displayMode = 4;
                    com.android.opengles.GLFrameRenderer.eyeMode = 0;
                    gLFrameSurface.isRun = false;
                    break;
                case 6:// 车位
                    com.android.opengles.GLFrameRenderer.displayMode = 5;
                    com.android.opengles.GLFrameRenderer.eyeMode = 0;
                    gLFrameSurface.isRun = false;
                    break;
                case 7:// 2*2
                    com.android.opengles.GLFrameRenderer.displayMode = 6;
                    com.android.opengles.GLFrameRenderer.eyeMode = 0;
                    gLFrameSurface.isRun = false;
                    break;
                case 8:// 3*3
                    com.android.opengles.GLFrameRenderer.displayMode = 7;
                    com.android.opengles.GLFrameRenderer.eyeMode = 0;
                    gLFrameSurface.isRun = false;
                    break;
                case 9: {// 裸眼3D
                    FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
                    com.android.opengles.GLFrameRenderer.displayMode = 6;
                    com.android.opengles.GLFrameRenderer.eyeMode = 0;
                    com.android.opengles.GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
                    gLFrameSurface.isRun = false;
                }
                break;
                case 10:// 平滑透视
                    com.android.opengles.GLFrameRenderer.displayMode = 0;
                    com.android.opengles.GLFrameRenderer.eyeMode = 2;
                    gLFrameSurface.isRun = false;
                    // Unlike case 4, isRun is forced false before runSmooth is called.
                    gLFrameSurface.runSmooth();
                    break;
            }
            // Stored even for a type with no case, so that value is applied again on the next
            // frame-size message during playback.
            vrMode = type;
        }
    }

    /**
     * 重连当前播放(断开连接后调用)
     */
    @Override
    void reconnectCurrentPlay() {
        // The flag is consumed in sendCloseCmdIml, which calls start() after releasing the play
        // id.
        isShouldRePlay = true;
        stop();
    }

    /**
     * 处理消息
     */
    @Override
    public void onChildHandleMsg(Message msg) {
        // Only messages 7826 and 7827 are handled; others and null are ignored.
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // Message 7826 carries a FrameSize and is posted with argument 3. During playback the
            // renderer is resized and vrMode is applied again. Otherwise this is the first frame:
            // a renderer is built as a square the size of the shorter screen side, so a 1080×2340
            // display gives 1080×1080, and is installed.
            case 7826:
                final FrameSize frameSize = (FrameSize) msg.obj;
                HsPlayerControl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying()) {
                            GLFrameRenderer.getInstance().refreshFrameSize(
                                    frameSize.getFrameWidth(), frameSize.getFrameHeight());
                            setVRMode(vrMode);
                        } else {
                            GLSurfaceView mGlview = (GLSurfaceView) getPlayView();
                            GLFrameSurface gLFrameSurface = (GLFrameSurface) mGlview;
                            DisplayMetrics metric = HsPlayerControl.getInstance().getApplicationContext().getResources().getDisplayMetrics();
                            int widthPixels = Math.min(metric.widthPixels, metric.heightPixels);
                            int heightPixels = widthPixels;
                            GLFrameRenderer renderer = new GLFrameRenderer(HsPlayerControl.getInstance().getApplicationContext()
                                    , mGlview, widthPixels, heightPixels
                                    , NativeHandler.getInstance().getHandler(), frameSize.getFrameWidth(), frameSize.getFrameHeight());

                            try {
                                gLFrameSurface.setRenderer(renderer);
                            } catch (Exception e) {
                            }

                            // Marks the first frame as shown: the static player flag is set, no
                            // play command is pending, the status becomes 4, and the first-frame
                            // listener is notified.
                            GLFrameRenderer.isPlayer = true;
                            setNeedPostPlayCmd(false);
                            changeStatus(4);
                            if (getOnRenderedFirstFrameListener() != null) {
                                getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                            }
                        }
                    }
                }, 3);
                break;

            case 7827:
                // Message 7827 carries a JniResponseBean whose type selects the branch. A null
                // bean or a p2p_status type changes nothing.
                JniResponseBean responseBean = (JniResponseBean) msg.obj;
                if (responseBean == null) {
                    break;
                }

                if ("p2p_status".equals(responseBean.getType())) {

                } else if ("voice_talk_status".equals(responseBean.getType())) {
                    // A code of 0 sets talk bit 0x20. Any other code undoes the talk, re-enabling
                    // sound through stopTalk, and reports the code as an action error.
                    if (responseBean.getResponseCode() == 0) {
                        changeStatus(getStatus() | 0x20);
                    } else {
                        stopTalk();
                        postActionError(responseBean.getResponseCode());
                    }
                } else if ("live_playing_percent".equals(responseBean.getType())) {
                    // Both the response code and the live-play code must be 0. The listener then
                    // receives the quality values stored by setStreamNum and the device's
                    // configured stream.
                    if (responseBean.getResponseCode() == 0 && responseBean.getDev_liveplay_code() == 0) {
                        if (getOnInfoListener() != null) {
                            getOnInfoListener().liveStreamInfo(
                                    fluency,
                                    bd,
                                    hd,
                                    highPpdCh
                            );
                            getOnInfoListener().liveCurrentStreamInfo(getDevice().hsPlayerStream());
                        }
                    }
                }
                // NVR监听和对讲回调
                else if ("nvr_voice_talk_status".equals(responseBean.getType())) {
                    // On failure stopNVRCall clears bit 0x80 and the NVR audio before the error
                    // code is reported.
                    if (waitNvrCallTalk) {
                        waitNvrCallTalk = false;
                        int errorCode = responseBean.getResponseCode();
                        if (errorCode == 0) {
                            changeStatus(getStatus() | 0x80);
                        } else {
                            stopNVRCall();
                            postActionError(errorCode);
                        }
                    }
                }
                else if ("get_param".equals(responseBean.getType())) {
                    // Clears needSettingInfo and starts talk with the device's input_sample_rate.
                    // Empty JSON, a parse error or a missing key falls back to 8000. A key that is
                    // present but not numeric makes optInt return 0, which is then passed on as
                    // the rate.
                    needSettingInfo = false;

                    boolean sent = false;
                    String json = responseBean.getJsonData();
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("input_sample_rate")) {
                                int iVoiceTalkRate = jsonObject.optInt("input_sample_rate");
                                sent = true;
                                sendTalkCmd(iVoiceTalkRate);
                            }
                        } catch (Exception e) {
                        }
                    }

                    // 设备未返回采样率时使用默认值
                    if (!sent) {
                        sendTalkCmd(8000);
                    }
                }
                break;

        }
    }

    /**
     * Stores the four values for later liveStreamInfo reports and maps the combination to a stream
     * index. (hd 1, bd 0, fluency 0) gives 0, (1, 1, 0) gives 1 and (1, 1, 1) gives 2. Every other
     * combination, including all zeros, gives 1.
     */
    private int setStreamNum(int hd, int bd, int fluency, int highPpdCh) {
        this.fluency = fluency;
        this.bd = bd;
        this.hd = hd;
        this.highPpdCh = highPpdCh;
        if(hd == 1 && bd == 0 && fluency == 0){
            return 0;
        }

        if(hd == 1 && bd == 1 && fluency == 0){
            return 1;
        }

        if(hd == 1 && bd == 1 && fluency == 1){
            return 2;
        }
        return 1;
    }

    /**
     * 检验是否需要设置双向语音设置
     *
     * @return true-需要设置 false-不需要
     */
    @Override
    boolean checkNeedSettingInfo() {
        // True only between the get_param request made by openTalk's getDeviceAttr and its reply;
        // stopTalk also clears the wait part.
        return waitCallTalk && needSettingInfo;
    }

    /**
     * 获取双向语音对讲设置
     */
    private void getDeviceAttr() {
        // Device types 3 and 5 request channel_info for the zero-based channel. All other types
        // query channel 0.
        JSONObject json = new JSONObject();
        int devType = getDevice().hsPlayerDeviceType();
        if (devType != 3 && devType != 5) {
            try {
                json.put("cmd", "cmd_get_param");
                json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                json.put("dev_username", getDevice().hsPlayerDeviceAccount());
                json.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                json.put("channel_id", 0);
                json.put("channel", 0);
                if (isLocalDevice()) {
                    json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                }
            } catch (Exception e) {
            }
        } else {
            try {
                int chn = getDevice().hsPlayerDeviceChannel() - 1;
                json.put("dev_username", getDevice().hsPlayerDeviceAccount());
                json.put("device_id", getDevice().hsPlayerDevicePlatformId());
                json.put("cmd_type", "channel_info");
                json.put("cmd", "cmd_get_param");
                json.put("channel_id", chn);
                json.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                json.put("channel", chn);
                if (isLocalDevice()) {
                    json.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    json.put("dev_local_port", getDevice().hsPlayerDevicePort());
                }
            } catch (Exception e) {
            }
        }

        // Set before sending so that the reply, handled in onChildHandleMsg, finds the request
        // marked as pending.
        needSettingInfo = true;
        if (isLocalDevice()) {
            NativeMediaPlayer.JniSendLocalJsonReqToPlatformV2(getDevice().hsPlayerDevicePlatformId(), json.toString());
        } else {
            NativeMediaPlayer.JniSendJsonReqToPlatformV2Iml(getDevice().hsPlayerDevicePlatformId(), json.toString());
        }
    }
}
