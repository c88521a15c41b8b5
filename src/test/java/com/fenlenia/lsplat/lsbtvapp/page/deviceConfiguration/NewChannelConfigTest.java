/*
 * Drives the settings page of one channel of a capability-reporting NVR through Robolectric, and
 * checks that each value set on a sub-page reads back when that page is opened again. Setup signs
 * in an OwnSession and registers NVR7 in StandInDevice with four channels and the capability. It
 * then reports the device to the session, binds it as Yard and opens settings for the tag NVR7_4.
 * Tests reach sub-pages through AppHost.open and wait with settle, and each read-back opens a new
 * page instead of reusing the one that was changed. Teardown closes every activity, then stops the
 * session and clears StandInDevice.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static com.fenlenia.lsplat.lsbtvapp.AppHost.choose;
import static com.fenlenia.lsplat.lsbtvapp.AppHost.open;
import static com.fenlenia.lsplat.lsbtvapp.AppHost.settle;
import static com.fenlenia.lsplat.lsbtvapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.xc.p2pVideo.StandInDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A channel of an NVR of the newer kind (it reports a capability) is opened from the device
 * settings tab as a user does; what its pages show and set comes from the device stand-in over
 * the device HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChannelConfigTest {

    /**
     * Lists four channels numbered 0 to 3, each with ma set to 1; the same string goes to
     * StandInDevice and into the device report, so the app and the device agree on it.
     */
    private static final String CAPABILITY = "{\"itc\":1,\"chs\":[{\"ch\":0,\"ma\":1},{\"ch\":1,\"ma\":1},{\"ch\":2,\"ma\":1},{\"ch\":3,\"ma\":1}]}";

    private OwnSession session;
    /**
     * The channel page opened in setup; every test opens its sub-pages from it, so it stays open
     * until teardown.
     */
    private NewChannelConfigActivity page;

    @Before
    public void openTheLastChannelsSettings() throws Exception {
        // The device report below goes through this signed-in session, so sign-in must come first.
        session = OwnSession.start().signIn();
        // Registers the device with four channels, user admin and an empty password before the app
        // is told about it, so the page can reach it once it opens.
        StandInDevice.add("NVR7", "admin", "", 4).setCapability(CAPABILITY);
        session.device("device/report", new JSONObject().put("device_id", "NVR7").put("channel_num", 4).put("capability", CAPABILITY));
        OwnSession.bindDevice("NVR7", "Yard");
        // NVR7_4 is the tag of the fourth channel; the cast throws ClassCastException if the app
        // opens a page of another kind for this tag.
        page = (NewChannelConfigActivity) AppHost.openDeviceSettings("NVR7_4");
    }

    @After
    public void tearDown() throws Exception {
        // Activities close first, while the session they were opened against still runs.
        AppHost.closeActivities();
        session.stop();
        // Clearing the registered devices lets the next setup add NVR7 afresh.
        StandInDevice.clear();
    }

    @Test
    public void theChannelsNameIsChangedAndItsOnlineStateShown() throws Exception {
        // CH4 is the channel's name before any rename, and the status icon's drawable level is
        // expected to be 2 for this channel.
        assertEquals("CH4", text(page, R.id.channel_name_text));
        assertEquals(2, ((ImageView) page.findViewById(R.id.online_status)).getDrawable().getLevel());
        // the capability gives this channel no image settings
        assertFalse(page.findViewById(R.id.image_setting_layout).isEnabled());

        // Tapping the channel info opens the edit_name dialog; the short settle lets the fragment
        // attach, so its view exists when it is looked up.
        page.findViewById(R.id.channel_info_view).performClick();
        settle(200);
        View edit = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("edit_name")).getView();
        ((EditText) edit.findViewById(R.id.edit_group)).setText("Gate");
        edit.findViewById(R.id.success).performClick();
        // The longer wait lets the rename go to the device and come back before the title is read.
        settle(1000);
        assertEquals("Gate", text(page, R.id.channel_name_text));
    }

    @Test
    public void videoLossIsSwitchedOnAndReadBack() throws Exception {
        // Video loss starts switched off, with the all-day period.
        Activity lost = open(alarms(), R.id.video_lost);
        CompoundButton detection = lost.findViewById(R.id.motion_detection);
        assertFalse(detection.isChecked());
        assertEquals(lost.getString(R.string.all_day_detection), text(lost, R.id.detection_period));

        // The check opens a new video-loss page, so it reads what the device now holds and not the
        // switch's own state.
        detection.performClick();
        settle(1000);
        assertTrue(((CompoundButton) open(alarms(), R.id.video_lost).findViewById(R.id.motion_detection)).isChecked());
    }

    @Test
    public void motionDetectionAndItsScheduleAreSetAndReadBack() throws Exception {
        Activity motion = open(alarms(), R.id.motion_detection);
        SeekBar sensitivity = motion.findViewById(R.id.sensitivity_range_seekbar);
        // Sensitivity starts at 5 as the device reports; setProgress does not call
        // onStopTrackingTouch, so the test calls the listener as a finished drag would.
        assertEquals(5, sensitivity.getProgress());
        sensitivity.setProgress(8);
        shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
        settle(1000);

        Activity period = open(motion, R.id.detection_period_layout);
        // Choosing the custom period first makes custom_time_layout lead to the custom schedule
        // page.
        period.findViewById(R.id.custom_time_period_layout).performClick();
        AlarmInputDetectionPeriodCustomTimeActivity custom = (AlarmInputDetectionPeriodCustomTimeActivity) open(period, R.id.custom_time_layout);
        ((ViewGroup) custom.findViewById(R.id.schedule)).getChildAt(0).performClick();
        settle(200);
        custom.onSelectTime(8, 0, 18, 0, 0);
        settle(1000);

        Activity again = open(alarms(), R.id.motion_detection);
        // The reopened page shows the saved sensitivity as 8 and the period as custom.
        assertEquals("8", text(again, R.id.sensitivity_range));
        assertEquals(again.getString(R.string.custom_time_period), text(again, R.id.detection_period));
    }

    @Test
    public void daysCopiedBeforeTheScheduleCameLeaveThePageOpen() throws Exception {
        // The alarm page is opened while NVR7 still answers, so only the later schedule read goes
        // unanswered.
        Activity alarms = alarms();
        // the channel stops answering: the motion schedule never comes
        StandInDevice.clear();
        Activity period = open(open(alarms, R.id.motion_detection), R.id.detection_period_layout);
        period.findViewById(R.id.custom_time_period_layout).performClick();
        Activity custom = open(period, R.id.custom_time_layout);
        // The copy page lists the week days; two are ticked, and back hands them to the custom
        // page.
        Activity copy = open(custom, R.id.copy);
        ((ViewGroup) copy.findViewById(R.id.week_day_list)).getChildAt(0).performClick();
        ((ViewGroup) copy.findViewById(R.id.week_day_list)).getChildAt(1).performClick();
        copy.onBackPressed();
        // Robolectric does not route the result on its own, so the copy page's result code and
        // intent are delivered to the custom page by hand.
        shadowOf(custom).receiveResult(copy.getIntent(), shadowOf(copy).getResultCode(), shadowOf(copy).getResultIntent());
        settle(1000);
        // With no schedule loaded, the copied days add no rows and the page does not finish.
        assertFalse(custom.isFinishing());
        assertEquals(0, ((ViewGroup) custom.findViewById(R.id.schedule)).getChildCount());
    }

    @Test
    public void theOsdIsSetAndReadBack() throws Exception {
        Activity osd = open(page, R.id.osd_setting_layout);
        CompoundButton time = osd.findViewById(R.id.display_time);
        // The OSD page shows the time switched on and the channel name CH4 as its text.
        assertTrue(time.isChecked());
        assertEquals("CH4", text(osd, R.id.osd_text_state));

        time.performClick();
        osd.findViewById(R.id.osd_location).performClick();
        // Picks the second entry of the date_location dialog; the title's right-hand text saves,
        // and the reopened page shows entry 1 of osd_date_location.
        choose((DeviceOSDSettingActivity) osd, "date_location", 1);
        ((DeviceOSDSettingActivity) osd).getCustomTitleView().getTitleRightContentTextView().performClick();
        settle(1000);

        Activity again = open(page, R.id.osd_setting_layout);
        assertFalse(((CompoundButton) again.findViewById(R.id.display_time)).isChecked());
        assertEquals(again.getResources().getStringArray(R.array.osd_date_location)[1], text(again, R.id.osd_location_state));
    }

    @Test
    public void theVideoEncodingIsSetAndReadBack() throws Exception {
        DeviceVideoSettingActivity video = (DeviceVideoSettingActivity) open(page, R.id.video_setting_layout);
        // The encoding page starts at 1920x1080 and 25fps, as the device reports them.
        assertEquals("1920x1080", text(video, R.id.resolution));
        assertEquals("25fps", text(video, R.id.frame_rate));

        video.findViewById(R.id.resolution_layout).performClick();
        // Index 1 is picked in both option dialogs; it reads back as 1280x720 for resolution and
        // H.265 for coding type.
        choose(video, "options", 1);
        video.findViewById(R.id.coding_type_layout).performClick();
        choose(video, "options", 1);
        video.getCustomTitleView().getTitleRightContentTextView().performClick();
        settle(1000);

        Activity again = open(page, R.id.video_setting_layout);
        assertEquals("1280x720", text(again, R.id.resolution));
        assertEquals("H.265", text(again, R.id.coding_type));
    }

    private Activity alarms() throws InterruptedException {
        // Each alarm test comes through here, so each gets a newly loaded alarm page from the
        // channel page.
        return open(page, R.id.alarm_setting_layout);
    }

    /** Taps the view on the page and gives the page it opens, once it has shown the device's answers. */
}
