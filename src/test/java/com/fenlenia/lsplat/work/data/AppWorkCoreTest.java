/*
 * Drives AppWorkCore under Robolectric. Each test calls exec with a command number and JSON, then
 * hands the module's reply to a fresh ResponseReceiver through answer and drains the main looper.
 * It then checks the data cache, DBAction's login history and the command, code and data that the
 * ui receiver records from AppWorkCore.TO_UI_ACTION. setUp strips the manifest receivers for the
 * request and init actions before initialising AppCoreIml and AppWorkCore, so every answer comes
 * from the test. posted and postedData fill in step, so one index links a post's code to its data.
 */
package com.fenlenia.lsplat.work.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.iml.ResponseReceiver;
import com.xc.p2pVideo.StandInDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Commands go in through AppWorkCore.exec; the modules' answers come back as the response
 * broadcast that ResponseReceiver takes, and what reaches the screens is caught on
 * "to_ui_resp_action". No request module takes the requests here: the answers are handed in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWorkCoreTest {

    private Application app;
    /**
     * Each entry is {command, code} of one UI post, with 0 where the extra is missing; the same
     * index in postedData holds that post's data string.
     */
    private final List<int[]> posted = new ArrayList<>();
    private final List<String> postedData = new ArrayList<>();
    /**
     * Local broadcasts are delivered on the main looper, so nothing lands in posted until idle
     * drains it.
     */
    private final BroadcastReceiver ui = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            posted.add(new int[]{intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0),
                    intent.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, 0)});
            postedData.add(intent.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY));
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With every receiver for these two actions in this package removed, no module answers a
        // request by itself; a request stays unanswered until the test calls answer.
        for (String action : new String[]{"com.hs.app.base.lib.action.SEND_REQUEST", "com.hs.app.base.lib.action.SEND_INIT"}) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(app, info.activityInfo.name));
            }
        }
        AppCoreIml.getInstance().init(app, "");
        AppWorkCore.getInstance().init(app);
        // The singletons outlive a single test, so the cache is cleared to drop users and devices
        // that an earlier test left behind.
        AppWorkCore.getInstance().getDataCache().clear();
        LocalBroadcastManager.getInstance(app).registerReceiver(ui, new IntentFilter(AppWorkCore.TO_UI_ACTION));
        // Runs whatever init queued on the main looper before the test body starts.
        idle();
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(ui);
        // StandInDevice is used through static calls, so devices added by one test are cleared
        // here rather than left for the next.
        StandInDevice.clear();
    }

    private static void idle() {
        // Robolectric's main looper runs queued work only when idled; both local broadcasts and
        // main-thread posts wait for this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A module's answer: realCmd answered, sent for sureCmd. */
    private void answer(int realCmd, int sureCmd, int code, String data) {
        // The intent uses the raw extra keys and is handed to onReceive directly rather than
        // broadcast, and the idle that follows lets the resulting UI post be recorded before the
        // caller checks.
        Intent intent = new Intent("com.hs.app.base.lib.action.SEND_RESPONSE");
        intent.putExtra("app_resp_cmd_key", realCmd);
        intent.putExtra("app_resp_sure_cmd_key", sureCmd);
        intent.putExtra("app_resp_code_key", code);
        intent.putExtra("app_resp_ret_key", data);
        new ResponseReceiver().onReceive(app, intent);
        idle();
    }

    private boolean postedCmd(int cmd, int code) {
        // True if any recorded post, at any position, had this exact pair; a pair posted twice
        // counts the same as once.
        for (int[] item : posted) {
            if (item[0] == cmd && item[1] == code) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void accountLoginStoresUserAccountAndLoginRecord() throws Exception {
        // "save":1 asks for the password to be kept in the login record; the test further down
        // shows that save 0 stores an empty password.
        AppWorkCore.getInstance().exec(20001, "{\"user_name\":\"ann@example.com\",\"password\":\"pw5\",\"save\":1}");
        answer(20001, 20001, 0, "{\"code\":0,\"data\":{\"user_id\":\"u7\",\"user_name\":\"ann@example.com\","
                + "\"email_addr\":\"ann@example.com\",\"nick_name\":\"Ann\",\"ali_code\":\"ac\",\"ali_country\":\"DE\"}}");
        // the IoT platform's bind (30002, sent for 20001) has to come back before the login counts
        assertEquals("u7", AppWorkCore.accountUserId);
        // After the first answer only the static accountUserId is set; the cache and the UI post
        // wait for the bind answer.
        assertNull(AppWorkCore.getInstance().getDataCache().getUserInfo());
        assertFalse(postedCmd(20001, 0));

        // realCmd 30002 with sureCmd 20001 marks this answer as the bind sent on behalf of the
        // login, and it completes the login.
        answer(30002, 20001, 0, "");
        CoreDataCache cache = AppWorkCore.getInstance().getDataCache();
        assertTrue(postedCmd(20001, 0));
        assertEquals("u7", cache.getUserInfo().getUserId());
        assertEquals("Ann", cache.getUserInfo().getSubName());
        assertEquals("ann@example.com", cache.getAccount());
        assertTrue(cache.lastIsLogin());
        // getLatestLoginHistory lists the newest record first, so index 0 is the login just made.
        LoginRecord record = DBAction.getInstance().getLatestLoginHistory().get(0);
        assertEquals("account_login", record.getLoginType());
        assertEquals("ann@example.com", record.getAccount());
        assertEquals("pw5", record.getPassword());
        assertEquals("u7", record.getUserId());
    }

    @Test
    public void failedLoginIsPostedAndNothingIsKept() {
        AppWorkCore.getInstance().exec(20001, "{\"user_name\":\"ann@example.com\",\"password\":\"bad\",\"save\":1}");
        // The code is 4 in both the transport extra and the payload, and it reaches the UI
        // unchanged.
        answer(20001, 20001, 4, "{\"code\":4,\"msg\":\"wrong password\"}");
        assertTrue(postedCmd(20001, 4));
        assertNull(AppWorkCore.getInstance().getDataCache().getUserInfo());
        assertTrue(DBAction.getInstance().getLatestLoginHistory().isEmpty());
        // auto login without a saved password answers 400 at once
        AppWorkCore.getInstance().exec(20001, "");
        idle();
        // The failed login stored no record, so the auto login finds no password and posts 400
        // from its own queued work; idle is enough without an answer call.
        assertTrue(postedCmd(20001, 400));
    }

    @Test
    public void passwordIsKeptOnlyWhenAskedAndLogoutForgetsIt() throws Exception {
        // fcmUuid and fcmToken are static and would be seen by later tests, hence the reset to
        // null in finally.
        AppWorkCore.fcmUuid = "uuid";
        AppWorkCore.fcmToken = "token";
        try {
            login("{\"user_name\":\"bob@example.com\",\"password\":\"pw1\",\"save\":0}", "u1");
            assertEquals("", DBAction.getInstance().getLatestLoginHistory().get(0).getPassword());
            login("{\"user_name\":\"bob@example.com\",\"password\":\"pw2\",\"save\":1}", "u1");
            // one record per account, the latest
            List<LoginRecord> history = DBAction.getInstance().getLoginHistory(5);
            assertEquals(1, history.size());
            assertEquals("pw2", history.get(0).getPassword());

            AppWorkCore.getInstance().exec(100002, "delete password");
            idle();
            // The success post comes before the record changes, so this check only proves that the
            // command was taken.
            assertTrue(postedCmd(100002, 0));
            // the password is forgotten on a worker thread
            long end = System.currentTimeMillis() + 3000;
            // Polls for up to 3 s in 20 ms steps, because idle drains only the main looper and not
            // the worker thread.
            while (!DBAction.getInstance().getLatestLoginHistory().get(0).getPassword().isEmpty()
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("", DBAction.getInstance().getLatestLoginHistory().get(0).getPassword());
            // the IoT logout answer clears the data cache
            answer(30003, 30003, 0, "");
            assertNull(AppWorkCore.getInstance().getDataCache().getUserInfo());
            assertFalse(AppWorkCore.getInstance().getDataCache().lastIsLogin());
        } finally {
            AppWorkCore.fcmUuid = null;
            AppWorkCore.fcmToken = null;
        }
    }

    /**
     * The full login sequence: exec, the login answer carrying the given user id, then the bind
     * answer sent for 20001.
     */
    private void login(String params, String userId) {
        AppWorkCore.getInstance().exec(20001, params);
        answer(20001, 20001, 0, "{\"code\":0,\"data\":{\"user_id\":\"" + userId + "\",\"ali_code\":\"c\",\"ali_country\":\"DE\"}}");
        answer(30002, 20001, 0, "");
    }

    @Test
    public void deviceListAndGroupsFillTheDataCache() {
        // Of three groups, the third has no cate_id and is not kept; the other two are ordered by
        // order_num, so g1 (1) comes before g2 (2) despite the input order.
        answer(20010, 20010, 0, "{\"code\":0,\"data\":[{\"cate_id\":\"g2\",\"cate_name\":\"Yard\",\"order_num\":2},"
                + "{\"cate_id\":\"g1\",\"cate_name\":\"Home\",\"order_num\":1},{\"cate_name\":\"no id\"}]}");
        // NVR1 has two channels, and IPC1 has none.
        answer(20006, 20006, 0, "{\"code\":0,\"data\":[{\"device_id\":\"NVR1\",\"device_name\":\"nvr\",\"cate_id\":\"g1\","
                + "\"device_status\":\"1\",\"local_user\":\"admin\",\"local_pwd\":\"p\",\"channelList\":["
                + "{\"channel\":\"1\",\"channel_name\":\"Door\"},{\"channel\":\"2\",\"channel_name\":\"Gate\"}]},"
                + "{\"device_id\":\"IPC1\",\"device_name\":\"cam\",\"cate_id\":\"g2\",\"device_status\":\"0\"}]}");
        CoreDataCache cache = AppWorkCore.getInstance().getDataCache();

        List<DeviceGroup> groups = cache.getGroupList();
        assertEquals(2, groups.size());
        assertEquals("g1", groups.get(0).getGroupId());
        assertEquals("Yard", groups.get(1).getGroupName());

        // The list holds top-level devices only; the two channels sit under NVR1 as children.
        assertEquals(2, cache.getBtvDeviceList().size());
        DeviceItem nvr = cache.queryDeviceItemBySerialNumber("NVR1");
        assertEquals(DeviceItem.DEVICE_TYPE_NVR, nvr.getDeviceType());
        assertEquals("g1", nvr.groupId());
        assertEquals("1", nvr.queryDeviceAttr(DeviceItem.QUERY_ONLINE_STATUS_ATTR));
        assertEquals(2, nvr.getChildList().size());
        // A child's mark joins the serial and the channel with an underscore, e.g. NVR1 with
        // channel 2 gives "NVR1_2".
        DeviceItem gate = cache.queryDeviceByMark("NVR1_2");
        assertEquals("Gate", gate.deviceName());
        assertEquals(DeviceItem.DEVICE_TYPE_NVR_IPC, gate.getDeviceType());
        // A device without a channelList has a null child list rather than an empty one.
        assertNull(cache.queryDeviceItemBySerialNumber("IPC1").getChildList());
        assertTrue(postedCmd(20006, 0));
        assertTrue(postedCmd(20010, 0));

        // a failed reload empties the bound list
        answer(20006, 20006, 7, "");
        assertTrue(cache.getBtvDeviceList().isEmpty());
        assertTrue(postedCmd(20006, 7));
    }

    @Test
    public void configModelGetAndSetGoToTheDeviceAndAnswersAreParsed() throws Exception {
        // Registers IPC9 with the same login as the device entry below, so that config calls reach
        // a device that answers.
        StandInDevice.add("IPC9", "admin", "pw", 1);
        answer(20006, 20006, 0, "{\"code\":0,\"data\":[{\"device_id\":\"IPC9\",\"device_name\":\"cam\","
                + "\"local_user\":\"admin\",\"local_pwd\":\"pw\",\"device_status\":1}]}");
        DeviceItem camera = AppWorkCore.getInstance().getDataCache().queryDeviceItemBySerialNumber("IPC9");
        IDeviceConfig config = camera.getDeviceConfig();
        // Before any refresh the config reports 1 for this key; after it parses the device's
        // reply, it reports 6.
        assertEquals(1, config.isEnable(1073741825));

        // refresh sends a 100005 read whose reply is posted to the UI; lastData then fetches the
        // data of the latest successful post.
        config.refresh();
        idle();
        String got = lastData(100005);
        assertNotNull(got);
        // The test hands the posted JSON to parse, which fills the values queried next.
        config.parse(got);
        // two streams: main and sub
        assertEquals("3", config.querySubAttr(-2147483638, "1"));
        assertEquals(6, config.isEnable(1073741825));

        // setting sends a 100004 write, and its posted echo carries motDetOn true for the value
        // "1".
        config.setting(-2147483585, "1");
        idle();
        String set = lastData(100004);
        assertTrue(new JSONObject(set).getBoolean("motDetOn"));
        config.parse(set);
        assertEquals("1", config.querySubAttr(-2147483585, ""));
    }

    private String lastData(int cmd) {
        // Walks backwards so that the most recent successful post of cmd is returned; gives null
        // if no post of cmd has code 0.
        for (int i = posted.size() - 1; i >= 0; i--) {
            if (posted.get(i)[0] == cmd && posted.get(i)[1] == 0) {
                return postedData.get(i);
            }
        }
        return null;
    }

    @Test
    public void jsonValuesFillFieldsByNameAndType() {
        Holder holder = new Holder();
        // Each value is converted to its field's type: int 12 to "12", "34" to 34, int 5 to 5L,
        // "1" to true, while "x" cannot become a double.
        AppWorkCore.parseJsonValue(holder, new JSONObjectBuilder()
                .put("name", 12).put("count", "34").put("size", 5).put("on", "1").put("rate", "x").build());
        assertEquals("12", holder.name);
        assertEquals(34, holder.count);
        assertEquals(5L, holder.size);
        assertTrue(holder.on);
        // a value that does not fit leaves the field as it was
        assertEquals(7.5, holder.rate, 0);
    }

    /**
     * JSON keys are matched to these fields by name, and rate starts at 7.5 so the test can show
     * that an unconvertible value leaves a field unchanged.
     */
    static class Holder {
        String name;
        int count;
        long size;
        boolean on;
        double rate = 7.5;
    }

    static class JSONObjectBuilder {
        private final JSONObject object = new JSONObject();

        /**
         * JSONObject.put declares a checked JSONException, and swallowing it lets a whole chain of
         * puts sit in one expression.
         */
        JSONObjectBuilder put(String key, Object value) {
            try {
                object.put(key, value);
            } catch (Exception ignored) {
            }
            return this;
        }

        JSONObject build() {
            return object;
        }
    }
}
