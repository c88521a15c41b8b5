package com.fenlenia.lsplat.work.data;

import org.json.JSONObject;

/**
 * A camera connected to an NVR channel, as the NVR lists it: channel, name, address, port and
 * protocol.
 */
public class NvrLocalChannelInfo {

    private int channel;
    private String channelName;
    private String ip;
    private int port;
    private String protocolType;

    public int getChannel() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public static NvrLocalChannelInfo parse(JSONObject object) {
        NvrLocalChannelInfo info = new NvrLocalChannelInfo();
        AppWorkCore.parseJsonValue(info, object);
        return info;
    }
}
