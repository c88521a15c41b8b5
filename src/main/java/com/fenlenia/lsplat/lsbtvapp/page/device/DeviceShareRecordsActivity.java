/*
 * Shows the users a device is shared with, and lets the user select some of them and remove their
 * shares. onCreate reads the device mark from the intent, registers the LiveData observers in
 * initData and builds the list in initView. The observers run only once the activity is started,
 * so the adapter created in initView already exists when they fire. Both device lists are searched
 * for the device whose deviceTagMark matches the mark, and the first match loads its share users
 * into deviceShareRecordsList. The inner adapter reads that list by position, and chooseUtils
 * tracks the selected positions, sized from the same list.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IShareUser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceShareRecordsActivity extends HsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_records);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(getString(R.string.share_record));
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.finish);
        getCustomTitleView().setRightPlayDevice(ContextCompat.getDrawable(this, R.mipmap.manage_share_edit));
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        initData();
        initView();
        // The select button's label follows the all-selected state: when everything is chosen it
        // offers to clear the selection, otherwise to select all. Single changes need no extra
        // handling here.
        chooseUtils.setListener(new ChooseUtils.ChooseChangedListener() {
            @Override
            public void onChooseChanged() {

            }

            @Override
            public void onAllChoose(boolean isAllChoose) {
                selectView.setText(isAllChoose ? R.string.select_null : R.string.select_all);
            }
        });

        // Both title controls toggle edit mode. Only one of them is visible at a time, so the icon
        // enters edit mode and the finish text leaves it.
        getCustomTitleView().getRightPlayDevice().setOnClickListener(view -> editableChange());
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(view -> editableChange());

    }

    /**
     * Flips edit mode and swaps which title control and bottom selection bar are shown.
     */
    private void editableChange(){
        mEditable = !mEditable;
        if (mEditable){
            getCustomTitleView().getRightPlayDevice().setVisibility(View.GONE);
            getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
        }else {
            getCustomTitleView().getRightPlayDevice().setVisibility(View.VISIBLE);
            getCustomTitleView().getTitleRightContentTextView().setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        }
        // Selections are dropped on every toggle, so none carry over between modes. The full
        // rebind is needed because onBindViewHolder reads mEditable to show or hide each row's
        // choose icon.
        chooseUtils.clearChoose();
        deviceShareRecordsAdapter.notifyDataSetChanged();
    }

    /**
     * Read by the adapter on every bind, so any change must be followed by a rebind of the list.
     */
    private boolean mEditable=false;

    /**
     * Entry point for opening this screen. The mark becomes the extra that onCreate uses to locate
     * the device.
     */
    public static void start(Context context, String deviceMark){
        Intent intent = new Intent(context, DeviceShareRecordsActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    private static final String DEVICE_MARK_KEY = "device_mark";

    private DeviceShareViewModel deviceShareViewModel;
    /**
     * Final and refilled in place, so the adapter and the positions kept by chooseUtils always
     * refer to the same list.
     */
    private final List<IShareUser> deviceShareRecordsList = new ArrayList<>();
    private DeviceShareRecordsAdapter deviceShareRecordsAdapter;
    private RecyclerView deviceShareRecyclerview;
    private View selectLayout;
    private AppCompatTextView selectView;
    private AppCompatTextView deleteView;
    private String deviceMark = "";
    private DeviceListViewModel deviceListViewModel;
    /**
     * Assigned by whichever device list observer finds a match first. Once it is set, both
     * observers return early, so later list emissions never replace it.
     */
    private DeviceItem deviceItem;

    /**
     * Holds the selected row positions. Its maximum is reset from the list size each time share
     * users arrive.
     */
    private ChooseUtils chooseUtils = new ChooseUtils();

    private void initView() {
        deviceShareRecyclerview = findViewById(R.id.device_share_recyclerview);
        selectLayout = findViewById(R.id.select_layout);
        selectView = findViewById(R.id.select_all);
        deleteView = findViewById(R.id.delete);
        deviceShareRecordsAdapter = new DeviceShareRecordsAdapter(this);
        // Rows are inflated without a parent, so they carry no layout params and take these
        // defaults. This makes each row span the full width.
        deviceShareRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        deviceShareRecyclerview.setAdapter(deviceShareRecordsAdapter);

        // Toggles between selecting every row and none. Every row is rebound so that all the
        // choose icons update.
        selectView.setOnClickListener(view -> {
            if (chooseUtils.isAllChoose()) {
                chooseUtils.clearChoose();
            } else {
                chooseUtils.toChooseAll();
            }
            deviceShareRecordsAdapter.notifyDataSetChanged();
        });

        // Turns the chosen positions into share users taken from the current list. With nothing
        // selected, no loading indicator is shown and no request is sent.
        deleteView.setOnClickListener(view -> {
            List<IShareUser> deleteList = new ArrayList<>();
            for (int i : chooseUtils.getChoosePosition()) {
                deleteList.add(deviceShareRecordsList.get(i));
            }
            if (deleteList.size() > 0) {
                showLoading();
                deviceShareViewModel.deleteShare(deleteList,deviceItem);
            }
        });
    }

    private void initData() {
        deviceShareViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceShareViewModel.class);
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        // Searches the top-level items and one level of children for the mark. For example, if the
        // mark belongs to the second child of the third item, the first two items' child loops
        // find nothing, and the match in the third item sets isExist, which also breaks the outer
        // loop.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(@Nullable List<DeviceItem> deviceItems) {
                if (deviceItems == null || deviceItem != null)
                    return;
                for (DeviceItem item : deviceItems) {
                    if (TextUtils.equals(deviceMark,item.deviceTagMark())){
                        deviceItem = item;
                        break;
                    }else {
                        if (item.getChildList() != null){
                            boolean isExist = false;
                            for (DeviceItem subItem : item.getChildList()){
                                if (TextUtils.equals(deviceMark,subItem.deviceTagMark())){
                                    isExist = true;
                                    deviceItem = subItem;
                                    break;
                                }
                            }
                            if (isExist){
                                break;
                            }
                        }
                    }
                }
                // 已经找到，执行查询分享列表
                if (deviceItem != null && deviceShareViewModel.getShareUser().getValue() == null){
                    // Querying only while the share value is still null stops the second device
                    // list, or a re-emission, from starting a duplicate query.
                    showLoading();
                    deviceShareViewModel.getShareUserList(deviceItem);
                }
            }
        });

        // The same search over the IoT device list. Whichever list yields the device first
        // triggers the single share query.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(@Nullable List<DeviceItem> deviceItems) {
                if (deviceItems == null || deviceItem != null)
                    return;
                for (DeviceItem item : deviceItems) {
                    if (TextUtils.equals(deviceMark,item.deviceTagMark())){
                        deviceItem = item;
                        break;
                    }else {
                        if (item.getChildList() != null){
                            boolean isExist = false;
                            for (DeviceItem subItem : item.getChildList()){
                                if (TextUtils.equals(deviceMark,subItem.deviceTagMark())){
                                    isExist = true;
                                    deviceItem = subItem;
                                    break;
                                }
                            }
                            if (isExist){
                                break;
                            }
                        }
                    }
                }
                // 已经找到，执行查询分享列表
                if (deviceItem != null && deviceShareViewModel.getShareUser().getValue() == null){
                    showLoading();
                    deviceShareViewModel.getShareUserList(deviceItem);
                }
            }
        });
        // The loading indicator is dismissed before the null check, so a null result still clears
        // the spinner. Replacing the list and then setting chooseUtils' maximum keeps the
        // selection bounds equal to the row count.
        deviceShareViewModel.getShareUser().observe(this, new Observer<List<IShareUser>>() {
            @Override
            public void onChanged(@Nullable List<IShareUser> shareUsers) {
                dismissLoading();
                if (shareUsers == null) {
                    return;
                }
                deviceShareRecordsList.clear();
                deviceShareRecordsList.addAll(shareUsers);
                deviceShareRecordsAdapter.notifyDataSetChanged();
                chooseUtils.setMaxLength(deviceShareRecordsList.size());
            }
        });
        // A null result only dismisses loading, and false does the same. True clears the
        // selection, because the positions would no longer match, and reloads the list, leaving
        // loading up until the share user observer dismisses it.
        deviceShareViewModel.getDeleteShareLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean delete) {
                if (deviceItem == null)
                    return;
                if (delete == null) {
                    dismissLoading();
                    return;
                }
                if (delete) {
                    chooseUtils.clearChoose();
                    deviceShareViewModel.getShareUserList(deviceItem);
                } else {
                    dismissLoading();
                }
            }
        });
    }


    /**
     * A row click reads the position stored in the view's tag during bind, toggles that position's
     * selection and rebinds just that row. The toggle happens in either mode, but the icon shows
     * only while editing.
     */
    class DeviceShareRecordsHolder extends RecyclerView.ViewHolder {
        private ImageView headImg;
        private TextView userName;
        private TextView userEmailAccount;
        private TextView shareData;
        private ImageView chooseStatusImageView;

        public DeviceShareRecordsHolder(View itemView) {
            super(itemView);
            headImg = itemView.findViewById(R.id.head_img);
            userName = itemView.findViewById(R.id.user_name);
            userEmailAccount = itemView.findViewById(R.id.user_email_account);
            shareData = itemView.findViewById(R.id.share_data);
            chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            itemView.setOnClickListener(view -> {
                if (view.getTag() instanceof Integer) {
                    int position = (int) view.getTag();
                    chooseUtils.action(position);
                    deviceShareRecordsAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Binds each share user's avatar, name, account and formatted share time. The choose icon is
     * shown only in edit mode.
     */
    public class DeviceShareRecordsAdapter extends RecyclerView.Adapter<DeviceShareRecordsHolder> {

        private Context mContext;

        public DeviceShareRecordsAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public DeviceShareRecordsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.device_list_share_records_item, null);
            DeviceShareRecordsHolder holder = new DeviceShareRecordsHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(DeviceShareRecordsHolder holder, int position) {
            // Stores the position for the holder's click handler, which ignores views whose tag is
            // not an Integer.
            holder.itemView.setTag(position);
            // Loads the avatar from the user's icon URL and falls back to the default user image
            // if the load fails.
            RequestBuilder<Drawable> options = Glide.with(mContext).load(deviceShareRecordsList.get(position).iconUrl()).error(R.mipmap.command_user_default);
            options.into(holder.headImg);
            holder.userName.setText(deviceShareRecordsList.get(position).name());
            holder.userEmailAccount.setText(deviceShareRecordsList.get(position).account());
            holder.shareData.setText(formatTime(deviceShareRecordsList.get(position).shareTime()));
            // In edit mode the icon reflects whether this position is selected. Outside edit mode
            // it is removed from the layout.
            if (mEditable){
                holder.chooseStatusImageView.setVisibility(View.VISIBLE);
                if (chooseUtils.isChoose(position)) {
                    holder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                } else {
                    holder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                }
            }else {
                holder.chooseStatusImageView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return deviceShareRecordsList.size();
        }

        /**
         * Treats the time as epoch milliseconds and formats it as a medium date plus a medium time
         * in the system locale.
         */
        private String formatTime(long time) {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getSystemLocale());
            return df.format(new Date(time));
        }
    }

    /**
     * On API 24 and above this takes the first locale of the system-wide configuration. Older
     * versions fall back to the JVM default locale.
     */
    private static Locale getSystemLocale() {
        return Build.VERSION.SDK_INT >= 24
                ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.getDefault();
    }

}
