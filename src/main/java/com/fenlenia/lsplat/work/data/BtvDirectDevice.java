/*
 * Holds one device reached directly by IP and port: its credentials, stored type and channel
 * count, plus one child item per channel for multi-channel devices. Its identity is "ip:port",
 * which serves as both serial number and action ID, and each channel appends "_n" to it. Integer
 * selectors drive attribute access: queryDeviceAttr returns credentials or a full record, and
 * settingAttr updates credentials (p 2) or the whole record (p 1), then persists through DBAction.
 * Channels are built lazily on the first getChildList call and are registered in the AppWorkCore
 * data cache.
 */
package com.fenlenia.lsplat.work.data;

import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*通过IP和端口直连的设备*/
public class BtvDirectDevice extends DeviceItemIml {

    /**
     * Stored type names. Only FISH and IPC count as type 1; every other value, including null,
     * counts as type 2.
     */
    public static final String DVR = "DVR";
    public static final String FISH = "FISH";
    public static final String HVR = "HVR";
    public static final String IPC = "IPC";
    public static final String NVR = "NVR";
    public static final String SN = "SN";
    public static final String XVR = "XVR";

    private static final long serialVersionUID = 932648670328221087L;

    private String deviceId;
    private String saveDeviceType;
    private String deviceName;
    private String ip;
    private String port;
    private String user;
    private String password;
    /**
     * Used only for type-2 devices, as the number of DirectChannel children.
     */
    private int channelNumber;
    private String time;
    /**
     * Final and rebuilt in place, so callers holding the list returned by getChildList see later
     * rebuilds.
     */
    private final List<DeviceItem> channels = new ArrayList<>();

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSaveDeviceType() {
        return saveDeviceType;
    }

