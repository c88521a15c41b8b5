/*
 * Shows a fixed-width tips popup above an anchor view, using a 60dp height worked out in the
 * constructor to shift the dropdown upward.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

import com.fenlenia.lsplat.lsbtvapp.R;

public class PasswordInputTipsPopupWindow {
    private int width;
    private int height;
    private PopupWindow popupWindow;

    public PasswordInputTipsPopupWindow(Context context, int width) {
        this.width = width;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 60dp to pixels, rounding up: density 2.0 gives 120, and 2.625 gives 157.5,
        // which becomes 158.
        height = (int) Math.ceil(density * 60);
        View view = View.inflate(context, R.layout.password_tips_layout, null);
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View anchor) {
        // A dropdown starts below the anchor, so moving up by the anchor height plus 60dp places
        // the popup above it. For example, an anchor 100px tall with a height of 120 gives an
        // offset of -220.
        int yOff = -(height + anchor.getHeight());
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, yOff, Gravity.START);
    }

    public boolean isShowing() {
        if (popupWindow != null)
            return popupWindow.isShowing();
        else return false;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }
}
