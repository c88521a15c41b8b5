/*
 * Turns request error messages into user-visible tips, sending them to the foreground activity
 * that implements IShowError or else to a toast. init registers lifecycle callbacks that keep a
 * soft reference to the most recently resumed IShowError activity and clear it on any pause.
 * handleError, which the view models call with a request type, return code and message, reads that
 * reference only at display time. Before display it drops a repeat of the same message within
 * three seconds and pulls the "msg" field out of JSON object bodies. It also appends the type and
 * code when the code is non-zero.
 */
package com.fenlenia.lsplat.live;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlenia.lsplat.IShowError;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class TipsMessageHandler {
    /**
     * Created eagerly, so the repeat-check state in lastMsg and lastMsgTime is shared by every
     * caller in the process.
     */
    private static final TipsMessageHandler ourInstance = new TipsMessageHandler();

    public static TipsMessageHandler getInstance() {
        return ourInstance;
    }

    private int lastMsg = 0;
    private long lastMsgTime = 0;

    private TipsMessageHandler() {
    }

    /**
     * Until this runs, lastLiveIShowError stays null and every tip falls back to a toast; the
     * context is used only to reach the Application.
     */
    public void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only IShowError activities become the target; resuming any other activity leaves
                // the reference as the preceding pause left it, cleared.
                if (activity instanceof IShowError) {
                    if (lastLiveIShowError != null) {
                        lastLiveIShowError.clear();
                    }
                    lastLiveIShowError = new SoftReference<IShowError>((IShowError) activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // This clears on the pause of any activity, not just the tracked one, so get()
                // returns null and handleError toasts whenever no IShowError activity is resumed.
                if (lastLiveIShowError != null) {
                    lastLiveIShowError.clear();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * The reference is cleared rather than set to null, so readers must check both the reference
     * and the result of get().
     */
    private SoftReference<IShowError> lastLiveIShowError = null;

    public void handleError(int requestType, int retCode, Object msg) {
        if (requestType == 30001) {
            //自定义请求 忽略
            return;
        }

        if (!(msg instanceof String)) {
            return;
        }

        // A message is identified by its String hash, so equal texts count as the same message
        // whatever their request type or code.
        int msgId = msg.hashCode();
        long now = System.currentTimeMillis();

        //3秒内重复的错误提示不再弹出
        if (lastMsg == msgId) {
            // Example: the same text at 1000 ms and again at 3500 ms is dropped (2500 < 3000); a
            // dropped copy does not update lastMsgTime, so the window runs from the last shown
            // copy.
            if ((now - lastMsgTime) < 3000) {
                return;
            }
        }

        lastMsg = msgId;
        lastMsgTime = now;

        String msgStr = msg.toString();
        boolean isJson = false;
        StringBuilder toastText = new StringBuilder();
        if (isJson(msgStr)) {
            //是json字符串
            try {
                JSONObject jsonObject = new JSONObject(msgStr);
                String tip = jsonObject.optString("msg");
                // For these type and code pairs the server text is replaced by the
                // share_dont_accept string resource, looked up by name; if that lookup throws, a
                // toast is attempted directly and the method returns without the shared display
                // step below.
                if (requestType == 207 || requestType == 812) {
                    if (retCode == 2062 || retCode == 2067) {
                        try {
                            int tipsId = getStringRes("share_dont_accept");
                            String text = AppCoreIml.getInstance().getCtx().getResources().getString(tipsId);
                            tip = text;
                        } catch (Exception e) {
                            try {
                                Toast.makeText(AppCoreIml.getInstance().getCtx(),
                                        getStringRes("share_dont_accept"), Toast.LENGTH_SHORT
                                ).show();
                                return;
                            } catch (Exception e1) {
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(tip)) {
                    toastText.append(tip);
                    // The flag marks that there is text to show, and is set for plain strings as
                    // well as JSON.
                    isJson = true;
                }
            } catch (JSONException e) {
            }
        } else if (!TextUtils.isEmpty(msgStr)) {
            toastText.append(msgStr);
            isJson = true;
        }

        // Display happens for plain text, or for a JSON object message whose "msg" is non-empty; a
        // body starting with "[" fails to parse as an object and shows nothing.
        if (isJson) {
            // Example: tip "Busy" with requestType 100 and retCode 5 becomes "Busy,100,5"; a zero
            // retCode adds nothing.
            if (retCode != 0) {
                toastText.append(",").append(requestType).append(",").append(retCode);
            }
            if (lastLiveIShowError != null && lastLiveIShowError.get() != null) {
                IShowError showError = lastLiveIShowError.get();
                showError.receiverError(toastText.toString());
            } else {
                try {
                    Toast.makeText(AppCoreIml.getInstance().getCtx(), toastText.toString(), Toast.LENGTH_SHORT
                    ).show();
                } catch (Exception e) {
                }
            }
        }
    }

    private int getStringRes(String name) {
        Context mAppContext = AppCoreIml.getInstance().getCtx();

        // getIdentifier returns 0 when no string of that name exists in the app package.
        int resId = mAppContext.getResources().getIdentifier(name, "string", mAppContext.getPackageName());

        return resId;
    }

    private boolean isJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        // Only the first character is checked, with no trimming, so a body with leading whitespace
        // before "{" is handled as plain text.
        return jsonStr.startsWith("{") || jsonStr.startsWith("[");
    }
}
