/*
 * Routes each app call to a shared in-memory state of players (by player id), open sessions (by
 * device id, or "local:" plus the id for LAN calls) and recordings, all guarded by the class lock.
 * A request's JSON is parsed, and text that fails to parse is read as an empty object. session()
 * checks the device and login, and the call then reports through answer() and send(), which post
 * to the handler. Messages sent before setNativeHandler, or while the handler is null, are
 * dropped. NativeCreateMediaPlayer must run before the play, audio and record calls for a player
 * id; otherwise they report nothing beyond the session status.
 */
package com.xc.p2pVideo;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the P2P device library (a JNI library no registry serves). It keeps the calls the
 * app makes and answers the way the library does, through messages to the handler given with
 * setNativeHandler: 7827 with the JSON text of an answer ({"type", "device_id", "channel_id"
 * (0-based), "response_code" (0 success), "percent", "conn_type", "data", "record_times"}), 7650
 * with the player id in arg1 for a first frame, 7826 with the frame width and height in arg1/arg2
 * for a first frame on a frame surface, 4615 with the player id in arg1 and the playback time (ms,
 * as text) for progress. Its sign-in to the platform is reported (login, percent 100) as soon
 * as it has the handler. The devices are StandInDevice objects; a device opens a session on the
 * first request that carries its login (session_status, 402 for a wrong login, 600 for a device
 * that does not answer). Video frames are blank: a snapshot or recording is an empty picture.
 */
public class NativeMediaPlayer {
    public static int isCanShowLog = 1;

    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;
    private static final int CONN_TYPE_P2P = 1;
    private static final int CONN_TYPE_LOCAL = 2;

    private static final NativeMediaPlayer instance = new NativeMediaPlayer();
    private static Handler handler;
    private static final Set<String> sessions = new HashSet<>();
    private static final Map<Integer, Player> players = new HashMap<>();
    private static final Map<Integer, File> recordings = new HashMap<>();
    private static boolean lanSearchStarted = false;

    /**
     * One player the app created: the device and channel it shows and what it streams.
     */
    private static class Player {
        String deviceId;
        int channel;
        int stream;
        boolean frameSurface;
        boolean streaming;
    }

    public static NativeMediaPlayer getInstance() {
        return instance;
    }

    /**
     * The library signs in to the P2P platform as it starts and reports it ("login", percent 100)
     * to the handler it is given.
     */
    public static void setNativeHandler(Handler nativeHandler) {
        synchronized (NativeMediaPlayer.class) {
            handler = nativeHandler;
        }
        JSONObject login = new JSONObject();
        try {
            login.put("percent", 100);
        } catch (Exception ignored) {
        }
        answer("login", "", 0, 0, login);
    }

    public void NativeCreateMediaPlayer(View view, int mode, String url, String deviceId, int channelId, int number,
                                        int playId, int streamType, String account, String privateName,
                                        String privatePwd, String extra, int reserved, int parentId) {
        Player player = new Player();
        player.deviceId = deviceId;
        player.channel = channelId;
        player.stream = streamType;
        player.frameSurface = parentId == 1;
        synchronized (NativeMediaPlayer.class) {
            players.put(playId, player);
        }
    }

    public static void drawFrame(View view) {
    }

    // ---- live video ----

    public static void JniVideoPlayIml(String deviceId, String playId, String json, String aiPath) {
        playLive(deviceId, playId, json, false);
    }

    public static void JniLocalVideoPlay(String deviceId, String playId, String json, String aiPath) {
        playLive(deviceId, playId, json, true);
    }

    private static void playLive(String deviceId, String playIdText, String json, boolean local) {
        JSONObject request = parse(json);
        int playId = toInt(playIdText);
        StandInDevice device = session(deviceId, request, local);
        Player player = player(playId);
        if (device == null || player == null) {
            return;
        }
        int channel = firstOf(request.optJSONArray("channels"), player.channel);
        if (!device.hasChannel(channel)) {
            answer("live_playing_percent", deviceId, channel, 421, null);
            return;
        }
        player.stream = firstOf(request.optJSONArray("stream_type"), player.stream);
        startStream(device, playId, player, channel, "live_playing_percent", local);
    }

    public static void JniCloseVideoPlay(int playId, String json) {
        closePlayer(playId);
    }

    public static void JniCloseLocalVideoPlayer(int playId, String json) {
        closePlayer(playId);
    }

