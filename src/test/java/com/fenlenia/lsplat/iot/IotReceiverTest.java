package com.fenlenia.lsplat.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.work.fcm.MessageReceiver;
import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Commands 3000x go through AppCoreIml.exec to IotReceiver, on to the IoT API client (answered by
 * a cloud the test sets), and come back through ResponseReceiver as the app's local response.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class IotReceiverTest {

    private static final String GOOD_CODE = "auth-1";
    private final List<IoTRequest> cloudRequests = new ArrayList<>();
    private final List<Intent> responses = new ArrayList<>();
    private Application app;
    private int sureCmd = 90000;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric hands an explicit broadcast to every receiver whose filter matches, so the
        // one copy per receiver that AppCoreIml sends would reach IotReceiver once per receiver
        // of the action; with IotReceiver alone resolved, each receiver gets it once, as on a device.
        for (String action : new String[]{"com.hs.app.base.lib.action.SEND_INIT", "com.hs.app.base.lib.action.SEND_REQUEST"}) {
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0)) {
                if (!IotReceiver.class.getName().equals(info.activityInfo.name)) {
                    shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(app, info.activityInfo.name));
                }
            }
        }
        LoginBusiness.logout(null);
        IoTAPIClientImpl.getInstance().setCloud(new IoTAPIClientImpl.Cloud() {
            @Override
            public IoTResponse answer(IoTRequest request) {
                cloudRequests.add(request);
                if ("/account/authCodeLogin".equals(request.getPath())) {
                    boolean known = GOOD_CODE.equals(request.getParams().get("authCode"));
                    return new IoTResponse(known ? 200 : 401, "", known ? "" : "bad auth code", known ? "{\"identityId\":\"id-7\"}" : null);
                }
                if (request.getParams().containsKey("refuse")) {
                    return new IoTResponse(2064, "refused", "not allowed", null);
                }
                Map<String, Object> echo = new HashMap<>(request.getParams());
                echo.put("path", request.getPath());
                echo.put("version", request.getApiVersion());
                return new IoTResponse(200, "", "", JSON.toJSONString(echo));
            }
        });
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                responses.add(intent);
            }
        }, new IntentFilter(AppCoreIml.RESPONSE_DATA_ACTION));
        // an app key that holds no push ids: the module still starts
        AppCoreIml.getInstance().init(app, "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.getInstance().setCloud(null);
        LoginBusiness.logout(null);
    }

    @Test
    public void signedInRequestReachesTheCloudAndItsAnswerComesBack() throws Exception {
        assertEquals(0, call(IotCmd.LV_IOT_LOGIN_BY_AUTH_CODE, "{\"code\":\"" + GOOD_CODE + "\",\"id\":\"u1\",\"country\":\"DE\"}").code);
        assertTrue(LoginBusiness.isLogin());

        // the answer is larger than an intent carries: it travels through AppCoreIml's cache
        StringBuilder big = new StringBuilder();
        while (big.length() < 60 * 1024) {
            big.append("0123456789");
        }
        Response home = call(IotCmd.LV_IOT_HTTP_REQUEST, "{\"url\":\"/living/home/query\",\"version\":\"1.1.0\",\"note\":\"" + big + "\"}");
        assertEquals(0, home.code);
        JSONObject data = new JSONObject(home.data);
        assertEquals("/living/home/query", data.getString("path"));
        assertEquals("1.1.0", data.getString("version"));
        assertEquals(big.toString(), data.getString("note"));

        // modifyAccount is sent with the signed-in identity and its pinned version
        data = new JSONObject(call(IotCmd.LV_IOT_CHANGE_USER_INFO, "{\"displayName\":\"Ann\"}").data);
        assertEquals("id-7", data.getString("identityId"));
        assertEquals("1.0.7", data.getString("version"));
        assertEquals("Ann", data.getString("displayName"));
    }

    @Test
    public void signedOutOnlySignInIsRunAndARefusedSignInTurnsTheModuleOff() throws Exception {
        Response list = call(IotCmd.LV_IOT_GET_DEVICE_LIST, "");
        assertEquals(0, list.code);
        assertEquals("{\"code\":0,\"data\":\"\"}", list.data);
        assertTrue(cloudRequests.isEmpty());

        // a refused auth code is answered like a success, and later requests no longer reach the cloud
        Response login = call(IotCmd.LV_IOT_LOGIN_BY_AUTH_CODE, "{\"code\":\"stale\",\"id\":\"u1\",\"country\":\"DE\"}");
        assertEquals(0, login.code);
        assertEquals("", login.data);
        assertFalse(LoginBusiness.isLogin());
        assertEquals(1, cloudRequests.size());
        assertEquals("{\"code\":0,\"data\":\"\"}", call(IotCmd.LV_IOT_LOGIN_BY_AUTH_CODE, "{\"code\":\"" + GOOD_CODE + "\"}").data);
        assertEquals(1, cloudRequests.size());
    }

    @Test
    public void failedRequestsComeBackWithTheirErrorCodes() throws Exception {
        call(IotCmd.LV_IOT_LOGIN_BY_AUTH_CODE, "{\"code\":\"" + GOOD_CODE + "\",\"id\":\"u1\",\"country\":\"DE\"}");

        Response empty = call(IotCmd.LV_IOT_HTTP_REQUEST, "");
        assertEquals(10002, empty.code);
        assertEquals("error_params_empty", empty.data);
        Response refused = call(IotCmd.LV_IOT_HTTP_REQUEST, "{\"url\":\"/uc/unbindAccountAndDev\",\"refuse\":1}");
        assertEquals(2064, refused.code);
        assertEquals("not allowed", new JSONObject(refused.data).getString("msg"));

        IoTAPIClientImpl.getInstance().setCloud(null);
        Response offline = call(IotCmd.LV_IOT_HTTP_REQUEST, "{\"url\":\"/living/home/query\"}");
        assertEquals(10004, offline.code);
        assertTrue(offline.data.startsWith("[exc]"));
    }

    @Test
    public void aPushedNotificationIsForwardedToTheAppAndOtherMessagesAreNot() throws Exception {
        ComponentName target = new ComponentName(app, "com.example.NotificationTarget");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(target, new IntentFilter(IotNotificationReceiver.NOTIFICATION_RECEIVER));

        push("{\"type\":\"2\",\"title\":\"message\",\"content\":\"skip\"}");
        push("{\"type\":\"1\",\"title\":\"Alarm\",\"content\":\"Motion at door\"}");

        Intent forwarded = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (forwarded == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (shadowOf(app)) {
                for (Intent intent : AppHost.sentBroadcasts()) {
                    if (IotNotificationReceiver.NOTIFICATION_RECEIVER.equals(intent.getAction())) {
                        assertEquals("Alarm", intent.getStringExtra(IotNotificationReceiver.NOTIFICATION_RECEIVER_TITLE));
                        if (target.equals(intent.getComponent())) {
                            forwarded = intent;
                        }
                    }
                }
            }
            Thread.sleep(10);
        }
        assertNotNull(forwarded);
        assertEquals("Motion at door", forwarded.getStringExtra(IotNotificationReceiver.NOTIFICATION_RECEIVER_CONTENT));
        // the app's receiver shows each forwarded push, all in one channel
        new MessageReceiver().onReceive(app, forwarded);
        new MessageReceiver().onReceive(app, forwarded);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().size() >= 2);
        assertEquals(1, notifications.getNotificationChannels().size());
    }

    private void push(String body) {
        app.sendBroadcast(new Intent(com.alibaba.sdk.android.push.MessageReceiver.ACTION_RECEIVE)
                .setComponent(new ComponentName(app, IotNotificationReceiver.class)).putExtra("body", body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the command and waits (bounded) for its local response after ResponseReceiver. */
    private Response call(int cmd, String json) throws Exception {
        int sure = ++sureCmd;
        AppCoreIml.getInstance().exec(cmd, json, sure);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : new ArrayList<>(responses)) {
                if (intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0) == sure) {
                    assertEquals(cmd, intent.getIntExtra(AppCoreIml.RESPONSE_REAL_CMD_KEY, 0));
                    return new Response(intent.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1),
                            intent.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY));
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no response to " + cmd);
    }

    private static final class Response {
        final int code;
        final String data;

        Response(int code, String data) {
            this.code = code;
            this.data = data;
        }
    }
}
