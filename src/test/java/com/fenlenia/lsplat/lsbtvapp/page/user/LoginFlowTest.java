/*
 * Signs in through LoginActivity with an account created beforehand on the cloud server that
 * AppHost starts. It then checks that MainActivity follows, that the data cache reports a login,
 * and that HomeActionViewModel action 4 shows HomeDeviceManagerFragment. setUp sends two
 * AppCoreIml commands to that server. The first carries only the username, after which setUp polls
 * for the code the server mailed. The second carries the username, the MD5 of the password, that
 * code and a country. tearDown closes activities before it stops the server.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeDeviceManagerFragment;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.ownserver.OwnServer;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private static final String EMAIL = "kim@example.com";
    private static final String PASSWORD = "secret12";
    private OwnServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startCloud();
        // Set before any command below is executed, so their broadcasts are already delivered
        // under this rule.
        AppHost.deliverExplicitBroadcastsToTheirReceiverOnly();
        AppCoreIml.getInstance().exec(20015, new JSONObject().put("username", EMAIL).toString());
        // At most 100 rounds of 100 ms, about ten seconds. If no code arrives in that time, the
        // next command sends a null code.
        for (int i = 0; i < 100 && server.mailedCode(EMAIL) == null; i++) {
            AppHost.settle(100);
        }
        // The account is stored with the MD5 of the password, while the login form below is given
        // the plain PASSWORD.
        AppCoreIml.getInstance().exec(20014, new JSONObject().put("username", EMAIL)
                .put("password", MD5Util.getMD5Encoding(PASSWORD)).put("code", server.mailedCode(EMAIL))
                .put("country", "1").toString());
        AppHost.settle(1000);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.closeActivities();
        server.stop();
    }

    @Test
    public void signingInOpensTheMainScreenWithItsDeviceTab() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        // Gives the login request time to reach the server and the login screen time to start the
        // next activity.
        AppHost.settle(3000);

        // launchStarted gives the activity that the login screen started, which must be
        // MainActivity.
        Activity main = AppHost.launchStarted(login);
        assertTrue(main instanceof MainActivity);
        assertTrue(AppWorkCore.getInstance().getDataCache().isLogin());
        ViewModelProviders.of((FragmentActivity) main).get(HomeActionViewModel.class).action(4);
        AppHost.settle(500);
        assertEquals(HomeDeviceManagerFragment.class,
                ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fg_content).getClass());
    }
}
