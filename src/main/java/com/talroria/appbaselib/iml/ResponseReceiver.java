/*
 * Receives reply broadcasts that carry a real command, a reporting command, a code and a result
 * string, and resolves stored payloads. It passes each reply to the first IDataIntercept that
 * claims it, or otherwise rebroadcasts it in-process under AppCoreIml's RESPONSE_DATA_ACTION.
 */
package com.talroria.appbaselib.iml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class ResponseReceiver extends BroadcastReceiver {

    private static final String RESPONSE_CMD_KEY = "app_resp_cmd_key";
    private static final String RESPONSE_SURE_CMD_KEY = "app_resp_sure_cmd_key";
    private static final String RESPONSE_CODE_KEY = "app_resp_code_key";
    private static final String RESPONSE_RESULT_KEY = "app_resp_ret_key";

    private List<IDataIntercept> dataInterceptList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras default to 0 for both commands and -1 for the code.
        int realCmd = intent.getIntExtra(RESPONSE_CMD_KEY, 0);
        int cmd = intent.getIntExtra(RESPONSE_SURE_CMD_KEY, 0);
        int errCode = intent.getIntExtra(RESPONSE_CODE_KEY, -1);
        String retString = intent.getStringExtra(RESPONSE_RESULT_KEY);
        // A loop that runs once, used only so break can skip the lookup. A result starting with
        // the result key is treated as a key into AppCoreIml's data map and replaced by the stored
        // value when that value is a String; otherwise the original text is kept.
        do {
            if (TextUtils.isEmpty(retString)) {
                break;
            }
            if (!retString.startsWith(RESPONSE_RESULT_KEY)) {
                break;
            }
            Object obj = AppCoreIml.queryData(retString);
            if (obj instanceof String) {
                retString = (String) obj;
            }
        } while (false);

        KLog.d("ResponseReceiver onReceive ret = " + retString+" , cmd = "+realCmd+" , code = "+errCode);
        // The argument order passes realCmd as handle's cmd and the sure command as sureCmd.
        handle(realCmd,errCode,retString,cmd);
    }

    private void loadIml() {
        // Interceptors are loaded on the first reply and reused afterwards, because the list is
        // filled only while it is empty.
        if (dataInterceptList.isEmpty()) {
            ServiceLoader<IDataIntercept> data = ServiceLoader.load(IDataIntercept.class);
            for (IDataIntercept c : data) {
                dataInterceptList.add(c);
            }
        }
    }

    private void handle(int cmd, int key, String response,int sureCmd){
        loadIml();
        for (IDataIntercept l : dataInterceptList) {
            try {
                // The first interceptor to accept the real command and code consumes the reply;
                // one that throws is logged and the next is asked.
                if (l.intercept(cmd,key)){
                    l.handle(cmd,key,response);
                    return;
                }
            }catch (Exception e){
                KLog.e("DataCenter handle IDataIntercept error :"+e);
            }
        }

        // Listeners see the reporting command under RESPONSE_CMD_KEY and the real command under
        // RESPONSE_REAL_CMD_KEY.
        Intent intent = new Intent(AppCoreIml.RESPONSE_DATA_ACTION);
        intent.putExtra(AppCoreIml.RESPONSE_CMD_KEY, sureCmd);
        intent.putExtra(AppCoreIml.RESPONSE_CODE_KEY, key);
        intent.putExtra(AppCoreIml.RESPONSE_DATA_KEY, response);
        intent.putExtra(AppCoreIml.RESPONSE_REAL_CMD_KEY, cmd);
        // Local broadcast, delivered only to receivers registered through LocalBroadcastManager in
        // this process; false means no receiver matched the action.
        boolean result =LocalBroadcastManager.getInstance(AppCoreIml.getInstance().getCtx()).sendBroadcast(intent);
        if (!result){
            KLog.e("DataCenter handle sendBroadcast ret : %s , cmd = %d , code = %d , data = %s , realCmd = %d",result, cmd, key, response, sureCmd);
        }
    }
}
