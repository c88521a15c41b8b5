/*
 * Edits a device's OSD options: three on/off switches, a week-display language, a date format, a
 * position and a free text. Each option is stored in deviceConfig under its own numeric sub-menu
 * key. Every control first needs a non-null deviceConfig and an isCanSetting pass on
 * isSubMenuEnable for its key. It then writes a string value with setting and calls showContent,
 * which redraws all controls from querySubAttr. The title's save action makes a separate setting
 * call under another key, and deviceConfigUrl hands the base class the "/api/image/osd" path.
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
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Arrays;

/**
 * 设备OSD设置
 */
public class DeviceOSDSettingActivity extends BaseDeviceConfigActivity {

    /**
     * Switches for the three boolean options; each writes "1" when checked and "0" otherwise, and
     * showContent treats only "1" as on.
     */
    private MySwitchView displayTimeSwitch;
    private MySwitchView displayTextSwitch;
    private MySwitchView showWeekSwitch;

    /**
     * Row labels whose enabled state showContent sets from each key; the first three open list
     * dialogs on click, while the OSD text editor is opened from the osd_Layout container instead.
     */
    private TextView weekDisplayLanguageTextView;
    private TextView dateFormatTextView;
    private TextView osdLocationTextView;
    private TextView osdTextTextView;

    /**
     * Value labels beside the rows, filled by showContent with the current choice or text for each
     * dialog-driven option.
     */
    private TextView weekDisplayLanguageState;
    private TextView dateFormatState;
    private TextView osdLocationState;
    private TextView osdTextState;

    /**
     * Dialogs are built on first use and then kept, so each listener is attached once; every later
     * open only refreshes the option list, the preselected index or the prefilled text.
     */
    private ListOptionsDialogFragment weekLanguageDialogFragment;
    private ListOptionsDialogFragment dateFormatDialogFragment;
    private ListOptionsDialogFragment dateLocationDialogFragment;
    private EditValueDialogFragment osdTextDialogFragment;

