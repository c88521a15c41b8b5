/*
 * Shows a device's storage card state and sends card settings back through the deviceConfig object
 * kept by the base activity. deviceConfigUrl gives the base activity the path for this screen, and
 * showContent redraws every row from deviceConfig, doing nothing while it is null. The listeners
 * set in initView write changes with deviceConfig.setting after calling showLoading and raising
 * isWaitSettingBack. onCreate binds the views in initView before calling initViewModel, and
 * showContent uses those fields, so that order must be kept.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPCDeviceLocalStorageActivity extends BaseDeviceConfigActivity {

    private TextView cardTypeTextView, storageStateTextView, capacityTextView, cardFormatTextView;
    private MySwitchView cruiseCoverageSwitch;
    private ProgressBar capacityProgressbar;
    private View cardTypeLayout, storageStateLayout, videoPlanLayout, advancedConfigurationLayout;

    private WarningDialogFragment warningDialogFragment;
    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * The intent carries no extras, so everything shown comes from deviceConfig rather than from
     * the caller.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, IPCDeviceLocalStorageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_device_local_storage);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        initView();
        initViewModel();
    }

    @Override
    public String deviceConfigUrl(){
        return "/api/storage/regular-record-property";
    }

    @Override
    public void showContent() {
        if(null == deviceConfig){
            return;
        }

        // Each row is enabled only when isCanShow accepts the sub-menu state for its code; for
        // cruise coverage both the switch and the first child of its parent view are enabled
        // together.
        videoPlanLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483556)));
        ((ViewGroup) cruiseCoverageSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483555)));
        cruiseCoverageSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483555)));
        advancedConfigurationLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483554)));
        cardTypeLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483557)));

        // The card-type attribute is JSON and only its current field is displayed; text that fails
        // to parse leaves the previous label in place.
        String cardTypeStr = deviceConfig.querySubAttr(-2147483557, "");
        if(!TextUtils.isEmpty(cardTypeStr)){
            try{
                JSONObject cardTypeObj = new JSONObject(cardTypeStr);
                String current = cardTypeObj.optString("current");
                cardTypeTextView.setText(current);
            }catch (JSONException e){

            }
        }

        // Card status, free capacity and total capacity come from one JSON attribute; an exception
        // anywhere in this block stops the rest of the update.
        String sdcardStr = deviceConfig.queryAttr(1073741837, "");
        if(!TextUtils.isEmpty(sdcardStr)){
            try {
                JSONObject sdcardObj = new JSONObject(sdcardStr);
                // 硬盘状态
                int disk_status = sdcardObj.optInt("tfCardStat");
                // 剩余容量
                double disk_free = sdcardObj.optDouble("tfCardAvlCap");
                // 总容量
                double disk_total = sdcardObj.optDouble("tfCardTotalCap");

                // Status 2 maps to the no-card text, but with a positive total it is shown as in
                // use: status 2 and total 32.0 give logTF 0 and the card_using string.
                boolean emptyTfCard = (disk_status == 2 && disk_total > 0);
                int logTF = disk_status;

                if (emptyTfCard) {
                    logTF = 0;
                }
                // This inner try keeps a failure in the status text or format flag from skipping
                // the capacity update below.
                try {
                    storageStateTextView.setText(getSDCardStatus(logTF));
                    // 是否使能硬盘格式化
                    boolean isHandleTF = sdcardObj.optBoolean("tfCardStatEnable");
                    // optBoolean gives false when tfCardStatEnable is absent, so the format action
                    // is then disabled.
                    cardFormatTextView.setEnabled(isHandleTF);
                }catch (Exception e){

                }
                int progress = 0;
                StringBuilder capacityTextStr = new StringBuilder(getString(R.string.card_active));
                // A zero total shows "-/-" after the label with an empty bar, and also keeps the
                // division below from running with a zero divisor.
                if(disk_total == 0){
                    capacityTextStr.append('-');
                    capacityTextStr.append('/');
                    capacityTextStr.append('-');
                    // The animated setProgress overload exists only from API 24, so older versions
                    // set the value directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capacityProgressbar.setProgress(progress, true);
                    }else {
                        capacityProgressbar.setProgress(progress);
                    }
                }else {
                    // Capacities are multiplied by 10^9 before formatting, so they are treated as
                    // decimal gigabytes: 12.5 becomes 12,500,000,000 bytes.
                    capacityTextStr.append(Formatter.formatFileSize(this, Math.round(disk_free * 1000 * 1000 * 1000)));
                    capacityTextStr.append('/');
                    capacityTextStr.append(Formatter.formatFileSize(this, Math.round(disk_total * 1000 * 1000 * 1000)));
                    // Used share, truncated: free 12.0 of 64.0 gives 18.75, cast to 18, so
                    // progress is 82.
                    progress = 100 - (int)(disk_free / disk_total * 100);
                    // At 80 or more the bar uses storage_progress_large; the drawable is set on
                    // every refresh so a later value below 80 switches it back.
                    if(progress >= 80){
                        capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.storage_progress_large));
                    }else{
                        capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.send_progress_bg));
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capacityProgressbar.setProgress(progress, true);
                    }else {
                        capacityProgressbar.setProgress(progress);
                    }
                }

                capacityTextView.setText(capacityTextStr.toString());

            }catch (Exception e){

            }
        }

        // Only the exact text "1" checks the switch; an empty attribute leaves it unchecked.
        String cruiseCoverageStr = deviceConfig.querySubAttr(-2147483555, "");
        cruiseCoverageSwitch.setCheckedStatus(TextUtils.equals(cruiseCoverageStr, "1"));

    }

    /**
     * Returns a string resource id, not text; any code other than 0 and 2 falls to the exception
     * string.
     */
    private int getSDCardStatus(int cardStatus) {
        if (cardStatus == 0) { // 正在使用
            return R.string.card_using;
        } else if (cardStatus == 2) { // 未插卡
            return R.string.card_none;
        } else { // 异常
            return R.string.card_excpetion;
        }
    }

    private void initView() {

        cardTypeLayout = findViewById(R.id.card_type_layout);
        storageStateLayout = findViewById(R.id.storage_state_layout);
        videoPlanLayout = findViewById(R.id.video_plan_layout);
        advancedConfigurationLayout = findViewById(R.id.advanced_configuration_layout);

        cardTypeTextView = findViewById(R.id.card_type);
        storageStateTextView = findViewById(R.id.storage_state);
        capacityTextView = findViewById(R.id.capacity);
        cardFormatTextView = findViewById(R.id.card_format);

        capacityProgressbar = findViewById(R.id.capacity_progressbar);
        cruiseCoverageSwitch = findViewById(R.id.cruise_coverage);

        // Both rows open their own screens without passing data.
        videoPlanLayout.setOnClickListener(v->{
            LocalStorageVideoPlanActivity.start(this);
        });

        advancedConfigurationLayout.setOnClickListener(v->{
            LocalStorageAdvancedConfigurationActivity.start(this);
        });

        // Sends "1" or "0" under the cruise coverage code; showContent is not called here, so the
        // screen is not redrawn by this listener.
        cruiseCoverageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked){
                if(null == deviceConfig){
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483555, isChecked ? "1" : "0");
            }
        });

        cardFormatTextView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The warning dialog is built once and reused; confirming dismisses it and sends
               // the format command with an empty value.
               if(null == warningDialogFragment){
                   warningDialogFragment = new WarningDialogFragment("", getString(R.string.card_format_tips));
                   warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                       @Override
                       public void onWarningDialogSure() {
                           warningDialogFragment.dismiss();

                           showLoading();
                           isWaitSettingBack = true;
                           deviceConfig.setting(-2147483553, "");
                       }
                   });
               }
               warningDialogFragment.show(getSupportFragmentManager(), "format_sd");
           }
        });

        cardTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null == deviceConfig){
                    return;
                }
                // Opening the picker needs isCanSetting, a separate check from the isCanShow test
                // that enables the row.
                if(!isCanSetting(deviceConfig.isSubMenuEnable(-2147483557))){
                    return;
                }

                // The options dialog is created lazily once; onOption sends the picked position as
                // text, so the third item sends "2".
                if(null == optionsDialogFragment){
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int index, int requestCode) {
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483557, String.valueOf(index));
                        }
                    });
                }

                // The choices come from the same card-type JSON: array holds the labels and
                // current selects one; getJSONArray throws when array is missing, so no dialog
                // opens.
                String cardTypeAttr = deviceConfig.querySubAttr(-2147483557, "");
                if(TextUtils.isEmpty(cardTypeAttr)){
                    return;
                }
                try {
                    JSONObject cardTypeJSON = new JSONObject(cardTypeAttr);
                    String current = cardTypeJSON.optString("current");
                    JSONArray array = cardTypeJSON.getJSONArray("array");
                    List<String> cardTypeList = new ArrayList<>();
                    for(int i = 0 ; i < array.length() ; i++){
                        cardTypeList.add(array.optString(i));
                    }
                    optionsDialogFragment.setOptionsList(cardTypeList, current);
                    optionsDialogFragment.show(getSupportFragmentManager(), "ch_sdk");

                } catch (JSONException e) {

                }
            }
        });

    }
}
