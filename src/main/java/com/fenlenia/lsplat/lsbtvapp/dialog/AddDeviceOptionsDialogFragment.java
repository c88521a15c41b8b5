/*
 * Bottom-sheet dialog offering three ways to add a device: by serial number, by IP, or by local
 * search, each of which dismisses the dialog and then notifies an AddDeviceOptionsListener. The
 * serial-number and local-search options can be disabled; their flags are stored in fields so they
 * may be set before or after the view exists and are applied when the view is created. onStart
 * stretches the window to full width and pins it to the bottom edge.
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
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

public class AddDeviceOptionsDialogFragment extends BaseDialogFragment{

    private AddDeviceOptionsListener listener;
    private View serialNumberBindView;
    private View ipBindView;
    private View searchLocalBindView;
    private TextView addTips;

    /**
     * Both options start enabled; these values are applied in onCreateView, so setting them before
     * show takes effect once the view is built.
     */
    private boolean serialNumberBindViewEnable = true;
    private boolean searchLocalBindViewEnable = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // When the host context implements the interface it replaces any listener given
            // through setListener before attach; otherwise the ClassCastException is ignored and
            // the earlier listener stays.
            listener = (AddDeviceOptionsListener) context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = View.inflate(requireContext(),R.layout.add_device_dialog_layout,null);
        serialNumberBindView = view.findViewById(R.id.serial_number);
        addTips = view.findViewById(R.id.add_tips);
        serialNumberBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener may open another dialog without
                // this one still on screen.
                dismiss();
                if (listener != null) {
                    listener.onSerialNumberBind();
                }
            }
        });

        ipBindView = view.findViewById(R.id.ip_bind);
        ipBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onIPBind();
                }
            }
        });

        searchLocalBindView = view.findViewById(R.id.search_local);
        searchLocalBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSearchLocalBind();
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The tip text is enabled together with the serial-number option so both look disabled as
        // one.
        serialNumberBindView.setEnabled(serialNumberBindViewEnable);
        addTips.setEnabled(serialNumberBindViewEnable);
        searchLocalBindView.setEnabled(searchLocalBindViewEnable);

        return view;
    }

    public void setSerialNumberBindViewEnable(boolean enable) {
        this.serialNumberBindViewEnable = enable;
        // Before onCreateView the view is null, so only the field is stored and onCreateView
        // applies it later.
        if (serialNumberBindView != null) {
            serialNumberBindView.setEnabled(enable);
            addTips.setEnabled(enable);
        }
    }

    public void setSearchLocalBindViewEnable(boolean enable) {
        this.searchLocalBindViewEnable = enable;
        if (searchLocalBindView != null) {
            searchLocalBindView.setEnabled(enable);
        }
    }

    /**
     * Has effect only if the host context does not implement the interface, because onAttach would
     * otherwise overwrite it.
     */
    public void setListener(AddDeviceOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Layout params are adjusted in onStart, after the dialog window exists, to give a
        // full-width sheet at the bottom with height fitted to content.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
    }

    public interface AddDeviceOptionsListener {
        void onSerialNumberBind();
        void onIPBind();
        void onSearchLocalBind();
    }
}
