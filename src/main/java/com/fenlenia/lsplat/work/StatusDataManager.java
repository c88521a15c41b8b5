/*
 * Keeps small app state in BtvStringCache through one shared instance: a user-agreement flag, and
 * a gesture-lock pattern stored as a JSON array string. It also defines the mode bit-flag
 * constants. The gesture methods convert between List<Integer> and the stored string.
 */
package com.fenlenia.lsplat.work;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.cache.BtvStringCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用于设备状态，用于更新界面
 */

public class StatusDataManager {

    private static final StatusDataManager ourInstance = new StatusDataManager();

    public static StatusDataManager getInstance() {
        return ourInstance;
    }

    private StatusDataManager() {
    }

    /**
     * Each mode is a distinct single bit, so values can be OR-combined and tested with a mask; for
     * example PRE_VIEW_MODE | VR_MODE gives 0x0005.
     */
    public static final int PRE_VIEW_MODE = 0x0001;
    public static final int PLAY_BACK_MODE = 0x0002;
    public static final int VR_MODE = 0x0004;
    public static final int DIRECT_MODE = 0x0008;
    public static final int DEMO_VR_MODE = 0x0010;
    public static final int DEMO_COMMON_MODE = 0x0020;
    public static final int SN_MODE = 0x0040;
    public static final int SING_SCREEN_MODE = 0x0080;
    public static final int LOCALE_MODE = 0x0100;
    public static final int CLOUD_VIDEO = 0x0200;

    private static final String OLD_GESTURE_LOCK_KEY = "pwd_gesture_lock";
    private static final String GESTURE_LOCK_KEY = "gesture_lock_kk";

    /*****************  用户协议同意 ********************/
    public static final String AGREE_START_APP_KEY = "kasa";
    public static final String AGREE_START_APP_OTHER_KEY = "key_other_agree_start_app";
    public static final String SURE_AGREE_START = "ass";

    /**
     * True only when the stored value equals SURE_AGREE_START. A missing key yields the default
     * "", so it reads false until agreeUserAgreement runs.
     */
    public boolean isAgreeUserAgreement() {
        return SURE_AGREE_START.equals(
                BtvStringCache.getInstance().queryCache(AGREE_START_APP_KEY, "")
        );
    }

    public void agreeUserAgreement() {
        BtvStringCache.getInstance().addCache(AGREE_START_APP_KEY, SURE_AGREE_START);
    }

    /***************** 手势密码 ********************/
    public boolean isGestureLockStatusOpen() {
        // getGestureLockValue never returns null, so the lock counts as open exactly when a
        // non-empty pattern is stored.
        List<Integer> list = getInstance().getGestureLockValue();
        return null != list && list.size() > 0;
    }

    /**
     * Parses the stored JSON array; for example "[1,4,7]" gives [1, 4, 7]. Elements that are not
     * numbers become 0 through optInt. An empty or malformed value gives a new empty list.
     */
    public List<Integer> getGestureLockValue() {
        String value = BtvStringCache.getInstance().queryCache(GESTURE_LOCK_KEY, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONArray array = new JSONArray(value);
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optInt(i, 0));
                }
                return list;
            } catch (JSONException e) {

            }
        }
        return new ArrayList<>();
    }

    /**
     * 比较当前设定的密码跟之前设置的是否一样
     */
    public boolean comparePatternLockPassword(List<Integer> oldList, List<Integer> newList) {
        String oldValue = getListValue(oldList);
        String newVavue = getListValue(newList);
        return TextUtils.equals(oldValue, newVavue);
    }

    private String getListValue(List<Integer> list) {
        if (null == list || 0 == list.size()) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (Integer i : list) {
            jsonArray.put(i.intValue());
        }
        return jsonArray.toString();
    }

    /**
     * A null or empty list stores "", which getGestureLockValue reads back as an empty list, so
     * the lock turns off.
     */
    public void setGestureLockValue(List<Integer> list) {
        if (null == list || 0 == list.size()) {
            BtvStringCache.getInstance().addCache(GESTURE_LOCK_KEY, "");
        } else {
            String value = getListValue(list);
            BtvStringCache.getInstance().addCache(GESTURE_LOCK_KEY, value);
        }
    }


}
