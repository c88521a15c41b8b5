package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Tips shown before buying cloud service for one device. The service link leaves the dialog open
 * and only tells the listener; confirm closes the dialog, then hands on the device mark given by
 * setData. The dialog is reused, so the mark and the tips kind may change between shows.
 */
public class CloudServiceTipsDialogFragment extends BaseDialogFragment {

    private CloudServiceTipsListener listener;
    private String deviceMark = "";
    private boolean isBtvTips = false;
    private View btvTipsView;

    public interface CloudServiceTipsListener {
        void onClickServiceUrl();

        void onConfirm(String deviceMark);
    }

    public void setListener(CloudServiceTipsListener listener) {
        this.listener = listener;
    }

    /**
     * The mark of the device the service is for, handed back unchanged by onConfirm.
     */
    public void setData(String deviceMark) {
        this.deviceMark = deviceMark;
    }

    /**
     * True shows the tips line for BTV devices, false hides it. May be called before or after the
     * view exists.
     */
    public void setBtvTips(boolean btvTips) {
        isBtvTips = btvTips;
        if (btvTipsView != null) {
            btvTipsView.setVisibility(isBtvTips ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cloud_service_tips_dialog_layout, null);
        btvTipsView = view.findViewById(R.id.btv_tips);
        btvTipsView.setVisibility(isBtvTips ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.service_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickServiceUrl();
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(deviceMark);
                }
            }
        });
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        btvTipsView = null;
    }
}
