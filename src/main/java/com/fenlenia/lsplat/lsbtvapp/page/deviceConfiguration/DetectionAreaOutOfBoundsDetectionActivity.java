/*
 * Lets the user set a crossing direction and a sensitivity for one detection rule, both kept as
 * JSON under the option code -2147483572 in the inherited deviceConfig. Three image buttons, a
 * list dialog and a seek bar each write a small JSON object through deviceConfig.setting and then
 * call setDataContent. setDataContent reads the stored data back with querySubAttr and redraws the
 * direction label, the button highlights and the seek bar. showContent runs the same refresh after
 * the base class shows its content, and deviceConfigUrl and getAreaOptions supply the endpoint
 * path and area code the base class asks for.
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
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionAreaOutOfBoundsDetectionActivity extends BaseSmartAlarmAreaActivity {

    /**
     * Starts the screen with a plain intent; no extras are passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DetectionAreaOutOfBoundsDetectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_area_out_of_bounds_detection);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);

        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView must run after setContentView, or every findViewById in it would return null.
        initView();
    }

    private View warningAreaLayout;
    private View directionLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;//全屏标志(预览)
    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private TextView directionTextView;
    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * The three direction buttons, in the order DETECTION_AB, DETECTION_2B, DETECTION_2A; image
     * level 2 marks the selected one and level 1 the others.
     */
    private ImageView editABLand;
    private ImageView edit2BLand;
    private ImageView edit2ALand;

    @Override
    public void initView() {
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        directionLayout = findViewById(R.id.direction_layout);
        editEdit = findViewById(R.id.edit_edit);
        editClean = findViewById(R.id.edit_clean);
        editAll = findViewById(R.id.edit_all);
        photoFullscreen = findViewById(R.id.photo_fullscreen);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);

        directionTextView = findViewById(R.id.direction);

        editABLand = findViewById(R.id.edit_ab_land);
        edit2BLand = findViewById(R.id.edit_2b_land);
        edit2ALand = findViewById(R.id.edit_2a_land);

        // Each button writes its direction and moves the highlight at once. If deviceConfig is
        // null nothing is written, but the highlight still moves.
        editABLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirectionLayout(DETECTION_AB);
                editABLand.setImageLevel(2);
                edit2BLand.setImageLevel(1);
                edit2ALand.setImageLevel(1);
            }
        });

        edit2BLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirectionLayout(DETECTION_2B);
                editABLand.setImageLevel(1);
                edit2BLand.setImageLevel(2);
                edit2ALand.setImageLevel(1);
            }
        });

        edit2ALand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirectionLayout(DETECTION_2A);
                editABLand.setImageLevel(1);
                edit2BLand.setImageLevel(1);
                edit2ALand.setImageLevel(2);
            }
        });

        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no config loaded there is nothing to show or save, so the dialog is not
                // opened.
                if(deviceConfig == null){
                    return;
                }
                // The dialog and its listener are built on the first tap and reused on later taps.
                if(optionsDialogFragment == null){
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int option, int flag) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("direction", option);
                                deviceConfig.setting(-2147483572, object.toString());
                                setDataContent();
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
                String[] data = {"A<->B","A->B","B->A"};
                optionsDialogFragment.setOptionsList(Arrays.asList(data), directionTextView.getText().toString());
                optionsDialogFragment.show(getSupportFragmentManager(), "direction");

            }
        });

        // The seek bar writes under the same option code that setDataContent reads; the code
        // travels on the bar's tag.
        setSeekBarListener(sensitivityRangeSeekbar, -2147483572);
        super.initView();
    }

    private static final int DETECTION_AB = 0;
    private static final int DETECTION_2B = 1;
    private static final int DETECTION_2A = 2;
    /**
     * Writes {"direction": n} under the option code and refreshes the screen; the write is skipped
     * when no config is loaded.
     */
    private void setDirectionLayout(int direction){
        if(deviceConfig == null){
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("direction", direction);
            deviceConfig.setting(-2147483572, object.toString());
            setDataContent();
        } catch (JSONException e) {
        }
    }


    private void setSeekBarListener(SeekBar seekBar, int option) {
        seekBar.setTag(option);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is false for the setProgress calls in setDataContent, so a refresh does
                // not write again. Each progress change during a drag sends its own write, for
                // example one per step from 40 to 45.
                if(fromUser && deviceConfig != null){
                    try {
                        JSONObject object = new JSONObject();
                        object.put("sensitivity", progress);
                        // Reads back the option code stored on the bar by setTag above.
                        deviceConfig.setting((int) seekBar.getTag(), object.toString());
                        setDataContent();
                    } catch (JSONException e) {
                    }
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
    public String deviceConfigUrl() {
        return "/api/event/intrusion";
    }


    @Override
    public int getAreaOptions() {
        return -2147483571;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public void showContent() {
        // The base class's content is shown first, then the direction and sensitivity controls are
        // filled from the stored config.
        super.showContent();
        setDataContent();
    }

    private void setDataContent() {
        if(deviceConfig == null){
            return;
        }
        // Only the data sub-attribute under the option code is read; an empty or missing value
        // leaves every control as it is.
        String config = deviceConfig.querySubAttr(-2147483572, "data");
        if(!TextUtils.isEmpty(config)){
            try {
                JSONObject object = new JSONObject(config);

                // optInt yields 0 for a missing key, so an absent direction shows as A<->B and an
                // absent sensitivity as 0.
                int direction = object.optInt("direction");
                int sensitivity = object.optInt("sensitivity");
                String[] data = {"A<->B","A->B","B->A"};
                // Directions 0 and 1 index the array directly; any other value, for example 5 or
                // -1, falls back to index 2 (B->A), so the lookup cannot go out of bounds.
                directionTextView.setText(data[(direction == DETECTION_AB || direction == DETECTION_2B) ? direction : DETECTION_2A]);

                // The highlight follows the same fallback: any value other than 0 or 1 lights the
                // B->A button.
                if(direction == DETECTION_AB){
                    editABLand.setImageLevel(2);
                    edit2BLand.setImageLevel(1);
                    edit2ALand.setImageLevel(1);
                }else if(direction == DETECTION_2B){
                    editABLand.setImageLevel(1);
                    edit2BLand.setImageLevel(2);
                    edit2ALand.setImageLevel(1);
                }else {
                    editABLand.setImageLevel(1);
                    edit2BLand.setImageLevel(1);
                    edit2ALand.setImageLevel(2);
                }

                sensitivityRange.setText(String.valueOf(sensitivity));
                // setMin exists only from API 26; older versions keep the default minimum of 0,
                // which gives the same 0..100 range.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sensitivityRangeSeekbar.setMin(0);
                }
                sensitivityRangeSeekbar.setMax(100);
                // The animated setProgress overload exists only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sensitivityRangeSeekbar.setProgress(sensitivity, true);
                } else {
                    sensitivityRangeSeekbar.setProgress(sensitivity);
                }

            } catch (JSONException e) {
            }
        }
    }
}
