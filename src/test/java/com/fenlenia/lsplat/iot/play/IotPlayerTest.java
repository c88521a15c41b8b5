/*
 * Drives HSMediaPlayer against a platform-2 camera whose cloud replies come from a handler
 * installed on IoTAPIClientImpl in setUp. The player's listeners record the state codes, control
 * error codes and record files it reports. Each test calls setDataSource and start, then polls
 * those records with Await.until. The handler reads talkSupport and recordStart when each request
 * arrives, so a test sets them before starting the player. tearDown releases the player and
 * removes the handler, so no test sees another's player or cloud.
 */
package com.fenlenia.lsplat.iot.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hsplayer.Await;
import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.IotIDevice;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.lsbtvapp.AppHost;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live view and card playback of an IoT camera through HSMediaPlayer, which opens the LinkVisual
 * players for platform 2. The camera's properties and card records come from a cloud set here.
 */
@RunWith(RobolectricTestRunner.class)
public class IotPlayerTest {
    /**
     * Listener callbacks write these while Await.until polls them; copy-on-write lists and a
     * volatile field make each write visible to the polling loop without locks.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Integer> ctrlErrors = new CopyOnWriteArrayList<>();
    private volatile List<TVideoFile> files;
    private HSMediaPlayer player;
    /**
     * Goes into voiceIntercomSupport of the property reply; 1 by default, set to 0 by the test
     * that expects talk to be refused.
     */
    private int talkSupport = 1;
    /**
     * Start of the single card record, in milliseconds; the handler sends it as whole seconds, so
     * any milliseconds are dropped.
     */
    private long recordStart;

    @Before
    public void setUp() {
        HsPlayerControl.getInstance().init(RuntimeEnvironment.getApplication());
        IoTAPIClientImpl.getInstance().setCloud(request -> {
            JSONObject data = new JSONObject();
            // Property reads get the support flags, quality 0 and record type 2; a QueryRecordList
            // call gets one record; any other request gets an empty data object, always with
            // status 200.
            if (request.getPath().endsWith("/properties/get")) {
                data.put("PropertySupport", new JSONObject().put("value",
                        "{\"streamVideoSupport\":1,\"voiceIntercomSupport\":" + talkSupport + "}"));
                data.put("StreamVideoQuality", new JSONObject().put("value", 0));
                data.put("DeviceRecordTypes", new JSONObject().put("value", new JSONArray().put(2)));
            } else if ("QueryRecordList".equals(request.getParams().get("identifier"))) {
                // The record runs 600 s from BeginTime, and its Type 2 matches the record type
                // listed in DeviceRecordTypes and returned by hsPlayerPlaybackFileType.
                data.put("TimeList", new JSONArray().put(new JSONObject()
                        .put("BeginTime", recordStart / 1000).put("EndTime", recordStart / 1000 + 600).put("Type", 2)));
            }
            return new IoTResponse(200, "success", "", data.toString());
        });
        player = new HSMediaPlayer();
        player.addOnPlayerStateChangedListener(states::add);
        player.addOnErrorListener((p, error, ctrl) -> ctrlErrors.add(ctrl));
        player.addOnInfoListener(new IPlayer.OnInfoListener() {
            @Override public void rate(int rate) { }
            @Override public void liveStreamInfo(int fluency, int bd, int hd, int highPpd) { }
            @Override public void liveCurrentStreamInfo(int stream) { }
            @Override public void playbackSearchRecordFiles(List<TVideoFile> list) { files = list; }
            @Override public void playbackProcess(long currentTime) { }
        });
    }

    @After
    public void tearDown() {
        player.release();
        // Clearing the handler keeps this test's replies out of any later test that uses the same
        // singleton client.
        IoTAPIClientImpl.getInstance().setCloud(null);
    }

    @Test
    public void liveStreamPlaysTakesSnapshotAndOpensTalk() throws Exception {
        player.setDataSource(new Camera(), 1);
        player.start();
        // Each later step waits for state 4, because snapshot and talk are only tried once the
        // stream has reported it.
        Await.until(() -> states.contains(4));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "iot.jpeg");
        player.takePhoto(photo);
        assertTrue(photo.length() > 0);

        player.openTalk();
        // Checks bit 0x20 of the latest state only, so the bit must be set in the newest state
        // reported after openTalk. The list is never empty here, because it already holds a 4.
        Await.until(() -> (states.get(states.size() - 1) & 0x20) != 0);

        // stopped while talking, started again later: talk opens again
        player.stop();
        AppHost.settle(500);
        // Without clearing, the 4 from the first start would satisfy the next wait at once, before
        // the restarted stream reported anything.
        states.clear();
        player.start();
        Await.until(() -> states.contains(4));
        player.openTalk();
        Await.until(() -> (states.get(states.size() - 1) & 0x20) != 0);
    }

    @Test
    public void talkWithoutDeviceSupportReports10021() throws Exception {
        talkSupport = 0;
        player.setDataSource(new Camera(), 1);
        player.start();
        Await.until(() -> states.contains(4));
        player.openTalk();
        // The refusal comes only through the error listener's control code, not through a state.
        Await.until(() -> ctrlErrors.contains(10021));
    }

    @Test
    public void cardPlaybackOfADayPlaysTheRecordFound() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, 10, 0, 0, 0);
        long day = calendar.getTimeInMillis();
        // With zone 0, as under a UTC default, recordStart is day plus 3,600,000, one hour after
        // the queried day begins. With +8 h it is day plus 32,400,000.
        int zone = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        recordStart = day + zone + 3600_000L;
        player.setDataSource(new Camera(), 2);
        player.start(day);
        Await.until(() -> files != null && states.contains(4));
        assertEquals(1, files.size());
        // Calendar.set leaves the current milliseconds in place, so day may end in, say, 123 ms.
        // Truncating to whole seconds gives the value the file's start time should carry.
        assertEquals(recordStart / 1000 * 1000, files.get(0).getStartTime());
    }


    /**
     * An IoT camera (platform 2), not on an NVR.
     */
    private static class Camera implements IotIDevice {
        @Override public String hsPlayerDeviceNvrPlatformId() { return "iot-cam"; }
        @Override public int hsPlayerDeviceType() { return 1; }
        @Override public int hsPlayerDevicePlatform() { return 2; }
        @Override public String hsPlayerDeviceSerialNumber() { return "SN-IOT"; }
        @Override public String hsPlayerDevicePlatformId() { return "iot-cam"; }
        @Override public int hsPlayerDeviceChannel() { return 1; }
        @Override public String hsPlayerDeviceAccount() { return ""; }
        @Override public String hsPlayerDevicePassword() { return ""; }
        @Override public String hsPlayerDeviceIP() { return ""; }
        @Override public int hsPlayerDevicePort() { return 0; }
        /**
         * Matches the record type 2 that the cloud handler reports.
         */
        @Override public int hsPlayerPlaybackFileType() { return 2; }
        @Override public int hsPlayerStream() { return 0; }
        @Override public long hsPlaybackPlayTime() { return 0; }
        @Override public long hsPlaybackStartTime() { return 0; }
        @Override public long hsPlaybackEndTime() { return 0; }
        @Override public int hsPlaybackTimeZone() { return 0; }
    }
}
