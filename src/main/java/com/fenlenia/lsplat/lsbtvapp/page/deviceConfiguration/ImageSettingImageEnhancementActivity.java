/*
 * Shows and edits a device's image enhancement settings. These are three level settings chosen
 * from a Close/Low/Medium/High list, plus a distortion value controlled by a switch, a text field
 * and a seek bar. Each control sends its change through deviceConfig.setting with a setting code
 * and then calls showContent, which re-reads deviceConfig and redraws every control. The Save
 * title button sends its own code with an empty value. Handlers return early while deviceConfig is
 * null; onOption does not check, since the dialog opens only after showOptions has found
 * deviceConfig set.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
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

/**
 * Implements OptionsListener so the shared list dialog can report the picked row back through
 * onOption.
 */
public class ImageSettingImageEnhancementActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener{
    private TextView wideDynamicTextView;
    private TextView digitalNoiseReductionTextView;
    private TextView toFogTextView;
    private TextView wideDynamicStateTextView;
    private TextView digitalNoiseReductionStateTextView;
    private TextView toFogStateTextView;
    private SeekBar distortionSeekbar;
    private EditText distortion;
    private MySwitchView distortionStateSwitch;
    /**
     * One dialog instance serves all three list settings; its request code tells onOption which
     * setting the picked row belongs to.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    public static void start(Context context){
        context.startActivity(new Intent(context,ImageSettingImageEnhancementActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_image_enhancement);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.image_enhancement);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null){
                    return;
                }
                // The loading view is shown and isWaitSettingBack is raised before the request
                // goes out, so both are already set when the request is sent.
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(Integer.MIN_VALUE + 0x1f,"");
            }
        });
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }
    private void initView(){
        hsMediaPlayerView = findViewById(R.id.playView);
        wideDynamicTextView = findViewById(R.id.wide_dynamic);
        digitalNoiseReductionTextView = findViewById(R.id.digital_noise_reduction);
        toFogTextView = findViewById(R.id.to_fog);
        wideDynamicStateTextView = findViewById(R.id.wide_dynamic_state);
        digitalNoiseReductionStateTextView = findViewById(R.id.digital_noise_reduction_state);
        toFogStateTextView = findViewById(R.id.to_fog_state);
        distortionSeekbar = findViewById(R.id.distortion_seekbar);
        distortion = findViewById(R.id.distortion);
        distortionStateSwitch = findViewById(R.id.distortion_state);
        wideDynamicTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each list row passes its own setting code, which later comes back as the
                // dialog's request code.
                showOptions(Integer.MIN_VALUE+0x37);
            }
        });
        digitalNoiseReductionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(Integer.MIN_VALUE+0x38);
            }
        });
        toFogTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(Integer.MIN_VALUE+0x3a);
            }
        });
        distortionStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) {
                    return;
                }
                // The switch sends "1" or "0", and showContent reads the "enable" sub-attribute
                // against "1" to set the switch back.
                deviceConfig.setting(Integer.MIN_VALUE + 0x39, isChecked? "1":"0");
                showContent();
            }
        });
        // The switch, the text field and the seek bar all write the same distortion setting code.
        setEditTextListener(distortion, Integer.MIN_VALUE+0x39);
        setSeekBarListener(distortionSeekbar, Integer.MIN_VALUE+0x39);
    }
    private void showOptions(int settingCode){
        // The index order matters: device value 0 selects Close and 3 selects High, because the
        // dialog preselects values[current].
        String[] values = new String[]{getString(R.string.close),getString(R.string.low_func),getString(R.string.medium_func),getString(R.string.high_func)};
        if (deviceConfig == null) {
            return;
        }
        // The attribute is parsed as a JSON object with "current" and "array"; e.g.
        // {"current":2,"array":[0,1,2,3]} opens the dialog with Medium preselected.
        String attr = deviceConfig.querySubAttr(settingCode,"");
        if (!TextUtils.isEmpty(attr)) {
            try {
                JSONObject jsonObject = new JSONObject(attr);
                int current = jsonObject.optInt("current");
                JSONArray array = jsonObject.optJSONArray("array");
                List<Integer> integerList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    integerList.add(array.optInt(i));
                }
                // Only the number of choices is used, so a setting that offers one value or none
                // opens no dialog.
                if (integerList.size() <= 1){
                    return;
                }
                // The dialog always lists all four labels, whatever the values in "array" are.
                optionsDialogFragment.setOptionsList(Arrays.asList(values),values[current]);
            } catch (JSONException ignore) {
                return;
            }
        } else {
            return;
        }
        // If the attribute is empty or unparsable, no dialog opens, since one fragment instance
        // serves all three settings and would still hold another setting's list.
        optionsDialogFragment.setRequestCode(settingCode);
        optionsDialogFragment.show(getSupportFragmentManager(),"isvaa");
    }
    @Override
    public void onOption(int position, int requestCode) {
        // The position is the row index, so picking Low sends "1".
        deviceConfig.setting(requestCode, String.valueOf(position));
        showContent();
    }
    private void setEditTextListener(EditText editText, int settingCode){
        // The setting code is stored in the view's tag so that the listeners below can read it
        // back from the view they receive.
        editText.setTag(settingCode);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null){
                        // Pressing Done sends the text in brackets, e.g. "[12]", as losing focus
                        // does.
                        deviceConfig.setting((int)v.getTag(),"[" + ((EditText)v).getText().toString() + "]");
                        showContent();
                    }
                }
                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });
        // The focus-loss listener is registered only above API 27; on older versions only Done
        // sends the value.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig == null) {
                            return;
                        }
                        deviceConfig.setting((int) v.getTag(), "[" + ((EditText) v).getText().toString() + "]");
                        showContent();
                    }
                }
            });
        }
    }
    private void setSeekBarListener(SeekBar seekBar, int settingCode){
        seekBar.setTag(settingCode);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps showContent's own setProgress calls from sending the
                // value back as a new setting.
                if (fromUser && deviceConfig != null) {
                    deviceConfig.setting((int) seekBar.getTag(), "[" + progress + "]");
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
        if (deviceConfig == null) {
            return;
        }
        // This flag greys out the distortion title and, together with the switch state, decides
        // whether the seek bar row is shown.
        boolean distortionEnable = isCanShow(deviceConfig.isSubMenuEnable(Integer.MIN_VALUE + 0x39));
        ViewGroup distortionRoot = (ViewGroup) distortionStateSwitch.getParent();
        distortionRoot.getChildAt(0).setEnabled(distortionEnable);//控制标题的高亮
        toFogTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(Integer.MIN_VALUE + 0x3a)));
        String[] values = new String[]{getString(R.string.close),getString(R.string.low_func),getString(R.string.medium_func),getString(R.string.high_func)};
        showArrayValue(values,Integer.MIN_VALUE + 0x37,wideDynamicStateTextView);
        showArrayValue(values,Integer.MIN_VALUE + 0x38,digitalNoiseReductionStateTextView);
        showArrayValue(values,Integer.MIN_VALUE + 0x3a,toFogStateTextView);
        boolean distortionStateOpen = TextUtils.equals("1",deviceConfig.querySubAttr(Integer.MIN_VALUE + 0x39,"enable"));
        distortionStateSwitch.setCheckedStatus(distortionStateOpen);
        View seekBarRoot = (View) distortionSeekbar.getParent();
        // The row is animated only when its visibility actually changes, so repeated refreshes
        // don't replay the animation.
        if (distortionEnable && distortionStateOpen) {
            if (seekBarRoot.getVisibility() != View.VISIBLE) {
                animationShowView(seekBarRoot);
            }
        } else{
            if (seekBarRoot.getVisibility() != View.GONE){
                animationDismissView(seekBarRoot);
            }
        }
        // getValue fills min, max and current in that order; e.g. {0,100,40} shows "40", sets the
        // range to 0–100 and moves the thumb to 40. When it returns false, the field and the bar
        // keep their old values.
        int[] values1 = new int[3];
        String s = deviceConfig.querySubAttr(Integer.MIN_VALUE + 0x39,"");
        if (getValue(s,values1)){
            distortion.setText(String.valueOf(values1[2]));
            // setMin exists only from API 26; on older versions the bar keeps its default minimum
            // of 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                distortionSeekbar.setMin(values1[0]);
            }
            distortionSeekbar.setMax(values1[1]);
            // Animated progress needs API 24; on older versions the thumb jumps to the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                distortionSeekbar.setProgress(values1[2], true);
            } else {
                distortionSeekbar.setProgress(values1[2]);
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // The video adjustment screen uses the same endpoint.
        return "/api/image/image-param";
    }
}
