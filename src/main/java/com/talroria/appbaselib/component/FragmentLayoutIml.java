package com.talroria.appbaselib.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talroria.appbaselib.log.KLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Showing a key removes the fragment shown under another key and adds a new one under this key as
 * tag, so each page opens afresh (its first load, its arguments read in onCreateView); showing the
 * current key again keeps it. A bundle goes to the fragment's arguments.
 */
public class FragmentLayoutIml implements FragmentLayout {

    private final FragmentManager fragmentManager;
    private final FragmentLayoutId layoutId;
    private final Map<String, Class<? extends Fragment>> fragments = new HashMap<>();
    private String currentKey;

    public FragmentLayoutIml(FragmentManager fragmentManager, FragmentLayoutId layoutId) {
        this.fragmentManager = fragmentManager;
        this.layoutId = layoutId;
    }

    @Override
    public void defineFragment(String key, Class<? extends Fragment> fragmentClass) {
        fragments.put(key, fragmentClass);
    }

    @Override
    public void showFragment(String key) {
        showFragment(key, null);
    }

    @Override
    public void showFragment(String key, Bundle bundle) {
        Class<? extends Fragment> fragmentClass = fragments.get(key);
        if (fragmentClass == null) {
            KLog.e("FragmentLayoutIml showFragment undefined key : " + key);
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String other : fragments.keySet()) {
            if (!other.equals(key)) {
                Fragment current = fragmentManager.findFragmentByTag(other);
                if (current != null) {
                    transaction.remove(current);
                }
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(key);
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                KLog.e("FragmentLayoutIml showFragment create " + fragmentClass.getName(), e);
                return;
            }
            fragment.setArguments(bundle);
            transaction.add(layoutId.defineFragmentLayoutID(key), fragment, key);
        } else {
            if (bundle != null) {
                if (fragment.getArguments() != null) {
                    fragment.getArguments().putAll(bundle);
                } else if (!fragment.isStateSaved()) {
                    fragment.setArguments(bundle);
                }
            }
            transaction.show(fragment);
        }
        currentKey = key;
        transaction.commitAllowingStateLoss();
    }

    @Override
    public String getCurrentFragmentKEY() {
        return currentKey;
    }
}
