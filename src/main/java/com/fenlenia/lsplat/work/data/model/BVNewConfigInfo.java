package com.fenlenia.lsplat.work.data.model;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of a camera that speaks the device HTTP API (see ChannelNewConfigInfo), plus what only
 * its older P2P answer (cmd_get_param without httpSDKParam) carries: the push image switch.
 */
public class BVNewConfigInfo extends ChannelNewConfigInfo {

    private final boolean isPanorama;
    private BVDeviceInfo nativeInfo;

    public BVNewConfigInfo(String serialNumber, int channel, String userName, String password, String ip, int port,
                           boolean isPanorama, DeviceCapability capability) {
        super(false, serialNumber, channel, userName, password, ip, port, true, capability);
        this.isPanorama = isPanorama;
    }

    public boolean isPanorama() {
        return isPanorama;
    }

    @Override
    public void refresh() {
        super.refresh();
        getOldP2pDeviceInfo();
    }

    /**
     * An answer without httpSDKParam is the P2P one and replaces nativeInfo.
     */
    @Override
    public void parse(String result) {
        try {
            if (!new JSONObject(result).has("httpSDKParam")) {
                BVDeviceInfo info = BVDeviceInfo.parse(result);
                if (info != null) {
                    nativeInfo = info;
                }
                return;
            }
        } catch (Exception ignored) {
        }
        super.parse(result);
    }

    /**
     * The push image switch (1073741835) shows and sets only where the P2P answer carries it.
     */
    @Override
    public int isEnable(int option) {
        if (option == 1073741835) {
            return pushImageEnable() ? CAN_ALL : 0;
        }
        return super.isEnable(option);
    }

    /**
     * The push image switch: "1" only when supported and on.
     */
    @Override
    public String queryAttr(int option, String subOption) {
        if (option == 1073741835) {
            return pushImageEnable() && nativeInfo.isPushImage() ? TRUE : FALSE;
        }
        return super.queryAttr(option, subOption);
    }

    /**
     * The push image switch: "1" turns it on, anything else off.
     */
    @Override
    public void setting(int option, String param) {
        if (option == 1073741835) {
            if (pushImageEnable()) {
                setPushImageStatus(TRUE.equals(param));
            }
            return;
        }
        super.setting(option, param);
    }

    protected boolean pushImageEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushImageSwitch();
    }

    protected void setPushImageStatus(boolean enable) {
        JSONObject object = addDeviceInfo(new JSONObject(), false);
        try {
            object.put("push_image", enable);
        } catch (JSONException ignored) {
        }
        AppWorkCore.getInstance().exec(100004, object.toString());
    }

    /**
     * Asks for the P2P answer (cmd_get_param without a path).
     */
    protected void getOldP2pDeviceInfo() {
        AppWorkCore.getInstance().exec(100005, addDeviceInfo(new JSONObject(), true).toString());
    }
}
