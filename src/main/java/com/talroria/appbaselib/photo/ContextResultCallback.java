package com.talroria.appbaselib.photo;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.UCrop;

/**
 * 系统回调处理
 */
public interface ContextResultCallback {
    /**
     * 裁剪
     *
     * @param uCrop
     * @param requestCode 请求码
     */
    void toCrop(@NonNull UCrop uCrop, int requestCode);

    /**
     * 跳转相机或者相册选择
     *
     * @param intent      启动的意图
     * @param requestCode
     */
    void startForResult(@NonNull Intent intent, int requestCode);

    /**
     * 可以结束了
     */
    void canFinishTools();
}
