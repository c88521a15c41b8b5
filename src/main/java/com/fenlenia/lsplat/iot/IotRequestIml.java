/*
 * Turns numbered commands carrying JSON text into IoT SDK calls and reports their outcomes through
 * Iot.getInstance().postResponse. exec is the single entry point: it picks a branch by command
 * number, converts the JSON into plain Java maps and lists, and then either signs in or out
 * through LoginBusiness or sends an HTTPS request whose API version comes from the payload or from
 * getApiVersion. Successful responses reach a RequestListener, which by default posts the data
 * with code 0, while parse failures, network failures and non-success codes go through error with
 * a numeric code. Login state is shared with the rest of the app through the StringCache login id
 * and a channel topic subscription that is set up after login and removed after logout. The
 * cmdMask given to exec is carried unchanged into every response posted for that command.
 */
package com.fenlenia.lsplat.iot;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.push.PushManager;
import com.talroria.appbaselib.iml.StringCache;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class IotRequestIml {
    /**
     * StringCache key for the id passed with the login command; it is written on login success and
     * set to the empty string at the start of logout.
     */
    private static final String LOGIN_ID_KEY = "login_id_mk";
    private static final String ERROR_EMPTY_RESPONSE = "error_empty_resp";
    private static final String ERROR_PARAMS_EMPTY = "error_params_empty";
    private static final String ERROR_PARAMS_CONTENT = "error_params_content";
    private static final String ERROR_EXCEPTION_START = "[exc]";

    /**
     * Kept as one field so the same instance can be registered in loginTopic and unregistered in
     * logoutTopic; a fresh instance per call could not be removed.
     */
    private final IMobileDownstreamListener iMobileDownstreamListener = new IMobileDownstreamListener() {
        @Override
        public boolean shouldHandle(String topic) {
            // Accepts every topic.
            return true;
        }

        @Override
        public void onCommand(String topic, String data) {

        }
    };

    /**
     * Maps command numbers to request paths for the commands handled by fastExec; only 30004 and
     * 30005 are filled in, by the constructor.
     */
    private final Map<Integer, String> URLCMD = new HashMap<>();

    IotRequestIml() {
        URLCMD.put(30004, "/uc/generateShareQrCode");
        URLCMD.put(30005, "/iotx/account/modifyAccount");
    }


    /**
     * Dispatches on exeCmd; a command number not in the switch produces no response at all. Input
     * problems are reported with code 10002.
     */
    void exec(int exeCmd, String data, int cmdMask) {
        switch (exeCmd) {
            case 30001://普通请求
                if (TextUtils.isEmpty(data)) {
                    error(exeCmd, 10002, cmdMask, ERROR_PARAMS_EMPTY);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Map<String,Object> params = new HashMap<>();
                    // url becomes the request path and version the API version; optString yields
                    // "" when a key is absent, and this branch uses that value as is instead of
                    // looking it up in getApiVersion.
                    String url = jsonObject.optString("url");
                    String version = jsonObject.optString("version");
                    // Every key except url and version becomes a request parameter, with JSON
                    // containers converted to Map and List so the request builder receives plain
                    // Java values.
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (TextUtils.equals("url", key)
                                || TextUtils.equals(key,"version")) {
                            continue;
                        }
                        Object value = jsonObject.opt(key);
                        if (value instanceof JSONObject) {
                            params.put(key, parseRequestParams((JSONObject) value));
                        } else if (value instanceof JSONArray) {
                            List<Object> list = new ArrayList<>();
                            JSONArray jArray = (JSONArray) value;
                            for (int i = 0; i < jArray.length(); i++) {
                                Object obj = jArray.opt(i);
                                if (obj instanceof JSONObject) {
                                    // Objects inside a top-level array are parsed with fastjson
                                    // and added as their underlying Map.
                                    list.add(com.alibaba.fastjson.JSONObject.parseObject(obj.toString()).getInnerMap());
                                } else if (obj instanceof JSONArray){
                                    // A nested array is copied one level deep; its own elements
                                    // are added exactly as org.json returns them.
                                    List<Object> array = new ArrayList<Object>();
                                    JSONArray jsonArray = (JSONArray) obj;
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        array.add(jsonArray.opt(j));
                                    }
                                    list.add(array);
                                }else {
                                    list.add(obj);
                                }
                            }
                            params.put(key, list);
                        } else {
                            params.put(key, value);
                        }
                    }
                    httpRequest(exeCmd, url,version, params, cmdMask);
                } catch (Exception e) {
                    // Any JSON parse or conversion failure ends the command with 10002 and the
                    // exception text prefixed by "[exc]".
                    error(exeCmd, 10002, cmdMask, getExceptionErr(e));
                }

                break;
            case 30002:// auth code login
                if (TextUtils.isEmpty(data)) {
                    error(exeCmd, 10002, cmdMask, ERROR_PARAMS_EMPTY);
                    return;
                }
                try {
                    JSONObject jsonLogin = new JSONObject(data);
                    String authCode = jsonLogin.optString("code");
                    final String id = jsonLogin.optString("id");
                    final String country = jsonLogin.optString("country");
                    // The login waits for the country to be set; the callback calls authLogin
                    // whatever the success flag is.
                    IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
                        @Override
                        public void onCountrySet(boolean success) {
                            authLogin(authCode, id, exeCmd, cmdMask);
                        }
                    });

                } catch (Exception e) {
                    error(exeCmd, 10002, cmdMask, getExceptionErr(e));
                }
                break;

            case 30003:// logout
                logout(exeCmd, cmdMask);
                break;

            case 30004:// generate share QR code
            case 30005:// modify account
                // The path comes from URLCMD and the API version is looked up later from that
                // path.
                fastExec(data,exeCmd,cmdMask,URLCMD.get(exeCmd));
                break;
            case 30007:// list bindings by account, paged
                Map<String,Object> params = new HashMap<>();
                // Paging starts at page 1 with 100 items per page; the values are boxed as
                // Integer, which the cast in listExec relies on.
                params.put("pageNo",1);
                params.put("pageSize",100);
                // A lastListSize of 0 means no items have been received yet.
                listExec(params,exeCmd,cmdMask,"/uc/listBindingByAccount","pageNo",0);
                break;
        }
    }

    /**
     * Converts a nested JSON object one level deep: arrays become lists of their raw elements and
     * other values are kept as is. Keys named url or version are dropped here too. A null argument
     * yields an empty map.
     */
    private Map<String, Object> parseRequestParams(JSONObject paramsObject) {
        Map<String, Object> params = new HashMap<>();
        if (paramsObject == null) {
            return params;
        }
        Iterator<String> iterator = paramsObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!TextUtils.equals("url", key)
                    && !TextUtils.equals(key,"version")) {
                Object value = paramsObject.opt(key);
                if (value instanceof JSONArray) {
                    List<Object> list = new ArrayList<>();
                    JSONArray jArray = (JSONArray) value;
                    for (int i = 0; i < jArray.length(); i++) {
                        list.add(jArray.opt(i));
                    }
                    params.put(key, list);
                } else {
                    params.put(key, value);
                }
            }
        }
        return params;
    }

    private void logout(final int exeCmd, final int cmdMask) {
        // The cached login id is cleared before the SDK call, so it stays empty even if the logout
        // later fails.
        StringCache.getInstance().addCache(LOGIN_ID_KEY, "");
        if (LoginBusiness.isLogin()) {
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    // After a successful logout the result is posted, the push binding is removed
                    // and the status topic is unsubscribed.
                    postResult(exeCmd, 0, "", cmdMask);
                    PushManager.getInstance().unbindUser();
                    logoutTopic();
                }

                @Override
                public void onLogoutFailed(int i, String s) {
                    // A failed logout is posted with the SDK error code and a JSON body built by
                    // createData.
                    postResult(exeCmd, i, createData(i, s), cmdMask);
                }
            });
        } else {
            // When no session exists, logout is reported as succeeded and the topic cleanup still
            // runs.
            postResult(exeCmd, 0, "",  cmdMask);
            logoutTopic();
        }

    }

    /**
     * Any existing session is ended first; on logout success the method calls itself, and then
     * isLogin is checked again before the auth-code login is tried.
     */
    private void authLogin(final String code, final String id, final int exeCmd, final int cmdMask) {
        if (LoginBusiness.isLogin()) {
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    authLogin(code, id, exeCmd, cmdMask);
                }

                @Override
                public void onLogoutFailed(int i, String s) {
                    postResult(exeCmd, i, createData(i, s), cmdMask);
                }
            });
        } else {
            LoginBusiness.authCodeLogin(code, new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    postResult(exeCmd, 0, "", cmdMask);
                    // The id from the login command is stored only after the SDK reports success.
                    StringCache.getInstance().addCache(LOGIN_ID_KEY, id);
                    loginTopic();
                }

                @Override
                public void onLoginFailed(int i, String s) {
                    // A login failure is handed to Iot.loginError, and the SDK code and message
                    // are written to the log.
                    Iot.getInstance().loginError();
                    postResult( exeCmd, 0, "", cmdMask);
                    LogUtils.d("authCodeLogin onLoginFailed errorCode = " + i + " , errorMsg = " + s);
                }
            });
        }
    }

    /**
     * Subscribes to the topo-add status topic and registers the shared downstream listener;
     * logoutTopic undoes both with the same topic string and listener instance.
     */
    private void loginTopic() {
        MobileChannel.getInstance().subscrbie("thing/topo/add/status", new IMobileSubscrbieListener() {
            @Override
            public boolean needUISafety() {
                return false;
            }

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, AError aError) {

            }
        });

        MobileChannel.getInstance().registerDownstreamListener(true, iMobileDownstreamListener);
    }

    private void logoutTopic() {
        MobileChannel.getInstance().unSubscrbie("thing/topo/add/status", new IMobileSubscrbieListener() {
            @Override
            public boolean needUISafety() {
                return false;
            }

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, AError aError) {

            }
        });

        MobileChannel.getInstance().unRegisterDownstreamListener(iMobileDownstreamListener);
    }

    /**
     * Builds flat parameters from the top-level keys: array values become lists of raw elements,
     * and every other value is read with optString, so numbers, booleans and objects are sent as
     * strings. Empty data sends the request with no parameters.
     */
    private void fastExec(String data, final int exeCmd, final int cmdMask,String url) {
        if (TextUtils.isEmpty(data)) {
            httpRequest(exeCmd, url, null,  cmdMask);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            final Map<String,Object> params = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray jsonArray = jsonObject.optJSONArray(key);
                if (jsonArray != null) {
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.opt(i));
                    }
                    params.put(key,list);
                } else {
                    String value = jsonObject.optString(key);
                    params.put(key, value);
                }
            }
            httpRequest(exeCmd, url, params,  cmdMask);
        } catch (Exception e) {
            error(exeCmd, 10002, cmdMask, getExceptionErr(e));
        }
    }

    /**
     * Same conversion as fastExec but hands the response to requestListener. With empty data the
     * request goes through the overload that posts the result directly, so requestListener is not
     * used in that case.
     */
    private void orderExec(String data, final int exeCmd, final int cmdMask, String url,RequestListener requestListener) {
        if (TextUtils.isEmpty(data)) {
            httpRequest(exeCmd, url, null,  cmdMask);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            final Map<String,Object> params = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray jsonArray = jsonObject.optJSONArray(key);
                if (jsonArray != null) {
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.opt(i));
                    }
                    params.put(key,list);
                } else {
                    String value = jsonObject.optString(key);
                    params.put(key, value);
                }
            }
            httpRequest(exeCmd, url, params,  cmdMask,requestListener);
        } catch (Exception e) {
            error(exeCmd, 10002, cmdMask, getExceptionErr(e));
        }
    }

    /**
     * Fetches one page, posts its data, and requests the next page while the running count is
     * below total. The same params map is reused, with the page key increased in place. Example
     * with total 250 and page size 100: page 1 gives 100, so page 2 is requested; 200 leads to
     * page 3; 250 stops. That makes three posted results, one per page.
     */
    private void listExec(final Map<String, Object> params, final int exeCmd, final int cmdMask, final String url, final String listPageKey, final int lastListSize) {
        httpRequest(exeCmd, url,getApiVersion(url),params, cmdMask, new RequestListener() {
            @Override
            public void success(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int total = jsonObject.optInt("total");
                    JSONArray jArray = jsonObject.optJSONArray("data");
                    int curList = jArray.length();
                    // lastListSize carries the count from earlier pages into each recursive call.
                    int curTotal = lastListSize + curList;
                    // The page value has to be stored as an Integer for this cast to succeed. An
                    // exception here, or a missing "data" array, ends paging and posts an
                    // error.
                    int curPageNo = (int) params.get(listPageKey);
                    LogUtils.d("httpRequest listExec total = %d , now = %d , page = %d", total, curList, curPageNo);
                    // request the next page while fewer items than the total have arrived
                    if (curTotal < total) {
                        params.put(listPageKey, curPageNo + 1);
                        listExec(params, exeCmd, cmdMask, url, listPageKey, curTotal);
                    }
                    // Each page is posted separately, after the request for the next page has been
                    // sent.
                    postResult(exeCmd, 0, data,  cmdMask);
                } catch (Exception e) {
                    error(exeCmd, 10004, cmdMask, getExceptionErr(e));
                }

            }
        });
    }

    /**
     * Uses the exception message, or toString when the message is empty, and prefixes "[exc]". For
     * example, a message "bad json" becomes "[exc]bad json". A null exception gives "".
     */
    private String getExceptionErr(Exception e) {
        if (e == null) return "";
        String desc = e.getMessage();
        if (TextUtils.isEmpty(desc)) {
            desc = e.toString();
        }
        return ERROR_EXCEPTION_START + desc;
    }

    /**
     * Default overload: the version comes from getApiVersion and a successful response is posted
     * with code 0.
     */
    private void httpRequest(final int exeCmd, final String path, Map<String,Object> params, final int cmdMask) {
        httpRequest(exeCmd,path,getApiVersion(path),params,cmdMask,new RequestListener() {
            @Override
            public void success(String data) {
                postResult(exeCmd, 0, data,  cmdMask);
            }
        });
    }

    /**
     * Like the overload above, but the caller supplies the version; used by the generic 30001
     * request.
     */
    private void httpRequest(final int exeCmd, final String path,String version, Map<String,Object> params,final int cmdMask) {
        httpRequest(exeCmd,path,version,params,cmdMask,new RequestListener() {
            @Override
            public void success(String data) {
                postResult(exeCmd, 0, data,  cmdMask);
            }
        });
    }

    /**
     * Looks up the version from the path and keeps the caller's listener.
     */
    private void httpRequest(final int exeCmd, final String path,Map<String,Object> params, final int cmdMask,RequestListener requestListener) {
        httpRequest(exeCmd,path,getApiVersion(path),params,cmdMask,requestListener);
    }

    /**
     * All overloads end here. A null params map is replaced by an empty one so the identity can be
     * added. For modifyAccount the current IoT identity is always put under identityId, replacing
     * any value the caller sent.
     */
    private void httpRequest(final int exeCmd, final String path,String version, Map<String,Object> params, final int cmdMask,RequestListener requestListener) {
        if (params == null) {
            params = new HashMap<>();
        }
        if ("/iotx/account/modifyAccount".equals(path)) {
             params.put("identityId",getIdentityID());
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(version)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // A transport failure is reported as 10004 with the exception text; the listener is not
        // called.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                LogUtils.d("httpRequest onFailure e = " + e);
                error(exeCmd, 10004, cmdMask,getExceptionErr(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response != null) {
                    int code = response.getCode();
                    // HTTP 200 and 0 are both treated as success, so the listener gets the data as
                    // text, or "" when there is none.
                    if (HttpURLConnection.HTTP_OK == code) {
                        code = 0;
                    }
                    if (code == 0) {
                        Object retData = response.getData();
                        String data = retData != null ? retData.toString() : "";
                        if (requestListener != null) {
                            requestListener.success(data);
                        }
                    } else {
                        // Any other code is posted as the error code, with a body like
                        // {"code":401,"msg":"..."} built from the localized message.
                        String msg = response.getLocalizedMsg();
                        error(exeCmd, code, cmdMask, createData(code, msg));
                    }
                } else {
                    // A null response is reported as 10004 with the error_empty_resp marker.
                    error(exeCmd, 10004, cmdMask, ERROR_EMPTY_RESPONSE);
                }
            }
        });
    }

    /**
     * Builds the {"code":...,"msg":...} text used for failure results; a null message becomes "".
     * For example createData(401, "x") gives {"code":401,"msg":"x"}.
     */
    private String createData(int code, String msg) {
        if (msg == null) {
            msg = "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    /**
     * Receives only the success body; every failure path goes straight to error instead.
     */
    public interface  RequestListener {
        void success(String data);
    }

    /**
     * Gives the fixed API version for the paths listed here; any other path, or an empty one, gets
     * "". For example /uc/listBindingByAccount gives 1.0.8.
     */
    private String getApiVersion(String url){
        if (TextUtils.isEmpty(url)){
            return "";
        }
        String version = "";
        if ("/uc/generateShareQrCode".equals(url)){
            version = "1.0.2";
        }else if ("/living/home/query".equals(url)){
            version = "1.1.0";
        }else if ("/uc/listBindingByDev".equals(url)){
            version = "1.0.6";
        }else if ("/iotx/account/modifyAccount".equals(url)){
            version = "1.0.7";
        }else if ("/uc/listBindingByAccount".equals(url)){
            version = "1.0.8";
        }
        return version;
    }

    /**
     * Argument order differs from postResult: the error code comes first in postResponse.
     */
    private void error(int exeCmd, int errorCode, int cmdMask, String data) {
        Iot.getInstance().postResponse(errorCode,exeCmd,cmdMask,data);
    }

    /**
     * A null data string is reported as error 10006 with empty data instead of a result.
     */
    private void postResult(int exeCmd, int code, String data, int cmdMask) {
        if (data == null) {
            error(exeCmd, 10006, cmdMask, "");
        } else {
            Iot.getInstance().postResponse(code,exeCmd,cmdMask,data);
        }
    }

    /**
     * Reads the identity from the credential manager bound to the application instance; when no
     * manager is returned, the identity is "".
     */
    private String getIdentityID(){
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(HSApplication.getInstance());
        if (ioTCredentialManage != null){
            return ioTCredentialManage.getIoTIdentity();
        }
        return "";
    }
}
