/*
 * Shows and edits the alarm linkage switches for one device event type, chosen by the event path
 * passed in the launch intent. The activity closes at once if no path arrives; otherwise it binds
 * the views, then starts the view model. showContent reads that event's sub-attribute JSON from
 * deviceConfig, sets each switch from its key and hides the row of any key that is absent.
 * Flipping a switch sends that key, its new state and a linkType code derived from the path back
 * through deviceConfig under the same attribute id. The output linkage row opens another screen
 * with the same path.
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
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备联动配置页面
 */
public class ChannelLinkConfigActivity extends BaseDeviceConfigActivity {

    /**
     * Each switch sits in a row whose parent view is shown or hidden as a whole; the switch's tag
     * holds the JSON key it reads and writes.
     */
    private MySwitchView screenTipsSwitchView;
    private MySwitchView fullScreenSwitchView;
    private MySwitchView beeperSwitchView;
    private MySwitchView emailNotificationSwitchView;
    private MySwitchView reportAlarmSwitchView;
    private MySwitchView channelRecordSwitchView;
    /**
     * Only the visibility of this view's parent row is driven here, keyed on the presence of
     * linkOutPutValue.
     */
    private TextView alarmOutPutLinkTextView;
    
    /**
     * Intent extra key under which start stores the event path.
     */
    private static final String CONFIG_URL_KEY = "url_k_con";
    
    /**
     * Event path such as "/api/event/motion"; it is read once in onCreate and picks the linkType
     * code, the sub-attribute queried in showContent, and the value returned by deviceConfigUrl.
     */
    private String configUrl;
    
    /**
     * A null or empty url is still sent, and the new activity then closes itself in onCreate.
     */
    public static void start(Context context, String url){
        Intent intent = new Intent(context, ChannelLinkConfigActivity.class);
        intent.putExtra(CONFIG_URL_KEY,url);
        context.startActivity(intent);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_link_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.linkage_configuration);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        // A missing extra leaves configUrl null; TextUtils.isEmpty treats null and "" alike, so
        // both finish before any view is bound and before initViewModel runs.
        if(intent.hasExtra(CONFIG_URL_KEY)){
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
        }
        if(TextUtils.isEmpty(configUrl)){
            finish();
            return;
        }

        // Must run before any showContent call, which dereferences every switch field bound here.
        initView();
        
