/*
 * Edits two storage attributes, pre-record time and video delay. Each is read through
 * deviceConfig.querySubAttr under its own numeric key as a JSON object with a "current" value and
 * an "array" of choices. Tapping a row builds the option list from "array", preselects "current",
 * and shows the shared dialog with that attribute key as the request code. onOption then writes
 * the chosen index to the same key. showContent fills the two state rows from the same data and
 * turns the special pre-record values "-1" and "0S" into readable labels.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageAdvancedConfigurationActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    private TextView preRecordedTimeTextView;
    private TextView videoDelayTextView;
    private TextView preRecordedTimeStateTextView;
    private TextView videoDelayStateTextView;
    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, LocalStorageAdvancedConfigurationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_storage_advanced_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.advanced_configuration);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    private void initView() {
        preRecordedTimeTextView = findViewById(R.id.pre_recorded_time);
        videoDelayTextView = findViewById(R.id.video_delay);
        preRecordedTimeStateTextView = findViewById(R.id.pre_recorded_time_state);
        videoDelayStateTextView = findViewById(R.id.video_delay_state);
        preRecordedTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // The same key serves as the query key here, the dialog request code, and the key
                // that onOption writes.
                String configValue = deviceConfig.querySubAttr(-2147483546, "");
                if (!TextUtils.isEmpty(configValue)) {
                    try {
                        JSONObject jsonObject = new JSONObject(configValue);
                        String current = jsonObject.optString("current");
                        JSONArray jsonArray = jsonObject.optJSONArray("array");
                        // With no "array" in the reply, no dialog is shown.
                        if (jsonArray != null) {
                            List<String> optionsList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String valueStr = jsonArray.optString(i);
                                if (TextUtils.equals(valueStr, "-1")) {
                                    optionsList.add(getString(R.string.auto_aperture));
                                } else if (TextUtils.equals(valueStr, "0S")) {
                                    optionsList.add(getString(R.string.none_pre_record));
                                } else {
                                    optionsList.add(valueStr);
                                }
                            }
                            // "-1" and "0S" are mapped to the same labels so the preselection
                            // matches the list text.
                            if (TextUtils.equals(current, "-1")) {
                                current = getString(R.string.auto_aperture);
                            }
                            current = TextUtils.equals(current, "0S") ? getString(R.string.none_pre_record) : current;
                            // Using the attribute key as the request code lets onOption pass it
                            // straight to deviceConfig.setting without a lookup.
                            optionsDialogFragment.setRequestCode(-2147483546);
                            optionsDialogFragment.setOptionsList(optionsList, current);
                            optionsDialogFragment.show(getSupportFragmentManager(), "pre_record_t");
                        }
                    } catch (JSONException exception) {
                    }
                }
            }
        });
        videoDelayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                String content = deviceConfig.querySubAttr(-2147483545, "");
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String current = jsonObject.optString("current");
                        JSONArray jsonArray = jsonObject.optJSONArray("array");
                        if (jsonArray != null) {
                            List<String> optionsList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Video delay choices are shown exactly as the device sends them,
                                // with no label mapping.
                                optionsList.add(jsonArray.optString(i));
                            }
                            optionsDialogFragment.setRequestCode(-2147483545);
                            optionsDialogFragment.setOptionsList(optionsList, current);
                            optionsDialogFragment.show(getSupportFragmentManager(), "delayed_t");
                        }
                    } catch (JSONException exception) {

                    }
                }
            }
        });
    }


    @Override
    public void onOption(int position, int requestCode) {
        showLoading();
        isWaitSettingBack = true;
        // The chosen index is sent as a plain string, so picking the third option sends "2" to
        // whichever attribute opened the dialog.
        deviceConfig.setting(requestCode, String.valueOf(position));
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        String jsonContent = deviceConfig.querySubAttr(-2147483546, "");
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonContent);
                String current = jsonObject.optString("current");
                // The labels match the ones used in the dialog, so the state row and the
                // preselected option show the same text.
                if (TextUtils.equals(current, "-1")) {
                    preRecordedTimeStateTextView.setText(R.string.auto_aperture);
                } else {
                    current = TextUtils.equals(current, "0S") ? getString(R.string.none_pre_record) : current;
                    preRecordedTimeStateTextView.setText(current);
                }
            } catch (JSONException exception) {
            }
        }
        // The video delay read is independent, so a failed pre-record parse does not stop this row
        // from updating.
        jsonContent = deviceConfig.querySubAttr(-2147483545, "");
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonContent);
                String current = jsonObject.optString("current");
                videoDelayStateTextView.setText(current);
            } catch (JSONException exception) {
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // The endpoint path handed to the base class for the storage properties.
        return "/api/storage/storage-property";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
