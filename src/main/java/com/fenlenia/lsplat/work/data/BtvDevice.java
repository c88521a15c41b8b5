/*
 * Builds account-bound devices from JSON with parse, which also registers the device and its
 * channels in the shared data cache. The device then answers the screens' attribute queries and
 * builds the config models used for play and settings. Each Channel is an inner instance that
 * reads the device id, account, password, group and capability from its parent at call time, so a
 * change to the parent shows in every channel. Config models are built lazily and kept in
 * transient fields. settingAttr clears them whenever the account or capability changes, so the
 * next getDeviceConfig rebuilds them with the new values.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.BVChannelConfigInfo;
import com.fenlenia.lsplat.work.data.model.BVNVRConfigInfo;
import com.fenlenia.lsplat.work.data.model.BVNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.DeviceCapability;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.NVRNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.nvr.NvrBVNewConfigInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device bound to the account (one entry of the 20006 device list). An NVR carries its channels
 * (channelList) as children; an IPC has none. The serial number is device_id, the tag mark of a
 * channel is "device_id_channel".
 */
public class BtvDevice extends DeviceItemIml {

    private static final long serialVersionUID = 6204811652930478213L;

    private String deviceId;
    private String deviceName;
    private String cateId;
    private String localUser;
    private String localPwd;
    private String deviceModel;
    private String firmwareVer;
    /**
     * Empty means no capability: capability() then returns null and getDeviceConfig falls back to
     * the older config models.
     */
    private String capability = "";
    private int deviceType;
    /**
     * parse keeps this bind source; parseLocal overwrites it with the local serial-number source.
     */
    private int source = BIND_DEVICE | BTV_DEVICE_SOURCE;
    private int deviceStatus;
    private int orderNum;
    private int replayDataRate;
    private int replayVideoType;
    private int canUseCloudStorage;
    private int useCloudStorage;
    private final List<Channel> channels = new ArrayList<>();
    /**
     * Not serialized and built on first use; settingAttr resets it to null to force a rebuild.
     */
    private transient IDeviceConfig deviceConfig;

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocalUser() {
        return localUser;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public int getOrderNum() {
        return orderNum;
    }

    /**
     * Returns null for null input or an entry without device_id. The device and each channel are
     * put into the data cache's tag-mark map.
     */
    public static BtvDevice parse(JSONObject jo) {
        if (jo == null || TextUtils.isEmpty(jo.optString("device_id"))) {
            return null;
        }
        BtvDevice device = new BtvDevice();
        device.deviceId = jo.optString("device_id");
        device.deviceName = jo.optString("device_name");
        device.cateId = jo.optString("cate_id");
        device.localUser = jo.optString("local_user");
        device.localPwd = jo.optString("local_pwd");
        device.deviceModel = jo.optString("device_model");
        device.firmwareVer = jo.optString("device_firmware_ver");
        device.deviceStatus = jo.optInt("device_status");
        // Prefers "order_num", then "sort", then 0. For example, {"sort":3} gives 3.
        device.orderNum = jo.optInt("order_num", jo.optInt("sort"));
        device.replayDataRate = jo.optInt("replay_data_rate");
        // An absent type gives 4. An absent data rate stays 0 and only becomes 1 when the play
        // parameters are built.
        device.replayVideoType = jo.optInt("replay_video_type", 4);
        device.canUseCloudStorage = jo.optInt("can_use_cloud_storage");
        device.useCloudStorage = jo.optInt("use_cloud_storage");
        // Takes an object or a string alike through toString. Null or JSON null leaves the empty
        // default.
        Object cap = jo.opt("capability");
        if (cap != null && cap != JSONObject.NULL) {
            device.capability = cap.toString();
        }
        // "channelList" wins, and "channels" is read only when it is absent.
        JSONArray list = jo.optJSONArray("channelList");
        if (list == null) {
            list = jo.optJSONArray("channels");
        }
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject cj = list.optJSONObject(i);
                // Skipped entries still advance i, so default numbers follow position. For
                // example, the third entry without "channel" becomes channel 3.
                if (cj == null) {
                    continue;
                }
                Channel channel = device.new Channel(cj.optInt("channel", i + 1));
                channel.channelName = cj.optString("channel_name");
                // Each channel value missing from the entry is inherited from the device's own
                // value.
                channel.replayDataRate = cj.optInt("replay_data_rate", device.replayDataRate);
                channel.replayVideoType = cj.optInt("replay_video_type", device.replayVideoType);
                channel.channelStatus = cj.optInt("channel_status", device.deviceStatus);
                device.channels.add(channel);
            }
        }
        // "device_type" when the server gives one; else more than one channel makes an NVR
        int type = jo.optInt("device_type");
        // A device_type of 0 or below counts as absent. For example, with no type, two channels
        // give NVR, while one or zero channels give IPC.
        device.deviceType = type > 0 ? type : (device.channels.size() > 1 ? DEVICE_TYPE_NVR : DEVICE_TYPE_IPC);
        // An IPC keeps no channels, even when the entry lists some, so only the device itself is
        // registered.
        if (device.deviceType == DEVICE_TYPE_IPC) {
            device.channels.clear();
        }
        // Registration happens inside parse, so every parsed entry reaches the cache, including
        // one that parseLocal then turns into a local device.
        AppWorkCore.getInstance().getDataCache().addDeviceToMap(device);
        for (Channel channel : device.channels) {
            AppWorkCore.getInstance().getDataCache().addDeviceToMap(channel);
        }
        return device;
    }

    /**
     * A device added by serial number and kept on the phone (sn_device_table): same data as a
     * bound one, in the local group "-1".
     */
    public static BtvDevice parseLocal(JSONObject jo) {
        BtvDevice device = parse(jo);
        if (device != null) {
            device.source = LOCAL_SN_DEVICE | BTV_DEVICE_SOURCE;
            // Channels read cateId from the device, so they land in the local group too.
            device.cateId = "-1";
        }
        return device;
    }

    @Override
    public String getSerialNumber() {
        return deviceId;
    }

    @Override
    public String getActionId() {
        return deviceId;
    }

    @Override
    public String deviceName() {
        return deviceName;
    }

    @Override
    public void setDeviceNameAttr(String name) {
        deviceName = name;
    }

    @Override
    public void setDeviceGroupAttr(String group) {
        cateId = group;
    }

    @Override
    public String groupId() {
        return cateId;
    }

    @Override
    public int deviceSource() {
        return source;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public String deviceTagMark() {
        return deviceId;
    }

    @Override
    public List<? extends DeviceItem> getChildList() {
        // An IPC answers null rather than an empty list. Every other type returns the list, even
        // when it is empty.
        return deviceType == DEVICE_TYPE_IPC ? null : channels;
    }

    /**
     * 1 channel number ("1" for the device), 2 play parameters, 3 online status, 5 cloud service in
     * use, 6 device account, 7 capability JSON ("" for a device without one), 9 "1" for a VR
     * (fisheye) camera, 10 cloud service can be bought. Others give "".
     */
    @Override
    public String queryDeviceAttr(int attributeType) {
        // The device answers as channel 1, with its own name, status and playback values.
        return queryAttr(attributeType, 1, deviceName, deviceStatus, replayDataRate, replayVideoType);
    }

    /**
     * Shared by the device and its channels: the channel-specific values come in as arguments,
     * while the account, capability and cloud flags always come from the device.
     */
    private String queryAttr(int attributeType, int channel, String name, int status, int dataRate, int videoType) {
        switch (attributeType) {
            case QUERY_DEVICE_DETAILS_ATTR:
                return String.valueOf(channel);
            case QUERY_PLAY_REQUIRED_ATTR:
                try {
                    JSONObject object = new JSONObject();
                    object.put("device_id", deviceId);
                    object.put("channel", channel);
                    object.put("account", localUser);
                    object.put("password", localPwd);
                    object.put("name", name);
                    object.put("playbackFileType", videoType);
                    // A data rate of 0 is sent as stream 1. For example, a device with no
                    // replay_data_rate plays back with playbackStream 1.
                    object.put("playbackStream", dataRate == 0 ? 1 : dataRate);
                    return object.toString();
                } catch (JSONException e) {
                    return "";
                }
            case QUERY_ONLINE_STATUS_ATTR:
                return String.valueOf(status);
            case QUERY_CLOUD_STATUS_ATTR:
                return String.valueOf(useCloudStorage);
            case QUERY_DEVICE_ACCOUNT_ATTR:
                return localUser;
            case QUERY_DEVICE_CAPABILITY_ATTR:
                return capability;
            case QUERY_CHECK_DEVICE_SUPPORT_PAY_CLOUD_ATTR:
                return String.valueOf(canUseCloudStorage);
            case QUERY_DEVICE_VR_ATTR:
                return deviceType == DEVICE_TYPE_IPC_VR ? "1" : "0";
            default:
                return "";
        }
    }

    /**
     * SETTING_ACCOUNT_DATA takes {"account","password"} (after a local account change); 7 stores
     * the capability JSON. The device config is built anew afterwards.
     */
    @Override
    public void settingAttr(int settingType, String settingValue) {
        // The base class handles the setting first; the branches below then update this device's
        // own fields.
        super.settingAttr(settingType, settingValue);
        if (settingType == SETTING_ACCOUNT_DATA) {
            try {
                JSONObject jo = new JSONObject(settingValue);
                if (jo.has("account")) {
                    localUser = jo.optString("account");
                }
                if (jo.has("password")) {
                    localPwd = jo.optString("password");
                }
                // Cached configs were built with the old user and password, so the device's config
                // and every channel's config are dropped.
                deviceConfig = null;
                for (Channel channel : channels) {
                    channel.channelConfig = null;
                }
            } catch (JSONException ignored) {
            }
        } else if (settingType == QUERY_DEVICE_CAPABILITY_ATTR) {
            // Null is stored as the empty string, which turns the device back to the older config
            // models.
            capability = settingValue == null ? "" : settingValue;
            deviceConfig = null;
            for (Channel channel : channels) {
                channel.channelConfig = null;
            }
        }
    }

    private DeviceCapability capability() {
        // The capability JSON is parsed anew on each call; a parse result of null also selects the
        // older models.
        return TextUtils.isEmpty(capability) ? null : DeviceCapability.parse(capability);
    }

    /**
     * A device with a capability gets the new config models, one without the older ones.
     */
    @Override
    public IDeviceConfig getDeviceConfig() {
        if (deviceConfig == null) {
            DeviceCapability cap = capability();
            // Only a value of exactly 1 counts as cloud-capable.
            boolean cloud = canUseCloudStorage == 1;
            // Plain and VR IPCs take this branch; every other type, NVR and XVR included, takes
            // the NVR branch.
            if (deviceType == DEVICE_TYPE_IPC || deviceType == DEVICE_TYPE_IPC_VR) {
                // When ipcConfig returns null, deviceConfig stays null and the next call tries the
                // reflection again.
                deviceConfig = cap != null
                        ? new BVNewConfigInfo(deviceId, 0, localUser, localPwd, "", 0, deviceType == DEVICE_TYPE_IPC_VR, cap)
                        : ipcConfig(cloud);
            } else {
                deviceConfig = cap != null
                        ? new NVRNewConfigInfo(deviceId, localUser, localPwd, "", 0, cloud, cap)
                        : new BVNVRConfigInfo(deviceId, localUser, localPwd, "", 0, cloud);
            }
        }
        return deviceConfig;
    }

    /**
     * BVIPCConfigInfo is package-private to the model package, so it is made by reflection (as
     * IotDevice makes its configs); null when that fails.
     */
    private IDeviceConfig ipcConfig(boolean cloud) {
        try {
            // The parameter types must match the constructor exactly; if they do not, the
            // exception path returns null.
            Constructor<?> constructor = Class.forName("com.fenlenia.lsplat.work.data.model.BVIPCConfigInfo")
                    .getDeclaredConstructor(String.class, String.class, String.class, String.class, int.class, boolean.class);
            constructor.setAccessible(true);
            return (IDeviceConfig) constructor.newInstance(deviceId, localUser, localPwd, "", 0, cloud);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One channel of an NVR; account and device fields are read from the NVR at call time.
     */
    class Channel extends DeviceItemIml {

        private static final long serialVersionUID = 2871044396502361558L;

        private final int channel;
        private String channelName;
        private int channelStatus;
        private int replayDataRate;
        private int replayVideoType;
        private transient IDeviceConfig channelConfig;

        Channel(int channel) {
            this.channel = channel;
        }

        @Override
        public String getSerialNumber() {
            return deviceId;
        }

        @Override
        public String getActionId() {
            return deviceId;
        }

        @Override
        public String deviceName() {
            // Without a channel name, the parent name and number are used. For example, device
            // "Door" gives "Door_2" for channel 2.
            return TextUtils.isEmpty(channelName) ? deviceName + "_" + channel : channelName;
        }

        @Override
        public void setDeviceNameAttr(String name) {
            channelName = name;
        }

        @Override
        public void setDeviceGroupAttr(String group) {
            // This writes the parent's cateId, so the device and all of its channels move to the
            // new group together.
            cateId = group;
        }

        @Override
        public String groupId() {
            return cateId;
        }

        @Override
        public int deviceSource() {
            return BtvDevice.this.deviceSource();
        }

        @Override
        public int getDeviceType() {
            // A channel of an XVR is an XVR_IPC; a channel of any other parent type is an NVR_IPC.
            return deviceType == DEVICE_TYPE_XVR ? DEVICE_TYPE_XVR_IPC : DEVICE_TYPE_NVR_IPC;
        }

        @Override
        public String deviceTagMark() {
            // Unique per channel, for example "ABC123_2", while the serial number and action id
            // stay the parent's.
            return deviceId + "_" + channel;
        }

        @Override
        public String queryDeviceAttr(int attributeType) {
            return queryAttr(attributeType, channel, deviceName(), channelStatus, replayDataRate, replayVideoType);
        }

        @Override
        public void settingAttr(int settingType, String settingValue) {
            // The parent clears its own config and every channel config for account and capability
            // changes. This channel's config is cleared for every setting type.
            BtvDevice.this.settingAttr(settingType, settingValue);
            channelConfig = null;
        }

        @Override
        public IDeviceConfig getDeviceConfig() {
            if (channelConfig == null) {
                DeviceCapability cap = capability();
                // The VR flag is always false for channels; with a capability the new NVR channel
                // model is used.
                channelConfig = cap != null
                        ? new NvrBVNewConfigInfo(deviceId, channel - 1, localUser, localPwd, "", 0, false, cap)
                        // the device counts its channels from 0, as the player addresses them
                        : new BVChannelConfigInfo(deviceId, channel - 1, localUser, localPwd, "", 0, canUseCloudStorage == 1);
            }
            return channelConfig;
        }

        @Override
        public List<? extends DeviceItem> getChildList() {
            // Channels are leaves of the device tree.
            return null;
        }
    }
}
