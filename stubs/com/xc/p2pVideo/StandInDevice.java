package com.xc.p2pVideo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cameras and NVRs the P2P device library reaches (no device is rebuilt): a small
 * in-memory device with a login, numbered channels (0-based, as the library counts them), one
 * settings object per channel that a set changes and a get returns, recordings a record search
 * finds, and optionally a LAN address at which a LAN search finds it. Devices are made with add.
 * A device given a capability (setCapability) also speaks the device HTTP API: it holds each
 * path's data per channel, which a get by path answers and a set by path changes.
 * The settings hold what a get answers: streams, encoding, motion switch, week of motion periods
 * and area rows (one bit a cell), SD card and disks (every channel holds them; a request without
 * a channel reads channel 0); a set's stream, encoding, area and period keys change their place in
 * them.
 */
public class StandInDevice {
    /**
     * Keys of a set request that address or command the device rather than change a setting.
     */
    private static final String[] REQUEST_KEYS = {"cmd", "cmd_type", "device_id", "dev_username", "dev_passwd",
            "channel", "channel_id", "dev_local_ip", "dev_local_port", "ip", "port"};
    private static final String[] ACTION_KEYS = {"restart", "factory_reset", "tfCardFormat", "device_update"};
    /**
     * Keys of a set that change a value inside the settings (see applyShaped) rather than one of
     * their own.
     */
    private static final String[] SHAPED_KEYS = {"stream", "now_resolution", "now_rate", "enable", "now_code_type",
            "isopen", "alarm_area", "time", "week_day"};
    private static final int AREA_ROWS = 18;
    private static final int AREA_COLUMNS = 22;

    private static final Map<String, StandInDevice> devices = new LinkedHashMap<>();

    final String deviceId;
    final String account;
    final String password;
    final int channels;
    String lanIp;
    int lanPort;
    private final JSONObject[] settings;
    private final List<long[]> records = new ArrayList<>();

    private StandInDevice(String deviceId, String account, String password, int channels) {
        this.deviceId = deviceId;
        this.account = account;
        this.password = password;
        this.channels = channels;
        settings = new JSONObject[channels];
        for (int i = 0; i < channels; i++) {
            settings[i] = defaultSettings();
        }
    }

    public static synchronized StandInDevice add(String deviceId, String account, String password, int channels) {
        StandInDevice device = new StandInDevice(deviceId, account, password, Math.max(1, channels));
        devices.put(deviceId, device);
        return device;
    }

    public static synchronized void clear() {
        devices.clear();
    }

    /**
     * By device id, or by LAN address written "ip" or "ip:port".
     */
    static synchronized StandInDevice find(String id) {
        if (id == null) {
            return null;
        }
        StandInDevice device = devices.get(id);
        if (device != null) {
            return device;
        }
        for (StandInDevice item : devices.values()) {
            if (item.lanIp != null && (id.equals(item.lanIp) || id.equals(item.lanIp + ":" + item.lanPort))) {
                return item;
            }
        }
        return null;
    }

    static synchronized List<StandInDevice> onLan() {
        List<StandInDevice> list = new ArrayList<>();
        for (StandInDevice item : devices.values()) {
            if (item.lanIp != null) {
                list.add(item);
            }
        }
        return list;
    }

    public StandInDevice setLanAddress(String ip, int port) {
        lanIp = ip;
        lanPort = port;
        return this;
    }

    /**
     * A recording on a 0-based channel, times in milliseconds, type one record type bit.
     */
    public synchronized StandInDevice addRecord(int channel, long startTime, long endTime, int fileType) {
        records.add(new long[]{channel, startTime, endTime, fileType});
        return this;
    }

    boolean acceptsLogin(String user, String pwd) {
        return account.equals(user) && password.equals(pwd);
    }

    boolean hasChannel(int channel) {
        return channel >= 0 && channel < channels;
    }