    /**
     * Starts the screen with a plain intent carrying no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, DeviceOSDSettingActivity.class);
        context.startActivity(intent);
    }

    public int layoutIdIml() {
        return R.layout.activity_device_osd_setting;
    }

    /**
     * Status colours are set before super.onCreate, the layout is inflated before initView looks
     * views up by id, and initViewModel runs last, after every view and listener is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(layoutIdIml());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.osd_setting);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while deviceConfig is null.
                if(deviceConfig == null){
                    return;
                }
                // The save uses isEnable rather than isSubMenuEnable and sends an empty value
                // under its own key; the loading view is shown and isWaitSettingBack raised before
                // the request is made.
                if(isCanSetting(deviceConfig.isEnable(1073741827))){
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(1073741827, "");
                }
            }
        });
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        initView();
        initViewModel();
    }

    private void initView(){
        displayTimeSwitch = findViewById(R.id.display_time);
        displayTextSwitch = findViewById(R.id.display_text);
        showWeekSwitch = findViewById(R.id.show_week);

        weekDisplayLanguageTextView = findViewById(R.id.week_display_language);
        dateFormatTextView = findViewById(R.id.date_format);
        osdLocationTextView = findViewById(R.id.osd_location);
        osdTextTextView = findViewById(R.id.osd_text);

        weekDisplayLanguageState = findViewById(R.id.week_display_language_state);
        dateFormatState = findViewById(R.id.date_format_state);
        osdLocationState = findViewById(R.id.osd_location_state);
        osdTextState = findViewById(R.id.osd_text_state);

        displayTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same key serves the enable check here, the write below and the read in
                // showContent; checked maps to "1" and unchecked to "0".
                if(deviceConfig == null){
                    return;
                }
                if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483645))){
                    deviceConfig.setting(-2147483645, isChecked ? "1" : "0");
                    showContent();
                }
            }
        });
        displayTextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(deviceConfig == null){
                    return;
                }
                if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483644))){
                    deviceConfig.setting(-2147483644, isChecked ? "1" : "0");
                    showContent();
                }
            }
        });
        showWeekSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(deviceConfig == null){
                    return;
                }
                if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483643))){
                    deviceConfig.setting(-2147483643, isChecked ? "1" : "0");
                    showContent();
                }
            }
        });

        weekDisplayLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig == null){
                    return;
                }
                if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483639))){
                    if(weekLanguageDialogFragment == null){
                        weekLanguageDialogFragment = new ListOptionsDialogFragment();
                        weekLanguageDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int index1, int index2) {
                                // index1 is the chosen row's position, stored as a decimal string,
                                // so picking the second entry stores "1".
                                deviceConfig.setting(-2147483639, String.valueOf(index1));
                                showContent();
                            }
                        });
                    }
                    // Row order matches the stored index: 0 for English and 1 for Chinese, the
                    // same mapping showContent uses for the label.
                    String[] languages = new String[2];
                    languages[0] = getString(R.string.language_en);
                    languages[1] = getString(R.string.language_cn);
                    // An empty or non-numeric value makes parseInt throw; the exception is
                    // swallowed and index stays 0. A number outside 0..1, such as "3", is also
                    // reset to 0, so a valid row is always preselected.
                    String languageIndex = deviceConfig.querySubAttr(-2147483639, "");
                    int index = 0;
                    try{
                        index = Integer.parseInt(languageIndex);
                    }catch (Exception ignored){}
                    if(index < 0 || index > 1){
                        index = 0;
                    }
                    weekLanguageDialogFragment.setOptionsList(Arrays.asList(languages), index);
                    weekLanguageDialogFragment.show(getSupportFragmentManager(), "date_format");
                }
            }
        });
        dateFormatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig == null){
                    return;
                }
                if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483642))){
                    if(dateFormatDialogFragment == null){
                        dateFormatDialogFragment = new ListOptionsDialogFragment();
                        dateFormatDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int index1, int index2) {
                                deviceConfig.setting(-2147483642, String.valueOf(index1));
                                showContent();
                            }
                        });
                    }
                    // The stored value is an index into osd_date_format; unparsable values or
                    // values outside 0..2 fall back to 0 before being used as the preselected row.
                    String[] formats = getResources().getStringArray(R.array.osd_date_format);
                    String formatIndex = deviceConfig.querySubAttr(-2147483642, "");
                    int index = 0;
                    try{
                        index = Integer.parseInt(formatIndex);
                    }catch (Exception ignored){}
                    if(index < 0 || index > 2){
                        index = 0;
                    }
                    dateFormatDialogFragment.setOptionsList(Arrays.asList(formats), index);
                    dateFormatDialogFragment.show(getSupportFragmentManager(), "date_format");
                }
            }
        });
        osdLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig == null){
                    return;
                }
                if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483641))){
                    if(dateLocationDialogFragment == null){
                        dateLocationDialogFragment = new ListOptionsDialogFragment();
                        dateLocationDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int index, int index2) {
                                deviceConfig.setting(-2147483641, String.valueOf(index));
                                showContent();
                            }
                        });
                    }
                    // The stored position is an index into osd_date_location; only 0 and 1 are
                    // kept, and anything else, including a failed parse, preselects entry 0.
                    String[] locations = getResources().getStringArray(R.array.osd_date_location);
                    String locationIndex = deviceConfig.querySubAttr(-2147483641, "");
                    int index = 0;
                    try{
                        index = Integer.parseInt(locationIndex);
                    }catch (Exception ignored){}
                    if(index != 0 && index != 1){
                        index = 0;
                    }
                    dateLocationDialogFragment.setOptionsList(Arrays.asList(locations), index);
                    dateLocationDialogFragment.show(getSupportFragmentManager(), "date_location");
                }
            }
        });
        // The whole osd_Layout container, not osdTextTextView, opens the text editor.
        findViewById(R.id.osd_Layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig == null){
                    return;
                }
                if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483640))){
                    if(osdTextDialogFragment == null){
                        osdTextDialogFragment = new EditValueDialogFragment();
                        // The dialog is configured once, on creation, with a 31 limit and
                        // setLengthByByte(true).
                        osdTextDialogFragment.setMaxInputLength(31);
                        osdTextDialogFragment.setLengthByByte(true);
                        osdTextDialogFragment.setTitle(getString(R.string.osd_text_content));
                        osdTextDialogFragment.setEditTextHint(getString(R.string.input_osd_text_content));
                        osdTextDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                            @Override
                            public boolean onEditValue(String editText) {
                                // Empty text is rejected with a message and false is returned, so
                                // nothing is written; otherwise the text is stored as typed and
                                // true is returned.
                                if(TextUtils.isEmpty(editText)){
                                    showMessage(R.string.content_null);
                                    return false;
                                }
                                deviceConfig.setting(-2147483640, editText);
                                showContent();
                                return true;
                            }
                        });
                    }
                    // Prefilled with the currently stored text on every open, not only when the
                    // dialog is first built.
                    osdTextDialogFragment.setDefaultEditName(deviceConfig.querySubAttr(-2147483640, ""));
                    osdTextDialogFragment.show(getSupportFragmentManager(), "date_location");
                }
            }
        });
    }

    /**
     * Rebuilds every control from deviceConfig: enabled flags come from isCanShow for each key,
     * switch states from comparisons with "1", then the value labels. For the switches, the first
     * child of each switch's parent is enabled or disabled rather than the switch itself.
     */
    @Override
    public void showContent() {
        if(deviceConfig == null){
            return;
        }
        ((ViewGroup)displayTimeSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483645)));
        ((ViewGroup)displayTextSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483644)));
        ((ViewGroup)showWeekSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483643)));

        weekDisplayLanguageTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483639)));
        dateFormatTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483642)));
        osdLocationTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483641)));
        osdTextTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483640)));

        // Any value other than exactly "1", including the empty default, shows the switch as off.
        displayTimeSwitch.setCheckedStatus(TextUtils.equals("1", deviceConfig.querySubAttr(-2147483645, "")));
        displayTextSwitch.setCheckedStatus(TextUtils.equals("1", deviceConfig.querySubAttr(-2147483644, "")));
        showWeekSwitch.setCheckedStatus(TextUtils.equals("1", deviceConfig.querySubAttr(-2147483643, "")));

        String languageIndex = deviceConfig.querySubAttr(-2147483639, "");
        // Only "1" shows Chinese; every other value, such as "" or "2", shows English, which
        // matches the dialog's fallback to index 0.
        weekDisplayLanguageState.setText(TextUtils.equals("1", languageIndex) ? R.string.language_cn : R.string.language_en);
        String dateFormatIndex = deviceConfig.querySubAttr(-2147483642, "");
        int dateFormat = 0;
        try{
            dateFormat = Integer.parseInt(dateFormatIndex);
        }catch (Exception ignored){}
        // Out-of-range or unparsable values, such as "7" or "abc", both display entry 0 of
        // osd_date_format.
        if(dateFormat < 0 || dateFormat > 2){
            dateFormat = 0;
        }
        dateFormatState.setText(getResources().getStringArray(R.array.osd_date_format)[dateFormat]);
        String dateLocationIndex = deviceConfig.querySubAttr(-2147483641, "");
        int dateLocation = 0;
        try{
            dateLocation = Integer.parseInt(dateLocationIndex);
        }catch (Exception ignored){}
        // Same fallback for position: only 0 and 1 are kept, so "2" displays entry 0 of
        // osd_date_location.
        if(dateLocation != 0 && dateLocation != 1){
            dateLocation = 0;
        }
        osdLocationState.setText(getResources().getStringArray(R.array.osd_date_location)[dateLocation]);

        // The OSD text is shown exactly as stored, and the label is empty when querySubAttr
        // returns its empty default.
        osdTextState.setText(deviceConfig.querySubAttr(-2147483640, ""));
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/image/osd";
    }
}
