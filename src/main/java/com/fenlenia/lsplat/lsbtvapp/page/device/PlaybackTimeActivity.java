/*
 * Plays back a fixed stretch of one device's recorded video, starting at a time passed in the
 * launch intent, and shows it on a time bar of fixed length 135000 ms. start() packs the name,
 * serial and time window into extras. onCreate reads them and finishes at once if the start is 0;
 * otherwise it wires the player listeners, finds the menu views and hands the player a one-device
 * list. Player state callbacks switch the play, pause and record controls. Progress callbacks move
 * the bar relative to startTime and stop at the end of the window, while screenshot and record
 * callbacks open a result panel that hides itself after 3 s.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.util.Util;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HSDevice;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Relies on HsBaseActivity for the title and status views, the show and hide animations and the
 * system-UI helpers used throughout.
 */
public class PlaybackTimeActivity extends HsBaseActivity {

    /**
     * Extra keys written by start() and read back by getIntentDateParams(); a missing time extra
     * reads as 0.
     */
    public static final String DEVICE_NAME_KEY = "dev_nk";
    public static final String DEVICE_MARK_KEY = "dev_mk";
    public static final String START_TIME_KEY = "start_tk";
    public static final String END_TIME_KEY = "end_tk";
    /**
     * Shown as the page title and returned by the device item's deviceName(), which reads this
     * field each time it is called.
     */
    public String deviceName;
    /**
     * Serial from the intent; the device item returns it as its action id, tag mark and serial
     * number.
     */
    private String deviceMark;
    /**
     * Bounds of the playback window, in the same units as the times given to playbackProcess; a
     * startTime of 0 makes onCreate finish.
     */
    private long startTime;
    private long endTime;
    /**
     * 控制 播放暂停显示
     */
    private boolean playStatusCtrl = false;
    /**
     * Last progress time that fell inside startTime..endTime; 0 means none yet, and progress is
     * not drawn until one arrives.
     */
    private long lastSuccessTime = 0L;
    /**
     * 播放视图
     */
    private HsMediaPlayerView hsMediaPlayerView;
    /**
     * 开始播放按钮
     */
    private View startPlayView;
    /**
     * 播放
     */
    private View playStartView;
    /**
     * 暂停
     */
    private View playPauseView;
    private TextView progressTextView;
    private DefaultTimeBar defaultTimeBar;
    private TextView durationTextView;
    /**
     * Shared buffer and formatter for Util.getStringForTime, created once in onCreate before any
     * progress callback can use them.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private View recordTimeProgressLayout;
    private TextView recordTimeProgressContentTextView;
    private ImageView mediaResultShowImageView;
    private View mediaResultWindowView;
    private TextView recordOrScreenshotTextView;
    private View toDetailsView;
    private View dismissMediaResultWindowView;
    private ImageView recordView;
    private ImageView recordLandView;
    private View screenshotView;
    private View screenshotLandView;
    /**
     * 录像定时器是否应继续运行
     */
    private boolean isRecordTimerShouldRunnable = false;
    /**
     * True while recordTimerRunnable has its next tick queued; showRecordTimeProgress checks it so
     * that a second start does not post a second tick chain.
     */
    private boolean isRecordTimerRunning = false;
    /**
     * Wall-clock millis given by startRecordTime; each timer tick shows System.currentTimeMillis()
     * minus this value.
     */
    private long startRecordTimeProgress = 0L;
    /**
     * Updated by every new result, so the 3 s auto-hide of the result panel counts from the latest
     * file.
     */
    private long lastMediaResultShowTime = 0L;
    private boolean isMediaResultShowing = false;
    //是否竖屏，
    private boolean isPortrait = true;
    /**
     * Both menus stay in the layout; onConfigurationChanged animates one in and the other out.
     */
    private View portraitLayoutView;
    private View landscapeLayoutView;
    private TextView tipsContentLandTextView;
    /**
     * 135000 ms is 2 min 15 s, matching "02:15"; the bar always spans this length whatever endTime
     * is.
     */
    private static final String START_TIME_STR = "00:00";
    private static final String END_TIME_STR = "02:15";
    private static final int DURATION = 135000;

