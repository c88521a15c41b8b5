/*
 * Sends account and device-binding requests through AppCoreIml.exec and reports each outcome on
 * one Boolean LiveData, true when the response code is 0. All requests share that LiveData, so
 * latestCmd records the command of the last response and the is… methods tell the UI which request
 * the value belongs to. Password reset takes two steps: sendResetPasswordCode clears session_id, a
 * successful 20016 response stores the session id it returns, and resetPassword sends it back.
 * Passwords are hashed with MD5Util before sending.
 */
package com.fenlenia.lsplat.live;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SomeCheckSingResultViewModel extends BaseViewModel{

    private static final int IOT_SET_DEVICE_NAME = 232 ; // iot 设备重命名
    private static final int IOT_BIND_SHARE_CODE = 207 ; // iot 绑定分享二维码

    /**
     * Updated by every response this LiveData receives, including commands that set no value.
     */
    private int latestCmd ;
    /**
     * Static, so all instances share it. It stays empty unless a 20016 response succeeded, and in
     * that case resetPassword sends an empty session id.
     */
    private static String session_id = "";
    /**
     * Saved by bindIotShareCode and used to name the device once the bind reply arrives.
     */
    private String deviceName = "" ;
    private String deviceIotId = "" ;

    public boolean isSendForgetPasswordEmailCode(){
        return latestCmd == 20016;
    }

    public boolean isForgetPasswordReset(){
        return latestCmd == 20017;
    }

    public boolean isSendRegisterCode(){
        return latestCmd == 20015;
    }

    public boolean isRegister(){
        return latestCmd == 20014;
    }

    private BaseLiveData<Boolean> liveData = new BaseLiveData<Boolean>(){
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            latestCmd = cmd ;
            // Commands not matched here set no value. For example, the rename reply under
            // IOT_SET_DEVICE_NAME leaves the LiveData as it was, though a nonzero code for it
            // still reaches TipsMessageHandler through the base receiver.
            if (cmd == 20020){
                setValue(code == 0);
            }else if (cmd == 20015 ||
                    cmd == 20052 ||
                    cmd == 20014 ||
                    cmd == IOT_BIND_SHARE_CODE ||
                    cmd == 20029 ||
                    cmd == 20016 ||
                    cmd == 20017 ){
                setValue(code == 0);
                // Failures need no extra work here, because the base receiver already passes
                // nonzero codes for these commands to TipsMessageHandler.
                if (code == 0){
                    // 验证码发送成功 ， 注册成功 ， 重置密码发送验证码成功
                    try {
                        if (cmd == IOT_BIND_SHARE_CODE){
                            // The reply may or may not wrap its payload in a "data" object. A
                            // missing iotIdList throws inside this try and skips the rename; an
                            // empty first entry shows the is_binded string instead of renaming.
                            JSONObject oo = new JSONObject(data);
                            JSONObject realObject = oo ;
                            if (oo.has("data")){
                                realObject = oo.optJSONObject("data") ;
                            }
                            JSONArray iotIdArr = realObject.optJSONArray("iotIdList");
                            String iotId = iotIdArr.optString(0) ;
                            if (TextUtils.isEmpty(iotId)){
                                Toast.makeText(AppCoreIml.getInstance().getCtx(), getStringRes("is_binded"), Toast.LENGTH_SHORT).show();
                            }else{
                                setIotDeviceNickName(iotId,deviceName);
                            }
                        }else if (cmd == 20016){
                            JSONObject eee = new JSONObject(data);
                            JSONObject oo = eee.optJSONObject("data") ;
                            if (oo != null){
                                session_id = oo.optString("session_id");
                            }
                        }
                    } catch (Exception e) {
                        // 忽略异常
                    }
                    // Called with code 0 here, so the success of each listed command also goes to
                    // TipsMessageHandler.
                    TipsMessageHandler.getInstance().handleError(cmd, code, data);
                }
            }
        }
    } ;

    public BaseLiveData<Boolean> getLiveData() {
        return liveData;
    }

    public void changePassword(String oldPwd,String newPwd){
        JSONObject usr = new JSONObject() ;
        try {
            usr.put("old_pwd",MD5Util.getMD5Encoding(oldPwd));
            usr.put("new_pwd",MD5Util.getMD5Encoding(newPwd));
            // Both passwords are sent as MD5 hex strings, and a JSON error drops the request
            // silently.
            AppCoreIml.getInstance().exec(20020,usr.toString());
        } catch (JSONException e) {
            // 忽略异常
        }
    }

    public void sendRegisterCode(String email){
        JSONObject usr = new JSONObject() ;
        try {
            usr.put("username",email);
            AppCoreIml.getInstance().exec(20015,usr.toString());
        } catch (JSONException e) {
            // 忽略异常
        }
    }

    public void register(String userName,String psd,String verifyCode,String countryId){
        JSONObject usr = new JSONObject() ;
        try {
            usr.put("username",userName);
            usr.put("password",MD5Util.getMD5Encoding(psd));
            usr.put("code",verifyCode);
            usr.put("country",countryId);
            AppCoreIml.getInstance().exec(20014,usr.toString());
        } catch (JSONException e) {
            // 忽略异常
        }
    }

    public void sendResetPasswordCode(String userName){
        // Cleared first, so an id from an earlier attempt is not reused if this request gets no
        // successful reply.
        session_id = "";
        JSONObject usr = new JSONObject() ;
        try {
            usr.put("username",userName);
            AppCoreIml.getInstance().exec(20016,usr.toString());
        } catch (JSONException e) {
            // 忽略异常
        }
    }

    public void resetPassword(String userName,String newPwd,String verifyCode){
        JSONObject usr = new JSONObject() ;
        try {
            usr.put("user_name",userName);
            usr.put("password",MD5Util.getMD5Encoding(newPwd));
            usr.put("code",verifyCode);
            usr.put("session_id",session_id);
            AppCoreIml.getInstance().exec(20017,usr.toString());
        } catch (JSONException e) {
            // 忽略异常
        }
    }

    public void unbindApply(String reqName,String luyaId,String content){
        JSONObject usr = new JSONObject() ;
        try {
            usr.put("device_id",reqName);
            usr.put("email",luyaId);
            usr.put("pic",content);
            AppCoreIml.getInstance().exec(20052,usr.toString());
        } catch (JSONException e) {
            // 忽略异常
        }
    }

    public void bindIotShareCode(String shareCode,String deviceName){
        try {
            this.deviceName = deviceName ;
            JSONObject usr = new JSONObject() ;
            usr.put("url","/uc/scanBindByShareQrCode");
            usr.put("version","1.0.8");
            usr.put("qrKey",shareCode);
            // Tagged with IOT_BIND_SHARE_CODE, so the reply reaches onResponse as that command and
            // the device is then renamed.
            AppCoreIml.getInstance().exec(30001,usr.toString(),IOT_BIND_SHARE_CODE);
        } catch (Exception e) {
            // 忽略异常
        }
    }

    private void setIotDeviceNickName(String iotId,String deviceName){
        JSONObject usr = new JSONObject() ;
        try {
            usr.put("url","/uc/setDeviceNickName");
            usr.put("version","1.0.2");
            usr.put("iotId",iotId);
            usr.put("nickName",deviceName);
            AppCoreIml.getInstance().exec(30001,usr.toString(),IOT_SET_DEVICE_NAME);
        } catch (JSONException e) {
            // 忽略异常
        }
    }

    public void bindBtvShareToken(String data,String deviceName){
        JSONObject usr = new JSONObject() ;
        try {
            // data must be a JSON object. A missing token is sent as an empty string, and
            // unparsable data throws before anything is sent.
            JSONObject inData = new JSONObject(data);
            usr.put("token",inData.optString("token"));
            usr.put("device_name",deviceName);
            AppCoreIml.getInstance().exec(20029,usr.toString());
        } catch (JSONException e) {
            // 忽略异常
        }
    }

    public void bindBtvShareCode(String dealId,String deviceName){
        JSONObject usr = new JSONObject() ;
        try {
            // dealId is sent unchanged as the token.
            usr.put("token",dealId);
            usr.put("device_name",deviceName);
            AppCoreIml.getInstance().exec(20029,usr.toString());
        } catch (JSONException e) {
            // 忽略异常
        }
    }

    private int getStringRes(String name){
        Context context = AppCoreIml.getInstance().getCtx() ;
        // Looks the string up by name at runtime; getIdentifier returns 0 when no such resource
        // exists.
        return context.getResources().getIdentifier(name,"string",context.getPackageName());
    }

}
