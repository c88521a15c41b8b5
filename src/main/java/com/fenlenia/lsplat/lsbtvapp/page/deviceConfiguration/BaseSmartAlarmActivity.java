/*
 * Shared screen for smart-alarm detection types. Each subclass gives a base option id, and that
 * id, id + 1 and id + 2 address the on/off switch, the detection area and the time-period
 * sub-items in deviceConfig. showContent first attaches click listeners once, then sets enabled
 * states, the switch value and an all-day or custom-time label. Toggling the switch sends "1" or
 * "0" and marks a setting as pending, so the base class's reply observer shows the result.
 * deviceConfigUrl maps the option id to an event endpoint that the base uses for reloads.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONArray;

import java.util.Locale;

public abstract class BaseSmartAlarmActivity extends BaseDeviceConfigActivity {
    /**
     * Guards against attaching listeners again on later showContent calls; it is set only when a
     * time view exists.
     */
    private boolean isSettingListener = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(getShowTitle());
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
    }

    private void setSettingListener(){
        if(!isSettingListener) {
            if(getTimeTextView() != null) {
                isSettingListener = true;
                View guard;
                // The listener goes on the first child of the time label's parent, so a click
                // anywhere on that element opens the period editor for sub-item id + 2.
                guard = ((ViewGroup) getTimeTextView().getParent()).getChildAt(0);
                guard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmInputDetectionPeriodActivity.start(BaseSmartAlarmActivity.this, getActionOptions() + 2);
                    }
                });
            }

            if(getAreaView() != null){
                getAreaView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each known option id opens its own area editor; any other id makes the
                        // click do nothing.
                        if(getActionOptions() == -2147483576){
                            DetectionAreaAreaIntrusionDetectionActivity.start(BaseSmartAlarmActivity.this);
                        }else if(getActionOptions() == -2147483572){
                            DetectionAreaOutOfBoundsDetectionActivity.start(BaseSmartAlarmActivity.this);
                        }else if(getActionOptions() == -2147483568){
                            DetectionAreaLoiteringDetectionActivity.start(BaseSmartAlarmActivity.this);
                        }else if(getActionOptions() == -2147483564){
                            DetectionAreaPeopleGatheringDetectionActivity.start(BaseSmartAlarmActivity.this);
                        }else if(getActionOptions() == -2147483560){
                            DetectionAreaCarDetectionActivityActivity.start(BaseSmartAlarmActivity.this);
                        }
                    }
                });
            }

            if(getMySwitchView() != null){
                getMySwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(deviceConfig != null){
                            showLoading();
                            // Marks the setting as pending so the base observer dismisses loading
                            // and may reload on the reply.
                            isWaitSettingBack = true;
                            deviceConfig.setting(getActionOptions(), isChecked?"1":"0");
                        }
                    }
                });
            }
        }
    }

    public abstract MySwitchView getMySwitchView();
    public abstract TextView getTimeTextView();
    public abstract View getAreaView();
    public abstract int getActionOptions();
    public abstract int getLayoutId();
    public abstract String getShowTitle();

    @Override
    public void showContent() {
        // Listeners are attached before the null check, so the views respond even when no config
        // is loaded.
        setSettingListener();
        if(deviceConfig == null){
            return;
        }
        // 设置启用状态
        ((View)getMySwitchView().getParent()).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(getActionOptions())));
        getAreaView().setEnabled(isCanShow(deviceConfig.isSubMenuEnable(getActionOptions() + 1)));
        ((ViewGroup)getTimeTextView().getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(getActionOptions() + 2)));

        // 显示开关值
        String valueStr = deviceConfig.querySubAttr(getActionOptions(), "");
        getMySwitchView().setCheckedStatus(TextUtils.equals(valueStr, "1"));

        // 显示时间
        valueStr = deviceConfig.querySubAttr(getActionOptions() + 2, "");
        boolean isCustomTime = false;
        // The value is an array of days, each a list of range strings; a day counts as all-day if
        // any entry equals ["00:00","23:59"] or ["00:00","24:00"].
        if(!TextUtils.isEmpty(valueStr)){
            try {
                // 生成每天时间数组
                int startHH = 0;
                int startMM = 0;
                int endHH = 23;
                int endMM = 59;
                JSONArray startTimeArray = new JSONArray();
                JSONArray endTimeArray = new JSONArray();
                String preTimeString = String.format(Locale.US, "%02d:%02d", startHH, startMM);
                String endTimeString = String.format(Locale.US, "%02d:%02d", endHH, endMM);
                startTimeArray.put(preTimeString);
                endTimeArray.put(preTimeString);
                startTimeArray.put(endTimeString);
                endTimeString = String.format(Locale.US, "%02d:%02d", 24, 0);
                endTimeArray.put(endTimeString);

                JSONArray timeArray = new JSONArray(valueStr);
                int existCount = 0;
                for(int index1 = 0; index1 < timeArray.length(); index1 ++){
                    JSONArray dayList = timeArray.optJSONArray(index1);
                    for(int index2 = 0; index2 < dayList.length(); index2 ++){
                        String value = dayList.optString(index2);
                        if(TextUtils.equals(startTimeArray.toString(), value)
                        || TextUtils.equals(endTimeArray.toString(), value)){
                            existCount ++;
                            break;
                        }
                    }
                }
                // Example: seven days that each hold ["00:00","24:00"] give existCount 7, so the
                // label is all-day detection; six such days give custom time. Parse errors keep
                // the all-day label.
                isCustomTime = existCount < 7;
            } catch (Exception e){

            }
        }
        getTimeTextView().setText(isCustomTime?R.string.custom_time_period : R.string.all_day_detection);
    }

    @Override
    public String deviceConfigUrl() {
        if(getActionOptions() == -2147483576){
            return "/api/event/intrusion";
        }else if(getActionOptions() == -2147483572){
            return "/api/event/line-crossing";
        }else if(getActionOptions() == -2147483568){
            return "/api/event/loitering";
        }else if(getActionOptions() == -2147483564){
            return "/api/event/people-gathering";
        }else if(getActionOptions() == -2147483560){
            return "/api/event/vehicle";
        }
        // An empty URL makes the base skip the URL refresh on the cached-info path, and fall back
        // to the plain refresh elsewhere.
        return "";
    }
}
