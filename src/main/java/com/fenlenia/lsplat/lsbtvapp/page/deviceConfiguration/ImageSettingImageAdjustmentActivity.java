/*
 * Edits four numeric image attributes, brightness, contrast, saturation and sharpness, each
 * through both a text field and a seek bar tied to the same attribute code. Every widget stores
 * its code as a view tag, so shared listener code reads the code back and calls
 * deviceConfig.setting with the new value. showContent then queries all four attributes again and
 * rewrites both widgets from the device's min, max and current. The title-bar save button and the
 * reset row both show loading, raise isWaitSettingBack and send one code: an empty value for save,
 * "get_default" for reset.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.player.HsMediaPlayerView;

public class ImageSettingImageAdjustmentActivity extends BaseDeviceConfigActivity {

    /**
     * Row that asks the device to restore default values.
     */
    private View settingResetLayout;
    private EditText brightness;
    private EditText contrast;
    private EditText saturation;
    private EditText sharpness;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar saturationSeekBar;
    private SeekBar sharpnessSeekBar;


    public static void start(Context context) {
        context.startActivity(new Intent(context, ImageSettingImageAdjustmentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_image_adjustment);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.image_adjustment);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //on save settings
                if (deviceConfig == null) return;
                showLoading();
                isWaitSettingBack = true;
                // Same code as the reset row, but with an empty value instead of "get_default".
                deviceConfig.setting(-2147483622, "");
            }
        });
        initView();
        initViewModel();

    }

    private void initView() {
        hsMediaPlayerView = findViewById(R.id.playView);
        settingResetLayout = findViewById(R.id.setting_reset_layout);
        brightness = findViewById(R.id.brightness);
        contrast = findViewById(R.id.contrast);
        saturation = findViewById(R.id.saturation);
        sharpness = findViewById(R.id.sharpness);
        brightnessSeekBar = findViewById(R.id.brightness_seekbar);
        contrastSeekBar = findViewById(R.id.contrast_seekbar);
        saturationSeekBar = findViewById(R.id.saturation_seekbar);
        sharpnessSeekBar = findViewById(R.id.sharpness_seekbar);
        settingResetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                showLoading();
                isWaitSettingBack = true;
                // The flag is raised before the request goes out, as with the save button.
                deviceConfig.setting(-2147483622, "get_default");
            }
        });
        // A field and its seek bar share a code, so changing either one writes the same attribute,
        // and the refresh that follows brings the other in line.
        setEditTextListener(brightness, -2147483614);
        setEditTextListener(contrast, -2147483613);
        setEditTextListener(saturation, -2147483612);
        setEditTextListener(sharpness, -2147483611);
        setSeekBarListener(brightnessSeekBar, -2147483614);
        setSeekBarListener(contrastSeekBar, -2147483613);
        setSeekBarListener(saturationSeekBar, -2147483612);
        setSeekBarListener(sharpnessSeekBar, -2147483611);
    }

    private void setEditTextListener(EditText editText, int code) {
        // The code is kept in the tag so one listener body serves all four fields; the (Integer)
        // cast on read depends on this tag being set.
        editText.setTag(code);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action commits a value; other editor actions do nothing here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig == null) return false;

                    // The text is sent as typed; showContent then rewrites the field with whatever
                    // current value the device reports.
                    deviceConfig.setting((Integer) v.getTag(), ((EditText) v).getText().toString());
                    showContent();


                }
                // Returning false leaves the action unconsumed, so the platform's default handling
                // for it still runs.
                return false;
            }
        });
        // On API 28 and above, losing focus also commits the field's text, the same way Done does.
        if(Build.VERSION.SDK_INT > 27){
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        if (deviceConfig == null) return;
                        deviceConfig.setting((Integer) v.getTag(), ((EditText) v).getText().toString());
                        showContent();
                    }
                }
            });
        }
    }

    private void setSeekBarListener(SeekBar seekBar, int code) {
        seekBar.setTag(code);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user write; the setProgress calls in showContent report
                // fromUser as false, so refreshing the bars does not send values back to the
                // device.
                if (!fromUser) return;

                if (deviceConfig == null) return;

                // Each progress change during a drag sends its own setting call and a full
                // refresh, so one drag can produce many writes.
                deviceConfig.setting((Integer) seekBar.getTag(), String.valueOf(progress));
                showContent();
            }

            // Start and stop of tracking need no handling, because writes already happen on every
            // progress change.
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
        if (deviceConfig == null) return;
        // min, max, current
        int[] sizeRange = new int[3];
        if (getValue(deviceConfig.querySubAttr(-2147483614, ""), sizeRange)) {
            brightness.setText(String.valueOf(sizeRange[2]));
            // setMin exists only from API 26; on older versions the bar's minimum stays at its
            // default of 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                brightnessSeekBar.setMin(sizeRange[0]);
            }
            // The max is set before the progress so the new current value isn't clamped to the old
            // max; with old max 100, new max 255 and current 200, setting progress first would
            // leave the bar at 100.
            brightnessSeekBar.setMax(sizeRange[1]);
            // The animated setProgress overload is available only from API 24.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                brightnessSeekBar.setProgress(sizeRange[2], true);
            }else {
                brightnessSeekBar.setProgress(sizeRange[2]);
            }
        }
        // Contrast, saturation and sharpness repeat the brightness steps, each with its own code
        // and widgets.
        if (getValue(deviceConfig.querySubAttr(-2147483613, ""), sizeRange)) {
            contrast.setText(String.valueOf(sizeRange[2]));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                contrastSeekBar.setMin(sizeRange[0]);
            }
            contrastSeekBar.setMax(sizeRange[1]);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                contrastSeekBar.setProgress(sizeRange[2], true);
            }else {
                contrastSeekBar.setProgress(sizeRange[2]);
            }
        }
        if (getValue(deviceConfig.querySubAttr(-2147483612, ""), sizeRange)) {
            saturation.setText(String.valueOf(sizeRange[2]));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                saturationSeekBar.setMin(sizeRange[0]);
            }
            saturationSeekBar.setMax(sizeRange[1]);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                saturationSeekBar.setProgress(sizeRange[2], true);
            }else {
                saturationSeekBar.setProgress(sizeRange[2]);
            }
        }
        if (getValue(deviceConfig.querySubAttr(-2147483611, ""), sizeRange)) {
            sharpness.setText(String.valueOf(sizeRange[2]));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                sharpnessSeekBar.setMin(sizeRange[0]);
            }
            sharpnessSeekBar.setMax(sizeRange[1]);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                sharpnessSeekBar.setProgress(sizeRange[2], true);
            }else {
                sharpnessSeekBar.setProgress(sizeRange[2]);
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // Same path as the exposure screen.
        return "/api/image/image-param";
    }
}
