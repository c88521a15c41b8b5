/*
 * Drives the settings page of the whole NVR, not of one channel, and checks what it shows, what it
 * edits in place, and its storage, time and reboot sub-pages. Setup registers NVR9 in
 * StandInDevice with four channels and the capability, reports and binds it as Shop, and opens
 * settings for the bare tag NVR9. Teardown closes activities, then stops the session and clears
 * the devices. The rename and the two pickers act on the page itself, so their values are checked
 * on that same page without reopening it.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static com.fenlenia.lsplat.lsbtvapp.AppHost.choose;
import static com.fenlenia.lsplat.lsbtvapp.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.xc.p2pVideo.StandInDevice;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An NVR of the newer kind (it reports a capability) is bound, and its settings are opened from
 * the device settings tab as a user does; what the pages show and set comes from the device
 * stand-in over its HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
public class NewNvrConfigTest {

    /**
     * Numbers the channels 1 to 4 with no ma entry, unlike the single-channel test's capability.
     */
    private static final String CAPABILITY = "{\"itc\":1,\"chs\":[{\"ch\":1},{\"ch\":2},{\"ch\":3},{\"ch\":4}]}";

    private OwnSession session;
    private NewNvrConfigActivity page;

    @Before
    public void openTheNvrsSettings() throws Exception {
        session = OwnSession.start().signIn();
        StandInDevice.add("NVR9", "admin", "", 4).setCapability(CAPABILITY);
        session.device("device/report", new JSONObject().put("device_id", "NVR9").put("channel_num", 4).put("capability", CAPABILITY));
        OwnSession.bindDevice("NVR9", "Shop");
        // The tag without a channel suffix opens the NVR page; the cast throws if a page of
        // another kind opens.
        page = (NewNvrConfigActivity) AppHost.openDeviceSettings("NVR9");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.closeActivities();
        session.stop();
        StandInDevice.clear();
    }

    @Test
    public void showsTheNvrsNameTypeResolutionAndAlarmFrequency() {
        // All four values come from the device's answers as the page opened; 1min is the alarm
        // frequency before any change.
        assertEquals("NVR", text(page, R.id.channel_name_text));
        assertEquals(page.getString(R.string.device_type) + ": 1", text(page, R.id.channel_no));
        assertEquals("1920x1080", text(page, R.id.resolution_value));
        assertEquals("1min", text(page, R.id.alarm_frequency_text));
    }

    @Test
    public void renamingAndChangingResolutionAndAlarmFrequencyAreReadBack() throws Exception {
        page.findViewById(R.id.channel_info_view).performClick();
        AppHost.settle(200);
        View edit = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("edit_name")).getView();
        ((EditText) edit.findViewById(R.id.edit_group)).setText("Shop NVR");
        edit.findViewById(R.id.success).performClick();
        AppHost.settle(1000);
        ((ViewGroup) page.findViewById(R.id.resolution_value).getParent()).getChildAt(0).performClick();
        // Index 2 of resolution reads as 3840x2160, and index 3 of sw_alarm_rate as 5min.
        choose(page, "resolution", 2);
        page.findViewById(R.id.alarm_frequency_layout).performClick();
        choose(page, "sw_alarm_rate", 3);

        assertEquals("Shop NVR", text(page, R.id.channel_name_text));
        assertEquals("3840x2160", text(page, R.id.resolution_value));
        assertEquals("5min", text(page, R.id.alarm_frequency_text));
    }

    @Test
    public void theDiskPageShowsTheDisks() throws Exception {
        Activity disks = AppHost.open(page, R.id.local_storage_layout);
        // Expected text is the in-use label, then used over total as Formatter renders
        // 250000000000 and 1000000000000 bytes, so it follows the same formatting the page uses.
        assertEquals(disks.getString(R.string.card_active) + Formatter.formatFileSize(disks, 250000000000L) + "/"
                + Formatter.formatFileSize(disks, 1000000000000L), text(disks, R.id.capacity));

        disks.findViewById(R.id.storage_manager).performClick();
        // The manager page is built from the intent the disk page started, and it lists one disk,
        // numbered 1.
        Activity manager = AppHost.launchStarted(disks);
        AppHost.settle(500);
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(manager.getString(R.string.storage_number) + ": 1", text(list.getChildAt(0), R.id.pan_number));
    }

    @Test
    public void theTimePageSyncsTheDevicesTime() throws Exception {
        NvrTimeActivity time = (NvrTimeActivity) AppHost.open(page, R.id.time_setting_layout);
        assertEquals(time.getString(R.string.time_setting), time.getCustomTitleView().getTitleContentTextView().getText().toString());
        // The device's own time shows before any sync.
        assertEquals("2024-01-01 08:00:00", text(time, R.id.device_time_value));

        time.findViewById(R.id.sync_phone_time).performClick();
        AppHost.settle(1000);
        // After the sync the shown text is parsed with the same pattern and must be within a
        // minute of the test machine's clock; the text holds whole seconds only, so an exact match
        // could not hold.
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text(time, R.id.device_time_value)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60000);
    }

    @Test
    public void rebootReachesTheDevice() throws Exception {
        page.findViewById(R.id.restart_device).performClick();
        AppHost.settle(200);
        // The reboot warning is a dialog fragment tagged reboot; its positive button sends the
        // restart, after which device_restart_tips is shown as a toast.
        DialogFragment warning = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("reboot");
        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(1000);
        assertEquals(page.getString(R.string.device_restart_tips), ShadowToast.getTextOfLatestToast());
    }
}
