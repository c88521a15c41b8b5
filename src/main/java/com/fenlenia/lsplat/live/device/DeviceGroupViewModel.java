/*
 * Creates, deletes and renames device groups and reports each outcome as a Boolean. Each action
 * method sends a small JSON object with cate_name and/or cate_id through AppCoreIml.exec under a
 * fixed command number. The live data that checks that same number in onResponse emits true when
 * code is 0 and false otherwise. If building the JSON throws JSONException, the error is swallowed
 * and nothing is sent, so observers get no value for that call.
 */
package com.fenlenia.lsplat.live.device;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGroupViewModel extends BaseViewModel {

    /**
     * Each live data here ignores replies whose cmd differs from its own command, so the three
     * outcomes never mix.
     */
    private final BaseLiveData<Boolean> createGroupLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            if (cmd == 20013) {
                setValue(code == 0);
            }
        }
    };

    private final BaseLiveData<Boolean> deleteGroupLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            if (cmd == 20012) {
                setValue(code == 0);
            }
        }
    };

    private final BaseLiveData<Boolean> editGroupLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int cmd, int code, String msg) {
            super.onResponse(cmd, code, msg);
            if (cmd == 20011) {
                setValue(code == 0);
            }
        }
    };

    public BaseLiveData<Boolean> getCreateGroupLiveData() {
        return createGroupLiveData;
    }

    public BaseLiveData<Boolean> getDeleteGroupLiveData() {
        return deleteGroupLiveData;
    }

    public BaseLiveData<Boolean> getEditGroupLiveData() {
        return editGroupLiveData;
    }

    public void createGroup(String groupName) {
        // Command 20013 carries only the name, so any id the new group gets is not reported
        // through this view model.
        JSONObject groupObj = new JSONObject();
        try {
            groupObj.put("cate_name", groupName);
            AppCoreIml.getInstance().exec(20013, groupObj.toString());
        } catch (JSONException e) {

        }
    }

    public void deleteGroup(String groupId) {
        // The reply comes back as cmd 20012 and is handled by deleteGroupLiveData.
        JSONObject groupObj = new JSONObject();
        try {
            groupObj.put("cate_id", groupId);
            AppCoreIml.getInstance().exec(20012, groupObj.toString());
        } catch (JSONException e) {

        }
    }

    public void editGroup(String groupName, String groupId) {
        // Rename sends both the id and the new name under command 20011, and editGroupLiveData
        // handles the reply.
        JSONObject groupObj = new JSONObject();
        try {
            groupObj.put("cate_id", groupId);
            groupObj.put("cate_name", groupName);
            AppCoreIml.getInstance().exec(20011, groupObj.toString());
        } catch (JSONException e) {

        }
    }
}
