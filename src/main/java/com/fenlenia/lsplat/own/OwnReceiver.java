/*
 * Handles two broadcasts: one initialises the Own singleton with the JSON extra, the other carries
 * a numeric command plus JSON parameters. A command becomes an endpoint address through two static
 * tables or a few special cases, and its parameters become a map, sometimes with a file's contents
 * inlined. The call then runs on a shared thread pool through HttpRequestWrapper. Whether it
 * succeeds or throws, the result goes back through Own.postResponse with the command and the
 * caller's response command, so the sender can match the reply.
 */
package com.fenlenia.lsplat.own;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * SEND_INIT 用请求 json 作为 app key 初始化 Own；SEND_REQUEST 在后台把 OwnCmd 命令发到对应接口，
 * 结果通过 Own.postResponse 返回
 */
public class OwnReceiver extends BroadcastReceiver {

    /**
     * 初始化命令
     */
    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";

    /**
     * 请求action
     */
    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";

    /**
     * Intent extra keys for the command code, the command the reply is tagged with, and the JSON
     * parameter string; a missing int extra reads as 0.
     */
    private static final String REQUEST_CMD_KEY = "app_resp_cmd_key";
    private static final String REQUEST_RESPONSE_CMD_KEY = "app_resp2_cmd_key";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";

    /**
     * 广播接收器每次广播都会新建，线程池共用一个
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Maps command codes to full main-server URLs, filled once in the static block below.
     */
    private static final Map<Integer, String> API_MAP = new HashMap<>();
    /**
     * Maps command codes to paths relative to HttpAPI.Aliluya.BASE_API; the base is prepended at
     * request time, so runtime changes to it are honoured.
     */
    private static final Map<Integer, String> ALILUYA_API_MAP = new HashMap<>();

