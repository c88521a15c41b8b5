/*
 * Bottom-sheet dialog with three choices for a new user icon: pick from the album, take a photo,
 * or cancel. Album and photo only call the ChangeUserIconOptionsListener found on the host
 * context, so the host closes the dialog; cancel alone dismisses it here.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

public class ChangeUserIconOptionsDialogFragment extends BaseDialogFragment {

    private ChangeUserIconOptionsListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface leaves listener null and the album and
            // photo buttons then do nothing.
            listener = (ChangeUserIconOptionsListener) context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated against the container without attaching, so layout params from the root view
        // are kept.
        View view = inflater.inflate(R.layout.change_headicon_pop, container, false);
        View toAlbumView = view.findViewById(R.id.to_album);

        toAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after this call; dismissal is the host's responsibility.
                if (listener != null) {
                    listener.toAlbum();
                }
            }
        });

        view.findViewById(R.id.to_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.toTakePhoto();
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
        // Full width, content height, anchored to the bottom edge; done in onStart because the
        // window exists by then.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
    }

    public interface ChangeUserIconOptionsListener{
        void toAlbum();
        void toTakePhoto();
    }
}
