/*
 * Drives the cloud-service screens for a device: it fetches purchase records, cloud video lists
 * and playback links, loads the subscription status and price catalogue, and starts payments.
 * Every public request tests bit 2 of deviceSource() to pick between the Btv and Iot request
 * shapes, builds a JSON body and hands it to AppCoreIml.exec. Replies come back through the
 * onResponse override of each BaseLiveData field, which filters by cmdId, parses the JSON and
 * publishes a value for observers. A few fields carry state between calls: the order id kept from
 * a paid-order reply for checkWeChat, the device and file name that let a video-link request
 * repeat itself, and the list of loaded Iot records used as a paging cursor.
 */
package com.fenlenia.lsplat.live.device;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.thirdpay.ThirdPayClient;
import com.fenlenia.lsplat.wechatpay.JPay;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.BtvCloudRecord;
import com.fenlenia.lsplat.work.data.model.BtvCloudVideo;
import com.fenlenia.lsplat.work.data.model.ICloudRecord;
import com.fenlenia.lsplat.work.data.model.ICloudVideo;
import com.fenlenia.lsplat.work.data.model.IotCloudRecord;
import com.fenlenia.lsplat.work.data.model.IotCloudVideo;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceViewModel extends BaseViewModel {
    /**
     * Tags passed as the third argument of exec for record-list requests. Both requests go out
     * under task id 20003, and the record handler below matches these tags to tell Btv replies
     * from Iot replies.
     */
    private static final int BTV_CLOUD_RECORD = 296;
    private static final int IOT_CLOUD_RECORD = 364;

    /**
     * Tags for the two Iot requests sent through task 30001; the video-list and video-link
     * handlers each accept only their own tag.
     */
    private static final int IOT_CLOUD_VIDEO_LIST_CMD = 900000;
    private static final int IOT_CLOUD_VIDEO_URL_CMD = 910000;
    /**
     * Values published on cloudServiceStatus: DEFAULT when the reply's end time is 0 or missing,
     * ACTIVE when the end time is still ahead of now, INACTIVE when it has passed. DEFAULT and
     * ACTIVE also serve as the two keys of the goods map.
     */
    public static final int CLOUD_SERVICE_DEFAULT = 0;
    public static final int CLOUD_SERVICE_ACTIVE = 1;
    public static final int CLOUD_SERVICE_INACTIVE = 2;

    /**
     * Every Iot record parsed since the last forced refresh; only its last entry is read, as the
     * order_id cursor for the next page.
     */
    private final List<ICloudRecord> iotCloudRecordList = new ArrayList<>();
    /**
     * Holds the name of the current order, filled from the status reply: presentOrder on the Btv
     * path, present_order.commodity_name on the Iot path.
     */
    private final MutableLiveData<String> currentOrderLiveData = new MutableLiveData<>();

    public MutableLiveData<String> getCurrentOrderLiveData() {
        return currentOrderLiveData;
    }

    public LiveData<List<ICloudRecord>> getCloudRecordLiveData() {
        return cloudRecordLiveData;
    }

    /**
     * Publishes one page of order records, or an empty list whenever the error code, the JSON or
     * its layout does not match, so an observer always gets a list rather than null.
     */
    private final BaseLiveData<List<ICloudRecord>> cloudRecordLiveData = new BaseLiveData<List<ICloudRecord>>() {
        @Override
        public void onResponse(int cmdId, int errCode, String data) {
            super.onResponse(cmdId, errCode, data);
            // The Iot reply nests the records as data.list; records that parse to null are
            // dropped.
            if (cmdId == IOT_CLOUD_RECORD) {
                boolean resultOk = false;
                if (errCode == 0) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.has("data")) {
                            JSONObject object = json.optJSONObject("data");
                            JSONArray array = object.optJSONArray("list");
                            if (array != null) {
                                List<ICloudRecord> list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    IotCloudRecord record = IotCloudRecord.parse(array.optJSONObject(i));
                                    if (record != null) {
                                        list.add(record);
                                    }
                                }
                                // Appended before publishing so the next
                                // requestDeviceCloudServiceRecord call continues after this page;
                                // observers get only the new page, not the whole accumulated list.
                                iotCloudRecordList.addAll(list);
                                setValue(list);
                                resultOk = true;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (!resultOk) {
                    setValue(new ArrayList<>());
                }
            } else if (cmdId == BTV_CLOUD_RECORD) {
                boolean resultOk = false;
                if (errCode == 0) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.has("data")) {
                            JSONArray records = json.optJSONArray("data");
                            List<ICloudRecord> list = new ArrayList<>();
                            for (int i = 0; i < records.length(); i++) {
                                list.add(BtvCloudRecord.parse(records.optJSONObject(i)));
                            }
                            setValue(list);
                            resultOk = true;
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (!resultOk) {
                    setValue(new ArrayList<>());
                }
            }
        }
    };

    public LiveData<List<? extends ICloudVideo>> getCloudVideoLiveData() {
        return cloudVideoLiveData;
    }

    /**
     * Publishes the cloud video list for a device; unlike the record handler it publishes null on
     * failure, so observers can tell a failed request from an empty list.
     */
    private final BaseLiveData<List<? extends ICloudVideo>> cloudVideoLiveData = new BaseLiveData<List<? extends ICloudVideo>>() {
        @Override
        public void onResponse(int cmdId, int errCode, String data) {
            super.onResponse(cmdId, errCode, data);
            // Btv replies arrive under 20045, which getDeviceCloudVideo sends, or 20046; both keep
            // the videos in the data array, and a missing array throws inside the try and
            // publishes null.
            if (cmdId == 20045 || cmdId == 20046) {
                if (errCode != 0) {
                    setValue(null);
                } else {
                    try {
                        JSONArray array = new JSONObject(data).optJSONArray("data");
                        List<ICloudVideo> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            BtvCloudVideo cloudVideo = BtvCloudVideo.parse(array.optJSONObject(i));
                            if (cloudVideo != null) {
                                list.add(cloudVideo);
                            }
                        }
                        setValue(list);
                    } catch (Exception ignored) {
                        setValue(null);
                    }
                }
            } else if (cmdId == IOT_CLOUD_VIDEO_LIST_CMD) {
                if (errCode != 0) {
                    setValue(null);
                } else {
                    try {
                        JSONObject json = new JSONObject(data);
                        // The Iot reply may or may not wrap its body in data; both shapes are
                        // accepted before recordFileList is read.
                        if (json.has("data")) {
                            json = json.optJSONObject("data");
                        }
                        JSONArray array = json.optJSONArray("recordFileList");
                        List<ICloudVideo> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            IotCloudVideo cloudVideo = IotCloudVideo.parse(array.optJSONObject(i));
                            // Copies the iotId field, which getDeviceCloudVideo sets just before
                            // it sends the request, onto each parsed video.
                            cloudVideo.iotId = iotId;
                            list.add(cloudVideo);
                        }
                        setValue(list);
                    } catch (Exception e) {
                        setValue(null);
                    }
                }
            }
        }
    };

    public LiveData<Boolean> getCheckWeChatLiveData() {
        return checkWeChatLiveData;
    }

    /**
     * Reports whether the order check sent by checkWeChat succeeded: true only when the error code
     * of reply 20051 (Btv) or 20067 (Iot) is zero.
     */
    private final BaseLiveData<Boolean> checkWeChatLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int cmdId, int errCode, String data) {
            super.onResponse(cmdId, errCode, data);
            if (cmdId == 20051 || cmdId == 20067) {
                setValue(errCode == 0);
            }
        }
    };

    public LiveData<Boolean> getPayResultLiveData() {
        return payResultLiveData;
    }

    /**
     * Publishes the outcome of a payment. A free order (20048 Btv, 20065 Iot) resolves straight
     * from the error code, while a paid order (20050 Btv, 20066 Iot) first returns order data,
     * which is handed to JPay, and the result arrives later through its listener.
     */
    private final BaseLiveData<Boolean> payResultLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int cmdId, int errCode, String data) {
            super.onResponse(cmdId, errCode, data);
            if (cmdId == 20048 || cmdId == 20065) {
                setValue(errCode == 0);
            } else if (cmdId == 20050 || cmdId == 20066) {
                if (errCode == 0) {
                    try {
                        JSONObject json = new JSONObject(data).optJSONObject("data");
                        // Kept in the view model field so checkWeChat can later send the same
                        // order id for confirmation.
                        orderId = json.optString("order_id");
                        // The whole data object is passed on as a string; success publishes true,
                        // while an error or a cancel both publish false, so observers cannot tell
                        // those two apart from this value alone.
                        JPay.getIntance(AppCoreIml.getInstance().getCtx()).toPay(json.toString(), new JPay.JPayListener() {
                            @Override
                            public void onPaySuccess() {
                                setValue(true);
                            }

                            @Override
                            public void onPayError(int i, String s) {
                                setValue(false);
                            }

                            @Override
                            public void onPayCancel() {
                                setValue(false);
                            }
                        });
                    } catch (JSONException e) {
                        setValue(false);
                    }
                } else {
                    setValue(false);
                }
            }
        }
    };

    public LiveData<Map<Integer, Goods>> getBtvCloudServiceLiveData() {
        return btvCloudServiceLiveData;
    }

    /**
     * Builds the price catalogue and, as side effects, the status, end time and current order
     * values. The result maps CLOUD_SERVICE_DEFAULT and CLOUD_SERVICE_ACTIVE to one Goods each,
     * and each Goods holds a USD map and an RMB map from package length to the items of that
     * length.
     */
    private final BaseLiveData<Map<Integer, Goods>> btvCloudServiceLiveData = new BaseLiveData<Map<Integer, Goods>>() {
        @Override
        public void onResponse(int cmdId, int errCode, String data) {
            super.onResponse(cmdId, errCode, data);
            // Btv status reply, sent by requestDeviceCloudServiceData.
            if (cmdId == 20047) {
                if (errCode != 0) {
                    setValue(null);
                } else {
                    try {
                        JSONObject json = new JSONObject(data).optJSONObject("data");
                        // isActive is copied onto every Btv item parsed below; a missing field
                        // counts as 0.
                        int isActive = json.optInt("isActive", 0);
                        int endTime = json.optInt("endTime");
                        String currentOrder = json.optString("presentOrder");
                        currentOrderLiveData.setValue(currentOrder);
                        // endTime is in seconds, matching the division of the current time by 1000
                        // below. For example an endTime 3600 seconds ahead of now gives ACTIVE,
                        // one that has passed gives INACTIVE, and 0 gives DEFAULT and leaves
                        // cloudServiceActiveTime at its previous value.
                        if (endTime == 0) {
                            cloudServiceStatus.setValue(CLOUD_SERVICE_DEFAULT);
                        } else {
                            cloudServiceActiveTime.setValue(endTime);
                            if (endTime > System.currentTimeMillis() / 1000) {
                                cloudServiceStatus.setValue(CLOUD_SERVICE_ACTIVE);
                            } else {
                                cloudServiceStatus.setValue(CLOUD_SERVICE_INACTIVE);
                            }
                        }
                        // The two Goods objects go into the map first and the empty currency maps
                        // are attached next; the loops then fill those same maps through the local
                        // references, so the published map carries the filled lists.
                        Map<Integer, Goods> map = new HashMap<>();
                        Goods defaultGoods = new Goods();
                        Goods payedGoods = new Goods();
                        defaultGoods.setGoodsType(CLOUD_SERVICE_DEFAULT);
                        payedGoods.setGoodsType(CLOUD_SERVICE_ACTIVE);
                        map.put(CLOUD_SERVICE_DEFAULT, defaultGoods);
                        map.put(CLOUD_SERVICE_ACTIVE, payedGoods);

                        Map<Integer, List<Goods.GoodsItem>> defaultUSD = new HashMap<>();
                        Map<Integer, List<Goods.GoodsItem>> defaultRMB = new HashMap<>();
                        defaultGoods.setGoodsUSD(defaultUSD);
                        defaultGoods.setGoodsRMB(defaultRMB);
                        Map<Integer, List<Goods.GoodsItem>> payedUSD = new HashMap<>();
                        Map<Integer, List<Goods.GoodsItem>> payedRMB = new HashMap<>();
                        payedGoods.setGoodsUSD(payedUSD);
                        payedGoods.setGoodsRMB(payedRMB);
                        // Each orderTypeList entry holds a list object with optional USD and CNY
                        // arrays; a missing array skips its loop through the null check in the
                        // loop condition.
                        JSONArray array = json.optJSONArray("orderTypeList");
                        for (int i = 0; i < array.length(); i++) {
                            json = array.optJSONObject(i).optJSONObject("list");
                            JSONArray USD = json.optJSONArray("USD");
                            JSONArray RMB = json.optJSONArray("CNY");
                            for (int j = 0; USD != null && j < USD.length(); j++) {
                                Goods.BtvGoodItem item = Goods.BtvGoodItem.parse(USD.optJSONObject(j));
                                // Money type 1 marks USD items and 2 marks CNY items; toPay reads
                                // it to choose between the in-app payment client and the web page.
                                item.setMoneyType(1);
                                item.setIsActive(isActive);
                                // lifetime is given in seconds, grouped by days
                                int key = Integer.parseInt(item.getLifeTime()) / (24 * 60 * 60);
                                // Example: a lifeTime of "2592000" gives key 2592000 / 86400 = 30.
                                // Items whose pfcId is "1" go to the default goods and every other
                                // item to the paid goods, and items of equal length share one list
                                // in arrival order.
                                if (TextUtils.equals("1", item.getPfcId())) {
                                    if (defaultUSD.get(key) == null) {
                                        defaultUSD.put(key, new ArrayList<>());
                                    }
                                    defaultUSD.get(key).add(item);
                                } else {
                                    if (payedUSD.get(key) == null) {
                                        payedUSD.put(key, new ArrayList<>());
                                    }
                                    payedUSD.get(key).add(item);
                                }
                            }
                            // Same grouping as the USD loop, into the RMB maps with money type 2.
                            for (int j = 0; RMB != null && j < RMB.length(); j++) {
                                Goods.BtvGoodItem item = Goods.BtvGoodItem.parse(RMB.optJSONObject(j));
                                item.setMoneyType(2);
                                item.setIsActive(isActive);
                                int key = Integer.parseInt(item.getLifeTime()) / (24 * 60 * 60);
                                if (TextUtils.equals("1", item.getPfcId())) {
                                    if (defaultRMB.get(key) == null) {
                                        defaultRMB.put(key, new ArrayList<>());
                                    }
                                    defaultRMB.get(key).add(item);
                                } else {
                                    if (payedRMB.get(key) == null) {
                                        payedRMB.put(key, new ArrayList<>());
                                    }
                                    payedRMB.get(key).add(item);
                                }
                            }
                        }
                        setValue(map);
                    } catch (JSONException e) {
                        setValue(null);
                    }
                }
            } else if (cmdId == 20064) {
                if (errCode != 0) {
                    setValue(null);
                } else {
                    try {
                        JSONObject json = new JSONObject(data).optJSONObject("data");
                        // Uses the later of the top-level end_time and present_order.end_time; for
                        // example end_time 0 with a present order ending at 5000 gives 5000, which
                        // then counts as ACTIVE or INACTIVE rather than DEFAULT.
                        int endTime = json.optInt("end_time");
                        // Errors inside the present order are swallowed so the catalogue below is
                        // still built.
                        if (json.has("present_order")) {
                            try {
                                JSONObject present = json.optJSONObject("present_order");
                                if (present != null) {
                                    if (present.has("end_time")) {
                                        endTime = Math.max(endTime, present.optInt("end_time"));
                                    }
                                    currentOrderLiveData.setValue(present.optString("commodity_name"));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // The event commodities fill the paid goods and the stream commodities
                        // fill the default goods; life_cycle is used directly as the map key, with
                        // no division.
                        JSONArray array = json.optJSONObject("commodity_list").optJSONArray("event");
                        JSONArray array2 = json.optJSONObject("commodity_list").optJSONArray("stream");
                        if (endTime == 0) {
                            cloudServiceStatus.setValue(CLOUD_SERVICE_DEFAULT);
                        } else {
                            cloudServiceActiveTime.setValue(endTime);
                            if (endTime > System.currentTimeMillis() / 1000) {
                                cloudServiceStatus.setValue(CLOUD_SERVICE_ACTIVE);
                            } else {
                                cloudServiceStatus.setValue(CLOUD_SERVICE_INACTIVE);
                            }
                        }
                        Map<Integer, Goods> map = new HashMap<>();
                        Goods defaultGoods = new Goods();
                        Goods payedGoods = new Goods();
                        defaultGoods.setGoodsType(CLOUD_SERVICE_DEFAULT);
                        payedGoods.setGoodsType(CLOUD_SERVICE_ACTIVE);
                        map.put(CLOUD_SERVICE_DEFAULT, defaultGoods);
                        map.put(CLOUD_SERVICE_ACTIVE, payedGoods);

                        Map<Integer, List<Goods.GoodsItem>> defaultUSD = new HashMap<>();
                        Map<Integer, List<Goods.GoodsItem>> defaultRMB = new HashMap<>();
                        defaultGoods.setGoodsUSD(defaultUSD);
                        defaultGoods.setGoodsRMB(defaultRMB);
                        Map<Integer, List<Goods.GoodsItem>> payedUSD = new HashMap<>();
                        Map<Integer, List<Goods.GoodsItem>> payedRMB = new HashMap<>();
                        payedGoods.setGoodsUSD(payedUSD);
                        payedGoods.setGoodsRMB(payedRMB);

                        for (int i = 0; i < array.length(); i++) {
                            json = array.optJSONObject(i);
                            // Two items are built per commodity, one per currency, both first
                            // parsed from the commodity itself.
                            Goods.IotGoodItem rmbItem = new Goods.IotGoodItem();
                            Goods.IotGoodItem usdItem = new Goods.IotGoodItem();
                            rmbItem.parse(json);
                            usdItem.parse(json);
                            JSONArray prices = json.optJSONArray("prices");
                            for (int k = 0; k < prices.length(); k++) {
                                json = prices.optJSONObject(k);
                                // A price whose currency is "2" or "CNY" is parsed into the RMB
                                // item and any other price into the USD item, so a commodity still
                                // yields both items even when it has only one price.
                                if (TextUtils.equals("2", json.optString("currency")) ||
                                        TextUtils.equals("CNY", json.optString("currency"))) {
                                    rmbItem.parse(json);
                                } else {
                                    usdItem.parse(json);
                                }
                            }
                            // Example: a commodity with life_cycle "30" lands in the list under
                            // key 30 in both currency maps.
                            if (payedRMB.get(Integer.parseInt(rmbItem.life_cycle)) == null) {
                                payedRMB.put(Integer.parseInt(rmbItem.life_cycle), new ArrayList<>());
                            }
                            payedRMB.get(Integer.parseInt(rmbItem.life_cycle)).add(rmbItem);
                            if (payedUSD.get(Integer.parseInt(usdItem.life_cycle)) == null) {
                                payedUSD.put(Integer.parseInt(usdItem.life_cycle), new ArrayList<>());
                            }
                            payedUSD.get(Integer.parseInt(usdItem.life_cycle)).add(usdItem);
                        }
                        // Same steps as the loop above, for stream commodities into the default
                        // goods.
                        for (int i = 0; i < array2.length(); i++) {
                            json = array2.optJSONObject(i);
                            Goods.IotGoodItem rmbItem = new Goods.IotGoodItem();
                            Goods.IotGoodItem usdItem = new Goods.IotGoodItem();
                            rmbItem.parse(json);
                            usdItem.parse(json);
                            JSONArray prices = json.optJSONArray("prices");
                            for (int k = 0; k < prices.length(); k++) {
                                json = prices.optJSONObject(k);
                                if (TextUtils.equals("2", json.optString("currency")) ||
                                        TextUtils.equals("CNY", json.optString("currency"))) {
                                    rmbItem.parse(json);
                                } else {
                                    usdItem.parse(json);
                                }
                            }
                            if (defaultRMB.get(Integer.parseInt(rmbItem.life_cycle)) == null) {
                                defaultRMB.put(Integer.parseInt(rmbItem.life_cycle), new ArrayList<>());
                            }
                            defaultRMB.get(Integer.parseInt(rmbItem.life_cycle)).add(rmbItem);
                            if (defaultUSD.get(Integer.parseInt(usdItem.life_cycle)) == null) {
                                defaultUSD.put(Integer.parseInt(usdItem.life_cycle), new ArrayList<>());
                            }
                            defaultUSD.get(Integer.parseInt(usdItem.life_cycle)).add(usdItem);
                        }
                        setValue(map);
                    } catch (JSONException e) {
                        setValue(null);
                    }
                }
            }
        }
    };

    public LiveData<Integer> getCloudServiceStatus() {
        return cloudServiceStatus;
    }

    /**
     * Exposed only as LiveData; the status handlers are the only writers.
     */
    private final MutableLiveData<Integer> cloudServiceStatus = new MutableLiveData<>();
    /**
     * The end time in seconds from the last status reply; a reply with no end time leaves it
     * unchanged.
     */
    private final MutableLiveData<Integer> cloudServiceActiveTime = new MutableLiveData<>();
    private final MutableLiveData<Integer> cloudServiceCurrentOrder = new MutableLiveData<>();

    public LiveData<Integer> getCloudServiceActiveTime() {
        return cloudServiceActiveTime;
    }

    public LiveData<Integer> getCloudServiceCurrentOrder() {
        return cloudServiceCurrentOrder;
    }

    public LiveData<String> getGetIotVideoUrlLiveData() {
        return getIotVideoUrlLiveData;
    }

    /**
     * Publishes a playback link for an Iot cloud file, or an empty string when the error code is
     * non-zero or the reply fails to parse.
     */
    private final BaseLiveData<String> getIotVideoUrlLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int cmdId, int errCode, String data) {
            super.onResponse(cmdId, errCode, data);
            if (cmdId == IOT_CLOUD_VIDEO_URL_CMD) {
                if (errCode != 0) {
                    setValue("");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // As in the video list handler, the data wrapper is optional.
                    if (json.has("data")) {
                        json = json.optJSONObject("data");
                    }
                    if (json.has("status")) {
                        int status = json.optInt("status");
                        // Status 0 with a url publishes it; status 0 without url, a missing
                        // status, or any status other than 0 and 1 publishes nothing, so an
                        // observer gets no value for that reply.
                        if (status == 0 && json.has("url")) {
                            String url = json.optString("url");
                            setValue(url);
                        }
                        // status 1: file not ready yet, ask again
                        if (status == 1) {
                            // The repeat uses the iotId and fileName fields that the last
                            // requestIotVideoUrl call stored, and it is sent at once, with no
                            // delay in this handler.
                            requestIotVideoUrl(iotId, fileName);
                        }
                    }
                } catch (Exception e) {
                    setValue("");
                }
            }
        }
    };

    /**
     * Order id of the last paid order created through toPay, set by the pay reply handler and sent
     * by checkWeChat; it stays null until such a reply arrives.
     */
    private String orderId;
    /**
     * Set by getDeviceCloudVideo and requestIotVideoUrl; read by both Iot reply handlers.
     */
    private String iotId;
    private String fileName;

    /**
     * Requests one page of order records. count is sent as the Iot page limit; the Btv request
     * carries no paging fields.
     */
    public void requestDeviceCloudServiceRecord(DeviceItem deviceItem, int count, boolean forceRefresh) {
        // Clearing the cursor list makes the Iot request start again from order_id 0.
        if (forceRefresh) {
            iotCloudRecordList.clear();
        }
        try {
            // Bit 2 of deviceSource selects the Btv path; for example a source of 3 has the bit
            // set and 1 does not.
            boolean isBtv = (deviceItem.deviceSource() & 2) > 0;
            JSONObject json = new JSONObject();
            if (isBtv) {
                json.put("url", "https://www.pay-portal.example/origin/order/order-list");
                json.put("device_id", deviceItem.getSerialNumber());
                json.put("channel", deviceItem.queryDeviceAttr(1));
                AppCoreIml.getInstance().exec(20003, json.toString(), BTV_CLOUD_RECORD);
            } else {
                // An empty host setting falls back to a fixed default host; otherwise the
                // configured host is prefixed to the same path.
                if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                    json.put("url", "https://www.iot-portal.example/bitvision/order/order-list");
                } else {
                    json.put("url", AppWorkCore.aliluyaHttpHosts + "/bitvision/order/order-list");
                }
                // page from the last record already loaded
                if (iotCloudRecordList.size() == 0) {
                    json.put("order_id", 0);
                } else {
                    // Example: after a first page whose last record has order id 57, the next call
                    // sends order_id 57; a null last entry falls back to 0.
                    IotCloudRecord record = (IotCloudRecord) iotCloudRecordList.get(iotCloudRecordList.size() - 1);
                    if (record != null) {
                        json.put("order_id", record.getOrder_id());
                    } else {
                        json.put("order_id", 0);
                    }
                }
                json.put("limit", count);
                json.put("iot_id", deviceItem.getActionId());
                AppCoreIml.getInstance().exec(20003, json.toString(), IOT_CLOUD_RECORD);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Loads status and catalogue; the reply is handled by btvCloudServiceLiveData, under 20047 for
     * Btv and 20064 for Iot.
     */
    public void requestDeviceCloudServiceData(DeviceItem deviceItem) {
        try {
            boolean isBtv = (deviceItem.deviceSource() & 2) > 0;
            JSONObject json = new JSONObject();
            if (isBtv) {
                json.put("device_id", deviceItem.getSerialNumber());
                json.put("channel", deviceItem.queryDeviceAttr(1));
            } else {
                json.put("iot_id", deviceItem.getActionId());
            }
            int taskId = isBtv ? 20047 : 20064;
            AppCoreIml.getInstance().exec(taskId, json.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Starts a purchase along one of three paths: a free first use is ordered directly, money type
     * 2 creates an order for the in-app payment client, and any other money type opens a payment
     * page in a web activity. Results of the first two arrive on payResultLiveData.
     */
    public void toPay(DeviceItem deviceItem, Goods.GoodsItem goodsItem, Activity activity, String title) {
        try {
            boolean isBtv = (deviceItem.deviceSource() & 2) > 0;
            JSONObject json = new JSONObject();
            if (goodsItem.isFirstFree()) { //处理免费使用
                if (isBtv) {
                    json.put("device_id", deviceItem.getSerialNumber());
                    json.put("channel", deviceItem.queryDeviceAttr(1));
                    // Btv items are cast to BtvGoodItem here and Iot items to IotGoodItem below,
                    // so goodsItem must come from the catalogue built for the same kind of device,
                    // or the cast throws.
                    json.put("pfe_id", ((Goods.BtvGoodItem) goodsItem).getPfeId());
                } else {
                    json.put("iot_id", deviceItem.getActionId());
                    json.put("immediate", true);
                }
                // The currency is sent with the free order too; the reply, 20048 or 20065,
                // publishes true or false on payResultLiveData.
                json.put("currency", goodsItem.getMoneyType());
                int taskId = isBtv ? 20048 : 20065;
                AppCoreIml.getInstance().exec(taskId, json.toString());
            } else {
                if (goodsItem.getMoneyType() == 2) {
                    // The payment client gets its context and is initialised here, before the
                    // order request whose reply starts the payment.
                    ThirdPayClient.getInstance().setAppContext(AppCoreIml.getInstance().getCtx());
                    ThirdPayClient.getInstance().initWeChatClient("YOUR_WECHAT_APP_ID");
                    if (isBtv) {
                        json.put("device_id", deviceItem.getSerialNumber());
                        json.put("channel", deviceItem.queryDeviceAttr(1));
                        json.put("pfe_id", ((Goods.BtvGoodItem) goodsItem).getPfeId());
                        AppCoreIml.getInstance().exec(20050, json.toString());
                    } else {
                        json.put("c_id", ((Goods.IotGoodItem) goodsItem).c_id);
                        json.put("iot_id", deviceItem.getActionId());
                        json.put("immediate", true);
                        json.put("pay_config", "bitvision-android");
                        AppCoreIml.getInstance().exec(20066, json.toString());
                    }
                } else {
                    String url;
                    if (isBtv) {
                        String userId = getUserId();
                        String deviceId = deviceItem.getSerialNumber();
                        String channel = deviceItem.queryDeviceAttr(1);
                        String pfeId = ((Goods.BtvGoodItem) goodsItem).getPfeId();
                        String key = "bitvision";
                        boolean isSand = false;
                        String lan = getAppLanguage();
                        // The user id comes from the cached user info and is empty when none is
                        // cached; isSand is always false, so the page gets is_sand=false.
                        url = String.format("https://www.pay-portal.example/home/order/paypal?user_id=%s&device_id=%s&channel=%s&pfe_id=%s&key=%s&is_sand=%s&lan=%s", userId, deviceId, channel, pfeId, key, isSand, lan);
                    } else {
                        String userId = AppWorkCore.aliluyaUserId;
                        String c_id = ((Goods.IotGoodItem) goodsItem).c_id;
                        String iotId = deviceItem.getActionId();
                        int appId = 3;
                        boolean isSand = false;
                        String lan = getAppLanguage();
                        // Example of the query, with c_id "7", device "d1", user "u1" and language
                        // "en": c_id=7&app_id=3&iot_id=d1&user_id=u1&lan=en&is_sand=false.
                        String query = String.format("c_id=%s&app_id=%s&iot_id=%s&user_id=%s&lan=%s&is_sand=%s", c_id, appId, iotId, userId, lan, isSand);
                        if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                            url = "https://www.iot-portal.example/home/order/paypal" +
                                    "?" + query;
                        } else {
                            url = AppWorkCore.aliluyaHttpHosts + "/home/order/paypal?" + query;
                        }
                    }
                    // The activity is started by an action named from the app package plus
                    // ".WebActivity", so an activity must answer that action; the page address
                    // goes in load_url and the title in show_title.
                    Intent intent = new Intent(activity.getPackageName() + ".WebActivity");
                    intent.putExtra("load_url", url);
                    intent.putExtra("show_title", title);
                    activity.startActivity(intent);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Confirms the order created by the last paid toPay; the result arrives on
     * checkWeChatLiveData. Call it only after a paid order reply, since orderId is set nowhere
     * else.
     */
    public void checkWeChat(DeviceItem deviceItem) {
        boolean isBtv = (deviceItem.deviceSource() & 2) > 0;
        JSONObject json = new JSONObject();
        try {
            // If orderId is still null, JSONObject.put with a null value removes the key, so the
            // request goes out without order_id.
            json.put("order_id", orderId);
            if (isBtv) {
                json.put("device_id", deviceItem.getSerialNumber());
                json.put("channel", deviceItem.queryDeviceAttr(1));
            } else {
                json.put("iot_id", deviceItem.getActionId());
                json.put("pay_config", "bitvision-android");
            }
            int taskId = isBtv ? 20051 : 20067;
            AppCoreIml.getInstance().exec(taskId, json.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads cloud videos up to a time given in milliseconds. For Btv, vlId and the creation time
     * in seconds are sent as they are; for Iot, vlId is read as the page start and 20 records are
     * asked for per page.
     */
    public void getDeviceCloudVideo(DeviceItem deviceItem, long timestamp, String vlId, boolean byTimestamp) {
        boolean isBtv = (deviceItem.deviceSource() & 2) > 0;
        JSONObject json = new JSONObject();
        try {
            if (isBtv) {
                json.put("device_id", deviceItem.getSerialNumber());
                json.put("channel", deviceItem.queryDeviceAttr(1));
                json.put("vl_id", vlId);
                json.put("create_time", timestamp / 1000);
                AppCoreIml.getInstance().exec(20045, json.toString());
            } else {
                // Stored before sending so the reply handler can stamp each video with this
                // device.
                iotId = deviceItem.getActionId();
                json.put("url", "/vision/customer/record/query");
                json.put("version", "2.1.3");
                json.put("iotId", deviceItem.getActionId());
                json.put("streamType", 0);
                // query the last seven days up to the given time
                long beginTime = timestamp / 1000 - 7 * 24 * 3600;
                long endTime = timestamp / 1000;
                // Example: timestamp 1,000,000,000 ms gives endTime 1,000,000 s and beginTime
                // 1,000,000 − 604,800 = 395,200 s.
                json.put("beginTime", beginTime);
                json.put("endTime", endTime);
                json.put("recordType", 99);
                try {
                    // A vlId that is not a number leaves pageStart out of the request instead of
                    // failing the call.
                    json.put("pageStart", Integer.parseInt(vlId));
                } catch (Exception ignored) {
                }
                json.put("pageSize", 20);
                json.put("needSnapshot", true);
                AppCoreIml.getInstance().exec(30001, json.toString(), IOT_CLOUD_VIDEO_LIST_CMD);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for the playback link of one Iot cloud file; the reply goes to getIotVideoUrlLiveData,
     * which calls this again with the same values while the file reports status 1.
     */
    public void requestIotVideoUrl(String iotId, String fileName) {
        this.iotId = iotId;
        this.fileName = fileName;
        try {
            JSONObject json = new JSONObject();
            json.put("url", "/vision/customer/vod/cloudfile/get");
            json.put("version", "2.1.0");
            json.put("iotId", iotId);
            json.put("fileName", fileName);
            AppCoreIml.getInstance().exec(30001, json.toString(), IOT_CLOUD_VIDEO_URL_CMD);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns an empty string rather than null when no user info is cached, so the payment URL is
     * still formed.
     */
    private String getUserId() {
        UserInfo userInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
        if (userInfo != null) {
            return userInfo.getUserId();
        }
        return "";
    }

    /**
     * Maps the app locale to the code placed in the lan parameter of the payment URLs, comparing
     * only the language part, so the country given in each Locale here plays no part. Simplified
     * and traditional Chinese share language "zh" and both give "cn"; any language not listed
     * gives "en".
     */
    private static String getAppLanguage() {
        Locale locale = LanguageManager.getAppLocal();
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage()) ||
                Locale.TRADITIONAL_CHINESE.getLanguage().equals(locale.getLanguage())) {
            return "cn";
        }
        if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            return "en";
        }
        if (new Locale("hu", "HU").getLanguage().equals(locale.getLanguage())) {
            return "hu";
        }
        if (new Locale("vi", "VN").getLanguage().equals(locale.getLanguage())) {
            return "vi";
        }
        if (new Locale("it", "IT").getLanguage().equals(locale.getLanguage())) {
            return "it";
        }
        if (new Locale("ru", "RU").getLanguage().equals(locale.getLanguage())) {
            return "ru";
        }
        if (new Locale("fr", "FR").getLanguage().equals(locale.getLanguage())) {
            return "fr";
        }
        // Portuguese returns "por" rather than its two-letter code.
        if (new Locale("pt", "PT").getLanguage().equals(locale.getLanguage())) {
            return "por";
        }
        if (new Locale("de", "DE").getLanguage().equals(locale.getLanguage())) {
            return "de";
        }
        if (new Locale("lt", "LT").getLanguage().equals(locale.getLanguage())) {
            return "lt";
        }
        if (new Locale("pl", "PL").getLanguage().equals(locale.getLanguage())) {
            return "pl";
        }
        if (new Locale("es", "ES").getLanguage().equals(locale.getLanguage())) {
            return "es";
        }
        if (new Locale("ko", "KR").getLanguage().equals(locale.getLanguage())) {
            return "ko";
        }
        if (new Locale("iw", "IL").getLanguage().equals(locale.getLanguage())) {
            return "iw";
        }
        if (new Locale("ar").getLanguage().equals(locale.getLanguage())) {
            return "ar";
        }
        if (new Locale("cs", "CZ").getLanguage().equals(locale.getLanguage())) {
            return "cs";
        }
        if (new Locale("nl").getLanguage().equals(locale.getLanguage())) {
            return "nl";
        }
        return "en";
    }
}
