/*
 * Keeps the signed-in user and the device lists in memory, and tracks which device sources have
 * finished loading. Loaders hand lists to setBindDeviceList, setIotDeviceList and setOwnIotDevice.
 * Each of these calls replaces its list and ORs a flag bit into deviceLoadStatus;
 * requestUpdateDeviceList and clear later reset part of that state under a lock. Owned IoT records
 * are merged into the IoT devices whenever either side is replaced, so the two IoT setters may run
 * in any order. loginOK marks the session as logged in, writes a login record to the database and
 * stores a flag through BtvStringCache that lastIsLogin reads back.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.cache.BtvStringCache;
import com.fenlenia.lsplat.work.data.model.CloudDeviceBean;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.fenlenia.lsplat.work.db.DBAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备和用户信息缓存
 */
public class CoreDataCache {

    /**
     * Gates getUserInfo; only loginOK sets it and only clear resets it.
     */
    private boolean isLogin = false;
    private UserInfo userInfo = null;
    private final List<DeviceGroup> groupList = new ArrayList<>();
    private final List<DeviceItem> localDirectDeviceList = new ArrayList<>();
    private List<DeviceItem> localSNDeviceList = new ArrayList<>();
    private final List<DeviceItem> localFavoriteDeviceList = new ArrayList<>();
    private final List<DeviceItem> btvDeviceList = new ArrayList<>();
    private final List<DeviceItem> iotDeviceList = new ArrayList<>();
    private final List<OwnIotDevice> ownIotDeviceList = new ArrayList<>();
    /**
     * Filled only through addDeviceToMap and separate from the lists, so a device held in a list
     * is found here only if it was also added.
     */
    private final Map<String,DeviceItem> allDeviceMap = new HashMap<>();
    private final List<CloudDeviceBean> cloudDeviceBeenList = new ArrayList<>();
    private String account;
    private String loginParams;
    private int iotTotal = 0;

    /**
     * Each load constant is a distinct bit, so states combine with OR, e.g. LOCAL_DIRECT (2) with
     * BTV_BIND_DEVICE (16) gives 18.
     */
    static final int DEVICE_LOAD_LOCAL_DIRECT = 2;
    static final int DEVICE_LOAD_LOCAL_SN_DEV = 4;
    static final int DEVICE_LOAD_LOCAL_FAVORITE = 8;
    static final int DEVICE_LOAD_BTV_BIND_DEVICE = 16;
    static final int DEVICE_LOAD_IOT_BIND_DEVICE = 1 << 5;
    static final int DEVICE_LOAD_IOT_BIND_GROUP = 1 << 6;
    private int deviceLoadStatus = 0;

    /**
     * Combines the four non-IoT load bits: 2 | 4 | 8 | 16 = 30.
     */
    private static final int CHECK_BTV_LOADED = DEVICE_LOAD_LOCAL_DIRECT | DEVICE_LOAD_LOCAL_SN_DEV | DEVICE_LOAD_LOCAL_FAVORITE | DEVICE_LOAD_BTV_BIND_DEVICE;
    private static final int CHECK_IOT_LOADED = 110;
    private static final int CHECK_ALL_LOADED = 112;


    /**
     * Reset to false by requestUpdateDeviceList together with the remote load bits.
     */
    private boolean hasRequestError = false;
    private final static String TRUE = "true";
    private final static String FALSE = "false";
    private final static String EXIT_LOGIN_STATUS = "exit_login_status";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLoginParams(String loginParams) {
        this.loginParams = loginParams;
    }

    /**
     * The getters return the live lists, not copies. The setters clear and refill these same list
     * objects, so a list a caller already holds still reflects later reloads.
     */
    public List<DeviceGroup> getGroupList(){
        return groupList;
    }

    public List<DeviceItem> getLocalDirectDeviceList() {
        return localDirectDeviceList;
    }

    public List<DeviceItem> getLocalSNDeviceList() {
        return localSNDeviceList;
    }

    public List<DeviceItem> getLocalFavoriteDeviceList() {
        return localFavoriteDeviceList;
    }

