/*
 * Loads a page of event messages from two back ends, merges them into one shared list, and also
 * fetches event pictures, videos and details and deletes messages. requestEventMsg splits the
 * devices by source, sends the own-service query (20003) and the IoT query (30001), and records
 * each one in the shouldRequest bitmask. Each BaseLiveData handler reacts only to the response ids
 * it checks. The list handler clears its bit and publishes the shared list once the other bit is
 * clear, then asks for pictures and attaches them to the same list objects. Deletes share a
 * countdown and an ordered queue of IoT ids, and the handler sends the next IoT delete after each
 * reply.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.BVEventMessage;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.lsplat.work.data.model.IotEventMsgInfo;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessageViewModel extends BaseViewModel {
    /**
     * Response tags passed as the last argument of exec and compared against the id in the
     * onResponse handlers below. Each tag routes a reply to exactly one LiveData.
     */
    private static final int IOT_REQUEST_EVENT_MESSAGE_CMD = 29900;
    private static final int IOT_REQUEST_EVENT_PICTURE_CMD = 29910;
    private static final int IOT_DELETE_EVENT_PICTURE_CMD = 29911;
    private static final int IOT_REQUEST_SING_EVENT_PICTURE_CMD = 29920;

    private static final int IOT_REQUEST_EVENT_VIDEO_CMD = 29921;

    private static final int OWN_REQUEST_EVENT_MESSAGE_CMD = 29000;
    /**
     * Running counts of messages received across pages. clearCache resets them when page 1 is
     * requested, and iotMsgSize becomes the IoT query's nextToken offset.
     */
    private int btvMsgSize = 0;
    private int iotMsgSize = 0;
    /**
     * Flag bits for shouldRequest: REQUEST_OWN is 2 and REQUEST_IOT is 4.
     */
    private static final int REQUEST_OWN = 1 << 1;
    private static final int REQUEST_IOT = 1 << 2;

    /**
     * Set bits mark list queries still in flight. With both sent the value is 6. The own reply
     * clears it to 4 and does not publish. The IoT reply then clears it to 0 and publishes the
     * merged list.
     */
    private int shouldRequest = 0;

    /**
     * Merged result of the current requestEventMsg call. It is cleared at the start of every call,
     * so it holds only the latest page. Both list replies append to it, and the picture reply
     * updates its IoT entries in place.
     */
    private final List<IEventMessage> iEventMessageArrayList = new ArrayList<>();

    /**
     * IoT message ids waiting to be deleted. Ids are taken from the front one at a time, so only
     * one IoT delete request is outstanding.
     */
    private final List<String> iotDeleteMsgIdList = new ArrayList<>();
    /**
     * Number of delete replies still expected for the current deleteEventList call. deleteFailed
     * stays true once any of those replies carries a non-zero code.
     */
    private int totalDeleteSize = 0;
    private boolean deleteFailed = false;

    public LiveData<String> getRequestIotPicVideoUrlLiveData() {
        return requestIotPicVideoUrlLiveData;
    }

    public LiveData<String> getRequestIotPicUrlLiveData() {
        return requestIotPicUrlLiveData;
    }

    public LiveData<IEventMessage> getRequestEventInfoLiveData() {
        return requestEventInfoLiveData;
    }

    public LiveData<String> getRequestIotPicLiveData() {
        return requestIotPicLiveData;
    }

    public LiveData<Boolean> getDeleteEventInfoLiveData() {
        return deleteEventInfoLiveData;
    }

    public LiveData<List<IEventMessage>> getEventMessageLiveData() {
        return eventMessageLiveData;
    }

    /**
     * Handles both list replies and publishes the shared list only when neither query is still
     * pending.
     */
    private final BaseLiveData<List<IEventMessage>> eventMessageLiveData = new BaseLiveData<List<IEventMessage>>() {
        @Override
        public void onResponse(int id, int code, String msg) {
            super.onResponse(id, code, msg);
            if (id == OWN_REQUEST_EVENT_MESSAGE_CMD) {
                // The bit is cleared before parsing, so a reply that fails to parse still counts
                // as finished and does not block the IoT side from publishing.
                shouldRequest &= ~REQUEST_OWN;
                if (code == 0) {
                    try {
                        JSONObject responseJson = new JSONObject(msg);
                        JSONObject dataJson = responseJson.optJSONObject("data");
                        // The own service nests the array under data.data. If either level is
                        // missing, the null dereference is caught below.
                        JSONArray array = dataJson.optJSONArray("data");
                        List<IEventMessage> iEventMessageList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            iEventMessageList.add(BVEventMessage.parse(array.optJSONObject(i)));
                        }
                        btvMsgSize += iEventMessageList.size();
                        iEventMessageArrayList.addAll(iEventMessageList);
                        // If the IoT query is still pending, nothing is published now. The IoT
                        // reply will publish the list including these entries.
                        if ((shouldRequest & REQUEST_IOT) == 0) {
                            setValue(iEventMessageArrayList);
                        }
                    } catch (Exception e) {
                        // A failure here publishes null only when the shared list holds no IoT
                        // results.
                        if ((shouldRequest & REQUEST_IOT) == 0) {
                            setValue(iEventMessageArrayList.isEmpty() ? null : iEventMessageArrayList);
                        }
                    }
                } else {
                    // An error code publishes null here, even when IoT results already sit in the
                    // shared list.
                    if ((shouldRequest & REQUEST_IOT) == 0) {
                        setValue(null);
                    }
                }

            } else if (id == IOT_REQUEST_EVENT_MESSAGE_CMD) {
                shouldRequest &= ~REQUEST_IOT;
                if (code == 0) {
                    try {
                        JSONObject responseJson = new JSONObject(msg);
                        // Unlike the own-service reply, the IoT reply keeps the message array
                        // directly under a top-level "data" key.
                        final boolean hasData = responseJson.has("data");
                        if (hasData) {
                            JSONArray array = responseJson.optJSONArray("data");
                            if (array != null) {
                                final List<IEventMessage> iEventMessageList = new ArrayList<>();
                                // Groups extEventIds by device, so one picture request goes out
                                // per device. For example, three messages from device A and one
                                // from device B produce two requests, carrying three ids and one
                                // id.
                                final Map<String, List<String>> eventIdMap = new HashMap<>();
                                for (int i = 0; i < array.length(); i++) {
                                    final IotEventMsgInfo iotEventMsgInfo = IotEventMsgInfo.parse(array.optJSONObject(i));
                                    // Messages from devices not in the local cache are dropped but
                                    // still count toward iotMsgSize.
                                    if (AppWorkCore.getInstance().getDataCache().checkIotDeviceExit(iotEventMsgInfo.getIotId())) {
                                        iEventMessageList.add(iotEventMsgInfo);
                                        final String iotId = iotEventMsgInfo.getIotId();
                                        // Creates the per-device list on first sight of an iotId,
                                        // or when a null list was stored.
                                        if (!eventIdMap.containsKey(iotId) || eventIdMap.get(iotId) == null) {
                                            eventIdMap.put(iotId, new ArrayList<String>());
                                        }
                                        final List<String> eventIdList = eventIdMap.get(iotId);
                                        eventIdList.add(iotEventMsgInfo.getExtEventId());
                                    }
                                }
                                // The whole array length is added, not just the kept messages, so
                                // the next offset skips every returned record.
                                iotMsgSize += array.length();
                                iEventMessageArrayList.addAll(iEventMessageList);
                                // The list is published before pictures arrive. The picture
                                // handler later fills in the same objects and publishes a separate
                                // signal.
                                if ((shouldRequest & REQUEST_OWN) == 0) {
                                    setValue(iEventMessageArrayList);
                                }
                                if (eventIdMap.size()>0) {
                                    try {
                                        for (Map.Entry<String, List<String>> eventIdMapEntry : eventIdMap.entrySet()) {
                                            if (eventIdMapEntry.getValue()==null || eventIdMapEntry.getValue().size() == 0) {
                                                continue;
                                            }
                                            final JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("iotId", eventIdMapEntry.getKey());
                                            JSONArray eventIdArray = new JSONArray();
                                            final List<String> eventIdList = eventIdMapEntry.getValue();
                                            for (String eventId : eventIdList) {
                                                eventIdArray.put(eventId);
                                            }
                                            jsonObject.put("eventIds", eventIdArray);
                                            // Command 30001 carries every IoT call. The target
                                            // path and API version travel inside the JSON body,
                                            // and the last exec argument tags the reply.
                                            jsonObject.put("url", "/vision/customer/pic/getbyevent");
                                            jsonObject.put("version", "2.1.0");
                                            AppCoreIml.getInstance()
                                                    .exec(30001,
                                                            jsonObject.toString(),
                                                            IOT_REQUEST_EVENT_PICTURE_CMD);


                                        }
                                    } catch (Exception ignored) {

                                    }

                                }
                            } else {
                                // A missing or non-array "data", an unparsable body and an error
                                // code all end the same way. The list is published as it stands,
                                // possibly holding only own-service results.
                                if ((shouldRequest & REQUEST_OWN) == 0) {
                                    setValue(iEventMessageArrayList);
                                }
                            }
                        } else {
                            if ((shouldRequest & REQUEST_OWN) == 0) {
                                setValue(iEventMessageArrayList);
                            }
                        }
                    } catch (JSONException ignored) {
                        if ((shouldRequest & REQUEST_OWN) == 0) {
                            setValue(iEventMessageArrayList);
                        }
                    }
                } else {
                    if ((shouldRequest & REQUEST_OWN) == 0) {
                        setValue(iEventMessageArrayList);
                    }
                }
            }
        }
    };

    /**
     * Handles the batch picture reply. It indexes pictures by eventId and attaches each one to the
     * matching IoT entry in the shared list by extEventId.
     */
    private final BaseLiveData<String> requestIotPicLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int id, int code, String msg) {
            super.onResponse(id, code, msg);
            if (id == IOT_REQUEST_EVENT_PICTURE_CMD) {
                if (code == 0) {
                    try {
                        final JSONObject dataJson = new JSONObject(msg);
                        if (dataJson.has("pictureList")) {
                            final JSONArray jsonArray = dataJson.optJSONArray("pictureList");
                            if (jsonArray != null) {
                                Map<String, JSONObject> jsonObjectMap = new HashMap<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    if (jsonObject.has("eventId")) {
                                        // If two pictures share an eventId, the later one replaces
                                        // the earlier in the map.
                                        jsonObjectMap.put(jsonObject.optString("eventId"), jsonObject);
                                    }
                                }
                                for (IEventMessage iEventMessage : iEventMessageArrayList) {
                                    // Entries with source 2 are cast to IotEventMsgInfo. The cast
                                    // depends on that source value only ever being carried by IoT
                                    // messages.
                                    if (iEventMessage.source() == 2) {
                                        final IotEventMsgInfo iotEventMsgInfo = (IotEventMsgInfo) iEventMessage;
                                        if (jsonObjectMap.containsKey(iotEventMsgInfo.getExtEventId())) {
                                            iotEventMsgInfo.parsePictureInfo(jsonObjectMap.get(iotEventMsgInfo.getExtEventId()));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException ignored) {

                    }
                }
                // On success the raw reply is published even if no picture matched or parsing
                // failed. Observers can treat it as a signal that shared list entries may have
                // changed. An error code publishes an empty string.
                if (code == 0) {
                    setValue(msg);
                } else {
                    setValue("");
                }
            }
        }
    };

    /**
     * Handles the single-event picture reply from requestIotPic. It publishes the first non-empty
     * picUrl and returns at once.
     */
    private final BaseLiveData<String> requestIotPicUrlLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int id, int code, String msg) {
            super.onResponse(id, code, msg);
            if (id == IOT_REQUEST_SING_EVENT_PICTURE_CMD) {
                if (code == 0) {
                    try {
                        final JSONObject dataJson = new JSONObject(msg);
                        if (dataJson.has("pictureList")) {
                            final JSONArray jsonArray = dataJson.optJSONArray("pictureList");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    // optString yields an empty string for a missing key, so
                                    // entries without picUrl are skipped.
                                    final String picUrl = jsonObject.optString("picUrl");
                                    if (!TextUtils.isEmpty(picUrl)) {
                                        setValue(picUrl);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                        // Only a parse failure publishes an empty string. An error code, or a list
                        // with no usable URL, sets no value.
                        setValue("");
                    }

                }
            }
        }
    };

    /**
     * Handles the video reply. It publishes the first non-empty vodList entry. isSuccess ensures
     * exactly one publish: either that URL or an empty string when nothing usable came back.
     */
    private final BaseLiveData<String> requestIotPicVideoUrlLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int id, int code, String msg) {
            super.onResponse(id, code, msg);
            if (id == IOT_REQUEST_EVENT_VIDEO_CMD) {
                boolean isSuccess = false;
                if (code == 0) {
                    try {
                        final JSONObject dataJson = new JSONObject(msg);
                        if (dataJson.has("vodList")) {
                            final JSONArray jsonArray = dataJson.optJSONArray("vodList");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final String vodUrl = jsonArray.optString(i);
                                    if (!TextUtils.isEmpty(vodUrl)) {
                                        setValue(vodUrl);
                                        isSuccess = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }

                }
                if (!isSuccess) {
                    setValue("");
                }
            }
        }
    };

    /**
     * Handles the event-detail reply sent by requestEventInfo. It parses the "data" object, and
     * both an error code and any parse exception publish null.
     */
    private final BaseLiveData<IEventMessage> requestEventInfoLiveData = new BaseLiveData<IEventMessage>() {
        @Override
        public void onResponse(int id, int code, String msg) {
            super.onResponse(id, code, msg);
            if (id == 20043) {
                if (code == 0) {
                    try {
                        JSONObject responseJson = new JSONObject(msg);
                        setValue(BVEventMessage.parse(responseJson.optJSONObject("data")));
                    } catch (Exception e) {
                        setValue(null);
                    }

                } else {
                    setValue(null);
                }
            }
        }
    };

    private final BaseLiveData<Boolean> deleteEventInfoLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int id, int code, String msg) {
            super.onResponse(id, code, msg);
            if (id == 20049 || id == IOT_DELETE_EVENT_PICTURE_CMD) {
                // There is one count per expected response: one for the own-service batch and one
                // per IoT message. A mixed selection with three IoT messages expects 1 + 3 = 4.
                // Only the response that brings the count to zero publishes, and it reports
                // success only if no response in the batch failed.
                totalDeleteSize--;
                if (code != 0) {
                    deleteFailed = true;
                }
                // Each IoT delete reply triggers the next queued IoT delete, whatever its code.
                // This keeps IoT deletes strictly one after another until the queue is empty.
                if (id == IOT_DELETE_EVENT_PICTURE_CMD) {
                    deleteIotMsg();
                }
                if (totalDeleteSize == 0) {
                    setValue(!deleteFailed);
                }

            }
        }
    };

    /**
     * Asks the own service for one event's details by am_id. requestEventInfoLiveData picks up the
     * reply by matching id 20043.
     */
    public void requestEventInfo(String id) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("am_id", id);
            AppCoreIml.getInstance().exec(20043, jsonObj.toString());
        } catch (JSONException ignored) {

        }

    }

    /**
     * Uses the same payload shape as the batch picture request, but with one event id. It is
     * tagged 29920, so the reply reaches requestIotPicUrlLiveData instead of the handler that
     * fills the shared list.
     */
    public void requestIotPic(String iotId, String evId) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("iotId", iotId);
            JSONArray eventIdArray = new JSONArray();
            eventIdArray.put(evId);
            jsonObject.put("eventIds", eventIdArray);
            jsonObject.put("url", "/vision/customer/pic/getbyevent");
            jsonObject.put("version", "2.1.0");
            AppCoreIml.getInstance()
                    .exec(30001,
                            jsonObject.toString(),
                            IOT_REQUEST_SING_EVENT_PICTURE_CMD);
        } catch (Exception ignored) {

        }
    }

    /**
     * Unlike the picture calls, the video endpoint takes a single "eventId" string rather than an
     * "eventIds" array.
     */
    public void requestIotVideo(String iotId, String evId) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("iotId", iotId);
            jsonObject.put("eventId", evId);
            jsonObject.put("url", "/vision/customer/vod/getbyeventid");
            jsonObject.put("version", "2.1.1");
            AppCoreIml.getInstance()
                    .exec(30001,
                            jsonObject.toString(),
                            IOT_REQUEST_EVENT_VIDEO_CMD);
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends an unbind request for each listed deviceId through command 30001. The replies are
     * tagged 123456, which no handler in this class matches.
     */
    private void deleteErrorDeviceId() {
        String[] deviceIds = new String[]{
                "ApVi1OYpwEKp1KppeJvXsUDm031jSkEkS0oV1o1TXx3L",
                "Asz8nnBpjTPGQxOobBzx-t7ydxm3qV1eBaY3R_7BJMGP",
                "Ap_vlQB6-kGfdHAUElmbKQpld6Mdb4BI6a2BRdV2S2YZ"
        };
        try {
            for (String deviceId : deviceIds) {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", deviceId);
                jsonObject.put("url", "/uc/unbindPushChannel");
                jsonObject.put("version", "1.0.6");
                AppCoreIml.getInstance()
                        .exec(30001,
                                jsonObject.toString(),
                                123456);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Splits the selection by source(). Entries with source 1 go into one own-service batch
     * request, and every other entry becomes a queued IoT delete. An empty list sends nothing,
     * leaves the count at zero and publishes nothing.
     */
    public void deleteEventList(List<IEventMessage> iEventMessageList) {
        if (iEventMessageList == null) {
            return;
        }
        List<IEventMessage> btvEventList = new ArrayList<>();
        List<IEventMessage> iotEventList = new ArrayList<>();
        for (IEventMessage iEventMessage : iEventMessageList) {
            if (iEventMessage.source() == 1) {
                btvEventList.add(iEventMessage);
            } else {
                iotEventList.add(iEventMessage);
            }
        }
        // The counters are reset before any request goes out, so replies from this batch are never
        // mixed with counts left over from an earlier one.
        totalDeleteSize = 0;
        deleteFailed = false;
        if (btvEventList.size() > 0) {
            JSONObject jsonObj = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                for (IEventMessage iEventMessage : btvEventList) {
                    jsonArray.put(iEventMessage.id());
                }
                jsonObj.put("am_ids", jsonArray);
                // The count rises only once the payload is built, so a JSONException skips both
                // the count and the request.
                totalDeleteSize++;
                AppCoreIml.getInstance().exec(20049, jsonObj.toString());
            } catch (JSONException ignored) {

            }

        }

        if (iotEventList.size() > 0) {
            // Clearing first drops any ids still queued from an earlier call. All IoT ids are
            // counted before the chain starts.
            iotDeleteMsgIdList.clear();
            for (IEventMessage iEventMessage : iotEventList) {
                iotDeleteMsgIdList.add(iEventMessage.id());
                totalDeleteSize++;
            }
            // Starts the chain with the first queued id. The rest are sent one per reply in
            // deleteEventDeleteEventInfoLiveData.
            deleteIotMsg();

        }
    }

    /**
     * Takes the head of the queue inside a posted Runnable and sends it. An empty queue makes the
     * call do nothing.
     */
    private void deleteIotMsg() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (iotDeleteMsgIdList.size() > 0) {
                    try {
                        final String deleteId = iotDeleteMsgIdList.get(0);
                        iotDeleteMsgIdList.remove(0);
                        // A non-numeric id makes Long.parseLong throw inside deleteIotMsg(String).
                        // That exception is swallowed there, no request goes out, and no reply
                        // arrives to advance the queue or count down totalDeleteSize.
                        deleteIotMsg(deleteId);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }, 3);
    }

    /**
     * Wraps the numeric record id in a requestDTO of type MESSAGE and sends it to the
     * message-center delete path, tagged with IOT_DELETE_EVENT_PICTURE_CMD.
     */
    private void deleteIotMsg(String msgId) {
        try {
            JSONObject recordJson = new JSONObject();
            recordJson.put("type", "MESSAGE");
            recordJson.put("id", Long.parseLong(msgId));
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", "/message/center/record/delete");
            jsonObject.put("version", "1.0.7");
            jsonObject.put("requestDTO", recordJson);
            AppCoreIml.getInstance()
                    .exec(30001,
                            jsonObject.toString(),
                            IOT_DELETE_EVENT_PICTURE_CMD);
        } catch (Exception ignored) {

        }
    }

    /**
     * Resets only the paging counters. The shared list is cleared separately on every request.
     */
    private void clearCache() {
        btvMsgSize = 0;
        iotMsgSize = 0;
    }


    /**
     * Resets pending flags and the shared list, then builds both query payloads. It sends each
     * query depending on isFind and on which device groups are non-empty. Pages other than 1 keep
     * iotMsgSize, so the IoT side continues from its previous offset.
     */
    public void requestEventMsg(List<Integer> alarmTypes, List<Integer> periodList, List<DeviceItem> deviceItemList, int pageNum, int pageSize, boolean isFind) {
        shouldRequest = 0;
        iEventMessageArrayList.clear();
        if (pageNum == 1) {
            clearCache();
        }
        String btvJsonStr = "";
        String iotJsonStr = "";
        List<DeviceItem> btvDeviceList = new ArrayList<>();
        List<DeviceItem> iotDeviceList = new ArrayList<>();
        for (DeviceItem deviceItem : deviceItemList) {
            // Bit 0 of deviceSource picks the back end. For example, a value of 2 goes to the own
            // service and a value of 3 goes to IoT.
            if ((deviceItem.deviceSource() & 1) == 0) {
                btvDeviceList.add(deviceItem);
            } else {
                iotDeviceList.add(deviceItem);
            }
        }

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", "https://www.api-host.example/origin/device/get-alarm-message-device-list-by-user-id-or-type");
            if (alarmTypes != null && alarmTypes.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int messageType : alarmTypes) {
                    jsonArray.put(messageType);
                }
                jsonObj.put("type", jsonArray);
            }

            if (periodList != null && periodList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int time : periodList) {
                    jsonArray.put(time);
                }
                jsonObj.put("create_time", jsonArray);
            }

            JSONArray deviceArray = new JSONArray();
            JSONArray channelArray = new JSONArray();

            List<String> deviceIdList = new ArrayList<>();
            for (DeviceItem deviceItem : btvDeviceList) {
                deviceIdList.add(deviceItem.getSerialNumber());
                deviceArray.put(deviceItem.getSerialNumber());
                // Channels are added in the same order as serial numbers, so device_id[i] and
                // channel[i] describe the same device.
                channelArray.put(deviceItem.queryDeviceAttr(1));
            }

            if (deviceArray.length() > 0) {
                jsonObj.put("device_id", deviceArray);
            }
            if (channelArray.length() > 0) {
                jsonObj.put("channel", channelArray);
            }

            // The own service pages by page number, while the IoT query below pages by record
            // offset.
            jsonObj.put("page_num", pageNum);
            jsonObj.put("page_size", pageSize);
            btvJsonStr = jsonObj.toString();
        } catch (JSONException ignored) {

        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", "/message/center/query/push/message");
            jsonObject.put("version", "1.0.1");
            // The IoT service pages by offset. nextToken is the number of IoT messages received so
            // far, for example 20 after a first page and 35 after a second page that returned 15.
            // Messages from devices missing from the cache are counted too.
            jsonObject.put("nextToken", iotMsgSize);
            // pageSize is used as maxResults, so both back ends return at most one page size each.
            jsonObject.put("maxResults", pageSize);
            jsonObject.put("type", "MESSAGE");
            // 设置查询时间
            if (periodList != null && periodList.size() > 0) {
                // Only the first period value is used. getDayTime turns that timestamp in seconds
                // into the start and end of its local day in milliseconds.
                final int time = periodList.get(0);
                final long[] timestamp = getDayTime(time);
                jsonObject.put("startCreateTime", timestamp[0]);
                jsonObject.put("endCreateTime", timestamp[1]);
            }

            if (alarmTypes != null && alarmTypes.size() > 0) {
                // Only the first alarm type is sent, remapped for the IoT service: 5 and 6 swap,
                // 11 becomes 10011, 12 becomes 11012, 26 becomes 10009, and any other value passes
                // through. For example, [6, 11] sends eventType 5.
                int eventType = alarmTypes.get(0);
                if (eventType == 5) {
                    eventType = 6;
                } else if (eventType == 6) {
                    eventType = 5;
                } else if (eventType == 11) {
                    eventType = 10011;
                } else if (eventType == 12) {
                    eventType = 11012;
                } else if (eventType == 26) {
                    eventType = 10009;
                }
                jsonObject.put("eventType", eventType);
            }
            if (iotDeviceList.size() > 0) {
                JSONArray iotIdArray = new JSONArray();
                for (DeviceItem deviceItem : iotDeviceList) {
                    // The IoT query identifies devices by getActionId rather than by serial
                    // number.
                    iotIdArray.put(deviceItem.getActionId());
                }
                jsonObject.put("iotIds", iotIdArray);
            }
            iotJsonStr = jsonObject.toString();
        } catch (Exception ignored) {

        }
        // The payload string stays empty only if building it threw, and in that case this query is
        // skipped.
        if (!TextUtils.isEmpty(btvJsonStr)) {
            // With isFind, a query is sent when its own device group is non-empty, or when both
            // groups are empty. Selecting only IoT devices therefore sends only the IoT query.
            // Without isFind, both queries are sent. Each bit is set before exec, so the pending
            // state is in place by the time a reply is handled.
            if (isFind) {
                if (btvDeviceList.size() != 0) {
                    shouldRequest |= REQUEST_OWN;
                    AppCoreIml.getInstance()
                            .exec(20003,
                                    btvJsonStr,
                                    OWN_REQUEST_EVENT_MESSAGE_CMD);
                } else if (iotDeviceList.size() == 0) {
                    shouldRequest |= REQUEST_OWN;
                    AppCoreIml.getInstance()
                            .exec(20003,
                                    btvJsonStr,
                                    OWN_REQUEST_EVENT_MESSAGE_CMD);
                }

            } else {
                shouldRequest |= REQUEST_OWN;
                AppCoreIml.getInstance()
                        .exec(20003,
                                btvJsonStr,
                                OWN_REQUEST_EVENT_MESSAGE_CMD);
            }

        }

        if (!TextUtils.isEmpty(iotJsonStr)) {
            if (isFind) {
                if (iotDeviceList.size() != 0) {
                    shouldRequest |= REQUEST_IOT;
                    AppCoreIml.getInstance()
                            .exec(
                                    30001,
                                    iotJsonStr,
                                    IOT_REQUEST_EVENT_MESSAGE_CMD
                            );
                } else if (btvDeviceList.size() == 0) {
                    shouldRequest |= REQUEST_IOT;
                    AppCoreIml.getInstance()
                            .exec(
                                    30001,
                                    iotJsonStr,
                                    IOT_REQUEST_EVENT_MESSAGE_CMD
                            );
                }
            } else {
                shouldRequest |= REQUEST_IOT;
                AppCoreIml.getInstance()
                        .exec(
                                30001,
                                iotJsonStr,
                                IOT_REQUEST_EVENT_MESSAGE_CMD
                        );
            }
        }

    }

    /**
     * time is in seconds, and multiplying by 1000L avoids int overflow. The result is midnight to
     * 23:59:59 of that day in the default time zone, in milliseconds. For example, an input 3600 s
     * after a local midnight returns that midnight, and an end 86,399,000 ms later.
     */
    private long[] getDayTime(int time) {
        long[] result = new long[2];

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        result[0] = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        result[1] = calendar.getTimeInMillis();
        return result;
    }
}
