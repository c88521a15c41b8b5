/*
 * Keeps an NVR's settings for the settings pages. The refresh methods build get messages that
 * carry the device's login and pass them to AppWorkCore.exec with code 100005. parse stores each
 * answer in the model for its path. queryAttr and isEnable answer the pages from those models.
 * setting takes the last model read, changes one field and sends it back as a set with code
 * 100004. readPaths remembers every path read so refresh() can read them all again, and clearCache
 * drops the models and the paths together.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceConfigUrl;
import com.fenlenia.lsplat.work.data.model.nvr.NvrBaseInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrDeviceLocalStorageSDInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrDiskRule;
import com.fenlenia.lsplat.work.data.model.nvr.NvrP2PConfigInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrResolutionInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrSystemCapability;
import com.fenlenia.lsplat.work.data.model.nvr.NvrTimeInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NVRNewConfigInfo implements IDeviceConfig {

    private static final long REFRESH_TIME = 15 * 1000;
    private BVDeviceInfo nativeInfo;
    private String serialNumber;
    private String userName;
    private String password;
    private String ip;
    private int port;
    //是否支持平台服务配置项
    private boolean isSupportCloudService;
    private int lastParseString = 0;
    private long lastRefreshTime = 0;
    // the device's answers, each parsed from its path
    private NvrSystemCapability systemCapability;
    private DeviceLocalInfo deviceLocalInfo;
    private NvrBaseInfo baseInfo;
    private NvrResolutionInfo resolutionInfo;
    private NvrP2PConfigInfo p2pConfigInfo;
    private NvrTimeInfo timeInfo;
    private NvrDeviceLocalStorageSDInfo storageSDInfo;
    private NvrDiskRule diskRule;
    /** The paths read so far, which refresh() reads again. */
    private final Set<String> readPaths = new LinkedHashSet<>();

    /**
     * The serial number, user name and password given here go into every message through
     * addDeviceInfo.
     */
    public NVRNewConfigInfo(String serialNumber, String userName, String password, String ip, int port, boolean isSupportCloudService, DeviceCapability capability) {
        this.serialNumber = serialNumber;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    /**
     * Takes an answer by path ({"httpSDKParam":{"url","data"}}) into the model of that path; other
     * answers are ignored.
     */
    @Override
    public void parse(String result) {
        try {
            // optJSONObject returns null instead of throwing, so an answer without httpSDKParam or
            // data is dropped at the next check; only text that is not JSON at all reaches the
            // catch.
            JSONObject param = new JSONObject(result).optJSONObject("httpSDKParam");
            JSONObject data = param == null ? null : param.optJSONObject("data");
            if (data == null) return;
            String url = param.optString("url");
            if (TextUtils.equals(url, DeviceConfigUrl.GET_CAPABILITY)) {
                systemCapability = NvrSystemCapability.parse(data);
            } else if (TextUtils.equals(url, DeviceConfigUrl.GET_DEVICE_INFO)) {
                deviceLocalInfo = DeviceLocalInfo.parse(data);
            } else if (TextUtils.equals(url, "/api/system/general")) {
                baseInfo = NvrBaseInfo.parse(data);
            } else if (TextUtils.equals(url, "/api/system/display")) {
                resolutionInfo = NvrResolutionInfo.parse(data);
            } else if (TextUtils.equals(url, "/api/network/p2p")) {
                p2pConfigInfo = NvrP2PConfigInfo.parse(data);
            } else if (TextUtils.equals(url, DeviceConfigUrl.GET_TIME_INFO)) {
                timeInfo = NvrTimeInfo.parse(data);
            } else if (TextUtils.equals(url, "/api/storage/disk-manager")) {
                // The disk-manager answer fills two models from the same data: the disk list used
                // by queryStorage and the rule holding overlayMode and deleteMode.
                storageSDInfo = NvrDeviceLocalStorageSDInfo.parse(data);
                diskRule = NvrDiskRule.parse(data);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Reads the device's capability and information, and again every path read so far.
     */
    @Override
    public void refresh() {
        // A copy is iterated because refresh(url) adds to readPaths, and iterating readPaths
        // itself while it grows would throw ConcurrentModificationException. The LinkedHashSet
        // keeps capability and device information first and drops a path that is already listed.
        Set<String> urls = new LinkedHashSet<>();
        urls.add(DeviceConfigUrl.GET_CAPABILITY);
        urls.add(DeviceConfigUrl.GET_DEVICE_INFO);
        urls.addAll(readPaths);
        for (String url : urls) {
            refresh(url);
        }
    }

    @Override
    public boolean refresh(String attr) {
        if (attr == null) return false;
        lastParseString = 0;

        // The manual alarm and reboot are actions sent as sets, and they return before readPaths
        // records them, so refresh() never repeats them.
        if (TextUtils.equals(attr, "/api/event/manual-alarm")) {
            callAlarm();
            return true;
        }
        if (TextUtils.equals(attr, "/api/system/reboot")) {
            reboot();
            return true;
        }
        // Only paths that reach this line are remembered. Companion reads sent through this method
        // are remembered too, but those sent through refresh(String, int) are not.
        readPaths.add(attr);
        // Some pages need companion paths read as well, and these go out before the path itself;
        // regular-record-property, for example, first reads storage-info and storage-property.
        if (TextUtils.equals(attr,"/api/storage/regular-record-property")) {
            refresh("/api/storage/storage-info",1);
            refresh("/api/storage/storage-property");
        }
        if (TextUtils.equals("/api/video/audio", attr)) {
            refresh("/api/video/audio-encode");
        }
        if (TextUtils.equals(attr,"/api/video/video-encode")) {
            refresh("/api/video/video-encode-scope");
            refresh("/api/video/watermark");
        }
        // Three event pages share the alarm schedule; for example refresh("/api/event/motion")
        // first sends alarm-schedule with alarmType 1, then a plain get of /api/event/motion.
        if (attr.equals("/api/event/motion") || attr.equals("/api/event/alarm-out") || attr.equals("/api/video/audio-alarm")) {
            refresh("/api/event/alarm-schedule",1);
        }
        // Three paths need query data and go through refresh(String, int): storage-info and
        // image-param with 1, and alarm-schedule with 2 when it is asked for directly. Every other
        // path gets an empty data object.
        if (TextUtils.equals(attr,"/api/storage/storage-info")) {
            refresh(attr,1);
        } else if (TextUtils.equals(attr,"/api/image/image-param")){
            refresh(attr,1);
        } else if (TextUtils.equals(attr,"/api/event/alarm-schedule")) {
            refresh(attr,2);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = addDeviceInfo(jsonObject,true);
                JSONObject param = new JSONObject();
                param.put("url",attr);
                param.put("action","get");
                param.put("code","0");
                JSONObject data = new JSONObject();
                param.put("data",data);
                jsonObject.put("httpSDKParam",param);
            }catch (JSONException e) {}
            // Every get goes out with exec code 100005; sets use 100004.
            AppWorkCore.getInstance().exec(100005,jsonObject.toString());
        }
        return true;
    }

    /**
     * Reads a path with the caller's query data, and value must be JSON object text. If value does
     * not parse, the catch leaves the message without httpSDKParam, and that message is still
     * passed to exec. The path is not added to readPaths, so refresh() does not repeat it.
     */
    @Override
    public boolean refresh(String url, String value) {
        if (url == null) return false;
        lastParseString = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,true);
            JSONObject param = new JSONObject();
            param.put("url",url);
            param.put("action","get");
            param.put("code","0");
            JSONObject data = new JSONObject(value);
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100005,jsonObject.toString());
        return true;
    }

    /**
     * Sends a get whose data depends on the path. image-param takes val as type, alarm-schedule
     * takes it as alarmType, and storage-info asks with id and storageType 0xff whatever val is;
     * other paths get empty data. Unlike the other gets, it carries no code field.
     */
    protected void refresh(String attr, int val) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,true);
            JSONObject param = new JSONObject();
            param.put("url",attr);
            param.put("action","get");
            JSONObject data = new JSONObject();
            if (TextUtils.equals(attr,"/api/image/image-param")) {
                data.put("type",val);
            } else if (TextUtils.equals(attr,"/api/event/alarm-schedule")) {
                data.put("alarmType",val);
            } else if (TextUtils.equals(attr,"/api/storage/storage-info")) {
                data.put("id",0xff);
                data.put("storageType",0xff);
            }
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100005,jsonObject.toString());
    }

    /**
     * Sends the set on the option's path: the data last read with the page's change. A list option
     * (resolution, alarm frequency, auto-delete) takes the index of the chosen entry, the name its
     * text, loop recording "1" or "0", the time the whole time JSON, the format the disk numbers
     * ("[1,3]"). Nothing is sent for an option whose data was not read yet.
     */
    @Override
    public void setting(int type, String param) {
        try {
            JSONObject data = null;
            String url = null;
            if (type == -2147483535 && baseInfo != null) { // name
                url = "/api/system/general";
                // Each set starts from the model's own JSON, so fields the page does not change go
                // back as the device sent them; toJson returns Object, hence the cast.
                data = ((JSONObject) baseInfo.toJson()).put("devName", param);
            } else if (type == -2147483533 && resolutionInfo != null) { // resolution
                url = "/api/system/display";
                // param is an index into the device's list, so "2" sends the third resolution
                // listed. An index past the end throws, and nothing is sent.
                data = ((JSONObject) resolutionInfo.toJson()).put("resolution", resolutionInfo.getResolutionList()[Integer.parseInt(param)]);
            } else if (type == 1073741836 && p2pConfigInfo != null) { // alarm frequency
                url = "/api/network/p2p";
                data = ((JSONObject) p2pConfigInfo.toJson()).put("imagePushInterval", p2pConfigInfo.getImagePushIntervalList()[Integer.parseInt(param)]);
            } else if (type == -2147483534) { // time
                url = DeviceConfigUrl.GET_TIME_INFO;
                data = new JSONObject(param);
            } else if (type == 1073741837 && diskRule != null) { // auto-delete
                url = "/api/storage/disk-manager";
                data = ((JSONObject) diskRule.toJson()).put("deleteMode", diskRule.getDeleteModeList()[Integer.parseInt(param)]);
            } else if (type == -2147483555 && diskRule != null) { // loop recording
                url = "/api/storage/disk-manager";
                // Any text but "1", including null, turns loop recording off.
                data = ((JSONObject) diskRule.toJson()).put("overlayMode", TextUtils.equals(param, "1") ? 1 : 0);
            } else if (type == -2147483553) { // format
                url = "/api/storage/storage-option";
                // A param of "[1,3]" becomes {"diskNo":[1,3]}.
                data = new JSONObject().put("diskNo", new JSONArray(param));
            } else if (type == 1073741840) {
                // Reboot sends its own set and leaves url null, so settingPath is skipped.
                reboot();
            }
            if (url != null) {
                settingPath(url, data);
            }
        } catch (Exception e) {
            // an index out of the list or a value that does not parse sends nothing
        }
    }

    @Override
    public void settingAttrDef(String attr, JSONObject param) {
        IDeviceConfig.super.settingAttrDef(attr, param);
    }

    /**
     * Nothing shows before the device's capability is read (so the pages read it); then each
     * option can be shown and set, local storage only on an NVR with a disk port.
     */
    @Override
    public int isEnable(int type) {
        if (systemCapability == null) {
            return 0;
        }
        // These four types show only when the SATA and eSATA counts add up to more than zero; for
        // example 0 and 1 give CAN_ALL, and 0 and 0 give 0.
        if (type == 1073741837 || type == -2147483556 || type == -2147483555 || type == -2147483553) {
            return systemCapability.getSataNum() + systemCapability.geteSataNum() > 0 ? CAN_ALL : 0;
        }
        return CAN_ALL;
    }

    /**
     * The option's value as its page reads it, "" before it was read: the name {"name","devType"},
     * the resolution and auto-delete {"current","array"}, the alarm frequency in minutes ("1" its
     * list), the time JSON, and for local storage ("0" the disks [{"id","stat","avl","total"}],
     * "1" their sizes {"tfCardAvlCap","tfCardTotalCap"}, "loop" "1"/"0", "deleteRule").
     */
    @Override
    public String queryAttr(int type, String args) {
        try {
            if (type == -2147483535 && baseInfo != null) {
                // The device type comes from the device information read, or is "" when that has
                // not been read yet.
                return new JSONObject().put("name", baseInfo.getDevName())
                        .put("devType", deviceLocalInfo == null ? "" : String.valueOf(deviceLocalInfo.getDevType())).toString();
            } else if (type == -2147483533 && resolutionInfo != null) {
                return new JSONObject().put("current", resolutionInfo.getResolution())
                        .put("array", new JSONArray(resolutionInfo.getResolutionList())).toString();
            } else if (type == 1073741836 && p2pConfigInfo != null) {
                // An args of "1" asks for the list of intervals; any other args, null included,
                // gives the current interval.
                return TextUtils.equals(args, "1") ? new JSONArray(p2pConfigInfo.getImagePushIntervalList()).toString()
                        : String.valueOf(p2pConfigInfo.getImagePushInterval());
            } else if (type == -2147483534 && timeInfo != null) {
                return timeInfo.toJson().toString();
            } else if (type == 1073741837) {
                return queryStorage(args);
            }
        } catch (Exception e) {
            // a list the device did not send
        }
        return "";
    }

    /**
     * "loop" and "deleteRule" are answered from diskRule, and any other args need the disk list.
     * When diskRule is missing, "loop" falls through to the disk list and ends with "".
     */
    private String queryStorage(String args) throws JSONException {
        if (diskRule != null && TextUtils.equals(args, "loop")) {
            return diskRule.getOverlayMode() == 1 ? TRUE : FALSE;
        } else if (diskRule != null && TextUtils.equals(args, "deleteRule")) {
            return new JSONObject().put("current", diskRule.getDeleteMode())
                    .put("array", new JSONArray(diskRule.getDeleteModeList())).toString();
        } else if (storageSDInfo == null || storageSDInfo.getDiskInfoList() == null) {
            return "";
        }
        JSONArray disks = new JSONArray();
        // Two disks with free "100" and "50" and capacity "500" and "250" give, for "1",
        // {"tfCardAvlCap":150.0,"tfCardTotalCap":750.0}; for "0" each disk keeps its own numbers.
        double available = 0;
        double total = 0;
        for (NvrDeviceLocalStorageSDInfo.DiskInfoItem item : storageSDInfo.getDiskInfoList()) {
            // A null entry is skipped and adds nothing to the sums.
            if (item == null) continue;
            double avl = toDouble(item.getFreesSapce());
            double cap = toDouble(item.getCapability());
            disks.put(new JSONObject().put("id", item.getDiskNo()).put("stat", item.getDiskStatus()).put("avl", avl).put("total", cap));
            available += avl;
            total += cap;
        }
        if (TextUtils.equals(args, "0")) {
            return disks.toString();
        } else if (TextUtils.equals(args, "1")) {
            return new JSONObject().put("tfCardAvlCap", available).put("tfCardTotalCap", total).toString();
        }
        return "";
    }

    /**
     * Free space and capacity arrive as text. Double.parseDouble throws for null and for
     * non-numeric text, so either counts as 0 rather than failing the whole answer.
     */
    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A sub-menu shows the same value and state as the option of the same type.
     */
    @Override
    public String querySubAttr(int type, String args) {
        return queryAttr(type, args);
    }

    @Override
    public int isSubMenuEnable(int type) {
        return isEnable(type);
    }

    /**
     * Forgets every answer, so that the next page reads the device again.
     */
    @Override
    public void clearCache() {
        systemCapability = null;
        deviceLocalInfo = null;
        baseInfo = null;
        resolutionInfo = null;
        p2pConfigInfo = null;
        timeInfo = null;
        storageSDInfo = null;
        diskRule = null;
        // Clearing readPaths as well means the next refresh() reads only capability and device
        // information.
        readPaths.clear();
    }

    /**
     * Adds the device's identity and login to a message, with isGet choosing between the get and
     * the set command. The channel is 0 in both fields, and the same object is returned so calls
     * can chain.
     */
    protected JSONObject addDeviceInfo(JSONObject jsonObject, boolean isGet) {
        try {
            jsonObject.put("cmd", isGet ? "cmd_get_param" : "cmd_set_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel_id", 0);
            jsonObject.put("channel",0);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * Sends a set of data on the path, as callAlarm and reboot do.
     */
    protected void settingPath(String url, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,false);
            JSONObject param = new JSONObject();
            param.put("url",url);
            param.put("action","set");
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        // Every set goes out with exec code 100004, the same code that callAlarm, reboot and reset
        // use.
        AppWorkCore.getInstance().exec(100004,jsonObject.toString());
    }

    /**
     * refresh("/api/event/manual-alarm") routes here, and the alarm is raised by a set with enable
     * true.
     */
    protected void callAlarm() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,false);
            JSONObject param = new JSONObject();
            param.put("url","/api/event/manual-alarm");
            param.put("action","set");
            JSONObject data = new JSONObject();
            data.put("enable",true);
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100004,jsonObject.toString());
    }

    /**
     * Reached both from refresh("/api/system/reboot") and from setting.
     */
    protected void reboot() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,false);
            JSONObject param = new JSONObject();
            param.put("url","/api/system/reboot");
            param.put("action","set");
            JSONObject data = new JSONObject();
            data.put("enable",true);
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100004,jsonObject.toString());
    }
    protected void reset() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = addDeviceInfo(jsonObject,false);
            JSONObject param = new JSONObject();
            param.put("url","/api/system/default");
            param.put("action","set");
            JSONObject data = new JSONObject();
            data.put("type",0);
            param.put("data",data);
            jsonObject.put("httpSDKParam",param);
        }catch (JSONException e) {}
        AppWorkCore.getInstance().exec(100004,jsonObject.toString());
    }

}
