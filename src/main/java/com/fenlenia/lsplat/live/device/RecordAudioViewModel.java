/*
 * Reads and changes audio recording entries stored through DBAction, with each call wrapped in a
 * Runnable handed to AppCoreIml.post with argument 1. Results are published with postValue, which
 * LiveData accepts from any thread. getAudioMicRecordList replaces listLiveData with one queried
 * page. deleteAudioMicRecordItem and insertAudioMicRecord report on actionRet.
 */
package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.work.data.model.AudioMicRecord;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.List;

public class RecordAudioViewModel extends BaseViewModel {


    private final MutableLiveData<List<AudioMicRecord>> listLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> actionRet = new MutableLiveData<>();

    public LiveData<List<AudioMicRecord>> getListLiveData() {
        return listLiveData;
    }

    public LiveData<Boolean> getActionRet() {
        return actionRet;
    }

    /**
     * With isRefresh true the query starts at offset 0. Otherwise it starts after the entries now
     * held; for example, 20 held records give skip 20. The returned page replaces the held list
     * rather than being appended to it, so the next load-more offset is that page's size.
     */
    public void getAudioMicRecordList(final boolean isRefresh) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // when loading more, continue after the records already shown
                int skip = 0;
                if (!isRefresh && listLiveData.getValue() != null) {
                    skip = listLiveData.getValue().size();
                }

                List<AudioMicRecord> list = DBAction.getInstance().queryAudioMicRecord(skip);
                listLiveData.postValue(list);
            }
        }, 1);

    }

    public void deleteAudioMicRecordItem(final AudioMicRecord audioMicRecord) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DBAction.getInstance().deleteRecordAudio(audioMicRecord.getPath());
                // actionRet only ever receives true here, posted after the DBAction call returns;
                // the same LiveData serves both delete and insert.
                actionRet.postValue(true);
            }
        }, 1);
    }

    public void insertAudioMicRecord(final AudioMicRecord audioMicRecord) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DBAction.getInstance().insertRecordAudio(audioMicRecord);
                actionRet.postValue(true);
            }
        }, 1);
    }


}
