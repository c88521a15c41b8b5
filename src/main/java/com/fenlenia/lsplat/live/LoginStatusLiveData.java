/*
 * Boolean login state driven by responses from BaseLiveData's broadcast receiver, plus a log
 * upload whose completion is reported by a toast. Responses are seen only while this LiveData has
 * an active observer.
 */
package com.fenlenia.lsplat.live;

import android.widget.Toast;

import com.fenlenia.lsplat.work.LogUpload;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONObject;

public class LoginStatusLiveData extends BaseLiveData<Boolean> {

    /**
     * Passed as the reply command of the upload request; onResponse watches for this number to
     * show the completion toast.
     */
    private static final int UPLOG_CMD = 111111 ;

    @Override
    public void onResponse(int cmd, int code, String data) {
        super.onResponse(cmd, code, data);
        if (cmd == 20001) {
            // True only for code 0, whereas command 100002 always sets false.
            setValue(code == 0);
        } else if (cmd == 100002){
            setValue(false);
        }else if (cmd == UPLOG_CMD){
            AppCoreIml.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppCoreIml.getInstance().getCtx(),"Upload completed",Toast.LENGTH_LONG).show();
                }
            },3);
        }
    }

    public void uploadLogData(){
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppCoreIml.getInstance().getCtx(),"Uploading starts, please wait...",Toast.LENGTH_LONG).show();
            }
        },3);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits ten seconds before collecting the log file; an interrupt just ends the
                    // wait early.
                    Thread.sleep(10*1000);
                }catch (Exception e){

                }
                String filePath = LogUpload.getInstance().toUpload() ;
                // JSON errors are swallowed, so a failed build sends nothing and no completion
                // toast ever appears.
                try {
                    JSONObject fileJson = new JSONObject() ;
                    fileJson.put("url","https://www.upload.example/api/iot-device/upload-log");
                    fileJson.put("upload",true);
                    fileJson.put("path",filePath);
                    fileJson.put("uploadKey","log");
                    AppCoreIml.getInstance().exec(20003,fileJson.toString(),UPLOG_CMD);
                }catch (Exception e){

                }
            }
        }).start();
    }

}
