/*
 * Lets the user view and change a device's audio configuration: an on/off switch, an encoding
 * choice, input and output modes, and an input and an output level. Each control writes its change
 * into the shared deviceConfig object through setting(), passing a numeric command and a string
 * value, and then calls showContent(). showContent() re-reads every value with querySubAttr() and
 * reapplies each row's enabled state from isSubMenuEnable(). List choices go through one
 * ListOptionsDialogFragment whose request code is set just before it is shown, so onOption() knows
 * which command to write. The title's save action then issues a separate setting call with an
 * empty value.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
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

public class DeviceAudioSettingActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    private View audioStatusView;
    private MySwitchView audioStatusSwitchView;
    private View audioEncodeView;
    private TextView audioEncodeValueTextView;
    private View audioInputView;
    private TextView audioInputValueTextView;
    private SeekBar audioInputNumSeekBar;
    private TextView audioInputNumValueTextView;
    private View audioOutputView;
    private TextView audioOutputValueTextView;
    private SeekBar audioOutPutNumSeekBar;
    private TextView audioOutputNumValueTextView;

    /**
     * One dialog instance is reused for encoding, input and output; its current request code
     * decides which command onOption() writes.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * Opens this screen with no intent extras, so nothing about the device travels in the intent.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, DeviceAudioSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status colours are set before super.onCreate(), and the layout is inflated before
        // initView() looks up its views.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_audio_setting);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.audio_setting);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping save does nothing until a configuration has been loaded; otherwise the
                // loading indicator is shown and the wait flag raised before the request goes out.
                if (deviceConfig == null)return;
                showLoading();
                isWaitSettingBack = true;
                // submit the audio settings to the device
                deviceConfig.setting(1073741829,"");
            }
        });
        // The dialog must exist before initView() wires listeners that use it. initView() runs
        // before initViewModel() so every view field is assigned before model setup.
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    private void initView(){
        audioStatusView = findViewById(R.id.audio_status);
        audioStatusSwitchView = findViewById(R.id.audio_status_value);
        audioEncodeView = findViewById(R.id.audio_encode);
        audioEncodeValueTextView = findViewById(R.id.audio_encode_value);
        audioInputView = findViewById(R.id.audio_input_fun);
        audioInputValueTextView = findViewById(R.id.audio_input_fun_value);
        audioInputNumSeekBar = findViewById(R.id.input_num);
        audioInputNumValueTextView = findViewById(R.id.input_num_value);
        audioOutputView = findViewById(R.id.audio_output_fun);
        audioOutputValueTextView = findViewById(R.id.audio_output_fun_value);
        audioOutPutNumSeekBar = findViewById(R.id.output_num);
        audioOutputNumValueTextView = findViewById(R.id.output_num_value);

        audioStatusSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "1" for on and "0" for off, the same string showContent() compares
                // against when it restores the switch.
                if (deviceConfig == null)return;
                deviceConfig.setting(-2147483628,isChecked ? "1":"0");
                showContent();
            }
        });

        audioEncodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)return;
                // The row does nothing when the device reports this sub-menu as unavailable or
                // when it has no attribute string for it.
                if (!isCanSetting(deviceConfig.isSubMenuEnable(-2147483627)))return;
                // The request code is set before the dialog opens so onOption() sends the chosen
                // index under this same command.
                optionsDialogFragment.setRequestCode(-2147483627);
                String attr = deviceConfig.querySubAttr(-2147483627,"");
                if (TextUtils.isEmpty(attr))return;
                try{
                    // The attribute is JSON holding the selected label in "current" and all labels
                    // in "array"; for example {"current":"B","array":["A","B"]} lists A and B with
                    // B preselected. Malformed JSON is caught below, and the dialog then stays
                    // closed.
                    JSONObject jsonObject = new JSONObject(attr);
                    String currentAudioEncode = jsonObject.optString("current");
                    JSONArray arrayAudioEncode = jsonObject.optJSONArray("array");

                    if (arrayAudioEncode == null)return;
                    List<String> optionList = new ArrayList<>();
                    for (int i = 0; i < arrayAudioEncode.length(); i++){
                        optionList.add(arrayAudioEncode.optString(i));
                    }
                    optionsDialogFragment.setOptionsList(optionList,currentAudioEncode);
                    optionsDialogFragment.show(getSupportFragmentManager(),"audio_code");
                }catch (JSONException ignore){}
            }
        });

        audioInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)return;
                if (!isCanSetting(deviceConfig.isSubMenuEnable(-2147483626)))return;
                optionsDialogFragment.setRequestCode(-2147483626);
                String attr = deviceConfig.querySubAttr(-2147483626,"");
                if (TextUtils.isEmpty(attr))return;
                try{
                    JSONObject jsonObject = new JSONObject(attr);
                    // Here "current" is a number used directly as an index into the two localized
                    // mode labels, so it is expected to be 0 or 1.
                    int currentIndex = jsonObject.optInt("current");
                    String[] inputArray = new String[]{getString(R.string.audio_input_1mode),getString(R.string.audio_input_2mode)};

                    optionsDialogFragment.setOptionsList(Arrays.asList(inputArray),inputArray[currentIndex]);

                    JSONArray arrayAudioOutput = jsonObject.optJSONArray("array");
                    if (arrayAudioOutput == null)return;
                    // "array" holds label indices. With two entries both labels are offered;
                    // otherwise each entry picks one label, so [1] offers only the second mode.
                    if (arrayAudioOutput.length() == 2) {
                        optionsDialogFragment.setOptionsList(Arrays.asList(inputArray),inputArray[currentIndex]);
                    }else{
                        String[] tmpArray = new String[arrayAudioOutput.length()];
                        for (int i =0 ; i < arrayAudioOutput.length();i++){
                            tmpArray[i] = inputArray[arrayAudioOutput.optInt(i)];
                        }
                        optionsDialogFragment.setOptionsList(Arrays.asList(tmpArray),inputArray[currentIndex]);
                    }

                    optionsDialogFragment.show(getSupportFragmentManager(),"audio_input");
                }catch (JSONException ignore){}
            }
        });

        audioOutputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)return;
                if (!isCanSetting(deviceConfig.isSubMenuEnable(-2147483624)))return;
                optionsDialogFragment.setRequestCode(-2147483624);
                String attr = deviceConfig.querySubAttr(-2147483624,"");
                if (TextUtils.isEmpty(attr))return;
                try{
                    String[] outputArray = new String[]{getString(R.string.audio_output_1mode),getString(R.string.audio_output_2mode)};
                    JSONObject jsonObject = new JSONObject(attr);
                    // Same scheme as the input row: "current" indexes the two output labels and
                    // "array" lists which of them to offer, so [0] offers only the first.
                    int currentIndex = jsonObject.optInt("current");
                    JSONArray arrayAudioOutput = jsonObject.optJSONArray("array");
                    if (arrayAudioOutput == null)return;
                    if (arrayAudioOutput.length() == 2) {
                        optionsDialogFragment.setOptionsList(Arrays.asList(outputArray),outputArray[currentIndex]);
                    }else{
                        String[] tmpArray = new String[arrayAudioOutput.length()];
                        for (int i =0 ; i < arrayAudioOutput.length();i++){
                            tmpArray[i] = outputArray[arrayAudioOutput.optInt(i)];
                        }
                        optionsDialogFragment.setOptionsList(Arrays.asList(tmpArray),outputArray[currentIndex]);
                    }

                    optionsDialogFragment.show(getSupportFragmentManager(),"audio_output");
                }catch (JSONException ignore){}
            }
        });

        // The input and output levels share one listener builder and differ only in the command
        // number passed in.
        setSeekBarListener(audioInputNumSeekBar,-2147483625);
        setSeekBarListener(audioOutPutNumSeekBar,-2147483623);


    }

    @Override
    public void onOption(int which, int requestCode) {
        // The chosen index is written as a decimal string under the command stored as the dialog's
        // request code before it opened, and the screen is then redrawn from the updated config.
        deviceConfig.setting(requestCode,String.valueOf(which));
        showContent();
    }

    private void setSeekBarListener(SeekBar seekBar,int cmd){
        // The command is kept as the bar's tag and read back on every change, so one listener body
        // serves both bars.
        seekBar.setTag(cmd);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are written back. The setProgress() calls in showContent() also
                // fire this callback with fromUser false, so without this check refreshing the
                // screen would echo values into the config.
                if (fromUser && deviceConfig != null){
                    deviceConfig.setting((Integer)seekBar.getTag(),String.valueOf(progress));
                    showContent();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void showContent() {
        // Does nothing before a configuration is loaded. Each level bar, its enclosing row (the
        // bar's grandparent) and its value text use the same sub-menu flag as the matching input
        // or output mode row, so a level follows that mode's availability.
        if (deviceConfig == null)return;
        audioStatusView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483628)));
        audioStatusSwitchView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483628)));
        audioInputView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
        ((View)audioInputNumSeekBar.getParent().getParent()).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
        audioInputNumSeekBar.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
        audioInputNumValueTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483626)));
        audioOutputView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
        ((View)audioOutPutNumSeekBar.getParent().getParent()).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
        audioOutPutNumSeekBar.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));
        audioOutputNumValueTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483624)));

        String attr = deviceConfig.querySubAttr(-2147483628,"");
        // The switch reflects the stored value only while its row is enabled; a disabled row shows
        // the switch off whatever the attribute says.
        if (audioStatusView.isEnabled()) {
            audioStatusSwitchView.setCheckedStatus(TextUtils.equals(attr, "1"));
        }else{
            audioStatusSwitchView.setCheckedStatus(false);
        }

        showArrayValue(-2147483627,audioEncodeValueTextView);

        showArrayValue(new String[]{getString(R.string.audio_input_1mode),getString(R.string.audio_input_2mode)}
                ,-2147483626,audioInputValueTextView);

        attr = deviceConfig.querySubAttr(-2147483625,"");
        // min, max, current
        int[] intValue = new int[3];
        // Text and bar are updated only when getValue() returns true; otherwise they keep whatever
        // they showed before.
        if (getValue(attr,intValue)){
            audioInputNumValueTextView.setText(String.valueOf(intValue[2]));
            // SeekBar.setMin() exists only from API 26, so on older systems the bar's minimum
            // stays 0. The animated setProgress(int, boolean) needs API 24.
            if (Build.VERSION.SDK_INT>=26){
                audioInputNumSeekBar.setMin(intValue[0]);
            }
            audioInputNumSeekBar.setMax(intValue[1]);
            if (Build.VERSION.SDK_INT >=24) {
                audioInputNumSeekBar.setProgress(intValue[2], true);
            }else{
                audioInputNumSeekBar.setProgress(intValue[2]);
            }
        }

        showArrayValue(new String[]{getString(R.string.audio_output_1mode),getString(R.string.audio_output_2mode)}
                ,-2147483624,audioOutputValueTextView);

        attr = deviceConfig.querySubAttr(-2147483623,"");
        // Reuses the intValue array filled for the input level; if getValue() returns false the
        // output text and bar are left unchanged.
        if (getValue(attr,intValue)){
            audioOutputNumValueTextView.setText(String.valueOf(intValue[2]));
            if (Build.VERSION.SDK_INT>=26){
                audioOutPutNumSeekBar.setMin(intValue[0]);
            }
            audioOutPutNumSeekBar.setMax(intValue[1]);
            if (Build.VERSION.SDK_INT >=24) {
                audioOutPutNumSeekBar.setProgress(intValue[2], true);
            }else{
                audioOutPutNumSeekBar.setProgress(intValue[2]);
            }
        }

    }

    @Override
    public String deviceConfigUrl() {
        // Configuration path reported to the base class for the audio screen.
        return "/api/video/audio";
    }
}
