/*
 * Lists device groups vertically and lets the user create, rename and delete custom groups. Three
 * view models drive it: the login result shows or hides the add button, the group LiveData
 * rebuilds groupList with inserted title rows, and each create, edit or delete result either
 * reloads the groups or dismisses the loading indicator. The row handlers set isCreateGroup and
 * currentEditGroup before opening a dialog, and the dialog callbacks onGroupName and
 * onWarningDialogSure read them. A successful delete sets isShouldUpdateDeviceList, which toBack
 * hands to the caller through LAUNCHER.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceGroupViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditGroupDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupActivity extends HsBaseActivity implements EditGroupDialogFragment.EditGroupListener, WarningDialogFragment.WarningDialogListener {

    private RecyclerView recyclerView;

    /**
     * Backing list for the adapter. Each group emission clears it and refills it, so it holds
     * server groups plus title rows whose id is "-1".
     */
    private final List<DeviceGroup> groupList = new ArrayList<>();

    private LoginViewModel loginViewModel;
    private DeviceGroupViewModel deviceGroupViewModel;
    private DeviceListViewModel deviceListViewModel;

    private GroupAdapter adapter;
    /**
     * Tells onGroupName whether to call createGroup or editGroup. showCreateGroupDialog sets it to
     * true, and opening an edit dialog from a row sets it to false.
     */
    private boolean isCreateGroup = false;

    /**
     * The row picked by the last edit tap or delete click. Rename and delete both send its id, and
     * it is not cleared afterwards.
     */
    private DeviceGroup currentEditGroup = null;

    /**
     * Kept so onDestroy can dismiss it and a new edit tap can dismiss a dialog that is already
     * showing.
     */
    private EditGroupDialogFragment editGroupDialogFragment;

    /**
     * Launches without asking for a result, so the update flag is not returned. Use LAUNCHER to
     * receive it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceGroupActivity.class);
        context.startActivity(intent);
    }

    /**
     * Kept only so onDestroy can dismiss the delete confirmation.
     */
    private WarningDialogFragment deleteWarningDialogFragment;

    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_group);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_group_change);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The add button. The login observer below hides it unless the login result is true.
        getCustomTitleView().setRightPlayDevice(ContextCompat.getDrawable(this, R.mipmap.group_add));
        getCustomTitleView().getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateGroupDialog();
            }
        });
        getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        });

        recyclerView = findViewById(R.id.group_recyclerView);
        // LinearLayoutManager's default params wrap both dimensions. Rows come from View.inflate
        // with a null parent and so have no params, and this override gives them full width.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);

        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null) {
                    getCustomTitleView().getRightPlayDevice().setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                }
            }
        });

        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                // Every emission ends the loading indicator, because the create, edit and delete
                // success paths leave it showing and rely on this reload to clear it.
                dismissLoading();
                groupList.clear();
                if (deviceGroups != null) {
                    groupList.addAll(deviceGroups);

                    // Skips insertion if any row already has id "-1", so title rows are not added
                    // twice.
                    boolean hasGroupTitle = false;
                    for (DeviceGroup deviceGroup : groupList) {
                        if (TextUtils.equals("-1", deviceGroup.getGroupId())) {
                            hasGroupTitle = true;
                            break;
                        }
                    }

                    // Insert section title rows (id "-1") for default and custom groups
                    if (!hasGroupTitle) {
                        DeviceGroup defaultGroup = new DeviceGroup();
                        defaultGroup.setGroupId("-1");
                        defaultGroup.setGroupName(getString(R.string.def_group));

                        DeviceGroup customGroup = new DeviceGroup();
                        customGroup.setGroupId("-1");
                        customGroup.setGroupName(getString(R.string.custom_group));
                        // Example: server groups [A "0", B "1", C, D] become [T, A, B, C, D] here,
                        // and the add at index 3 gives [T, A, B, Tc, C, D]. The custom title
                        // therefore lands after exactly two rows.
                        groupList.add(0, defaultGroup);
                        // With one server group the size is 2 and no custom title is added. With
                        // exactly two groups the size is 3 and the custom title is appended at the
                        // end.
                        if(groupList.size()>=3){
                            try{
                                groupList.add(3,customGroup);
                            }catch (Exception e){

                            }
                        }
                    }
                }
                // The whole list was rebuilt, so every row is rebound rather than updating single
                // positions.
                adapter.notifyDataSetChanged();
            }
        });

        deviceGroupViewModel = ViewModelProviders.of(this).get(DeviceGroupViewModel.class);
        deviceGroupViewModel.getCreateGroupLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // On success the group reload follows, and its observer dismisses loading. On
                // failure nothing reloads, so loading is dismissed here.
                if (aBoolean) {
                    deviceListViewModel.getGroup();
                } else {
                    dismissLoading();
                }
            }
        });

        deviceGroupViewModel.getDeleteGroupLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    // A delete is the only result that sets this flag, which toBack later returns
                    // to the caller.
                    isShouldUpdateDeviceList = true;
                    deviceListViewModel.getGroup();
                } else {
                    dismissLoading();
                }
            }
        });

        deviceGroupViewModel.getEditGroupLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    deviceListViewModel.getGroup();
                } else {
                    dismissLoading();
                }
            }
        });
    }

    private void showCreateGroupDialog() {
        // Must be set before the dialog reports a name, or onGroupName would take the edit branch.
        isCreateGroup = true;
        editGroupDialogFragment = EditGroupDialogFragment.toCreate();
        editGroupDialogFragment.show(getSupportFragmentManager(), "create");
    }

    @Override
    public boolean onGroupName(String name) {
        if (TextUtils.isEmpty(name)) {
            showMessage(R.string.group_name_tips);
            return false;
        }

        if (isCreateGroup) {
            showLoading();
            deviceGroupViewModel.createGroup(name);
        } else {
            if (currentEditGroup == null) {
                return true;
            }
            showLoading();
            deviceGroupViewModel.editGroup(name, currentEditGroup.getGroupId());
        }
        return true;
    }

    @Override
    public void onWarningDialogSure() {
        if (currentEditGroup == null) {
            return;
        }
        showLoading();
        deviceGroupViewModel.deleteGroup(currentEditGroup.getGroupId());
    }

    private boolean isShouldUpdateDeviceList = false;
    private static final String SHOULD_UPDATE_KEY = "update_key";

    /**
     * Result contract for callers. parseResult prefers the boolean extra. With no intent it falls
     * back to whether resultCode is RESULT_OK.
     */
    public static ActivityResultContract<Void, Boolean> LAUNCHER = new ActivityResultContract<Void, Boolean>() {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Void input) {
            return new Intent(context, DeviceGroupActivity.class);
        }

        @Override
        public Boolean parseResult(int resultCode, @Nullable Intent intent) {
            // toBack only sets a result when a delete happened, giving true. Otherwise the
            // finished activity returns no intent and a canceled code, so the parse yields false.
            if (intent != null) {
                return intent.getBooleanExtra(SHOULD_UPDATE_KEY, false);
            }
            return resultCode == RESULT_OK;
        }
    };


    /**
     * Used by the title back button and by onBackPressed. It attaches the update flag before
     * finishing so the result reaches the caller.
     */
    private void toBack() {
        if (isShouldUpdateDeviceList) {
            Intent intent = new Intent();
            intent.putExtra(SHOULD_UPDATE_KEY, isShouldUpdateDeviceList);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Without a delete, default back handling applies and no result is set.
        if (isShouldUpdateDeviceList) {
            toBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // dismissAllowingStateLoss is used so dismissing during teardown does not fail after the
        // state has been saved.
        if (editGroupDialogFragment != null) {
            editGroupDialogFragment.dismissAllowingStateLoss();
        }

        if (deleteWarningDialogFragment != null) {
            deleteWarningDialogFragment.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    class GroupAdapter extends RecyclerView.Adapter<GroupItemViewHolder> {
        @NonNull
        @Override
        public GroupItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(DeviceGroupActivity.this, R.layout.group_item_layout, null);
            return new GroupItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupItemViewHolder holder, int position) {
            DeviceGroup group = groupList.get(position);
            if (TextUtils.equals("-1", group.getGroupId())) {
                holder.showTitle(group.getGroupName());
            } else if (TextUtils.equals("0", group.getGroupId()) || TextUtils.equals("1", group.getGroupId())) {
                holder.showDefaultGroupName(group.getGroupName());
            } else {
                holder.showCustomGroup(group);
            }
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }
    }

    class GroupItemViewHolder extends RecyclerView.ViewHolder {

        View defaultGroupTitleLayoutView;
        TextView defaultTitleNameTextView;

        View defaultGroupNameLayoutView;
        TextView defaultGroupNameTextView;

        View customGroupLayoutView;
        AppCompatTextView customGroupNameTextView;
        View customGroupDeleteView;

        /**
         * Each row inflates all three layouts. The show methods switch visibility, so a recycled
         * holder can change kind on rebind.
         */
        public GroupItemViewHolder(@NonNull View itemView) {
            super(itemView);
            defaultGroupTitleLayoutView = itemView.findViewById(R.id.default_group_layout);
            defaultTitleNameTextView = itemView.findViewById(R.id.name);

            defaultGroupNameLayoutView = itemView.findViewById(R.id.default_group_name_layout);
            defaultGroupNameTextView = itemView.findViewById(R.id.group_name);

            customGroupLayoutView = itemView.findViewById(R.id.custom_group_name_layout);
            customGroupNameTextView = itemView.findViewById(R.id.custom_group_name);
            customGroupDeleteView = itemView.findViewById(R.id.delete);



            // The handlers are made once per holder and find their group through the view tag set
            // at bind time. Returning true consumes every touch on the name view.
            customGroupNameTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        KLog.d("debug click onTouch x = %f , left = %d , location = %d", event.getRawX(), ((AppCompatTextView) v).getTotalPaddingLeft(), location[0]);
                        // Only a tap near the leading (drawable) area opens the edit dialog
                        if (event.getRawX() <= location[0] + ((AppCompatTextView) v).getTotalPaddingStart() * 2) {
                            DeviceGroup group = getDeviceGroupByView(v);
                            if (editGroupDialogFragment != null) {
                                // Dismisses any earlier dialog so only one edit dialog stays
                                // referenced and showing.
                                editGroupDialogFragment.dismiss();
                            }
                            isCreateGroup = false;
                            currentEditGroup = group;
                            // The dialog is seeded with the current name. The rename targets
                            // currentEditGroup's id, set just above.
                            editGroupDialogFragment = EditGroupDialogFragment.toEdit(group.getGroupName());
                            editGroupDialogFragment.show(getSupportFragmentManager(), "edit");
                        }
                    }
                    return true;
                }
            });

            customGroupDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group comes from the tag set in showCustomGroup. currentEditGroup keeps
                    // it until the warning dialog confirms.
                    DeviceGroup group = getDeviceGroupByView(v);
                    currentEditGroup = group;
                    deleteWarningDialogFragment = new WarningDialogFragment("", getString(R.string.ensuredeletegroup));
                    deleteWarningDialogFragment.show(getSupportFragmentManager(), "delete");
                }
            });
        }

        public void showTitle(String name) {
            defaultGroupTitleLayoutView.setVisibility(View.VISIBLE);
            defaultGroupNameLayoutView.setVisibility(View.GONE);
            customGroupLayoutView.setVisibility(View.GONE);
            defaultTitleNameTextView.setText(name);
        }

        public void showDefaultGroupName(String name) {
            defaultGroupTitleLayoutView.setVisibility(View.GONE);
            defaultGroupNameLayoutView.setVisibility(View.VISIBLE);
            customGroupLayoutView.setVisibility(View.GONE);
            defaultGroupNameTextView.setText(name);
        }

        /**
         * Title and default rows do not set tags. Only custom rows store their group for the touch
         * and delete handlers.
         */
        public void showCustomGroup(DeviceGroup group) {
            defaultGroupTitleLayoutView.setVisibility(View.GONE);
            defaultGroupNameLayoutView.setVisibility(View.GONE);
            customGroupLayoutView.setVisibility(View.VISIBLE);

            // With a null group the custom layout is shown, but the text and tags keep whatever
            // they held before.
            if (group == null) {
                return;
            }
            customGroupNameTextView.setText(group.getGroupName());
            customGroupNameTextView.setTag(group);
            customGroupDeleteView.setTag(group);
        }


        /**
         * Returns null when the view carries no DeviceGroup tag.
         */
        private DeviceGroup getDeviceGroupByView(View view) {
            Object obj = view.getTag();
            if (obj instanceof DeviceGroup) {
                return (DeviceGroup) obj;
            }
            return null;
        }
    }
}
