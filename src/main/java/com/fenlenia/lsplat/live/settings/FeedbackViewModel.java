/*
 * Collects user feedback, uploads attached pictures, submits the message, and loads earlier
 * feedback. All of these are sent as request 20003 with a url in the JSON payload and a command
 * id. upload stores the pending submission in feedbackItem and starts one picture upload per path.
 * Each picture reply appends a url or an empty string and calls uploadFeedback, which sends the
 * message only when the url count equals the picture count. The commit reply emits true or false,
 * and feedbackListLiveData turns the list reply into FeedbackInfo objects.
 */
package com.fenlenia.lsplat.live.settings;

import android.util.Patterns;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackViewModel extends BaseViewModel {

    /**
     * These values are passed as the third exec argument, and the callbacks pick out replies by
     * comparing what against them.
     */
    private static final int UPLOAD_PICTURE_CMD = 0x291;
    private static final int COMMIT_FEEDBACK = 0x239;
    private static final int GET_ALL_FEEDBACK = 0x357;

    /**
     * Set by upload and cleared by uploadFeedback just before the commit request, so picture
     * replies arriving after that find it null.
     */
    private FeedbackItem feedbackItem = null;

    private BaseLiveData<Boolean> uploadFeedbackLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int what, int code, String result) {
            super.onResponse(what, code, result);
            if(UPLOAD_PICTURE_CMD == what) {
                if(code == 0) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        String url = jo.optString("data");
                        if(feedbackItem != null) {
                            // Every picture reply adds exactly one entry, whether it succeeded or
                            // not, so the count reaches pictureSize even when uploads fail.
                            feedbackItem.pictureUrlList.add(url);
                        }
                    } catch (Exception ignored) {
                        if(feedbackItem != null) {
                            feedbackItem.pictureUrlList.add("");
                        }
                    }

                } else {
                    // A non-zero code is recorded as a failed picture with an empty url.
                    if(feedbackItem != null) {
                        feedbackItem.pictureUrlList.add("");
                    }

                }

                // Called on every picture reply, and it returns early until the last reply. With 3
                // pictures, the first two calls see 1 and 2 urls and return, and the third sees 3
                // and sends.
                uploadFeedback();

            } else if(COMMIT_FEEDBACK == what) {
                // Only this branch emits a value, while picture replies change state without
                // notifying observers.
                setValue(code == 0);

            }

        }
    };

    public LiveData<Boolean> getUploadFeedbackLiveData() {
        return uploadFeedbackLiveData;
    }

    private BaseLiveData<List<FeedbackInfo>> feedbackListLiveData = new BaseLiveData<List<FeedbackInfo>>() {
        @Override
        public void onResponse(int what, int code, String result) {
            super.onResponse(what, code, result);
            if(GET_ALL_FEEDBACK == what) {
                // A non-zero code emits an empty list instead of keeping the old value.
                if(code != 0) {
                    setValue(new ArrayList<>());
                    return;
                }

                boolean onStatus = false;
                try {
                    JSONArray dataJA = new JSONObject(result).optJSONArray("data");
                    if(dataJA != null) {
                        List<FeedbackInfo> data =  new ArrayList<>();
                        for(int i = 0; i < dataJA.length(); i++) {
                            // Elements are parsed in order, and an exception from any of them
                            // drops the whole list.
                            data.add(FeedbackInfo.parse(dataJA.optJSONObject(i)));
                        }
                        onStatus = true;
                        setValue(data);

                    }

                } catch (Exception ignored) {

                }

                // Covers a missing data array and any parse exception, so observers receive a
                // value for every list reply.
                if(!onStatus) {
                    setValue(new ArrayList<>());
                }

            }

        }
    };

    public LiveData<List<FeedbackInfo>> getFeedbackListLiveData() {
        return feedbackListLiveData;
    }

    public void getFeedbackList() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("url", "https://www.platform.example/origin/user/get-feedback-message");
            jo.put("upload", false);
            AppCoreIml.getInstance().exec(20003, jo.toString(), GET_ALL_FEEDBACK);
        } catch (Exception ignored) {

        }

    }

    /**
     * pictureList must not be null, and each call replaces any pending submission.
     */
    public void upload(int type, String msg, String account, List<String> pictureList) {
        feedbackItem = new FeedbackItem();
        feedbackItem.type = type;
        feedbackItem.msg = msg;
        feedbackItem.account = account;
        feedbackItem.pictureSize = pictureList.size();

        if(feedbackItem.pictureSize > 0) {
            for(String item : pictureList) {
                uploadPicture(item);
            }

        } else {
            // With no pictures the message is sent at once, because 0 urls already equals a
            // pictureSize of 0.
            uploadFeedback();

        }

    }

    private void uploadFeedback() {
        // Returns early until every picture reply has arrived, and also when no submission is
        // pending.
        if(feedbackItem == null || feedbackItem.pictureUrlList.size() != feedbackItem.pictureSize) {
            return;

        }

        try {
            JSONObject jo = new JSONObject();
            jo.put("url", "https://www.platform.example/origin/user/feedback-message");
            jo.put("message", feedbackItem.msg);
            jo.put("type", feedbackItem.type);
            // The account goes into email if it matches the Android email pattern, otherwise into
            // phone if it matches the phone pattern. Otherwise it is left out of the payload.
            if(Patterns.EMAIL_ADDRESS.matcher(feedbackItem.account).matches()) {
                jo.put("email", feedbackItem.account);
            } else if(Patterns.PHONE.matcher(feedbackItem.account).matches()) {
                jo.put("phone", feedbackItem.account);

            }

            JSONArray pics = new JSONArray();
            // Urls keep the order in which replies arrived, which need not match pictureList, and
            // include empty strings for failed pictures.
            for(String item : feedbackItem.pictureUrlList) {
                pics.put(item);
            }
            jo.put("pic", pics);

            // Cleared before exec, so a later call to uploadFeedback returns early and cannot send
            // the same feedback twice.
            feedbackItem = null;
            AppCoreIml.getInstance().exec(20003, jo.toString(), COMMIT_FEEDBACK);

        } catch (Exception ignored) {

        }

    }

    private void uploadPicture(String picPath) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("url", "https://www.platform.example/common/img/setPic");
            jo.put("upload", true);
            jo.put("path", picPath);
            jo.put("uploadKey", "imageFile");
            AppCoreIml.getInstance().exec(20003, jo.toString(), UPLOAD_PICTURE_CMD);
        } catch (Exception ignored) {

        }
    }

    /**
     * pictureSize is the number of uploads started, and pictureUrlList fills as their replies
     * arrive.
     */
    class FeedbackItem {

        int type;
        String msg;
        String account;
        int pictureSize = 0;
        final List<String> pictureUrlList = new ArrayList<>();

    }


}
