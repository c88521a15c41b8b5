/*
 * Entry point for the app's broadcasts into the IoT bridge. The init action hands the Base64 app
 * key to Iot.init. The request action is filtered, then run by IotRequestIml on a cached thread
 * pool. Requests outside 30001 to 40000 are dropped without a reply. If the bridge is unsupported,
 * or the user is not logged in and the command is not the auth-code login, a default result with
 * code 0 is posted back at once.
 */
package com.fenlenia.lsplat.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IotReceiver extends BroadcastReceiver {

    /**
     * JSON reply sent with response code 0 whenever a request is refused.
     */
    private static final String DEFAULT_RESULT = "{\"code\":0,\"data\":\"\"}";



    /**
     * 初始化命令
     */
    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";

    /**
     * 请求action
     */
    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";

    /**
     * key
     */
    private static final String REQUEST_CMD_KEY = "app_resp_cmd_key";
    /**
     * Second command id, echoed back as sureCmd in postResponse so the caller can match the reply.
     */
    private static final String REQUEST_RESPONSE_CMD_KEY = "app_resp2_cmd_key";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";

    private final IotRequestIml iotRequestIml = new IotRequestIml();

    private ExecutorService executorService = Executors.newCachedThreadPool();


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String params = intent.getStringExtra(REQUEST_JSON_KEY);
        LogUtils.d("IotReceiver onReceive action = " + action + " , params = " + params);


        try{
            if (INIT_ACTION.equals(action)) {
                // For this action the JSON extra holds the Base64 app key, not request JSON.
                Iot.getInstance().init(context.getApplicationContext(), params);
            }else if (REQUEST_ACTION.equals(action)) { // 请求
                int cmd = intent.getIntExtra(REQUEST_CMD_KEY, 0);
                int reCmd = intent.getIntExtra(REQUEST_RESPONSE_CMD_KEY, 0);
                // cmd defaults to 0 when the extra is missing, so such a broadcast is dropped with
                // no response.
                if (cmd < 30001 || cmd > 40000) return;
                if(!Iot.getInstance().isSupport()){
                    Iot.getInstance().postResponse(0, cmd, reCmd, DEFAULT_RESULT);
                    return;
                }

                // The auth-code login command is the only one allowed through while logged out.
                if (!LoginBusiness.isLogin()){
                    if(cmd != IotCmd.LV_IOT_LOGIN_BY_AUTH_CODE) {
                        Iot.getInstance().postResponse(0, cmd, reCmd, DEFAULT_RESULT);
                        return;
                    }
                }
                exec(cmd, params, reCmd);
            }

        } catch (Exception e) {
            // Any exception, including one thrown out of Iot.init, is only logged.
            LogUtils.d("IotReceiver onReceive error = " + e);
        }

    }

    private void exec(final int cmd, final String params, final int responseCmd) {
        // 需要切换线程    需要线程池处理
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The language is refreshed on every request, so a locale change made after init
                // reaches the SDK before the request runs.
                Iot.getInstance().updateLanguage();
                iotRequestIml.exec(cmd, params, responseCmd);
            }
        });

    }
}
