/*
 * Stand-in for the QR decode listener of the Aliyun IoT app SDK's scanner (not on a registry
 * here). The spellings are the SDK's own.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

public interface OnDecodeOverListener {

    void onDecodeSucessFormPic(String result);

    void onDecodeSucess(String result);

    void onDecodeFailFromPic();

    void onDecodeFail();
}
