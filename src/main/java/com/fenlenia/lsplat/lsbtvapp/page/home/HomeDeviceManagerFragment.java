/*
 * Shows the user's device groups, devices and channels as one flat RecyclerView list, either for
 * browsing (normal mode) or for picking channels to play (choose mode), as set by the fragment
 * arguments. loadData asks the activity-scoped DeviceListViewModel for groups and devices. Each
 * LiveData observer then records its source in the deviceLoadStatus bit mask through addData, and
 * the loading state closes once the mask is complete. Only the group observer fills the top-level
 * rows; expanding a group or device splices its children into deviceDataList, and updateExpandData
 * diffs the old and new list into the adapter. In choose mode, toggleChoose keeps two selection
 * lists, chosen channels and their marked parents, which the row holders read to draw check marks
 * and which the title's finish action hands to PlayListViewModel.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.PlayListViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.AddDeviceOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.AddDirectDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.DeviceGroupActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.DeviceInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.ScanAddDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.SearchLocalDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomDispatchMotionEventLinearLayout;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the listener of the add-device dialog, so the three bind callbacks below start the
 * matching add flow.
 */
public class HomeDeviceManagerFragment extends HsBaseFragment implements AddDeviceOptionsDialogFragment.AddDeviceOptionsListener {

    /**
     * View types returned by getItemViewType; DEFAULT_ITEM is also the fallback for any row that
     * is neither a group nor a device.
     */
    private static final int DEFAULT_ITEM = 1;
    private static final int SHOW_GROUP = 2;
    private static final int SHOW_DEVICE = 3;
    private static final int SHOW_CHANNEL = 4;
    /**
     * Bit masks built from the DEVICE_LOAD_ flags below. CHECK_ALL_LOADED is 182 = 128 + 32 + 16 +
     * 4 + 2: the group, IoT device, BTV device, local serial-number and local direct flags.
     * CHECK_BTV_LOADED is 30 = 16 + 8 + 4 + 2 and CHECK_IOT_LOADED is 110 = 64 + 32 + 8 + 4 + 2.
     * isDeviceLoadEnd compares for equality, so the favorite (8) or IoT-group (64) bit being set
     * would keep a load from counting as finished.
     */
    private static final int CHECK_BTV_LOADED = 30;
    private static final int CHECK_IOT_LOADED = 110;
    private static final int CHECK_ALL_LOADED = 182;
    private static final int CHANGE_DEVICE_INFO_CODE = 0x1e2;
    private static final int CHANGE_GROUP_CODE = 0x364;
    /**
     * Argument keys read in onCreateView: the mode, the play type, and the maximum number of
     * channels that may be chosen.
     */
    public static final String MODEL_KEY = "model_key";
    public static final String PLAY_TYPE_KEY = "p_type_k";
    public static final String CHOOSE_SIZE_KEY = "pc_size_k";
    /**
     * Values for MODEL_KEY; any value other than NORMAL_MODEL shows check marks, but only
     * CHOOSE_MODEL enables selection.
     */
    public static final int NORMAL_MODEL = 0x14f;
    public static final int CHOOSE_MODEL = 0x7;
    /**
     * Values for PLAY_TYPE_KEY; in choose mode they pick which factory builds the
     * PlayListViewModel, with LIVE_TYPE as the default.
     */
    public static final int LIVE_TYPE = 0x1;
    public static final int PLAYBACK_TYPE = 0x2;
    /**
     * One bit per data source; addData ORs a source's bit into deviceLoadStatus when that source's
     * LiveData reports.
     */
    static final int DEVICE_LOAD_LOCAL_DIRECT = 0b10;
    static final int DEVICE_LOAD_LOCAL_SN_DEV = 0b100;
    static final int DEVICE_LOAD_LOCAL_FAVORITE = 0b1000;
    static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0b10000;
    static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0b100000;
    static final int DEVICE_LOAD_IOT_BIND_GROUP = 0b1000000;
    static final int DEVICE_LOAD_DEV_BIND_GROUP = 0b10000000;
    /**
     * Bits of the sources that have reported. requestUpdateDeviceList clears part of it at the
     * start of each load, and the code here never resets it to zero.
     */
    private int deviceLoadStatus = 0b0000;
    private int currentModel = NORMAL_MODEL;
    /**
     * Flat list behind the adapter: DataItem section headers, DeviceGroup rows, and the DeviceItem
     * devices and channels spliced in while expanded. It is final and changed in place because the
     * adapter and the diff callback read it directly.
     */
    private final List<Object> deviceDataList = new ArrayList<>();
    private DeviceListViewModel deviceListViewModel;
    private DeviceListAdapter adapter;
    private AddDeviceOptionsDialogFragment addDeviceOptionsDialogFragment;
    private CustomTitleView customTitleView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HomeActionViewModel homeActionViewModel;
    /**
     * Launchers registered in onAttach; a true result from either screen reloads the list.
     */
    private ActivityResultLauncher<String> launcherChangeDeviceInfo;
    private ActivityResultLauncher<Void> launcherChangeGroup;
    private LoginViewModel loginViewModel;
    private PlayListViewModel playListViewModel;
    private View emptyView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // registerForActivityResult must be called before the fragment reaches the created state,
        // which is why both launchers are registered in onAttach rather than when a button is
        // clicked.
        launcherChangeDeviceInfo = registerForActivityResult(DeviceInfoActivity.LAUNCHER,
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean result) {
                        // A true result means the other screen changed something, so the whole
                        // list is reloaded; false leaves it as it is.
                        if (result) {
                            loadData();
                        }
                    }
                });
        launcherChangeGroup = registerForActivityResult(DeviceGroupActivity.LAUNCHER,
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean result) {
                        if (result) {
                            loadData();
                        }
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments override the defaults of currentModel, currentPlayType and maxChooseLength; a
        // missing key keeps the field's initial value.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(MODEL_KEY)) {
                currentModel = arguments.getInt(MODEL_KEY, NORMAL_MODEL);
            }
            if (arguments.containsKey(PLAY_TYPE_KEY)) {
                currentPlayType = arguments.getInt(PLAY_TYPE_KEY, LIVE_TYPE);
            }
            if (arguments.containsKey(CHOOSE_SIZE_KEY)) {
                maxChooseLength = arguments.getInt(CHOOSE_SIZE_KEY);
            }
        }
        // Inflated without a parent. The title, background and button setup below depends on
        // currentModel having already been read from the arguments.
        View view = inflater.inflate(R.layout.fragment_device_list, null);
        ((HsBaseActivity) requireActivity()).getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        customTitleView = view.findViewById(R.id.title_view);
        customTitleView.getRootView().setBackgroundResource(R.color.homeUserBackground);
        customTitleView.getLeftBackView().setImageResource(currentModel == NORMAL_MODEL ? R.mipmap.home_left_black : R.mipmap.title_view_left_back);
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // homeActionViewModel is assigned in onViewCreated, which runs before the view can
                // receive a click.
                if (currentModel == NORMAL_MODEL) {
                    homeActionViewModel.action(0);
                } else {
                    requireActivity().finish();
                }
            }
        });
        // The right title text serves two actions: in normal mode it opens the group editor, and
        // otherwise it commits the chosen channels.
        customTitleView.setTitleRightContent(getString(currentModel == NORMAL_MODEL ? R.string.device_group : R.string.finish));
        customTitleView.getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentModel == NORMAL_MODEL) {
                    launcherChangeGroup.launch(null);
                } else {
                    if (playListViewModel != null) {
                        // chooseRecord holds only chosen odd-type devices (channels), so the play
                        // list receives channels and never groups or parent devices.
                        playListViewModel.updatePlayList(chooseRecord);
                    }
                    requireActivity().finish();
                }
            }
        });
        CustomDispatchMotionEventLinearLayout loadingRelativeLayout = view.findViewById(R.id.root_manager_view_fg_list);
        // While the loading indicator is shown, every touch is intercepted by the root layout, so
        // rows and buttons cannot be used during a load.
        loadingRelativeLayout.setCustomInterceptTouchEventListener(new CustomDispatchMotionEventLinearLayout.CustomInterceptTouchEventListener() {
            @Override
            public boolean interceptTouchEvent(MotionEvent event) {
                boolean loadingShowing = isLoadingShowing();
                if (loadingShowing) {
                    return true;
                }
                return false;
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        emptyView = view.findViewById(R.id.empty_icon);
        RecyclerView recyclerView = view.findViewById(R.id.device_recyclerView);
        FloatingActionButton floatingActionButton = view.findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created once and reused. The serial-number option is set on every
                // open because the login state can change between opens.
                if (addDeviceOptionsDialogFragment == null) {
                    addDeviceOptionsDialogFragment = new AddDeviceOptionsDialogFragment();
                    addDeviceOptionsDialogFragment.setListener(HomeDeviceManagerFragment.this);
                }
                addDeviceOptionsDialogFragment.setSerialNumberBindViewEnable(isLogin);
                addDeviceOptionsDialogFragment.show(getChildFragmentManager(), "addDevice");
            }
        });
        // isDeviceConfig returns false here; a subclass returning true gets the configuration
        // title and loses both the group button and the add button.
        if (isDeviceConfig()) {
            customTitleView.setTitleContent(R.string.equipment_configuration);
            customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
            floatingActionButton.hide();
        }
        // With a single-choice limit there is nothing to confirm, because addChoose triggers the
        // finish action as soon as one channel is chosen.
        if (currentModel == CHOOSE_MODEL && maxChooseLength == 1) {
            customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
        }
        // Rows are inflated with a null parent and so carry no layout params; this override makes
        // the RecyclerView give them full width and wrapped height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh stays enabled only while the first attached row's top is at or
                // below the list's top, so a downward drag in a scrolled list scrolls the list
                // instead. With no rows the value is 0, which keeps refresh enabled.
                int topRowVerticalPosition =
                        recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        // The adapter is created here; loadData, addData and updateExpandData all assume it
        // already exists.
        recyclerView.setAdapter(adapter = new DeviceListAdapter());
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.homeUserBackground);
        // A pull reloads everything, and addData turns the spinner off once the load completes.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        return view;
    }

    /**
     * Returns false in this class; overriding it switches the title, the buttons and the
     * direct-device group handling to configuration behaviour.
     */
    public boolean isDeviceConfig() {
        return false;
    }

    /**
     * Set by the bind and edit flows that return no result, so their reload happens in onResume
     * instead.
     */
    private boolean isShouldRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        // The bind flows set this flag, and it is cleared here, so one bind causes one reload on
        // the next resume.
        if (isShouldRefresh) {
            isShouldRefresh = false;
            loadData();
        }
    }

    /**
     * Serial-number and IP binding mark the list for a reload on return; the local search flow
     * does not.
     */
    @Override
    public void onSerialNumberBind() {
        isShouldRefresh = true;
        ScanAddDeviceActivity.start(requireContext());
    }

    @Override
    public void onIPBind() {
        isShouldRefresh = true;
        AddDirectDeviceActivity.start(requireContext(), "");
    }

    @Override
    public void onSearchLocalBind() {
        SearchLocalDeviceActivity.start(requireContext());
    }

    /**
     * isCurrentPageRequest is true between loadData and the end of that load. While it is false,
     * any report from the shared view model closes the loading state at once. isLogin mirrors the
     * latest login result and chooses between the full load and the local-only load.
     */
    private boolean isCurrentPageRequest = false;
    private boolean isLogin = false;

    /**
     * The order matters. The list is cleared and the adapter told before any callback can arrive.
     * Expand state is dropped because the row objects are about to be replaced. The bound-device
     * flags are cleared before the requests are made, so their reports are waited for.
     */
    private void loadData() {
        isCurrentPageRequest = true;
        deviceDataList.clear();
        adapter.notifyDataSetChanged();
        expandMap.clear();
        showLoading();
        requestUpdateDeviceList();
        // When logged in, groups and all devices are requested; otherwise only local devices are
        // requested, and getGroup is not called.
        if (isLogin) {
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        } else {
            deviceListViewModel.getAllDeviceOnlyLocal();
        }
    }

    /**
     * Records one source's report, then finishes the load when every required bit is in
     * (isDeviceLoadEnd) or when this page has no load pending.
     */
    private void addData(int loadStatus) {
        addStatus(loadStatus);
        // Example: after a reload the mask is 134 (182 without 16 and 32). A group report alone
        // keeps waiting; once the BTV (16) and IoT (32) device reports arrive, the mask reaches
        // 182 and the load ends.
        if (isDeviceLoadEnd() || !isCurrentPageRequest) {
            swipeRefreshLayout.setRefreshing(false);
            dismissLoading();
            adapter.notifyDataSetChanged();
            isCurrentPageRequest = false;
            // An empty list hides the refresh layout and shows the empty icon instead, so
            // pull-to-refresh cannot be used on the empty screen.
            swipeRefreshLayout.setVisibility(deviceDataList.size() == 0 ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(deviceDataList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view models are scoped to the activity, so their LiveData and loaded lists outlive
        // this fragment's view.
        loginViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        deviceListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        // A PlayListViewModel exists only in choose mode, built by the live or playback factory
        // according to currentPlayType. Every later use either checks it for null or runs only in
        // choose mode.
        if (currentModel == CHOOSE_MODEL) {
            if (currentPlayType == LIVE_TYPE) {
                playListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance().live()).get(PlayListViewModel.class);
            } else {
                playListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance().playback()).get(PlayListViewModel.class);
            }
        }
        // Each login change stores the state and reloads the list. If the LiveData already holds a
        // value when the view starts, that value is delivered then, so together with the explicit
        // loadData at the end the list can load twice at startup.
        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                isLogin = result;
                loadData();
                // The right title is hidden in configuration mode and in single-choice mode,
                // always shown in multi-choice mode, and shown in normal mode only when logged in.
                if (isDeviceConfig()) {
                    customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
                } else if (currentModel == CHOOSE_MODEL) {
                    if (maxChooseLength == 1) {
                        customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
                    } else {
                        customTitleView.getTitleRightContentTextView().setVisibility(View.VISIBLE);
                    }
                } else {
                    customTitleView.getTitleRightContentTextView().setVisibility(result ? View.VISIBLE : View.GONE);
                }
            }
        });
        // The one observer that fills top-level rows: it rebuilds deviceDataList from the group
        // list and adds the section headers and the direct-device group.
        deviceListViewModel.getGroupLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                deviceDataList.clear();
                // A null group list still counts as the group report, so the load can finish with
                // an empty list.
                if (deviceGroups == null) {
                    addData(DEVICE_LOAD_DEV_BIND_GROUP);
                    return;
                }
                int directCount = 0;
                // Group id "-1" is the direct-device group. It is removed when there is nothing
                // local to show; otherwise a placeholder is added at the top if the server list
                // lacks one.
                if (isDeviceConfig() || !hasLocalDevice()) {
                    for (DeviceGroup deviceGroup : deviceGroups) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), "-1")) {
                            // Breaking right after the remove stops the for-each from continuing
                            // over a list that was just changed, which would throw
                            // ConcurrentModificationException.
                            deviceGroups.remove(deviceGroup);
                            break;
                        }
                    }
                } else {
                    boolean directContain = false;
                    for (DeviceGroup deviceGroup : deviceGroups) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), "-1")) {
                            directContain = true;
                            break;
                        }
                    }
                    if (!directContain) {
                        DeviceGroup deviceGroup = new DeviceGroup();
                        deviceGroup.setGroupId("-1");
                        deviceGroup.setGroupName(getString(R.string.direct_devices));
                        deviceDataList.add(deviceGroup);
                    }
                    // directCount is 1 whenever the direct group is kept, whether it came from the
                    // server or from the placeholder; it only shifts where the custom-group header
                    // goes.
                    directCount = 1;
                }
                deviceDataList.addAll(deviceGroups);
                boolean hasDefaultGroupFlag = false;
                for (Object data : deviceDataList) {
                    if (data instanceof DataItem) {
                        hasDefaultGroupFlag = true;
                        break;
                    }
                }
                // Headers go at index 0 and at index 3, or index 4 with the direct group. Example:
                // with the placeholder, [Direct, g1, g2, g3] becomes [Default, Direct, g1, g2, g3]
                // and then [Default, Direct, g1, g2, Custom, g3].
                if (!hasDefaultGroupFlag) {
                    deviceDataList.add(0, new DataItem(DataItem.DEFAULT_GROUP));
                    try {
                        deviceDataList.add(directCount == 1 ? 4 : 3, new DataItem(DataItem.CUSTOM_GROUP));
                    } catch (Exception e) {
                        deviceDataList.add(new DataItem(DataItem.CUSTOM_GROUP));
                    }
                }
                // A list holding only the two headers has no groups, so it is emptied and the
                // empty icon shows. Example: no groups and no direct group give [Default]; the
                // failed insert then appends Custom, the size is 2, and the list is cleared.
                if (deviceDataList.size() <= 2) {
                    deviceDataList.clear();
                }
                addData(DEVICE_LOAD_DEV_BIND_GROUP);
            }
        });
        // The device-list observers add no rows; they only record that their source has reported.
        // Devices appear only when a group or device is expanded, through queryGroupDevice or
        // getChildList.
        deviceListViewModel.getBtvDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_BTV_BIND_DEVICE);
            }
        });
        deviceListViewModel.getIotDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });
        deviceListViewModel.getLocalDirectDeviceList().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_LOCAL_DIRECT);
            }
        });
        deviceListViewModel.getLocalSNDeviceList().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_LOCAL_SN_DEV);
            }
        });
        // Initial load. The observers above are already registered, so they see every report from
        // this request.
        loadData();
    }

    /**
     * True when either local list (direct or serial-number devices) currently holds at least one
     * device; a null value counts as empty.
     */
    private boolean hasLocalDevice() {
        if (deviceListViewModel.getLocalDirectDeviceList().getValue() != null) {
            List<DeviceItem> localList = deviceListViewModel.getLocalDirectDeviceList().getValue();
            if (localList.size() > 0) {
                return true;
            }
        }
        if (deviceListViewModel.getLocalSNDeviceList().getValue() != null) {
            List<DeviceItem> localList = deviceListViewModel.getLocalSNDeviceList().getValue();
            if (localList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a position to a view type by the same rules as getTypeFormObjectData. A position
     * greater than the list size gives 0, which matches no view type.
     */
    private int getTypeFormPosition(int position) {
        if (position > deviceDataList.size()) {
            return 0;
        }
        Object data = deviceDataList.get(position);
        if (data instanceof DataItem) {
            return DEFAULT_ITEM;
        } else if (data instanceof DeviceGroup) {
            return SHOW_GROUP;
        } else if (data instanceof DeviceItem) {
            int deviceType = ((DeviceItem) data).getDeviceType();
            // Device types 1 and 9 and every even type are shown as devices; any other odd type is
            // shown as a channel. Example: 2 and 4 are devices, 3 and 5 are channels, and 9 is a
            // device.
            if (deviceType == 1 || deviceType == 9 || (deviceType & 1) == 0) {
                return SHOW_DEVICE;
            } else {
                return SHOW_CHANNEL;
            }
        } else {
            return DEFAULT_ITEM;
        }
    }

    /**
     * Same classification as getTypeFormPosition, but for an object that may not be in the list;
     * listAction and toggleChoose use it.
     */
    private int getTypeFormObjectData(Object data) {
        if (data instanceof DataItem) {
            return DEFAULT_ITEM;
        } else if (data instanceof DeviceGroup) {
            return SHOW_GROUP;
        } else if (data instanceof DeviceItem) {
            int deviceType = ((DeviceItem) data).getDeviceType();
            if (deviceType == 1 || deviceType == 9 || (deviceType & 1) == 0) {
                return SHOW_DEVICE;
            } else {
                return SHOW_CHANNEL;
            }
        } else {
            return DEFAULT_ITEM;
        }
    }

    /**
     * Renders deviceDataList. getItemViewType and onBindViewHolder apply the same type rules, so
     * each cast in onBindViewHolder matches the holder created by onCreateViewHolder.
     */
    class DeviceListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == DEFAULT_ITEM) {
                View view = View.inflate(requireContext(), R.layout.device_list_default_group_item, null);
                holder = new DefaultGroupItemViewHolder(view);
            } else if (viewType == SHOW_GROUP) {
                View view = View.inflate(requireContext(), R.layout.device_list_group_item, null);
                holder = new GroupItemViewHolder(view);
            } else if (viewType == SHOW_DEVICE) {
                View view = View.inflate(requireContext(), R.layout.device_list_device_item, null);
                holder = new DeviceItemViewHolder(view);
            } else if (viewType == SHOW_CHANNEL) {
                View view = View.inflate(requireContext(), R.layout.device_list_channel_item, null);
                holder = new ChannelItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object data = deviceDataList.get(position);
            // The row's data is stored as its tag; expandOnClickListener reads the tag to know
            // which group or device was clicked.
            holder.itemView.setTag(data);
            if (data instanceof DataItem) {
                DataItem dataItem = (DataItem) data;
                DefaultGroupItemViewHolder defaultGroupItemViewHolder = (DefaultGroupItemViewHolder) holder;
                defaultGroupItemViewHolder.nameTextView.setText(dataItem.type == DataItem.DEFAULT_GROUP ? R.string.def_group : R.string.custom_group);
            } else if (data instanceof DeviceGroup) {
                DeviceGroup deviceGroup = (DeviceGroup) data;
                GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;
                groupItemViewHolder.setData(deviceGroup);
            } else if (data instanceof DeviceItem) {
                DeviceItem deviceItem = (DeviceItem) data;
                int deviceType = deviceItem.getDeviceType();
                // Types 1 and 9 are odd but are drawn as devices, so they are tested before the
                // odd-type channel branch.
                if (deviceType == 1 || deviceType == 9) {
                    DeviceItemViewHolder deviceItemViewHolder = (DeviceItemViewHolder) holder;
                    deviceItemViewHolder.setData(deviceItem);
                } else if ((deviceType & 1) != 0) {
                    ChannelItemViewHolder channelItemViewHolder = (ChannelItemViewHolder) holder;
                    channelItemViewHolder.setData(deviceItem);
                } else {
                    DeviceItemViewHolder deviceItemViewHolder = (DeviceItemViewHolder) holder;
                    deviceItemViewHolder.setData(deviceItem);
                }
            }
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

    /**
     * Holder for the default and custom section header rows.
     */
    class DefaultGroupItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;

        public DefaultGroupItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name);
        }
    }

    /**
     * Shared click handler for rows and their choose or action areas. In choose mode it decides
     * between selecting (toggleChoose) and expanding. In normal mode a channel opens its info
     * screen. Every other click toggles expansion.
     */
    private View.OnClickListener expandOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            boolean isChoose = false;
            if (currentModel == CHOOSE_MODEL) {
                if (tag == null) {
                    return;
                }
                // A click on the check area of a group or device row is a selection; a click
                // elsewhere on the row expands it.
                if (v.getId() == R.id.choose_click_layout || v.getId() == R.id.click_action_layout) {
                    isChoose = true;
                }
                // In single-choice mode, groups and devices are never selected as a whole; they
                // only expand, so the user picks one channel.
                if (maxChooseLength == 1) {
                    isChoose = false;
                }
                if (!isChoose) {
                    // A channel row has nothing to expand, so any click on it selects.
                    if (tag instanceof DeviceItem) {
                        DeviceItem deviceItem = (DeviceItem) tag;
                        if ((deviceItem.getDeviceType() & 1) != 0) {
                            isChoose = true;
                        }
                    }
                }
                if (isChoose) {
                    toggleChoose(tag);
                    return;
                }
            } else {
                if (tag instanceof DeviceItem) {
                    DeviceItem deviceItem = (DeviceItem) tag;
                    if ((deviceItem.getDeviceType() & 1) != 0) {
                        toDeviceInfo(deviceItem);
                        return;
                    }
                }
            }
            // The arrow is set here because the diff dispatch does not rebind this row: its object
            // is unchanged and areContentsTheSame compares by identity. The null checks allow
            // views that contain no arrow.
            ImageView expandStatusImageView = v.findViewById(R.id.group_img);
            boolean isExpand = false;
            // isExpand is read before listAction flips the state, so level 2 is set when the row
            // was collapsed and is now expanded, matching GroupItemViewHolder.setData.
            if (expandMap.containsKey(tag)) {
                isExpand = expandMap.get(tag) == 1;
            }
            listAction(tag);
            if (!isExpand) {
                if (expandStatusImageView != null) {
                    expandStatusImageView.setImageLevel(2);
                }
            } else {
                if (expandStatusImageView != null) {
                    expandStatusImageView.setImageLevel(1);
                }
            }
        }
    };

    /**
     * Group row: expand arrow, name, online/total count, and a check mark in choose mode.
     */
    class GroupItemViewHolder extends RecyclerView.ViewHolder {

        ImageView expandStatusImageView;
        TextView groupNameTextView;
        TextView groupNumTextView;
        ImageView chooseStatusImageView;
        View clickToChooseView;

        public GroupItemViewHolder(@NonNull View itemView) {
            super(itemView);
            expandStatusImageView = itemView.findViewById(R.id.group_img);
            groupNameTextView = itemView.findViewById(R.id.group_name);
            groupNumTextView = itemView.findViewById(R.id.group_num);
            chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            clickToChooseView = itemView.findViewById(R.id.choose_click_layout);
            // The row and its check area both use the shared listener; setData sets the check
            // area's tag so the listener can tell which group the click belongs to.
            itemView.setOnClickListener(expandOnClickListener);
            clickToChooseView.setOnClickListener(expandOnClickListener);
        }

        public void setData(DeviceGroup deviceGroup) {
            // An absent key means collapsed. A value of 1 draws the expanded arrow (level 2);
            // anything else draws the collapsed one (level 1).
            int expandStatus = 0;
            if (expandMap.containsKey(deviceGroup)) {
                expandStatus = expandMap.get(deviceGroup);
            }
            expandStatusImageView.setImageLevel(expandStatus == 1 ? 2 : 1);
            groupNameTextView.setText(deviceGroup.getGroupName());
            // queryGroupDeviceStatus fills the array; index 0 is read as the online count and
            // index 1 as the total. Example: 3 online out of 5 shows "3/5".
            int[] groupNum = new int[2];
            deviceListViewModel.queryGroupDeviceStatus(deviceGroup.getGroupId(), groupNum);
            int onlineCount = groupNum[0];
            int allCount = groupNum[1];
            groupNumTextView.setText(onlineCount + "/" + allCount);
            // The check mark is hidden in normal mode. In choose mode it is made invisible,
            // keeping its space, under a single-choice limit or when no device in the group is
            // online.
            chooseStatusImageView.setVisibility(currentModel == NORMAL_MODEL ? View.GONE : View.VISIBLE);
            clickToChooseView.setTag(deviceGroup);
            if (currentModel == CHOOSE_MODEL) {
                if (maxChooseLength == 1) {
                    chooseStatusImageView.setVisibility(View.INVISIBLE);
                } else {
                    chooseStatusImageView.setVisibility(groupNum[0] == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                chooseStatusImageView.setImageResource(hasChoose(deviceGroup) ? R.mipmap.password_check_pre_big
                        : R.mipmap.password_check_nor_small);
            }
        }
    }

    /**
     * Device row: icon, name, type label, online and cloud status, detail arrow, and in choose
     * mode a check mark and a now-playing marker.
     */
    class DeviceItemViewHolder extends RecyclerView.ViewHolder {

        ImageView deviceImageView;
        TextView deviceNameTextView;
        TextView deviceTypeTextView;
        ImageView deviceStatusImageView;
        ImageView deviceVipStatusImageView;
        View deviceDetailView;
        ImageView chooseStatusImageView;
        View playingStatusView;
        View clickToActionView;

        public DeviceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImageView = itemView.findViewById(R.id.device_img);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            deviceTypeTextView = itemView.findViewById(R.id.device_type);
            deviceStatusImageView = itemView.findViewById(R.id.device_status);
            deviceVipStatusImageView = itemView.findViewById(R.id.vip_status);
            deviceDetailView = itemView.findViewById(R.id.to_detail);
            chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            playingStatusView = itemView.findViewById(R.id.playing_status);
            clickToActionView = itemView.findViewById(R.id.click_action_layout);
            itemView.setOnClickListener(expandOnClickListener);
            // currentModel is fixed before any holder exists, so the action area is wired once: it
            // selects in choose mode and opens device info otherwise.
            if (currentModel == CHOOSE_MODEL) {
                clickToActionView.setOnClickListener(expandOnClickListener);
            } else {
                clickToActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof DeviceItem) {
                            toDeviceInfo((DeviceItem) tag);
                        }
                    }
                });
            }
        }

        public void setData(DeviceItem deviceItem) {
            if (currentModel == CHOOSE_MODEL) {
                deviceVipStatusImageView.setVisibility(View.GONE);
            } else {
                // Attribute 5 drives the cloud badge: empty or "0" hides it, while "1" and "2"
                // pick the active or the inactive image.
                String vipStatus = deviceItem.queryDeviceAttr(5);
                if (TextUtils.isEmpty(vipStatus) || TextUtils.equals("0", vipStatus)) {
                    deviceVipStatusImageView.setVisibility(View.GONE);
                } else if (TextUtils.equals("1", vipStatus)) {
                    deviceVipStatusImageView.setImageResource(R.mipmap.cloud_vip);
                } else if (TextUtils.equals("2", vipStatus)) {
                    deviceVipStatusImageView.setImageResource(R.mipmap.cloud_vip_inactive);
                }
            }

            // Reset first because holders are recycled; it is shown again below only for a
            // channel-type row that is playing.
            playingStatusView.setVisibility(View.GONE);
            int deviceType = deviceItem.getDeviceType();
            // Types 1 and 9 get image level 1; every other type gets level 2.
            deviceImageView.setImageLevel(deviceType == 1 || deviceType == 9 ? 1 : 2);
            deviceNameTextView.setText(deviceItem.deviceName());
            String deviceTypeString;
            // Type label: 2 shows NVR, 4 shows XVR, and any other type shows IPC.
            if (deviceType == 2) {
                deviceTypeString = "NVR";
            } else if (deviceType == 4) {
                deviceTypeString = "XVR";
            } else {
                deviceTypeString = "IPC";
            }
            deviceTypeTextView.setText(deviceTypeString);
            // Online means attribute 3 equals "1"; null or any other value counts as offline.
            boolean online = TextUtils.equals(deviceItem.queryDeviceAttr(3), "1");
            // The online icon is hidden for devices whose source has bit 4 set, the same bit that
            // makes toDeviceInfo open the direct-device editor.
            if (isLocalIPDevice(deviceItem.deviceSource())) {
                deviceStatusImageView.setVisibility(View.GONE);
            } else {
                deviceStatusImageView.setVisibility(View.VISIBLE);
            }
            deviceStatusImageView.setImageLevel(online ? 2 : 1);
            // Odd types have no detail arrow, and in choose mode the arrow is hidden on every row.
            deviceDetailView.setVisibility((deviceType & 1) > 0 ? View.GONE : View.VISIBLE);
            chooseStatusImageView.setVisibility(currentModel == NORMAL_MODEL ? View.GONE : View.VISIBLE);
            clickToActionView.setTag(deviceItem);
            if (currentModel == CHOOSE_MODEL) {
                deviceDetailView.setVisibility(View.GONE);
                if (maxChooseLength == 1) {
                    chooseStatusImageView.setVisibility(View.INVISIBLE);
                } else {
                    // Only online rows show a check mark, because checkChooseAble refuses offline
                    // devices.
                    chooseStatusImageView.setVisibility(online ? View.VISIBLE : View.INVISIBLE);
                }
                chooseStatusImageView.setImageResource(hasChoose(deviceItem) ? R.mipmap.password_check_pre_big
                        : R.mipmap.password_check_nor_small);
                // Only odd types can be in the play list, so only they are checked against it. A
                // playing row shows the marker in place of the check mark.
                if ((deviceType & 1) > 0 && playListViewModel != null) {
                    List<DeviceItem> playingList = playListViewModel.getNowPlayingList();
                    if (playingList != null && playingList.contains(deviceItem)) {
                        playingStatusView.setVisibility(View.VISIBLE);
                        chooseStatusImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Bit 4 of the device source marks a local IP device.
         */
        private boolean isLocalIPDevice(int deviceSource) {
            return (deviceSource & 4) > 0;
        }
    }

    /**
     * Channel row: name, plus a check mark and a now-playing marker in choose mode; clicks go to
     * the shared listener.
     */
    class ChannelItemViewHolder extends RecyclerView.ViewHolder {

        TextView channelNameTextView;
        ImageView chooseStatusImageView;
        View playingStatusView;

        public ChannelItemViewHolder(@NonNull View itemView) {
            super(itemView);
            channelNameTextView = itemView.findViewById(R.id.channel_name);
            chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            playingStatusView = itemView.findViewById(R.id.playing_status);
            itemView.setOnClickListener(expandOnClickListener);
        }

        public void setData(DeviceItem deviceItem) {
            // Reset first because holders are recycled; it is shown again below only when this
            // channel is playing.
            playingStatusView.setVisibility(View.GONE);
            channelNameTextView.setText(deviceItem.deviceName());
            chooseStatusImageView.setVisibility(currentModel == NORMAL_MODEL ? View.GONE : View.VISIBLE);
            if (currentModel == CHOOSE_MODEL) {
                boolean isOnline = TextUtils.equals(deviceItem.queryDeviceAttr(3), "1");
                if (maxChooseLength == 1) {
                    chooseStatusImageView.setVisibility(View.INVISIBLE);
                } else {
                    // Offline channels keep an invisible check mark because they cannot be chosen.
                    chooseStatusImageView.setVisibility(isOnline ? View.VISIBLE : View.INVISIBLE);
                }
                chooseStatusImageView.setImageResource(hasChoose(deviceItem) ? R.mipmap.password_check_pre_big
                        : R.mipmap.password_check_nor_small);
                if (playListViewModel != null) {
                    List<DeviceItem> playingList = playListViewModel.getNowPlayingList();
                    if (playingList != null && playingList.contains(deviceItem)) {
                        playingStatusView.setVisibility(View.VISIBLE);
                        chooseStatusImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Section header placeholder for the default or custom group; the diff and position lookups
     * compare it by identity only.
     */
    class DataItem {
        int type;
        static final int DEFAULT_GROUP = 1;
        static final int CUSTOM_GROUP = 2;

        public DataItem(int type) {
            this.type = type;
        }
    }

    /**
     * Expand state per group or device object: 1 means expanded, and 0 or absent means collapsed.
     * It is cleared on every load because the rows are rebuilt from new objects.
     */
    private final Map<Object, Integer> expandMap = new HashMap<>();
    /**
     * chooseParentRecord holds the groups and parent devices drawn as chosen. chooseRecord holds
     * chosen channels only, and the finish action sends it to the play list.
     */
    private final List chooseParentRecord = new ArrayList();
    private final List chooseRecord = new ArrayList();
    /**
     * Cap on the size of chooseRecord, the number of chosen channels; there is no practical cap
     * unless CHOOSE_SIZE_KEY is given.
     */
    private int maxChooseLength = Integer.MAX_VALUE;
    private int currentPlayType = LIVE_TYPE;

    /**
     * Returns true only for an online DeviceItem that is not already playing, and only while
     * chooseRecord is below maxChooseLength. Groups and offline devices always give false, and in
     * single-choice mode an offline device also shows a message.
     */
    private boolean checkChooseAble(Object object) {
        if (chooseRecord.size() >= maxChooseLength) {
            return false;
        }
        if (object instanceof DeviceItem) {
            boolean isOnline = TextUtils.equals(((DeviceItem) object).queryDeviceAttr(3), "1");
            if (isOnline) {
                // playListViewModel is non-null here because this method is reached only through
                // toggleChoose, which runs only in choose mode.
                List<DeviceItem> deviceItemList = playListViewModel.getNowPlayingList();
                if (deviceItemList == null || !deviceItemList.contains(object)) {
                    return true;
                }
            } else {
                if (maxChooseLength == 1) {
                    showMessage(R.string.device_offline);
                }
            }
        }
        return false;
    }

    /**
     * Toggles expansion of a group or parent device by building a new list and diffing it in. The
     * map is flipped first, and isExpand holds the old state, so true means collapse.
     */
    private void listAction(Object object) {
        int status = 0;
        if (expandMap.containsKey(object)) {
            status = expandMap.get(object);
        }
        expandMap.put(object, status == 0 ? 1 : 0);
        boolean isExpand = status == 0 ? false : true;

        int type = getTypeFormObjectData(object);
        int position = getPositionByData(object);
        if (type == DEFAULT_ITEM) {
            return;
        } else if (type == SHOW_GROUP) {
            DeviceGroup deviceGroup = (DeviceGroup) object;
            List newList = new ArrayList();
            newList.addAll(deviceDataList);
            if (isExpand) {
                Iterator iterator = newList.iterator();
                while (iterator.hasNext()) {
                    Object data = iterator.next();
                    if (data instanceof DeviceItem) {
                        // Collapsing a group removes every listed device whose group id matches
                        // it, and marks any such expanded device collapsed so it starts collapsed
                        // the next time the group opens.
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) data).groupId())) {
                            iterator.remove();
                            if (expandMap.containsKey(data)) {
                                expandMap.put(data, 0);
                            }
                        }
                    }
                }
            } else {
                // Expanding inserts the group's devices right after the group's row;
                // getPositionByData gives 0 when the group is not listed.
                List<DeviceItem> deviceList = deviceListViewModel.queryGroupDevice(deviceGroup.getGroupId());
                if (deviceList == null || deviceList.isEmpty()) {
                    return;
                }
                if (newList.isEmpty()) {
                    newList.addAll(deviceList);
                } else {
                    newList.addAll(position + 1, deviceList);
                }
            }
            updateExpandData(newList);
        } else if (type == SHOW_DEVICE) {
            DeviceItem deviceItem = (DeviceItem) object;
            // Odd types have no children to show, so the method returns here.
            if ((deviceItem.getDeviceType() & 1) != 0) {
                return;
            }
            List newList = new ArrayList<>();
            newList.addAll(deviceDataList);
            if (isExpand) {
                Iterator iterator = newList.iterator();
                while (iterator.hasNext()) {
                    Object data = iterator.next();
                    if (data instanceof DeviceItem) {
                        // Collapsing a device removes every other listed device whose serial
                        // number contains this device's serial number; that is how its channels
                        // are recognised.
                        if (data != deviceItem && ((DeviceItem) data).getSerialNumber().contains(deviceItem.getSerialNumber())) {
                            iterator.remove();
                            if (expandMap.containsKey(data)) {
                                expandMap.put(data, 0);
                            }
                        }
                    }
                }
            } else {
                // Expanding inserts the device's child list right after its row; a null or empty
                // child list leaves the list unchanged.
                List channelList = deviceItem.getChildList();
                if (channelList == null || channelList.isEmpty()) {
                    return;
                }
                if (newList.isEmpty()) {
                    newList.addAll(channelList);
                } else {
                    newList.addAll(position + 1, channelList);
                }
            }
            updateExpandData(newList);
        }
    }

    /**
     * Finds an object by identity, not by equals. If the object appears more than once the last
     * index wins; if it is absent the result is 0, so a notify for it redraws the first row.
     */
    private int getPositionByData(Object object) {
        int result = 0;
        for (int i = 0; i < deviceDataList.size(); i++) {
            if (object == deviceDataList.get(i)) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Groups and even-type devices go to chooseParentRecord; odd types are channels and go to
     * chooseRecord.
     */
    private void addChoose(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof DeviceGroup) {
            chooseParentRecord.add(object);
        } else if (object instanceof DeviceItem) {
            int type = ((DeviceItem) object).getDeviceType();
            if ((type & 1) != 0) {
                chooseRecord.add(object);
                // With a single-choice limit, the first chosen channel immediately triggers the
                // title's finish action, which in choose mode sends chooseRecord to the play list
                // and closes the activity.
                if (currentModel == CHOOSE_MODEL && maxChooseLength == 1) {
                    customTitleView.getTitleRightContentTextView().performClick();
                }
            } else {
                chooseParentRecord.add(object);
            }
        }
    }

    /**
     * Removes the object from both records, so callers need not know which record holds it.
     */
    private void removeChoose(Object object) {
        if (object == null) {
            return;
        }
        chooseParentRecord.remove(object);
        chooseRecord.remove(object);
    }

    /**
     * After a channel is chosen, marks the rows that contain it as chosen too: its group, matched
     * by group id, and a listed device with children, matched by serial containment. It stops
     * after two such parents, or after the group alone for types 1 and 9. Non-channel objects and
     * null are ignored.
     */
    private void addParent(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) object;
            int type = deviceItem.getDeviceType();
            if ((type & 1) != 0) {
                int count = 0;
                for (Object data : deviceDataList) {
                    if (data instanceof DeviceGroup) {
                        DeviceGroup deviceGroup = (DeviceGroup) data;
                        if (TextUtils.equals(deviceItem.groupId(), deviceGroup.getGroupId())) {
                            count++;
                            if (!chooseParentRecord.contains(data)) {
                                chooseParentRecord.add(data);
                                int position = getPositionByData(data);
                                adapter.notifyItemChanged(position);
                            }
                            if (type == 1 || type == 9 || count >= 2) {
                                return;
                            }
                        }
                    } else if (data instanceof DeviceItem) {
                        DeviceItem itemData = (DeviceItem) data;
                        // Same containment test as in listAction: the channel's serial contains
                        // the candidate parent's serial.
                        if (deviceItem.getSerialNumber().contains(itemData.getSerialNumber())) {
                            if (itemData.getChildList() != null && itemData.getChildList().size() > 0) {
                                count++;
                                if (!chooseParentRecord.contains(data)) {
                                    chooseParentRecord.add(data);
                                    int position = getPositionByData(data);
                                    adapter.notifyItemChanged(position);
                                }
                                if (count >= 2) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops each parent mark that no chosen channel still supports. A group stays while a chosen
     * channel carries its group id; a device stays while a chosen channel's serial contains its
     * serial. A group with an empty id is always dropped. The iterator's remove is used because
     * the list is changed while it is walked.
     */
    private void autoClearParentChoose() {
        Iterator iterator = chooseParentRecord.iterator();
        while (iterator.hasNext()) {
            boolean canRemove = true;
            Object data = iterator.next();
            if (data instanceof DeviceGroup) {
                DeviceGroup childGroup = (DeviceGroup) data;
                String childId = childGroup.getGroupId();
                if (!TextUtils.isEmpty(childId)) {
                    for (Object object : chooseRecord) {
                        if (object instanceof DeviceItem) {
                            if (TextUtils.equals(childId, ((DeviceItem) object).groupId())) {
                                canRemove = false;
                                break;
                            }
                        }
                    }
                }
            } else if (data instanceof DeviceItem) {
                DeviceItem childItem = (DeviceItem) data;
                String childSN = childItem.getSerialNumber();
                for (Object object : chooseRecord) {
                    if (object instanceof DeviceItem) {
                        if (((DeviceItem) object).getSerialNumber().contains(childSN)) {
                            canRemove = false;
                            break;
                        }
                    }
                }
            }
            if (canRemove) {
                iterator.remove();
                int position = getPositionByData(data);
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * True when the object is in either record; contains uses equals, and any exception is treated
     * as not chosen.
     */
    private boolean hasChoose(Object object) {
        boolean result = false;
        try {
            if (chooseParentRecord.contains(object) || chooseRecord.contains(object)) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Flips the selection of the clicked group, device or channel and keeps parents, children and
     * row check marks consistent. status is the expand state before any change is made.
     */
    private void toggleChoose(Object object) {
        int type = getTypeFormObjectData(object);
        int position = getPositionByData(object);
        int status = 0;
        if (expandMap.containsKey(object)) {
            status = expandMap.get(object);
        }
        if (!hasChoose(object)) {
            if (type == DEFAULT_ITEM) {
                return;
            } else if (type == SHOW_GROUP) {
                DeviceGroup deviceGroup = (DeviceGroup) object;
                // Selecting a collapsed group first expands it, then expands every online parent
                // device in it that has a child list and is collapsed, so their channels are in
                // deviceDataList when the loop below selects them.
                if (status == 0) {
                    listAction(object);
                    List<DeviceItem> deviceList = deviceListViewModel.queryGroupDevice(deviceGroup.getGroupId());
                    for (DeviceItem deviceItem : deviceList) {
                        if ((deviceItem.getDeviceType() & 1) == 0) {
                            if (TextUtils.equals(deviceItem.queryDeviceAttr(3), "1")) {
                                if (deviceItem.getChildList() != null) {
                                    int deviceStatus = 0;
                                    if (expandMap.containsKey(deviceItem)) {
                                        deviceStatus = expandMap.get(deviceItem);
                                    }
                                    if (deviceStatus == 0) {
                                        listAction(deviceItem);
                                    }
                                }
                            }
                        }
                    }
                }
                // Walks the now expanded list and selects every chooseable device of the group,
                // and for parent devices also their chooseable channels. The hasChoose checks keep
                // a channel reached twice from being added twice, and channels not in the list are
                // not notified.
                boolean selectAll = false;
                for (Object data : deviceDataList) {
                    if (data instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) data).groupId())) {
                            if (checkChooseAble(data) && !hasChoose(data)) {
                                selectAll = true;
                                addChoose(data);
                                int p = getPositionByData(data);
                                adapter.notifyItemChanged(p);
                                int deviceType = ((DeviceItem) data).getDeviceType() & 1;
                                if (deviceType == 0) {
                                    List<? extends DeviceItem> channelList = ((DeviceItem) data).getChildList();
                                    if (channelList != null) {
                                        for (DeviceItem channelItem : channelList) {
                                            if (checkChooseAble(channelItem) && !hasChoose(channelItem)) {
                                                addChoose(channelItem);
                                                if (deviceDataList.contains(channelItem)) {
                                                    int ccp = getPositionByData(channelItem);
                                                    adapter.notifyItemChanged(ccp);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The group itself is marked only when at least one member was newly selected.
                if (selectAll) {
                    addChoose(object);
                    adapter.notifyItemChanged(position);
                }
            } else if (type == SHOW_DEVICE || type == SHOW_CHANNEL) {
                DeviceItem deviceItem = (DeviceItem) object;
                // A channel is selected on its own, and then addParent marks its group and parent
                // device.
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    if (checkChooseAble(object) && !hasChoose(object)) {
                        addChoose(object);
                        adapter.notifyItemChanged(position);
                        addParent(object);
                    }
                } else {
                    // A parent device is expanded if needed, its chooseable channels are selected,
                    // and then the device itself if checkChooseAble still allows it. Example: with
                    // a limit of 4 and six online channels, four channels are chosen and
                    // chooseRecord reaches 4, so the device check fails and the device is not
                    // marked.
                    if (status == 0) {
                        listAction(object);
                    }
                    Object lastChoose = null;
                    if (((DeviceItem) object).getChildList() != null) {
                        for (Object data : ((DeviceItem) object).getChildList()) {
                            if (checkChooseAble(data) && !hasChoose(data)) {
                                addChoose(data);
                                int p = getPositionByData(data);
                                adapter.notifyItemChanged(p);
                                lastChoose = data;
                            }
                        }
                    }
                    if (checkChooseAble(object) && !hasChoose(object)) {
                        addChoose(object);
                        adapter.notifyItemChanged(position);
                        // addParent receives the last newly chosen channel so the group gets
                        // marked; when no channel was newly chosen it receives null and marks
                        // nothing.
                        addParent(lastChoose);
                    }
                }
            }
        } else {
            if (type == DEFAULT_ITEM) {
                return;
            } else if (type == SHOW_GROUP) {
                DeviceGroup deviceGroup = (DeviceGroup) object;
                // Before a collapsed group is deselected, any of its parent devices with a child
                // list that are listed and collapsed are expanded.
                if (status == 0) {
                    List<DeviceItem> deviceList = deviceListViewModel.queryGroupDevice(deviceGroup.getGroupId());
                    for (DeviceItem deviceItem : deviceList) {
                        if ((deviceItem.getDeviceType() & 1) == 0) {
                            if (deviceItem.getChildList() != null && deviceDataList.contains(deviceItem)) {
                                int deviceStatus = 0;
                                if (expandMap.containsKey(deviceItem)) {
                                    deviceStatus = expandMap.get(deviceItem);
                                }
                                if (deviceStatus == 0) {
                                    listAction(deviceItem);
                                }
                            }
                        }
                    }

                }
                // Deselecting a group clears the group, then every parent device and every chosen
                // channel carrying its group id, and redraws each affected row.
                removeChoose(deviceGroup);
                adapter.notifyItemChanged(position);
                Iterator iterator1 = chooseParentRecord.iterator();
                while (iterator1.hasNext()) {
                    Object data = iterator1.next();
                    if (data instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) data).groupId())) {
                            int p = getPositionByData(data);
                            // The position is read from deviceDataList, which removal from the
                            // records does not change, so it stays valid.
                            iterator1.remove();
                            adapter.notifyItemChanged(p);
                        }
                    }
                }
                Iterator iterator = chooseRecord.iterator();
                while (iterator.hasNext()) {
                    Object data = iterator.next();
                    if (data instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) data).groupId())) {
                            int p = getPositionByData(data);
                            iterator.remove();
                            adapter.notifyItemChanged(p);
                        }
                    }
                }
            } else if (type == SHOW_DEVICE || type == SHOW_CHANNEL) {
                DeviceItem deviceItem = (DeviceItem) object;
                // Deselecting a channel removes it, then autoClearParentChoose unmarks any parent
                // left with no chosen channel.
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    removeChoose(object);
                    adapter.notifyItemChanged(position);
                    autoClearParentChoose();
                } else {
                    // Deselecting a parent device also drops its channels from chooseRecord, by
                    // membership in its child list, then clears parents that no longer have a
                    // chosen channel.
                    removeChoose(object);
                    adapter.notifyItemChanged(position);
                    Iterator iterator = chooseRecord.iterator();
                    while (iterator.hasNext()) {
                        Object data = iterator.next();
                        if (data instanceof DeviceItem) {
                            if (deviceItem.getChildList() != null && deviceItem.getChildList().contains(data)) {
                                int p = getPositionByData(data);
                                iterator.remove();
                                adapter.notifyItemChanged(p);
                            }
                        }
                    }
                    autoClearParentChoose();
                }
            }
        }
    }

    /**
     * Default form: rows whose object is unchanged are not rebound.
     */
    private void updateExpandData(List newList) {
        updateExpandData(newList, false);
    }

    /**
     * Replaces deviceDataList with newList and dispatches the resulting inserts and removals to
     * the adapter. The old contents are copied first because the callback compares that snapshot
     * against the already replaced list. Both item and content checks use identity, so kept rows
     * are not rebound unless isUpdateAll is true, which marks every kept row as changed.
     */
    private void updateExpandData(List newList, boolean isUpdateAll) {
        List oldData = new ArrayList();
        oldData.addAll(deviceDataList);
        deviceDataList.clear();
        deviceDataList.addAll(newList);
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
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
                if (isUpdateAll) {
                    return false;
                }
                return oldData.get(oldItemPosition) == deviceDataList.get(newItemPosition);
            }
        }).dispatchUpdatesTo(adapter);
    }

    /**
     * The load counts as finished only when the mask equals CHECK_ALL_LOADED exactly.
     */
    private boolean isDeviceLoadEnd() {
        return deviceLoadStatus == CHECK_ALL_LOADED;
    }

    // Clears the bound-device flags so that those lists are awaited again
    void requestUpdateDeviceList() {
        // Example: a full mask of 182 becomes 182 - 16 - 32 = 134; bit 64 is cleared too but is
        // not part of 182. The local and group bits stay set from the previous load.
        deviceLoadStatus = deviceLoadStatus & (~DEVICE_LOAD_BTV_BIND_DEVICE) & (~DEVICE_LOAD_IOT_BIND_DEVICE) & (~DEVICE_LOAD_IOT_BIND_GROUP);
    }

    /**
     * Both branches amount to OR-ing the bit in, since 0 | status equals status; repeated reports
     * from the same source change nothing.
     */
    private void addStatus(int status) {
        if (deviceLoadStatus == 0) {
            deviceLoadStatus = status;
        } else {
            deviceLoadStatus = deviceLoadStatus | status;
        }
    }

    /**
     * Sources with bit 4 or 8 set open the direct-device editor with the device's tag mark and
     * reload on the next resume. Other sources open DeviceInfoActivity through the launcher, whose
     * true result reloads at once. Null is ignored.
     */
    public void toDeviceInfo(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        int source = deviceItem.deviceSource();
        if ((source & 4) > 0 || (source & 8) > 0) {
            isShouldRefresh = true;
            AddDirectDeviceActivity.start(requireContext(), deviceItem.deviceTagMark());
            return;
        }
        try {
            // The request is a JSON string: "iot" is true when bit 1 of the source is set, and
            // "input" carries the tag mark. If building it throws, the call ends without
            // launching.
            JSONObject config = new JSONObject();
            config.put("iot", (deviceItem.deviceSource() & 1) > 0 ? true : false);
            config.put("input", deviceItem.deviceTagMark());
            launcherChangeDeviceInfo.launch(config.toString());
        } catch (Exception e) {
        }
    }
}
