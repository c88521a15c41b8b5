/*
 * Defines the contract every device entry in this package implements: identity (serial number,
 * name, group, tag mark), an int type and source, child devices, a config object, and generic
 * attribute reads and writes selected by int codes. The constants in the interface body supply
 * those codes and flags, and callers pass them into queryDeviceAttr and settingAttr.
 * createTestData builds a sample device by parsing an embedded JSON response and handing the first
 * entry of its data array to BtvDevice.parse. Implementations must be Serializable, so the whole
 * object graph they hold, child devices included, must be serializable too.
 */
package com.fenlenia.lsplat.work.data;

import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields declared in an interface are implicitly public static final, so every constant below is a
 * shared compile-time value, and any implementing class can use it without qualification.
 */
public interface DeviceItem extends Serializable {
    /**
     * Attribute codes for queryDeviceAttr, running from 1 to 10 without gaps, and each one selects
     * a single attribute. The parameter is a plain int, so nothing stops a caller from passing a
     * SETTING_ or DEVICE_TYPE_ value instead, and those reuse the numbers 1 and 2. Only constants
     * from this group belong in that argument.
     */
    int QUERY_DEVICE_DETAILS_ATTR = 1;
    int QUERY_PLAY_REQUIRED_ATTR = 2;
    int QUERY_ONLINE_STATUS_ATTR = 3;
    int QUERY_LOCAL_INFO_ATTR = 4;
    int QUERY_CLOUD_STATUS_ATTR = 5;
    int QUERY_DEVICE_ACCOUNT_ATTR = 6;
    int QUERY_DEVICE_CAPABILITY_ATTR = 7;
    int QUERY_DEVICE_STREAM_SET_ATTR = 8;
    int QUERY_DEVICE_VR_ATTR = 9;
    /**
     * This is the highest query code, so a new query code needs 11 or above to stay unique within
     * this group.
     */
    int QUERY_CHECK_DEVICE_SUPPORT_PAY_CLOUD_ATTR = 10;

    /**
     * Codes for the settingType argument of settingAttr. They overlap numerically with
     * QUERY_DEVICE_DETAILS_ATTR and QUERY_PLAY_REQUIRED_ATTR, so only the method that receives
     * them tells the two groups apart.
     */
    int SETTING_DIRECT_DATA = 1;
    int SETTING_ACCOUNT_DATA = 2;

    /**
     * Device type codes of the same int kind that getDeviceType returns. The set is not
     * contiguous: 6 to 8 and 10 to 15 are not declared here. Code that maps a type to behaviour
     * should therefore match these names exactly rather than test a numeric range.
     */
    int DEVICE_TYPE_IPC = 1;
    int DEVICE_TYPE_NVR = 2;
    int DEVICE_TYPE_NVR_IPC = 3;
    int DEVICE_TYPE_XVR = 4;
    int DEVICE_TYPE_XVR_IPC = 5;
    /**
     * The codes 9 and 16 sit apart from the 1 to 5 run and are exact values matched with ==, not
     * bit flags. DEVICE_TYPE_AI (16) also equals 1 << 4, the same number as LOCAL_FAVORITE_DEVICE,
     * so storing type codes and local flags in one int would make them indistinguishable.
     */
    int DEVICE_TYPE_IPC_VR = 9;
    int DEVICE_TYPE_AI = 16;

    /**
     * Source codes of the same int kind that deviceSource returns, and only these two are
     * declared. They also reuse 1 and 2, so the same rule applies: keep them to the method they
     * belong to.
     */
    int IOT_DEVICE_SOURCE = 1;
    int BTV_DEVICE_SOURCE = 2;

    /**
     * These four are single-bit flags with the values 4, 8, 16 and 32 (bits 2 to 5), so they
     * combine with | and are tested with &. For example, LOCAL_SN_DEVICE | BIND_DEVICE is 8 + 32 =
     * 40. Then 40 & LOCAL_SN_DEVICE is nonzero, while 40 & LOCAL_DIRECT_DEVICE is 0. None of the
     * four touches bits 0 and 1.
     */
    int LOCAL_DIRECT_DEVICE = 1 << 2;
    int LOCAL_SN_DEVICE = 1 << 3;
    int LOCAL_FAVORITE_DEVICE = 1 << 4;
    int BIND_DEVICE = 1 << 5;

