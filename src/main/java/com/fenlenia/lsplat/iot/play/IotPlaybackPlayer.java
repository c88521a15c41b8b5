/*
 * Plays back recordings stored on an IoT camera's card through a LinkVisual VodPlayer, behind the
 * PlayerIml interface. start(long) fixes a search window in milliseconds, and play() builds the
 * player lazily and requests device properties. The property reply in streamCallback triggers
 * searchRecord, which pages through the card's recording list, fills recordFileList and calls
 * realPlay on the first non-empty page to open the earliest file. Player callbacks drive the
 * status code set through changeStatus, a 250 ms scheduled task that reports absolute playback
 * time, and reapplication of the chosen speed. Speed and stream changes are written as device
 * properties and only take effect locally once the device confirms them.
 */
package com.fenlenia.lsplat.iot.play;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.work.data.SuportOperation;
import com.fenlenia.lsplat.iot.linkvisual.IPCManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

class IotPlaybackPlayer extends PlayerIml {

    private static final String TAG = "IotVodPlayer";
    /**
     * Recording types are distinct bit values (1, 2, 4, 8, 16), with 0 for none and 0xff for any;
     * RECORD_TIME is the fallback type in playbackFileType, and searchRecord relabels IO files as
     * IO_ALARM.
     */
    private static final int SDK_LV_STORAGE_RECORD_MOTION_ALARM = 1;
    private static final int SDK_LV_STORAGE_RECORD_TIME = 2;
    private static final int SDK_LV_STORAGE_RECORD_IO = 4;
    private static final int SDK_LV_STORAGE_RECORD_NULL = 0;
    private static final int SDK_LV_STORAGE_RECORD_SMART = 16;
    private static final int SDK_LV_STORAGE_RECORD_IO_ALARM = 8;
    private static final int SDK_STORAGE_RECORD_ANY = 0xff;

    private static final int LV_DEVICE_VOL_OPEN = 8;//open sound
    private static final int LV_DEVICE_VOL_CLOSE = 0;//close sound
    /**
     * Page size for each queryCardTimeList call; searchRecord asks for a further page whenever a
     * page held more than one file.
     */
    private static final int MAX_SEARCH_SIZE = 20;

    /**
     * Property names in the device model; they are looked up under data in the getProperties
     * reply, and setRate writes SpeedPlayBack.
     */
    public static final String SPEED_PLAY_BACK = "SpeedPlayBack";
    public static final String DEVICE_AUDIO = "AudioProperty";
    private static final String DEVICE_OPERATION_SURPORT = "PropertySupport";
    public static final String DEVICE_MAIN_STREAM = "MainStreamProperty";
    public static final String DEVICE_SUB_STREAM = "SubStreamProperty";
    public static final String DEVICE_THIRD_STREAM = "ThirdStreamProperty";
    public static final String DEVICE_RECORDTYPES = "DeviceRecordTypes";

    /**
     * Property holding the current stream index; streamCallback reads it and switchStream writes
     * it.
     */
    private static final String STREAM_VIDEO_QUALITY_MODEL_NAME = "StreamVideoQuality";

    /**
     * Created lazily inside play()'s posted task and kept across start(long) calls, which stop and
     * reset it rather than rebuild it.
     */
    private VodPlayer player;
    /**
     * View returned by getPlayView; it stays null until play()'s posted task has built it.
     */
    private MyIotTextureView myIotTextureView;
    /**
     * Device start time of the file being played, in seconds, taken from the first entry of
     * recordFileList; it anchors both getIotCurrentPosition and seek.
     */
    private int startPlayTime;
    /**
     * Record types from the DeviceRecordTypes property; non-Integer entries are dropped, and the
     * list is logged before the search starts.
     */
    private final List<Integer> stream = new ArrayList<>();
    /**
     * Search window bounds in epoch milliseconds, shifted by the local time-zone offset; startIml
     * sets them and they bound the first searchRecord call.
     */
    private long startTime;
    private long endTime;

    //视频文件列表
    private List<TVideoFile> recordFileList = new ArrayList<>();

