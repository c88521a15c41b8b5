/*
 * Plays devices on the home screen's live and playback pages and checks the gallery, watching the
 * players through their status broadcasts. Setup forgets shared view models, drops leftover device
 * sessions, signs in, and registers a receiver. The receiver keeps each player's last reported
 * status and device in players, keyed by the report's hash, and playing() picks the entries whose
 * status is 4. Each test binds devices with bind, opens MainActivity, switches tabs through
 * HomeActionViewModel, and picks devices in the chooser activity a page launches. It waits for
 * rows to appear because the chooser fills in over time. Teardown closes activities, stops the
 * session, clears StandInDevice and drops the sessions again.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.timebar.TimerShaftBar;
import com.fenlenia.lsplat.work.db.DBManager;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.xc.p2pVideo.StandInDevice;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live view, playback and the gallery of the home screen, as a signed-in user reaches them:
 * devices bound on the cloud stand-in and present in the device stand-in, chosen through the
 * device chooser that the pages open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePlayPagesTest {
    /**
     * One hour in milliseconds, used to place recordings relative to midnight.
     */
    private static final long HOUR = 3600_000L;

    private OwnSession session;
    private MainActivity main;
    /** The last state each window's player reported, with its device: "4 NVR1_2". */
    private final Map<Integer, String> players = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Shared view models are forgotten and leftover sessions dropped before sign-in, so the
        // pages start from nothing an earlier test left.
        AppHost.forgetSharedViewModels();
        dropSessions();
        session = OwnSession.start().signIn();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only reports that carry a status are kept; one without reportHash is filed under
                // 0.
                if (intent.hasExtra("currentStatus")) {
                    players.put(intent.getIntExtra("reportHash", 0), intent.getIntExtra("currentStatus", 0) + " " + intent.getStringExtra("deviceMarkTag"));
                }
            }
        }, new IntentFilter("com.play.report.status"));
    }

    @After
    public void tearDown() throws Exception {
        // the players close with the page's view
        AppHost.closeActivities();
        session.stop();
        StandInDevice.clear();
        dropSessions();
    }

    /** Sessions the device library keeps open between tests. */
    private static void dropSessions() {
        NativeMediaPlayer.JniDeleteDevSession("IPC1");
        NativeMediaPlayer.JniDeleteDevSession("NVR1");
    }

    private StandInDevice bind(String sn, int channels) throws Exception {
        // The device is reported online with its channel count and bound before StandInDevice
        // registers it; the returned device lets a test add recordings.
        session.device("device/report", new JSONObject().put("device_id", sn).put("channel_num", channels).put("online", 1));
        OwnSession.bindDevice(sn, sn);
        return StandInDevice.add(sn, "admin", "", channels);
    }

    private void openMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        AppHost.settle(1000);
    }

    private void tab(int action) throws Exception {
        // Tabs switch by sending an action to the activity-scoped HomeActionViewModel; page() then
        // finds the shown page by its fragment tag.
        ViewModelProviders.of(main).get(HomeActionViewModel.class).action(action);
        AppHost.settle(1000);
    }

    private BasePlayFragment page(String tag) {
        return (BasePlayFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The device chooser's page, opened by the page shown. */
    private View chooser() throws Exception {
        // The wait lets the page start the chooser activity, whose first fragment's view is the
        // chooser page.
        AppHost.settle(1500);
        return ((FragmentActivity) AppHost.launchStarted(main)).getSupportFragmentManager().getFragments().get(0).requireView();
    }

    /** The row with this text once it shows. */
    private static View row(RecyclerView list, String text) throws Exception {
        // Waits up to 10 seconds for the row and fails with the row's text as the message.
        assertTrue(text, AppHost.settleUntil(() -> row((ViewGroup) list, text) != null, 10000));
        return row((ViewGroup) list, text);
    }

    private static View row(ViewGroup list, String text) {
        // A row matches when any TextView under it shows exactly the text; the first match in
        // child order wins, and null means none shows yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!AppHost.find(list.getChildAt(i), view -> view instanceof TextView
                    && text.contentEquals(((TextView) view).getText())).isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }


    /** Live view, nine windows, every device of the default group chosen through the title's device button. */
    private void liveWithAllDevices() throws Exception {
        View live = page("home_live").requireView();
        // Screen size, then nine-screen, lays out nine windows; the Default group's choose control
        // selects every device in it, and the title's right content confirms.
        live.findViewById(R.id.screen_size_layout).performClick();
        live.findViewById(R.id.nine_screen_layout).performClick();
        AppHost.settle(500);
        live.findViewById(R.id.right_play_device).performClick();
        View chooser = chooser();
        row(chooser.findViewById(R.id.device_recyclerView), "Default").findViewById(R.id.choose_click_layout).performClick();
        chooser.findViewById(R.id.custom_right_content).performClick();
    }

    private List<String> playing() {
        List<String> devices = new ArrayList<>();
        for (String state : players.values()) {
            // Only status 4 counts as playing here; cutting the "4 " prefix leaves the device tag.
            if (state.startsWith("4 ")) {
                devices.add(state.substring(2));
            }
        }
        return devices;
    }

    @Test
    public void fourNvrChannelsAndAnIpcPlayAtOnce() throws Exception {
        bind("IPC1", 1);
        bind("NVR1", 4);
        openMain();
        liveWithAllDevices();
        // Waits up to 30 seconds for five playing windows; the TreeSet sorts the tags, so the
        // windows' order does not matter.
        AppHost.settleUntil(() -> playing().size() == 5, 30000);
        assertEquals("[IPC1, NVR1_1, NVR1_2, NVR1_3, NVR1_4]", new TreeSet<>(playing()).toString());
    }

    /**
     * Playback of NVR1 channel 1 through the "+" of an empty window, all events; today holds a
     * type 1 and a type 2 recording, yesterday one of type 1.
     */
    private TimerShaftBar playbackWithRecordings() throws Exception {
        Calendar today = Calendar.getInstance();
        // Midnight today in the default time zone; each recording is an offset from it.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long day = today.getTimeInMillis();
        // On channel 0, today gets 01:00 to 02:00 of type 1 and 03:00 to 04:00 of type 2; 20 to 19
        // hours before midnight gives yesterday 04:00 to 05:00 of type 1.
        bind("NVR1", 4).addRecord(0, day + HOUR, day + 2 * HOUR, 1).addRecord(0, day + 3 * HOUR, day + 4 * HOUR, 2)
                .addRecord(0, day - 20 * HOUR, day - 19 * HOUR, 1);
        openMain();
        tab(HomeActionViewModel.OPEN_PLAYBACK);
        page("home_playback").requireView().findViewById(R.id.add_video_img).performClick();
        RecyclerView list = chooser().findViewById(R.id.device_recyclerView);
        String[] texts = {"Default", "NVR1", "CH1"};
        for (int i = 0, tries = 0; i < texts.length; i++) {
            row(list, texts[i]).performClick();
            String next = i + 1 < texts.length ? texts[i + 1] : null;
            // the chooser loads its list twice; a list that comes after a tap folds every group again
            if (next != null && !AppHost.settleUntil(() -> row((ViewGroup) list, next) != null, 3000) && ++tries < 3) {
                // With i at -1, the loop's increment restarts at the Default row; tries counts
                // misses, so the first two restart and the third moves on.
                i = -1;
            }
        }
        // The wait for state 4 is not asserted, so a test's later check fails instead if playback
        // never starts.
        AppHost.settleUntil(() -> page("home_playback").getCurrentPlayState() == 4, 30000);
        return page("home_playback").requireView().findViewById(R.id.portrait_time_bar);
    }

    @Test
    public void allEventsShowsRecordingsOfBothTypesOnTheTimeBar() throws Exception {
        TimerShaftBar bar = playbackWithRecordings();
        // The bar's private items list is read by reflection; two entries match today's two
        // recordings, one of each type.
        Field items = TimerShaftBar.class.getDeclaredField("items");
        items.setAccessible(true);
        assertEquals(2, ((List<?>) items.get(bar)).size());
    }

    @Test
    public void aDragOnTheTimeBarStaysInTheDayPicked() throws Exception {
        TimerShaftBar bar = playbackWithRecordings();
        View page = page("home_playback").requireView();
        // time_left moves playback to the previous day, which the wait below checks against the
        // shown time.
        page.findViewById(R.id.time_left).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        TextView time = page.findViewById(R.id.current_play_time);
        assertTrue(AppHost.settleUntil(() -> page("home_playback").getCurrentPlayState() == 4
                && time.getText().toString().startsWith(yesterday), 30000));
        long now = SystemClock.uptimeMillis();
        // A down at x 100 and a move to x 95 drag the bar five pixels; the shown time must still
        // start with yesterday's date.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 95, 5, 0));
        assertTrue(time.getText().toString(), time.getText().toString().startsWith(yesterday));
    }

    @Test
    public void aSnapshotTakenAfterTheGalleryOpenedIsListedOnReturn() throws Exception {
        bind("IPC1", 1);
        openMain();
        liveWithAllDevices();
        // Live must be playing before the gallery opens, and the gallery starts with no items.
        assertTrue(AppHost.settleUntil(() -> page("home_live").getCurrentPlayState() == 4, 30000));
        tab(HomeActionViewModel.OPEN_GALLERY);
        RecyclerView gallery = main.findViewById(R.id.recyclerView);
        assertEquals(0, gallery.getAdapter().getItemCount());

        tab(HomeActionViewModel.OPEN_LIVE);
        // Back on live, playback must resume before the snapshot is taken.
        assertTrue(AppHost.settleUntil(() -> page("home_live").getCurrentPlayState() == 4, 30000));
        View live = page("home_live").requireView();
        live.findViewById(R.id.screenshot).performClick();
        // the page tells that it is saved; it is stored on a worker thread
        String saved = main.getString(R.string.screenshot_file_saved);
        // Waits for both the saved message and one stored image; the result is not asserted, so
        // the count below decides.
        AppHost.settleUntil(() -> saved.equals(AppHost.text(live, R.id.record_or_screenshot))
                && DBManager.getInstance().queryDeviceMediaImageSize() == 1);
        tab(HomeActionViewModel.OPEN_GALLERY);
        // the count row, the day and the snapshot
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
