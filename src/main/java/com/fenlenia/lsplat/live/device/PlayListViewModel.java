/*
 * Holds play-list state for one screen: the current device list, a separate real play-list value
 * and a copy of what is playing now. It also keeps two flags that callers set and read.
 */
package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class PlayListViewModel extends BaseViewModel {

    public static final int LIVE_TYPE = 1;
    public static final int PLAYBACK_TYPE = 2;

    private int playType = LIVE_TYPE;

    private boolean isFromAddChoose = false;
    private boolean isNeedSave = false;

    private final List<DeviceItem> playingList = new ArrayList<>();

    private final BaseLiveData<List<DeviceItem>> playList = new BaseLiveData<List<DeviceItem>>(){
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };
    private final BaseLiveData<Object> realPlayListLiveData = new BaseLiveData<Object>() {
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };

    public PlayListViewModel(int playType) {
        this.playType = playType;
    }

    public LiveData<Object> getRealPlayListLiveData() {
        return realPlayListLiveData;
    }

    public LiveData<List<DeviceItem>> getPlayListLiveData() {
        return playList;
    }
    public void clearPlayList() {
        // setValue here, in updateRealPlayList2 and in updatePlayList must run on the main thread,
        // as LiveData requires. updateRealPlayList uses postValue, may be called from any thread
        // and delivers later.
        realPlayListLiveData.setValue(null);
        playList.setValue(null);
    }

    public void updateRealPlayList(Object data) {
        realPlayListLiveData.postValue(data);
    }

    public void updateRealPlayList2(Object data) {
        realPlayListLiveData.setValue(data);
    }

    public void setFromAddChoose(boolean fromAddChoose) {
        isFromAddChoose = fromAddChoose;
    }

    public void updatePlayList(List<DeviceItem> dataList) {
        // Publishing a list through this method also marks it as coming from the add-choose path.
        isFromAddChoose = true;
        playList.setValue(dataList);
    }

    public boolean isFromAddChoose() {
        return isFromAddChoose;
    }

    public boolean isNeedSave() {
        return isNeedSave;
    }

    public void setNeedSave(boolean needSave) {
        isNeedSave = needSave;
    }

    /**
     * Copies the given list into the owned one; a null argument throws from addAll.
     * getNowPlayingList returns that same mutable list, not a copy.
     */
    public void setNowPlayingList(List<DeviceItem> nowPlayingList) {
        playingList.clear();;
        playingList.addAll(nowPlayingList);
    }

    public List<DeviceItem> getNowPlayingList() {
        return playingList;
    }
}
