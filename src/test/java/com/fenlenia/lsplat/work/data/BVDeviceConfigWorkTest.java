/*
 * Sends a setting write (100004) and a read (100005) for CAM1 through AppWorkCore and waits for
 * each reply on AppWorkCore.TO_UI_ACTION. Replies can arrive off the test thread, so responses is
 * a CopyOnWriteArrayList and await polls it while draining the main looper. Each await removes the
 * intent it returns, so a later wait on the same command sees only newer replies.
 */
package com.fenlenia.lsplat.work.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.xc.p2pVideo.StandInDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Device settings of a P2P device sent (100004) and read (100005) through AppWorkCore, answered by
 * a stand-in device and posted back to the screens on "to_ui_resp_action".
 */
@RunWith(RobolectricTestRunner.class)
public class BVDeviceConfigWorkTest {
    private final List<Intent> responses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        HsPlayerControl.getInstance().init(app);
        AppWorkCore.getInstance().init(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                responses.add(intent);
            }
        }, new IntentFilter(AppWorkCore.TO_UI_ACTION));
        // The user and password given here match dev_username and dev_passwd in request; changing
        // only the password gives 402 in the test below.
        StandInDevice.add("CAM1", "admin", "secret", 2);
    }

    @After
    public void tearDown() {
        StandInDevice.clear();
        // Drops the native session for CAM1 together with the registered device, so the next test
        // starts without either.
        NativeMediaPlayer.JniDeleteDevSession("CAM1");
    }

    @Test
    public void settingSentIsReadBackChanged() throws Exception {
        // Writes brightness 70 to channel 1.
        AppWorkCore.getInstance().exec(100004, request("cmd_set_param").put("channel", 1).put("brightness", 70).toString());
        Intent set = await(100004);
        assertEquals(0, set.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1));

        AppWorkCore.getInstance().exec(100005, request("cmd_get_param").put("channel_id", 1).toString());
        Intent get = await(100005);
        assertEquals(0, get.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1));
        // Reading channel 1 back returns the 70 written above.
        assertEquals(70, new JSONObject(get.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY)).getInt("brightness"));

        // Without channel_id the read addresses another channel, which holds no brightness, so the
        // key comes back null.
        AppWorkCore.getInstance().exec(100005, request("cmd_get_param").toString());
        Intent otherChannel = await(100005);
        assertTrue(new JSONObject(otherChannel.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY)).isNull("brightness"));
    }

    @Test
    public void wrongLoginIsPostedWithItsCode() throws Exception {
        JSONObject request = request("cmd_get_param").put("dev_passwd", "guess");
        AppWorkCore.getInstance().exec(100005, request.toString());
        assertEquals(402, await(100005).getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1));
    }

    @Test
    public void payloadCodeDisagreeingWithTransportDecidesBySize() throws Exception {
        // the device stores and echoes a responseCode setting: transport 0, payload 3, one key
        AppWorkCore.getInstance().exec(100004, request("cmd_set_param").put("responseCode", 3).toString());
        // Transport 0 and payload 3 disagree, and with a one-key payload the reply is posted with
        // code -1.
        assertEquals(-1, await(100004).getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, 0));
    }

    private static JSONObject request(String cmd) throws Exception {
        // Base request naming the command, the target device and the login that matches setUp.
        return new JSONObject().put("cmd", cmd).put("device_id", "CAM1")
                .put("dev_username", "admin").put("dev_passwd", "secret");
    }

    private Intent await(int cmd) throws InterruptedException {
        // Polls every 10 ms for up to 5 s, idling the main looper each round so queued local
        // broadcasts get delivered. Removing inside the loop is allowed because a
        // CopyOnWriteArrayList iterator works on a snapshot. On timeout it throws an
        // AssertionError naming the command.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : responses) {
                if (intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0) == cmd) {
                    responses.remove(intent);
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no response to " + cmd);
    }
}
