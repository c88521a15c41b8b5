/*
 * Shows a full-width panel anchored to the bottom of the screen, with an animated microphone icon
 * and a close button, and reports each dismissal to a TalkStatusListener. The listener comes from
 * setListener or, when the host context implements the interface, from onAttach. onStart sizes the
 * window and blocks back-key and outside-touch cancellation, so the panel closes through the close
 * button or a dismiss call.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.fenlenia.lsplat.lsbtvapp.R;

public class TalkDialogFragment extends BaseDialogFragment {

    private TalkStatusListener listener;

    public TalkStatusListener getListener() {
        return listener;
    }

    public void setListener(TalkStatusListener listener) {
        this.listener = listener;
    }

    public interface TalkStatusListener {
        void onCloseTalk();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host context that implements the interface replaces any listener set earlier; any
            // other context throws a ClassCastException, which is swallowed, and the earlier
            // listener stays.
            listener = (TalkStatusListener) context;
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public int getTheme() {
        return R.style.SplashDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.talk_doing_layout, null);
        ImageView talkIcon = view.findViewById(R.id.talk);
        talkIcon.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.talk_mic_set));
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whatever triggered it, so the listener learns of each close.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onCloseTalk();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are changed in onStart because the dialog and its window exist by this
        // point.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }
}
