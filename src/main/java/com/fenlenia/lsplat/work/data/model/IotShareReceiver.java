/*
 * Holds one device-share record read from JSON and answers the IShareReceiver queries from it.
 * parse creates an instance and has AppWorkCore.parseJsonValue fill it from the JSON object. The
 * query methods then derive device type, id and agreement state from deviceName, nodeType and
 * status.
 */
package com.fenlenia.lsplat.work.data.model;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.json.JSONObject;

public class IotShareReceiver implements IShareReceiver {

    private long gmtModified;
    private String targetId;
    private String categoryImage;
    private String receiverIdentityId;
    private String description;
    private String targetType;
    private long gmtCreate;
    private String batchId;
    private String nodeType;
    private String deviceName;
    private String productName;
    private String recordId;
    private String productImage;
    private String initiatorIdentityId;
    private int isReceiver;
    private String initiatorAlias;
    private String receiverAlias;
    private int status;

    @Override
    public int deviceType() {
        // A name containing an underscore gives 3 before nodeType is checked, so it wins even for
        // a gateway. Otherwise "GATEWAY" gives 2, and anything else, including a null nodeType,
        // gives 1.
        if (deviceName != null && deviceName.contains("_")){
            return 3;
        }
        if ("GATEWAY".equals(nodeType)) {
            return 2;
        }
        return 1;
    }

    @Override
    public String deviceId() {
        // Returns the text before the first underscore, so "abc_1" gives "abc". A name made only
        // of underscores splits into an empty array, the index throws, and the full name is
        // returned.
        if (deviceName != null && deviceName.contains("_")){
            try {
                return deviceName.split("_")[0];
            }catch (Exception e){}
        }
        return deviceName;
    }

    @Override
    public String actionId() {
        return batchId;
    }

    @Override
    public String deviceName() {
        return deviceName;
    }

    @Override
    public void setAgreeStatus() {
        // Sets status to 0, so agreeStatus then reports 2.
        this.status = 0;
    }

    @Override
    public int agreeStatus() {
        // Maps status -1, 0, 1 and 3 to 1, 2, 3 and 4; any other status, including 2, gives 0.
        if (this.status == -1) {
            return 1;
        } else if (this.status == 0) {
            return 2;
        } else if (this.status == 1) {
            return 3;
        } else if (this.status == 3) {
            return 4;
        }
        return 0;
    }

    @Override
    public String shareFromUser() {
        return initiatorAlias;
    }

    @Override
    public long shareTime() {
        return gmtCreate;
    }


    public static IotShareReceiver parse(String data) {
        try {
            // Returns null when the text is not valid JSON.
            return parse(new JSONObject(data));
        } catch (Exception e) {
            return null;
        }
    }

    public static IotShareReceiver parse(JSONObject data) {
        // Always returns a new instance, whatever fields the JSON supplies.
        IotShareReceiver result = new IotShareReceiver();
        AppWorkCore.parseJsonValue(result, data);
        return result;
    }

    @Override
    public String toString() {
        return "IotShareReceiver{" + "gmtModified=" + gmtModified + ", targetId='" + targetId + '\'' + ", " +
                   "categoryImage='" + categoryImage + '\'' + ", receiverIdentityId='" + receiverIdentityId + '\'' + ", " +
                   "description='" + description + '\'' + ", targetType='" + targetType + '\'' + ", gmtCreate=" + gmtCreate + ", " +
                   "batchId='" + batchId + '\'' + ", nodeType='" + nodeType + '\'' + ", deviceName='" + deviceName + '\'' + ", " +
                   "productName='" + productName + '\'' + ", recordId='" + recordId + '\'' + ", productImage='" + productImage + '\'' +
                   ", initiatorIdentityId='" + initiatorIdentityId + '\'' + ", isReceiver=" + isReceiver + ", " +
                   "initiatorAlias='" + initiatorAlias + '\'' + ", receiverAlias='" + receiverAlias + '\'' + ", status=" + status + '}';
    }
}
