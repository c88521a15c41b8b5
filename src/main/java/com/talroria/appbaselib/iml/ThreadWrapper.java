package com.talroria.appbaselib.iml;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread modes of AppCoreIml.post: a pool for IO, one background thread that runs tasks in
 * order, the Android main thread, and the calling thread.
 */
public enum ThreadWrapper {

    IO_Thread {
        @Override
        public void run(Runnable runnable) {
            Pools.IO.execute(runnable);
        }
    },
    Background_Thread {
        @Override
        public void run(Runnable runnable) {
            Pools.BACKGROUND.execute(runnable);
        }
    },
    AndroidMainThread {
        @Override
        public void run(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    },
    Current_Thread {
        @Override
        public void run(Runnable runnable) {
            runnable.run();
        }
    };

    public abstract void run(Runnable runnable);

    private static class Pools {
        static final ExecutorService IO = Executors.newCachedThreadPool();
        static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    }
}
