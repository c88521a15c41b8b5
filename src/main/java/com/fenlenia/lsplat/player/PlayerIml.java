/*
 * Wraps the base media player for one device view: it binds a device, mirrors the player's state
 * bitmask and stream, playback and error callbacks into fields, and sends them out as local
 * broadcasts with the action "com.play.report.status". Control arrives the other way, as
 * "com.play.ctrl.action" broadcasts that a private receiver filters by ctrlMark and, for most
 * commands, by this player's hashCode before acting. setDataSource must run first, because it
 * stores the device, attaches the listeners and registers the receiver; release() unregisters that
 * receiver. Recording and screenshot commands also write media records to the database and report
 * the file paths.
 */
package com.fenlenia.lsplat.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.fenlenia.lsplat.hsplayer.IDevice;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.work.db.DBManager;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PlayerIml extends HSMediaPlayer {

    public static final String H264_FILE = ".h264";
    public static final String MP4_FILE = ".mp4";
    /**
     * IMG_FILE names screenshots from command 2 and MP4_FILE names recordings from command 1, each
     * prefixed by a millisecond timestamp.
     */
    public static final String IMG_FILE = ".jpeg";
    /**
     * Report flags are single bits so notifyReport can take several at once, e.g. STATE_REPORT |
     * ERROR_REPORT = 34 adds both the status and the error extras to one intent.
     */
    private static final int STATE_REPORT = 2;
    private static final int STREAM_REPORT = 4;
    private static final int PLAYBACK_FILE_REPORT = 8;
    private static final int PLAYBACK_TIME_REPORT = 16;
    private static final int ERROR_REPORT = 32;
    private static final int RECORD_TIME_REPORT = 64;
    private static final int RECORD_TYPE_REPORT = 128;
    private static final int RECORD_RATE_REPORT = 256;
    /**
     * Sum of every flag above: 2+4+8+16+32+64+128+256 = 510.
     */
    public static final int ALL_REPORT = 510;

    /**
     * Set by setDataSource and dereferenced by most commands and by getPlayMode and buildTitle, so
     * those need a bound device.
     */
    private HSDevice iDevice;
    private PlayerCtrlReceiver playerCtrlReceiver = null;
    private String recordFilePath;
    /**
     * Group key given to the constructor: it is sent as "report.status.mark" on every outgoing
     * broadcast, and incoming control broadcasts are ignored unless their ctrlMark equals it.
     */
    private int mark = 0;
    /**
     * Stays 0 in the shown code and is only written to the log by command 5.
     */
    private int windowPosition = 0;
    /**
     * Bitmask copied from the player's state callback. The shown code reads bit 4 as playing, bit
     * 2 as loading, 0x40 as recording, 0x20 as talking, 0x10 as sound on and 0x80 as an NVR call,
     * and command 18 treats 0x100 as paused; bits 1 and 8 clear the per-session fields.
     */
    private int playState = 1;
    /**
     * 2 selects playback behaviour throughout, 3 marks a VR player on a DeviceIml, and any other
     * value is handled as live.
     */
    private int playType;
    /**
     * Values of 65536 or more are reported with 65536 subtracted, e.g. 65537 is sent as 1.
     */
    private int currentStream = 1;
    /**
     * Stream capabilities from liveStreamInfo, serialised by buildSupportStream and zeroed when
     * the state has bit 1 or 8.
     */
    private int fluencySupport = 0, bdSupport = 0, hdSupport = 0, highPpdChSupport = 0;
    private int playError = 0, ctrlError = 0;
    private List<TVideoFile> tVideoFiles;
    /**
     * Zero means no recording start is known; it becomes the recording's database time and is sent
     * as "recordTimeKey".
     */
    private long startRecordTime = 0;
    /**
     * Latest playback position from the player, sent as "playbackTime"; command 14 also sets it
     * when a new start time is chosen.
     */
    private long playbackProcessTime;
    /**
     * Time from which playback is (re)started by commands 4, 5, 9, 14, 15 and 16.
     */
    private long playbackStartPlayTime;
    /**
     * Reset to 1 by start(long) and stop(); command 17 compares against it to skip setting the
     * same rate again.
     */
    private int currentRate = 1;

    /**
     * Returns the list as the player delivered it, or null before a search result or after a
     * reset, stop or start(long).
     */
    public List<TVideoFile> gettVideoFiles() {
        return tVideoFiles;
    }
    /**
     * Sets the default playback start to today's local midnight by zeroing hour, minute and
     * second; the millisecond field is not touched, so a clock at 15:42:10.500 yields 00:00:00.500
     * of the same day.
     */
    public PlayerIml(int w) {
        mark = w;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        playbackStartPlayTime = calendar.getTimeInMillis();
        playbackProcessTime = playbackStartPlayTime;
    }

    /**
     * Returns null until a device is bound; the attribute is keyed by the device's hashCode and
     * carries the title, state bitmask and view.
     */
    PlayAttr getPlayAttr() {
        if (getDevice() != null) {
            PlayAttr playAttr = new PlayAttr(getDevice().hashCode());
            playAttr.setName(buildTitle());
            playAttr.setPlayState(playState);
            playAttr.setPlayView(getPlayView());
            return playAttr;
        }
        return null;
    }

    public HSDevice getDevice() {
        return iDevice;
    }

    /**
     * The device is cast to HSDevice, so a different IDevice implementation fails here. The stream
     * is taken from the device before the listeners exist, so the first STREAM_REPORT reflects the
     * device's choice.
     */
    @Override
    public boolean setDataSource(IDevice device, int type) {
        iDevice = (HSDevice) device;
        playType = type;
        currentStream = device.hsPlayerStream();
        if (iDevice instanceof DeviceIml) {
            ((DeviceIml) iDevice).setPlayback(type == 2);
            ((DeviceIml) iDevice).setVrPlayer(type == 3);
        }
        // Listeners and receiver are attached here rather than in the constructor, so a player
        // without a data source neither reports nor answers control broadcasts.
        initListener();
        initReceiver();
        // The base player only gets 2 for playback or 1 otherwise, so a VR player (type 3) is
        // opened as live.
        return super.setDataSource(device, type == 2 ? 2 : 1);
    }

    boolean isPlaying() {
        return (playState & 4) > 0;
    }

    boolean isPlayingOrLoading() {
        // True while the state has the loading bit (2) or the playing bit (4); commands 4 and 5
        // use this to choose between start and stop.
        return (playState & 2) > 0 || (playState & 4) > 0;
    }

    boolean isRecording() {
        return (playState & 0x40) > 0;
    }

    private void initListener() {
        addOnRenderedFirstFrameListener(new IPlayer.OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                // The first rendered frame refreshes the window view; in playback it also resends
                // stream info.
                notifyPlayStatusChanged();
                if (playType == 2) {
                    notifyReport(STREAM_REPORT);
                }
            }
        });

        addOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int state) {
                // The whole bitmask is replaced, so every check below reads the new state.
                playState = state;
                boolean shouldNotify = false;
                // Bits 1 or 8 end a session: capabilities, record files, errors and the recording
                // start are cleared so the next session starts clean.
                if ((playState & 1) > 0 || (playState & 8) > 0) {
                    fluencySupport = bdSupport = hdSupport = highPpdChSupport = 0;
                    tVideoFiles = null;
                    playError = ctrlError = 0;
                    startRecordTime = 0;
                    shouldNotify = true;
                }
                if ((state & 2) > 0 || (state & 4) > 0) {
                    shouldNotify = true;
                }
                if ((state & 0x40) > 0) {
                    // Keeps a start time already set by command 1, so the stored recording time
                    // matches the file name timestamp.
                    if (startRecordTime == 0) {
                        startRecordTime = System.currentTimeMillis();
                    }
                    notifyReport(RECORD_TIME_REPORT);
                    shouldNotify = true;
                }
                // Both branches set shouldNotify, so every state change leads to a view update;
                // the recording start is cleared once bit 0x40 is gone.
                if ((state & 0x40) == 0) {
                    startRecordTime = 0;
                    shouldNotify = true;
                } else {
                    shouldNotify = true;
                }
                if (shouldNotify) {
                    notifyPlayStatusChanged();
                }
                // Each state change is reported with the fresh bitmask as "currentStatus".
                notifyReport(STATE_REPORT);
            }
        });

        addOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void rate(int rate) {
                currentRate = rate;
                notifyReport(RECORD_RATE_REPORT);
            }

            @Override
            public void liveStreamInfo(int fluency, int bd, int hd, int highPpd) {
                fluencySupport = fluency;
                bdSupport = bd;
                hdSupport = hd;
                highPpdChSupport = highPpd;
                notifyReport(STREAM_REPORT);
            }
            @Override
            public void liveCurrentStreamInfo(int stream) {
                currentStream = stream;
                notifyReport(STREAM_REPORT);
            }
            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> files) {
                // Only the presence of files is broadcast ("playbackFiles" = 1); receivers read
                // the list itself through gettVideoFiles.
                tVideoFiles = files;
                notifyReport(PLAYBACK_FILE_REPORT);
            }
            @Override
            public void playbackProcess(long currentTime) {
                HSLog.d("playback Process currentTime = " + currentTime);
                playbackProcessTime = currentTime;
                notifyReport(PLAYBACK_TIME_REPORT);
            }
        });

        addOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(IPlayer iPlayer, final int error, final int ctrlCode) {
                // Codes are stored first so the ERROR_REPORT extras and the posted handler read
                // them.
                playError = error;
                ctrlError = ctrlCode;
                notifyReport(ERROR_REPORT);
                // A zero error code only reports; a non-zero one also posts a UI notice and stops
                // the player.
                if (error != 0) {
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the playError field when the runnable runs, not the captured
                            // argument, so a later error callback before then changes the value
                            // shown.
                            PlayView.notifyPlayError(HsPlayerControl.getInstance().getApplicationContext(), playError, mark, PlayerIml.this.hashCode());
                            stop();
                        }
                    }, 1);
                }
            }
        });

        addOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IPlayer iPlayer) {

            }
        });

        addOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IPlayer iPlayer, int i, int i1) {

            }
        });

    }

    /**
     * Builds one intent whose extras depend on the flag bits; mark, hash, deviceMarkTag and
     * deviceTypeFl are always present. The intent is filled at call time but sent later through
     * AppCoreIml, so the values are a snapshot of this moment.
     */
    public void notifyReport(int status) {
        final Intent intentReport = new Intent("com.play.report.status");
        intentReport.putExtra("report.status.mark", mark);
        intentReport.putExtra("reportHash", hashCode());
        if ((status & STATE_REPORT) != 0) {
            intentReport.putExtra("currentStatus", playState);
        }
        if ((status & STREAM_REPORT) != 0) {
            if (iDevice == null) {
                intentReport.putExtra("currentStream", 1);
            } else {
                int stream = currentStream;
                // Example: a stored stream of 65538 is reported as 2, while 1 stays 1.
                intentReport.putExtra("currentStream", stream >= 65536 ? stream - 65536 : stream);
            }
            intentReport.putExtra("supportStream", buildSupportStream());
        }
        // Playback-only flags are dropped for live players even when requested.
        if (playType == 2
                && (status & PLAYBACK_FILE_REPORT) != 0) {
            intentReport.putExtra("playbackFiles", 1);
        }

        if (playType == 2
                && (status & PLAYBACK_TIME_REPORT) != 0) {
            intentReport.putExtra("playbackTime", playbackProcessTime);
        }

        if ((status & ERROR_REPORT) != 0) {
            intentReport.putExtra("playError", playError);
            intentReport.putExtra("ctrlError", ctrlError);
        }

        if ((status & RECORD_TIME_REPORT) != 0) {
            intentReport.putExtra("recordTimeKey", startRecordTime);
        }

        if ((status & RECORD_RATE_REPORT) != 0) {
            intentReport.putExtra("recordRateKey", currentRate);
        }

        if (playType == 2
                && (status & RECORD_TYPE_REPORT) != 0) {
            if (iDevice instanceof DeviceIml) {
                intentReport.putExtra("recordTypeKey", ((DeviceIml) iDevice).getRealPlaybackFileType());
            } else {
                intentReport.putExtra("recordTypeKey", iDevice.hsPlayerPlaybackFileType());
            }
        }
        if (iDevice != null) {
            // The cast to DeviceIml can throw for other device types; the catch then sends the
            // same empty defaults as the no-device branch.
            try {
                intentReport.putExtra("deviceMarkTag", ((DeviceIml) iDevice).getDeviceItem().deviceTagMark());
                intentReport.putExtra("deviceTypeFl", ((DeviceIml) iDevice).getDeviceItem().getDeviceType());
            } catch (Exception e) {
                intentReport.putExtra("deviceMarkTag", "");
                intentReport.putExtra("deviceTypeFl", 0);
            }
        } else {
            intentReport.putExtra("deviceMarkTag", "");
            intentReport.putExtra("deviceTypeFl", 0);
        }
        if (iDevice != null) {
            intentReport.putExtra("deviceType", iDevice.hsPlayerDeviceType());
            intentReport.putExtra("devicePlatform", iDevice.hsPlayerDevicePlatform());
        }
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intentReport);
            }
        }, 1);
    }

    /**
     * Serialises the capability flags together with the device serial number, channel, account and
     * password; isDirect is true when the device has a non-empty IP. JSON errors are swallowed, so
     * the string holds whatever was added before the failure.
     */
    private String buildSupportStream() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fluency", fluencySupport);
            jsonObject.put("bd", bdSupport);
            jsonObject.put("hd", hdSupport);
            jsonObject.put("highPpdChSupport", highPpdChSupport);
            jsonObject.put("serialnumber", iDevice.hsPlayerDeviceSerialNumber());
            jsonObject.put("channel", iDevice.hsPlayerDeviceChannel());
            jsonObject.put("account", iDevice.hsPlayerDeviceAccount());
            jsonObject.put("password", iDevice.hsPlayerDevicePassword());
            jsonObject.put("isDirect", !TextUtils.isEmpty(iDevice.hsPlayerDeviceIP()));
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * Falls back to the serial number when the nickname is empty or null.
     */
    public String buildTitle() {
        String deviceNickName = iDevice.deviceNickName();
        return TextUtils.isEmpty(deviceNickName) ? iDevice.hsPlayerDeviceSerialNumber() : deviceNickName;
    }

    @Override
    public void start() {
        // A failure inside the base start is turned into a stop so state and recording are cleaned
        // up.
        try {
            super.start();
        } catch (Exception e) {
            stop();
        }
    }

    /**
     * Clears the previous search result and rate before playback starts at startTime, so stale
     * files are not shown for the new range.
     */
    @Override
    public void start(long startTime) {
        tVideoFiles = null;
        currentRate = 1;
        super.start(startTime);
    }

    /**
     * An active recording is closed first: its database record (tag 2, recording start time) is
     * queued, the recording stopped and its path reported before the base player stops.
     */
    @Override
    public void stop() {
        if ((playState & 0x40) > 0) {
            final File file = new File(recordFilePath);
            final ImageInfo imageInfo = new ImageInfo();
            imageInfo.setCurrUser("");
            imageInfo.setTag(2);
            imageInfo.setPlayMode(getPlayMode());
            imageInfo.setdId(getDevice().hsPlayerDevicePlatformId());
            imageInfo.setdName(getDevice().deviceNickName());
            imageInfo.setFileName(file.getName());
            imageInfo.setPath(file.getParent());
            imageInfo.setChannel(getDevice().hsPlayerDeviceChannel() + "");
            imageInfo.setPlayerId(0);
            imageInfo.setShouldInsertDB(true);
            imageInfo.setTime(startRecordTime);
            AppCoreIml.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DBManager.getInstance().insertDeviceMedia(imageInfo);
                }
            }, 1);
            stopRecord();
            reportMediaFile(recordFilePath, false);
            // Cleared so a later stop() without recording cannot report the same file again.
            recordFilePath = "";
        }
        super.stop();
        tVideoFiles = null;
        currentRate = 1;
    }

    @Override
    public void release() {
        // After this the receiver is gone, so control broadcasts stop reaching the player; a new
        // setDataSource registers it again.
        super.release();
        KLog.d("debug media PlayerIml onReceive release");
        if (playerCtrlReceiver != null) {
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).unregisterReceiver(playerCtrlReceiver);
            playerCtrlReceiver = null;
        }
    }

    private void initReceiver() {
        // Guarded so repeated setDataSource calls register a single receiver.
        if (playerCtrlReceiver == null) {
            playerCtrlReceiver = new PlayerCtrlReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.play.ctrl.action");
            LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).registerReceiver(playerCtrlReceiver, filter);
        }
    }


    /**
     * Returns 1 for live, 4 for live on a device type with bit 8, 2 for playback, and adds 0x100
     * for a local connection; e.g. local playback gives 2 | 0x100 = 258. getPath maps these values
     * to folders.
     */
    private int getPlayMode() {
        int mode;
        if (playType != 2) {
            mode = 1;
            if ((iDevice.hsPlayerDeviceType() & 8) != 0) {
                mode = 4;
            }
        } else {
            mode = 2;
        }
        // direct connection through a local address
        if (!TextUtils.isEmpty(iDevice.hsPlayerDeviceIP()) && iDevice.hsPlayerDevicePort() > 0) {
            mode |= 0x100;
        }
        return mode;
    }

    /**
     * Only platform 1 devices are queried. Devices of type 3 or 5 send a channel query with a
     * 0-based channel, e.g. device channel 3 becomes 2; the others send a general parameter query
     * without a channel.
     */
    private void getDeviceAttrAndReport() {
        if (iDevice != null && iDevice.hsPlayerDevicePlatform() == 1) {
            JSONObject jsonObject = new JSONObject();
            // device types 3 and 5 are queried per channel
            if (iDevice.hsPlayerDeviceType() != 3 && iDevice.hsPlayerDeviceType() != 5) {
                try {
                    jsonObject.put("cmd", "cmd_get_param");
                    jsonObject.put("device_id", iDevice.hsPlayerDevicePlatformId());
                    jsonObject.put("dev_username", iDevice.hsPlayerDeviceAccount());
                    jsonObject.put("dev_passwd", iDevice.hsPlayerDevicePassword());
                    if (!TextUtils.isEmpty(iDevice.hsPlayerDeviceIP()) && iDevice.hsPlayerDevicePort() > 0) {
                        jsonObject.put("dev_local_ip", iDevice.hsPlayerDeviceIP());
                        jsonObject.put("dev_local_port", iDevice.hsPlayerDevicePort());
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("jsonParams", jsonObject.toString());
                    deviceAttrRequest(map);
                } catch (JSONException e) {
                }
            } else {
                try {
                    int channel = iDevice.hsPlayerDeviceChannel() - 1;
                    jsonObject.put("dev_username", iDevice.hsPlayerDeviceAccount());
                    jsonObject.put("device_id", iDevice.hsPlayerDevicePlatformId());
                    jsonObject.put("cmd_type", "channel_info");
                    jsonObject.put("cmd", "cmd_get_param");
                    jsonObject.put("channel_id", channel);
                    jsonObject.put("dev_passwd", iDevice.hsPlayerDevicePassword());
                    jsonObject.put("channel", channel);
                    if (!TextUtils.isEmpty(iDevice.hsPlayerDeviceIP()) && iDevice.hsPlayerDevicePort() > 0) {
                        jsonObject.put("dev_local_ip", iDevice.hsPlayerDeviceIP());
                        jsonObject.put("dev_local_port", iDevice.hsPlayerDevicePort());
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("jsonParams", jsonObject.toString());
                    deviceAttrRequest(map);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Takes the JSON built by getDeviceAttrAndReport, adds channel 0 when neither channel key
     * exists and treats the request as local when both local IP and port are present. A successful
     * reply with data is broadcast by reportAttr; errors are ignored.
     */
    private void deviceAttrRequest(Map<String, ?> map) {
        String jsonParams = (String) map.get("jsonParams");
        boolean isLocal = false;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonParams);
            jsonObject.optString("dev_username");
            jsonObject.optString("device_id");
            if (!jsonObject.has("channel_id") && !jsonObject.has("channel")) {
                jsonObject.put("channel_id", 0);
                jsonObject.put("channel", 0);
                jsonParams = jsonObject.toString();
            }
            if (jsonObject.has("dev_local_ip") && jsonObject.has("dev_local_port")) {
                isLocal = true;
            }
        } catch (JSONException e) {
        }
        PlatformManager.getInstance()
                .deviceSettingRequest(isLocal, jsonObject.optString("device_id"), jsonParams,
                        new PlatformManager.DeviceSettingListener() {
                            @Override
                            public void success(JniResponseBean bean) {
                                if (bean != null && bean.getJsonData() != null) {
                                    reportAttr(bean.getJsonData());
                                }
                            }

                            @Override
                            public void error(int code) {
                            }
                        });
    }

    /**
     * Sent directly on the calling thread rather than posted, unlike notifyReport.
     */
    private void reportMediaFile(String filePath, boolean isPhoto) {
        Intent intent = new Intent("com.play.report.status");
        intent.putExtra("report.status.mark", mark);
        intent.putExtra("reportHash", hashCode());
        if (isPhoto) {
            intent.putExtra("screenshotFile", filePath);
        } else {
            intent.putExtra("recordFile", filePath);
        }
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Forwards the device's JSON reply unchanged as "deviceAttr".
     */
    private void reportAttr(String jsonData) {
        Intent intent = new Intent("com.play.report.status");
        intent.putExtra("report.status.mark", mark);
        intent.putExtra("reportHash", hashCode());
        intent.putExtra("deviceAttr", jsonData);
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Uses its own action, so view refreshes reach a different receiver than status reports.
     */
    private void notifyPlayStatusChanged() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.multi.win.update.view");
                intent.putExtra("report.status.mark", mark);
                intent.putExtra("reportHash", PlayerIml.this.hashCode());
                LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                        .sendBroadcast(intent);
            }
        }, 1);
    }

    /**
     * Applies control commands addressed to this player; it exists only between setDataSource and
     * release.
     */
    class PlayerCtrlReceiver extends BroadcastReceiver {
        /**
         * Set by command 12; while true every command other than 12 is ignored.
         */
        private boolean shouldIntoDeadLineStatus = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            KLog.d("debug media PlayerIml onReceive action = %s", intent.getAction());
            if (!"com.play.ctrl.action".equals(intent.getAction())) {
                return;
            }
            if (!intent.hasExtra("ctrlMark")) {
                return;
            }
            int mark = intent.getIntExtra("ctrlMark", 0);
            // Each player in other mark groups drops the command before any other parsing.
            if (PlayerIml.this.mark != mark) {
                return;
            }
            // A missing hash reads as 0, which fails the hash check for the commands that need it.
            int hash = intent.getIntExtra("ctrlHash", 0);
            int cmd = intent.getIntExtra("ctrlCmd", 0);
            int params = intent.getIntExtra("ctrlParams", 0);
            // these commands are also handled by players other than the addressed one
            if (cmd != 5
                    && cmd != 12
                    && cmd != 6
                    && cmd != 11
                    && cmd != 7) {
                if (hash != PlayerIml.this.hashCode()) {
                    return;
                }
            }
            KLog.d("debug playerIml cmd = %d , shouldIntoDeadLineStatus = %s",cmd,shouldIntoDeadLineStatus);
            if (shouldIntoDeadLineStatus && cmd != 12) {
                return;
            }
            switch (cmd) {
                // Players listed in ctrlHashArray start (params 1, and only when idle with a
                // device) or stop; every other player in the group stops. The start and stop calls
                // are posted, not run inline.
                case 5://start the targeted players, stop all others
                {
                    boolean isTarget = false;
                    if (intent.hasExtra("ctrlHashArray")) {
                        ArrayList<Integer> integers = intent.getIntegerArrayListExtra("ctrlHashArray");
                        isTarget = integers != null && integers.contains(PlayerIml.this.hashCode());
                    }
                    KLog.d("debug all play test isTarget = %s , params = %d , isPlayingOrLoading = %s , position = %d",
                            isTarget, params, isPlayingOrLoading(), windowPosition);
                    if (isTarget) {
                        if (params == 1) {
                            if (!isPlayingOrLoading()) {
                                if (iDevice == null) {
                                    break;
                                }
                                AppCoreIml.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (playType == 2) {
                                            // Playback restarts from playbackStartPlayTime rather
                                            // than the last position.
                                            start(playbackStartPlayTime);
                                        } else {
                                            start();
                                        }
                                    }
                                }, 1);
                            }
                        } else {
                            AppCoreIml.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    stop();
                                }
                            }, 1);
                        }
                    } else {
                        AppCoreIml.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        }, 1);
                    }
                    break;
                }
                // A screenshot is taken only while playing; the file goes to the folder for the
                // current play mode, named by the capture time, and a database record with tag 1
                // is queued before the path is reported.
                case 2: {
                    if ((playState & 4) > 0) {
                        final String path = getPath(getPlayMode(), true);
                        final long mTime = System.currentTimeMillis();
                        final File file = new File(path, mTime + IMG_FILE);
                        takePhoto(file);
                        final ImageInfo info = new ImageInfo();
                        info.setCurrUser("");
                        info.setTag(1);
                        info.setPlayMode(getPlayMode());
                        info.setdId(getDevice().hsPlayerDevicePlatformId());
                        info.setdName(getDevice().deviceNickName());
                        info.setFileName(file.getName());
                        info.setPath(path);
                        info.setChannel(getDevice().hsPlayerDeviceChannel() + "");
                        info.setPlayerId(0);
                        info.setShouldInsertDB(true);
                        info.setTime(mTime);
                        AppCoreIml.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                DBManager.getInstance().insertDeviceMedia(info);
                            }
                        }, 1);
                        reportMediaFile(file.getAbsolutePath(), true);
                    }
                    break;
                }
                // Toggles recording while playing: if already recording it mirrors stop()'s
                // close-out without stopping playback, otherwise it opens a new recording file.
                case 1: {
                    if ((playState & 4) > 0) {
                        if ((playState & 0x40) > 0) {
                            final File file = new File(recordFilePath);
                            final ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setCurrUser("");
                            imageInfo.setTag(2);
                            imageInfo.setPlayMode(getPlayMode());
                            imageInfo.setdId(getDevice().hsPlayerDevicePlatformId());
                            imageInfo.setdName(getDevice().deviceNickName());
                            imageInfo.setFileName(file.getName());
                            imageInfo.setPath(file.getParent());
                            imageInfo.setChannel(getDevice().hsPlayerDeviceChannel() + "");
                            imageInfo.setPlayerId(0);
                            imageInfo.setShouldInsertDB(true);
                            imageInfo.setTime(startRecordTime);
                            AppCoreIml.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    DBManager.getInstance().insertDeviceMedia(imageInfo);
                                }
                            }, 1);
                            stopRecord();
                            reportMediaFile(recordFilePath, false);
                            recordFilePath = "";
                        } else {
                            // Set before startRecord so the state listener keeps this time instead
                            // of its own, matching the file name.
                            startRecordTime = System.currentTimeMillis();
                            final String path = getPath(getPlayMode(), false);
                            File file = new File(path, startRecordTime + MP4_FILE);
                            recordFilePath = file.getAbsolutePath();
                            startRecord(file);
                        }
                    }
                    break;
                }
                // For DeviceIml devices: drops both native sessions for the device id, refreshes
                // the device parameters and restarts the current mode.
                case 16: {
                    if (iDevice instanceof DeviceIml) {
                        NativeMediaPlayer.JniDeleteDevSession(iDevice.hsPlayerDevicePlatformId());
                        NativeMediaPlayer.JniDeleteDevLocalSession(iDevice.hsPlayerDevicePlatformId());
                        ((DeviceIml) iDevice).updateDeviceParams();
                        if (playType == 2) {
                            start(playbackStartPlayTime);
                        } else {
                            start();
                        }
                    }
                    break;
                }
                // Toggles: a playing or loading player stops, an idle one with a device starts.
                case 4: {
                    if (isPlayingOrLoading()) {
                        stop();
                        break;
                    }
                    if (iDevice == null) {
                        break;
                    }
                    if (playType == 2) {
                        start(playbackStartPlayTime);
                    } else {
                        start();
                    }
                    break;
                }
                // Talk control while playing. Each non-addressed player in the group ends its own
                // talk, so only the addressed player talks; that one opens talk for params 1 and
                // stops it for params 0.
                case 6: {
                    if ((playState & 4) > 0) {
                        boolean isTalking = (playState & 0x20) > 0;
                        if (hash != PlayerIml.this.hashCode()) {
                            if (isTalking) {
                                stopTalk();
                            }
                            break;
                        }
                        if (isTalking) {
                            if (params == 0) {
                                stopTalk();
                            }
                        } else {
                            if (params == 1) {
                                openTalk();
                            }
                        }
                    }
                    break;
                }
                // The addressed player toggles its sound; each other playing player in the group
                // turns sound off, so at most one plays audio.
                case 7: {
                    if ((playState & 4) > 0) {
                        boolean isOpenedSound = (playState & 0x10) > 0;
                        if (hash != PlayerIml.this.hashCode()) {
                            if (isOpenedSound) {
                                switchSoundOff();
                            }
                            break;
                        }
                        if (isOpenedSound) {
                            switchSoundOff();
                        } else {
                            switchSoundOn();
                        }
                    }
                    break;
                }
                // The stream is stored even when not playing; playback on platform 1 restarts from
                // playbackStartPlayTime to apply it, other cases switch only while playing.
                case 9: {
                    if (iDevice instanceof DeviceIml) {
                        ((DeviceIml) iDevice).setPlayerPlayStream(params);
                    }
                    currentStream = params;
                    if (playType == 2 && iDevice.hsPlayerDevicePlatform() == 1) {
                        start(playbackStartPlayTime);
                    } else {
                        if ((playState & 4) > 0) {
                            switchStream(params);
                        }
                    }
                    break;
                }
                // PTZ while playing. DeviceIml devices with capability, device type bit 2 and a
                // settable config item send params through the config; otherwise params is split
                // into scale type and status for ptz.
                case 3: {
                    if ((playState & 4) > 0) {
                        // capable devices take the PTZ command through their config setting
                        if (iDevice instanceof DeviceIml
                                && ((DeviceIml) iDevice).hasCapability()
                                && (iDevice.hsPlayerDeviceType() & 2) > 0
                                && isCanSetting(((DeviceIml) iDevice).getDeviceConfig().isEnable(1073741844))) {
                            ((DeviceIml) iDevice).getDeviceConfig().setting(1073741844, String.valueOf(params));
                        } else {
                            ptz(HsMediaPlayerView.getScaleType(params), HsMediaPlayerView.getScaleStatus(params));
                        }
                    }
                    break;
                }
                // A new playback file type takes effect by restarting playback; live players
                // ignore it.
                case 15: {
                    if (playType == 2 && iDevice instanceof DeviceIml) {
                        ((DeviceIml) iDevice).setPlayerPlaybackFileType(params);
                        start(playbackStartPlayTime);
                    }
                    break;
                }
                // New playback start time in long_ctrlParams; 0 is treated as absent. Both the
                // start and the progress time move so the next report shows the new position.
                case 14: {
                    long startTime = intent.getLongExtra("long_ctrlParams", 0);
                    if (startTime == 0) {
                        break;
                    }
                    if (iDevice == null) {
                        break;
                    }
                    if (playType == 2) {
                        playbackStartPlayTime = startTime;
                        playbackProcessTime = startTime;
                        start(playbackStartPlayTime);
                    }
                    break;
                }
                // Seek target comes from long_ctrlParams and is ignored when 0 or when not
                // playing.
                case 13: {
                    if ((playState & 4) > 0) {
                        long startTime = intent.getLongExtra("long_ctrlParams", 0);
                        if (startTime == 0) {
                            break;
                        }
                        seek(startTime);
                    }
                    break;
                }
                // Only a playing playback applies a rate, and only when it differs from the last
                // one reported.
                case 17: {
                    if (playType == 2 && (playState & 4) > 0 && params != currentRate) {
                        setRate(params);
                    }
                    break;
                }
                // Pause toggle for playback: with bit 0x100 set it resumes and resends the
                // playback time, otherwise it pauses.
                case 18: {
                    if (playType == 2 && (playState & 4) > 0) {
                        if ((playState & 0x100) > 0) {
                            rePlay();
                            notifyReport(PLAYBACK_TIME_REPORT);
                        } else {
                            pause();
                        }
                    }
                    break;
                }
                // Device attributes are requested only while playing; the reply comes back later
                // via reportAttr.
                case 10: {
                    if ((playState & 4) > 0) {
                        getDeviceAttrAndReport();
                    }
                    break;
                }
                // NVR call for device type 3 while playing. The decision runs in a posted
                // runnable, so it reads playState at run time; other players end their call, and
                // the addressed one opens or closes it only when that changes the state.
                case 11: {
                    if ((playState & 4) > 0 && iDevice != null && iDevice.hsPlayerDeviceType() == 3) {
                        AppCoreIml.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                boolean recordingCall = (playState & 0x80) > 0;
                                if (hash != PlayerIml.this.hashCode()) {
                                    if (recordingCall) {
                                        stopNVRCall();
                                    }
                                    return;
                                }
                                if (params == 1) {
                                    if (recordingCall) {
                                        return;
                                    }
                                    openNVRCall();
                                } else {
                                    if (!recordingCall) {
                                        return;
                                    }
                                    stopNVRCall();
                                }
                            }
                        }, 1);
                    }
                    break;
                }
                // Enters the dead-line state for params 1 and leaves it for any other value; this
                // case stays reachable while the state is on.
                case 12: {
                    shouldIntoDeadLineStatus = params == 1 ? true : false;
                    KLog.d("debug shouldIntoDeadLineStatus = %s",shouldIntoDeadLineStatus);
                    break;
                }
                // Applied with no state or hash check beyond the mark.
                case 19: {
                    setVRMode(params);
                    break;
                }
            }
        }

        /**
         * A config capability counts as settable when bit 4 is set.
         */
        private boolean isCanSetting(int cap) {
            return (cap & 4) != 0;
        }

        /**
         * Maps a play mode from getPlayMode to a media folder index: 1, 8 and 257 use 1, 2 and 258
         * use 2, 4 and 260 use 3. Any other mode falls back to image folder 1, even for a
         * recording.
         */
        private String getPath(int playMode, boolean isPhoto) {
            final String mediaImgDir4DifDevice = FileManager.getMediaImgDir(1);
            if (playMode == 1 || playMode == 8 || playMode == 257) {
                return isPhoto ? FileManager.getMediaImgDir(1) : FileManager.getMediaVideoDir(1);
            }
            if (playMode == 2 || playMode == 258) {
                return isPhoto ? FileManager.getMediaImgDir(2) : FileManager.getMediaVideoDir(2);
            }
            if (playMode == 4 || playMode == 260) {
                return isPhoto ? FileManager.getMediaImgDir(3) : FileManager.getMediaVideoDir(3);
            }
            return mediaImgDir4DifDevice;
        }
    }
}
