package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Asks whom to talk to on an NVR channel: the NVR itself or the camera on the channel. Picking
 * one closes the dialog and then reports the choice; cancel only closes it.
 */
public class ChooseTalkDeviceDialogFragment extends BaseDialogFragment {

    private ChooseTalkDeviceListener listener;
    /**
     * Centred (landscape) or anchored to the bottom (portrait). Read in onStart, so a change takes
     * effect on the next show.
     */
    private boolean isCenter = false;

    public interface ChooseTalkDeviceListener {
        void onChooseType(boolean isNVR);
    }

    public void setListener(ChooseTalkDeviceListener listener) {
        this.listener = listener;
    }

    public void setCenter(boolean center) {
        isCenter = center;
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.choose_talk_device_dialog_layout, null);
        view.findViewById(R.id.talk_nvr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onChooseType(true);
                }
            }
        });
        view.findViewById(R.id.talk_ipc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onChooseType(false);
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = isCenter ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = isCenter ? Gravity.CENTER : Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
    }
}
