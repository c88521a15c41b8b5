/*
 * Searches for local devices through the native NativeMediaPlayer library and publishes the found
 * list. search posts searchIml through AppCoreIml. searchIml returns early with null if Wi-Fi is
 * not enabled; otherwise it clears the native device list and polls it every 500 ms. Each JSON
 * reply is parsed into LocalDevice objects until a non-empty list appears or attempts run out. The
 * first non-empty list, or the last parse result, is posted with postValue.
 */
package com.fenlenia.lsplat.live.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.fenlenia.lsplat.live.BaseViewModel;
import com.fenlenia.lsplat.work.data.model.LocalDevice;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchLocalViewModel extends BaseViewModel {

    private final MediatorLiveData<List<LocalDevice>> searchResultLiveData = new MediatorLiveData<>();

    public LiveData<List<LocalDevice>> getSearchResultLiveData() {
        return searchResultLiveData;
    }

    public void search() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                searchIml();
            }
        }, 1);


    }

    private void searchIml() {
        List<LocalDevice> searchResult = null;

        WifiManager wifiManager = (WifiManager) AppCoreIml.getInstance().getCtx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Any state other than WIFI_STATE_ENABLED, including enabling, posts null immediately
        // without touching the native list.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            searchResultLiveData.postValue(searchResult);
            return;
        }
        NativeMediaPlayer.JniDeleteAllLocalDevices();
        // 100 attempts with a 500 ms sleep each hold the calling thread for up to about 50 seconds
        // when nothing is found.
        int nGetDev = 100;
        String ret = "";

        // poll the native search until devices are found or the attempts run out
        for (int i = 0; i < nGetDev; i++) {
            try {
                // An interrupt is swallowed and polling continues with the next attempt.
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
            ret = NativeMediaPlayer.JniGetLocalDevices();
            searchResult = parseSearchDevice(ret);
            // An empty list keeps polling; a null result from an empty reply also continues, so
            // null is posted only if the last reply was empty.
            if (searchResult != null&&searchResult.size() > 0)
                break;
        }
        KLog.d("debug JniGetLocalDevices searchResult = %s", ret);
        searchResultLiveData.postValue(searchResult);
    }

    /**
     * Returns null for a null or empty string. Malformed JSON, a missing "devices" array or a
     * failing LocalDevice.parse is caught and printed. In that case the list keeps only the
     * devices parsed before the failure, possibly none.
     */
    private List<LocalDevice> parseSearchDevice(String res) {
        if (TextUtils.isEmpty(res)) {
            return null;
        }
        List<LocalDevice> list = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(res);
            JSONArray jsonArray = jo.getJSONArray("devices");
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(LocalDevice.parse(jsonArray.getJSONObject(i)));
            }
        } catch (Exception je) {
            je.printStackTrace();
        }

        return list;
    }
}
