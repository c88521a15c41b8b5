/*
 * Switch whose checked state can be set from code without notifying the caller's listener.
 * setOnCheckedChangeListener stores the caller's listener and installs an internal one that drops
 * the callback while setCheckedStatus is running and forwards all others.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * 自定义swich开关，避免setChecked 出发 状态监听
 */
public class MySwitchView extends Switch {

    private OnCheckedChangeListener listener;
    /**
     * True only during setCheckedStatus. It is reset both by the internal listener and after
     * setChecked returns, so an unchanged value that triggers no callback leaves no stale flag.
     */
    private boolean isCheckByUser = false;

    public MySwitchView(Context context) {
        super(context);
    }

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isCheckByUser) { //如果是通过代码调用
                isCheckByUser = false;
                return;
            }
            if (listener != null) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        }
    };

    public void setCheckedStatus(boolean checked) {
        isCheckByUser = true;
        setChecked(checked);
        isCheckByUser = false;
    }

    /**
     * Until this is called no internal listener exists; passing null still installs the wrapper,
     * which then forwards nothing.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(onCheckedChangeListener);
        this.listener = listener;
    }
}