    public void setSaveDeviceType(String saveDeviceType) {
        this.saveDeviceType = saveDeviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String getSerialNumber() {
        // Serial number and action ID both derive from ip and port, so editing either field
        // changes the device's identity.
        return deviceTagMark();
    }

    @Override
    public String getActionId() {
        return deviceTagMark();
    }
    @Override
    public String deviceName() {
        return deviceName;
    }

    @Override
    public int getDeviceType() {
        if(FISH.equals(saveDeviceType) ||
                IPC.equals(saveDeviceType)) {
            return 1;
        }
        return 2;
    }
    @Override
    public String queryDeviceAttr(int p) {
        // Selectors: 6 returns the user; 1 and 3 return "1"; 2 returns playback connection JSON; 4
        // returns the full record; anything else returns "".
        if(p == 6) {
            return user;
        }else if (p == 1) {
            return "1";
        }else if(p == 2) {
            // At device level the playback request always targets channel 1; each DirectChannel
            // builds the same JSON with its own number and a name.
            JSONObject object = new JSONObject();
            try {
                object.put("channel",1);
                object.put("account",user);
                object.put("password",password);
                object.put("ip",ip);
                object.put("port",port);
                object.put("playbackFileType",4);
                object.put("playbackStream",1);
                return object.toString();
            }catch (JSONException e) {
            }
            return "";
        }else if(p== 3) {
            return "1";
        }else if(p == 4) {
            try {
                JSONObject jsonObject = new JSONObject();
                // These keys match the ones settingAttr reads for p 1, so this output can be
                // passed back as settingAttr(1, ...) content.
                jsonObject.put("deviceId", getDeviceId());
                jsonObject.put("saveDeviceType", getSaveDeviceType());
                jsonObject.put("deviceName", getDeviceName());
                jsonObject.put("account", getUser());
                jsonObject.put("password", getPassword());
                jsonObject.put("ip", getIp());
                jsonObject.put("port", getPort());
                jsonObject.put("channelNumber", getChannelNumber());
                return jsonObject.toString();
            }catch (Exception e) {
            }
            return "";
        }
        return "";
    }

    @Override
    public List<? extends DeviceItem> getChildList() {
        // Builds channels on first use only. For a type-1 device, or a channel count of 0, the
        // list stays empty and this check repeats on every call.
        if(channels.size()==0) {
            createChannel();
        }
        return channels;
    }

    @Override
    public String deviceTagMark() {
        // With unset fields this yields "null:null".
        return ip + ":" + port;
    }
    @Override
    public void setDeviceNameAttr(String name) {
        deviceName = name;
    }
    @Override
    public int deviceSource() {
        return 6;
    }
    @Override
    public String groupId() {
        return "-1";
    }
    @Override
    public void setDeviceGroupAttr(String groupId) {
        //直连设备不支持修改分组
    }

    @Override
    public void settingAttr(int p, String content) {
        super.settingAttr(p, content);
        // Credential update: only the keys present change, e.g. {"password":"x"} leaves the
        // account as it was.
        if(p == 2) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if(jsonObject.has("account")) {
                    user = jsonObject.optString("account");
                }
                if(jsonObject.has("password")) {
                    password = jsonObject.optString("password");
                }
                // The database write is queued on AppCoreIml rather than run inline, and it finds
                // the row by the current ip and port.
                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        //CHANGE USER PASSWORD, UPDATE
                        DBAction.getInstance().updateDirectDevice(getIp(), getPort(), user, password);
                    }
                },1);
            }catch (JSONException e) {
            }

        }else if(p == 1) {
            try {
                // The stored row is keyed by ip and port, so it is deleted before those fields
                // change and reinserted under the new values. If content is not valid JSON, no
                // delete runs and the insert is skipped.
                JSONObject jsonObject = new JSONObject(content);
                DBAction.getInstance().deleteDirectDevice(ip, port);
                if(jsonObject.has("deviceId")) {
                    deviceId = jsonObject.optString("deviceId");
                }
                if(jsonObject.has("saveDeviceType")) {
                    saveDeviceType = jsonObject.optString("saveDeviceType");
                }
                if(jsonObject.has("deviceName")) {
                    deviceName = jsonObject.optString("deviceName");
                }
                if(jsonObject.has("account")) {
                    user = jsonObject.optString("account");
                }
                if(jsonObject.has("password")) {
                    password = jsonObject.optString("password");
                }
                if(jsonObject.has("ip")) {
                    ip = jsonObject.optString("ip");
                }
                if(jsonObject.has("port")) {
                    port = jsonObject.optString("port");
                }
                if(jsonObject.has("channelNumber")) {
                    // Channels are rebuilt when the count changes or the device is not type 2, and existing objects keep
                    // their position. For example, going from 2 to 4 keeps channels 1 and 2 and
                    // adds 3 and 4, while going from 4 to 2 keeps 1 and 2.
                    int _channelNumber = channelNumber;
                    channelNumber = jsonObject.optInt("channelNumber");
                    if(_channelNumber != channelNumber || getDeviceType() != 2) {
                        List<DeviceItem> data = new ArrayList<>();
                        data.addAll(channels);
                        channels.clear();
                        // If the type is now 1, no channels are added and the list stays empty.
                        if(getDeviceType() == 2) {
                            for(int i=1;i<=channelNumber;i++) {
                                // channel i is stored at index i - 1
                                if(i - 1 < data.size() && data.get(i - 1) != null) {
                                    channels.add(data.get(i - 1));
                                }else {
                                    DirectChannel channel = new DirectChannel(i);
                                    channels.add(channel);
                                    // Registered in the data cache the same way createChannel does
                                    // it.
                                    AppWorkCore.getInstance().getDataCache().addDeviceToMap(channel);
                                }
                            }
                        }
                    }
                }
                // Reinserts the full current record even when no key changed, replacing the row
                // deleted above.
                DBAction.getInstance().insertDirectDevice(this);
            }catch (Exception e) {
            }
        }
    }

    /**
     * Appends without clearing, so it relies on the empty list that getChildList checks for.
     */
    public void createChannel() {
        if(getDeviceType() == 2) {
            for(int i=1;i<=channelNumber;i++) {
                DirectChannel channel = new DirectChannel(i);
                channels.add(channel);
                AppWorkCore.getInstance().getDataCache().addDeviceToMap(channel);
            }
        }
    }
    /**
     * Inner, non-static class: it reads the outer device's fields on each call, so a credential or
     * address change shows up in every channel at once.
     */
    class DirectChannel extends DeviceItemIml {

        private static final long serialVersionUID = 3006707232528770114L;
        /**
         * 1-based channel number, matching its position plus one in the outer list.
         */
        private int channel;
        DirectChannel(int channel) {
            this.channel = channel;
        }
        @Override
        public String getSerialNumber() {
            return deviceTagMark();
        }

        @Override
        public String getActionId() {
            return deviceTagMark();
        }
        @Override
        public String deviceName() {
            // For example, a device named "Hall" gives channel names "Hall_1", "Hall_2".
            return BtvDirectDevice.this.deviceName + "_" + channel;
        }
        @Override
        public void setDeviceNameAttr(String name) {

        }
        @Override
        public int getDeviceType() {
            // Type 3 marks a channel of a direct device.
            return 3;
        }
        @Override
        public String queryDeviceAttr(int p) {
            if(p == 6) {
                return BtvDirectDevice.this.user;
            }else if (p == 1) {
                // Unlike the parent device, selector 1 returns "" for a channel.
                return "";
            }else if(p == 2) {
                JSONObject object = new JSONObject();
                try {
                    object.put("channel",channel);
                    object.put("account",BtvDirectDevice.this.user);
                    object.put("password",BtvDirectDevice.this.password);
                    object.put("ip",BtvDirectDevice.this.ip);
                    object.put("port",BtvDirectDevice.this.port);
                    object.put("playbackFileType",4);
                    object.put("playbackStream",1);
                    // The name is the parent device's name, not the channel's "_n" name.
                    object.put("name",BtvDirectDevice.this.deviceName());
                    return object.toString();
                }catch (JSONException e) {
                }
                return "";
            }else if(p== 3) {
                return "1";
            }
            return "";
        }
        @Override
        public void settingAttr(int p, String content) {
            super.settingAttr(p, content);
            if(p == 2) {
                // A credential change made through any channel is applied to the parent, which
                // updates every channel and the stored row. Other selectors reach only the base
                // class.
                BtvDirectDevice.this.settingAttr(p, content);
            }
        }
        @Override
        public int deviceSource() {
            return 6;
        }
        @Override
        public String groupId() {
            return "-1";
        }
        @Override
        public void setDeviceGroupAttr(String groupId) {

        }
        @Override
        public String deviceTagMark() {
            // For example, channel 2 of "ip:port" has the tag "ip:port_2".
            return BtvDirectDevice.this.deviceTagMark() + "_" + channel;
        }

        @Override
        public List<? extends DeviceItem> getChildList() {
            // Returns null rather than an empty list.
            return null;
        }
    }
}
