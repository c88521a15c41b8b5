/*
 * Holds one event's settings for a device channel, together with the endpoint path (dataUrl) it
 * was read from, and exposes them through IEventLocalInfo. parse reads a JSONObject: an area made
 * of objects becomes DeviceEventAreaItem entries and is removed before the inherited
 * parseJsonValue runs, and schedTime becomes SchedTimeItem entries sorted by weekday. toJson
 * writes the object back through the superclass, then adds the schedule and, for the video-cover
 * path, rebuilds the area from the items. toJsonRuleString picks a fixed template by dataUrl and
 * includes only the trigger flags whose Boolean fields are non-null. Many interface getters return
 * fixed constants, and their setters do nothing.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.DeviceEventAreaItem;
import com.fenlenia.lsplat.work.data.model.IEventLocalInfo;
import com.talroria.appbaselib.log.KLog;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NvrDeviceLocalEventInfo extends BaseDeviceLocalInfo implements IEventLocalInfo {

    /**
     * Set only in parse; toJson and toJsonRuleString compare it with endpoint paths to choose
     * their output shape.
     */
    private String dataUrl;
    private int channel;
    private int eventType;
    private int[] eventTypeList;
    private boolean enable;
    /**
     * Starts at -1, not 0, and keeps that value until setSensitivity or the parse assigns one.
     */
    private int sensitivity = -1;
    private int sensitivityMin;
    private int sensitivityMax;

    private boolean enableLightAlarm;
    private boolean enableSoundAlarm;
    /**
     * The boxed Booleans can be null; toJsonRuleString leaves a flag's key out of its template
     * when the field is null, and a caller unboxing a null getter result gets a
     * NullPointerException.
     */
    private Boolean enableBuzzer;

    private Boolean enableEmail;
    private Boolean enableRecord;
    private Boolean enablePushCenter;
    private Boolean enableDisplay;
    private Boolean enableFullScreen;

    private String alarmOutChannelMask;

    private boolean enablePreset;
    private int presetChannelIdx;
    private int presetIdx;

    /**
     * Kept as decimal strings; the long[] overloads of getArea and setArea convert to and from
     * numbers.
     */
    private String[] area;
    private int delayTime;
    private String name;
    private String alarmType;
    private String[] alarmTypeList;
    private String recordChannelMask;
    private String fullScreenChannelMask;
    private boolean enableFullScreenChannel;
    /**
     * Filled by parse only when the JSON area holds objects; in that case the string area stays
     * unset by parse.
     */
    private DeviceEventAreaItem[] deviceEventAreaItem;
    /**
     * After parse these are in ascending weekday order, and getSchedule returns their days in that
     * order.
     */
    private SchedTimeItem[] schedTimeItems;

    public void setDeviceEventAreaItem(DeviceEventAreaItem[] deviceEventAreaItem) {
        this.deviceEventAreaItem = deviceEventAreaItem;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Stores the string array as given, unlike the long[] overload, which builds a new array.
     */
    public void setArea(String[] area) {
        this.area = area;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    /**
     * Returns the string field; the interface method getAlarmType() with no argument is separate
     * and always returns 1.
     */
    public String getAlarmTypeValue() {
        return alarmType;
    }

    public String[] getAlarmTypeList() {
        return alarmTypeList;
    }

    public void setAlarmTypeList(String[] alarmTypeList) {
        this.alarmTypeList = alarmTypeList;
    }

    public String getRecordChannelMask() {
        return recordChannelMask;
    }

    public void setRecordChannelMask(String recordChannelMask) {
        this.recordChannelMask = recordChannelMask;
    }

    public String getFullScreenChannelMask() {
        return fullScreenChannelMask;
    }

    public void setFullScreenChannelMask(String fullScreenChannelMask) {
        this.fullScreenChannelMask = fullScreenChannelMask;
    }

    public boolean isEnableFullScreenChannel() {
        return enableFullScreenChannel;
    }

    public void setEnableFullScreenChannel(boolean enableFullScreenChannel) {
        this.enableFullScreenChannel = enableFullScreenChannel;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int[] getEventTypeList() {
        return eventTypeList;
    }

    public void setEventTypeList(int[] eventTypeList) {
        this.eventTypeList = eventTypeList;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getSensitivityMin() {
        return sensitivityMin;
    }

    public void setSensitivityMin(int sensitivityMin) {
        this.sensitivityMin = sensitivityMin;
    }

    public int getSensitivityMax() {
        return sensitivityMax;
    }

    public void setSensitivityMax(int sensitivityMax) {
        this.sensitivityMax = sensitivityMax;
    }

    public boolean isEnableLightAlarm() {
        return enableLightAlarm;
    }

    public void setEnableLightAlarm(boolean enableLightAlarm) {
        this.enableLightAlarm = enableLightAlarm;
    }

    public boolean isEnableSoundAlarm() {
        return enableSoundAlarm;
    }

    public void setEnableSoundAlarm(boolean enableSoundAlarm) {
        this.enableSoundAlarm = enableSoundAlarm;
    }

    public Boolean isEnablePushCenter() {
        return enablePushCenter;
    }

    public void setEnablePushCenter(Boolean enablePushCenter) {
        this.enablePushCenter = enablePushCenter;
    }

    public Boolean isEnableDisplay() {
        return enableDisplay;
    }

    /**
     * Takes a primitive, so once set through here enableDisplay can no longer be null; the same
     * holds for the buzzer, email, record and full-screen setters below.
     */
    public void setEnableDisplay(boolean enableDisplay) {
        this.enableDisplay = enableDisplay;
    }

    public Boolean isEnableBuzzer() {
        return enableBuzzer;
    }

    public void setEnableBuzzer(boolean enableBuzzer) {
        this.enableBuzzer = enableBuzzer;
    }

    public Boolean isEnableEmail() {
        return enableEmail;
    }

    public void setEnableEmail(boolean enableEmail) {
        this.enableEmail = enableEmail;
    }

    public Boolean isEnableRecord() {
        return enableRecord;
    }

    public void setEnableRecord(boolean enableRecord) {
        this.enableRecord = enableRecord;
    }

    public Boolean isEnableFullScreen() {
        return enableFullScreen;
    }

    public void setEnableFullScreen(boolean enableFullScreen) {
        this.enableFullScreen = enableFullScreen;
    }

    public String getAlarmOutChannelMask() {
        return alarmOutChannelMask;
    }

    public void setAlarmOutChannelMask(String alarmOutChannelMask) {
        this.alarmOutChannelMask = alarmOutChannelMask;
    }

    public boolean isEnablePreset() {
        return enablePreset;
    }

    public void setEnablePreset(boolean enablePreset) {
        this.enablePreset = enablePreset;
    }

    public int getPresetChannelIdx() {
        return presetChannelIdx;
    }

    public void setPresetChannelIdx(int presetChannelIdx) {
        this.presetChannelIdx = presetChannelIdx;
    }

    public int getPresetIdx() {
        return presetIdx;
    }

    public void setPresetIdx(int presetIdx) {
        this.presetIdx = presetIdx;
    }

    /**
     * Null unless parse found object-form area entries or setDeviceEventAreaItem was called.
     */
    @Override
    public DeviceEventAreaItem[] getAreaItem() {
        return deviceEventAreaItem;
    }

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public void setEnable(boolean isEnable) {
        this.enable = isEnable;
    }

    @Override
    public int getSensitivity() {
        return sensitivity;
    }

    @Override
    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * Returns null when no area is stored; otherwise each string goes through Integer.parseInt and
     * is widened to long, and any entry that fails to parse becomes 0, so ["12", "x"] gives [12,
     * 0].
     */
    @Override
    public long[] getArea() {
        long[] result = null;
        if (area != null) {
            result = new long[area.length];

            for (int i = 0; i < area.length; i++) {
                try {
                    result[i] = Integer.parseInt(area[i]);
                } catch (Exception exception) {
                    result[i] = 0;
                }
            }
        }
        return result;
    }

    /**
     * A null argument leaves the current area untouched rather than clearing it; otherwise the
     * array is replaced by each value's decimal string.
     */
    @Override
    public void setArea(long[] area) {
        if (area != null) {
            this.area = new String[area.length];
            for (int i = 0; i < area.length; i++) {
                this.area[i] = String.valueOf(area[i]);
            }
        }
    }

    /**
     * The alarm-flag getters from here down return a fixed 0 and their setters discard the value,
     * so nothing set through them is kept or serialized by this class.
     */
    @Override
    public int getEnableAlarmIo() {
        return 0;
    }

    @Override
    public void setEnableAlarmIo(int enableAlarmIo) {

    }

    @Override
    public int getEnableAlarmSound() {
        return 0;
    }

    @Override
    public void setEnableAlarmSound(int enableAlarmSound) {

    }

    @Override
    public int getEnableAlarmFlash() {
        return 0;
    }

    @Override
    public void setEnableAlarmFlash(int enableAlarmFlash) {

    }

    @Override
    public int getEnableAlarmSmtp() {
        return 0;
    }

    @Override
    public void setEnableAlarmSmtp(int enableAlarmSmtp) {

    }

    @Override
    public int getEnableAlarmRecord() {
        return 0;
    }

    @Override
    public void setEnableAlarmRecord(int enableAlarmRecord) {

    }

    @Override
    public int getEnableAlarmFtp() {
        return 0;
    }

    @Override
    public void setEnableAlarmFtp(int enableAlarmFtp) {

    }

    @Override
    public int getEnableAlarmCloud() {
        return 0;
    }

    @Override
    public void setEnableAlarmCloud(int enableAlarmCloud) {

    }

    @Override
    public int getEnableAlarmFlashAll() {
        return 0;
    }

    @Override
    public void setEnableAlarmFlashAll(int enableAlarmFlashAll) {

    }

    /**
     * Always reports 1 whatever was set, like getDelimitType and getAlarmType below.
     */
    @Override
    public int getRecStreamType() {
        return 1;
    }

    @Override
    public void setRecStreamType(int recStreamType) {

    }

    @Override
    public int getAlarmLinkScope() {
        return 0;
    }

    @Override
    public void setAlarmLinkScope(int alarmLinkScope) {

    }

    @Override
    public int getIoStatus() {
        return 0;
    }

    @Override
    public void setIoStatus(int ioStatus) {

    }

    @Override
    public int getDelimitType() {
        return 1;
    }

    @Override
    public void setDelimitType(int delimitType) {

    }

    @Override
    public int getPersonFilterStatus() {
        return 0;
    }

    @Override
    public void setPersonFilterStatus(int personFilterStatus) {

    }

    @Override
    public int getAlarmType() {
        return 1;
    }

    @Override
    public void setAlarmType(int alarmType) {

    }

    /**
     * Builds one entry per SchedTimeItem from its getOneDay(), in the weekday order set by parse;
     * returns null when no schedTime was parsed.
     */
    @Override
    public int[][][] getSchedule() {
        if (schedTimeItems != null) {
            int schedule[][][] = new int[schedTimeItems.length][][];
            for (int i = 0; i < schedTimeItems.length; i++) {
                schedule[i] = schedTimeItems[i].getOneDay();
            }
            return schedule;
        }
        return null;
    }

    /**
     * Null clears the items. Otherwise row i is written into the existing item i, so the items
     * must already exist, with at least schedule.length entries.
     */
    @Override
    public void setSchedule(int schedule[][][]) {
        if (schedule == null) {
            schedTimeItems = null;
            return;
        }

        for (int i = 0; i < schedule.length; i++) {
            schedTimeItems[i].setOneDay(schedule[i]);
        }
    }

    /**
     * Returns null for null input. The order matters: object-form area is taken out and removed
     * from the caller's JSONObject before parseJsonValue runs, so the generic step never sees it;
     * schedTime is read after that step.
     */
    static public NvrDeviceLocalEventInfo parse(JSONObject json, String url) {
        if (json == null) {
            return null;
        }
        NvrDeviceLocalEventInfo info = new NvrDeviceLocalEventInfo();
        JSONArray areaJsonArray;
        if (json.has("area")) {
            areaJsonArray = json.optJSONArray("area");
            // an area made of objects is parsed into area items instead of plain masks
            if (areaJsonArray != null && areaJsonArray.optString(0).contains("{")) {
                // Only the first element is tested. If its string form contains a brace, every
                // element is read with optJSONObject; a plain list like ["7","7"] is left in the
                // JSON for parseJsonValue.
                info.deviceEventAreaItem = new DeviceEventAreaItem[areaJsonArray.length()];
                for (int i = 0; i < areaJsonArray.length(); i++) {
                    info.deviceEventAreaItem[i] = DeviceEventAreaItem.parse(areaJsonArray.optJSONObject(i));
                }
                json.remove("area");
            }
        }
        info.dataUrl = url;
        // The key list names the nested sections; the rule templates below place their fields
        // under these same three keys.
        parseJsonValue(info, json, new String[]{"base", "remoteAlarm", "trigger"});
        if (json.has("schedTime")) {
            JSONArray schedJsonArray = json.optJSONArray("schedTime");
            if (schedJsonArray != null) {
                info.schedTimeItems = new SchedTimeItem[schedJsonArray.length()];
                for (int i = 0; i < schedJsonArray.length(); i++) {
                    info.schedTimeItems[i] = SchedTimeItem.parse(schedJsonArray.optJSONObject(i));
                }
                // Sorts ascending by getWeekDay, so weekdays 3, 1, 2 end up as 1, 2, 3. A null
                // item compares equal to anything, and Arrays.sort on objects is stable, so ties
                // keep their parsed order.
                Arrays.sort(info.schedTimeItems, new Comparator<SchedTimeItem>() {
                    @Override
                    public int compare(SchedTimeItem o1, SchedTimeItem o2) {
                        if (o1 == null || o2 == null) {
                            return 0;
                        }
                        return Integer.compare(o1.getWeekDay(), o2.getWeekDay());
                    }
                });
            }
        }
        KLog.d("debug NvrDeviceLocalEventInfo value = %s", info);
        return info;
    }

    @Override
    public Object toJson() {
        // For the exception path the superclass result is returned unchanged, with no schedTime
        // and no area rewrite.
        if (TextUtils.equals("/api/event/exception", dataUrl)) {
            return super.toJson();
        }
        // The cast assumes the superclass returns a JSONObject on every other path.
        JSONObject obj = (JSONObject) super.toJson();
        if (schedTimeItems != null) {
            JSONArray schedJsonArray = new JSONArray();
            for (SchedTimeItem item :
                    schedTimeItems) {
                schedJsonArray.put(item.toJson());
            }
            try {
                // If put throws, the error is only printed and the object is returned without
                // schedTime.
                obj.put("schedTime", schedJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For the video-cover path any area the superclass wrote is replaced by the items' JSON.
        // It is an empty array when no items exist, and any exception during the rebuild is
        // swallowed.
        if (TextUtils.equals("/api/event/video-cover", dataUrl)) {
            try {
                obj.remove("area");
                JSONArray areaJsonArray = new JSONArray();
                if (deviceEventAreaItem != null) {
                    for (DeviceEventAreaItem item : deviceEventAreaItem) {
                        areaJsonArray.put(item.toJson());
                    }
                }
                obj.put("area", areaJsonArray);
            } catch (Exception ignore) {

            }
        }

        return obj;
    }


    /**
     * Returns JSON text, not an object, with the flag values always written as true. dataUrl picks
     * the template: alarm-in, alarm-out and exception each return early, and any other path falls
     * through to the default template.
     */
    @Override
    public String toJsonRuleString() {
        // area rule used by the default template
        String areaStr = "\"area\": [\"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\", \"4194303\"] }";

        String enableFullScreenStr = "\"enableFullScreen\" : true, ";
        String enablePushCenterStr = "\"enablePushCenter\" : true, ";
        String enableDisplayStr = "\"enableDisplay\" : true, ";
        String enableRecordStr = "\"enableRecord\" : true, ";
        String enableEmailStr = "\"enableEmail\" : true, ";
        String enableBuzzerStr = "\"enableBuzzer\" : true, ";

        // Used only by the default template at the end.
        String baseRuleString = "\"channel\":1, \"base\": { \"enable\":true, \"sensitivity\":10, \"sensitivityMin\":0, \"sensitivityMax\":10 }";
        String remoteAlarmString = ", \"remoteAlarm\": { \"enableLightAlarm\": true, \"enableSoundAlarm\": true } ";
        String peopleDetect = TextUtils.equals("/api/event/exception", dataUrl) ? "\"eventType\" : 0, " : "";
        if (TextUtils.equals("/api/event/alarm-in", dataUrl)) {
            String enableBuzzerStr1 = enableBuzzer == null ? "" : enableBuzzerStr;
            String enableEmail1 = enableEmail == null ? "" : enableEmailStr;
            String enableRecord1 = enableRecord == null ? "" : enableRecordStr;
            String enableDisplay1 = enableDisplay == null ? "" : enableDisplayStr;
            String enablePushCenter1 = enablePushCenter == null ? "" : enablePushCenterStr;
            String enableFullScreenStr1 = enableFullScreen == null ? "" : enableFullScreenStr;
            // The alarm-in template adds name, alarmType, the channel masks and preset fields, and
            // closes both the trigger and the outer object through presetRule.
            String channelRule = "\"recordChannelMask\":\"1111\",\"alarmOutChannelMask\":\"1111\",\"fullScreenChannelMask\":\"1111\", \"enableFullScreenChannel\":true, ";
            String presetRule = " \"enablePreset\":true, \"presetChannelIdx\":2, \"presetIdx\":2 } }";
            return "{ \"channel\":1, \"base\": { \"enable\":true, \"name\":\"\", \"alarmType\":\"\", " +
                    "\"sensitivityMin\":0, \"sensitivityMax\":10 },\"trigger\":{ "
                    + enableBuzzerStr1 + enableEmail1 + enableRecord1 + enableDisplay1 + enablePushCenter1 + enableFullScreenStr1
                    + channelRule + presetRule;
        }
        // The alarm-out template has no trigger section and ignores the Boolean flags.
        if (TextUtils.equals("/api/event/alarm-out", dataUrl)) {
            return "{ \"channel\":1, \"base\": { \"enable\":true, \"name\":\"\", \"delayTime\":0, " +
                    "\"sensitivityMin\":0, \"sensitivityMax\":10 } }";
        }
        // The exception template fixes eventType at 1 and ends its trigger with the output mask
        // and presetIdx.
        if (TextUtils.equals("/api/event/exception", dataUrl)) {
            String channelRule = "\"alarmOutChannelMask\":\"1111\",\"presetIdx\":2 } }";
            String enableBuzzerStr3 = enableBuzzer == null ? "" : enableBuzzerStr;
            String enableEmail3 = enableEmail == null ? "" : enableEmailStr;
            String enableRecord3 = enableRecord == null ? "" : enableRecordStr;
            String enableDisplay3 = enableDisplay == null ? "" : enableDisplayStr;
            String enablePushCenter3 = enablePushCenter == null ? "" : enablePushCenterStr;
            String enableFullScreenStr3 = enableFullScreen == null ? "" : enableFullScreenStr;
            return "{ \"channel\":1, \"eventType\":1, \"base\": { \"enable\":true, " +
                    "\"sensitivityMin\":0, \"sensitivityMax\":10 },\"trigger\":{ "
                    + enableBuzzerStr3 + enableEmail3 + enableRecord3 + enableDisplay3 + enablePushCenter3 + enableFullScreenStr3
                    + channelRule;
        }
        // Default template, with the flags concatenated in a fixed order. For example, with only
        // enableBuzzer set, the trigger reads "enableBuzzer" : true followed directly by the
        // output mask and preset fields; areaStr comes last and supplies the closing brace.
        return "{ " + peopleDetect + baseRuleString + remoteAlarmString + ",\"trigger\":{ "
                + (enableBuzzer == null ? "" : enableBuzzerStr) + (enableEmail == null ? "" : enableEmailStr)
                + (enableRecord == null ? "" : enableRecordStr) + (enableDisplay == null ? "" : enableDisplayStr)
                + (enablePushCenter == null ? "" : enablePushCenterStr) + (enableFullScreen == null ? "" : enableFullScreenStr)
                + "\"alarmOutChannelMask\":\"1111\", \"enablePreset\":true, \"presetChannelIdx\":2, \"presetIdx\":2 } ,"
                + areaStr;
    }

    @Override
    public String toString() {
        // Arrays are printed by content, including the nested items through their own toString.
        return "NvrDeviceLocalEventInfo{" +
                "dataUrl='" + dataUrl + '\'' +
                ", channel=" + channel +
                ", eventType=" + eventType +
                ", eventTypeList=" + Arrays.toString(eventTypeList) +
                ", enable=" + enable +
                ", sensitivity=" + sensitivity +
                ", sensitivityMin=" + sensitivityMin +
                ", sensitivityMax=" + sensitivityMax +
                ", enableLightAlarm=" + enableLightAlarm +
                ", enableSoundAlarm=" + enableSoundAlarm +
                ", enableBuzzer=" + enableBuzzer +
                ", enableEmail=" + enableEmail +
                ", enableRecord=" + enableRecord +
                ", enablePushCenter=" + enablePushCenter +
                ", enableDisplay=" + enableDisplay +
                ", enableFullScreen=" + enableFullScreen +
                ", alarmOutChannelMask='" + alarmOutChannelMask + '\'' +
                ", enablePreset=" + enablePreset +
                ", presetChannelIdx=" + presetChannelIdx +
                ", presetIdx=" + presetIdx +
                ", area=" + Arrays.toString(area) +
                ", delayTime=" + delayTime +
                ", name='" + name + '\'' +
                ", alarmType='" + alarmType + '\'' +
                ", alarmTypeList=" + Arrays.toString(alarmTypeList) +
                ", recordChannelMask='" + recordChannelMask + '\'' +
                ", fullScreenChannelMask='" + fullScreenChannelMask + '\'' +
                ", enableFullScreenChannel=" + enableFullScreenChannel +
                ", deviceEventAreaItem=" + Arrays.toString(deviceEventAreaItem) +
                ", schedTimeItems=" + Arrays.toString(schedTimeItems) +
                '}';
    }
}
