/*
 * Models one cloud device record and answers the generic DeviceItem queries from it. parse() fills
 * the fields from a JSON object and registers the result in the shared data cache. addOwnInfo()
 * later attaches the OwnIotDevice record that supplies group, capability and expiry data. A
 * deviceName containing "_" marks a channel of a gateway: its serial is the prefix, its channel
 * number is the suffix, and it borrows capability and group from the cached parent.
 * queryDeviceAttr and settingAttr dispatch on integer codes, and getDeviceConfig lazily builds a
 * config object by reflection, choosing the class by device type and by whether capability data
 * exists.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.DeviceCapability;
import com.fenlenia.lsplat.work.data.model.DeviceChannelCapability;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.lang.reflect.Constructor;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality and hashing come from DeviceItemIml through deviceTagMark(), which here is iotId.
 * compareTo orders by status only, so two devices with equal status compare as 0 even when they
 * are not equal.
 */
public class IotDevice extends DeviceItemIml implements Comparable<IotDevice> {

    private static final long serialVersionUID = 3035049343614398925L;

    private long gmtModified;
    private String categoryKey;
    private String categoryImage;
    private String netType;
    private String nodeType;
    private String productKey;
    private String deviceName;
    private String productName;
    private String productImage;
    private String identityAlias;
    private String iotId;
    private int owned;
    private String identityId;
    private String thingType;
    private int status;
    private String nickName;
    private String productModel;
    private String panelPageRouterUrl;
    private boolean isSubDevice;
    /**
     * Holds the sub-devices attached by IotModuleResponse.handleChannel; it stays null until the
     * first one is attached.
     */
    private List<IotDevice> childDevice;

    /**
     * Set by addOwnInfo. While it is null, groupId falls back to the parent or "0",
     * queryDeviceAttr(5) returns null, and capability lookups yield nothing.
     */
    private OwnIotDevice ownIotDevice;

    /**
     * Holds the last value stored by settingAttr(7). queryDeviceAttr(7) returns it whenever the
     * computed capability string is empty.
     */
    private String capabilityCache = "";

