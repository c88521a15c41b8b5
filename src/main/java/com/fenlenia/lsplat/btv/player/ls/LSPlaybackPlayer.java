/*
 * Plays recorded video from a device through native calls. It searches the device's recordings for
 * a time range, then plays either the earliest recorded file or a saved resume time, and moves on
 * to the next file each time one ends; it also handles seek, pause, resume, speed change and
 * close. Every command is built as a key/value map and converted with JniRequestUtils. It goes
 * through the local-network native call when isLocalDevice() is true and through the other native
 * call otherwise. Replies are handled in onChildHandleMsg, which stores the search result that the
 * file-choosing methods read. nowPlayFileTimeStart and nowPlayFileTimeEnd hold the range last
 * requested, skipPlayFileTimeEnd holds a resume time (-1 for none), and isShouldRePlay with
 * nowPlayTime lets a stop be followed by a fresh start once the close task has run.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.os.Message;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.PostCurrTime;
import com.fenlenia.lsplat.btv.player.bean.RecordTimeBean;
import com.fenlenia.lsplat.btv.player.bean.SearchTimeResult;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Playback-mode player built on BvPlayerIml. The openNVRCall, stopNVRCall, openTalk, stopTalk, ptz
 * and switchStream overrides are empty. The start, close, seek, pause, resume and rate paths are
 * overridden for recorded video.
 */
class LSPlaybackPlayer extends BvPlayerIml {

    /**
     * Time handed to start() by the close task when a restart is pending; set by start() while
     * busy and by reconnectCurrentPlay() from getStartTime().
     */
    private long nowPlayTime = 0;
    /**
     * Start and end of the range last sent to the device by toPlay, toNextPlay, seek or
     * playToTime; toNextPlay treats the end as the point reached when a file_end reply arrives.
     */
    private long nowPlayFileTimeStart = 0;
    private long nowPlayFileTimeEnd = 0;
    /**
     * Resume time, or -1 for none. When it is above zero, toPlay hands off to playToTime instead
     * of playing the first file. seek and playToTime store their target here, and progress reports
     * store the current time while no restart is pending. It is reset by start() while busy, by
     * the first-file path of toPlay, and by a close with no restart pending.
     */
    private long skipPlayFileTimeEnd = -1;
    /**
     * Latest record search reply, replaced on each record_search response; getVideoFile
     * dereferences it, so the file-choosing methods rely on such a reply having arrived first.
     */
    private SearchTimeResult searchTimeResult;
    /**
     * Raised when a rate request is sent and lowered by the first variable_record reply that
     * follows, so rate replies with no request pending are dropped.
     */
    private boolean isShouldHandleChangeRateEvent = false;

    /**
     * Rate last confirmed by the device with response code 0; starts at 1 and is reported to the
     * listener when it changes.
     */
    private int currentRate = 1;
    /**
     * Rate last asked for by setRate; the posted task reads this field when it runs, so it sends
     * the newest value rather than the one captured at call time.
     */
    private int currentRequestRate = 1;
    /**
     * Set when a stop must be followed by a new start; the close task in sendCloseCmdIml checks
     * it, clears it and posts the restart.
     */
    private boolean isShouldRePlay = false;

    /**
     * A busy player cannot take a new start directly. The time is kept, a restart is flagged and
     * stop() is called. The close task later calls start(nowPlayTime) again; only an idle player
     * goes straight to super.start.
     */
    @Override
    public void start(long startTime) {
        if (isPlaying() || isLoading()) {
            // The old resume time is dropped so the restarted session begins at the requested time
            // rather than at the position last played.
            skipPlayFileTimeEnd = -1;
            this.nowPlayTime = startTime;
            isShouldRePlay = true;
            stop();
            return;
        }
        super.start(startTime);
    }

