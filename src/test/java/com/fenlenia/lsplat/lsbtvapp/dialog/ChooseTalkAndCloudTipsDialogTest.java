/*
 * Shows each dialog fragment in a bare activity, taps one of its buttons, and checks both that the
 * listener got the expected value and that the fragment is gone from the manager.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import com.fenlenia.lsplat.lsbtvapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseTalkAndCloudTipsDialogTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void choosingTheNvrClosesTheDialogAndReportsTheNvr() {
        final List<Boolean> chosen = new ArrayList<>();
        ChooseTalkDeviceDialogFragment dialog = new ChooseTalkDeviceDialogFragment();
        dialog.setListener(new ChooseTalkDeviceDialogFragment.ChooseTalkDeviceListener() {
            @Override
            public void onChooseType(boolean isNVR) {
                chosen.add(isNVR);
            }
        });
        dialog.setCenter(true);
        dialog.show(activity.getSupportFragmentManager(), "choose_talk");
        // Idling runs the pending show transaction, so getView is no longer null afterwards.
        ShadowLooper.idleMainLooper();

        // Tapping the NVR option must report true exactly once.
        dialog.getView().findViewById(R.id.talk_nvr).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, chosen.size());
        assertEquals(true, chosen.get(0));
        // Without a fragment under the tag, the dialog has dismissed itself.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("choose_talk"));
    }

    @Test
    public void confirmingCloudServiceHandsOnTheLastDeviceMark() {
        final List<String> marks = new ArrayList<>();
        CloudServiceTipsDialogFragment dialog = new CloudServiceTipsDialogFragment();
        dialog.setListener(new CloudServiceTipsDialogFragment.CloudServiceTipsListener() {
            @Override
            public void onClickServiceUrl() {
            }

            @Override
            public void onConfirm(String deviceMark) {
                marks.add(deviceMark);
            }
        });
        // The mark given here is what onConfirm must hand back unchanged.
        dialog.setData("dev-2");
        dialog.show(activity.getSupportFragmentManager(), "cloud_service_tips");
        ShadowLooper.idleMainLooper();

        // The confirm button; onClickServiceUrl is left empty because only the confirm path is
        // checked.
        dialog.getView().findViewById(R.id.success).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, marks.size());
        assertEquals("dev-2", marks.get(0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("cloud_service_tips"));
    }
}
