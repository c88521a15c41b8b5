package com.fenlenia.lsplat.hsplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * For tests of players, whose work runs on their own threads and reports on the main thread.
 */
public class Await {
    /**
     * Runs the main looper until the condition holds, failing after five seconds.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met within 5 s", condition.getAsBoolean());
    }
}
