/*
 * Tests AppCoreIml's three paths. exec broadcasts a request to the manifest receivers.
 * ResponseReceiver routes each response either to a data intercept that claims its command or to a
 * local broadcast on RESPONSE_DATA_ACTION. post runs a task on a thread chosen by mode.
 */
package com.talroria.appbaselib.iml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppCoreImlTest {

    /**
     * The action of the request broadcasts that exec sends to each receiver.
     */
    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppCoreIml.getInstance().init(app, "key");
    }

    @Test
    public void execSendsTheRequestToEachManifestReceiver() {
        // A command no module answers, so the receivers only get it.
        AppCoreIml.getInstance().exec(12345, "{\"a\":1}", 99);

        List<String> reached = new ArrayList<>();
        // Robolectric records every broadcast sent; each request names a receiver class through
        // its component, which is what the check collects.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (REQUEST_ACTION.equals(sent.getAction())) {
                reached.add(sent.getComponent().getClassName());
                assertEquals(12345, sent.getIntExtra("app_resp_cmd_key", 0));
                assertEquals("{\"a\":1}", sent.getStringExtra("app_resp_json_key"));
                assertEquals(99, sent.getIntExtra("app_resp2_cmd_key", 0));
            }
        }
        assertTrue(reached.contains("com.fenlenia.lsplat.own.OwnReceiver"));
    }

    @Test
    public void responseGoesToTheClaimingInterceptElseToALocalBroadcast() {
        List<Intent> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter(AppCoreIml.RESPONSE_DATA_ACTION));

        // The response carries only this key, and the intercept receives the JSON stored under it
        // in its place.
        AppCoreIml.putData("app_resp_ret_key_1", "{\"big\":true}");
        // The claimed command goes to TestDataIntercept with no local broadcast, which is why
        // local ends with a single entry.
        new ResponseReceiver().onReceive(app, response(TestDataIntercept.CLAIMED_CMD, 5, 0, "app_resp_ret_key_1"));
        new ResponseReceiver().onReceive(app, response(42, 7, 3, "plain"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"big\":true}", TestDataIntercept.lastResponse);
        assertEquals(1, local.size());
        Intent intent = local.get(0);
        // The local broadcast carries the sure command 7 under RESPONSE_CMD_KEY and the answered
        // command 42 under RESPONSE_REAL_CMD_KEY.
        assertEquals(7, intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0));
        assertEquals(42, intent.getIntExtra(AppCoreIml.RESPONSE_REAL_CMD_KEY, 0));
        assertEquals(3, intent.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1));
        assertEquals("plain", intent.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY));
    }

    private static Intent response(int cmd, int sureCmd, int code, String result) {
        return new Intent("com.hs.app.base.lib.action.SEND_RESPONSE")
                .putExtra("app_resp_cmd_key", cmd)
                .putExtra("app_resp_sure_cmd_key", sureCmd)
                .putExtra("app_resp_code_key", code)
                .putExtra("app_resp_ret_key", result);
    }

    @Test
    public void postRunsOnTheThreadOfEachModeAndClampsOthers() throws Exception {
        Thread test = Thread.currentThread();
        Thread[] ran = new Thread[6];
        // The latch needs three countdowns out of the six tasks. The asserts expect modes 1, 2 and
        // 0 off the test thread, 3 on the main looper's thread, and 4 and the out-of-range 9 on
        // the test thread itself.
        CountDownLatch background = new CountDownLatch(3);
        int[] modes = {1, 2, 3, 4, 0, 9};
        for (int i = 0; i < modes.length; i++) {
            final int index = i;
            AppCoreIml.getInstance().post(() -> {
                ran[index] = Thread.currentThread();
                background.countDown();
            }, modes[i]);
        }
        assertTrue(background.await(5, TimeUnit.SECONDS));
        assertNotEquals(test, ran[0]);
        assertNotEquals(test, ran[1]);
        assertEquals(Looper.getMainLooper().getThread(), ran[2]);
        assertEquals(test, ran[3]);
        assertNotEquals(test, ran[4]);
        assertEquals(test, ran[5]);
    }
}