    /**
     * First step of playback. It asks the device for its recordings between getStartTime() and
     * getEndTime() on the selected channel, stream and file type. The reply returns as a
     * record_search response, and onChildHandleMsg turns it into the actual play request through
     * toPlay.
     */
    @Override
    void sendPlayCmd() {
        postPlayerAction(new Runnable() {
            @Override
            public void run() {
                final int playerId = getPlayId();
                // An id of zero or below means no player id is held, so no search is sent.
                if (playerId <= 0) {
                    return;
                }
                // The device channel number is shifted down by one for the request, so channel 1
                // is sent as channel_id 0; every command in this class does the same.
                int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                Map<String, Object> request = new HashMap<>();
                request.put("cmd", "cmd_start_record_search");
                request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                request.put("channel_id", channelIndex);
                request.put("file_type", getDevice().hsPlayerPlaybackFileType());
                request.put("time_zone", getTimeZoneOffset());
                request.put("start_time", getStartTime());
                request.put("dev_username", getDevice().hsPlayerDeviceAccount());
                request.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                request.put("end_time", getEndTime());
                request.put("stream_id", getDevice().hsPlayerStream());
                HSLog.d("Player debug sendPlayCmd  start");
                // Local devices also get their IP and port in the request and use the local search
                // call; both search calls are keyed by the platform id, while the later stream
                // commands use the player id.
                if(isLocalDevice()){
                    request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    NativeMediaPlayer.JniGetLocalRecordSearchReq(getDevice().hsPlayerDevicePlatformId(),
                            JniRequestUtils.getRequestToJni(request));
                }else {
                    NativeMediaPlayer.JniGetRecordSearchReqIml(getDevice().hsPlayerDevicePlatformId(),
                            JniRequestUtils.getRequestToJni(request));
                }
                HSLog.d("Player debug sendPlayCmd  end");
            }
        });
    }

    /**
     * 打印栈的DEBUG信息
     *
     * @param message
     */
    public static void printStackTrace(String message) {
        // Passes depth 0, for which the loop in the two-argument overload does not run, so only
        // the message is logged.
        printStackTrace(message, 0);
    }

    /**
     * Frames at indices below this value are never copied, so those slots stay null in the copied
     * array and the formatter skips them.
     */
    private static final int STACK_TRACE_EXCLUDE_DEPTH = 4;//the first few stack elements to exclude from the stacktrace

    /**
     * Logs the message at error level, followed by up to depth frames of the current stack taken
     * after the first STACK_TRACE_EXCLUDE_DEPTH. Example: depth 2 gives stackDepth 6, so frames 4
     * and 5 are copied into a six-slot array whose first four slots stay null.
     */
    public static void printStackTrace(String message, int depth) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(message).append("\n");
        // Every path through the body ends in break, so it runs at most once; the condition
        // reduces to depth > 0, so depth 0 or below logs the message alone.
        while (depth + STACK_TRACE_EXCLUDE_DEPTH > STACK_TRACE_EXCLUDE_DEPTH) {
            int stackDepth = depth + STACK_TRACE_EXCLUDE_DEPTH;
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace == null) {
                break;
            }

