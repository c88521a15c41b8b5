/*
 * Edits the time threshold and sensitivity for area intrusion detection, built on
 * BaseSmartAlarmAreaActivity, which holds deviceConfig. initView binds the views and attaches the
 * seek bar listeners, then hands over to the base initView. Each time showContent runs,
 * setDataContent reads the JSON "data" sub-attribute under setting key -0x7FFFFFB8 and pushes its
 * values into the labels and bars. A user drag writes one field back through deviceConfig.setting
 * under the same key, then re-reads the data so the screen shows what the config now returns.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侦测区域 区域入侵侦测
 */

public class DetectionAreaAreaIntrusionDetectionActivity extends BaseSmartAlarmAreaActivity{
    //警报区域的父布局
    private View warningAreaLayout;

    private ImageView editEdit ;

    private ImageView editClean ;

    private ImageView editAll ;

    private ImageView photoFullscreen ;

    private SeekBar timeThresholdSeekbar ;

    private SeekBar sensitivityRangeSeekbar ;

    private TextView timeThreshold ;

    private TextView sensitivityRange ;

    public static void start(Context context) {
        Intent starter = new Intent(context, DetectionAreaAreaIntrusionDetectionActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_intrusion_detection_detection_area);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
    }

    @Override
    public void initView(){
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        editEdit = findViewById(R.id.edit_edit);
        editClean = findViewById(R.id.edit_clean);
        editAll = findViewById(R.id.edit_all);
        photoFullscreen = findViewById(R.id.photo_fullscreen);

        timeThresholdSeekbar = findViewById(R.id.time_threshold_seekbar);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        timeThreshold = findViewById(R.id.time_threshold);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        // Both bars carry the same setting key. onProgressChanged tells them apart by view ID: it
        // writes "time" for the threshold bar and "sensitivity" for the other bar.
        setSeekBarListener(timeThresholdSeekbar, -0x7FFFFFB8);
        setSeekBarListener(sensitivityRangeSeekbar, -0x7FFFFFB8);
        // The base initView runs last, after every field here is bound.
        super.initView();
    }

    /**
     * Stores the setting key in the bar's tag. The listener casts the tag back to Integer, so it
     * must stay an Integer.
     */
    private void setSeekBarListener(SeekBar seekBar, int setting) {
        seekBar.setTag(setting);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setDataContent calls setProgress itself, and that fires this callback with
                // fromUser false. The guard keeps those updates from being written back and
                // starting another refresh.
                if (fromUser && deviceConfig != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Only the changed field is sent. For example, dragging the threshold bar
                        // to 5 sends {"time":5} and leaves sensitivity out.
                        if (seekBar.getId() == R.id.time_threshold_seekbar ) jsonObject.put("time",progress);
                        else jsonObject.put("sensitivity",progress);
                        deviceConfig.setting((Integer) seekBar.getTag(), jsonObject.toString());
                        //同步数据到界面
                        setDataContent();
                    } catch (JSONException e) {}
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
        super.showContent();
        setDataContent();
    }

    /**
     * Does nothing while deviceConfig is null or "data" is null or empty. optInt yields 0 for a
     * missing field. For example, {"time":3,"sensitivity":60} shows "3" with the first bar at 3 on
     * a 1–10 range, and "60" with the second bar at 60 on 0–100.
     */
    private void setDataContent() {
        if (deviceConfig == null) {
            return;
        }

        String data = deviceConfig.querySubAttr(-0x7FFFFFB8, "data");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int time = jsonObject.optInt("time");
                int sensitivity = jsonObject.optInt("sensitivity");

                timeThreshold.setText(String.valueOf(time));
                // setMin exists only from API 26, so older devices keep a minimum of 0.
                // setProgress clamps to the bar's range, while the label shows the raw value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    timeThresholdSeekbar.setMin(1);
                }
                timeThresholdSeekbar.setMax(10);
                // The animated setProgress overload exists only from API 24; older devices jump
                // straight to the value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    timeThresholdSeekbar.setProgress(time, true);
                } else {
                    timeThresholdSeekbar.setProgress(time);
                }

                sensitivityRange.setText(String.valueOf(sensitivity));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sensitivityRangeSeekbar.setMin(0);
                }
                sensitivityRangeSeekbar.setMax(100);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sensitivityRangeSeekbar.setProgress(sensitivity, true);
                } else {
                    sensitivityRangeSeekbar.setProgress(sensitivity);
                }

            } catch (JSONException e) {}

        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/intrusion";
    }

    @Override
    public int getAreaOptions() {
        // The area option code is one above the setting key: -0x7FFFFFB8 + 1 = -0x7FFFFFB7.
        return -0x7FFFFFB7 ;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
