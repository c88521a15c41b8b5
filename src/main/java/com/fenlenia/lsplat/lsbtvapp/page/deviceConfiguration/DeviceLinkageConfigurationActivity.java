/*
 * Screen for one device's alarm linkage settings. The user picks one of six alarm types, and the
 * screen shows and changes that type's flash linkage switch, offers a one-tap action sent with an
 * empty payload, and links to two further linkage screens. The index alarmType ties together the
 * label array, the sub-menu codes and deviceConfigUrl. Choosing a type redraws through showContent
 * and asks deviceConfig to refresh from that type's path. Every write goes through
 * deviceConfig.setting after showLoading and setting isWaitSettingBack to true.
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
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
    设备-联动配置
 */
public class DeviceLinkageConfigurationActivity extends BaseDeviceConfigActivity {

    private TextView alarmTypeTextView;
    private TextView alarmTypeStateTextView;
    private TextView alarmOutputLinkageTextView;
    private TextView soundAlarmLinkageTextView;
    private MySwitchView flashAlarmLinkageSwitch;
    private View callAlarmView;

    // 报警类型 0 推送，1区域入侵检测 2越界侦测 3徘徊侦测 4人员聚集检测 5车辆形状侦测
    private int alarmType = 0;

    /**
     * Created on the first tap of the alarm type row and reused afterwards, so its listener is
     * attached only once.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * Opens the screen with a plain intent and no extras, so alarmType starts at 0.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceLinkageConfigurationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_linkage_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.linkage_configuration);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView runs before initViewModel so that the view fields used by showContent are
        // already bound.
        initView();
        initViewModel();
    }

    private void initView(){
        alarmTypeTextView = findViewById(R.id.alarm_type);
        alarmTypeStateTextView = findViewById(R.id.alarm_type_state);
        alarmOutputLinkageTextView = findViewById(R.id.alarm_output_linkage);
        soundAlarmLinkageTextView = findViewById(R.id.sound_alarm_linkage);
        flashAlarmLinkageSwitch = findViewById(R.id.flash_alarm_linkage_switch);
        alarmTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option list is built from deviceConfig's sub-menu flags, so nothing is shown
                // until a config exists.
                if (deviceConfig == null) {
                    return;
                }
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int id) {
                            // map the position in the shown list back to the alarm type index
                            int visibleItem = 0;
                            // Example: if only ALARM_CMD[1] is disabled and position is 1, then
                            // i=0 is visible and raises visibleItem to 1, i=1 is skipped, and i=2
                            // matches, so alarmType becomes 2. If no visible entry matches,
                            // alarmType keeps its old value.
                            for (int i = 0; i < ALARM_TYPE.length; i++) {
                                if (isCanShow(deviceConfig.isSubMenuEnable(ALARM_CMD[i]))) {
                                    if (visibleItem == position) {
                                        alarmType = i;
                                    }
                                    visibleItem++;
                                }
                            }
                            // The state label updates at once, before the device answers the
                            // refresh.
                            showContent();
                            if (deviceConfig != null) {
                                showLoading();
                                // The refresh uses the path for the newly chosen type, because
                                // deviceConfigUrl reads alarmType.
                                deviceConfig.refresh(deviceConfigUrl());
                            }
                        }
                    });
                }
                List<String> options = new ArrayList<>();
                // Only types whose ALARM_CMD code is enabled are listed, in array order, and the
                // onOption loop depends on that same order.
                for (int i = 0; i < ALARM_TYPE.length; i++) {
                    if (isCanShow(deviceConfig.isSubMenuEnable(ALARM_CMD[i]))) {
                        options.add(getString(ALARM_TYPE[i]));
                    }
                }
                // The label of the current alarmType is passed as the selected option.
                optionsDialogFragment.setOptionsList(options, getString(ALARM_TYPE[alarmType]));
                optionsDialogFragment.show(getSupportFragmentManager(), "choose_alarm_type");
            }
        });
        alarmOutputLinkageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkageConfigurationAlarmOutputActivity.start(DeviceLinkageConfigurationActivity.this);
            }
        });
        soundAlarmLinkageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkageConfigurationSoundAlarmLinkageActivity.start(DeviceLinkageConfigurationActivity.this);
            }
        });
        flashAlarmLinkageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    try {
                        showLoading();
                        isWaitSettingBack = true;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", alarmType);
                        jsonObject.put("enable", isChecked);
                        // The payload carries the current type, e.g. {"type":2,"enable":true}. The
                        // code is the same one showContent uses to enable and read this switch.
                        deviceConfig.setting(-2147483542, jsonObject.toString());
                    } catch (JSONException ignored) {}
                }
            }
        });
        callAlarmView = findViewById(R.id.call_alarm);
        callAlarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceConfig == null) {
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                // This action sends its code with an empty string as the payload.
                deviceConfig.setting(-2147483541, "");
            }
        });
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        // Each control is enabled only when isCanShow accepts the device's flag for its code. The
        // flash switch and the first child of its parent layout are both driven by the same code.
        callAlarmView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483541)));
        ((ViewGroup) flashAlarmLinkageSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483542)));
        flashAlarmLinkageSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483542)));
        alarmOutputLinkageTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483544)));
        soundAlarmLinkageTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483543)));
        alarmTypeStateTextView.setText(ALARM_TYPE[alarmType]);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", alarmType);
            // The flash state is looked up per alarm type. Only a result exactly equal to "1"
            // checks the switch, so null or any other value leaves it unchecked.
            String attr = deviceConfig.querySubAttr(-2147483542, jsonObject.toString());
            flashAlarmLinkageSwitch.setCheckedStatus(TextUtils.equals(attr, "1"));
        } catch (JSONException ignored) {}
    }

    /**
     * Labels indexed by alarmType. Index i here matches ALARM_CMD[i] and the i-th branch of
     * deviceConfigUrl, so all three must stay the same length and order.
     */
    private static final int[] ALARM_TYPE = new int[]{
            R.string.alert_push,
            R.string.area_intrusion_detection,
            R.string.outofbounds_type_event,
            R.string.wandering_type_event,
            R.string.people_gathering_detection,
            R.string.car_shape_type_event,
    };

    /**
     * Sub-menu code for each alarm type, checked with isSubMenuEnable to decide whether type i is
     * offered in the dialog.
     */
    private static final int[] ALARM_CMD = new int[]{
            -2147483585,
            -2147483577,
            -2147483573,
            -2147483569,
            -2147483565,
            -2147483561
    };

    @Override
    public String deviceConfigUrl() {
        // Maps the selected type to its request path. Any value outside 0 to 5 returns null,
        // although alarmType is only ever assigned a loop index below ALARM_TYPE.length.
        if (alarmType == 0) {
            return "/api/event/alarm-schedule";
        } else if (alarmType == 1) {
            return "/api/event/intrusion";
        } else if (alarmType == 2) {
            return "/api/event/line-crossing";
        } else if (alarmType == 3) {
            return "/api/event/loitering";
        } else if (alarmType == 4) {
            return "/api/event/people-gathering";
        } else if (alarmType == 5) {
            return "/api/event/vehicle";
        }
        return null;
    }
}
