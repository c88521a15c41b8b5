/*
 * Rescales the display metrics of the app and of one activity so that density follows the shorter
 * screen side, while keeping the user's font scale.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

public final class ScreenDensity
{
    private float sNoncompatDensity;
    private float sNoncompatScaledDensity;

    public void setCustomDensity ( Activity activity , final Application application )
    {
        final DisplayMetrics appDisplayMetrics = application.getResources ()
                .getDisplayMetrics ();

        // Captures the original densities once per instance; later calls would otherwise read
        // values this method has already overwritten.
        if ( sNoncompatDensity == 0 )
        {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
        }

        // 以 375 为基准宽度，取整数倍作为目标密度
        final float targetDensity = Math.min ( appDisplayMetrics.heightPixels ,appDisplayMetrics.widthPixels ) / 375;
        // Integer division above makes the density a whole multiple, e.g. a 1080-pixel short side
        // gives 1080 / 375 = 2, density 2.0 and densityDpi 320.
        final int targetDensityDpi = ( int ) ( 160 * targetDensity );
        // Keeps the original font-scale ratio, e.g. original 3.0 and 3.3 give 2.0 × 1.1 = 2.2.
        final float targetScaledDensity = targetDensity * ( sNoncompatScaledDensity / sNoncompatDensity );


        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;
        appDisplayMetrics.scaledDensity = targetScaledDensity;

        final DisplayMetrics activityDisplayMetricsMetrics = activity.getResources ()
                .getDisplayMetrics ();


        activityDisplayMetricsMetrics.density = targetDensity;
        activityDisplayMetricsMetrics.densityDpi = targetDensityDpi;
        activityDisplayMetricsMetrics.scaledDensity = targetScaledDensity;

    }
}
