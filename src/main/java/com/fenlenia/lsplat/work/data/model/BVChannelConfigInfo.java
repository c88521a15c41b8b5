/*
 * Tracks the configuration of one device channel and turns UI config-item calls into JSON commands
 * passed to AppWorkCore.exec, using code 100005 for reads ("cmd_get_param") and 100004 for writes
 * ("cmd_set_param"). refresh sends a device-level and a channel-level read, and each reply comes
 * back through parse, which builds or updates the cached BVChannelInfo. isEnable, isSubMenuEnable
 * and querySubAttr answer from that cache overlaid with pending user selections held in the
 * current* fields. setting either stores a selection or sends a command at once, and
 * saveVideoSetting sends all pending video selections in one write and then clears them. Before
 * the first reply is parsed, setting does nothing and isEnable reports 1.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.log.KLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVChannelConfigInfo  implements IDeviceConfig {
    private String serialNumber;
    private int channel;
    private String userName;
    private String password;
    private String ip;
    private int port;
    private boolean isSupportCloudService = false;
    private BVChannelInfo nativeInfo;
    /**
     * Hash of the last reply handed to parse. A reply whose hash matches it is skipped, and
     * refresh resets it to 0 so the replies to a new request are always parsed.
     */
    private int lastParseString = 0;
    /**
     * Minimum gap in milliseconds between two refresh requests.
     */
    private final static long REFRESH_TIME = 15000;
    /**
     * Time of the last refresh request. parse sets it back to 0, so the first refresh after any
     * reply is never throttled.
     */
    private long lastRefreshTime = 0;

    /**
     * Index into the stream list that the resolution and frame-rate items refer to. Unlike the
     * fields below, it survives saveVideoSetting.
     */
    private int currentStreamTypePosition = 0;
    /**
     * Pending user choices. A value of -1 means "no choice yet", and queries then fall back to the
     * value reported by the device.
     */
    private int currentResolutionPosition = -1;
    private int currentRate = -1;
    private int currentCodeType = -1;
    private int currentCodeTypePlusOpenStatus = -1;

    public BVChannelConfigInfo(String serialNumber, int channel, String userName, String password, String ip, int port, boolean isSupportCloudService) {
        this.serialNumber = serialNumber;
        // A negative channel is stored as 0.
        this.channel = channel < 0 ? 0 : channel;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void refresh() {
        long now = System.currentTimeMillis();
        // Throttle example: a call 10000 ms after the previous one returns without sending
        // anything, while a call at 15000 ms or later sends both reads.
        if(now - lastRefreshTime < REFRESH_TIME){
            return;
        }
        lastParseString = 0;
        lastRefreshTime = now;
        getNvrInfo();
        getChannelInfo();
    }


    private void getNvrInfo() {
        JSONObject js = new JSONObject();
        try {
            js.put("cmd", "cmd_get_param");
            js.put("device_id", serialNumber);
            js.put("dev_username", userName);
            js.put("dev_passwd", password);
        } catch (JSONException e) {
        }
        // Device-level read. It carries no cmd_type or channel, unlike getChannelInfo.
        AppWorkCore.getInstance().exec(100005, js.toString());
    }

    private void getChannelInfo() {
        JSONObject js = new JSONObject();
        try {
            js.put("cmd", "cmd_get_param");
            js.put("device_id", serialNumber);
            js.put("dev_username", userName);
            js.put("dev_passwd", password);
            js.put("cmd_type", "channel_info");
            js.put("channel_id", channel);
            // The channel number is sent under both "channel_id" and "channel", as in every
            // channel-level command here.
            js.put("channel", channel);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100005, js.toString());

    }

    @Override
    public void parse(String data) {
        // Any call with data re-arms refresh, even when the data is empty or identical to the last
        // reply.
        lastRefreshTime = 0;
        if (TextUtils.isEmpty(data)) {
            return;
        }
        int hash = data.hashCode();
        if (hash == lastParseString) {
            return;
        }
        lastParseString = hash;
        if (nativeInfo == null) {
            // The first reply creates the cache. Later replies are merged into it by refreshData
            // instead of replacing it.
            nativeInfo = BVChannelInfo.parseBVChannelInfo(data);
        } else {
            // Once motion-detection support has been seen as true, it stays true: a later merged
            // reply cannot clear it.
            boolean isMotionOn = nativeInfo.isSupportMotDetOn();
            BVChannelInfo.refreshData(nativeInfo, data);
            if (isMotionOn) {
                nativeInfo.setSupportMotDetOn(isMotionOn);
            }
        }
    }

    @Override
    public boolean refresh(String data) {
        // Always returns false and ignores the data; replies are handled by parse instead.
        return false;
    }

    @Override
    public int isEnable(int configItem) {
        if (nativeInfo == null) {
            return 1;
        }
        // After a reply has been parsed, these four items report 6 and every other item reports 1.
        if (configItem == 1073741825) {
            return 6;
        }

        if (configItem == 1073741838) {
            return 6;
        }

        if (configItem == 1073741828) {
            return 6;
        }

        if (configItem == 1073741831) {
            return 6;
        }
        return 1;
    }

    @Override
    public int isSubMenuEnable(int configItem) {
        int mty = 1;
        try {
            // Any exception from the lookup, such as an index outside a device list, is reported
            // as plain 1.
            mty = isSubMenuEnableIml(configItem);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        // Sets bit 0x10 on every normal result. For example, 6 becomes 22 (0x16) and 1 becomes 17
        // (0x11).
        return mty | 0x10;
    }

    private int isSubMenuEnableIml(int configItem) {
        int mty = 1;
        if (nativeInfo == null) {
            return mty;
        }
        // stream type
        if (configItem == -2147483638) {
            if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return 1;
            }
            return 6;
        }
        // resolution of the current stream
        if (configItem == -2147483635) {
            if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return 1;
            }
            // If the stored stream index is out of range, this branch is skipped and the method
            // falls through to return 1.
            if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream dss = nativeInfo.getStream().get(currentStreamTypePosition);
                if (dss == null) {
                    return 1;
                }
                if (dss.getResolution() == null || dss.getResolution().size() <= 0) {
                    return 1;
                }
                return 6;
            }
        } else if (configItem == -2147483634) {
            // frame rate of the current stream
            if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return 1;
            }
            if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream dss = nativeInfo.getStream().get(currentStreamTypePosition);
                if (dss == null) {
                    return 1;
                }
                if (dss.getFrame_rate() == null) {
                    return 1;
                }
                return 6;
            }
        } else if (configItem == -2147483637) {
            // code type
            if (nativeInfo.getEnable() != null) {
                // The code-type item is the only one that reports 14.
                return 14;
            }
            return 1;
        } else if (configItem == -2147483636) {
            // code type plus switch, not available for MJPEG
            if (nativeInfo.getEnable() == null || nativeInfo.getEnable().getExist_code_type() == null) {
                return 1;
            }
            if(!nativeInfo.getEnable().isIssupport()){
                return 1;
            }
            String code;
            try {
                // With no pending choice, the device's own now_code_type is used as the index into
                // the list of code types. An out-of-range index is caught and reported as 1.
                if (currentCodeType == -1) {
                    code = nativeInfo.getEnable().getExist_code_type().get(nativeInfo.getEnable().getNow_code_type());
                } else {
                    code = nativeInfo.getEnable().getExist_code_type().get(currentCodeType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
            String mjpge = "MJPEG";
            // Case-insensitive comparison, so "mjpeg" and "MJPEG" both disable the code-type-plus
            // switch.
            if(TextUtils.equals(code.toLowerCase(Locale.US),mjpge.toLowerCase(Locale.US))){
                return 1;
            }
            return 6;
        } else if (configItem == -2147483585) {
            // motion detection switch
            if (nativeInfo.isSupportMotDetOn()) {
                return 6;
            }
            return 1;
        } else if (configItem == -2147483583) {
            // motion detection area
            if (nativeInfo.isSupportMotDetOn() && nativeInfo.getAreaAlarm() != null) {
                return 6;
            }
        } else if (configItem == -2147483581) {
            // motion detection time
            if (nativeInfo.isSupportMotDetOn()) {
                if (nativeInfo.getMotdata() != null && nativeInfo.getMotdata().size() > 0) {
                    return 6;
                }
            }
        }
        return mty;
    }

    @Override
    public void setting(int configItem, String value) {
        try {
            settingIml(configItem, value);
        } catch (Exception e) {
            // Any failure while applying a setting asks for fresh data; this request is still
            // subject to the 15 s throttle.
            refresh();
        }
    }

    private void settingIml(int configItem, String value) {
        KLog.d("debug BVChannelConfigInfo setting configOption = %d , params = %s", configItem, value);
        if (nativeInfo == null) {
            return;
        }
        // Sends every pending video selection at once; see saveVideoSetting.
        if (configItem == 1073741828) {
            saveVideoSetting();
        } else if (configItem == 1073741839) {
            resetDevice();
        } else if (configItem == 1073741840) {
            rebootDevice();
        } else if (configItem == 1073741835) {
            // Only the exact string "1" means on; any other value, including null, means off.
            setPushImageStatus(TextUtils.equals("1", value));
        } else if (configItem == -2147483585) {
            setMotionStatus(TextUtils.equals("1", value));
        } else {
            try {
                if (configItem == -2147483638) {
                    // A non-numeric value throws here and is caught below, so the call is silently
                    // ignored.
                    int position = Integer.parseInt(value);
                    if (nativeInfo.getStream() != null) {
                        // An out-of-range stream index is ignored and keeps the previous stream.
                        // With no stream list at all, the index falls back to 0.
                        if (position < 0 || position >= nativeInfo.getStream().size()) {
                            return;
                        }
                        currentStreamTypePosition = position;
                    } else {
                        currentStreamTypePosition = 0;
                    }
                    // Pending resolution and rate choices are dropped because they index the
                    // previous stream's lists.
                    currentResolutionPosition = -1;
                    currentRate = -1;
                } else if (configItem == -2147483637) {
                    int position = Integer.parseInt(value);
                    if (nativeInfo.getEnable() != null && nativeInfo.getEnable().getExist_code_type() != null) {
                        if (position < 0 || position >= nativeInfo.getEnable().getExist_code_type().size()) {
                            return;
                        }
                        // The code type is stored only when the device reports a list and the
                        // index fits it. Even when nothing is stored, the pending plus-switch
                        // choice is cleared and saveVideoSetting runs immediately, so a code-type
                        // change is sent at once rather than waiting for an explicit save.
                        currentCodeType = position;
                    }
                    currentCodeTypePlusOpenStatus = -1;
                    saveVideoSetting();
                }
            } catch (Exception e) {
                return;
            }
            // The stream-type and code-type items match no branch below, so this second chain does
            // nothing for them.
            if (configItem == -2147483636) {
                if (nativeInfo.getEnable() != null) {
                    // The plus switch is only recorded as pending (1 or 0); it is sent by the next
                    // saveVideoSetting.
                    currentCodeTypePlusOpenStatus = TextUtils.equals("1", value) ? 1 : 0;
                }
            } else if (configItem == -2147483635) {
                if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                    return;
                }
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream dss = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (dss == null) {
                        return;
                    }
                    // This parseInt sits outside the inner try, so a non-numeric value reaches
                    // setting and triggers refresh.
                    int position = Integer.parseInt(value);
                    // Resolution indexes must lie within the stream's resolution list (upper bound
                    // exclusive).
                    if (position < 0 || position >= dss.getResolution().size()) {
                        return;
                    }
                    currentResolutionPosition = position;
                }
            } else if (configItem == -2147483634) {
                if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                    return;
                }
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream dss = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (dss == null) {
                        return;
                    }
                    if (dss.getFrame_rate() == null) {
                        return;
                    }
                    int position = Integer.parseInt(value);
                    // The frame-rate bound is inclusive: with totle_rate 25, any value from 0 to
                    // 25 is accepted.
                    if (position < 0 || position > dss.getFrame_rate().getTotle_rate()) {
                        return;
                    }
                    currentRate = position;
                }
            } else if (configItem == -2147483583) {
                setMotionDetectionArea(value);
            } else if (configItem == -2147483581) {
                // Passes false so the time slots are written with the motion keys "motst" and
                // "motet".
                setDetectionTime(value, false);
            }
        }
    }

    @Override
    public String queryAttr(int configItem, String data) {
        // Always returns an empty string; only sub-attributes are queried here.
        return "";
    }

    @Override
    public String querySubAttr(int configItem, String data) {
        try {
            return querySubAttrIml(configItem, data);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String querySubAttrIml(int configItem, String data) {
        // With data "0", the fixed grid size of the area (18 rows by 22 columns) is returned even
        // before any reply is parsed. Any other data returns the device's area strings as a JSON
        // array.
        if (configItem == -2147483583) {
            if (TextUtils.equals("0", data)) {
                JSONObject js = new JSONObject();
                try {
                    js.put("row", 18);
                    js.put("column", 22);
                } catch (JSONException e) {
                }
                return js.toString();
            }
            if (nativeInfo == null || nativeInfo.getAreaAlarm() == null) {
                return "";
            }
            JSONArray arr = new JSONArray();
            for (String a : nativeInfo.getAreaAlarm()) {
                arr.put(a);
            }
            return arr.toString();
        } else if (configItem == -2147483585) {
            return motionSwitchStatus() ? "1" : "0";
        } else if (configItem == -2147483638) {
            if (TextUtils.equals("0", data)) {
                if (nativeInfo == null) {
                    return "0";
                }
                if (nativeInfo.getStream() != null) {
                    // Reading the current stream also repairs a stale index by writing 0 back into
                    // the field.
                    if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                        currentStreamTypePosition = 0;
                    }
                } else {
                    currentStreamTypePosition = 0;
                }

                return String.valueOf(currentStreamTypePosition);
            } else if (TextUtils.equals("1", data)) {
                // Unlike the "0" branch, this does not check nativeInfo for null; an exception
                // here is turned into "" by querySubAttr.
                if (nativeInfo.getStream() == null) {
                    return "";
                }
                // one bit per available stream, at most three
                int eb = 0;
                // Bit mask of available streams. For example, two streams give 1|2 = 3, and five
                // streams give 7 because only the first three bits exist.
                int[] flg = {1, 2, 4};
                for (int i = 0; i < nativeInfo.getStream().size(); i++) {
                    if (i < flg.length) {
                        eb |= flg[i];
                    }
                }
                return String.valueOf(eb);
            }
        } else if (configItem == -2147483636) {
            if (nativeInfo == null || nativeInfo.getEnable() == null) {
                return "";
            }
            // A pending plus-switch choice takes precedence over the device's isopen flag.
            if (currentCodeTypePlusOpenStatus != -1) {
                return currentCodeTypePlusOpenStatus == 1 ? "1" : "0";
            }
            return nativeInfo.getEnable().isIsopen() ? "1" : "0";
        } else if (configItem == -2147483637) {
            if (nativeInfo == null || nativeInfo.getEnable() == null) {
                return "";
            }
            // Data "0" returns the selected code-type index and "1" returns the names of all code
            // types. Any other data falls through to "".
            if (TextUtils.equals("0", data)) {
                if (currentCodeType == -1) {
                    return String.valueOf(nativeInfo.getEnable().getNow_code_type());
                } else {
                    return String.valueOf(currentCodeType);
                }
            } else if (TextUtils.equals("1", data)) {
                JSONArray jarr = new JSONArray();
                if (nativeInfo.getEnable().getExist_code_type() != null) {
                    for (String s : nativeInfo.getEnable().getExist_code_type()) {
                        jarr.put(s);
                    }
                }
                return jarr.toString();
            }
        } else if (configItem == -2147483635) {
            if (nativeInfo == null || nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return "";
            }
            if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream sbs = nativeInfo.getStream().get(currentStreamTypePosition);
                if (sbs == null) {
                    return "";
                }
                if (sbs.getResolution() == null) {
                    return "";
                }
                if (TextUtils.equals("0", data)) {
                    // Data "0" returns the pending resolution index or, failing that, the device's
                    // now_resolution. Data "1" returns the resolution names for the current
                    // stream.
                    if (currentResolutionPosition != -1) {
                        return String.valueOf(currentResolutionPosition);
                    }
                    return String.valueOf(sbs.getNow_resolution());
                } else if (TextUtils.equals("1", data)) {
                    JSONArray jarr = new JSONArray();
                    for (String x : sbs.getResolution()) {
                        jarr.put(x);
                    }
                    return jarr.toString();
                }
            }
        } else if (configItem == -2147483634) {
            if (nativeInfo == null || nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return "";
            }
            if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream dss = nativeInfo.getStream().get(currentStreamTypePosition);
                if (dss == null) {
                    return "";
                }
                if (dss.getFrame_rate() == null) {
                    return "";
                }
                if (TextUtils.equals("0", data)) {
                    // Data "0" returns the pending or device frame rate, and "1" returns
                    // totle_rate, the upper bound used by settingIml.
                    if (currentRate != -1) {
                        return String.valueOf(currentRate);
                    }
                    return String.valueOf(dss.getFrame_rate().getNow_rate());
                } else if (TextUtils.equals("1", data)) {
                    return String.valueOf(dss.getFrame_rate().getTotle_rate());
                }
            }
        } else if (configItem == -2147483581) {
            // Builds one inner array per Motdata entry, each holding [motst, motet] pairs. Null
            // entries are skipped, so array positions can shift relative to the device list. If
            // nativeInfo is null, this throws and querySubAttr returns "".
            if (nativeInfo.isSupportMotDetOn()) {
                if (nativeInfo.getMotdata() != null && nativeInfo.getMotdata().size() > 0) {
                    JSONArray js = new JSONArray();
                    for (Motdata md : nativeInfo.getMotdata()) {
                        if (md == null) {
                            continue;
                        }
                        if (md.getTime() == null) {
                            continue;
                        }
                        JSONArray aojs = new JSONArray();
                        for (Motdata.AlarmTime mt : md.getTime()) {
                            JSONArray ojss = new JSONArray();
                            ojss.put(mt.getMotst());
                            ojss.put(mt.getMotet());
                            aojs.put(ojss);
                        }
                        js.put(aojs);
                    }
                    return js.toString();
                }
            }
        }
        return "";
    }

    @Override
    public void clearCache() {
        // Discards every pending choice. The stream index returns to 0, not -1, because it always
        // has to point at a stream.
        currentStreamTypePosition = 0;
        currentResolutionPosition = -1;
        currentRate = -1;
        currentCodeType = -1;
        currentCodeTypePlusOpenStatus = -1;
    }

    /**
     * Expects a JSON object with "week" (read as 0 when absent) and "data", an array of [start,
     * end] pairs. If "data" is missing, or any step fails, the exception is swallowed and nothing
     * is sent.
     */
    private void setDetectionTime(String value, boolean isSmartEncode) {
        try {
            JSONObject js = new JSONObject(value);
            int week = js.optInt("week");
            JSONObject jo = new JSONObject();
            jo.put("device_id", serialNumber);
            jo.put("dev_username", userName);
            jo.put("cmd_type", "channel_info");
            jo.put("cmd", "cmd_set_param");
            JSONArray aj = js.optJSONArray("data");
            JSONArray jas = new JSONArray();
            String st = isSmartEncode ? "smartst" : "motst";
            String et = isSmartEncode ? "smartet" : "motet";
            for (int i = 0; i < aj.length(); i++) {
                JSONArray ja = aj.optJSONArray(i);
                JSONObject ojs = new JSONObject();
                ojs.put(st, ja.optString(0));
                String end = ja.optString(1);
                // A slot ending at "23:59" is sent as ending at "24:00", so it covers the whole
                // rest of the day.
                if (TextUtils.equals(end, "23:59")) {
                    end = "24:00";
                }
                ojs.put(et, end);
                jas.put(ojs);
            }
            jo.put("time", jas);
            jo.put("channel_id", channel);
            jo.put("dev_passwd", password);
            jo.put("channel", channel);
            jo.put("week_day", week);
            AppWorkCore.getInstance().exec(100004, jo.toString());
        } catch (Exception e) {
        }

    }

    private void setMotionDetectionArea(String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", channel);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", channel);
            // The value must be JSON array text. If it does not parse, nothing is sent.
            jsonObject.put("alarm_area", new JSONArray(value));
            AppWorkCore.getInstance().exec(100004, jsonObject.toString());
        } catch (Exception e) {
        }
    }



    private void setMotionStatus(boolean b) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "cmd_set_param");
            json.put("cmd_type", "channel_info");
            json.put("device_id", serialNumber);
            json.put("channel_id", channel);
            json.put("channel", channel);
            json.put("dev_username", userName);
            json.put("dev_passwd", password);
            // The cached nativeInfo is not updated, so motionSwitchStatus keeps reporting the old
            // state until the next reply is parsed.
            json.put("motswitch", b);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, json.toString());
    }

    private void saveVideoSetting() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("dev_username", userName);
            jo.put("device_id", serialNumber);
            jo.put("cmd_type", "channel_info");
            jo.put("cmd", "cmd_set_param");
            jo.put("channel_id", channel);
            jo.put("dev_passwd", password);
            jo.put("channel", channel);
            // Each pending choice adds its keys only when it is set, and "stream" is added
            // alongside a resolution or rate change. For example, stream 1 with resolution 2 sends
            // stream=1 and now_resolution=2. If nothing is pending, the method falls back to a
            // (throttled) refresh instead of sending an empty write.
            boolean isRequest = false;
            if (currentCodeType != -1) {
                jo.put("now_code_type", currentCodeType);
                isRequest = true;
            }
            if (currentResolutionPosition != -1) {
                jo.put("stream", currentStreamTypePosition);
                jo.put("now_resolution", currentResolutionPosition);
                isRequest = true;
            }
            if (currentRate != -1) {
                jo.put("stream", currentStreamTypePosition);
                jo.put("now_rate", currentRate);
                isRequest = true;
            }
            if (currentCodeTypePlusOpenStatus != -1) {
                jo.put("enable", true);
                jo.put("isopen", currentCodeTypePlusOpenStatus == 1);
                isRequest = true;
            }
            if (isRequest) {
                AppWorkCore.getInstance().exec(100004, jo.toString());
            } else {
                refresh();
            }
            // After sending, the pending choices are cleared but the selected stream is kept. In
            // the example above, the resolution goes back to -1 while the stream stays at 1.
            int pos = currentStreamTypePosition;
            clearCache();
            currentStreamTypePosition = pos;
        } catch (JSONException e) {
            return;
        }

    }


    private void setPushImageStatus(boolean b) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "cmd_set_param");
            json.put("cmd_type", "channel_info");
            json.put("device_id", serialNumber);
            json.put("dev_username", userName);
            json.put("dev_passwd", password);
            // This command carries no channel fields, unlike the other writes here.
            json.put("push_image", b);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, json.toString());
    }

    private void rebootDevice() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("dev_username", userName);
            jo.put("device_id", serialNumber);
            jo.put("cmd_type", "channel_info");
            jo.put("cmd", "cmd_set_param");
            jo.put("channel_id", channel);
            jo.put("dev_passwd", password);
            jo.put("channel", channel);
            // Reboot and factory reset are separate writes that differ only in their last key,
            // "restart" versus "factory_reset".
            jo.put("restart", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, jo.toString());
    }

    private void resetDevice() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("dev_username", userName);
            jo.put("device_id", serialNumber);
            jo.put("cmd_type", "channel_info");
            jo.put("cmd", "cmd_set_param");
            jo.put("channel_id", channel);
            jo.put("dev_passwd", password);
            jo.put("channel", channel);
            jo.put("factory_reset", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, jo.toString());
    }

    private boolean motionSwitchStatus() {
        if (nativeInfo != null) {
            // Reports whether motion detection is currently switched on, as opposed to
            // isSupportMotDetOn, which gates the motion menu items.
            return nativeInfo.isMotDetOn();
        }
        return false;
    }
}
