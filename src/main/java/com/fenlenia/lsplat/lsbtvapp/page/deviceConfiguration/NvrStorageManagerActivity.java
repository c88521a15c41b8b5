/*
 * Shows a device's disks as a list with their capacity and state, and lets the user select disks
 * and send a format request. onCreate wires the title toggle, the list, and the refresh and format
 * buttons, then observes shared ViewModels. Config payloads are parsed into deviceConfig, and
 * showContent rebuilds diskInfoList from one JSON attribute, then redraws the Adapter. A format
 * goes formatCard, then the warning dialog, then deviceConfig.setting; the setting-result observer
 * accepts it only while isWaitSettingBack is set, leaves choose mode and triggers a refresh.
 * deviceItem is resolved from the device lists and decides which refresh call is used.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NvrStorageManagerActivity extends HsBaseActivity {
    /**
     * Set only when a format is confirmed; the setting-result observer ignores every emission
     * unless this is true and clears it, and the reboot observer also clears it.
     */
    private boolean isWaitSettingBack = false;

    private RecyclerView recyclerView;

    /**
     * Backing data for Adapter, cleared and refilled by showContent; positions held in chooseUtils
     * are indexes into this list.
     */
    private final List<Diskinfo> diskInfoList = new ArrayList<>();

    /**
     * Holds the selected row positions; its maximum length is reset to the current list size each
     * time choose mode is entered.
     */
    private ChooseUtils chooseUtils = new ChooseUtils();

    /**
     * True while in choose mode; it decides checkbox visibility in setData and whether a row tap
     * changes the selection.
     */
    private boolean isChooseStatus = false;

    /**
     * Shown and hidden with choose mode, and also used as the view that posts the delayed old-API
     * refresh.
     */
    private View formatMenuView;

    private DeviceConfigViewModel deviceConfigViewModel;
    private IDeviceConfig deviceConfig;
    private DeviceItem deviceItem;
    /**
     * Matched against deviceTagMark in initDate to find this screen's device; filled from
     * DeviceConfigViewModel in onCreate.
     */
    private String deviceMark = "";

    private WarningDialogFragment warningDialogFragment;

    // disks chosen for the pending format request
    private String formatDisks;

    /**
     * Marks that the pending setting result comes from a format, so a successful result also
     * leaves choose mode.
     */
    private boolean isSettingFormat = false;

    /**
     * The intent carries no extras; the device to show is read from DeviceConfigViewModel in
     * onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NvrStorageManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_storage_manager);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.edit));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving choose mode hides the menu but keeps the selection; entering clears it
                // and caps it at the current list size. The flag then flips and every row is
                // rebound, so checkboxes appear or disappear.
                if (isChooseStatus) {
                    getCustomTitleView().setTitleRightContent(getString(R.string.edit));
                    animationDismissView(formatMenuView);
                } else {
                    chooseUtils.clearChoose();
                    chooseUtils.setMaxLength(diskInfoList.size());
                    getCustomTitleView().setTitleRightContent(getString(R.string.finish));
                    animationShowView(formatMenuView);
                }
                isChooseStatus = !isChooseStatus;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        // Guarded because the base activity may have no nested scroll view; fill viewport lets
        // short content stretch to full height.
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }
        recyclerView = findViewById(R.id.recyclerView);
        // Rows are inflated with a null parent, so they lose the XML root's layout params; this
        // default makes each row full width and wrap its height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 12dp gap under every row, the last one included.
                outRect.bottom = SizeUtil.dp2px(12f, NvrStorageManagerActivity.this);
            }
        });
        recyclerView.setAdapter(new Adapter());
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A device with a non-empty attribute 7 is refreshed through the path-based call,
                // and any other device through plain refresh(); isOldApi keeps the two calls
                // apart. The reply arrives through getConfigInfoLiveData, which dismisses the
                // loading view.
                if (deviceConfig == null) {
                    return;
                }
                showLoading();
                boolean isOldApi = false;
                if (deviceItem != null && !TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
                    isOldApi = true;
                    deviceConfig.refresh("/api/storage/disk-manager");
                }
                if (!isOldApi) {
                    deviceConfig.refresh();
                }
            }
        });
        formatMenuView = findViewById(R.id.format_view);
        findViewById(R.id.format).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the disk ports of the selected rows into a JSON array; for example,
                // rows 0 and 2 with ports 1 and 3 give "[1,3]". With nothing selected, nothing
                // happens.
                if (chooseUtils.getChoosePosition().size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int position : chooseUtils.getChoosePosition()) {
                        array.put(diskInfoList.get(position).getDiskPort());
                    }
                    formatCard(array.toString());
                }
            }
        });
        // deviceConfig and deviceMark are read once here; later code reads these fields, not the
        // ViewModel.
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        deviceMark = deviceConfigViewModel.getDeviceMark();
        //设备
        DeviceListViewModel deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        // Each list observer has its own isFirstRequest, so only its first emission runs initDate
        // and later list updates are ignored; a match from either list sets deviceItem.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {

            private boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> btvDeviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(btvDeviceItems);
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
        // Every emission dismisses loading; an empty payload or a missing config leaves the list
        // as it is, and otherwise the payload is parsed and the list rebuilt.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (TextUtils.isEmpty(s) || deviceConfig == null) {
                    return;
                }
                deviceConfig.parse(s);
                showContent();
            }
        });
        // Bit 1 must be set for success and bit 4 for a refresh. For example, 5 (binary 101)
        // leaves choose mode and refreshes; 1 only leaves choose mode; 4 fails at the success
        // check and returns.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer configType) {
                dismissLoading();
                if (configType == null || !isWaitSettingBack) {
                    return;
                }
                isWaitSettingBack = false;
                boolean haveers = (configType & 1) > 0; //成功
                if (!haveers) {
                    dismissLoading();
                    return;
                }
                // performClick runs the title toggle listener; the format menu is only shown in
                // choose mode, so this normally hides the menu and restores the Edit label.
                if (isSettingFormat){
                    isSettingFormat = false;
                    //返回显示格式化前的
                    getCustomTitleView().getTitleRightContentTextView().performClick();
                }
                if (deviceConfig == null || (configType & 4) <= 0) {
                    dismissLoading();
                    return;
                }
                // The old-API refresh is posted 1000 ms later on formatMenuView, while other
                // devices refresh at once; loading stays visible until the config info observer
                // dismisses it.
                showLoading();
                boolean isOldApi = false;
                if (deviceItem != null && !TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
                    isOldApi = true;
                    showLoading();
                    formatMenuView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceConfig.refresh("/api/storage/disk-manager");
                        }
                    }, 1000);
                }
                if (!isOldApi) {
                    deviceConfig.refresh();
                }
            }
        });
        // Any emission clears isWaitSettingBack, so a setting result still pending is ignored
        // afterwards. After a true value the tip is shown and the LiveData is set back to false,
        // so an observer registered later does not replay the message.
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                isWaitSettingBack = false;
                if (aBoolean == null || !aBoolean) {
                    return;
                }
                showMessage(R.string.device_restart_tips);
                deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
            }
        });
        // First render from whatever deviceConfig already holds, before any refresh.
        showContent();
    }

    /**
     * Checks each top-level item, then that item's direct children, in list order, and stops at
     * the first match. Deeper levels are not searched. A null list or no match leaves the previous
     * deviceItem in place.
     */
    private void initDate(List<DeviceItem> deviceItems) {
        if (deviceItems == null) {
            return;
        }
        DeviceItem deviceItem = null;
        //从所有设备查找
        for (DeviceItem item : deviceItems) {
            if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                deviceItem = item;
                break;
            }
            if (item.getChildList() != null) {
                boolean isFind = false;
                for (DeviceItem child : item.getChildList()) {
                    if (TextUtils.equals(deviceMark, child.deviceTagMark())) {
                        deviceItem = child;
                        isFind = true;
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }
        }
        if (deviceItem != null) {
            this.deviceItem = deviceItem;
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without a parent; the layout manager's default params give the row its full
            // width.
            View view = View.inflate(NvrStorageManagerActivity.this, R.layout.nvr_storage_item_layout, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.setData(i);
        }

        @Override
        public int getItemCount() {
            return diskInfoList.size();
        }
    }


    /**
     * setData stores the bound position as the row's tag, and the click listener reads it back to
     * update the selection.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView panNumberTextView;
        private TextView exceptionTextView;
        private TextView leftoverTextView;
        private TextView totalTextView;
        private ProgressBar progressBar;
        private TextView typeTextView;
        private ImageView chooseImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            panNumberTextView = itemView.findViewById(R.id.pan_number);
            exceptionTextView = itemView.findViewById(R.id.exception);
            leftoverTextView = itemView.findViewById(R.id.leftover);
            totalTextView = itemView.findViewById(R.id.total);
            progressBar = itemView.findViewById(R.id.capacity_progressbar);
            typeTextView = itemView.findViewById(R.id.type);
            chooseImageView = itemView.findViewById(R.id.choose_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps act only in choose mode. The stored position goes to
                    // chooseUtils.action, then only that row is rebound to redraw its checkbox.
                    if (isChooseStatus) {
                        if (view.getTag() instanceof Integer) {
                            int position = (Integer) view.getTag();
                            chooseUtils.action(position);
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            });
        }

        /**
         * The tag is set before the null check, so a row with a null entry still reports its
         * position on tap.
         */
        public void setData(int position) {
            itemView.setTag(position);
            Diskinfo diskinfo = diskInfoList.get(position);
            if (diskinfo == null) {
                return;
            }
            chooseImageView.setVisibility(isChooseStatus ? View.VISIBLE : View.GONE);
            chooseImageView.setImageResource(chooseUtils.isChoose(position) ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
            panNumberTextView.setText(getString(R.string.storage_number) + ": " + diskinfo.getDiskPort());
            // Any stat other than 0 or 3 hides the badge.
            if (diskinfo.getDiskStat() == 0) {  //未挂载
                exceptionTextView.setText(R.string.storage_unmount);
                exceptionTextView.setBackgroundResource(R.drawable.nvr_storage_hint2);
                exceptionTextView.setVisibility(View.VISIBLE);
            } else if (diskinfo.getDiskStat() == 3) {//异常
                exceptionTextView.setText(R.string.card_excpetion);
                exceptionTextView.setBackgroundResource(R.drawable.nvr_storage_hint);
                exceptionTextView.setVisibility(View.VISIBLE);
            } else {
                exceptionTextView.setVisibility(View.GONE);
            }
            double availableQuantity = diskinfo.getDiskAvlCap();
            double totalQuantity = diskinfo.getDiskTotalCap();
            StringBuilder leftoverText = new StringBuilder();
            leftoverText.append(getString(R.string.card_active)).append(':').append(' ');
            // A total of 0 shows "-/-" with an empty bar, which also keeps the percentage below
            // from dividing by zero.
            if (totalQuantity == 0) {
                leftoverText.append('-').append('/').append('-');
                // Animated setProgress exists only from API 24 (N); older versions set the value
                // without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(0, true);
                } else {
                    progressBar.setProgress(0);
                }
                leftoverTextView.setText(leftoverText.toString());
                totalTextView.setText("");
            } else {
                // The builder is reused: it first holds the available text, then is emptied and
                // refilled as "/total" for the second view.
                leftoverText.append(Formatter.formatFileSize(NvrStorageManagerActivity.this, g2Bytes(availableQuantity)));
                leftoverTextView.setText(leftoverText.toString());
                leftoverText.setLength(0);
                String show = leftoverText.append('/').append(Formatter.formatFileSize(NvrStorageManagerActivity.this, g2Bytes(totalQuantity))).toString();
                totalTextView.setText(show);
                // Percent used, truncated; for example, avl 33.3 of total 100 gives (int) 33.3 =
                // 33, so progress is 67 with the normal drawable, while avl 15 gives 85, which is
                // at least 80 and switches to the large drawable.
                int progress = 100 - (int) ((availableQuantity / totalQuantity) * 100);
                if (progress >= 80) {
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(NvrStorageManagerActivity.this, R.drawable.storage_progress_large));
                } else {
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(NvrStorageManagerActivity.this, R.drawable.send_progress_bg));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(progress, true);
                } else {
                    progressBar.setProgress(progress);
                }
            }
        }

        /**
         * Multiplies by 1,000,000 and truncates to a byte count for formatFileSize; for example,
         * 250.0 becomes 250,000,000 bytes.
         */
        private long g2Bytes(double quantity) {
            return (long) (quantity * 1000000);
        }

    }

    /**
     * The dialog and its listener are created once and reused. The listener reads formatDisks when
     * confirmed, so it always sends the latest selection. The isAdded check stops a second tap
     * from showing it twice.
     */
    private void formatCard(String disc) {
        formatDisks = disc;
        if (warningDialogFragment == null) {
            warningDialogFragment = new WarningDialogFragment("", getString(R.string.card_format_tips));
            warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                @Override
                public void onWarningDialogSure() {
                    // Both flags are set before the request, so the setting-result observer
                    // accepts the reply and leaves choose mode.
                    warningDialogFragment.dismiss();
                    showLoading();
                    isSettingFormat = true;
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483553, formatDisks);
                }
            });
        }
        if (!warningDialogFragment.isAdded()) {
            warningDialogFragment.showNow(getSupportFragmentManager(), "format_sd");
        }
    }

    private void showContent() {
        // The default "0" is not a JSON array, so a missing attribute throws inside the try and
        // leaves the list unchanged. For each entry, a missing id or stat reads as 0 through
        // optInt, and a missing avl or total reads as NaN through optDouble.
        String json = deviceConfig.queryAttr(1073741837, "0");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                diskInfoList.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    Diskinfo diskinfo = new Diskinfo();
                    diskinfo.setDiskPort(jsonObject.optInt("id"));
                    diskinfo.setDiskStat(jsonObject.optInt("stat"));
                    diskinfo.setDiskAvlCap(jsonObject.optDouble("avl"));
                    diskinfo.setDiskTotalCap(jsonObject.optDouble("total"));
                    diskInfoList.add(diskinfo);
                }
                // Guarded because showContent also runs from observers; the redraw happens only
                // after all entries have been added.
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    }
}
