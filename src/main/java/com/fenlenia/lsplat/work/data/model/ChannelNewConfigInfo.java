/*
 * Connects the settings pages with one camera or NVR channel over the device HTTP API. Reads go
 * out through send, which records them in requested so refresh() can repeat them, and answers come
 * back through parse(String), which keeps a copy of the raw data in values and builds the typed
 * field for that path. queryAttr and setting handle an option id by trying handlers in a fixed
 * order: smart alarms by id range, then single ids, then the OSD, video, audio, image and alarm
 * groups; the first handler that knows the id decides. The selectors currentStream, currentEvent
 * and currentArea are shared by queries and sets, and they pick the stream, channel event or smart
 * alarm area that later ids act on, so a page must choose before it reads or writes. Nothing can
 * be shown or set until the matching answer has been parsed, and clearCache drops the answers, the
 * recorded reads and the selectors together.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceConfigUrl;
import com.fenlenia.lsplat.work.data.model.nvr.ChannelItemInfo;
import com.fenlenia.lsplat.work.data.model.nvr.ChannelOsdInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrDeviceLocalEventInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrDeviceLocalVideoAttrInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrDeviceStreamInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrP2PConfigInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrTimeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of a camera (isIpc) or of one NVR channel (numbered from 0) that speaks the device HTTP
 * API: each setting page is a path such as "/api/video/video-encode". A read goes out as 100005
 * with {"httpSDKParam":{"url","action":"get","data"}}, a write as 100004 with action "set"; the
 * device fields are added by addDeviceInfo. parse takes each answer into the data class of its
 * path, and the option ids that the pages ask are answered from those and set on them: the pages
 * with a save button (time, OSD, video, audio, image) change the data until they save it, the
 * others send each change at once. Schedules are answered as seven days from Sunday, each a list
 * of ["HH:mm","HH:mm"] periods; a camera keeps them in minutes of the day, an NVR channel in its
 * event's schedule.
 */
public class ChannelNewConfigInfo implements IDeviceConfig {

    /** A channel's events, in the order ChannelVideoLostActivity and the link pages number them. */
    private static final String[] EVENT_URLS = {"/api/event/motion", "/api/event/video-loss", "/api/event/video-cover",
            "/api/event/exception", "/api/event/alarm-in", "/api/event/alarm-out"};
    /** The smart alarms; each has four option ids from -2147483577: its menu, switch, area, schedule. */
    private static final String[] SMART_URLS = {DeviceConfigUrl.GET_SMART_ALARM_INTRUSION_INFO,
            DeviceConfigUrl.GET_SMART_ALARM_LINE_CROSSING_INFO, DeviceConfigUrl.GET_SMART_ALARM_LOITERING_INFO,
            DeviceConfigUrl.GET_SMART_ALARM_PEOPLE_GATHER_INFO, DeviceConfigUrl.GET_SMART_ALARM_CAR_INFO};
    /**
     * Each alarm takes four ids, so the five alarms use SMART_FIRST to SMART_FIRST+19. smartIndex
     * gives (id-SMART_FIRST)/4 and the remainder is the part; for example SMART_FIRST+6 is alarm
     * index 1 (line crossing), part 2 (area).
     */
    private static final int SMART_FIRST = -2147483577;
    /** The codecs of a stream's scope, by its encodeScope bits 1, 2 and 4. */
    private static final String[] CODEC_KEYS = {"h264Attr", "h265Attr", "mjpegAttr"};
    /**
     * Parallel to CODEC_KEYS: index i names the codec whose scope is under CODEC_KEYS[i] and whose
     * encodeScope bit is 1<<i.
     */
    private static final String[] CODEC_NAMES = {"H.264", "H.265", "MJPEG"};
    /**
     * The motion grid is AREA_ROWS rows of AREA_COLUMNS cells; each row is one long whose low 22
     * bits are the cells, as gridText and the grid setting read and write them.
     */
    private static final int AREA_ROWS = 18;
    private static final int AREA_COLUMNS = 22;
    /** Area corners are in hundredths of the picture. */
    private static final int AREA_SCALE = 100;
    /**
     * The fixed range a camera's sensitivity is reported in; an NVR channel event reports its own
     * minimum and maximum.
     */
    private static final int SENSITIVITY_MIN = 1;
    private static final int SENSITIVITY_MAX = 5;

    private final boolean isTrace;
    private final String serialNumber;
    private final int channel;
    private final String userName;
    private final String password;
    private final String ip;
    private final int port;
    /**
     * Decides the channel number sent (0 for a camera), which parser variant each answer uses, and
     * which ids only a camera has.
     */
    private final boolean isIpc;
    /**
     * channelCapability walks this object's channel list, so isEnable and isSubMenuEnable test it
     * for null before calling it.
     */
    private final DeviceCapability capability;
    /** The data of the last answer for each path. */
    private final Map<String, JSONObject> values = new HashMap<>();
    /** The reads made so far (path and data), which refresh() makes again. */
    private final Map<String, String[]> requested = new LinkedHashMap<>();

    /**
     * Each typed field below stays null until its path's answer is parsed; most queries answer ""
     * while it is null, and most sets throw and are dropped by setting's catch.
     */
    private DeviceLocalInfo deviceInfo;
    private NvrTimeInfo timeInfo;
    private NvrP2PConfigInfo p2pInfo;
    private ChannelOsdInfo channelName;
    /**
     * Filled either from online-status or by picking this channel out of channel-list; only the
     * "online" query reads it.
     */
    private ChannelItemInfo channelItem;
    /**
     * For an NVR channel this holds the NVR subclass, and the same object is also stored as
     * waterMark.
     */
    private DeviceLocalVideoAttrInfo videoInfo;
    private DeviceStreamScope streamScope;
    private IDeviceWaterMark waterMark;
    private DeviceAudioInfo audioInfo;
    private DeviceAudioAttrInfo audioAttrInfo;
    private DeviceAudioAlarmLinkInfo audioAlarmInfo;
    private DeviceLocalImageConfigInfo imageInfo;
    private DeviceLocalImageOsdInfo osdInfo;
    /**
     * Camera only; an NVR channel's motion settings live in events under the first EVENT_URLS
     * path.
     */
    private DeviceLocalEventInfo motionInfo;
    /** The alarm schedule of alarm type 1 (motion) and 2 (alarm input). */
    private DeviceMotionEventTimeInfo motionTimeInfo;
    /**
     * Filled from the motion schedule path when the answer's alarmType is 2; any other alarmType
     * fills motionTimeInfo.
     */
    private DeviceMotionEventTimeInfo inputTimeInfo;
    private DeviceEventTimeInfo alarmOutInfo;
    private DevicePrivacyMaskInfo privacyMaskInfo;
    /**
     * Keyed by the SMART_URLS path the answer came from.
     */
    private final Map<String, DeviceSmartAlarmInfo> smartAlarms = new HashMap<>();
    /**
     * Keyed by the EVENT_URLS path the answer came from.
     */
    private final Map<String, NvrDeviceLocalEventInfo> events = new HashMap<>();
    private DeviceLocalStorageSDInfo storageSDInfo;
    private DeviceLocalStorageInfo recordInfo;
    private DeviceLocalStorageConfigInfo storageConfigInfo;
    /** What the pages chose: the stream shown, the channel event shown, the smart alarm area shown. */
    private int currentStream;
    /**
     * Index into EVENT_URLS, set by {"current"}; event() uses it directly as an array index.
     */
    private int currentEvent;
    /**
     * Index into the per-area arrays of a smart alarm. The one field is shared by all five alarms,
     * so choosing an area on one alarm also moves it for the others.
     */
    private int currentArea;

    public ChannelNewConfigInfo(boolean isTrace, String serialNumber, int channel, String userName, String password,
                                String ip, int port, boolean isIpc, DeviceCapability capability) {
        this.isTrace = isTrace;
        this.serialNumber = serialNumber;
        this.channel = channel;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isIpc = isIpc;
        this.capability = capability;
    }

    public DeviceCapability getCapability() {
        return capability;
    }

    /**
     * Reads again every path read so far; a camera read first reads its information and its alarm
     * picture interval, which its settings page shows.
     */
    @Override
    public void refresh() {
        // The copy is taken before the first-time reads below, so a camera's first refresh sends
        // those two reads only once. Later loops iterate the copy while send puts the same keys
        // into requested again.
        List<String[]> reads = new ArrayList<>(requested.values());
        // Only when nothing has been read yet; after that both paths are in requested and are
        // repeated by the loop.
        if (isIpc && reads.isEmpty()) {
            refresh(DeviceConfigUrl.GET_DEVICE_INFO);
            refresh("/api/network/p2p");
        }
        for (String[] read : reads) {
            // Each read is repeated with its stored data text, so the image read keeps {"type":1}
            // and both alarmType schedule reads come back.
            send(read[0], "get", read[1], 100005);
        }
    }

    /**
     * Reads the path, and the paths its page shows with it: a camera's alarm schedule (of motion
     * with motion, alarm output and the alarm sound), the stream choices and watermark with the
     * video, the audio codec with the audio, the card and recording rules with the recording.
     */
    @Override
    public boolean refresh(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The extra reads are sent before the requested path itself. The card read goes through
        // the branch below, so it carries its data instead of "{}".
        if (TextUtils.equals(url, "/api/storage/regular-record-property")) {
            refresh(DeviceConfigUrl.GET_SD_STORAGE_INFO);
            refresh(DeviceConfigUrl.GET_VIDEO_STORAGE_INFO);
        }
        if (TextUtils.equals(url, DeviceConfigUrl.GET_AUDIO_INFO)) {
            refresh(DeviceConfigUrl.GET_AUDIO_ENCODE_INFO);
        }
        if (TextUtils.equals(url, DeviceConfigUrl.GET_VIDEO_ENCODE_PARAMS_INFO)) {
            refresh(DeviceConfigUrl.GET_VIDEO_ENCODE_INFO);
            if (isIpc) {
                refresh(DeviceConfigUrl.GET_VIDEO_WATER_MARK_INFO);
            }
        }
        // For a camera, each of these four paths also reads the motion schedule (alarmType 1).
        // When url is that schedule path itself, this sends alarmType 1 and the branch below sends
        // alarmType 2, so both schedules arrive.
        if (isIpc && (url.equals(DeviceConfigUrl.GET_EVENT_MOTION_INFO) || url.equals(DeviceConfigUrl.GET_MOTION_TIME_INFO)
                || url.equals(DeviceConfigUrl.GET_AUDIO_LINK_INFO) || url.equals(DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO))) {
            refresh(DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO, 1);
        }
        // Paths whose read needs data go through refresh(url, int); every other path is read with
        // an empty object.
        if (TextUtils.equals(url, DeviceConfigUrl.GET_SD_STORAGE_INFO)) {
            refresh(url, 1);
        } else if (TextUtils.equals(url, DeviceConfigUrl.GET_IMAGE_INFO)) {
            refresh(url, 1);
        } else if (TextUtils.equals(url, DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO)) {
            refresh(url, 2);
        } else {
            // The requested key is the path plus "{}", so reading the same path again replaces its
            // entry instead of adding a second one.
            send(url, "get", "{}", 100005);
        }
        return true;
    }

