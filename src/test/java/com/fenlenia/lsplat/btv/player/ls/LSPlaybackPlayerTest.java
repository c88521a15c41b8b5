package com.fenlenia.lsplat.btv.player.ls;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hsplayer.Await;
import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.xc.p2pVideo.StandInDevice;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A day without recordings on a stand-in device, played back through HSMediaPlayer, which opens
 * LSPlaybackPlayer for playback on the P2P platform.
 */
@RunWith(RobolectricTestRunner.class)
public class LSPlaybackPlayerTest {
    private static final long HOUR = 3600_000L;
    private HSMediaPlayer player;
    private PlayerProbe probe;
    private long day;

    @Before
    public void setUp() {
        HsPlayerControl.getInstance().init(RuntimeEnvironment.getApplication());
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, 10, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        day = calendar.getTimeInMillis();
        player = new HSMediaPlayer();
        probe = new PlayerProbe(player);
    }

    @After
    public void tearDown() {
        player.release();
        StandInDevice.clear();
        NativeMediaPlayer.JniDeleteDevSession("NVR1");
    }

    @Test
    public void dayWithoutRecordingsReports10022() throws Exception {
        StandInDevice.add("NVR1", "admin", "secret", 4).addRecord(1, day - 2 * HOUR, day - HOUR, 2);
        player.setDataSource(new TestDevice("NVR1", 2, "admin", "secret"), 2);
        player.start(day);
        Await.until(() -> probe.errors.contains(10022));
    }
}
