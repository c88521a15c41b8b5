/*
 * Binds a device settings page to shared view models: it reads the selected device's config
 * object, redraws the page from it, and reloads it from the server when needed. Config info,
 * setting replies and reboot results reach the page through LiveData observers, and each one
 * updates loading state and calls showContent or refresh. Subclasses set isWaitSettingBack before
 * sending a setting, so that the reply observer acts on exactly one status. When a player view is
 * present, the device is looked up by its mark in the device lists and handed to the player.
 * Helper methods parse the JSON value strings that the config returns.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDeviceConfigActivity extends HsBaseActivity{
    protected DeviceConfigViewModel deviceConfigViewModel;
    protected IDeviceConfig deviceConfig;
    /**
     * Set by subclasses just before they send a setting; the reply observer ignores statuses while
     * this is false and clears it after handling one.
     */
    protected boolean isWaitSettingBack = false;
    /**
     * True when config info was already cached at start, so the first delivered value can start
     * one refresh instead of the refresh at the end of initViewModel.
     */
    protected boolean isWaitShouldLoad = false;
    protected HsMediaPlayerView hsMediaPlayerView;
    private String deviceMark = "";
    private DeviceListViewModel deviceListViewModel;
    /**
     * Set on every pause so that onResume redraws from deviceConfig, which other pages may have
     * changed in the meantime.
     */
    private boolean isOnPauseBack = false;

    /**
     * hsMediaPlayerView must be assigned before this call, or the device-list observers are never
     * registered; with no config object the activity finishes and nothing is observed.
     */
    protected void initViewModel(){
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);
        deviceMark = deviceConfigViewModel.getDeviceMark();
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        if(deviceConfig == null){
            finish();
            return;
        }
        showContent();
        if(!TextUtils.isEmpty(deviceConfigViewModel.getConfigInfoLiveData().getValue())){
            isWaitShouldLoad = true;
        }

        // Each list observer calls initDate only on its first emission, so each of the two lists
        // can bind the player at most once.
        if(hsMediaPlayerView != null) {
            deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
            deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
                private boolean isFirstRequest = true;

                @Override
                public void onChanged(List<DeviceItem> deviceItems) {
                    if(isFirstRequest){
                        isFirstRequest = false;
                        initDate(deviceItems);
                    }
                }
            });

            deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
                private boolean isFirstRequest = true;
                @Override
                public void onChanged(List<DeviceItem> deviceItems) {
                    if(isFirstRequest){
                        isFirstRequest = false;
                        initDate(deviceItems);
                    }
                }
            });
        }

        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if(!TextUtils.isEmpty(s) && deviceConfig != null){
                    deviceConfig.parse(s);
                    showContent();
                }
                // Runs once after cached info was found; it refreshes only when
                // deviceConfig.refresh(url) accepts the URL, so an empty URL or a rejected one
                // skips the reload.
                if(isWaitShouldLoad){
                    isWaitShouldLoad = false;
                    if(isFirstShouldRefresh() && !TextUtils.isEmpty(deviceConfigUrl())){
                        if(deviceConfig.refresh(deviceConfigUrl())) {
                            showLoading();
                            refresh();
                        }
                    }
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                // A null status or a status that arrives while no setting is pending is ignored.
                if(status != null && isWaitSettingBack){
                    dismissLoading();
                    isWaitSettingBack = false;
                    // Example: status 0x5 has bits 0x1 and 0x4 set, so the config reloads (URL
                    // first, then the plain refresh if that fails); 0x1 or 0x0 only hides loading.
                    if((status & 0x1) > 0){
                        if(deviceConfig != null && (status & 0x4) > 0){
                            showLoading();
                            if(!deviceConfig.refresh(deviceConfigUrl())){
                                deviceConfig.refresh();
                            }
                            refresh();
                        } else {
                            dismissLoading();
                        }
                    }else {
                        dismissLoading();
                    }
                }
            }
        });

        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                isWaitSettingBack = false;
                if(aBoolean != null && aBoolean){
                    showMessage(R.string.device_restart_tips);
                    // Resets the value to false so that re-observing does not show the restart tip
                    // a second time.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });

        // Initial load, skipped when cached info exists, because that case is handled by
        // isWaitShouldLoad.
        if(isFirstShouldRefresh() && TextUtils.isEmpty(deviceConfigViewModel.getConfigInfoLiveData().getValue())) {
            showLoading();
            if(!deviceConfig.refresh(deviceConfigUrl())){
                deviceConfig.refresh();
            }
            refresh();
        }
    }

    /**
     * Searches the top-level items and then one level of their children; the first item whose tag
     * mark equals deviceMark is wrapped as a single play-list entry and given to the player.
     */
    private void initDate(List<DeviceItem> deviceItems){
        if(deviceItems != null) {
            boolean isFindDevice = false;
            DeviceItem deviceItem = null;
            for(DeviceItem item:deviceItems) {
                if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                    isFindDevice = true;
                    deviceItem = item;
                    break;
                }else if(item.getChildList() != null){
                    for(DeviceItem deviceItem2:item.getChildList()){
                        if(TextUtils.equals(deviceMark, deviceItem2.deviceTagMark())){
                            isFindDevice = true;
                            deviceItem = deviceItem2;
                            break;
                        }
                    }
                    // Stops the outer loop as well once a child has matched.
                    if(isFindDevice){
                        break;
                    }
                }
            }
            if(isFindDevice) {
                List playListItemList = new ArrayList<>();
                playListItemList.add(new DeviceIml(deviceItem, 1));
                PlayListItem playListItem = hsMediaPlayerView.setResource(playListItemList, 1);
                hsMediaPlayerView.setResource(playListItem, 1, false);
                toSetPlayResource();
            }
        }
    }

    public void toSetPlayResource(){

    }

    public abstract void showContent();

    public void refresh(){
        
    }

    public boolean isFirstShouldRefresh(){
        return true;
    }

    public abstract String deviceConfigUrl();

    /**
     * Value JSON such as {"current":2} with a three-entry array shows array[2]; an index out of
     * range, empty input or bad JSON leaves the text unchanged.
     */
    public void showArrayValue(String[] array, int optionsItem, TextView textView){
        String value = deviceConfig.querySubAttr(optionsItem, "");
        if(!TextUtils.isEmpty(value)){
            try{
                JSONObject valueObj = new JSONObject(value);
                int selected = valueObj.optInt("current");
                if(selected >= 0 && selected < array.length){
                    textView.setText(array[selected]);
                }
            } catch (JSONException ignored){

            }
        }
    }

    /**
     * Shows the "current" field as text, or an empty string when that key is absent.
     */
    public void showArrayValue(int optionsItem, TextView textView){
        String value = deviceConfig.querySubAttr(optionsItem, "");
        if(!TextUtils.isEmpty(value)){
            JSONObject valueObj;
            try {
                valueObj = new JSONObject(value);
                textView.setText(valueObj.optString("current"));
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Status bit tests: 0x8, 0x4, 0x2 and 0x10 respectively.
     */
    public boolean isShouldRefresh(int status){
        return (status & 0x8) != 0;
    }

    public boolean isCanSetting(int status){
        return (status & 0x4) != 0;
    }

    public boolean isCanShow(int status){
        return (status & 0x2) != 0;
    }

    public boolean isOldDevice(int status){
        return (status & 0x10) != 0;
    }

    /**
     * Fills param with min, max and current; for example {"min":0,"max":100,"current":50} gives
     * [0,100,50] and returns true. Missing keys become 0, and null, short arrays, empty strings or
     * bad JSON return false.
     */
    public boolean getValue(String valueJson, int[] param){
        if(param == null || param.length < 3){
            return false;
        }
        if(!TextUtils.isEmpty(valueJson)) {
            try {
                JSONObject valueObj = new JSONObject(valueJson);
                param[0] = valueObj.optInt("min");
                param[1] = valueObj.optInt("max");
                param[2] = valueObj.optInt("current");
                return true;
            } catch (JSONException e) {
                
            }
        }
        return false;
    }

    /**
     * Writes "current" into param[0], then returns the "array" entries as a new array of param's
     * component type. A missing "array" throws, which is caught, so the method returns null, but
     * param[0] has already been written.
     */
    public <T> T[] getValue(String valueJson, T[] param){
        if(!TextUtils.isEmpty(valueJson)){
            try {
                JSONObject valueObj = new JSONObject(valueJson);
                param[0] = (T) valueObj.opt("current");
                JSONArray arrayObj = valueObj.optJSONArray("array");
                List<T> array = new ArrayList<>();
                for(int index = 0; index < arrayObj.length(); index ++){
                    array.add((T) arrayObj.opt(index));
                }
                return array.toArray(Arrays.copyOf(param, 0));
            } catch (Exception e) {

            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isOnPauseBack){
            isOnPauseBack = false;
            showContent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPauseBack = true;
    }
}
