/*
 * Opens the shared playback-by-time screen for one device channel, using values passed in the
 * intent. getIntentDateParams reads the extras after the parent class reads its own.
 * createDeviceIml then wraps them in a fixed DeviceItem that feeds the player's DeviceIml. Device
 * times pass through unchanged.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;

import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HSDevice;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BtvPlaybackTimeActivity extends PlaybackTimeActivity {

    private static final String DEVICE_ID_KEY = "device_id_k";
    private static final String CHANNEL_KEY = "ch_k";
    private static final String ACCOUNT_KEY = "account_k";
    private static final String PASSWORD_KEY = "password_k";
    private static final String CAPABILITY_KEY = "capability_k";
    private static final String DEVICE_TYPE_IPC = "dev_type_k";

    /**
     * The name and time range go under literal keys ("dev_nk", "start_tk", "end_tk") that this
     * class never reads itself; the base class's getIntentDateParams, called first, is where they
     * are consumed.
     */
    public static void start(Context context, String deviceId, int channel, String account,
                             String password, String capability, String deviceName, long startTime,
                             long endTime, boolean isSupportIpc) {
        Intent intent = new Intent(context, BtvPlaybackTimeActivity.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(CHANNEL_KEY, channel);
        intent.putExtra(ACCOUNT_KEY, account);
        intent.putExtra(PASSWORD_KEY, password);
        intent.putExtra("dev_nk", deviceName);
        intent.putExtra("start_tk", startTime);
        intent.putExtra("end_tk", endTime);
        intent.putExtra(CAPABILITY_KEY, capability);
        intent.putExtra(DEVICE_TYPE_IPC, isSupportIpc);
        context.startActivity(intent);
    }

    private String deviceId;
    private int channel;
    private String account;
    private String password;
    private String capability = "";
    private boolean isIpc = false;

    @Override
    public void getIntentDateParams(Intent intent) {
        super.getIntentDateParams(intent);
        deviceId = intent.getStringExtra(DEVICE_ID_KEY);
        channel = intent.getIntExtra(CHANNEL_KEY, 0);
        account = intent.getStringExtra(ACCOUNT_KEY);
        password = intent.getStringExtra(PASSWORD_KEY);
        capability = intent.getStringExtra(CAPABILITY_KEY);
        isIpc = intent.getBooleanExtra(DEVICE_TYPE_IPC, false);
        // A missing capability extra becomes an empty string, so queryDeviceAttr(7) never returns
        // null.
        if(capability == null) capability = "";
    }

    @Override
    public HSDevice createDeviceIml() {
        // Builds a DeviceItem from the intent fields alone. Its setters do nothing, and it has no
        // children or config, so the player sees only what the getters report.
        return new DeviceIml(new DeviceItem() {

            @Override
            public String groupId() {
                return "1";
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
            public void setDeviceNameAttr(String deviceName) {

            }

            @Override
            public int getDeviceType() {
                // The device type is 1 when the caller flagged an IPC and 3 otherwise.
                return isIpc ? 1 : 3;
            }

            @Override
            public void setDeviceGroupAttr(String groupId) {

            }

            @Override
            public String queryDeviceAttr(int type) {
                // Type 2 returns the connection and playback settings as JSON, with an empty ip
                // and port 0, so the device is addressed only by its id. Type 7 returns the
                // capability string, and any other type returns an empty string.
                if(type == 2) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("name", deviceName);
                        params.put("account", account);
                        params.put("password", password);
                        params.put("channel", channel);
                        params.put("ip", "");
                        params.put("port", 0);
                        params.put("playbackFileType", 4);
                        params.put("playbackStream", 0);
                        return params.toString();
                    } catch(JSONException exception) {
                        return "";
                    }
                } else if(type == 7) return capability;
                else return "";
            }

            @Override
            public String deviceTagMark() {
                // Tags the device by id and channel; for example id "A1" and channel 2 give
                // "A1_2".
                return deviceId + "_" + channel;
            }

            @Override
            public List<? extends DeviceItem> getChildList() {
                return null;
            }

            @Override
            public void settingAttr(int type, String settingParams) {

            }

            @Override
            public int deviceSource() {
                return 2;
            }

            @Override
            public IDeviceConfig getDeviceConfig() {
                return null;
            }
        }, 2);
    }

    /**
     * Times are returned unchanged, so no offset is applied between the app's clock and the
     * device's.
     */
    @Override
    public long getToDeviceTime(long timeInMillis) {
        return timeInMillis;
    }

}