    /**
     * Set to true when the player reports state 3; nothing in this class sets it back to false.
     */
    private boolean hasPlayReady = false;
    /**
     * True from startIml until a search round finishes with recordFileList still empty.
     */
    private boolean startPlay = false;

    //播放速度
    private int currentRate = 0;
    /**
     * Float form of the speed (0.5, 2.0 and so on), kept alongside the encoded currentRate. When
     * positive it is reapplied each time the player enters state 3, because setPlayerRate(float)
     * does nothing in other states. start, startIml and stop reset both values to 0.
     */
    private float currentRateValue = 0;

    /**
     * Single thread that runs updateTime. It is shut down in release(), after which it accepts no
     * new tasks, so this instance cannot schedule progress updates again.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the running updateTime task; null means none is scheduled. The state listener
     * checks it so the task is not scheduled twice.
     */
    private ScheduledFuture<?> scheduledFuture = null;

    /**
     * Set from SpeedPlayBack.isSupport == 1; while it is false, setRate only reports rate 1 back
     * to the listener.
     */
    private boolean isSupportSpeed = false;
    /**
     * play() sets it so that the next reply containing DeviceRecordTypes starts exactly one
     * search. That reply clears it, and so does realPlay, whose own property request then only
     * refreshes speed and stream info.
     */
    private boolean isShouldSearch = false;

    /**
     * Main-looper handler whose handleMessage only defers to Handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Parsed PropertySupport value; streamCallback also creates it on demand when only
     * StreamVideoQuality arrives, so the current stream can be stored.
     */
    private SuportOperation suportOperation;
    /**
     * Shared callback for both getProperties requests. It goes on only when the request succeeded,
     * the payload is non-empty and the code is 200. Each known key under data is handled in turn,
     * and any exception is swallowed, which skips the keys not yet handled.
     */
    private IPanelCallback streamCallback = new IPanelCallback() {
        @Override
        public void onComplete(boolean success, Object o) {
            if (!success || o == null || "".equals(String.valueOf(o))) return;
            JSONObject jsonObject = JSONObject.parseObject(String.valueOf(o));
            if (!jsonObject.containsKey("code")) return;
            if (jsonObject.getInteger("code") != 200) return;
            HSLog.d("debug IotLivePlay getProperties response = " + jsonObject.toJSONString());
            if (jsonObject.containsKey("data")) {
                try {
                    JSONObject data = jsonObject.getJSONObject("data");

                    if (data.containsKey(DEVICE_RECORDTYPES)) {
                        JSONObject DeviceRecordTypes =
                                data.getJSONObject(DEVICE_RECORDTYPES);
                        // The search is started from this reply, so it waits for a
                        // DeviceRecordTypes value; the flag limits it to one search per play()
                        // call.
                        if (DeviceRecordTypes.containsKey("value") && isShouldSearch) {
                            isShouldSearch = false;
                            JSONArray jsonArray = DeviceRecordTypes.getJSONArray("value");
                            if (jsonArray != null) {
                                stream.clear();
                                for (Object object : jsonArray) {
                                    if (object == null) continue;
                                    if (object instanceof Integer) {
                                        stream.add((Integer) object);
                                    }
                                }
                            }
                            HSLog.d("debug iot play search stream ret = " + stream);
                            // Uses the window fixed by startIml; the search and any later pages
                            // run asynchronously in searchRecord's callback.
                            searchRecord(startTime, endTime);
                        }
                    }

                    if (data.containsKey(SPEED_PLAY_BACK)) {
                        JSONObject speedPlayBack = data.getJSONObject(SPEED_PLAY_BACK);
                        if (speedPlayBack.containsKey("value")) {
                            JSONObject value = speedPlayBack.getJSONObject("value");
                            if (null != value) {
                                int isSupport = value.getIntValue("isSupport");
                                isSupportSpeed = isSupport == 1;
                            }
                            // Maps the device speed to the encoded rate. Whole speeds pass through
                            // by truncation, while 0.5, 0.25 and 0.125 become 130, 132 and 136;
                            // any other speed below 1 leaves rate 0. Example: 2.0 gives rate 2,
                            // and 0.25 gives 132.
                            if (null != value && value.getFloat("playSpeed") != null) {
                                float playSpeed = value.getFloat("playSpeed");
                                int rate = (int) playSpeed;
                                if (playSpeed < 1) {
                                    if (playSpeed == 0.5) {
                                        rate = 130;
                                    } else if (playSpeed == 0.25) {
                                        rate = 132;
                                    } else if (playSpeed == 0.125) {
                                        rate = 136;
                                    }
                                }

                                currentRateValue = playSpeed;
                                currentRate = rate;
                                // Reaches the local player only if it is already in state 3;
                                // otherwise the currentRateValue stored above is applied on the
                                // next state 3.
                                setPlayerRate(rate);
                                if (getOnInfoListener() != null)
                                    getOnInfoListener().rate(rate);
                            }
                        }
                    }

                    if (data.containsKey(DEVICE_OPERATION_SURPORT)) {
                        JSONObject DeviceRecordTypes =
                                data.getJSONObject(DEVICE_OPERATION_SURPORT);
                        if (DeviceRecordTypes.containsKey("value")) {
                            String stream = DeviceRecordTypes.getString("value");
                            HSLog.d("debug IotPlaybackPlay CurrentStream = " + stream);

                            suportOperation = JSON.parseObject(stream,
                                    SuportOperation.class);

                            // The first argument is 1 when getStreamVideoSupport() is 1 and 0
                            // otherwise; the other three are fixed values.
                            if (getOnInfoListener() != null)
                                getOnInfoListener().liveStreamInfo(suportOperation.getStreamVideoSupport() == 1 ? 1 : 0, 1, 1, 0);
                        }
                    }

                    if (data.containsKey(STREAM_VIDEO_QUALITY_MODEL_NAME)) {
                        JSONObject intPropertyInfo =
                                data.getJSONObject(STREAM_VIDEO_QUALITY_MODEL_NAME);
                        if (intPropertyInfo.containsKey("value")) {
                            // The index is stored on suportOperation so that switchStream can skip
                            // a request for the stream already in use.
                            int value = intPropertyInfo.getInteger("value");
                            HSLog.d("debug IotPlaybackPlay CurrentStream = " + value);
                            if (suportOperation == null)
                                suportOperation = new SuportOperation();
                            suportOperation.setCurrentStream(value);

                            if (getOnInfoListener() != null)
                                getOnInfoListener().liveCurrentStreamInfo(value);
                        }
                    }
                } catch (Exception e) {

                }

            }
        }
    };

