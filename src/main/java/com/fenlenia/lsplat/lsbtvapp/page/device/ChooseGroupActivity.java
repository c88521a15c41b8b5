/*
 * Shows the device groups as a selectable list and hands the chosen group id back to the activity
 * that opened it for a result. start() passes in the id that is already chosen, and onCreate
 * stores it in currentGroupId. Each group-list update from DeviceListViewModel refills groupList,
 * adding title rows when needed; the adapter reads the same list and picks a row style from each
 * id. Row clicks change currentGroupId, and the Save action in the title bar returns it.
 * Successful create, delete or edit results from DeviceGroupViewModel ask for the group list
 * again, which repaints the rows.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceGroupViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

public class ChooseGroupActivity extends HsBaseActivity {

    private DeviceListViewModel deviceListViewModel;
    private DeviceGroupViewModel deviceGroupViewModel;
    /**
     * Intent extra that carries the preselected group id; it is private, so only start() writes
     * it.
     */
    private static final String CURRENT_GROUP_ID_KEY = "current_key";
    /**
     * Extra name the caller reads from the result Intent when the result code is RESULT_OK.
     */
    public static final String RESULT_KEY_FOR_GROUP = "result_key_for_group";
    /**
     * Selected group id: read from the launch extra, replaced on each row click, returned by Save;
     * null when the extra was absent.
     */
    private String currentGroupId;
    /**
     * Backing list of the adapter; it is cleared and refilled in place, so the adapter always
     * reads through this same reference.
     */
    private final List<DeviceGroup> groupList = new ArrayList<>();
    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    /**
     * Group object currently marked as selected, used to find the previously selected row to
     * repaint after a click; null until a fetched group matches currentGroupId or a row is
     * clicked.
     */
    private DeviceGroup currentEditGroup = null;

    /**
     * Uses startActivityForResult, so the caller gets RESULT_OK with RESULT_KEY_FOR_GROUP, or
     * RESULT_CANCELED, in onActivityResult under requestCode.
     */
    public static void start(Activity activity, String currentGroupId, int requestCode) {
        Intent chooseIntent = new Intent(activity, ChooseGroupActivity.class);
        chooseIntent.putExtra(CURRENT_GROUP_ID_KEY, currentGroupId);
        activity.startActivityForResult(chooseIntent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_group);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.choose_group);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        //初始化右侧保存文案
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null or empty selection ends as RESULT_CANCELED, so the caller never gets an
                // empty id with RESULT_OK.
                if (!TextUtils.isEmpty(currentGroupId)) {
                    Intent data = new Intent();
                    data.putExtra(RESULT_KEY_FOR_GROUP, currentGroupId);
                    setResult(Activity.RESULT_OK, data);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }

                finish();
            }
        });

        Intent intent = getIntent();
        // Without the extra, currentGroupId stays null and no row is marked selected at first.
        if (intent != null && intent.hasExtra(CURRENT_GROUP_ID_KEY)) {
            currentGroupId = intent.getStringExtra(CURRENT_GROUP_ID_KEY);
        }

        recyclerView = (RecyclerView) findViewById(R.id.group_recyclerView);
        // Rows are inflated with no parent and so carry no LayoutParams; this override makes them
        // span the full width and wrap their height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);

        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        // Each emission ends the loading indicator and rebuilds groupList; a null list leaves it
        // empty, and the adapter is refreshed in either case.
        deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroupList) {
                dismissLoading();
                groupList.clear();
                if (deviceGroupList != null) {
                    groupList.addAll(deviceGroupList);
                    boolean findDefTitle = false;
                    boolean findCustomTitle = false;
                    // The loop records whether a "-1" title row already exists and remembers the
                    // group matching currentGroupId; it stops once both are found, and if no group
                    // matches, currentEditGroup keeps its earlier value.
                    for (DeviceGroup deviceGroup : groupList) {
                        if (TextUtils.equals("-1", deviceGroup.getGroupId())) {
                            findDefTitle = true;
                        }

                        if (TextUtils.equals(currentGroupId, deviceGroup.getGroupId())) {
                            currentEditGroup = deviceGroup;
                            findCustomTitle = true;
                        }

                        //都找到了，退出
                        if (findDefTitle && findCustomTitle) {
                            break;
                        }
                    }
                    // Title rows are added only when the data has no "-1" entry. Example: fetched
                    // ids [0, 1, 7, 9] become [title, 0, 1, title, 7, 9], so the second title
                    // lands after two default groups. Index 3 needs at least two fetched entries.
                    if (!findDefTitle) {
                        DeviceGroup defTitleGroup = new DeviceGroup();
                        defTitleGroup.setGroupId("-1");
                        defTitleGroup.setGroupName(getString(R.string.def_group));
                        DeviceGroup customTitleGroup = new DeviceGroup();
                        customTitleGroup.setGroupId("-1");
                        customTitleGroup.setGroupName(getString(R.string.custom_group));

                        //默认分组头部
                        groupList.add(0, defTitleGroup);
                        //自定义分组头部
                        groupList.add(3, customTitleGroup);
                    }
                }
                // Full refresh, since the list can change in length and order between emissions.
                adapter.notifyDataSetChanged();
            }
        });

        // Unlike deviceListViewModel, this one is obtained with the default factory.
        deviceGroupViewModel = ViewModelProviders.of(this).get(DeviceGroupViewModel.class);
        deviceGroupViewModel.getCreateGroupLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean createSuccess) {
                // On success the list is fetched again and loading ends in the group observer; on
                // failure nothing is refetched, so loading has to end here.
                if (createSuccess) {
                    //刷新分组列表
                    deviceListViewModel.getGroup();
                } else {
                    dismissLoading();
                }
            }
        });

        // Same pattern as the create result: refetch on success, only end loading on failure.
        deviceGroupViewModel.getDeleteGroupLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean deleteSuccess) {
                if (deleteSuccess) {
                    //刷新分组列表
                    deviceListViewModel.getGroup();
                } else {
                    dismissLoading();
                }
            }
        });

        // Same pattern for edit results.
        deviceGroupViewModel.getEditGroupLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean editSuccess) {
                if (editSuccess) {
                    //刷新分组列表
                    deviceListViewModel.getGroup();
                } else {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Chooses a row style from the group id alone: "-1" is a title, "0" and "1" are default
     * groups, any other id is a custom group.
     */
    class GroupAdapter extends RecyclerView.Adapter<GroupItemViewHolder> {
        @Override
        public GroupItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing a null parent leaves the row without LayoutParams, so the layout manager's
            // generateDefaultLayoutParams supplies them.
            View itemView = View.inflate(ChooseGroupActivity.this, R.layout.group_item_layout, null);
            GroupItemViewHolder itemViewHolder = new GroupItemViewHolder(itemView);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(GroupItemViewHolder holder, int position) {
            DeviceGroup deviceGroup = groupList.get(position);
            if (TextUtils.equals("-1", deviceGroup.getGroupId())) {
                //标题显示
                holder.showTitle(deviceGroup.getGroupName());
            } else if (TextUtils.equals("0", deviceGroup.getGroupId())
                    || TextUtils.equals("1", deviceGroup.getGroupId())) {
                //默认分组显示数据
                holder.showDefaultGroupName(deviceGroup);
            } else {
                //自定义分组数据
                holder.showCustomGroup(deviceGroup);
            }
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }
    }

    /**
     * Each row inflates one layout holding all three sections. Every show method makes one section
     * visible and hides the other two, because recycled holders may have shown a different kind of
     * row before.
     */
    class GroupItemViewHolder extends RecyclerView.ViewHolder {

        View defaultGroupTitleLayoutView;
        View customGroupLayoutView;
        View defaultGroupNameLayoutView;
        TextView defaultTitleNameTextView;
        TextView defaultGroupNameTextView;
        ImageView chooseImageView;
        AppCompatTextView customGroupNameTextView;
        ImageView customGroupDeleteView;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            defaultGroupTitleLayoutView = itemView.findViewById(R.id.default_group_layout);
            defaultTitleNameTextView = (TextView) itemView.findViewById(R.id.name);

            defaultGroupNameLayoutView = itemView.findViewById(R.id.default_group_name_layout);
            defaultGroupNameTextView = (TextView) itemView.findViewById(R.id.group_name);
            chooseImageView = (ImageView) itemView.findViewById(R.id.choose_status);

            customGroupLayoutView = itemView.findViewById(R.id.custom_group_name_layout);
            customGroupNameTextView = (AppCompatTextView) itemView.findViewById(R.id.custom_group_name);
            // Clears any drawables on the custom name so only the text shows.
            customGroupNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            customGroupDeleteView = (ImageView) itemView.findViewById(R.id.delete);
            // The delete view is given the selection image, so in this screen it works as the
            // selected marker for custom groups.
            customGroupDeleteView.setImageResource(R.mipmap.is_select);

            // One listener serves both default and custom rows; it finds the group through the
            // view's tag, which the show methods set on each bind.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceGroup clickDeviceGroup = getDeviceGroupByView(v);
                    if (clickDeviceGroup != null) {
                        // Group "1" can be seen but never chosen; the check also covers clicks
                        // that reach the listener while the row is disabled.
                        if (TextUtils.equals("1", clickDeviceGroup.getGroupId())) {
                            //不允许选中该分组
                            return;
                        }
                        DeviceGroup oldGroup = currentEditGroup;
                        currentEditGroup = clickDeviceGroup;

                        // Repaints the old and new rows. If oldGroup is null, getPositionByDevice
                        // returns 0, so row 0 is redrawn instead.
                        currentGroupId= currentEditGroup.getGroupId();

                        //刷新原来选中状态变化
                        adapter.notifyItemChanged(getPositionByDevice(oldGroup));
                        //刷新当前选择状态
                        adapter.notifyItemChanged(getPositionByDevice(currentEditGroup));
                    }
                }
            };
            defaultGroupNameLayoutView.setOnClickListener(onClickListener);
            customGroupLayoutView.setOnClickListener(onClickListener);
        }

        public void showTitle(String title) {
            defaultGroupTitleLayoutView.setVisibility(View.VISIBLE);
            defaultGroupNameLayoutView.setVisibility(View.GONE);
            customGroupLayoutView.setVisibility(View.GONE);
            defaultTitleNameTextView.setText(title);
        }

        public void showDefaultGroupName(DeviceGroup deviceGroup) {
            // The tag is what the click listener reads to know which group was tapped.
            defaultGroupNameLayoutView.setTag(deviceGroup);
            defaultGroupTitleLayoutView.setVisibility(View.GONE);
            defaultGroupNameLayoutView.setVisibility(View.VISIBLE);
            customGroupLayoutView.setVisibility(View.GONE);
            defaultGroupNameTextView.setText(deviceGroup.getGroupName());
            // Only the row whose id equals currentGroupId shows the check image.
            if (TextUtils.equals(currentGroupId, deviceGroup.getGroupId())) {
                chooseImageView.setVisibility(View.VISIBLE);
            } else {
                chooseImageView.setVisibility(View.GONE);
            }

            // Disabling the row stops touch clicks on it, which matches the id check in the
            // listener.
            if (TextUtils.equals("1", deviceGroup.getGroupId())) {
                defaultGroupNameLayoutView.setEnabled(false);
            } else {
                defaultGroupNameLayoutView.setEnabled(true);
            }
        }

        public void showCustomGroup(DeviceGroup deviceGroup) {
            // The tag is set before the null check, so a null group leaves a null tag and clicks
            // on that row are ignored.
            customGroupLayoutView.setTag(deviceGroup);
            defaultGroupTitleLayoutView.setVisibility(View.GONE);
            defaultGroupNameLayoutView.setVisibility(View.GONE);
            customGroupLayoutView.setVisibility(View.VISIBLE);
            if (deviceGroup == null) {
                return;
            }
            customGroupNameTextView.setText(deviceGroup.getGroupName());
            if (TextUtils.equals(currentGroupId, deviceGroup.getGroupId())) {
                customGroupDeleteView.setVisibility(View.VISIBLE);
            } else {
                customGroupDeleteView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns null for a view with no DeviceGroup tag, which the listener treats as no
         * selection.
         */
        private DeviceGroup getDeviceGroupByView(View clickView) {
            Object groupSelect = clickView.getTag();
            if (groupSelect instanceof DeviceGroup) {
                return (DeviceGroup) groupSelect;
            }
            return null;
        }

        /**
         * Linear scan by group id that keeps the last match. It returns 0 both for null and for no
         * match. Example: ids [-1, 0, 1, -1, 7] and group 7 give 4.
         */
        private int getPositionByDevice(DeviceGroup deviceGroup) {
            if (deviceGroup == null) {
                return 0;
            }
            int index = 0;
            for (int pos = 0; pos < groupList.size(); pos++) {
                DeviceGroup deviceGroup2 = groupList.get(pos);
                if (deviceGroup2 != null && TextUtils.equals(deviceGroup2.getGroupId(), deviceGroup.getGroupId())) {
                    index = pos;
                }
            }
            return index;
        }
    }
}
