/*
 * Adds two devices to the device library and runs SearchLocalViewModel's search over the local
 * network. Only the device given a LAN address is expected in the result, with the address, port
 * and channel count it was added with.
 */
package com.fenlenia.lsplat.live.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.fenlenia.lsplat.hsplayer.Await;
import com.fenlenia.lsplat.work.data.model.LocalDevice;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.xc.p2pVideo.StandInDevice;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A search of the local network lists the devices of the stand-in device library that answer on
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalViewModelTest {

    @After
    public void tearDown() {
        // Clears the added devices so a later test does not find them.
        StandInDevice.clear();
    }

    @Test
    public void searchListsTheDevicesOnTheLan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppCoreIml is set up with a Base64 JSON config holding an empty btv object before the
        // view model is created.
        AppCoreIml.getInstance().init(app, Base64.encodeToString("{\"btv\":{}}".getBytes(), Base64.NO_WRAP));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        StandInDevice.add("NVR7", "admin", "secret", 8).setLanAddress("127.0.0.1", 34567);
        StandInDevice.add("CAM8", "admin", "secret", 1);

        SearchLocalViewModel viewModel = new SearchLocalViewModel();
        viewModel.search();
        // The search result is published later, so the test waits until the LiveData holds a list.
        Await.until(() -> viewModel.getSearchResultLiveData().getValue() != null);
        List<LocalDevice> found = viewModel.getSearchResultLiveData().getValue();
        assertEquals(1, found.size());
        assertEquals("NVR7", found.get(0).getDeviceId());
        assertEquals("127.0.0.1", found.get(0).getDeviceIp());
        assertEquals(34567, found.get(0).getDevicePort());
        assertEquals(8, found.get(0).getDevChannelNum());
    }
}
