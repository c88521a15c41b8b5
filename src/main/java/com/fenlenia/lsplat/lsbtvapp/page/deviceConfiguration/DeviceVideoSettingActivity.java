/*
 * Shows a device's video encoding settings and edits them: stream, codec, an on/off "plus" mode,
 * resolution, frame rate, bit rate control, bit rate, I-frame interval and a text watermark.
 * initView wires each row to read its choices from the inherited deviceConfig through querySubAttr
 * and open one shared list dialog, tagged with that row's menu id as its request code. onOption
 * and the switch, edit-text and watermark listeners write values back with deviceConfig.setting
 * and then call showContent, which redraws every view from deviceConfig. The title's save button
 * sends a separate save command. streamTypeRes must be loaded before initView runs, because two
 * methods index into it.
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
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频设置
 */

public class DeviceVideoSettingActivity extends BaseDeviceConfigActivity
        implements ListOptionsDialogFragment.OptionsListener{

    // Device config menu ids used by this page
    private static final int DEVICE_CONFIG_SAVE_CONFIG = 1073741828;
    /**
     * Sub-menu ids passed to deviceConfig. Each is also used as the list dialog's request code, so
     * onOption can tell which setting a chosen position belongs to.
     */
    private static final int DEVICE_CONFIG_SUB_STREAM = -2147483638;
    private static final int DEVICE_CONFIG_SUB_CODE_FORMAT = -2147483637;
    private static final int DEVICE_CONFIG_SUB_264_PLUS = -2147483636;
    private static final int DEVICE_CONFIG_SUB_RESOLUTION = -2147483635;
    private static final int DEVICE_CONFIG_SUB_FPS = -2147483634;
    private static final int DEVICE_CONFIG_SUB_BIT_RATE = -2147483633;
    private static final int DEVICE_CONFIG_SUB_BIT_RATE_SCALE = -2147483632;
    private static final int DEVICE_CONFIG_SUB_BIT_RATE_CONTROL = -2147483631;
    private static final int DEVICE_CONFIG_SUB_I_FRAME_INTERVAL = -2147483630;
    private static final int DEVICE_CONFIG_SUB_WATER_MARK_INFO = -2147483629;

    private View encodingTypeLayout;
    private TextView streamTypeTextView;
    /**
     * Stream type labels from R.array.codeformat_array. The stream dialog indexes them by bit
     * position, and showContent indexes them by the stored stream value.
     */
    private String[] streamTypeRes;
    private View codingTypeLayout;
    private TextView codeTypeTextView;
    private View h2645PlusLayout;
    private TextView h2645PlusTextView;
    private MySwitchView h2645plusSwitch;
    private View resolutionLayout;
    private TextView resolutionTextView;
    private View frameRateLayout;
    private TextView frameRateTextView;
    private View variableFixedCodeRateLayout;
    /**
     * A label rather than a container: showContent rewrites its text so the part in parentheses
     * shows the device's min-max bit rate range.
     */
    private TextView bitRateLayout;
    private View iFrameIntervalLayout;
    private View watermarkContentLayout;
    private EditText bitRate;
    private EditText iFrameInterval;
    private TextView watermarkContent;
    private TextView variableFixedCodeRateTextView;
    private MySwitchView watermark;
    private View watermarkView;

    /**
     * One dialog instance is shared by every list row. Each click handler creates it lazily and
     * then sets its own request code before showing it.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    /**
     * Built on the first watermark click and reused after that, so its listener and its
     * 32-character limit are set up only once.
     */
    private EditValueDialogFragment waterMarkTextDialogFragment;

    /**
     * Opens this screen with a plain intent that carries no extras. All device data comes from the
     * inherited configuration state.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceVideoSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_video_setting);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.video_setting);
        // Turns the title's right-hand text into the save button. showContent later hides or shows
        // it depending on whether the save menu is enabled.
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving sends the save menu id with an empty payload. Before that it shows the
                // loading view and sets isWaitSettingBack. Nothing happens if no device
                // configuration is loaded yet.
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(DEVICE_CONFIG_SAVE_CONFIG, "");
                }
            }
        });

        // Loaded before initView and initViewModel so the stream dialog and showContent always
        // find the array filled.
        streamTypeRes = getResources().getStringArray(R.array.codeformat_array);

        initView();
        initViewModel();
    }

    private void initView() {
        encodingTypeLayout = findViewById(R.id.encoding_type_layout);
        codingTypeLayout = findViewById(R.id.coding_type_layout);
        h2645PlusLayout = findViewById(R.id.h2645_plus);
        resolutionLayout = findViewById(R.id.resolution_layout);
        frameRateLayout = findViewById(R.id.frame_rate_layout);
        watermarkContentLayout = findViewById(R.id.watermark_content_layout);
        variableFixedCodeRateLayout = findViewById(R.id.variable_fixed_code_rate_layout);
        bitRateLayout = findViewById(R.id.bit_rate_layout);
        iFrameIntervalLayout = findViewById(R.id.i_frame_interval_layout);

        h2645plusSwitch = findViewById(R.id.h2645_switch);
        watermark = findViewById(R.id.watermark);
        bitRate = findViewById(R.id.bit_rate);
        iFrameInterval = findViewById(R.id.i_frame_interval);
        watermarkContent = findViewById(R.id.watermark_content);
        variableFixedCodeRateTextView = findViewById(R.id.variable_fixed_code_rate);
        watermarkView = findViewById(R.id.watermark_layout);

        streamTypeTextView = findViewById(R.id.encoding_type);
        codeTypeTextView = findViewById(R.id.coding_type);
        resolutionTextView = findViewById(R.id.resolution);
        frameRateTextView = findViewById(R.id.frame_rate);
        h2645PlusTextView = findViewById(R.id.h2645_plus_title);

        ((ViewGroup)watermarkContentLayout).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener sits on the first child of the watermark content row, not on
                // the row itself. showContent enables and disables that same child.
                if (deviceConfig == null) return;
                if (waterMarkTextDialogFragment == null) {
                    waterMarkTextDialogFragment = new EditValueDialogFragment();
                    // Watermark text is capped at 32 characters of input.
                    waterMarkTextDialogFragment.setMaxInputLength(32);
                    waterMarkTextDialogFragment.setTitle(getString(R.string.watermark_content));
                    waterMarkTextDialogFragment.setEditTextHint(getString(R.string.watermark_content));
                    waterMarkTextDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            // An empty entry is rejected with a message, and false is returned so
                            // the value is not accepted. Nothing is sent to the device.
                            if (TextUtils.isEmpty(value)) {
                                showMessage(R.string.content_null);
                                return false;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // Only the "text" key is sent. The on/off state travels in a
                                // separate write from the watermark switch, which sends only
                                // "enable".
                                jsonObject.put("text", value);
                                deviceConfig.setting(DEVICE_CONFIG_SUB_WATER_MARK_INFO, jsonObject.toString());
                                showContent();
                            } catch (JSONException e) {
                            }
                            return true;
                        }
                    });
                }
                // Pre-fills the dialog with the stored watermark text. If the stored value is
                // empty or not a JSON object, the JSONException is swallowed and the dialog is not
                // shown at all.
                String value = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_WATER_MARK_INFO, "");
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    String text = jsonObject.optString("text");
                    waterMarkTextDialogFragment.setDefaultEditName(text);
                    waterMarkTextDialogFragment.show(getSupportFragmentManager(), "edit_water_mark");
                } catch (JSONException e) {
                }

            }
        });

        h2645plusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                if (deviceConfig != null) {
                    // When isShouldRefresh passes for this menu's enable state, the loading view
                    // is shown and isWaitSettingBack is set before the write. The toggle itself is
                    // sent as "1" or "0".
                    if (isShouldRefresh(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_264_PLUS))) {
                        showLoading();
                        isWaitSettingBack = true;
                    }
                    deviceConfig.setting(DEVICE_CONFIG_SUB_264_PLUS, isOpen ? "1" : "0");
                    showContent();
                }
            }
        });
        watermark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                if (deviceConfig != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Sends only the "enable" flag. showContent then reads the combined
                        // watermark JSON back to decide whether the content row is visible.
                        jsonObject.put("enable", isOpen);
                        deviceConfig.setting(DEVICE_CONFIG_SUB_WATER_MARK_INFO, jsonObject.toString());
                        showContent();
                    } catch (JSONException e) {
                    }
                }
            }
        });

        encodingTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                // Reset on every open because the dialog is shared. Without it, onOption would
                // route the choice to whichever row opened the dialog last.
                optionsDialogFragment.setRequestCode(DEVICE_CONFIG_SUB_STREAM);
                // With the "1" argument the stream value is read as an integer bit mask of the
                // streams the device supports.
                String value = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_STREAM, "1");
                try {
                    int stream = Integer.parseInt(value);
                    List<String> typeList = new ArrayList<>();
                    // Bit mask of supported streams
                    int[] codeStream = { 1, 2, 4 };
                    int index = 0;
                    // Walks the bits 1, 2 and 4. index grows on every pass, so a label's position
                    // in streamTypeRes follows its bit. For example, mask 5 (binary 101) adds
                    // streamTypeRes[0] and streamTypeRes[2] but skips [1].
                    for (int i = 0; i < codeStream.length; i++) {
                        if ((codeStream[i] & stream) != 0) {
                            // Keeps a resource array shorter than three entries from causing an
                            // out-of-range read.
                            if (index < streamTypeRes.length)
                                typeList.add(streamTypeRes[index]);
                        }
                        index++;
                    }
                    // Passes the currently shown label so the dialog can mark the current choice.
                    // A parse failure of the mask quietly shows no dialog.
                    optionsDialogFragment.setOptionsList(typeList, streamTypeTextView.getText().toString());
                    optionsDialogFragment.show(getSupportFragmentManager(), "options");
                } catch (Exception e) {

                }
            }
        });
        codingTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The codec row is the only list row that checks isCanSetting before opening. If
                // that check fails the click does nothing.
                if (!isCanSetting(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_CODE_FORMAT))) return;
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(DEVICE_CONFIG_SUB_CODE_FORMAT);
                // Read with "1", the value is parsed as a JSON array of codec names shown as the
                // options. A value that is not valid JSON, or an empty string, means no dialog is
                // opened.
                String value = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_CODE_FORMAT, "1");
                if (!TextUtils.isEmpty(value)) {
                    try {
                        List<String> typeList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(value);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            typeList.add(jsonArray.optString(i));
                        }
                        optionsDialogFragment.setOptionsList(typeList, codeTypeTextView.getText().toString());
                        optionsDialogFragment.show(getSupportFragmentManager(), "options");
                    } catch (Exception e) {

                    }
                }
            }
        });
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(DEVICE_CONFIG_SUB_RESOLUTION);
                // Same pattern as the codec row: the "1" query is a JSON array of resolution
                // names, and a parse failure opens nothing.
                String value = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_RESOLUTION, "1");
                if (!TextUtils.isEmpty(value)) {
                    try {
                        List<String> typeList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(value);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            typeList.add(jsonArray.optString(i));
                        }
                        optionsDialogFragment.setOptionsList(typeList, resolutionTextView.getText().toString());
                        optionsDialogFragment.show(getSupportFragmentManager(), "options");
                    } catch (Exception e) {

                    }
                }
            }
        });
        frameRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(DEVICE_CONFIG_SUB_FPS);
                String value = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_FPS, "1");
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // Here the "1" query is read as the highest frame rate the device allows.
                        int fps = Integer.parseInt(value);
                        List<String> typeList = new ArrayList<>();
                        // Lists every rate from 1 up to that maximum. For a maximum of 25 the
                        // options are "1" to "25", so dialog position p means p + 1 frames per
                        // second, which onOption relies on.
                        for (int i = 1; i <= fps; i++) {
                            typeList.add(String.valueOf(i));
                        }
                        String fpsStr = "";
                        try {
                            // Strips the "fps" suffix that showContent appends, so "25fps" becomes
                            // "25" and matches an option. An empty label yields "".
                            String[] fpsStrList = frameRateTextView.getText().toString().split("fps");
                            fpsStr = fpsStrList[0];
                        }catch (Exception e) {
                            fpsStr = "";
                        }
                        optionsDialogFragment.setOptionsList(typeList, fpsStr);
                        optionsDialogFragment.show(getSupportFragmentManager(), "options");
                    } catch (Exception e) {

                    }
                }
            }
        });
        variableFixedCodeRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(DEVICE_CONFIG_SUB_BIT_RATE_CONTROL);
                // Two fixed labels, with no query to the device. Their order must match the array
                // passed to showArrayValue in showContent, because onOption stores the position (0
                // or 1).
                optionsDialogFragment.setOptionsList(Arrays.asList(
                        getString(R.string.variable_fixed_code_1rate),
                        getString(R.string.variable_fixed_code_2rate)),
                        variableFixedCodeRateTextView.getText().toString());
                optionsDialogFragment.show(getSupportFragmentManager(), "options");
            }
        });

        // Both edit fields commit through the same listener code. The request code travels in each
        // view's tag.
        setEditTextListener(bitRate, DEVICE_CONFIG_SUB_BIT_RATE);
        setEditTextListener(iFrameInterval, DEVICE_CONFIG_SUB_I_FRAME_INTERVAL);
    }

    @Override
    public void showContent() {
        // Every view below depends on deviceConfig, so nothing is redrawn before it exists.
        if (deviceConfig == null) return;

        // The save button is hidden when isShouldRefresh passes for the save menu's enable state,
        // and visible otherwise.
        getCustomTitleView().getTitleRightContentTextView().setVisibility(isShouldRefresh(deviceConfig.isEnable(DEVICE_CONFIG_SAVE_CONFIG)) ? View.GONE : View.VISIBLE);
        // Each row, and where present its label, switch or input, is enabled according to
        // isCanShow for that sub-menu's enable state.
        encodingTypeLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_STREAM)));
        codingTypeLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_CODE_FORMAT)));
        h2645PlusLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_264_PLUS)));
        h2645PlusTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_264_PLUS)));
        h2645plusSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_264_PLUS)));
        resolutionLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_RESOLUTION)));
        frameRateLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_FPS)));
        variableFixedCodeRateLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_BIT_RATE_CONTROL)));
        bitRateLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_BIT_RATE)));
        bitRate.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_BIT_RATE)));
        iFrameIntervalLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_I_FRAME_INTERVAL)));
        iFrameInterval.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_I_FRAME_INTERVAL)));
        watermarkContentLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_WATER_MARK_INFO)));
        ((ViewGroup)watermarkContentLayout).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_WATER_MARK_INFO)));
        watermarkView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_WATER_MARK_INFO)));
        watermark.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(DEVICE_CONFIG_SUB_WATER_MARK_INFO)));

        // Read with "0", the stream value is used directly as an index into streamTypeRes. A
        // non-numeric or out-of-range value clears the label.
        String value = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_STREAM, "0");
        try {
            int stream = Integer.parseInt(value);
            streamTypeTextView.setText(streamTypeRes[stream]);
        } catch (Exception e) {
            streamTypeTextView.setText("");
        }
        // The same menu id is queried twice: "1" gives the JSON list of names and "0" gives the
        // selected index into it.
        String codeTypeJson = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_CODE_FORMAT, "1");
        String codeTypeStr = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_CODE_FORMAT, "0");
        if (!TextUtils.isEmpty(codeTypeJson)) {
            try {
                int codeFormat = Integer.parseInt(codeTypeStr);
                JSONArray jsonArray = new JSONArray(codeTypeJson);
                // An index outside the list leaves the previous label unchanged. Only a parse
                // failure clears it.
                if (codeFormat >= 0 && codeFormat < jsonArray.length()) {
                    String codeType = jsonArray.optString(codeFormat);
                    codeTypeTextView.setText(codeType);
                    // The plus-mode title follows the codec name, so a codec name starting with
                    // "H" is shown with "+" appended. Other names leave the title as it was.
                    if (codeType.startsWith("H"))
                        h2645PlusTextView.setText(codeType + "+");
                }
            } catch (Exception e) {
                codeTypeTextView.setText("");
            }
        }

        String h264PlusStr = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_264_PLUS, "");
        // The switch is on only for the exact string "1". An empty string or any other value shows
        // it off.
        h2645plusSwitch.setCheckedStatus(TextUtils.equals("1", h264PlusStr));

        String resolutionJson = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_RESOLUTION, "1");
        String resolutionStr = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_RESOLUTION, "0");
        if (!TextUtils.isEmpty(resolutionJson)) {
            try {
                int resolutionType = Integer.parseInt(resolutionStr);
                JSONArray jsonArray = new JSONArray(resolutionJson);
                if (resolutionType >= 0 && resolutionType < jsonArray.length()) {
                    String resolutionType1 = jsonArray.optString(resolutionType);
                    resolutionTextView.setText(resolutionType1);
                }
            } catch (Exception e) {
                resolutionTextView.setText("");
            }
        }

        // Shows the stored frame rate with an "fps" suffix, which the frame rate dialog strips off
        // again to find the current choice.
        String fpsStr = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_FPS, "0");
        if (!TextUtils.isEmpty(fpsStr))
            frameRateTextView.setText(fpsStr + "fps");
        else
            frameRateTextView.setText("");

        // Uses the same two labels, in the same order, as the bit rate control dialog.
        showArrayValue(new String[]{
                getString(R.string.variable_fixed_code_1rate),
                getString(R.string.variable_fixed_code_2rate)
                },
                DEVICE_CONFIG_SUB_BIT_RATE_CONTROL,
                variableFixedCodeRateTextView);

        // The bit rate and the I-frame interval below are shown as raw strings from the device,
        // without parsing.
        String biteText = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_BIT_RATE, "");
        bitRate.setText(biteText);
        String bitRateSCall = getString(R.string.variable_fixed_code_rate_value);
        // The scale is expected as a JSON object with "min" and "max". An empty value leaves the
        // label text untouched.
        String bitRateScallStr = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_BIT_RATE_SCALE, "");
        try {
            if (!TextUtils.isEmpty(bitRateScallStr)) {
                JSONObject jsonObject = new JSONObject(bitRateScallStr);
                // optInt returns 0 for a missing key, so a scale with no keys renders as "0-0".
                int min = jsonObject.optInt("min");
                int max = jsonObject.optInt("max");
                StringBuilder stringBuilder = new StringBuilder();
                // Replace the text inside the parentheses with the "min-max" range
                boolean isRembor = false;
                // Copies the template but replaces whatever sits between the parentheses. For a
                // template "Rate(kbps)" with min 32 and max 8192, the result is "Rate(32-8192)".
                // "(" is added once, because the flag is already set when the generic append is
                // reached, and ")" is added because the flag is cleared first. A template with no
                // "(" passes through unchanged.
                for (int i = 0; i < bitRateSCall.length(); i++) {
                    char ch = bitRateSCall.charAt(i);
                    if (ch == '(') {
                        stringBuilder.append(ch);
                        stringBuilder.append(min + "-" + max);
                        isRembor = true;
                    } else if (ch == ')') {
                        isRembor = false;
                    }
                    if (!isRembor)
                        stringBuilder.append(ch);
                }
                bitRateLayout.setText(stringBuilder.toString());
            }
        }catch (Exception e) {

        }

        String iFrameIntervalText = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_I_FRAME_INTERVAL, "");
        iFrameInterval.setText(iFrameIntervalText);

        // An empty or non-JSON value throws, and the catch shows the watermark as off with its
        // content row hidden.
        String waterInfoStr = deviceConfig.querySubAttr(DEVICE_CONFIG_SUB_WATER_MARK_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(waterInfoStr);
            String text = jsonObject.optString("text");
            boolean enable = jsonObject.optBoolean("enable");
            watermark.setCheckedStatus(enable);
            // The content row is animated in only when it is not already visible, so repeated
            // redraws do not replay the animation. Turning the watermark off hides it at once.
            if (enable) {
                if (watermarkContentLayout.getVisibility() != View.VISIBLE)
                    animationShowView(watermarkContentLayout);
            } else {
                watermarkContentLayout.setVisibility(View.GONE);
            }
            watermarkContent.setText(text);
        } catch (JSONException e) {
            watermark.setCheckedStatus(false);
            watermarkContentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onOption(int position, int requestCode) {
        // Uses the same loading and isWaitSettingBack step as the switch, keyed on the enable
        // state of whichever menu the request code names.
        if (isShouldRefresh(deviceConfig.isSubMenuEnable(requestCode))) {
            showLoading();
            isWaitSettingBack = true;
        }
        if (requestCode == DEVICE_CONFIG_SUB_STREAM) {
            // Stream, codec, resolution and bit rate control all store the chosen list position as
            // given.
            deviceConfig.setting(DEVICE_CONFIG_SUB_STREAM, String.valueOf(position));
            showContent();
        } else if (requestCode == DEVICE_CONFIG_SUB_CODE_FORMAT) {
            deviceConfig.setting(DEVICE_CONFIG_SUB_CODE_FORMAT, String.valueOf(position));
            showContent();
        } else if (requestCode == DEVICE_CONFIG_SUB_RESOLUTION) {
            deviceConfig.setting(DEVICE_CONFIG_SUB_RESOLUTION, String.valueOf(position));
            showContent();
        } else if (requestCode == DEVICE_CONFIG_SUB_FPS) {
            // Converts the zero-based position back to a frame rate, so position 0 sends "1".
            deviceConfig.setting(DEVICE_CONFIG_SUB_FPS, String.valueOf(position + 1));
            showContent();
        } else if (requestCode == DEVICE_CONFIG_SUB_BIT_RATE_CONTROL) {
            deviceConfig.setting(DEVICE_CONFIG_SUB_BIT_RATE_CONTROL, String.valueOf(position));
            showContent();
        }
    }

    private void setEditTextListener(EditText editText, final int requestCode) {
        // Stores the menu id on the view so both listeners below can recover it from the view they
        // receive.
        editText.setTag(requestCode);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done sends the field's full text as the new value. Returning false
                // leaves the event unconsumed, so the keyboard's default Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null) {
                        deviceConfig.setting((Integer) v.getTag(), ((EditText)v).getText().toString());
                        showContent();
                    }
                }
                return false;
            }
        });
        // On API level 28 and above, losing focus also commits the field, so a value is not lost
        // when the user leaves without pressing Done.
        if (Build.VERSION.SDK_INT > 27) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig == null) return;
                        deviceConfig.setting((Integer) v.getTag(), ((EditText)v).getText().toString());
                        showContent();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Clears deviceConfig's cache before the activity is torn down. This is skipped if no
        // configuration was ever loaded.
        if (deviceConfig != null)
            deviceConfig.clearCache();
        super.onDestroy();
    }

    @Override
    public String deviceConfigUrl() {
        // Supplies the relative API path for this page's settings to the inherited configuration
        // logic.
        return "/api/video/video-encode";
    }
}
