package com.talroria.appbaselib.iml;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in SharedPreferences. init stores the application context; until then
 * nothing is kept and queries give the default. setSharedPreferencesName switches the file that
 * later calls use.
 */
public class StringCache implements ICache<String, String> {

    private static final String DEFAULT_NAME = "app_base_string_cache";

    private static final StringCache ourInstance = new StringCache();

    private Context ctx;
    private String name = DEFAULT_NAME;
    private int mode = Context.MODE_PRIVATE;

    public static StringCache getInstance() {
        return ourInstance;
    }

    private StringCache() {
    }

    public void init(Context context) {
        if (context != null) {
            ctx = context.getApplicationContext();
        }
    }

    public StringCache setSharedPreferencesName(String name, int mode) {
        this.name = name;
        this.mode = mode;
        return this;
    }

    private SharedPreferences preferences() {
        return ctx == null ? null : ctx.getSharedPreferences(name, mode);
    }

    @Override
    public void addCache(String key, String value) {
        SharedPreferences sp = preferences();
        if (sp != null && key != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    @Override
    public String queryCache(String key, String defaultValue) {
        SharedPreferences sp = preferences();
        if (sp == null || key == null) {
            return defaultValue;
        }
        return sp.getString(key, defaultValue);
    }
}
