package com.fenlenia.lsplat.btv.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.xc.p2pVideo.StandInDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login test a device is put through before it is bound: the answer of the stand-in device
 * reaches the listener with the device's code.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformManagerTest {
    private final List<Integer> codes = new ArrayList<>();
    private final PlatformManager.DeviceSettingListener listener = new PlatformManager.DeviceSettingListener() {
        @Override
        public void success(JniResponseBean bean) {
            codes.add(bean.getResponseCode());
        }

        @Override
        public void error(int code) {
            codes.add(-code);
        }
    };

    @After
    public void tearDown() {
        StandInDevice.clear();
    }

    @Test
    public void loginTestAnswersWithTheDevicesCode() {
        StandInDevice.add("CAM1", "admin", "secret", 1);
        PlatformManager.getInstance().testDeviceStatus("CAM1", login("secret"), false, listener);
        PlatformManager.getInstance().testDeviceStatus("CAM1", login("guess"), false, listener);
        PlatformManager.getInstance().testDeviceStatus("CAM9", login("secret"), false, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 402, 600), codes);
    }

    @Test
    public void settingOfADeviceThatDoesNotAnswerFails() {
        PlatformManager.getInstance().deviceSettingRequest(false, "CAM9",
                "{\"cmd\":\"cmd_get_param\",\"device_id\":\"CAM9\",\"channel_id\":0}", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(-600), codes);
    }

    private static String login(String password) {
        return "{\"cmd\":\"cmd_play_live_video\",\"channels\":[0],\"stream_type\":[-1],"
                + "\"dev_username\":\"admin\",\"dev_passwd\":\"" + password + "\"}";
    }
}