    public List<DeviceItem> getBtvDeviceList(){ return btvDeviceList; }

    public List<DeviceItem> getIotDeviceList(){
        return iotDeviceList;
    }

    public List<OwnIotDevice> getOwnIotDeviceList(){
        return ownIotDeviceList;
    }

    /**
     * A null list leaves the current contents in place; otherwise the contents are replaced by the
     * given elements.
     */
    public void setCloudDeviceBeenList(List<CloudDeviceBean> list) {
        if (list == null) {
            return;
        }

        this.cloudDeviceBeenList.clear();
        this.cloudDeviceBeenList.addAll(list);
    }

    public List<CloudDeviceBean> getCloudDeviceBeenList() {
        return cloudDeviceBeenList;
    }

    /**
     * Entries are keyed by deviceTagMark. A null item or a null tag is ignored, and a duplicate
     * tag replaces the earlier entry.
     */
    public void addDeviceToMap(DeviceItem deviceItem) {
        if (deviceItem != null && deviceItem.deviceTagMark() != null) {
            allDeviceMap.put(deviceItem.deviceTagMark(),deviceItem);
        }
    }

    public void deleteDeviceFromMap(String deviceTag) {
        allDeviceMap.remove(deviceTag);
    }

    public DeviceItem queryDeviceByMark(String deviceTag) {
        return allDeviceMap.get(deviceTag);
    }

    /**
     * A null list counts as empty and clears the owned records. The merge is then rerun, and the
     * IOT_BIND_GROUP bit is set even when the list is empty.
     */
    public void setOwnIotDevice(List<OwnIotDevice> list) {
        if (list ==  null){
            list = new ArrayList<>();
        }
        ownIotDeviceList.clear();
        ownIotDeviceList.addAll(list);
        iotDeviceAddOwnInfo();
        addStatus(DEVICE_LOAD_IOT_BIND_GROUP);
    }

    /**
     * A null list counts as empty. The IoT devices are replaced and merged again with any owned
     * records, then IOT_BIND_DEVICE is set.
     */
    public void setIotDeviceList(List<IotDevice> list) {
        if (list == null){
            list = new ArrayList<>();
        }
        iotDeviceList.clear();
        iotDeviceList.addAll(list);
        iotDeviceAddOwnInfo();
        addStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
    }

    /**
     * Looks in allDeviceMap, not in iotDeviceList, so this is true only for ids that were
     * registered through addDeviceToMap.
     */
    public boolean checkIotDeviceExit(String iotId) {
        return queryDeviceByMark(iotId) != null;
    }

    /**
     * loadStatus selects which list is replaced, and a null list just empties it. A value that
     * matches none of the four leaves every list untouched but is still ORed into the status.
     */
    public void setBindDeviceList(List<? extends DeviceItem> list, int loadStatus) {
        if (loadStatus == DEVICE_LOAD_BTV_BIND_DEVICE) {
            btvDeviceList.clear();
            if (list != null) {
                btvDeviceList.addAll(list);
            }
        }else if (loadStatus == DEVICE_LOAD_LOCAL_DIRECT) {
            localDirectDeviceList.clear();
            if (list != null) {
                localDirectDeviceList.addAll(list);
            }
        }else if (loadStatus == DEVICE_LOAD_LOCAL_SN_DEV) {
            localSNDeviceList.clear();
            if (list != null) {
                localSNDeviceList.addAll(list);
            }
        }else if (loadStatus == DEVICE_LOAD_LOCAL_FAVORITE) {
            localFavoriteDeviceList.clear();
            if (list != null) {
                localFavoriteDeviceList.addAll(list);
            }
        }
        addStatus(loadStatus);
    }

