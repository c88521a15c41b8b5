/*
 * Runs the set (100004) and query (100005) device-parameter commands and reports each result
 * through AppWorkCore.postResponse with a command, a code and a body. Content that carries "iotId"
 * goes to the IoT cloud: with "properties" it reads or writes device properties directly, and
 * otherwise it invokes a device service. Replies to the default SyncDeviceConfig service arrive
 * later through one shared downstream listener, which is registered on the first such request.
 * Content without "iotId" has its channel normalised and is sent through PlatformManager, and the
 * payload's own responseCode is reconciled with the transport code. The static init flag and
 * lastIotCmd link the per-request code to that shared listener.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.iot.linkvisual.IPCManager;
import com.fenlenia.lsplat.iot.linkvisual.devmodel.bean.InvokeServiceRequest;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/*设备参数设置与查询*/
public class BVDeviceConfigWork implements IWork {

    /**
     * Set on the first service-path request and never cleared, so IPCManager init, the topic
     * subscription and the downstream listener registration each run once per process.
     */
    private static boolean iotIPCDeviceInit = false;
    /**
     * The shared downstream listener cannot tell which request a reply belongs to, so it uses this
     * to fail the most recent service-path command when a reply is unusable; a newer request
     * overwrites it.
     */
    private static volatile int lastIotCmd;

    /**
     * Default service identifier. Requests to it are answered by a reply on
     * TOPIC_DEVICE_ATTR_CHANGED rather than by the invokeService callback.
     */
    private static final String IOT_DEVICE_ATTR_SERVICE = "SyncDeviceConfig";
    private static final String TOPIC_DEVICE_ATTR_CHANGED = "/thing/service/invoke/reply";

    @Override
    public boolean isMyCmd(int cmd) {
        // 100004 is the setting command (operateType 1 below) and 100005 the query command.
        return cmd == 100004 || cmd == 100005;
    }