    private static synchronized void closePlayer(int playId) {
        Player player = players.remove(playId);
        if (player != null) {
            player.streaming = false;
        }
    }

    public static void JniVideoStreamExchangeIml(String deviceId, String closeJson, String playJson) {
        exchangeStream(deviceId, playJson, false);
    }

    public static void JniLocalVideoStreamExchange(String deviceId, String closeJson, String playJson) {
        exchangeStream(deviceId, playJson, true);
    }

    private static void exchangeStream(String deviceId, String playJson, boolean local) {
        JSONObject request = parse(playJson);
        StandInDevice device = session(deviceId, request, local);
        if (device == null) {
            return;
        }
        int channel = firstOf(request.optJSONArray("channels"), 0);
        int stream = firstOf(request.optJSONArray("stream_type"), 0);
        synchronized (NativeMediaPlayer.class) {
            for (Player player : players.values()) {
                if (deviceId.equals(player.deviceId) && player.channel == channel) {
                    player.stream = stream;
                }
            }
        }
        answer("live_playing_percent", deviceId, channel, 0, percent(local));
    }

    // ---- audio, talk, PTZ ----

    public static void JniOpenAudio(int playId, String json) {
        playerAnswer(playId, "live_audio_status");
    }

    public static void JniLocalOpenAudio(int playId, String json) {
        playerAnswer(playId, "live_audio_status");
    }

    public static void JniCloseAudio(int playId, String json) {
    }

    public static void JniLocalCloseAudio(int playId, String json) {
    }

    public static void JniOpenVoiceTalk(int playId, String json, int sampleRate) {
        playerAnswer(playId, "voice_talk_status");
    }

    public static void JniOpenLocalVoiceTalk(int playId, String json, int sampleRate) {
        playerAnswer(playId, "voice_talk_status");
    }

    public static void JniCloseVoiceTalk(int playId, String json) {
    }

    public static void JniCloseLocalVoiceTalk(int playId, String json) {
    }

    public static void JniCreateAudioCallPlayerIml(String deviceId, String json, int local, int sampleRate) {
        JSONObject request = parse(json);
        if (session(deviceId, request, local == 1) != null) {
            answer("nvr_voice_talk_status", deviceId, request.optInt("channel_id"), 0, null);
        }
    }

    public static void JniCloseAudioCallPlayer(String json, int local) {
    }

    public static void JniPTZCmdControl(String deviceId, String json) {
        ptz(deviceId, json, false);
    }

    public static void JniPTZLocalCmdControl(String deviceId, String json) {
        ptz(deviceId, json, true);
    }

    private static void ptz(String deviceId, String json, boolean local) {
        JSONObject request = parse(json);
        if (session(deviceId, request, local) != null) {
            answer("ptz_status", deviceId, request.optInt("channel_id"), 0, null);
        }
    }

    // ---- settings ----

    public static void JniSendJsonReqToPlatformV2Iml(String deviceId, String json) {
        deviceRequest(deviceId, json, false);
    }

    public static void JniSendLocalJsonReqToPlatformV2(String deviceId, String json) {
        deviceRequest(deviceId, json, true);
    }

    /**
     * cmd_get_param answers get_param with the channel's settings, cmd_set_param answers set_param
     * with what it applied (by path for a device with the HTTP API); a request for a live video
     * only tests the login (session_status).
     */
    private static void deviceRequest(String deviceId, String json, boolean local) {
        JSONObject request = parse(json);
        String cmd = request.optString("cmd");
        if ("cmd_play_live_video".equals(cmd)) {
            StandInDevice device = StandInDevice.find(deviceId);
            int code = device == null ? 600
                    : device.acceptsLogin(request.optString("dev_username"), request.optString("dev_passwd")) ? 0 : 402;
            answer("session_status", deviceId, 0, code, null);
            return;
        }
        StandInDevice device = session(deviceId, request, local);
        if (device == null) {
            return;
        }
        int channel = request.has("channel_id") ? request.optInt("channel_id") : request.optInt("channel");
        String type = cmd.startsWith("cmd_") ? cmd.substring(4) : cmd;
        if (!device.hasChannel(channel)) {
            answer(type, deviceId, channel, 421, null);
        } else if (request.has("httpSDKParam") && device.hasHttpApi()
                && ("cmd_get_param".equals(cmd) || "cmd_set_param".equals(cmd))) {
            pathRequest(type, device, channel, request.optJSONObject("httpSDKParam"), "cmd_set_param".equals(cmd));
        } else if ("cmd_get_param".equals(cmd)) {
            answer(type, deviceId, channel, 0, data(device.getSettings(channel)));
        } else if ("cmd_set_param".equals(cmd)) {
            answer(type, deviceId, channel, 0, data(device.applySettings(channel, request)));
        } else {
            answer(type, deviceId, channel, 405, null);
        }
    }

