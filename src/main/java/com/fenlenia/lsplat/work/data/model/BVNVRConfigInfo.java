/*
 * Drives an NVR's settings through JSON commands sent with AppWorkCore.exec. refresh sends a
 * parameter request, throttled to once every 15 seconds. parse stores the resulting BVDeviceInfo
 * in nativeInfo and skips strings it has already parsed. isEnable, queryAttr and setting are keyed
 * by int object codes and read nativeInfo. Apart from the upgrade request, setting needs parse to
 * have run first. Each setting builds a cmd_set_param object with the stored credentials and sends
 * it under code 100004.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVNVRConfigInfo implements IDeviceConfig {

    /**
     * Minimum gap in milliseconds between two parameter requests from refresh.
     */
    private static final long REFRESH_TIME = 15 * 1000L;

    /**
     * Null until a non-empty string is parsed. Until then isEnable returns 1 and queries return
     * "".
     */
    private BVDeviceInfo nativeInfo;

    private String serialNumber;
    private String userName;
    private String password;
    private int port;
    private String ip;
    private boolean isSupportCloudService;
    /**
     * Hash code of the last parsed string, with 0 meaning none yet.
     */
    private int lastParseString;
    private long lastRefreshTime;

    public BVNVRConfigInfo(String serialNumber, String userName, String password, String ip, int port, boolean isSupportCloudService) {
        this.lastParseString = 0;
        this.lastRefreshTime = 0;
        this.serialNumber = serialNumber;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void refresh() {
        long now = System.currentTimeMillis();
        // E.g. a refresh at 0 ms and another at 10000 ms sends only the first; one at 15000 ms
        // sends again.
        if (now - lastRefreshTime < REFRESH_TIME) {
            return;
        }
        // Clearing the hash lets the reply be parsed even if it is identical to the previous one.
        lastParseString = 0;
        lastRefreshTime = now;

        JSONObject tmp = new JSONObject();
        try {
            tmp.put("cmd", "cmd_get_param");
            tmp.put("device_id", serialNumber);
            tmp.put("dev_username", userName);
            tmp.put("dev_passwd", password);
        } catch (JSONException e) {
        }
        // request the device parameters
        AppWorkCore.getInstance().exec(100005, tmp.toString());
    }

    @Override
    public void parse(String src) {
        // Zeroing the timestamp lets the next refresh() send immediately instead of waiting out
        // the 15 seconds.
        lastRefreshTime = 0;
        if (TextUtils.isEmpty(src)) {
            return;
        }

        // An equal hash is taken as the same content, so nativeInfo is not rebuilt.
        int hashCode = src.hashCode();
        if (hashCode == lastParseString) {
            return;
        }
        lastParseString = hashCode;

        this.nativeInfo = BVDeviceInfo.parse(src);
    }

    @Override
    public int isEnable(int obj) {

        if (nativeInfo == null) {
            return 1;
        }
        // push image rate
        if (obj == 1073741836) {
            if (pushImageRateEnable()) {
                // Returns 6 with a non-empty push-time list, 2 if push time is supported but the
                // list is empty or null, and 1 if unsupported.
                if (nativeInfo.getPushTimes() != null && nativeInfo.getPushTimes().size() > 0) {
                    return 6;
                }
                return 2;
            }
            return 1;
        }
        // firmware upgrade
        if (obj == 1073741841) {
            // Returns 6 only when an update exists and the check status is 1, otherwise 2.
            if (nativeInfo.isHasDeviceUpdate() && nativeInfo.getCheckStatus() == 1) {
                return 6;
            }
            return 2;
        }

        // reset, sd card info, reboot
        if (obj == 1073741839 || obj == 1073741837 || obj == 1073741840) {
            return 6;
        }

        return 1;
    }

    @Override
    public int isSubMenuEnable(int objFile){
        return 1;
    }

    @Override
    public void setting(int obj, String value) {
        // The upgrade request goes out before the null check, so it works even before any parse.
        if (obj == 1073741841) {
            upgrade();
        }
        if (nativeInfo == null) {
            return;
        }
        if (obj == 1073741839) {
            resetDevice();
            return;
        }
        if (obj == 1073741840) {
            rebootDevice();
            return;
        }
        if (obj == 1073741836) {
            setPushImageRate(value);
            return;
        }
        // sd card format, value is a JSON array of disk ports
        if (obj == -2147483553) {
            try {
                // Each port gets its own format request. A malformed array is ignored, and ports
                // sent before an exception stay sent.
                JSONArray array = new JSONArray(value);
                for (int i=0; i<array.length(); i++){
                    cardFormat(array.optInt(i));
                }
            } catch (Exception e) {

            }
            return;
        }
    }

    /**
     * Any exception from the lookup becomes an empty string.
     */
    @Override
    public String queryAttr(int obj, String file) {
        try {
            return queryAttrIml(obj, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String queryAttrIml(int obj, String file){
        if (nativeInfo == null) {
            return "";
        }
        // With no file, returns the firmware version, or the current version if that is empty.
        // With a file and a pending update, returns the check status as text.
        if (obj == 1073741841) {
            if (nativeInfo.isHasDeviceUpdate()) {
                if (TextUtils.isEmpty(file)) {
                    String tmp = nativeInfo.getFirmVer();
                    return TextUtils.isEmpty(tmp) ? nativeInfo.getCurrentVersion() : tmp;
                }
                return String.valueOf(nativeInfo.getCheckStatus());
            }
            String tmp = nativeInfo.getFirmVer();
            return TextUtils.isEmpty(tmp) ? nativeInfo.getCurrentVersion() : tmp;
        }
        // An empty file asks for the current rate value. Otherwise the push-time list is returned
        // as a JSON array, e.g. [5,10,30], or "" if unsupported or null.
        if (obj == 1073741836) {
            if (TextUtils.isEmpty(file)) {
                return String.valueOf(pushImageTateValue());
            }
            if (pushImageRateEnable()) {
                if (nativeInfo.getPushTimes() != null) {
                    JSONArray array = new JSONArray();
                    for (Integer item : nativeInfo.getPushTimes()) {
                        array.put(item);
                    }
                    return array.toString();
                }
            }
            return "";
        }
        if (obj == 1073741837) {
            if (nativeInfo.getDiskinfo() != null){
                // "1" asks for the summed capacity of all disks
                boolean isTotal = TextUtils.equals("1", file);
                try {
                    // E.g. disks with available 10 and 20 and total 100 and 200 give
                    // {"tfCardAvlCap":30.0,"tfCardTotalCap":300.0}. Null entries are skipped.
                    if (isTotal){
                        double avl = 0;
                        double total = 0;
                        for (Diskinfo item : nativeInfo.getDiskinfo()){
                            if (item != null){
                                avl += item.getDiskAvlCap();
                                total += item.getDiskTotalCap();
                            }
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("tfCardAvlCap", avl);
                        jsonObject.put("tfCardTotalCap", total);
                        return jsonObject.toString();
                    }
                    // Any other file value returns one object per disk with its port, status and
                    // both capacities.
                    JSONArray jsonArray = new JSONArray();
                    for (Diskinfo item : nativeInfo.getDiskinfo()){
                        if (item != null){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", item.getDiskPort());
                            jsonObject.put("stat", item.getDiskStat());
                            jsonObject.put("avl", item.getDiskAvlCap());
                            jsonObject.put("total", item.getDiskTotalCap());
                            jsonArray.put(jsonObject);
                        }
                    }
                    return jsonArray.toString();
                } catch (Exception e){

                }
            }
            return "";
        }
        return "";
    }

    @Override
    public String querySubAttr(int objFile, String file){
        return "";
    }

    @Override
    public void clearCache() {
    }

    @Override
    public boolean refresh(String command) {
        return false;
    }

    /**
     * Sends a format request for one disk port, using the same command shape as reboot and reset.
     */
    private void cardFormat(int port){
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("dev_username", userName);
            tmp.put("device_id", serialNumber);
            tmp.put("cmd_type", "channel_info");
            tmp.put("cmd", "cmd_set_param");
            tmp.put("channel_id", 0);
            tmp.put("dev_passwd", password);
            tmp.put("channel", 0);
            tmp.put("DiskPort", port);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, tmp.toString());
    }

    /**
     * Unlike reboot and reset, this request carries no cmd_type and sets only device_update.
     */
    private void upgrade() {
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("dev_username", userName);
            tmp.put("device_id", serialNumber);
            tmp.put("cmd", "cmd_set_param");
            tmp.put("channel_id", 0);
            tmp.put("dev_passwd", password);
            tmp.put("channel", 0);
            tmp.put("device_update", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, tmp.toString());
    }

    private void rebootDevice() {
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("dev_username", userName);
            tmp.put("device_id", serialNumber);
            tmp.put("cmd_type", "channel_info");
            tmp.put("cmd", "cmd_set_param");
            tmp.put("channel_id", 0);
            tmp.put("dev_passwd", password);
            tmp.put("channel", 0);
            tmp.put("restart", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, tmp.toString());
    }

    private void resetDevice() {
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("dev_username", userName);
            tmp.put("device_id", serialNumber);
            tmp.put("cmd_type", "channel_info");
            tmp.put("cmd", "cmd_set_param");
            tmp.put("channel_id", 0);
            tmp.put("dev_passwd", password);
            tmp.put("channel", 0);
            tmp.put("factory_reset", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, tmp.toString());
    }

    /**
     * Silently does nothing when push time is unsupported or the list is empty. A non-numeric
     * index throws NumberFormatException out through setting.
     */
    private void setPushImageRate(String index) {
        if (!pushImageRateEnable()) {
            return;
        }
        if (nativeInfo.getPushTimes() == null || nativeInfo.getPushTimes().size() <= 0) {
            return;
        }
        // The value is sent as push_time_subscript, a position in the device's push-time list.
        int tmpIndex = Integer.parseInt(index);

        JSONObject tmp = new JSONObject();
        try {
            tmp.put("dev_username", userName);
            tmp.put("device_id", serialNumber);
            tmp.put("cmd", "cmd_set_param");
            tmp.put("channel_id", 0);
            tmp.put("dev_passwd", password);
            tmp.put("channel", 0);
            tmp.put("push_time_subscript", tmpIndex);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, tmp.toString());
    }

    /**
     * Returns the current push time when it is 0 or more, else the first list entry; e.g. current
     * -1 with list [5,10] gives 5. With an empty or null list it returns the current value
     * unchanged, and 0 when unsupported.
     */
    private int pushImageTateValue() {
        if (pushImageRateEnable()) {
            if (nativeInfo.getPushTimes() != null && nativeInfo.getPushTimes().size() > 0) {
                if (nativeInfo.getCurrentPushTime() >= 0) {
                    return nativeInfo.getCurrentPushTime();
                }
                return nativeInfo.getPushTimes().get(0);
            }
            return nativeInfo.getCurrentPushTime();
        }
        return 0;
    }

    private boolean pushImageRateEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushTime();
    }
}
