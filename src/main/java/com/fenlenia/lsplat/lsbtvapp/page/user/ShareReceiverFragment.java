/*
 * Shows the accounts that other users have shared devices with, as a vertical list with an agree
 * button on each row, backed by a DeviceShareDataViewModel scoped to this fragment. A request is
 * made once the view exists, and each delivered list is merged into the local list, which is then
 * sorted newest first and used to choose between the list and the empty view. A tap on the agree
 * button records the row index in currentPosition and asks the view model to agree. The agree
 * result observer then uses that index to update only that row. Both the adapter and the click
 * listener read the outer list and the view model directly.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.graphics.Rect;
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

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.device.DeviceShareDataViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.IShareReceiver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ShareReceiverFragment extends HsBaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private View emptyView;
    private DeviceShareDataViewModel deviceShareDataViewModel;
    /**
     * Accumulates every delivered receiver: an entry is added only when contains, and therefore
     * the element's equals, finds no match, and nothing here ever removes one.
     */
    private final List<IShareReceiver> shareReceiverList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.share_receiver_fg_layout, null);
        rootView = view.findViewById(R.id.root_bg_ctrl);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty_icon_share);
        // RecyclerView falls back to these params for item views that carry none, as the items do
        // when inflated with a null parent, so each row fills the list width and wraps its height.
        LinearLayoutManager manager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 12dp of space below every item, the last one included.
                outRect.bottom = SizeUtil.dp2px(12.0f, requireContext());
            }
        });
        recyclerView.setAdapter(new Adapter());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceShareDataViewModel = ViewModelProviders.of(this).get(DeviceShareDataViewModel.class);
        deviceShareDataViewModel.getShareReceiverLiveData().observe(this.getViewLifecycleOwner(), new Observer<List<IShareReceiver>>() {
            @Override
            public void onChanged(List<IShareReceiver> shareReceiverList) {
                // Loading is dismissed before the null check, so a null delivery still hides the
                // spinner but leaves the list and the visibility as they were.
                dismissLoading();
                if (null == shareReceiverList) {
                    return;
                }
                for (IShareReceiver receiver : shareReceiverList) {
                    if (!ShareReceiverFragment.this.shareReceiverList.contains(receiver)) {
                        ShareReceiverFragment.this.shareReceiverList.add(receiver);
                    }
                }
                // Sorts by shareTime, newest first: for times 100 and 200, Long.compare gives -1,
                // and negating it gives 1, so 200 comes before 100. A null item compares as equal
                // to anything.
                Collections.sort(ShareReceiverFragment.this.shareReceiverList, new Comparator<IShareReceiver>() {
                    @Override
                    public int compare(IShareReceiver item1, IShareReceiver item2) {
                        if (null == item1 || null == item2) {
                            return 0;
                        }
                        return Long.compare(item1.shareTime(), item2.shareTime()) * -1;
                    }
                });
                // With at least one row the list shows on the user background colour; otherwise
                // the empty icon shows on white.
                if (null != recyclerView.getAdapter()) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    if(ShareReceiverFragment.this.shareReceiverList.size() > 0){
                        emptyView.setVisibility(View.GONE);
                        rootView.setBackgroundResource(R.color.homeUserBackground);
                        recyclerView.setVisibility(View.VISIBLE);
                    }else {
                        rootView.setBackgroundResource(R.color.white);
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        deviceShareDataViewModel.getAgreeLiveData().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean agreeResult) {
                dismissLoading();
                if (!Boolean.TRUE.equals(agreeResult)) {
                    return;
                }
                // The bounds check skips the update when no agree is pending (-1) or the index is
                // outside the list. After the row is marked agreed and redrawn, the index is reset
                // to -1 so a later result cannot touch it again.
                if (currentPosition >= 0 && currentPosition < shareReceiverList.size()) {
                    shareReceiverList.get(currentPosition).setAgreeStatus();
                    recyclerView.getAdapter().notifyItemChanged(currentPosition);
                    currentPosition = -1;
                }
            }
        });
        // 请求数据
        showLoading();
        // Both observers are registered before the request is sent, so its results are handled by
        // the code above.
        deviceShareDataViewModel.requestShareReceiverData();
    }

    /**
     * Index of the row whose agree request is waiting for a result, or -1 when none is. There is
     * only one slot, so a second tap before the first result replaces the first index.
     */
    private int currentPosition = -1;

    class Adapter extends RecyclerView.Adapter<ViewHolder>{
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(ShareReceiverFragment.this.requireContext(), R.layout.share_receiver_item, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            IShareReceiver receiver = shareReceiverList.get(position);
            // The click listener reads this tag to learn which row a recycled holder is currently
            // showing.
            holder.agreeTextView.setTag(position);
            int deviceType = receiver.deviceType();
            // Device type 1 gets the IPC image, 2 the NVR image, and any other value the channel
            // image.
            if (deviceType == 1) {
                holder.deviceImgView.setImageResource(R.mipmap.image_ipc);
            } else if (deviceType == 2) {
                holder.deviceImgView.setImageResource(R.mipmap.img_nvr);
            } else {
                holder.deviceImgView.setImageResource(R.mipmap.device_channel); // 其他
            }
            holder.deviceNameTextView.setText(receiver.deviceName());
            holder.deviceIdTextView.setText(receiver.deviceId());
            holder.shareUserTextView.setText(receiver.shareFromUser());
            // shareTime is read as milliseconds since the epoch and formatted in the default
            // locale's date-time style.
            DateFormat format = DateFormat.getDateTimeInstance();
            String shareTimeStr = format.format(new Date(receiver.shareTime()));
            holder.shareTimeTextView.setText(shareTimeStr);
            int agreeStatus = receiver.agreeStatus();
            // Status 1 is the only one that leaves the button enabled. Statuses 2 and 4 show a
            // fixed disabled label, and any other value hides the button but keeps its space.
            if(agreeStatus == 2){
                holder.agreeTextView.setEnabled(false);
                holder.agreeTextView.setText(R.string.share_approved);
                holder.agreeTextView.setVisibility(View.VISIBLE);
            }else if(agreeStatus == 1){
                holder.agreeTextView.setEnabled(true);
                holder.agreeTextView.setText(R.string.sure);
                holder.agreeTextView.setVisibility(View.VISIBLE);
            }else if(agreeStatus == 4){
                holder.agreeTextView.setEnabled(false);
                holder.agreeTextView.setText(R.string.service_inactive);
                holder.agreeTextView.setVisibility(View.VISIBLE);
            }else{
                holder.agreeTextView.setEnabled(false);
                holder.agreeTextView.setText("");
                holder.agreeTextView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return shareReceiverList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView deviceImgView;
        TextView deviceNameTextView;
        TextView deviceIdTextView;
        TextView agreeTextView;
        TextView shareUserTextView;
        TextView shareTimeTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImgView = itemView.findViewById(R.id.device_image);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            deviceIdTextView = itemView.findViewById(R.id.service_status);
            agreeTextView = itemView.findViewById(R.id.to_pay_menu);
            shareUserTextView = itemView.findViewById(R.id.share_user);
            shareTimeTextView = itemView.findViewById(R.id.share_time);
            agreeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the tag at click time rather than captured here,
                    // because one listener serves each row the holder is later bound to.
                    if (view.getTag() instanceof Integer) {
                        int pos = (int) view.getTag();
                        IShareReceiver item = shareReceiverList.get(pos);
                        if (null == item) {
                            return;
                        }
                        // Must be set before the request so that the agree result observer can
                        // find the row.
                        currentPosition = pos;
                        showLoading();
                        deviceShareDataViewModel.agreeShareItem(item);
                    }
                }
            });
        }
    }
}
