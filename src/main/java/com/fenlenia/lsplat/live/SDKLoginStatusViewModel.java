/*
 * Exposes the native SDK login result and SSL support as LiveData. Both LiveData objects add the
 * same NativeHandler listener when they become active, and only onCleared removes it. The listener
 * reacts to messages with what 7827 that carry a JniResponseBean: each such message refreshes the
 * SSL state. A login-type bean then posts false on a nonzero response code, or true at 100
 * percent.
 */
package com.fenlenia.lsplat.live;

import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

public class SDKLoginStatusViewModel extends BaseViewModel{

    /**
     * onActive reads the listener field when it runs, after construction, so the listener declared
     * below is already set.
     */
    private MutableLiveData<Boolean> sdkLoginStatusLiveData = new MutableLiveData<Boolean>(){
        @Override
        protected void onActive() {
            super.onActive();
            NativeHandler.getInstance().addHandleMsgListener(listener);
        }
    };

    private NativeHandler.NativeMsgListener listener = new NativeHandler.NativeMsgListener() {
        @Override
        public void onHandleMsg(Message msg) {
            if (msg.what == 7827){
                if (msg.obj instanceof JniResponseBean){
                    sslStatusLiveData.postValue(PlatformManager.getInstance().isSupportSSL());
                    JniResponseBean bean = (JniResponseBean) msg.obj ;
                    if ("login".equals(bean.getType())){
                        int percent = bean.getPercent();
                        if (bean.getResponseCode() != 0){
                            sdkLoginStatusLiveData.postValue(false);
                            return;
                        }
                        // Progress below 100 with code 0 posts nothing, so observers keep the
                        // previous value.
                        if (percent == 100) {
                            sdkLoginStatusLiveData.postValue(true);
                        }
                    }
                }
            }
        }
    };

    private MutableLiveData<Boolean> sslStatusLiveData = new MutableLiveData<Boolean>(){
        @Override
        protected void onActive() {
            super.onActive();
            NativeHandler.getInstance().addHandleMsgListener(listener);
        }
    };

    @Override
    protected void onCleared() {
        super.onCleared();
        NativeHandler.getInstance().removeHandleMsgListener(listener);
    }

    public LiveData<Boolean> getSdkLoginStatusLiveData() {
        return sdkLoginStatusLiveData;
    }

    public LiveData<Boolean> getSslStatusLiveData() {
        return sslStatusLiveData;
    }

    public void getSslStatus(){
        // setValue must run on the main thread, unlike the postValue calls in the listener.
        sslStatusLiveData.setValue(PlatformManager.getInstance().isSupportSSL());
    }

    public void setSslStatus(boolean isSSL){
        // On failure the current SSL state is re-read so observers revert; on success nothing is
        // posted here.
        if (!PlatformManager.getInstance().setSslEnable(isSSL,"")){
            getSslStatus();
        }
    }

    public void clearPlayCache(){
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DBAction.getInstance().deleteAllPlayList();
            }
        },1);
    }

}
