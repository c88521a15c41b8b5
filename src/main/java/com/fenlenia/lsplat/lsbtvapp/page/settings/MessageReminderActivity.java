/*
 * Shows and edits push message reminder settings: whether messages are shown, sound and vibration
 * on arrival, the reminder interval, and whether quiet hours cover the whole day or a custom
 * period. Every value lives in the PushMessageManager singleton; each control writes there and
 * then calls showContent, which reads the state back and redraws the rows, so the screen keeps no
 * copy of its own. The interval is chosen in a ListOptionsDialogFragment that reports back through
 * onOption, and the custom period in a CustomPeriodDialogFragment whose confirm callback
 * toCustomPeriodSure triggers a redraw. Changes on the view model's push switch LiveData also
 * trigger a redraw.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.settings.PushMessageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.CustomPeriodDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.TimeUtils;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.cache.PushMessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>功能描述：消息提醒</p>
 */
public class MessageReminderActivity extends HsBaseActivity implements CustomPeriodDialogFragment.CustomPeriodListener, ListOptionsDialogFragment.OptionsListener {

    /**
     * Request code set on the options dialog so onOption can tell this list's result from any
     * other list using the same callback.
     */
    private static final int MESSAGE_REMINDER_FREQUENCY = 579;

    private PushMessageViewModel pushMessageViewModel;

    private MySwitchView showMessageSwitch;

    private View soundPromptLayout;

    private View vibrationPromptLayout;

    private View messageReminderFrequencyLayout;

    private View noInterruptionsThroughoutTheDayLayout;

    private View customPeriodLayout;

    private ImageView soundPrompt;

    private ImageView vibrationPrompt;

    private TextView messageReminderFrequency;

    private ImageView noInterruptionsThroughoutTheDay;

    private ImageView customPeriod;

    private TextView startTime;

    private TextView endTime;