        initViewModel();
    }

    private void initView(){

        screenTipsSwitchView = findViewById(R.id.screen_tips);
        fullScreenSwitchView = findViewById(R.id.full_screen_show);
        beeperSwitchView = findViewById(R.id.beep_enable);
        emailNotificationSwitchView = findViewById(R.id.email_go);
        reportAlarmSwitchView = findViewById(R.id.up_load_service);
        channelRecordSwitchView = findViewById(R.id.channel_record);
        alarmOutPutLinkTextView = findViewById(R.id.output_alarm_linkage_value);
        
        // Each key must equal the key showContent reads for the same switch, since the listener
        // sends the tag as the JSON field name.
        setSwitchViewListener(screenTipsSwitchView,"display");
        setSwitchViewListener(fullScreenSwitchView,"fullScreen");
        setSwitchViewListener(beeperSwitchView,"beeper");
        setSwitchViewListener(emailNotificationSwitchView,"emailGo");
        setSwitchViewListener(reportAlarmSwitchView,"reportAlarm");
        setSwitchViewListener(channelRecordSwitchView,"channelRecord");
        
        // The whole row takes the click, not the value text, and forwards the same event path.
        findViewById(R.id.output_alarm_linkage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewNvrChannelAlarmOutLinkActivity.start(ChannelLinkConfigActivity.this,configUrl);
            }
        });
    }

    private void setViewEnableByUrl(){
        View screenTipsTextView = ((ViewGroup)screenTipsSwitchView.getParent()).getChildAt(0);
        View fullScreenTextView = ((ViewGroup)fullScreenSwitchView.getParent()).getChildAt(0);
        View beeperTextView = ((ViewGroup)beeperSwitchView.getParent()).getChildAt(0);
        View emailTextView = ((ViewGroup)emailNotificationSwitchView.getParent()).getChildAt(0);
        View reportAlarmTextView = ((ViewGroup)reportAlarmSwitchView.getParent()).getChildAt(0);
        View alarmOutputTextView = ((ViewGroup)alarmOutPutLinkTextView.getParent()).getChildAt(0);
        if(TextUtils.equals(configUrl,"/api/event/motion")){
            //移动侦测
            ((View)screenTipsSwitchView.getParent()).setVisibility(View.GONE);
            ((View)fullScreenSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
            
            fullScreenTextView.setEnabled(true);
            fullScreenSwitchView.setEnabled(true);
            
            beeperTextView.setEnabled(true);
            beeperSwitchView.setEnabled(true);
            
            emailTextView.setEnabled(true);
            emailNotificationSwitchView.setEnabled(true);
            
            reportAlarmTextView.setEnabled(true);
            reportAlarmSwitchView.setEnabled(true);

            alarmOutputTextView.setEnabled(true);
            alarmOutPutLinkTextView.setEnabled(true);
        }else if(TextUtils.equals(configUrl,"/api/event/video-loss")){
            //视频丢失
            ((View)screenTipsSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)fullScreenSwitchView.getParent()).setVisibility(View.GONE);
            ((View)beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
        }else if(TextUtils.equals(configUrl,"/api/event/video-cover")){
            //视频遮挡
            ((View)screenTipsSwitchView.getParent()).setVisibility(View.GONE);
            ((View)fullScreenSwitchView.getParent()).setVisibility(View.GONE);
            ((View)beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
            
        }else if(TextUtils.equals(configUrl,"/api/event/exception")){
            //状态异常
            ((View)screenTipsSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)fullScreenSwitchView.getParent()).setVisibility(View.GONE);
            ((View)beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)reportAlarmSwitchView.getParent()).setVisibility(View.VISIBLE);
        }else if(TextUtils.equals(configUrl,"/api/event/alarm-in")){
            //报警输入
            ((View)screenTipsSwitchView.getParent()).setVisibility(View.GONE);
            ((View)fullScreenSwitchView.getParent()).setVisibility(View.GONE);
            ((View)beeperSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)emailNotificationSwitchView.getParent()).setVisibility(View.VISIBLE);
            ((View)reportAlarmSwitchView.getParent()).setVisibility(View.GONE);
        }

        
    }
    
    /**
     * The key is stored as the view's tag and read back from buttonView, so one listener shape
     * serves all six switches.
     */
    private void setSwitchViewListener(MySwitchView switchView, final String switchKey){
        switchView.setTag(switchKey);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before deviceConfig exists a flip sends nothing and shows no loading; the switch
                // keeps its new checked state locally.
                if(deviceConfig == null){
                    return;
                }
                String key = (String)buttonView.getTag();
                showLoading();
                // Inherited flag raised together with the loading indicator before the write is
                // sent.
                isWaitSettingBack = true;
                JSONObject object = new JSONObject();
                try{
                    // Example: turning the beeper on under "/api/event/video-loss" builds
                    // {"beeper":true,"linkType":1}; a path matching none of the five branches
                    // sends the key alone with no linkType.
                    object.put(key,isChecked);
                    // Codes 0 to 4 follow the order motion, video-loss, video-cover, exception,
                    // alarm-in.
                    if(TextUtils.equals(configUrl,"/api/event/motion")){
                        //移动侦测
                        object.put("linkType",0);
                    }else if(TextUtils.equals(configUrl,"/api/event/video-loss")){
                        //视频丢失
                        object.put("linkType",1);
                    }else if(TextUtils.equals(configUrl,"/api/event/video-cover")){
                        //视频遮挡
                        object.put("linkType",2);
                    }else if(TextUtils.equals(configUrl,"/api/event/exception")){
                        //状态异常
                        object.put("linkType",3);
                    }else if(TextUtils.equals(configUrl,"/api/event/alarm-in")){
                        //报警输入
                        object.put("linkType",4);
                    }
                }catch (Exception e){
                    
                }
                // Same attribute id that showContent queries, so writes and reads address one
                // attribute; only the flipped key is sent, not the full switch state.
                deviceConfig.setting(-2147483539,object.toString());
            }
        });
    }
    
    @Override
    public void showContent() {
        if(deviceConfig == null){
            return;
        }

        // The event path selects which sub-object of the attribute is returned as a JSON string.
        String realResult = deviceConfig.querySubAttr(-2147483539,configUrl);
        try{
            JSONObject root = new JSONObject(realResult);
            int linkType = root.optInt("linkType");
            // Presence of a key, not its value, decides whether the row is shown; a present key
            // whose value is not a boolean or a "true"/"false" string shows the switch unchecked.
            if(root.has("display")){
                boolean isEnable = root.optBoolean("display");
                screenTipsSwitchView.setCheckedStatus(isEnable);
                
                ((View)(screenTipsSwitchView.getParent())).setVisibility(View.VISIBLE);
            }else{
                ((View)(screenTipsSwitchView.getParent())).setVisibility(View.GONE);
            }
            if(root.has("fullScreen")){
                boolean isEnable = root.optBoolean("fullScreen");
                fullScreenSwitchView.setCheckedStatus(isEnable);

                ((View)(fullScreenSwitchView.getParent())).setVisibility(View.VISIBLE);
            }else{
                ((View)(fullScreenSwitchView.getParent())).setVisibility(View.GONE);
            }
            if(root.has("beeper")){
                boolean isEnable = root.optBoolean("beeper");
                beeperSwitchView.setCheckedStatus(isEnable);

                ((View)(beeperSwitchView.getParent())).setVisibility(View.VISIBLE);
            }else{
                ((View)(beeperSwitchView.getParent())).setVisibility(View.GONE);
            }
            if(root.has("emailGo")){
                boolean isEnable = root.optBoolean("emailGo");
                emailNotificationSwitchView.setCheckedStatus(isEnable);

                ((View)(emailNotificationSwitchView.getParent())).setVisibility(View.VISIBLE);
            }else{
                ((View)(emailNotificationSwitchView.getParent())).setVisibility(View.GONE);
            }
            if(root.has("reportAlarm")){
                boolean isEnable = root.optBoolean("reportAlarm");
                reportAlarmSwitchView.setCheckedStatus(isEnable);

                ((View)(reportAlarmSwitchView.getParent())).setVisibility(View.VISIBLE);
            }else{
                ((View)(reportAlarmSwitchView.getParent())).setVisibility(View.GONE);
            }
            // channelRecord has no listener-side branching on path, so it appears for any event
            // type whose JSON carries the key.
            if(root.has("channelRecord")){
                boolean isEnable = root.optBoolean("channelRecord");
                channelRecordSwitchView.setCheckedStatus(isEnable);

                ((View)(channelRecordSwitchView.getParent())).setVisibility(View.VISIBLE);
            }else{
                ((View)(channelRecordSwitchView.getParent())).setVisibility(View.GONE);
            }
            // Only presence matters; the value of linkOutPutValue is never written into the text
            // view.
            if(root.has("linkOutPutValue")){
                ((View)(alarmOutPutLinkTextView.getParent())).setVisibility(View.VISIBLE);
            }else{
                ((View)(alarmOutPutLinkTextView.getParent())).setVisibility(View.GONE);
            }
        }catch (JSONException e){
            // Only the JSONObject constructor can throw here, so malformed JSON leaves every
            // switch and row as it was.
            e.printStackTrace();
        }
        
    }

    /**
     * Gives the base class the event path for this screen.
     */
    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }
}
