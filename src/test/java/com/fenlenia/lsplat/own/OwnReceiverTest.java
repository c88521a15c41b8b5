/*
 * Starts an OwnServer, points HttpAPI's base URL at it through a system property, leaves
 * OwnReceiver as the only receiver of the request action and initialises AppCoreIml. The tests
 * then run account, group, device and session flows as pairs of command and response. call sends
 * each command with its own sure number and scans the sent broadcasts for the matching response,
 * so each step has its reply before the next starts. tearDown stops the server, clears the base
 * URL property and drops the stored cookie.
 */
package com.fenlenia.lsplat.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Base64;

import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.ownserver.OwnServer;
import com.talroria.appbaselib.iml.AppCoreIml;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Commands go through AppCoreIml.exec to OwnReceiver, on to the server stand-in, and come back as
 * the response broadcast that Own.postResponse sends.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnReceiverTest {

    private static final String EMAIL = "ann@example.com";
    /**
     * Used as the password both when registering and when logging in, so only this exact string
     * logs in.
     */
    private static final String PWD = "0cc175b9c0f1b6a831c399e269772661";
    private OwnServer server;
    private Application app;
    /**
     * Counter behind the sure number that call stamps on each command, so no two requests in a
     * test share a number.
     */
    private int sureCmd = 70000;

    @Before
    public void setUp() throws Exception {
        // The port is read back from the server below instead of being fixed.
        server = OwnServer.start(0);
        // Sends HTTP requests to the local server on the loopback address; tearDown clears this
        // property again.
        System.setProperty(HttpAPI.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.port() + "/");
        app = RuntimeEnvironment.getApplication();
        // Only own's receiver takes the requests here: Robolectric hands an explicit broadcast to
        // any receiver of its action, so each other receiver's copy would reach OwnReceiver again.
        Intent request = new Intent("com.hs.app.base.lib.action.SEND_REQUEST").setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(request, 0)) {
            if (!OwnReceiver.class.getName().equals(info.activityInfo.name)) {
                shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(app, info.activityInfo.name));
            }
        }
        String key = "{\"btv\":{\"head\":[{\"pId\":\"test\"}]}}";
        // The key is passed Base64-encoded with no line breaks.
        AppCoreIml.getInstance().init(app, Base64.encodeToString(key.getBytes(), Base64.NO_WRAP));
        // Runs whatever init posted to the main looper before the first command is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HttpAPI.BASE_URL_PROPERTY);
        HttpHelper.getInstance().clearCookie();
    }

    @Test
    public void registerWithTheMailedCodeThenLogin() throws Exception {
        // Registering with a made-up code before any code has been mailed must fail, with code 5.
        assertEquals(5, call(OwnCmd.REQUEST_REGISTER, register("000000")).getInt("code"));
        assertEquals(0, call(OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE, "{\"username\":\"" + EMAIL + "\"}").getInt("code"));
        // The code the server holds after the send request is the one registration accepts.
        assertEquals(0, call(OwnCmd.REQUEST_REGISTER, register(server.mailedCode(EMAIL))).getInt("code"));

        // A wrong password fails with code 4, and without a login the user info request gets 15.
        assertEquals(4, call(OwnCmd.LOGIN_WEB, login("wrong")).getInt("code"));
        assertEquals(15, call(OwnCmd.REQUEST_USER_INFO, "").getInt("code"));
        JSONObject login = call(OwnCmd.LOGIN_WEB, login(PWD));
        assertEquals(0, login.getInt("code"));
        assertEquals(EMAIL, login.getJSONObject("data").getString("user_name"));
        // After login, user info succeeds and names the same account.
        assertEquals(EMAIL, call(OwnCmd.REQUEST_USER_INFO, "").getJSONObject("data").getString("email_addr"));
    }

    @Test
    public void groupIsCreatedAndRenamedAndADeviceBoundBySnIsListed() throws Exception {
        signIn();
        // The new group's id from the create reply is reused both to rename the group and to bind
        // the device into it.
        String id = call(OwnCmd.REQUEST_CREATE_GROUP, "{\"cate_name\":\"Home\"}").getJSONObject("data").getString("cate_id");
        assertEquals(0, call(OwnCmd.REQUEST_CHANGE_GROUP_NAME, "{\"cate_id\":\"" + id + "\",\"cate_name\":\"Office\"}").getInt("code"));
        JSONArray groups = call(OwnCmd.REQUEST_GROUP_LIST, "").getJSONArray("data");
        // Three groups are listed, and the created one comes last at index 2.
        assertEquals(3, groups.length());
        assertEquals("Office", groups.getJSONObject(2).getString("cate_name"));

        assertEquals(0, call(OwnCmd.REQUEST_BIND_DEVICE, "{\"device_id\":\"SN0001\",\"device_name\":\"Door\","
                + "\"local_user\":\"admin\",\"local_pwd\":\"\",\"cate_id\":\"" + id + "\"}").getInt("code"));
        JSONArray devices = call(OwnCmd.REQUEST_ALL_DEVICE_LIST, "{\"need_decrypt\":0}").getJSONArray("data");
        assertEquals(1, devices.length());
        assertEquals("SN0001", devices.getJSONObject(0).getString("device_id"));
        assertEquals("Door", devices.getJSONObject(0).getString("device_name"));
        // The device is listed under the group it was bound into.
        assertEquals(id, devices.getJSONObject(0).getString("cate_id"));
    }

    @Test
    public void anExpiredSessionClearsTheCookie() throws Exception {
        signIn();
        // The cookie is kept in the own_http preferences, and sign-in must have saved an
        // OWNSESSION cookie there.
        String cookies = app.getSharedPreferences("own_http", Context.MODE_PRIVATE).getString(LocalKey.COOKIE_KEY, "");
        assertTrue(cookies.contains("OWNSESSION"));
        // a password reset ends the sessions of the account
        String session = call(OwnCmd.REQUEST_SEND_RESET_EMAIL_CODE, "{\"username\":\"" + EMAIL + "\"}")
                .getJSONObject("data").getString("session_id");
        // The reset uses the mailed code and the session id from the send reply, and sets the same
        // PWD again.
        assertEquals(0, call(OwnCmd.REQUEST_RESET_PASSWORD, "{\"user_name\":\"" + EMAIL + "\",\"password\":\"" + PWD
                + "\",\"code\":\"" + server.mailedCode(EMAIL) + "\",\"session_id\":\"" + session + "\"}").getInt("code"));

        // The old cookie is now refused with 15, and that reply removes the stored cookie key
        // entirely.
        assertEquals(15, call(OwnCmd.REQUEST_GROUP_LIST, "").getInt("code"));
        assertFalse(app.getSharedPreferences("own_http", Context.MODE_PRIVATE).contains(LocalKey.COOKIE_KEY));
    }

    /**
     * Registers with the mailed code and logs in. Only the login result is checked.
     */
    private void signIn() throws Exception {
        call(OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE, "{\"username\":\"" + EMAIL + "\"}");
        call(OwnCmd.REQUEST_REGISTER, register(server.mailedCode(EMAIL)));
        assertEquals(0, call(OwnCmd.LOGIN_WEB, login(PWD)).getInt("code"));
    }

    private static String register(String code) {
        return "{\"username\":\"" + EMAIL + "\",\"password\":\"" + PWD + "\",\"code\":\"" + code + "\",\"country\":\"US\"}";
    }

    private static String login(String password) {
        return "{\"user_name\":\"" + EMAIL + "\",\"password\":\"" + password + "\",\"save\":1}";
    }

    /**
     * Sends the command and waits (bounded) for its response broadcast; returns the response json
     * with the broadcast's code in "code".
     */
    private JSONObject call(int cmd, String json) throws Exception {
        // Pre-increment gives every call a new sure number, so a late response to an earlier call
        // with the same cmd is never taken.
        int sure = ++sureCmd;
        AppCoreIml.getInstance().exec(cmd, json, sure);
        // Ten seconds on the wall clock. Each pass idles the main looper so posted work can run
        // and send its response.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Every pass rescans all sent broadcasts and matches them by action and sure number.
            for (Intent intent : AppHost.sentBroadcasts()) {
                if ("com.hs.app.base.lib.action.SEND_RESPONSE".equals(intent.getAction())
                        && intent.getIntExtra("app_resp_sure_cmd_key", 0) == sure) {
                    assertEquals(cmd, intent.getIntExtra("app_resp_cmd_key", 0));
                    String ret = intent.getStringExtra("app_resp_ret_key");
                    // A reply that is not a JSON object becomes an empty object, so "code" can
                    // still be added to it.
                    JSONObject response = ret.startsWith("{") ? new JSONObject(ret) : new JSONObject();
                    // The broadcast's code extra overwrites any code field in the reply body, or
                    // is -1 when the extra is absent.
                    return response.put("code", intent.getIntExtra("app_resp_code_key", -1));
                }
            }
            Thread.sleep(10);
        }
        fail("no response to " + cmd);
        return null;
    }
}
