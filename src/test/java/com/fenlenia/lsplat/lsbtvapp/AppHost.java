package com.fenlenia.lsplat.lsbtvapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import android.provider.MediaStore;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.ownserver.OwnServer;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host's part that Robolectric leaves to the caller: the cloud server stand-in with the app
 * pointed at it, broadcasts addressed to one receiver reaching only that receiver, each activity
 * the app starts being launched, and (as shadows a test names in its @Config) a picture picked
 * from the gallery keeping its pixels.
 */
public final class AppHost {

    private AppHost() {
    }

    public static OwnServer startCloud() throws Exception {
        OwnServer server = OwnServer.start(0);
        System.setProperty("own.base.url", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /**
     * Robolectric keeps the app's static singletons from one test to the next, where Android starts
     * a new process: this drops the view models that the screens share (CustomViewModelFactory),
     * which the screens of earlier tests still observe.
     */
    public static void forgetSharedViewModels() throws ReflectiveOperationException {
        Field instance = CustomViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Robolectric keeps the activities a test leaves open into the tests after it, where Android
     * ends them with the process: their screens go on observing the shared view models (and ask the
     * cloud again at each sign-in), their players go on playing. This closes each activity still
     * open, its window too, as leaving it does, and lets the work that closing posts run.
     */
    public static void closeActivities() throws InterruptedException {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.RESTARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (stage == Stage.RESUMED) {
                    instrumentation.callActivityOnPause(activity);
                }
                if (stage != Stage.STOPPED && stage != Stage.CREATED) {
                    reflector(ActivityReflector.class, activity).performStop(false, "test end");
                }
                instrumentation.callActivityOnDestroy(activity);
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) {
                    activity.getWindowManager().removeViewImmediate(decor);
                }
            }
        }
        settle(500);
    }

    /** Robolectric hands an explicit broadcast to every receiver of its action; Android doesn't. */
    public static void deliverExplicitBroadcastsToTheirReceiverOnly() {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            final BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (!receiver.getClass().getName().startsWith("com.")) {
                continue;
            }
            app.unregisterReceiver(receiver);
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getComponent() == null || intent.getComponent().getClassName().equals(receiver.getClass().getName())) {
                        receiver.onReceive(context, intent);
                    }
                }
            }, wrapper.getIntentFilter());
        }
    }

    /**
     * Lets timeMs pass on the main thread, in steps, so that animations run and the answers that
     * background threads post are handled.
     */
    public static void settle(long timeMs) throws InterruptedException {
        for (long passed = 0; passed < timeMs; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Lets time pass as settle does until the condition holds, timeMs at most; tells whether it holds.
     * The main thread's time passes no faster than the real time in which background answers come.
     */
    public static boolean settleUntil(BooleanSupplier condition, long timeMs) throws InterruptedException {
        for (long passed = 0; passed < timeMs && !condition.getAsBoolean(); passed += 100) {
            settle(100);
            Thread.sleep(80);
        }
        return condition.getAsBoolean();
    }

    /** Lets time pass as settleUntil above does until the condition holds (10 s at most). */
    public static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        assertTrue("condition not met within 10 s", settleUntil(condition, 10000));
    }

    /** The broadcasts sent so far; read again while a background thread is adding one. */
    public static List<Intent> sentBroadcasts() {
        while (true) {
            try {
                return new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
            } catch (ConcurrentModificationException e) {
                Thread.yield();
            }
        }
    }

    /**
     * Launches the activities the app has started since the last call (an intent by action goes to
     * the activity the manifest declares for it); gives the last one.
     */
    public static Activity launchStarted(Activity current) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent() != null ? next.getComponent()
                    : next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            if (component == null) {
                continue; // another app's screen (the album, the camera): answered by the caller
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /**
     * Opens the settings of the device or NVR channel with this tag mark as a user does: the app's
     * device settings tab, its group and NVR unfolded, its row tapped. Gives the settings page.
     */
    public static Activity openDeviceSettings(String mark) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewModelProviders.of(main).get(HomeActionViewModel.class).action(HomeActionViewModel.OPEN_DEVICE_CONFIG);
        settle(1000);
        View root = main.getWindow().getDecorView();
        // a device's row opens its settings at its action part, a channel's row as a whole
        Predicate<View> row = view -> view.getTag() instanceof DeviceItem && mark.equals(((DeviceItem) view.getTag()).deviceTagMark())
                && (view.getId() == R.id.click_action_layout || view.getParent() instanceof RecyclerView && mark.contains("_"));
        Predicate<View> folded = view -> view.getParent() instanceof RecyclerView && (view.getTag() instanceof DeviceGroup
                || view.getTag() instanceof DeviceItem && mark.startsWith(((DeviceItem) view.getTag()).deviceTagMark() + "_"));
        // unfold each group, then the NVR, once, until the row shows
        List<Object> unfolded = new ArrayList<>();
        List<View> next;
        while (find(root, row).isEmpty() && !(next = find(root, folded.and(view -> !unfolded.contains(view.getTag())))).isEmpty()) {
            unfolded.add(next.get(0).getTag());
            next.get(0).performClick();
            settle(500);
        }
        find(root, row).get(0).performClick();
        Activity page = launchStarted(main);
        settle(1000);
        return page;
    }

    /** Taps the view with this id, launches the screen it starts and lets it load; gives that screen. */
    public static Activity open(Activity from, int id) throws InterruptedException {
        from.findViewById(id).performClick();
        Activity next = launchStarted(from);
        settle(1000);
        return next;
    }

    /** The views under view, itself included, that which picks. */
    public static List<View> find(View view, Predicate<View> which) {
        List<View> found = new ArrayList<>();
        if (which.test(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), which));
        }
        return found;
    }

    /** Picks the entry at index in the options dialog shown under tag, as scrolling it into the band does. */
    public static void choose(FragmentActivity activity, String tag, int index) throws Exception {
        settle(200);
        ListOptionsDialogFragment options = (ListOptionsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        Field position = ListOptionsDialogFragment.class.getDeclaredField("choosePosition");
        position.setAccessible(true);
        position.setInt(options, index + 2);
        options.getView().findViewById(R.id.sure).performClick();
        settle(1000);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's MediaStore.Images.Media.getBitmap answers a blank 100x100 picture without
     * reading the image; this one reads it through the content resolver, as Android does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryPictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Robolectric's (legacy) Bitmap keeps no pixels in a bitmap made through a scaling matrix;
     * this one scales them as createScaledBitmap does (scale only, no rotation).
     */
    @Implements(Bitmap.class)
    public static class ScaledPictures extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
            if (m == null || m.isIdentity()) {
                return ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter);
            }
            RectF size = new RectF(0, 0, width, height);
            m.mapRect(size);
            return Bitmap.createScaledBitmap(ShadowLegacyBitmap.createBitmap(source, x, y, width, height, null, false),
                    Math.round(size.width()), Math.round(size.height()), filter);
        }
    }
}
