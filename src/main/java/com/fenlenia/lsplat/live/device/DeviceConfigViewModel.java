/*
 * Holds the state of one device's settings screen: config replies, the result of setting changes,
 * reboot results, audio uploads, and the IoT firmware upgrade flow. Each request method builds a
 * JSON object and passes it to AppCoreIml.exec. Each live data reacts only when onResponse gets
 * the cmd value it checks, and turns the reply into a simple value for observers. The upgrade flow
 * runs in order: toIotUpgrade stores the device id, a successful confirm reply starts the progress
 * queries, and each progress reply posts the next query until a final status, a parse error or too
 * many failed replies ends it. currentUpgradeIotId and queryUpgradeProcessSize are the state this
 * loop shares.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceConfigViewModel extends BaseViewModel {

    /**
     * These tags go to exec as its third argument and are compared with cmd in the live data
     * below, so each reply is handled only by the live data that checks its tag.
     */
    private final static int OWN_UPLOAD_AUDIO_FILE = 498;

    private final static int IOT_REQUEST_DEVICE_OTA_STATUS_INFO = 504;
    private final static int IOT_REQUEST_TO_SURE_UPGRADE = 439;
    private final static int IOT_REQUEST_IOT_UPGRADE_PROCESS = 741;
    private final static int IOT_REQUEST_DEVICE_FIRMWARE = 342;

    /**
     * These are bit flags that configSettingLiveData ORs with SET_SUCCESS: 1|4 = 5 means observers
     * should reload the config, and 1|8 = 9 means the reply was already sent to
     * configInfoLiveData. SET_ERROR (2) is always sent alone.
     */
    public final static int DONT_SHOULD_REFRESH = 8;
    public static final int SHOULD_REFRESH = 4;

    public static final int SET_ERROR = 2;
    public static final int SET_SUCCESS = 1;

    private String deviceMark = "";

    /**
     * This is the device whose upgrade is being followed. Each poll reads it again when it runs,
     * so setting it to "" ends the loop, because queryIotUpgradeProcess returns without a request
     * for an empty id.
     */
    private String currentUpgradeIotId = "";
    /**
     * This counts failed progress replies in a row. toIotUpgrade and every successful progress
     * reply set it back to zero.
     */
    private int queryUpgradeProcessSize = 0;

    private IDeviceConfig deviceConfig;

    /**
     * Emits the raw reply on success and "" on failure. configSettingLiveData also writes
     * set_param replies here, so one reply can update both live data.
     */
    private final BaseLiveData<String> configInfoLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            if (cmd == 100005) {
                KLog.d("debug configInfoLiveData code = %d , data = %s",code,msg);
                if (code == 0) {
                    setValue(msg);
                } else {
                    setValue("");
                }
            }
        }
    };

    private final BaseLiveData<Integer> configSettingLiveData = new BaseLiveData<Integer>() {

        /**
         * Emits SET_ERROR, or SET_SUCCESS combined with a refresh flag.
         */
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            if (cmd == 100004) {
                // This is the default for a JSON reply that matches none of the branches below,
                // giving 1|4 = 5 when code is 0.
                int result = SET_SUCCESS | SHOULD_REFRESH;
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // A restart reply goes only to deviceRebootLiveData and returns early, so
                    // observers of this live data get no value for it.
                    if (jsonObject.has("restart") && jsonObject.optBoolean("restart")) {
                        deviceRebootLiveData.setValue(jsonObject.optBoolean("restart"));
                        return;
                    }

                    if (jsonObject.has("httpSDKParam")) {
                        JSONObject httpSDKParam = jsonObject.optJSONObject("httpSDKParam");
                        // A null httpSDKParam returns with no value at all. A non-null one always
                        // reaches the code check below, even when its url is not the reboot path.
                        if (httpSDKParam == null) {
                            return;
                        }

                        if (TextUtils.equals(httpSDKParam.optString("url"), "/api/system/reboot")) {
                            deviceRebootLiveData.setValue(httpSDKParam.optInt("code") == 0);
                        }
                    } else if (jsonObject.has("responseCode") && jsonObject.has("type") && jsonObject.has("device_id") && code == 0) {
                        // A push_time_subscript change asks observers for a full refresh (5)
                        // instead of reusing the reply.
                        if (TextUtils.equals(jsonObject.optString("type"), "set_param") && msg.contains("push_time_subscript")) {
                            setValue(SET_SUCCESS | SHOULD_REFRESH);
                            return;
                        }
                        // Other set_param replies already hold the new config, so they go to
                        // configInfoLiveData and the result is 1|8 = 9, with no refresh.
                        configInfoLiveData.setValue(msg);
                        setValue(SET_SUCCESS | DONT_SHOULD_REFRESH);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (code != 0) {
                    setValue(SET_ERROR);
                } else {
                    setValue(result);
                }
            }
        }
    };

    private final BaseLiveData<String> uploadAudioLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            // The reply counts as a success only when code is 0 and data has a non-empty host and
            // url. The value is then their plain join, so host "h" and url "/a" give "h/a". Any
            // other case gives "".
            if (cmd == OWN_UPLOAD_AUDIO_FILE) {
                boolean success = false;
                if (code == 0) {
                    try {
                        JSONObject jobj = new JSONObject(msg);
                        // When "data" is missing, optJSONObject gives null, and the next call
                        // throws inside the try. That case ends as "".
                        JSONObject jsonObject = jobj.optJSONObject("data");
                        String host = jsonObject.optString("host");
                        String url = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(url)) {
                            success = true;
                            setValue(host + url);
                        }
                    } catch (Exception ignore) {

                    }
                }
                if (!success) {
                    setValue("");
                }
            }
        }
    };

    /**
     * On failure this emits null, while iotFirmware emits "", so observers of each must check for
     * their own empty value.
     */
    public final BaseLiveData<String> iotDeviceOtaInfo = new BaseLiveData<String>() {
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            if (cmd == IOT_REQUEST_DEVICE_OTA_STATUS_INFO) {
                KLog.d("debug upgrade response = " + msg);
                if (code == 0) {
                    setValue(msg);
                } else {
                    setValue(null);
                }
            }
        }
    };

    public final BaseLiveData<String> iotFirmware = new BaseLiveData<String>() {
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            if (cmd == IOT_REQUEST_DEVICE_FIRMWARE) {
                if (code == 0) {
                    setValue(msg);
                } else {
                    setValue("");
                }
            }
        }
    };

    public final BaseLiveData<Boolean> upgradeCompleteLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            // A successful confirm reply starts the progress loop for the id that toIotUpgrade
            // stored. A failed one clears that id and reports the upgrade as not complete.
            if (cmd == IOT_REQUEST_TO_SURE_UPGRADE) {
                if (code == 0) {
                    queryIotUpgradeProcess(currentUpgradeIotId);
                } else {
                    currentUpgradeIotId = "";
                    setValue(false);
                }
            }
        }
    };


    public final BaseLiveData<Integer> upgradeProcessLiveData = new BaseLiveData<Integer>() {
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            if (cmd == IOT_REQUEST_IOT_UPGRADE_PROCESS) {
                if (code == 0) {
                    // A good reply resets the failure counter, so the limit below counts only
                    // failures in a row.
                    queryUpgradeProcessSize = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // The status may be wrapped in a "data" object or sit at the top level, so
                        // both shapes are read the same way.
                        if (jsonObject.has("data")) {
                            jsonObject = jsonObject.optJSONObject("data");
                        }
                        String status = jsonObject.optString("status");
                        int step = jsonObject.optInt("step");

                        KLog.d("update progress==> " + step);

                        // A negative step is treated like FAILED: progress -1, complete false, and
                        // no further polling.
                        if (TextUtils.equals(status, "FAILED") || step < 0) {
                            upgradeProcessLiveData.setValue(-1);
                            upgradeCompleteLiveData.setValue(false);
                            return;
                        }

                        // While the status is in progress, the step is emitted and a task is
                        // posted that sleeps 500 ms and then queries again. This repeats until
                        // another status arrives.
                        if (TextUtils.equals(status, "UPGRADING") || TextUtils.equals(status, "TO_BE_UPGRADED")) {
                            KLog.d("update progress==> set = " + step);
                            upgradeProcessLiveData.setValue(step);
                            AppCoreIml.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    queryIotUpgradeProcess(currentUpgradeIotId);
                                }
                            }, 1);

                        } else if (TextUtils.equals(status, "SUCCEEDED")) {
                            // On success, progress is forced to 100 whatever step the reply held.
                            upgradeProcessLiveData.setValue(100);
                            upgradeCompleteLiveData.setValue(true);
                        } else {
                            // An unknown status emits the step but posts no further query, so the
                            // loop stops silently.
                            upgradeProcessLiveData.setValue(step);
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed ends the upgrade as failed.
                        upgradeProcessLiveData.setValue(-1);
                        upgradeCompleteLiveData.setValue(false);
                    }

                } else {
                    // Error replies are retried every 500 ms. Once 101 come in a row (the counter
                    // goes above 100), the loop stops and reports failure.
                    queryUpgradeProcessSize++;
                    if (queryUpgradeProcessSize > 100) {
                        upgradeCompleteLiveData.setValue(false);
                        upgradeProcessLiveData.setValue(-1);
                        return;
                    }
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            queryIotUpgradeProcess(currentUpgradeIotId);
                        }
                    }, 1);
                }
            }
        }
    };

    private final MutableLiveData<Boolean> deviceRebootLiveData = new MutableLiveData<>();

    /**
     * Cleanup runs only when none of the three config live data has observers. It then clears the
     * upgrade id, which stops any pending poll, and calls deleteDeviceConfigViewModel on the
     * factory.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        if (!configInfoLiveData.hasObservers() &&
                !configSettingLiveData.hasObservers() &&
                !deviceRebootLiveData.hasObservers()) {
            currentUpgradeIotId = "";
            CustomViewModelFactory.getInstance().deleteDeviceConfigViewModel();
        }
    }

    public LiveData<Boolean> getUpgradeCompleteLiveData() {
        return upgradeCompleteLiveData;
    }

    public LiveData<Integer> getUpgradeProcessLiveData() {
        return upgradeProcessLiveData;
    }

    public LiveData<String> getIotFirmware() {
        return iotFirmware;
    }


    public LiveData<String> getIotDeviceOtaInfo() {
        return iotDeviceOtaInfo;
    }


    public LiveData<String> getUploadAudioLiveData() {
        return uploadAudioLiveData;
    }

    public LiveData<String> getConfigInfoLiveData() {
        return configInfoLiveData;
    }

    /**
     * This returns the writable BaseLiveData type, so callers can set or forward values directly.
     */
    public BaseLiveData<Integer> getConfigSettingLiveData() {
        return configSettingLiveData;
    }

    public MutableLiveData<Boolean> getDeviceRebootLiveData() {
        return deviceRebootLiveData;
    }

    public IDeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(IDeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    public String getDeviceMark() {
        return deviceMark;
    }

    public void setDeviceMark(String deviceMark) {
        this.deviceMark = deviceMark;
    }

    /**
     * The reply comes back tagged OWN_UPLOAD_AUDIO_FILE and ends in uploadAudioLiveData. If
     * building the JSON throws, nothing is sent and no value is emitted.
     */
    public void uploadAudioFile(String filePath) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", "https://statics.vendor.example/common/image/upload-file");
            jsonObject.put("upload", true);
            jsonObject.put("path", filePath);
            jsonObject.put("uploadKey", "Filedata");
            AppCoreIml.getInstance().exec(20003, jsonObject.toString(), OWN_UPLOAD_AUDIO_FILE);
        } catch (Exception ignore) {

        }
    }

    /**
     * All IoT queries use exec command 30001 with an iotId, an API path and an API version. Only
     * the tag decides which live data takes the reply.
     */
    public void queryIotOtaStatus(String iotId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iotId", iotId);
            jsonObject.put("url", "/thing/ota/info/progress/getByUser");
            jsonObject.put("version", "1.0.2");
            AppCoreIml.getInstance().exec(30001, jsonObject.toString(), IOT_REQUEST_DEVICE_OTA_STATUS_INFO);
        } catch (Exception ignore) {

        }
    }

    public void queryIotUpgradeFirmware(String iotId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iotId", iotId);
            jsonObject.put("url", "/living/ota/firmware/file/get");
            jsonObject.put("version", "1.0.0");
            AppCoreIml.getInstance().exec(30001, jsonObject.toString(), IOT_REQUEST_DEVICE_FIRMWARE);
        } catch (Exception ignore) {

        }
    }

    /**
     * The id is stored and the counter reset before the request goes out, so the confirm reply and
     * the later polls use this device. The id goes inside a one-element devices array.
     */
    public void toIotUpgrade(String iotId) {
        try {
            currentUpgradeIotId = iotId;
            queryUpgradeProcessSize = 0;
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject params = new JSONObject();
            params.put("iotId", iotId);
            jsonArray.put(params);
            jsonObject.put("devices", jsonArray);
            jsonObject.put("url", "/living/ota/confirm");
            jsonObject.put("version", "1.0.0");
            AppCoreIml.getInstance().exec(30001, jsonObject.toString(), IOT_REQUEST_TO_SURE_UPGRADE);
        } catch (Exception ignore) {
            // A request that could not be built leaves no id behind, so no later poll can start
            // for it.
            currentUpgradeIotId = "";
        }
    }

    public void queryIotUpgradeProcess(String iotId) {
        // A null or empty id sends nothing. This is how clearing currentUpgradeIotId ends the
        // polling loop.
        if (TextUtils.isEmpty(iotId)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iotId", iotId);
            jsonObject.put("url", "/living/ota/progress/get");
            jsonObject.put("version", "1.0.0");
            AppCoreIml.getInstance().exec(30001, jsonObject.toString(), IOT_REQUEST_IOT_UPGRADE_PROCESS);
        } catch (Exception ignore) {

        }
    }
}
