/*
 * Process-wide holder of the application context and of the HTTP head entries that
 * HttpRequestWrapper adds to every request body. init stores the context and fills the head map
 * from the appKey, a Base64 string holding JSON; it must run before requests or broadcasts, since
 * until then the map is empty and broadcasts are skipped. postResponse reports a result as a
 * broadcast limited to this app's package, handing responses over 51200 bytes to a separate store
 * and sending its key instead.
 */
package com.fenlenia.lsplat.own;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Own {

    private static final Own ourInstance = new Own();

    static Own getInstance() {
        return ourInstance;
    }

    private static final String TAG = "Own";

    private Own() {
    }

    //私有信息
    private Context applicationContext;
    /**
     * Only parseAppKey writes it; repeated init calls add to it without clearing, with later
     * values replacing earlier ones.
     */
    private final Map<String, String> httpHeadParamMap = new HashMap<>();
    public static boolean isSupportIot; //是否支持IOT

    void init(Context context, String appKey) {
        // Keeping the application context rather than the one passed in avoids holding on to an
        // Activity.
        applicationContext = context.getApplicationContext();
        parseAppKey(appKey);
    }

    public Context getContext() {
        return applicationContext;
    }

    public Map<String, String> getHttpHeadParamMap() {
        return httpHeadParamMap;
    }

    private static final String RESPONSE_ACTION = "com.hs.app.base.lib.action.SEND_RESPONSE";  //请求响应结果广播接收action
    private static final String RESPONSE_CMD_KEY = "app_resp_cmd_key";  //请求命令关键值 广播上传值
    private static final String RESPONSE_SURE_CMD_KEY = "app_resp_sure_cmd_key"; //请求唯一命令值
    private static final String RESPONSE_CODE_KEY = "app_resp_code_key";  //请求结果码关键值 广播上传值
    private static final String RESPONSE_RESULT_KEY = "app_resp_ret_key"; //请求结果信息关键值 广播上传值
    private static final int INTENT_MAX_DATA_LENGTH = 50 * 1024;

    /**
     * 通知外部请求结果
     *
     * @param callbackCmd 请求广播cmd标志
     */
    void postResponse(int errorCode, int callbackCmd, int sureCmd, String response) {
        if (response == null) {
            response = "";
        }

        Intent responseIntent = new Intent(RESPONSE_ACTION);
        responseIntent.putExtra(RESPONSE_CMD_KEY, callbackCmd);   //请求命令
        responseIntent.putExtra(RESPONSE_SURE_CMD_KEY, sureCmd);   //请求唯一命令
        responseIntent.putExtra(RESPONSE_CODE_KEY, errorCode);  //返回码
        // Measured in encoded bytes, not characters: 20000 characters of three bytes each make
        // 60000 bytes, above the 51200 limit.
        if (response.getBytes().length > INTENT_MAX_DATA_LENGTH) {
            // For example, callbackCmd 20003 with sureCmd 7 gives "app_resp_ret_keyOwn20003_7".
            // Each request's unique command keeps its large response under its own key.
            String dataKey = RESPONSE_RESULT_KEY + TAG + callbackCmd + "_" + sureCmd;
            // If the store call fails it is only logged, and the key is still sent in place of the
            // data.
            putData(dataKey, response);
            responseIntent.putExtra(RESPONSE_RESULT_KEY, dataKey);     //返回数据的存储key
        } else {
            responseIntent.putExtra(RESPONSE_RESULT_KEY, response);     //返回json 数据
        }
        sendBroadcast(responseIntent, null);
    }

    /***
     * 这里适配8.0 广播隐式调用问题
     */
    private void sendBroadcast(Intent intent, String receiverPermission) {
        // Before init the context is null and nothing is sent.
        if (getContext() == null || intent == null) {
            return;
        }
        intent.setPackage(getContext().getPackageName());
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(receiverPermission)) {
                getContext().sendBroadcast(intent);
            } else {
                getContext().sendBroadcast(intent, receiverPermission);
            }
            return;
        }
        // From Android O on, each matching receiver in this package gets its own explicit copy of
        // the Intent; with no match nothing is sent.
        List<ResolveInfo> receivers = getContext().getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.size() < 1) {
            return;
        }

        for (ResolveInfo info : receivers) {
            Intent intent2 = new Intent(intent);
            intent2.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                    info.activityInfo.name));
            if (!TextUtils.isEmpty(receiverPermission)) {
                getContext().sendBroadcast(intent2, receiverPermission);
            } else {
                getContext().sendBroadcast(intent2);
            }
        }
    }

    private void putData(String key, String value) {
        try {
            // Calls a static putData(String, Object) on that class by reflection; a missing class
            // or method is logged, not thrown.
            Class<?> forName = Class.forName("com.talroria.appbaselib.iml.AppCoreIml");
            Method method = forName.getMethod("putData", String.class, Object.class);
            method.setAccessible(true);
            method.invoke(null, key, value);
        } catch (Exception e) {
            LogUtils.e("own putData error , key = " + key + ", e = " + e);
        }
    }

    /**
     * parse AppKey
     */
    private void parseAppKey(String appKey) {
        // Base64.decode throws IllegalArgumentException on malformed input, which the
        // JSONException catch does not cover, so init fails after the context is already set.
        byte[] bytes = Base64.decode(appKey, Base64.DEFAULT);
        String decStr = new String(bytes);
        try {
            JSONObject jsonObject = new JSONObject(decStr);
            // Only presence counts: {"iot":false} still sets the flag true.
            isSupportIot = jsonObject.has("iot");
            if (jsonObject.has("btv")) {
                JSONObject entryAppKey = jsonObject.optJSONObject("btv");
                if (entryAppKey != null && entryAppKey.has("head")) {

                    JSONArray headJA = entryAppKey.optJSONArray("head");
                    if (headJA != null) {
                        for (int i = 0; i < headJA.length(); i++) {
                            // Each head element must be an object; otherwise headObj is null and
                            // the NullPointerException escapes init.
                            JSONObject headObj = headJA.optJSONObject(i);
                            Iterator<String> keys = headObj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // optString turns non-string values into text, e.g. 5 becomes "5";
                                // a key repeated in a later element overwrites the earlier value.
                                httpHeadParamMap.put(key, headObj.optString(key));
                            }
                        }
                        LogUtils.d("own init parseAppKey http head OK ");
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e("own init parseAppKey error , e = " + e);
        }
    }

}
