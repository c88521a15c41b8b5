package com.fenlenia.lsplat.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.ownserver.OwnServer;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * For tests of the view models: the cloud server stand-in with the app (SoApplication) pointed at
 * it, an account registered and signed in through the view models, and bounded waits for the next
 * value of a LiveData.
 */
public final class OwnSession {

    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret-1";

    public final OwnServer server;

    private OwnSession(OwnServer server) {
        this.server = server;
    }

    public static OwnSession start() throws Exception {
        OwnServer server = AppHost.startCloud();
        AppHost.deliverExplicitBroadcastsToTheirReceiverOnly();
        return new OwnSession(server);
    }

    public void stop() {
        server.stop();
        System.clearProperty("own.base.url");
    }

    /** A view model as the screens get it. */
    public static <T extends ViewModel> T viewModel(Class<T> type) {
        return new ViewModelProvider(new ViewModelStore(), CustomViewModelFactory.getInstance()).get(type);
    }

    /** Registers EMAIL with the code the server mailed, then logs in; both must succeed. */
    public OwnSession signIn() throws Exception {
        return signIn(EMAIL);
    }

    /** Registers email (with PASSWORD) with the code the server mailed, then logs it in. */
    public OwnSession signIn(String email) throws Exception {
        SomeCheckSingResultViewModel account = viewModel(SomeCheckSingResultViewModel.class);
        assertEquals(true, next(account.getLiveData(), () -> account.sendRegisterCode(email)));
        assertEquals(true, next(account.getLiveData(),
                () -> account.register(email, PASSWORD, server.mailedCode(email), "US")));
        return logIn(email);
    }

    /** Logs the signed-in account out as the user page does, then logs email in. */
    public OwnSession logIn(String email) throws Exception {
        LoginViewModel login = viewModel(LoginViewModel.class);
        if (Boolean.TRUE.equals(login.getLoginResult().getValue())) {
            assertEquals(false, next(login.getLoginResult(), () -> AppWorkCore.getInstance().exec(100002, "")));
        }
        assertEquals(true, next(login.getLoginResult(), () -> login.login(email, PASSWORD, true, true)));
        return this;
    }

    /** What a device sends the server on its own (e.g. "device/report-alarm"); gives the answer. */
    public JSONObject device(String path, JSONObject param) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /**
     * Binds the device with this serial number (no password) into the default group, as the add
     * screen does, and gives it as the device list shows it.
     */
    public static DeviceItem bindDevice(String sn, String name) throws Exception {
        DeviceBindViewModel bind = viewModel(DeviceBindViewModel.class);
        assertEquals(true, next(bind.getBindStatusLiveData(), () -> bind.bindDevice(sn, name, "admin", "", "", "0")));
        DeviceListViewModel devices = viewModel(DeviceListViewModel.class);
        for (DeviceItem item : next(devices.getBtvDeviceListLiveData(), devices::getAllDevice)) {
            if (sn.equals(item.getSerialNumber())) {
                return item;
            }
        }
        throw new AssertionError(sn + " is not listed");
    }

    /**
     * Runs action with data observed and gives the first value set after it (10 s at most).
     */
    public static <T> T next(LiveData<T> data, Runnable action) throws InterruptedException {
        final List<T> values = new ArrayList<>();
        Observer<T> observer = values::add;
        data.observeForever(observer);
        try {
            values.clear();
            action.run();
            long end = System.currentTimeMillis() + 10000;
            while (values.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no value within 10 s", !values.isEmpty());
            return values.get(0);
        } finally {
            data.removeObserver(observer);
        }
    }
}
