package com.fenlenia.lsplat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide context and threads of the player layer. The first HsMediaPlayerView hands in the
 * application context through init. post takes the same thread modes as the app core: 1 a worker
 * pool, 2 one background thread (tasks in order), 3 the main thread, 4 the calling thread; other
 * values are clamped into 1 to 4.
 */
public class HsPlayerControl {
    /**
     * Directory under the app root where the device library keeps its AI (smart play) data.
     */
    private static final String AI_PATH = "ai";

    private static final HsPlayerControl instance = new HsPlayerControl();

    private final ExecutorService ioPool = Executors.newCachedThreadPool();
    private final ExecutorService backgroundThread = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context applicationContext;

    public static HsPlayerControl getInstance() {
        return instance;
    }

    private HsPlayerControl() {
    }

    public void init(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The app's own files directory, external when the device has one. Empty before init.
     */
    public String getAppRootPath() {
        if (applicationContext == null) {
            return "";
        }
        File root = applicationContext.getExternalFilesDir(null);
        if (root == null) {
            root = applicationContext.getFilesDir();
        }
        return root.getAbsolutePath();
    }

    public String getAiPath() {
        return AI_PATH;
    }

    public void post(Runnable runnable, int threadMode) {
        if (runnable == null) {
            return;
        }
        int mode = Math.max(1, Math.min(4, threadMode));
        switch (mode) {
            case 1:
                ioPool.execute(runnable);
                break;
            case 2:
                backgroundThread.execute(runnable);
                break;
            case 3:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnable.run();
                } else {
                    mainHandler.post(runnable);
                }
                break;
            default:
                runnable.run();
                break;
        }
    }
}
