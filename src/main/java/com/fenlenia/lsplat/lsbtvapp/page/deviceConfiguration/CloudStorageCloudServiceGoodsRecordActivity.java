/*
 * Lists a device's cloud-service purchase records, newest first, with paging for IoT devices.
 * onCreate reads the device mark and sets up the RecyclerView. It then calls initViewModel, which
 * observes both device lists until one contains the matching DeviceItem and then requests the
 * first page of records. Each record emission either replaces or extends cloudRecordList, which is
 * re-sorted and shown by the inner Adapter. Scrolling to the bottom of the page asks for another
 * page, but only for IoT devices. isLoadMoreRunning is shared by the scroll listener and the
 * record observer: it blocks overlapping page requests and tells the observer whether to replace
 * the list or append to it.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.ICloudRecord;
import com.talroria.appbaselib.settings.LanguageManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudStorageCloudServiceGoodsRecordActivity extends HsBaseActivity {


    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * The page size passed with every record request.
     */
    private static final int MAX_SIZE=20;

    private String deviceMark = "";
    private DeviceItem deviceItem;
    private DeviceListViewModel deviceListViewModel;
    private CloudServiceViewModel cloudServiceViewModel;

    private RecyclerView recyclerView;
    private View emptyView;


    /**
     * True while no page request is pending. The scroll listener sets it to false before asking
     * for more, and the record observer sets it back to true. The value seen on arrival decides
     * replace (true) or append (false).
     */
    private boolean isLoadMoreRunning=true;




    /**
     * Shared by the observer, which fills and sorts it, and by the adapter, which reads it by
     * position.
     */
    private final List<ICloudRecord> cloudRecordList = new ArrayList<>();


    /**
     * 跳转页面
     *
     * @param context   上下文
     * @param deviceTagMark 设备Id
     */
    public static void start(@NonNull Context context, String deviceTagMark) {
        Intent intent = new Intent(context, CloudStorageCloudServiceGoodsRecordActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceTagMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_cloud_service_goods_record);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.purchase_history);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }
        recyclerView = findViewById(R.id.goods_record_recyclerview);
        emptyView = findViewById(R.id.empty_icon_record);

        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        //setup recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // The rows are inflated without a parent and so carry no layout params. These
                // defaults make each row fill the list's width.
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new Adapter());
        initViewModel();
        getNestedScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int visibleItemCount, totalItemCount, pastVisiblesItems;
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getChildAt( v.getChildCount() - 1) != null) {
                    // Fires only when scrolling down and the bottom of the content is reached. For
                    // example, a 3000px child in an 1800px viewport triggers at scrollY 1200 or
                    // more.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) && scrollY > oldScrollY) {
                        visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // Skipped while a load-more request is still pending, so a second page
                        // request cannot overlap it.
                        if (isLoadMoreRunning) {
                            if(isIotDevice()) {
                                // True once the last item is on screen. For example, 8 visible
                                // items starting at position 12 out of 20 gives 8 + 12 >= 20.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    isLoadMoreRunning=false;
                                    showLoading();
                                    cloudServiceViewModel.requestDeviceCloudServiceRecord(deviceItem,MAX_SIZE,false);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    private boolean isIotDevice(){
        // True only when a device has been found and bit 0 of its deviceSource is set. Only then
        // can scrolling request further pages.
        return (deviceItem!=null&&(deviceItem.deviceSource()& 1)>0);
    }

    /**
     * 初始化viewModel
     */
    private void initViewModel() {
        cloudServiceViewModel = ViewModelProviders.
                of(this, CustomViewModelFactory.getInstance()).get(CloudServiceViewModel.class);
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance())
                .get(DeviceListViewModel.class);
        cloudServiceViewModel.getCloudRecordLiveData().observe(this, new Observer<List<ICloudRecord>>() {
            @Override
            public void onChanged(List<ICloudRecord> cloudRecords) {
                // The flag is read before being reset: true means this is a first or refreshed
                // load, false means the result of a load-more request.
                final boolean isFirstLoad=isLoadMoreRunning;
                isLoadMoreRunning=true;
                dismissLoading();
                // The flag and the loading dialog are reset before this check, so a null result
                // still re-enables paging. The list and the empty view are left unchanged.
                if (cloudRecords==null){
                    return;
                }

                if (isFirstLoad){
                    cloudRecordList.clear();
                }
                cloudRecordList.addAll(cloudRecords);
                // The whole list is re-sorted after each append, so records from a new page take
                // their place by packageTime in descending order.
                Collections.sort(cloudRecordList, new Comparator<ICloudRecord>() {
                    @Override
                    public int compare(ICloudRecord iCloudRecord, ICloudRecord t1) {
                        return -(Long.compare(iCloudRecord.packageTime(),t1.packageTime()));
                    }
                });
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return;
                }

                recyclerView.getAdapter().notifyDataSetChanged();

                // The show or dismiss animation runs only when the visibility actually needs to
                // change, so repeated emissions don't replay it.
                if (cloudRecordList.size() == 0) {
                    if (emptyView.getVisibility() != View.VISIBLE) {
                        animationShowView(emptyView);
                    }
                } else {
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        animationDismissView(emptyView);
                    }
                }
            }
        });
        // Uses the same parent-then-children search as the device page. After the device is found,
        // later emissions return early, so the first request is sent only once.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null) {
                    return;
                }
                if (deviceItem != null) {
                    return;
                }
                for (DeviceItem dr : deviceItems) {
                    if (TextUtils.equals(deviceMark, dr.deviceTagMark())) {
                        deviceItem = dr;
                        break;
                    } else if (dr.getChildList() != null) {
                        boolean isInside = false;
                        for (DeviceItem cd : dr.getChildList()) {
                            if (TextUtils.equals(deviceMark, cd.deviceTagMark())) {
                                deviceItem = cd;
                                isInside = true;
                                break;
                            }
                        }
                        if (isInside) {
                            break;
                        }
                    }
                }
                if (deviceItem!=null){
                    showLoading();
                    // The first page is requested with true, while load-more requests from the
                    // scroll listener pass false.
                    cloudServiceViewModel.requestDeviceCloudServiceRecord(deviceItem,MAX_SIZE,true);
                }
            }
        });
        // Does the same as the BTV observer for the IoT list; whichever list matches first sends
        // the only initial request.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null) {
                    return;
                }
                if (deviceItem != null) {
                    return;
                }
                for (DeviceItem dr : deviceItems) {
                    if (TextUtils.equals(deviceMark, dr.deviceTagMark())) {
                        deviceItem = dr;
                        break;
                    } else if (dr.getChildList() != null) {
                        boolean isInside = false;
                        for (DeviceItem cd : dr.getChildList()) {
                            if (TextUtils.equals(deviceMark, cd.deviceTagMark())) {
                                deviceItem = cd;
                                isInside = true;
                                break;
                            }
                        }
                        if (isInside) {
                            break;
                        }
                    }
                }
                if (deviceItem!=null){
                    showLoading();
                    cloudServiceViewModel.requestDeviceCloudServiceRecord(deviceItem,MAX_SIZE,true);
                }
            }
        });

    }

    /**
     * Whole amounts are printed without decimals, for example 12.0 gives "12" and 12.5 gives
     * "12.5". Values outside the long range, such as 1e20, saturate on the cast, differ from p2,
     * and print as "1.0E20".
     */
    public String fmtPrice(double price) {
        double p2 = (long) price;
        if (price == p2) {
            return String.format("%d", (long) p2);
        } else {
            return String.format("%s", price);
        }
    }

    /**
     * 购买记录RecyclerView的ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView timeTextView;
        TextView priceTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title);
            timeTextView = itemView.findViewById(R.id.time);
            priceTextView = itemView.findViewById(R.id.price);
        }
    }

    /**
     * 购买记录RecyclerView的Adapter
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = View.inflate(CloudStorageCloudServiceGoodsRecordActivity.this,
                    R.layout.cloud_record_item, null);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ICloudRecord cloudRecord = cloudRecordList.get(position);
            holder.titleTextView.setText(cloudRecord.description());
            // Currency type 2 maps to CNY; every other value is shown as USD.
            Currency currency = Currency.getInstance((cloudRecord.currencyType() == 2) ? "CNY" : "USD");
            // The symbol is localized to the system locale from LanguageManager, not to the app's
            // current locale.
            holder.priceTextView.setText(currency.getSymbol(getDefaultLocal()) + fmtPrice(cloudRecord.price()));
            // packageTime is read as epoch milliseconds and formatted with the default locale's
            // date-time style.
            holder.timeTextView.setText(DateFormat.getDateTimeInstance().format(new Date(cloudRecord.packageTime())));
        }

        @Override
        public int getItemCount() {
            return cloudRecordList.size();
        }
    }

    private Locale getDefaultLocal() {
        // Used only for the currency symbol in onBindViewHolder.
        return LanguageManager.getSystemLocale();
    }



}
