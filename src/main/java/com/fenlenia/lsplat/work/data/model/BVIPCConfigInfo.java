/*
 * Keeps the settings of one networked camera, identified by serial number and login, and turns
 * menu queries and menu actions into answers and JSON commands. refresh asks the device for its
 * parameters through AppWorkCore, and the reply arrives in parse, which builds or updates a
 * BVDeviceInfo snapshot. Until that snapshot exists, most queries return 1 or an empty string and
 * most settings do nothing. isEnable and isSubMenuEnable report a code for each option, queryAttr
 * and querySubAttr return values as strings or JSON text, and setting dispatches on the same
 * option codes to builders that each assemble a cmd_set_param object. Video choices (stream,
 * resolution, rate, codec, codec switch) are kept in current* fields so queries show a pending
 * choice before the device reports it; saveVideoSetting sends them together and clearCache drops
 * them.
 */
package com.fenlenia.lsplat.work.data.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BVIPCConfigInfo implements IDeviceConfig {
    /**
     * In milliseconds, compared with differences of System.currentTimeMillis. Because parse sets
     * lastRefreshTime back to 0, the limit only holds while a request has had no reply.
     */
    private static final long REFRESH_TIME = 15000;//刷新请求的最短间隔

    /**
     * Null until the first non-empty reply reaches parse; after that it is updated in place rather
     * than replaced, which is why the query and setting paths check it for null first.
     */
    private BVDeviceInfo nativeInfo;
    private String serialNumber;
    private String userName;
    private String password;
    private String ip;
    private int port;
    private boolean isSupportCloudService;

    /**
     * Hash code of the last reply parsed, used to skip identical replies; refresh sets it back to
     * 0 so the reply to a new request is parsed even if its text has not changed.
     */
    private int lastParseString = 0;
    private long lastRefreshTime = 0;
    /**
     * Index into the device's stream list for the stream being edited. It is 0 by default and is
     * the one pending field that saveVideoSetting keeps after saving.
     */
    private int currentStreamTypePosition = 0;
    /**
     * Pending resolution index, frame rate, codec index and codec switch (1 on, 0 off). A value of
     * -1 means the user has made no choice, so queries fall back to the values reported in
     * nativeInfo.
     */
    private int currentResolutionPosition = -1;
    private int currentRate = -1;
    private int currentCodeType =-1;
    private int currentCodeTypePlusOpenStatus = -1;

    /**
     * The credentials are stored as given and copied into every command; nothing is sent until
     * refresh or setting is called.
     */
    public BVIPCConfigInfo(String serialNumber, String userName, String password, String ip, int port, boolean isSupportCloudService) {
        this.serialNumber = serialNumber;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void refresh() {
        long currentTime = System.currentTimeMillis();
        // Example: a request at time 0 followed by a call at 10000 ms returns here with nothing
        // sent; a call at 15000 ms or later goes through, as does any call after parse has reset
        // the timestamp.
        if(currentTime - lastRefreshTime < REFRESH_TIME) {//限制发送频率
            return;
        }
        // Clearing the stored hash makes sure the answer to this request is parsed even if it
        // matches the previous reply.
        lastParseString = 0;
        lastRefreshTime = currentTime;
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cmd_get_param");
            object.put("device_id", serialNumber);
            object.put("dev_username", userName);
            object.put("dev_passwd", password);
        } catch (JSONException ignore) {}
        // The result of exec is not used here; device data only changes when parse is called with
        // the reply.
        AppWorkCore.getInstance().exec(100005, object.toString());
    }

    @Override
    public void parse(String json) {
        // The timestamp is reset before the empty and duplicate checks, so even an empty or
        // repeated reply lets the next refresh go out at once.
        lastRefreshTime = 0;  //刷新了 时间重置
        if(TextUtils.isEmpty(json)) {
            return;
        }
        // Only the hash is compared, not the text itself.
        int jsonHashCode = json.hashCode();
        if(jsonHashCode == lastParseString) { //相同json内容 不解析过滤
            return;
        }
        lastParseString = jsonHashCode;
        // The first reply creates the snapshot; later replies are merged into the same object
        // through refreshData.
        if (nativeInfo == null) {
            nativeInfo = BVDeviceInfo.parse(json);
        } else {
            BVDeviceInfo.refreshData(nativeInfo, json);
        }
    }

    @Override
    public boolean refresh(String deviceSerialNumber) {
        return false;
    }

    @Override
    public int isEnable(int configOption){
        if(nativeInfo == null) {
            return 1;
        }
        // Most option codes map to a fixed result. Push image, cloud service and device update
        // depend on device data or constructor flags. Unknown codes get 1, and so does every code
        // before the first parse.
        if (configOption == 1073741825) {
            return 6;
        } else if(configOption == 1073741835) { //图片推送开关
            return pushImageEnable() ? 6 : 1;
        } else if(configOption == 1073741836) {
            return 1;
        } else if(configOption == 1073741838) { //云服务
            return isSupportCloudService ? 6 : 1;
        } else if(configOption == 1073741841) { //设备升级
            // The update option gets 6 only when an update is present and the check status is 1;
            // in every other case it gets 2, not the default 1.
            if(nativeInfo.isHasDeviceUpdate() && nativeInfo.getCheckStatus() == 1) { //升级文件存在 才能操作升级
                return 6;
            }
            return 2;
        } else if(configOption == 1073741828) {
            return 14;
        } else if(configOption == 1073741839 || configOption == 1073741837
                || configOption == 1073741840 || configOption == 1073741831) {
            return 6;
        }
        return 1;
    }

    @Override
    public int isSubMenuEnable(int configOption) {
        // Any exception from the lookup, for example a codec index outside the list, is printed
        // and answered with a bare 1, without the 0x10 bit.
        int value;
        try {
            value = isSubMenuEnableIml(configOption);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return 1;
        }
        // Every normal result gets bit 0x10 added: 6 becomes 22, 14 becomes 30 and 1 becomes 17.
        return value | 0x10;
    }

    /**
     * Each branch returns its code only when the data that menu would show exists; otherwise it
     * falls through to 1. The resolution and frame rate branches read the stream chosen by
     * currentStreamTypePosition.
     */
    private int isSubMenuEnableIml(int configOption){
        if(nativeInfo == null) {
            return 1;
        }
        if(configOption == -2147483638) { //主次子码流选择
            if(nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0) {
                return 6;
            }
        } else if(configOption == -2147483635) { //分辨率
            // The position bounds check has to pass before get is called; a stream with an empty
            // or missing resolution list leaves the menu at 1.
            if(nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0 &&
                    currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                if(stream != null && stream.getResolution() != null && stream.getResolution().size() > 0) {
                    return 6;
                }
            }
        } else if(configOption == -2147483634) { //帧率
            if(nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0 &&
                    currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                if(stream != null && stream.getFrame_rate() != null) {
                    return 14;
                }
            }
        } else if(configOption == -2147483637) { //编码格式选择
            if (nativeInfo.getEnable() != null){
                return 14;
            }
        } else if(configOption == -2147483636) { //编码开关
            if(nativeInfo.getEnable() != null
                    && nativeInfo.getEnable().getExist_code_type() != null) {
                // When the device reports no support, the switch is 1 whatever the codec.
                if(!nativeInfo.getEnable().isIssupport()){
                    return 1;
                }
                // Uses the pending codec choice if there is one, otherwise now_code_type as an
                // index into exist_code_type. For example, a list [H264, MJPEG] with now_code_type
                // 1 selects MJPEG, and the switch is reported as 1.
                String type = currentCodeType == -1 ?
                        nativeInfo.getEnable().getExist_code_type().get(nativeInfo.getEnable().getNow_code_type()) :
                        nativeInfo.getEnable().getExist_code_type().get(currentCodeType);
                // Both sides are lower-cased with Locale.US, so the match ignores case and does
                // not depend on the phone's locale.
                if (TextUtils.equals(type.toLowerCase(Locale.US), "MJPEG".toLowerCase(Locale.US))) {
                    return 1;
                }
                return 14;
            }
        } else if(configOption == -2147483585){ //移动侦测开关
            // The motion switch depends only on the support flag; the area and time menus below
            // also need their data to be present.
            return nativeInfo.isSupportMotDetOn() ? 6 : 1;
        } else if(configOption == -2147483583){ //移动侦测区域
            if (nativeInfo.isSupportMotDetOn() && nativeInfo.getAreaAlarm() != null) {
                return 6;
            }
        }else if(configOption == -2147483581){ //移动侦测报警时间
            if(nativeInfo.isSupportMotDetOn()&&nativeInfo.getMotdata()!=null&&nativeInfo.getMotdata().size()>0) {
                return 6;
            }
        }else if(configOption == -2147483553) { //sd卡格式化
            // Offered whenever device data exists, with no further condition.
            return 6;
        }
        return 1;
    }

    @Override
    public void setting(int configOption, String params){
        // Any exception from a handler triggers refresh to reload the device state; because of
        // REFRESH_TIME, that reload is skipped if a request went out recently.
        try {
            settingIml(configOption, params);
        } catch (Exception ignore) {
            ignore.printStackTrace();
            refresh();
        }
    }

    private void settingIml(int configOption, String params){
        KLog.d("debug BVIPCConfigInfo setting configOption = %d , params = %s", configOption, params);
        // This runs before the null check, so the upgrade command is sent even before any device
        // data has been parsed.
        if(configOption == 1073741841) {//不管是手动检测还是真正升级 这个都要执行
            upgrade();
        }
        if(nativeInfo == null) {
            return;
        }
        if(configOption == 1073741828) {
            saveVideoSetting();
        } else if(configOption == 1073741839) {
            resetDevice();
        } else if(configOption == 1073741840) {
            rebootDevice();
        } else if(configOption == 1073741835) {
            // Push image and motion switches treat exactly "1" as on; any other text, null
            // included, means off.
            setPushImageStatus(TextUtils.equals("1", params));
        } else if(configOption == -2147483582) {
        } else if(configOption == -2147483585){
            setMotionStatus(TextUtils.equals("1", params));
        } else if(configOption == -2147483638) {
            try {
                // Changing the stream drops the pending resolution and rate, because those indexes
                // refer to the previous stream's lists. A non-numeric or out-of-range index
                // changes nothing, and a missing stream list forces position 0.
                int index = Integer.parseInt(params);
                if(nativeInfo.getStream() != null) {
                    if(index < 0 || index >= nativeInfo.getStream().size()) {
                        return;
                    }
                    currentStreamTypePosition = index;
                } else {
                    currentStreamTypePosition = 0;
                }
                currentResolutionPosition = -1;
                currentRate = -1;
            } catch (Exception ignore){}
        } else if(configOption == -2147483637) {
            try {
                // The codec index is sent to the device right away, and the pending codec switch
                // is cleared so the next query reads isopen from the device again. If the codec
                // list is missing, the index is not stored and the previous currentCodeType is
                // sent instead.
                int index = Integer.parseInt(params);
                if (nativeInfo.getEnable() != null && nativeInfo.getEnable().getExist_code_type() != null) {
                    if(index < 0 || index >= nativeInfo.getEnable().getExist_code_type().size()) {
                        return;
                    }
                    currentCodeType = index;
                }
                currentCodeTypePlusOpenStatus = -1;
                setVideoEncodeType(currentCodeType);
            } catch (Exception ignore){}
        } else if(configOption == -2147483636) {
            if(nativeInfo.getEnable() != null){
                // Stored as 1 or 0 so that querySubAttr and saveVideoSetting can reuse it, and
                // also sent at once.
                currentCodeTypePlusOpenStatus = TextUtils.equals(params, "1") ? 1 : 0;
                setCodeTypePlusOpenStatus(currentCodeTypePlusOpenStatus == 1);
            }
        } else if(configOption == -2147483635) {
            if(nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0 &&
                    currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                if(stream != null) {
                    try {
                        // The resolution is an index into the selected stream's list. It is stored
                        // for saveVideoSetting and sent immediately; a bad index or a missing list
                        // is swallowed here and nothing is sent.
                        int index = Integer.parseInt(params);
                        if(index < 0 || index >= stream.getResolution().size()) {
                            return;
                        }
                        currentResolutionPosition = index;
                        setResolution(index);
                    } catch (Exception ignore){}
                }
            }
        } else if(configOption == -2147483634){
            if(nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0 &&
                    currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                if(stream != null && stream.getFrame_rate() != null) {
                    try {
                        int index = Integer.parseInt(params);
                        // The rate is a value, not a list index. Anything from 0 up to and
                        // including totle_rate is accepted: with a limit of 25, both 0 and 25 pass
                        // and 26 is ignored.
                        if(index < 0 || index > stream.getFrame_rate().getTotle_rate()) {
                            return;
                        }
                        currentRate = index;
                        setRate(currentRate);
                    } catch (Exception ignore){}
                }
            }
        } else if(configOption == -2147483583){
            // params is handed over as JSON array text; a parse failure inside
            // setMotionDetectionArea sends nothing.
            setMotionDetectionArea(params);
        } else if(configOption == -2147483581){
            // false selects the motst and motet key names in the schedule entries.
            setDetectionTime(params,false);
        } else if(configOption == -2147483553) {
            tfCardFormat();
        }
    }

    @Override
    public String queryAttr(int configOption, String params){
        // Failures are printed and return the empty string, which is also the answer for an
        // unknown option.
        String result = "";
        try {
            result = queryAttrIml(configOption, params);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return result;
    }

    private String queryAttrIml(int configOption, String params){
        if(nativeInfo == null) {
            return "";
        }
        if(configOption == 1073741841) {
            // Empty params asks for the version, falling back to getCurrentVersion when firmware
            // is empty; any other params asks for the numeric check status.
            if(TextUtils.isEmpty(params)) {
                String fireVer = nativeInfo.getFirmVer();
                return TextUtils.isEmpty(fireVer) ? nativeInfo.getCurrentVersion() : fireVer;
            } else {
                return String.valueOf(nativeInfo.getCheckStatus());
            }
        } else if(configOption == 1073741835) {
            // "1" only when the device supports the push switch and reports it as on; otherwise
            // "0".
            return !pushImageEnable() || !nativeInfo.isPushImage() ? "0" : "1";
        } else if(configOption == 1073741837) { //sd卡信息
            try {
                JSONObject result = new JSONObject();
                int tfStatus = nativeInfo.getTfCardStat();
                result.put("tfCardStat", tfStatus);
                // tfCardStatEnable is false exactly when tfCardStat is 2. For example, status 2
                // gives {"tfCardStat":2,"tfCardStatEnable":false,...} with both capacities
                // included.
                result.put("tfCardStatEnable", tfStatus != 2);
                result.put("tfCardAvlCap", nativeInfo.getTfCardAvlCap());
                result.put("tfCardTotalCap", nativeInfo.getTfCardTotalCap());
                return result.toString();
            } catch (Exception ignore) {
                return "";
            }
        }
        return "";
    }

    @Override
    public String querySubAttr(int configOption, String type){
        String result = "";
        try {
            result = querySubAttrIml(configOption, type);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return result;
    }

    /**
     * For most options, type "0" asks for the current item and "1" asks for the available choices;
     * a current item is the pending choice when one exists, otherwise the device's value.
     */
    private String querySubAttrIml(int configOption, String type){
        if(nativeInfo == null) {
            return "";
        }
        if(configOption == -2147483638) {
            if(TextUtils.equals("0", type)) {//当前项
                if(nativeInfo != null){
                    // Asking for the current stream also resets an out-of-range position to 0, so
                    // later resolution and rate lookups use a valid stream.
                    if(nativeInfo.getStream() != null
                            && (currentStreamTypePosition < 0
                            || currentStreamTypePosition >= nativeInfo.getStream().size())) {
                        currentStreamTypePosition = 0;
                    } else if(nativeInfo.getStream() == null) {
                        currentStreamTypePosition = 0;
                    }
                } else {
                    return "0";
                }
                return String.valueOf(currentStreamTypePosition);
            } else if(TextUtils.equals("1", type)) {//可选择列表
                if(nativeInfo.getStream() != null) {
                    // Each existing stream sets one bit, up to three streams: two streams give
                    // 0x01|0x02 = 3, and five streams still give 7.
                    int[] array = new int[]{0x01, 0x02, 0x04};
                    int flag = 0;
                    for(int i = 0; i < nativeInfo.getStream().size(); i++) {
                        if(i < array.length) {
                            flag |= array[i];
                        }
                    }
                    return String.valueOf(flag);
                }
            }
        } else if(configOption == -2147483637) { //格式选择
            if (nativeInfo != null && nativeInfo.getEnable()!= null){
                if(TextUtils.equals("0", type)) {//当前项
                    return currentCodeType == -1 ?
                            String.valueOf(nativeInfo.getEnable().getNow_code_type()) :
                            String.valueOf(currentCodeType);
                } else if(TextUtils.equals("1", type)) {//可选择列表
                    // The codec names in device order, so a current-item index from type "0"
                    // points into this array; the array is empty when the device sends no list.
                    JSONArray array = new JSONArray();
                    if (nativeInfo.getEnable().getExist_code_type() != null) {
                        for(String s : nativeInfo.getEnable().getExist_code_type()) {
                            array.put(s);
                        }
                    }
                    return array.toString();
                }
            }
        } else if(configOption == -2147483634) {
            if(nativeInfo != null && nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0 &&
                    currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                if(stream != null && stream.getFrame_rate() != null) {
                    if(TextUtils.equals("0", type)) { //当前帧率
                        // Type "0" is the pending or reported rate value, and type "1" is the
                        // upper limit that setting checks against.
                        return currentRate == -1 ?
                                String.valueOf(stream.getFrame_rate().getNow_rate()) :
                                String.valueOf(currentRate);
                    } else if(TextUtils.equals("1", type)) { //帧率上限
                        return String.valueOf(stream.getFrame_rate().getTotle_rate());
                    }
                }
            }
        } else if(configOption == -2147483636){
            if(nativeInfo != null && nativeInfo.getEnable() != null){
                // A pending switch value wins over the device's isopen until it is cleared by a
                // codec change, a save or clearCache.
                if(currentCodeTypePlusOpenStatus != -1) {
                    return currentCodeTypePlusOpenStatus == 1 ? "1" : "0";
                }
                return nativeInfo.getEnable().isIsopen() ? "1" : "0";
            }
        } else if(configOption == -2147483635) {
            if(nativeInfo != null && nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0 &&
                    currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                if(stream != null && stream.getResolution() != null) {
                    if(TextUtils.equals("0", type)) { //当前分辨率
                        // The current resolution is returned as an index into the list that type
                        // "1" returns.
                        return currentResolutionPosition == -1 ?
                                String.valueOf(stream.getNow_resolution()) :
                                String.valueOf(currentResolutionPosition);
                    } else if(TextUtils.equals("1", type)) { //可选择分辨率列表
                        JSONArray array = new JSONArray();
                        for(String s : stream.getResolution()) {
                            array.put(s);
                        }
                        return array.toString();
                    }
                }
            }
        } else if(configOption == -2147483582) {
            // Returns a range object, for example {"min":0,"max":10,"current":0} when the device
            // has no push time support.
            return valueLimit(0,10, pushImageRateValue());
        } else if(configOption == -2147483585) {
            return motionSwitchStatus() ? "1" : "0";
        }else if(configOption == -2147483583){
            // Type "0" returns a fixed grid size of 18 rows by 22 columns; any other type returns
            // the device's area strings, or "" when they are absent.
            if(TextUtils.equals("0", type)) { //视频帧大小
                JSONObject object = new JSONObject();
                try {
                    object.put("row", 18);
                    object.put("column", 22);
                } catch (JSONException ignored) {}
                return object.toString();
            }else if (nativeInfo != null && nativeInfo.getAreaAlarm() != null) {
                JSONArray array = new JSONArray();
                for (String data : nativeInfo.getAreaAlarm()) {
                    array.put(data);
                }
                return array.toString();
            }
        }else if(configOption == -2147483581){
            // Produces one array per Motdata entry, each holding [motst, motet] pairs; entries
            // with a null time list are skipped, and "" is returned when motion detection is
            // unsupported or no entries exist.
            if(nativeInfo != null && nativeInfo.isSupportMotDetOn() && nativeInfo.getMotdata()!=null&&nativeInfo.getMotdata().size()>0) {
                JSONArray array = new JSONArray();
                for (Motdata alarmTime:nativeInfo.getMotdata()) {
                    if(alarmTime==null||alarmTime.getTime()==null)continue;
                    JSONArray time=new JSONArray();
                    for (Motdata.AlarmTime alarmTime1:alarmTime.getTime()){
                        JSONArray str=new JSONArray();
                        str.put(alarmTime1.getMotst());
                        str.put(alarmTime1.getMotet());
                        time.put(str);
                    }
                    array.put(time);
                }
                return array.toString();
            }
        }

        return "";
    }

    @Override
    public void clearCache(){
        currentStreamTypePosition = 0;
        currentResolutionPosition = -1;
        currentRate = -1;
        currentCodeType=-1;
        currentCodeTypePlusOpenStatus = -1;
    }

    private int getStringRes(String name) {
        Context context = AppCoreIml.getInstance().getCtx();
        Resources resources = context.getResources();
        return resources.getIdentifier(name, "string", context.getPackageName());
    }

    protected JSONObject valueArrayJson(String[] array, String currentValue) {
        JSONObject object = new JSONObject();
        try {
            object.put("current", currentValue);
            JSONArray array1 = new JSONArray();
            for (String s : array) {
                array1.put(s);
            }
            object.put("array", array1);
        } catch (JSONException ignore) {}
        return object;
    }

    /**
     * Sends device_update true on channel 0, with the same credential and channel fields as the
     * other channel setters.
     */
    private void upgrade() {
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            object.put("device_update", true);
        } catch (JSONException ignore) {}
        AppWorkCore.getInstance().exec(100004, object.toString());
    }

    /**
     * sd卡格式化
     */
    private void tfCardFormat() {
        // This, resetDevice and rebootDevice build the same channel-0 command as upgrade and
        // differ only in the one flag they set to true.
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            object.put("tfCardFormat", true);
        } catch (JSONException ignore) {}
        AppWorkCore.getInstance().exec(100004, object.toString());
    }
    /**
     * 恢复出厂设置
     */
    private void resetDevice() {
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            object.put("factory_reset", true);
        } catch (JSONException ignore) {}
        AppWorkCore.getInstance().exec(100004, object.toString());
    }
    /**
     *  重启设备
     */
    private void rebootDevice(){
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            object.put("restart", true);
        } catch (JSONException ignore) {}
        AppWorkCore.getInstance().exec(100004, object.toString());
    }

    /**
     * 设置帧率
     * @param rate 帧率 数值
     */
    private void setRate(int rate) {
        JSONObject object = new JSONObject();
        try {

            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);

            // The stream comes from currentStreamTypePosition, so the rate applies to the stream
            // chosen last. The send is inside the try, so a JSON error sends nothing.
            object.put("stream", currentStreamTypePosition);
            object.put("now_rate", rate );
            AppWorkCore.getInstance().exec(100004, object.toString());
        } catch (JSONException ignore) {}
    }

    /**
     * 设置分辨率
     * @param resolution 分辨率 数值
     */
    private void setResolution(int resolution) {
        JSONObject object = new JSONObject();
        try {

            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            // As in setRate, the index applies to the stream that is currently selected.
            object.put("stream", currentStreamTypePosition);
            object.put("now_resolution", resolution);
            AppWorkCore.getInstance().exec(100004, object.toString());
        } catch (JSONException ignore) {}
    }

    /**
     * 设置视频编码类型和开关
     */
    private void setCodeTypePlusOpenStatus(boolean isOpen){
        JSONObject object = new JSONObject();
        try {

            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            object.put("stream", currentStreamTypePosition);
            // enable is sent as true together with the requested isopen state.
            object.put("enable",true);
            object.put("isopen",isOpen);
            AppWorkCore.getInstance().exec(100004, object.toString());
        } catch (JSONException ignore) {}
    }

    /**
     * 发送组合指令
     */
    private void saveVideoSetting() {
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            // Only the pending values that are set go into the command; resolution and rate share
            // the same stream key.
            boolean isSaved = false;
            if(currentResolutionPosition != -1) {
                object.put("stream", currentStreamTypePosition);
                object.put("now_resolution", currentResolutionPosition);
                isSaved = true;
            }

            if(currentRate != -1) {
                object.put("stream", currentStreamTypePosition);
                object.put("now_rate", currentRate );
                isSaved = true;
            }

            if(currentCodeTypePlusOpenStatus !=-1){
                object.put("enable",true);
                object.put("isopen",currentCodeTypePlusOpenStatus == 1);
                isSaved = true;
            }

            // If nothing is pending, nothing is sent and the device data is reloaded instead.
            if(isSaved) {
                AppWorkCore.getInstance().exec(100004, object.toString());
            } else {
                refresh();
            }
            // Saved choices are cleared so queries fall back to the device's values, but the
            // stream position is restored so the same stream stays selected.
            int tempPosition = currentStreamTypePosition;
            clearCache(); //清除已经保存的数据
            currentStreamTypePosition = tempPosition;
        } catch (JSONException ignore) {}
    }

    /**
     * 设置视频编码类型
     * @param type 编码类型
     */
    private void setVideoEncodeType(int type){
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            // Unlike the resolution and rate setters, this command carries no stream index.
            object.put("now_code_type", type);//设置当前编码方式
            object.put("enable",true);
            AppWorkCore.getInstance().exec(100004, object.toString());
        } catch (JSONException ignore) {}
    }

    /**
     * 设置图片上传频率
     * @param rate 上传频率
     */
    private void setPushImageRate(String rate) {
        if(!pushImageRateEnable()) { //设备不支持
            return;
        }
        List<Integer> list = nativeInfo.getPushTimes();
        if(list == null || list.size() <= 0) {
            return;
        }
        int position = 0;//查找
        for (Integer integer : list) {
            if (integer != null && TextUtils.equals(rate, String.valueOf(integer))) {
                break;
            }
            position++;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            object.put("push_time_subscript", position);//选择第几个选项
        } catch (JSONException ignore) {}
        AppWorkCore.getInstance().exec(100004, object.toString());
    }

    /**
     * Unlike the channel setters, it sends only the credentials and the flag, with no cmd_type or
     * channel fields; setMotionStatus sends the same shape.
     */
    private void setPushImageStatus(boolean open) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cmd_set_param");
            object.put("device_id", serialNumber);
            object.put("dev_username", userName);
            object.put("dev_passwd", password);
            object.put("push_image", open);//开关状态
        } catch (JSONException ignore) {}
        AppWorkCore.getInstance().exec(100004, object.toString());
    }

    /**
     * 设置移动侦测开关
     */
    private void setMotionStatus(boolean open) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cmd_set_param");
            object.put("device_id", serialNumber);
            object.put("dev_username", userName);
            object.put("dev_passwd", password);
            object.put("motDetOn", open);
        } catch (JSONException ignore) {}
        AppWorkCore.getInstance().exec(100004, object.toString());
    }

    /**
     * 设置移动侦测区域
     */
    private void setMotionDetectionArea(String params){
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", userName);
            object.put("device_id", serialNumber);
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", 0);
            object.put("dev_passwd", password);
            object.put("channel", 0);
            // params must be JSON array text; if it does not parse, the exception is swallowed and
            // no command goes out.
            object.put("alarm_area", new JSONArray(params));
            AppWorkCore.getInstance().exec(100004, object.toString());
        } catch (Exception e) {
        }
    }
    /**
     * 设置移动侦测报警时间
     */
    private void setDetectionTime(String params, boolean isIntelligent) {
        try {
            // params must be an object with an integer week (0 when absent) and a data array of
            // [start, end] string pairs.
            JSONObject jsonObject = new JSONObject(params);
            int week = jsonObject.optInt("week");
            JSONObject cmdObj = new JSONObject();
            cmdObj.put("device_id",serialNumber);
            cmdObj.put("dev_username",userName);
            cmdObj.put("cmd_type", "channel_info");
            cmdObj.put("cmd", "cmd_set_param");
            JSONArray datas = jsonObject.optJSONArray("data");
            JSONArray shedule = new JSONArray();
            // A missing data array throws here and is swallowed, so nothing is sent.
            for (int i = 0; i < datas.length(); i++) {
                JSONArray oneData = datas.optJSONArray(i);
                JSONObject cmdData = new JSONObject();
                cmdData.put(isIntelligent ? "smartst" : "motst", oneData.optString(0));
                String motet = oneData.optString(1);
                // For example, ["00:00","23:59"] is sent with start 00:00 and end 24:00.
                if (TextUtils.equals(motet, "23:59"))
                    motet = "24:00";
                cmdData.put(isIntelligent ? "smartet" : "motet", motet);
                shedule.put(cmdData);
            }
            cmdObj.put("time",shedule);
            cmdObj.put("channel_id",0);
            cmdObj.put("dev_passwd", password);
            cmdObj.put("channel", 0);
            cmdObj.put("week_day", week);
            AppWorkCore.getInstance().exec(100004, cmdObj.toString());
        } catch (Exception e) {
        }
    }

    private int pushImageRateValue(){
        // Returns 0 when push time is unsupported or no device data has been parsed yet.
        return pushImageRateEnable() ? nativeInfo.getCurrentPushTime() : 0;
    }

    private boolean pushImageRateEnable() {
        return nativeInfo != null&& nativeInfo.isSupportPushTime();
    }

    private boolean pushImageEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushImageSwitch();
    }

    private boolean motionSwitchStatus() {
        return nativeInfo != null && nativeInfo.isMotDetOn();
    }

    /**
     * Packs a range as JSON; min and max are whatever the caller passes, and current is not
     * clamped to them.
     */
    protected String valueLimit(int min, int max, int value) {
        JSONObject object = new JSONObject();
        try {
            object.put("min", min);
            object.put("max", max);
            object.put("current", value);
        } catch (JSONException ignore) {}
        return object.toString();
    }
}