    /**
     * The times are stored as longs, and a zero beginTime makes the activity close immediately.
     */
    public static void start(Context context, String deviceName, String deviceSn,
                             long beginTime, long endTime) {
        Intent intent = new Intent(context, PlaybackTimeActivity.class);
        intent.putExtra(DEVICE_NAME_KEY, deviceName);
        intent.putExtra(DEVICE_MARK_KEY, deviceSn);
        intent.putExtra(START_TIME_KEY, beginTime);
        intent.putExtra(END_TIME_KEY, endTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_playback_time);
        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        hsMediaPlayerView = findViewById(R.id.playView);
        startPlayView = findViewById(R.id.to_play);
        playStartView = findViewById(R.id.exo_play);
        playPauseView = findViewById(R.id.exo_pause);
        progressTextView = findViewById(R.id.exo_position);
        defaultTimeBar = findViewById(R.id.exo_progress);
        durationTextView = findViewById(R.id.exo_duration);
        // Initial idle look: play shown, pause hidden, bar at 0 of DURATION; the state callbacks
        // restore this same look.
        playStartView.setVisibility(View.VISIBLE);
        playPauseView.setVisibility(View.GONE);
        progressTextView.setText(START_TIME_STR);
        defaultTimeBar.setDuration(DURATION);
        defaultTimeBar.setPosition(0);
        durationTextView.setText(END_TIME_STR);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Extras must be read before the startTime check below.
        getIntentDateParams(getIntent());
        //检查传值的有效性
        if (startTime == 0) {
            // Returning here skips all player setup, so no listener or resource is ever set.
            finish();
            return;
        }
        getCustomTitleView().setTitleContent(deviceName);
        // initPlayer registers listeners before initData sets the resource, and setStatusView runs
        // before it too, because state callbacks use recordView and recordLandView.
        initPlayer();
        setStatusView();
        initData();
    }

    public void getIntentDateParams(Intent intent) {
        deviceName = intent.getStringExtra(DEVICE_NAME_KEY);
        deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        startTime = intent.getLongExtra(START_TIME_KEY, 0);
        endTime = intent.getLongExtra(END_TIME_KEY, 0);
    }

