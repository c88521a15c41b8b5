/*
 * A MutableLiveData that listens on the app's LocalBroadcastManager for the "to_ui_resp_action"
 * broadcast while it has active observers, and turns each broadcast into a call to onResponse(cmd,
 * code, data). Subclasses override onResponse to map responses onto their value, and the receiver
 * also sends most nonzero codes to TipsMessageHandler. Registration follows the LiveData
 * lifecycle: onActive registers and onInactive unregisters, so broadcasts sent while no observer
 * is active are never seen.
 */
package com.fenlenia.lsplat.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.log.KLog;

public class BaseLiveData<T> extends MutableLiveData<T> {

    /**
     * Defaults to true, but onActive consults needTurnOnBroadcastReceiverIml, which subclasses can
     * override to ignore this flag entirely.
     */
    private boolean needTurnOnBroadcastReceiver = true ;
    private LiveDataResponseBroadcastReceiver responseBroadcastReceiver ;

    public void setNeedTurnOnBroadcastReceiver(boolean needTurnOnBroadcastReceiver) {
        this.needTurnOnBroadcastReceiver = needTurnOnBroadcastReceiver;
    }

    public boolean needTurnOnBroadcastReceiverIml(){
        return needTurnOnBroadcastReceiver ;
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (needTurnOnBroadcastReceiverIml()){
            // onInactive nulls the field, so each new activation normally builds a fresh receiver.
            if (responseBroadcastReceiver == null){
                responseBroadcastReceiver = new LiveDataResponseBroadcastReceiver() ;
            }
            LocalBroadcastManager mBroadcastManager = LocalBroadcastManager.getInstance(AppWorkCore.getInstance().getApplicationContext());
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("to_ui_resp_action");
            mBroadcastManager.registerReceiver(responseBroadcastReceiver,mIntentFilter);
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // When listening was turned off no receiver was created, so the field is null and nothing
        // is unregistered.
        if (responseBroadcastReceiver != null){
            LocalBroadcastManager mBroadcastManager = LocalBroadcastManager.getInstance(AppWorkCore.getInstance().getApplicationContext());
            mBroadcastManager.unregisterReceiver(responseBroadcastReceiver);
            responseBroadcastReceiver = null ;
        }
    }

    /**
     * Empty by default; the receiver calls it for every broadcast it gets, before the error
     * routing.
     */
    public void onResponse(int cmd ,int code ,String data){

    }

    class LiveDataResponseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0 for cmd and code and null for data, so a bare broadcast
            // looks like a success with command 0.
            int cmdKey = intent.getIntExtra("local_cmd_key_dm", 0);
            int code = intent.getIntExtra("local_code_key_dm", 0);
            String data = intent.getStringExtra("local_data_key_dm");
            KLog.d("debug BaseLiveData onReceive cmd = %d , code = %d , data = %s" ,cmdKey ,code,data);
            onResponse(cmdKey,code,data);
            // Errors go to TipsMessageHandler only for a nonzero code and never for the three
            // listed commands; onResponse has already seen the response either way.
            if (code != 0 &&
                    cmdKey != 29921 &&
                    cmdKey != 29910 &&
                    cmdKey != 29920){
                TipsMessageHandler.getInstance().handleError(cmdKey,code,data);
            }
        }
    }

}