    @Override
    public void exec(final int cmd, String content) {
        try {
            // Content that is not valid JSON throws here, and the outer catch posts -1 for cmd.
            JSONObject jsonObject = new JSONObject(content);
            //IOT设备
            if(jsonObject.has("iotId")) {
                // Only the presence of "properties" selects this path. Its value and iotId are
                // removed, and the remaining keys form the payload, e.g.
                // {"iotId":"a","properties":1,"volume":3} writes {"volume":3}.
                if(jsonObject.has("properties")) {
                    String iotId = jsonObject.optString("iotId");
                    jsonObject.remove("iotId");
                    jsonObject.remove("properties");

                    if(cmd == 100004) {
                        // The org.json object is re-serialised and parsed into a fastjson object,
                        // which is what setProperties takes.
                        IPCManager.getInstance().getDevice(iotId).setProperties(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString()),
                                new IPanelCallback() {
                            @Override
                            public void onComplete(boolean b, Object o) {
                                if(!b) {
                                    AppWorkCore.getInstance().postResponse(100004, -1, "");
                                } else if(o != null){
                                    String result = String.valueOf(o);
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        // A cloud code of 200 becomes 0 so callers see the same
                                        // success value as the other paths; a reply without "code"
                                        // gives -1.
                                        int code = object.optInt("code", -1);
                                        if(code == 200) {
                                            code = 0;
                                        }

                                        final int respCode = code;
                                        final String resp = String.valueOf(o);
                                        // The response is posted 5 seconds after the callback, on
                                        // a new thread, so the callback thread does not wait. An
                                        // interrupted sleep is swallowed and the response is still
                                        // posted.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(5 * 1000);
                                                }catch (Exception e) {
                                                }
                                                AppWorkCore.getInstance().postResponse(100004, respCode, resp);

                                            }
                                        }).start();

                                    }catch (Exception e) {
                                        AppWorkCore.getInstance().postResponse(100004, -1, "");
                                    }
                                }else {
                                    AppWorkCore.getInstance().postResponse(100004, -1, "");
                                }

                            }
                        });
                    }else {
                        // The query ignores any keys left in the content and reads the device's
                        // full property set.
                        IPCManager.getInstance().getDevice(iotId).getProperties(new IPanelCallback() {
                            @Override
                            public void onComplete(boolean b, Object o) {
                                if(!b) {
                                    AppWorkCore.getInstance().postResponse(100005, -1, "");
                                } else if(o != null){
                                    String result = String.valueOf(o);
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        int code = object.optInt("code", -1);
                                        if(code == 200) {
                                            code = 0;
                                        }
                                        // The body is the raw reply text, not just its data part.
                                        AppWorkCore.getInstance().postResponse(100005, code, String.valueOf(o));
                                    }catch (Exception e) {
                                        AppWorkCore.getInstance().postResponse(100005, -1, "");
                                    }
                                }else {
                                    AppWorkCore.getInstance().postResponse(100005, -1, "");
                                }
                            }
                        });
                    }

                }else {

                    // Recorded before the one-time setup so that the listener created there can
                    // read it.
                    lastIotCmd = cmd;
                    if(!iotIPCDeviceInit) {
                        iotIPCDeviceInit = true;
                        // The IPC SDK is initialised with the application context before the first
                        // getDevice call below.
                        IPCManager.getInstance().init(AppCoreIml.getInstance().getCtx(), "2.0.0");
                        // Subscription success and failure are both ignored, so a failed subscribe
                        // is not reported to the caller.
                        MobileChannel.getInstance().subscrbie(TOPIC_DEVICE_ATTR_CHANGED , new IMobileSubscrbieListener() {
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
                        // shouldHandle accepts every topic; filtering by topic happens inside
                        // onCommand.
                        MobileChannel.getInstance().registerDownstreamListener(true , new IMobileDownstreamListener() {
                            @Override
                            public boolean shouldHandle(String topic) {
                                return true;
                            }

                            @Override
                            public void onCommand(String topic, final String data) {
                                KLog.d("debug IPCManager onComplete topic= %s , data = %s", topic, data);
                                // Messages on other topics are only logged.
                                if(TextUtils.equals(TOPIC_DEVICE_ATTR_CHANGED, topic)){
                                    boolean post = false;
                                    try {
                                        JSONObject object = new JSONObject(data);
                                        // A reply for another service, or one missing output.value
                                        // (the resulting NullPointerException is swallowed),
                                        // leaves post false and fails lastIotCmd with -1.
                                        if(object.has("serviceCode") && TextUtils.equals(object.optString("serviceCode"), IOT_DEVICE_ATTR_SERVICE)) {
                                            object = object.optJSONObject("output").optJSONObject("value");
                                            String deviceConfig = object.optString("deviceConfig");
                                            int code = object.optInt("responseCode");
                                            int operateType = object.optInt("operateType");
                                            // An empty config with code 0 is dropped without a
                                            // post. A non-zero code is posted even with an empty
                                            // config.
                                            if(!TextUtils.isEmpty(deviceConfig) || code != 0) {
                                                post = true;
                                                // operateType echoes the value sent at request time:
                                                // 1 maps back to 100004 and anything else to 100005.
                                                if(operateType == 1) {
                                                    //DO SETTING
                                                    AppWorkCore.getInstance().postResponse(100004, code, deviceConfig);
                                                }else {
                                                    //DO QUERY ATTR
                                                    AppWorkCore.getInstance().postResponse(100005, code, deviceConfig);

                                                }
                                            } else {
                                                // empty successful reply: nothing to report
                                                return;
                                            }
                                        }
                                    }catch (Exception e){
                                    }
                                    if(!post) {
                                        AppWorkCore.getInstance().postResponse(lastIotCmd, -1, "");
                                    }
                                }
                            }
                        });
                    }


                    // iotId and identifier are removed so they do not reach the service arguments.
                    String iotId = jsonObject.optString("iotId");
                    jsonObject.remove("iotId");

                    String identifier = IOT_DEVICE_ATTR_SERVICE;
                    if(jsonObject.has("identifier")) {
                        identifier = jsonObject.optString("identifier", IOT_DEVICE_ATTR_SERVICE);
                        jsonObject.remove("identifier");
                    }

                    InvokeServiceRequest request = new InvokeServiceRequest();
                    request.setIotId(iotId);
                    request.setIdentifier(identifier);

                    Map<String, Object> values = new HashMap<>();
                    boolean syncResp = false;
                    // For the sync service, the remaining JSON travels as one string argument,
                    // e.g. cmd 100004 with {"iotId":"a","volume":3} sends {operateType:1,
                    // settingParam:"{\"volume\":3}"}. For other services each remaining key
                    // becomes its own argument.
                    if(TextUtils.equals(identifier, IOT_DEVICE_ATTR_SERVICE)) {
                        syncResp = true;
                        values.put("operateType", cmd == 100004 ? 1 : 0);
                        values.put("settingParam", jsonObject.toString());
                    }else {
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            values.put(key, jsonObject.opt(key));
                        }
                    }
                    request.setArgs(values);
                    // the sync service answers through the downstream topic instead
                    final boolean sync = syncResp;
                    // Shared by both callbacks below, so no more than one of them posts for this
                    // request.
                    final AtomicBoolean responded = new AtomicBoolean(false);
                    // invokeService is called on the returned device at once and does not wait for
                    // the lookup callback.
                    IPCManager.getInstance().getDevice(iotId, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean b, Object o) {
                            KLog.d("debug IPCManager onComplete b= %s , o = %s", b, o);
                            // The device lookup only reports a failure, -1 with the text of o; the
                            // service call below answers the request (0 on the non-sync path, the
                            // sync path waits for the downstream reply). Only the first report
                            // posts.
                            if(!b && responded.compareAndSet(false, true)) {
                                AppWorkCore.getInstance().postResponse(cmd, -1, String.valueOf(o));
                            }
                        }
                    }).invokeService(request, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean b, Object o) {
                            KLog.d("debug IPCManager invokeService onComplete b= %s , o = %s", b, o);
                            if(!b) {
                                if(responded.compareAndSet(false, true)) {
                                    AppWorkCore.getInstance().postResponse(cmd, -1, String.valueOf(o));
                                }
                            }else if (!sync && responded.compareAndSet(false, true)) {
                                AppWorkCore.getInstance().postResponse(cmd, 0, String.valueOf(o));
                            }
                        }
                    });

                }
                // Stops IoT requests from falling through to the platform path below.
                return;
            }
            // Direct IP mode is chosen only when both "ip" and "port" are present.
            boolean ipMode = false;
            if(jsonObject.has("ip") && jsonObject.has("port")) {
                ipMode = true;
            }
            String deviceId = jsonObject.optString("device_id");

            // Channel normalisation: "channel" overrides "channel_id", and a missing or -1 value
            // becomes 0; both keys are then written. For example, {"channel_id":2} becomes channel
            // 2 under both keys, and {"channel":3,"channel_id":1} becomes 3.
            int channelId = -1;
            if(jsonObject.has("channel_id")) {
                channelId = jsonObject.optInt("channel_id");
            }
            if(jsonObject.has("channel")) {
                channelId = jsonObject.optInt("channel");
            }
            channelId = channelId == -1 ? 0 : channelId;

            jsonObject.put("channel_id", channelId);
            jsonObject.put("channel", channelId);

            // The normalised JSON replaces the caller's content before it is sent.
            content = jsonObject.toString();
            PlatformManager.getInstance().deviceSettingRequest(ipMode,
                    deviceId, content, new PlatformManager.DeviceSettingListener() {
                        @Override
                        public void success(JniResponseBean response) {
                            if(response != null) {
                                int responseCode = response.getResponseCode();
                                String jsonData = response.getJsonData();
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    if(jsonObject.has("responseCode")) {
                                        int code = jsonObject.optInt("responseCode");
                                        // When the transport code and the payload's responseCode
                                        // disagree on success, the count of top-level payload keys
                                        // decides. For example, transport 0 with responseCode 5
                                        // and 3 keys gives -1, while 10 keys gives 0.
                                        if((responseCode == 0 && code != 0) || (responseCode != 0 && code == 0)) {
                                            responseCode = jsonObject.length() <= 7 ? -1 : 0;
                                        }
                                    }
                                    // A reply asking for a restart drops the native session for
                                    // this device_id.
                                    if(jsonObject.has("restart") && jsonObject.optBoolean("restart")) {
                                        //device restarts, drop its session
                                        NativeMediaPlayer.JniDeleteDevSession(deviceId);
                                    }

                                }catch (Exception e) {
                                }
                               AppWorkCore.getInstance().postResponse(cmd, responseCode, jsonData);
                            }else {
                                AppWorkCore.getInstance().postResponse(cmd, -1, "");
                            }
                        }

                        @Override
                        public void error(int err) {
                            // The platform error code is passed through unchanged as the response
                            // code.
                            AppWorkCore.getInstance().postResponse(cmd, err, "");
                        }
                    }
            );
        }catch (Exception e) {
            // Covers parsing and request setup only. Exceptions thrown later inside the callbacks
            // do not reach this handler.
            AppWorkCore.getInstance().postResponse(cmd, -1, "");
        }
    }
}
