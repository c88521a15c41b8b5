/*
 * Saves and deletes two kinds of device records, those addressed by ip and port and those
 * addressed by serial number, and reports each outcome through a LiveData. Database and
 * native-session work runs in Runnables handed to AppCoreIml.post, while the delete methods first
 * remove in-memory cache entries on the caller's thread. A serial-number save is a chain:
 * saveSNDevice stores sn, name, account and password in fields. testDevicePassword then checks the
 * credentials through PlatformManager, and unless they are rejected it issues request 20031. The
 * reply to that request arrives in saveSNDeviceLiveData.onResponse and is stored. Because those
 * four fields are shared, a second saveSNDevice call before the first reply overwrites what the
 * first one will store.
 */
package com.fenlenia.lsplat.live.device;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectDeviceViewModel extends BaseViewModel {

    /**
     * In the shown code both of these result streams only ever receive true, posted from the
     * background task once the database call returns.
     */
    private MutableLiveData<Boolean> saveDirectDeviceResultLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> deleteDirectDeviceResultLiveData = new MutableLiveData<>();

    /**
     * Pending serial-number save: written by saveSNDevice and read later by the password-test
     * callbacks and by onResponse, which run after the call has returned.
     */
    private String sn;
    private String name;
    private String account;
    private String password;
    /**
     * Receives the reply to request 20031 and carries the save result: true once the merged record
     * is inserted, false on a non-zero code or an unparsable reply.
     */
    private BaseLiveData<Boolean> saveSNDeviceLiveData  = new BaseLiveData<Boolean>(){

        @Override
        public void onResponse(int type, int code, String data) {
            super.onResponse(type, code, data);
            // Only replies of type 20031 are handled here; any other type goes to the base class
            // alone.
            if (type == 20031) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                        String id = jsonObject.optString("device_id");
                        // A reply for a device other than the pending sn is ignored and posts
                        // nothing, so observers get no result for it.
                        if (TextUtils.equals(sn,id)) {
                            // The locally entered name and credentials are added to the server's
                            // data object before it is stored, so the stored record carries both.
                            jsonObject.put("device_name",name);
                            jsonObject.put("local_user",account);
                            jsonObject.put("local_pwd",password);
                            AppCoreIml.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    DBAction.getInstance().insertSNDevice(jsonObject.toString());
                                    postValue(true);
                                    // Within the task, sessions keyed by the serial number are
                                    // dropped only after the insert and the result post.
                                    NativeMediaPlayer.JniDeleteDevSession(sn);
                                    NativeMediaPlayer.JniDeleteDevLocalSession(sn);
                                }
                            }, 1);
                        }
                    } catch (JSONException e) {
                        // Failures use setValue, which delivers at once on the calling thread,
                        // while success is posted from the background task.
                        setValue(false);
                    }
                } else {
                    setValue(false);
                }
            }
        }
    };
    private MutableLiveData<Boolean> deleteSNDeviceResultLiveData = new MutableLiveData<>();

    public LiveData<Boolean> getSaveDirectDeviceResultLiveData() {
        return saveDirectDeviceResultLiveData;
    }

    public LiveData<Boolean> getDeleteDirectDeviceResultLiveData() {
        return deleteDirectDeviceResultLiveData;
    }

    public LiveData<Boolean> getSaveSNDeviceLiveData () {
        return saveSNDeviceLiveData;
    }

    public LiveData<Boolean> getDeleteSNDeviceResultLiveData () {
        return deleteSNDeviceResultLiveData;
    }

    /**
     * data is the device JSON. The same string is stored whether or not its ip, port and
     * channelNumber could be read, because a parse failure is swallowed before the insert or
     * update. A null deviceItem means a new row; otherwise the existing item is updated through
     * settingAttr.
     */
    public void save(final DeviceItem deviceItem, final String data) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String ip = jsonObject.optString("ip");
                    String port = jsonObject.optString("port");
                    int channelNumber = jsonObject.optInt("channelNumber",1);
                    // Native sessions are keyed as ip:port; both the local and the remote session
                    // for that key are deleted before the record is saved.
                    NativeMediaPlayer.JniDeleteDevLocalSession(ip+":"+port);
                    NativeMediaPlayer.JniDeleteDevSession(ip+":"+port);
                    // Multi-channel devices also have per-channel keys. With channelNumber 4 the
                    // loop clears ip:port_0 through ip:port_4, which is five keys. A missing
                    // channelNumber defaults to 1 and skips the loop.
                    if (channelNumber > 1 ) {
                        for (int i=0; i<=channelNumber; i++) {
                            NativeMediaPlayer.JniDeleteDevLocalSession(ip+":"+port+"_"+i);
                            NativeMediaPlayer.JniDeleteDevSession(ip+":"+port+"_"+i);
                        }
                    }
                } catch (Exception e) {}
                if (deviceItem == null) {
                    DBAction.getInstance().insertDirectDevice(data);
                } else {
                    deviceItem.settingAttr(1,data);
                }
                saveDirectDeviceResultLiveData.postValue(true);
            }
        }, 1);
    }

    /**
     * The device is looked up and removed from the in-memory cache on the caller's thread,
     * children before the parent, so the cache drops it before the posted database work runs. If
     * no cached item matches ip:port, only the direct-device row is deleted and true is still
     * posted.
     */
    public void delete(final String ip, final String port) {
        final DeviceItem deviceItem = AppWorkCore.getInstance().getDataCache().queryDeviceByMark(ip+":"+ port);
        if (deviceItem != null) {
            if (deviceItem.getChildList() != null) {
                for (DeviceItem item : deviceItem.getChildList()) {
                    if (item != null) {
                        AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(item.deviceTagMark());
                    }
                }
            }
            AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(deviceItem.deviceTagMark());
        }
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // deviceItem was captured before the cache removal, so its child list is still
                // available here to clear each play-list entry.
                if (deviceItem != null) {
                    if (deviceItem.getChildList() != null) {
                        for (DeviceItem item : deviceItem.getChildList()) {
                            if (item != null) {
                                DBAction.getInstance().deleteItemPlayList(item.deviceTagMark());
                            }
                        }
                    }
                    DBAction.getInstance().deleteItemPlayList(deviceItem.deviceTagMark());
                }
                DBAction.getInstance().deleteDirectDevice(ip, port);
                deleteDirectDeviceResultLiveData.postValue(true);
            }
        }, 1);
    }

    /**
     * Only records the pending values and starts the password test; the result arrives later on
     * getSaveSNDeviceLiveData.
     */
    public void saveSNDevice(String sn, String name, String account, String password) {
        this.sn = sn;
        this.name = name;
        this.account = account;
        this.password = password;
        testDevicePassword(sn, account, password,name);
    }

    /**
     * Uses the same two-phase order as delete: cache entries go first on the caller's thread, then
     * the posted task removes the serial-number row and the play-list entries of the device and
     * its children. The posted task reads deviceItem unguarded, so callers pass a non-null item.
     */
    public void deleteSnDevice(final DeviceItem deviceItem) {
        if (deviceItem != null) {
            if (deviceItem.getChildList() != null) {
                for (DeviceItem item : deviceItem.getChildList()) {
                    if (item != null) {
                        AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(item.deviceTagMark());
                    }
                }
            }
            AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(deviceItem.deviceTagMark());
        }
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DBAction.getInstance().deleteSNDevice(deviceItem.getSerialNumber());
                if (deviceItem.getChildList() != null) {
                    for (DeviceItem item : deviceItem.getChildList()) {
                        if (item != null) {
                            DBAction.getInstance().deleteItemPlayList(item.deviceTagMark());
                        }
                    }
                }
                DBAction.getInstance().deleteItemPlayList(deviceItem.deviceTagMark());
                deleteSNDeviceResultLiveData.postValue(true);
            }
        }, 1);
    }

    /**
     * Probes the device by requesting live video on channel 0 with stream type -1 and the given
     * credentials. Codes 402, 701 and 702 count as rejected credentials, whether they come in a
     * successful response or are passed to error; false is then posted and a toast shown. Any
     * other outcome, including a null response, goes on to send request 20031 for the pending sn.
     */
    private void testDevicePassword(String sn,String account, String password,String deviceName) {
        final String deviceId = sn;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd","cmd_play_live_video");
            jsonObject.put("device_id",sn);
            jsonObject.put("smart_play",false);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0);
            jsonObject.put("channels",jsonArray);

            jsonObject.put("dev_username",account);
            jsonObject.put("dev_passwd",password);
            JSONArray streamTypeArray = new JSONArray();
            streamTypeArray.put(-1);
            jsonObject.put("stream_type",streamTypeArray);
        } catch (Exception e) {}

        PlatformManager.getInstance()
                .testDeviceStatus(deviceId, jsonObject.toString(), false, new PlatformManager.DeviceSettingListener() {
                    @Override
                    public void success(JniResponseBean jniResponseBean) {
                        // isPasswordVerify becomes true when the rejection path runs, and that
                        // suppresses the 20031 request below.
                        boolean isPasswordVerify = false;
                        if (jniResponseBean != null) {
                            if (jniResponseBean.getResponseCode() == 402 || jniResponseBean.getResponseCode() == 701 || jniResponseBean.getResponseCode() == 702) {
                                saveSNDeviceLiveData.postValue(false);
                                AppCoreIml.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context ctx = AppCoreIml.getInstance().getCtx();
                                        // The message is looked up by resource name. If it is
                                        // absent, getIdentifier returns 0 and makeText throws; the
                                        // catch absorbs this, so no toast appears.
                                        int resID = ctx.getResources().getIdentifier("bind_password_error", "string", ctx.getPackageName());
                                        try {
                                            Toast.makeText(ctx, resID, Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 3);
                                isPasswordVerify = true;
                            }
                        }
                        if (!isPasswordVerify) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The request uses the sn field rather than the deviceId argument;
                                // when called through saveSNDevice both hold the same value.
                                jsonObject.put("device_id",DirectDeviceViewModel.this.sn);
                                AppCoreIml.getInstance().exec(20031, jsonObject.toString());
                            } catch (JSONException e) {}
                        }
                    }

                    @Override
                    public void error(int errorCode) {
                        if (errorCode == 402 || errorCode==701 || errorCode==702 ) {
                            saveSNDeviceLiveData.postValue(false);
                            AppCoreIml.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    Context ctx = AppCoreIml.getInstance().getCtx();
                                    int resID = ctx.getResources().getIdentifier("bind_password_error","string",ctx.getPackageName());
                                    try {
                                        Toast.makeText(ctx, resID,Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {}
                                }
                            }, 3);
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("device_id",DirectDeviceViewModel.this.sn);
                                AppCoreIml.getInstance().exec(20031, jsonObject.toString());
                            } catch (JSONException e) {}
                        }
                    }
                });
    }

    /**
     * Returns true unless sn is exactly 13 characters long and starts with 6 or 12. A 13-character
     * value starting with 6 gives false, while an empty, a 12-character or a 9-prefixed value
     * gives true.
     */
    private boolean isBVDevice(String sn) {
        boolean isBV =  TextUtils.isEmpty(sn)
                || (!sn.startsWith("6") && !sn.startsWith("12"))
                || sn.length() != 13;
        return isBV;
    }
}
