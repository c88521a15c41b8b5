/*
 * Shows and edits three video adjustment list settings: mirroring, corridor mode and video format.
 * Tapping a row looks up that setting's labels and current index and opens a shared list dialog.
 * onOption then sends the picked index through deviceConfig.setting, and showContent redraws the
 * labels and enabled states from deviceConfig. The Save title button shows loading, raises
 * isWaitSettingBack and sends its own setting code with an empty value.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSettingVideoAdjustmentActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener{
    private TextView mirrorTextView;
    private TextView corridorModeTextView;
    private TextView videoFormatTextView;
    private TextView mirrorStateTextView;
    private TextView corridorModeStateTextView;
    private TextView videoFormatStateTextView;
    /**
     * One dialog instance serves all three settings; its request code carries the setting code
     * back to onOption.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context){
        context.startActivity(new Intent(context,ImageSettingVideoAdjustmentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_video_adjustment);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_adjustment);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        // The right-hand title text is given its label and made visible here, so the Save button
        // appears.
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null){
                    return;
                }
                showLoading();
                // The flag is raised before the request is sent, so it is already set when the
                // request goes out.
                isWaitSettingBack = true;
                deviceConfig.setting(Integer.MIN_VALUE + 0x1e,"");
            }
        });
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    private void initView(){
        hsMediaPlayerView = findViewById(R.id.playView);
        mirrorTextView = findViewById(R.id.mirror);
        corridorModeTextView = findViewById(R.id.corridor_mode);
        videoFormatTextView = findViewById(R.id.video_format);
        mirrorStateTextView = findViewById(R.id.mirror_state);
        corridorModeStateTextView = findViewById(R.id.corridor_mode_state);
        videoFormatStateTextView = findViewById(R.id.video_format_state);
        mirrorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(Integer.MIN_VALUE+0x34);
            }
        });
        corridorModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(Integer.MIN_VALUE+0x35);
            }
        });
        videoFormatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(Integer.MIN_VALUE+0x36);
            }
        });
    }
    private void showOptions(int settingCode){
        if (deviceConfig == null){
            return;
        }
        // values is null for any code getSettingsArrayValue does not handle; all three rows here
        // pass handled codes.
        String[] values = getSettingsArrayValue(settingCode);
        String attr = deviceConfig.querySubAttr(settingCode,"");
        if (!TextUtils.isEmpty(attr)) {
            try {
                JSONObject jsonObject = new JSONObject(attr);
                int current = jsonObject.optInt("current");
                JSONArray array = jsonObject.optJSONArray("array");
                List<Integer> integerList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    integerList.add(array.optInt(i));
                }
                // Only the number of choices counts, so a setting that offers one value or none
                // opens no dialog.
                if (integerList.size() <= 1){
                    return;
                }
                // The current index selects the preselected label; e.g. video format with current
                // 1 preselects "50HZ".
                optionsDialogFragment.setOptionsList(Arrays.asList(values),values[current]);
            } catch (JSONException ignore) {
                return;
            }
        } else {
            return;
        }
        // If the attribute is empty or unparsable, no dialog opens.
        optionsDialogFragment.setRequestCode(settingCode);
        optionsDialogFragment.show(getSupportFragmentManager(),"isvaa");
    }
    @Override
    public void onOption(int position, int requestCode) {
        // The row index is sent as the value, so picking the vertical mirror sends "2".
        deviceConfig.setting(requestCode, String.valueOf(position));
        showContent();
    }
    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        mirrorTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(Integer.MIN_VALUE + 0x34)));
        corridorModeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(Integer.MIN_VALUE + 0x35)));
        showArrayValue(getSettingsArrayValue(Integer.MIN_VALUE+0x34),Integer.MIN_VALUE+0x34,mirrorStateTextView);
        showArrayValue(getSettingsArrayValue(Integer.MIN_VALUE+0x35),Integer.MIN_VALUE+0x35,corridorModeStateTextView);
        // A corridor row whose state label came out empty is disabled, even when its sub-menu flag
        // allowed it.
        if (TextUtils.isEmpty(corridorModeStateTextView.getText())){
            corridorModeTextView.setEnabled(false);
        }
        showArrayValue(getSettingsArrayValue(Integer.MIN_VALUE+0x36),Integer.MIN_VALUE+0x36,videoFormatStateTextView);
        // Video format is enabled first and turned off only by the check below, so that check
        // alone decides its state.
        videoFormatTextView.setEnabled(true);
        // This tests the same code the Save button sends; when isShouldRefresh holds, both
        // corridor mode and video format are locked.
        if (isShouldRefresh(deviceConfig.isSubMenuEnable(Integer.MIN_VALUE + 0x1e))) {
            corridorModeTextView.setEnabled(false);
            videoFormatTextView.setEnabled(false);
        }
    }

    /**
     * Maps a setting code to its labels, where each label's index matches the value sent and read
     * for that setting; any other code returns null.
     */
    private String[] getSettingsArrayValue(int settingCode){
        String[] values = null;
        if (settingCode == Integer.MIN_VALUE+0x34){
            values = new String[]{getString(R.string.close),getString(R.string.horizontal_mirror),getString(R.string.vertical_mirror),getString(R.string.h_and_v_mirror)};
        } else if (settingCode == Integer.MIN_VALUE+0x35){
            values = new String[]{getString(R.string.close),getString(R.string.rotate_90),getString(R.string.rotate_270)};
        }else if (settingCode == Integer.MIN_VALUE+0x36){
            // Video format uses fixed text rather than string resources, so index 0 is "60HZ" and
            // index 1 is "50HZ".
            values = new String[]{"60HZ","50HZ"};
        }
        return values;
    }

    @Override
    public String deviceConfigUrl() {
        // The image enhancement screen uses the same endpoint.
        return "/api/image/image-param";
    }
}
