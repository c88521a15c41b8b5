/*
 * Device-configuration variant of the home device manager: it reports isDeviceConfig as true and
 * sends a tapped device to the matching configuration screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.text.TextUtils;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NVRChannelDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NVRDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewChannelConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewNvrConfigActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;

public class HomeDeviceConfigFragment extends HomeDeviceManagerFragment {

    /**
     * Null items and shared items (group "1") are ignored. When attribute 3 is not "1", only the
     * offline message is shown. Otherwise type 1 opens the IPC screen, other odd types open a
     * channel screen, and even types open an NVR screen. In the last two cases, a non-empty
     * attribute 7 selects the newer configuration activity.
     */
    @Override
    public void toDeviceInfo(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        if (TextUtils.equals("1", deviceItem.groupId())) {
            //分享设备
            return;
        }
        if (!TextUtils.equals(deviceItem.queryDeviceAttr(3), "1")) {
            showMessage(R.string.device_offline);
        } else {
            int type = deviceItem.getDeviceType();
            if ((type & 1) != 0) {
                if (type == 1) {
                    IPCDeviceConfigurationActivity.start(requireContext(), deviceItem.deviceTagMark());
                } else {
                    if (!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7)))
                        NewChannelConfigActivity.start(requireContext(), deviceItem.deviceTagMark());
                    else
                        NVRChannelDeviceConfigurationActivity.start(requireContext(), deviceItem.deviceTagMark());
                }
            } else {
                if (!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7)))
                    NewNvrConfigActivity.start(requireContext(), deviceItem.deviceTagMark());
                else
                    NVRDeviceConfigurationActivity.start(requireContext(), deviceItem.deviceTagMark());
            }
        }
    }

    @Override
    public boolean isDeviceConfig() {
        return true;
    }

}
