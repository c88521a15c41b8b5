/*
 * Shows and edits two exposure attributes on a screen with a player view: an aperture mode and an
 * exposure time. Each attribute is read with deviceConfig.querySubAttr as a JSON string holding a
 * "current" value and an "array" of choices. showContent puts each current value into its state
 * label. Tapping a row opens a list dialog, and the chosen row is written back with
 * deviceConfig.setting before the labels are refreshed. The title-bar save button raises
 * isWaitSettingBack and sends its own code with an empty value, and every handler returns early
 * while deviceConfig is null.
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
import com.fenlenia.lsplat.player.HsMediaPlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSettingExposureActivity extends BaseDeviceConfigActivity {

    private TextView apertureTypeTextView;
    private TextView exposureTimeTextView;
    private TextView apertureTypeStateTextView;
    private TextView exposureTimeStateTextView;

    /**
     * Each dialog is created on its first tap and reused afterwards, so its listener is attached
     * only once.
     */
    private ListOptionsDialogFragment typeOptionsDialogFragment;
    private ListOptionsDialogFragment timeOptionsDialogFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ImageSettingExposureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_exposure);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.exposure);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //on save settings
                if (deviceConfig == null) return;
                showLoading();
                // The flag is raised before the request is sent, so it is already true when
                // anything triggered by setting() runs.
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483621, "");
            }
        });
        // Views are bound before initViewModel, so any later showContent call finds its text views
        // assigned.
        initView();
        initViewModel();
    }

    private void initView() {
        // hsMediaPlayerView is inherited from the base class and is filled here from the layout.
        hsMediaPlayerView = findViewById(R.id.playView);
        apertureTypeTextView = findViewById(R.id.aperture_type);
        exposureTimeTextView = findViewById(R.id.exposure_time);
        apertureTypeStateTextView = findViewById(R.id.aperture_type_state);
        exposureTimeStateTextView = findViewById(R.id.exposure_time_state);

        apertureTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                if (typeOptionsDialogFragment == null) {
                    typeOptionsDialogFragment = new ListOptionsDialogFragment();
                    typeOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int choiceResId) {
                            //position set current
                            deviceConfig.setting(-2147483610, String.valueOf(position));
                            // Re-reads the attribute so the state label shows the value just
                            // written.
                            showContent();
                        }
                    });
                }

                // The labels are fixed here; the device's "array" is used only to count the
                // choices, not to name them.
                String[] typeOptions = new String[2];
                typeOptions[0] = getString(R.string.fixed_aperture);
                typeOptions[1] = getString(R.string.auto_aperture);

                //query current
                String typeConfigValue = deviceConfig.querySubAttr(-2147483610, "");
                if (!TextUtils.isEmpty(typeConfigValue)) {
                    try {
                        JSONObject typeConfigValueJson = new JSONObject(typeConfigValue);
                        // optInt gives 0 when "current" is missing, which preselects the
                        // fixed-aperture label.
                        int typeCurrent = typeConfigValueJson.optInt("current");

                        JSONArray typeConfigValueArray = typeConfigValueJson.optJSONArray("array");
                        List<Integer> typeConfigNumbers = new ArrayList<>();
                        for (int i = 0; i < typeConfigValueArray.length(); i++) {
                            typeConfigNumbers.add(typeConfigValueArray.optInt(i));
                        }
                        // With one choice or none the dialog is not shown at all; for example,
                        // "array":[0] returns here.
                        if (typeConfigNumbers.size() <= 1) return;
                        typeOptionsDialogFragment.setOptionsList(Arrays.asList(typeOptions), typeOptions[typeCurrent]);
                    } catch (JSONException ignored) {

                    }
                }

                // When the value is empty or fails to parse, the dialog still opens, holding
                // whatever list it was given before, if any.
                typeOptionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
            }
        });

        exposureTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                if (timeOptionsDialogFragment == null) {
                    timeOptionsDialogFragment = new ListOptionsDialogFragment();
                    timeOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int choiceResId) {
                            //position set current
                            deviceConfig.setting(-2147483609, String.valueOf(position));
                            showContent();
                        }
                    });
                }



                //query current
                String timeConfigValue = deviceConfig.querySubAttr(-2147483609, "");
                if (!TextUtils.isEmpty(timeConfigValue)) {
                    try {
                        JSONObject timeConfigValueJson = new JSONObject(timeConfigValue);
                        // "current" is kept as a string so it can preselect the matching entry in
                        // the option list, and it is "" when missing.
                        String timeCurrent = timeConfigValueJson.optString("current");

                        JSONArray typeConfigValueArray = timeConfigValueJson.optJSONArray("array");
                        List<String> typeConfigNumbers = new ArrayList<>();
                        for (int i = 0; i < typeConfigValueArray.length(); i++) {
                            // Exposure times are listed exactly as the device reports them.
                            typeConfigNumbers.add(typeConfigValueArray.optString(i));
                        }
                        if (typeConfigNumbers.size() <= 1) return;
                        timeOptionsDialogFragment.setOptionsList(typeConfigNumbers, timeCurrent);
                    } catch (JSONException ignored) {

                    }
                }

                timeOptionsDialogFragment.show(getSupportFragmentManager(), "time_set_expo");
            }
        });
    }

    @Override
    public void showContent() {
        // Each attribute is parsed on its own, so bad JSON in one still lets the other label
        // update.
        if (deviceConfig==null) return;
        String typeConfigValue = deviceConfig.querySubAttr(-2147483610, "");
        if(!TextUtils.isEmpty(typeConfigValue)){
            try {
                JSONObject typeConfigValueJson = new JSONObject(typeConfigValue);
                int typeCurrent = typeConfigValueJson.optInt("current");
                // Any current value other than 0 shows the auto-aperture label.
                apertureTypeStateTextView.setText(typeCurrent == 0 ? R.string.fixed_aperture : R.string.auto_aperture);
            } catch (JSONException ignored) {

            }
        }
        String timeConfigValue = deviceConfig.querySubAttr(-2147483609, "");
        if(!TextUtils.isEmpty(timeConfigValue)){
            try {
                JSONObject timeConfigValueJson = new JSONObject(timeConfigValue);
                String timeCurrent = timeConfigValueJson.optString("current");
                // The raw "current" string is shown without any formatting.
                exposureTimeStateTextView.setText(timeCurrent);
            } catch (JSONException ignored) {

            }
        }
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public String deviceConfigUrl() {
        // Same path as the image adjustment screen, so both screens work on one parameter set.
        return "/api/image/image-param";
    }
}
