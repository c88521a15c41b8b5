/*
 * Backs the device list screen. It sends device commands through AppCoreIml.exec, and the
 * BaseLiveData fields pick out the replies by their what code in onResponse, then publish either a
 * parsed list or a Boolean result. Rename, regroup and unbind first store the target item, and any
 * new value, in pending fields. The matching receiver uses them to patch the held lists in place
 * and then clears them. getAllDevice and getAllDeviceOnlyLocal post work that reads local devices
 * from DBAction; getAllDevice also sends the list requests whose replies fill the cloud and IoT
 * lists. The query methods combine the AppWorkCore data cache with the local lists to count or
 * filter devices by group id.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.live.R;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListViewModel extends BaseViewModel {

    /**
     * Holds the sorted group list from the reply to code 20010, which getGroup sends. Any error
     * code, or a reply whose JSON cannot be read, publishes null instead of a list.
     * getAllDeviceOnlyLocal also posts to it directly.
     */
    private BaseLiveData<List<DeviceGroup>> groupBaseLiveData = new BaseLiveData<List<DeviceGroup>>() {
        @Override
        public void onResponse(int what, int error, String data) {
            super.onResponse(what, error, data);
            if (what == 20010) {
                if (error != 0) {
                    setValue(null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // If the reply has no "data" array, optJSONArray returns null, array.length()
                    // throws, and the catch below publishes null.
                    JSONArray array = jsonObject.optJSONArray("data");
                    List<DeviceGroup> dataList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonGroup = array.optJSONObject(i);
                        // Entries that DeviceGroup.parse rejects with null are dropped, so the
                        // list can be shorter than the array.
                        DeviceGroup group = DeviceGroup.parse(jsonGroup);
                        if (group != null) {
                            dataList.add(group);
                        }
                    }
                    // Sorting uses DeviceGroup's natural ordering, so the published order does not
                    // depend on the order in the reply.
                    Collections.sort(dataList);
                    setValue(dataList);
                } catch (Exception e) {
                    setValue(null);
                }
            }
        }
    };
    /**
     * In this class the two local lists get their values only from the DBAction reads posted in
     * getAllDevice and getAllDeviceOnlyLocal, and both override needTurnOnBroadcastReceiverIml to
     * return false.
     */
    private BaseLiveData<List<DeviceItem>> localDirectDeviceList = new BaseLiveData<List<DeviceItem>>() {
        @Override
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };
    private BaseLiveData<List<DeviceItem>> localSNDeviceList = new BaseLiveData<List<DeviceItem>>() {
        @Override
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };
    /**
     * Filled on reply code 20006, which getAllDevice sends. Instead of parsing the reply text it
     * takes the list already held by the AppWorkCore data cache, and it publishes null on an error
     * code.
     */
    private BaseLiveData<List<DeviceItem>> btvDeviceList = new BaseLiveData<List<DeviceItem>>() {
        @Override
        public void onResponse(int what, int error, String data) {
            super.onResponse(what, error, data);
            if (what == 20006) {
                if (error != 0) {
                    setValue(null);
                } else {
                    setValue(AppWorkCore.getInstance().getDataCache().getBtvDeviceList());
                }
            }
        }
    };
    /**
     * Republishes the same dataList instance on every refresh, so observers see one list object
     * whose contents change; unbindLiveData also removes entries from it directly.
     */
    private BaseLiveData<List<DeviceItem>> iotDeviceList = new BaseLiveData<List<DeviceItem>>() {
        private final List<DeviceItem> dataList = new ArrayList<>();
        @Override
        public void onResponse(int what, int error, String data) {
            super.onResponse(what, error, data);
            // Only codes 30007 and 20063 can publish null here; every other reply, and every
            // successful one, falls through to the refresh below.
            if ((what == 30007 || what == 20063) && error != 0) {
                setValue(null);
            } else {
                // When checkIotStatus returns false nothing is published, so the previous value
                // stays.
                if (AppWorkCore.getInstance().getDataCache().checkIotStatus()) {
                    dataList.clear();
                    dataList.addAll(AppWorkCore.getInstance().getDataCache().getIotDeviceList());
                    setValue(dataList);
                }
            }
        }
    };

    /**
     * Reports the outcome of changedDeviceName. On success it also writes the new name into the
     * matching item of the held list, so that list is edited in place with no new setValue call on
     * it.
     */
    private final BaseLiveData<Boolean> changeDeviceNameLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int what, int error, String data) {
            super.onResponse(what, error, data);
            if (what == 20022 || what == 20038) {
                boolean success = error == 0;
                // Items are matched by deviceTagMark against the item saved in changedDeviceName.
                // If no item was saved, or the list has no value yet, only the Boolean is
                // published.
                if (success && btvDeviceList.getValue() != null && changeNameDeviceItem != null) {
                    for (DeviceItem deviceItem : btvDeviceList.getValue()) {
                        if (deviceItem != null && TextUtils.equals(deviceItem.deviceTagMark(), changeNameDeviceItem.deviceTagMark())) {
                            deviceItem.setDeviceNameAttr(changeNameValue);
                            break;
                        } else if (what == 20038) {
                            if (deviceItem != null && deviceItem.getChildList() != null) {
                                boolean find = false;
                                for (DeviceItem childItem : deviceItem.getChildList()) {
                                    if (childItem != null && TextUtils.equals(childItem.deviceTagMark(), changeNameDeviceItem.deviceTagMark())) {
                                        childItem.setDeviceNameAttr(changeNameValue);
                                        find = true;
                                        break;
                                    }
                                }
                                if (find) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Pending state is cleared whether the call succeeded or failed, so a later
                // duplicate reply renames nothing.
                changeNameDeviceItem = null;
                changeNameValue = null;
                setValue(success);
            } else if (what == IOT_CHANGED_DEVICE_NICK_NAME) {
                boolean success = error == 0;
                if (success && iotDeviceList.getValue() != null && changeNameDeviceItem != null) {
                    for (DeviceItem deviceItem : iotDeviceList.getValue()) {
                        if (deviceItem != null && TextUtils.equals(deviceItem.deviceTagMark(), changeNameDeviceItem.deviceTagMark())) {
                            deviceItem.setDeviceNameAttr(changeNameValue);
                            break;
                        }
                        if (deviceItem != null && deviceItem.getChildList() != null) {
                            boolean find = false;
                            for (DeviceItem childItem : deviceItem.getChildList()) {
                                if (childItem != null && TextUtils.equals(childItem.deviceTagMark(), changeNameDeviceItem.deviceTagMark())) {
                                    childItem.setDeviceNameAttr(changeNameValue);
                                    find = true;
                                    break;
                                }
                            }
                            if (find) {
                                break;
                            }
                        }
                    }
                }
                changeNameDeviceItem = null;
                changeNameValue = null;
                setValue(success);
            }
        }
    };

    /**
     * Handles both regroup codes the same way. The cloud list is searched first and the IoT list
     * only if no cloud item matched; child lists are not searched.
     */
    private final BaseLiveData<Boolean> changeDeviceGroupLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int what, int error, String data) {
            super.onResponse(what, error, data);
            if (what == 20024 || what == 20068) {
                boolean success = error == 0;
                if (success && changeGroupDeviceItem != null) {
                    boolean find = false;
                    if (btvDeviceList.getValue() != null) {
                        for (DeviceItem deviceItem : btvDeviceList.getValue()) {
                            if (deviceItem != null && TextUtils.equals(deviceItem.deviceTagMark(), changeGroupDeviceItem.deviceTagMark())) {
                                deviceItem.setDeviceGroupAttr(changeGroupValue);
                                find = true;
                                break;
                            }
                        }
                    }
                    if (iotDeviceList.getValue() != null && !find) {
                        for (DeviceItem deviceItem : iotDeviceList.getValue()) {
                            if (deviceItem != null && TextUtils.equals(deviceItem.deviceTagMark(), changeGroupDeviceItem.deviceTagMark())) {
                                deviceItem.setDeviceGroupAttr(changeGroupValue);
                                break;
                            }
                        }
                    }
                }
                changeGroupDeviceItem = null;
                changeGroupValue = null;
                setValue(success);
            }
        }
    };

    /**
     * Removes the unbound item from the held list through its iterator, so the list changes
     * without a ConcurrentModificationException, and then publishes the Boolean.
     */
    private final BaseLiveData<Boolean> unbindLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int what, int error, String data) {
            super.onResponse(what, error, data);
            if (what == 20023) {
                boolean success = error == 0;
                if (success && btvDeviceList.getValue() != null && unbindDeviceItem != null) {
                    Iterator<DeviceItem> iterator = btvDeviceList.getValue().iterator();
                    while (iterator.hasNext()) {
                        DeviceItem item = iterator.next();
                        if (item != null && TextUtils.equals(item.deviceTagMark(), unbindDeviceItem.deviceTagMark())) {
                            iterator.remove();;
                            break;
                        }
                    }
                }
                unbindDeviceItem = null;
                setValue(success);
            } else if (what == IOT_UNBIND_DEVICE) {
                boolean success = error == 0;

                if (success && iotDeviceList.getValue() != null && unbindDeviceItem != null) {
                    Iterator<DeviceItem> iterator = iotDeviceList.getValue().iterator();
                    while (iterator.hasNext()) {
                        DeviceItem item = iterator.next();
                        if (item != null && TextUtils.equals(item.deviceTagMark(), unbindDeviceItem.deviceTagMark())) {
                            iterator.remove();;
                            break;
                        }
                    }
                }
                unbindDeviceItem = null;
                setValue(success);
            }
        }
    };

    /**
     * Publishes true only for error 0 on code 20027; changedDevicePassword also sets it directly
     * when no request is sent.
     */
    private final BaseLiveData<Boolean> changedPasswordLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int what, int error, String data) {
            super.onResponse(what, error, data);
            if (what == 20027) {
                setValue(error == 0);
            }
        }
    };

    /**
     * Pending state of the one in-flight rename, regroup or unbind. A second call of the same kind
     * before the reply arrives overwrites it, and the reply is then applied to the newer item.
     */
    private DeviceItem changeGroupDeviceItem;
    private String changeGroupValue;
    private DeviceItem changeNameDeviceItem;
    private String changeNameValue;
    private DeviceItem unbindDeviceItem;

    /**
     * Tags given as the third argument of exec; the receivers compare them against what, in the
     * same place as the numeric reply codes.
     */
    private static final int IOT_CHANGED_DEVICE_NICK_NAME = 241;
    private static final int OWN_IOT_NICK_NAME = 395;
    private static final int IOT_UNBIND_DEVICE = 102;
    public LiveData<List<DeviceGroup>> getGroupLiveData() {
        return groupBaseLiveData;
    }

    public LiveData<List<DeviceItem>> getBtvDeviceListLiveData() {
        return btvDeviceList;
    }

    public LiveData<List<DeviceItem>> getIotDeviceListLiveData() {
        return iotDeviceList;
    }

    public LiveData<List<DeviceItem>> getLocalDirectDeviceList() {
        return localDirectDeviceList;
    }

    public LiveData<List<DeviceItem>> getLocalSNDeviceList() {
        return localSNDeviceList;
    }

    public LiveData<Boolean> getChangeDeviceNameLiveData() {
        return changeDeviceNameLiveData;
    }

    public LiveData<Boolean> getChangedPasswordLiveData() {
        return changedPasswordLiveData;
    }

    public BaseLiveData<Boolean> getChangeDeviceGroupLiveData() {
        return changeDeviceGroupLiveData;
    }

    public BaseLiveData<Boolean> getUnbindLiveData() {
        return unbindLiveData;
    }

    /**
     * Bit 0 of deviceSource picks the path. With it clear (source 34, since 34 & 1 = 0) the
     * request goes by serial number; with it set (source 35) it goes by the action id through the
     * 30001 call.
     */
    public void changedDeviceName(DeviceItem deviceItem, String name) {
        int deviceSource = deviceItem.deviceSource();
        changeNameDeviceItem = deviceItem;
        changeNameValue = name;
        if ((deviceSource & 1) == 0) {
            JSONObject _paramJson = new JSONObject();
            // Any JSONException is swallowed, so no request is sent, the pending name stays set
            // and no result is published.
            try {
                _paramJson.put("device_id", deviceItem.getSerialNumber());
                int deviceType = deviceItem.getDeviceType();
                // A type that is odd but not exactly 1 is renamed per channel. Type 3 gives 3 & 1
                // = 1 and differs from 1, so it sends channel and channel_name with code 20038;
                // type 1 or 2 sends device_name with 20022.
                if (((deviceType & 1) > 0) && deviceType != 1) {
                    _paramJson.put("channel", deviceItem.queryDeviceAttr(1));
                    _paramJson.put("channel_name", name);
                    AppCoreIml.getInstance().exec(20038, _paramJson.toString());
                } else {
                    _paramJson.put("device_name", name);
                    AppCoreIml.getInstance().exec(20022, _paramJson.toString());
                }
            } catch (JSONException ignored) {

            }
        } else {
            JSONObject _paramJson = new JSONObject();
            try {
                _paramJson.put("url", "/uc/setDeviceNickName");
                _paramJson.put("version", "1.0.2");
                _paramJson.put("iotId", deviceItem.getActionId());
                _paramJson.put("nickName", name);
                // The same JSON object is reused for the second request, so that payload still
                // carries iotId, version and nickName alongside the keys added below, with url
                // overwritten.
                AppCoreIml.getInstance().exec(30001, _paramJson.toString(), IOT_CHANGED_DEVICE_NICK_NAME);

                // An empty host field falls back to the fixed address; otherwise the path is
                // appended to the configured host.
                if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                    _paramJson.put("url", "https://www.device-cloud.example/bitvision/device/set-device-nickname");
                } else {
                    _paramJson.put("url", AppWorkCore.aliluyaHttpHosts + "/bitvision/device/set-device-nickname");
                }
                _paramJson.put("iot_id", deviceItem.getActionId());
                _paramJson.put("nickname", name);
                AppCoreIml.getInstance().exec(20003, _paramJson.toString(), OWN_IOT_NICK_NAME);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Both branches send the same device_id and cate_id payload. Bit 0 of deviceSource only
     * decides whether code 20024 or 20068 is used, and changeDeviceGroupLiveData accepts either.
     */
    public void changedDeviceGroup(DeviceItem deviceItem, String groupId) {
        changeGroupDeviceItem = deviceItem;
        changeGroupValue = groupId;
        if ((deviceItem.deviceSource() & 1) == 0) {
            JSONObject _paramJson = new JSONObject();
            try {
                _paramJson.put("device_id", deviceItem.getSerialNumber());
                _paramJson.put("cate_id", groupId);
                AppCoreIml.getInstance().exec(20024, _paramJson.toString());
            } catch (JSONException ignored) {}
        } else {
            JSONObject _paramJson = new JSONObject();
            try {
                _paramJson.put("device_id", deviceItem.getSerialNumber());
                _paramJson.put("cate_id", groupId);
                AppCoreIml.getInstance().exec(20068, _paramJson.toString());
            } catch (JSONException ignored) {}
        }
    }

    /**
     * With bit 0 of deviceSource clear it sends 20023 with the serial number; with it set it sends
     * a 30001 call tagged IOT_UNBIND_DEVICE with the action id. These match the two branches of
     * unbindLiveData.
     */
    public void unbind(DeviceItem deviceItem) {
        unbindDeviceItem = deviceItem;
        if ((deviceItem.deviceSource() & 1) == 0) {
            JSONObject _paramJson = new JSONObject();
            try {
                _paramJson.put("device_id", deviceItem.getSerialNumber());
                AppCoreIml.getInstance().exec(20023, _paramJson.toString());
            } catch (JSONException ignored) {

            }
        } else {
            JSONObject _paramJson = new JSONObject();
            try {
                _paramJson.put("url", "/uc/unbindAccountAndDev");
                _paramJson.put("version", "1.0.2");
                _paramJson.put("iotId", deviceItem.getActionId());
                AppCoreIml.getInstance().exec(30001, _paramJson.toString(), IOT_UNBIND_DEVICE);
            } catch (JSONException ignored) {}
        }
    }

    /**
     * The reply to 20010 is parsed by groupBaseLiveData.
     */
    public void getGroup() {
        AppCoreIml.getInstance().exec(20010, "");
    }

    public void getAllDeviceOnlyLocal() {
        // Offline path: it reads both local tables in the runnable posted through AppCoreIml and
        // uses postValue, which LiveData accepts from any thread.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<DeviceItem> items = DBAction.getInstance().queryDirectDevice();
                localDirectDeviceList.postValue(items);
                List<DeviceItem> snItems = DBAction.getInstance().querySNDevice();
                localSNDeviceList.postValue(snItems);
                //构建假分组
                if ((items != null && items.size() > 0) ||
                        (snItems != null && snItems.size() > 0)) {
                    // The single synthetic group has id "-1", which queryGroupDeviceStatus treats
                    // as the bucket of all local devices; with no local devices an empty group
                    // list is posted.
                    List<DeviceGroup> dataList = new ArrayList<>();
                    DeviceGroup group = new DeviceGroup();
                    group.setGroupId("-1");
                    group.setGroupName(AppCoreIml.getInstance().getCtx().getString(R.string.direct_devices));
                    dataList.add(group);
                    groupBaseLiveData.postValue(dataList);
                } else {
                    groupBaseLiveData.postValue(new ArrayList<DeviceGroup>());
                }
                // Empty lists, not null, clear the cloud and IoT lists, so observers see no
                // devices rather than the null that the receivers use for errors.
                btvDeviceList.postValue(new ArrayList<DeviceItem>());
                iotDeviceList.postValue(new ArrayList<DeviceItem>());
            }
        }, 1);
    }

    /**
     * Asks the data cache to update first, then refreshes the local lists in the posted runnable
     * and sends the list requests. Replies to 20006 are picked up by btvDeviceList, and replies to
     * 20063 and 30007 by iotDeviceList.
     */
    public void getAllDevice() {
        AppWorkCore.getInstance().getDataCache().requestUpdateDeviceList();
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A failed database read leaves the local lists at their earlier values and does
                // not stop the requests below.
                try {
                    List<DeviceItem> items = DBAction.getInstance().queryDirectDevice();
                    localDirectDeviceList.postValue(items);
                    items = DBAction.getInstance().querySNDevice();
                    localSNDeviceList.postValue(items);
                } catch (Exception ignored) {

                }

                //查询视必七设备
                JSONObject _paramJson = new JSONObject();
                try {
                    _paramJson.put("need_decrypt", 0);
                } catch (JSONException ignored) {}
                AppCoreIml.getInstance().exec(20006, _paramJson.toString());
                try {
                    _paramJson = new JSONObject();

                    _paramJson.put("all_bound", true);
                    _paramJson.put("all_bound2", true);
                    AppCoreIml.getInstance().exec(20044, _paramJson.toString());
                } catch (Exception ignored) {}
                AppCoreIml.getInstance().exec(20063, "");
                AppCoreIml.getInstance().exec(30007, "");
            }
        }, 1);
    }

    /**
     * res must have room for two entries: res[0] gets the online count and res[1] the total.
     * Outside the "-1" case groupId must not be null, since groupId.equals is called on it.
     */
    public void queryGroupDeviceStatus(String groupId, int[] res) {
        if (TextUtils.equals(groupId, "-1")) {
            int count = 0;
            if (localDirectDeviceList.getValue() != null) {
                count += localDirectDeviceList.getValue().size();
            }
            if (localSNDeviceList.getValue() != null){
                count += localSNDeviceList.getValue().size();
            }
            // Local devices have no online state here, so both entries equal their total.
            res[0] = count;
            res[1] = count;
        } else {
            List<DeviceItem> bList = AppWorkCore.getInstance().getDataCache().getBtvDeviceList();
            List<DeviceItem> iList = AppWorkCore.getInstance().getDataCache().getIotDeviceList();
            List<DeviceItem> list = new ArrayList<>();
            list.addAll(bList);
            list.addAll(iList);
            int count = 0;
            int onLine = 0;
            for (DeviceItem deviceItem : list) {
                if (groupId.equals(deviceItem.groupId())) {
                    count++;
                    // A device counts as online when queryDeviceAttr(3) is "1". For a group of
                    // three devices where two report "1", res becomes {2, 3}.
                    if ("1".equals(deviceItem.queryDeviceAttr(3))) {
                        onLine++;
                    }
                }
            }
            res[0] = onLine;
            res[1] = count;
        }
    }

    /**
     * Unlike queryGroupDeviceStatus, this also scans the two local lists, and it reads the cloud
     * and IoT lists from the data cache rather than from the LiveData fields.
     */
    public List<DeviceItem> queryGroupDevice(String groupId) {
        List<DeviceItem> res = new ArrayList<>();
        List<DeviceItem> bList = AppWorkCore.getInstance().getDataCache().getBtvDeviceList();
        List<DeviceItem> iList = AppWorkCore.getInstance().getDataCache().getIotDeviceList();
        List<DeviceItem> list = new ArrayList<>();
        list.addAll(bList);
        list.addAll(iList);
        if (localDirectDeviceList.getValue() != null) {
            list.addAll(localDirectDeviceList.getValue());
        }
        if (localSNDeviceList.getValue() != null) {
            list.addAll(localSNDeviceList.getValue());
        }
        for (DeviceItem deviceItem : list) {
            if (groupId.equals(deviceItem.groupId())) {
                res.add(deviceItem);
            }
        }
        return res;
    }

    public void changedDevicePassword(DeviceItem deviceItem, String username, String password) {
        // A null item publishes false at once, without a request.
        if (deviceItem == null) {
            changedPasswordLiveData.setValue(false);
            return;
        }
        // Only a source of exactly 34 sends the local user and password with code 20027; any other
        // source publishes true without sending anything.
        if (deviceItem.deviceSource() == 34) {
            JSONObject _paramJson = new JSONObject();
            try {
                _paramJson.put("device_id", deviceItem.getSerialNumber());
                _paramJson.put("local_user", username);
                _paramJson.put("local_pwd", password);
                AppCoreIml.getInstance().exec(20027, _paramJson.toString());
            } catch (JSONException ignored) {}
        } else {
            changedPasswordLiveData.setValue(true);
        }
    }
}