    @Override
    public void ptz(int option, int speed) {

    }

    /**
     * Converts the player's position into the absolute time used by seek and playbackProcess:
     * position plus startPlayTime in ms, minus the time-zone offset in ms. Example: startPlayTime
     * 5000 s, offset 3600 s and position 2000 ms give 2000 + 5,000,000 − 3,600,000 = 1,402,000.
     * Before a player exists it returns startTime.
     */
    private long getIotCurrentPosition() {
        if (player == null) {
            return startTime;
        }
        long time = player.getCurrentPosition();
        HSLog.d("debug iot play search record getIotCurrentPosition getCurrentPosition = " + time);
        return time + (startPlayTime * 1000L - getTimeZoneOffset() * 1000L);
    }

    @Override
    public void openTalk() {

    }

    @Override
    public void stopTalk() {

    }

    /**
     * Runs every 250 ms on the scheduler thread. It reports absolute time only while the state is
     * 3 and files exist, and it cancels its own schedule when the state reaches 4, as the state
     * listener also does.
     */
    private Runnable updateTime = new Runnable(){
        @Override
        public void run() {
            if(getOnInfoListener() != null && recordFileList != null
                    && recordFileList.size() > 0
                    && player.getPlayState() == 3){
                long time = getIotCurrentPosition();
                HSLog.d("debug iot play search record Runnable updateTime time = " + time);
                getOnInfoListener().playbackProcess(time);
            } else if(player.getPlayState() == 4){
                if(scheduledFuture != null) {
                    scheduledFuture.cancel(true);
                    scheduledFuture = null;
                }
            }
        }
    };

