/*
 * Shows a cloud-service list of the user's own devices with each device's cloud-storage activation
 * status. Three LiveData streams from the activity-scoped DeviceListViewModel (BTV devices, IoT
 * devices, groups) fill the shared deviceDataList and deviceGroupList and each sets one bit in
 * deviceLoadStatus. Once all three bits are set, addData dismisses the loading state and shows
 * either the list or the empty layout. Taps on a row or its shop-car view go through
 * expandOnClickListener: they open a cloud-video screen, show the tips dialog, or fall back to
 * listAction, which expands or collapses rows through expandMap and a DiffUtil update. The title
 * bar fades in as the scroll view moves.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.CloudServiceTipsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.CloudServiceCloudVideoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.CloudStorageCloudServiceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeCloudFragment extends HsBaseFragment {

    private DeviceListViewModel deviceListViewModel;
    private HomeActionViewModel homeActionViewModel;

    /**
     * Bitmask of the DEVICE_LOAD_* flags whose sources have reported; 0 means none yet. The
     * observers use it to skip appending a source twice, and isDeviceLoadEnd compares it to decide
     * when loading is finished.
     */
    private int deviceLoadStatus = 0;
    private NestedScrollView nestedScrollView;
    private FrameLayout deviceRecyclerViewLayout;
    private CustomTitleView customTitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root's layout_* attributes are not applied; the
        // fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.activity_cloud_service_device, null);
        deviceRecyclerViewLayout = view.findViewById(R.id.device_recyclerView_layout);
        nestedScrollView = view.findViewById(R.id.scroll_view);
        customTitleView = view.findViewById(R.id.custom_title_view);
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only sends action code 0 to the activity-scoped
                // HomeActionViewModel; the screen itself does nothing else on back.
                homeActionViewModel.action(0);
            }
        });
        // The title bar starts fully transparent, matching the scrollY <= 0 branch of the scroll
        // listener below.
        customTitleView.getRootView().getBackground().setAlpha(0);
        smartCloudStorageLayout = view.findViewById(R.id.smart_cloud_storage_layout);
        deviceRecyclerView = view.findViewById(R.id.device_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        deviceRecyclerView.setLayoutManager(manager);
        deviceAdapter = new DeviceListAdapter();
        deviceRecyclerView.setAdapter(deviceAdapter);

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fade ends 45dp above the list container. Example: container top 300px and
                // 45dp = 135px at density 3 give endTitleTop 165.
                int endTitleTop = deviceRecyclerViewLayout.getTop() - dpToPx(45);
                if (scrollY <= 0) {
                    // At the top of the scroll the title text is cleared and the background is
                    // invisible.
                    customTitleView.setTitleContent("");
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    customTitleView.getRootView().getBackground().setAlpha(0);
                } else if (scrollY > 0 && scrollY < endTitleTop) {
                    customTitleView.setTitleContent(R.string.cloud_services);
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    // Fraction of the fade range scrolled. Example: scrollY 82 of 165 gives w ≈
                    // 0.497, so background alpha (int)(255 × 0.497) = 126.
                    float w = (float) scrollY / (float) endTitleTop * 1.0F;
                    customTitleView.getRootView().getBackground().setAlpha((int) (255 * w));
                    customTitleView.getTitleContentTextView().setAlpha(w);
                } else {
                    customTitleView.setTitleContent(R.string.cloud_services);
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    customTitleView.getTitleContentTextView().setAlpha(1.0F);
                    customTitleView.getRootView().getBackground().setAlpha(255);
                }
            }
        });
        return view;
    }

    private int dpToPx(int dp) {
        return SizeUtil.dp2px(dp, getContext());
    }

    /**
     * Filters the list in place and keeps null entries. It drops items whose groupId is "1" and
     * items whose attribute 10 is not exactly "1", so a missing attribute also removes the item.
     * Callers pass a copy, so the LiveData's own list is left untouched.
     */
    private void removeShareDevice(List<DeviceItem> deviceItems) {
        if (deviceItems == null) {
            return;
        }
        Iterator<DeviceItem> iterator = deviceItems.iterator();
        while (iterator.hasNext()) {
            DeviceItem deviceItem = iterator.next();
            if (deviceItem != null) {
                // 去除分享设备
                if (TextUtils.equals(deviceItem.groupId(), "1")) {
                    iterator.remove();
                    continue;
                }
                if(!TextUtils.equals("1",deviceItem.queryDeviceAttr(10))){
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both view models are scoped to the activity, so other fragments of the same activity
        // share these instances and their loaded data.
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        deviceListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceListViewModel.getBtvDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceList) {
                // Rows from this source are appended only while its bit is clear. A later emission
                // after the bit is set is ignored, which keeps rows from being duplicated.
                if (deviceList != null && (deviceLoadStatus & DEVICE_LOAD_BTV_BIND_DEVICE) == 0) {
                    List<DeviceItem> items = new ArrayList<>(deviceList);
                    removeShareDevice(items);
                    deviceDataList.addAll(items);
                }
                // Called even when nothing was appended or the list was null, so this source still
                // counts as reported.
                addData(DEVICE_LOAD_BTV_BIND_DEVICE);
            }
        });
        deviceListViewModel.getIotDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceList) {
                if (deviceList != null && (deviceLoadStatus & DEVICE_LOAD_IOT_BIND_DEVICE) == 0) {
                    List<DeviceItem> items = new ArrayList<>(deviceList);
                    removeShareDevice(items);
                    deviceDataList.addAll(items);
                }
                addData(DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });
        deviceListViewModel.getGroupLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                // Groups are replaced rather than appended on every emission; a null emission
                // leaves the list empty but still marks groups as loaded.
                deviceGroupList.clear();
                if (deviceGroups == null) {
                    addData(DEVICE_LOAD_DEV_BIND_GROUP);
                    return;
                }
                deviceGroupList.addAll(deviceGroups);
                addData(DEVICE_LOAD_DEV_BIND_GROUP);
            }
        });
        // Called after the observers are registered, so the results of the requests it starts
        // reach them.
        loadData();
    }

    private CloudServiceTipsDialogFragment cloudServiceTipsDialogFragment;

    /**
     * The dialog is created once and reused. A null item shows it with whatever data the previous
     * call set. Its URL link opens web page 79, and confirm opens the cloud-storage screen for the
     * tag mark the dialog passes back.
     */
    private void toCloudService(DeviceItem deviceItem) {
        if (cloudServiceTipsDialogFragment == null) {
            cloudServiceTipsDialogFragment = new CloudServiceTipsDialogFragment();
            cloudServiceTipsDialogFragment.setListener(new CloudServiceTipsDialogFragment.CloudServiceTipsListener() {
                @Override
                public void onClickServiceUrl() {
                    WebActivity.start(requireContext(), 79);
                }

                @Override
                public void onConfirm(String tagMark) {
                    CloudStorageCloudServiceActivity.start(requireContext(), tagMark);
                }
            });
        }
        if (deviceItem != null) {
            cloudServiceTipsDialogFragment.setData(deviceItem.deviceTagMark());
            // BTV-style tips are shown when bit 0 of deviceSource is clear.
            cloudServiceTipsDialogFragment.setBtvTips((deviceItem.deviceSource() & 1) == 0);
        }
        cloudServiceTipsDialogFragment.show(getChildFragmentManager(), "cloud_service_tips");
    }

    /**
     * Shared by every row view and its shop-car view; both carry the bound DeviceItem as their
     * tag.
     */
    private final View.OnClickListener expandOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof DeviceItem) {
                DeviceItem deviceItem = (DeviceItem) tag;
                // Only types with bit 0 set are handled here. Attribute 5 of "1" or "2" opens the
                // cloud-video screen from the row but the tips dialog from the shop-car view; any
                // other value always shows the dialog.
                if ((deviceItem.getDeviceType() & 1) > 0) {
                    String attr = deviceItem.queryDeviceAttr(5);
                    if (TextUtils.equals("1",attr) || TextUtils.equals("2",attr)) {
                        if(v.getId() == R.id.shop_car){
                            toCloudService(deviceItem);
                            return;
                        }
                        CloudServiceCloudVideoActivity.start(requireContext(), deviceItem.deviceTagMark());
                        return;
                    }
                    toCloudService(deviceItem);
                    return;
                }
            }
            // Items with bit 0 clear, and tags that are not DeviceItems, go to the expand/collapse
            // logic.
            listAction(tag);
        }
    };

    /**
     * getItemViewType reports a per-item type, but onCreateViewHolder inflates the same layout for
     * every type.
     */
    class DeviceListAdapter extends RecyclerView.Adapter<DeviceItemViewHolder> {

        @Override
        public DeviceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View deviceItemView = LayoutInflater.from(requireContext()).inflate(R.layout.item_cloud_service_device, parent, false);
            return new DeviceItemViewHolder(deviceItemView);
        }

        @Override
        public void onBindViewHolder(DeviceItemViewHolder holder, int position) {
            // The cast assumes every entry of deviceDataList is a DeviceItem; any other object
            // here would throw ClassCastException.
            Object objData = deviceDataList.get(position);
            holder.itemView.setTag(objData);
            DeviceItem deviceItem = (DeviceItem) objData;
            holder.setData(deviceItem);
        }

        @Override
        public int getItemCount() {
            return deviceDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getTypeFormPosition(position);
        }
    }

    class DeviceItemViewHolder extends RecyclerView.ViewHolder {

        ImageView deviceImageView;
        TextView deviceNameTextView;
        TextView deviceServiceStatusTextView;
        private View shopCarView;

        public DeviceItemViewHolder(View itemView) {
            super(itemView);
            deviceImageView = itemView.findViewById(R.id.device_img);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            deviceServiceStatusTextView = itemView.findViewById(R.id.service_status);
            shopCarView = itemView.findViewById(R.id.shop_car);
            // Click listeners are attached once per holder; the tags they read are refreshed on
            // each bind.
            itemView.setOnClickListener(expandOnClickListener);
            shopCarView.setOnClickListener(expandOnClickListener);
        }


        /**
         * Type 1 gets icon level 1. Other odd types are channels with level 3 and the channel
         * background. Even types get level 2, with the shop-car and status views hidden. Example:
         * type 3 gives level 3, and type 2 gives level 2.
         */
        public void setData(DeviceItem deviceItem) {
            shopCarView.setTag(deviceItem);
            boolean isChannel;
            int type = deviceItem.getDeviceType();
            isChannel = (type & 1) > 0 && type != 1;
            if (isChannel) {
                itemView.setBackgroundResource(R.color.homeUserBackground);
            } else {
                itemView.setBackgroundResource(R.drawable.click_ripple);
            }
            int iconceLevel = 1;
            if (type != 1) {
                if (isChannel) {
                    iconceLevel = 3;
                } else {
                    iconceLevel = 2;
                }
            }
            deviceImageView.setImageLevel(iconceLevel);
            shopCarView.setVisibility(iconceLevel == 2 ? View.GONE : View.VISIBLE);
            deviceNameTextView.setText(deviceItem.deviceName());
            if (iconceLevel == 2) {
                deviceServiceStatusTextView.setVisibility(View.GONE);
            } else {
                deviceServiceStatusTextView.setVisibility(View.VISIBLE);
                //"云服务激活状态 0-未激活 1-已激活 2-已激活失效"
                String status = deviceItem.queryDeviceAttr(5);
                if(TextUtils.isEmpty(status) || TextUtils.equals("0",status)){
                    deviceServiceStatusTextView.setText(R.string.service_none);
                    deviceServiceStatusTextView.setTextColor(ContextCompat.getColor(requireContext(),R.color.red));
                    deviceServiceStatusTextView.setBackgroundResource(R.drawable.service_status_bg1);
                }else if( TextUtils.equals("1",status)){
                    deviceServiceStatusTextView.setText(R.string.service_active);
                    deviceServiceStatusTextView.setTextColor(ContextCompat.getColor(requireContext(),R.color.color_516696));
                    deviceServiceStatusTextView.setBackgroundResource(R.drawable.service_status_bg2);
                }else if( TextUtils.equals("2",status)){
                    deviceServiceStatusTextView.setText(R.string.service_inactive);
                    deviceServiceStatusTextView.setTextColor(ContextCompat.getColor(requireContext(),R.color.red));
                    deviceServiceStatusTextView.setBackgroundResource(R.drawable.service_status_bg1);
                }
            }
        }

        /**
         * Linear search through deviceGroupList by id; returns an empty string when no group
         * matches.
         */
        private String getGroupName(String groupId) {
            for (DeviceGroup group : deviceGroupList) {
                if (TextUtils.equals(group.getGroupId(), groupId)) {
                    return group.getGroupName();
                }
            }
            return "";
        }
    }

    private View smartCloudStorageLayout;

    /**
     * Flips the stored state in expandMap before any type check or early return, so an item with
     * no children still has its state toggled.
     */
    private void listAction(Object object) {
        boolean isShowExpand = expandMap.containsKey(object);
        int showOldVal = isShowExpand ? expandMap.get(object) : 0;
        expandMap.put(object, showOldVal == 0 ? 1 : 0);
        // isExpand reflects the state before the flip. Example: on the first click the key is
        // absent, old value 0, 1 is stored and isExpand is false, so the item expands.
        boolean isExpand = showOldVal != 0;
        int type = getTypeFormObjectData(object);
        // Taken before any change to deviceDataList; an object that is not in the list gets
        // position 0.
        int listPosition = getPositionByData(object);
        if (type == DEFAULT_ITEM) {
            return;
        }
        if (type == SHOW_GROUP) {
            DeviceGroup group = (DeviceGroup) object;
            List<Object> cacheData = new ArrayList<>();
            cacheData.addAll(deviceDataList);
            // Collapsing a group removes every DeviceItem with that groupId and resets any of
            // their stored expand states to 0.
            if (isExpand) {
                Iterator<Object> iterator = cacheData.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (next instanceof DeviceItem) {
                        if (TextUtils.equals(group.getGroupId(), ((DeviceItem) next).groupId())) {
                            iterator.remove();
                            if (expandMap.containsKey(next)) {
                                expandMap.put(next, 0);
                            }
                        }
                    }
                }
            } else {
                List<DeviceItem> deviceItems = deviceListViewModel.queryGroupDevice(group.getGroupId());
                if (deviceItems == null || deviceItems.isEmpty()) {
                    return;
                }
                // Group members are inserted directly after the group row; an empty or null result
                // returns early with expandMap already flipped.
                cacheData.addAll(listPosition + 1, deviceItems);
            }
            updateExpandData(cacheData);
        } else if (type == SHOW_DEVICE) {
            DeviceItem deviceItem = (DeviceItem) object;
            // Only devices with bit 0 of the type clear can expand; type 1 and channel types
            // return here.
            if ((deviceItem.getDeviceType() & 1) != 0) {
                return;
            }
            List<Object> cacheData = new ArrayList<>();
            cacheData.addAll(deviceDataList);
            if (isExpand) {
                Iterator<Object> iterator = cacheData.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (next instanceof DeviceItem) {
                        // Collapsing removes every other DeviceItem whose serial number contains
                        // this device's serial number, along with its stored expand state.
                        if (next != deviceItem && ((DeviceItem) next).getSerialNumber().contains(deviceItem.getSerialNumber())) {
                            iterator.remove();
                            if (expandMap.containsKey(next)) {
                                expandMap.put(next, 0);
                            }
                        }
                    }
                }
            } else {
                List<? extends DeviceItem> childList = deviceItem.getChildList();
                if (childList == null || childList.isEmpty()) {
                    return;
                }
                // Children are inserted directly below the parent row.
                cacheData.addAll(listPosition + 1, childList);
            }
            updateExpandData(cacheData);
        }
    }

    private DeviceListAdapter deviceAdapter;
    private RecyclerView deviceRecyclerView;
    /**
     * Compares by identity and scans the whole list, so it returns the last matching index, or 0
     * when nothing matches.
     */
    private int getPositionByData(Object object) {
        int p = 0;
        for (int i = 0; i < deviceDataList.size(); i++) {
            if (object == deviceDataList.get(i)) {
                p = i;
            }
        }
        return p;
    }

    private void updateExpandData(List<Object> devices) {
        updateExpandData(devices, false);
    }

    /**
     * Replaces deviceDataList with newData, then diffs against a snapshot of the old contents and
     * sends only the row changes to the adapter. Rows are matched by object identity. With
     * allUpdate true, every matched row is reported as changed and rebound.
     */
    private void updateExpandData(List<Object> newData, boolean allUpdate) {
        List<Object> oldData = new ArrayList<>();
        oldData.addAll(deviceDataList);
        deviceDataList.clear();
        deviceDataList.addAll(newData);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldData.size();
            }

            @Override
            public int getNewListSize() {
                return deviceDataList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return oldData.get(oldItemPosition) == deviceDataList.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                if (allUpdate) {
                    return false;
                }
                return oldData.get(oldItemPosition) == deviceDataList.get(newItemPosition);
            }
        });
        diffResult.dispatchUpdatesTo(deviceAdapter);
    }

    /**
     * Groups from the last group emission; read by getGroupName.
     */
    private final List<DeviceGroup> deviceGroupList = new ArrayList<>();
    /**
     * Rows in display order, backing the adapter; the observers append to it and updateExpandData
     * replaces it.
     */
    private final List<Object> deviceDataList = new ArrayList<>();
    private final List<DeviceItem> queryDeviceList = new ArrayList<>();
    /**
     * Per-row expand state: 1 means expanded, 0 collapsed, and no entry means never toggled.
     */
    private final Map<Object, Integer> expandMap = new HashMap<>();

    /**
     * Type 1 and even types map to SHOW_DEVICE, other odd types to SHOW_CHANNEL, and any other
     * object to DEFAULT_ITEM.
     */
    private int getTypeFormPosition(int position) {
        if (position > deviceDataList.size()) {
            return 0;
        }
        Object objData = deviceDataList.get(position);
        if (objData instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) objData;
            int deviceType = deviceItem.getDeviceType();
            if (deviceType == 1) {
                return SHOW_DEVICE;
            } else if ((deviceType & 1) != 0) {
                return SHOW_CHANNEL;
            } else {
                return SHOW_DEVICE;
            }
        }
        return DEFAULT_ITEM;
    }

    private int getTypeFormObjectData(Object objData) {
        if (objData instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) objData;
            int deviceType = deviceItem.getDeviceType();
            if (deviceType == 1) {
                return SHOW_DEVICE;
            } else if ((deviceType & 1) != 0) {
                return SHOW_CHANNEL;
            } else {
                return SHOW_DEVICE;
            }
        }
        return DEFAULT_ITEM;
    }

    /**
     * Runs only when no rows are held yet, so a recreated view whose list was kept shows it
     * without requesting again.
     */
    private void loadData() {
        if (deviceDataList.size() == 0) {
            showLoading();
            requestUpdateDeviceList();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    void requestUpdateDeviceList() {
        // Clears the BTV and IoT device bits and the 0x40 bit; the 0x80 group bit checked by
        // isDeviceLoadEnd is left as it was.
        deviceLoadStatus &= ~(DEVICE_LOAD_BTV_BIND_DEVICE);
        deviceLoadStatus &= ~(DEVICE_LOAD_IOT_BIND_DEVICE);
        deviceLoadStatus &= ~(DEVICE_LOAD_IOT_BIND_GROUP);
    }

    /**
     * Records the source and, once all required bits are present, refreshes the whole adapter and
     * shows the empty layout instead of the list when no rows remain.
     */
    private void addData(int loadStatus) {
        addStatus(loadStatus);
        if (isDeviceLoadEnd()) {
            dismissLoading();
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
            smartCloudStorageLayout.setVisibility(deviceDataList.size() == 0 ? View.VISIBLE : View.GONE);
            deviceRecyclerView.setVisibility(deviceDataList.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isDeviceLoadEnd() {
        // Requires exactly 0x10 | 0x20 | 0x80 = 0xB0. Example: after BTV devices and groups the
        // status is 0x90; the IoT result makes it 0xB0. Any other extra bit keeps this false.
        return deviceLoadStatus == (DEVICE_LOAD_DEV_BIND_GROUP | DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE);
    }

    private void addStatus(int status) {
        // Both branches give the same result as a plain OR into deviceLoadStatus.
        if (deviceLoadStatus == 0) {
            deviceLoadStatus = status;
        } else deviceLoadStatus |= status;
    }

    /**
     * Row type codes returned by getTypeFormPosition and getTypeFormObjectData.
     */
    private static final int DEFAULT_ITEM = 1;
    private static final int SHOW_DEVICE = 3;
    private static final int SHOW_CHANNEL = 4;
    private static final int SHOW_GROUP = 2;

    static final int DEVICE_LOAD_LOCAL_DIRECT = 0x02;     //直连设备列表
    static final int DEVICE_LOAD_LOCAL_SN_DEV = 0x04;     //本地SN码设备列表
    static final int DEVICE_LOAD_LOCAL_FAVORITE = 0x08;   //本地保存设备列表

    static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0x10;  //BTV绑定设备列表
    static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0x20;  //IOT绑定设备列表
    static final int DEVICE_LOAD_IOT_BIND_GROUP = 0x40;   //IOT绑定分组列表
    static final int DEVICE_LOAD_DEV_BIND_GROUP = 0x80;   //设备绑定分组列表

    /**
     * Equals 0xB0, the same combination isDeviceLoadEnd compares against.
     */
    private static final int CHECK_ALL_LOADED = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_DEV_BIND_GROUP;
    private static final int CHECK_IOT_LOADED = 110;
    private static final int CHECK_BTV_LOADED = 0x1E;
}
