/*
 * Signs in, binds SN0001 as "Cam", and uses DeviceGroupViewModel to create and rename groups.
 * DeviceListViewModel then moves and renames the device and reloads the groups and devices.
 * Reloads go through next, so each assertion sees what the server sends back after the change, not
 * local state. The second test skips signing in to see what a failed request publishes.
 */
package com.fenlenia.lsplat.live.device;

import static com.fenlenia.lsplat.live.OwnSession.next;
import static com.fenlenia.lsplat.live.OwnSession.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device list and group screens' view models against the cloud server stand-in: a device
 * bound by its serial number is listed, put in a group and renamed, and the groups are created
 * and renamed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListViewModelTest {

    private OwnSession session;

    @Before
    public void setUp() throws Exception {
        session = OwnSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void devicesAreListedGroupedAndRenamed() throws Exception {
        session.signIn();
        DeviceItem cam = OwnSession.bindDevice("SN0001", "Cam");
        DeviceGroupViewModel groups = viewModel(DeviceGroupViewModel.class);
        DeviceListViewModel devices = viewModel(DeviceListViewModel.class);
        assertEquals(true, next(groups.getCreateGroupLiveData(), () -> groups.createGroup("Home")));
        // The account's two built-in groups come first.
        DeviceGroup group = next(devices.getGroupLiveData(), devices::getGroup).get(2);
        assertEquals("Home", group.getGroupName());
        assertEquals(true, next(groups.getEditGroupLiveData(), () -> groups.editGroup("Office", group.getGroupId())));
        // The group list is fetched again, so the rename is checked as the server now returns it.
        assertEquals("Office", next(devices.getGroupLiveData(), devices::getGroup).get(2).getGroupName());

        assertEquals("Cam", cam.deviceName());
        // group was read before the rename, and its id still selects the renamed group.
        assertEquals(true, next(devices.getChangeDeviceGroupLiveData(), () -> devices.changedDeviceGroup(cam, group.getGroupId())));
        assertEquals(true, next(devices.getChangeDeviceNameLiveData(), () -> devices.changedDeviceName(cam, "Door")));
        // changedDeviceName updates the DeviceItem passed to it, so cam shows the new name without
        // a reload.
        assertEquals("Door", cam.deviceName());

        // Only one device is bound, so it is first in the reloaded list; its name and group must
        // match what was sent.
        DeviceItem reloaded = next(devices.getBtvDeviceListLiveData(), devices::getAllDevice).get(0);
        assertEquals("Door", reloaded.deviceName());
        assertEquals(group.getGroupId(), reloaded.groupId());
        assertEquals(1, devices.queryGroupDevice(group.getGroupId()).size());

        // a second rename sent before the first is answered
        List<Boolean> answers = new ArrayList<>();
        devices.getChangeDeviceNameLiveData().observeForever(answers::add);
        // observeForever hands over the value already held (true from the rename above) at once;
        // clearing drops it, so only the two new answers are counted.
        answers.clear();
        devices.changedDeviceName(cam, "Gate");
        devices.changedDeviceName(cam, "Porch");
        AppHost.settleUntil(() -> answers.size() == 2, 10000);
        // Both overlapping renames must be answered, each with true, and neither answer may be
        // lost.
        assertEquals("[true, true]", answers.toString());
    }

    @Test
    public void aFailedListRequestPublishesNoList() throws Exception {
        DeviceListViewModel devices = viewModel(DeviceListViewModel.class);
        // Without signing in, both requests fail, and each LiveData is set to null rather than to
        // a list.
        assertNull(next(devices.getGroupLiveData(), devices::getGroup));
        assertNull(next(devices.getBtvDeviceListLiveData(), devices::getAllDevice));
    }
}
