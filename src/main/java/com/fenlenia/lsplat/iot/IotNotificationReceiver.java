/*
 * Receives push SDK callbacks and turns them into package-limited broadcasts for the app through
 * FCMConfig. onHandleCall parses the message body on a cached thread pool. Only bodies whose
 * "type" is 1 become NOTIFICATION_RECEIVER broadcasts carrying title and content. An opened
 * notification becomes a NOTIFICATION_OPEN broadcast. FCMConfig must already be set up by
 * Iot.init, because both paths send through it.
 */
package com.fenlenia.lsplat.iot;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.alibaba.sdk.android.push.report.ReportManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class IotNotificationReceiver extends MessageReceiver {

    public static final String NOTIFICATION_RECEIVER = "com.hs.app.base.lib.action.NOTIFICATION_RECEIVER";

    public static final String NOTIFICATION_RECEIVER_TITLE = "nft_t";

    public static final String NOTIFICATION_RECEIVER_CONTENT = "nft_ct";

    public static final String NOTIFICATION_ACTION = "com.hs.app.base.lib.action.NOTIFICATION_ACTION";

    public static final String NOTIFICATION_ACTION_VALUE = "vl_nft_at";

    public static final String NOTIFICATION_STATUS_CHANGED = "com.hs.app.base.lib.action.NOTIFICATION_STATUS_CHANGED";
    /**
     * Uses the same extra name as NOTIFICATION_ACTION_VALUE.
     */
    public static final String NOTIFICATION_STATUS_VALUE = "vl_nft_at";

    public static final String NOTIFICATION_OPEN = "com.hs.app.base.lib.action.NOTIFICATION_OPEN";


    private static final int MSG_TYPE_NOTIFICATION = 1;
    private static final int MSG_TYPE_MESSAGE = 2;


    private static final boolean isPushOpen = true;

    @Override
    public void onHandleCall(final Context context, final Intent intent) {
        LogUtils.d("MyMessageReceiver onHandleCall isPushOpen = " + isPushOpen);

        // Parsing runs on the pool, so the callback returns at once. The captured intent is read
        // on the worker thread.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String json = intent.getStringExtra("body");
                LogUtils.d("MyMessageReceiver onHandleCall msg receive body = " + json);

                // A missing or empty body ends handling without a broadcast.
                if (StringUtil.isEmpty(json)) {
                    LogUtils.d("MyMessageReceiver onHandleCall json body is Empty!");
                    return;
                }

                Map<String, String> pushMap = null;
                try {
                    // A parse error leaves pushMap null, and the check below then drops the
                    // message.
                    pushMap = JSONUtils.toMap(new JSONObject(json));
                } catch (JSONException e) {
                    LogUtils.d("Parse json error = " + e);
                }

                if (null == pushMap) {
                    return;
                }

                int type;
                try {
                    String msgType = pushMap.get("type");
                    // A missing "type" makes parseInt throw, as does a non-numeric one, and the
                    // message is dropped.
                    type = Integer.parseInt(msgType);
                } catch (Exception e) {
                    return;
                }

                // Type 2 messages and any other type are ignored.
                if (type != MSG_TYPE_NOTIFICATION) {
                    return;
                }

                String longTitle = pushMap.get("title");
                String content = pushMap.get("content");

                Intent localIntent = new Intent();
                localIntent.setAction(NOTIFICATION_RECEIVER);
                localIntent.putExtra(NOTIFICATION_RECEIVER_TITLE, longTitle);
                localIntent.putExtra(NOTIFICATION_RECEIVER_CONTENT, content);
                // Copies every extra of the incoming intent, including "body". This runs after the
                // title and content are set, so an incoming extra named nft_t or nft_ct would
                // replace them.
                localIntent.putExtras(intent);

                FCMConfig.getInstance().sendBroadcast(localIntent);


            }
        });
    }

    private ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * 上报push消息到达事件
     *
     * @param context     应用上下文
     * @param messageId   消息的id
     * @param traceInfo   送达的相关信息
     * @param reportEvent 上报事件类型
     */
    private void reportPushArriveDup(Context context, String messageId, String traceInfo, int reportEvent) {
        // Reports arrival only when the push SDK returns a ReportManager for this context.
        ReportManager reportManager = ReportManager.getInstance(context);
        if (reportManager != null) {
            // 调用日志上报接口
            reportManager.reportPushArrive(messageId, traceInfo, reportEvent);
        }
    }

    /**
     * 通知打开回调
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // The super call comes first, so the SDK's own handling runs before the app broadcast.
        super.onNotificationOpened(context, title, summary, extraMap);

        Intent localIntent = new Intent();
        localIntent.setAction(NOTIFICATION_OPEN);
        localIntent.putExtra(NOTIFICATION_RECEIVER_TITLE, title);
        // extraMap is passed on as the raw string, unparsed, under "extData".
        localIntent.putExtra("extData", extraMap);

        FCMConfig.getInstance().sendBroadcast(localIntent);

    }
}