    /**
     * value is the JSON object sent as the read's data.
     */
    @Override
    public boolean refresh(String url, String value) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // send parses value into a JSONObject, so text that is not an object returns false and is
        // neither sent nor recorded.
        return send(url, "get", TextUtils.isEmpty(value) ? "{}" : value, 100005);
    }

    /**
     * A read with data: the image parameters of a type (1 in use, 0 the defaults), the alarm
     * schedule of an alarm type, every card's information.
     */
    protected void refresh(String url, int value) {
        try {
            JSONObject data = new JSONObject();
            if (TextUtils.equals(url, DeviceConfigUrl.GET_IMAGE_INFO)) {
                data.put("type", value);
            } else if (TextUtils.equals(url, DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO)) {
                data.put("alarmType", value);
            } else if (TextUtils.equals(url, DeviceConfigUrl.GET_SD_STORAGE_INFO)) {
                data.put("id", 0xff);
                data.put("storageType", 0xff);
            }
            send(url, "get", data.toString(), 100005);
            // send has already recorded this read under url plus its data text, for example
            // url+{"type":0}, so removing that exact key drops only the defaults read while the
            // type 1 read stays.
            if (value == 0 && TextUtils.equals(url, DeviceConfigUrl.GET_IMAGE_INFO)) {
                // the defaults are read once, not again with the settings in use
                requested.remove(url + data);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Wraps url, action and data in httpSDKParam. Data given as a String is parsed into an object
     * first; text that is not an object throws, and the method returns false before anything is
     * recorded or sent.
     */
    private boolean send(String url, String action, Object data, int cmd) {
        try {
            JSONObject param = new JSONObject();
            param.put("url", url);
            param.put("action", action);
            param.put("data", data instanceof String ? new JSONObject((String) data) : data);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("httpSDKParam", param);
            if ("get".equals(action)) {
                // Only reads are recorded, keyed by path plus data text, so one path with
                // different data (alarmType 1 and 2) is kept as two reads.
                requested.put(url + data, new String[]{url, String.valueOf(data)});
            }
            // Reads add the device fields with isGet true, which makes the cmd cmd_get_param; sets
            // use cmd_set_param.
            AppWorkCore.getInstance().exec(cmd, addDeviceInfo(jsonObject, "get".equals(action)).toString());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Sends a set of the path with the model's data; nothing for a path not read yet. */
    private void save(String url, IJsonParam model) {
        if (model != null) {
            send(url, "set", model.toJson(), 100004);
        }
    }

    /**
     * param is {"httpSDKParam":{"url","action":"set","data"}}; the device fields are added and it
     * goes out as 100004.
     */
    @Override
    public void settingAttrDef(String url, JSONObject param) {
        // The given object is sent as it is, with the device fields added; it is not recorded in
        // requested and its data is not checked here.
        if (param == null) {
            return;
        }
        AppWorkCore.getInstance().exec(100004, addDeviceInfo(param, false).toString());
    }

    /**
     * Sets the option on the data read for it; a value it does not take, or one for data not
     * read yet, changes nothing. param may also be {"url":..., "data":{...}}: written to that path.
     */
    @Override
    public void setting(int option, String param) {
        try {
            // set returns false only for an id no handler knows. Any exception inside set (data
            // not read yet, a bad number, a position outside a list) jumps to the catch, so the
            // url form below is not tried either.
            if (set(option, param == null ? "" : param)) {
                return;
            }
            // Only reached for an unknown id; param must then be a JSON object, and anything else
            // ends in the catch.
            JSONObject jo = new JSONObject(param);
            String url = jo.optString("url");
            if (!TextUtils.isEmpty(url)) {
                JSONObject data = jo.optJSONObject("data");
                // A missing data key sends an empty object to the path.
                send(url, "set", data == null ? new JSONObject() : data, 100004);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes an answer ({"httpSDKParam":{"url","data"}}) into the data class of its path. Other
     * text is ignored.
     */
    @Override
    public void parse(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            // Answers without httpSDKParam, such as the P2P answer, stop here.
            JSONObject param = new JSONObject(msg).optJSONObject("httpSDKParam");
            if (param == null || TextUtils.isEmpty(param.optString("url"))) {
                return;
            }
            String url = param.optString("url");
            JSONArray list = param.optJSONArray("data");
            // An array answer is also passed on whole as list, and its first object stands in for
            // data. An empty array gives null, which becomes an empty object below.
            JSONObject data = list != null ? list.optJSONObject(0) : param.optJSONObject("data");
            // values keeps a separate copy made through text, so later changes to data do not
            // reach it. For an array answer only the first element is kept here.
            values.put(url, data == null ? new JSONObject() : new JSONObject(data.toString()));
            parse(url, data == null ? new JSONObject() : data, list);
        } catch (Exception ignored) {
        }
    }

    private void parse(String url, JSONObject data, JSONArray list) {
        // Computed before the chain; it is used only by the smart alarm branch.
        int smart = Arrays.asList(SMART_URLS).indexOf(url);
        if (url.equals(DeviceConfigUrl.GET_DEVICE_INFO)) {
            deviceInfo = DeviceLocalInfo.parse(data);
        } else if (url.equals(DeviceConfigUrl.GET_TIME_INFO)) {
            timeInfo = NvrTimeInfo.parse(data);
        } else if (url.equals("/api/network/p2p")) {
            p2pInfo = NvrP2PConfigInfo.parse(data);
        } else if (url.equals("/api/channel/channel-name")) {
            channelName = ChannelOsdInfo.parse(data);
        } else if (url.equals("/api/channel/online-status")) {
            channelItem = ChannelItemInfo.parse(data);
        } else if (url.equals("/api/channel/channel-list")) {
            // The whole list is walked, so if several items share this channel number the last one
            // wins.
            for (ChannelItemInfo item : ChannelItemInfo.parseList(data)) {
                if (item.getChannel() == channel) {
                    channelItem = item;
                }
            }
        } else if (url.equals(DeviceConfigUrl.GET_VIDEO_ENCODE_PARAMS_INFO)) {
            // For an NVR channel the video settings object also serves as the watermark, so
            // watermark queries and sets act on it; a camera reads its watermark from its own
            // path.
            videoInfo = isIpc ? DeviceLocalVideoAttrInfo.parse(data) : NvrDeviceLocalVideoAttrInfo.parse(data);
            if (!isIpc) {
                waterMark = (NvrDeviceLocalVideoAttrInfo) videoInfo;
            }
        } else if (url.equals(DeviceConfigUrl.GET_VIDEO_ENCODE_INFO)) {
            // Both variants take the array form of the answer; list is null when the answer's data
            // was a single object.
            streamScope = isIpc ? DeviceStreamScope.parse(list) : DeviceStreamScope.parseNvr(list);
        } else if (url.equals(DeviceConfigUrl.GET_VIDEO_WATER_MARK_INFO)) {
            waterMark = DeviceWaterMarkInfo.parse(list);
        } else if (url.equals(DeviceConfigUrl.GET_AUDIO_INFO)) {
            audioInfo = DeviceAudioInfo.parse(data);
        } else if (url.equals(DeviceConfigUrl.GET_AUDIO_ENCODE_INFO)) {
            audioAttrInfo = DeviceAudioAttrInfo.parse(data);
        } else if (url.equals(DeviceConfigUrl.GET_AUDIO_LINK_INFO)) {
            audioAlarmInfo = DeviceAudioAlarmLinkInfo.parse(data);
        } else if (url.equals(DeviceConfigUrl.GET_IMAGE_INFO)) {
            imageInfo = isIpc ? DeviceLocalImageConfigInfo.parse(data) : DeviceLocalImageConfigInfo.nvrChannelParse(data);
        } else if (url.equals(DeviceConfigUrl.GET_IMAGE_OSD_INFO)) {
            // An NVR channel's OSD is a ChannelOsdInfo, which isSubMenuEnable checks to hide the
            // week options.
            osdInfo = isIpc ? DeviceLocalImageOsdInfo.parse(data) : ChannelOsdInfo.parse(data);
        } else if (url.equals(DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO)) {
            // alarmType 2 goes to the input schedule; any other value, including a missing one
            // (0), goes to the motion schedule.
            if (data.optInt("alarmType") == 2) {
                inputTimeInfo = DeviceMotionEventTimeInfo.parse(data);
            } else {
                motionTimeInfo = DeviceMotionEventTimeInfo.parse(data);
            }
        } else if (isIpc && url.equals(DeviceConfigUrl.GET_EVENT_MOTION_INFO)) {
            motionInfo = DeviceLocalEventInfo.parse(data);
        } else if (isIpc && url.equals(DeviceConfigUrl.GET_MOTION_TIME_INFO)) {
            alarmOutInfo = DeviceEventTimeInfo.parse(data);
        } else if (Arrays.asList(EVENT_URLS).contains(url)) {
            events.put(url, NvrDeviceLocalEventInfo.parse(data, url));
        } else if (url.equals(DeviceConfigUrl.GET_SMART_ALARM_PRIVACY_MASK_INFO)) {
            privacyMaskInfo = DevicePrivacyMaskInfo.parse(data);
        } else if (smart >= 0) {
            // A path none of these branches match is still kept as raw data in values.
            smartAlarms.put(url, DeviceSmartAlarmInfo.parse(data));
        } else if (url.equals(DeviceConfigUrl.GET_SD_STORAGE_INFO)) {
            storageSDInfo = DeviceLocalStorageSDInfo.parse(data);
        } else if (url.equals(DeviceConfigUrl.GET_STORAGE_INFO)) {
            recordInfo = DeviceLocalStorageInfo.parse(data);
        } else if (url.equals(DeviceConfigUrl.GET_VIDEO_STORAGE_INFO)) {
            storageConfigInfo = DeviceLocalStorageConfigInfo.parse(data);
        }
    }

    /**
     * The option's value as its page reads it, "" for one not read yet. subOption may also name a
     * path: that path's data as JSON text.
     */
    @Override
    public String queryAttr(int option, String subOption) {
        try {
            // A null subOption is passed on as "", so the query helpers never see null.
            String value = query(option, subOption == null ? "" : subOption);
            // query gives null for an id no group answers. Then, as after an exception, subOption
            // is looked up as a path in values.
            if (value != null) {
                return value;
            }
        } catch (Exception ignored) {
            // a value the device did not send
        }
        JSONObject data = subOption == null ? null : values.get(subOption);
        return data == null ? "" : data.toString();
    }

    @Override
    public String querySubAttr(int option, String subOption) {
        // Sub-attributes share the same dispatch as queryAttr.
        return queryAttr(option, subOption);
    }

    /**
     * Capable of showing and setting, unless the capability says otherwise: the image settings
     * where the channel has none (imgcfg), the smart alarms without intelligent analysis (chitc);
     * time, audio, alarm picture interval, card, privacy mask, linkage, reset and reboot are a
     * camera's. The device's information shows once it was read. A device without a capability can
     * only show.
     */
    @Override
    public int isEnable(int option) {
        if (capability == null) {
            return CAN_SHOW;
        }
        DeviceChannelCapability cap = channelCapability();
        switch (option) {
            case 1073741825:
                // values gains an entry with every parsed answer, so this id shows as soon as any
                // answer has arrived.
                return values.isEmpty() ? 0 : CAN_SHOW;
            case 1073741826:
            case 1073741829:
            case 1073741833:
            case 1073741834:
            case 1073741836:
            case 1073741837:
            case 1073741839:
            case 1073741840:
                // Ids that only a camera has; an NVR channel gets 0 for each.
                return isIpc ? CAN_ALL : 0;
            case 1073741830:
                // cap is null when no channel capability matches this channel, and that also hides
                // these two.
                return cap != null && cap.getImgcfg() != 0 ? CAN_ALL : 0;
            case 1073741832:
                return cap != null && cap.getChitc() != 0 ? CAN_ALL : 0;
            case 1073741838:
                // This id is never enabled here.
                return 0;
            default:
                return CAN_ALL;
        }
    }

    /**
     * As isEnable, and from what was read: the image pages the device has, the motion area where
     * the channel has one (ma), a choice of audio input or output only among several.
     */
    @Override
    public int isSubMenuEnable(int subMenu) {
        if (capability == null) {
            return CAN_SHOW;
        }
        DeviceChannelCapability cap = channelCapability();
        // The whole smart range (menu, switch, area and schedule of all five alarms) follows the
        // channel's chitc.
        if (subMenu >= SMART_FIRST && subMenu < SMART_FIRST + 4 * SMART_URLS.length) {
            return cap != null && cap.getChitc() != 0 ? CAN_ALL : 0;
        }
        if (subMenu >= -2147483622 && subMenu <= -2147483616) {
            // The seven image page ids map in order to the seven flags, so -2147483620 gives index
            // 2, the day and night flag. Before the image answer all seven are false and every
            // page is hidden.
            boolean[] pages = imageInfo == null ? new boolean[7] : new boolean[]{imageInfo.isImageAdjustment(), imageInfo.isExposure(),
                    imageInfo.isDayNightMode(), imageInfo.isWhiteBalance(), imageInfo.isVideoAdjustment(), imageInfo.isImageEnhance(), imageInfo.isBacklight()};
            return pages[subMenu + 2147483622] ? CAN_ALL : 0;
        }
        switch (subMenu) {
            case -2147483583:
                // A null cap also hides the motion area.
                return cap != null && cap.getMa() != 0 ? CAN_ALL : 0;
            case -2147483584:
            case -2147483630:
            case -2147483580:
                return isIpc ? CAN_ALL : 0;
            case -2147483643:
            case -2147483639:
                // These two are the week display and week language options, hidden when the OSD
                // answer was the NVR channel form.
                return osdInfo instanceof ChannelOsdInfo ? 0 : CAN_ALL;
            case -2147483626:
                // With one input mode or none, the choice still shows but cannot be changed.
                return audioInfo != null && audioInfo.getInputModelList() != null && audioInfo.getInputModelList().length > 1 ? CAN_ALL : CAN_SHOW;
            case -2147483624:
                return audioInfo != null && audioInfo.getOutputModelList() != null && audioInfo.getOutputModelList().length > 1 ? CAN_ALL : CAN_SHOW;
            case -2147483603:
                // The getter returns a Boolean, and null means the device did not send the
                // setting, so it is hidden.
                return imageInfo != null && imageInfo.isEnablePreventOverExposure() != null ? CAN_ALL : 0;
            default:
                // Any other id falls back to isEnable.
                return isEnable(subMenu);
        }
    }

    /** The capability of this channel (ch from 0); a camera's is the first. */
    private DeviceChannelCapability channelCapability() {
        for (DeviceChannelCapability item : capability.getChannelCapabilityList()) {
            // A camera takes the first item whatever its ch; an NVR channel takes the item whose
            // ch equals its channel.
            if (isIpc || item.getCh() == channel) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void clearCache() {
        // Also forgets the recorded reads, so the next refresh() of a camera starts again with the
        // information and P2P reads.
        values.clear();
        requested.clear();
        deviceInfo = null;
        timeInfo = null;
        p2pInfo = null;
        channelName = null;
        channelItem = null;
        videoInfo = null;
        streamScope = null;
        waterMark = null;
        audioInfo = null;
        audioAttrInfo = null;
        audioAlarmInfo = null;
        imageInfo = null;
        osdInfo = null;
        motionInfo = null;
        motionTimeInfo = null;
        inputTimeInfo = null;
        alarmOutInfo = null;
        privacyMaskInfo = null;
        smartAlarms.clear();
        events.clear();
        storageSDInfo = null;
        recordInfo = null;
        storageConfigInfo = null;
        // The selectors go back to the first stream, event and area along with the data they
        // index.
        currentStream = 0;
        currentEvent = 0;
        currentArea = 0;
    }

    // ---- answers ----

    private String query(int option, String sub) throws JSONException {
        // Smart ids are split into alarm and part before the switch. For example SMART_FIRST+13
        // gives alarm 3 (people gathering), part 1 (switch).
        int smart = smartIndex(option);
        if (smart >= 0) {
            return querySmart(smart, option - SMART_FIRST - 4 * smart, sub);
        }
        switch (option) {
            case 1073741836:
                int[] intervals = p2pInfo == null ? null : p2pInfo.getImagePushIntervalList();
                // sub "1" gives the list of intervals, and a null list becomes []; anything else
                // gives the current interval.
                return p2pInfo == null ? "" : "1".equals(sub) ? list(intervals).toString() : String.valueOf(p2pInfo.getImagePushInterval());
            case 1073741837:
                // Capacities are divided by 1000.0, so 31250 becomes 31.25. The card counts as
                // enabled for every status except 2.
                return storageSDInfo == null ? "" : new JSONObject().put("tfCardStat", storageSDInfo.getStatus())
                        .put("tfCardStatEnable", storageSDInfo.getStatus() != 2).put("tfCardAvlCap", storageSDInfo.getFree() / 1000.0)
                        .put("tfCardTotalCap", storageSDInfo.getTotle() / 1000.0).toString();
            case 1073741833:
                return privacyMaskInfo == null ? "" : areas(privacyMaskInfo.isEnable(), privacyMaskInfo.getArea());
            case -2147483537:
                NvrDeviceLocalEventInfo cover = events.get(EVENT_URLS[2]);
                // The video cover event is EVENT_URLS[2]; its area list is offered in the mask
                // page's form.
                return cover == null || cover.getAreaItem() == null ? "" : areas(cover.isEnable(), Arrays.asList(cover.getAreaItem()));
            case -2147483647:
                // The current time zone is given as text so that it can be compared with the list,
                // which is turned into texts.
                return timeInfo == null ? "" : array(String.valueOf(timeInfo.getTimeZone()), texts(timeInfo.getTimeZoneList()));
            case -2147483646:
                // Zero-padded fields joined by - and : and a space; the set side splits the same
                // text with [- :].
                return timeInfo == null ? "" : String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", timeInfo.getYear(),
                        timeInfo.getMonth(), timeInfo.getDay(), timeInfo.getHour(), timeInfo.getMinute(), timeInfo.getSecond());
            case -2147483540:
                // "online" is true only when the channel item was read and its link status is 1.
                if ("online".equals(sub)) {
                    return flag(channelItem != null && channelItem.getLinkStatus() == 1);
                }
                return channelName == null ? "" : channelName.getText();
            case -2147483539:
                // Here sub is the event's path rather than a key. eventLinks gives null for an
                // event not read, and queryAttr then looks up sub in values.
                return eventLinks(sub);
            case -2147483538:
                return eventValue(sub);
            case -2147483536:
                // "exception_type" shares this id with the event value id; anything else gives the
                // chosen event's schedule.
                return "exception_type".equals(sub) ? eventValue(sub) : event() == null ? "" : scheduleText(event().getSchedule());
        }
        // Each group returns null for ids it does not own, so the first group that owns the id
        // answers; queryImage also answers "" for its own range before the image answer.
        String value = queryOsd(option);
        if (value == null) {
            value = queryVideo(option, sub);
        }
        if (value == null) {
            value = queryAudio(option, sub);
        }
        if (value == null) {
            value = queryImage(option, sub);
        }
        if (value == null) {
            value = queryAlarm(option, sub);
        }
        return value;
    }

    private String queryOsd(int option) {
        DeviceLocalImageOsdInfo osd = osdInfo;
        switch (option) {
            case -2147483645:
                return osd == null ? "" : flag(osd.getDateVisiable() == 1);
            case -2147483644:
                return osd == null ? "" : flag(osd.getNameVisiable() == 1);
            case -2147483643:
                return osd == null ? "" : flag(osd.getWeekVisiable() == 1);
            case -2147483639:
                // the page lists English first, the device numbers Chinese 0 and English 1
                return osd == null ? "" : String.valueOf(osd.getWeekLanguageFormat() == 1 ? 0 : 1);
            case -2147483642:
                return osd == null ? "" : String.valueOf(osd.getDateFormat());
            case -2147483641:
                return osd == null ? "" : String.valueOf(osd.getPostion());
            case -2147483640:
                return osd == null ? "" : osd.getText();
            default:
                return null;
        }
    }

    private String queryVideo(int option, String sub) throws JSONException {
        DeviceStreamInfo stream = stream();
        DeviceStreamScopeItem scope = scope();
        switch (option) {
            case -2147483638:
                // sub "1" gives the supportSize bit mask, which setVideo decodes over bits 0 to 2;
                // anything else gives currentStream as stored.
                return videoInfo == null ? "" : "1".equals(sub) ? String.valueOf(videoInfo.supportSize()) : String.valueOf(currentStream);
            case -2147483637:
                List<String> codecs = new ArrayList<>();
                int current = 0;
                // Lists the codecs the scope allows in CODEC_KEYS order. current is the position
                // in that shown list, not the codec index: encodeScope 6 (bits 2 and 4) lists
                // H.265 and MJPEG, and a stream using MJPEG gives current 1.
                for (int i = 0; scope != null && i < CODEC_KEYS.length; i++) {
                    DeviceStreamScopeItemInner inner = codec(scope, i);
                    if (inner != null) {
                        current = stream != null && inner.getEncodeType() == stream.getEncodeType() ? codecs.size() : current;
                        codecs.add(CODEC_NAMES[i]);
                    }
                }
                return stream == null ? "" : "1".equals(sub) ? new JSONArray(codecs).toString() : String.valueOf(current);
            case -2147483636:
                return stream == null ? "" : flag(stream.getEnableSmartEnc() == 1);
            case -2147483635:
                List<String> sizes = new ArrayList<>();
                int size = 0;
                for (DeviceStreamScopeItemInnerResolution item : resolutions()) {
                    // The position in the codec's size list that matches the stream's width and
                    // height, or 0 when none matches.
                    size = stream != null && item.getWidth() == stream.getWidth() && item.getHeight() == stream.getHeight() ? sizes.size() : size;
                    sizes.add(item.getWidth() + "x" + item.getHeight());
                }
                return stream == null ? "" : "1".equals(sub) ? new JSONArray(sizes).toString() : String.valueOf(size);
            case -2147483634:
                if (stream == null) {
                    return "";
                }
                // sub "1" gives the maximum frame rate for the stream's size; it falls back to the
                // current rate when no listed size matches.
                int max = stream.getFrameRate();
                for (DeviceStreamScopeItemInnerResolution item : resolutions()) {
                    max = item.getWidth() == stream.getWidth() && item.getHeight() == stream.getHeight() ? item.getMaxFrameRate() : max;
                }
                return String.valueOf("1".equals(sub) ? max : stream.getFrameRate());
            case -2147483633:
                return stream == null ? "" : String.valueOf(stream.getBitRate());
            case -2147483632:
                // bitRateRange takes a null stream and then uses the scope, or {0,0} without one.
                int[] bitRates = bitRateRange(stream, scope);
                return stream == null ? "" : new JSONObject().put("min", bitRates[0]).put("max", bitRates[1]).toString();
            case -2147483631:
                // The bit rate type is offered as a fixed list of 0 and 1.
                return stream == null ? "" : array(stream.getBitrateType(), new int[]{0, 1});
            case -2147483630:
                return stream == null ? "" : String.valueOf(stream.getKeyFrameInterval());
            case -2147483629:
                // Only the first watermark item is shown and set.
                IDeviceWaterMark.WaterMarkItem mark = waterMark == null || waterMark.getDeviceWaterMarkItemList() == null
                        || waterMark.getDeviceWaterMarkItemList().isEmpty() ? null : waterMark.getDeviceWaterMarkItemList().get(0);
                return mark == null ? "" : new JSONObject().put("enable", mark.isEnable()).put("text", mark.getMarkText()).toString();
            default:
                return null;
        }
    }

    private String queryAudio(int option, String sub) throws JSONException {
        DeviceAudioInfo audio = audioInfo;
        switch (option) {
            case -2147483628:
                return audio == null ? "" : flag(audio.isEnable());
            case -2147483627:
                String[] codecs = audioAttrInfo == null ? null : audioAttrInfo.getEncodeTypeList();
                // encodeType is used as a position in the codec list; a position outside the list
                // gives "" as current.
                return codecs == null ? "" : array(audioAttrInfo.getEncodeType() < codecs.length ? codecs[audioAttrInfo.getEncodeType()] : "", codecs);
            case -2147483626:
                return audio == null ? "" : array(audio.getInputModel(), audio.getInputModelList());
            case -2147483625:
                return audio == null ? "" : range(audio.getInputVolumeMin(), audio.getInputVolumeMax(), audio.getInputVolume());
            case -2147483624:
                return audio == null ? "" : array(audio.getOutputModel(), audio.getOutputModelList());
            case -2147483623:
                return audio == null ? "" : range(audio.getOutputVolumeMin(), audio.getOutputVolumeMax(), audio.getOutputVolume());
            case -2147483543:
                DeviceAudioAlarmLinkInfo alarm = audioAlarmInfo;
                if (alarm == null) {
                    return "";
                }
                int[] delays = listOf(DeviceConfigUrl.GET_AUDIO_LINK_INFO, "playDelayTimeList", alarm.getPlayDelayTime());
                // The delay's current value is its position in the device's list, or 0 when it is
                // missing from it. With the list [0,5,10] and a delay of 10, current is 2.
                return new JSONObject().put("enable", alarm.isEnable()).put("language", new JSONObject().put("current", alarm.getAudioLanguage()))
                        .put("audio_type", new JSONObject().put("current", alarm.getSelAudioType()))
                        .put("delay", new JSONObject().put("current", Math.max(0, indexOf(delays, alarm.getPlayDelayTime()))).put("array", list(delays))).toString();
            default:
                return null;
        }
    }

    private String queryImage(int option, String sub) throws JSONException {
        DeviceLocalImageConfigInfo image = imageInfo;
        if (image == null) {
            // Before the image answer, every id in the image value range answers "", while ids
            // outside it fall through to queryAlarm.
            return option <= -2147483586 && option >= -2147483614 ? "" : null;
        }
        switch (option) {
            case -2147483614:
                return range(image.getBrightnessMin(), image.getBrightnessMax(), image.getBrightness());
            case -2147483613:
                return range(image.getContrastMin(), image.getContrastMax(), image.getContrast());
            case -2147483612:
                return range(image.getSaturationMin(), image.getSaturationMax(), image.getSaturation());
            case -2147483611:
                return range(image.getSharpnessMin(), image.getSharpnessMax(), image.getSharpness());
            case -2147483610:
                return array(image.getOpertureMode(), image.getOpertureModeList());
            case -2147483609:
                // The shutter's current value and its list are both text, so the page can match
                // them.
                return array(String.valueOf(image.getElectronicShutte()), texts(image.getElectronicShutteList()));
            case -2147483608:
                return array(image.getDayNightMode(), image.getDayNightModeList());
            case -2147483607:
                return String.valueOf(image.getDawnTime());
            case -2147483606:
                return String.valueOf(image.getDarkTime());
            case -2147483605:
                return array(image.getSensitivity(), image.getSensitivityList());
            case -2147483604:
                return array(image.getFilterTime(), image.getFilterTimeList());
            case -2147483603:
                return flag(Boolean.TRUE.equals(image.isEnablePreventOverExposure()));
            case -2147483602:
                return array(image.getLedMode(), image.getLedModeList());
            case -2147483601:
                return array(image.getLightBrightnessMode(), image.getLightBrightnessModeList());
            case -2147483600:
                return range(image.getLightBrightnessMin(), image.getLightBrightnessMax(), image.getLightBrightness());
            case -2147483599:
                return array(image.getWhiteBalanceMode(), image.getWhiteBalanceModeList());
            case -2147483598:
                return range(image.getGainRCtrlMin(), image.getGainRCtrlMax(), image.getGainRCtrl());
            case -2147483597:
                return range(image.getGainBCtrlMin(), image.getGainBCtrlMax(), image.getGainBCtrl());
            case -2147483596:
                return array(image.getMirrorMode(), image.getMirrorModeList());
            case -2147483595:
                return array(image.getRotateAngle(), image.getRotateAngleList());
            case -2147483594:
                return array(image.getFlickerCtrlModel(), image.getFlickerCtrlModelList());
            case -2147483593:
                return array(image.getWideDynamicLevel(), image.getWideDynamicLevelList());
            case -2147483592:
                return array(image.getDnrLevel(), image.getDnrLevelList());
            case -2147483591:
                // sub "enable" gives the switch; anything else gives the strength range under the
                // same id.
                return "enable".equals(sub) ? flag(Boolean.TRUE.equals(image.isEnableLdc()))
                        : range(image.getLdcStrengthMin(), image.getLdcStrengthMax(), image.getLdcStrength());
            case -2147483590:
                return array(image.getDefogLevel(), image.getDefogLevelList());
            case -2147483589:
                return array(image.getBacklightModel(), image.getBacklightModelList());
            case -2147483588:
                return flag(Boolean.TRUE.equals(image.isEnableStrongLightInhibition()));
            case -2147483587:
                return range(image.getStrongLightInhibitionStrengthMin(), image.getStrongLightInhibitionStrengthMax(), image.getStrongLightInhibitionStrength());
            case -2147483586:
                return range(image.getDarkAreaBoostStrengthMin(), image.getDarkAreaBoostStrengthMax(), image.getDarkAreaBoostStrength());
            default:
                return null;
        }
    }

    private String queryAlarm(int option, String sub) throws JSONException {
        // For a camera the switch, area and sensitivity come from motionInfo, and the person
        // filter and schedule from the alarmType 1 schedule; an NVR channel keeps them all in its
        // motion event.
        IEventLocalInfo motion = isIpc ? motionInfo : events.get(EVENT_URLS[0]);
        IEventLocalInfo motionTime = isIpc ? motionTimeInfo : motion;
        switch (option) {
            case -2147483585:
                return motion == null ? "" : flag(motion.isEnable());
            case -2147483584:
                return motionTime == null ? "" : flag(motionTime.getPersonFilterStatus() == 1);
            case -2147483583:
                // sub "0" gives the grid size; anything else gives the rows.
                return motion == null ? "" : "0".equals(sub) ? new JSONObject().put("row", AREA_ROWS).put("column", AREA_COLUMNS).toString()
                        : gridText(motion.getArea());
            case -2147483582:
                return motion == null ? "" : sensitivity(motion);
            case -2147483581:
                return motionTime == null ? "" : scheduleText(motionTime.getSchedule());
            case -2147483580:
                return inputTimeInfo == null ? "" : flag(inputTimeInfo.isEnable());
            case -2147483579:
                return inputTimeInfo == null ? "" : String.valueOf(inputTimeInfo.getIoStatus());
            case -2147483578:
                return inputTimeInfo == null ? "" : scheduleText(inputTimeInfo.getSchedule());
            case -2147483557:
                List<String> cards = storageSDInfo == null ? null : storageSDInfo.getStorageTypeList();
                // The storage type is used as a position in the card type list; outside the list,
                // current is "".
                return recordInfo == null || cards == null ? "" : array(recordInfo.getStorageType() < cards.size() ? cards.get(recordInfo.getStorageType()) : "", new JSONArray(cards));
            case -2147483555:
                return storageConfigInfo == null ? "" : flag(storageConfigInfo.getLackSpaceModel() == 1);
            case -2147483550:
                return recordInfo == null ? "" : flag(recordInfo.isEnable());
            case -2147483549:
                // streams are named as the video page names them
                return recordInfo == null ? "" : array(CODEC_NAMES[Math.min(2, recordInfo.getVideoStreamType())], CODEC_NAMES);
            case -2147483548:
                int[] modes = {0, 1};
                // The first day's mode stands for the week; the matching set applies one mode to
                // every day.
                return recordInfo == null || recordInfo.getDayScope() == null || recordInfo.getDayScope().isEmpty() ? ""
                        : array(String.valueOf(recordInfo.getDayScope().get(0).getSocpeMode()), texts(modes));
            case -2147483547:
                return recordInfo == null ? "" : scheduleText(recordSchedule());
            case -2147483546:
                // Values are shown with an "S" suffix, both current and list, so 5 becomes "5S".
                return storageConfigInfo == null ? "" : array(storageConfigInfo.getPreRecordTime() + "S",
                        seconds(listOf(DeviceConfigUrl.GET_VIDEO_STORAGE_INFO, "preRecordTimeList", storageConfigInfo.getPreRecordTime())));
            case -2147483545:
                return storageConfigInfo == null ? "" : array(storageConfigInfo.getRecordDelay() + "S",
                        seconds(listOf(DeviceConfigUrl.GET_VIDEO_STORAGE_INFO, "recordDelayList", storageConfigInfo.getRecordDelay())));
            case -2147483544:
                if (alarmOutInfo == null) {
                    return "";
                }
                // sub "all" gives the whole form with switch, delay and schedule; anything else
                // gives only the schedule.
                if (!"all".equals(sub)) {
                    return scheduleText(alarmOutInfo.getSchedule());
                }
                return new JSONObject().put("enable", alarmOutInfo.getEnableManualAlarm() == 1)
                        .put("time", new JSONObject(array(String.valueOf(alarmOutInfo.getDelayTime()),
                                texts(listOf(DeviceConfigUrl.GET_MOTION_TIME_INFO, "delayTimeList", alarmOutInfo.getDelayTime())))))
                        .put("schedule", new JSONArray(scheduleText(alarmOutInfo.getSchedule()))).toString();
            case -2147483542:
                // sub must be JSON such as {"type":1}; other text throws, and queryAttr then looks
                // it up as a path.
                JSONObject type = new JSONObject(sub);
                Object linked = linked(type.optInt("type"));
                return linked == null ? "" : flag(linked instanceof DeviceSmartAlarmInfo ? ((DeviceSmartAlarmInfo) linked).getEnableAlarmFlash() == 1
                        : ((IEventLocalInfo) linked).getEnableAlarmFlash() == 1);
            default:
                return null;
        }
    }

    /**
     * A smart alarm's switch ("data": the chosen area's sensitivity, time, direction, number of
     * people and track box), area (its corners and direction) and schedule.
     */
    private String querySmart(int smart, int part, String sub) throws JSONException {
        DeviceSmartAlarmInfo info = smartAlarms.get(SMART_URLS[smart]);
        // Part 0 is the menu entry, which has no value of its own.
        if (info == null || part == 0) {
            return "";
        }
        if (part == 1 && !"data".equals(sub)) {
            return flag(info.isEnable());
        } else if (part == 1) {
            // item picks the currentArea element of each per-area list, or 0 where the list is
            // missing or shorter.
            return new JSONObject().put("sensitivity", item(info.getSensitivity())).put("time", item(info.getTime()))
                    .put("direction", item(info.getDirection())).put("persionNum", item(info.getPersionNum()))
                    .put("boxEnable", info.getEnableDrawTrackBox()).toString();
        } else if (part == 2) {
            DeviceEventAreaItem[] areas = info.getAreaItem();
            // The area is answered only while currentArea lies inside the alarm's area list.
            return areas == null || currentArea >= areas.length ? "" : new JSONObject().put("scale", AREA_SCALE)
                    .put("area", areas[currentArea].toJson()).put("direction", item(info.getDirection())).toString();
        }
        // Every other part is 3, the schedule.
        return scheduleText(info.getSchedule());
    }

    /** The chosen channel event's values: its switch, sensitivity, exception type, delay, alarm type and name, input. */
    private String eventValue(String sub) throws JSONException {
        NvrDeviceLocalEventInfo info = event();
        if (info == null) {
            return "";
        }
        // sub is never null here (query passes ""), and "" falls to the default branch, the
        // switch.
        switch (sub) {
            case "sensitivity":
                return sensitivity(info);
            case "exception_type":
                return array(info.getEventType(), info.getEventTypeList());
            case "delay_time":
                // The delay is offered as a one-element list holding only its current value.
                return array(info.getDelayTime(), new int[]{info.getDelayTime()});
            case "alarm_type":
                String[] types = info.getAlarmTypeList();
                // The alarm type's position in its list, or 0 when it is missing from the list or
                // there is no list.
                return array(types == null ? 0 : Math.max(0, Arrays.asList(types).indexOf(info.getAlarmTypeValue())), types);
            case "alarm_name":
                return info.getName() == null ? "" : info.getName();
            case "input_interface":
                // The event's channel is shown counting from 1.
                return String.valueOf(info.getChannel() + 1);
            default:
                return flag(info.isEnable());
        }
    }

    /**
     * What a channel event (by path) triggers, each key only where the device has it: screen tips,
     * full screen, beeper, e-mail, alarm report, recording, and the alarm outputs.
     */
    private String eventLinks(String url) throws JSONException {
        NvrDeviceLocalEventInfo info = events.get(url);
        if (info == null) {
            // null rather than "", so that queryAttr falls back to the raw data stored for this
            // path.
            return null;
        }
        // linkType is the event's position in EVENT_URLS, which setEventLinks uses to find the
        // event again.
        JSONObject links = new JSONObject().put("linkType", Arrays.asList(EVENT_URLS).indexOf(url));
        // putOpt leaves out a null value, so the key is missing for a link the device did not
        // send.
        links.putOpt("display", info.isEnableDisplay());
        links.putOpt("fullScreen", info.isEnableFullScreen());
        links.putOpt("beeper", info.isEnableBuzzer());
        links.putOpt("emailGo", info.isEnableEmail());
        links.putOpt("reportAlarm", info.isEnablePushCenter());
        links.putOpt("channelRecord", info.isEnableRecord());
        links.putOpt("linkOutPutValue", info.getAlarmOutChannelMask());
        return links.toString();
    }

    // ---- settings ----

    /** Sets the option; false for one this model does not answer. */
    private boolean set(int option, String param) throws JSONException {
        int smart = smartIndex(option);
        if (smart >= 0) {
            // Every smart id is taken here, so the later handlers never see one.
            setSmart(smart, option - SMART_FIRST - 4 * smart, param);
            return true;
        }
        switch (option) {
            case 1073741826:
                // save sends nothing while the time answer is missing.
                save(DeviceConfigUrl.GET_TIME_INFO, timeInfo);
                return true;
            case 1073741827:
                save(DeviceConfigUrl.GET_IMAGE_OSD_INFO, osdInfo);
                return true;
            case 1073741828:
                save(DeviceConfigUrl.GET_VIDEO_ENCODE_PARAMS_INFO, videoInfo);
                if (isIpc) {
                    // A camera's watermark is saved to its own path; an NVR channel's watermark is
                    // part of videoInfo.
                    save(DeviceConfigUrl.GET_VIDEO_WATER_MARK_INFO, waterMark);
                }
                return true;
            case 1073741829:
                save(DeviceConfigUrl.GET_AUDIO_INFO, audioInfo);
                save(DeviceConfigUrl.GET_AUDIO_ENCODE_INFO, audioAttrInfo);
                return true;
            case 1073741833:
            case -2147483537:
                // Both mask pages share setAreas; the id picks either the privacy mask or the
                // video cover event.
                setAreas(option == 1073741833 ? privacyMaskInfo : events.get(EVENT_URLS[2]), new JSONObject(param));
                return true;
            case 1073741836:
                int[] intervals = p2pInfo.getImagePushIntervalList();
                // the page leaves out a leading 0 (no interval)
                p2pInfo.setImagePushInterval(intervals[Integer.parseInt(param) + (intervals[0] == 0 ? 1 : 0)]);
                save("/api/network/p2p", p2pInfo);
                return true;
            case 1073741839:
                send(DeviceConfigUrl.GET_RESET, "set", new JSONObject().put("type", 0), 100004);
                return true;
            case 1073741840:
                send(DeviceConfigUrl.GET_REBOOT, "set", new JSONObject().put("enable", true), 100004);
                return true;
            case -2147483647:
                // The time zone is chosen by its position in the device's list and is kept until
                // the time page saves.
                timeInfo.setTimeZone(timeInfo.getTimeZoneList()[Integer.parseInt(param)]);
                return true;
            case -2147483646:
                // The text is split on -, space and :. Text with fewer than six parts throws
                // partway through, after the earlier fields have already been set.
                String[] time = param.split("[- :]");
                timeInfo.setYear(Integer.parseInt(time[0]));
                timeInfo.setMonth(Integer.parseInt(time[1]));
                timeInfo.setDay(Integer.parseInt(time[2]));
                timeInfo.setHour(Integer.parseInt(time[3]));
                timeInfo.setMinute(Integer.parseInt(time[4]));
                timeInfo.setSecond(Integer.parseInt(time[5]));
                return true;
            case -2147483540:
                // The name is sent at once and not stored here, so the name query shows the old
                // text until channel-name is read again.
                send("/api/channel/channel-name", "set", new JSONObject().put("channel", channel).put("channelName", param), 100004);
                return true;
            case -2147483539:
                setEventLinks(new JSONObject(param));
                return true;
            case -2147483538:
                setEvent(param);
                return true;
            case -2147483536:
                // The chosen event is sent only when the day ends the change.
                if (event() != null && setScheduleDay(event(), new JSONObject(param))) {
                    save(EVENT_URLS[currentEvent], event());
                }
                return true;
        }
        return setOsd(option, param) || setVideo(option, param) || setAudio(option, param) || setImage(option, param)
                || setAlarm(option, param);
    }

    private boolean setOsd(int option, String param) {
        DeviceLocalImageOsdInfo osd = osdInfo;
        // A null osd throws only for the ids handled here; unknown ids return false before osd is
        // used.
        boolean on = TRUE.equals(param);
        switch (option) {
            case -2147483645:
                osd.setDateVisiable(on ? 1 : 0);
                return true;
            case -2147483644:
                osd.setNameVisiable(on ? 1 : 0);
                return true;
            case -2147483643:
                osd.setWeekVisiable(on ? 1 : 0);
                return true;
            case -2147483639:
                // The reverse of the query's mapping: page "0" is stored as 1, anything else as 0.
                osd.setWeekLanguageFormat(TextUtils.equals(param, "0") ? 1 : 0);
                return true;
            case -2147483642:
                osd.setDateFormat(Integer.parseInt(param));
                return true;
            case -2147483641:
                osd.setPostion(Integer.parseInt(param));
                return true;
            case -2147483640:
                osd.setText(param);
                return true;
            default:
                return false;
        }
    }

    private boolean setVideo(int option, String param) throws JSONException {
        DeviceStreamInfo stream = stream();
        switch (option) {
            case -2147483638:
                // the page lists the streams the device has, in order
                int supported = videoInfo.supportSize();
                // Walks bits 0 to 2 of supportSize and counts only the set ones, so page position
                // p picks the p-th supported stream. supportSize 5 (bits 0 and 2) with position 1
                // gives currentStream 2; a position with no match leaves it unchanged.
                for (int i = 0, shown = 0; i < 3; i++) {
                    if ((supported & (1 << i)) != 0 && shown++ == Integer.parseInt(param)) {
                        currentStream = i;
                    }
                }
                return true;
            case -2147483637:
                int position = Integer.parseInt(param);
                // Counts codecs the same way the query lists them, then copies that codec's encode
                // type onto the stream.
                for (int i = 0, shown = 0; i < CODEC_KEYS.length; i++) {
                    DeviceStreamScopeItemInner inner = codec(scope(), i);
                    if (inner != null && shown++ == position) {
                        stream.setEncodeType(inner.getEncodeType());
                    }
                }
                return true;
            case -2147483636:
                stream.setEnableSmartEnc(TRUE.equals(param) ? 1 : 0);
                return true;
            case -2147483635:
                // The position indexes the same size list the query showed, the sizes of the
                // stream's current codec.
                DeviceStreamScopeItemInnerResolution size = resolutions().get(Integer.parseInt(param));
                stream.setWidthHeight(size.getWidth(), size.getHeight());
                return true;
            case -2147483634:
                stream.setFrameRate(Integer.parseInt(param));
                return true;
            case -2147483633:
                int bitRate = Integer.parseInt(param);
                int[] range = bitRateRange(stream, scope());
                // A rate outside the allowed range is ignored without error. With a range of 256
                // to 4096, 8000 changes nothing.
                if (bitRate >= range[0] && bitRate <= range[1]) {
                    stream.setBitRate(bitRate);
                }
                return true;
            case -2147483631:
                stream.setBitrateType(Integer.parseInt(param));
                return true;
            case -2147483630:
                stream.setKeyFrameInterval(Integer.parseInt(param));
                return true;
            case -2147483629:
                JSONObject mark = new JSONObject(param);
                IDeviceWaterMark.WaterMarkItem item = waterMark.getDeviceWaterMarkItemList().get(0);
                if (mark.has("enable")) {
                    item.setEnable(mark.optBoolean("enable"));
                }
                if (mark.has("text")) {
                    item.setMarkText(mark.optString("text"));
                }
                return true;
            default:
                return false;
        }
    }

    private boolean setAudio(int option, String param) throws JSONException {
        DeviceAudioInfo audio = audioInfo;
        switch (option) {
            case -2147483628:
                audio.setEnable(TRUE.equals(param));
                return true;
            case -2147483627:
                // The page position is stored as the encode type, which the query also reads as a
                // position in the codec list.
                audioAttrInfo.setEncodeType(Integer.parseInt(param));
                return true;
            case -2147483626:
                audio.setInputModel(audio.getInputModelList()[Integer.parseInt(param)]);
                return true;
            case -2147483625:
                audio.setInputVolume(Integer.parseInt(param));
                return true;
            case -2147483624:
                audio.setOutputModel(audio.getOutputModelList()[Integer.parseInt(param)]);
                return true;
            case -2147483623:
                audio.setOutputVolume(Integer.parseInt(param));
                return true;
            case -2147483543:
                DeviceAudioAlarmLinkInfo alarm = audioAlarmInfo;
                JSONObject change = new JSONObject(param);
                if (change.has("enable")) {
                    alarm.setEnable(change.optBoolean("enable"));
                }
                if (change.has("language")) {
                    alarm.setAudioLanguage(change.optInt("language"));
                }
                if (change.has("delay")) {
                    // The delay arrives as a position in the device's delay list, or in [current
                    // delay] when the list was not sent.
                    alarm.setPlayDelayTime(listOf(DeviceConfigUrl.GET_AUDIO_LINK_INFO, "playDelayTimeList", alarm.getPlayDelayTime())[change.optInt("delay")]);
                }
                if (change.has("type")) {
                    alarm.setSelAudioType(change.optInt("type"));
                }
                if (change.has("defAudio")) {
                    alarm.setAudioDownloadUrl(change.optString("defAudio"));
                }
                // A missing testListen gives 0, so every change clears the listen test unless it
                // asks for it.
                alarm.setPlayListenTest(change.optBoolean("testListen") ? 1 : 0);
                // Unlike the other audio ids, the alarm sound is sent at once.
                save(DeviceConfigUrl.GET_AUDIO_LINK_INFO, alarm);
                return true;
            default:
                return false;
        }
    }

    private boolean setImage(int option, String param) throws JSONException {
        DeviceLocalImageConfigInfo image = imageInfo;
        if (option >= -2147483622 && option <= -2147483616) {
            // each image page saves with its own id; the adjustment page also asks for the defaults
            if (option == -2147483622 && "get_default".equals(param)) {
                // The defaults answer comes back on the same path, so parse replaces imageInfo
                // with it, and a later save sends those values with type 1.
                refresh(DeviceConfigUrl.GET_IMAGE_INFO, 0);
            } else if (image != null) {
                send(DeviceConfigUrl.GET_IMAGE_INFO, "set", ((JSONObject) image.toJson()).put("type", 1), 100004);
            }
            return true;
        }
        // Ids outside the image value range return false and are passed on to setAlarm.
        if (option < -2147483614 || option > -2147483586) {
            return false;
        }
        // a number, a switch ("1"/"0") or the enhancement page's "[number]"
        int value = param.startsWith("[") ? new JSONArray(param).optInt(0) : Integer.parseInt(param);
        switch (option) {
            case -2147483614:
                image.setBrightness(value);
                return true;
            case -2147483613:
                image.setContrast(value);
                return true;
            case -2147483612:
                image.setSaturation(value);
                return true;
            case -2147483611:
                image.setSharpness(value);
                return true;
            case -2147483610:
                image.setOpertureMode(value);
                return true;
            case -2147483609:
                // The shutter is chosen by its position in the device's list.
                image.setElectronicShutte(image.getElectronicShutteList()[value]);
                return true;
            case -2147483608:
                image.setDayNightMode(value);
                return true;
            case -2147483607:
                image.setDawnTime(value);
                return true;
            case -2147483606:
                image.setDarkTime(value);
                return true;
            case -2147483605:
                image.setSensitivity(value);
                return true;
            case -2147483604:
                image.setFilterTime(value);
                return true;
            case -2147483603:
                image.setEnablePreventOverExposure(value == 1);
                return true;
            case -2147483602:
                image.setLedMode(value);
                return true;
            case -2147483601:
                image.setLightBrightnessMode(value);
                return true;
            case -2147483600:
                image.setLightBrightness(value);
                return true;
            case -2147483599:
                image.setWhiteBalanceMode(value);
                return true;
            case -2147483598:
                image.setGainRCtrl(value);
                return true;
            case -2147483597:
                image.setGainBCtrl(value);
                return true;
            case -2147483596:
                image.setMirrorMode(value);
                return true;
            case -2147483595:
                image.setRotateAngle(value);
                return true;
            case -2147483594:
                image.setFlickerCtrlModel(value);
                return true;
            case -2147483593:
                image.setWideDynamicLevel(value);
                return true;
            case -2147483592:
                image.setDnrLevel(value);
                return true;
            case -2147483591:
                // The bracket form sets the strength; plain text sets the switch under the same
                // id.
                if (param.startsWith("[")) {
                    image.setLdcStrength(value);
                } else {
                    image.setEnableLdc(value == 1);
                }
                return true;
            case -2147483590:
                image.setDefogLevel(value);
                return true;
            case -2147483589:
                image.setBacklightModel(value);
                return true;
            case -2147483588:
                image.setEnableStrongLightInhibition(value == 1);
                return true;
            case -2147483587:
                image.setStrongLightInhibitionStrength(value);
                return true;
            case -2147483586:
                image.setDarkAreaBoostStrength(value);
                return true;
            default:
                return false;
        }
    }

    /** Alarm, linkage and recording settings: each goes to the device at once. */
    private boolean setAlarm(int option, String param) throws JSONException {
        IEventLocalInfo motion = isIpc ? motionInfo : events.get(EVENT_URLS[0]);
        IEventLocalInfo motionTime = isIpc ? motionTimeInfo : motion;
        // Where the motion schedule and person filter are saved: the schedule path for a camera,
        // the motion event for an NVR channel.
        String motionTimeUrl = isIpc ? DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO : EVENT_URLS[0];
        switch (option) {
            case -2147483585:
                motion.setEnable(TRUE.equals(param));
                save(EVENT_URLS[0], motion);
                return true;
            case -2147483584:
                motionTime.setPersonFilterStatus(TRUE.equals(param) ? 1 : 0);
                save(motionTimeUrl, motionTime);
                return true;
            case -2147483583:
                JSONArray rows = new JSONArray(param);
                // One long per row, as the page sends them, in the same bit layout gridText reads.
                long[] area = new long[rows.length()];
                for (int i = 0; i < area.length; i++) {
                    area[i] = rows.optLong(i);
                }
                motion.setArea(area);
                save(EVENT_URLS[0], motion);
                return true;
            case -2147483582:
                motion.setSensitivity(Integer.parseInt(param));
                save(EVENT_URLS[0], motion);
                return true;
            case -2147483581:
                if (setScheduleDay(motionTime, new JSONObject(param))) {
                    save(motionTimeUrl, motionTime);
                }
                return true;
            case -2147483580:
                inputTimeInfo.setEnable(TRUE.equals(param));
                save(DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO, inputTimeInfo);
                return true;
            case -2147483579:
                inputTimeInfo.setIoStatus(Integer.parseInt(param));
                save(DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO, inputTimeInfo);
                return true;
            case -2147483578:
                if (setScheduleDay(inputTimeInfo, new JSONObject(param))) {
                    save(DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO, inputTimeInfo);
                }
                return true;
            case -2147483557:
                recordInfo.setStorageType(Integer.parseInt(param));
                save(DeviceConfigUrl.GET_STORAGE_INFO, recordInfo);
                return true;
            case -2147483555:
                storageConfigInfo.setLackSpaceModel(TRUE.equals(param) ? 1 : 0);
                save(DeviceConfigUrl.GET_VIDEO_STORAGE_INFO, storageConfigInfo);
                return true;
            case -2147483553:
                // The card id comes from the card information read with the recording page.
                send(DeviceConfigUrl.GET_FORMAT_SDCARD_INFO, "set", new JSONObject().put("id", storageSDInfo.getId()), 100004);
                return true;
            case -2147483550:
                recordInfo.setEnable(TRUE.equals(param));
                save(DeviceConfigUrl.GET_STORAGE_INFO, recordInfo);
                return true;
            case -2147483549:
                recordInfo.setVideoStreamType(Integer.parseInt(param));
                save(DeviceConfigUrl.GET_STORAGE_INFO, recordInfo);
                return true;
            case -2147483548:
                // One mode is applied to every day, to match the query that reads only the first
                // day.
                for (DeviceLocalStorageInfo.ScopeItem day : recordInfo.getDayScope()) {
                    day.setSocpeMode(Integer.parseInt(param));
                }
                save(DeviceConfigUrl.GET_STORAGE_INFO, recordInfo);
                return true;
            case -2147483547:
                int[][][] schedule = recordSchedule();
                // setScheduleDay replaces one day's array in the copy, and each day's hour scope
                // is then written back before sending.
                if (setScheduleDay(schedule, new JSONObject(param))) {
                    for (int day = 0; day < schedule.length; day++) {
                        recordInfo.getDayScope().get(day).setHourScope(schedule[day]);
                    }
                    save(DeviceConfigUrl.GET_STORAGE_INFO, recordInfo);
                }
                return true;
            case -2147483546:
                storageConfigInfo.setPreRecordTime(listOf(DeviceConfigUrl.GET_VIDEO_STORAGE_INFO, "preRecordTimeList",
                        storageConfigInfo.getPreRecordTime())[Integer.parseInt(param)]);
                save(DeviceConfigUrl.GET_VIDEO_STORAGE_INFO, storageConfigInfo);
                return true;
            case -2147483545:
                storageConfigInfo.setRecordDelay(listOf(DeviceConfigUrl.GET_VIDEO_STORAGE_INFO, "recordDelayList",
                        storageConfigInfo.getRecordDelay())[Integer.parseInt(param)]);
                save(DeviceConfigUrl.GET_VIDEO_STORAGE_INFO, storageConfigInfo);
                return true;
            case -2147483544:
                JSONObject out = new JSONObject(param);
                // Only one of week, enable or time is applied per change, in that order. A week
                // change that does not end is kept but not sent.
                if (out.has("week")) {
                    if (!setScheduleDay(alarmOutInfo.getSchedule(), out)) {
                        return true;
                    }
                } else if (out.has("enable")) {
                    alarmOutInfo.setEnableManualAlarm(out.optBoolean("enable") ? 1 : 0);
                } else if (out.has("time")) {
                    // The delay arrives as a position in the device's delay list.
                    alarmOutInfo.setDelayTime(listOf(DeviceConfigUrl.GET_MOTION_TIME_INFO, "delayTimeList", alarmOutInfo.getDelayTime())[out.optInt("time")]);
                }
                save(DeviceConfigUrl.GET_MOTION_TIME_INFO, alarmOutInfo);
                return true;
            case -2147483542:
                JSONObject flash = new JSONObject(param);
                int type = flash.optInt("type");
                Object linked = linked(type);
                if (linked instanceof DeviceSmartAlarmInfo) {
                    ((DeviceSmartAlarmInfo) linked).setEnableAlarmFlash(flash.optBoolean("enable") ? 1 : 0);
                } else {
                    ((IEventLocalInfo) linked).setEnableAlarmFlash(flash.optBoolean("enable") ? 1 : 0);
                }
                // Type 0 saves the motion schedule object to its schedule path; types 1 to 5 save
                // the smart alarm to its own path.
                save(type == 0 ? DeviceConfigUrl.GET_EVENT_MOTION_TIME_INFO : SMART_URLS[type - 1], (IJsonParam) linked);
                return true;
            case -2147483541:
                send(DeviceConfigUrl.GET_CALL_ALARM, "set", new JSONObject().put("enable", true), 100004);
                return true;
            default:
                return false;
        }
    }

    /**
     * A smart alarm's switch ("1"/"0"; or a JSON change: "position" chooses the area shown, "save"
     * sends, the others change the chosen area's values), area corners, or a schedule day.
     */
    private void setSmart(int smart, int part, String param) throws JSONException {
        DeviceSmartAlarmInfo info = smartAlarms.get(SMART_URLS[smart]);
        // Plain text switches the alarm and sends it; JSON text edits its values.
        if (part == 1 && !param.startsWith("{")) {
            info.setEnable(TRUE.equals(param));
            save(SMART_URLS[smart], info);
            return;
        }
        JSONObject change = new JSONObject(param);
        if (part == 1) {
            // position is applied first and moves currentArea for every alarm, so one change can
            // choose an area and edit it.
            currentArea = change.has("position") ? change.optInt("position") : currentArea;
            put(info.getSensitivity(), change, "sensitivity");
            put(info.getTime(), change, "time");
            put(info.getDirection(), change, "direction");
            put(info.getPersionNum(), change, "persionNum");
            if (change.has("boxEnable")) {
                info.setEnableDrawTrackBox(change.optBoolean("boxEnable") ? 1 : 0);
            }
            // Edits are kept until a change with "save" true sends them.
            if (change.optBoolean("save")) {
                save(SMART_URLS[smart], info);
            }
        } else if (part == 2 && info.getAreaItem() != null && currentArea < info.getAreaItem().length) {
            // The chosen area is replaced without sending; the next save of this alarm carries it.
            info.getAreaItem()[currentArea] = DeviceEventAreaItem.parse(change);
        } else if (part == 3 && setScheduleDay(info.getSchedule(), change)) {
            save(SMART_URLS[smart], info);
        }
    }

    /**
     * On the channel event page: {"current"} chooses the event shown; "1"/"0" switches it; the
     * others change one of its values and send it.
     */
    private void setEvent(String param) throws JSONException {
        if (!param.startsWith("{")) {
            // Plain text switches the chosen event and sends it at once.
            event().setEnable(TRUE.equals(param));
            save(EVENT_URLS[currentEvent], event());
            return;
        }
        JSONObject change = new JSONObject(param);
        if (change.has("current")) {
            // Choosing an event sends nothing.
            currentEvent = change.optInt("current");
            return;
        }
        NvrDeviceLocalEventInfo info = event();
        if (change.has("sensitivity")) {
            info.setSensitivity(change.optInt("sensitivity"));
        }
        if (change.has("exception_type")) {
            // The exception type arrives as a position in the event's type list.
            info.setEventType(info.getEventTypeList()[change.optInt("exception_type")]);
        }
        if (change.has("delay_time")) {
            info.setDelayTime(change.optInt("delay_time"));
        }
        if (change.has("alarm_type")) {
            info.setAlarmType(info.getAlarmTypeList()[change.optInt("alarm_type")]);
        }
        if (change.has("alarm_name")) {
            info.setName(change.optString("alarm_name"));
        }
        // Any other change is sent at once, even when no known key was present.
        save(EVENT_URLS[currentEvent], info);
    }

    /** A link page's change ({"linkType", one link}) of what a channel event triggers. */
    private void setEventLinks(JSONObject change) {
        // linkType is the event's position in EVENT_URLS, as eventLinks reported it.
        String url = EVENT_URLS[change.optInt("linkType")];
        NvrDeviceLocalEventInfo info = events.get(url);
        if (change.has("display")) {
            info.setEnableDisplay(change.optBoolean("display"));
        }
        if (change.has("fullScreen")) {
            info.setEnableFullScreen(change.optBoolean("fullScreen"));
        }
        if (change.has("beeper")) {
            info.setEnableBuzzer(change.optBoolean("beeper"));
        }
        if (change.has("emailGo")) {
            info.setEnableEmail(change.optBoolean("emailGo"));
        }
        if (change.has("reportAlarm")) {
            info.setEnablePushCenter(change.optBoolean("reportAlarm"));
        }
        if (change.has("channelRecord")) {
            info.setEnableRecord(change.optBoolean("channelRecord"));
        }
        if (change.has("linkOutPutValue")) {
            info.setAlarmOutChannelMask(change.optString("linkOutPutValue"));
        }
        save(url, info);
    }

    /** The mask pages' areas ({"area":[{x1,y1,x2,y2}]}) of the privacy mask or the video cover, sent. */
    private void setAreas(IJsonParam info, JSONObject change) {
        // A missing area list sends an empty list, which leaves no areas.
        JSONArray list = change.optJSONArray("area");
        List<DeviceEventAreaItem> areas = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            areas.add(DeviceEventAreaItem.parse(list.optJSONObject(i)));
        }
        // A null info (data not read yet) sends nothing.
        if (info instanceof DevicePrivacyMaskInfo) {
            ((DevicePrivacyMaskInfo) info).setArea(areas);
            save(DeviceConfigUrl.GET_SMART_ALARM_PRIVACY_MASK_INFO, info);
        } else if (info != null) {
            ((NvrDeviceLocalEventInfo) info).setDeviceEventAreaItem(areas.toArray(new DeviceEventAreaItem[0]));
            save(EVENT_URLS[2], info);
        }
    }

    // ---- helpers ----

    private NvrDeviceLocalEventInfo event() {
        return events.get(EVENT_URLS[currentEvent]);
    }

    private static int smartIndex(int option) {
        // -2147483570 gives (7)/4, alarm 1; ids outside the twenty give -1.
        return option >= SMART_FIRST && option < SMART_FIRST + 4 * SMART_URLS.length ? (option - SMART_FIRST) / 4 : -1;
    }

    /** The alarm linked by the linkage page's type: 0 motion, then the smart alarms. */
    private Object linked(int type) {
        // Type 0 is the motion schedule object, and types 1 to 5 map to SMART_URLS[type-1]; larger
        // types give null.
        return type == 0 ? motionTimeInfo : type <= SMART_URLS.length ? smartAlarms.get(SMART_URLS[type - 1]) : null;
    }

    private DeviceStreamInfo stream() {
        List<? extends DeviceStreamInfo> streams = videoInfo == null ? null : videoInfo.getStreamEncode();
        // null when no video answer has come or the chosen index is past the device's streams.
        return streams == null || currentStream >= streams.size() ? null : streams.get(currentStream);
    }

    private DeviceStreamScopeItem scope() {
        List<DeviceStreamScopeItem> items = streamScope == null ? null : streamScope.getDeviceStreamScopeItemList();
        return items == null || currentStream >= items.size() ? null : items.get(currentStream);
    }

    /** The scope of codec i (bits 1, 2, 4 of encodeScope) on the stream, null where it has none. */
    private static DeviceStreamScopeItemInner codec(DeviceStreamScopeItem scope, int i) {
        // Codec 1 (H.265) is offered only when encodeScope has bit 2 and the map holds h265Attr.
        return scope == null || (scope.getEncodeScope() & (1 << i)) == 0 || scope.getDeviceStreamScopeItemInnerMap() == null
                ? null : scope.getDeviceStreamScopeItemInnerMap().get(CODEC_KEYS[i]);
    }

    /** The sizes the stream's codec allows. */
    private List<DeviceStreamScopeItemInnerResolution> resolutions() {
        DeviceStreamInfo stream = stream();
        for (int i = 0; stream != null && i < CODEC_KEYS.length; i++) {
            DeviceStreamScopeItemInner inner = codec(scope(), i);
            // The codec whose encode type equals the stream's; with none, the empty list makes the
            // size queries list nothing.
            if (inner != null && inner.getEncodeType() == stream.getEncodeType() && inner.getResolutionList() != null) {
                return inner.getResolutionList();
            }
        }
        return new ArrayList<>();
    }

    /** The bit rates the stream allows: an NVR channel's stream says, else its scope. */
    private static int[] bitRateRange(DeviceStreamInfo stream, DeviceStreamScopeItem scope) {
        // An NVR stream whose maximum is 0 falls back to its scope's range.
        if (stream instanceof NvrDeviceStreamInfo && ((NvrDeviceStreamInfo) stream).getEncodeBiterateMax() > 0) {
            return new int[]{((NvrDeviceStreamInfo) stream).getEncodeBiterateMin(), ((NvrDeviceStreamInfo) stream).getEncodeBiterateMax()};
        }
        return scope == null ? new int[]{0, 0} : new int[]{scope.getEncodeBiterateMin(), scope.getEncodeBiterateMax()};
    }

    /** An event's sensitivity: an NVR channel's with its range, a camera's from 1 to 5. */
    private static String sensitivity(IEventLocalInfo info) throws JSONException {
        return info instanceof NvrDeviceLocalEventInfo ? range(((NvrDeviceLocalEventInfo) info).getSensitivityMin(),
                ((NvrDeviceLocalEventInfo) info).getSensitivityMax(), info.getSensitivity())
                : range(SENSITIVITY_MIN, SENSITIVITY_MAX, info.getSensitivity());
    }

    private int[][][] recordSchedule() {
        List<? extends DeviceLocalStorageInfo.ScopeItem> days = recordInfo.getDayScope();
        // A missing day list gives an empty week.
        int[][][] schedule = new int[days == null ? 0 : days.size()][][];
        for (int day = 0; day < schedule.length; day++) {
            schedule[day] = days.get(day).getHourScope();
        }
        return schedule;
    }

    /** The list the device sends with a value under key of the path's data, else the value alone. */
    private int[] listOf(String url, String key, int value) {
        // Reads lists the typed classes do not expose, from the raw answer. Before the path is
        // read the result is [value], so position 0 keeps the current value; with delayTimeList
        // [5,10] it is [5,10].
        JSONArray list = values.containsKey(url) ? values.get(url).optJSONArray(key) : null;
        int[] result = new int[list == null ? 1 : list.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list == null ? value : list.optInt(i);
        }
        return result;
    }

    private static int indexOf(int[] list, int value) {
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** The area's value of a smart alarm list, 0 where the alarm has none. */
    private int item(int[] list) {
        // Also 0 when currentArea was chosen on an alarm with more areas.
        return list == null || currentArea >= list.length ? 0 : list[currentArea];
    }

    private void put(int[] list, JSONObject change, String key) {
        // Keys that are missing, and areas past the list's end, leave the list unchanged.
        if (list != null && change.has(key) && currentArea < list.length) {
            list[currentArea] = change.optInt(key);
        }
    }

    /** The mask page's form: the switch, how many areas the device keeps, and each. */
    private static String areas(boolean enable, List<DeviceEventAreaItem> areas) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; areas != null && i < areas.size(); i++) {
            list.put(areas.get(i) == null ? new JSONObject() : areas.get(i).toJson());
        }
        // maxSize is the number of areas the device sent, and a null entry counts as an empty
        // object.
        return new JSONObject().put("enable", enable).put("maxSize", list.length()).put("area", list).toString();
    }

    /** The detection grid as the area page draws it: a row of cells per line, the first cell last. */
    private static String gridText(long[] area) {
        JSONArray rows = new JSONArray();
        for (int row = 0; row < AREA_ROWS; row++) {
            // A row value of 5 becomes "101", is padded to 22 characters, and the last 22 are
            // kept, so bits above the 22nd are dropped.
            StringBuilder cells = new StringBuilder(Long.toBinaryString(area != null && row < area.length ? area[row] : 0));
            while (cells.length() < AREA_COLUMNS) {
                cells.insert(0, '0');
            }
            rows.put(cells.substring(cells.length() - AREA_COLUMNS));
        }
        return rows.toString();
    }

    private static String scheduleText(int[][][] schedule) {
        JSONArray week = new JSONArray();
        for (int day = 0; schedule != null && day < schedule.length; day++) {
            JSONArray periods = new JSONArray();
            // A null day gives an empty list, and a period with fewer than two numbers is left
            // out.
            for (int i = 0; schedule[day] != null && i < schedule[day].length; i++) {
                if (schedule[day][i] != null && schedule[day][i].length >= 2) {
                    periods.put(new JSONArray().put(minutes(schedule[day][i][0])).put(minutes(schedule[day][i][1])));
                }
            }
            week.put(periods);
        }
        return week.toString();
    }

    private static String minutes(int minutes) {
        // 1439 becomes "23:59", and 1440 becomes "24:00", the end of the day.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Puts a schedule page's day ({"week", "data":[["HH:mm","HH:mm"]...]}) into the event's
     * schedule; true when the page's change ends with it (isEnd), so that it is sent.
     */
    private static boolean setScheduleDay(IEventLocalInfo info, JSONObject day) {
        int[][][] schedule = info.getSchedule();
        boolean end = setScheduleDay(schedule, day);
        // With no schedule nothing is stored, but the end flag is still returned.
        if (schedule != null) {
            info.setSchedule(schedule);
        }
        return end;
    }

    private static boolean setScheduleDay(int[][][] schedule, JSONObject day) {
        int week = day.optInt("week");
        JSONArray data = day.optJSONArray("data");
        // A missing week means 0. A week outside the schedule, or a missing data array, leaves it
        // unchanged while isEnd is still returned.
        if (schedule != null && data != null && week >= 0 && week < schedule.length) {
            int[][] periods = new int[data.length()][];
            for (int i = 0; i < periods.length; i++) {
                JSONArray period = data.optJSONArray(i);
                // An entry that is not an array throws before schedule[week] is assigned, so the
                // day is left as it was.
                periods[i] = new int[]{toMinutes(period.optString(0)), toMinutes(period.optString(1))};
            }
            schedule[week] = periods;
        }
        // A missing isEnd counts as true.
        return day.optBoolean("isEnd", true);
    }

    /** "HH:mm" as minutes of the day; "0" is midnight. */
    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        try {
            // "08:30" gives 510; text that is not a number gives 0.
            return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String flag(boolean on) {
        return on ? TRUE : FALSE;
    }

    private static String range(int min, int max, int current) throws JSONException {
        return new JSONObject().put("min", min).put("max", max).put("current", current).toString();
    }

    private static String array(Object current, Object list) throws JSONException {
        // A JSONArray is passed through as it is; a Java array is turned into one by list.
        return new JSONObject().put("current", current).put("array", list instanceof JSONArray ? list : list(list)).toString();
    }

    private static JSONArray list(Object array) throws JSONException {
        // Accepts a Java array of any element type; null gives an empty array.
        return array == null ? new JSONArray() : new JSONArray(array);
    }

    private static String[] texts(int[] list) {
        String[] texts = new String[list == null ? 0 : list.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(list[i]);
        }
        return texts;
    }

    private static String[] seconds(int[] list) {
        String[] texts = texts(list);
        for (int i = 0; i < texts.length; i++) {
            texts[i] += "S";
        }
        return texts;
    }

    /**
     * Fills jsonObject in place: cmd_get_param or cmd_set_param, the device's serial, login and
     * channel (under channel_id and channel), and its address when it has one.
     */
    protected JSONObject addDeviceInfo(JSONObject jsonObject, boolean isGet) {
        try {
            jsonObject.put("cmd", isGet ? "cmd_get_param" : "cmd_set_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
            // A camera always sends channel 0; an NVR channel sends its own number under both
            // keys.
            jsonObject.put("channel_id", isIpc ? 0 : channel);
            jsonObject.put("channel", isIpc ? 0 : channel);
            // Without an address, only the serial and login identify the device.
            if (!TextUtils.isEmpty(ip)) {
                jsonObject.put("ip", ip);
                jsonObject.put("port", port);
            }
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    protected String getSerialNumber() {
        return serialNumber;
    }

    protected String getUserName() {
        return userName;
    }

    protected String getPassword() {
        return password;
    }

    protected boolean isTrace() {
        return isTrace;
    }
}
