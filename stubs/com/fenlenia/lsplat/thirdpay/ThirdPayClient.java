/*
 * Stand-in for the maker's third-party payment client module (a billing service, not rebuilt
 * here). It keeps what it is given and connects to no payment service.
 */
package com.fenlenia.lsplat.thirdpay;

import android.content.Context;

public class ThirdPayClient {

    private static final ThirdPayClient INSTANCE = new ThirdPayClient();

    private Context appContext;
    private String weChatAppId;

    public static ThirdPayClient getInstance() {
        return INSTANCE;
    }

    public void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public void initWeChatClient(String appId) {
        weChatAppId = appId;
    }
}
