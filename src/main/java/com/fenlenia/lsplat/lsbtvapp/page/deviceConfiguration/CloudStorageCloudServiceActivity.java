/*
 * Shows one device's cloud storage status and the packages it can buy, and runs the purchase flow
 * for the package the user picks. The device mark from the launching intent is matched against the
 * device lists delivered by DeviceListViewModel. Once the device is found, its cloud service data
 * is requested from CloudServiceViewModel, whose live data fill the status header, the current
 * package and goodsMap. goodsMap, currentType, showUSD and chooseGoodsItem are shared state. The
 * outer PackageAdapter builds one GoodsItemAdapter per storage-day key, and both adapters read
 * these fields on every bind, so each change to them is followed by a notify call. A successful
 * payment result triggers a status refresh, either directly or through checkWeChat.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.Goods;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.PayOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 云存储页面
 */
public class CloudStorageCloudServiceActivity extends HsBaseActivity {

    /**
     * Intent extra key used by both start() and onCreate; if a caller launches the page without
     * it, deviceMark stays the empty string.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";

    /**
     * deviceMark is later compared with each DeviceItem's deviceTagMark(), child items included,
     * to find the device this page shows.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, CloudStorageCloudServiceActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    //用来存放云服务的套餐信息
    private final Map<Integer, Goods> goodsMap = new HashMap<>();

    /**
     * Spacer under the status bar, sized in setStatusView.
     */
    private View statusViewInMain;
    /**
     * Both view models are obtained in initViewModel; cloudServiceViewModel is null before that,
     * which is why onResume checks it.
     */
    private CloudServiceViewModel cloudServiceViewModel;
    private DeviceListViewModel deviceListViewModel;
    //用来传入的deviceMark
    private String deviceMark = "";
    //用来标识当前是哪一套套餐
    private int currentType = 1;
    //用来存放选中的套餐
    private Goods.GoodsItem chooseGoodsItem;
    //用来区分是美元还是人民币的套餐,true是美元
    private boolean showUSD = true;
    /**
     * Set from the first delivered device list that contains deviceMark and null until then;
     * isIotDevice() is false while it is null, so the package layout depends on it having arrived.
     */
    private DeviceItem deviceItem;
    /**
     * Created lazily on the first paid activation and then reused, so its listener is registered
     * once and always reads the current field values.
     */
    private PayOptionsDialogFragment payOptionsDialogFragment;
    /**
     * Lets onResume tell the first resume after onCreate apart from later returns to this page.
     */
    private boolean isFirstEnter = true;

    //-----------∨----------<以下全部为页面Ui控件>---------∨-----------

    private RecyclerView packageRecyclerView;
    private TextView deviceNameTextView;
    /**
     * Either cloudServicesStateTextView or the expiration label and date pair is visible; the
     * status and active time observers switch between them.
     */
    private TextView cloudServicesStateTextView, serviceExpirationTimeStateTextView, serviceExpirationTimeTextView;
    /**
     * Its label switches between activate_now and renew_now by service status, and tapping it
     * starts payment for chooseGoodsItem.
     */
    private TextView activateNowTextView;
    private ImageView deviceImageView;
    private TextView deviceTypeTextView;
    private TextView serialNumberTextView;
    /**
     * Shows the current order string, or "none" when that string is empty or "0", or when the
     * service status is 2.
     */
    private TextView currentPackageTextView;
    /**
     * Tab that selects goodsMap key 1 as currentType.
     */
    private View motionDetectionLayout;
    /**
     * Tab that selects goodsMap key 0 as currentType.
     */
    private View videoRecordingThroughoutTheDayLayout;
    //-----------∧----------<以上全部为页面Ui控件>---------∧-----------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_cloud_storage_cloud_service);

        getCustomTitleView().setVisibility(View.GONE);

