/*
 * Stores the user's push-notification preferences as strings in BtvStringCache and reads them back
 * as booleans, a rate and a time window. Turning notifications on or off also sends the Firebase
 * installation id and messaging token to the server through AppCoreIml.exec; an empty token stands
 * for turning them off. If either id is not yet cached, both are fetched from Firebase first and
 * each callback tries to send. isShowMsgTime combines the on/off switch, the time-type flag and
 * the stored start/end window into one decision.
 */
package com.fenlenia.lsplat.work.cache;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {
    private PushMessageManager() {
    }

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final PushMessageManager ourInstance = new PushMessageManager();

    public static PushMessageManager getInstance() {
        return ourInstance;
    }

    private static final String PUSH_OPEN_KEY = "open_pk";
    private static final String VOICE_PUSH_TIPS_KEY = "vo_tips_pk";
    private static final String VER_PUSH_TIPS_KEY = "vte_tips_pk";
    private static final String PUSH_CUSTOM_TIME_KEY = "cust_time_pk";
    private static final String PUSH_TIME_TYPE_KEY = "time_type_pk";
    private static final String PUSH_TIPS_TIME_KEY = "tips_time_pk";

    private static final String OPEN_PUSH = "1";
    private static final String VOICE_PUSH = "1";
    private static final String VIBRATION_PUSH = "2";
    private static final String ALL_PUSH = "3";
    private static final String RATE_ONE_PUSH = "10";
    private static final String RATE_TWO_PUSH = "20";
    private static final String CUSTOM_TIME_TYPE = "1";


    public boolean isShowPushMessage(){
        // When nothing is stored the default "1" is returned, so notifications count as enabled
        // until setShowPushMessage(false) stores "0".
        return TextUtils.equals(OPEN_PUSH,BtvStringCache.getInstance().queryCache(PUSH_OPEN_KEY,OPEN_PUSH));
    }

    /**
     * 注册推送服务
     */
    private void registerPush(){
        // Both ids are needed for the request; this check makes it safe to call from either
        // Firebase callback, whichever arrives first.
        if( TextUtils.isEmpty(AppWorkCore.fcmUuid) || TextUtils.isEmpty(AppWorkCore.fcmToken)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("url","https://www.vendor.example/origin/user/set-fcm-token");
            obj.put("uuid", AppWorkCore.fcmUuid);
            obj.put("token", AppWorkCore.fcmToken);
            // Any exception from building the JSON or from exec is swallowed, so a failed send
            // leaves no trace and the cached preference is not rolled back.
            AppCoreIml.getInstance().exec(20003,obj.toString(),3);
        }catch (Exception e){

        }
    }


    private void unregisterPush(){
        if( TextUtils.isEmpty(AppWorkCore.fcmUuid)  || TextUtils.isEmpty(AppWorkCore.fcmToken)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("url","https://www.vendor.example/origin/user/set-fcm-token");
            obj.put("uuid",AppWorkCore.fcmUuid);
            // Same request as registerPush, but with an empty token.
            obj.put("token","");
            AppCoreIml.getInstance().exec(20003,obj.toString(),3);
        }catch (Exception e){

        }
    }

    public void setShowPushMessage(final boolean isOpen){
        // The preference is saved before any network work, so the local setting changes even if
        // the request never goes out.
        BtvStringCache.getInstance().addCache(PUSH_OPEN_KEY,isOpen?OPEN_PUSH:"0");
        if( !TextUtils.isEmpty(AppWorkCore.fcmUuid)  && !TextUtils.isEmpty(AppWorkCore.fcmToken)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("url","https://www.vendor.example/origin/user/set-fcm-token");
                obj.put("uuid", AppWorkCore.fcmUuid);
                obj.put("token", isOpen?AppWorkCore.fcmToken:"");
                AppCoreIml.getInstance().exec(20003,obj.toString(),3);
            }catch (Exception e){

            }
            return;
        }
        // Reached when either id is missing; both lookups run at once. If neither id was cached,
        // the first callback returns early from register/unregister and the second one sends. If
        // one id was already cached, each callback can send, so the request may go out twice.
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(new OnSuccessListener<String>(){
            @Override
            public void onSuccess(final String id) {
                AppWorkCore.fcmUuid = id;
                KLog.d("debug firebase uuid = %s",id);
                if(isOpen)
                    registerPush();
                else
                    unregisterPush();


            }});
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                AppWorkCore.fcmToken = token;
                KLog.d("debug firebase token received");
                if(isOpen)
                    registerPush();
                else
                    unregisterPush();
            }
        });

    }



    private String getUserId(){
        String userId = "";
        UserInfo userInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
        if(userInfo != null){
            userId = userInfo.getUserId();
        }
        return userId;
    }

    public boolean isVoiceWhenPush(){
        return TextUtils.equals(VOICE_PUSH,BtvStringCache.getInstance().queryCache(VOICE_PUSH_TIPS_KEY,VOICE_PUSH));
    }

    public boolean isVibrationWhenPush(){
        // Defaults to "" and is true only when "2" is stored, so vibration starts off while voice
        // starts on.
        return TextUtils.equals(VIBRATION_PUSH,BtvStringCache.getInstance().queryCache(VER_PUSH_TIPS_KEY,""));
    }

    public void setPlayVoiceWhenPush(boolean isPlayVoice){
        BtvStringCache.getInstance().addCache(VOICE_PUSH_TIPS_KEY,isPlayVoice?VOICE_PUSH:"");
    }

    public void setVibrationWhenPush(boolean vibration){
        BtvStringCache.getInstance().addCache(VER_PUSH_TIPS_KEY,vibration?VIBRATION_PUSH:"");
    }

    public int pushRate(){
        String result = BtvStringCache.getInstance().queryCache(PUSH_TIPS_TIME_KEY,RATE_ONE_PUSH);
        if(!TextUtils.isEmpty(result)){
            try {
                // Any stored integer is returned as-is; a value that does not parse falls through
                // to 10.
                return Integer.valueOf(result);
            }catch (Exception e){

            }
        }
        return 10;
    }

    public void setPushRate(int value){
        // Only 10 and 20 are stored. For example, 15 becomes 10 and is saved as RATE_ONE_PUSH.
        if(value != 10 && value != 20) {
            value = 10;
        }
        BtvStringCache.getInstance().addCache(PUSH_TIPS_TIME_KEY,(value == 10) ? RATE_ONE_PUSH:RATE_TWO_PUSH);
    }

    public boolean isCustomTime(){
        // Defaults to custom time, so isShowMsgTime works from the stored window until
        // setAllTimeNothing stores "0".
        return TextUtils.equals(CUSTOM_TIME_TYPE,BtvStringCache.getInstance().queryCache(PUSH_TIME_TYPE_KEY,CUSTOM_TIME_TYPE));
    }

    public void setAllTimeNothing(){
        BtvStringCache.getInstance().addCache(PUSH_TIME_TYPE_KEY,"0");
    }


    /**
     * isShowMsgTime compares these values with seconds since midnight, so they must be in that
     * unit. Saving a window also sets the time type to custom.
     */
    public void setCustomTime(long startTime,long endTime){
        JSONObject result = new JSONObject();
        try {
            result.put("start",startTime);
            result.put("end",endTime);
            BtvStringCache.getInstance().addCache(PUSH_CUSTOM_TIME_KEY,result.toString());
            BtvStringCache.getInstance().addCache(PUSH_TIME_TYPE_KEY,CUSTOM_TIME_TYPE);
        }catch (JSONException e){

        }
    }

    /**
     * The caller must pass an array of at least two elements. On an empty or malformed value it
     * returns false and leaves the array unchanged; a missing key reads as 0.
     */
    public boolean getCustomTime(final long[] time){
        String result = BtvStringCache.getInstance().queryCache(PUSH_CUSTOM_TIME_KEY,"");
        if(TextUtils.isEmpty(result))
            return false;
        try {
            JSONObject obj = new JSONObject(result);
            time[0] = obj.optLong("start",0);
            time[1] = obj.optLong("end",0);
        }catch (JSONException e){
            return false;
        }
        return true;
    }



    /**
     * Returns false whenever notifications are off or the time type is not custom. Otherwise it
     * returns true if there is no window or if the current local time falls within it, with both
     * ends included.
     */
    public boolean isShowMsgTime(){
        boolean isShow = false;
        if(isShowPushMessage()) {
            if (isCustomTime()) {
                long[] times = new long[2];
                getCustomTime(times);
                // The return value of getCustomTime is ignored. With no stored window the array
                // stays {0,0}, so messages are shown at any time.
                if (times[0] == 0 && times[1] == 0) {
                    isShow = true;
                } else {
                    long nowTime = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(nowTime);
                    long nowLongTime = getLongTime(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
                    if(nowLongTime >= times[0] && nowLongTime <= times[1])
                        isShow = true;
                }
            }
        }
        return isShow;
    }

    private long getLongTime(int hour,int minute,int second){
        // Seconds since midnight; for example, 13:05:30 gives 13*3600+5*60+30 = 47130.
        return hour * 3600+minute*60+second;
    }

}
