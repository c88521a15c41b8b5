/*
 * Opens the settings pages of a one-channel camera and a four-channel NVR from their start intents
 * and builds each launched activity itself, without AppHost.open. A bare Activity serves as the
 * list that the start methods launch from. open builds every activity the application recorded as
 * started, in order, keeps its controller in screens and returns the last one, so tap is a click
 * followed by open. close finishes a screen and takes its controller through pause, stop and
 * destroy, so a later tap on the parent opens a new page that reloads from the device. texts joins
 * the shown texts with spaces, so one string comparison checks several views.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.xc.p2pVideo.StandInDevice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings of a camera and a four-channel NVR without the HTTP capability (the older
 * configuration models), opened as the device configuration list opens them: a value set on a
 * page is read back from the device stand-in and shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderDeviceSettingsTest {
    /** Sub-menu ids: what the video page's options dialog hands on (stream, code format, frame rate), the area. */
    private static final int STREAM = -2147483638;
    private static final int CODE_FORMAT = -2147483637;
    private static final int FPS = -2147483634;
    private static final int MOTION_AREA = -2147483583;

    private OwnSession session;
    /**
     * The bound devices as the app's DeviceItem; the start methods take their deviceTagMark, and
     * nvr's child list holds its channels.
     */
    private DeviceItem cam;
    private DeviceItem nvr;
    private Activity list;
    /**
     * Controllers of the activities that open built, keyed by activity, so close can take each one
     * down; entries stay after close.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        session = OwnSession.start().signIn();
        StandInDevice.add("CAM1", "admin", "", 1);
        StandInDevice.add("NVR1", "admin", "", 4);
        // CAM1 is reported without a channel count and NVR1 with four, and neither report carries
        // a capability.
        session.device("device/report", new JSONObject().put("device_id", "CAM1"));
        session.device("device/report", new JSONObject().put("device_id", "NVR1").put("channel_num", 4));
        cam = OwnSession.bindDevice("CAM1", "CAM1");
        nvr = OwnSession.bindDevice("NVR1", "NVR1");
        // A bare started Activity to launch the settings pages from; it is not one of the app's
        // screens.
        list = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.closeActivities();
        session.stop();
        StandInDevice.clear();
    }

    @Test
    public void videoSettingsAreReadBackAndTheOtherStreamStays() throws Exception {
        IPCDeviceConfigurationActivity.start(list, cam.deviceTagMark());
        // start only asks for the launch; open(list) builds the configuration page from that
        // intent.
        Activity config = open(list);
        DeviceVideoSettingActivity video = (DeviceVideoSettingActivity) tap(config, R.id.video_setting_layout);
        tap(video, R.id.encoding_type_layout);
        ListOptionsDialogFragment streams =
                (ListOptionsDialogFragment) video.getSupportFragmentManager().findFragmentByTag("options");
        // The stream chooser offers the main and the sub stream.
        assertEquals("[Main stream, Sub stream]", streams.getOptionsList().toString());
        // what the dialog's OK hands on: sub stream, 15 fps, H.265
        video.onOption(1, STREAM);
        // The frame rate index is one below the rate: 14 gives 15fps.
        video.onOption(14, FPS);
        video.onOption(1, CODE_FORMAT);
        AppHost.settle(1000);
        // Closing and tapping again builds a new video page, whose values come from the device and
        // not from the closed page.
        close(video);

        video = (DeviceVideoSettingActivity) tap(config, R.id.video_setting_layout);
        // Reopened on the main stream, it keeps 1920*1080 and 25fps but shows H.265; on the sub
        // stream it shows the 15fps set for it, so that rate did not reach the main stream.
        assertEquals("Main stream 1920*1080 25fps H.265",
                texts(video, R.id.encoding_type, R.id.resolution, R.id.frame_rate, R.id.coding_type));
        video.onOption(1, STREAM);
        assertEquals("Sub stream 640*360 15fps", texts(video, R.id.encoding_type, R.id.resolution, R.id.frame_rate));
    }

    @Test
    public void motionSwitchAndScheduleAreReadBack() throws Exception {
        IPCDeviceConfigurationActivity.start(list, cam.deviceTagMark());
        Activity alarm = tap(open(list), R.id.alarm_setting_layout);
        Activity motion = tap(alarm, R.id.motion_detection_layout);
        // The switch is turned on before the schedule is set, and both are checked after
        // reopening.
        motion.findViewById(R.id.motion_detection).performClick();
        AlarmInputDetectionPeriodCustomTimeActivity period =
                (AlarmInputDetectionPeriodCustomTimeActivity) tap(motion, R.id.detection_period_layout);
        RecyclerView periods = period.findViewById(R.id.schedule);
        // The first row picks the period to edit; onSelectTime sets it to 8:00 to 18:00 as the
        // time dialog would.
        periods.getChildAt(0).performClick();
        period.onSelectTime(8, 0, 18, 0, 0);
        AppHost.settle(1000);
        // Period page first, then motion page, so tapping from the alarm page loads both again.
        close(period);
        close(motion);

        motion = tap(alarm, R.id.motion_detection_layout);
        assertTrue(((Checkable) motion.findViewById(R.id.motion_detection)).isChecked());
        period = (AlarmInputDetectionPeriodCustomTimeActivity) tap(motion, R.id.detection_period_layout);
        periods = period.findViewById(R.id.schedule);
        assertEquals("08:00-18:00", ((TextView) periods.getChildAt(0).findViewById(R.id.schedule_time)).getText().toString());
    }

    @Test
    public void sdCardInUseShowsItsCapacity() throws Exception {
        IPCDeviceConfigurationActivity.start(list, cam.deviceTagMark());
        Activity storage = tap(open(list), R.id.local_storage_layout);
        // Storage state and capacity joined by a space: the card reads as in use, 21.50 GB
        // available of 29.70 GB.
        assertEquals("In use Available capacity 21.50 GB/29.70 GB", texts(storage, R.id.storage_state, R.id.capacity));
    }

    @Test
    public void detectionAreaGridFillsAndAChosenAreaIsSaved() throws Exception {
        IPCDeviceConfigurationActivity.start(list, cam.deviceTagMark());
        Activity motion = tap(tap(open(list), R.id.alarm_setting_layout), R.id.motion_detection_layout);
        Activity area = tap(motion, R.id.detection_area_layout);
        RecyclerView grid = area.findViewById(R.id.area_grid);
        // The grid holds 18 rows of 22 cells, 396 in all.
        assertEquals(18 * 22, grid.getAdapter().getItemCount());
        // Clean empties every cell, and the title's right content saves the area.
        tap(area, R.id.clean_area);
        tap(area, R.id.custom_right_content);

        // the rows the page's model now holds, as the device answered them after the save
        IDeviceConfig config = CustomViewModelFactory.getInstance().create(DeviceConfigViewModel.class).getDeviceConfig();
        // Reads the area back through the shared view model's config, with the area's sub-menu id
        // and the key 1.
        String rows = config.querySubAttr(MOTION_AREA, "1");
        // Each row is a quoted string of 22 zeros, and the value is 18 such rows joined by commas
        // in brackets, so a cleaned area reads as all zeros.
        String none = "\"" + String.join("", Collections.nCopies(22, "0")) + "\"";
        assertEquals("[" + String.join(",", Collections.nCopies(18, none)) + "]", rows);
    }

    @Test
    public void aRecordedBeepIsListedAndThePhoneAudioIsGivenBack() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Voice-call volume is set to 4 first, so the end can check that recording gave it back;
        // the record permission is granted so recording can start.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        IPCDeviceConfigurationActivity.start(list, cam.deviceTagMark());
        Activity linkage = tap(tap(open(list), R.id.linkage_configuration_layout), R.id.sound_alarm_linkage);
        Activity beep = tap(linkage, R.id.record_a_beep);
        // The first tap starts recording and puts audio in communication mode; the second tap
        // stops it.
        tap(beep, R.id.record_beep_record);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        tap(beep, R.id.record_beep_record);

        // Afterwards one beep is listed, the mode is normal again and the voice-call volume is
        // back at 4.
        assertEquals(1, ((RecyclerView) beep.findViewById(R.id.record_beep_recyclerview)).getAdapter().getItemCount());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void nvrChannelValuesAreReadBack() throws Exception {
        // the last channel: the device numbers its channels from 0
        NVRChannelDeviceConfigurationActivity.start(list, nvr.getChildList().get(3).deviceTagMark());
        Activity channel = open(list);
        DeviceVideoSettingActivity video = (DeviceVideoSettingActivity) tap(channel, R.id.video_setting);
        // Index 9 is the 10fps entry, one below the rate as on the camera.
        video.onOption(9, FPS);
        tap(video, R.id.custom_right_content);
        close(video);
        Activity motion = tap(tap(channel, R.id.general_alarm), R.id.motion_detection_layout);
        motion.findViewById(R.id.motion_detection).performClick();
        AppHost.settle(1000);
        close(motion);

        // Both values come from newly tapped pages, so they are read from the device for this
        // channel.
        assertEquals("10fps", texts(tap(channel, R.id.video_setting), R.id.frame_rate));
        motion = tap(tap(channel, R.id.general_alarm), R.id.motion_detection_layout);
        assertTrue(((Checkable) motion.findViewById(R.id.motion_detection)).isChecked());
    }

    @Test
    public void nvrLocalStorageShowsItsDisks() throws Exception {
        NVRDeviceConfigurationActivity.start(list, nvr.deviceTagMark());
        Activity storage = tap(open(list), R.id.local_storage_layout);
        // The NVR's disks show 1.91 TB available of 3.82 TB, and the storage manager entry is
        // enabled.
        assertEquals("Available capacity 1.91 TB/3.82 TB", texts(storage, R.id.capacity));
        assertTrue(storage.findViewById(R.id.storage_manager).isEnabled());
    }

    /** Launches what the current screen started and lets the device's answers arrive. */
    private Activity open(Activity current) throws Exception {
        // The first settle lets the click post its start requests, and the last lets the final
        // screen's device answers arrive.
        AppHost.settle(1000);
        Intent next;
        // Builds each started intent in turn, so a screen that starts another during setup is
        // followed down the chain.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            screens.put(screen.get(), screen);
            current = screen.get();
        }
        AppHost.settle(1000);
        return current;
    }

    private Activity tap(Activity current, int id) throws Exception {
        current.findViewById(id).performClick();
        return open(current);
    }

    /** Leaves the screen as back does. */
    private void close(Activity screen) {
        screen.finish();
        // screens.get gives null for an activity that open did not build, such as list, and the
        // call then throws.
        screens.get(screen).pause().stop().destroy();
    }

    private static String texts(Activity screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // A space goes between texts but not before the first; with no ids the result is
            // empty.
            out.append(out.length() == 0 ? "" : " ").append(((TextView) screen.findViewById(id)).getText());
        }
        return out.toString();
    }
}
