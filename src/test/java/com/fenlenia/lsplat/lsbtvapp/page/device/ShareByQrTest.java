/*
 * Covers both ends of sharing one device between two accounts of the same OwnSession, with the
 * owner's camera SN0007 bound in setUp. The first test renders the share QR on ShareMenuActivity
 * and saves the bitmap as a PNG in the cache. It then switches to the friend's account, feeds the
 * file to ScanAddDeviceActivity as a gallery pick and names the device. The second test makes and
 * redeems the share token through view models only, then logs the owner back in. It checks that
 * DeviceShareRecordsActivity lists the friend and cancels the share. forgetSharedViewModels runs
 * before each test, and the two AppHost shadows are installed for the whole class.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareViewModel;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Sharing a device by QR: a second account adds it by the owner's QR picked from the gallery, and
 * the owner's share records list that account and cancel the share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.GalleryPictures.class, AppHost.ScaledPictures.class})
public class ShareByQrTest {

    // The friend's email, which the records page is expected to show.
    private static final String FRIEND = "bob@example.com";
    private OwnSession session;
    private DeviceItem camera;

    @Before
    public void setUp() throws Exception {
        AppHost.forgetSharedViewModels();
        session = OwnSession.start().signIn();
        camera = OwnSession.bindDevice("SN0007", "Door");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.closeActivities();
        session.stop();
    }

    private static Intent withMark(Class<?> screen, DeviceItem device) {
        // Both share pages receive the device's tag mark under the device_mark extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("device_mark", device.deviceTagMark());
    }

    @Test
    public void aSecondAccountAddsTheDeviceByTheOwnersQrFromTheGallery() throws Exception {
        Activity share = Robolectric.buildActivity(ShareMenuActivity.class, withMark(ShareMenuActivity.class, camera)).setup().get();
        AppHost.settle(1500);
        // The QR is read back from the ImageView as a bitmap, so the scan uses exactly what the
        // page drew.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the file holds the same pixels as the bitmap.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // From here on the session acts as the friend.
        session.signIn(FRIEND);

        // the scan line restarts itself when it ends; with frames held it never ends
        ShadowChoreographer.setPaused(true);
        HsBaseActivity scan = Robolectric.buildActivity(ScanAddDeviceActivity.class).setup().get();
        scan.findViewById(R.id.to_gallery).performClick();
        ShadowActivity.IntentForResult pick;
        // The scan page may start other activities for a result first. The loop skips them until
        // it reaches the GET_CONTENT intent.
        do {
            pick = shadowOf(scan).getNextStartedActivityForResult();
        } while (!Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        // The result hands back the PNG's file URI as the picked picture.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.settle(2000);
        // After the picture is decoded, a name dialog tagged edit_name is shown.
        DialogFragment name = (DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("edit_name");
        ((EditText) name.requireView().findViewById(R.id.edit_group)).setText("Ann's door");
        name.requireView().findViewById(R.id.success).performClick();
        AppHost.settle(2000);

        assertTrue(scan.isFinishing());
        DeviceListViewModel devices = OwnSession.viewModel(DeviceListViewModel.class);
        List<String> shared = new ArrayList<>();
        for (DeviceItem item : OwnSession.next(devices.getBtvDeviceListLiveData(), devices::getAllDevice)) {
            shared.add(item.getSerialNumber() + " " + item.deviceName() + " in " + item.groupId());
        }
        // The friend sees the shared device under the name they typed, in group 1.
        assertEquals("[SN0007 Ann's door in 1]", shared.toString());
    }

    @Test
    public void theOwnersShareRecordsListTheAccountAndCancelTheShare() throws Exception {
        DeviceShareViewModel owner = OwnSession.viewModel(DeviceShareViewModel.class);
        // The token is fetched through the view model, without rendering a QR image.
        String qr = OwnSession.next(owner.getShareTokenLiveData(), () -> owner.getShareToken(camera));
        session.signIn(FRIEND);
        SomeCheckSingResultViewModel scan = OwnSession.viewModel(SomeCheckSingResultViewModel.class);
        assertEquals(true, OwnSession.next(scan.getLiveData(), () -> scan.bindBtvShareToken(qr, "Ann's door")));
        // Switches back to the owner's account.
        session.logIn(OwnSession.EMAIL);
        // the device list as the home screen loads it after a login
        DeviceListViewModel devices = OwnSession.viewModel(DeviceListViewModel.class);
        // The returned list is not used.
        OwnSession.next(devices.getBtvDeviceListLiveData(), devices::getAllDevice);

        HsBaseActivity records = Robolectric.buildActivity(DeviceShareRecordsActivity.class,
                withMark(DeviceShareRecordsActivity.class, camera)).setup().get();
        AppHost.settle(1500);
        RecyclerView list = records.findViewById(R.id.device_share_recyclerview);
        assertEquals(FRIEND, ((TextView) list.getChildAt(0).findViewById(R.id.user_email_account)).getText().toString());
        // The title's right button switches the list to choosing. The friend's row is then chosen
        // and deleted.
        records.getCustomTitleView().getRightPlayDevice().performClick();
        list.getChildAt(0).performClick();
        records.findViewById(R.id.delete).performClick();
        AppHost.settle(1500);
        // The list is empty once the share is cancelled.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
