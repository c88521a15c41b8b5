/*
 * A device bound as "Door" reports two alarms straight to the server's device endpoint. The view
 * model must then list them under the device's bound name and delete one. Listing and deleting go
 * through next and read the first value each LiveData publishes. The last request uses the
 * screen's unfiltered first page to check that only one message is left.
 */
package com.fenlenia.lsplat.live.device;

import static com.fenlenia.lsplat.live.OwnSession.next;
import static com.fenlenia.lsplat.live.OwnSession.viewModel;
import static org.junit.Assert.assertEquals;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IEventMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The alarm message screen's view model against the cloud server stand-in, to which the device
 * reports its alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMessageViewModelTest {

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
    public void alarmMessagesAreListedAndDeleted() throws Exception {
        session.signIn();
        DeviceItem cam = OwnSession.bindDevice("SN0001", "Door");
        // Sends alarm types 1 and 2 for channel 1 of SN0001 as the device would, one POST to
        // report-alarm each.
        for (int type : new int[]{1, 2}) {
            session.device("device/report-alarm", new JSONObject().put("device_id", "SN0001").put("channel", 1).put("type", type));
        }
        DeviceMessageViewModel messages = viewModel(DeviceMessageViewModel.class);
        List<Integer> none = Collections.emptyList();
        // Two empty lists and only cam, first page of 20, with the last flag true; both reported
        // alarms must come back.
        List<IEventMessage> listed = new ArrayList<>(next(messages.getEventMessageLiveData(),
                () -> messages.requestEventMsg(none, none, Collections.singletonList(cam), 1, 20, true)));
        assertEquals(2, listed.size());
        // Messages carry the name the device was bound with, not its serial number.
        assertEquals("Door", listed.get(0).name());

        assertEquals(true, next(messages.getDeleteEventInfoLiveData(), () -> messages.deleteEventList(listed.subList(0, 1))));
        // the screen's first page: no filter, from the cloud server and the IoT platform
        assertEquals(1, next(messages.getEventMessageLiveData(),
                () -> messages.requestEventMsg(none, none, new ArrayList<>(), 1, 20, false)).size());
    }
}
