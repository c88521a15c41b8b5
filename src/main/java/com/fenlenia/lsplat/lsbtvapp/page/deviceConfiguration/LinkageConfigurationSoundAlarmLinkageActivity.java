/*
 * Shows and edits a device's audio-alarm settings. showContent reads one JSON attribute through
 * deviceConfig.querySubAttr and fills in the switch, language, sound type and delay rows. Each
 * user action writes a small JSON object back through deviceConfig.setting under the same numeric
 * attribute key. The enable switch and the test-listen button send fixed fields. The language and
 * delay rows open one shared ListOptionsDialogFragment, and onOption turns the chosen index into a
 * setting. Sound type and beep recording are edited on separate pages started from here.
 * showContent and most click handlers do nothing while deviceConfig is null.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageConfigurationSoundAlarmLinkageActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {


    private MySwitchView soundAlarmSwitch;
    private TextView soundTypeTextView;
    private TextView broadcastLanguageTextView;
    private TextView delayTimeTextView;
    private TextView recordABeepTextView;
    private TextView soundTypeStateTextView;
    private TextView broadcastLanguageStateTextView;
    private TextView delayTimeStateTextView;
    /**
     * One dialog instance is reused for both the language list and the delay list. The request
     * code set before each show tells onOption which list was answered.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, LinkageConfigurationSoundAlarmLinkageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status colours are set before super.onCreate, the same order used by the other
        // configuration pages in this package.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_configuration_sound_alarm_linkage);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_alarm_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        // initView runs before initViewModel, so every view field that showContent writes is
        // already bound when the view model is set up.
        initViewModel();
    }

    private void initView() {
        soundAlarmSwitch = findViewById(R.id.sound_alarm_switch);
        soundTypeTextView = findViewById(R.id.sound_type);
        broadcastLanguageTextView = findViewById(R.id.broadcast_language);
        delayTimeTextView = findViewById(R.id.delay_time);
        recordABeepTextView = findViewById(R.id.record_a_beep);
        soundTypeStateTextView = findViewById(R.id.sound_type_state);
        broadcastLanguageStateTextView = findViewById(R.id.broadcast_language_state);
        delayTimeStateTextView = findViewById(R.id.delay_time_state);
        recordABeepTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundAlarmLinkageRecordBeepActivity.start(LinkageConfigurationSoundAlarmLinkageActivity.this);
            }
        });
        soundAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) return;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("enable", isChecked);
                    showLoading();
                    isWaitSettingBack = true;
                    // The payload carries only the new switch state, for example {"enable":true},
                    // and it goes under the same attribute key that showContent reads.
                    deviceConfig.setting(-2147483543, jsonObject.toString());
                } catch (Exception exception) {
                }
            }
        });
        soundTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundAlarmLinkageSoundTypeActivity.start(LinkageConfigurationSoundAlarmLinkageActivity.this);
            }
        });

        broadcastLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // This order (Chinese, then English) must match the language index that
                // showContent decodes, because onOption sends the picked position directly.
                // Picking English sends {"language":1}.
                String[] optionsArr = new String[]{getString(R.string.language_cn), getString(R.string.language_en)};
                // The preselected entry is whatever text the language state row shows right now.
                optionsDialogFragment.setOptionsList(Arrays.asList(optionsArr), broadcastLanguageStateTextView.getText().toString());
                // The clicked view's id becomes the request code, which onOption compares against
                // the two row ids.
                optionsDialogFragment.setRequestCode(v.getId());
                optionsDialogFragment.show(getSupportFragmentManager(), "language");
            }
        });
        delayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                try {
                    // The attribute is read again at click time. "current" is an index into
                    // "array", not a value. With array [0,5,10] and current 2, the options are
                    // "0S", "5S", "10S" and "10S" is preselected.
                    String jsonStr = deviceConfig.querySubAttr(-2147483543, "all");
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    jsonObject = jsonObject.optJSONObject("delay");
                    int current = jsonObject.optInt("current");
                    JSONArray jsonArray = jsonObject.optJSONArray("array");
                    List<String> optionList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        optionList.add(jsonArray.optInt(i) + "S");
                    }
                    optionsDialogFragment.setOptionsList(optionList, optionList.get(current));
                    optionsDialogFragment.setRequestCode(v.getId());
                    optionsDialogFragment.show(getSupportFragmentManager(), "delay_time");
                } catch (Exception exception) {
                }

            }
        });
        findViewById(R.id.listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Sends only {"testListen":true}, through the same loading-then-setting
                    // sequence as the switch.
                    jsonObject.put("testListen", true);
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483543, jsonObject.toString());
                } catch (JSONException exception) {
                }
            }
        });
    }

    @Override
    public void onOption(int position, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request code tells the two dialogs apart. The field written is the tapped
            // position, not the label.
            if (requestCode == broadcastLanguageTextView.getId()) {
                jsonObject.put("language", position);
            } else if (requestCode == delayTimeTextView.getId()) {
                jsonObject.put("delay", position);
            }
            showLoading();
            isWaitSettingBack = true;
            // For example, picking the second delay option sends {"delay":1}, the index rather
            // than the number of seconds.
            deviceConfig.setting(-2147483543, jsonObject.toString());
        } catch (Exception exception) {

        }
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        // An empty reply leaves every row as it was.
        String jsonStr = deviceConfig.querySubAttr(-2147483543, "all");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                boolean isOpenSoundAlarm = jsonObject.optBoolean("enable");
                soundAlarmSwitch.setCheckedStatus(isOpenSoundAlarm);
                // A missing "language", "audio_type" or "delay" object ends the update at that
                // point through the catch. Rows filled before it keep their new values, and later
                // rows keep their old ones.
                JSONObject languageJsonObject = jsonObject.optJSONObject("language");
                int language = languageJsonObject.optInt("current");
                String[] languages = new String[]{getString(R.string.language_cn), getString(R.string.language_en)};
                broadcastLanguageStateTextView.setText(languages[language]);
                JSONObject audioTypeJsonObject = jsonObject.optJSONObject("audio_type");
                int audioType = audioTypeJsonObject.optInt("current");
                String[] audioTypeNames = new String[]{getString(R.string.private_area), getString(R.string.warning_area), getString(R.string.monitoring_area), getString(R.string.welcome_audio), getString(R.string.deep_water_warning), getString(R.string.dangerous_zone), getString(R.string.valuable_objects), getString(R.string.high_and_low_warning), getString(R.string.customize)};
                // sound types above 10 are numbered from 100
                int[] soundNames = new int[]{R.string.beep_sound, R.string.barking, R.string.police_car_whistle};
                // Values from 0 to 10 index audioTypeNames, so 5 shows the dangerous-zone label.
                // Larger values index soundNames after subtracting 100, so 101 shows barking.
                // Anything from 11 to 100 is clamped to index 0, the beep sound.
                if (audioType > 10) {
                    soundTypeStateTextView.setText(soundNames[Math.max(0, audioType - 100)]);
                } else {
                    soundTypeStateTextView.setText(audioTypeNames[audioType]);
                }
                // Type 8 is the customize entry. It shows the record-a-beep row and hides the
                // whole row that holds the broadcast language.
                if (audioType == 8) {
                    recordABeepTextView.setVisibility(View.VISIBLE);
                    ((View) broadcastLanguageStateTextView.getParent()).setVisibility(View.GONE);
                } else {
                    recordABeepTextView.setVisibility(View.GONE);
                    ((View) broadcastLanguageStateTextView.getParent()).setVisibility(View.VISIBLE);
                }
                JSONObject delayJsonObject = jsonObject.optJSONObject("delay");
                int current = delayJsonObject.optInt("current");
                JSONArray jsonArray = delayJsonObject.optJSONArray("array");
                List<String> optionList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    optionList.add(jsonArray.optInt(i) + "S");
                }
                // As in the delay dialog, "current" picks the label by position in "array".
                delayTimeStateTextView.setText(optionList.get(current));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // The endpoint path handed to the base class for this page's configuration.
        return "/api/video/audio-alarm";
    }
}
