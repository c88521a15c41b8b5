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
 * path's data per channel (a camera's settings, or an NVR's and each of its channels'), which a get
 * by path answers and a set by path changes.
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
     * A camera whose P2P answer carries the alarm push image switch, on or off; a set changes it.
     * Without it the camera has no such switch.
     */
    public synchronized StandInDevice setPushImage(boolean on) {
        try {
            settings[0].put("push_image", on);
        } catch (Exception ignored) {
        }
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
    /** By channel (0 the device itself), each path's data: an object, or an array for a list. */
    private final Map<Integer, Map<String, Object>> paths = new HashMap<>();

    /**
     * The capability JSON that the device reports to the cloud: with it the device speaks the HTTP
     * API. Its channel 0 holds the data of the device's system, network and storage paths; a
     * camera (one channel) also holds there its video, audio, image, event and storage settings,
     * an NVR each channel's name, state, OSD, video and events.
     */
    public synchronized StandInDevice setCapability(String capability) {
        this.capability = capability;
        putAll(0, httpDefaults());
        if (channels == 1) {
            putAll(0, cameraDefaults());
        }
        for (int ch = 0; channels > 1 && ch < channels; ch++) {
            putAll(ch, channelDefaults(ch));
        }
        return this;
    }

    private void putAll(int channel, JSONObject defaults) {
        Iterator<String> urls = defaults.keys();
        while (urls.hasNext()) {
            String url = urls.next();
            pathsOf(channel).put(url, defaults.opt(url));
        }
    }

    synchronized boolean hasHttpApi() {
        return capability != null;
    }

    /**
     * A copy of the path's data on the channel, null for a path it does not have. The alarm
     * schedule holds one record per alarm type and the image parameters one per type: the get's
     * data (request) picks it.
     */
    synchronized Object getPath(int channel, String url, JSONObject request) {
        Object data = pathsOf(channel).get(key(url, request));
        return copy(data != null ? data : pathsOf(channel).get(url));
    }

    /**
     * Puts the set's data over the path's data (a path first set is added) and gives a copy of what
     * the path then holds: an object key by key, objects within it and the objects of a list of the
     * same length alike; any other value replaces what was held.
     */
    synchronized Object setPath(int channel, String url, Object data) {
        String key = key(url, data instanceof JSONObject ? (JSONObject) data : null);
        pathsOf(channel).put(key, merge(pathsOf(channel).get(key), data == null ? new JSONObject() : data));
        return copy(pathsOf(channel).get(key));
    }

    private static String key(String url, JSONObject data) {
        String type = "/api/event/alarm-schedule".equals(url) ? "alarmType" : "/api/image/image-param".equals(url) ? "type" : null;
        return type != null && data != null && data.has(type) ? url + "?" + type + "=" + data.opt(type) : url;
    }

    private static Object merge(Object held, Object data) {
        try {
            if (held instanceof JSONObject && data instanceof JSONObject) {
                Iterator<String> keys = ((JSONObject) data).keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    ((JSONObject) held).put(key, merge(((JSONObject) held).opt(key), ((JSONObject) data).get(key)));
                }
                return held;
            }
            if (held instanceof JSONArray && data instanceof JSONArray && ((JSONArray) held).length() == ((JSONArray) data).length()) {
                for (int i = 0; i < ((JSONArray) data).length(); i++) {
                    ((JSONArray) held).put(i, merge(((JSONArray) held).get(i), ((JSONArray) data).get(i)));
                }
                return held;
            }
        } catch (Exception ignored) {
        }
        return data;
    }

    private static Object copy(Object data) {
        try {
            return data instanceof JSONArray ? new JSONArray(data.toString()) : data == null ? null : new JSONObject(data.toString());
        } catch (Exception e) {
            return null;
        }
    }

    private Map<String, Object> pathsOf(int channel) {
        Map<String, Object> map = paths.get(channel);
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

    /** A week from Sunday of four [start, end] periods a day (minutes), the first all day. */
    private static final String WEEK = "[[[0,1440],[0,0],[0,0],[0,0]],[[0,1440],[0,0],[0,0],[0,0]],[[0,1440],[0,0],[0,0],[0,0]],"
            + "[[0,1440],[0,0],[0,0],[0,0]],[[0,1440],[0,0],[0,0],[0,0]],[[0,1440],[0,0],[0,0],[0,0]],[[0,1440],[0,0],[0,0],[0,0]]]";
    /** Full-picture detection grid: 18 rows of 22 cells. */
    private static final String GRID = "[4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,"
            + "4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303]";
    private static final String TRIGGER = "{enableAlarmSmtp:0,enableAlarmFtp:0,enableAlarmCloud:1,enableAlarmRecord:1,enableAlarmIo:0,"
            + "enableAlarmFlash:0,enableAlarmSound:0,enableAlarmFlashAll:0}";
    private static final String MAIN_SIZES = "[{width:1920,height:1080,maxFrameRate:25},{width:1280,height:720,maxFrameRate:25}]";
    private static final String SUB_SIZES = "[{width:640,height:360,maxFrameRate:15},{width:352,height:288,maxFrameRate:15}]";
    private static final String AREAS = "[{x1:0,y1:0,x2:0,y2:0,x3:0,y3:0,x4:0,y4:0},{x1:0,y1:0,x2:0,y2:0,x3:0,y3:0,x4:0,y4:0},"
            + "{x1:0,y1:0,x2:0,y2:0,x3:0,y3:0,x4:0,y4:0},{x1:0,y1:0,x2:0,y2:0,x3:0,y3:0,x4:0,y4:0}]";

    /**
     * A camera's own settings: video streams (encode type 3 H.264, 4 H.265) with what each allows,
     * watermark, audio, alarm sound, image (current and default), OSD, motion detection with its
     * schedule, alarm input and output, privacy mask, the smart alarms, and its card and recording.
     */
    private JSONObject cameraDefaults() {
        JSONObject paths = new JSONObject();
        try {
            String smart = "{enable:false,alarmLinkScope:0,schedule:" + WEEK + ",trigger:" + TRIGGER + ",area:" + AREAS;
            String image = "{imageAdjustment:{brightness:50,brightnessMin:0,brightnessMax:100,contrast:50,contrastMin:0,contrastMax:100,"
                    + "saturation:50,saturationMin:0,saturationMax:100,sharpness:50,sharpnessMin:0,sharpnessMax:100},"
                    + "exposure:{opertureMode:1,opertureModeList:[0,1],electronicShutte:25,electronicShutteList:[25,50,100,250]},"
                    + "dayNightMode:{dayNightMode:0,dayNightModeList:[0,1,2,3],dawnTime:360,darkTime:1080,sensitivity:3,sensitivityList:[1,3,5],"
                    + "filterTime:5,filterTimeList:[3,5,10],enablePreventOverExposure:true,ledMode:0,ledModeList:[0,1,2,3],"
                    + "lightBrightnessMode:0,lightBrightnessModeList:[0,1],lightBrightness:50,lightBrightnessMin:0,lightBrightnessMax:100},"
                    + "whiteBalance:{whiteBalanceMode:0,whiteBalanceModeList:[0,1,2],gainRCtrl:128,gainRCtrlMin:0,gainRCtrlMax:255,"
                    + "gainBCtrl:128,gainBCtrlMin:0,gainBCtrlMax:255},"
                    + "videoAdjustment:{mirrorMode:0,mirrorModeList:[0,1,2,3],rotateAngle:0,rotateAngleList:[0,1,2],flickerCtrlModel:1,flickerCtrlModelList:[0,1]},"
                    + "imageEnhance:{wideDynamicLevel:0,wideDynamicLevelList:[0,1,2,3],dnrLevel:1,dnrLevelList:[0,1,2,3],enableLdc:false,"
                    + "ldcStrength:50,ldcStrengthMin:0,ldcStrengthMax:100,defogLevel:0,defogLevelList:[0,1,2,3]},"
                    + "backlight:{backlightModel:0,backlightModelList:[0,1,2,3,4,5],enableStrongLightInhibition:false,"
                    + "strongLightInhibitionStrength:0,strongLightInhibitionStrengthMin:0,strongLightInhibitionStrengthMax:255,"
                    + "darkAreaBoostStrength:0,darkAreaBoostStrengthMin:0,darkAreaBoostStrengthMax:255}";
            paths.put("/api/system/device-info", new JSONObject("{devType:0,devName:IPC,softwareVersion:'V1.0.0',firmwareVersion:'V1.0.0'}").put("devId", deviceId));
            paths.put("/api/video/video-encode", new JSONObject("{streamEncode:["
                    + "{encodeType:3,width:1920,height:1080,frameRate:25,bitRate:2048,bitrateType:0,keyFrameInterval:50,enableSmartEnc:0,isSupport:0},"
                    + "{encodeType:3,width:640,height:360,frameRate:15,bitRate:512,bitrateType:0,keyFrameInterval:30,enableSmartEnc:0,isSupport:0}]}"));
            paths.put("/api/video/video-encode-scope", new JSONArray("[{encodeScope:3,h264Attr:{resolutionCnt:2,encodeType:3,resolutionList:" + MAIN_SIZES
                    + "},h265Attr:{resolutionCnt:2,encodeType:4,resolutionList:" + MAIN_SIZES + "}},"
                    + "{encodeScope:1,h264Attr:{resolutionCnt:2,encodeType:3,resolutionList:" + SUB_SIZES + "}}]"));
            paths.put("/api/video/watermark", new JSONArray("[{channel:0,enable:false,markText:''}]"));
            paths.put("/api/video/audio", new JSONObject("{enable:true,inputModel:0,inputModelList:[0,1],outputModel:0,outputModelList:[0],"
                    + "inputVolume:50,inputVolumeMin:0,inputVolumeMax:100,outputVolume:50,outputVolumeMin:0,outputVolumeMax:100}"));
            paths.put("/api/video/audio-encode", new JSONObject("{property:{encodeType:0,encodeTypeList:[G711A,G711U,AAC],sampleRate:8000,bitWidth:16,soundMode:0}}"));
            paths.put("/api/video/audio-alarm", new JSONObject("{enable:false,audioLanguage:0,selAudioType:0,playDelayTime:5,playDelayTimeList:[5,10,15]}"));
            paths.put("/api/image/image-param?type=1", new JSONObject(image + ",type:1}"));
            paths.put("/api/image/image-param?type=0", new JSONObject(image + ",type:0}"));
            paths.put("/api/image/osd", new JSONObject("{mirrorMode:0,visiable:1,postion:0,dateVisiable:1,dateFormat:0,weekVisiable:1,"
                    + "weekLanguageFormat:1,nameVisiable:1,text:IPC,rotateAngle:0}"));
            paths.put("/api/event/motion", new JSONObject("{enable:true,sensitivity:3,recStreamType:0,region:{delimitType:2,area:" + GRID + "}}"));
            paths.put("/api/event/alarm-schedule?alarmType=1", new JSONObject("{alarmType:1,alarmLinkScope:0,personFilterStatus:0,ioStatus:0,schedule:"
                    + WEEK + ",trigger:" + TRIGGER + "}"));
            paths.put("/api/event/alarm-schedule?alarmType=2", new JSONObject("{alarmType:2,alarmLinkScope:0,personFilterStatus:0,ioStatus:0,enable:false,schedule:"
                    + WEEK + ",trigger:" + TRIGGER + "}"));
            paths.put("/api/event/alarm-out", new JSONObject("{delayTime:10,delayTimeList:[5,10,30,60],enableManualAlarm:0,schedule:" + WEEK + "}"));
            paths.put("/api/event/privacy-masking", new JSONObject("{enable:false,type:0,sensitivity:0,block:[0,0,0,0,0,0,0,0],area:"
                    + "[{x1:0,y1:0,x2:0,y2:0},{x1:0,y1:0,x2:0,y2:0},{x1:0,y1:0,x2:0,y2:0}]}"));
            paths.put("/api/event/intrusion", new JSONObject(smart + ",sensitivity:[{subSensitivity:50},{subSensitivity:50},{subSensitivity:50},{subSensitivity:50}],"
                    + "time:[{subTime:5},{subTime:5},{subTime:5},{subTime:5}]}"));
            paths.put("/api/event/line-crossing", new JSONObject(smart + ",sensitivity:[{subSensitivity:50},{subSensitivity:50},{subSensitivity:50},{subSensitivity:50}],"
                    + "direction:[{subDirection:0},{subDirection:0},{subDirection:0},{subDirection:0}]}"));
            paths.put("/api/event/loitering", new JSONObject(smart + ",sensitivity:[{subSensitivity:50},{subSensitivity:50},{subSensitivity:50},{subSensitivity:50}],"
                    + "time:[{subTime:10},{subTime:10},{subTime:10},{subTime:10}]}"));
            paths.put("/api/event/people-gathering", new JSONObject(smart + ",persionNum:[{subPersionNum:5},{subPersionNum:5},{subPersionNum:5},{subPersionNum:5}]}"));
            paths.put("/api/event/vehicle", new JSONObject(smart + ",sensitivity:[{subSensitivity:50},{subSensitivity:50},{subSensitivity:50},{subSensitivity:50}],"
                    + "time:[{subTime:5},{subTime:5},{subTime:5},{subTime:5}],enableDrawTrackBox:false}"));
            paths.put("/api/storage/storage-info", new JSONObject("{storageType:0,storageTypeList:[sdcard0],status:0,percent:25,totle:32000,free:24000,id:1}"));
            JSONArray days = new JSONArray();
            for (int day = 0; day < 7; day++) {
                days.put(new JSONObject("{socpeMode:1,hourScope:[[0,1440],[0,0],[0,0],[0,0]]}"));
            }
            paths.put("/api/storage/regular-record-property", new JSONObject("{videoRecord:{enable:true,storageType:0,videoStreamType:0,"
                    + "audioStreamType:0,validWeek:127,duration:30}}").put("weekScop", new JSONObject().put("scopeModel", 0).put("dayScope", days)));
            paths.put("/api/storage/storage-property", new JSONObject("{lackSpaceModel:1,preRecordTime:5,preRecordTimeList:[0,5,10],"
                    + "recordDelay:30,recordDelayList:[10,30,60],videoStoragePercentage:90}"));
        } catch (Exception ignored) {
        }
        return paths;
    }

    /**
     * One NVR channel's paths (channels from 0): name, link state, OSD (the channel name shown),
     * video streams (encode type names, sizes "WxH") with what each allows, and its events: motion,
     * video loss, video cover, exceptions, alarm input and output, each with a week of schedule (in
     * seconds of the day) where it has one.
     */
    private JSONObject channelDefaults(int ch) {
        JSONObject paths = new JSONObject();
        try {
            String name = "CH" + (ch + 1);
            String base = "{channel:" + ch + ",base:{enable:false,sensitivity:5,sensitivityMin:0,sensitivityMax:10";
            String trigger = ",trigger:{enableBuzzer:false,enableEmail:false,enableRecord:true,enablePushCenter:true,alarmOutChannelMask:'0000'";
            JSONArray week = new JSONArray();
            for (int day = 0; day < 7; day++) {
                week.put(new JSONObject("{segNum:1,oneDay:[{startTime:0,endTime:86400}]}").put("weekDay", day));
            }
            paths.put("/api/channel/channel-name", new JSONObject().put("channel", ch).put("channelName", name));
            paths.put("/api/channel/online-status", new JSONObject().put("channel", ch).put("linkStatus", 1));
            paths.put("/api/channel/channel-list", new JSONObject().put("channelList", new JSONArray()
                    .put(new JSONObject("{linkStatus:1,enable:true,channelType:0,protocolType:ONVIF,streamNo:0}").put("channel", ch))));
            paths.put("/api/image/osd", new JSONObject("{enableTime:true,enableName:true,timeFormat:0,timeFormatList:[0,1,2],postion:0,"
                    + "postionList:[0,1],mirror:0,mirrorList:[0,1]}").put("channel", ch).put("channelName", name));
            paths.put("/api/video/video-encode", new JSONObject("{enableWatermarking:false,watermarkingText:'',supportSmartEncode:true,"
                    + "enableSmartH264:false,enableSmartH265:false,streamEncode:["
                    + "{streamNo:0,streamType:0,encodeType:H264,encodeResolution:'1920x1080',encodeFrameRate:25,encodeFrameRateMin:1,"
                    + "encodeFrameRateMax:25,encodeBiterate:2048,encodeBiterateMin:256,encodeBiterateMax:8192,encodeBitrateType:0},"
                    + "{streamNo:1,streamType:0,encodeType:H264,encodeResolution:'640x360',encodeFrameRate:15,encodeFrameRateMin:1,"
                    + "encodeFrameRateMax:15,encodeBiterate:512,encodeBiterateMin:64,encodeBiterateMax:2048,encodeBitrateType:0}]}").put("channel", ch));
            paths.put("/api/video/video-encode-scope", new JSONArray("[{encodeScope:3,h264Attr:{resolutionCnt:2,encodeType:0,resolutionList:" + MAIN_SIZES
                    + "},h265Attr:{resolutionCnt:2,encodeType:1,resolutionList:" + MAIN_SIZES + "}},"
                    + "{encodeScope:1,h264Attr:{resolutionCnt:2,encodeType:0,resolutionList:" + SUB_SIZES + "}}]"));
            paths.put("/api/event/motion", new JSONObject(base + "}" + trigger + ",enableFullScreen:false},area:" + GRID + "}").put("schedTime", week));
            paths.put("/api/event/video-loss", new JSONObject(base + "}" + trigger + ",enableDisplay:false}}").put("schedTime", week));
            paths.put("/api/event/video-cover", new JSONObject(base + "}" + trigger + "},area:[{x1:0,y1:0,x2:0,y2:0}]}").put("schedTime", week));
            paths.put("/api/event/exception", new JSONObject(base + "}" + trigger + ",enableDisplay:false},eventType:0,eventTypeList:[0,1,2,3]}"));
            paths.put("/api/event/alarm-in", new JSONObject(base + ",name:'Alarm 1',alarmType:NO,alarmTypeList:[NO,NC]}" + trigger + "}}").put("schedTime", week));
            paths.put("/api/event/alarm-out", new JSONObject(base + ",name:'Output 1',delayTime:10}}").put("schedTime", week));
        } catch (Exception ignored) {
        }
        return paths;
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
