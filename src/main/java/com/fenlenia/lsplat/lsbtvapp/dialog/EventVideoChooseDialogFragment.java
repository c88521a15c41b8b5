/*
 * Shows a full-width dialog pinned to the bottom of the screen, offering two video sources and a
 * cancel button. Each source button calls the matching EventVideoChooseListener method, if a
 * listener is set, and then dismisses; cancel only dismisses.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenlenia.lsplat.lsbtvapp.R;

public class EventVideoChooseDialogFragment extends BaseDialogFragment {

    private EventVideoChooseListener listener;

    public EventVideoChooseDialogFragment() {
    }


    public void setListener(EventVideoChooseListener listener) {
        this.listener = listener;

    }

    /**
     * A host context that implements the listener overrides one passed to setListener; a failed
     * cast is ignored, and the earlier listener stays.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (EventVideoChooseListener) context;
        } catch (Exception e) {

        }
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.event_video_choose_layout, null);
        rootView.findViewById(R.id.local_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCardVideo();
                }
                dismiss();
            }
        });

        rootView.findViewById(R.id.service_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onServiceVideo();
                }

                dismiss();
            }
        });
        rootView.findViewById(R.id.cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Layout params are set in onStart because the dialog's window exists by then; the width
        // fills the screen and the gravity pins the dialog to the bottom.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);

    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    /**
     * onCardVideo answers the local_video button and onServiceVideo answers the service_video
     * button.
     */
    public interface EventVideoChooseListener {
        public void onCardVideo();

        public void onServiceVideo();
    }
}