    /**
     * Named with a get prefix, unlike deviceName and groupId, and no setter for it is declared
     * anywhere in this interface.
     */
    String getSerialNumber();

    String deviceName();

    /**
     * The only mutators in this contract: name and group can change after construction, while
     * serial number, type and source have no setters here.
     */
    void setDeviceNameAttr(String name);
    void setDeviceGroupAttr(String group);

    /**
     * Returns an int source code; IOT_DEVICE_SOURCE and BTV_DEVICE_SOURCE are the two source
     * constants declared above.
     */
    int deviceSource();

    int getDeviceType();

    /**
     * One entry point for many attributes: the QUERY_ code chooses which attribute is read, and
     * the declared result type is String. Numeric or flag-like attributes therefore reach the
     * caller as text, and the caller must convert them.
     */
    String queryDeviceAttr(int attributeType);

    /**
     * The write counterpart of queryDeviceAttr: settingType takes a SETTING_ code, and the value
     * is passed as a String in every case.
     */
    void settingAttr(int settingType, String settingValue);

    /**
     * The wildcard element type lets an implementation return a list of its own DeviceItem
     * subtype. Callers can read each element as a DeviceItem but cannot add anything except null
     * through this reference.
     */
    List<? extends DeviceItem> getChildList();

    IDeviceConfig getDeviceConfig();

    String getActionId();

    /**
     * Read counterpart of setDeviceGroupAttr, though the two names do not follow the same pattern.
     */
    String groupId();

    /**
     * 用于标识此设备被在首页多次显示,此值用于区分各个显示的设备.
     *
     * @return 只读值
     */
    String deviceTagMark();

