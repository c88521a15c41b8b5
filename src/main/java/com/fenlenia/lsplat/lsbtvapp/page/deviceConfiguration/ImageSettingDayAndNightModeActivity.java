/*
 * Displays and edits day and night image settings held in deviceConfig, where each setting is read
 * and written by an integer key. Values are rendered into state labels, a brightness seek bar and
 * edit box, a switch and two schedule time rows, and user changes are written back through
 * deviceConfig.setting. Committed changes follow one order: showLoading, raise isWaitSettingBack,
 * write the key's value, then call setting(-2147483620, ""). List choices go through showOptions
 * into ListOptionsDialogFragment and come back through onOption, and times go through
 * SelectHourMinDialogFragment and come back through onChooseTime, with the key as the request
 * code. showContent rebuilds the whole screen from deviceConfig and picks which rows are enabled
 * or shown from the current day and night mode.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.SelectHourMinDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 白天黑夜模式
 */
public class ImageSettingDayAndNightModeActivity extends BaseDeviceConfigActivity
                                                 implements ListOptionsDialogFragment.OptionsListener,
                                                            SelectHourMinDialogFragment.OnChooseTimeListener{

    /**
     * Starts the screen with a bare intent and no extras, so everything it shows is read from
     * deviceConfig.
     */
    public static void start(Context context) {

        Intent intent = new Intent(context, ImageSettingDayAndNightModeActivity.class);
        context.startActivity(intent);
    }

    // @{ 用户事件
    private TextView dayAndNightTextView;
    /**
     * Like the row above, these clickable entries open editors, and showContent switches their
     * enabled state by mode and by what deviceConfig reports as available.
     */
    private TextView sensitityTextView;
    private TextView filterTimeTextView;
    private TextView fillLightModeTextView;
    private TextView brightAdjustmentTextView;
    /**
     * Writes key -2147483603 as "1" or "0" on change, and showContent sets it back from the same
     * key.
     */
    private MySwitchView preventFillLightOverexposureSwitch;
    // @}

    // @{ ui显示
    private TextView dayAndNightState;
    /**
     * Labels that only display the current value of each entry and are filled by showContent.
     */
    private TextView sensitityState;
    private TextView filterTimeState;
    private TextView fillLightModeState;
    private TextView brightAdjustmentState;
    /**
     * The edit box and seek bar both carry key -2147483600 as their tag, and showContent sets
     * their range and value from that key.
     */
    private AppCompatEditText brightAdjustmentEditText;
    private SeekBar brightAdjustmentSeekbar;
    /**
     * These two layouts are hidden when the day and night label shows the day mode option, and
     * also while shouldShow is true in showContent.
     */
    private LinearLayout preventFillLightOverexposureLayout;
    private LinearLayout fillLightModeLayout;
    /**
     * The start and end rows are shown only when the day and night mode's current index is 3, and
     * they hold minute counts under keys -2147483607 and -2147483606.
     */
    private View startTimeView;
    private TextView startTimeTextView;
    private View endTimeView;
    private TextView endTimeTextView;
    // @}

    // @{ 弹窗
    private ListOptionsDialogFragment optionsDialogFragment;
    /**
     * One time dialog is shared by both schedule rows, and the request code set before showing
     * tells onChooseTime which key to write.
     */
    private SelectHourMinDialogFragment selectHourMinDialogFragment;
    // @}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));

        super.onCreate(savedInstanceState);

        // 1. 设置界面
        setContentView(R.layout.activity_image_setting_day_and_night_mode);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        // 2. 设置title
        getCustomTitleView().setTitleContent(R.string.day_and_night_mode);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The title's right text writes no value of its own and sends only the follow-up key, so
        // it pushes whatever was set before.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceConfig == null) return;

                showLoading();
                // This pair of showLoading and isWaitSettingBack comes before each committed write
                // in this class.
                isWaitSettingBack = true;
                // 提交设置
                deviceConfig.setting(-2147483620, "");
            }
        });

        // 3. init
        optionsDialogFragment   = new ListOptionsDialogFragment();
        // Both dialogs exist before initView attaches the listeners that use them, and each is
        // reused for every opening.
        selectHourMinDialogFragment = new SelectHourMinDialogFragment();
        initView();
        initViewModel();
    }

    /**
     * @return 设备配置接口路径
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }

    /**
     * Looks up all views and attaches their listeners, and every listener returns early while
     * deviceConfig is null.
     */
    private void initView() {

        // surfaview
        hsMediaPlayerView = findViewById(R.id.playView);

        dayAndNightTextView             = findViewById(R.id.day_and_night);
        sensitityTextView               = findViewById(R.id.sensitity);
        filterTimeTextView              = findViewById(R.id.filter_time);
        fillLightModeTextView           = findViewById(R.id.fill_light_mode);
        brightAdjustmentTextView        = findViewById(R.id.bright_adjustment);
        dayAndNightState                = findViewById(R.id.day_and_night_state);
        sensitityState                  = findViewById(R.id.sensitity_state);
        filterTimeState                 = findViewById(R.id.filter_time_state);
        fillLightModeState              = findViewById(R.id.fill_light_mode_state);
        brightAdjustmentState           = findViewById(R.id.bright_adjustment_state);
        brightAdjustmentSeekbar         = findViewById(R.id.bright_adjustment_seekbar);
        brightAdjustmentEditText        = findViewById(R.id.bright_adjustment_text);
        preventFillLightOverexposureSwitch = findViewById(R.id.prevent_fill_light_overexposure);
        preventFillLightOverexposureLayout = findViewById(R.id.prevent_fill_light_overexposure_layout);
        fillLightModeLayout                = findViewById(R.id.fill_light_mode_layout);
        startTimeView                   = findViewById(R.id.start_time);
        startTimeTextView               = findViewById(R.id.start_time_value);
        endTimeView                     = findViewById(R.id.end_time);
        endTimeTextView                 = findViewById(R.id.end_time_value);
        ((ViewGroup)startTimeView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceConfig == null)return;
                String json = deviceConfig.querySubAttr(-2147483607, "");
                try {
                    int min = Integer.parseInt(json);
                    int minute = min % 60;
                    int temp = min / 60;
                    int hour = temp % 24;
                    // Keeps whole-day values from showing as hour 0: 1440 gives temp 24 and hour
                    // 0, so hour becomes 24 and the dialog opens at 24:00, while 1500 gives hour
                    // 1.
                    if (hour == 0 && min >= 60) {
                        hour = min / 60;
                    }
                    selectHourMinDialogFragment.setInitTime(hour, minute);
                    // The key is passed as the request code so onChooseTime writes the start time.
                    selectHourMinDialogFragment.setRequestCode(-2147483607);
                    selectHourMinDialogFragment.show(getSupportFragmentManager(), "start_time");
                }catch (Exception e) {
                }
            }
        });
        ((ViewGroup)endTimeView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceConfig == null)return;
                String json = deviceConfig.querySubAttr(-2147483606, "");
                try {

                    int min = Integer.parseInt(json);
                    int minute = min%60;
                    int temp = min / 60;
                    int hour = temp % 24;
                    if (hour == 0 && min >= 60) {
                        hour = min / 60;
                    }
                    selectHourMinDialogFragment.setInitTime(hour, minute);
                    selectHourMinDialogFragment.setRequestCode(-2147483606);
                    selectHourMinDialogFragment.show(getSupportFragmentManager(), "endTime");
                } catch (Exception e) {
                }
            }
        });


        // Each entry passes its key to showOptions, which decides whether the dialog lists fixed
        // labels or raw numbers.
        dayAndNightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showOptions(-2147483608);
            }
        });
        sensitityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483605);
            }
        });
        filterTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483604);
            }
        });
        fillLightModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483602);
            }
        });
        brightAdjustmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483601);
            }
        });
        // The key is stored in the tag so the editor and focus listeners can read it from the view
        // they receive.
        brightAdjustmentEditText.setTag(-2147483600);
        brightAdjustmentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action commits. Returning false leaves the event unconsumed, so
                // the keyboard's default Done handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    if(deviceConfig != null){
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting((Integer) v.getTag(),((EditText)v).getText().toString());
                        deviceConfig.setting(-2147483620, "");
                    }
                }
                return false;
            }
        });

        // On API 28 and above, losing focus also commits, so a value left without pressing Done is
        // still sent.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            brightAdjustmentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        if(deviceConfig == null) return;
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting((Integer) v.getTag(),((EditText)v).getText().toString());
                        deviceConfig.setting(-2147483620, "");
                    }
                }
            });
        }

        // Same key as the edit box, so both controls write the same setting.
        brightAdjustmentSeekbar.setTag(-2147483600);
        brightAdjustmentSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only between drag start and drag end, and it tells a drag apart from a single
            // key step.
            private boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The fromUser guard stops showContent's own setProgress calls from being written
                // back to the device.
                if(!fromUser || deviceConfig == null) return;
                // During a drag each step writes the value without the follow-up call and redraws
                // the screen.
                deviceConfig.setting((Integer) seekBar.getTag(), String.valueOf(progress));
                showContent();
                // A key step has no drag end, so it gets the follow-up call at once.
                if (!tracking) onStopTrackingTouch(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The end of a drag commits the final progress with the follow-up call.
                tracking = false;
                if(deviceConfig == null) return;
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting((Integer) seekBar.getTag(),String.valueOf(seekBar.getProgress()));
                deviceConfig.setting(-2147483620, "");
            }
        });
        preventFillLightOverexposureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(deviceConfig == null) return;
                showLoading();
                isWaitSettingBack = true;
                // The checked state is sent as "1" or "0", matching the exact "1" test in
                // showContent.
                deviceConfig.setting(-2147483603,isChecked ? "1" : "0");
                deviceConfig.setting(-2147483620, "");
            }
        });
    }

    @Override
    public void onChooseTime(int hour, int min, int requestCode) {

        // Converts the chosen time back to minutes, so 7:30 is sent as 450, under the key given as
        // the request code when the dialog opened.
        if (deviceConfig == null)return;
        showLoading();
        isWaitSettingBack = true;
        deviceConfig.setting(requestCode, String.valueOf(hour * 60 + min));
        deviceConfig.setting(-2147483620, "");
    }


    /**
     * Fills the options dialog for one key and shows it. Keys -2147483608, -2147483602 and
     * -2147483601 get fixed localized labels, and keys -2147483605 and -2147483604 get the
     * device's raw integer list. Any other key, empty JSON or a parse error leaves optionList
     * null, so nothing is shown.
     */
    private void showOptions(int key) {

        if (deviceConfig == null) return;
        List<Integer> optionList = null;
        if(key == -2147483608){
            String[] options = {getString(R.string.auto_aperture),getString(R.string.day_mode), getString(R.string.night_mode), getString(R.string.timing_switch)};
            String json = deviceConfig.querySubAttr(key, "");
            // An empty query result skips parsing, so optionList stays null and the dialog is not
            // shown.
            if (!TextUtils.isEmpty(json)) {
                try {

                    JSONObject jo = new JSONObject(json);
                    int current = jo.optInt("current");

                    JSONArray array = jo.optJSONArray("array");
                    optionList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        optionList.add(array.optInt(i));
                    }
                    // A list with fewer than two entries offers no choice, so the method returns
                    // before showing anything.
                    if (optionList.size() <= 1) return;

                    // The device array is only counted here. The dialog lists the four fixed
                    // labels and marks the one at index current, so current 2 marks the night mode
                    // label.
                    optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
                } catch (JSONException e) {

                }
            }
        }else if(key != -2147483605 && key != -2147483604){

            // Four fixed fill light labels are used, and the selected label is picked by the
            // device's current index.
            if(key == -2147483602){
                String[] options = {getString(R.string.white_light),getString(R.string.red_light),getString(R.string.intelligent_light),getString(R.string.close)};
                String json = deviceConfig.querySubAttr(key, "");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        int current = jo.optInt("current");

                        JSONArray array = jo.optJSONArray("array");
                        optionList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            optionList.add(array.optInt(i));
                        }
                        if (optionList.size() <= 1) return;

                        optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
                    } catch (JSONException e) {

                    }
                }
            }else if(key == -2147483601){
                // Two labels are used: index 0 is the manual option and index 1 the automatic one,
                // matching showContent's current == 0 test.
                String[] options = {getString(R.string.call_by_user),getString(R.string.auto_aperture)};
                String json = deviceConfig.querySubAttr(key, "");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        int current = jo.optInt("current");

                        JSONArray array = jo.optJSONArray("array");
                        optionList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            optionList.add(array.optInt(i));
                        }
                        if (optionList.size() <= 1) return;

                        optionsDialogFragment.setOptionsList(Arrays.asList(options), options[current]);
                    } catch (JSONException e) {

                    }
                }
            }
        }else{
            // Sensitivity and filter time list the device's own integer values, and current is
            // passed as the selected value, not as an index.
            String json = deviceConfig.querySubAttr(key, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jo = new JSONObject(json);
                    int current = jo.optInt("current");

                    JSONArray array = jo.optJSONArray("array");
                    optionList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        optionList.add(array.optInt(i));
                    }
                    if (optionList.size() <= 1) return;

                    optionsDialogFragment.setOptionsList(optionList, current);
                } catch (JSONException e) {

                }
            }
        }

        if (optionList == null) return;
        // The key becomes the request code so onOption knows which setting to write.
        optionsDialogFragment.setRequestCode(key);
        optionsDialogFragment.show(getSupportFragmentManager(), "d_n_mk");
    }

    /**
     * If the dialog's list holds Integers, the chosen value is sent, so list [10, 20, 30] with
     * option 1 sends "20". Otherwise the index itself is sent, so choosing the third day and night
     * label sends "2".
     */
    @Override
    public void onOption(int option, int requestCode) {

        if (deviceConfig == null)return;
        showLoading();
        isWaitSettingBack = true;
        List<?> optionList = optionsDialogFragment.getOptionsList();
        if (optionList != null && optionList.size() > 0 && optionList.get(0) instanceof Integer) {
            deviceConfig.setting(requestCode, String.valueOf(optionList.get(option)));
            deviceConfig.setting(-2147483620, "");
        }else{
            deviceConfig.setting(requestCode, String.valueOf(option));
            deviceConfig.setting(-2147483620, "");
        }
    }


    /**
     * Redraws the screen from deviceConfig. The day and night mode is read first and drives the
     * enabled state and visibility of everything below. When shouldShow is true, the detail
     * entries are disabled and the fill light layouts hidden, and the other values are not
     * refreshed.
     */
    @Override
    public void showContent() {

        if (deviceConfig == null) return;

        // Derived from the availability of the follow-up key. While true, only the day and night
        // label is refreshed.
        boolean shouldShow = isShouldRefresh(deviceConfig.isSubMenuEnable(-2147483620));

        int currentMode = 0;
        String json = deviceConfig.querySubAttr(-2147483608, "");
        boolean isMode3 = false;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jo = new JSONObject(json);
                currentMode = jo.optInt("current");
                // Remembered so the schedule rows can be shown later, after the block that
                // refreshes the other values.
                if(currentMode == 3) isMode3 = true;

                String[] options = {getString(R.string.auto_aperture),getString(R.string.day_mode), getString(R.string.night_mode), getString(R.string.timing_switch)};

                if(currentMode >=0 && currentMode < 4){
                    dayAndNightState.setText(options[currentMode]);
                }

                // When the day mode label is showing, the two fill light layouts are hidden, and
                // any other mode shows them.
                if(!shouldShow){
                    if(dayAndNightState.getText().equals(options[1])){
                        animationDismissView(preventFillLightOverexposureLayout);
                        animationDismissView(fillLightModeLayout);
                    }else{
                        animationShowView(preventFillLightOverexposureLayout);
                        animationShowView(fillLightModeLayout);
                    }
                }
            }

        } catch (JSONException e) {

        }

        if(shouldShow){
            sensitityTextView.setEnabled(false);
            filterTimeTextView.setEnabled(false);
            fillLightModeTextView.setEnabled(false);
            brightAdjustmentTextView.setEnabled(false);
            if(preventFillLightOverexposureLayout.getVisibility() == View.VISIBLE)
                animationDismissView(preventFillLightOverexposureLayout);
            if(fillLightModeLayout.getVisibility() == View.VISIBLE)
                animationDismissView(fillLightModeLayout);
        }else {

            // Availability is applied here, but the mode block further down disables these entries
            // again in any mode other than 0.
            boolean sensitityEnable = isCanShow(deviceConfig.isSubMenuEnable(-2147483605));
            sensitityTextView.setEnabled(sensitityEnable);
            json = deviceConfig.querySubAttr(-2147483605, "");
            if(!TextUtils.isEmpty(json)){
                try{
                    JSONObject jo = new JSONObject(json);
                    int current = jo.optInt("current");
                    sensitityState.setText(String.valueOf(current));
                }catch (JSONException e){
                }
            }

            boolean filterTimeEnable = isCanShow(deviceConfig.isSubMenuEnable(-2147483604));
            filterTimeTextView.setEnabled(filterTimeEnable);
            json = deviceConfig.querySubAttr(-2147483604, "");
            if(!TextUtils.isEmpty(json)){
                try{
                    JSONObject jo = new JSONObject(json);
                    int current = jo.optInt("current");
                    filterTimeState.setText(String.valueOf(current));
                }catch (JSONException e){

                }
            }

            ((ViewGroup)preventFillLightOverexposureSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483603)));
            preventFillLightOverexposureSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483603)));
            json = deviceConfig.querySubAttr(-2147483603, "");
            // Only the exact string "1" checks the switch, and an empty or other value leaves it
            // unchecked.
            preventFillLightOverexposureSwitch.setCheckedStatus(TextUtils.equals("1", json));

            json = deviceConfig.querySubAttr(-2147483602, "");
            String[] options = {getString(R.string.white_light),getString(R.string.red_light),getString(R.string.intelligent_light),getString(R.string.close)};
            if(!TextUtils.isEmpty(json)){
                try{
                    JSONObject jo = new JSONObject(json);
                    int current = jo.optInt("current");
                    if(current >=0 && current < 4){
                        fillLightModeState.setText(options[current]);
                    }
                }catch (JSONException e){
                }
            }

            boolean show = false;
            json = deviceConfig.querySubAttr(-2147483601, "");
            if(!TextUtils.isEmpty(json)){
                try{
                    JSONObject jo = new JSONObject(json);
                    int current = jo.optInt("current");
                    // Index 0 shows the manual label, and any other value shows the automatic
                    // label.
                    brightAdjustmentState.setText(current == 0 ? R.string.call_by_user : R.string.auto_aperture);
                    View parent = (View)brightAdjustmentSeekbar.getParent();
                    // Remembered so the mode block can hide the seek bar row in mode 0 when
                    // brightness is automatic.
                    show = current != 0;
                    if(current == 0){
                        if(parent.getVisibility() != View.VISIBLE) parent.setVisibility(View.VISIBLE);
                    }else {
                        if(parent.getVisibility() != View.GONE) parent.setVisibility(View.GONE);
                    }
                }catch (JSONException e){
                }
            }

            // getValue fills the array, which is used here as minimum, maximum and current. When
            // it returns false, the edit box and seek bar keep their old values.
            int[] values = new int[3];
            json = deviceConfig.querySubAttr(-2147483600, "");
            if(getValue(json, values)){

                brightAdjustmentEditText.setText(String.valueOf(values[2]));
                // setMin needs API 26 and animated setProgress needs API 24, so older devices skip
                // the minimum or set progress without animation.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    brightAdjustmentSeekbar.setMin(values[0]);
                }
                brightAdjustmentSeekbar.setMax(values[1]);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    brightAdjustmentSeekbar.setProgress(values[2], true);
                }else{
                    brightAdjustmentSeekbar.setProgress(values[2]);
                }
            }

            // In mode 3 the start and end rows appear, and their stored minutes are shown as
            // HH:MM. A value that is not an integer leaves the old text in place.
            if(isMode3){
                if(startTimeView.getVisibility() != View.VISIBLE) animationShowView(startTimeView);
                if(endTimeView.getVisibility() != View.VISIBLE) animationShowView(endTimeView);

                String startString = deviceConfig.querySubAttr(-2147483607, "");
                String endString   = deviceConfig.querySubAttr(-2147483606, "");
                try {
                    int min = Integer.parseInt(startString);
                    String minute = min2String(min);
                    startTimeTextView.setText(minute);
                }catch (Exception e) {
                }

                try {
                    int min = Integer.parseInt(endString);
                    String minute = min2String(min);
                    endTimeTextView.setText(minute);
                }catch (Exception e) {
                }

            }else{
                if(startTimeView.getVisibility() == View.VISIBLE) animationDismissView(startTimeView);
                if(endTimeView.getVisibility() == View.VISIBLE) animationDismissView(endTimeView);
            }


            // Sets the seek bar row's visibility again and replaces what the brightness mode set
            // above. In mode 0 the row hides only when brightness is automatic. Mode 1 hides it,
            // and modes 2 and 3 show it.
            View parent = (View)brightAdjustmentSeekbar.getParent();
            parent.setVisibility(View.VISIBLE);
            if (currentMode == 0){
                if(sensitityEnable){
                    sensitityTextView.setEnabled(true);
                }

                if(filterTimeEnable){
                    filterTimeTextView.setEnabled(true);
                }

                brightAdjustmentTextView.setEnabled(true);

                if(show){
                    parent.setVisibility(View.GONE);
                }
            }else {
                sensitityTextView.setEnabled(false);
                filterTimeTextView.setEnabled(false);
                brightAdjustmentTextView.setEnabled(false);
                if(currentMode == 1)parent.setVisibility(View.GONE);
                else parent.setVisibility(View.VISIBLE);
            }

            // An edit box value of "-1" hides both the brightness entry and its row, whatever the
            // mode decided.
            if(TextUtils.equals("-1", brightAdjustmentEditText.getText().toString())) {
                brightAdjustmentTextView.setVisibility(View.GONE);
                parent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats minutes as HH:MM, using the same hour rule as the time dialogs: 450 gives "07:30",
     * 1440 gives "24:00" and 1500 gives "01:00".
     */
    private String min2String(int min) {

        int minute = min % 60;
        int temp = min / 60;
        int hour = temp % 24;
        if(hour == 0 && min >= 60){
            hour = min / 60;
        }
        String ret = String.format("%02d:%02d", hour, minute);
        return ret;
    }
}
