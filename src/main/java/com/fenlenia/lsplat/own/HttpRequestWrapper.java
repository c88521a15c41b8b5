/*
 * Turns a parameter map into a JSON request body, posts it through HttpHelper and converts the
 * reply into a Result. Each body carries a millisecond requestNo, liveTime "30", type "android",
 * the app version, every non-empty head entry from Own's map, and a "param" field built from the
 * caller's map. requestAction picks one of two builders by URL and by a control flag taken out of
 * the map, then maps transport and server codes to a Result. A successful login reply can replace
 * HttpAPI.Aliluya.BASE_API and triggers an auth-code upload to it. Own.init should run first, or
 * the head entries and app version come out empty.
 */
package com.fenlenia.lsplat.own;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求封装类
 */
class HttpRequestWrapper {

    private HttpRequestWrapper() {
    }

    private static final HttpRequestWrapper ourInstance = new HttpRequestWrapper();

    static HttpRequestWrapper getInstance() {
        return ourInstance;
    }

    /**
     * 获取app版本号
     */
    private String getAppVersion() {
        // Any failure, including a null context before Own.init, lands in the catch, so appVersion
        // is sent as an empty string instead of aborting the request.
        try {
            PackageManager packageManager = Own.getInstance().getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(Own.getInstance().getContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private String buildParams(Map<String, ?> params) {
        return buildParams(params, false);
    }

    /**
     * 组装 网络请求参数
     *
     * @param param 输入的请求参数
     */
    private String buildParams(Map<String, ?> param, boolean allParam) {
        // Stays empty if a JSONException is thrown, so the caller then posts an empty body.
        String ret = "";
        try {
            JSONObject main = new JSONObject();

            main.put("requestNo", System.currentTimeMillis() + "");
            main.put("liveTime", "30");
            main.put("type", "android");
            main.put("appVersion", getAppVersion());
            for (Map.Entry<String, String> entry : Own.getInstance().getHttpHeadParamMap().entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) continue;
                // requestAction passes allParam true only for URLs under HttpAPI.Aliluya.BASE_API,
                // and uploadAuthCode always does.
                if (!allParam && "pId".equals(entry.getKey())) {
                    //pId 只在 allParam 时添加到参数里
                    continue;
                }
                main.put(entry.getKey(), entry.getValue());
            }
            if (param != null && param.size() != 0) {
                JSONObject subParam = new JSONObject();
                for (Map.Entry<String, ?> entry : param.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        // With allParam false and a one-entry map, the bare value becomes param
                        // and the key is dropped, e.g. {sn=A1} gives "param":"A1"; if that single
                        // value is null the loop ends and param is {}.
                        if (!allParam && param.size() == 1) {//接口只有一个参数的情况，直接作为 param
                            main.put("param", entry.getValue());
                            return main.toString();
                        } else {
                            subParam.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                main.put("param", subParam);
            } else {
                // A null or empty map still sends param, as an empty string.
                main.put("param", "");
            }

            ret = main.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 与 buildParams 类似，但保留所有请求头参数（包括 pId），且参数始终放入 param 对象
     */
    private String buildAllParams(Map<String, ?> param) {
        String ret = "";
        try {
            JSONObject main = new JSONObject();

            main.put("requestNo", System.currentTimeMillis() + "");
            main.put("liveTime", "30");
            main.put("type", "android");
            main.put("appVersion", getAppVersion());
            for (Map.Entry<String, String> entry : Own.getInstance().getHttpHeadParamMap().entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) continue;
                main.put(entry.getKey(), entry.getValue());
            }
            // A one-entry map is nested too, e.g. {sn=A1} gives "param":{"sn":"A1"}, and entries
            // with a null key or value are skipped.
            if (param != null && param.size() != 0) {
                JSONObject subParam = new JSONObject();
                for (Map.Entry<String, ?> entry : param.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        subParam.put(entry.getKey(), entry.getValue());
                    }
                }
                main.put("param", subParam);
            } else {
                main.put("param", "");
            }

            ret = main.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 请求接口的具体实现
     *
     * @param httpApi HttpApi 中的请求地址
     * @param params  输入的参数
     * @return Result类
     */
    public Result requestAction(String httpApi, Map<String, Object> params) {
        // Compared with BASE_API as it is at call time, which a login reply handled below may
        // already have replaced.
        boolean isAlilyApi = httpApi.startsWith(HttpAPI.Aliluya.BASE_API);
        boolean allParam = false;
        try {
            //临时变量，为 true 时所有请求头都放入参数
            if (params != null && params.containsKey("bv_one_pr_a_t_k")) {
                // A Boolean value is read and then removed from the caller's map so it is not
                // sent; any exception here leaves allParam false.
                allParam = (boolean) params.get("bv_one_pr_a_t_k");
                params.remove("bv_one_pr_a_t_k");
            }
        } catch (Exception e) {
            allParam = false;
        }
        //检测BV的接口需要多一层param
        HttpResult<String> result;
        // These cases use buildAllParams, keeping pId and always nesting param; every other call
        // uses buildParams, adding pId only for Aliluya URLs.
        if (allParam || HttpAPI.checkDeviceBV.equals(httpApi) || HttpAPI.requestAllDevices.equals(httpApi)
                || HttpAPI.requestVRDevices.equals(httpApi) || HttpAPI.requestNOVRDevices.equals(httpApi)
                || HttpAPI.getSmartDevices.equals(httpApi)) {
            result = HttpHelper.getInstance().postString(httpApi, buildAllParams(params), null);
        } else {
            result = HttpHelper.getInstance().postString(httpApi, buildParams(params, isAlilyApi), null);
        }
        if (result == null) {
            return Result.getFastResult(10006, 0);
        } else {
            int code = result.resultCode();
            if (code == 0) {
                String response = result.getResult();
                // An empty body, or one that is not JSON, falls through to code 10006 with the raw
                // text attached.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        LogUtils.d(httpApi + " params = %s , http request result = %s", params, response);
                        JSONObject responseJson = new JSONObject(response);
                        // optInt gives 0 when "code" is absent, so such a reply counts as success.
                        int serverCode = responseJson.optInt("code");
                        // Code 15 clears cookies but is still returned to the caller as the result
                        // code.
                        if (serverCode == 15) {
                            //token 失效清除cookie
                            HttpHelper.getInstance().clearCookie();
                        } else if (serverCode == 0) {
                            if (HttpAPI.loginNew.equals(httpApi) || HttpAPI.wechatLogin.equals(httpApi) || HttpAPI.lineLogin.equals(httpApi) || HttpAPI.googleLogin.equals(httpApi)) {
                                //登陆成功上传授权码
                                try {
                                    // If data is missing, has() throws on null and the empty catch
                                    // skips the upload without changing the login result.
                                    JSONObject data = responseJson.optJSONObject("data");
                                    if (data.has("ali_code")) {
                                        String aliCode = data.optString("ali_code");
                                        if (data.has("ali_host")) {
                                            String aliHost = data.optString("ali_host");
                                            if (!TextUtils.isEmpty(aliHost)) {
                                                // Changes the shared base for the upload below and
                                                // for every later prefix check, e.g. ali_host "h"
                                                // becomes "h/".
                                                HttpAPI.Aliluya.BASE_API = aliHost + "/";
                                            }
                                        }
                                        // Runs synchronously before the login result returns; the
                                        // upload's own result is discarded.
                                        uploadAuthCode(aliCode);
                                    }
                                } catch (Exception e) {

                                }
                            }

                        }
                        return Result.getFastResult(serverCode, 0).setResponse(response);
                    } catch (JSONException ignored) {
                    }
                }
                return Result.getFastResult(10006, 0).setResponse(response);
            } else {
                // A non-zero transport code is passed through unchanged with whatever body
                // HttpHelper returned.
                return Result.getFastResult(code, 0).setResponse(result.getResult());
            }
        }
    }

    private void uploadAuthCode(String authCode) {
        if (TextUtils.isEmpty(authCode)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ali_code", authCode);
        String api = HttpAPI.Aliluya.BASE_API + "common/usual/set-user-auth-code";
        // allParam true adds pId and keeps the single entry nested as {"ali_code": ...}.
        HttpHelper.getInstance().postString(api, buildParams(map, true), null);
    }
}