    /**
     * For each owned record, walks the IoT devices in order. In each device, the first matching
     * child receives the info; if the device itself matches, it receives the info and the walk for
     * that record stops. A record can therefore reach children of several devices before a
     * top-level match. Matched items must be IotDevice or the cast throws, and deviceTagMark must
     * be non-null.
     */
    private void iotDeviceAddOwnInfo(){
        if (ownIotDeviceList.size() > 0 && iotDeviceList.size() > 0) {
            for (OwnIotDevice device : ownIotDeviceList) {
                for (DeviceItem item : iotDeviceList) {
                    // child devices first, then the item itself
                    if ( item.getChildList() != null) {
                        for (DeviceItem item1 : item.getChildList()) {
                            if (item1.deviceTagMark().equals(device.getIot_id())) {
                                ((IotDevice)item1).addOwnInfo(device);
                                break;
                            }
                        }
                    }
                    if ( item.deviceTagMark().equals(device.getIot_id())){
                        ((IotDevice)item).addOwnInfo(device);
                        break;
                    }
                }
            }
        }
    }



    /**
     * Uses exact equality, so any bit beyond CHECK_ALL_LOADED makes this false.
     */
    public boolean isDeviceLoadEnd() {
        return CHECK_ALL_LOADED == deviceLoadStatus;
    }

    /**
     * Clears only the three remote bits and keeps the local ones, e.g. 126 (all six bits) becomes
     * 14. iotTotal and the error flag are reset inside the same lock.
     */
    public void requestUpdateDeviceList(){
        synchronized (lock){
            deviceLoadStatus = deviceLoadStatus & ~DEVICE_LOAD_BTV_BIND_DEVICE & ~DEVICE_LOAD_IOT_BIND_DEVICE & ~DEVICE_LOAD_IOT_BIND_GROUP;
            iotTotal = 0;
            hasRequestError = false;
        }
    }

    /**
     * Both IoT bits are required; a call to only one of the IoT setters leaves this false.
     */
    public boolean checkIotStatus() {
        return (deviceLoadStatus & DEVICE_LOAD_IOT_BIND_DEVICE) > 0 &&
                (deviceLoadStatus & DEVICE_LOAD_IOT_BIND_GROUP) > 0;
    }

    /**
     * Guards the read-modify-write of deviceLoadStatus in addStatus and requestUpdateDeviceList;
     * isDeviceLoadEnd and checkIotStatus read it without the lock.
     */
    private Object lock = new Object();

    /**
     * Both branches have the same effect as OR. For example, a status of 2 becomes 18 after adding
     * 16, and adding 16 again leaves 18.
     */
    private void addStatus(int status) {
        synchronized (lock) {
            if (deviceLoadStatus == 0) {
                deviceLoadStatus = status;
            }else {
                deviceLoadStatus |= status;
            }
        }
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        // Returns null while logged out, even if userInfo is still set.
        if (!isLogin()){
            return null;
        }
        return userInfo;
    }

    /**
     * 设置用户信息
     */
    void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * The order matters. saveLoginRecord writes only if setUserInfo and setLoginParams ran before
     * this call; after that the persisted flag is set to TRUE.
     */
    void loginOK(){
        isLogin = true;
        saveLoginRecord();
        BtvStringCache.getInstance().addCache(EXIT_LOGIN_STATUS,TRUE);
    }

    public boolean lastIsLogin(){
        // Defaults to FALSE when nothing has been stored, so an empty cache reads as not logged
        // in.
        String s = BtvStringCache.getInstance().queryCache(EXIT_LOGIN_STATUS, FALSE);
        return TRUE.equals(s);
    }

    public boolean lastIsThirdLogin(){
        // A third-party login is one whose parameters hold a token but no user_name. Missing
        // userInfo, empty parameters or unparsable JSON give false.
        if (userInfo != null && !TextUtils.isEmpty(loginParams)){
            try {
                JSONObject jsonObject = new JSONObject(loginParams);
                if (jsonObject.has("token") && !jsonObject.has("user_name")){
                    return true;
                }
            }catch (Exception e){

            }
        }
        return false;
    }

