/*
 * Models one channel entry of a recording device: its link state, stream number, login name,
 * address, optional domain and the two RTSP stream addresses. The inherited parseJsonValue helper
 * fills the values. parse builds one instance from a JSON object, and parseList builds one
 * instance per element of the "channelList" array. Neither method returns null: missing input
 * gives a blank instance or an empty list.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain holder with one getter and setter per field and no validation, so each value is exactly
 * what the parser or caller stored.
 */
public class ChannelItemInfo extends BaseDeviceLocalInfo {
    private int channel;
    private int linkStatus;
    private boolean enable;
    private int channelType;
    private String protocolType;
    private int streamNo;
    private String username;
    private String ip;
    private int port;
    private boolean enableDomain;
    private String domain;
    private String rtspMainStreamUrl;
    private String rtspSubStreamUrl;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getLinkStatus() {
        return linkStatus;
    }

    public void setLinkStatus(int linkStatus) {
        this.linkStatus = linkStatus;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public int getStreamNo() {
        return streamNo;
    }

    public void setStreamNo(int streamNo) {
        this.streamNo = streamNo;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isEnableDomain() {
        return enableDomain;
    }

    public void setEnableDomain(boolean enableDomain) {
        this.enableDomain = enableDomain;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getRtspMainStreamUrl() {
        return rtspMainStreamUrl;
    }

    public void setRtspMainStreamUrl(String rtspMainStreamUrl) {
        this.rtspMainStreamUrl = rtspMainStreamUrl;
    }

    public String getRtspSubStreamUrl() {
        return rtspSubStreamUrl;
    }

    public void setRtspSubStreamUrl(String rtspSubStreamUrl) {
        this.rtspSubStreamUrl = rtspSubStreamUrl;
    }

    /**
     * Always returns a new instance. For null content the fill is skipped and every field keeps
     * its Java default (0, false or null), so a null check on the result cannot tell a missing
     * object from an empty one.
     */
    public static ChannelItemInfo parse(JSONObject content) {

        ChannelItemInfo info = new ChannelItemInfo();
        if (content != null) {
            parseJsonValue(info, content, null);
        }
        return info;
    }

    /**
     * Parses the entries of the "channelList" array.
     */
    public static List<ChannelItemInfo> parseList(JSONObject content) {
        List<ChannelItemInfo> infoList = new ArrayList<>();
        // A missing "channelList" key, or a value that is not an array, falls through to the empty
        // list.
        if (null != content && content.has("channelList")) {
            JSONArray array = content.optJSONArray("channelList");
            if (null != array) {
                for (int index = 0; index < array.length(); index++) {
                    // optJSONObject gives null for an element that is not an object, and parse
                    // turns that into a blank instance. The result therefore has one entry per
                    // array element, and list index i matches array index i.
                    infoList.add(ChannelItemInfo.parse(array.optJSONObject(index)));
                }
            }
        }
        return infoList;
    }

}
