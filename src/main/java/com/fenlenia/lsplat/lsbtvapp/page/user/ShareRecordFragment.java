/*
 * Lists the devices the current user has shared, using a DeviceShareDataViewModel scoped to this
 * fragment. Once the view exists it shows loading and requests the records. Each non-null delivery
 * replaces the list, refreshes the adapter and animates between the list and the empty icon. Each
 * row shows a device-type image, the device name and the device id.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.device.DeviceShareDataViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.IShareRecordApp;

import java.util.ArrayList;
import java.util.List;

public class ShareRecordFragment extends HsBaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private View emptyView;
    private DeviceShareDataViewModel deviceShareDataViewModel;

    /**
     * Every non-null result replaces the current contents, with no duplicate check.
     */
    private final List<IShareRecordApp> shareRecordAppList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the same layout resource as the receiver list, so the same root, list and
        // empty-icon ids are looked up here.
        View view = inflater.inflate(R.layout.share_receiver_fg_layout, null);
        rootView = view.findViewById(R.id.root_bg_ctrl);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty_icon_share);
        // Item views inflated with a null parent have no layout params, so RecyclerView uses
        // these: full width and wrapped height.
        LinearLayoutManager manager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new Adapter());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceShareDataViewModel = ViewModelProviders.of(this).get(DeviceShareDataViewModel.class);
        deviceShareDataViewModel.getShareRecordAppLiveData().observe(this.getViewLifecycleOwner(), new Observer<List<IShareRecordApp>>() {
            @Override
            public void onChanged(List<IShareRecordApp> appList) {
                // Called before the null check, so a null delivery hides the spinner but keeps the
                // current rows.
                dismissLoading();
                if (null == appList) {
                    return;
                }
                shareRecordAppList.clear();
                shareRecordAppList.addAll(appList);
                // Shows the list on the user background colour when there are records, otherwise
                // the empty icon on white. The switch goes through the base class's show and
                // dismiss animation helpers.
                if (null != recyclerView.getAdapter()) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    if(shareRecordAppList.size() > 0){
                        animationDismissView(emptyView);
                        rootView.setBackgroundResource(R.color.homeUserBackground);
                        animationShowView(recyclerView);
                    }else {
                        rootView.setBackgroundResource(R.color.white);
                        animationDismissView(recyclerView);
                        animationShowView(emptyView);
                    }
                }
            }
        });
        // 请求数据
        showLoading();
        // The observer is registered first, so the response to this request is handled above.
        deviceShareDataViewModel.requestShareRecordData();
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(ShareRecordFragment.this.requireContext(), R.layout.share_dev_item, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            IShareRecordApp shareRecordApp = shareRecordAppList.get(position);
            int deviceType = shareRecordApp.deviceType();
            // Type 1 uses the IPC icon and any other odd type the NVR icon. Even types clear the
            // image, so a reused view shows no earlier icon.
            if (deviceType == 1) {
                holder.deviceImageView.setImageResource(R.mipmap.image_ipc);
            } else if ((deviceType & 1) > 0) {
                holder.deviceImageView.setImageResource(R.mipmap.img_nvr);
            } else {
                holder.deviceImageView.setImageDrawable(null);
            }
            // The id text is placed in the view with id device_type, which is the view this holder
            // looked up as its id field.
            holder.deviceNameTextView.setText(shareRecordApp.deviceName());
            holder.deviceIdTextView.setText(shareRecordApp.deviceId());
        }

        @Override
        public int getItemCount() {
            return shareRecordAppList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView deviceImageView;
        TextView deviceNameTextView;
        TextView deviceIdTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImageView = itemView.findViewById(R.id.device_img);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            deviceIdTextView = itemView.findViewById(R.id.device_type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() instanceof Integer) {
                        int pos = (int) view.getTag();
                        IShareRecordApp shareRecordApp = shareRecordAppList.get(pos);
                    }
                }
            });
        }
    }
}
