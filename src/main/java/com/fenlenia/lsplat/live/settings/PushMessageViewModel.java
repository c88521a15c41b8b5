/*
 * Exposes a Boolean LiveData for a push setting. Its onResponse only calls the BaseLiveData
 * version, and this class itself never sets a value.
 */
package com.fenlenia.lsplat.live.settings;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;

public class PushMessageViewModel extends BaseViewModel {

    private final BaseLiveData<Boolean> pushSwitchLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int what, int code, String result) {
            super.onResponse(what, code, result);

        }
    };

    public LiveData<Boolean> getPushSwitchLiveData() {
        return pushSwitchLiveData;
    }

}
