/*
 * Checks that a fisheye camera handed to the live page makes its VR button appear, and that a
 * click puts HomeVRFragment into the content frame holding that same camera. The test signs in
 * through OwnSession, has the session report the device and its model, adds a matching device to
 * StandInDevice and binds it, then starts MainActivity and drives it through AppHost's settling
 * waits. tearDown closes activities before it stops the session and clears StandInDevice.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.live.device.PlayListViewModel;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.xc.p2pVideo.StandInDevice;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A fisheye camera played on the live page shows the VR button, which opens the VR tab with it.
 */
@RunWith(RobolectricTestRunner.class)
public class VrTabTest {

    private OwnSession session;

    @After
    public void tearDown() throws Exception {
        AppHost.closeActivities();
        session.stop();
        StandInDevice.clear();
    }

    @Test
    public void theLivePageOpensTheVrTabWithTheFisheyeCamera() throws Exception {
        // Called before MainActivity is built, so the activity starts without any shared view
        // models left from earlier.
        AppHost.forgetSharedViewModels();
        session = OwnSession.start().signIn();
        session.device("device/report", new JSONObject().put("device_id", "VR0001").put("device_model", "IPC-VR360"));
        StandInDevice.add("VR0001", "admin", "", 1);
        DeviceItem camera = OwnSession.bindDevice("VR0001", "Fisheye");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(1500);
        // as the device chooser hands its pick to the live page
        ViewModelProviders.of(main, CustomViewModelFactory.getInstance().live()).get(PlayListViewModel.class)
                .updatePlayList(Collections.singletonList(camera));
        View vr = main.findViewById(R.id.vr_start);
        // Waits on the button itself rather than a fixed time, because it only shows after the
        // live page has taken the play list.
        AppHost.settleUntil(() -> vr.getVisibility() == View.VISIBLE);
        vr.performClick();
        AppHost.settle(1500);
        // The VR tab must have replaced the live page in fg_content; the cast throws if any other
        // fragment sits there.
        HomeVRFragment page = (HomeVRFragment) main.getSupportFragmentManager().findFragmentById(R.id.fg_content);
        assertEquals("VR0001", page.getCurrentDevice().getSerialNumber());
    }
}
