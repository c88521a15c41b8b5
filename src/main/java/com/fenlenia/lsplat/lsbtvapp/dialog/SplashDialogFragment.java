package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.LinkTextViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * First-start agreement. It links the user agreement and the privacy policy and cannot be closed
 * by Back or an outside tap, so it ends only through one of its two buttons, each of which
 * dismisses it before telling the listener.
 */
public class SplashDialogFragment extends BaseDialogFragment {

    private SplashAgreementDialogListener listener;

    public interface SplashAgreementDialogListener {
        void splashAgreementDisagree();

        void splashAgreementAgree();
    }

    public void setListener(SplashAgreementDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host implements the listener, it replaces one set before attach. A failed cast
        // is ignored.
        try {
            listener = (SplashAgreementDialogListener) context;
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
        View view = inflater.inflate(R.layout.splash_dialog_layout, null);
        TextView agreementTextView = view.findViewById(R.id.agreement_content);
        String[] strings = {getString(R.string.I_have_read_and_agree), getString(R.string.user_agreement),
                getString(R.string.private_agreement)};
        // The keys are indexes into strings, as on the register page: 1 opens the user agreement
        // and 2 the privacy policy; the lead-in text gets no span.
        Map<Integer, ClickableSpan> map = new HashMap<>();
        map.put(1, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(requireContext(), WebActivity.USER_AGREEMENT);
            }
        });
        map.put(2, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(requireContext(), WebActivity.PRIVATE_AGREEMENT);
            }
        });
        LinkTextViewUtils.linkText(agreementTextView, strings, map);
        view.findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.splashAgreementDisagree();
                }
            }
        });
        view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.splashAgreementAgree();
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
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }
}