    static {
        API_MAP.put(OwnCmd.LOGIN_WEB, HttpAPI.loginNew);
        API_MAP.put(OwnCmd.REQUEST_SERVICE_IP_PORT, HttpAPI.getServiceIpPort);
        API_MAP.put(OwnCmd.REQUEST_USER_INFO, HttpAPI.getUserInfo);
        API_MAP.put(OwnCmd.REQUEST_ALL_DEVICE_LIST, HttpAPI.requestAllDevices);
        API_MAP.put(OwnCmd.REQUEST_VR_DEVICE_LIST, HttpAPI.requestVRDevices);
        API_MAP.put(OwnCmd.REQUEST_NO_VR_DEVICE_LIST, HttpAPI.requestNOVRDevices);
        API_MAP.put(OwnCmd.REQUEST_SMART_DEVICE_LIST, HttpAPI.getSmartDevices);
        API_MAP.put(OwnCmd.REQUEST_GROUP_LIST, HttpAPI.getGroupList);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_GROUP_NAME, HttpAPI.changeGroupName);
        API_MAP.put(OwnCmd.REQUEST_DELETE_GROUP, HttpAPI.deleteGroup);
        API_MAP.put(OwnCmd.REQUEST_CREATE_GROUP, HttpAPI.createGroup);
        API_MAP.put(OwnCmd.REQUEST_REGISTER, HttpAPI.register);
        API_MAP.put(OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE, HttpAPI.sendRegisterEmailCode);
        API_MAP.put(OwnCmd.REQUEST_SEND_RESET_EMAIL_CODE, HttpAPI.sendResetEmailCode);
        API_MAP.put(OwnCmd.REQUEST_RESET_PASSWORD, HttpAPI.resetPassword);
        API_MAP.put(OwnCmd.REQUEST_SET_NICK_NAME, HttpAPI.setNickName);
        API_MAP.put(OwnCmd.REQUEST_SET_REAL_NAME, HttpAPI.setRealName);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_PASSWORD, HttpAPI.changePassword);
        API_MAP.put(OwnCmd.REQUEST_UPLOAD_USER_ICON, HttpAPI.uploadUserIcon);
        API_MAP.put(OwnCmd.REQUEST_SET_DEVICE_NAME, HttpAPI.setDeviceName);
        API_MAP.put(OwnCmd.REQUEST_UNBIND, HttpAPI.unbind);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_DEVICE_GROUP, HttpAPI.changeDeviceGroup);
        API_MAP.put(OwnCmd.REQUEST_GET_ALL_SHARE_USER_LIST, HttpAPI.getAllShareUserList);
        API_MAP.put(OwnCmd.REQUEST_BIND_DEVICE, HttpAPI.bindDevice);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_DEVICE_ACCOUNT_PASSWORD, HttpAPI.changeDeviceAccountPassword);
        API_MAP.put(OwnCmd.REQUEST_GET_DEVICE_SHARE_TOKEN, HttpAPI.getDeviceShareToken);
        API_MAP.put(OwnCmd.REQUEST_BIND_SHARE_DEVICE_BY_TOKEN, HttpAPI.bindShareDeviceByToken);
        API_MAP.put(OwnCmd.REQUEST_UNBIND_SHARE_DEVICE_BY_OWN, HttpAPI.unbindShareDeviceByOwn);
        API_MAP.put(OwnCmd.REQUEST_GET_DEVICE_INFO_BY_SN, HttpAPI.getDeviceInfoBySN);
        API_MAP.put(OwnCmd.REQUEST_GET_DEMO_DEVICE_LIST, HttpAPI.getDemoDeviceList);
        API_MAP.put(OwnCmd.REQUEST_GET_DEMO_DEVICE_PLAY_URL, HttpAPI.getDemoDevicePlayUrl);
        API_MAP.put(OwnCmd.REQUEST_ADD_DEMO_DEVICE_PLAY_COUNT, HttpAPI.addDemoDevicePlayCount);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_GROUP_ORDER, HttpAPI.changeGroupOrder);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_DEVICE_ORDER, HttpAPI.changeDeviceOrder);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_CHANNEL_ORDER, HttpAPI.changeChannelOrder);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_CHANNEL_NAME, HttpAPI.changeChannelName);
        API_MAP.put(OwnCmd.REQUEST_COMMIT_SUGGEST, HttpAPI.commitSuggest);
        API_MAP.put(OwnCmd.REQUEST_CHECK_DEVICE_VERIFICATION_CODE, HttpAPI.checkDeviceVerificationCode);
        API_MAP.put(OwnCmd.REQUEST_GET_ALARM_DEVICE_LIST, HttpAPI.getAlarmDeviceList);
        API_MAP.put(OwnCmd.REQUEST_GET_ALARM_EVENT_LIST, HttpAPI.getAlarmEventList);
        API_MAP.put(OwnCmd.REQUEST_GET_EVENT_INFO_BY_ID, HttpAPI.getEventInfoById);
        API_MAP.put(OwnCmd.REQUEST_GET_ALL_CLOUD_DEVICE_LIST, HttpAPI.getAllCloudDeviceList);
        API_MAP.put(OwnCmd.REQUEST_GET_DEVICE_CLOUD_VIDEO_LIST, HttpAPI.getDeviceCloudVideoList);
        API_MAP.put(OwnCmd.REQUEST_QUERY_DEVICE_CLOUD_VIDEO_LIST, HttpAPI.queryDeviceCloudVideoList);
        API_MAP.put(OwnCmd.REQUEST_GET_CLOUD_ORDER_LIST, HttpAPI.getCloudOrderList);
        API_MAP.put(OwnCmd.REQUEST_FREE_USE_CLOUD_SERVICE, HttpAPI.freeUseCloudService);
        API_MAP.put(OwnCmd.REQUEST_DELETE_ALARM_EVENT_MSG, HttpAPI.deleteAlarmEventMsg);
        API_MAP.put(OwnCmd.REQUEST_PLACE_AN_ORDER_BY_WECHAT, HttpAPI.placeOrderByWechat);
        API_MAP.put(OwnCmd.REQUEST_CHECK_WECHAT_PAY_RESULT, HttpAPI.checkWechatPayResult);
        API_MAP.put(OwnCmd.REQUEST_APPLY_UNBIND, HttpAPI.applyUnbind);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_PLAY_BACK_STREAM_TYPE, HttpAPI.changePlayBackStreamType);
        API_MAP.put(OwnCmd.REQUEST_CHANGE_PLAY_BACK_VIDEO_TYPE, HttpAPI.changePlayBackVideoType);
        API_MAP.put(OwnCmd.REQUEST_GET_ACCOUNT_INFO, HttpAPI.getAccountInfo);
        API_MAP.put(OwnCmd.REQUEST_GET_PRIVACY_POLICY, HttpAPI.getPrivacyPolicy);
        API_MAP.put(OwnCmd.REQUEST_GET_SERVICE_AGREEMENT, HttpAPI.getServiceAgreement);
        API_MAP.put(OwnCmd.REQUEST_GET_CLOUD_SERVICE_AGREEMENT, HttpAPI.getCloudServiceAgreement);
        API_MAP.put(OwnCmd.REQUEST_CHECK_DEVICE_LOCAL_ACCOUNT, HttpAPI.checkDeviceBV);
        API_MAP.put(OwnCmd.LOG_OUT, HttpAPI.logout);

        // A code present here is always sent to the Aliluya host, even if the same code were also
        // in API_MAP, because request checks this table first.
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_CHECK_DEVICE_LOCAL_ACCOUNT, HttpAPI.Aliluya.checkDeviceLocalAccount);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_BIND_DEVICE, HttpAPI.Aliluya.bindDevice);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_UNBIND_DEVICE, HttpAPI.Aliluya.unbindDevice);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_DEVICE_LIST, HttpAPI.Aliluya.deviceList);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_CLOUD_ORDER_LIST, HttpAPI.Aliluya.cloudOrderList);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_USE_FREE_ORDER, HttpAPI.Aliluya.useFreeOrder);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_PLACE_AN_ORDER_BY_WECHAT, HttpAPI.Aliluya.placeOrderByWechat);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_CHECK_WECHAT_PAY_RESULT, HttpAPI.Aliluya.checkWechatPayResult);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_CHANGE_DEVICE_GROUP, HttpAPI.Aliluya.changeDeviceGroup);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_SET_DEVICE_NICK_NAME, HttpAPI.Aliluya.setDeviceNickName);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_UPLOAD_BIND_INFO, HttpAPI.Aliluya.uploadBindInfo);
        ALILUYA_API_MAP.put(OwnCmd.ALILUYA_REQUEST_CHECK_DEVICE_BIND_VERIFICATION, HttpAPI.Aliluya.checkDeviceBindVerification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String params = intent.getStringExtra(REQUEST_JSON_KEY);
        try {
            if (INIT_ACTION.equals(action)) {
                // Initialisation runs synchronously on the broadcast thread and is given the
                // application context, which outlives this receiver.
                Own.getInstance().init(context.getApplicationContext(), params);
            } else if (REQUEST_ACTION.equals(action)) {
                // Commands outside LOGIN_WEB..LOG_OUT are dropped without any reply, so every
                // command served here, including LOGIN_BY_THIRD, HTTP_REQUEST and the Aliluya
                // codes, must fall inside that range.
                int cmd = intent.getIntExtra(REQUEST_CMD_KEY, 0);
                int reCmd = intent.getIntExtra(REQUEST_RESPONSE_CMD_KEY, 0);
                // 只处理 OwnCmd 的命令
                if (cmd < OwnCmd.LOGIN_WEB || cmd > OwnCmd.LOG_OUT) return;
                LogUtils.d("OwnReceiver onReceive cmd = " + cmd + " , params = " + params);
                exec(cmd, params, reCmd);
            }
        } catch (Exception e) {
            // Exceptions raised here, for example by init, are only logged and no response is
            // posted for them.
            LogUtils.e("OwnReceiver onReceive error = " + e);
        }
    }

    private void exec(final int cmd, final String params, final int responseCmd) {
        // onReceive runs on the main thread, so the blocking HTTP call moves to the pool; with
        // several requests in flight, replies can arrive in a different order than the broadcasts.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Result result;
                try {
                    result = request(cmd, params);
                } catch (Exception e) {
                    LogUtils.e("OwnReceiver request error , cmd = " + cmd + ", e = " + e);
                    // Any exception from building or sending the request, such as an unreadable
                    // upload file, becomes a result with code -1 and the exception text, so the
                    // caller still gets a reply.
                    result = Result.getFastResult(-1, 0).setResponse(e.toString());
                }
                Own.getInstance().postResponse(result.getCode(), cmd, responseCmd, result.getResponse());
            }
        });
    }

    /**
     * The map is built first because the special cases below take their inputs out of it before
     * the rest is sent.
     */
    private Result request(int cmd, String params) throws Exception {
        Map<String, Object> map = toMap(params);
        String api = API_MAP.get(cmd);
        // Resolution order is the Aliluya table, then third-party login, the generic request and
        // icon upload; any other command keeps its API_MAP value, which is null for a code with no
        // entry.
        if (ALILUYA_API_MAP.containsKey(cmd)) {
            api = HttpAPI.Aliluya.BASE_API + ALILUYA_API_MAP.get(cmd);
        } else if (cmd == OwnCmd.LOGIN_BY_THIRD) {
            // type 1 微信，2 google，3 line
            String type = String.valueOf(map.get("type"));
            // String.valueOf lets a numeric 1 and a string "1" match alike; a missing type becomes
            // "null", no branch matches and the command is reported as unknown.
            api = "1".equals(type) ? HttpAPI.wechatLogin : "2".equals(type) ? HttpAPI.googleLogin
                    : "3".equals(type) ? HttpAPI.lineLogin : null;
        } else if (cmd == OwnCmd.HTTP_REQUEST) {
            // 通用请求：url 为地址，其余为参数；upload 为 true 时上传 path 文件，字段名为 uploadKey
            Object url = map.remove("url");
            // url is removed so it is not also sent as a parameter; the remaining keys form the
            // request body.
            api = url == null ? null : url.toString();
            // Only a JSON boolean true enables upload; the string "true" does not, since
            // Boolean.TRUE.equals needs a Boolean.
            if (Boolean.TRUE.equals(map.remove("upload"))) {
                Object key = map.remove("uploadKey");
                putFile(map, key == null ? "file" : key.toString(), map.remove("path"));
            }
        } else if (cmd == OwnCmd.REQUEST_UPLOAD_USER_ICON) {
            // The local path key is replaced in the map by the encoded image under user_img plus
            // its file name.
            putFile(map, "user_img", map.remove("file_path"));
        }
        // A missing address yields a -1 result without any network call.
        if (TextUtils.isEmpty(api)) {
            return Result.getFastResult(-1, 0).setResponse("unknown request , cmd = " + cmd);
        }
        Result result = HttpRequestWrapper.getInstance().requestAction(api, map);
        // Cookies are cleared once the logout request has returned, whatever its result, so the
        // next login starts without the old session.
        if (cmd == OwnCmd.LOG_OUT) {
            HttpHelper.getInstance().clearCookie();
        }
        return result;
    }

    /**
     * 文件内容以 base64 放在 key 下，文件名放在 file_name 下
     */
    private void putFile(Map<String, Object> map, String key, Object path) throws Exception {
        // String.valueOf turns a null path into a file named "null", which the stream then fails
        // to open, ending the request with an exception.
        File file = new File(String.valueOf(path));
        // The buffer is sized from the file's length read here, and the loop keeps filling it
        // because one read may return fewer bytes than asked.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                // If the file ends early, reading stops and the unread tail of the buffer stays
                // zero.
                if (n < 0) break;
                off += n;
            }
        }
        // NO_WRAP keeps the Base64 text free of line breaks, so it fits in one string parameter.
        map.put(key, Base64.encodeToString(data, Base64.NO_WRAP));
        // Written under file_name, replacing any value the caller sent with that key.
        map.put("file_name", file.getName());
    }

    /**
     * Converts the JSON parameter string to a flat map of its top-level keys; nested objects and
     * arrays stay as org.json values.
     */
    private Map<String, Object> toMap(String params) {
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(params)) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                // JSON nulls are dropped, so a key set to null acts as absent; a generic request
                // whose url is null is reported as unknown.
                if (value != null && value != JSONObject.NULL) {
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            // Malformed JSON fails in the constructor before any key is copied, so the request
            // goes on with an empty map.
            LogUtils.e("OwnReceiver params error , params = " + params);
        }
        return map;
    }
}
