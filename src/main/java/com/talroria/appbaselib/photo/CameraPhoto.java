package com.talroria.appbaselib.photo;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 对拍照，相册选择，裁剪，压缩 等操作的封装
 * 尽量简化拍照以及选择相册图片中的复杂操作流程
 * <p>
 * 的需求只要几行代码就可以实现拍照以及相册选择功能，且剪切和压缩的可选
 * <p>
 * <p>
 * 一、调用失败：
 * 1.没有权限
 * 2.发生了异常
 * <p>
 * 二、快速使用（使用默认配置）：
 * CameraPhotoIml.getInstance().takePhoto().apply(callback); // 调用拍照,跳转到拍照界面
 * CameraPhotoIml.getInstance().systemGallery().apply(callback);// 调用系统相册，跳转选择照片界面
 * <p>
 * // 以上两个默认参数：不剪切不压缩（此时的图片都是原分辨率清晰照片，此时的裁剪压缩配置才有意义）
 * <p>
 * 三、详细配置使用：
 * CameraPhotoIml.getInstance()
 * .takePhoto()//调用拍照功能
 * 或者
 * .systemGallery()// 调用系统相册
 * // ---------------以下配置可选------------------
 * .png()
 * 或者
 * .jpg()
 * 或者
 * .jpeg()// 设置保存文件目标后缀，不调用此方法默认为jpg
 * <p>
 * .crop(true)//在拍照或者选择相册后跳转裁剪 true or false，默认为false
 * <p>
 * .compress(true)//在拍照或者选择相册后跳转压缩 true or false，默认为false,注意：可先剪切后压缩
 * <p>
 * .ucropOptions(UCrop.Options options)设置剪切配置，不调用默认剪切功能（长可宽可）
 * <p>
 * .apply(callback);// 必须
 */
public interface CameraPhoto {

    /**
     * 无权限
     */
    int NO_PERMISSION = 403;

    /**
     * 调用拍照
     *
     * @return
     */
    CameraPhoto takePhoto();

    /**
     * 调用系统相册
     *
     * @return
     */
    CameraPhoto systemGallery();

    /**
     * jpg保存
     * <p>
     *
     * @return
     */
    CameraPhoto jpg();

    /**
     * jpeg保存
     * <p>
     *
     * @return
     */
    CameraPhoto jpeg();

    /**
     * png保存
     * <p>
     *
     * @return
     */
    CameraPhoto png();

    /**
     * 跳转剪切
     *
     * @return
     */
    CameraPhoto crop(boolean crop);

    /**
     * 跳转压缩
     */
    CameraPhoto compress(boolean compress);

    /**
     * 剪切配置
     *
     * @param options
     * @return
     */
    CameraPhoto ucropOptions(@NonNull UCrop.Options options);


    /**
     * 回调
     */
    interface CameraPhotoResultListener {

        /**
         * 成功
         */
        void cameraPhotoSuccess(File file);

        /**
         * 失败
         *
         * 1.没有权限
         * 2.发生了异常
         */
        void cameraPhotoError();
    }

    /**
     * 应用配置
     *
     * @param cameraPhotoResultListener
     * @return
     */
    boolean apply(@NonNull CameraPhotoResultListener cameraPhotoResultListener);
}
