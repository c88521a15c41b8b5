/*
 * Walks one bound camera through the cloud service offers. The test reads the goods map and
 * status, takes the free first item, reads them again, and then tries a paid item. Every call goes
 * through next, which returns the first value the matching LiveData publishes.
 * getCloudServiceStatus is read directly after each goods request, so that request sets the status
 * before or with its goods.
 */
package com.fenlenia.lsplat.live.device;

import static com.fenlenia.lsplat.live.OwnSession.next;
import static com.fenlenia.lsplat.live.OwnSession.viewModel;
import static com.fenlenia.lsplat.live.device.CloudServiceViewModel.CLOUD_SERVICE_ACTIVE;
import static com.fenlenia.lsplat.live.device.CloudServiceViewModel.CLOUD_SERVICE_DEFAULT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud service screen's view model against the cloud server stand-in and the payment
 * stand-in, which pays nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceViewModelTest {

    private OwnSession session;

    @Before
    public void setUp() throws Exception {
        session = OwnSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void theFreeTrialIsTakenOnceAndAPurchaseEndsUnpaid() throws Exception {
        session.signIn();
        DeviceItem cam = OwnSession.bindDevice("SN0001", "Cam");
        CloudServiceViewModel cloud = viewModel(CloudServiceViewModel.class);
        Map<Integer, Goods> goods = next(cloud.getBtvCloudServiceLiveData(), () -> cloud.requestDeviceCloudServiceData(cam));
        // With nothing bought yet, the camera's status is CLOUD_SERVICE_DEFAULT.
        assertEquals(CLOUD_SERVICE_DEFAULT, (int) cloud.getCloudServiceStatus().getValue());
        // The first USD item under key 7 of the default goods must be marked free the first time.
        Goods.GoodsItem trial = goods.get(CLOUD_SERVICE_DEFAULT).getGoodsUSD().get(7).get(0);
        assertTrue(trial.isFirstFree());
        // A free item is reported paid (true) without the payment side paying anything.
        assertEquals(true, next(cloud.getPayResultLiveData(), () -> cloud.toPay(cam, trial, null, "PayPal")));

        goods = next(cloud.getBtvCloudServiceLiveData(), () -> cloud.requestDeviceCloudServiceData(cam));
        assertEquals(CLOUD_SERVICE_ACTIVE, (int) cloud.getCloudServiceStatus().getValue());
        // Once the trial is taken, the default USD offers are gone, so the trial cannot be taken
        // twice.
        assertTrue(goods.get(CLOUD_SERVICE_DEFAULT).getGoodsUSD().isEmpty());

        Goods.GoodsItem year = goods.get(CLOUD_SERVICE_ACTIVE).getGoodsRMB().get(365).get(0);
        // A priced item goes to the payment side, which pays nothing, so the result is false; the
        // WeChat check is false too.
        assertEquals(false, next(cloud.getPayResultLiveData(), () -> cloud.toPay(cam, year, null, "PayPal")));
        assertEquals(false, next(cloud.getCheckWeChatLiveData(), () -> cloud.checkWeChat(cam)));
        // Only one record is listed: one free and one unpaid purchase were made.
        assertEquals(1, next(cloud.getCloudRecordLiveData(), () -> cloud.requestDeviceCloudServiceRecord(cam, 20, true)).size());
    }
}
