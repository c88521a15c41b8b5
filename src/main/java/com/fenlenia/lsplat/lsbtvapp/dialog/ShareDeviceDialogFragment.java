/*
 * Shows an account and a device id in a dialog, marks the device as one of two kinds through an
 * image level, and reports the stored accept id and flag when the user presses done. Each setter
 * stores its value and also updates the view if it already exists, so the dialog can be filled
 * before or after onCreateView.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

public class ShareDeviceDialogFragment extends BaseDialogFragment {
    /**
     * deviceType values; IPC is the default, and any value other than IPC is drawn with the same
     * level as NVR.
     */
    public static final int IPC = 951;
    public static final int NVR = 832;

    private TextView accountTextView, deviceTextView, doneTextView;
    private ShareDeviceListener listener;
    private String account, deviceId;
    private int deviceType = IPC;
    private String acceptId = "";
    private boolean isBtv = true;

    public void setListener(ShareDeviceListener listener) {
        this.listener = listener;
    }

    public void setAccount(String account) {
        this.account = account;
        // A null account is stored but not shown; onCreateView later turns it into an empty
        // string.
        if (accountTextView != null && account != null) {
            accountTextView.setText(account);
        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        if (deviceTextView != null && deviceId != null) {
            deviceTextView.setText(deviceId);
        }
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        if (deviceTextView != null) {
            // IPC uses level 1 and every other type uses level 2.
            setImageLevel(deviceTextView, deviceType == IPC ? 1 : 2, 0);
        }
    }

    public void setAcceptId(String acceptId) {
        this.acceptId = acceptId;
    }

    public void setBtv(boolean btv) {
        isBtv = btv;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws when the host does not implement the interface, and the catch keeps
            // any listener already given to setListener.
            listener = (ShareDeviceListener) context;
        } catch (Exception ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.share_device_dialog_layout, null);
        accountTextView = view.findViewById(R.id.account);
        deviceTextView = view.findViewById(R.id.device_id);
        doneTextView = view.findViewById(R.id.done_bt);
        // Null values become empty strings so the text views never receive null.
        if (account == null) {
            account = "";
        }
        accountTextView.setText(account);
        if (deviceId == null) {
            deviceId = "";
        }
        deviceTextView.setText(deviceId);
        setImageLevel(deviceTextView, deviceType == IPC ? 1 : 2, 0);
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports, so the listener sees the dialog already closing;
                // without a listener done only closes it.
                dismiss();
                if (listener != null)
                    listener.done(acceptId, isBtv);
            }
        });
        return view;
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog;
    }

    public interface ShareDeviceListener {
        void done(String acceptId, boolean isBtv);
    }
}
