/*
 * Shows the device's white balance settings over a live player view and sends each edit back to
 * the device through the inherited deviceConfig. The mode row opens a three-entry option dialog,
 * and the red and blue gains can each be set from an edit box or a seek bar. Every change is sent
 * with deviceConfig.setting and then showContent re-reads the device state, which shows the gain
 * panel only in manual mode. The title's Save button sends the separate commit code and raises
 * isWaitSettingBack.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.player.HsMediaPlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSettingWhiteBalanceActivity extends BaseDeviceConfigActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ImageSettingWhiteBalanceActivity.class);
        context.startActivity(intent);
    }

    private TextView whiteBalanceTextView;
    private TextView whiteBalanceStateTextView;

    private SeekBar redGainSeekbar;
    private SeekBar blueGainSeekbar;

    private EditText blueGainEditText;
    private EditText redGainEditText;

    private ListOptionsDialogFragment optionsDialogFragment;

    private View menuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_white_balance);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.white_balance);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                showLoading();
                // The wait flag is raised before the commit call is made.
                isWaitSettingBack = true;
                // commit the white balance parameters
                deviceConfig.setting(-2147483619, "");
            }
        });
        initView();
        initViewModel();
    }

    private void initView() {
        // hsMediaPlayerView has no declaration here, so the field is inherited and only assigned
        // in this method.
        hsMediaPlayerView = findViewById(R.id.playView);
        whiteBalanceTextView = findViewById(R.id.white_balance);
        whiteBalanceStateTextView = findViewById(R.id.white_balance_state);

        redGainSeekbar = findViewById(R.id.red_gain_seekbar);
        blueGainSeekbar = findViewById(R.id.blue_gain_seekbar);

        blueGainEditText = findViewById(R.id.blue_gain);
        redGainEditText = findViewById(R.id.red_gain);

        menuView = findViewById(R.id.white_balance_menu_layout);

        whiteBalanceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // The dialog and its listener are built on the first click and reused after that,
                // so the listener is attached only once.
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int code, int position) {
                            // white balance mode
                            deviceConfig.setting(-2147483599,
                                    String.valueOf(code));
                            showContent();
                        }
                    });
                }
                // The dialog always lists these three fixed labels, and the device's "current"
                // index picks which one is preselected.
                String[] whiteBalanceMenuList = new String[]{getString(R.string.auto_white_balance1), getString(R.string.auto_white_balance2)
                        , getString(R.string.manual_white_balance)};
                String whiteBalanceJSON = deviceConfig.querySubAttr(-2147483599, "");
                if (!TextUtils.isEmpty(whiteBalanceJSON)) {
                    try {
                        JSONObject whiteBalanceObject = new JSONObject(whiteBalanceJSON);
                        int current = whiteBalanceObject.optInt("current");
                        JSONArray autoArray = whiteBalanceObject.optJSONArray("array");
                        List<Integer> autoCodeList = new ArrayList<>();
                        for (int i = 0; i < autoArray.length(); i++) {
                            autoCodeList.add(autoArray.optInt(i));
                        }
                        // The device's "array" is used only for its length: with one entry or none
                        // the click ends here and no dialog appears. For example, [0, 1, 2] has
                        // three entries and goes on, while [0] stops.
                        if (autoCodeList.size() <= 1) return;
                        optionsDialogFragment.setOptionsList(Arrays.asList(whiteBalanceMenuList), whiteBalanceMenuList[current]);
                    } catch (JSONException ignore) {
                    }
                }
                // If the query is empty or its JSON fails to parse, the dialog is still shown,
                // with whatever options were set on an earlier click.
                optionsDialogFragment.show(getSupportFragmentManager(), "white_balan");
            }
        });

        // red and blue gain
        setEditTextListener(redGainEditText, -2147483598);
        setEditTextListener(blueGainEditText, -2147483597);
        setSeekBarListener(redGainSeekbar, -2147483598);
        setSeekBarListener(blueGainSeekbar, -2147483597);
    }

    private void setEditTextListener(EditText editText, int code) {
        // The code is stored on the view as its tag and read back in the shared listeners, so one
        // method serves both the red and the blue box.
        editText.setTag(code);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action sends the typed text, unchanged as a string. Returning
                // false leaves the event unconsumed, so the default Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig == null) return false;
                    deviceConfig.setting((int) v.getTag(), ((EditText) v).getText().toString());
                    showContent();
                }
                return false;
            }
        });
        // On API 28 and above, moving focus away from the box also sends its text, so a value can
        // be applied without pressing Done.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig == null) return;
                        deviceConfig.setting((int) v.getTag(), ((EditText) v).getText().toString());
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
                // Only changes made by the user are sent, so the setProgress calls in showContent
                // do not send the device's own values back. Each step of a drag sends one setting.
                if (fromUser) {
                    if (deviceConfig == null) return;
                    deviceConfig.setting((int) seekBar.getTag(), String.valueOf(progress));
                    showContent();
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
        return "/api/image/image-param";
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) return;

        String whiteBalanceJSON = deviceConfig.querySubAttr(-2147483599, "");
        if (!TextUtils.isEmpty(whiteBalanceJSON)) {
            try {
                JSONObject whiteBalanceObject = new JSONObject(whiteBalanceJSON);
                int current = whiteBalanceObject.optInt("current");
                String[] whiteBalanceMenuList = new String[]{getString(R.string.auto_white_balance1), getString(R.string.auto_white_balance2)
                        , getString(R.string.manual_white_balance)};
                // Labels are shown only for indexes 0 to 2, which are the three menu entries.
                if (current >= 0 && current < 3) {
                    whiteBalanceStateTextView.setText(whiteBalanceMenuList[current]);
                }
                // Index 2 is the manual entry. The show animation runs only when the panel is not
                // already visible, so repeated refreshes do not replay it.
                if (current == 2) {
                    if (menuView.getVisibility() != View.VISIBLE) {
                        animationShowView(menuView);
                    }
                } else {
                    // gains only apply to manual white balance
                    animationDismissView(menuView);
                    // In the automatic modes the gains are not read at all. If the JSON is empty
                    // or invalid, the method skips this branch and still reads the gains.
                    return;
                }
            } catch (JSONException ignore) {
            }
        }

        // getValue fills this array as it is used below: index 0 is the minimum, 1 the maximum and
        // 2 the current gain. The same array is reused for blue.
        int[] values = new int[3];

        String temporaryValue = deviceConfig.querySubAttr(-2147483598, "");
        // For example, {0, 255, 128} puts "128" in the box and sets the bar to range 0 to 255 with
        // progress 128.
        if (getValue(temporaryValue, values)) {
            redGainEditText.setText(String.valueOf(values[2]));
            // setMin exists only from API 26, so on older devices the bar's minimum stays at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                redGainSeekbar.setMin(values[0]);
            }
            redGainSeekbar.setMax(values[1]);
            // Animated progress is available from API 24, and older devices get a plain jump.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                redGainSeekbar.setProgress(values[2], true);
            } else {
                redGainSeekbar.setProgress(values[2]);
            }
        }

        temporaryValue = deviceConfig.querySubAttr(-2147483597, "");
        if (getValue(temporaryValue, values)) {
            blueGainEditText.setText(String.valueOf(values[2]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                blueGainSeekbar.setMin(values[0]);
            }
            blueGainSeekbar.setMax(values[1]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                blueGainSeekbar.setProgress(values[2], true);
            } else {
                blueGainSeekbar.setProgress(values[2]);
            }
        }
    }
}
