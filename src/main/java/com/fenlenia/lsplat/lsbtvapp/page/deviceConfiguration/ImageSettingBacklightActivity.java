/*
 * Edits backlight image settings held in deviceConfig: a mode picked from six fixed labels, a
 * suppression switch, and two levels each mirrored in a text field and a seek bar. Each edit calls
 * deviceConfig.setting and then showContent at once, so the screen is redrawn after every change.
 * Only the title-bar save button shows loading, raises isWaitSettingBack and sends the save
 * command with an empty value. The activity implements OptionsListener itself, and onOption writes
 * the chosen index under the dialog's request code, so one dialog can serve any list command.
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

public class ImageSettingBacklightActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    private TextView bLCTextView, bLCState;
    private EditText strongLightSuppressionValueEditText, unStrongLightSuppressionValueEditText;
    private SeekBar strongLightSuppressionValueSeekBar, unStrongLightSuppressionValueSeekBar;
    private MySwitchView strongLightSuppressionSwitch;
    private View strongLightSuppressionTitleView, unStrongLightSuppressionTitleView;

    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context){
        Intent intent = new Intent(context, ImageSettingBacklightActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_setting_backlight);
        this.getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        // The right title text is turned into the save button; the individual edits below do not
        // show loading.
        getCustomTitleView().setTitleContent(R.string.BLC);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null == deviceConfig){
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483616, "");
            }
        });

        // The dialog is created once here, before initView, and reused; showOptions only changes
        // its list and request code.
        optionsDialogFragment = new ListOptionsDialogFragment();

        initView();
        initViewModel();

    }

    private void initView(){
        // hsMediaPlayerView is a field of the base activity that is bound here.
        hsMediaPlayerView = findViewById(R.id.playView);
        bLCTextView = findViewById(R.id.BLC);
        bLCState = findViewById(R.id.BLC_state);
        strongLightSuppressionSwitch = findViewById(R.id.strong_light_suppression);
        strongLightSuppressionValueEditText = findViewById(R.id.strong_light_suppression_value);
        strongLightSuppressionValueSeekBar = findViewById(R.id.strong_light_suppression_seekbar);
        unStrongLightSuppressionValueEditText = findViewById(R.id.un_strong_light_suppression_value);
        unStrongLightSuppressionValueSeekBar = findViewById(R.id.un_strong_light_suppression_value_seekbar);

        strongLightSuppressionTitleView = findViewById(R.id.strong_light_suppression_title);
        unStrongLightSuppressionTitleView = findViewById(R.id.un_strong_light_suppression_title);

        bLCTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483589);
            }
        });

        strongLightSuppressionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(null == deviceConfig){
                    return;
                }
                // After the switch is written, showContent enables or disables both level controls
                // and their titles from the new value.
                deviceConfig.setting(-2147483588, isChecked ? "1" : "0");
                showContent();
            }
        });

        // Each command code is stored as the view's tag and read back with getTag, so one listener
        // body serves both levels.
        setEditTextListener(strongLightSuppressionValueEditText, -2147483587);
        setSeekBarListener(strongLightSuppressionValueSeekBar, -2147483587);
        setEditTextListener(unStrongLightSuppressionValueEditText, -2147483586);
        setSeekBarListener(unStrongLightSuppressionValueSeekBar, -2147483586);
    }

    private void setEditTextListener(EditText editText, int command){
        editText.setTag(command);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action sends the field's text as typed; returning false lets the
                // editor's default handling still run.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    if(null != deviceConfig){
                        deviceConfig.setting((int)v.getTag(), ((EditText)v).getText().toString());
                        showContent();
                    }
                }
                return false;
            }
        });
        // Losing focus also commits the value, but only from API 28, since the check is greater
        // than O_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        if(null == deviceConfig){
                            return;
                        }
                        deviceConfig.setting((int)v.getTag(), ((EditText)v).getText().toString());
                        showContent();
                    }
                }
            });
        }
    }

    private void setSeekBarListener(SeekBar seekBar, int command){
        seekBar.setTag(command);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send a value; the setProgress calls in showContent report
                // fromUser false, so a redraw does not send the value again.
                if(fromUser){
                    if(null == deviceConfig){
                        return;
                    }
                    deviceConfig.setting((int)seekBar.getTag(), String.valueOf(progress));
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

    private void showOptions(int command) {

        // Labels are fixed and indexed by mode value: 0 is close, 1 left, 2 right, 3 top, 4
        // bottom, 5 center.
        String[] backlight = new String[6];
        backlight[0] =  getString(R.string.close);
        backlight[1] =  getString(R.string.left_func);
        backlight[2] =  getString(R.string.right_func);
        backlight[3] =  getString(R.string.top_func);
        backlight[4] =  getString(R.string.bottom_func);
        backlight[5] =  getString(R.string.center_func);

        if(null == deviceConfig){
            return;
        }
        String subAttr = deviceConfig.querySubAttr(command, "");
        if (!TextUtils.isEmpty(subAttr)) {
            try {
                JSONObject json = new JSONObject(subAttr);
                int current = json.optInt("current");
                // 可选参数列表
                JSONArray array = json.optJSONArray("array");
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    int value = array.optInt(i);
                    list.add(value);
                }
                // The device's allowed values are only counted; a list of one value or none
                // returns without opening the dialog, while two or more show all six labels.
                if (list.size() <= 1) {
                    return;
                }
                // current chooses the preselected label: current 2 preselects right_func.
                optionsDialogFragment.setOptionsList(Arrays.asList(backlight), backlight[current]);
            } catch (JSONException e) {
            }
        }
        optionsDialogFragment.setRequestCode(command);
        optionsDialogFragment.show(getSupportFragmentManager(), "isvaa");
    }

    @Override
    public void onOption(int which, int requestCode) {
        // which is the list position sent as text under requestCode; choosing top_func sends "3".
        deviceConfig.setting(requestCode, String.valueOf(which));
        showContent();
    }

    @Override
    public void showContent(){

        if(null == deviceConfig){
            return;
        }

        // Rows are enabled from isCanShow on each sub-menu state, as on the storage screen.
        bLCTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483589)));
        ((ViewGroup) strongLightSuppressionSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483588)));

        String[] backlight = new String[6];
        backlight[0] =  getString(R.string.close);
        backlight[1] =  getString(R.string.left_func);
        backlight[2] =  getString(R.string.right_func);
        backlight[3] =  getString(R.string.top_func);
        backlight[4] =  getString(R.string.bottom_func);
        backlight[5] =  getString(R.string.center_func);

        showArrayValue(backlight, -2147483589, bLCState);

        // Only the text "1" counts as on, and that one flag enables both titles, both fields and
        // both bars.
        boolean isOpenShow = TextUtils.equals("1", deviceConfig.querySubAttr(-2147483588, "enable"));
        strongLightSuppressionSwitch.setCheckedStatus(isOpenShow);
        strongLightSuppressionTitleView.setEnabled(isOpenShow);
        unStrongLightSuppressionTitleView.setEnabled(isOpenShow);
        strongLightSuppressionValueEditText.setEnabled(isOpenShow);
        strongLightSuppressionValueSeekBar.setEnabled(isOpenShow);
        unStrongLightSuppressionValueEditText.setEnabled(isOpenShow);
        unStrongLightSuppressionValueSeekBar.setEnabled(isOpenShow);

        // temp is used as minimum, maximum and current, in that order, and is reused for the
        // second level.
        int[] temp = new int[3];
        String strongSuppressionSubAttr = deviceConfig.querySubAttr(-2147483587, "");
        if (getValue(strongSuppressionSubAttr, temp)) {
            strongLightSuppressionValueEditText.setText(String.valueOf(temp[2]));
            // setMin exists only from API 26; on older versions the bar starts at 0, so with
            // minimum 10 and maximum 100 it spans 0 to 100.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                strongLightSuppressionValueSeekBar.setMin(temp[0]);
            }
            strongLightSuppressionValueSeekBar.setMax(temp[1]);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                strongLightSuppressionValueSeekBar.setProgress(temp[2], true);
            }else{
                strongLightSuppressionValueSeekBar.setProgress(temp[2]);
            }
        }

        String unStrongSuppressionSubAttr = deviceConfig.querySubAttr(-2147483586, "");
        if (getValue(unStrongSuppressionSubAttr, temp)) {
            unStrongLightSuppressionValueEditText.setText(String.valueOf(temp[2]));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                unStrongLightSuppressionValueSeekBar.setMin(temp[0]);
            }
            unStrongLightSuppressionValueSeekBar.setMax(temp[1]);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                unStrongLightSuppressionValueSeekBar.setProgress(temp[2], true);
            }else{
                unStrongLightSuppressionValueSeekBar.setProgress(temp[2]);
            }
        }
    }

    @Override
    public String deviceConfigUrl(){
        return "/api/image/image-param";
    }
}