    private void saveLoginRecord(){
        if (userInfo != null && !TextUtils.isEmpty(loginParams)){
            LoginRecord record = new LoginRecord();
            try {
                JSONObject jsonObject = new JSONObject(loginParams);
                // The presence of user_name selects an account login; otherwise the parameters are
                // treated as a token login.
                if (jsonObject.has("user_name")){
                    record.setLoginType("account_login");
                    String account = jsonObject.optString("user_name");
                    String pwd = jsonObject.optString("password");
                    int save = jsonObject.optInt("save",0);

                    record.setAccount(account);
                    // The password is recorded only when save is 1; any other value stores an
                    // empty string.
                    if (save == 1){
                        record.setPassword(pwd);
                    }else {
                        record.setPassword("");
                    }

                }else {
                    String token = jsonObject.optString("token");
                    int type = jsonObject.optInt("type",0);
                    // Types 1, 2 and 3 map to login types. Any other value leaves the type unset,
                    // but the token is still recorded.
                    if (type == 1){
                        record.setLoginType("wechat_login");
                    }else if (type == 2){
                        record.setLoginType("google_login");
                    }else if (type == 3){
                        record.setLoginType("Line_login");
                    }

                    record.setToken(token);
                }

                // Stored as epoch milliseconds in text form.
                record.setTime(String.valueOf(System.currentTimeMillis()));
                record.setUserId(userInfo.getUserId());
                // Malformed JSON throws JSONException, which is caught, so no record is written.
                DBAction.getInstance().insertLoginRecord(record);
            }catch (JSONException e){
            }
        }
    }


    /**
     * 设备列表 根据SN查找设备
     */
    public DeviceItem queryDeviceItemBySerialNumber(String serialNumber) {
        // The BTV list is searched first, so a BTV device wins over an IoT device with the same
        // serial.
        BtvDevice device = queryDevice(serialNumber);
        if (device != null) {
            return device;
        }

        return queryIotDevice(serialNumber);
    }

    /**
     * 设备列表 根据SN查找设备
     */
    BtvDevice queryDevice(String serialNumber) {

        // Null or empty serials return null without scanning.
        if (TextUtils.isEmpty(serialNumber)) {
            return null;
        }

        for (DeviceItem d : btvDeviceList) {
            if (serialNumber.equals(d.getSerialNumber()) && (d instanceof BtvDevice)) {
                return (BtvDevice) d;
            }
        }
        return null;
    }



    /**
     *  IOT 设备列表查询 按SN查询
     */
    public IotDevice queryIotDevice(String serialNumber) {

        if (TextUtils.isEmpty(serialNumber)) {
            return null;
        }

        for (DeviceItem d : iotDeviceList) {
            // Matches when the given serial contains the device's serial (e.g. "ABC123-1" matches
            // a device with serial "ABC123"). Only devices with a non-null child list are
            // returned.
            if (serialNumber.contains(d.getSerialNumber())&& d instanceof IotDevice && d.getChildList() != null) {
                return (IotDevice) d;
            }
        }
        return null;
    }

    /**
     *  IOT 设备列表查询 按  iot Id 查询
     */
    public IotDevice queryIotDeviceByIotId(String iotId) {

        if (TextUtils.isEmpty(iotId)) {
            return null;
        }

        // Compares getActionId rather than the serial, checking each top-level device before its
        // children. Any match is cast to IotDevice.
        for (DeviceItem d : iotDeviceList) {
            if(TextUtils.equals(iotId,d.getActionId())){
                return (IotDevice)d;
            }else if(d.getChildList() != null){
                for (DeviceItem item : d.getChildList()){
                    if(TextUtils.equals(iotId,item.getActionId())){
                        return (IotDevice)item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Resets the remote load bits and empties the BTV, IoT, owned and favorite lists. The local
     * direct and SN lists, the cloud list and the device map keep their contents.
     */
    public void clear() {
        requestUpdateDeviceList();
        userInfo = null;
        loginParams = "";
        account = "";
        isLogin = false;
        btvDeviceList.clear();
        iotDeviceList.clear();
        ownIotDeviceList.clear();
        localFavoriteDeviceList.clear();
        BtvStringCache cache = BtvStringCache.getInstance();
        // Storing FALSE makes lastIsLogin return false afterwards.
        cache.addCache(EXIT_LOGIN_STATUS,FALSE);
    }
}
