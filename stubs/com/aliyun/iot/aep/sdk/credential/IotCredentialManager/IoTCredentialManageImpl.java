/*
 * Stand-in for the credential manager of the Aliyun IoT app SDK (not on a registry here). The
 * identity is the one of the current sign-in session kept by LoginBusiness.
 */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.content.Context;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;

public class IoTCredentialManageImpl implements IoTCredentialManage {

    private static final IoTCredentialManageImpl instance = new IoTCredentialManageImpl();

    public static IoTCredentialManageImpl getInstance(Context context) {
        return instance;
    }

    private IoTCredentialManageImpl() {
    }

    @Override
    public String getIoTIdentity() {
        return LoginBusiness.getIdentityId();
    }
}
