/*
 * Stand-in for the maker's WeChat payment module (a billing service, not rebuilt here). No
 * payment can be made: every order ends unpaid, through the listener's error path.
 */
package com.fenlenia.lsplat.wechatpay;

import android.content.Context;

public class JPay {

    public static final int PAY_UNAVAILABLE = -1;

    static JPay instance;

    protected JPay() {
    }

    public static synchronized JPay getIntance(Context context) {
        if (instance == null) {
            instance = new JPay();
        }
        return instance;
    }

    public void toPay(String payParameters, JPayListener listener) {
        if (listener != null) {
            listener.onPayError(PAY_UNAVAILABLE, "payment service not available");
        }
    }

    public interface JPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String message);

        void onPayCancel();
    }
}