    public long getGmtModified() {
        return gmtModified;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getNetType() {
        return netType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public String getIotId() {
        return iotId;
    }

    public int getOwned() {
        return owned;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getThingType() {
        return thingType;
    }

    public int getStatus() {
        return status;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getPanelPageRouterUrl() {
        return panelPageRouterUrl;
    }

    public boolean isSubDevice() {
        return isSubDevice;
    }

    @Override
    public String groupId() {
        // Unowned devices (owned == 0) always report group "1", and getCapabilityValue checks for
        // that value to return no capability.
        if (owned == 0) {
            return "1";
        }
        // A channel with no own record inherits its group from the cached device whose name equals
        // its serial; for example, "ABC_2" asks the cache for "ABC".
        if (ownIotDevice == null && deviceName.contains("_")) {
            IotDevice device = AppWorkCore.getInstance().getDataCache().queryIotDevice(getSerialNumber());
            if (device != null) {
                return device.groupId();
            }
        }
        // Owned devices without own info report "0"; otherwise the result is the category id,
        // which setDeviceGroupAttr can change.
        return ownIotDevice == null ? "0" : ownIotDevice.getCate_id();
    }

    @Override
    public String getSerialNumber() {
        // Example: "ABC_2" gives "ABC". A name of just "_" splits to an empty array, so arr[0]
        // throws, and the catch falls through to return the whole name.
        if (deviceName != null && deviceName.contains("_")) {
            try {
                String[] arr = deviceName.split("_");
                return arr[0];
            } catch (Exception ignore) {
            }
        }
        return deviceName;
    }

    @Override
    public String getActionId() {
        return iotId;
    }

    @Override
    public String deviceName() {
        // A nickname, set by parse or setDeviceNameAttr, takes priority over the raw device name.
        if (TextUtils.isEmpty(nickName)) {
            return deviceName;
        }
        return nickName;
    }

    @Override
    public int getDeviceType() {
        // Any "_" in the name means a channel (3). Otherwise a GATEWAY node type gives 2 and
        // everything else gives 1. Because the "_" check runs first, a gateway named with "_"
        // still counts as 3.
        if (deviceName.contains("_")) {
            return 3;
        }
        return "GATEWAY".equals(nodeType) ? 2 : 1;
    }


    public DeviceCapability getDeviceCapability() {
        if (ownIotDevice != null) {
            return ownIotDevice.getDeviceCapability();
        }
        return null;
    }


    private String getCapabilityValue() {
        if (TextUtils.equals("1", groupId())) {
            return "";
        }
        if (this.getDeviceType() == 3) {
            // index is the zero-based channel. For "ABC_2", attribute 1 is "2", so index becomes
            // 1; a missing or non-numeric suffix leaves it at 0.
            int index = 0;
            try {
                String attr = this.queryDeviceAttr(1);
                index = Integer.parseInt(attr) - 1;
            }catch (Exception ignore) {
            }
            // a channel takes its capability from the parent NVR
            IotDevice ntvDevice = AppWorkCore.getInstance().getDataCache().queryIotDevice(this.getSerialNumber());
            if (ntvDevice != null) {
                try {
                    DeviceCapability dc = ntvDevice.getDeviceCapability();
                    if (dc == null) {
                        return "";
                    }
                    // The result holds the parent's itc plus the fields of the channel entry whose
                    // ch equals index; if no entry matches, only itc is present. A null channel
                    // list falls through to the final empty string.
                    if (dc.getChannelCapabilityList() != null) {
                        JSONObject json = new JSONObject();
                        json.put("itc", dc.getItc());
                        List<DeviceChannelCapability> list = dc.getChannelCapabilityList();
                        for (DeviceChannelCapability chc : list) {
                            if (chc.getCh() != index) {
                                continue;
                            }
                            json.put("chitc", chc.getChitc());
                            json.put("ma", chc.getMa());
                            json.put("imgcfg", chc.getImgcfg());
                            json.put("ptz", chc.getPtz());
                            break;
                        }
                        return json.toString();
                    }
                } catch (Exception ignore) {
                }
            }
        }else {
            // Non-channel devices use their own capability together with the first channel entry,
            // if there is one.
            if (ownIotDevice != null && ownIotDevice.getDeviceCapability() != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("itc", ownIotDevice.getDeviceCapability().getItc());
                    if (ownIotDevice.getDeviceCapability().getChannelCapabilityList() != null
                            && ownIotDevice.getDeviceCapability().getChannelCapabilityList().size() > 0) {
                        DeviceChannelCapability chc = ownIotDevice.getDeviceCapability().getChannelCapabilityList().get(0);{
                            if (chc != null) {
                                json.put("chitc", chc.getChitc());
                                json.put("ma", chc.getMa());
                                json.put("imgcfg", chc.getImgcfg());
                                json.put("ptz", chc.getPtz());
                            }
                        }
                    }
                    return json.toString();
                } catch (JSONException ignore) {
                }
            }
        }
        return "";
    }

    @Override
    public String queryDeviceAttr(int cmd) {
        switch (cmd) {
            case 7:
                // The computed value wins; the string cached by settingAttr(7) is used only when
                // computation yields an empty result.
                String result = getCapabilityValue();
                return TextUtils.isEmpty(result) ? capabilityCache : result;
            case 5:
                // Compares end_time with System.currentTimeMillis(), so end_time is read as epoch
                // milliseconds. A value of 0 gives "0", a time at or before now gives "2", and a
                // later time gives "1". Without own info the answer is null.
                if (ownIotDevice != null) {
                    String str = "0";
                    if (ownIotDevice.getEnd_time() == 0) {
                        str = "0";
                    } else {
                        str = (ownIotDevice.getEnd_time() <= System.currentTimeMillis()) ? "2" : "1";
                    }
                    return str;
                } else {
                    return null;
                }
            case 3:
                return String.valueOf(status);
            case 10:
                return "1";
            case 1:
                // Non-channels report "1". A channel returns the text after the first "_": "ABC_2"
                // gives "2", while "ABC_" splits to one element and yields null.
                if (getDeviceType() != 3) {
                    return "1";
                }
                String[] arr = this.deviceName.split("_");
                if (arr.length >= 2) {
                    return arr[1];
                }
                return null;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The value is 255 when own capability data exists and 2 otherwise. A JSON
                    // error breaks out of the switch and returns null.
                    if (ownIotDevice != null && ownIotDevice.getDeviceCapability() != null) {
                        jsonObject.put("playbackFileType", 255);
                    } else {
                        jsonObject.put("playbackFileType", 2);
                    }
                    return jsonObject.toString();
                } catch (Exception e) {
                }
                break;
        }
        return null;
    }

    @Override
    public void settingAttr(int cmd, String json) {
        // The base implementation does nothing. Only code 7 is stored, and null becomes an empty
        // string, so the cached value read by queryDeviceAttr(7) is never null.
        super.settingAttr(cmd, json);
        switch (cmd) {
            case 7:
                capabilityCache = json == null ? "" : json;
                break;
        }
    }

    @Override
    public IDeviceConfig getDeviceConfig() {
        // Built once and then cached. Each branch picks an old-style class when queryDeviceAttr(7)
        // is empty and a capability-based class otherwise, loading it by name and calling its
        // declared constructor reflectively. Any exception is swallowed, leaving the field null,
        // so the next call tries again.
        if (deviceConfig == null) {
            int type = this.getDeviceType();
            if (type == 2) {
                boolean isOldNvr = TextUtils.isEmpty(queryDeviceAttr(7));
                try {
                    if (isOldNvr) {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.IotOldNVRConfigInfo");//上一代NVR
                        Constructor<?> constructor = aClass.getDeclaredConstructor(String.class, boolean.class);
                        constructor.setAccessible(true);
                        deviceConfig = (IDeviceConfig) constructor.newInstance(this.iotId, false);
                    } else {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.nvr.NVRIotNewConfigInfo");//NVR
                        Constructor<?> constructor = aClass.getDeclaredConstructor(boolean.class,String.class, int.class, boolean.class, DeviceCapability.class);
                        constructor.setAccessible(true);
                        deviceConfig = (IDeviceConfig) constructor.newInstance(false,this.iotId, 0, true, this.ownIotDevice.getDeviceCapability());
                    }
                } catch (Exception e) {
                }
            } else if (type == 1) {
                boolean isOldDevice = TextUtils.isEmpty(queryDeviceAttr(7));
                try {
                    if (isOldDevice) {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.IotOldConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(String.class, boolean.class, boolean.class);
                        constructor.setAccessible(true);
                        // The last argument is type == 3, which is always false inside this
                        // branch.
                        deviceConfig = (IDeviceConfig) constructor.newInstance(new Object[]{this.iotId, true, type == 3});
                    } else {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.IotNewConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(String.class, boolean.class, DeviceCapability.class);
                        constructor.setAccessible(true);
                        deviceConfig = (IDeviceConfig) constructor.newInstance(new Object[]{this.iotId, true, this.ownIotDevice.getDeviceCapability()});
                    }
                } catch (Exception e) {
                }
            } else if (type == 3){
                boolean isOldNvr = TextUtils.isEmpty(queryDeviceAttr(7));
                try {
                    if (isOldNvr) {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.IotOldConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(String.class, boolean.class, boolean.class);
                        constructor.setAccessible(true);
                        // Here the same argument is true, because this branch handles channels.
                        deviceConfig = (IDeviceConfig) constructor.newInstance(new Object[]{this.iotId, true, type == 3});
                    } else {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.nvr.NVRIotNewConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(boolean.class,String.class, int.class, boolean.class, DeviceCapability.class);
                        constructor.setAccessible(true);
                        // Uses the same channel index as getCapabilityValue: "ABC_2" passes 1, and
                        // an unparsable suffix passes 0.
                        int index = 0;
                        try {
                            String attr = this.queryDeviceAttr(1);
                            index = Integer.parseInt(attr) - 1;
                        }catch (Exception ignore) {
                        }
                        deviceConfig = (IDeviceConfig) constructor.newInstance(true,this.iotId, index, true, this.ownIotDevice.getDeviceCapability());
                    }
                } catch (Exception e) {
                }
            }
        }
        return deviceConfig;
    }

    @Override
    public List<? extends DeviceItem> getChildList() {
        return childDevice;
    }

    public List<IotDevice> getChildDevice() {
        return this.childDevice;
    }

    public void setChildList(List<IotDevice> data) {
        this.childDevice = data;
    }

    @Override
    public String deviceTagMark() {
        return iotId;
    }

    /**
     * Filled lazily by getDeviceConfig; it stays null until a reflective build succeeds.
     */
    private IDeviceConfig deviceConfig;

    @Override
    public int compareTo(IotDevice o) {
        // Sorts ascending by status only. IotModuleResponse.handleChannel relies on this to order
        // each gateway's channels.
        return Integer.compare(status, o.status);
    }


    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setPanelPageRouterUrl(String panelPageRouterUrl) {
        this.panelPageRouterUrl = panelPageRouterUrl;
    }

    public void setSubDevice(boolean subDevice) {
        isSubDevice = subDevice;
    }

    /**
     * Package-private. It attaches the own-device record read by groupId, the capability queries,
     * getDeviceConfig and queryDeviceAttr(5).
     */
    void addOwnInfo(OwnIotDevice ownIotDevice) {
        this.ownIotDevice = ownIotDevice;
    }

    @Override
    public void setDeviceNameAttr(String name) {
        nickName = name;
    }

    @Override
    public void setDeviceGroupAttr(String groupId) {
        // Changes the group only when own info exists; otherwise the call has no effect and
        // groupId keeps its fallback.
        if (ownIotDevice != null) {
            ownIotDevice.setCate_id(groupId);
        }
    }

    public static IotDevice parse(JSONObject jo) {
        // A null object gives null without touching the cache.
        if (jo == null) {
            return null;
        }
        // Missing string keys become empty strings through optString, missing numbers 0 and
        // missing booleans false. A missing deviceName therefore gives "" rather than null.
        IotDevice iot = new IotDevice();
        iot.setIdentityId(jo.optString("identityId"));
        iot.setIotId(jo.optString("iotId"));
        iot.setDeviceName(jo.optString("deviceName"));
        iot.setProductKey(jo.optString("productKey"));
        iot.setProductName(jo.optString("productName"));
        iot.setProductImage(jo.optString("productImage"));
        iot.setProductModel(jo.optString("productModel"));
        iot.setCategoryKey(jo.optString("categoryKey"));
        iot.setCategoryImage(jo.optString("categoryImage"));
        iot.setPanelPageRouterUrl(jo.optString("panelPageRouterUrl"));
        String nickName = jo.optString("nickName");
        iot.setNickName(nickName);
        iot.setNetType(jo.optString("netType"));
        iot.setThingType(jo.optString("thingType"));
        iot.setStatus(jo.optInt("status"));
        iot.setOwned(jo.optInt("owned"));
        iot.setNodeType(jo.optString("nodeType"));
        iot.setIdentityAlias(jo.optString("identityAlias"));
        iot.setSubDevice(jo.optBoolean("isSubDevice"));
        iot.setGmtModified(jo.optLong("gmtModified"));
        // Every parsed device is added to the shared cache before it is returned, even if the
        // caller then discards it.
        AppWorkCore.getInstance().getDataCache().addDeviceToMap(iot);
        if (TextUtils.isEmpty(nickName)) {

        }
        return iot;
    }


    @Override
    public int deviceSource() {
        return 33;
    }
}
