package com.fenlenia.lsplat.work.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.ICache;

/**
 * The work layer's own string settings (login status, push options, gesture lock, agreement),
 * kept in a SharedPreferences file of their own. Before AppWorkCore.init nothing is kept and
 * queries give the default.
 */
public class BtvStringCache implements ICache<String, String> {

    private static final String NAME = "btv_string_cache";

    private static final BtvStringCache ourInstance = new BtvStringCache();

    public static BtvStringCache getInstance() {
        return ourInstance;
    }

    private BtvStringCache() {
    }

    private SharedPreferences preferences() {
        Context ctx = AppWorkCore.getInstance().getApplicationContext();
        return ctx == null ? null : ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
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
