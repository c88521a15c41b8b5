package com.fenlenia.lsplat.lsbtvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenlenia.lsplat.ownserver.OwnServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves to the caller: the cloud server stand-in with the app
 * pointed at it, broadcasts addressed to one receiver reaching only that receiver, and each
 * activity the app starts being launched.
 */
public final class AppHost {

    private AppHost() {
    }

    public static OwnServer startCloud() throws Exception {
        OwnServer server = OwnServer.start(0);
        System.setProperty("own.base.url", "http://127.0.0.1:" + server.port() + "/");
        return server;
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

    /** Lets time pass as settle does until the condition holds, timeMs at most; tells whether it holds. */
    public static boolean settleUntil(BooleanSupplier condition, long timeMs) throws InterruptedException {
        for (long passed = 0; passed < timeMs && !condition.getAsBoolean(); passed += 100) {
            settle(100);
        }
        return condition.getAsBoolean();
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
}
