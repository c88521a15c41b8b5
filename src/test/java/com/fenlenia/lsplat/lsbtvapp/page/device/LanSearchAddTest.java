package com.fenlenia.lsplat.lsbtvapp.page.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.xc.p2pVideo.StandInDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LAN search lists the devices that answer on the network, and one of them is added to the
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSearchAddTest {

    private OwnSession session;

    @After
    public void tearDown() throws Exception {
        AppHost.closeActivities();
        session.stop();
        StandInDevice.clear();
    }

    @Test
    public void aDeviceFoundOnTheLanIsAdded() throws Exception {
        session = OwnSession.start().signIn();
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The user and password given here are the ones typed on the add page below.
        StandInDevice.add("NVR0009", "admin", "pw9", 4).setLanAddress("127.0.0.1", 34567);
        Activity search = Robolectric.buildActivity(SearchLocalDeviceActivity.class).setup().get();
        RecyclerView found = search.findViewById(R.id.recyclerView);
        // The search result arrives at no fixed time, so the test waits for a condition instead of
        // a set delay.
        AppHost.settleUntil(() -> found.getChildCount() > 0);
        found.getChildAt(0).findViewById(R.id.item_child).performClick();

        Activity add = AppHost.launchStarted(search);
        AppHost.settle(1000);
        ((EditText) add.findViewById(R.id.device_name)).setText("Hall");
        ((EditText) add.findViewById(R.id.device_username)).setText("admin");
        ((EditText) add.findViewById(R.id.device_password)).setText("pw9");
        add.findViewById(R.id.device_add).performClick();
        AppHost.settle(1500);

        // The add page finishing shows the device was accepted.
        assertTrue(add.isFinishing());
        DeviceListViewModel devices = OwnSession.viewModel(DeviceListViewModel.class);
        List<String> bound = new ArrayList<>();
        for (DeviceItem item : OwnSession.next(devices.getBtvDeviceListLiveData(), devices::getAllDevice)) {
            bound.add(item.getSerialNumber() + " " + item.deviceName());
        }
        // Only this one device was bound, so the list's string form is a single serial-and-name
        // entry.
        assertEquals("[NVR0009 Hall]", bound.toString());
    }
}
