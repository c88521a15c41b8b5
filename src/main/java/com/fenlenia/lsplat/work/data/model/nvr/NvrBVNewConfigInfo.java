/*
 * Channel configuration for a device whose parameters are read and written through AppWorkCore
 * command codes. refresh runs the parent refresh, then sends a "cmd_get_param" request with the
 * stored serial number and credentials. parse stores replies that lack "httpSDKParam" as a
 * BVDeviceInfo and hands the rest to the parent. The upgrade command is answered from that stored
 * BVDeviceInfo: isEnable reports its state, queryAttr returns the firmware version or check
 * status, and setting sends a "cmd_set_param" request with device_update set. Every other command
 * is handled by the parent.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.BVDeviceInfo;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.DeviceCapability;

import org.json.JSONException;
import org.json.JSONObject;

public class NvrBVNewConfigInfo extends ChannelNewConfigInfo {

    private String serialNumber;
    private int channel;

    private String userName;
    private String password;
    private String ip;
    private int port;

    /**
     * Null until parse sees a message without "httpSDKParam". Each such message replaces it, and
     * isEnable and queryAttr check it before use.
     */
    private BVDeviceInfo nativeInfo;

    public NvrBVNewConfigInfo(String serialNumber, int channelNo, String userName, String password, String ip, int port, boolean channelsEmpty, DeviceCapability deviceCapability) {
        super(false, serialNumber, channelNo, userName, password, ip, port, channelsEmpty, deviceCapability);
        this.serialNumber = serialNumber;
        this.channel = channelNo;

        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;

    }


    @Override
    public void refresh() {
        super.refresh();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_get_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);

        } catch (JSONException e) {
        }
        // Reads go out with code 100005, while upgrade writes use 100004. A put failure is
        // ignored, so the request may be sent with fewer fields.
        AppWorkCore.getInstance().exec(100005, jsonObject.toString());
    }


    @Override
    public void parse(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (!jsonObject.has("httpSDKParam")) {
                // If BVDeviceInfo.parse throws, the catch below lets the message fall through to
                // super.parse as well.
                nativeInfo = BVDeviceInfo.parse(msg);
                return;
            }
        } catch (Exception e) {
        }
        // messages carrying "httpSDKParam", or unparsable ones, go to the base parser
        super.parse(msg);
    }

    @Override
    public int isEnable(int cmd) {
        // device upgrade command
        if (cmd == 1073741841) {

            // Example: an update flagged with check status 1 gives 6, while an update flagged with
            // status 0, or no info yet, gives 2. This command never reaches super.isEnable.
            if (nativeInfo != null && nativeInfo.isHasDeviceUpdate() && nativeInfo.getCheckStatus() == 1) {
                return 6;
            } else {
                return 2;
            }
        } else {
            return super.isEnable(cmd);
        }
    }

    @Override
    public void setting(int cmd, String value) {
        if (cmd == 1073741841) {
            // The value argument is ignored for the upgrade command; only the request is sent.
            upgrade();
        } else {
            super.setting(cmd, value);
        }
    }


    @Override
    public String queryAttr(int cmd, String extend) {
        try {
            // With an update available, an empty extend returns the version, and a non-empty one
            // returns the check status as text, e.g. "1". Without an update the version is
            // returned. The version prefers getFirmVer and falls back to getCurrentVersion when
            // that is null or empty.
            if (nativeInfo != null && cmd == 1073741841) {
                if (nativeInfo.isHasDeviceUpdate()) {
                    if (TextUtils.isEmpty(extend)) {
                        String firmVer = nativeInfo.getFirmVer();
                        boolean isEmptyFirmVer = TextUtils.isEmpty(firmVer);
                        return isEmptyFirmVer ? nativeInfo.getCurrentVersion() : firmVer;
                    }
                    return String.valueOf(nativeInfo.getCheckStatus());
                } else {
                    String firmVer = nativeInfo.getFirmVer();
                    boolean isEmptyFirmVer = TextUtils.isEmpty(firmVer);
                    return isEmptyFirmVer ? nativeInfo.getCurrentVersion() : firmVer;
                }
            }
        } catch (Exception e) {
            // A failure is only printed, and the call then falls through to super.queryAttr.
            e.printStackTrace();
        }
        return super.queryAttr(cmd, extend);
    }


    private void upgrade() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd", "cmd_set_param");
            // The channel fields are fixed at 0 here rather than taken from this object's channel
            // field.
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            jsonObject.put("device_update", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(100004, jsonObject.toString());
    }

    private void setPushImageRate(String cmd) {
        if (pushImageRateEnable() && nativeInfo.getPushTimes() != null && nativeInfo.getPushTimes().size() > 0) {
            int index = Integer.parseInt(cmd);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("dev_username", userName);
                jsonObject.put("device_id", serialNumber);
                jsonObject.put("cmd", "cmd_set_param");
                jsonObject.put("channel_id", 0);
                jsonObject.put("dev_passwd", password);
                jsonObject.put("channel", 0);
                jsonObject.put("push_time_subscript", index);
            } catch (JSONException e) {
            }
            AppWorkCore.getInstance().exec(100004, jsonObject.toString());
        }
    }

    private int pushImageTateValue() {
        if (pushImageRateEnable()) {
            if (nativeInfo.getPushTimes() != null && nativeInfo.getPushTimes().size() > 0) {
                if (nativeInfo.getCurrentPushTime() >= 0) {
                    return nativeInfo.getCurrentPushTime();
                } else {
                    return nativeInfo.getPushTimes().get(0);
                }
            }
            return nativeInfo.getCurrentPushTime();
        }
        return 0;
    }


    private boolean pushImageRateEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushTime();
    }


}
