package com.talroria.appbaselib.component;

import androidx.fragment.app.Fragment;

/**
 * Base fragment: its child fragments are shown through a FragmentLayout, in the containers that
 * defineFragmentLayoutID gives.
 */
public class BaseFragment extends Fragment implements FragmentLayout.FragmentLayoutId {

    private FragmentLayout fragmentLayout = null;

    @Override
    public int defineFragmentLayoutID(String key) {
        // Subclasses override this to give a container id per key. The default is 0.
        return 0;
    }

    public FragmentLayout getFragmentLayout() {
        if (fragmentLayout == null) {
            fragmentLayout = new FragmentLayoutIml(getChildFragmentManager(), this);
        }
        return fragmentLayout;
    }
}
