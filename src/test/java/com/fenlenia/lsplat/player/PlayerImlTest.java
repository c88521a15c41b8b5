/*
 * Drives one PlayerIml the way the player views do. Commands go out as local broadcasts on
 * com.play.ctrl.action carrying the player's mark and hash, and every status broadcast on
 * com.play.report.status is collected into reports for the helpers to search. The devices come
 * from StandInDevice and are described to the player through the nested Device. Each test waits
 * with Await.until on reported values and player state. tearDown releases the player, clears
 * StandInDevice and deletes the CAM1 session.
 */
package com.fenlenia.lsplat.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hsplayer.Await;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.xc.p2pVideo.StandInDevice;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A window's player driven the way the player views drive it: commands on "com.play.ctrl.action",
 * status read back from "com.play.report.status", against a device of the stand-in device
 * library.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerImlTest {
    private static final int MARK = 7;
    private static final long HOUR = 3600_000L;
    /**
     * Copy-on-write, so the helpers can iterate over the reports while the receiver appends to
     * them without a ConcurrentModificationException.
     */
    private final List<Intent> reports = new CopyOnWriteArrayList<>();
    private Application app;
    private PlayerIml player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both cores are initialised with the application before the PlayerIml is built.
        HsPlayerControl.getInstance().init(app);
        AppWorkCore.getInstance().init(app);
        // Registered on the same LocalBroadcastManager instance that the control intents are sent
        // through.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter("com.play.report.status"));
        // Every control intent carries MARK, so it has to match the mark given here.
        player = new PlayerIml(MARK);
    }

    @After
    public void tearDown() {
        player.release();
        StandInDevice.clear();
        NativeMediaPlayer.JniDeleteDevSession("CAM1");
    }

    @Test
    public void liveStartReportsPlayingAndScreenshotWritesFile() throws Exception {
        StandInDevice.add("CAM1", "admin", "secret", 2);
        // Mode 1 here, with command 4 sent next. The playback test passes 2 here instead.
        player.setDataSource(new Device("CAM1", 1, "secret"), 1);
        control(4, 0);
        // Both conditions must hold: isPlaying, and a currentStatus of 4 in some report.
        Await.until(() -> player.isPlaying() && reported("currentStatus", 4));

        control(2, 0);
        // The screenshot path arrives as a string extra, and lastString gives the most recent one.
        Await.until(() -> lastString("screenshotFile") != null);
        File shot = new File(lastString("screenshotFile"));
        assertTrue(shot.getName().endsWith(PlayerIml.IMG_FILE));
        assertTrue(shot.length() > 0);
    }

    @Test
    public void playbackOfADayReportsItsRecordsAndPlaysTheEarliest() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, 10, 0, 0, 0);
        // set leaves MILLISECOND unchanged, so day keeps the current millisecond. That cancels out
        // because every time below is day plus whole hours.
        long day = calendar.getTimeInMillis();
        // Four records. Three start within the day, two of them with first argument 0, and the
        // fourth starts 30 hours in. Only the 9 h and 15 h records come back, ordered by start.
        StandInDevice.add("CAM1", "admin", "secret", 2)
                .addRecord(0, day + 15 * HOUR, day + 16 * HOUR, 3)
                .addRecord(0, day + 9 * HOUR, day + 10 * HOUR, 2)
                .addRecord(1, day + 11 * HOUR, day + 12 * HOUR, 2)
                .addRecord(0, day + 30 * HOUR, day + 31 * HOUR, 2);
        player.setDataSource(new Device("CAM1", 1, "secret"), 2);
        // Command 14 also needs the day as a long parameter, so the intent is built and extended
        // here instead of going through control.
        Intent intent = ctrlIntent(14, 0);
        intent.putExtra("long_ctrlParams", day);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // Waits for the file report and for playback to reach 9 h, the start of the earliest
        // record.
        Await.until(() -> reported("playbackFiles", 1) && reportedTime(day + 9 * HOUR));
        List<TVideoFile> files = player.gettVideoFiles();
        // The 9 to 10 h record comes first even though it was added after the 15 to 16 h one.
        assertEquals(2, files.size());
        assertEquals(day + 9 * HOUR, files.get(0).getStartTime());
        assertEquals(day + 16 * HOUR, files.get(1).getEndTime());
        assertEquals(3, files.get(1).getFileType());
    }

    @Test
    public void wrongPasswordReportsThePlayErrorAndStops() throws Exception {
        StandInDevice.add("CAM1", "admin", "secret", 2);
        player.setDataSource(new Device("CAM1", 1, "guess"), 1);
        control(4, 0);
        // The wrong password must bring a playError of 402, after which the player is neither
        // playing nor loading.
        Await.until(() -> reported("playError", 402));
        Await.until(() -> !player.isPlayingOrLoading());
    }

    private void control(int cmd, int params) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(ctrlIntent(cmd, params));
    }

    private Intent ctrlIntent(int cmd, int params) {
        Intent intent = new Intent("com.play.ctrl.action");
        intent.putExtra("ctrlMark", MARK);
        // The mark and the player's hashCode together address this one player.
        intent.putExtra("ctrlHash", player.hashCode());
        intent.putExtra("ctrlCmd", cmd);
        intent.putExtra("ctrlParams", params);
        return intent;
    }

    private boolean reported(String key, int value) {
        for (Intent intent : reports) {
            // MIN_VALUE as the default keeps reports that lack the key from matching.
            if (intent.getIntExtra(key, Integer.MIN_VALUE) == value) {
                return true;
            }
        }
        return false;
    }

    private boolean reportedTime(long time) {
        for (Intent intent : reports) {
            // A default of 0 can never match, because every time asked for is day plus some hours.
            if (intent.getLongExtra("playbackTime", 0) == time) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the last match, so a later value replaces an earlier one.
     */
    private String lastString(String key) {
        String value = null;
        for (Intent intent : reports) {
            if (intent.hasExtra(key)) {
                value = intent.getStringExtra(key);
            }
        }
        return value;
    }


    /**
     * A P2P camera reached through the cloud, channel counted from 1.
     */
    private static class Device implements HSDevice {
        private final String id;
        private final int channel;
        private final String password;

        Device(String id, int channel, String password) {
            this.id = id;
            this.channel = channel;
            this.password = password;
        }

        @Override public String deviceNickName() { return "door"; }
        /**
         * The same id serves as the NVR platform id, the serial number and the platform id.
         */
        @Override public String hsPlayerDeviceNvrPlatformId() { return id; }
        @Override public int hsPlayerDeviceType() { return 1; }
        @Override public int hsPlayerDevicePlatform() { return 1; }
        @Override public String hsPlayerDeviceSerialNumber() { return id; }
        @Override public String hsPlayerDevicePlatformId() { return id; }
        @Override public int hsPlayerDeviceChannel() { return channel; }
        @Override public String hsPlayerDeviceAccount() { return "admin"; }
        @Override public String hsPlayerDevicePassword() { return password; }
        /**
         * An empty IP and port 0, because the device is reached by its id rather than by address.
         */
        @Override public String hsPlayerDeviceIP() { return ""; }
        @Override public int hsPlayerDevicePort() { return 0; }
        @Override public int hsPlayerPlaybackFileType() { return 2; }
        @Override public int hsPlayerStream() { return 1; }
        /**
         * All playback times are 0 here; the playback test passes its day through the control
         * intent instead.
         */
        @Override public long hsPlaybackPlayTime() { return 0; }
        @Override public long hsPlaybackStartTime() { return 0; }
        @Override public long hsPlaybackEndTime() { return 0; }
        @Override public int hsPlaybackTimeZone() { return 0; }
    }
}
