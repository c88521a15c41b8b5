/*
 * Keeps app and device settings in the default SharedPreferences through one process-wide
 * instance, and passes device property values on to registered OnCallSetListener objects. Call
 * init once with a Context before using any accessor, because the settings and editor fields are
 * only set there. Every setter writes through the single shared editor and commits at once. Many
 * integer settings are stored as decimal strings and parsed back with Integer.valueOf. The
 * callback methods near the end store nothing. They only pass the value to listeners, under the
 * same lock that guards the listener list.
 */
package com.fenlenia.lsplat.work.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class SharePreferenceManager {

    /**
     * Apart from ALARM_NOTIFY_PLAN_MODEL_NAME and NVR_ALARM_LEVEL, the accessors below use their
     * own literal keys such as "mic_switch_key". Renaming one of these constants therefore does
     * not move any stored value.
     */
    public static final String DAY_NIGHT_MODE_MODEL_NAME            = "DayNightMode";                  // 昼夜模式
    public static final String IMAGE_FLIP_STATE_MODEL_NAME          = "ImageFlipState";                // 镜像状态
    public static final String ALARM_SWITCH_MODEL_NAME              = "AlarmSwitch";                   // 告警开关
    public static final String ALARM_NOTIFY_PLAN_MODEL_NAME         = "AlarmNotifyPlan";               // 告警计划
    public static final String MOTION_DETECT_SENSITIVITY_MODEL_NAME = "MotionDetectSensitivity";       // 移动侦测灵敏度
    public static final String VOICE_DETECT_SENSITIVITY_MODEL_NAME  = "VoiceDetectionSensitivity";     // 声音侦测灵敏度
    public static final String ALARM_FREQUENCY_LEVEL_MODEL_NAME     = "AlarmFrequencyLevel";           // 告警消息频率等级
    public static final String NVR_ALARM_FREQUENCY_LEVEL_MODEL_NAME = "AlarmPushInterval";           // NVR告警消息频率等级
    public static final String STORAGE_STATUS_MODEL_NAME            = "StorageStatus";                 // 存储状态
    public static final String STORAGE_TOTAL_CAPACITY_MODEL_NAME    = "StorageTotalCapacity";          // 存储总容量
    public static final String STORAGE_REMAIN_CAPACITY_MODEL_NAME   = "StorageRemainCapacity";         // 存储剩余容量（SD卡可用）
    public static final String STORAGE_RECORD_MODE_MODEL_NAME       = "StorageRecordMode";             // 存储录制策略
    public static final String NVR_DEVICE_STORAGE_DISK_NO           = "DiskNo";                        // NVR硬盘编号
    public static final String NVR_DEVICE_STORAGE_RESIDUAL_CAPACITY = "ResidualCapacity";              // NVR硬盘剩余容量
    public static final String NVR_DEVICE_STORAGE_FORMAT            = "DiskFormat";                    // NVR硬盘格式化状态
    public static final String NVR_DEVICE_STORAGE_DISK_CAPACITY     = "DiskCapacity";                  // NVR硬盘总容量
    public static final String NVR_DEVICE_STORAGE                   = "DiskInfo";                      // NVR硬盘信息
    public static final String SPEAKER_SWITCH_MODEL_NAME            = "SpeakerSwitch";                 // 扬声器开关
    public static final String MIC_SWITCH_MODEL_NAME                = "MicSwitch";                     // 麦克风开关
    public static final String STATUS_LIGHT_SWITCH_MODEL_NAME       = "StatusLightSwitch";             // 状态指示灯开关
    public static final String ENCRYPT_SWITCH_MODEL_NAME            = "EncryptSwitch";                 // 加密开关
    public static final String ENCRYPT_TYPE_LIST_MODEL_NAME         = "EncryptTypeList";               // 加密类型列表
    public static final String DEVICE_NVRXVRVERSION                  = "DeviceVersion";
    public static final String DEVICE_IPCVERSION                     = "IpcVersion";
    public static final String DEVICE_TZ_MILLS                       = "DevTimeZone";
    public static final String DEVICE_ALARMAREA                      = "AlarmArea";
    public static final String DEVICE_OPERATION_SURPORT              = "PropertySupport";
    public static final String DEVICE_RECORDTYPES                   = "DeviceRecordTypes";
    public static final String DEVICE_AUDIO                         = "AudioProperty";
    /**
     * This is the preference key that getNVRAlarmFrequencyLevel and setNVRAlarmFrequencyLevel
     * actually read and write.
     */
    public static final String NVR_ALARM_LEVEL                      = "nvr_alarm_level_int";
    public static final String STREAM_VIDEO_QUALITY_MODEL_NAME      = "StreamVideoQuality";            // 视频质量
    public static final String SUBSTREAM_VIDEO_QUALITY_MODEL_NAME      = "SubStreamVideoQuality";            // 视频质量

    public static  final  String DEVICE_MAIN_STREAM =                   "MainStreamProperty";
    public static  final  String DEVICE_SUB_STREAM =                   "SubStreamProperty";
    public static  final  String DEVICE_THIRD_STREAM =                   "ThirdStreamProperty";
    public static  final  String DEVICE_SETTING_NICKNAME =                   "nickName";



    /**
     * The holder class is loaded only on the first getInstance call, and the JVM's class
     * initialisation makes that single construction thread-safe without explicit locking.
     */
    private static class SharePreferenceManagerHolder {
        private static final SharePreferenceManager manager = new SharePreferenceManager();
    }

    private SharedPreferences settings;
    private Context context;
    /**
     * A single Editor is created in init and shared by every setter. Each setter commits right
     * after its put, so no change is left pending in the shared editor.
     */
    private SharedPreferences.Editor editor;
    /**
     * Guards setListenerList for registration, removal and notification, so a list change cannot
     * interleave with a notification loop.
     */
    private Object lock = new Object();
    private List<SharedPreferences.OnSharedPreferenceChangeListener> listenerList = new LinkedList<>();
    List<OnCallSetListener> setListenerList  = new LinkedList<>();

    private SharePreferenceManager() {

    }

    public static SharePreferenceManager getInstance() {
        return SharePreferenceManagerHolder.manager;
    }

    public void init(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();
        this.context = context;
    }

    /**
     * The contains check uses equals, so registering the same listener twice keeps a single entry
     * and it is notified once per event.
     */
    public void registerOnCallSetListener(OnCallSetListener listener){
        synchronized (lock){
            if(!setListenerList.contains(listener)){
                setListenerList.add(listener);
            }
        }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void unRegisterOnCallSetListener(OnCallSetListener listener){
        synchronized (lock){
            if(setListenerList.contains(listener)){
                setListenerList.remove(listener);
            }
        }
    }


    /**
     * onCallSetValue receives the string values from setStreamVideoQuality, deviceSupportCallback
     * and deviceTimeZoonCallback. onCallSetArrayValue receives the array from
     * deviceAlarmAreaCallback.
     */
    public interface OnCallSetListener {
        void onCallSet(String key);
        void onCallSetValue(String key, String deviceId,String value);
        void onCallSetArrayValue(String key, String deviceId,Object[] value);
    }

    private void notifyCalledSet(String key){

    }

    /**
     * Calls each listener in registration order, on the caller's thread, while holding lock, so a
     * slow listener delays registration and other notifications. A listener must not register or
     * unregister from inside the callback, because the LinkedList is being iterated at that
     * moment.
     */
    private void notifyCalledSetValue(String key, String deviceId,String onValue){
        synchronized (lock){
            if(setListenerList != null && setListenerList.size() > 0){
                for(OnCallSetListener listener : setListenerList){
                    Log.d("setStreamVideoQuality", "notyfycall key == "  + key);
                    listener.onCallSetValue(key, deviceId,onValue);
                }
            }
        }
    }

    private void notifyCalledSetArrayValue(String key, String deviceId,Object[] onValue){
        synchronized (lock){
            if(setListenerList != null && setListenerList.size() > 0){
                for(OnCallSetListener listener : setListenerList){
                    Log.d("SetArrayValue", "notyfycall key == "  + key);
                    listener.onCallSetArrayValue(key, deviceId,onValue);
                }
            }
        }
    }

    /**
     * commit writes to storage synchronously before returning, so a getStringCache call right
     * afterwards sees the new value.
     */
    public void setStringCache(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns an empty string when the key has never been set.
     */
    public String getStringCache(String key) {
        return settings.getString(key, "");
    }




    private static final String NVR_STORAGE_KEY = "nvr_storage_key";

    public boolean getMicSwitch() {
        return settings.getBoolean("mic_switch_key", true);
    }

    public void setMicSwitch(boolean switch_) {
        editor.putBoolean("mic_switch_key", switch_).commit();
    }

    /**
     * The mode is kept as a string. For example, setDayNightMode(2) stores "2" and this returns 2.
     * A stored value that is not a decimal integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int getDayNightMode() {
        String mod_ = settings.getString("day_night_mode_key", "0");
        return Integer.valueOf(mod_);
    }

    public void setDayNightMode(int mode) {
        editor.putString("day_night_mode_key", "" + mode).commit();
    }



    public void setAlarmTime(String day){
        editor.putString(ALARM_NOTIFY_PLAN_MODEL_NAME, day).commit();
        notifyCalledSet(ALARM_NOTIFY_PLAN_MODEL_NAME);
    }

    public String getAlarmTimes() {
        return settings.getString(ALARM_NOTIFY_PLAN_MODEL_NAME ,"");
    }

    /**
     * Reads the key named by modelName and falls back to "1" when it is absent.
     */
    public int getStreamVideoQuality(String modelName) {
        String mod_ = settings.getString(modelName, "1");
        return Integer.valueOf(mod_);
    }

    /**
     * The quality is stored with deviceId as the preference key, and modelName only travels to the
     * listeners. For example, quality 3 is stored as "3" under deviceId, and listeners receive
     * (modelName, deviceId, "3").
     */
    public void setStreamVideoQuality(String modelName, String deviceId, int quality) {
        editor.putString(deviceId, "" + quality).commit();
        Log.d("setStreamVideoQuality", "notyfycall");
        notifyCalledSetValue(modelName,deviceId, "" + quality);
    }

    public int getImageFlip() {
        String flip = settings.getString("image_flip_status_key", "0");
        return Integer.valueOf(flip);
    }

    public void setImageFlip(int flip) {
        editor.putString("image_flip_status_key", "" + flip).commit();
    }

    public boolean getAlarmSwitch() {
        return settings.getBoolean("alarm_switch_key", true);
    }

    public void setAlarmSwitch(boolean switch_) {
        editor.putBoolean("alarm_switch_key", switch_).commit();
        notifyCalledSet("alarm_switch_key");
    }

    public int getMotionDetectSensitivity() {
        String sent = settings.getString("motion_detect_sensitivity_key" , "0");
        return Integer.valueOf(sent);
    }

    public void setMotionDetectSensitivity(int sent) {
        editor.putString("motion_detect_sensitivity_key", "" + sent).commit();
        notifyCalledSet("motion_detect_sensitivity_key");
    }

    public int getVoiceDetectSensitivity() {
        String sent = settings.getString("voice_detect_sensitivity_key" , "0");
        return Integer.valueOf(sent);
    }

    public void setVoiceDetectSensitivity(int sent) {
        editor.putString("voice_detect_sensitivity_key", "" + sent).commit();
        notifyCalledSet("voice_detect_sensitivity_key");
    }

    public int getAlarmFrequencyLevel() {
        String frequency = settings.getString("alarm_frequency_level_key", "0");
        return Integer.valueOf(frequency);
    }

    public void setAlarmFrequencyLevel(int frequencyLevel) {
        editor.putString("alarm_frequency_level_key", "" + frequencyLevel).commit();
        notifyCalledSet("alarm_frequency_level_key");
    }

    /**
     * Clamps the parsed level into the range 0 to 3. For example, a stored "7" yields 3, a stored
     * "-2" yields 0, and a missing key yields 0.
     */
    public int getNVRAlarmFrequencyLevel() {
        int frequency = Integer.valueOf(settings.getString(NVR_ALARM_LEVEL, "0"));

        if(frequency<0){
            frequency = 0;
        }

        if(frequency > 3){
            frequency = 3;
        }

        return frequency;
    }

    public void setNVRAlarmFrequencyLevel(int frequencyLevel) {
        editor.putString(NVR_ALARM_LEVEL, "" + frequencyLevel).commit();
        notifyCalledSet(NVR_ALARM_LEVEL);
    }

    public int getStorageStatus() {
        String state = settings.getString("storage_status_key", "0");
        return Integer.valueOf(state);
    }

    public void setStorageStatus(int state) {
        editor.putString("storage_status_key", "" + state).commit();
        notifyCalledSet("storage_status_key");
    }

    /**
     * Returns 0.0 when the key is absent. If the key was written with another type,
     * SharedPreferences throws ClassCastException.
     */
    public float getStorageTotalCapacity() {
        return settings.getFloat("storage_total_capacity_key", (float) 0.0);
    }

    public void setStorageTotalCapacity(float capacity) {
        editor.putFloat("storage_total_capacity_key", capacity).commit();
        notifyCalledSet("storage_total_capacity_key");
    }

    public float getStorageRemainingCapacity() {
        return settings.getFloat("storage_remain_capacity_key", (float) 0.0);
    }

    public void setStorageRemainingCapacity(float capacity) {
        editor.putFloat("storage_remain_capacity_key", capacity).commit();
        notifyCalledSet("storage_remain_capacity_key");
    }

    public int getStorageRecordMode() {
        String weekDay = settings.getString("storage_record_mode_key", "0");
        return Integer.valueOf(weekDay);
    }

    public void setStorageRecordMode(int weekDay) {
        editor.putString("storage_record_mode_key", "" + weekDay).commit();
        notifyCalledSet("storage_record_mode_key");
    }

    public String getNvrStorage() {
        return settings.getString(NVR_STORAGE_KEY, "");
    }

    /**
     * A null argument is stored as an empty string, so getNvrStorage returns the same "" as it
     * does when nothing was ever set.
     */
    public void setNvrStorage(String storage) {
        if (storage == null) {
            storage = "";
        }
        editor.putString(NVR_STORAGE_KEY, storage).commit();
        notifyCalledSet(NVR_STORAGE_KEY);
    }

    /**
     * Nothing is written to preferences here. The value only goes to the listeners.
     */
    public void deviceSupportCallback(String key, String deviceId,String value) {
        notifyCalledSetValue(key,deviceId, value);
    }

    /**
     * The milliseconds are passed on as a decimal string. For example, 3600000 reaches listeners
     * as "3600000".
     */
    public void deviceTimeZoonCallback(String key, String deviceId,int mills) {
        notifyCalledSetValue(key, deviceId ,mills + "");
    }

    /**
     * The same array reference goes to every listener, so a listener that modifies it affects the
     * ones notified after it.
     */
    public void deviceAlarmAreaCallback(String key, String deviceId,Object[] area) {
        notifyCalledSetArrayValue(key, deviceId ,area);
    }

    public void downLoadOverCallback() {
        notifyCalledSet("propeties_over");
    }

    public void setHomeId(String homeid){
        editor.putString("homeId", homeid);
        editor.commit();
    }

    /**
     * Returns an empty string when no home id was saved.
     */
    public String getHomeId(){
        return  settings.getString("homeId", "");
    }


    public void setGroupId(String homeid){
        editor.putString("groupId", homeid);
        editor.commit();
    }

    public String getGroupId(){
        return  settings.getString("groupId", "");
    }
}