    /**
     * 返回用于test/debug阶段的test数据
     *
     * @return device item
     */
    static DeviceItem createTestData() {
        // A static interface method: it is called as DeviceItem.createTestData() and is not
        // inherited by implementing classes. Its result may be null, so every caller must check
        // before using it.
        try {
            // The literal has the shape of a service response: a numeric code and a message, then
            // a data array whose first object describes one device with a nested channelList,
            // per-channel fields and permission strings. The literal is split into pieces joined
            // with +, and each piece ends in "\n". Constructing the JSONObject parses the whole
            // text at once and throws JSONException if the text is malformed.
            JSONObject json = new JSONObject("{\"code\":0,\"msg\":\"成功\",\"data\":[{\"dr_id\":\"2509347\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"device_name\":\"nvr\",\"user_id\":\"8664\",\"order_num\":\"1\",\"local_user\":\"admin\",\"device_status\":\"1\",\"h264_plus\":\"0\",\"h265_plus\":\"0\",\"device_firmware_ver\":\"NVR_HI3536_H265_36CH_BD\",\"device_p2pversion\":\"1.0.3.42\",\"device_model\":\"NVR_36\",\"is_master\":\"1\",\"pwd_encrypt\":0,\"channelList\":[{\"dc_id\":\"45788799\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"FE500\",\"channel\":\"1\",\"order_num\":\"1\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"1\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788811\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH2\",\"channel\":\"2\",\"order_num\":\"2\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788823\",\"dr_id\":\n" +
                    "\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CAM\",\"channel\":\"3\",\"order_num\":\"3\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788835\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"cam\",\"channel\":\"4\",\"order_num\":\"4\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788847\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH5\",\"channel\":\"5\",\"order_num\":\"5\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788859\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH6\",\"channel\":\"6\",\"order_num\":\"6\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"457888\n" +
                    "71\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"3516DV300_IMX335_AR_EM\",\"channel\":\"7\",\"order_num\":\"7\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788883\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"RV1126_IMX415\",\"channel\":\"8\",\"order_num\":\"8\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788895\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH9\",\"channel\":\"9\",\"order_num\":\"9\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788907\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"3516AV300_IMX415_AR\",\"channel\":\"10\",\"order_num\":\"10\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"shar\n" +
                    "e_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788919\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH11\",\"channel\":\"11\",\"order_num\":\"11\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788931\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"3516CV500_IMX307_AR_EM_BASE\",\"channel\":\"12\",\"order_num\":\"12\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788943\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"3516AV300+IMX415\",\"channel\":\"13\",\"order_num\":\"13\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788955\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"FH8652_GC2063\",\"channel\":\"14\",\"order_num\":\"14\",\n" +
                    "\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788967\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"RV1109_IMX307NAND_WH\",\"channel\":\"15\",\"order_num\":\"15\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788979\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"ispdebugon\",\"channel\":\"16\",\"order_num\":\"16\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45788991\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH17\",\"channel\":\"17\",\"order_num\":\"17\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789003\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel\n" +
                    "_name\":\"FH8652_GC2063_5X_WH\",\"channel\":\"18\",\"order_num\":\"18\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789015\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"HI3516AV200+IMX274\",\"channel\":\"19\",\"order_num\":\"19\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789027\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"SSC336Q_SC200AI\",\"channel\":\"20\",\"order_num\":\"20\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789039\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"RV1109_IMX335_EMMC\",\"channel\":\"21\",\"order_num\":\"21\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789051\",\"dr_id\"\n" +
                    ":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"FH8652_GC4653_WH\",\"channel\":\"22\",\"order_num\":\"22\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789063\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"3516DV300_IMX335_AR_EM_THERMAL\",\"channel\":\"23\",\"order_num\":\"23\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789075\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"RV1109_IMX307\",\"channel\":\"24\",\"order_num\":\"24\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789087\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH25\",\"channel\":\"25\",\"order_num\":\"25\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"sha\n" +
                    "re_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789099\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"GC2063_GK7205V200\",\"channel\":\"26\",\"order_num\":\"26\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789111\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"GC2063_GK7205V200_WH\",\"channel\":\"27\",\"order_num\":\"27\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789123\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"GC4653_FH8656\",\"channel\":\"28\",\"order_num\":\"28\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789135\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"GK7205V300+GC4653\",\"channel\":\"29\",\"order_nu\n" +
                    "m\":\"29\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789147\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"GK7205V300+GC4653_WH\",\"channel\":\"30\",\"order_num\":\"30\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789159\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH31\",\"channel\":\"31\",\"order_num\":\"31\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789171\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH32\",\"channel\":\"32\",\"order_num\":\"32\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789183\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"chann\n" +
                    "el_name\":\"CH33\",\"channel\":\"33\",\"order_num\":\"33\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789195\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH34\",\"channel\":\"34\",\"order_num\":\"34\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789207\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH35\",\"channel\":\"35\",\"order_num\":\"35\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"},{\"dc_id\":\"45789219\",\"dr_id\":\"2509347\",\"user_id\":\"8664\",\"device_id\":\"1000000000254\",\"cate_id\":\"0\",\"channel_name\":\"CH36\",\"channel\":\"36\",\"order_num\":\"36\",\"replay_data_rate\":\"0\",\"replay_video_type\":\"4\",\"permision\":\"0\",\"share_permision\":[1,2,3],\"feature\":\"00000000\"}],\"can_use_cloud_storage\":0,\"use_cloud_storage\":0,\"bind_status\":1,\"share_channel\n" +
                    "s\":[],\"cate_group\":[],\"local_pwd\":\"test999999\",\"permision\":\"0\",\"local_permision\":\"0\",\"remote_permision\":\"111111111111111111111111111111111111111111111111111111111111111\",\"channel_permision\":[\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"1111111111111111111111111111111111111111\n" +
                    "11111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"11111111\n" +
                    "1111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111\n" +
                    "111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"1111111111\n" +
                    "11111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\",\"111111111111111111111111111111111111111111111111111111111111111\"]}]}\n");
            // optJSONArray returns null instead of throwing when "data" is absent or not an array,
            // so the next line depends on the literal above containing that key.
            JSONArray array = json.optJSONArray("data");
            // Only index 0 of data is used, and any further device entries in the array are
            // ignored. optJSONObject returns null if that slot is missing or is not an object.
            JSONObject itemJson = array.optJSONObject(0);
            // BtvDevice.parse builds the concrete item from the single device object. How it maps
            // fields such as channelList into child devices is decided there, not in this method.
            BtvDevice item =  BtvDevice.parse(itemJson);
            // BtvDevice is returned through the DeviceItem type, which compiles only because
            // BtvDevice implements this interface.
            return item;
        } catch (JSONException e) {
            // Only JSONException is caught, and it is turned into a null result; any other runtime
            // exception, from parse or from a null dereference, still reaches the caller.
            return null;
        }
    }
}