    private void initPlayer() {
        // 18: 播放/暂停切换，4: 开始播放
        startPlayView.setOnClickListener(v -> {
            // playStatusCtrl false means no start has been requested: the first tap sets it and
            // sends 4, later taps send 18.
            if (playStatusCtrl) {
                hsMediaPlayerView.action(18, 1);
            } else {
                playStatusCtrl = true;
                hsMediaPlayerView.action(4, 1);
            }
        });

        playStartView.setOnClickListener(v -> {
            if (playStatusCtrl) {
                hsMediaPlayerView.action(18, 1);
            } else {
                playStatusCtrl = true;
                hsMediaPlayerView.action(4, 1);
            }
        });

        // Pause always sends the toggle, whatever playStatusCtrl holds.
        playPauseView.setOnClickListener(v -> hsMediaPlayerView.action(18, 1));
        hsMediaPlayerView.setOnClickAddListener(v -> hsMediaPlayerView.action(4, 1));
        hsMediaPlayerView.setOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int state) {
                //停止播放
                if (state == 0) {
                    // State 0 returns the controls to idle and hides the record timer but leaves
                    // playStatusCtrl as it was, so the next play tap sends 18 if a start was
                    // already requested.
                    startPlayView.setVisibility(View.GONE);
                    playStartView.setVisibility(View.VISIBLE);
                    playPauseView.setVisibility(View.GONE);
                    progressTextView.setText(START_TIME_STR);
                    defaultTimeBar.setDuration(DURATION);
                    defaultTimeBar.setPosition(0);
                    durationTextView.setText(END_TIME_STR);
                    dismissRecordTimeProgress();
                    lastSuccessTime = 0L;
                }
                // Bit 1 or bit 8 returns the controls to idle and clears playStatusCtrl, so the
                // next play tap sends start (4) again; state 9, for example, takes this branch.
                if ((state & 1) > 0 || (state & 8) > 0) {
                    startPlayView.setVisibility(View.GONE);
                    //默认显示播放
                    playStartView.setVisibility(View.VISIBLE);
                    playPauseView.setVisibility(View.GONE);
                    progressTextView.setText(START_TIME_STR);
                    defaultTimeBar.setDuration(DURATION);
                    defaultTimeBar.setPosition(0);
                    durationTextView.setText(END_TIME_STR);
                    playStatusCtrl = false;
                    lastSuccessTime = 0L;
                }
                // 非缓冲且正在播放
                if ((state & 2) <= 0
                        && (state & 4) > 0) {
                    // Marks a start as requested; the two 0x100 checks below then settle the final
                    // visibility, for example 0x04 shows pause, while 0x104 shows the large start
                    // button and play.
                    startPlayView.setVisibility(View.GONE);
                    playStartView.setVisibility(View.GONE);
                    playPauseView.setVisibility(View.VISIBLE);
                    playStatusCtrl = true;
                    // With 0x100 set, play is offered again, yet playStatusCtrl stays true, so a
                    // tap sends 18 rather than 4.
                    if ((state & 0x100) > 0) {
                        startPlayView.setVisibility(View.VISIBLE);
                        playStartView.setVisibility(View.VISIBLE);
                        playPauseView.setVisibility(View.GONE);
                    }
                    if ((state & 0x100) <= 0) {
                        startPlayView.setVisibility(View.GONE);
                        playStartView.setVisibility(View.GONE);
                        playPauseView.setVisibility(View.VISIBLE);
                    }
                    // 0x40: 录像状态
                    if ((state & 0x40) > 0) {
                        // Image level 2 while the 0x40 bit is set and 1 otherwise; the record
                        // icons are only updated while playing and not buffering.
                        recordView.setImageLevel(2);
                        recordView.setEnabled(true);
                        recordLandView.setImageLevel(2);
                        recordLandView.setEnabled(true);
                    }
                    if ((state & 0x40) <= 0) {
                        recordView.setImageLevel(1);//停止
                        recordView.setEnabled(true);
                        recordLandView.setImageLevel(1);
                        recordLandView.setEnabled(true);
                        // With the bit clear, the record timer is also stopped and hidden.
                        dismissRecordTimeProgress();
                    }
                }
            }
        });
        hsMediaPlayerView.setOnInfoListener(new HsMediaPlayerView.OnInfoListener() {
            @Override
            public void rate(int rate) {

            }

            @Override
            public void liveCurrentStreamInfo(int type) {

            }

            @Override
            public void liveStreamInfo(String streamInfo) {

            }

            @Override
            public void playbackFileType(int type) {

            }

            @Override
            public void playbackProcess(long time) {
                // Only times inside the window count as received data, even though the later
                // checks accept times past endTime.
                if (time >= startTime && time <= endTime) {
                    //设置上一次接受到道数据位置
                    lastSuccessTime = time;
                }
                KLog.d("debug msg play start = %d , current = %d", startTime, time);
                // Drawing needs three things: a requested start, a time not before startTime, and
                // an in-window time already seen.
                if (!playStatusCtrl) {
                    return;
                }
                if (time < startTime) {
                    return;
                }
                if (lastSuccessTime <= 0) {
                    return;
                }

                // Example: with startTime 1000000 and time 1060000, the position is 60000, so the
                // bar sits at 60 s and the text reads "01:00".
                long position = time - startTime;
                defaultTimeBar.setPosition(position);
                progressTextView.setText(Util.getStringForTime(formatBuilder, formatter, position));
                //播放到达结尾
                if (position >= DURATION) {
                    //设置暂停
                    playStatusCtrl = false;
                    // Clearing this drops later progress until a fresh in-window time arrives, so
                    // the bar stays at 0 after the stop; for example, time = startTime + 135000
                    // triggers this stop.
                    lastSuccessTime = 0L;
                    //停止
                    hsMediaPlayerView.action(5, 0);
                    defaultTimeBar.setPosition(0L);
                }
            }

            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> mFileInfoArry) {
                // Any arriving file list marks the whole bar as buffered; its entries are not
                // read.
                defaultTimeBar.setBufferedPosition(DURATION);
            }

            @Override
            public void hasPlayingWindow(boolean has) {

            }

            @Override
            public void deviceTypeAndPlatform(int twPlayerID, int factoryID) {

            }

            @Override
            public void deviceInfo(String info, int twDeviceType) {

            }

            @Override
            public void deviceAttr(String s) {

            }

            @Override
            public void startRecordTime(long startTime) {
                // Only a positive start time shows the timer; 0 or less is ignored.
                if (startTime > 0L) {
                    showRecordTimeProgress(startTime);
                }
            }

            @Override
            public void screenshotFile(String filePath) {
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                // The panel opens 500 ms after the callback, posted on the player view so it runs
                // on the main thread.
                hsMediaPlayerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMediaResult(new File(filePath), true);
                    }
                }, 500L);

            }

            @Override
            public void recordFile(String filePath) {
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                // Same 500 ms deferral as screenshots, with the record wording.
                hsMediaPlayerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMediaResult(new File(filePath), false);
                    }
                }, 500L);
            }
        });
        hsMediaPlayerView.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(IPlayer iPlayer, int i, int i1) {

            }
        });
    }

    private void initData() {
        // createDeviceIml always returns a DeviceIml, so this cast holds.
        HSDevice hsDevice = createDeviceIml();
        DeviceIml deviceIml = (DeviceIml) hsDevice;
        //设置开始时间戳
        //设置回放显示有效时间
        deviceIml.setPlaybackPlayTime(getToDeviceTime(startTime));
        deviceIml.setPlaybackStartTime(getToDeviceTime(startTime));
        deviceIml.setPlaybackEndTime(getToDeviceTime(endTime));

        List<HSDevice> hsDeviceList = new ArrayList<>();
        hsDeviceList.add(hsDevice);
        // The first call builds a play-list item from the one-device list; the second hands that
        // item to the player.
        PlayListItem playListItem = hsMediaPlayerView.setResource(hsDeviceList, 1);
        // Set before playback starts, so progress is drawn without a tap, and a play tap then
        // sends the toggle.
        playStatusCtrl = true;
        hsMediaPlayerView.setResource(playListItem, 1, false);
    }

    public HSDevice createDeviceIml() {
        // Minimal device item built from the intent: the group is "1", the setters do nothing, and
        // the config, child list and attribute queries return null.
        return new DeviceIml(new DeviceItem() {
            @Override
            public int deviceSource() {
                return 1;
            }

            @Override
            public void settingAttr(int i, String s) {

            }

            @Override
            public int getDeviceType() {
                return 1;
            }

            @Override
            public String queryDeviceAttr(int i) {
                return null;
            }

            @Override
            public void setDeviceGroupAttr(String s) {

            }

            @Override
            public IDeviceConfig getDeviceConfig() {
                return null;
            }

            @Override
            public void setDeviceNameAttr(String s) {

            }

            @Override
            public String groupId() {
                return "1";
            }

            @Override
            public String getActionId() {
                return deviceMark;
            }

            @Override
            public String deviceTagMark() {
                return deviceMark;
            }

            @Override
            public String getSerialNumber() {
                return deviceMark;
            }

            @Override
            public String deviceName() {
                return deviceName;
            }

            @Override
            public List<? extends DeviceItem> getChildList() {

                return null;
            }
        }, 2);
    }

    private void setStatusView() {
        portraitLayoutView = findViewById(R.id.portrait_menu);
        landscapeLayoutView = findViewById(R.id.landscape_menu);
        screenshotView = findViewById(R.id.screenshot);
        recordView = findViewById(R.id.record);
        screenshotLandView = findViewById(R.id.landscape_screenshot);
        recordLandView = findViewById(R.id.landscape_recording);
        recordTimeProgressLayout = findViewById(R.id.record_time_layout);
        recordTimeProgressContentTextView = findViewById(R.id.record_time_content);
        mediaResultWindowView = findViewById(R.id.media_result_window);
        mediaResultShowImageView = findViewById(R.id.media_icon);
        recordOrScreenshotTextView = findViewById(R.id.record_or_screenshot);
        toDetailsView = findViewById(R.id.to_details);
        dismissMediaResultWindowView = findViewById(R.id.delete_media_result_window);
        tipsContentLandTextView = findViewById(R.id.land_tips);
        screenshotLandView = findViewById(R.id.landscape_screenshot);
        recordLandView = findViewById(R.id.landscape_recording);
        // Both back buttons only request portrait; the layout switch itself happens in
        // onConfigurationChanged.
        findViewById(R.id.landscape_back).setOnClickListener(v -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        findViewById(R.id.back_portrait).setOnClickListener(v -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // The tag holds the last file shown: names ending in "mp4" open MainActivity with 10 and
        // any other with 5, and with no file tag nothing happens.
        toDetailsView.setOnClickListener(v -> {
            Object tag = v.getTag(R.id.to_details);
            if (tag instanceof File) {
                if (((File) tag).getName().endsWith("mp4")) {
                    MainActivity.start(this, 10);
                } else {
                    MainActivity.start(this, 5);
                }
            }
        });
        // Clearing isMediaResultShowing stops the auto-hide runnable from posting itself again,
        // and in landscape the time bar's parent that showMediaResult hid is shown again.
        dismissMediaResultWindowView.setOnClickListener(v -> {
            animationDismissView(mediaResultWindowView);
            isMediaResultShowing = false;
            if (!isPortrait) {
                View parent = (View) defaultTimeBar.getParent();
                parent.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.full_screen).setOnClickListener(v -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        screenshotView.setOnClickListener(screenshotListener);
        screenshotLandView.setOnClickListener(screenshotListener);
        recordView.setOnClickListener(recordListener);
        recordLandView.setOnClickListener(recordListener);
    }

    // 截图
    private final View.OnClickListener screenshotListener = v -> hsMediaPlayerView.action(2, 1);
    // 录像
    private final View.OnClickListener recordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hsMediaPlayerView.action(1, 1);
        }
    };
    /**
     * 录像定时器。
     */
    private Runnable recordTimerRunnable = new Runnable() {
        // Each tick clears the running flag and, if the timer is still wanted, shows the elapsed
        // time and posts itself 1 s later; dismissRecordTimeProgress ends the chain at the next
        // tick, and 65000 ms elapsed shows "00:01:05".
        @Override
        public void run() {
            isRecordTimerRunning = false;
            if (isRecordTimerShouldRunnable) {
                /*开启定时器*/
                isRecordTimerRunning = true;
                long process = System.currentTimeMillis() - startRecordTimeProgress;
                recordTimeProgressContentTextView.setText(formatTime(process));
                recordTimeProgressContentTextView.postDelayed(recordTimerRunnable, 1000L);
            }
        }
    };

    private void showRecordTimeProgress(long startTime) {
        // Repeated calls while the timer runs only move the start time, keeping a single tick
        // chain.
        this.startRecordTimeProgress = startTime;
        if (!isRecordTimerRunning) {
            isRecordTimerShouldRunnable = true;
            animationShowView(recordTimeProgressLayout);
            recordTimeProgressContentTextView.post(recordTimerRunnable);
        }
    }

    private void dismissRecordTimeProgress() {
        isRecordTimerShouldRunnable = false;
        isRecordTimerRunning = false;
        animationDismissView(recordTimeProgressLayout);
        // In landscape this restores the time bar's parent in case the result panel hid it.
        if (!isPortrait) {
            View parent = (View) defaultTimeBar.getParent();
            parent.setVisibility(View.VISIBLE);
        }

    }

    private void showMediaResult(File file, boolean isScreenshot) {
        // Every call refreshes the image, text, file tag and timestamp, but only the first call
        // while hidden animates the panel in and schedules the hide check.
        lastMediaResultShowTime = System.currentTimeMillis();
        Glide.with(this)
                .load(file)
                .into(mediaResultShowImageView);
        recordOrScreenshotTextView.setText(isScreenshot ? R.string.screenshot_file_saved : R.string.record_file_saved);
        toDetailsView.setTag(R.id.to_details, file);
        if (isMediaResultShowing) {
            return;
        }
        // In landscape the time bar's parent is hidden while the panel is shown.
        if (!isPortrait) {
            View parent = (View) defaultTimeBar.getParent();
            parent.setVisibility(View.GONE);
        }
        animationShowView(mediaResultWindowView);
        isMediaResultShowing = true;
        mediaResultWindowView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: shown at 0 ms and refreshed at 2000 ms, the check at 3000 ms sees 1000
                // ms elapsed and reposts for 2000 ms, so the panel hides at 5000 ms.
                if (System.currentTimeMillis() - lastMediaResultShowTime >= 3000L) {
                    animationDismissView(mediaResultWindowView);
                    isMediaResultShowing = false;
                    if (!isPortrait) {
                        View parent = (View) defaultTimeBar.getParent();
                        parent.setVisibility(View.VISIBLE);
                    }
                } else if (isMediaResultShowing) {
                    mediaResultWindowView.postDelayed(this, 3000L - (System.currentTimeMillis() - lastMediaResultShowTime));
                }
            }
        }, 3000L);
    }

    /**
     * Gives HH:MM:SS with each part padded to two digits; hours do not wrap, so 3725000 ms gives
     * "01:02:05".
     */
    private String formatTime(long timeMillis) {
        long hours = TimeUnit.MILLISECONDS.toHours(timeMillis);
        timeMillis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMillis);
        timeMillis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis);

        StringBuilder stringBuilder = new StringBuilder();
        if (hours < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hours);
        stringBuilder.append(":");
        if (minutes < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(minutes);
        stringBuilder.append(":");
        if (seconds < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(seconds);

        return stringBuilder.toString();
    }

    public long getToDeviceTime(long time) {
        // The offset is in seconds, hence ×1000; at +28800 s this adds 28800000 ms, and
        // getZeroZoneTime subtracts the same amount back.
        return time + getTimeZoneOffset() * 1000L;
    }

    public static long getZeroZoneTime(long time) {
        return time - getTimeZoneOffset() * 1000L;
    }

    /**
     * 计算本地时区相对零时区的偏移（含夏令时）。
     *
     * @return 时区偏移[秒]。
     */
    public static int getTimeZoneOffset() {
        // Zone and daylight offsets are read for the current moment, not for the time being
        // converted.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        return (zoneOffset + dstOffset) / 1000;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the shared orientation helper each time the page becomes visible.
        ScreenOrientationUtil.getInstance().start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start call in onResume.
        ScreenOrientationUtil.getInstance().stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isPortrait set here decides whether the result panel and record timer hide or restore
        // the time bar's parent; any other orientation value changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            isPortrait = true;
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationDismissView(landscapeLayoutView);
            animationShowView(portraitLayoutView);
            //改变父容器宽高比占比
            if (hsMediaPlayerView != null && hsMediaPlayerView.getLayoutParams() != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) hsMediaPlayerView.getLayoutParams();
                layoutParams.dimensionRatio = "4:3";
                hsMediaPlayerView.setLayoutParams(layoutParams);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            hideSystemUI();
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationDismissView(portraitLayoutView);
            animationShowView(landscapeLayoutView);
            if (hsMediaPlayerView != null && hsMediaPlayerView.getLayoutParams() != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) hsMediaPlayerView.getLayoutParams();
                //放开
                layoutParams.dimensionRatio = null;
                hsMediaPlayerView.setLayoutParams(layoutParams);
            }
        }
    }
}
