/*
 * Drives three screens through Robolectric from a bare FragmentActivity host: the About page's
 * version text, the gesture lock's toast for a pattern with too few dots, and the device info
 * page's toast when its name dialog is confirmed empty. Each screen is started by its own static
 * starter on the host. The intent that call records is then handed to Robolectric to build the
 * real activity. The second test signs in an OwnSession and binds one device first. It stops that
 * session in a finally block, so a failed assertion still ends it.
 */
package com.fenlenia.lsplat.lsbtvapp.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.device.DeviceInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.AboutActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GestureScreenLockActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The version on About, and the messages for a too short gesture pattern and an empty device name.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndMessagesTest {

    /**
     * A new host is built for each test, since JUnit makes a new instance per test method. It only
     * serves as the context whose started intents are read back.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        AppHost.closeActivities();
    }

    @Test
    public void aboutShowsTheAppVersion() {
        AboutActivity.start(host);
        // start() only records an intent on the host. getNextStartedActivity takes that intent and
        // passes it to buildActivity, so the page gets the same extras.
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_number)).getText().toString());
    }

    @Test
    public void aShortPatternAndAnEmptyDeviceNameAreToldWhatIsWanted() throws Exception {
        GestureScreenLockActivity.startForSetting(host);
        Activity gesture = Robolectric.buildActivity(GestureScreenLockActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View lock = gesture.findViewById(R.id.pattern_lock);
        // Gives the lock a 300 by 300 size, so the x values 50, 150 and 250 used below, all at y
        // 50, land where the comment below places three dots of the top row.
        lock.layout(0, 0, 300, 300);
        // three dots along the top row
        touch(lock, MotionEvent.ACTION_DOWN, 50);
        touch(lock, MotionEvent.ACTION_MOVE, 150);
        touch(lock, MotionEvent.ACTION_MOVE, 250);
        // Lifting the finger ends the pattern after three dots, one short of the four the toast
        // asks for.
        touch(lock, MotionEvent.ACTION_UP, 250);
        assertEquals("The pattern must connect at least 4 dots", ShadowToast.getTextOfLatestToast());

        OwnSession session = OwnSession.start().signIn();
        try {
            DeviceItem cam = OwnSession.bindDevice("SN0001", "Cam");
            // The launcher is given a JSON object whose input field holds the tag mark of the
            // device bound just above, and it is built from the application context.
            Intent open = DeviceInfoActivity.LAUNCHER.createIntent(RuntimeEnvironment.getApplication(), "{\"input\":\"" + cam.deviceTagMark() + "\"}");
            FragmentActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, open).setup().get();
            // The page is left time to load before its name row is clicked.
            AppHost.settle(500);
            info.findViewById(R.id.device_name_layout).performClick();
            // The click adds the edit dialog through a fragment transaction. Running pending
            // transactions makes the dialog findable by its edit_name tag at once; without it,
            // findFragmentByTag can return null.
            info.getSupportFragmentManager().executePendingTransactions();
            DialogFragment edit = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("edit_name");
            ((EditText) edit.requireDialog().findViewById(R.id.edit_group)).setText("");
            // Confirming with an empty field ends in a toast instead of a saved name.
            edit.requireDialog().findViewById(R.id.success).performClick();
            assertEquals("Enter a name of the allowed length", ShadowToast.getTextOfLatestToast());
        } finally {
            session.stop();
        }
    }

    /**
     * Sends one single-pointer event at x and a fixed y of 50, with both the down time and the
     * event time set to the current uptime.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
    }
}
