/*
 * Tests the login flow and the home user-info view model against a local server session. Each test
 * gets its own OwnSession from setUp, and tearDown stops it. A test signs in through the session,
 * gets view models through viewModel, and checks the value that next returns for a LiveData after
 * the given call. The last two tests look at what the account login does next: the IoT sign-in it
 * starts, and the run log that is uploaded and then read back from the stored URL.
 */
package com.fenlenia.lsplat.live.login;

import static com.fenlenia.lsplat.live.OwnSession.EMAIL;
import static com.fenlenia.lsplat.live.OwnSession.PASSWORD;
import static com.fenlenia.lsplat.live.OwnSession.next;
import static com.fenlenia.lsplat.live.OwnSession.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.live.LoginStatusLiveData;
import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.work.LogUpload;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login screen's view model against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    /**
     * Replaced before each test and stopped after it, so each test runs against a server of its
     * own.
     */
    private OwnSession session;

    @Before
    public void setUp() throws Exception {
        session = OwnSession.start();
    }

    @After
    public void tearDown() {
        // Runs in @After, so the server is stopped even when an assertion fails.
        session.stop();
    }

    @Test
    public void loginReportsTheSignedInUser() throws Exception {
        // Signing in first gives the user-info calls an account to report on.
        session.signIn();
        HomeUserInfoViewModel user = viewModel(HomeUserInfoViewModel.class);
        UserInfo info = next(user.getUserInfoLiveData(), user::getLatestUserInfo);
        // The account's user name and its email are both expected to equal EMAIL.
        assertEquals(EMAIL, info.getUserName());
        assertEquals(EMAIL, info.getEmail());
        // requestUserInfo is a second path that asks again, and it must yield the same email as
        // the cached answer.
        assertEquals(EMAIL, next(user.getUserInfoLiveData(), user::requestUserInfo).getEmail());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsNoLogin() throws Exception {
        session.signIn();
        LoginViewModel login = viewModel(LoginViewModel.class);
        // A password with an extra character is refused through the login-result LiveData, which
        // carries false.
        assertEquals(false, next(login.getLoginResult(), () -> login.login(EMAIL, PASSWORD + "x", true, true)));
        // An empty password is refused by login's own return value, so no LiveData value is
        // awaited.
        assertFalse(login.login(EMAIL, "", true, true));
    }

    @Test
    public void theLogOfTheRunIsUploadedAndStored() throws Exception {
        // the host keeps the app's statics from earlier tests but gives each test its own files:
        // the log is begun here as a new process begins it
        LogUpload.getInstance().toUpload();
        LogUpload.getInstance().start(RuntimeEnvironment.getApplication());
        session.signIn();
        // A one-element array lets the anonymous receiver hand back a value, because captured
        // locals must be effectively final.
        final String[] answer = new String[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the response whose command extra is 111111 is kept; other responses on the
                // same action leave answer untouched.
                if (intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0) == 111111) {
                    answer[0] = intent.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY);
                }
            }
        }, new IntentFilter(AppCoreIml.RESPONSE_DATA_ACTION));
        ((LoginStatusLiveData) viewModel(LoginViewModel.class).getLoginResult()).uploadLogData();
        // the upload waits 10 s for the last lines
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            // Each round delivers posted broadcasts on the main looper; 200 rounds of 100 ms give
            // about 20 s, twice the upload's 10 s wait.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The response is JSON, and its "data" field holds the URL where the uploaded log was
        // stored.
        String stored = new JSONObject(answer[0]).getString("data");
        try (InputStream in = new URL(stored).openStream()) {
            // The "\\A" delimiter makes the whole stream a single token, so the entire log is
            // read.
            String log = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // the IoT sign-in after the account login, as the API client logs it and as the
            // app's request tracker writes it, with the client's refusal
            assertTrue(log, log.contains("IoTAPIClient:request /account/authCodeLogin"));
            assertTrue(log, log.contains("/account/authCodeLogin:{authCode="));
            assertTrue(log, log.contains("IoT cloud not available"));
        }
    }

    @Test
    public void theAccountLoginSignsInToTheIotCloudThroughItsApiClient() throws Exception {
        // A copy-on-write list because the cloud callback adds from a background thread while the
        // test thread reads.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Every IoT request is recorded and then refused with an IOException, so no request leaves
        // the host.
        IoTAPIClientImpl.getInstance().setCloud(request -> {
            asked.add(request.getPath());
            throw new IOException("IoT cloud not available");
        });
        try {
            session.signIn();
            // Polls for up to 100 rounds of 20 ms, about 2 s, and stops as soon as one request is
            // seen.
            for (int i = 0; i < 100 && asked.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Exactly one request is expected, and it is the auth-code login.
            assertEquals("[/account/authCodeLogin]", asked.toString());
        } finally {
            // Cleared in finally because statics outlive the test, and later tests would otherwise
            // meet the refusing cloud.
            IoTAPIClientImpl.getInstance().setCloud(null);
        }
    }
}
