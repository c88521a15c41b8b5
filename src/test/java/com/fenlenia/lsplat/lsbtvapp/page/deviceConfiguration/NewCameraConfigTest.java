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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.xc.p2pVideo.StandInDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A camera of the newer kind (it reports a capability) is opened from the device settings tab as
 * a user does; its video, image, audio, OSD and motion pages show and set what the device
 * stand-in holds for it over the device HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCameraConfigTest {

    private static final String CAPABILITY = "{\"itc\":1,\"chs\":[{\"ch\":0,\"ma\":1,\"imgcfg\":1}]}";

    private OwnSession session;
    private StandInDevice camera;
    private IPCDeviceConfigurationActivity page;

    @Before
    public void openTheCamerasSettings() throws Exception {
        session = OwnSession.start().signIn();
        camera = StandInDevice.add("CAM5", "admin", "", 1).setCapability(CAPABILITY);
        session.device("device/report", new JSONObject().put("device_id", "CAM5").put("channel_num", 1).put("capability", CAPABILITY));
        OwnSession.bindDevice("CAM5", "Door");
        // The push image test reassigns page, so each test begins with the page this method
        // opened.
        page = (IPCDeviceConfigurationActivity) AppHost.openDeviceSettings("CAM5");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.closeActivities();
        session.stop();
        StandInDevice.clear();
    }

    @Test
    public void theVideoPageShowsAndSetsTheStream() throws Exception {
        DeviceVideoSettingActivity video = (DeviceVideoSettingActivity) open(page, R.id.video_setting_layout);
        assertEquals("H.264", text(video, R.id.coding_type));
        assertEquals("1920x1080", text(video, R.id.resolution));
        assertEquals("2048", text(video, R.id.bit_rate));

        video.findViewById(R.id.coding_type_layout).performClick();
        // Picks index 1 in the dialog tagged options. The reopened page shows H.265 for it.
        choose(video, "options", 1);
        video.findViewById(R.id.frame_rate_layout).performClick();
        // Index 14 in the frame-rate options is read back below as 15fps.
        choose(video, "options", 14);
        save(video);

        Activity again = open(page, R.id.video_setting_layout);
        assertEquals("H.265", text(again, R.id.coding_type));
        assertEquals("15fps", text(again, R.id.frame_rate));
    }

    @Test
    public void theImagePageShowsAndSetsTheBrightness() throws Exception {
        // The image entry is enabled for this capability.
        assertTrue(page.findViewById(R.id.image_setting_layout).isEnabled());
        Activity image = open(page, R.id.image_setting_layout);
        assertTrue(image.findViewById(R.id.backlight).isEnabled());
        Activity adjustment = open(image, R.id.image_adjustment);
        SeekBar brightness = adjustment.findViewById(R.id.brightness_seekbar);
        assertEquals(50, brightness.getProgress());

        brightness.setProgress(70);
        // setProgress passes fromUser false to the listener, so the listener is also called with
        // true, as a drag would do.
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 70, true);
        save((HsBaseActivity) adjustment);
        assertEquals(70, ((SeekBar) open(image, R.id.image_adjustment).findViewById(R.id.brightness_seekbar)).getProgress());
    }

    @Test
    public void theAudioPageShowsAndSetsItsCodecAndVolume() throws Exception {
        DeviceAudioSettingActivity audio = (DeviceAudioSettingActivity) open(page, R.id.audio_setting_layout);
        assertEquals("G711A", text(audio, R.id.audio_encode_value));
        assertEquals("50", text(audio, R.id.input_num_value));

        audio.findViewById(R.id.audio_encode).performClick();
        // Index 2 of the audio_code dialog is read back as AAC.
        choose(audio, "audio_code", 2);
        SeekBar input = audio.findViewById(R.id.input_num);
        // Only the listener is told of 80 and the bar's own progress is not set, yet the saved
        // value reads back as 80.
        shadowOf(input).getOnSeekBarChangeListener().onProgressChanged(input, 80, true);
        save(audio);

        Activity again = open(page, R.id.audio_setting_layout);
        assertEquals("AAC", text(again, R.id.audio_encode_value));
        assertEquals("80", text(again, R.id.input_num_value));
    }

    @Test
    public void theOsdPageShowsAndSetsItsText() throws Exception {
        DeviceOSDSettingActivity osd = (DeviceOSDSettingActivity) open(page, R.id.osd_setting_layout);
        assertEquals("IPC", text(osd, R.id.osd_text_state));
        assertTrue(((CompoundButton) osd.findViewById(R.id.show_week)).isChecked());

        osd.findViewById(R.id.osd_Layout).performClick();
        // Gives the dialog time to be added before it is looked up by its date_location tag.
        settle(200);
        View edit = ((DialogFragment) osd.getSupportFragmentManager().findFragmentByTag("date_location")).getView();
        ((EditText) edit.findViewById(R.id.edit_group)).setText("Front door");
        edit.findViewById(R.id.success).performClick();
        // Unchecks the week display, which starts checked.
        osd.findViewById(R.id.show_week).performClick();
        save(osd);

        Activity again = open(page, R.id.osd_setting_layout);
        assertEquals("Front door", text(again, R.id.osd_text_state));
        assertFalse(((CompoundButton) again.findViewById(R.id.show_week)).isChecked());
    }

    @Test
    public void theMotionPageShowsAndSetsDetection() throws Exception {
        Activity motion = open(open(page, R.id.alarm_setting_layout), R.id.motion_detection_layout);
        CompoundButton detection = motion.findViewById(R.id.motion_detection);
        assertTrue(detection.isChecked());
        assertEquals("3", text(motion, R.id.sensitivity_range));
        assertEquals(motion.getString(R.string.all_day_detection), text(motion, R.id.detection_period));

        // The motion page has no save step; each switch is clicked and followed by a one-second
        // wait.
        detection.performClick();
        settle(1000);
        motion.findViewById(R.id.humanoid_motion_detection_only).performClick();
        settle(1000);

        Activity again = open(open(page, R.id.alarm_setting_layout), R.id.motion_detection_layout);
        assertFalse(((CompoundButton) again.findViewById(R.id.motion_detection)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.humanoid_motion_detection_only)).isChecked());
    }

    @Test
    public void thePushImageSwitchShowsWhereTheCameraHasItAndIsSentToIt() throws Exception {
        assertFalse(page.findViewById(R.id.alarm_push_map).isEnabled());
        camera.setPushImage(false);
        page = (IPCDeviceConfigurationActivity) AppHost.openDeviceSettings("CAM5");
        CompoundButton push = page.findViewById(R.id.alarm_push_map);
        assertTrue(push.isEnabled());
        push.performClick();
        settle(1000);

        Activity again = AppHost.openDeviceSettings("CAM5");
        assertTrue(((CompoundButton) again.findViewById(R.id.alarm_push_map)).isChecked());
        // Once push image is on, the alarm frequency shows 1min.
        assertEquals("1min", text(again, R.id.alarm_frequency_text));
    }

    /** Taps the page's save and waits for the device's answer. */
    private static void save(HsBaseActivity activity) throws InterruptedException {
        // The title's right text view acts as the page's save button.
        activity.getCustomTitleView().getTitleRightContentTextView().performClick();
        settle(1000);
    }
}
