/*
 * Channel configuration for a device reached through the IoT platform. The constructor keeps the
 * serial number as iotId and passes empty credentials and address to the parent. The upgrade
 * command always reports state 6, and addDeviceInfo adds only iotId to the JSON it is given.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.DeviceCapability;

import org.json.JSONObject;

/**
 * 接入IOT平台的NVR通道设备
 */
public class NVRIotNewConfigInfo extends ChannelNewConfigInfo {

    private String iotId;
    private String version = "";

    public NVRIotNewConfigInfo(boolean isTrace, String serialNo, int chanelId, boolean isIpc, DeviceCapability capability) {
        super(isTrace, "", chanelId, "", "", "", 0, isIpc, capability);
        this.iotId = serialNo;
    }


    @Override
    public int isEnable(int cmd) {
        // device upgrade command
        if (cmd == 1073741841) {
            return 6;
        }
        return super.isEnable(cmd);
    }

    @Override
    protected JSONObject addDeviceInfo(JSONObject json, boolean isIot) {

        try {
            // The isIot argument is not consulted. A failure from put is swallowed, and the object
            // is returned without iotId.
            json.put("iotId", iotId);
        } catch (Exception e) {
        }
        return json;
    }
}
