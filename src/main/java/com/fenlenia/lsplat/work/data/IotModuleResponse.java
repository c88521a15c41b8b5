/*
 * Handles two module commands. 30003 clears the shared data cache and posts 404 responses for
 * 20001 and 20005. 30007 assembles a paged device list: pages accumulate across calls in a
 * DeviceList field together with a running count. When the count reaches the reported total,
 * channels are attached to their gateways, the top-level list is stored in the cache, and a
 * response is posted. Pages are expected in order, since page 1 or a null accumulator resets the
 * state.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IotModuleResponse implements IModuleResponse {

    /**
     * Accumulator shared across handle calls; it is null between complete lists.
     */
    private DeviceList deviceList = null;
    private int totalLength = 0;

    @Override
    public void handle(int realCmd, int requestId, String json, int code) {
        if (realCmd == 30003) {
            AppWorkCore.getInstance().getDataCache().clear();
            AppWorkCore.getInstance().postResponse(20001,404,"");
            AppWorkCore.getInstance().postResponse(20005,404,"");
            return;
        }
        if (realCmd == 30007) {
            // A non-zero requestId skips parsing and stores an empty list without posting a
            // response.
            if (requestId != 0) {
                AppWorkCore.getInstance().getDataCache().setIotDeviceList(new ArrayList<>());
            } else {
                try {
                    JSONObject response = new JSONObject(json);
                    int total = response.optInt("total");
                    int pageNo = response.optInt("pageNo");
                    // Page 1 restarts accumulation, so a re-fetch does not append to a stale
                    // partial list.
                    if (pageNo == 1 || null == deviceList) {
                        deviceList = new DeviceList();
                        totalLength = 0;
                    }
                    JSONArray data = response.optJSONArray("data");
                    // If data is absent, optJSONArray returns null and this line throws into the
                    // catch, which stores an empty list and posts the exception message.
                    int length = data.length();
                    totalLength += length;
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject deviceJson = data.optJSONObject(i);
                            String deviceName = deviceJson.optString("deviceName");
                            if (TextUtils.isEmpty(deviceName)) {
                                continue;
                            }
                            // Channels go only into the map and the channel list; they reach the
                            // result only by being attached to a gateway.
                            if (deviceName.contains("_")) {
                                IotDevice iotDevice = IotDevice.parse(deviceJson);
                                if (iotDevice != null) {
                                    deviceList.iotDeviceMap.put(iotDevice.getIotId(), iotDevice);
                                    deviceList.iotDeviceChannelList.add(iotDevice);
                                }
                                continue;
                            }
                            IotDevice iotDevice = IotDevice.parse(deviceJson);
                            if (iotDevice != null) {
                                deviceList.iotDeviceList.add(iotDevice);
                                deviceList.iotDeviceMap.put(iotDevice.getIotId(), iotDevice);
                                // Gateways are indexed by raw deviceName so that channels can find
                                // them by the prefix before "_".
                                if ("GATEWAY".equals(iotDevice.getNodeType())) {
                                    deviceList.iotDeviceMapNVR.put(iotDevice.getDeviceName(), iotDevice);
                                }
                            }
                        }
                    }

                    // Completion needs an exact match. For a total of 25 and pages of 10, 10 and
                    // 5, the list is published after the third page.
                    if (totalLength == total) {
                        List<IotDevice> devices = handleChannel(deviceList);
                        AppWorkCore.getInstance().getDataCache().setIotDeviceList(devices);
                        deviceList = null;//释放
                        totalLength = 0;
                        AppWorkCore.getInstance().postResponse(realCmd,0,"");
                    }
                } catch (Exception e) {
                    AppWorkCore.getInstance().getDataCache().setIotDeviceList(new ArrayList<>());
                    AppWorkCore.getInstance().postResponse(realCmd,0,e.getMessage());
                }
            }
        }
    }

    private List<IotDevice> handleChannel(DeviceList deviceList) {
        // With no top-level devices the result is empty even if channels were parsed, because
        // hasDevice checks only iotDeviceList.
        if (deviceList != null && deviceList.hasDevice()) {
            if (deviceList.iotDeviceChannelList.size() == 0) {
                return deviceList.iotDeviceList;
            }
            for (IotDevice iotDevice : deviceList.iotDeviceChannelList) {
                if (iotDevice != null) {
                    String deviceName = iotDevice.getDeviceName();
                    if (TextUtils.isEmpty(deviceName)) {
                        continue;
                    }
                    try {
                        // Channel "ABC_2" joins gateway "ABC". A channel without a matching
                        // gateway is left out of the returned list.
                        String nvrName = deviceName.split("_")[0];
                        IotDevice nvrDevice = deviceList.iotDeviceMapNVR.get(nvrName);
                        if (nvrDevice != null) {
                            if (nvrDevice.getChildList() == null) {
                                nvrDevice.setChildList(new ArrayList<>());
                            }
                            nvrDevice.getChildDevice().add(iotDevice);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            for (Map.Entry<String, IotDevice> iotDeviceEntry : deviceList.iotDeviceMapNVR.entrySet()) {
                try {
                    List<IotDevice> iotDevices = iotDeviceEntry.getValue().getChildDevice();
                    if (iotDevices != null) {
                        // Sorted with IotDevice.compareTo, so by ascending status.
                        Collections.sort(iotDeviceEntry.getValue().getChildDevice());
                    }
                } catch (Exception e) {
                }
            }

            return deviceList.iotDeviceList;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public boolean isMyCmd(int cmd) {
        return cmd == 30003 || cmd == 30007;
    }

    class DeviceList {
        Map<String, Object> iotDeviceMap = new HashMap<>();
        List<IotDevice> iotDeviceList = new ArrayList<>();
        List<IotDevice> iotDeviceChannelList = new ArrayList<>();
        Map<String, IotDevice> iotDeviceMapNVR = new HashMap<>();

        public boolean hasDevice() {
            return iotDeviceList.size() > 0;
        }
    }
}