    /**
     * Created on first use and reused on later opens.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    private CustomPeriodDialogFragment customPeriodDialog;

    public static void start(Context context){
        Intent intent = new Intent(context, MessageReminderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_reminder);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.message_reminder);
        initView();

        // Uses the default ViewModel factory, not a custom one.
        pushMessageViewModel = ViewModelProviders.of(this).get(PushMessageViewModel.class);
        pushMessageViewModel.getPushSwitchLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sound) {
                dismissLoading();
                showContent();
            }
        });
    }

    private void initView(){
        showMessageSwitch = (MySwitchView) findViewById(R.id.show_message_switch);
        soundPromptLayout = findViewById(R.id.sound_prompt_layout);
        vibrationPromptLayout = findViewById(R.id.vibration_prompt_layout);
        messageReminderFrequencyLayout = findViewById(R.id.message_reminder_frequency_layout);
        noInterruptionsThroughoutTheDayLayout = findViewById(R.id.no_interruptions_throughout_the_day_layout);
        customPeriodLayout = findViewById(R.id.custom_period_layout);

        soundPrompt = (ImageView) findViewById(R.id.sound_prompt);
        vibrationPrompt = (ImageView) findViewById(R.id.vibration_prompt);
        messageReminderFrequency = (TextView) findViewById(R.id.message_reminder_frequency);
        noInterruptionsThroughoutTheDay = (ImageView) findViewById(R.id.no_interruptions_throughout_the_day);
        customPeriod = (ImageView) findViewById(R.id.custom_period);

        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);

        showMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes straight to PushMessageManager with no redraw, since the switch already
                // shows the new state.
                PushMessageManager.getInstance().setShowPushMessage(isChecked);
            }
        });

        soundPromptLayout.setOnClickListener(v->{
            // Reads the flag, stores its inverse and redraws, so the sound mark always follows the
            // stored value.
            boolean isVoiceWhenPush = PushMessageManager.getInstance().isVoiceWhenPush();
            PushMessageManager.getInstance().setPlayVoiceWhenPush(!isVoiceWhenPush);
            showContent();
        });

        vibrationPromptLayout.setOnClickListener(v->{
            boolean isVibrationWhenPush = PushMessageManager.getInstance().isVibrationWhenPush();
            PushMessageManager.getInstance().setVibrationWhenPush(!isVibrationWhenPush);
            showContent();
        });

        messageReminderFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are set up once; the request code and options are
                // refreshed on every open.
                if(optionsDialogFragment == null){
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(MessageReminderActivity.this);
                }
                optionsDialogFragment.setRequestCode(MESSAGE_REMINDER_FREQUENCY);

                List<String> options = new ArrayList<>();
                // Option order must match the values array in onOption: index 0 stands for 10
                // seconds, index 1 for 20.
                options.add("10S");
                options.add("20S");

                // Passes the current label, e.g. "10S" as showContent writes it, so the dialog can
                // mark the matching option; the label format here and in showContent must stay the
                // same.
                optionsDialogFragment.setOptionsList(options, messageReminderFrequency.getText().toString());
                optionsDialogFragment.show(getSupportFragmentManager(), "options");
            }
        });
        noInterruptionsThroughoutTheDayLayout.setOnClickListener(v->{
            // Switches quiet hours to the whole day; showContent then shows that marker and hides
            // the custom period one.
            PushMessageManager.getInstance().setAllTimeNothing();
            showContent();
        });
        customPeriodLayout.setOnClickListener(v->{
            customPeriodDialog();
        });

        // Draws the stored state as soon as the views are found, before the view model exists.
        showContent();
    }

    private void showContent(){
        long[] timeArr = new long[2];
        // Fills index 0 with the period's start and index 1 with its end; both times are shown
        // even while the whole-day option is active.
        PushMessageManager.getInstance().getCustomTime(timeArr);
        startTime.setText(TimeUtils.generateTime(timeArr[0]));
        endTime.setText(TimeUtils.generateTime(timeArr[1]));

        // Only one of the two markers shows; INVISIBLE keeps the hidden one's space, so the rows
        // do not shift.
        if(PushMessageManager.getInstance().isCustomTime()){
            customPeriod.setVisibility(View.VISIBLE);
            noInterruptionsThroughoutTheDay.setVisibility(View.INVISIBLE);
        }else {
            customPeriod.setVisibility(View.INVISIBLE);
            noInterruptionsThroughoutTheDay.setVisibility(View.VISIBLE);
        }
        showMessageSwitch.setCheckedStatus(PushMessageManager.getInstance().isShowPushMessage());

        if(PushMessageManager.getInstance().isVoiceWhenPush()){
            soundPrompt.setVisibility(View.VISIBLE);
        }else {
            soundPrompt.setVisibility(View.INVISIBLE);
        }

        if(PushMessageManager.getInstance().isVibrationWhenPush()){
            vibrationPrompt.setVisibility(View.VISIBLE);
        }else {
            vibrationPrompt.setVisibility(View.INVISIBLE);
        }
        // The rate is shown as seconds with an S suffix, e.g. 20 becomes "20S", matching the
        // dialog labels.
        messageReminderFrequency.setText(PushMessageManager.getInstance().pushRate() + "S");
    }

    private void customPeriodDialog(){
        if(customPeriodDialog == null){
            customPeriodDialog = new CustomPeriodDialogFragment();
        }
        customPeriodDialog.show(getSupportFragmentManager(), "pushRateDialog");
    }

    @Override
    public void toCustomPeriodSure() {
        showContent();
    }

    @Override
    public void onOption(int position, int requestCode) {
        if(requestCode == MESSAGE_REMINDER_FREQUENCY){
            // Maps the chosen index to seconds, e.g. position 1 stores 20; the dialog lists two
            // options, so positions are 0 or 1.
            int[] values = new int[]{10,20};
            PushMessageManager.getInstance().setPushRate(values[position]);
            showContent();
        }
    }
}
