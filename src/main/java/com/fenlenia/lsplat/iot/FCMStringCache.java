package com.fenlenia.lsplat.iot;

import android.content.Context;

/**
 * The push part's cache. Iot.init hands it the application context together with the other
 * caches.
 */
class FCMStringCache {

    private static final FCMStringCache ourInstance = new FCMStringCache();

    static FCMStringCache getInstance() {
        return ourInstance;
    }

    private Context applicationContext;

    private FCMStringCache() {
    }

    void init(Context context) {
        this.applicationContext = context.getApplicationContext();
    }
}
