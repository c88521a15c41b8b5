/*
 * Stand-in for the country index bar of the Aliyun IoT app SDK's pages (not on a registry here):
 * the letter side bar used on the country list.
 */
package com.aliyun.iot.aep.sdk.page;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.sdk.android.openaccount.ui.widget.SiderBar;

public class CountrySiderBar extends SiderBar {

    public CountrySiderBar(Context context) {
        super(context);
    }

    public CountrySiderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountrySiderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