            // A depth beyond the real stack is capped at its length, so only existing frames are
            // copied and the array index stays in range.
            if (stackDepth > stackTrace.length) {
                stackDepth = stackTrace.length;
            }
            StackTraceElement[] elements = new StackTraceElement[stackDepth];
            // For a stack shorter than STACK_TRACE_EXCLUDE_DEPTH this copies nothing, and the
            // array holds only nulls.
            for (int i = STACK_TRACE_EXCLUDE_DEPTH; i < stackDepth; ++i) {
                elements[i] = stackTrace[i];
            }
            // The length equals stackDepth, so this holds for any non-empty stack even when every
            // slot is null; the formatter then prints just its prefix.
            if (elements.length > 0) {
                String formatted = stackTraceFormatter(elements);
                stringBuilder.append(formatted);
            }
            break;
        }
        String log = stringBuilder.toString();
        HSLog.e(log);
    }

    /**
     * Joins frames into one string. Null or empty input gives an empty string, and a single frame
     * gives " * " plus that frame, or an empty string if it is null. For several frames, null
     * entries are skipped after a " * " prefix. Each non-null frame not at the final index is
     * followed by the platform file separator character, a newline and a three-space indent.
     */
    private static String stackTraceFormatter(StackTraceElement[] elements) {
        StringBuilder builder = new StringBuilder(256);
        if (elements != null && elements.length != 0) {
            if (elements.length == 1) {
                if (elements[0] == null) {
                    return "";
                } else {
                    builder.append(" ");
                    builder.append("* ");
                    builder.append(elements[0].toString());
                    return builder.toString();
                }
            } else {
                builder.append(" * ");
                int length = elements.length;

                for (int i = 0; i < length; ++i) {
                    if (elements[i] != null) {
                        if (i == length - 1) {
                            builder.append(elements[i].toString());
                        } else {
                            builder.append(elements[i].toString());
                            builder.append(File.separatorChar);
                            builder.append("\n");
                            builder.append("   ");
                        }
                    }
                }
                return builder.toString();
            }
        } else {
            return "";
        }
    }

    /**
     * Ends the session on the player task. While a player id is held, it switches off recording
     * and sound and sends the stop command. It then releases the id whatever happened while
     * sending, and either posts a restart or drops the resume time.
     */
    @Override
    void sendCloseCmdIml() {
        // Only the message is logged, because the one-argument overload passes depth 0.
        printStackTrace("debug sendCloseCmdIml");
        postPlayerAction(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the hook or from the native calls are swallowed so that
                // releasePlayId and the restart check below still run.
                try {
                    int playerId = getPlayId();
                    if (playerId > 0) {
                        // Runs before the close command and before releasePlayId, while the player
                        // id is still held.
                        closeHook();
                        int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                        Map<String, Object> request = new HashMap<>();
                        request.put("cmd", "cmd_stop_record_stream");
                        request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                        request.put("channel_id", channelIndex);
                        request.put("stream_id", getDevice().hsPlayerStream());
                        HSLog.d("Player debug sendCloseCmdIml  start");
                        if(isLocalDevice()){
                            request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                            request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                            NativeMediaPlayer.JniCloseLocalVideoPlayer(playerId,
                                    JniRequestUtils.getRequestToJni(request));
                        }else {
                            NativeMediaPlayer.JniCloseVideoPlay(playerId,
                                    JniRequestUtils.getRequestToJni(request));
                        }
                    }
                } catch (Exception e) {
                }
                releasePlayId();
                // The flag is cleared before start() so one close triggers at most one restart. A
                // plain close drops the resume point. The restart runs on the main thread, after the
                // stop() that sent this close has set the idle status; started on this thread, it
                // could still see the old status and be turned into a second stop.
                if (isShouldRePlay) {
                    isShouldRePlay = false;
                    HsPlayerControl.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            start(nowPlayTime);
                        }
                    }, 3);
                } else {
                    skipPlayFileTimeEnd = -1;
                }
                HSLog.d("Player debug sendCloseCmdIml  end");
            }
        });
    }

    /**
     * Builds the recorded files from the stored search reply, each as a pair of Calendars plus
     * file type, sorted by ascending start time. The list is rebuilt on every call, so callers
     * always see the latest reply. A null or empty record list gives null; callers here either
     * check for null or call it only after confirming records exist.
     */
    private List<TVideoFile> getVideoFile() {
        List<RecordTimeBean> recordTimes = searchTimeResult.getResponse().getRecordTimes();
        if (recordTimes != null && recordTimes.size() > 0) {
            List<TVideoFile> videoFileList = new ArrayList<TVideoFile>();
            for (int i = 0; i < recordTimes.size(); i++) {
                Calendar startC = Calendar.getInstance();
                Calendar endC = Calendar.getInstance();
                startC.setTimeInMillis(recordTimes.get(i).getStartTime());
                endC.setTimeInMillis(recordTimes.get(i).getEndTime());
                TVideoFile tmpVideoFile = new TVideoFile();
                tmpVideoFile.startTime = startC;
                tmpVideoFile.endTime = endC;
                tmpVideoFile.setFileType(recordTimes.get(i).getFileType());
                videoFileList.add(tmpVideoFile);
            }
            // 录像文件按开始时间排序
            Collections.sort(videoFileList, new Comparator<TVideoFile>() {
                @Override
                public int compare(TVideoFile o1, TVideoFile o2) {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }

                    if (o1.startTime.getTimeInMillis() < o2.startTime.getTimeInMillis()) {
                        return -1;
                    } else if (o1.startTime.getTimeInMillis() > o2.startTime.getTimeInMillis()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            return videoFileList;
        }
        return null;
    }

    /**
     * Starts playing after a search reply. With a resume time above zero it hands off to
     * playToTime, which picks the file holding that time. Otherwise it requests the whole of the
     * earliest file, from its start to its end.
     */
    private void toPlay() {
        // The resume time is tested before any task is posted, so a value stored by a progress
        // report, seek or playToTime before the search reply decides which path runs.
        if (skipPlayFileTimeEnd > 0) {
            playToTime(skipPlayFileTimeEnd);
            return;
        }
        postPlayerAction(new Runnable() {
            @Override
            public void run() {
                HSLog.d("Player debug toPlay onChildHandleMsg searchTimeResult toPlay iml");
                final int playId = getPlayId();
                if (playId <= 0) {
                    return;
                }
                // Only this first-file path clears the resume time; playToTime instead sets it to
                // its own target.
                skipPlayFileTimeEnd = -1;
                List<TVideoFile> fileList = getVideoFile();
                if (fileList != null) {
                    int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                    // The list is sorted, so index 0 is the earliest file; storing its range lets
                    // toNextPlay find the following file when this one reports file_end.
                    nowPlayFileTimeStart = fileList.get(0).startTime.getTimeInMillis();
                    nowPlayFileTimeEnd = fileList.get(0).endTime.getTimeInMillis();
                    Map<String, Object> request = new HashMap<>();
                    request.put("cmd", "cmd_play_record_stream");
                    request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    request.put("channel_id", channelIndex);
                    request.put("time_zone", getTimeZoneOffset());
                    request.put("start_time", nowPlayFileTimeStart);
                    request.put("end_time", nowPlayFileTimeEnd);
                    request.put("duration", 10);
                    request.put("file_type", fileList.get(0).getFileType());
                    request.put("stream_id", getDevice().hsPlayerStream());
                    HSLog.d("Player debug toPlay  start ");
                    if(isLocalDevice()){
                        request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                        NativeMediaPlayer.JniLocalPlayRecordStream(playId,
                                JniRequestUtils.getRequestToJni(request));
                    }else {
                        NativeMediaPlayer.JniPlayRecordStream(playId,
                                JniRequestUtils.getRequestToJni(request));
                    }
                    HSLog.d("Player debug toPlay  end ");
                }

            }
        });
    }

    /**
     * Moves on after a file_end reply, treating nowPlayFileTimeEnd as the point reached. It walks
     * the sorted files and acts on the first index, short of the last, whose file does not start
     * after that point and that matches one of two cases. If the point lies inside that file, it
     * skips from the point to the file's end. If the file is already passed and the next file is
     * non-empty and starts at or after the point, it skips to the whole next file. Nothing is sent
     * when no index matches, such as after the last file or with only one file.
     */
    private void toNextPlay() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<TVideoFile> fileList = getVideoFile();
                boolean isNext = false;
                if (fileList != null) {
                    for (int i = 0; i < fileList.size(); i++) {
                        // 当前播放结束时间仍在该文件内部，则从该时间继续播放到文件结束
                        if (i < fileList.size() - 1 && fileList.size() > 1
                                && (nowPlayFileTimeEnd >= fileList.get(i).getStartTime())) {

                            // Example with files 0–100, 80–200 and 300–400 after the first ends at
                            // 100. At i=0 the point is not inside 0–100 and file 1 starts before
                            // it, so nothing is sent. At i=1 the point 100 lies inside 80–200, so
                            // it skips from 100 to 200. After that ends, i=1 finds 300–400
                            // starting after 200 and skips to it.
                            if (nowPlayFileTimeEnd < fileList.get(i).getEndTime()) {
                                long startTimeInMill = nowPlayFileTimeEnd;
                                int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                                nowPlayFileTimeStart = startTimeInMill;
                                nowPlayFileTimeEnd = fileList.get(i).getEndTime();

                                Map<String, Object> request = new HashMap<>();
                                request.put("cmd", "cmd_skip_record_stream");
                                request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                request.put("channel_id", channelIndex);
                                request.put("stream_id", getDevice().hsPlayerStream());
                                request.put("time_zone", getTimeZoneOffset());
                                request.put("start_time", nowPlayFileTimeStart);
                                request.put("end_time", nowPlayFileTimeEnd);
                                request.put("duration", 10);
                                request.put("file_type", fileList.get(i).getFileType());
                                HSLog.d("Player debug toNextPlay  start ");
                                if(isLocalDevice()){
                                    request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                    request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                    NativeMediaPlayer.JniSkipLocalRecordStream(getPlayId(),
                                            JniRequestUtils.getRequestToJni(request));
                                }else {
                                    NativeMediaPlayer.JniSkipRecordStream(getPlayId(),
                                            JniRequestUtils.getRequestToJni(request));
                                }
                                HSLog.d("Player debug toNextPlay  end ");
                                break;
                            } else {
                                // The next file is chosen only if it does not start before the
                                // point reached and is not zero-length; otherwise this index gives
                                // way and a later index may match instead.
                                if (nowPlayFileTimeEnd <= fileList.get(i + 1).getStartTime()
                                        && fileList.get(i + 1).getStartTime() != fileList.get(i + 1).getEndTime()) {
                                    isNext = true;
                                } else {
                                    isNext = false;
                                }
                            }
                        } else {
                            isNext = false;
                        }
                        // The next file is played from its start, and both fields move to it, so
                        // the following file_end continues from its end.
                        if (isNext) {
                            int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                            nowPlayFileTimeStart = fileList.get(i + 1).getStartTime();
                            nowPlayFileTimeEnd = fileList.get(i + 1).getEndTime();
                            Map<String, Object> request = new HashMap<>();
                            request.put("cmd", "cmd_skip_record_stream");
                            request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            request.put("channel_id", channelIndex);
                            request.put("stream_id", getDevice().hsPlayerStream());
                            request.put("time_zone", getTimeZoneOffset());
                            request.put("start_time", nowPlayFileTimeStart);
                            request.put("end_time", nowPlayFileTimeEnd);
                            request.put("duration", 10);
                            request.put("file_type", fileList.get(i + 1).getFileType());
                            HSLog.d("Player debug toNextPlay  start ");
                            if(isLocalDevice()){
                                request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                NativeMediaPlayer.JniSkipLocalRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }else {
                                NativeMediaPlayer.JniSkipRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }
                            HSLog.d("Player debug toNextPlay  end ");
                            break;
                        }
                    }
                }
            }
        }, 1);
    }

    /**
     * Jumps within the open session without a new search. A time inside a file's [start, end) is
     * played from that time to the file's end. Otherwise playback jumps to the start of the first
     * non-empty file starting at or after it, and a time after every file sends nothing. Example
     * with files 100–200 and 300–400: seeking to 150 skips from 150 to 200, and seeking to 250
     * skips to 300–400.
     */
    @Override
    public void seek(final long seekTimeMill) {

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<TVideoFile> fileList = getVideoFile();
                if (fileList != null && fileList.size() > 0) {

                    int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                    // 如果在当前文件内部，则直接跳转
                    for (int i = 0; i < fileList.size(); i++) {

                        if ((seekTimeMill >= fileList.get(i).getStartTime()
                                && seekTimeMill < fileList.get(i).getEndTime()) && (seekTimeMill != fileList.get(i).getEndTime())) {
                            nowPlayFileTimeStart = fileList.get(i).getStartTime();
                            nowPlayFileTimeEnd = fileList.get(i).getEndTime();
                            Map<String, Object> request = new HashMap<>();
                            request.put("cmd", "cmd_skip_record_stream");
                            request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            request.put("channel_id", channelIndex);
                            request.put("stream_id", getDevice().hsPlayerStream());
                            request.put("time_zone", getTimeZoneOffset());
                            request.put("start_time", seekTimeMill);
                            request.put("end_time", fileList.get(i).getEndTime());
                            request.put("duration", 10);
                            request.put("file_type", fileList.get(i).getFileType());
                            // The seek target is kept as the resume time, so a restart followed by
                            // a new search brings toPlay back to this point through playToTime.
                            skipPlayFileTimeEnd = seekTimeMill;

                            HSLog.d("Player debug seek  start ");
                            if(isLocalDevice()){
                                request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                NativeMediaPlayer.JniSkipLocalRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }else {
                                NativeMediaPlayer.JniSkipRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }
                            HSLog.d("Player debug seek  end ");
                            return;
                        }
                    }
                    // 否则跳转到之后第一个有效文件的起始时间
                    for (int i = 0; i < fileList.size(); i++) {
                        // The files are sorted, so the first match is the nearest following file;
                        // the start != end test skips zero-length entries.
                        if (seekTimeMill <= fileList.get(i).getStartTime()
                                && fileList.get(i).getStartTime() != fileList.get(i).getEndTime()) {
                            nowPlayFileTimeStart = fileList.get(i).getStartTime();
                            nowPlayFileTimeEnd = fileList.get(i).getEndTime();
                            Map<String, Object> request = new HashMap<>();
                            request.put("cmd", "cmd_skip_record_stream");
                            request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            request.put("channel_id", channelIndex);
                            request.put("stream_id", getDevice().hsPlayerStream());
                            request.put("time_zone", getTimeZoneOffset());
                            request.put("start_time", fileList.get(i).getStartTime());
                            request.put("end_time", fileList.get(i).getEndTime());
                            request.put("duration", 10);
                            request.put("file_type", fileList.get(i).getFileType());
                            // The requested time, not the file start, is stored: seeking to 250 in
                            // the example plays from 300 but keeps 250 as the resume point.
                            skipPlayFileTimeEnd = seekTimeMill;
                            HSLog.d("Player debug seek 2 start ");
                            if(isLocalDevice()){
                                request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                NativeMediaPlayer.JniSkipLocalRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }else {
                                NativeMediaPlayer.JniSkipRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }
                            HSLog.d("Player debug seek 2 end ");
                            return;
                        }
                    }
                }
            }
        }, 1);
    }

    /**
     * 从指定时间开始播放回放
     *
     * @param time 目标时间戳
     */
    private void playToTime(final long time) {

        // Chooses a file the same two ways as seek, but sends the play command instead of the skip
        // command; its only caller is toPlay, after a fresh search reply. The target is stored
        // again as the resume time, so a further restart returns to it unless a progress report
        // replaces it first. A time after every file sends nothing.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<TVideoFile> fileList = getVideoFile();
                if (fileList != null && fileList.size() > 0) {
                    int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                    // 如果在当前文件内部，则直接跳转
                    for (int i = 0; i < fileList.size(); i++) {
                        if ((time >= fileList.get(i).getStartTime()
                                && time < fileList.get(i).getEndTime()) && (time != fileList.get(i).getEndTime())) {
                            nowPlayFileTimeStart = fileList.get(i).getStartTime();
                            nowPlayFileTimeEnd = fileList.get(i).getEndTime();

                            Map<String, Object> request = new HashMap<>();
                            request.put("cmd", "cmd_play_record_stream");
                            request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            request.put("channel_id", channelIndex);
                            request.put("stream_id", getDevice().hsPlayerStream());
                            request.put("time_zone", getTimeZoneOffset());
                            request.put("start_time", time);
                            request.put("end_time", fileList.get(i).getEndTime());
                            request.put("duration", 10);
                            request.put("file_type", fileList.get(i).getFileType());
                            skipPlayFileTimeEnd = time;
                            HSLog.d("Player debug seek  start ");
                            if(isLocalDevice()){
                                request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                NativeMediaPlayer.JniLocalPlayRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }else {
                                NativeMediaPlayer.JniPlayRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }
                            HSLog.d("Player debug seek  end ");
                            return;
                        }
                    }
                    for (int i = 0; i < fileList.size(); i++) {
                        if (time <= fileList.get(i).getStartTime()
                                && fileList.get(i).getStartTime() != fileList.get(i).getEndTime()) {
                            nowPlayFileTimeStart = fileList.get(i).getStartTime();
                            nowPlayFileTimeEnd = fileList.get(i).getEndTime();
                            Map<String, Object> request = new HashMap<>();
                            request.put("cmd", "cmd_play_record_stream");
                            request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            request.put("channel_id", channelIndex);
                            request.put("stream_id", getDevice().hsPlayerStream());
                            request.put("time_zone", getTimeZoneOffset());
                            request.put("start_time", fileList.get(i).getStartTime());
                            request.put("end_time", fileList.get(i).getEndTime());
                            request.put("duration", 10);
                            request.put("file_type", fileList.get(i).getFileType());
                            skipPlayFileTimeEnd = time;
                            HSLog.d("Player debug seek 2 start ");
                            if(isLocalDevice()){
                                request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                NativeMediaPlayer.JniLocalPlayRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }else {
                                NativeMediaPlayer.JniPlayRecordStream(getPlayId(),
                                        JniRequestUtils.getRequestToJni(request));
                            }
                            HSLog.d("Player debug seek 2 end ");
                            return;
                        }
                    }
                }
            }
        }, 1);
    }

    /**
     * Asks the device to pause the recorded stream; the status only changes when the pause_record
     * reply arrives with code 0.
     */
    @Override
    public void pause() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                Map<String, Object> request = new HashMap<>();
                request.put("cmd", "cmd_pause_record_stream");
                request.put("down_record_file_flag", 0);
                request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                request.put("channel_id", channelIndex);
                request.put("dev_username", getDevice().hsPlayerDeviceAccount());
                request.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                request.put("stream_id", getDevice().hsPlayerStream());
                if(isLocalDevice()){
                    request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    NativeMediaPlayer.JniLocalRecordVideoPause(getPlayId(),
                            JniRequestUtils.getRequestToJni(request));
                }else {
                    NativeMediaPlayer.JniRecordVideoPauseIml(getPlayId(),
                            JniRequestUtils.getRequestToJni(request));
                }
            }
        }, 1);
    }

    /**
     * Asks the device to resume a paused recorded stream; bit 0x100 of the status is cleared only
     * when the resume_record reply reports code 0.
     */
    @Override
    public void rePlay() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                Map<String, Object> request = new HashMap<>();
                request.put("cmd", "cmd_regain_record_stream");
                request.put("down_record_file_flag", 0);
                request.put("device_id", getDevice().hsPlayerDevicePlatformId());
                request.put("channel_id", channelIndex);
                request.put("dev_username", getDevice().hsPlayerDeviceAccount());
                request.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                request.put("stream_id", getDevice().hsPlayerStream());
                if(isLocalDevice()){
                    request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    NativeMediaPlayer.JniLocalRecordVideoResume(getPlayId(),
                            JniRequestUtils.getRequestToJni(request));
                }else {
                    NativeMediaPlayer.JniRecordVideoResumeIml(getPlayId(),
                            JniRequestUtils.getRequestToJni(request));
                }
            }
        }, 1);
    }

    /**
     * Stores the requested rate, then posts the request; the matching variable_record reply either
     * makes it current and notifies the listener, or passes the error code to postActionError.
     */
    @Override
    public void setRate(int rate) {
        this.currentRequestRate = rate;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Raised inside the task just before sending, so only replies that follow a sent
                // rate request are acted on.
                isShouldHandleChangeRateEvent = true;
                int channelIndex = getDevice().hsPlayerDeviceChannel() - 1;
                Map<String, Object> request = new HashMap<>();
                request.put("cmd", "cmd_change_frame_rate_times");
                request.put("channel_id", channelIndex);
                request.put("channel", channelIndex);
                request.put("frame_rate_times", currentRequestRate);
                if(isLocalDevice()){
                    request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    request.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    NativeMediaPlayer.JniLocalRecordVideoVariableSpeed(getPlayId(),
                            JniRequestUtils.getRequestToJni(request));
                }else {
                    NativeMediaPlayer.JniRecordVideoVariableSpeed(getPlayId(),
                            JniRequestUtils.getRequestToJni(request));
                }
            }
        }, 1);
    }

    @Override
    public void openNVRCall() {
    }

    @Override
    public void stopNVRCall() {
    }

    @Override
    public void openTalk() {
    }

    @Override
    public void stopTalk() {
    }

    @Override
    public void ptz(int direct, int action) {
    }

    @Override
    public void switchStream(int streamType) {
    }

    /**
     * Restarts the session from getStartTime() by the same stop-then-start path start() uses while
     * busy. Unlike start(), it keeps skipPlayFileTimeEnd. When the next record_search reply
     * reaches toPlay, playback therefore resumes at the last reported play time instead of the
     * first file.
     */
    @Override
    void reconnectCurrentPlay() {
        nowPlayTime = getStartTime();
        isShouldRePlay = true;
        stop();
    }

    /**
     * Handles player messages: progress reports, and native replies of the types record_search,
     * file_end, variable_record, pause_record and resume_record. Replies of type p2p_status and of
     * any other type are ignored.
     */
    @Override
    public void onChildHandleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        int msgWhat = msg.what;
        switch (msgWhat) {
            case 4615:
                // 当前播放时间
                PostCurrTime postCurrTime = (PostCurrTime) msg.obj;
                if (postCurrTime == null) {
                    return;
                }
                // Progress reports for a player id other than the current one are dropped, so they
                // can neither move the resume time nor reach the listener.
                if (postCurrTime.getPlayerId() != getPlayId()) {
                    return;
                }
                try {
                    long currentTime = Long.valueOf(postCurrTime.getCurrentTime());
                    // Kept as the resume point so a reconnect continues from here, unless a
                    // restart is already pending. Times that cannot be parsed are ignored.
                    if (!isShouldRePlay) skipPlayFileTimeEnd = currentTime;
                    if (getOnInfoListener() != null) {
                        getOnInfoListener().playbackProcess(currentTime);
                    }
                } catch (Exception e) {
                }
                break;
            case 7827:
                JniResponseBean jniResponseBean = (JniResponseBean) msg.obj;
                if (jniResponseBean == null) {
                    return;
                }
                if ("p2p_status".equals(jniResponseBean.getType())) {
                    //p2p状态
                    return;
                }
                // A new result replaces the previous one; getVideoFile and the file-choosing
                // methods read this object from here on.
                if ("record_search".equals(jniResponseBean.getType())) {
                    searchTimeResult = new SearchTimeResult();
                    searchTimeResult.setPlayerId(getPlayId());
                    searchTimeResult.setResponse(jniResponseBean);
                    // 录像搜索结果
                    HSLog.d("Player debug toPlay onChildHandleMsg searchTimeResult check");
                    // With at least one record, playback starts and the sorted file list goes to
                    // the listener; with none, the session is closed and error 10022 is posted.
                    if (searchTimeResult.getResponse().getRecordTimes().size() > 0) {
                        HSLog.d("Player debug toPlay onChildHandleMsg searchTimeResult toPlay ");
                        toPlay();
                        if (getOnInfoListener() != null) {
                            getOnInfoListener().playbackSearchRecordFiles(getVideoFile());
                        }
                    } else {
                        sendCloseCmdIml();
                        postPlayError(10022);
                    }
                } else if ("file_end".equals(jniResponseBean.getType())) {
                    // 本段回放结束，播放下一段
                    toNextPlay();
                } else if ("variable_record".equals(jniResponseBean.getType())) {
                    // Rate replies with no request pending are ignored; on code 0 the requested
                    // rate becomes current, and otherwise currentRate stays as it was.
                    if(!isShouldHandleChangeRateEvent){
                        return;
                    }
                    isShouldHandleChangeRateEvent = false;
                    int errCode = jniResponseBean.getResponseCode();
                    if(errCode == 0){
                        currentRate = currentRequestRate;
                        if (getOnInfoListener() != null) {
                            getOnInfoListener().rate(currentRate);
                        }
                    }else{
                        postActionError(errCode);
                    }
                } else if ("pause_record".equals(jniResponseBean.getType())) {
                    int errCode = jniResponseBean.getResponseCode();
                    if(errCode == 0){
                        // Code 0 sets bit 0x100 in the status and leaves the other bits; a
                        // successful resume_record clears the same bit.
                        changeStatus(getStatus() | 0x100);
                    }else{
                        postActionError(errCode);
                    }
                } else if ("resume_record".equals(jniResponseBean.getType())) {
                    int errCode = jniResponseBean.getResponseCode();
                    if(errCode == 0){
                        changeStatus(getStatus() & (~0x100));
                    }else{
                        postActionError(errCode);
                    }
                }
            default:
                break;
        }
    }

    /**
     * 停止前的钩子
     */
    private void closeHook() {
        // Each feature is checked before it is switched off, so only a recording or sound that is
        // active gets a call.
        if (isRecording()) {
            stopRecord();
        }
        if (isSoundOn()) {
            switchSoundOff();
        }
    }

    /**
     * 获取回放时区偏移，无设备时使用系统时区
     *
     * @return 时区偏移（秒）
     */
    private int getTimeZoneOffset() {
        // Returns seconds. Without a device, the system zone's raw offset plus its daylight
        // offset, both in milliseconds, is divided by 1000: UTC+8 with no daylight saving gives
        // 28800000 / 1000 = 28800. With a device, its playback time zone value is returned
        // unchanged.
        if (getDevice() == null) {
            Calendar c = Calendar.getInstance(Locale.getDefault());
            return (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 1000;
        }
        return getDevice().hsPlaybackTimeZone();
    }
}