    synchronized JSONObject getSettings(int channel) {
        try {
            return new JSONObject(settings[channel].toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Stores every setting of the request and returns what was applied, commands included.
     */
    synchronized JSONObject applySettings(int channel, JSONObject request) {
        JSONObject applied = new JSONObject();
        Iterator<String> keys = request.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                if (contains(REQUEST_KEYS, key)) {
                    continue;
                }
                applied.put(key, request.get(key));
                if (!contains(ACTION_KEYS, key) && !contains(SHAPED_KEYS, key)) {
                    settings[channel].put(key, request.get(key));
                }
            }
            applyShaped(settings[channel], request);
        } catch (Exception ignored) {
        }
        return applied;
    }

    /**
     * Recordings of the channel that overlap [start, end] and whose type shares a bit with
     * fileType (0, 4 or 0xFF for every type; the app asks 4 for all).
     */
    synchronized JSONArray searchRecords(int channel, long start, long end, int fileType) {
        JSONArray found = new JSONArray();
        for (long[] record : records) {
            boolean typeMatches = fileType == 0 || fileType == 4 || fileType == 0xFF || (record[3] & fileType) != 0;
            if (record[0] == channel && record[2] > start && record[1] < end && typeMatches) {
                JSONObject item = new JSONObject();
                try {
                    item.put("start_time", record[1]);
                    item.put("end_time", record[2]);
                    item.put("file_type", record[3]);
                } catch (Exception ignored) {
                }
                found.put(item);
            }
        }
        return found;
    }

    private static boolean contains(String[] keys, String key) {
        for (String item : keys) {
            if (item.equals(key)) {
                return true;
            }
        }
        return false;
    }

    // ---- device HTTP API ----

    private String capability;
    /** By channel (0 the device itself), each path's data. */
    private final Map<Integer, Map<String, JSONObject>> paths = new HashMap<>();

    /**
     * The capability JSON that the device reports to the cloud: with it the device speaks the HTTP
     * API, and its channel 0 holds the data of the NVR's system, network and storage paths.
     */
    public synchronized StandInDevice setCapability(String capability) {
        this.capability = capability;
        JSONObject defaults = httpDefaults();
        Iterator<String> urls = defaults.keys();
        while (urls.hasNext()) {
            String url = urls.next();
            pathsOf(0).put(url, defaults.optJSONObject(url));
        }
        return this;
    }

    synchronized boolean hasHttpApi() {
        return capability != null;
    }

    /**
     * A copy of the path's data on the channel, null for a path it does not have.
     */
    synchronized JSONObject getPath(int channel, String url) {
        JSONObject data = pathsOf(channel).get(url);
        try {
            return data == null ? null : new JSONObject(data.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts each key of data into the path's data (a path first set is added) and gives a copy of
     * what the path then holds.
     */
    synchronized JSONObject setPath(int channel, String url, JSONObject data) {
        JSONObject held = pathsOf(channel).get(url);
        if (held == null) {
            held = new JSONObject();
            pathsOf(channel).put(url, held);
        }
        Iterator<String> keys = data == null ? null : data.keys();
        try {
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                held.put(key, data.get(key));
            }
        } catch (Exception ignored) {
        }
        return getPath(channel, url);
    }

    private Map<String, JSONObject> pathsOf(int channel) {
        Map<String, JSONObject> map = paths.get(channel);
        if (map == null) {
            map = new LinkedHashMap<>();
            paths.put(channel, map);
        }
        return map;
    }

    /**
     * An NVR's own paths: capability, device information, general settings (name), display
     * (resolution), P2P (alarm picture push interval, minutes), time, and disks (sizes in MB, with
     * the loop recording and auto-delete rule).
     */
    private JSONObject httpDefaults() {
        JSONObject paths = new JSONObject();
        try {
            paths.put("/api/system/capability", new JSONObject().put("devType", 1).put("channelTotalNum", channels)
                    .put("ipChannelNum", channels).put("ipChannelNumMax", channels).put("sataNum", 1).put("alarmInNum", 0));
            paths.put("/api/system/device-info", new JSONObject().put("devType", 1).put("devName", "NVR").put("devId", deviceId)
                    .put("softwareVersion", "V1.0.0").put("firmwareVersion", "V1.0.0"));
            paths.put("/api/system/general", new JSONObject().put("devName", "NVR").put("language", 0)
                    .put("languageList", new JSONArray("[0,1]")).put("videoStandard", 0));
            paths.put("/api/system/display", new JSONObject().put("resolution", "1920x1080")
                    .put("resolutionList", new JSONArray("[\"1280x1024\",\"1920x1080\",\"3840x2160\"]")));
            paths.put("/api/network/p2p", new JSONObject().put("enable", true).put("connectStatus", true).put("serialNum", deviceId)
                    .put("imagePushInterval", 1).put("imagePushIntervalList", new JSONArray("[0,1,3,5,10]")));
            JSONArray zones = new JSONArray();
            for (int i = 0; i < 34; i++) {
                zones.put(i);
            }
            paths.put("/api/system/system-time", new JSONObject()
                    .put("time", new JSONObject("{\"year\":2024,\"month\":1,\"day\":1,\"hour\":8,\"minute\":0,\"second\":0}"))
                    .put("timeFomat", new JSONObject().put("timeZone", 20).put("timeZoneList", zones).put("dateFormat", 0)
                            .put("dateFormatList", new JSONArray("[0,1,2]")).put("timeFormat", 1).put("timeFormatList", new JSONArray("[0,1]")))
                    .put("summerTime", new JSONObject("{\"timeIsDst\":0,\"timeOffset\":60}")));
            paths.put("/api/storage/disk-manager", new JSONObject().put("diskInfo", new JSONArray().put(new JSONObject()
                            .put("diskNo", 1).put("deviceModel", "HDD").put("diskStatus", 1).put("capability", "1000000")
                            .put("freesSapce", "250000").put("temperature", 35)))
                    .put("overlayMode", 1).put("deleteMode", 0).put("deleteModeList", new JSONArray("[0,7,30,90]")));
        } catch (Exception ignored) {
        }
        return paths;
    }

    /**
     * A set names the stream it changes by index, the encoding with enable, the area as one number
     * a row and one day of motion periods by week_day; each goes to its place in the settings.
     */
    private static void applyShaped(JSONObject settings, JSONObject request) throws Exception {
        JSONObject stream = settings.getJSONArray("stream").optJSONObject(request.optInt("stream"));
        if (stream != null && request.has("now_resolution")) {
            stream.put("now_resolution", request.getInt("now_resolution"));
        }
        if (stream != null && request.has("now_rate")) {
            stream.getJSONObject("frame_rate").put("now_rate", request.getInt("now_rate"));
        }
        if (request.has("now_code_type")) {
            settings.getJSONObject("enable").put("now_code_type", request.getInt("now_code_type"));
        }
        if (request.has("isopen")) {
            settings.getJSONObject("enable").put("isopen", request.getBoolean("isopen"));
        }
        JSONArray area = request.optJSONArray("alarm_area");
        if (area != null) {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < area.length(); i++) {
                rows.put(row(Integer.toBinaryString(area.getInt(i)), '0'));
            }
            settings.put("alarm_area", rows);
        }
        if (request.has("time")) {
            JSONObject day = new JSONObject().put("time", request.getJSONArray("time"));
            settings.getJSONArray("motdata").put(request.getInt("week_day"), day);
        }
    }

    /**
     * One area row: bits as text, the first cell first, filled out in front to AREA_COLUMNS.
     */
    private static String row(String bits, char fill) {
        StringBuilder row = new StringBuilder(bits);
        while (row.length() < AREA_COLUMNS) {
            row.insert(0, fill);
        }
        return row.toString();
    }

    private static JSONObject defaultSettings() {
        JSONObject object = new JSONObject();
        try {
            object.put("input_sample_rate", 8000);
            JSONArray streams = new JSONArray();
            for (int i = 0; i < 2; i++) {
                JSONObject stream = new JSONObject();
                stream.put("resolution", new JSONArray().put(i == 0 ? "1920*1080" : "640*360"));
                stream.put("now_resolution", 0);
                stream.put("frame_rate", new JSONObject().put("now_rate", 25).put("totle_rate", 25));
                streams.put(stream);
            }
            object.put("stream", streams);
            object.put("enable", new JSONObject().put("exist_code_type", new JSONArray().put("H.264").put("H.265"))
                    .put("now_code_type", 0).put("issupport", true).put("isopen", false));
            object.put("motDetOn", false);
            JSONArray week = new JSONArray();
            for (int day = 0; day < 7; day++) {
                JSONObject allDay = new JSONObject().put("motst", "00:00").put("motet", "24:00");
                week.put(new JSONObject().put("time", new JSONArray().put(allDay)));
            }
            object.put("motdata", week);
            JSONArray area = new JSONArray();
            for (int i = 0; i < AREA_ROWS; i++) {
                area.put(row("", '1'));
            }
            object.put("alarm_area", area);
            // SD card capacities in GB, disk capacities in MB; disk state 1 is in use
            object.put("tfCardStat", 0).put("tfCardAvlCap", 21.5).put("tfCardTotalCap", 29.7);
            JSONArray disks = new JSONArray();
            for (int port = 1; port <= 2; port++) {
                disks.put(new JSONObject().put("diskPort", port).put("diskStat", 1)
                        .put("diskAvlCap", 953869).put("diskTotalCap", 1907729));
            }
            object.put("diskinfo", disks);
        } catch (Exception ignored) {
        }
        return object;
    }
}
