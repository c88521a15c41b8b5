/*
 * Shows an NVR's local storage state and lets the user change loop recording and the auto-delete
 * rule. onCreate binds the views and click handlers in initView, then calls the inherited
 * initViewModel. showContent reads attributes from the inherited deviceConfig and fills the
 * capacity text, the usage bar, the loop switch and the rule label. Each change goes out through
 * deviceConfig.setting, after showLoading and after isWaitSettingBack is set to true. The storage
 * manager and record plan rows only open their own screens.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNvrDiskConfigActivity extends BaseDeviceConfigActivity {
    private TextView capacityTextView;
    private ProgressBar capacityProgressbar;
    private View storageManagerView;
    private View recordPlanView;
    private View loopRecordView;
    private MySwitchView loopRecordSwitch;
    private View autoDeleteView;
    private TextView autoDeleteValueTextView;
    /**
     * Created on the first tap of the auto-delete row and reused afterwards, so its listener is
     * attached only once.
     */
    private ListOptionsDialogFragment optionsDialogFragment;


    /**
     * Launches with a bare intent carrying no extras.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context,NewNvrDiskConfigActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nvr_disk_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Views are bound before the view model is wired because showContent dereferences them
        // without null checks.
        initView();
        initViewModel();
    }

    private void initView() {
        capacityTextView = findViewById(R.id.capacity);
        capacityProgressbar = findViewById(R.id.capacity_progressbar);
        storageManagerView = findViewById(R.id.storage_manager);
        recordPlanView = findViewById(R.id.video_plan_layout);
        loopRecordView = findViewById(R.id.loop_recording_layout);
        loopRecordSwitch = findViewById(R.id.loop_recording_switch);
        autoDeleteView = findViewById(R.id.auto_delete);
        autoDeleteValueTextView = findViewById(R.id.delete_value);

        storageManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NvrStorageManagerActivity.start(NewNvrDiskConfigActivity.this);
            }
        });

        recordPlanView.setOnClickListener(v -> NvrLocalStorageVideoPlanActivity.start(this));

        autoDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when no config is loaded or when isCanSetting rejects the
                // sub-menu flag for -2147483555, the same id the loop switch sends under.
                if (deviceConfig!=null&&isCanSetting(deviceConfig.isSubMenuEnable(-2147483555))) {
                    if (optionsDialogFragment == null) {
                        optionsDialogFragment = new ListOptionsDialogFragment();
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int option, int itemID) {
                                // The chosen option is sent as a string under 1073741837, the key
                                // whose deleteRule attribute built the list. Loading and the
                                // pending flag are set first, as in the loop switch handler.
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(1073741837,String.valueOf(option));
                            }
                        });
                    }

                    // The list is rebuilt from the current deleteRule on every tap, so it follows
                    // the latest config. Example: {"current":7,"array":[0,7,30]} gives the items
                    // no_restrictions, "7" and "30", with "7" preselected. If the attribute is
                    // empty or is not JSON, no dialog appears.
                    String deleteRuleJson = deviceConfig.queryAttr(1073741837, "deleteRule");
                    if (!TextUtils.isEmpty(deleteRuleJson)) {
                        try {
                            JSONObject object = new JSONObject(deleteRuleJson);
                            int current = object.optInt("current");
                            JSONArray array = object.optJSONArray("array");
                            List<String> tempList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                int temp = array.optInt(i);
                                if (temp==0){
                                    tempList.add(getString(R.string.no_restrictions));
                                }else {
                                    tempList.add(temp+"");
                                }

                            }
                            optionsDialogFragment.setOptionsList(tempList,current+"");
                            optionsDialogFragment.show(getSupportFragmentManager(), "ch_sdk");
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        });

        // Each toggle sends "1" or "0" under -2147483555 right away, with loading shown and a
        // pending reply flagged. Nothing is sent while no config is loaded.
        loopRecordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig!=null){
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483555,isChecked?"1":"0");
                }
            }
        });
    }


    @Override
    public String deviceConfigUrl() {
        return "/api/storage/disk-manager";
    }

    /**
     * Redraws the whole screen from deviceConfig and returns early while no config exists. Rows
     * are enabled per sub-menu flag, storage info drives the capacity text and bar, and the loop
     * and deleteRule attributes set the switch and the label.
     */
    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }

        recordPlanView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483556)));
        loopRecordView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483555)));
        loopRecordSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483555)));
        autoDeleteView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483555)));

        // Storage info comes as JSON under attribute "1". Without it the storage manager row is
        // disabled and the capacity views keep their previous content.
        String storageInfoJson = deviceConfig.queryAttr(1073741837, "1");
        if (!TextUtils.isEmpty(storageInfoJson)) {
            try {
                storageManagerView.setEnabled(true);
                JSONObject infoOb = new JSONObject(storageInfoJson);
                double tfCardAvlCap = infoOb.optDouble("tfCardAvlCap");
                double tfCardTotalCap = infoOb.optDouble("tfCardTotalCap");
                StringBuilder capacityInfo = new StringBuilder();
                capacityInfo.append(getString(R.string.card_active));
                // A zero total shows "-/-" and an empty bar, which also keeps the division below
                // from running with a zero divisor.
                if (tfCardTotalCap == 0) {
                    capacityInfo.append('-');
                    capacityInfo.append('/');
                    capacityInfo.append('-');
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capacityProgressbar.setProgress(0, true);
                    } else {
                        capacityProgressbar.setProgress(0);
                    }
                } else {
                    // The text reads available/total, and each figure goes through g2Bytes and
                    // then Formatter.
                    capacityInfo.append(Formatter.formatFileSize(this, g2Bytes(tfCardAvlCap)));
                    capacityInfo.append('/');
                    capacityInfo.append(Formatter.formatFileSize(this, g2Bytes(tfCardTotalCap)));
                    // used capacity in percent; 80 and above is shown as nearly full
                    int temp = 100 - (int)(tfCardAvlCap / tfCardTotalCap * 100);
                    // Truncating the free share means the used figure rounds up. Example: 7.5 free
                    // of 32 gives 23.4375, truncated to 23, so 77 used and the normal drawable. 6
                    // free of 32 gives 18, so 82 used and the large drawable.
                    if (temp >= 80){
                        capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.storage_progress_large));
                    }else {
                        capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.send_progress_bg));
                    }
                    // The animated setProgress overload exists only from API 24 (N). Older devices
                    // set the value directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capacityProgressbar.setProgress(temp, true);
                    } else {
                        capacityProgressbar.setProgress(temp);
                    }
                }
                capacityTextView.setText(capacityInfo.toString());
            } catch (Exception e) {
            }
        } else {
            storageManagerView.setEnabled(false);
        }

        // Only the exact string "1" checks the switch. Empty, missing or other values leave it
        // off.
        String loop = deviceConfig.queryAttr(1073741837, "loop");
        loopRecordSwitch.setCheckedStatus(TextUtils.equals(loop,"1"));

        String deleteRuleJson = deviceConfig.queryAttr(1073741837, "deleteRule");
        if (!TextUtils.isEmpty(deleteRuleJson)) {
            try {
                JSONObject object = new JSONObject(deleteRuleJson);
                int current = object.optInt("current");
                // A current of 0 shows the no_restrictions text, matching how the dialog labels 0.
                // Any other value shows as the bare number.
                if (current==0) {
                    autoDeleteValueTextView.setText(R.string.no_restrictions);
                }else {
                    autoDeleteValueTextView.setText(current+"");
                }
            } catch (JSONException e) {
            }
        }
    }




    /**
     * Multiplies by one million and truncates to a long for Formatter. For example, 32.0 becomes
     * 32,000,000 and 7.5 becomes 7,500,000.
     */
    private long g2Bytes(double g) {
        return (long) (g * 1000000);
    }
}
