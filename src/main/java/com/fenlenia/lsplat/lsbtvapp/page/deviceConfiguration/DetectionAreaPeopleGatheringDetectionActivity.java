/*
 * Edits one people-count value for people-gathering detection, stored as JSON under the option
 * code -2147483564 in the inherited deviceConfig. A seek bar and a text field both write that
 * value through deviceConfig.setting. Each write is followed by setDataContent, which reads the
 * stored JSON back and pushes the number into both controls, so they stay in step. showContent
 * triggers the same refresh, and deviceConfigUrl and getAreaOptions supply the endpoint path and
 * area code the base class asks for.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionAreaPeopleGatheringDetectionActivity extends BaseSmartAlarmAreaActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DetectionAreaPeopleGatheringDetectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_gathering_detection_detection_area);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);

        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView must follow setContentView so that its lookups find this layout's views.
        initView();
    }

    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;//全屏标志(预览)
    /**
     * The seek bar and the text field edit the same people-count value; a write from either one
     * refreshes both.
     */
    private SeekBar proportionSeekbar;
    private EditText proportion;

    @Override
    public void initView() {
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        editEdit = findViewById(R.id.edit_edit);
        editClean = findViewById(R.id.edit_clean);
        editAll = findViewById(R.id.edit_all);
        photoFullscreen = findViewById(R.id.photo_fullscreen);
        proportionSeekbar = findViewById(R.id.proportion_seekbar);
        proportion = findViewById(R.id.proportion);

        // Both controls share option code -2147483564, which setDataContent also reads.
        setSeekBarListener(proportionSeekbar, -2147483564);
        setEditTextListener(proportion, -2147483564);
        super.initView();
    }

    private void setEditTextListener(EditText editText, int option) {
        editText.setTag(option);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A Done press on the keyboard sends the field's text. Returning false lets the
                // editor also run its default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(deviceConfig != null){
                        try {
                            JSONObject object = new JSONObject();
                            // The raw text is sent as a string, while the seek bar sends an int;
                            // setDataContent reads the stored value back with optInt.
                            object.put("persionNum", ((EditText)v).getText().toString());
                            deviceConfig.setting((int) v.getTag(), object.toString());
                            setDataContent();
                        } catch (JSONException e) {
                        }
                    }
                }
                return false;
            }
        });
        // Losing focus also saves, but this listener is added only on API 28 and later (above
        // O_MR1).
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1){
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        if(deviceConfig == null){
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject();
                            object.put("persionNum", ((EditText)v).getText().toString());
                            deviceConfig.setting((int) v.getTag(), object.toString());
                            setDataContent();
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    private void setSeekBarListener(SeekBar seekBar, int option) {
        seekBar.setTag(option);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True during a finger drag, so onProgressChanged stays quiet until the drag ends.
            private boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && !tracking) onStopTrackingTouch(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            // Sends when the drag ends, or at once for a key step. fromUser is false for the
            // setProgress calls in setDataContent, so they send nothing back.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if(deviceConfig == null){
                    return;
                }
                try {
                    JSONObject object = new JSONObject();
                    // The bar's current progress is sent as an int; for example, releasing at 37
                    // sends {"persionNum":37}.
                    object.put("persionNum", seekBar.getProgress());
                    deviceConfig.setting((int) seekBar.getTag(), object.toString());
                    setDataContent();
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public void showContent() {
        // The base class's content is shown first, then the field and the bar are filled from the
        // stored config.
        super.showContent();
        setDataContent();
    }

    private void setDataContent() {
        if(deviceConfig == null){
            return;
        }
        // An empty or missing data value leaves the field and the bar unchanged.
        String config = deviceConfig.querySubAttr(-2147483564, "data");
        if(!TextUtils.isEmpty(config)){
            try {
                JSONObject object = new JSONObject(config);
                // A missing key reads as 0. The field then shows 0, while on API 26+ the bar's
                // minimum of 1 clamps its thumb to 1.
                int persionNum = object.optInt("persionNum");
                proportion.setText(String.valueOf(persionNum));
                // setMin exists only from API 26; older versions keep minimum 0, so there the bar
                // runs 0..100 instead of 1..100.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    proportionSeekbar.setMin(1);
                }
                proportionSeekbar.setMax(100);
                // The animated setProgress overload exists only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    proportionSeekbar.setProgress(persionNum, true);
                } else {
                    proportionSeekbar.setProgress(persionNum);
                }

            } catch (JSONException e) {
            }
        }
    }


    @Override
    public String deviceConfigUrl() {
        return "/api/event/people-gathering";
    }


    @Override
    public int getAreaOptions() {
        return -2147483563;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }
}
