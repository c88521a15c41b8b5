/*
 * Stand-in for the credential manager interface of the Aliyun IoT app SDK (not on a registry
 * here). The package name is the SDK's own.
 */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

public interface IoTCredentialManage {

    String getIoTIdentity();
}
