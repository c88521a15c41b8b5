/*
 * Drives the profile's icon change from the album through to the end. A 1600 x 1200 red JPEG is
 * written to the cache and the album option of the icon dialog is clicked. The pick and crop
 * results are then fed back by hand through Robolectric's shadows. The test checks that the icon
 * view shows red, then downloads the stored icon from the user info that OwnSession requests and
 * checks its size and colour. setUp signs in and grants the camera permission; tearDown closes
 * activities before it stops the session.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import static com.fenlenia.lsplat.live.OwnSession.next;
import static com.fenlenia.lsplat.live.OwnSession.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.lsbtvapp.AppHost;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * The user icon chosen from the album on the profile: cropped, compressed, stored by the cloud
 * and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UserIconTest {

    private OwnSession session;

    @Before
    public void setUp() throws Exception {
        session = OwnSession.start().signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.closeActivities();
        session.stop();
    }

    @Test
    public void anAlbumImageBecomesTheUserIcon() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 4:3 image larger than the 1000 x 1000 bound, so the stored icon has to be scaled
            // down.
            Bitmap album = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            album.eraseColor(Color.RED);
            album.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FragmentActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        AppHost.settle(500);
        user.findViewById(R.id.user_img).performClick();
        AppHost.settle(300);
        // The options dialog is looked up by its tag. A null or a failed cast here means the icon
        // click opened nothing.
        DialogFragment options = (DialogFragment) user.getSupportFragmentManager().findFragmentByTag("changeUserIconOptionsDialog");
        options.requireView().findViewById(R.id.to_album).performClick();

        // the album answers with the picked image, then the crop screen runs on it
        Activity tools = AppHost.launchStarted(user);
        // The album is asked for with ACTION_PICK. The reply carries the file's URI directly, so
        // no gallery app is involved.
        ShadowActivity.IntentForResult pick = shadowOf(tools).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(tools).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Once the pick result arrives, the tools activity starts the crop request. It runs as a
        // real UCropActivity, and its result code and intent are handed back unchanged.
        Intent cropRequest = shadowOf(tools).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        shadowOf(tools).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Leaves time to compress, upload and show the cropped icon.
        AppHost.settle(3000);

        Bitmap shown = ((BitmapDrawable) ((ImageView) user.findViewById(R.id.user_img)).getDrawable()).getBitmap();
        assertTrue(isRed(shown.getPixel(0, 0)));
        HomeUserInfoViewModel info = viewModel(HomeUserInfoViewModel.class);
        // The icon path comes from a fresh user info request and is then opened as a URL, so the
        // check covers what the cloud stored, not the local file.
        String icon = next(info.getUserInfoLiveData(), info::requestUserInfo).getUserIconPath();
        try (InputStream in = new URL(icon).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            // cropped to fit 1000 x 1000 with the album image's own ratio
            assertEquals(1000, stored.getWidth());
            // 1600 x 1200 scaled by 1000 / 1600 gives 1000 x 750, and 500, 375 is the centre pixel
            // of that.
            assertEquals(750, stored.getHeight());
            assertTrue(isRed(stored.getPixel(500, 375)));
        }
    }

    private static boolean isRed(int pixel) {
        // Loose channel bounds allow for the colour shifts JPEG compression causes.
        return Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50;
    }
}