    /**
     * A request by path (httpSDKParam {"url", "data"}) to a device with the HTTP API: a get answers
     * the path's data (picked by the get's data where a path holds one record per type), a set
     * changes it and answers what the path then holds, both as {"httpSDKParam": {"url", "code" (0),
     * "data"}}; a get of a path the device lacks answers 404.
     */
    private static void pathRequest(String type, StandInDevice device, int channel, JSONObject param, boolean set) {
        String url = param == null ? "" : param.optString("url");
        Object data = param == null ? null
                : set ? device.setPath(channel, url, param.opt("data")) : device.getPath(channel, url, param.optJSONObject("data"));
        if (data == null) {
            answer(type, device.deviceId, channel, 404, null);
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("httpSDKParam", new JSONObject().put("url", url).put("code", 0).put("data", data));
        } catch (Exception ignored) {
        }
        answer(type, device.deviceId, channel, 0, data(answer));
    }

    // ---- recording on the phone ----

    public static void JniVideoPlayerStartRecord(int playId, String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            new FileOutputStream(file).close();
            synchronized (NativeMediaPlayer.class) {
                recordings.put(playId, file);
            }
        } catch (Exception ignored) {
        }
    }

    public static synchronized void JniVideoPlayerStopRecord(int playId) {
        recordings.remove(playId);
    }

    public static void JniToMp4File(String h264Path, String mp4Path, int playId) {
        File mp4 = new File(mp4Path);
        File parent = mp4.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(h264Path); OutputStream out = new FileOutputStream(mp4)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception ignored) {
        }
    }

    // ---- playback ----

    public static void JniGetRecordSearchReqIml(String deviceId, String json) {
        searchRecords(deviceId, json, false);
    }

    public static void JniGetLocalRecordSearchReq(String deviceId, String json) {
        searchRecords(deviceId, json, true);
    }

    private static void searchRecords(String deviceId, String json, boolean local) {
        JSONObject request = parse(json);
        StandInDevice device = session(deviceId, request, local);
        if (device == null) {
            return;
        }
        int channel = request.optInt("channel_id");
        JSONObject extra = new JSONObject();
        try {
            extra.put("record_times", device.searchRecords(channel, request.optLong("start_time"),
                    request.optLong("end_time"), request.optInt("file_type")));
        } catch (Exception ignored) {
        }
        answer("record_search", deviceId, channel, device.hasChannel(channel) ? 0 : 421, extra);
    }

    public static void JniPlayRecordStream(int playId, String json) {
        playRecord(playId, json, false);
    }

    public static void JniLocalPlayRecordStream(int playId, String json) {
        playRecord(playId, json, true);
    }

    public static void JniSkipRecordStream(int playId, String json) {
        playRecord(playId, json, false);
    }

    public static void JniSkipLocalRecordStream(int playId, String json) {
        playRecord(playId, json, true);
    }

    /**
     * Plays from start_time: reports the first frame once and the position reached.
     */
    private static void playRecord(int playId, String json, boolean local) {
        JSONObject request = parse(json);
        Player player = player(playId);
        StandInDevice device = player == null ? null : session(player.deviceId, request, local);
        if (device == null) {
            return;
        }
        startStream(device, playId, player, request.optInt("channel_id", player.channel), "record_playing_percent", local);
        send(4615, playId, 0, String.valueOf(request.optLong("start_time")));
    }

    public static void JniRecordVideoPauseIml(int playId, String json) {
        playerAnswer(playId, "pause_record");
    }

    public static void JniLocalRecordVideoPause(int playId, String json) {
        playerAnswer(playId, "pause_record");
    }

    public static void JniRecordVideoResumeIml(int playId, String json) {
        playerAnswer(playId, "resume_record");
    }

    public static void JniLocalRecordVideoResume(int playId, String json) {
        playerAnswer(playId, "resume_record");
    }

    public static void JniRecordVideoVariableSpeed(int playId, String json) {
        playerAnswer(playId, "variable_record");
    }

    public static void JniLocalRecordVideoVariableSpeed(int playId, String json) {
        playerAnswer(playId, "variable_record");
    }

    // ---- sessions and LAN search ----

    public static synchronized void JniDeleteDevSession(String deviceId) {
        sessions.remove(deviceId);
    }

    public static synchronized void JniDeleteDevLocalSession(String deviceId) {
        sessions.remove("local:" + deviceId);
    }

    public static synchronized void JniDeleteAllLocalDevices() {
        lanSearchStarted = true;
    }

    /**
     * {"devices": [...]} with each stand-in device that has a LAN address, once a search was
     * started with JniDeleteAllLocalDevices.
     */
    public static String JniGetLocalDevices() {
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        synchronized (NativeMediaPlayer.class) {
            if (lanSearchStarted) {
                List<StandInDevice> found = StandInDevice.onLan();
                for (StandInDevice device : found) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put("deviceId", device.deviceId);
                        item.put("deviceIp", device.lanIp);
                        item.put("devicePort", device.lanPort);
                        item.put("devChannelNum", device.channels);
                    } catch (Exception ignored) {
                    }
                    array.put(item);
                }
            }
        }
        try {
            result.put("devices", array);
        } catch (Exception ignored) {
        }
        return result.toString();
    }

    // ---- helpers ----

    /**
     * The device of an open session, or the device the login of the request opens one to (then
     * session_status 0 is reported). Null, with session_status reported, when there is none.
     */
    private static StandInDevice session(String deviceId, JSONObject request, boolean local) {
        StandInDevice device = StandInDevice.find(deviceId);
        String key = local ? "local:" + deviceId : deviceId;
        if (device == null) {
            answer("session_status", deviceId, 0, 600, null);
            return null;
        }
        synchronized (NativeMediaPlayer.class) {
            if (sessions.contains(key) && !request.has("dev_passwd")) {
                return device;
            }
        }
        if (!device.acceptsLogin(request.optString("dev_username", device.account), request.optString("dev_passwd"))) {
            synchronized (NativeMediaPlayer.class) {
                sessions.remove(key);
            }
            answer("session_status", deviceId, 0, 402, null);
            return null;
        }
        boolean opened;
        synchronized (NativeMediaPlayer.class) {
            opened = sessions.add(key);
        }
        if (opened) {
            answer("p2p_status", deviceId, 0, 0, percent(local));
            answer("session_status", deviceId, 0, 0, null);
        }
        return device;
    }

    private static void startStream(StandInDevice device, int playId, Player player, int channel, String type, boolean local) {
        boolean first;
        synchronized (NativeMediaPlayer.class) {
            first = !player.streaming;
            player.streaming = true;
            player.channel = channel;
        }
        answer(type, device.deviceId, channel, 0, percent(local));
        if (first) {
            if (player.frameSurface) {
                send(7826, FRAME_WIDTH, FRAME_HEIGHT, null);
            } else {
                send(7650, playId, 0, null);
            }
        }
    }

    private static void playerAnswer(int playId, String type) {
        Player player = player(playId);
        if (player != null) {
            answer(type, player.deviceId, player.channel, 0, null);
        }
    }

    private static synchronized Player player(int playId) {
        return players.get(playId);
    }

    private static JSONObject percent(boolean local) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("percent", 100);
            extra.put("conn_type", local ? CONN_TYPE_LOCAL : CONN_TYPE_P2P);
        } catch (Exception ignored) {
        }
        return extra;
    }

    private static JSONObject data(JSONObject data) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("data", data);
        } catch (Exception ignored) {
        }
        return extra;
    }

    private static void answer(String type, String deviceId, int channel, int code, JSONObject extra) {
        JSONObject object = extra == null ? new JSONObject() : extra;
        try {
            object.put("type", type);
            object.put("device_id", deviceId);
            object.put("channel_id", channel);
            object.put("response_code", code);
        } catch (Exception ignored) {
        }
        send(7827, 0, 0, object.toString());
    }

    private static void send(int what, int arg1, int arg2, Object obj) {
        Handler target;
        synchronized (NativeMediaPlayer.class) {
            target = handler;
        }
        if (target != null) {
            Message.obtain(target, what, arg1, arg2, obj).sendToTarget();
        }
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static int firstOf(JSONArray array, int fallback) {
        return array != null && array.length() > 0 ? array.optInt(0, fallback) : fallback;
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
