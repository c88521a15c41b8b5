/*
 * Forwards user info operations to one UserInfoLiveData. requestUserInfo sends command 20005 with
 * an empty payload; the reply is parsed and published by UserInfoLiveData.onResponse.
 */
package com.fenlenia.lsplat.live.home;

import com.fenlenia.lsplat.live.BaseViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;

public class HomeUserInfoViewModel extends BaseViewModel {

    private UserInfoLiveData userInfoLiveData = new UserInfoLiveData();

    public UserInfoLiveData getUserInfoLiveData() {
        return userInfoLiveData;
    }

    public void getLatestUserInfo() {
        userInfoLiveData.getLatestUserInfo();
    }

    public void requestUserInfo() {
        AppCoreIml.getInstance().exec(20005, "");
    }

    /**
     * Returns false, sending nothing, when the file is null or does not exist.
     */
    public boolean changeIcon(File img) {
        return userInfoLiveData.changeIcon(img);
    }

    public void changeUserName(String name) {
        userInfoLiveData.changeUserName(name);
    }

    public void changeEmail(String email) {
        userInfoLiveData.changeEmail(email);
    }
}
