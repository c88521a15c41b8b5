package com.xc.p2pVideo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cameras and NVRs the P2P device library reaches (no device is rebuilt): a small
 * in-memory device with a login, numbered channels (0-based, as the library counts them), one
 * settings object per channel that a set changes and a get returns, recordings a record search
 * finds, and optionally a LAN address at which a LAN search finds it. Devices are made with add.
 */
public class StandInDevice {
    /**
     * Keys of a set request that address or command the device rather than change a setting.
     */
    private static final String[] REQUEST_KEYS = {"cmd", "cmd_type", "device_id", "dev_username", "dev_passwd",
            "channel", "channel_id", "dev_local_ip", "dev_local_port", "ip", "port"};
    private static final String[] ACTION_KEYS = {"restart", "factory_reset", "tfCardFormat", "device_update"};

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
                if (!contains(ACTION_KEYS, key)) {
                    settings[channel].put(key, request.get(key));
                }
            }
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
        } catch (Exception ignored) {
        }
        return object;
    }
}
