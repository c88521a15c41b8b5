/*
 * Base class for the app's dialogs that blocks duplicate showing, reports dismissal to an optional
 * onDismissListener, and on API 27 and below applies a custom screen density on attach and on
 * configuration change. It also offers helpers that set the level of a TextView's compound
 * drawable, so level-list drawables can switch image.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenlenia.lsplat.lsbtvapp.utils.ScreenDensity;

public class BaseDialogFragment extends DialogFragment {

    private onDismissListener onDismissListener;
    /**
     * Used only on API 27 and below, where the density is set from the host activity and
     * application.
     */
    private ScreenDensity screenDensity = new ScreenDensity();

    public interface onDismissListener {
        void onDismissCallback(DialogFragment dialogFragment);
    }

    public void setOnDismissListener(BaseDialogFragment.onDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Needs an attached activity, which is why it runs after super.onAttach; it is repeated on
        // configuration change so the density holds after rotation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            screenDensity.setCustomDensity(requireActivity(), (Application) requireContext().getApplicationContext());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            screenDensity.setCustomDensity(requireActivity(), (Application) requireContext().getApplicationContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Any of three checks makes show a no-op: this fragment is already added, another fragment
        // already holds the tag in this manager, or this dialog is already showing. This prevents
        // stacking the same dialog on repeated taps.
        if (isAdded()) {
            return;
        }

        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            return;
        }

        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        super.show(manager, tag);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The callback runs after the framework dismissal and receives this fragment, so one
        // listener can tell several dialogs apart.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismissCallback(BaseDialogFragment.this);
        }
    }
    /**
     * Sets the level of the compound drawable at the given index.
     * For index 0 or 2 the relative (start/end) drawables are updated as well.
     * @param type the drawable level
     * @param index the compound drawable index
     */
    public void setImageLevel(TextView topContentLayout, int type,int index) {
        // getCompoundDrawables returns four slots (left, top, right, bottom), so index must be 0
        // to 3 or the array access throws; empty slots are skipped.
        Drawable[] drawables = topContentLayout.getCompoundDrawables();
        if (drawables != null && drawables[index] != null) {
            drawables[index].setLevel(type);
        }
        // Drawables set through the relative start/end setters are reported through
        // getCompoundDrawablesRelative, so indexes 0 and 2 are updated there too.
        if (index == 0 || index == 2) {
            drawables = topContentLayout.getCompoundDrawablesRelative();
            if (drawables != null && drawables[index] != null) {
                drawables[index].setLevel(type);
            }
        }
    }

    /**
     * Index 1 is the top compound drawable.
     */
    public void setImageLevel(TextView topContentLayout,int type) {
        setImageLevel(topContentLayout,type,1);
    }

}
