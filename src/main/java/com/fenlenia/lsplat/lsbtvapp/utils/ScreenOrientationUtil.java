/*
 * Makes an activity follow the physical orientation reported by the orientation sensor. start()
 * records the activity's current orientation in mOrientation and enables mOrEventListener. When
 * the sensor angle maps to a different orientation and system auto-rotate is on, that listener
 * stores it and switches the activity to SCREEN_ORIENTATION_SENSOR. toggleScreen() forces the
 * opposite orientation and swaps to mSettleListener, which waits until the device physically
 * reaches it before re-enabling the first listener. Both listeners are created once and reused for
 * later activities.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Process-wide singleton tracking one activity at a time: start() attaches it, and stop()/stopListening()
 * detach it.
 */
public class ScreenOrientationUtil {
    private static ScreenOrientationUtil instance;
    private Activity mActivity;
    /**
     * 横竖屏监听
     */
    private OrientationEventListener mOrEventListener;
    /**
     * Tracks the sensor after toggleScreen() and hands control back to mOrEventListener once the
     * device matches the forced orientation.
     */
    private OrientationEventListener mSettleListener;
    private int mOrientation;// 当前显示方向
    private int mSensorOrientation;// 切换屏幕后传感器检测到的方向


    /*****************************************************************************获取单例*****************************************************************************/
    public static ScreenOrientationUtil getInstance() {
        // Locking the class makes concurrent first calls share one instance.
        synchronized (ScreenOrientationUtil.class) {
            if (instance == null) {
                instance = new ScreenOrientationUtil();
            }
            return instance;
        }
    }

    /*****************************************************************************屏幕方向初始化的逻辑*****************************************************************************/
    public void start(Activity activity) {
        // Re-attaching the same activity is a no-op, so it neither re-reads the orientation nor
        // re-enables the listener.
        if (activity == null || mActivity == activity) {
            return;
        }
        mActivity = activity;
        // Set after mActivity, because getScreenOrientation() reads the attached activity and
        // reports portrait without one.
        mOrientation = getScreenOrientation();
        if (mOrEventListener == null) {
            // Listeners are built on the first start() with that activity as their context, and
            // later activities reuse them.
            initListener();
        }
        // Only the first listener is enabled here; mSettleListener keeps whatever state
        // toggleScreen() left it in.
        mOrEventListener.enable();//监听开关常开,如果手机旋转的话,会触发其监听方法,从而对其进行屏幕方向的控制
    }

    /**
     * 程序退出时停止
     */
    public void stop() {
        // 恢复为竖屏
        if (mActivity != null) {
            try {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mOrEventListener != null)
            mOrEventListener.disable();

        if (mSettleListener != null)
            mSettleListener.disable();
        // Cleared only after it was used to request portrait; mOrientation keeps its last value.
        mActivity = null;
    }

    /**
     * 停止监听，不恢复屏幕方向
     */
    public void stopListening() {
        if (mOrEventListener != null) {
            mOrEventListener.disable();
        }
        if (mSettleListener != null) {
            mSettleListener.disable();
        }
        // The requested orientation is left as it is; a later start() re-reads mOrientation from
        // the display.
        mActivity = null;
    }

    /*****************************************************************************对手机方向进行监听*****************************************************************************/
    private void initListener() {
        mOrEventListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {// 设备方向改变且系统开启自动旋转时,交由传感器决定屏幕方向
                // ORIENTATION_UNKNOWN arrives while the device lies nearly flat and is ignored, so
                // a flat device keeps its orientation.
                if (orientation == ORIENTATION_UNKNOWN) return;
                int newInt = convert2Orientation(orientation);
                if (newInt == mOrientation) {
                    return;
                }

                if (mActivity != null) {
                    try {
                        // With system auto-rotate off the change is dropped and mOrientation keeps
                        // its old value, so the next sensor event re-examines it; a failed
                        // settings read is only logged and the change still applies.
                        int sysRoation = Settings.System.getInt(mActivity.getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                        if (sysRoation != 1) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
                mOrientation = newInt;
                try {
                    // The request becomes sensor-driven rather than the value just computed, so
                    // the system picks the actual rotation while mOrientation keeps the
                    // sensor-based estimate.
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//allows it to be rotated by any of the four possible orientations.

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mSettleListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                int newInt = convert2Orientation(orientation);
                if (newInt == mSensorOrientation) {
                    return;
                }
                mSensorOrientation = newInt;
                // Until the device physically matches the orientation toggleScreen() forced, the
                // sensor cannot override it.
                if (mSensorOrientation == mOrientation) {
                    mSettleListener.disable();
                    mOrEventListener.enable();
                }
            }
        };
    }

    public boolean isPortrait() {
        return mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Needs start() to have run, since both listeners and mActivity are used without null checks;
     * swapping listeners first keeps mOrEventListener from undoing the forced orientation while
     * the device is still being turned.
     */
    private void toggleScreen() {
        mOrEventListener.disable();
        mSettleListener.enable();

        // Landscape of either kind gives portrait, either portrait gives reverse landscape, and
        // any other value gives landscape.
        int ori = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        switch (mOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                ori = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                ori = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }

        mOrientation = ori;
        try {
            mActivity.setRequestedOrientation(ori);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the orientation from display rotation and metrics, first deciding whether the
     * device's natural orientation is portrait.
     */
    private int getScreenOrientation() {
        if (mActivity == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        //↓↓↓↓如果宽度大于高度,说明设备的默认方向是横屏,反之是竖屏
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            // Natural-portrait branch, e.g. a phone at ROTATION_90 with metrics 2340x1080 has
            // width > height, so the result is LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0://默认是竖屏,现在也是竖屏
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90://默认是竖屏,手机向右旋转90度,变是横屏
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180://默认是竖屏,手机旋转180度,变成反向竖屏
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270://默认是竖屏,手机向左旋转270度,变是反向横屏
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {//默认是横屏
            // Natural-landscape branch, also taken for a square display; e.g. a tablet at
            // ROTATION_0 with 1920x1200 gives LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0://默认是横屏,也是横屏
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90://默认是横屏,手机左转90度,变是竖屏
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180://默认是横屏,手机旋转180度,会自转为反向横屏
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270://默认是横屏,手机右转90度,变成反向竖屏
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * 根据传入的参数判断当前应处的设备方向
     *
     * @param ori 当前设备方向的角度
     */
    private int convert2Orientation(int ori) {
        // Splits the angle into quarters centred on 0, 90, 180 and 270: 0–45 and above 315 give
        // portrait, 46–135 reverse landscape, 136–225 reverse portrait, 226–315 landscape; e.g.
        // 100 gives REVERSE_LANDSCAPE.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (ori >= 0 && ori <= 45 || ori > 315) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (ori > 45 && ori <= 135) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (ori > 135 && ori <= 225) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (ori > 225 && ori <= 315) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }
}
