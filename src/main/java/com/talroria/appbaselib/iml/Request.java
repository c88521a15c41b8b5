/*
 * Dispatches a command to the first ServiceLoader-provided IRequestIntercept that claims it. When
 * none does, it sends an in-app SEND_REQUEST broadcast carrying the command, the JSON and the
 * reply command. Interceptors are loaded at construction.
 */
package com.talroria.appbaselib.iml;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

class Request {

    private static final String REQUEST_CMD_KEY = "app_resp_cmd_key";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";
    private static final String REQUEST_RESPONSE_CMD_KEY = "app_resp2_cmd_key";
    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";

    private List<IRequestIntercept> requestInterceptList = new ArrayList<>();

    public Request() {
        loadIml();
    }


    void exec(int cmd, String request, int sureCmd) {
        if (requestInterceptList == null) {
            loadIml();
        }
        boolean do_break = false;
        // Interceptors are asked in load order, and the first whose intercept returns true handles
        // the call and ends the search. An exception from one is swallowed and the next is tried,
        // so a failing interceptor can fall through to the broadcast.
        for (IRequestIntercept la : requestInterceptList) {
            try {
                if (la.intercept(cmd)) {
                    la.handle(cmd, request, sureCmd);
                    do_break = true;
                    break;
                }
            } catch (Exception e) {

            }
        }

        if (!do_break) {
            execRequest(cmd, request, sureCmd);
        }

    }

    private void execRequest(int cmd, String request, int sureCmd) {
        Intent mIntent = new Intent(REQUEST_ACTION);
        mIntent.putExtra(REQUEST_CMD_KEY, cmd);
        mIntent.putExtra(REQUEST_JSON_KEY, request);
        // sureCmd is the command the reply should be reported under; the two-argument exec passes
        // cmd here.
        mIntent.putExtra(REQUEST_RESPONSE_CMD_KEY, sureCmd);
        AppCoreIml.getInstance().sendBroadcast(mIntent, null);
    }

    private void loadIml() {
        // Loading only while the list is empty means repeated calls never duplicate interceptors.
        if (requestInterceptList.isEmpty()) {
            ServiceLoader<IRequestIntercept> data = ServiceLoader.load(IRequestIntercept.class);
            for (IRequestIntercept c : data) {
                requestInterceptList.add(c);
            }
        }
    }
}
