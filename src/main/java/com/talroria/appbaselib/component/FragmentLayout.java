package com.talroria.appbaselib.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragments defined under a key and shown one at a time in the container that the host gives
 * for that key.
 */
public interface FragmentLayout {

    void defineFragment(String key, Class<? extends Fragment> fragmentClass);

    void showFragment(String key);

    void showFragment(String key, Bundle bundle);

    String getCurrentFragmentKEY();

    interface FragmentLayoutId {
        int defineFragmentLayoutID(String key);
    }
}
