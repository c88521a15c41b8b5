/*
 * Shows and edits a device's regular-recording settings: a recording switch, two list choices
 * picked from dialogs, and a row that opens a detection-period screen. Each control is tied to one
 * fixed numeric ID, and that same ID is used to read its value with querySubAttr, to check whether
 * it is available with isSubMenuEnable, and to write it with setting. Most writes first call
 * showLoading and set isWaitSettingBack. showContent redraws every control from deviceConfig and
 * reads the view fields that initView assigns, so initView has to run before any redraw.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalStorageVideoPlanActivity extends BaseDeviceConfigActivity {
    /**
     * Opens this screen from any Context; no extras are put on the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LocalStorageVideoPlanActivity.class);
        context.startActivity(intent);
    }

    public int layoutId() {
        return R.layout.activity_local_storage_video_plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // The layout comes from layoutId, so changing the layout resource only needs that one
        // method.
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_plan);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    /**
     * View references are set once in initView; showContent reads and updates them on every
     * redraw.
     */
    private MySwitchView enableRecordingStateSwitch;
    private TextView encodingTypeTextView;
    private TextView videoTypeTextView;
    private TextView detectionPeriodTextView;
    private TextView encodingTypeStateTextView;
    private TextView videoTypeStateTextView;
    private TextView detectionPeriodStateTextView;

    private void initView() {
        enableRecordingStateSwitch = findViewById(R.id.enable_recording_state);
        encodingTypeTextView = findViewById(R.id.encoding_type);
        videoTypeTextView = findViewById(R.id.video_type);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        encodingTypeStateTextView = findViewById(R.id.encoding_type_state);
        videoTypeStateTextView = findViewById(R.id.video_type_state);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);
        enableRecordingStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle is dropped while deviceConfig is null; otherwise it sends "1" for
                // checked or "0" for unchecked.
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483550, isChecked ? "1" : "0");
                }
            }
        });
        detectionPeriodTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same ID that showContent uses to enable or disable this row.
                AlarmInputDetectionPeriodCustomTimeActivity
                        .start(LocalStorageVideoPlanActivity.this, -2147483547);
            }
        });
        encodingTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // Each dialog is built once, on the first click, and reused after that. Its
                // listener sends the chosen position as a string index, so picking the third
                // option sends "2".
                if (streamOptionsDialogFragment == null) {
                    streamOptionsDialogFragment = new ListOptionsDialogFragment();
                    streamOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int id) {
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483549, String.valueOf(position));
                        }
                    });
                }
                // The reply is read as JSON with an "array" of option labels and a "current"
                // value. For example, {"array":["A","B"],"current":"B"} yields two options with
                // "B" passed as the current one. If the text is not JSON, or it has no array,
                // optJSONArray returns null, length throws, and the catch leaves the dialog
                // unshown.
                String info = deviceConfig.querySubAttr(-2147483549, "");
                try {
                    JSONObject json = new JSONObject(info);
                    JSONArray array = json.optJSONArray("array");
                    String[] streamList = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        streamList[i] = array.optString(i);
                    }
                    String current = json.optString("current");
                    streamOptionsDialogFragment.setOptionsList(Arrays.asList(streamList), current);
                    streamOptionsDialogFragment.show(getSupportFragmentManager(), "stream_ch");
                } catch (Exception e) {
                }
            }
        });
        videoTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                if (videoOptionsDialogFragment == null) {
                    videoOptionsDialogFragment = new ListOptionsDialogFragment();
                    videoOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int id) {
                            // The encoding dialog always shows loading. Here, loading and the wait
                            // flag are set only when isShouldRefresh accepts the item's
                            // availability. The value is sent either way, and showContent then
                            // redraws at once.
                            if (isShouldRefresh(deviceConfig
                                    .isSubMenuEnable(-2147483548))) {
                                showLoading();
                                isWaitSettingBack = true;
                            }
                            deviceConfig.setting(-2147483548, String.valueOf(position));
                            showContent();
                        }
                    });
                }
                String info = deviceConfig.querySubAttr(-2147483548, "");
                try {
                    JSONObject json = new JSONObject(info);
                    JSONArray array = json.optJSONArray("array");
                    String[] streamList = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        streamList[i] = array.optString(i);
                    }
                    String current = json.optString("current");
                    videoOptionsDialogFragment.setOptionsList(Arrays.asList(streamList), current);
                    videoOptionsDialogFragment.show(getSupportFragmentManager(), "choose_video_type");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Both dialogs stay null until their row is first clicked.
     */
    private ListOptionsDialogFragment videoOptionsDialogFragment, streamOptionsDialogFragment;

    @Override
    public void showContent() {
        // Redraws nothing until deviceConfig has been set.
        if (deviceConfig == null) return;
        enableRecordingStateSwitch.setEnabled(isCanShow(deviceConfig
                .isSubMenuEnable(-2147483550)));
        ((ViewGroup) enableRecordingStateSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig
                .isSubMenuEnable(-2147483550)));
        encodingTypeTextView.setEnabled(isCanShow(deviceConfig
                .isSubMenuEnable(-2147483549)));
        videoTypeTextView.setEnabled(isCanShow(deviceConfig
                .isSubMenuEnable(-2147483548)));
        detectionPeriodTextView.setEnabled(isCanShow(deviceConfig
                .isSubMenuEnable(-2147483547)));

        String currentValue = deviceConfig
                .querySubAttr(-2147483550, "");
        // Only the exact value "1" checks the switch. The empty default and any other value leave
        // it unchecked.
        enableRecordingStateSwitch.setCheckedStatus(TextUtils.equals(currentValue, "1"));

        // The two list rows show their values through showArrayValue, using the same IDs that
        // their dialogs query.
        showArrayValue(-2147483549, encodingTypeStateTextView);
        showArrayValue(-2147483548, videoTypeStateTextView);
        // The period label is always cleared. Its value is edited only on the screen that the row
        // opens.
        detectionPeriodStateTextView.setText("");
    }

    @Override
    public String deviceConfigUrl() {
        // The relative API path for this screen's configuration, kept as a fixed string.
        return "/api/storage/regular-record-property";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        // Always returns false, whatever the state of deviceConfig.
        return false;
    }


}
