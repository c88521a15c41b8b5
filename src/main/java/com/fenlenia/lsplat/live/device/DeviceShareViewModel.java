/*
 * Manages sharing a single device with other users on two backends: listing the users it is shared
 * with, getting a share token or QR key, removing shares, and sharing to an account. Bit 0 of
 * deviceItem.deviceSource() chooses the backend. When it is clear, the request carries the device
 * serial number; when it is set, it uses exec 30001 with a path, a version and the device
 * actionId. Two IOT flows are chained. A user-list reply triggers a detail lookup that fills in
 * the same list items. Sharing to an account first looks up the target's identity id, then sends
 * the parameters stored in jsonObjectParamsToShareIotUser.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.BVShareUser;
import com.fenlenia.lsplat.work.data.model.IShareUser;
import com.fenlenia.lsplat.work.data.model.IotShareUser;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceShareViewModel extends BaseViewModel {

    private static final int BTV_SHARE_DEIVCE_TO_USER = 861;
    private static final int IOT_SHARE_TO_USER = 812;
    private static final int IOT_SHARE_QUERY_USER = 813;
    private static final int IOT_GET_SHARE_USR_INFO = 660;
    private static final int IOT_DELETE_SHARE_USER = 361;
    private static final int IOT_GET_SHARE_CODE = 128;
    private static final int IOT_GET_SHARE_USR = 242;

    /**
     * iotUserList is cleared in getShareUserList before the request and again by each successful
     * IOT_GET_SHARE_USR reply before it appends to it. IOT_GET_SHARE_USR_INFO replies update its
     * items in place.
     */
    private final List<IShareUser> iotUserList = new ArrayList<>();
    /**
     * Holds the IOT share request body between shareToUser and the IOT_SHARE_QUERY_USER reply.
     * That reply adds targetIdentityId and then sends it. It is null until the first IOT share.
     */
    private JSONObject jsonObjectParamsToShareIotUser = null;

    /**
     * Failure publishes null, while a successful reply with no users publishes an empty list, so
     * observers can tell an error apart from an empty result.
     */
    private final BaseLiveData<List<IShareUser>> shareUser = new BaseLiveData<List<IShareUser>>() {
        @Override
        public void onResponse(int reqcode, int errcode, String data) {
            super.onResponse(reqcode, errcode, data);
            if (reqcode == 20025) {
                boolean success = false;
                if (errcode == 0) {
                    try {
                        List<IShareUser> items = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(data);
                        // If the data object or guessList is missing, this line throws. The catch
                        // then leaves success false, so null is published.
                        JSONArray array = jsonObject.optJSONObject("data").optJSONArray("guessList");
                        for (int i=0;i<array.length();i++) {
                            JSONObject obj = array.getJSONObject(i);
                            if (obj == null) {
                                continue;
                            }
                            BVShareUser item = BVShareUser.parse(obj);
                            if (item == null) {
                                continue;
                            }
                            items.add(item);
                        }
                        setValue(items);
                        success = true;
                    } catch (Exception e) {
                        KLog.e("DeviceShareViewModel REQUEST_GET_ALL_SHARE_USER_LIST e = " + e);
                    }
                }
                if (!success) {
                    setValue(null);
                }
            } else if (reqcode == IOT_GET_SHARE_USR) {
                boolean success = false;
                if (errcode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Cleared before the refill so repeated replies do not duplicate users. An
                        // exception after this point leaves the list partly filled and publishes
                        // null.
                        iotUserList.clear();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONArray arrayIotUserId = new JSONArray();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                IotShareUser item = IotShareUser.parse(obj);
                                iotUserList.add(item);
                                // 用于再次获取更多人员详细信息
                                arrayIotUserId.put(item.getIdentityId());
                            }
                            success = true;
                            List<IShareUser> shareUserList = new ArrayList<>();
                            shareUserList.addAll(iotUserList);
                            // Publishes the basic user list right away as a copy separate from
                            // iotUserList. The detail reply later republishes the same items with
                            // email, names and icon filled in.
                            setValue(shareUserList);
                            JSONObject params = new JSONObject();
                            params.put("url", "/iotx/account/queryIdentityList");
                            params.put("version", "1.0.6");
                            params.put("identityIds", arrayIotUserId);
                            // The follow-up request is keyed IOT_GET_SHARE_USR_INFO, and its reply
                            // updates the iotUserList items in place.
                            AppCoreIml.getInstance().exec(30001, params.toString(), IOT_GET_SHARE_USR_INFO);
                        } else {
                            // An absent or empty data array counts as success and publishes an
                            // empty list.
                            success = true;
                            setValue(new ArrayList<IShareUser>());
                        }
                    } catch (Exception e) {
                    }
                }
                if (!success) {
                    setValue(null);
                }
            } else if (reqcode == IOT_GET_SHARE_USR_INFO) {
                // Ignored when iotUserList is empty, for example after getShareUserList has
                // cleared it for a new request. Nothing is published on error, so the basic list
                // stays as it was.
                if (errcode == 0 && iotUserList.size() > 0) {
                    try {
                        // Unlike the other replies here, this body is parsed as a top-level JSON
                        // array.
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String identityId = jsonArray.optJSONObject(i).optString("identityId");
                            for (IShareUser item : iotUserList) {
                                // Each detail entry updates every list item whose id() equals its
                                // identityId. Entries that match no item change nothing. The casts
                                // hold because only IotShareUser.parse adds items to this list.
                                if (!TextUtils.equals(identityId, item.id())) {
                                    continue;
                                }
                                ((IotShareUser)item).setEmail(jsonArray.optJSONObject(i).optString("email"));
                                ((IotShareUser)item).setNickName(jsonArray.optJSONObject(i).optString("nickName"));
                                ((IotShareUser)item).setLoginName(jsonArray.optJSONObject(i).optString("loginName"));
                                ((IotShareUser)item).setIconUrl(jsonArray.optJSONObject(i).optString("avatarUrl"));
                            }
                        }
                        List<IShareUser> shareUserList = new ArrayList<>();
                        shareUserList.addAll(iotUserList);
                        // Publishes a new list object so observers receive a fresh value even
                        // though only the fields of existing items changed.
                        setValue(shareUserList);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    private final BaseLiveData<String> getShareTokenLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int reqcode, int errcode, String data) {
            super.onResponse(reqcode, errcode, data);
            // The two token sources read different keys, data and qrKey. An error, a parse failure
            // or a missing key publishes an empty string, because org.json optString returns ""
            // when the key is absent.
            if (reqcode == 20028) {
                boolean success = (errcode == 0);
                String shareToken = "";
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        shareToken = jsonObject.optString("data");
                    } catch (Exception e) {
                    }
                }
                setValue(shareToken);
            } else if (reqcode == IOT_GET_SHARE_CODE) {
                boolean success = (errcode == 0);
                String shareToken = "";
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        shareToken = jsonObject.optString("qrKey");
                    } catch (Exception e) {
                    }
                }
                setValue(shareToken);
            }
        }
    };

    private final BaseLiveData<Boolean> deleteShareLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int reqcode, int errcode, String data) {
            super.onResponse(reqcode, errcode, data);
            // Only errcode is checked. The IOT delete sends one request per user, so this value
            // can be set once for each user.
            if (reqcode == 20030 || reqcode == IOT_DELETE_SHARE_USER) {
                setValue(errcode == 0);
            }
        }
    };

    private final BaseLiveData<Boolean> shareDeviceToUserLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int reqcode, int errcode, String data) {
            super.onResponse(reqcode, errcode, data);
            // First step of an IOT share. The reply must yield the target's identity id before the
            // stored share request can be sent.
            if (reqcode == IOT_SHARE_QUERY_USER) {
                boolean success = false;
                if (errcode == 0) {
                    if (jsonObjectParamsToShareIotUser != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // The identity id may sit inside a data object or at the top level of
                            // the reply, and both layouts are accepted.
                            JSONObject objTmp = jsonObject;
                            if (jsonObject.has("data")) {
                                objTmp = jsonObject.optJSONObject("data");
                            }
                            if (objTmp.has("ali_identity_id")) {
                                String ali_identity_id = objTmp.optString("ali_identity_id");
                                jsonObjectParamsToShareIotUser.put("targetIdentityId", ali_identity_id);
                                // success is set before exec so nothing is published yet. The
                                // final result arrives with the IOT_SHARE_TO_USER reply.
                                success = true;
                                AppCoreIml.getInstance().exec(30001, jsonObjectParamsToShareIotUser.toString(), IOT_SHARE_TO_USER);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Publishes false when the lookup failed, when no share parameters were stored, or
                // when the identity key is missing.
                if (!success) {
                    setValue(false);
                }
            } else if (reqcode == IOT_SHARE_TO_USER || reqcode == BTV_SHARE_DEIVCE_TO_USER) {
                setValue(errcode == 0);
            }
        }

    };

    public LiveData<Boolean> getShareDeviceToUserLiveData() {
        return shareDeviceToUserLiveData;
    }

    public LiveData<Boolean> getDeleteShareLiveData() {
        return deleteShareLiveData;
    }

    public LiveData<List<IShareUser>> getShareUser() {
        return shareUser;
    }

    public LiveData<String> getShareTokenLiveData() {
        return getShareTokenLiveData;
    }

    public void getShareUserList(DeviceItem deviceItem) {
        // Bit 0 of deviceSource clear selects the serial-number path. This call passes no request
        // code, and shareUser handles its reply under reqcode 20025.
        if ((deviceItem.deviceSource() & 1) == 0) {
            JSONObject params = new JSONObject();
            try {
                params.put("device_id", deviceItem.getSerialNumber());
                AppCoreIml.getInstance().exec(20025, params.toString());
            } catch (JSONException e) {
            }
        } else {
            try {
                JSONObject params = new JSONObject();
                params.put("url", "/uc/listBindingByDev");
                params.put("version", "1.0.6");
                params.put("pageNo", 1);
                // Requests only the first page of up to 100 bindings for the device.
                params.put("pageSize", 100);
                params.put("owned", 0);
                params.put("iotId", deviceItem.getActionId());
                // Clearing before sending means any late IOT_GET_SHARE_USR_INFO reply sees an
                // empty list and is ignored, instead of editing users from a previous device.
                iotUserList.clear();
                AppCoreIml.getInstance().exec(30001, params.toString(), IOT_GET_SHARE_USR);
            } catch (Exception e) {
            }
        }
    }

    public void getShareToken(DeviceItem deviceItem) {
        if (deviceItem == null) {
            // A null device publishes an empty string at once, the same value used for a failed
            // request.
            getShareTokenLiveData.setValue("");
            return;
        }

        if ((deviceItem.deviceSource() & 1) == 0) {
            JSONObject params = new JSONObject();
            try {
                params.put("device_id", deviceItem.getSerialNumber());
                AppCoreIml.getInstance().exec(20028, params.toString());
            } catch (JSONException e) {
            }
        } else {
            try {
                JSONArray arrayActionId = new JSONArray();
                arrayActionId.put(deviceItem.getActionId());
                // When bit 0 of the device type is clear, the child devices are shared too. A
                // device A with children B and C gives an iotIdList of [A, B, C].
                if ((deviceItem.getDeviceType() & 1) == 0) {
                    // include child devices
                    if (deviceItem.getChildList() != null) {
                        for (DeviceItem d_item : deviceItem.getChildList()) {
                            arrayActionId.put(d_item.getActionId());
                        }
                    }
                }
                JSONObject params = new JSONObject();
                params.put("url", "/uc/generateShareQrCode");
                params.put("version", "1.0.2");
                params.put("iotIdList", arrayActionId);
                AppCoreIml.getInstance().exec(30001, params.toString(), IOT_GET_SHARE_CODE);
            } catch (Exception e) {
            }
        }
    }

    public void deleteShare(List<IShareUser> shareUserList, DeviceItem deviceItem) {
        if (deviceItem == null) {
            deleteShareLiveData.setValue(false);
            return;
        }

        // The serial-number backend takes all user ids in one request, joined by '#'. Users 7 and
        // 9 give "7#9", and an empty list gives "".
        if ((deviceItem.deviceSource() & 1) == 0) {
            JSONObject params = new JSONObject();
            try {
                params.put("device_id", deviceItem.getSerialNumber());
                StringBuilder builder = new StringBuilder();
                int loop = 0;
                for (IShareUser item : shareUserList) {
                    if (loop > 0) {
                        builder.append('#');
                    }
                    builder.append(item.id());
                    loop++;
                }
                params.put("user_ids", builder.toString());
                AppCoreIml.getInstance().exec(20030, params.toString());
            } catch (JSONException e) {
            }
        } else {
            try {
                // The IOT backend gets one unbind request per user, each listing only this
                // device's actionId.
                for (IShareUser item : shareUserList) {
                    JSONObject params = new JSONObject();
                    params.put("url", "/uc/unbindByManager");
                    params.put("version", "1.0.6");
                    params.put("targetIdentityId", item.id());
                    JSONArray array = new JSONArray();
                    array.put(deviceItem.getActionId());
                    params.put("iotIdList", array);
                    AppCoreIml.getInstance().exec(30001, params.toString(), IOT_DELETE_SHARE_USER);
                }
            } catch (Exception e) {
            }
        }
    }

    public void shareToUser(String targetAccount, DeviceItem deviceItem) {

        // A null device publishes false at once, so observers still get a result.
        if (deviceItem == null) {
            shareDeviceToUserLiveData.setValue(false);
            return;
        }

        boolean ipfcPraTActivate = ((deviceItem.deviceSource() & 1) == 0);
        if (ipfcPraTActivate) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", "https://www.device-cloud.example/origin/device/send-share-device-message");
                jsonObject.put("device_id", deviceItem.getSerialNumber());
                jsonObject.put("user_name", targetAccount);
                AppCoreIml.getInstance().exec(20003, jsonObject.toString(), BTV_SHARE_DEIVCE_TO_USER);

            } catch (Exception e) {
            }
        } else {
            try {
                JSONArray arrayActionId = new JSONArray();
                arrayActionId.put(deviceItem.getActionId());
                // Child devices are added under the same device-type rule as in getShareToken.
                if ((deviceItem.getDeviceType() & 1) == 0) {
                    // include child devices
                    if (deviceItem.getChildList() != null) {
                        for (DeviceItem d_item : deviceItem.getChildList()) {
                            arrayActionId.put(d_item.getActionId());
                        }
                    }
                }
                // A new object is built on every call and overwrites any earlier one, and the
                // identity lookup reply completes it.
                jsonObjectParamsToShareIotUser = new JSONObject();
                jsonObjectParamsToShareIotUser.put("url", "/uc/shareDevicesAndScenes");
                jsonObjectParamsToShareIotUser.put("version", "1.0.8");
                jsonObjectParamsToShareIotUser.put("iotIdList", arrayActionId);
                // 先查询对方iot账号id，再分享
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", "https://www.device-cloud.example/origin/user/get-ali-identity-id");
                jsonObject.put("user_name", targetAccount);
                jsonObject.put("bv_one_pr_a_t_k", true);
                // Sent through the full-URL backend with command 20003 but keyed
                // IOT_SHARE_QUERY_USER, so shareDeviceToUserLiveData continues the share when the
                // reply arrives.
                AppCoreIml.getInstance().exec(20003, jsonObject.toString(), IOT_SHARE_QUERY_USER);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The factory is asked to delete its device-share view model only when shareUser, the
        // token LiveData and the delete LiveData all have no observers. Otherwise nothing beyond
        // super.onCleared() happens.
        if (!shareUser.hasObservers() && !getShareTokenLiveData.hasObservers() && !deleteShareLiveData.hasObservers()) {
            KLog.d("debug share view model onCleared");
            CustomViewModelFactory.getInstance().deleteDeviceShareViewModel();
        }
    }
}
