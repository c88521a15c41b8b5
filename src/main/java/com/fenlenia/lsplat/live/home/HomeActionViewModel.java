/*
 * Carries home-screen navigation requests and the media edit flag between observers. action stores
 * one of the integer codes below, and changeMediaEditStatus stores a boolean. Both use setValue,
 * which LiveData requires to run on the main thread.
 */
package com.fenlenia.lsplat.live.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.live.BaseViewModel;

public class HomeActionViewModel extends BaseViewModel {

    /**
     * Codes 0 to 13 are distinct values compared by observers of getAction; a new code needs a
     * distinct number.
     */
    public static final int OPEN_MENU = 0;
    public static final int CLOSE_MENU = 1;
    public static final int OPEN_LIVE = 2;
    public static final int OPEN_PLAYBACK = 3;
    public static final int OPEN_DEVICE_MANAGER = 4;
    public static final int OPEN_GALLERY = 5;
    public static final int OPEN_MESSAGE = 6;
    public static final int OPEN_CLOUD = 7;
    public static final int OPEN_DEVICE_CONFIG = 8;
    public static final int OPEN_USER = 9;
    public static final int OPEN_GALLERY_VIDEO = 10;
    public static final int OPEN_VR = 11;
    public static final int OPEN_LIVE_TO_PLAY_PLAYBACK = 12;
    public static final int OPEN_playback_TO_PLAY_LIVE = 13;

    private MutableLiveData<Integer> action = new MutableLiveData<>();
    private MutableLiveData<Boolean> mediaEditStatus = new MutableLiveData<>();

    /**
     * Returns the mutable instance, so callers can also set it directly, unlike the read-only
     * media edit getter.
     */
    public MutableLiveData<Integer> getAction() {
        return action;
    }

    public void action(int action) {
        this.action.setValue(action);
    }

    public LiveData<Boolean> getMediaEditStatusLiveData() {
        return mediaEditStatus;
    }

    public void changeMediaEditStatus(boolean changed) {
        mediaEditStatus.setValue(changed);
    }

}
