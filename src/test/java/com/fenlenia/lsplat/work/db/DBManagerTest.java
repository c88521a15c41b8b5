/*
 * Checks the SQLite records for media and for devices added on the phone. Snapshots go in as an
 * ImageInfo through DBManager.insertDeviceMedia or as JSON through DBAction.insertDeviceMedia;
 * queryDeviceMedia lists them, and queryDeviceMediaImageSize counts them. Direct and serial-number
 * devices are inserted, updated, listed and deleted through DBAction, and a direct device's
 * channel children can be found by mark in AppWorkCore's data cache.
 */
package com.fenlenia.lsplat.work.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Snapshots and recordings are recorded in SQLite (by the player through DBManager, by the
 * gallery screens through DBAction) and listed back by DBManager; devices added on the phone are
 * kept by DBAction.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppWorkCore.getInstance().init(app);
    }

    private static File file(String dir, String name, int size) throws Exception {
        // Writes size zero bytes so that the file exists on disk, since the listing drops rows
        // whose file is missing.
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void snapshotsAreRecordedAndListedNewestFirst() throws Exception {
        String dir = FileManager.getMediaImgDir(1);
        file(dir, "a.jpg", 10);
        ImageInfo info = new ImageInfo();
        info.setPath(dir);
        info.setFileName("a.jpg");
        info.setdId("IPC1");
        info.setChannel("1");
        info.setPlayMode(1);
        info.setTag(1);
        // This row carries path and file name separately but no display name and no time.
        DBManager.getInstance().insertDeviceMedia(info);
        // time is set to now, which puts this row ahead of the ImageInfo row in the newest-first
        // listing.
        JSONObject saved = new JSONObject().put("path", dir).put("fname", file(dir, "b.jpg", 10).getName())
                .put("name", "Door").put("type", 1).put("playMode", "512").put("device_id", "")
                .put("device_channel", "0").put("time", String.valueOf(System.currentTimeMillis()));
        DBAction.getInstance().insertDeviceMedia(saved.toString());

        // The first argument matches the type 1 given to both rows.
        List<ImageInfo> list = DBManager.getInstance().queryDeviceMedia(1, 0, 10);
        assertEquals(2, list.size());
        assertEquals("Door", list.get(0).getdName());
        // a row without a name shows the file name without its extension
        assertEquals("a", list.get(1).getdName());
        // getImgPath joins the stored path and file name into an absolute path.
        assertEquals(new File(dir, "a.jpg").getAbsolutePath(), list.get(1).getImgPath());
        assertEquals("IPC1", list.get(1).getdId());
        assertEquals(2, DBManager.getInstance().queryDeviceMediaImageSize());
        // Both rows are images, so the video count is 0.
        assertEquals(0, DBManager.getInstance().queryDeviceMediaVideoSize());
    }

    @Test
    public void aSnapshotWhoseFileIsGoneIsDroppedFromTheStore() throws Exception {
        String dir = FileManager.getMediaImgDir(2);
        File gone = file(dir, "gone.jpg", 10);
        file(dir, "kept.jpg", 10);
        for (String name : new String[]{"gone.jpg", "kept.jpg"}) {
            DBAction.getInstance().insertDeviceMedia(new JSONObject().put("path", dir).put("fname", name)
                    .put("name", name).put("type", 1).put("playMode", "2").toString());
        }
        // The file is deleted after its row was stored; the next query leaves it out, and the
        // image count drops to 1.
        assertTrue(gone.delete());
        List<ImageInfo> list = DBManager.getInstance().queryDeviceMedia(1, 0, 10);
        assertEquals(1, list.size());
        assertEquals("kept.jpg", list.get(0).getFileName());
        assertEquals(1, DBManager.getInstance().queryDeviceMediaImageSize());
    }

    @Test
    public void devicesAddedOnThePhoneAreKeptAndListed() throws Exception {
        // as the direct-device screen saves one: a 4-channel NVR at an address
        DBAction.getInstance().insertDirectDevice(new JSONObject().put("deviceId", "D1").put("saveDeviceType", "NVR")
                .put("deviceName", "shop").put("account", "admin").put("password", "p").put("ip", "127.0.0.1")
                .put("port", "80").put("channelNumber", 4).toString());
        // The device is found by ip and port, and its password changes to p2.
        DBAction.getInstance().updateDirectDevice("127.0.0.1", "80", "admin", "p2");
        DBAction.getInstance().insertSNDevice(new JSONObject().put("device_id", "SN5").put("device_name", "porch")
                .put("local_user", "admin").put("local_pwd", "x").toString());

        List<DeviceItem> direct = DBAction.getInstance().queryDirectDevice();
        assertEquals(1, direct.size());
        // A direct device is marked by "ip:port".
        assertEquals("127.0.0.1:80", direct.get(0).deviceTagMark());
        assertTrue(direct.get(0).queryDeviceAttr(DeviceItem.QUERY_PLAY_REQUIRED_ATTR).contains("\"password\":\"p2\""));
        // channelNumber 4 yields four children, and the child marked "_3" is also found in the
        // data cache.
        assertEquals(4, direct.get(0).getChildList().size());
        assertNotNull(AppWorkCore.getInstance().getDataCache().queryDeviceByMark("127.0.0.1:80_3"));

        List<DeviceItem> sn = DBAction.getInstance().querySNDevice();
        assertEquals("SN5", sn.get(0).getSerialNumber());
        // Source flags combine with bitwise OR.
        assertEquals(DeviceItem.LOCAL_SN_DEVICE | DeviceItem.BTV_DEVICE_SOURCE, sn.get(0).deviceSource());
        // The device was given no cate_id, and it is listed under group "-1".
        assertEquals("-1", sn.get(0).groupId());

        // Direct devices are deleted by ip and port, and serial-number devices by serial.
        DBAction.getInstance().deleteDirectDevice("127.0.0.1", "80");
        DBAction.getInstance().deleteSNDevice("SN5");
        assertTrue(DBAction.getInstance().queryDirectDevice().isEmpty());
        assertTrue(DBAction.getInstance().querySNDevice().isEmpty());
    }
}
