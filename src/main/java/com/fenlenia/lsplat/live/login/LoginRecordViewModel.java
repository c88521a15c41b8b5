/*
 * Loads and deletes saved login records and publishes the history list through
 * loginRecordLiveData. The load and the delete each run as a task posted to AppCoreIml. The delete
 * re-reads the history in the same task, so observers get the list as it stands after the removal.
 */
package com.fenlenia.lsplat.live.login;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.List;

public class LoginRecordViewModel extends BaseViewModel {

    private BaseLiveData<List<LoginRecord>> loginRecordLiveData = new BaseLiveData<List<LoginRecord>>() {
        @Override
        public boolean needTurnOnBroadcastReceiverIml() {
            // This LiveData is fed only by postValue from the posted tasks below.
            return false;
        }
    };

    public BaseLiveData<List<LoginRecord>> getLoginRecordLiveData() {
        return loginRecordLiveData;
    }

    public void getLoginRecordList() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<LoginRecord> records = DBAction.getInstance().getLoginHistory(3);
                loginRecordLiveData.postValue(records);

            }
        }, 1);

    }

    public void deleteRecord(final LoginRecord loginRecord) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DBAction.getInstance().deleteLoginRecord(loginRecord);
                // Reading after deleting, inside the same task, orders the two steps so the
                // published list reflects the deletion.
                List<LoginRecord> records = DBAction.getInstance().getLoginHistory(3);
                loginRecordLiveData.postValue(records);

            }
        }, 1);
    }


}
