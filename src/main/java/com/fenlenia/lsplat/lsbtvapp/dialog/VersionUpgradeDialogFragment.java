/*
 * Displays an upgrade prompt with a version string, a description text and cancel and confirm
 * buttons, and notifies an UpgradeDialogListener only on confirm. The two setters store their
 * values and also write them into the text views when those exist. onCreateView writes the stored
 * values again, so they appear whether they were set before or after the view was built. onStart
 * centres the window at full width.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlenia.lsplat.lsbtvapp.R;

public class VersionUpgradeDialogFragment extends BaseDialogFragment {

    private TextView versionCodeTextView;
    private TextView upgradeContentTextView;


    /**
     * Held so that values set before onCreateView can be applied once the views exist.
     */
    private String version;
    private String upgradeText;
    private UpgradeDialogListener listener;

    public void setUpgradeVersion(String version) {
        this.version = version;
        if (versionCodeTextView != null) {
            versionCodeTextView.setText(version);
        }
    }

    public void setUpgradeContent(String content) {
        this.upgradeText = content;
        if (upgradeContentTextView != null) {
            upgradeContentTextView.setText(content);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Replaces any earlier listener only when the host context implements the interface.
            listener = (UpgradeDialogListener) context;
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.version_upgrade_dialog_layout,null);
        versionCodeTextView = view.findViewById(R.id.version_code_text);
        upgradeContentTextView = view.findViewById(R.id.upgrade_content_text);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without notifying the listener.
                dismiss();
            }
        });
        view.findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and only then is the listener told to go ahead
                // with the upgrade.
                dismiss();
                if (listener != null) {
                    listener.onUpgrade();
                }
            }
        });
        // The stored values are copied in here; a value that was never set is null, and a TextView
        // shows null as empty text.
        if (versionCodeTextView != null) {
            versionCodeTextView.setText(version);
        }
        if (upgradeContentTextView != null) {
            upgradeContentTextView.setText(upgradeText);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    public interface UpgradeDialogListener {
        void onUpgrade();
    }
}
