package com.fenlenia.lsplat.lsbtvapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.ownserver.OwnServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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

    /** Lets time pass on the main thread, as settle does, until the condition holds (10 s at most). */
    public static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
        }
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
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

    /** Launches the activities the app has started since the last call; gives the last one. */
    public static Activity launchStarted(Activity current) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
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
