/*
 * Builds a Material alert dialog with an optional title, a message, an optional cancel button and
 * a confirm button whose label can be overridden. Options come from the constructor and setters,
 * and onCreateDialog reads them once, when the dialog is built. Confirm is reported to a
 * WarningDialogListener. cacheData is an arbitrary object the caller can attach and read back
 * later.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenlenia.lsplat.lsbtvapp.R;

public class WarningDialogFragment extends BaseDialogFragment {

    private String titleContent, warningContent;
    /**
     * By default, touching outside closes the dialog and a cancel button is shown.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean isNoCancelBtn = false;
    private WarningDialogListener warningDialogListener;
    /**
     * Stored and returned as it is; the dialog itself never inspects it.
     */
    private Object cacheData;
    private String positiveText;

    public WarningDialogFragment() {
    }

    public WarningDialogFragment(String titleContent, String warningContent) {
        this.titleContent = titleContent;
        this.warningContent = warningContent;
    }

    public Object getCacheData() {
        return cacheData;
    }

    public void setCacheData(Object cacheData) {
        this.cacheData = cacheData;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setWarningDialogListener(WarningDialogListener warningDialogListener) {
        this.warningDialogListener = warningDialogListener;
    }

    public void setNoCancelBtn(boolean noCancelBtn) {
        isNoCancelBtn = noCancelBtn;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host context implementing the interface replaces the listener given through
            // setWarningDialogListener.
            warningDialogListener = (WarningDialogListener) context;
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), R.style.WarningDialog_MaterialAlertDialog);
        // A null or empty title is skipped, so the dialog shows only the message.
        if (!TextUtils.isEmpty(titleContent)) {
            builder.setTitle(titleContent);
        }
        builder.setMessage(warningContent);
        // With setNoCancelBtn(true), the confirm button is the only button.
        if (!isNoCancelBtn) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
        }
        // A null or empty positiveText falls back to the R.string.sure label. The click handler
        // does not call dismiss, because AlertDialog closes itself after a button press.
        builder.setPositiveButton(TextUtils.isEmpty(positiveText) ? getString(R.string.sure) : positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (warningDialogListener != null) {
                    warningDialogListener.onWarningDialogSure();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        // Set on the built AlertDialog rather than on the builder; with false, taps outside leave
        // the dialog open.
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return alertDialog;
    }

    public interface WarningDialogListener {
        void onWarningDialogSure();
    }
}
