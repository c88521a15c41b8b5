/*
 * Gathers device-share data from two backends and publishes the parsed results through three
 * LiveData fields. One backend takes full URLs through exec command 20003; the other takes a path
 * plus an API version through exec command 30001. Each request method passes a request code to
 * exec, and each LiveData's onResponse compares reqcode against these codes, parses the JSON reply
 * and calls setValue. Receivers from the two backends are cached in separate lists and merged on
 * every publish, so a reply from one backend replaces only its own half of the published list.
 */
package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.work.data.model.BtvShareReceiver;
import com.fenlenia.lsplat.work.data.model.BtvShareRecordApp;
import com.fenlenia.lsplat.work.data.model.IShareReceiver;
import com.fenlenia.lsplat.work.data.model.IShareRecordApp;
import com.fenlenia.lsplat.work.data.model.IotShareReceiver;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceShareDataViewModel extends BaseViewModel {
    /**
     * The handlers tell replies apart only by comparing reqcode against these values, so each
     * value must differ from the others.
     */
    private static final int BTV_REQUEST_SHARE_RECEIVER = 414;
    private static final int BTV_REQUEST_SHARE_TO = 914;
    private static final int BTV_AGREE_SHARE = 960;
    private static final int IOT_REQUEST_SHARE_RECEIVER = 226;
    private static final int IOT_AGREE_SHARE = 211;

    private static final int BTV_REQUEST_SHARE_TO_USER = 446;

    private static final int IOT_SHARE_RECORD_LIST = 741;

    /**
     * Holds only the receivers accepted from the most recent IOT receiver reply, keyed by
     * actionId. The next reply uses it as the baseline for its merge.
     */
    private final Map<String, IotShareReceiver> iotShareReceiverList = new HashMap<>();

    private final List<IShareReceiver> btvShareReceivers = new ArrayList<>();
    private final List<IShareReceiver> iotShareReceivers = new ArrayList<>();

    /**
     * Returns a new list with the BTV receivers first and the IOT receivers after them. Because it
     * is a copy, a later clear() on either cache does not change a list already given to
     * observers.
     */
    private List<IShareReceiver> mergeShareReceivers() {
        List<IShareReceiver> all = new ArrayList<>(btvShareReceivers);
        all.addAll(iotShareReceivers);
        return all;
    }

    private LiveData<List<IShareReceiver>> shareReceiverLiveData = new BaseLiveData<List<IShareReceiver>>() {
        @Override
        public void onResponse(int reqcode, int errcode, String data) {
            super.onResponse(reqcode, errcode, data);
            if (reqcode == BTV_REQUEST_SHARE_RECEIVER) {
                boolean success = false;
                if (errcode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // Parses into a temporary list so that a parse exception partway
                            // through never publishes a partial list. The cache is replaced only
                            // after every entry has parsed.
                            List<IShareReceiver> receiverList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                receiverList.add(BtvShareReceiver.parse(jsonArray.optJSONObject(i)));
                            }
                            btvShareReceivers.clear();
                            btvShareReceivers.addAll(receiverList);
                            setValue(mergeShareReceivers());
                            success = true;
                        }
                    } catch (Exception e) {
                    }
                }
                // A nonzero errcode, unparsable JSON or a missing "data" key all publish the list
                // without this source's receivers. Each handled reply therefore posts exactly one value.
                if (!success) {
                    btvShareReceivers.clear();
                    setValue(mergeShareReceivers());
                }
            } else if (reqcode == IOT_REQUEST_SHARE_RECEIVER) {
                boolean success = false;
                if (errcode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // Merges against the previous reply. The map is reset to this reply's
                            // entries, and the backup, which starts as the previous reply's
                            // entries, gets any new actionId plus any entry with a later
                            // shareTime. For example, if the previous reply had A at shareTime
                            // 100, a new reply with A at 200 and B publishes A(200) and B. A new A
                            // at 50 keeps A(100). This lets the two IOT requests sent by
                            // requestShareReceiverData combine, because both reply under the same
                            // code.
                            Map<String, IotShareReceiver> iotShareReceiverListBak = new HashMap<>();
                            iotShareReceiverListBak.putAll(iotShareReceiverList);
                            iotShareReceiverList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                // An entry is skipped only when isReceiver is present and not 1.
                                // An entry without isReceiver is accepted.
                                if (obj.has("isReceiver") && obj.optInt("isReceiver") != 1) {
                                    continue;
                                }
                                if (!obj.has("deviceName")) {
                                    continue;
                                }
                                IotShareReceiver iotReceiver = IotShareReceiver.parse(obj);
                                // Skips any receiver whose device name contains an underscore.
                                if (iotReceiver != null && iotReceiver.deviceName() != null && iotReceiver.deviceName().contains("_")) {
                                    continue;
                                }
                                // If the same actionId appears twice in one reply, the map keeps
                                // the later entry, while the backup keeps whichever entry has the
                                // larger shareTime.
                                iotShareReceiverList.put(iotReceiver.actionId(), iotReceiver);
                                if (iotShareReceiverListBak.containsKey(iotReceiver.actionId())
                                        && iotShareReceiverListBak.get(iotReceiver.actionId()) != null) {
                                    IotShareReceiver item = iotShareReceiverListBak.get(iotReceiver.actionId());
                                    if (item.shareTime() < iotReceiver.shareTime()) {
                                        iotShareReceiverListBak.put(iotReceiver.actionId(), iotReceiver);
                                    }
                                } else {
                                    iotShareReceiverListBak.put(iotReceiver.actionId(), iotReceiver);
                                }
                            }
                            // The order comes from HashMap.values(), so the IOT half of the merged
                            // list has no defined order.
                            List<IShareReceiver> shareReceiverList = new ArrayList<>();
                            shareReceiverList.addAll(iotShareReceiverListBak.values());
                            KLog.d("debug iotShareReceiverListBak map = %s", iotShareReceiverListBak);
                            iotShareReceivers.clear();
                            iotShareReceivers.addAll(shareReceiverList);
                            setValue(mergeShareReceivers());
                            success = true;
                        }
                    } catch (Exception e) {
                    }
                }
                // On failure only the IOT half is dropped. BTV receivers from an earlier reply
                // stay in the merged list.
                if (!success) {
                    iotShareReceivers.clear();
                    setValue(mergeShareReceivers());
                }
            }
        }
    };

    private LiveData<List<IShareRecordApp>> shareRecordAppLiveData = new BaseLiveData<List<IShareRecordApp>>() {
        @Override
        public void onResponse(int reqcode, int errcode, String data) {
            super.onResponse(reqcode, errcode, data);
            // A successful reply publishes the parsed list. Any failure publishes an empty list,
            // never null, so observers always get a list for this request.
            if (reqcode == BTV_REQUEST_SHARE_TO) {
                boolean success = false;
                if (errcode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            List<IShareRecordApp> shareReceiverList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                shareReceiverList.add(BtvShareRecordApp.parse(jsonArray.optJSONObject(i)));
                            }
                            setValue(shareReceiverList);
                            success = true;
                        }
                    } catch (Exception e) {
                    }
                }
                if (!success) {
                    setValue(new ArrayList<IShareRecordApp>());
                }
            } else if (reqcode == BTV_REQUEST_SHARE_TO_USER) {
                if (errcode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    private LiveData<Boolean> agreeLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int reqcode, int errcode, String data) {
            super.onResponse(reqcode, errcode, data);
            // Both backends' agree replies share this LiveData. True means errcode was 0, and the
            // reply body is not read.
            if (reqcode == BTV_AGREE_SHARE || reqcode == IOT_AGREE_SHARE) {
                boolean success = (errcode == 0);
                setValue(success);
            }
        }
    };

    public LiveData<List<IShareReceiver>> getShareReceiverLiveData() {
        return shareReceiverLiveData;
    }

    public LiveData<List<IShareRecordApp>> getShareRecordAppLiveData() {
        return shareRecordAppLiveData;
    }

    public LiveData<Boolean> getAgreeLiveData() {
        return agreeLiveData;
    }

    /**
     * Sends one BTV request and two IOT requests. The IOT replies are merged by actionId in
     * shareReceiverLiveData, so the published list can change up to three times.
     */
    public void requestShareReceiverData() {
        try {
            // receiver list
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", "https://www.device-cloud.example/origin/device/get-device-shared-by-other");
            AppCoreIml.getInstance().exec(20003, jsonObject.toString(), BTV_REQUEST_SHARE_RECEIVER);
        } catch (Exception e) {
        }

        try {
            // receiver list
            JSONObject params = new JSONObject();
            params.put("url", "/uc/getShareNoticeList");
            params.put("version", "1.0.9");
            params.put("pageNo", 1);
            params.put("pageSize", 200);
            AppCoreIml.getInstance().exec(30001, params.toString(), IOT_REQUEST_SHARE_RECEIVER);
            // The same params object is reused. The first exec already serialized it, so only the
            // second request carries groupBy BATCH on top of the first page of up to 200 entries.
            params.put("groupBy", "BATCH");
            AppCoreIml.getInstance().exec(30001, params.toString(), IOT_REQUEST_SHARE_RECEIVER);
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the backend by the receiver's concrete type. actionId is sent as the token for BTV
     * and as the batchId for IOT. Any other type sends nothing, and agreeLiveData gets no new
     * value.
     */
    public void agreeShareItem(IShareReceiver receiver) {
        if (receiver instanceof BtvShareReceiver) {
            try {
                JSONObject params = new JSONObject();
                params.put("url", "https://www.device-cloud.example/origin/device/bind-shared-device-with-token");
                params.put("token", receiver.actionId());
                params.put("device_name", receiver.deviceName());
                AppCoreIml.getInstance().exec(20003, params.toString(), BTV_AGREE_SHARE);
            } catch (Exception e) {
            }
        } else if (receiver instanceof IotShareReceiver) {
            try {
                JSONObject params = new JSONObject();
                params.put("url", "/uc/confirmShare");
                params.put("version", "1.0.7");
                params.put("batchId", receiver.actionId());
                params.put("agree", 1);
                AppCoreIml.getInstance().exec(30001, params.toString(), IOT_AGREE_SHARE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the BTV query whose reply fills shareRecordAppLiveData, plus a paged IOT query for the
     * first 50 records.
     */
    public void requestShareRecordData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", "https://www.device-cloud.example/origin/device/get-device-shared-by-myself");
            AppCoreIml.getInstance().exec(20003, jsonObject.toString(), BTV_REQUEST_SHARE_TO);
        } catch (Exception e) {
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", "/living/user/device/shared/query");
            jsonObject.put("version", "1.0.2");
            jsonObject.put("pageNo", 1);
            jsonObject.put("pageSize", 50);
            AppCoreIml.getInstance().exec(30001, jsonObject.toString(), IOT_SHARE_RECORD_LIST);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the full-URL backend for the details of one share record. dr_id is sent exactly as
     * given.
     */
    public void requestShareRecordInfoData(String dr_id) {
        try {
            JSONObject params = new JSONObject();
            params.put("url", "https://www.device-cloud.example/origin/device/get-share-detail");
            params.put("dr_id", dr_id);
            AppCoreIml.getInstance().exec(20003, params.toString(), BTV_REQUEST_SHARE_TO_USER);
        } catch (Exception e) {
        }
    }
}
