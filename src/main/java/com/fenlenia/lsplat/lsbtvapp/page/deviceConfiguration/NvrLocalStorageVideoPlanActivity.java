/*
 * Adds a channel picker to the inherited record plan screen. The channel count comes from the
 * first delivery of each device list, found by matching the view model's device mark; until a
 * match is found it stays 4. The UI counts channels from 1, while settings under -2147483556 use
 * zero-based indices. Picking a channel sends the new index and refreshes the config through
 * deviceConfigUrl. showContent then relabels the channel before the parent redraws.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class NvrLocalStorageVideoPlanActivity extends LocalStorageVideoPlanActivity{
    private DeviceListViewModel deviceListViewModel;

    /**
     * One-based channel shown to the user; settings receive this value minus one.
     */
    private int currentChannelPosition = 1;
    /**
     * Default used until initDate finds the device and reads its child count.
     */
    private int channelSize = 4;
    private View channelView;
    private TextView channelValueView;
    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context){
        context.startActivity(new Intent(context,NvrLocalStorageVideoPlanActivity.class));
    }

    @Override
    public int layoutId() {
        return R.layout.activity_nvr_local_storage_video_plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device-list observers are registered only after super.onCreate, so the parent's
        // setup runs with the default channel size.
        getChannelSize();

        channelView = findViewById(R.id.channel_position);
        channelValueView = findViewById(R.id.channel_value);
        channelValueView.setText(currentChannelPosition+"");
        // select the (zero-based) channel whose record plan is shown
        if (deviceConfig!=null){
            deviceConfig.setting(-2147483556,(currentChannelPosition-1)+"");
        }
        channelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig!=null){
                    if (optionsDialogFragment==null){
                        optionsDialogFragment = new ListOptionsDialogFragment();
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int option, int itemID) {
                                // Example: picking the third entry gives option 2, so the label
                                // becomes 3 and setting receives "2". Loading stays up until the
                                // refresh answers.
                                currentChannelPosition = option+1;
                                deviceConfig.setting(-2147483556,option+"");
                                showLoading();
                                deviceConfig.refresh(deviceConfigUrl());
                            }
                        });
                    }
                    // The list is rebuilt from channelSize on every tap, so a count found later is
                    // picked up. With 8 channels the items run from "1" to "8".
                    List<String> tempList = new ArrayList<>();
                    for (int i=1;i<=channelSize;i++){
                        tempList.add(i+"");
                    }
                    optionsDialogFragment.setOptionsList(tempList,currentChannelPosition+"");
                    optionsDialogFragment.show(getSupportFragmentManager(),"set_ch");
                }
            }
        });
    }




    private void getChannelSize(){
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            // Each observer has its own flag, so each list feeds initDate only once. Both lists
            // may run it, and the later match wins.
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

    }

    private void initDate(List<DeviceItem> list){
        if (list!=null){
            DeviceItem flagDevice = null;
            for (DeviceItem it : list) {
                // Checks each top-level item and then its direct children, stopping at the first
                // matching mark. Deeper levels are not searched.
                if (TextUtils.equals(deviceConfigViewModel.getDeviceMark(),it.deviceTagMark())){
                    flagDevice = it;
                    break;
                }else {
                    if (it.getChildList()!=null) {
                        boolean isFind = false;
                        for (DeviceItem tempItem : it.getChildList()) {
                            if (TextUtils.equals(deviceConfigViewModel.getDeviceMark(),tempItem.deviceTagMark())){
                                isFind = true;
                                flagDevice = tempItem;
                                break;
                            }
                        }
                        if (isFind){
                            break;
                        }
                    }
                }
            }
            if (flagDevice!=null){
                // A matched device with no child list throws here, and channelSize keeps its
                // previous value.
                try {
                    channelSize = flagDevice.getChildList().size();
                }catch (Exception e){
                }

            }
        }
    }

    @Override
    public void showContent() {
        // channelValueView is bound only after super.onCreate returns, so a redraw before then
        // skips the label.
        if (channelValueView!=null){
            channelValueView.setText(currentChannelPosition+"");
        }
        super.showContent();
    }
}