        // Views are bound before initViewModel because every observer registered there writes to
        // them.
        setStatusView();
        initView();
        // RMB is shown first only when the app locale is Chinese in China, otherwise USD; this has
        // to be set before any goods item binds, since binding reads showUSD.
        showUSD = !isChina();
        Intent intent = getIntent();
        // deviceMark must be read before initViewModel, because the device list observers match
        // against it.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        initViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, where the device lookup starts its own loading; any
        // later resume means another screen had covered this one.
        if (isFirstEnter) {
            isFirstEnter = false;
        } else {
            // Loading left over from a payment is cleared. The status is requested again only when
            // the chosen item has money type 1 and both the view model and the device exist.
            dismissLoading();
            //返回页面时重新查询云服务状态
            if (chooseGoodsItem != null && chooseGoodsItem.getMoneyType() == 1) {
                if (cloudServiceViewModel != null && deviceItem != null) {
                    showLoading();
                    cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                }
            }
        }
    }

    /**
     * 检测应用语言地区是否为中国
     * @return
     *  true-是,false-否
     */
    private boolean isChina() {
        // Country and language must both match Locale.CHINA (CN and zh); for example zh_TW or
        // en_CN give false, so USD prices are shown.
        Locale defaultLocal = getDefaultLocal();
        return (TextUtils.equals(Locale.CHINA.getCountry(), defaultLocal.getCountry()) && TextUtils.equals(Locale.CHINA.getLanguage(), defaultLocal.getLanguage()));
    }

    private void initViewModel() {
        // The view model comes from the shared CustomViewModelFactory singleton; onDestroy calls
        // deleteCloudServiceViewModel on that same factory.
        cloudServiceViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(CloudServiceViewModel.class);
        cloudServiceViewModel.getCurrentOrderLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // An empty string and "0" both count as no current package.
                if (TextUtils.isEmpty(s) || TextUtils.equals("0", s)) {
                    currentPackageTextView.setText(R.string.none);
                } else {
                    try {
                        // Status 2 replaces any order string with "none", and the status observer
                        // does the same, so the text is "none" whichever of the two values arrives
                        // last. An exception while reading the status is swallowed and the string
                        // is shown.
                        if (cloudServiceViewModel.getCloudServiceStatus().getValue() != null && cloudServiceViewModel.getCloudServiceStatus().getValue() == 2) {
                            currentPackageTextView.setText(R.string.none);
                            return;
                        }
                    } catch (Exception e) {
                    }
                    currentPackageTextView.setText(s);
                }
            }
        });
        cloudServiceViewModel.getBtvCloudServiceLiveData().observe(this, new Observer<Map<Integer, Goods>>() {
            @Override
            public void onChanged(Map<Integer, Goods> integerGoodsSparseArray) {
                // Loading is cleared on every delivery, even a null one, and a null map keeps the
                // previous packages. goodsMap is final, so the new packages are copied into it,
                // then the outer list is redrawn, which rebuilds every inner GoodsItemAdapter.
                dismissLoading();
                if (integerGoodsSparseArray != null) {
                    goodsMap.clear();
                    goodsMap.putAll(integerGoodsSparseArray);
                    packageRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        cloudServiceViewModel.getCloudServiceActiveTime().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null) {
                    // The value is treated as seconds and multiplied by 1000L so the product is a
                    // long; for example 2,000,000,000 seconds is 2,000,000,000,000 ms, which would
                    // overflow an int.
                    long time = integer * 1000L;
                    // An active time hides the plain state text and shows the expiration label and
                    // the date in the default locale's medium date style.
                    cloudServicesStateTextView.setVisibility(View.GONE);
                    serviceExpirationTimeStateTextView.setVisibility(View.VISIBLE);
                    serviceExpirationTimeTextView.setVisibility(View.VISIBLE);
                    serviceExpirationTimeTextView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time)));
                }
            }
        });
        cloudServiceViewModel.getCloudServiceStatus().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                if (state != null) {
                    // Status 0 shows lefttime_none with activate_now. Status 1 only hides the
                    // state text and switches to renew_now, leaving the expiration views to the
                    // active time observer. Status 2 shows lefttime_over, clears the current
                    // package and also offers renew_now. Any other value changes nothing.
                    if (state == 0) {
                        serviceExpirationTimeStateTextView.setVisibility(View.GONE);
                        serviceExpirationTimeTextView.setVisibility(View.GONE);
                        cloudServicesStateTextView.setVisibility(View.VISIBLE);
                        cloudServicesStateTextView.setText(R.string.lefttime_none);
                        activateNowTextView.setText(R.string.activate_now);
                    } else if (state == 1) {
                        cloudServicesStateTextView.setVisibility(View.GONE);
                        activateNowTextView.setText(R.string.renew_now);
                    } else if (state == 2) {
                        currentPackageTextView.setText(R.string.none);
                        serviceExpirationTimeStateTextView.setVisibility(View.GONE);
                        serviceExpirationTimeTextView.setVisibility(View.GONE);
                        cloudServicesStateTextView.setVisibility(View.VISIBLE);
                        cloudServicesStateTextView.setText(R.string.lefttime_over);
                        activateNowTextView.setText(R.string.renew_now);
                    }
                }
            }
        });
        cloudServiceViewModel.getPayResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null) {
                    // On success, an IoT device waits 30 seconds before querying while other
                    // devices query at once; a false or null result just ends the loading.
                    // First-free items are re-queried directly, while paid ones go through
                    // checkWeChat, whose observer then re-queries.
                    if (aBoolean) {
                        if (isIotDevice()) {
                            showLoading();
                            // Both runnables are posted on packageRecyclerView, so they run on the
                            // main thread. The first shows loading again after 500 ms, and the
                            // second runs the query after 30,000 ms using chooseGoodsItem and
                            // deviceItem as they are at that moment.
                            packageRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading();
                                }
                            }, 500L);
                            packageRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (chooseGoodsItem.isFirstFree()) {
                                        showLoading();
                                        cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                                    } else {
                                        showLoading();
                                        cloudServiceViewModel.checkWeChat(deviceItem);
                                    }
                                }
                            }, 30000L);
                        } else {
                            if (chooseGoodsItem.isFirstFree()) {
                                showLoading();
                                cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                            } else {
                                showLoading();
                                cloudServiceViewModel.checkWeChat(deviceItem);
                            }
                        }
                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
            }
        });
        cloudServiceViewModel.getCheckWeChatLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null) {
                    // A true check result re-reads the device's cloud service data so the header
                    // can show the new status; false or null only clears the loading.
                    if (aBoolean) {
                        showLoading();
                        cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
            }
        });
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                // Only the first list that contains the mark is used; once deviceItem is set,
                // later deliveries of either list are ignored, so a list refresh does not query
                // again.
                if (deviceItems != null && deviceItem ==null) {
                    // Each top-level item is checked before its children. isFind carries a child
                    // match out of the inner loop so the outer loop stops as well: a mark
                    // belonging to the second child of the first item ends both loops after two
                    // inner checks.
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceItem = item;
                            break;
                        } else {
                            if (item.getChildList() != null) {
                                boolean isFind=false;
                                for (DeviceItem subChildItem: item.getChildList()) {
                                    if (TextUtils.equals(deviceMark, subChildItem.deviceTagMark())) {
                                        deviceItem = subChildItem;
                                        isFind=true;
                                        break ;
                                    }
                                }
                                if(isFind){
                                   break;
                                }
                            }
                        }
                    }
                    if (deviceItem != null) {
                        deviceNameTextView.setText(deviceItem.deviceName());
                        serialNumberTextView.setText(deviceItem.getSerialNumber());
                        int type = deviceItem.getDeviceType();
                        // Type 1 shows the IPC image and text, any other odd type shows NVR, and
                        // even types keep the layout's defaults.
                        if (type == 1) {
                            deviceImageView.setImageResource(R.mipmap.image_ipc);
                            deviceTypeTextView.setText("IPC");
                        } else if ((type & 1) > 0) {
                            deviceImageView.setImageResource(R.mipmap.img_nvr);
                            deviceTypeTextView.setText("NVR");
                        }
                        // Loading stays up until the packages arrive, since the packages observer
                        // is the one that dismisses it.
                        showLoading();
                        cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                    }
                }
            }
        });
        // Same lookup as for the list above, applied to the IoT device list; whichever list first
        // contains the mark wins, and the deviceItem null check keeps the other list from
        // overriding it.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceItem ==null) {
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceItem = item;
                            break;
                        } else {
                            if (item.getChildList() != null) {
                                boolean isFind=false;
                                for (DeviceItem subChildItem: item.getChildList()) {
                                    if (TextUtils.equals(deviceMark, subChildItem.deviceTagMark())) {
                                        deviceItem = subChildItem;
                                        isFind=true;
                                        break ;
                                    }
                                }
                                if(isFind){
                                    break;
                                }
                            }
                        }
                    }
                    if (deviceItem != null) {
                        deviceNameTextView.setText(deviceItem.deviceName());
                        serialNumberTextView.setText(deviceItem.getSerialNumber());
                        int type = deviceItem.getDeviceType();
                        if (type == 1) {
                            deviceImageView.setImageResource(R.mipmap.image_ipc);
                            deviceTypeTextView.setText("IPC");
                        } else if ((type & 1) > 0) {
                            deviceImageView.setImageResource(R.mipmap.img_nvr);
                            deviceTypeTextView.setText("NVR");
                        }
                        showLoading();
                        cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                    }
                }
            }
        });
    }

    private void initView() {
        CustomTitleView titleView = findViewById(R.id.title_view);
        // The title's right button opens the goods record page for the same device mark.
        titleView.getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudStorageCloudServiceGoodsRecordActivity.start(CloudStorageCloudServiceActivity.this, deviceMark);
            }
        });
        packageRecyclerView = findViewById(R.id.package_recyclerview);
        deviceNameTextView = findViewById(R.id.device_name);
        cloudServicesStateTextView = findViewById(R.id.cloud_services_state);
        serviceExpirationTimeStateTextView = findViewById(R.id.service_expiration_time_state);
        serviceExpirationTimeTextView = findViewById(R.id.service_expiration_time);
        deviceTypeTextView = findViewById(R.id.device_type);
        serialNumberTextView = findViewById(R.id.serial_number);
        currentPackageTextView = findViewById(R.id.current_package);
        activateNowTextView = findViewById(R.id.activate_now);
        motionDetectionLayout = findViewById(R.id.motion_detection_layout);
        videoRecordingThroughoutTheDayLayout = findViewById(R.id.video_recording_throughout_the_day_layout);
        deviceImageView = findViewById(R.id.device_image);
        // Package rows are inflated without a parent, so they take these default params: full
        // width and wrapping height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        packageRecyclerView.setLayoutManager(layoutManager);
        packageRecyclerView.setAdapter(new PackageAdapter());
        motionDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tab clears the selection because the chosen item belongs to the other
                // tab's goods; this tab makes goodsMap key 1 the current one.
                motionDetectionLayout.setBackgroundResource(R.drawable.rectangle_top_colors_white_bg);
                videoRecordingThroughoutTheDayLayout.setBackgroundResource(R.drawable.rectangle_colors_e6e6e6_bg);
                chooseGoodsItem = null;
                currentType = 1;
                setAdapter();
            }
        });
        videoRecordingThroughoutTheDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionDetectionLayout.setBackgroundResource(R.drawable.rectangle_colors_e6e6e6_bg);
                // This tab makes goodsMap key 0 the current one; the backgrounds swap so that the
                // active tab gets the white top style.
                videoRecordingThroughoutTheDayLayout.setBackgroundResource(R.drawable.rectangle_top_colors_white_bg);
                chooseGoodsItem = null;
                currentType = 0;
                setAdapter();
            }
        });
        activateNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a goods item has been tapped.
                if (chooseGoodsItem == null) {
                    return;
                }
                // First-free items skip the options dialog and pay at once, passing the PayPal
                // string resource as the label.
                if (chooseGoodsItem.isFirstFree()) {
                    showLoading();
                    cloudServiceViewModel.toPay(deviceItem, chooseGoodsItem, CloudStorageCloudServiceActivity.this, getString(R.string.PayPal));
                } else {
                    if (payOptionsDialogFragment == null) {
                        payOptionsDialogFragment = new PayOptionsDialogFragment();
                        payOptionsDialogFragment.setListener(new PayOptionsDialogFragment.PayOptionsListener() {
                            @Override
                            public void onChoosePayType(int payType) {
                                // payType 1 acts only while RMB prices are shown, and any other
                                // payType only while USD prices are shown, so choosing the
                                // currency already shown does nothing. Otherwise the chosen item
                                // is swapped for its counterpart in the other currency and showUSD
                                // flips.
                                Goods goods = goodsMap.get(currentType);
                                int loopDay=chooseGoodsItem.getLoopDay();
                                if (payType == 1) {
                                    if (showUSD) {
                                        return;
                                    }
                                } else {
                                    if (!showUSD) {
                                        return;
                                    }
                                }
                                //currentList为当前币种的套餐,otherList为切换后币种的套餐
                                List<Goods.GoodsItem> currentList, otherList;
                                // IoT devices flatten the lists of every day key in each currency
                                // into one list. Other devices use only the list for the chosen
                                // item's loop day, which GoodsItemAdapter stored with setLoopDay
                                // while binding.
                                if(isIotDevice()){
                                    if(showUSD){
                                        currentList=new ArrayList<>();
                                        for (Map.Entry<Integer,List<Goods.GoodsItem>> entry: goods.getGoodsUSD().entrySet()) {
                                            currentList.addAll(entry.getValue());
                                        }
                                        otherList=new ArrayList<>();
                                        for (Map.Entry<Integer,List<Goods.GoodsItem>> entry: goods.getGoodsRMB().entrySet()) {
                                            otherList.addAll(entry.getValue());
                                        }
                                    }else{
                                        currentList=new ArrayList<>();
                                        for (Map.Entry<Integer,List<Goods.GoodsItem>> entry: goods.getGoodsRMB().entrySet()) {
                                            currentList.addAll(entry.getValue());
                                        }
                                        otherList=new ArrayList<>();
                                        for (Map.Entry<Integer,List<Goods.GoodsItem>> entry: goods.getGoodsUSD().entrySet()) {
                                            otherList.addAll(entry.getValue());
                                        }
                                    }
                                }else{
                                    if (showUSD) {
                                        currentList = goods.getGoodsUSD().get(loopDay);
                                        otherList = goods.getGoodsRMB().get(loopDay);
                                    } else {
                                        otherList = goods.getGoodsUSD().get(loopDay);
                                        currentList = goods.getGoodsRMB().get(loopDay);
                                    }
                                }

                                // Counterparts are matched by index: if the chosen item is at
                                // index 2 of the USD 7-day list, it becomes index 2 of the RMB
                                // 7-day list. The dialog price is then updated with currency flag
                                // 2 for CNY and 1 otherwise. If no element equals the choice, the
                                // selection and the dialog price stay as they were.
                                for (int i = 0; i < currentList.size(); i++) {
                                    if (chooseGoodsItem.equals(currentList.get(i))) {
                                        chooseGoodsItem = otherList.get(i);
                                        payOptionsDialogFragment.setPrice(chooseGoodsItem.getPrice(), chooseGoodsItem.getMoneyType() != 2 ? 1 : 2);
                                        break;
                                    }
                                }
                                // Flipping showUSD and redrawing makes every inner adapter rebind
                                // from the other currency's lists at the same positions.
                                showUSD = !showUSD;
                                packageRecyclerView.getAdapter().notifyDataSetChanged();
                            }

                            @Override
                            public void toPay(int payType) {
                                // The dialog's pay action pays for chooseGoodsItem as it stands
                                // now, which may already have been swapped to the other currency.
                                showLoading();
                                cloudServiceViewModel.toPay(deviceItem, chooseGoodsItem, CloudStorageCloudServiceActivity.this, getString(R.string.PayPal));
                            }
                        });
                    }
                    // Price and currency flag are set again on every show, since chooseGoodsItem
                    // can change between shows while the dialog instance is reused.
                    payOptionsDialogFragment.setPrice(chooseGoodsItem.getPrice(), chooseGoodsItem.getMoneyType() != 2 ? 1 : 2);
                    payOptionsDialogFragment.show(getSupportFragmentManager(), "pay_options");
                }
            }
        });
        // goodsMap has no entries yet at this point, so this only notifies an empty list.
        setAdapter();
    }

    /**
     * Redraws the existing PackageAdapter rather than creating a new one; the rebind reads
     * currentType and chooseGoodsItem afresh.
     */
    private void setAdapter() {
        if (packageRecyclerView.getAdapter() != null) {
            packageRecyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomViewModelFactory.getInstance().deleteCloudServiceViewModel();
    }

    /**
     * 设置刘海/状态栏
     */
    private void setStatusView() {
        statusViewInMain = findViewById(R.id.status_view_hint);
        int statusHeight = getStatusBarHeight();
        // Below KitKat the spacer is hidden. Otherwise it gets the status bar's height and the
        // page gradient, so the content starts under the bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusViewInMain.setVisibility(View.GONE);
        } else {
            statusViewInMain.setBackgroundResource(R.drawable.cloud_storage_cloud_service_gradient_bg);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statusViewInMain.getLayoutParams();
            layoutParams.height = statusHeight;
            statusViewInMain.setLayoutParams(layoutParams);
        }
    }

    //获取状态栏高度
    private int getStatusBarHeight() {
        int result = 0;
        // The height is read from the platform dimen status_bar_height; if that identifier is not
        // found, 0 is returned and the spacer gets zero height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //-----------∨----------<以下部分为一些大块Ui初始化>---------∨-----------
    private boolean isIotDevice(){
        // A device counts as IoT when bit 0 of deviceSource() is set (source 3 yes, source 2 no);
        // before a device is resolved this is false.
        return deviceItem!=null&&(deviceItem.deviceSource()&1)>0;
    }



    /**
     * Outer list row for one storage-day key; it holds a horizontal list of goods cards spaced 10
     * dp apart on the right.
     */
    class PackageViewHolder extends RecyclerView.ViewHolder {

        TextView packageNameTextView;
        TextView packageDecTextView;
        RecyclerView recyclerView;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);

            packageNameTextView = itemView.findViewById(R.id.seven_days_storage_cycle);
            packageDecTextView = itemView.findViewById(R.id.seven_days_storage_cycle_content);
            recyclerView = itemView.findViewById(R.id.seven_days_storage_cycle_recyclerview);
            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = SizeUtil.dp2px(10, CloudStorageCloudServiceActivity.this);
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(CloudStorageCloudServiceActivity.this) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    // Each card gets a third of the screen width after the margins. On a 1080 px
                    // screen where dpToPx(1) is 3, an IoT row gives (1080 - 51 - 90) / 3 = 313 px
                    // and other rows give (1080 - 69 - 90) / 3 = 307 px; integer division drops
                    // the remainder.
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    if (isIotDevice()) {
                        return new RecyclerView.LayoutParams((screenWidth - dpToPx(17) - dpToPx(15 * 2)) / 3, RecyclerView.LayoutParams.MATCH_PARENT);
                    } else {
                        return new RecyclerView.LayoutParams((screenWidth - dpToPx(23) - dpToPx(15 * 2)) / 3, RecyclerView.LayoutParams.MATCH_PARENT);
                    }
                }
            };
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Title row, created only for IoT devices, at position 1 of the outer list.
     */
    class IotPackageTitleViewHolder extends RecyclerView.ViewHolder {

        TextView packageNameTextView;
        TextView packageDecTextView;

        public IotPackageTitleViewHolder(@NonNull View itemView) {
            super(itemView);

            packageNameTextView = itemView.findViewById(R.id.iot_seven_days_storage_cycle);
            packageDecTextView = itemView.findViewById(R.id.iot_seven_days_storage_cycle_content);
        }
    }

    class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // View type 0 is a goods strip and any other value is the IoT title. For IoT devices
            // getItemViewType returns the position, so position 0 is the strip and position 1 the
            // title.
            if(viewType==0){
                View view=View.inflate(CloudStorageCloudServiceActivity.this,R.layout.cloud_package_item,null);
                viewHolder=new PackageViewHolder(view);
            }else{
                View view=View.inflate(CloudStorageCloudServiceActivity.this,R.layout.iot_package_item,null);
                viewHolder=new IotPackageTitleViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // A "showChoose" payload makes each inner item recheck its highlight instead of
            // recreating the inner adapter; an empty payload falls back to a full bind. Title rows
            // are always fully rebound, which updates the IoT title to the chosen item's active
            // day.
            if (holder instanceof PackageViewHolder) {
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads);
                } else {
                    if (payloads.get(0).equals("showChoose")) {
                        PackageViewHolder recyclerViewHolder = (PackageViewHolder) holder;
                        if (recyclerViewHolder.recyclerView.getAdapter() != null) {
                            for (int i = 0; i < recyclerViewHolder.recyclerView.getAdapter().getItemCount(); i++) {
                                recyclerViewHolder.recyclerView.getAdapter().notifyItemChanged(i, "showChoose");
                            }
                        }
                    }
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Day keys come from the USD map only and are sorted ascending, so position n shows
            // the n-th smallest key: keys {30, 7, 3} give [3, 7, 30], and position 1 is the 7-day
            // row.
            Goods goods = goodsMap.get(currentType);
            if (goods != null) {
                Map<Integer, List<Goods.GoodsItem>>  map= goods.getGoodsUSD();
                List<Integer> list=new ArrayList<>(map.keySet());
                Collections.sort(list);
                // IoT strips hide their name and description (INVISIBLE keeps the space) and,
                // being at position 0, use the smallest key; other strips label themselves with
                // their own key. Each full bind builds a new GoodsItemAdapter for that key.
                if (holder instanceof PackageViewHolder) {
                    if(isIotDevice()){
                        ((PackageViewHolder) holder).packageNameTextView.setVisibility(View.INVISIBLE);
                        ((PackageViewHolder) holder).packageDecTextView.setVisibility(View.INVISIBLE);
                    }else{
                        try{
                            ((PackageViewHolder) holder).packageNameTextView.setText(getString(R.string.seven_days_storage_cycle,String.valueOf(list.get(position))));
                            ((PackageViewHolder) holder).packageDecTextView.setText(getString(R.string.seven_days_storage_cycle_content,String.valueOf(list.get(position))));
                        }catch (Exception e){
                        }
                    }
                    ((PackageViewHolder) holder).recyclerView.setAdapter(new GoodsItemAdapter(list.get(position)));
                } else {
                    // The IoT title shows the smallest day key until an item is chosen, and the
                    // chosen item's active day after that.
                    String activeDay=String.valueOf(list.get(0));
                    if(chooseGoodsItem!=null){
                        activeDay= chooseGoodsItem.getActiveDay();
                    }
                    try{
                        ((IotPackageTitleViewHolder) holder).packageNameTextView.setText(getString(R.string.seven_days_storage_cycle,activeDay));
                        ((IotPackageTitleViewHolder) holder).packageDecTextView.setText(getString(R.string.seven_days_storage_cycle_content,activeDay));
                    }catch (Exception e){
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // IoT devices always have two rows. Other devices get one row per USD day key, and 0
            // rows while goodsMap has no entry for currentType, because the failed lookup lands in
            // the catch.
            if(isIotDevice()){
                return 2;
            }
            try{
                return goodsMap.get(currentType).getGoodsUSD().size();
            }catch (Exception e){
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if(isIotDevice()){
                return position;
            }
            return 0;
        }
    }

    /**
     * Holds one goods card; tapping the card makes its item the selection.
     */
    class GoodsItemViewHolder extends RecyclerView.ViewHolder {

        private View bgView;
        private AppCompatTextView rightTopADTextView,goodsItemTitleTextView;
        private TextView moneyTypeTextView;
        private TextView priceTextView;
        private AppCompatTextView bottomADTextView;

        public GoodsItemViewHolder(@NonNull View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.goods_item_bg);
            rightTopADTextView = itemView.findViewById(R.id.top_right_ad);
            goodsItemTitleTextView = itemView.findViewById(R.id.goods_title);
            moneyTypeTextView = itemView.findViewById(R.id.money_type);
            priceTextView = itemView.findViewById(R.id.price);
            bottomADTextView = itemView.findViewById(R.id.bottom_ad);

        }

        /**
         * The item is kept as the view's tag, and the click listener reads the tag, so a tap uses
         * the item bound at that moment.
         */
        public void initView(Goods.GoodsItem goodsItem) {
            bgView.setTag(goodsItem);
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof Goods.GoodsItem) {
                        // A tap only sets chooseGoodsItem and sends "showChoose" to every outer
                        // row, which passes it on to every inner card. Each card then rechecks its
                        // highlight, and the previously chosen card loses it because it no longer
                        // equals the choice.
                        chooseGoodsItem = (Goods.GoodsItem) v.getTag();
                        for (int i = 0; i < packageRecyclerView.getAdapter().getItemCount(); i++) {
                            packageRecyclerView.getAdapter().notifyItemChanged(i, "showChoose");
                        }
                    }
                }
            });
            // The selection is matched with equals(), so the highlight follows the item across
            // rebinds for as long as Goods.GoodsItem compares equal.
            setChooseStatus(goodsItem.equals(chooseGoodsItem));
        }

        /**
         * Chosen cards use color_6e4301 text on goods_price_free for the bottom line; unchosen
         * cards use color_666666 on goods_bottom_dec.
         */
        public void setChooseStatus(boolean isChoose) {
            if (isChoose) {
                bgView.setBackgroundResource(R.drawable.goods_item_choose);
                bottomADTextView.setTextColor(ContextCompat.getColor(CloudStorageCloudServiceActivity.this, R.color.color_6e4301));
                bottomADTextView.setBackgroundResource(R.drawable.goods_price_free);
            } else {
                bgView.setBackgroundResource(R.drawable.goods_item_unchoose);
                bottomADTextView.setTextColor(ContextCompat.getColor(CloudStorageCloudServiceActivity.this, R.color.color_666666));
                bottomADTextView.setBackgroundResource(R.drawable.goods_bottom_dec);
            }
        }

        /**
         * A null title is shown as empty text.
         */
        public void showTitle(String goodsTitle){
            if(goodsTitle==null){
                goodsTitle="";
            }
            goodsItemTitleTextView.setText(goodsTitle);
        }

        public void showPrice(int moneyType, double price) {
            moneyTypeTextView.setText(getMoneySymbol(moneyType));
            priceTextView.setText(fmtPrice(price));
        }

        /**
         * Money type 2 maps to CNY and anything else to USD, the same rule as the currency flag
         * given to the pay dialog; the symbol follows the app locale, so USD may show as "$" or
         * "US$".
         */
        public String getMoneySymbol(int moneyType){
            return Currency.getInstance(moneyType == 2 ? "CNY" : "USD").getSymbol(getDefaultLocal());
        }

        /**
         * Full currency name in the app locale, used in the per-day average line.
         */
        public String getMoneyName(int moneyType){
            return Currency.getInstance(moneyType == 2 ? "CNY" : "USD").getDisplayName(getDefaultLocal());
        }

        /**
         * Whole prices print without decimals and others use the double's string form: 30.0 gives
         * "30" and 12.5 gives "12.5".
         */
        public String fmtPrice(double price){
            long intPrice=(long)price;
            if(price==intPrice){
                return String.format("%d",intPrice);
            }else{
                return String.format("%s",price);
            }
        }

    }

    class GoodsItemAdapter extends RecyclerView.Adapter<GoodsItemViewHolder> {

        /**
         * Storage-day key for this strip; it picks the list inside each currency map.
         */
        private int currentDay;

        public GoodsItemAdapter(int currentDay) {
            this.currentDay = currentDay;
        }

        @NonNull
        @Override
        public GoodsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(CloudStorageCloudServiceActivity.this, R.layout.goods_item_layout_list, null);
            GoodsItemViewHolder viewHolder = new GoodsItemViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsItemViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // A partial bind only recomputes the highlight, but it still sets the loop day so
                // the item keeps the key that onChoosePayType uses to find its counterpart.
                if (payloads.get(0).equals("showChoose")) {
                    Goods goods = goodsMap.get(currentType);
                    if (goods != null) {
                        Goods.GoodsItem goodsItem = null;
                        if (showUSD) {
                            goodsItem = goods.getGoodsUSD().get(currentDay).get(position);
                        } else {
                            goodsItem = goods.getGoodsRMB().get(currentDay).get(position);
                        }

                        if (goodsItem != null) {
                            goodsItem.setLoopDay(currentDay);
                            holder.setChooseStatus(goodsItem.equals(chooseGoodsItem));
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsItemViewHolder holder, int position) {
            Goods goods = goodsMap.get(currentType);
            if (goods != null) {
                Goods.GoodsItem goodsItem = null;
                if (showUSD) {
                    // The same position indexes the USD or the RMB list depending on showUSD, so
                    // switching currency redraws each slot with its counterpart.
                    goodsItem = goods.getGoodsUSD().get(currentDay).get(position);
                } else {
                    goodsItem = goods.getGoodsRMB().get(currentDay).get(position);
                }
                if (goodsItem != null) {
                    goodsItem.setLoopDay(currentDay);
                    holder.initView(goodsItem);
                    holder.showTitle(goodsItem.getGoods());
                    StringBuilder adBuilder=new StringBuilder();
                    // First-free items show a price of 0 and the real price struck through after
                    // old_price, along with the cloud_package_free corner badge.
                    if (goodsItem.isFirstFree()) {
                        holder.showPrice(goodsItem.getMoneyType(), 0);
                        adBuilder.append(getString(R.string.old_price)).append(holder.getMoneySymbol(goodsItem.getMoneyType())).append(holder.fmtPrice(goodsItem.getPrice()));
                        holder.bottomADTextView.setText(adBuilder.toString());
                        holder.bottomADTextView.setTextColor(ContextCompat.getColor(CloudStorageCloudServiceActivity.this, R.color.color_6e4301));
                        holder.bottomADTextView.setBackgroundResource(R.drawable.goods_price_free);
                        holder.bottomADTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
                        holder.rightTopADTextView.setVisibility(View.VISIBLE);
                        holder.rightTopADTextView.setText(R.string.cloud_package_free);
                        holder.rightTopADTextView.setBackgroundResource(R.mipmap.tips_bg_1);
                        holder.rightTopADTextView.setTextColor(ContextCompat.getColor(CloudStorageCloudServiceActivity.this, R.color.color_6e4301));
                    } else {
                        // Paid items show their price, hide the badge and build the line cloud_low
                        // + averagePrice + currency name + "/" + cloud_day.
                        holder.showPrice(goodsItem.getMoneyType(),goodsItem.getPrice());
                        holder.rightTopADTextView.setVisibility(View.GONE);
                        adBuilder.append(getString(R.string.cloud_low));
                        KLog.d("debug service day activeDay = %s , loopDay = %d",goodsItem.getActiveDay(),goodsItem.getLoopDay());
                        adBuilder.append(goodsItem.averagePrice()).append(holder.getMoneyName(goodsItem.getMoneyType())).append('/').append(getString(R.string.cloud_day));
                        holder.bottomADTextView.setText(adBuilder.toString());
                        // A recycled holder may have shown a first-free card before, so only the
                        // strike-through bit is cleared from its paint flags.
                        int noStrikeThruTextFlags=holder.bottomADTextView.getPaint().getFlags();
                        noStrikeThruTextFlags&=(~Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.bottomADTextView.getPaint().setFlags(noStrikeThruTextFlags);
                    }
                }
            }
        }


        @Override
        public int getItemCount() {
            // The count is the smaller of the RMB and USD list sizes for this key, with a missing
            // list counting as 0, so every position exists in both currencies: 3 RMB items and 4
            // USD items give 3 cards.
            Goods goods = goodsMap.get(currentType);
            if (goods != null) {
                int rmbSize=goods.getGoodsRMB().get(currentDay)==null?0:goods.getGoodsRMB().get(currentDay).size();
                int usdSize=goods.getGoodsUSD().get(currentDay)==null?0:goods.getGoodsUSD().get(currentDay).size();
                return Math.min(rmbSize,usdSize);
            } else {
                return 0;
            }
        }

    }

    /**
     * App locale from LanguageManager, used for currency symbols, currency names and the China
     * check.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getAppLocal();
    }

    /**
     * Converts dp to pixels through SizeUtil with this activity; used for the card widths.
     */
    private int dpToPx(int dpSize){
        return SizeUtil.dp2px(dpSize, this);
    }

    //-----------∧----------<以上部分为一些大块Ui初始化>---------∧-----------
}
