/*
 * Plays live video from a camera through the LivePlayer SDK and adds snapshot, recording, sound,
 * two-way talk, NVR call, stream switching and pan/tilt/zoom on top of it. start() first asks the
 * device for its properties, then hands player creation to play(), whose posted runnable prepares
 * the live source and reports progress through changeStatus: 2 while preparing, 4 after the first
 * frame, 1 on stop and 8 on release. Feature state is kept as flag bits OR-ed into that status:
 * 0x10 sound, 0x20 talk, 0x40 recording and 0x80 NVR call. The properties callback fills
 * suportOperation, which openTalk, ptz and switchStream consult. For devices with type bit 2 set,
 * the same callback builds the talk session once the audio codec is known.
 */
package com.fenlenia.lsplat.iot.play;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.IotIDevice;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.fenlenia.lsplat.iot.data.ActionTypeEnum;
import com.fenlenia.lsplat.work.data.SuportOperation;
import com.fenlenia.lsplat.iot.linkvisual.IPCManager;
import com.fenlenia.lsplat.work.data.AudioProperty;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class IotLivePlayer extends PlayerIml {
    /**
     * Created anew by each play() runnable and released by start(), by the retry-exhausted error
     * path and by release(); most feature methods return early while it is null.
     */
    private LivePlayer player = null;
    /**
     * Rendering surface handed to the player and replaced together with it in play(), so
     * getPlayView returns null until the first posted play runnable has run.
     */
    private MyIotTextureView myIotTextureView;
    /**
     * Step length sent with every PTZ command issued from lvDevicePtz.
     */
    private final int DEFAULT_STEP = 5;
    /**
     * Number of manual reconnect attempts after player errors; reset to zero when a frame renders,
     * when retries run out and on release.
     */
    private int currentConnectSize = 0;
    /**
     * Capabilities parsed from the device's support property; while null, openTalk and ptz report
     * error 10021 and switchStream skips its same-stream check.
     */
    private SuportOperation suportOperation;
    public static final int LV_DEVICE_VOL_CLOSE = 0;
    public static final int LV_DEVICE_VOL_OPEN = 0x8;
    /**
     * Property key whose value is a JSON string parsed into SuportOperation.
     */
    private static final String DEVICE_OPERATION_SURPORT = "PropertySupport";
    /**
     * Property key whose value is a JSON string parsed into AudioProperty to choose the talk
     * codec.
     */
    public static final String DEVICE_AUDIO = "AudioProperty";
    /**
     * Set by openTalk for devices with type bit 2, so the next getProperties response builds the
     * talk session instead of refreshing capabilities; cleared as soon as that response is
     * handled.
     */
    private boolean isGetNvrAudioInfo = false;

    /**
     * Talk session with the camera itself, tracked by status bit 0x20.
     */
    private LiveIntercomV2 liveIntercomV2 = null;
    /**
     * Call session opened against the NVR platform id, tracked by status bit 0x80.
     */
    private LiveIntercomV2 nvrLiveIntercomV2 = null;
    /**
     * Property key for the current stream index, read in getProperties and written by
     * switchStream.
     */
    private static final String STREAM_VIDEO_QUALITY_MODEL_NAME = "StreamVideoQuality";

    IotLivePlayer() {
    }

    @Override
    public View getPlayView() {
        return myIotTextureView;
    }

    @Override
    public void start() {
        // Without a device there is no platform id to play, so nothing starts.
        if (getDevice() == null) {
            return;
        }
        // Properties are requested before playback so capability and stream info arrive alongside
        // it.
        getProperties();
        // An existing player has its sound and recording flags cleared and is released
        // synchronously, before play() posts the creation of its replacement.
        if (player != null) {
            if (isSoundOn()) {
                switchSoundOff();
            }
            if (isRecording()) {
                stopRecord();
            }
            changeStatus(1);
            player.release();
            player = null;
        }
        play();
    }

    @Override
    public void start(long start) {
    }

    @Override
    public void seek(long pos) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void rePlay() {
    }

    /**
     * Sound and recording are switched off and status set to 1 at once, while the intercom
     * sessions and the player are torn down inside a posted runnable. The player is only stopped,
     * not released, so the next start() releases it before creating a new one.
     */
    @Override
    public void stop() {
        if (player == null) {
            return;
        }
        if (isSoundOn()) {
            switchSoundOff();
        }
        if (isRecording()) {
            stopRecord();
        }
        changeStatus(1);
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Both talk sessions are stopped, released and cleared, so a later openTalk or
                // openNVRCall creates fresh ones.
                if (liveIntercomV2 != null) {
                    liveIntercomV2.stop();
                    liveIntercomV2.release();
                    liveIntercomV2 = null;
                }
                if (nvrLiveIntercomV2 != null) {
                    nvrLiveIntercomV2.stop();
                    nvrLiveIntercomV2.release();
                    nvrLiveIntercomV2 = null;
                }
                if (player != null) {
                    player.stop();
                }
            }
        }, 1);

    }

    @Override
    public void takePhoto(File file) {
        // Without a player no snapshot is written.
        if (player != null) {
            player.snapShotToFile(file);
        }
    }

    /**
     * Bit 0x40 is set only after startRecordingContent succeeds; on IOException the status is left
     * as it was.
     */
    @Override
    public void startRecord(File file) {
        if (player == null) {
            return;
        }
        try {
            player.startRecordingContent(file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        changeStatus(getStatus() | 0x40);
    }

    @Override
    public void stopRecord() {
        player.stopRecordingContent();
        // Clears only the recording bit and keeps every other flag.
        changeStatus(getStatus() & ~0x40);
    }

    /**
     * Full volume plus bit 0x10; switchSoundOff mirrors this with volume 0 and the bit cleared.
     */
    @Override
    public void switchSoundOn() {
        if (player == null) {
            return;
        }
        player.setVolume(1.0f);
        changeStatus(getStatus() | 0x10);
    }

    @Override
    public void switchSoundOff() {
        if (player == null) {
            return;
        }
        player.setVolume(0f);
        changeStatus(getStatus() & ~0x10);
    }

    /**
     * Talk is tried only when the player's play state equals 3 and the device reports voice
     * intercom support equal to 1; otherwise the talk bit is cleared and error 10021 is reported.
     * Nothing happens while a session already exists. For example, device type 3 gives 3 & 2 = 2,
     * so creation is deferred to the getProperties callback to read the codec; type 1 gives 0, so
     * a single-talk session with AUDIOPARAM_MONO_8K_G711A is created here.
     */
    @Override
    public void openTalk() {
        if (player.getPlayState() != 3) {
            return;
        }
        boolean bool = suportOperation != null && suportOperation.getVoiceIntercomSupport() == 0x1;
        if (!bool) {
            changeStatus(getStatus() & ~0x20);
            if (getOnErrorListener() != null) {
                getOnErrorListener().onError(this, 0, 10021);
            }
            return;
        }
        if (liveIntercomV2 == null) {
            HSLog.d("debug IotLivePlay openTalk devType = " + getDevice().hsPlayerDeviceType());
            if ((getDevice().hsPlayerDeviceType() & 2) > 0) {
                HSLog.d("debug IotLivePlay openTalk devType is NVR IPC");
                // The next getProperties callback reads this flag, creates liveIntercomV2 and
                // returns before parsing capabilities.
                isGetNvrAudioInfo = true;
                getProperties();
            }else {
                HSLog.d("debug IotLivePlay openTalk devType is IPC");
                liveIntercomV2 = new LiveIntercomV2(HsPlayerControl.getInstance().getApplicationContext(), getDevice().hsPlayerDevicePlatformId(), LiveIntercomV2.LiveIntercomMode.SingleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);
                liveIntercomV2.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
                    float volumeSize = 0f;

                    @Override
                    public void onTalkReady() {
                        volumeSize = player.getVolume();
                        // Talk bit 0x20 is set only once the session reports ready, not when
                        // start() is called.
                        int status = getStatus() | 0x20;
                        changeStatus(status);
                    }

                    @Override
                    public void onError(LiveIntercomException e) {
                        HSLog.d("debug IotLivePlay code:" + e.getCode() + " msg:" + e.getMessage());
                        int status = getStatus() & ~0x20;
                        changeStatus(status);
                        if (getOnErrorListener() != null) {
                            // Error code 2 with that exact message is reported as 1024; every
                            // other failure becomes 10001.
                            if (e.getCode() == 2 && TextUtils.equals(e.getMessage(), "voice intercom existed")) {
                                getOnErrorListener().onError(IotLivePlayer.this, 0, 1024);
                            }else {
                                getOnErrorListener().onError(IotLivePlayer.this, 0, 10001);
                            }
                        }
                    }

                    @Override
                    public void onRecordStart() {
                        // Live audio is muted while the microphone records and switched back on in
                        // onRecordEnd, whatever the volume was before.
                        switchSoundOff();
                    }

                    @Override
                    public void onRecordBufferReceived(byte[] bytes, int offset, int length) {

                    }

                    @Override
                    public void onRecordEnd() {
                        switchSoundOn();
                    }

                });
                liveIntercomV2.start();
            }
        }
    }

    /**
     * Clears bit 0x20 even when no session exists.
     */
    @Override
    public void stopTalk() {
        if (liveIntercomV2 != null) {
            liveIntercomV2.stop();
            liveIntercomV2.release();
            liveIntercomV2 = null;
        }
        changeStatus(getStatus() & ~0x20);
    }

    /**
     * Unlike openTalk, this checks neither play state nor voice intercom support, and it calls
     * start() on every call, reusing an existing session. The session runs in double-talk mode
     * against the NVR platform id, which the cast requires the device to be an IotIDevice to
     * provide.
     */
    @Override
    public void openNVRCall() {
        if (nvrLiveIntercomV2 == null) {
            nvrLiveIntercomV2 = new LiveIntercomV2(HsPlayerControl.getInstance().getApplicationContext(), ((IotIDevice) getDevice()).hsPlayerDeviceNvrPlatformId(), LiveIntercomV2.LiveIntercomMode.DoubleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);
            nvrLiveIntercomV2.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
                float volumeSize = 0f;

                @Override
                public void onTalkReady() {
                    // Volume is saved before switchSoundOn raises it to 1.0, so onRecordEnd can
                    // put it back.
                    volumeSize = player.getVolume();
                    int status = getStatus() | 0x80;
                    changeStatus(status);
                    switchSoundOn();
                }

                @Override
                public void onError(LiveIntercomException e) {
                    HSLog.d("debug IotLivePlay code:" + e.getCode() + " msg:" + e.getMessage());
                    int status = getStatus() & ~0x80;
                    changeStatus(status);
                    if (getOnErrorListener() != null) {
                        if (e.getCode() == 2 && TextUtils.equals(e.getMessage(), "voice intercom existed")) {
                            getOnErrorListener().onError(IotLivePlayer.this, 0, 1024);
                        }else {
                            getOnErrorListener().onError(IotLivePlayer.this, 0, 10001);
                        }
                    }
                }

                @Override
                public void onRecordStart() {
                }

                @Override
                public void onRecordBufferReceived(byte[] bytes, int offset, int length) {

                }

                @Override
                public void onRecordEnd() {
                    // Restores the pre-call volume and re-syncs the sound bit to it. For example,
                    // a saved 0 leads to switchSoundOff, which writes volume 0 and clears 0x10,
                    // while a saved 1.0 leads to switchSoundOn.
                    player.setVolume(volumeSize);
                    int status = getStatus() & ~0x80;
                    changeStatus(status);
                    if (volumeSize > 0) {
                        switchSoundOn();
                    }else {
                        switchSoundOff();
                    }
                }
            });
        }
        nvrLiveIntercomV2.start();
    }

    @Override
    public void stopNVRCall() {
        if (nvrLiveIntercomV2 != null) {
            nvrLiveIntercomV2.stop();
            nvrLiveIntercomV2.release();
            nvrLiveIntercomV2 = null;
        }
        changeStatus(getStatus() & ~0x80);
    }

    /**
     * Forwards to lvDevicePtz only when the device reports PTZ support equal to 1; otherwise
     * reports error 10021.
     */
    @Override
    public void ptz(int action, int cmd) {
        boolean bool = suportOperation != null && suportOperation.getPtzSupport() == 0x1;
        if (bool) {
            lvDevicePtz(action, cmd);
        }else {
            if (getOnErrorListener() != null) {
                getOnErrorListener().onError(this, 0, 10021);
            }
        }

    }

    @Override
    public void setRate(int rate) {

    }

    /**
     * Runs entirely in a posted runnable. It replaces the player and texture view, starts muted
     * with a black stopped frame, wires the listeners, sets status 2 and prepares the device's
     * live source; playback begins when onPrepared calls start().
     */
    private void play() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.release();
                }
                player = new LivePlayer(HsPlayerControl.getInstance().getApplicationContext());
                myIotTextureView = new MyIotTextureView(HsPlayerControl.getInstance().getApplicationContext());
                player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_BLACK);
                player.setVideoScalingMode(1);
                // Playback starts silent; sound is turned on only through switchSoundOn or an
                // intercom callback.
                player.setVolume(0f);
                // The SDK's own reconnect count of 3 is set in addition to the manual retries in
                // onError.
                player.setReconnectCount(3);
                player.setTextureView(myIotTextureView);
                player.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        HSLog.d("debug iot play search record realPlay onPrepared");
                        player.start();
                    }
                });
                player.setOnErrorListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener() {
                    @Override
                    public void onError(PlayerException extra) {
                        HSLog.d("debug iot play search record realPlay PlayerException e = " + (extra == null ? "null" : extra.getMessage()));
                        // retry the live source up to 3 times before reporting the error
                        if (currentConnectSize < 3) {
                            // Each retry stops the player, sets status 2 again and re-prepares the
                            // same source, keeping the listeners set here.
                            currentConnectSize++;
                            player.stop();
                            changeStatus(2);
                            player.setIPCLiveDataSource(getDevice().hsPlayerDevicePlatformId(), 0);
                            player.prepare();
                        }else {
                            // With the counter already at 3, the fourth consecutive error clears,
                            // stops, releases and drops the player, sets status 1 and reports (-1,
                            // 0). The counter is reset so a later start gets three fresh retries.
                            currentConnectSize = 0;
                            player.clearTextureView();
                            player.stop();
                            player.release();
                            player = null;
                            changeStatus(1);
                            if (getOnErrorListener() != null) {
                                getOnErrorListener().onError(IotLivePlayer.this, -1, 0);
                            }
                        }
                    }
                });
                player.setOnPlayerStateChangedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener() {
                    @Override
                    public void onPlayerStateChange(int state) {
                        HSLog.d("debug iot play search record realPlay onPlayerStateChange state = " + state);
                    }
                });
                player.setOnRenderedFirstFrameListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        HSLog.d("debug iot play search record realPlay onRenderedFirstFrame ");
                        // A rendered frame restarts the retry count and moves the status to 4.
                        currentConnectSize = 0;
                        changeStatus(4);
                        if (getOnRenderedFirstFrameListener() != null) {
                            getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                        }
                    }
                });
                player.setOnVideoSizeChangedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        HSLog.d("debug iot play search record realPlay onVideoSizeChanged width = %d , height = %d", width, height);
                        // Dimensions are stored in the inherited width and height fields before
                        // being passed on.
                        IotLivePlayer.this.width = width;
                        IotLivePlayer.this.height = height;
                        if (getOnVideoSizeChangedListener() != null) {
                            getOnVideoSizeChangedListener().onVideoSizeChanged(IotLivePlayer.this, width, height);
                        }
                    }
                });
                // Status 2 is set just before the first prepare, the same value each retry sets.
                changeStatus(2);
                player.setIPCLiveDataSource(getDevice().hsPlayerDevicePlatformId(), 0);
                player.prepare();
            }
        }, 3);
    }

    /**
     * Accepts stream indexes 0 to 3 and ignores a request for the stream already recorded as
     * current. Sound, recording and talk are stopped first, then the StreamVideoQuality property
     * is written. The stored current stream and the info listener are updated only when the device
     * reports success, so a failure leaves both unchanged.
     */
    @Override
    public void switchStream(final int stream) {
        if (stream < 0 || stream > 3) {
            return;
        }
        if (suportOperation != null && suportOperation.getCurrentStream() == stream) {
            return;
        }
        if (isSoundOn()) {
            switchSoundOff();
        }
        if (isRecording()) {
            stopRecord();
        }
        if (isTalking()) {
            stopTalk();
            int status = getStatus() & ~0x20;
            changeStatus(status);
        }
        Map<String, Object> property = new HashMap<>();
        property.put(STREAM_VIDEO_QUALITY_MODEL_NAME, stream);
        // The device is looked up by platform id on every call.
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).setProperties(property, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                if (b && suportOperation != null) {
                    suportOperation.setCurrentStream(stream);
                    if (getOnInfoListener() != null) {
                        getOnInfoListener().liveCurrentStreamInfo(stream);
                    }
                }
                HSLog.d("debug IotLivePlay lvChangeStream result is " + o);
            }
        });
    }

    /**
     * Fetches the device properties and acts only on a response whose JSON has code 200 and a data
     * object; exceptions while reading data are swallowed. In NVR-talk mode it builds the talk
     * session from the audio property and returns. Otherwise it refreshes suportOperation from the
     * support property and then the current stream from StreamVideoQuality.
     */
    public void getProperties() {
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                // The result is turned into a string with String.valueOf and must be non-empty
                // before parsing.
                if (b && o != null && !"".equals(String.valueOf(o))) {
                    JSONObject jb = JSONObject.parseObject(String.valueOf(o));
                    if (jb.containsKey("code")) {
                        int code = jb.getInteger("code");
                        if (code != 200) {
                            return;
                        }
                    }else {
                        return;
                    }
                    HSLog.d("debug IotLivePlay getProperties response = " + jb.toJSONString());
                    if (jb.containsKey("data")) {
                        try {
                            JSONObject data = jb.getJSONObject("data");
                            if (isGetNvrAudioInfo) {
                                isGetNvrAudioInfo = false;
                                AudioProperty property = null;
                                if (data.containsKey(DEVICE_AUDIO)) {
                                    JSONObject audio = data.getJSONObject(DEVICE_AUDIO);
                                    if (audio.containsKey("value")) {
                                        property = JSON.parseObject(audio.getString("value"), AudioProperty.class);
                                    }
                                }
                                // The codec defaults to AUDIOPARAM_MONO_8K_G711A when there is no
                                // audio property or encoding. The lowercased encoding is matched
                                // by substring in the order g711a, g711u, aac, pcm; for example,
                                // "G711U" becomes "g711u" and selects AUDIOPARAM_MONO_8K_G711U,
                                // while an unlisted value keeps the default.
                                AudioParams audioParams = AudioParams.AUDIOPARAM_MONO_8K_G711A;
                                if (property != null) {
                                    String encode = property.getAudioEncode();
                                    if (encode != null) {
                                        if (encode.toLowerCase(Locale.US).contains("g711a")) {
                                            audioParams = AudioParams.AUDIOPARAM_MONO_8K_G711A;
                                        }else if (encode.toLowerCase(Locale.US).contains("g711u")) {
                                            audioParams = AudioParams.AUDIOPARAM_MONO_8K_G711U;
                                        }else if (encode.toLowerCase(Locale.US).contains("aac")) {
                                            audioParams = AudioParams.AUDIOPARAM_MONO_8K_AAC_LC;
                                        }else if (encode.toLowerCase(Locale.US).contains("pcm")) {
                                            audioParams = AudioParams.AUDIOPARAM_MONO_8K_PCM;
                                        }
                                    }
                                }
                                // Unlike the single-talk path in openTalk, this session is
                                // double-talk and turns live sound on when ready, then chooses
                                // sound on or off from the saved volume at onRecordEnd.
                                liveIntercomV2 = new LiveIntercomV2(HsPlayerControl.getInstance().getApplicationContext(), getDevice().hsPlayerDevicePlatformId(), LiveIntercomV2.LiveIntercomMode.DoubleTalk, audioParams);
                                liveIntercomV2.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
                                    float volumeSize = 0f;

                                    @Override
                                    public void onTalkReady() {
                                        volumeSize = player.getVolume();
                                        int status = getStatus() | 0x20;
                                        changeStatus(status);
                                        switchSoundOn();
                                    }

                                    @Override
                                    public void onError(LiveIntercomException e) {
                                        HSLog.d("debug IotLivePlay code:" + e.getCode() + " msg:" + e.getMessage());
                                        int status = getStatus() & ~0x20;
                                        changeStatus(status);
                                        if (getOnErrorListener() != null) {
                                            if (e.getCode() == 2 && TextUtils.equals(e.getMessage(), "voice intercom existed")) {
                                                getOnErrorListener().onError(IotLivePlayer.this, 0, 1024);
                                            }else {
                                                getOnErrorListener().onError(IotLivePlayer.this, 0, 10001);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onRecordStart() {
                                    }

                                    @Override
                                    public void onRecordBufferReceived(byte[] bytes, int offset, int length) {

                                    }

                                    @Override
                                    public void onRecordEnd() {
                                        // Unlike the NVR call, this does not write the saved
                                        // volume back to the player; it only chooses switchSoundOn
                                        // or switchSoundOff from the saved level.
                                        int status = getStatus() & ~0x20;
                                        changeStatus(status);
                                        if (volumeSize > 0) {
                                            switchSoundOn();
                                        }else {
                                            switchSoundOff();
                                        }
                                    }

                                });
                                liveIntercomV2.start();
                                return;
                            }
                            if (data.containsKey(DEVICE_OPERATION_SURPORT)) {
                                JSONObject object = data.getJSONObject(DEVICE_OPERATION_SURPORT);
                                if (object.containsKey("value")) {
                                    String operationSuport = object.getString("value");
                                    HSLog.d("debug IotLivePlay CurrentStream = " + operationSuport);
                                    // Replaces any earlier capability object, including one
                                    // created only to hold the current stream.
                                    suportOperation = JSON.parseObject(operationSuport, SuportOperation.class);
                                    if (getOnInfoListener() != null) {
                                        // Passes whether stream video support equals 1, followed
                                        // by the fixed values 1, 1 and 0.
                                        getOnInfoListener().liveStreamInfo(suportOperation.getStreamVideoSupport() == 1, 1, 1, 0);
                                    }
                                }
                            }
                            if (data.containsKey(STREAM_VIDEO_QUALITY_MODEL_NAME)) {
                                JSONObject object = data.getJSONObject(STREAM_VIDEO_QUALITY_MODEL_NAME);
                                if (object.containsKey("value")) {
                                    int currentStream = object.getInteger("value");
                                    HSLog.d("debug IotLivePlay CurrentStream = " + currentStream);
                                    // The stream is parsed after the support property so it lands
                                    // in the fresh object; a bare SuportOperation is created when
                                    // the support property was absent.
                                    if (suportOperation == null) {
                                        suportOperation = new SuportOperation();
                                    }
                                    suportOperation.setCurrentStream(currentStream);
                                    if (getOnInfoListener() != null) {
                                        getOnInfoListener().liveCurrentStreamInfo(currentStream);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Resets the retry counter and sets status 8 at once, then releases both talk sessions and the
     * player in a posted runnable without stopping them first.
     */
    @Override
    public void release() {
        if (player == null) {
            return;
        }
        if (isSoundOn()) {
            switchSoundOff();
        }
        if (isRecording()) {
            stopRecord();
        }
        currentConnectSize = 0;
        changeStatus(8);
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (liveIntercomV2 != null) {
                    liveIntercomV2.release();
                }
                if (nvrLiveIntercomV2 != null) {
                    nvrLiveIntercomV2.release();
                }
                if (player != null) {
                    player.release();
                }
            }
        }, 1);

    }

    /**
     * Maps a play state to a single status value: 1 and 2 stay as they are, 3 becomes 4 and 4
     * becomes 8; any other input gives 0.
     */
    private int switchPlayStatus(int playStatus) {
        switch (playStatus) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 8;
        }
        return 0;
    }

    /**
     * The action selects the motion: 0 zoom wide, 1 zoom tele, 2 up, 3 down, 4 left, 5 right. cmd
     * 0 sends the START code and cmd 1 the STOP code, each with step DEFAULT_STEP; any other
     * action or cmd sends nothing. For example, action 2 with cmd 0 sends the UP_START code with
     * step 5.
     */
    private void lvDevicePtz(int action, int cmd) {
        switch (action) {
            case 0:
                if (cmd == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP.getCode(), DEFAULT_STEP);
                }else if (cmd == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 1:
                if (cmd == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP.getCode(), DEFAULT_STEP);
                }else if (cmd == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 2:
                if (cmd == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_START_LSP.getCode(), DEFAULT_STEP);
                }else if (cmd == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 3:
                if (cmd == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_START_LSP.getCode(), DEFAULT_STEP);
                }else if (cmd == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 4:
                if (cmd == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_START_LSP.getCode(), DEFAULT_STEP);
                }else if (cmd == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 5:
                if (cmd == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_START_LSP.getCode(), DEFAULT_STEP);
                }else if (cmd == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
        }
    }

    /**
     * Sends the raw command code and step to the device panel; the result is only logged and never
     * reaches the player's listeners.
     */
    public void PTZActionControl(int cmd, int stepLengthParamValue) {
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).PTZActionControl(cmd, stepLengthParamValue, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                HSLog.d("debug IotLivePlay PTZActionControl ptz is over " + b);
            }
        });
    }
}
