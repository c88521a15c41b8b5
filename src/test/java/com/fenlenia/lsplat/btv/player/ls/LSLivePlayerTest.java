package com.fenlenia.lsplat.btv.player.ls;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hsplayer.Await;
import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.xc.p2pVideo.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Talk and a missing channel in live view of a stand-in device, through the player a window
 * holds (HSMediaPlayer), which opens LSLivePlayer for a device of the P2P platform.
 */
@RunWith(RobolectricTestRunner.class)
public class LSLivePlayerTest {
    private HSMediaPlayer player;
    private PlayerProbe probe;

    @Before
    public void setUp() {
        HsPlayerControl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInDevice.add("CAM1", "admin", "secret", 4);
        player = new HSMediaPlayer();
        probe = new PlayerProbe(player);
    }

    @After
    public void tearDown() {
        player.release();
        StandInDevice.clear();
        NativeMediaPlayer.JniDeleteDevSession("CAM1");
    }

    @Test
    public void talkOpensOnceTheDeviceGivesItsAudioSettings() throws Exception {
        player.setDataSource(new TestDevice("CAM1", 1, "admin", "secret"), 1);
        player.start();
        Await.until(() -> probe.lastState() == 4);
        player.openTalk();
        Await.until(() -> (probe.lastState() & 0x20) != 0);
        player.stopTalk();
        Await.until(() -> (probe.lastState() & 0x20) == 0);
    }

    @Test
    public void channelTheDeviceLacksIsReported() throws Exception {
        player.setDataSource(new TestDevice("CAM1", 9, "admin", "secret"), 1);
        player.start();
        Await.until(() -> probe.errors.contains(421));
        Await.until(() -> probe.lastState() == 1);
    }
}
