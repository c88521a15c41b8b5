/*
 * Adapts a DeviceItem to the player's device interface by supplying its identity, connection
 * credentials, stream and playback parameters. In the constructor, bit 0 of deviceSource chooses
 * the path. When that bit is clear, the connection fields are read from the JSON in attribute 2 by
 * parseData. When it is set, only the playback file type is chosen, based on whether attribute 7
 * is non-empty. The public setters store the playback time range, stream, time zone and VR flag,
 * which the hs* getters later report, and updateDeviceParams re-reads the JSON for devices whose
 * bit is clear.
 */
package com.fenlenia.lsplat.player;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.IotDevice;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIml implements HSDevice {

    private DeviceItem deviceItem;
    private int channel;
    private String account;
    private String password;
    private String ip;
    private int port;
    /**
     * Read only by hsPlayerStream, where it can add an offset to the stream value.
     */
    private boolean isPlayback = false;


    private int playbackFileType = 4;
    private int playStream = 1;
    private long playbackPlayTime = 0;
    private long playbackStartTime = 0;
    private long playbackEndTime = 0;
    /**
     * Integer.MAX_VALUE means no zone has been set, so hsPlaybackTimeZone falls back to the
     * device's default calendar.
     */
    private int playbackTimeZone = Integer.MAX_VALUE;

    private String name = "";

    private boolean isVrPlayer = false;

    /**
     * 区分实时播放还是回放
     */
    private int playType;

    public void setPlaybackPlayTime(long time) {
        this.playbackPlayTime = time;
    }

    public void setPlaybackStartTime(long time) {
        this.playbackStartTime = time;
    }

    public void setPlaybackEndTime(long time) {
        this.playbackEndTime = time;
    }

    public void setVrPlayer(boolean vrPlayer) {
        this.isVrPlayer = vrPlayer;
    }

    public void setPlayback(boolean playback) {
        isPlayback = playback;
    }

    public DeviceIml(DeviceItem deviceItem, int playType) {
        this.deviceItem = deviceItem;
        this.playType = playType;
        // parseData overwrites the 4 with the JSON value, or with 0 when the key is absent, so the
        // 4 survives only if parsing throws before that point.
        if ((deviceItem.deviceSource() & 1) == 0) {
            playbackFileType = 4;
            parseData();
        } else if (!TextUtils.isEmpty(this.deviceItem.queryDeviceAttr(7))) {
            playbackFileType = 0xFF;
        } else {
            playbackFileType = 2;
        }

    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    @Override
    public String deviceNickName() {
        String nickName;
        // The stored name is prepended only when bit 1 of the device type is set: name "Lobby"
        // with deviceName "Cam1" gives "Lobby,Cam1".
        if (!TextUtils.isEmpty(name) && (deviceItem.getDeviceType() & 0x2) > 0) {
            nickName = name  + "," + deviceItem.deviceName();
        } else {
            nickName = deviceItem.deviceName();
        }
        return nickName;
    }

    @Override
    public int hsPlayerDeviceType() {
        // The VR flag overrides the real device type with 9.
        if (isVrPlayer) return 9;
        return deviceItem.getDeviceType();
    }

    @Override
    public int hsPlayerDevicePlatform() {
        if ((deviceItem.deviceSource() & 1) != 0) {
            return 2;
        }
        return 1;
    }

    @Override
    public String hsPlayerDeviceSerialNumber() {
        // ip is assigned only in parseData, so devices with bit 0 of deviceSource set always
        // report their serial number here.
        return TextUtils.isEmpty(ip) ? deviceItem.getSerialNumber() : ip;
    }

    @Override
    public String hsPlayerDevicePlatformId() {
        return TextUtils.isEmpty(ip) ? deviceItem.getActionId() : ip;
    }

    @Override
    public int hsPlayerDeviceChannel() {
        return channel;
    }

    @Override
    public String hsPlayerDeviceAccount() {
        return account;
    }

    @Override
    public String hsPlayerDevicePassword() {
        return password;
    }

    @Override
    public String hsPlayerDeviceIP() {
        return ip;
    }

    @Override
    public int hsPlayerDevicePort() {
        return port;
    }

    @Override
    public int hsPlayerPlaybackFileType() {
        return getPlaybackFileType();
    }

    @Override
    public int hsPlayerStream() {
        int stream = playStream;
        int type = deviceItem.getDeviceType();
        // Playback on a type-1 device shifts the stream by 65536, so playStream 1 becomes 65537.
        if (isPlayback && type == 1) {
            stream = playStream + 65536;
        }
        return stream;
    }

    @Override
    public String hsPlayerDeviceNvrPlatformId() {
        if ((deviceItem.deviceSource() & 1) != 0) {
            // Looks up the cached IoT device by the serial number or ip from
            // hsPlayerDeviceSerialNumber, and falls back to the platform id when nothing is
            // cached.
            IotDevice iotDevice = AppWorkCore.getInstance().getDataCache().queryIotDevice(hsPlayerDeviceSerialNumber());
            if (iotDevice != null) return iotDevice.getActionId();
        }
        return hsPlayerDevicePlatformId();
    }

    @Override
    public long hsPlaybackPlayTime() {
        return playbackPlayTime;
    }

    @Override
    public long hsPlaybackStartTime() {
        return playbackStartTime;
    }

    @Override
    public int hsPlaybackTimeZone() {
        if (playbackTimeZone == Integer.MAX_VALUE) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // Both offsets are in milliseconds, and dividing by 1000 gives seconds: UTC+8 without
            // daylight time yields 28800.
            return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
        }
        return playbackTimeZone;
    }

    @Override
    public long hsPlaybackEndTime() {
        return playbackEndTime;
    }

    public int getPlaybackTimeZone() {
        return playbackTimeZone;
    }

    public void setPlaybackTimeZone(int playbackTimeZone) {
        this.playbackTimeZone = playbackTimeZone;
    }

    /**
     * 获取框架需要的文件播放类型
     */
    int getRealPlaybackFileType() {
        int type = getPlaybackFileType();
        // Devices with bit 0 of deviceSource set report stored type 4 as 8.
        if (type == 4 && (deviceItem.deviceSource() & 1) > 0) {
            return 8;
        }
        return type;
    }


    void setPlayerPlaybackFileType(int type) {
        newProtocol(type);
    }


    private void newProtocol(int type) {
        int returnType = type;
        // Maps an incoming code to the stored type, for example 3 to 0x40 and 7 to 0x800. Codes 0
        // and 8 depend on bit 0 of deviceSource, and any code outside 0–8 becomes 4.
        if (returnType == 0) {
            returnType = (deviceItem.deviceSource() & 1) > 0 ? 0xFF : 4;
        } else if (returnType == 1) {
            returnType = 1;
        } else if (returnType == 2) {
            returnType = 2;
        } else if (returnType == 3) {
            returnType = 0x40;
        } else if (returnType == 4) {
            returnType = 0x100;
        } else if (returnType == 5) {
            returnType = 0x200;
        } else if (returnType == 6) {
            returnType = 0x80;
        } else if (returnType == 7) {
            returnType = 0x800;
        } else if (returnType == 8) {
            returnType = (deviceItem.deviceSource() & 1) > 0 ? 4 : 8;
        } else {
            returnType = 4;
        }
        playbackFileType = returnType;
    }

    private int getPlaybackFileType() {
        return playbackFileType;
    }

    /**
     * 老逻辑，建议使用newProtocol(type)
     */
    private void setPlaybackFileType(int fileType) {
        // Types 1 and 17 accept only file types 1 or 4, and anything else becomes 4. For every
        // device, 3 is then turned into 4.
        boolean isIPC = isIPC();
        int type = fileType;
        if (isIPC) {
            if (fileType != 1 && fileType != 4) {
                type = 4;
            }
        }
        if (type == 3) {
            type = 4;
        }
        playbackFileType = type;
    }

    private boolean isIPC() {
        int deviceType = deviceItem.getDeviceType();
        return deviceType == 1 || deviceType == 17;
    }

    public void setPlayerPlayStream(int playStream) {
        this.playStream = playStream;
    }

    public void changePassword(String password) {
        this.password = password;
    }


    public void updateDeviceParams() {
        // A bit-set device has no JSON parameters, so its stored fields stay unchanged.
        if (deviceItem == null) return;
        if ((deviceItem.deviceSource() & 1) == 0) {
            parseData();
        }

    }

    public boolean hasCapability() {
        return !TextUtils.isEmpty(deviceItem.queryDeviceAttr(7));
    }

    public IDeviceConfig getDeviceConfig() {
        return deviceItem.getDeviceConfig();
    }

    void parseData() {
        // A JSONException is swallowed and leaves the fields set before the failing line. Absent
        // keys default to 0 or an empty string, except name, which is replaced only when present.
        String data = deviceItem.queryDeviceAttr(2);
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("name")) name = obj.optString("name");
            channel = obj.optInt("channel");
            account = obj.optString("account");
            password = obj.optString("password");
            ip = obj.optString("ip");
            port = obj.optInt("port");
            playbackFileType = obj.optInt("playbackFileType");
            // The stream is taken from the JSON only when playType is 2, and otherwise keeps its
            // current value.
            if (playType == 2) {
                playStream = obj.optInt("playbackStream");
            }
        } catch (JSONException ignored) {

        }
    }
}
