/*
 * Stand-in for the maker's common tools library (not served here): size conversion.
 */
package com.common.apptools;

import android.content.Context;

public class SizeUtil {

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(float dip, Context context) {
        return dp2px(dip, context);
    }
}