    /**
     * Only a playing player (state 3) can pause; bit 0x100 marks paused in the status, and rePlay
     * clears it again.
     */
    @Override
    public void pause() {
        if(player == null || player.getPlayState() != 3){
            return;
        }
        player.pause();
        int status = getStatus() | 0x100;
        changeStatus(status);
    }

    @Override
    public void openNVRCall() {

    }

    @Override
    public void stopNVRCall() {

    }

    @Override
    public void rePlay() {
        if(player == null){
            return;
        }
        // Resumes without checking the state and clears the paused bit in any case.
        player.start();
        int status = getStatus() & ~0x100;
        changeStatus(status);
    }

    /**
     * Encoded rates: values up to 16 are whole speeds, and 130, 132 and 136 stand for 0.5, 0.25
     * and 0.125. The request writes SpeedPlayBack with isSupport 1; the player, currentRate and
     * the listener change only after the device reports success. Example: rate 132 sends playSpeed
     * 0.25 and, on success, sets the player to 0.25.
     */
    @Override
    public void setRate(int rate) {
        HSLog.d("debug iot play setRate rate = " + rate);
        if (!isSupportSpeed) {
            if (getOnInfoListener() != null) {
                getOnInfoListener().rate(1);
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject speedPlayBack = new JSONObject();
        if (rate > 16) {
            if (rate == 130) {
                speedPlayBack.put("playSpeed", 0.5);
            } else if (rate == 132) {
                speedPlayBack.put("playSpeed", 0.25);
            } else if (rate == 136) {
                speedPlayBack.put("playSpeed", 0.125);
            }
        } else {
            speedPlayBack.put("playSpeed", rate * 1.0f);
        }
        speedPlayBack.put("isSupport", 1);
        jsonObject.put(SPEED_PLAY_BACK, speedPlayBack);
        // Read back from the request so that the success callback stores the same float; a rate
        // above 16 other than 130, 132 or 136 puts no playSpeed into the request.
        float rateValue = speedPlayBack.getFloatValue("playSpeed");
        HSLog.d("debug iot play setRate rateValue = " + rateValue);
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId())
                .setProperties(jsonObject, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                if (b) {
                    currentRate = rate;
                    currentRateValue = rateValue;
                    setPlayerRate(rate);
                    if (getOnInfoListener() != null)
                        getOnInfoListener().rate(rate);
                }

            }
        });

    }

    /**
     * Decodes the integer rate the same way setRate encodes it; an unknown value above 16 leaves
     * the player speed unchanged.
     */
    private void setPlayerRate(int rate) {
        if (rate > 16) {
            if (rate == 130) {
                setPlayerRate(0.5f);
            } else if (rate == 132) {
                setPlayerRate(0.25f);
            } else if (rate == 136) {
                setPlayerRate(0.125f);
            }
        } else {
            setPlayerRate(rate * 1.0f);
        }
    }

    private void setPlayerRate(float rate) {
        // Speeds are pushed only in state 3 and earlier calls are dropped, which is why the state
        // listener reapplies currentRateValue.
        if (player == null || player.getPlayState() != 3) return;
        HSLog.d("debug iot play setPlayerRate rate = " + rate);
        player.setPlaybackSpeed(rate);
    }

    /**
     * Builds and wires the player once, inside a task posted to HsPlayerControl. On every call it
     * then sets status 2 and requests properties with isShouldSearch set, which leads to the
     * record search.
     */
    private void play() {
        HSLog.d("debug iot play search record realPlay play");
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    player = new VodPlayer(HsPlayerControl.getInstance().getApplicationContext());
                    myIotTextureView = new MyIotTextureView(HsPlayerControl.getInstance().getApplicationContext());
                    // Muted at creation; switchSoundOn raises the volume to 1.
                    player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_BLACK);
                    player.setVideoScalingMode(1);
                    player.setVolume(0);
                    player.setTextureView(myIotTextureView);
                    // prepare() is called in realPlay once a file is chosen, and this listener
                    // starts playback as soon as preparation completes.
                    player.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            HSLog.d("debug iot play search record realPlay onPrepared");
                            player.start();
                        }
                    });
                    player.setOnErrorListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener() {
                        @Override
                        public void onError(PlayerException e) {
                            HSLog.d("debug iot play search record realPlay PlayerException e = " +
                                    ((e == null) ? "null" : e.getMessage()));
                            player.clearTextureView();
                            stop();
                            if (getOnErrorListener() != null) {
                                getOnErrorListener().onError(IotPlaybackPlayer.this, -1, 0);
                            }
                        }
                    });
                    player.setOnPlayerStateChangedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener() {
                        @Override
                        public void onPlayerStateChange(int state) {
                            HSLog.d("debug iot play search record realPlay onPlayerStateChange state = " + state);
                            // State 3 is the playing state that pause, seek and setPlayerRate test
                            // for.
                            if (state == 3) {
                                hasPlayReady = true;

                                if (currentRateValue > 0) {
                                    setPlayerRate(currentRateValue);
                                }
                            }
                            // progress updates run while the state is 2 or 3 and stop on 4 or 1
                            if(state == 3 || state == 2) {
                                if(scheduledFuture == null) {
                                    // The first run comes after 100 ms, then one every 250 ms; the
                                    // null check keeps a repeated state-2 or state-3 event from
                                    // starting a second task.
                                    scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(updateTime, 100, 250, TimeUnit.MILLISECONDS);
                                }
                            } if(state == 4 || state == 1){
                                if(scheduledFuture != null) {
                                    scheduledFuture.cancel(true);
                                    scheduledFuture = null;
                                }
                            }
                        }
                    });
                    player.setOnRenderedFirstFrameListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener() {
                        @Override
                        public void onRenderedFirstFrame() {
                            // Status 4 marks that video is being shown; play() set 2 earlier, and
                            // stop() sets 1.
                            changeStatus(4);
                            HSLog.d("debug iot play search record realPlay onRenderedFirstFrame ");
                            if (getOnRenderedFirstFrameListener() != null)
                                getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                        }
                    });
                    player.setOnVideoSizeChangedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(int w, int h) {
                            HSLog.d("debug iot play search record realPlay onVideoSizeChanged width = %d , height = %d", w, h);
                            // width and height are fields inherited from PlayerIml and are updated
                            // before the listener is told.
                            width = w;
                            height = h;
                            if (getOnVideoSizeChangedListener() != null)
                                getOnVideoSizeChangedListener().onVideoSizeChanged(IotPlaybackPlayer.this, w, h);
                        }
                    });
                    player.setOnCompletionListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener() {
                        @Override
                        public void onCompletion() {
                            HSLog.d("debug iot play search record realPlay onCompletion");
                            // The player is given only one file's time range, so completion ends
                            // playback for this instance: stop() and then release(), which also
                            // shuts down the progress scheduler.
                            player.clearTextureView();
                            stop();
                            release();
                        }
                    });


                }
                // Status 2 is set on each call, before the record search begins.
                changeStatus(2);
                isShouldSearch = true;
                // The reply arrives in streamCallback, which starts searchRecord once
                // DeviceRecordTypes is present.
                IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).getProperties(streamCallback);
            }
        }, 3);
    }

    /**
     * Sound and recording are turned off before status 8 and the base release. The player release,
     * the task cancel and the executor shutdown follow in a posted task.
     */
    @Override
    public void release() {
        if (isSoundOn()) {
            switchSoundOff();
        }
        if (isRecording()) {
            stopRecord();
        }

        changeStatus(8);
        super.release();
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.release();
                }
                if (scheduledFuture != null) {
                    scheduledFuture.cancel(true);
                    scheduledFuture = null;
                }
                scheduledExecutorService.shutdown();
            }
        }, 1);
    }

    /**
     * Sets hour, minute and second on the given calendar in place and returns its epoch millis, so
     * the caller's calendar is changed; each string must parse as an integer.
     */
    private long getTime(Calendar nowtime, String hour, String minute, String second) {
        nowtime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        nowtime.set(Calendar.MINUTE, Integer.parseInt(minute));
        nowtime.set(Calendar.SECOND, Integer.parseInt(second));
        return nowtime.getTimeInMillis();
    }

    /**
     * Returns the device-configured record type when positive, otherwise RECORD_TIME (2); the
     * value goes both to the card query and to the player's data source.
     */
    private int playbackFileType() {
        int fileType = getDevice().hsPlayerPlaybackFileType();
        return fileType > 0 ? getDevice().hsPlayerPlaybackFileType() : SDK_LV_STORAGE_RECORD_TIME;
    }

    /**
     * Queries one page of up to 20 recordings between the bounds, converted from ms to the
     * device's seconds. Each parsed file is normalized, the page is sorted by start time and
     * appended to recordFileList. The first non-empty page starts realPlay, and when a page held
     * more than one file the search repeats from the last file's end.
     */
    private void searchRecord(long startTime, long endTime) {
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId())
                .queryCardTimeList(startTime / 1000, endTime / 1000, MAX_SEARCH_SIZE, playbackFileType(),
                new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object res) {
                        HSLog.d("debug iot play search record ret = " + res);
                        if (b && res != null) {
                            String res_s = String.valueOf(res);
                            if (!TextUtils.isEmpty(res_s)) {
                                try {
                                    org.json.JSONObject result = new org.json.JSONObject(res_s);
                                    // Accepts the array under either TimeList or RecordList; a
                                    // reply without either key leaves the list unchanged.
                                    if (result.optInt("code") == 200) {
                                        org.json.JSONObject data = result.optJSONObject("data");
                                        if (data != null) {
                                            org.json.JSONArray timeList = null;
                                            if (data.has("TimeList")) {
                                                timeList = data.optJSONArray("TimeList");
                                            } else if (data.has("RecordList")) {
                                                timeList = data.optJSONArray("RecordList");
                                            }
                                            if (timeList != null) {
                                                List<TVideoFile> searchFiles = new ArrayList<>();
                                                long fileDeviceEndTime = 0;
                                                for (int i = 0; i < timeList.length(); i++) {
                                                    TVideoFile videoFile =  TVideoFile.parse(timeList.optJSONObject(i));
                                                    if (videoFile != null) {
                                                        if (videoFile.getFileType() == SDK_LV_STORAGE_RECORD_IO) {
                                                            videoFile.setFileType(SDK_LV_STORAGE_RECORD_IO_ALARM);
                                                        }
                                                        // Only files that start inside the window are
                                                        // trimmed, with their end cut to endTime. Example:
                                                        // if the window ends at 86,399,000 and a file ends
                                                        // at 86,500,000, its end becomes 86,399,000. Files
                                                        // that start outside the window are kept as they
                                                        // are.
                                                        if (videoFile.getStartTime() >= startTime
                                                                && videoFile.getStartTime() <= endTime) {
                                                            if (videoFile.getEndTime() <  startTime) {
                                                                continue;
                                                            } else if (videoFile.getEndTime() > endTime) {
                                                                videoFile.endTime.setTimeInMillis(endTime);
                                                            }
                                                        }
                                                        // Holds the last parsed file's end until the sort
                                                        // below replaces it.
                                                        fileDeviceEndTime = videoFile.getEndTime();
                                                        searchFiles.add(videoFile);
                                                    }
                                                }
                                                if (searchFiles.size() > 0) {
                                                    Collections.sort(searchFiles, new Comparator<TVideoFile>() {
                                                        @Override
                                                        public int compare(TVideoFile o1, TVideoFile o2) {
                                                            if (o1 == null || o2 == null) return 0;
                                                            return Long.compare(o1.getStartTime(), o2.getStartTime());
                                                        }
                                                    });
                                                    // After sorting, the next page starts at the device
                                                    // end time of the latest-starting file; that time is
                                                    // in seconds, so it is scaled to ms here.
                                                    fileDeviceEndTime = searchFiles.get(searchFiles.size() - 1).getEndDeviceTime() * 1000L;
                                                }
                                                boolean isRePlay = false;
                                                // Playback starts only for the first page that
                                                // yields files; later pages only extend the list.
                                                if (recordFileList.size() == 0 && searchFiles.size() > 0) {
                                                    isRePlay = true;
                                                }
                                                recordFileList.addAll(searchFiles);
                                                if (isRePlay) {
                                                    realPlay();
                                                }
                                                // Paging stops on a page with one file, or when the
                                                // next start equals this page's start, which would
                                                // repeat the same query.
                                                if (searchFiles.size() > 1 && fileDeviceEndTime != startTime) {
                                                    searchRecord(fileDeviceEndTime, endTime);
                                                }
                                            }
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        // Runs after every reply, including failed or unparsable ones. With no
                        // files collected it reports error 10022 and clears startPlay; otherwise
                        // it passes the whole accumulated list to the listener, so the list is
                        // sent again after each page.
                        if (recordFileList.size() == 0) {
                            startPlay = false;
                            if (getOnErrorListener() != null) {
                                getOnErrorListener().onError(IotPlaybackPlayer.this, 10022, 0);
                            }
                        } else {
                            if (getOnInfoListener() != null)
                                getOnInfoListener().playbackSearchRecordFiles(recordFileList);
                        }
                    }
                });
    }

    /**
     * Plays the first non-null file, using its device start and end times in seconds as a
     * record-time data source and keeping the start in startPlayTime for position math. It needs
     * the player built by play(), which always runs before the search. Properties are then
     * requested with isShouldSearch false, which refreshes speed and stream info without starting
     * a new search.
     */
    private void realPlay() {
        if (recordFileList.size() > 0) {
            int endTime = 0;
            for (TVideoFile file : recordFileList) {
                if (file == null) continue;
                startPlayTime = (int) file.getStartDeviceTime();
                endTime = (int) file.getEndDeviceTime();
                break;
            }
            try {
                HSLog.d("debug iot play search record realPlay start = " + startPlayTime + " , end = " + endTime
                        + " , type = " + playbackFileType());
            } catch (Exception e) {

            }
            // The data source is set and prepare() is called; the OnPreparedListener from play()
            // then starts playback.
            player.setDataSourceByIPCRecordTime(
                    getDevice().hsPlayerDevicePlatformId(),
                    startPlayTime,
                    endTime,
                    true,
                    0,
                    0L,
                    playbackFileType()
            );
            player.prepare();
            isShouldSearch = false;
            IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).getProperties(streamCallback);
        }
    }

    @Override
    public View getPlayView() {
        return myIotTextureView;
    }

    /**
     * No-argument start does nothing; start(long) is the entry point for playback.
     */
    @Override
    public void start() {

    }

    /**
     * With an existing player, the speed, file list, sound and recording are reset and status 1 is
     * set at once. Stop, reset and startIml then run together in a posted task, so the new search
     * begins only after the player has been stopped and reset. Without a player the search starts
     * directly.
     */
    @Override
    public void start(long newTime) {
        if (getDevice() == null) {
            return;
        }

        if (player != null) {
            currentRate = 0;
            currentRateValue = 0;
            recordFileList.clear();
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
                    if (player != null) {
                        player.stop();
                        player.reset();
                    }
                    startIml(newTime);
                }
            }, 1);
        } else startIml(newTime);
    }

    /**
     * Builds the search window. When the device gives no fixed range (both values 0), a zero
     * newTime means today from 00:00:00 and any other value starts at newTime; either way the
     * window ends at 23:59:59 of that day, and both bounds are shifted by the time-zone offset.
     * Example: an offset of 3600 s adds 3,600,000 ms to each bound. Otherwise the device's start
     * and end are used unchanged.
     */
    private void startIml(long newTime) {
        if (getDevice() == null) return;
        currentRate = 0;
        currentRateValue = 0;
        recordFileList.clear();
        startPlay = true;
        if (getDevice().hsPlaybackStartTime() == 0 && getDevice().hsPlaybackEndTime() == 0) {
            startTime = newTime;
            Calendar calendar = Calendar.getInstance();
            if (startTime == 0) {
                if (newTime > 0) {
                    calendar.setTimeInMillis(newTime);
                } else {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                }
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            } else {
                calendar.setTimeInMillis(startTime);
            }
            startTime = calendar.getTimeInMillis() + getTimeZoneOffset() * 1000L;
            // getTime changes the calendar, so endTime has to be computed after startTime has been
            // read from it.
            endTime = getTime(calendar, "23", "59", "59") + getTimeZoneOffset() * 1000L;
        } else {
            startTime = getDevice().hsPlaybackStartTime();
            endTime = getDevice().hsPlaybackEndTime();
        }
        play();
    }

    /**
     * Stops without releasing. The list, speed, sound and recording are reset and status 1 is set
     * at once, while player.stop runs in a posted task; start(long) can reuse the player
     * afterwards.
     */
    @Override
    public void stop() {
        if (player == null) {
            return;
        }

        currentRate = 0;
        currentRateValue = 0;
        recordFileList.clear();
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
                if (player != null) {
                    player.stop();
                }
            }
        }, 1);
    }

    @Override
    public void takePhoto(File file) {
        if (player != null) {
            player.snapShotToFile(file);
        }
    }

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
        // Bit 0x40 is set only once recording has started; an IOException leaves the status
        // untouched.
        changeStatus(getStatus() | 0x40);
    }

    @Override
    public void stopRecord() {
        // Clears the recording bit 0x40; start, stop, release and switchStream call this whenever
        // isRecording() is true.
        player.stopRecordingContent();
        changeStatus(getStatus() & ~0x40);
    }

    @Override
    public void switchSoundOn() {
        if (player == null) {
            return;
        }
        // Volume 1 together with bit 0x10 means sound on; switchSoundOff reverses both.
        player.setVolume(1);
        changeStatus(getStatus() | 0x10);
    }

    @Override
    public void switchSoundOff() {
        if (player == null) {
            return;
        }
        player.setVolume(0);
        changeStatus(getStatus() & ~0x10);
    }

    @Override
    public void switchStream(int stream) {
        // Accepts stream indexes 0 to 3 and skips a request for the stream that is already
        // current; recording is stopped before the change is sent.
        if (stream < 0 || stream > 3) {
            return;
        }
        if (suportOperation != null &&
                suportOperation.getCurrentStream() == stream) {
            return;
        }
        if (isRecording()) {
            stopRecord();
        }
        Map<String, Object> streamOne = new HashMap<String, Object>();
        streamOne.put(STREAM_VIDEO_QUALITY_MODEL_NAME, stream);

        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId())
                .setProperties(streamOne, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                // The local stream is updated only when the device accepts the change and
                // suportOperation already exists.
                if (b && suportOperation != null) {
                    suportOperation.setCurrentStream(stream);
                    if (getOnInfoListener() != null) {
                        getOnInfoListener().liveCurrentStreamInfo(stream);
                    }
                }
                HSLog.d("debug IotPlayback lvChangeStream result is " + o);
            }
        });
    }

    @Override
    public void seek(long time) {
        // Works only while playing, and reverses getIotCurrentPosition by subtracting the same
        // base. Example: a base of 1,400,000 ms and a target of 1,460,000 give seekTo(60,000).
        // Exceptions from seekTo are swallowed.
        if(player != null && player.getPlayState() == 3){
            long duration = player.getDuration();
            long startTime = startPlayTime * 1000L - getTimeZoneOffset() * 1000L;
            long afterTime = time - startTime;
            HSLog.d("debug iot play search record seekTo duration = %d , targetTime = %d , time = %d , seek = %d ",
                    duration, time, startTime, afterTime);
            try {
                player.seekTo(afterTime);
                HSLog.d("debug iot play search record seekTo duration = %d , targetTime = %d , time = %d , seek = %d ,seek ok",
                        duration, time, startTime, afterTime);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the current zone offset plus DST offset of the default calendar, in seconds; UTC+8
     * without DST gives 28,800. It is computed on each call, so a DST change between calls shifts
     * the results.
     */
    private int getTimeZoneOffset() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
    }


    /**
     * Maps player states 1 to 4 onto the single-bit status codes 1, 2, 4 and 8, the same values
     * passed to changeStatus elsewhere; any other state maps to 0.
     */
    private int switchPlayStatus(int state) {
        int newStatus = 0;
        switch (state) {
            case 1:
                newStatus = 1;
                break;
            case 2:
                newStatus = 2;
                break;
            case 3:
                newStatus = 4;
                break;
            case 4:
                newStatus = 8;
                break;
            default:
                newStatus = 0;
                break;
        }

        return newStatus;
    }

}
