/*
 * Searches the local network for devices and lists them. onCreate sets up the list, shows a
 * "searching" status and starts the search on SearchLocalViewModel. Each LiveData result hides the
 * loading view, shows a status image, and either copies the devices into localDeviceList or clears
 * it. The adapter and view holders read that list directly. Tapping a row opens
 * AddSearchLocalDeviceActivity for the device at the position stored in the row's tag.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.device.SearchLocalViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.LocalDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 局域网内搜索设备界面
 */
public class SearchLocalDeviceActivity extends HsBaseActivity {
    private SearchLocalViewModel searchLocalViewModel;
    private RecyclerView recyclerView;
    private View searchLoadingView;
    private ImageView searchStatusImageView;
    private TextView searchStatusTextView;
    /**
     * Owned by the activity and replaced whole on each search result; the adapter's count and
     * every holder's binding read from it.
     */
    private final List<LocalDevice> localDeviceList = new ArrayList<>();
    /**
     * A single builder shared by all view holders. setData resets it to zero length before each
     * "ip : port" string, which works because binding happens on the main thread.
     */
    private final StringBuilder stringBuilder = new  StringBuilder();

    public static void start(Context context){
        Intent intent = new Intent(context, SearchLocalDeviceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_search_local_device);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.lan_search);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        searchLoadingView = findViewById(R.id.search_loading);
        searchStatusImageView = findViewById(R.id.search_ret_img);
        searchStatusTextView = findViewById(R.id.search_status);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // Makes new item params full width and wrap-content. The rows are inflated without a
        // parent and so get no layout params of their own.
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 12 dp gap under every row, including the last one.
                outRect.bottom = SizeUtil.dp2px(12.0F,SearchLocalDeviceActivity.this);
            }
        });
        recyclerView.setAdapter(new Adapter());

        // The ViewModel is scoped to this activity and lasts across configuration changes.
        searchLocalViewModel = ViewModelProviders.of(this).get(SearchLocalViewModel.class);
        searchLocalViewModel.getSearchResultLiveData().observe(this, new Observer<List<LocalDevice>>() {
            @Override
            public void onChanged(List<LocalDevice> localDevices) {
                animationDismissView(searchLoadingView);
                animationShowView(searchStatusImageView);
                // A null list and an empty list are handled the same way: the list is cleared and
                // the failure image and text are shown.
                if (localDevices!=null && localDevices.size()>0){
                    localDeviceList.clear();
                    localDeviceList.addAll(localDevices);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    searchStatusImageView.setImageResource(R.mipmap.search_local_complete);
                    try {
                        // Fills the found-count placeholder, for example "3" for three devices; a
                        // formatting error leaves the earlier status text in place.
                        searchStatusTextView.setText(getString(R.string.shake_device_found,String.valueOf(localDeviceList.size())));
                    }catch (Exception ignore){
                    }
                }else {
                    localDeviceList.clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    searchStatusImageView.setImageResource(R.mipmap.search_local_fail);
                    searchStatusTextView.setText(R.string.find_no_device);
                }
            }
        });
        searchStatusTextView.setText(R.string.search_doing);
        // The observer is registered before the search starts, so its first result is delivered to
        // the handler above.
        searchLocalViewModel.search();
    }




    class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row's width comes from the layout manager's
            // default params.
            View view = View.inflate(SearchLocalDeviceActivity.this, R.layout.search_local_item,null);
            ViewHolder holde = new ViewHolder(view);
            return holde;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public int getItemCount() {
            return localDeviceList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private View childView;
        private ImageView deviceIconImageView;
        private TextView serialNumberTextView;
        private TextView ipAddressTextView;
        /**
         * Create a new RecyclerView.ViewHolder with the given itemView. You should
         * never hold on to the itemView after onViewRecycled(ViewHolder) has been called on the
         * associated ViewHolder.
         *
         * @param itemView The view for this ViewHolder
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceIconImageView = itemView.findViewById(R.id.device_icon);
            serialNumberTextView = itemView.findViewById(R.id.serial_number);
            ipAddressTextView = itemView.findViewById(R.id.ip_addr);
            childView = itemView.findViewById(R.id.item_child);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position set by the last setData call, so a recycled row
                    // opens the device it currently shows.
                    Object itemIndex = v.getTag();
                    if (itemIndex instanceof Integer) {
                        int localDeviceIndex = (int) itemIndex;
                        LocalDevice localDevice = localDeviceList.get(localDeviceIndex);
                        AddSearchLocalDeviceActivity.start(SearchLocalDeviceActivity.this, localDevice);
                    }
                }
            });
        }

        public void setData(int position) {
            childView.setTag(position);
            LocalDevice localDevice = localDeviceList.get(position);
            // Devices with more than one channel get the NVR icon, for example 4 channels gives
            // manage_nvr; 1 or fewer gives manage_ipc.
            deviceIconImageView.setImageResource(localDevice.getDevChannelNum()>1?R.mipmap.manage_nvr:R.mipmap.manage_ipc);
            serialNumberTextView.setText(localDevice.getDeviceId());
            stringBuilder.setLength(0);
            stringBuilder.append(localDevice.getDeviceIp());
            stringBuilder.append(" : ");
            stringBuilder.append(localDevice.getDevicePort());
            ipAddressTextView.setText(stringBuilder.toString());
        }
    }
}
