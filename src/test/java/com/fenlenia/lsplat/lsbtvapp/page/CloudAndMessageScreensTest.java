/*
 * Exercises the cloud-storage and message screens of MainActivity against an OwnSession back end
 * prepared in setUp. There, two devices are reported, only one of them with can_use_cloud_storage,
 * and both are bound after sign-in. Tests switch tabs through HomeActionViewModel.action and force
 * RecyclerViews to a fixed size so their rows exist. They confirm dialogs found through
 * ShadowDialog and pick up each next screen with AppHost.launchStarted. Some tests feed the back
 * end directly with alarms, cloud videos or a trial payment before opening a screen, and read
 * results back through view models with OwnSession.next. The CloudServiceViewModel kept by
 * CustomViewModelFactory is deleted both before and after each test.
 */
package com.fenlenia.lsplat.lsbtvapp.page;

import static com.fenlenia.lsplat.live.OwnSession.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.Goods;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.device.BtvPlaybackTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.CloudServiceCloudVideoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.CloudStorageCloudServiceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.CloudStorageCloudServiceGoodsRecordActivity;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.EventMsgInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.fcm.MyFcmService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cloud tab, its service and video pages, and the message centre, from the home screen of a
 * signed-in account with a camera that can use cloud storage and an NVR that can't.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAndMessageScreensTest {

    private OwnSession session;
    /**
     * The Porch camera, the only one of the two devices with cloud storage; tests pass it to view
     * model calls.
     */
    private DeviceItem cam;

    @Before
    public void setUp() throws Exception {
        session = OwnSession.start();
        // each service page has its own view model, as the page leaves it when it closes
        CustomViewModelFactory.getInstance().deleteCloudServiceViewModel();
        // Only IPC1 reports can_use_cloud_storage, which is why the cloud tab lists a single row.
        // NVR1 reports two channels and no cloud flag.
        session.device("device/report", new JSONObject().put("device_id", "IPC1").put("can_use_cloud_storage", 1));
        session.device("device/report", new JSONObject().put("device_id", "NVR1").put("channel_num", 2));
        session.signIn();
        OwnSession.bindDevice("NVR1", "Yard");
        // Bound after NVR1. Row 0 of the cloud tab is still the camera, because the NVR is left
        // out of that list.
        cam = OwnSession.bindDevice("IPC1", "Porch");
    }

    @After
    public void tearDown() throws Exception {
        // the screens opened close, the home page's players with them
        AppHost.closeActivities();
        CustomViewModelFactory.getInstance().deleteCloudServiceViewModel();
        session.stop();
    }

    /**
     * Builds the home screen and waits 500 ms for it to load. It then switches to the given tab
     * through the activity's HomeActionViewModel and waits another 1000 ms for the tab's content.
     */
    private MainActivity openTab(int tab) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(500);
        ViewModelProviders.of(main).get(HomeActionViewModel.class).action(tab);
        AppHost.settle(1000);
        return main;
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A RecyclerView here has no child rows until it is measured and laid out. The exact 480
        // by 4000 size is tall enough that the rows these tests read are bound, so getChildAt and
        // getItemCount see them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The title's right button, shown where the layout gives its image. */
    private static View titleButton(CustomTitleView title) {
        // Asserting visibility first makes a layout that hides the button fail here, instead of
        // letting the click pass unnoticed.
        assertEquals(View.VISIBLE, title.getRightPlayDevice().getVisibility());
        return title.getRightPlayDevice();
    }

    private static View dialogView(int id) {
        // Reads from the most recently shown dialog, so it must be called right after the step
        // that opened that dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The cloud tab's row of the camera, its tips dialog confirmed: the service page. */
    private static Activity openServicePage(MainActivity main) throws Exception {
        // Clicking the camera's row first shows a tips dialog. Its success button has to be
        // clicked before the service page is started.
        list(main, R.id.device_recyclerView).getChildAt(0).performClick();
        AppHost.settle(300);
        dialogView(R.id.success).performClick();
        AppHost.settle(300);
        // The service page is built from the intent the home screen started, then given a second
        // to load its data.
        Activity service = AppHost.launchStarted(main);
        AppHost.settle(1000);
        return service;
    }

    @Test
    public void theCloudTabListsTheDevicesThatCanUseItAndOpensTheirServiceAndPurchaseHistory() throws Exception {
        MainActivity main = openTab(HomeActionViewModel.OPEN_CLOUD);
        RecyclerView devices = list(main, R.id.device_recyclerView);
        // Only the camera counts, because the NVR never reported cloud storage.
        assertEquals(1, devices.getAdapter().getItemCount());
        assertEquals("Porch", ((TextView) devices.getChildAt(0).findViewById(R.id.device_name)).getText().toString());

        Activity service = openServicePage(main);
        assertTrue(service instanceof CloudStorageCloudServiceActivity);
        assertEquals("Porch", ((TextView) service.findViewById(R.id.device_name)).getText().toString());
        // With nothing bought, the service state shows the lefttime_none string.
        assertEquals(service.getString(R.string.lefttime_none), ((TextView) service.findViewById(R.id.cloud_services_state)).getText().toString());

        // The title's right button leads to the purchase history page.
        titleButton(service.findViewById(R.id.title_view)).performClick();
        assertTrue(AppHost.launchStarted(service) instanceof CloudStorageCloudServiceGoodsRecordActivity);
    }

    @Test
    public void payPalOpensItsPageAndTheOrderStaysUnpaid() throws Exception {
        Activity service = openServicePage(openTab(HomeActionViewModel.OPEN_CLOUD));
        RecyclerView packages = list(service, R.id.package_recyclerview);
        // Ends up as the last row whose item is a paid 30-day package. A first-free item with the
        // same loop day is skipped.
        View month = null;
        // Each package row's goods_item_bg view carries its GoodsItem as its tag, which lets the
        // loop tell packages apart without reading text.
        for (View row : AppHost.find(packages, view -> view.getId() == R.id.goods_item_bg)) {
            Goods.GoodsItem item = (Goods.GoodsItem) row.getTag();
            if (!item.isFirstFree() && item.getLoopDay() == 30) {
                month = row;
            }
        }
        month.performClick();
        // With a package chosen, activate_now opens a payment dialog, and its to_pay button starts
        // the web page.
        service.findViewById(R.id.activate_now).performClick();
        AppHost.settle(300);
        dialogView(R.id.to_pay).performClick();
        AppHost.settle(300);

        Activity web = AppHost.launchStarted(service);
        assertTrue(web instanceof WebActivity);
        WebView page = web.findViewById(R.id.browser_web_view);
        // The loaded URL is also the assertion message, so a failure shows where the page actually
        // went.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/home/order/paypal?"));
        // no order was paid: the device still has no service
        CloudServiceViewModel cloud = OwnSession.viewModel(CloudServiceViewModel.class);
        // next runs the request and returns the live data's following value, so the status read
        // below is the one fetched for the camera.
        next(cloud.getBtvCloudServiceLiveData(), () -> cloud.requestDeviceCloudServiceData(cam));
        assertEquals(CloudServiceViewModel.CLOUD_SERVICE_DEFAULT, (int) cloud.getCloudServiceStatus().getValue());
    }

    @Test
    public void cloudVideosListTheVideosTheCameraReported() throws Exception {
        CloudServiceViewModel cloud = OwnSession.viewModel(CloudServiceViewModel.class);
        // get(7).get(0) picks the item this test pays for with PayPal, so the camera has a service
        // when its video page opens.
        Goods.GoodsItem trial = next(cloud.getBtvCloudServiceLiveData(), () -> cloud.requestDeviceCloudServiceData(cam))
                .get(CloudServiceViewModel.CLOUD_SERVICE_DEFAULT).getGoodsUSD().get(7).get(0);
        // The payment result has to be true before any video is reported.
        assertEquals(true, next(cloud.getPayResultLiveData(), () -> cloud.toPay(cam, trial, null, "PayPal")));
        long now = System.currentTimeMillis() / 1000;
        // Reports 21 videos one minute apart, the newest two minutes old. Create times run from
        // now-120 down to now-1320 seconds, so i = 20 is the oldest.
        for (int i = 0; i < 21; i++) {
            session.device("device/report-cloud-video", new JSONObject().put("device_id", "IPC1").put("channel", 1)
                    .put("create_time", now - 120 - i * 60).put("url", "http://127.0.0.1/v" + i + ".mp4"));
        }

        MainActivity main = openTab(HomeActionViewModel.OPEN_CLOUD);
        // With a service active, clicking the row starts the video page directly, with no tips
        // dialog as in openServicePage.
        list(main, R.id.device_recyclerView).getChildAt(0).performClick();
        Activity videos = AppHost.launchStarted(main);
        AppHost.settle(1500);
        assertTrue(videos instanceof CloudServiceCloudVideoActivity);
        RecyclerView rows = list(videos, R.id.cloud_video_recyclerView);
        // The first page shows 20 of the 21 videos.
        assertEquals(20, rows.getAdapter().getItemCount());
        // scrolled to the end, the next page holds the oldest one
        NestedScrollView scroll = ((CloudServiceCloudVideoActivity) videos).getNestedScrollView();
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 800);
        // The scroll view gets its own measure and layout first so the scroll has a range.
        // Scrolling to 100000, far past the bottom of the 800-high view, reaches its end.
        scroll.scrollTo(0, 100000);
        AppHost.settle(1500);
        assertEquals(21, rows.getAdapter().getItemCount());
    }

    @Test
    public void aTappedPushOpensTheEventsPageWithItsDeviceAndPlayback() throws Exception {
        // The alarm's am_id comes back in the report's data object. It is put in the push bundle
        // so the notification leads to that event.
        String id = session.device("device/report-alarm", new JSONObject().put("device_id", "IPC1").put("channel", 1).put("type", 1))
                .getJSONObject("data").getString("am_id");
        MainActivity main = openTab(HomeActionViewModel.OPEN_LIVE);
        Bundle push = new Bundle();
        // The title and body sit under the gcm.notification keys that RemoteMessage reads from the
        // bundle.
        push.putString("gcm.notification.title", "Alarm");
        push.putString("gcm.notification.body", "Porch: motion");
        push.putString("am_id", id);
        // Robolectric builds and creates the service, and its message handler is then called
        // directly.
        MyFcmService service = Robolectric.buildService(MyFcmService.class).create().get();
        service.onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification is kept so its content intent can be sent later.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // a second message is posted in the same channel
        service.onMessageReceived(new RemoteMessage(push));
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        // Two messages give two notifications but only one channel.
        assertEquals(1, notifications.getNotificationChannels().size());
        // Sending the content intent acts as the user's tap on the notification.
        posted.contentIntent.send();
        AppHost.settle(300);

        Activity event = AppHost.launchStarted(main);
        AppHost.settle(1000);
        assertTrue(event instanceof EventMsgInfoActivity);
        assertEquals("IPC1", ((TextView) event.findViewById(R.id.device_sn)).getText().toString());
        // the event came after the device list: the page asks for its device again
        assertEquals("Default", AppHost.text(event, R.id.device_group));
        assertEquals("CH1", AppHost.text(event, R.id.device_channel));
        event.findViewById(R.id.view_video).performClick();
        Activity playback = AppHost.launchStarted(event);
        assertTrue(playback instanceof BtvPlaybackTimeActivity);
        // The playback page receives the device id under the device_id_k extra.
        assertEquals("IPC1", playback.getIntent().getStringExtra("device_id_k"));
    }

    @Test
    public void theMessageCentreDeletesChosenAlarmsAndShowsANewOneWhenOpenedAgain() throws Exception {
        // Three alarms, types 1 to 3, on the camera's channel 1, give the three rows checked
        // below.
        for (int type = 1; type <= 3; type++) {
            session.device("device/report-alarm", new JSONObject().put("device_id", "IPC1").put("channel", 1).put("type", type));
        }
        MainActivity main = openTab(HomeActionViewModel.OPEN_MESSAGE);
        RecyclerView rows = list(main, R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The message fragment's title button switches the list to choosing, so the two row clicks
        // below mark rows for deletion.
        titleButton(main.getSupportFragmentManager().findFragmentById(R.id.fg_content).requireView().findViewById(R.id.title_view)).performClick();
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        main.findViewById(R.id.delete_message).performClick();
        AppHost.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(1000);
        // Deleting two of the three alarms leaves one.
        assertEquals(1, rows.getAdapter().getItemCount());

        // This alarm is added after the list was loaded. Going to the live tab and back reloads
        // the messages, which gives the one kept plus this new one.
        session.device("device/report-alarm", new JSONObject().put("device_id", "IPC1").put("channel", 1).put("type", 1));
        HomeActionViewModel tabs = ViewModelProviders.of(main).get(HomeActionViewModel.class);
        tabs.action(HomeActionViewModel.OPEN_LIVE);
        AppHost.settle(500);
        tabs.action(HomeActionViewModel.OPEN_MESSAGE);
        AppHost.settle(1500);
        // list is called again so the reloaded rows are laid out before counting.
        assertEquals(2, list(main, R.id.recyclerView).getAdapter().getItemCount());
    }
}
