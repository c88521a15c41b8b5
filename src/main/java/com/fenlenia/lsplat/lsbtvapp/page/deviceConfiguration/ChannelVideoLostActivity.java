/*
 * Shows and edits one channel event setting (video loss, video cover, exception, alarm input or
 * alarm output), chosen by the url string passed through start(). onCreate reads that url and
 * closes at once if it is empty. It then binds the views, shows or hides rows for that url, and
 * sends the device config object a JSON object naming the current event index. showContent
 * overrides a base-class hook: it reads sub-attributes of id -2147483538 (and -2147483536 for the
 * time schedule) into the switch, seek bar and labels. Each edit sets isWaitSettingBack, shows
 * loading and passes a JSON object with "save": true to deviceConfig.setting under -2147483538;
 * the switch passes plain "1" or "0" instead.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every branch in this class compares configUrl with an exact string, so a url that differs by so
 * much as a trailing slash matches none of the event cases.
 */
public class ChannelVideoLostActivity extends BaseDeviceConfigActivity {
    /**
     * Extra key shared by start(), which writes the url, and onCreate, which reads it back.
     */
    private static final String CONFIG_URL_KEY = "url_k_con";
    /**
     * Launches this screen for one event url; the url is the only input the activity needs, and
     * onCreate finishes at once without it.
     */
    public static void start(Context context, String url){
        Intent intent = new Intent(context , ChannelVideoLostActivity.class);
        intent.putExtra(CONFIG_URL_KEY , url);
        context.startActivity(intent);
    }
    /**
     * Holds the event url for the activity's lifetime; once onCreate passes its emptiness check it
     * is non-empty, so later handlers compare it without null checks.
     */
    private String configUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground) , getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_alarm_motion);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        // With no extra, configUrl stays null, and TextUtils.isEmpty below treats null the same as
        // "".
        if (intent.hasExtra(CONFIG_URL_KEY)) {
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
        }
        if (TextUtils.isEmpty(configUrl)) {
            // The return matters: without it, the view setup and the config call below would run
            // against an empty url.
            finish();
            return;
        }
        getCustomTitleView().setTitleContent(getShowTitle());

        // initView must run before setViewShowStatus, because the latter reads the view fields
        // bound there; deviceConfig is checked only after initViewModel has had its chance to set
        // it.
        initView();
        initViewModel();
        setViewShowStatus();
        // Maps the url to an event index, e.g. "/api/event/exception" gives {"current":3}; motion
        // maps to 0 even though this screen has no title for it.
        if(deviceConfig != null){
            JSONObject jsonObject = new JSONObject();
            try{
                if(TextUtils.equals(configUrl , "/api/event/motion")){
                    jsonObject.put("current" , 0);
                }else if(TextUtils.equals(configUrl , "/api/event/video-loss")){
                    jsonObject.put("current" , 1);
                }else if(TextUtils.equals(configUrl , "/api/event/video-cover")){
                    jsonObject.put("current" , 2);
                }else if(TextUtils.equals(configUrl , "/api/event/exception")){
                    jsonObject.put("current" , 3);
                }else if(TextUtils.equals(configUrl , "/api/event/alarm-in")){
                    jsonObject.put("current" , 4);
                }else if(TextUtils.equals(configUrl , "/api/event/alarm-out")){
                    jsonObject.put("current" , 5);
                }
            }catch (Exception ignore){}
            // When the url matches none of the six cases, the object stays empty and the text "{}"
            // is sent.
            deviceConfig.setting( -2147483538 , jsonObject.toString());
        }
    }

    private MySwitchView motionDetection;
    private View detectionAreaLayout;
    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private TextView sensitivityTitleView;
    private TextView detectionPeriod;
    private View linkageConfigurationView;

    private TextView inputInterface;
    private TextView alarmType;
    private TextView alarmName;

    /**
     * Binds every view and installs all listeners; nothing is sent to the device here, only when
     * the user acts.
     */
    private void initView() {
        motionDetection = findViewById(R.id.motion_detection);
        detectionAreaLayout = findViewById(R.id.detection_area_layout);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        sensitivityTitleView = findViewById(R.id.sensitity_enable);
        detectionPeriod = findViewById(R.id.detection_period);
        linkageConfigurationView = findViewById(R.id.linkage_configuration);

        inputInterface = findViewById(R.id.input_interface);
        alarmType = findViewById(R.id.alarm_type);
        alarmName = findViewById(R.id.alarm_name);

        // Opens a separate area editor: the cover editor for video-cover and the motion area
        // editor for any other url.
        detectionAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                    //视频遮挡
                    VideoCoverAreaActivity.start(ChannelVideoLostActivity.this);
                } else {
                    MotionDetectionAreaActivity.start(ChannelVideoLostActivity.this);
                }
            }
        });

        ((ViewGroup) detectionPeriod.getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click target is the first child of detectionPeriod's parent, the row title,
                // and its action depends on the url: a list dialog for exception and alarm-out,
                // otherwise the detection-period screen.
                if (TextUtils.equals(configUrl, "/api/event/exception")) {
                    if (deviceConfig != null) {
                        // One dialog instance is shared by three handlers, so setListener is
                        // called again on every click to make sure the latest handler's send logic
                        // applies.
                        if (optionsDialogFragment == null) {
                            optionsDialogFragment = new ListOptionsDialogFragment();
                        }
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int option, int index) {
                                // The option value, not its list position, is sent as
                                // exception_type, together with "save" so the device keeps it.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("exception_type", option);
                                    jsonObject.put("save", true);
                                } catch (Exception ignore) {
                                }
                                isWaitSettingBack = true;
                                showLoading();
                                deviceConfig.setting(-2147483538, jsonObject.toString());
                            }
                        });

                        String[] arr = new String[]{getString(R.string.none_disk),
                                getString(R.string.disk_error),
                                getString(R.string.net_break),
                                getString(R.string.ip_error_bk)
                        };
                        int index = 0;

                        // Expects text such as {"current":1,"array":[0,1,2,3]}; "current" becomes
                        // the index into the four labels below.
                        String value = deviceConfig.querySubAttr(-2147483538, "exception_type");
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                JSONObject object = new JSONObject(value);
                                index = object.optInt("current");
                                JSONArray array = object.optJSONArray("array");
                                List<Integer> values = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    values.add(array.optInt(i));
                                }
                                // With one choice or none there is nothing to pick, so the click
                                // ends without showing the dialog.
                                if (values.size() <= 1) {
                                    return;
                                }
                                // arr[index] preselects the label, e.g. current 2 selects the
                                // third string; an index outside 0-3 throws, the catch swallows
                                // it, and the dialog shows without a fresh list.
                                optionsDialogFragment.setOptionsList(Arrays.asList(arr), arr[index]);
                            } catch (Exception ignore) {
                            }
                        }
                        // When the attribute text is empty, the dialog still opens with whatever
                        // list it held from an earlier click, or with none.
                        optionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
                    }
                } else if(TextUtils.equals(configUrl , "/api/event/alarm-out")){
                    if (deviceConfig != null) {
                        if (optionsDialogFragment == null) {
                            optionsDialogFragment = new ListOptionsDialogFragment();
                        }
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int option, int index) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // The chosen option is sent as the delay_time value, the same
                                    // way exception_type is sent in the branch above.
                                    jsonObject.put("delay_time", option);
                                    jsonObject.put("save", true);
                                } catch (Exception ignore) {
                                }
                                isWaitSettingBack = true;
                                showLoading();
                                deviceConfig.setting(-2147483538, jsonObject.toString());
                            }
                        });

                        String[] arr = new String[]{getString(R.string.none_disk),
                                getString(R.string.disk_error),
                                getString(R.string.net_break),
                                getString(R.string.ip_error_bk)
                        };
                        int index = 0;

                        // The delay_time attribute has the same {"current":n,"array":[...]} shape
                        // as exception_type.
                        String value = deviceConfig.querySubAttr(-2147483538, "delay_time");
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                JSONObject object = new JSONObject(value);
                                index = object.optInt("current");
                                JSONArray array = object.optJSONArray("array");
                                List<Integer> values = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    values.add(array.optInt(i));
                                }
                                if (values.size() <= 1) {
                                    return;
                                }
                                // Here the preselection is passed as the text of the index, e.g.
                                // "2", rather than as a label from arr.
                                optionsDialogFragment.setOptionsList(Arrays.asList(arr), String.valueOf(index));
                            } catch (Exception ignore) {
                            }
                        }
                        optionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
                    }
                } else {
                    // The url here is video-loss, video-cover, alarm-in or any other; the id
                    // passed is -2147483536, the same id showContent reads the time schedule from.
                    AlarmInputDetectionPeriodActivity.start(ChannelVideoLostActivity.this, -2147483536);
                }
            }
        });

        // The shared listener field is attached here; it sends only when the sub-menu allows
        // setting.
        motionDetection.setOnCheckedChangeListener(onCheckedChangeListener);

        sensitivityRangeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only between touch start and release, so a drag sends once on release, not once
            // per step.
            private boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs on every progress change, including setProgress from showContent, so
                // only the label is updated here; a key step is written as it happens.
                sensitivityRange.setText(String.valueOf(progress));
                if (fromUser && !tracking) onStopTrackingTouch(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // Nothing is sent when deviceConfig is null or the sub-menu does not allow
                // setting, but the label keeps the new number.
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483538))) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // For example, progress 3 sends {"sensitivity":3,"save":true}; the
                        // progress is absolute, and on API 26+ it lies between the min and max set
                        // in showContent.
                        jsonObject.put("sensitivity", seekBar.getProgress());
                        jsonObject.put("save", true);
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483538, jsonObject.toString());
                    } catch (Exception ignore) {
                    }
                }
            }
        });

        ((ViewGroup) alarmType.getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alarm type uses the same shared dialog, but it reads "current" as text and
                // guards a null array.
                if (deviceConfig != null) {
                    if (optionsDialogFragment == null) {
                        optionsDialogFragment = new ListOptionsDialogFragment();
                    }
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int option, int index) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("alarm_type", option);
                                jsonObject.put("save", true);
                            } catch (Exception ignore) {
                            }
                            isWaitSettingBack = true;
                            showLoading();
                            deviceConfig.setting(-2147483538, jsonObject.toString());
                        }
                    });

                    String[] arr = new String[]{getString(R.string.none_disk),
                            getString(R.string.disk_error),
                            getString(R.string.net_break),
                            getString(R.string.ip_error_bk)
                    };

                    String value = deviceConfig.querySubAttr(-2147483538, "alarm_type");
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            JSONObject object = new JSONObject(value);
                            // "current" is kept as a string and passed as the preselected item, so
                            // it must match an option's text to mark one.
                            String currentValue = object.optString("current");
                            JSONArray array = object.optJSONArray("array");
                            List<Integer> values = new ArrayList<>();
                            // A missing "array" leaves the list empty, which takes the early
                            // return below.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                values.add(array.optInt(i));
                            }
                            if (values.size() <= 1) {
                                return;
                            }
                            optionsDialogFragment.setOptionsList(Arrays.asList(arr), currentValue);
                        } catch (JSONException ignore) {
                        }
                    }
                    optionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
                }
            }
        });

        ((ViewGroup) alarmName.getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig == null){
                    return;
                }
                // Read on every click so that the hint and default text reflect the latest value
                // from the device.
                String currentName = deviceConfig.querySubAttr(-2147483538 , "alarm_name");
                // The dialog and its listener are built only once; later clicks reuse them and
                // refresh just the text.
                if(valueDialogFragment == null){
                    valueDialogFragment = new EditValueDialogFragment();
                    // Limits input to 30 bytes rather than 30 characters, so multi-byte text
                    // reaches the limit with fewer characters.
                    valueDialogFragment.setLengthByByte(true);
                    valueDialogFragment.setMaxInputLength(30);
                    valueDialogFragment.setTitle(getString(R.string.alarm_name));
                    valueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("alarm_name" , value);
                                jsonObject.put("save" , true);
                            }catch (Exception ignore){}
                            isWaitSettingBack = true;
                            showLoading();
                            deviceConfig.setting(-2147483538 , jsonObject.toString());
                            return true;
                        }
                    });
                }
                // The current name is both the placeholder and the prefilled text; an empty name
                // leaves both blank.
                valueDialogFragment.setEditTextHint(currentName);
                valueDialogFragment.setDefaultEditName(currentName);
                valueDialogFragment.show(getSupportFragmentManager() , "ed_tyn");
            }
        });

        linkageConfigurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same event url on, so the linkage screen works on the same event.
                ChannelLinkConfigActivity.start(ChannelVideoLostActivity.this , configUrl);
            }
        });
    }

    /**
     * Sets row visibility per url; a url outside these five (for example motion) keeps the
     * layout's own visibility. It runs from onCreate and again at the end of showContent.
     */
    private void setViewShowStatus() {
        if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.GONE);

            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);

            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);

            linkageConfigurationView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.VISIBLE);

            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.VISIBLE);

            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);

            linkageConfigurationView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.GONE);

            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);

            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            ((TextView) ((ViewGroup) detectionPeriod.getParent()).getChildAt(0)).setText(R.string.exception_type);

            linkageConfigurationView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.GONE);

            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);

            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            ((View) inputInterface.getParent()).setVisibility(View.VISIBLE);
            ((View) alarmType.getParent()).setVisibility(View.VISIBLE);
            ((View) alarmName.getParent()).setVisibility(View.VISIBLE);

            linkageConfigurationView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
            ((View) motionDetection.getParent()).setVisibility(View.VISIBLE);
            ((View) detectionAreaLayout.getParent()).setVisibility(View.GONE);

            ((View) sensitivityRangeSeekbar.getParent()).setVisibility(View.GONE);

            ((View) detectionPeriod.getParent()).setVisibility(View.VISIBLE);
            ((View) inputInterface.getParent()).setVisibility(View.GONE);
            ((View) alarmType.getParent()).setVisibility(View.GONE);
            ((View) alarmName.getParent()).setVisibility(View.VISIBLE);

            // Alarm-out is the only case that hides linkage; it also retitles the period row,
            // whose click then opens the delay-time dialog.
            linkageConfigurationView.setVisibility(View.GONE);

            ((TextView) ((ViewGroup) detectionPeriod.getParent()).getChildAt(0)).setText(R.string.delay_time);
        }
    }

    @Override
    public void showContent() {
        // Without a config object nothing is drawn, and the views keep their layout defaults.
        if (deviceConfig == null) {
            return;
        }

        //是否支持此项目设置
        motionDetection.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483538)));
        ((ViewGroup) motionDetection.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483538)));

        detectionAreaLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483538)));

        // The seek bar and its title are gated by isCanSetting, while the other rows use
        // isCanShow, so a sub-menu can be visible yet have its sensitivity locked.
        int isCanSetting = deviceConfig.isSubMenuEnable(-2147483538);
        sensitivityRangeSeekbar.setEnabled(isCanSetting(isCanSetting));
        sensitivityTitleView.setEnabled(isCanSetting(isCanSetting));

        detectionPeriod.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483538)));
        ((ViewGroup) detectionPeriod.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483538)));

        linkageConfigurationView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483538)));

        // An empty key returns the main enable value; only the exact text "1" checks the switch,
        // and anything else, including null, unchecks it.
        String stringValue = deviceConfig.querySubAttr(-2147483538, "");
        motionDetection.setCheckedStatus(TextUtils.equals("1", stringValue));
        String value = deviceConfig.querySubAttr(-2147483538, "sensitivity");
        // getValue fills the array, which is read here as min, max and current; when it returns
        // false, the seek bar and labels stay unchanged.
        int[] sValue = new int[3];
        if (getValue(value, sValue)) {
            sensitivityRange.setText(String.valueOf(sValue[2]));
            // setMin exists only from API 26, so on older devices the bar starts at 0 while the
            // title still shows the device's minimum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sensitivityRangeSeekbar.setMin(sValue[0]);
            }
            sensitivityRangeSeekbar.setMax(sValue[1]);
            // For a range of 1 to 100 the title becomes the sensitivity string followed by
            // "(1-100)", formatted in the app's locale.
            sensitivityTitleView.setText(getString(R.string.sensitivity_range_5) + String.format(LanguageManager.getAppLocal(), "(%d-%d)", sValue[0], sValue[1]));

            // The animated setProgress overload needs API 24; both paths raise onProgressChanged
            // with fromUser false, so only the label updates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensitivityRangeSeekbar.setProgress(sValue[2], true);
            } else {
                sensitivityRangeSeekbar.setProgress(sValue[2]);
            }
        }

        if(TextUtils.equals(configUrl , "/api/event/exception")){
            String exception_type = deviceConfig.querySubAttr(-2147483536 , "exception_type");
            String[] resArr = new String[]{getString(R.string.none_disk),
                    getString(R.string.disk_error),
                    getString(R.string.net_break),
                    getString(R.string.ip_error_bk)
            };
            if(!TextUtils.isEmpty(exception_type)){
                try {
                    JSONObject jsonObject = new JSONObject(exception_type);
                    int index = jsonObject.optInt("current");
                    // The index picks one of the four labels; a value outside 0-3 throws, the
                    // catch swallows it, and the previous text stays.
                    detectionPeriod.setText(resArr[index]);
                }catch (Exception ignore){}
            }
        }else if(TextUtils.equals(configUrl , "/api/event/alarm-out")){
            String exception_type = deviceConfig.querySubAttr(-2147483538 , "delay_time");
            if(!TextUtils.isEmpty(exception_type)){
                try{
                    JSONObject jsonObject = new JSONObject(exception_type);
                    int index = jsonObject.optInt("current");
                    // Shows the number with an "S" suffix, e.g. current 10 shows "10S".
                    detectionPeriod.setText(index + "S");
                }catch (JSONException ignore){}
            }
        }else {
            //设定时间
            String time = deviceConfig.querySubAttr(-2147483536, "");
            // The schedule text is parsed as an array of day arrays; the row shows custom only
            // when the parse succeeds and finds fewer than seven full days.
            boolean isCustomTime = false;
            if (!TextUtils.isEmpty(time)) {
                try {
                    JSONArray startArr = new JSONArray();
                    JSONArray endArr = new JSONArray();

                    // Builds two full-day forms, ["00:00","23:59"] and ["00:00","24:00"]; they are
                    // compared as JSON text, so spacing or quoting must match JSONArray's compact
                    // output exactly.
                    String dateStart = String.format(Locale.US, "%02d:%02d", 0, 0);
                    String dateEnd = String.format(Locale.US, "%02d:%02d", 23, 59);
                    String dateAllDay = String.format(Locale.US, "%02d:%02d", 24, 0);
                    startArr.put(dateStart);
                    endArr.put(dateStart);
                    startArr.put(dateEnd);
                    endArr.put(dateAllDay);

                    JSONArray jsonArray = new JSONArray(time);
                    int alQuantity = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray tArr = jsonArray.optJSONArray(i);
                        for (int j = 0; j < tArr.length(); j++) {
                            // A day counts once, whichever form it holds; the break stops a second
                            // match in the same day from counting again.
                            if (TextUtils.equals(startArr.toString(), tArr.optString(j)) || TextUtils.equals(endArr.toString(), tArr.optString(j))) {
                                alQuantity++;
                                break;
                            }
                        }
                    }
                    // For example, six full days plus one shorter day gives 6, which shows custom;
                    // seven full days show all day.
                    if (alQuantity < 7) {
                        isCustomTime = true;
                    }
                } catch (Exception ignore) {
                }
            }
            // Empty or unparsable schedule text leaves isCustomTime false, so the row falls back
            // to the all-day label.
            detectionPeriod.setText(isCustomTime ? R.string.custom_time_period : R.string.all_day_detection);
        }

        // These three attributes are read for every url; input interface and name are shown as raw
        // text, even where their rows are hidden.
        String inputValue = deviceConfig.querySubAttr(-2147483538, "input_interface");
        String alarmValue = deviceConfig.querySubAttr(-2147483538 , "alarm_type");
        String alarmNameValue = deviceConfig.querySubAttr(-2147483538 , "alarm_name");
        inputInterface.setText(inputValue);
        alarmName.setText(alarmNameValue);

        // For example, {"current":1,"array":["A","B"]} shows "B"; text that is not JSON is ignored
        // and the old label stays.
        if (!TextUtils.isEmpty(alarmValue)) {
            try {
                JSONObject jsonObject = new JSONObject(alarmValue);
                JSONArray jsonArray = jsonObject.optJSONArray("array");
                int index = jsonObject.optInt("current");
                // The bounds check keeps a stale, short or missing option list from throwing.
                if (jsonArray != null && index >= 0 && index < jsonArray.length()) {
                    alarmType.setText(jsonArray.optString(index));
                }
            } catch (JSONException ignore) {
            }
        }

        // Visibility is applied again after the content is filled, which restores the exception
        // and alarm-out row titles.
        setViewShowStatus();
    }

    /**
     * Shared by the exception, alarm-out and alarm-type handlers; it is created lazily on the
     * first click of any of them.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * Created on the first alarm-name click and reused afterwards, keeping the listener it was
     * built with.
     */
    private EditValueDialogFragment valueDialogFragment;

    /**
     * Sends the switch state as soon as it changes, but only while the sub-menu allows setting.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (deviceConfig == null) {
                return;
            }
            int isCanSetting = deviceConfig.isSubMenuEnable(-2147483538);
            // When setting is not allowed, the switch still moves on screen, but nothing is sent
            // and no loading is shown.
            if (!isCanSetting(isCanSetting)) {
                return;
            }
            showLoading();
            isWaitSettingBack = true;
            // The plain "1" or "0" sent here matches the text that showContent compares against
            // when it sets the switch.
            deviceConfig.setting(-2147483538, isChecked ? "1" : "0");
        }
    };

    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }

    /**
     * Returns the title for the five urls this screen handles; any other, such as
     * "/api/event/motion", gets an empty title.
     */
    private String getShowTitle(){
        return TextUtils.equals(configUrl , "/api/event/video-loss") ? getString(R.string.video_lost) :
                TextUtils.equals(configUrl , "/api/event/video-cover") ? getString(R.string.video_occlusion)
                        : TextUtils.equals(configUrl, "/api/event/exception") ? getString(R.string.abnormal_alarm) :
                        TextUtils.equals(configUrl , "/api/event/alarm-in") ? getString(R.string.alarm_input) :
                                TextUtils.equals(configUrl , "/api/event/alarm-out") ? getString(R.string.alarm_output) : "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the config object's cache after the base teardown; a null deviceConfig skips the
        // call.
        if(deviceConfig != null){
            deviceConfig.clearCache();
        }
    }
}
