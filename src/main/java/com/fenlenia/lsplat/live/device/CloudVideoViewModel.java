/*
 * Fetches a download URL for one cloud video file and keeps asking until the service reports it
 * ready. getIotCloudVideoDownloadUrl saves the iotId and fileName and sends a generic request of
 * type 30001 tagged with 573. The LiveData's onResponse handles replies carrying that tag: it
 * re-sends the saved request while the status is non-zero and publishes the URL once it is zero. A
 * failed retCode publishes an empty string.
 */
package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONObject;

public class CloudVideoViewModel extends BaseViewModel {
    private static final int IOT_REQUEST_CLOUD_VIDEO_DOWNLOAD_URL = 573;

    /**
     * These hold the parameters of the pending request so a not-ready reply can repeat it; both
     * are cleared once a URL is published.
     */
    private String iotIdRequest;
    private String fileNameRequest;

    private BaseLiveData<String> iotCloudVideoDownloadUrlLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int requestType, int retCode, String obj) {
            super.onResponse(requestType, retCode, obj);
            if (requestType == IOT_REQUEST_CLOUD_VIDEO_DOWNLOAD_URL) {
                if (retCode == 0) {
                    try {
                        JSONObject bodyBean = new JSONObject(obj);
                        if (bodyBean.has("data")) {
                            // Fields are accepted either at top level or inside "data"; if "data"
                            // is present but not an object, the null result throws at optInt and
                            // the catch drops the reply with nothing published.
                            bodyBean = bodyBean.optJSONObject("data");
                        }
                        int status = bodyBean.optInt("status");
                        // A missing "status" reads as 0 and is treated as ready.
                        if (status == 0) {
                            iotIdRequest = "";
                            fileNameRequest = "";
                            setValue(bodyBean.optString("url"));
                        } else {
                            // Repeats at once with the saved values; the new reply comes back
                            // through this same method.
                            getIotCloudVideoDownloadUrl(iotIdRequest, fileNameRequest);
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    setValue("");
                }
            }
        }
    };

    public LiveData<String> getIotCloudVideoDownloadUrlLiveData() {
        return iotCloudVideoDownloadUrlLiveData;
    }

    public void getIotCloudVideoDownloadUrl(String iotId, String fileName) {
        iotIdRequest = iotId;
        fileNameRequest = fileName;
        try {
            JSONObject object = new JSONObject();
            object.put("iotId", iotId);
            object.put("fileName", fileName);
            object.put("url", "/vision/customer/vod/cloudfile/get");
            object.put("version", "2.1.0");
            AppCoreIml.getInstance().exec(30001, object.toString(), IOT_REQUEST_CLOUD_VIDEO_DOWNLOAD_URL);
        } catch (Exception ignored) {
        }
    }
}
