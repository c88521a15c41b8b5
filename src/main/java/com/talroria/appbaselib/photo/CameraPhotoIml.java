/*
 * Runs a photo request: take a picture with the camera or pick one from the gallery, then
 * optionally crop it with UCrop and compress it with Luban, and finally hand a File to the
 * listener. The builder methods fill one shared Configuration, creating it on first use. apply()
 * plans the temp file paths and starts InternalToolsActivity. openSystemResource() and the crop
 * step launch their intents through the ContextResultCallback registered with
 * setContextResultCallback. onContextResult() moves each returned result on to its next step
 * (capture or pick, then crop, then compress). toFinish() then drops the listener and asks the
 * host to finish.
 */
package com.talroria.appbaselib.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 对拍照，相册选择，裁剪，压缩 等操作的封装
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
public class CameraPhotoIml implements CameraPhoto {

    /**
     * Created eagerly. All request state lives in the single configuration field, so requests
     * share one set of settings.
     */
    private static final CameraPhotoIml ourInstance = new CameraPhotoIml();
    /**
     * Created by the first builder call and never set back to null. Settings such as crop or
     * compress therefore carry over to later requests unless they are set again.
     */
    private Configuration configuration = null;

    public static CameraPhotoIml getInstance() {
        return ourInstance;
    }

    private CameraPhotoIml() {
    }

    /**
     * 绑定上下文回调
     *
     * @param <T>
     */
    <T extends ContextResultCallback> CameraPhotoIml setContextResultCallback(T contextResultCallback) {
        // The callback is held through a SoftReference, so the host can be collected. After that,
        // getContextResultCallback() returns null.
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.contextResultCallback = new SoftReference<>(contextResultCallback);
        return this;
    }

    /**
     * 移除上下文回调
     */
    void removeContextResultCallback() {
        if (configuration == null) {
            return;
        }
        // The try also covers the case where no callback was ever set. The reference is set to
        // null in either case.
        try {
            configuration.contextResultCallback.clear();
        } catch (Exception e) {

        }
        configuration.contextResultCallback = null;

    }

    /**
     * 调用拍照
     *
     * @return
     */
    public CameraPhoto takePhoto() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        // openSystemResource() reads this to choose between the camera and the gallery.
        configuration.actionType = TAKE_PHOTO;
        return this;
    }

    /**
     * 调用系统相册
     *
     * @return
     */
    public CameraPhoto systemGallery() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.actionType = PICTURE;
        return this;
    }

    /**
     * jpg保存
     * <p>
     *
     * @return
     */
    public CameraPhoto jpg() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        // The suffix only names files created in the cache directory. The target file from
        // createImageFile always ends in ".jpg".
        configuration.fileSuffix = JPG;
        return this;
    }

    /**
     * jpeg保存
     * <p>
     *
     * @return
     */
    public CameraPhoto jpeg() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.fileSuffix = JPEG;
        return this;
    }

    /**
     * png保存
     * <p>
     *
     * @return
     */
    public CameraPhoto png() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.fileSuffix = PNG;
        return this;
    }

    /**
     * 跳转剪切
     *
     * @return
     */
    public CameraPhoto crop(boolean crop) {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        // Read twice: checkApply() uses it to decide which role the target file takes, and
        // onContextResult() uses it to route a result to the crop step.
        configuration.shouldCrop = crop;
        return this;
    }

    /**
     * 跳转压缩
     */
    public CameraPhoto compress(boolean compress) {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.shouldCompress = compress;
        return this;
    }

    /**
     * 剪切配置
     *
     * @param options
     * @return
     */
    public CameraPhoto ucropOptions(@NonNull UCrop.Options options) {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        // Used only when cropping. If cropping is on and no options were given, checkApply() fills
        // in getDefaultUCrop() and keeps that value for later requests.
        configuration.options = options;
        return this;
    }


    /**
     * 应用配置
     * <p>
     * 参数监听回调
     *
     * @param cameraPhotoResultListener
     * @return
     */
    public boolean apply(@NonNull CameraPhotoResultListener cameraPhotoResultListener) {
        // Returns false if no builder method has run yet, because there is then nothing to apply.
        if (configuration == null) {
            return false;
        }
        // checkApply() plans every file path. It returns false only when the target image file
        // cannot be created.
        if (!configuration.checkApply()) {
            return false;
        }
        // Stored before the launch. toFinish() sets it to null after a result, so later callbacks
        // in the same request find it null and skip delivery.
        configuration.cameraPhotoResultListener = cameraPhotoResultListener;
        // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed.
        // CLEAR_TOP brings back an existing instance instead of stacking a new one.
        Intent intent = new Intent(AppCoreIml.getInstance().getCtx(), InternalToolsActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppCoreIml.getInstance().getCtx().startActivity(intent);
        return true;
    }


    //  打开系统资源
    public void openSystemResource() {
        // Requires apply() to have run first. The configuration is read here with no null check.
        if (configuration.actionType == TAKE_PHOTO) {
            openCamera();
        } else {
            openPicture();
        }
    }

    /**
     * A subfolder of the app cache directory. getCacheRoot() creates it and clear() empties and
     * removes it.
     */
    private static final String TMP_DIR_NAME = "imgTmpBaseIml";

    /**
     * jpg后缀
     */
    private static final String JPG = ".jpg";

    /**
     * jpeg后缀
     */
    private static final String JPEG = ".jpeg";

    /**
     * png后缀
     */
    private static final String PNG = ".png";

    private static final int TAKE_PHOTO = 1; //拍照
    private static final int PICTURE = 2;//相册选择

    /**
     * 默认配置
     *
     * @return
     */
    private Configuration defaultConfig() {
        // Turns compression off even though the field's initial value is true, so a new
        // configuration neither crops nor compresses until crop(true) or compress(true) is called.
        return new Configuration()
                .setShouldCrop(false)
                .setShouldCompress(false);
    }

    /**
     * isThisRequest() checks these three codes so that onContextResult() can ignore results that
     * belong to other requests.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 210;
    private static final int PICTURE_REQUEST_CODE = 683;
    private static final int CROP_REQUEST_CODE = 16;


    /**
     * 通过tempFile获取Uri
     *
     * @param tempFile
     */
    @Nullable
    private static Uri getImgUri(Context context, File tempFile) {
        // Below Android N this returns a plain file Uri. From N on it goes through FileProvider,
        // whose authority must be declared as the package name followed by ".fileProvider".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(tempFile);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", tempFile);
    }


    /**
     * 返回结果完成
     */
    private void toFinish() {
        // Clears the listener before asking the host to finish, so one request delivers at most
        // one outcome through this path.
        if (configuration != null) {
            configuration.cameraPhotoResultListener = null;
        }
        if (configuration != null && configuration.contextResultCallback != null && configuration.contextResultCallback.get() != null) {
            configuration.contextResultCallback.get().canFinishTools();
        }
    }

    /**
     * 处理onActivityResult结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true拦截
     * false 不拦截
     */
    boolean onContextResult(int requestCode, int resultCode, Intent data) {
        // The return value means intercepted (true) or not intercepted (false). With no
        // configuration the result is swallowed.
        if (configuration == null) {
            return true;
        }
        // Request code 0 combined with NO_PERMISSION (403) is the host's signal that a permission
        // was refused. It becomes an error callback.
        if (requestCode == 0 && resultCode == NO_PERMISSION) {
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
            return true;
        }
        if (!isThisRequest(requestCode)) {
            return false;
        }
        // Any non-OK result for one of the three codes, such as a cancel, ends the request with
        // cameraPhotoError().
        if (resultCode != Activity.RESULT_OK) {
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
            return true;
        }
        // The camera has already written the photo to tempFile through EXTRA_OUTPUT. Cropping
        // comes before compressing, and after a crop the result comes back under
        // CROP_REQUEST_CODE, which then handles compression. While another step is pending, this
        // returns false.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {//  拍照
            if (configuration.shouldCrop) {//  应该剪切
                toCrop(Uri.fromFile(configuration.tempFile));
                return false;
            }
            if (configuration.shouldCompress) {//  应该压缩
                toCompress(configuration.tempFile);
                return false;
            }
            if (configuration.cameraPhotoResultListener != null) {//  不压缩不剪切直接回调
                configuration.cameraPhotoResultListener.cameraPhotoSuccess(configuration.tempFile);
                toFinish();
            }
            return true;
        } else if (requestCode == PICTURE_REQUEST_CODE) {
            // A gallery pick without data has no Uri to resolve, so it is reported as an error.
            if (data == null) {
                if (configuration.cameraPhotoResultListener != null) {
                    configuration.cameraPhotoResultListener.cameraPhotoError();
                    toFinish();
                }
                return true;
            }
            Uri imgUri = data.getData();
            // Resolves the returned Uri to a file path. If the path comes back empty, the no-crop
            // branch reports an error instead of a file.
            String openImgPath = FileUtils.getPath(AppCoreIml.getInstance().getCtx(), imgUri);
            if (!configuration.shouldCrop) {// 不剪切
                if (configuration.shouldCompress) {//  应该压缩
                    toCompress(openImgPath);
                    return false;
                }
                if (!TextUtils.isEmpty(openImgPath)) {
                    File tempFile = new File(openImgPath);
                    if (configuration.cameraPhotoResultListener != null) {
                        configuration.cameraPhotoResultListener.cameraPhotoSuccess(tempFile);
                        toFinish();
                    }
                } else {
                    if (configuration.cameraPhotoResultListener != null) {
                        configuration.cameraPhotoResultListener.cameraPhotoError();
                        toFinish();
                    }
                }
                return true;
            } else {//  剪切
                // The cropper receives the picked Uri itself. The picked image is never copied
                // into tempFile.
                toCrop(imgUri);
            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            // UCrop has written its output to cropTempFile, which getCropTempFileUri() set as the
            // destination. That file is either delivered as it is or passed on to be compressed.
            if (configuration.shouldCompress) {
                toCompress(configuration.cropTempFile);
                return false;
            }
            // tempFile is always a path this class generated, never the picked gallery source. The
            // exists() check covers the gallery case, where no file was ever written to it.
            if (configuration.tempFile != null && configuration.tempFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                configuration.tempFile.delete();//  删除原图
            }
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoSuccess(configuration.cropTempFile);
                toFinish();
            }
            return true;
        }
        return false;
    }


    /**
     * 打开相机
     */
    private void openCamera() {
        // The camera app writes the full-size photo to the Uri given in EXTRA_OUTPUT.
        // getTempFileUri() returns null when no host is registered.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, configuration.getTempFileUri());
        try {//  防止非正常情况下的抛错
            // With no reachable callback, the resulting exception is caught. The camera never
            // opens, and the listener gets cameraPhotoError().
            configuration.getContextResultCallback().startForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        } catch (Exception ignored) {
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
        }
    }


    /**
     * 调用系统相册
     */
    private void openPicture() {
        // Asks for any image type from the shared media store. The result's data Uri is handled
        // under PICTURE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        KLog.d("InternalToolsActivity openPicture resolveActivity");
        try {
            configuration.getContextResultCallback().startForResult(intent, PICTURE_REQUEST_CODE);
        } catch (Exception ignored) {
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
        }

    }


    /**
     * 跳转裁剪
     *
     * @param uri
     */
    private void toCrop(final Uri uri) {
        // Crops to a 1:1 ratio, at most 1000 by 1000 pixels, writing to cropTempFile. The
        // configured options are attached last, and the host launches the cropper.
        UCrop uCrop = UCrop.of(uri, configuration.getCropTempFileUri())
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(configuration.options);
        configuration.getContextResultCallback().toCrop(uCrop, CROP_REQUEST_CODE);
    }


    /**
     * 直接拍照或者选择相册选择
     * 可能会用于剪切加压缩
     *
     * @param file
     */
    private void toCompress(File file) {
        // Luban writes into the folder that holds compressTempFile and chooses the file name
        // itself. The listener is told first, and only then are the temp files removed.
        Luban.with(AppCoreIml.getInstance().getCtx())
                .load(file)
                .setTargetDir(configuration.compressTempFile.getParent())
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoSuccess(file);
                            toFinish();
                        }
                        // Once compression succeeds, the uncompressed camera original is no longer
                        // needed.
                        if (configuration.tempFile != null && configuration.tempFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            configuration.tempFile.delete();
                        }
                        // Luban hands back its input when that needs no compressing; that file stays.
                        if (configuration.cropTempFile != null && configuration.cropTempFile.exists() && !configuration.cropTempFile.equals(file)) {
                            //noinspection ResultOfMethodCallIgnored
                            configuration.cropTempFile.delete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure is reported as an error, and the intermediate temp
                        // files are removed either way.
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoError();
                            toFinish();
                        }
                        if (configuration.tempFile != null && configuration.tempFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            configuration.tempFile.delete();
                        }
                        if (configuration.cropTempFile != null && configuration.cropTempFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            configuration.cropTempFile.delete();
                        }
                    }
                })
                .launch();
    }

    /**
     * 直接拍照或者选择相册选择
     * 可能会用于剪切加压缩
     *
     * @param path
     */
    private void toCompress(String path) {
        // The path variant serves compression straight from the gallery. It deletes only the
        // generated tempFile and cropTempFile, never the source path it was given.
        Luban.with(AppCoreIml.getInstance().getCtx())
                .load(path)
                .setTargetDir(configuration.compressTempFile.getParent())
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoSuccess(file);
                            toFinish();
                        }
                        if (configuration.tempFile != null && configuration.tempFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            configuration.tempFile.delete();
                        }
                        if (configuration.cropTempFile != null && configuration.cropTempFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            configuration.cropTempFile.delete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoError();
                            toFinish();
                        }
                        if (configuration.tempFile != null && configuration.tempFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            configuration.tempFile.delete();
                        }
                        if (configuration.cropTempFile != null && configuration.cropTempFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            configuration.cropTempFile.delete();
                        }
                    }
                })
                .launch();
    }


    /**
     * 临时图片缓存目录，不存在则创建
     *
     * @return
     */
    private static File getCacheRoot() {
        // The folder lives in internal cache storage. It is created on demand, so every caller
        // gets an existing folder.
        File cacheDir = new File(AppCoreIml.getInstance().getCtx().getCacheDir(), TMP_DIR_NAME);
        if (!cacheDir.exists()) {//  如果不存，创建
            //noinspection ResultOfMethodCallIgnored
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 删除临时图片缓存目录
     */
    public static void clear() {
        // getCacheRoot() creates the folder if it is missing, so clear() may first create the
        // folder and then delete it. Only files directly inside it are removed before the folder
        // itself.
        File removeDir = getCacheRoot();
        if (removeDir.exists()) {
            File[] files = removeDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
            //noinspection ResultOfMethodCallIgnored
            removeDir.delete();
        }
    }


    /**
     * 是否是这几个请求
     *
     * @param requestCode
     * @return
     */
    private boolean isThisRequest(int requestCode) {
        return requestCode == TAKE_PHOTO_REQUEST_CODE || requestCode == CROP_REQUEST_CODE || requestCode == PICTURE_REQUEST_CODE;
    }

    /**
     * 配置类,整个功能的业务逻辑都应该包含再此类
     */
    private class Configuration {

        /**
         * An inner, non-static class, so it can use the outer constants, getImgUri() and
         * getCacheRoot(). New instances come only from defaultConfig().
         */
        private Configuration() {

        }

        /**
         * 原图
         */
        private File tempFile = null;

        /**
         * 剪切的图
         */
        private File cropTempFile = null;

        /**
         * 压缩的图
         */
        private File compressTempFile = null;

        /**
         * 拍照或者playAlbum的路径
         */
        private File targetFile;

        /**
         * 当前上下文
         */
        private SoftReference<ContextResultCallback> contextResultCallback;

        /**
         * 动作类型
         * 设置选择拍照还是选择相册
         */
        private int actionType = TAKE_PHOTO;

        /**
         * 文件后缀
         */
        private String fileSuffix = JPG;

        /**
         * 是否剪切
         */
        private boolean shouldCrop = false;

        /**
         * 是否压缩
         */
        private boolean shouldCompress = true;

        /**
         * 裁剪配置
         */
        private UCrop.Options options = null;

        /**
         * 监听
         */
        private CameraPhotoResultListener cameraPhotoResultListener;

        /**
         * 获取ContextResultCallback
         *
         * @return
         */
        @Nullable
        private ContextResultCallback getContextResultCallback() {
            // Returns null both when nothing is registered and when the soft reference has been
            // cleared.
            return contextResultCallback != null ? contextResultCallback.get() : null;
        }


        /**
         * 创建图片文件
         *
         * @return
         */
        @Nullable
        private File createImageFile() {
            /*
                1.图片名字
                2.图片所在路径
                3.图片后缀为jpg
            */
            String imgLabel = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
            // This is the app-specific external pictures folder. If it is null,
            // File.createTempFile falls back to the system temp directory.
            @SuppressWarnings("ConstantConditions")
            File storageDir = AppCoreIml.getInstance().getCtx().getExternalFilesDir(Environment.DIRECTORY_PICTURES);// 存储在应用外部图片目录
            File image = null;
            try {
                // Creates an empty file named from the timestamp label, some generated characters
                // and ".jpg". An IOException leaves image null, which makes checkApply() fail.
                image = File.createTempFile(imgLabel, JPG, storageDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return image;
        }

        /**
         * 检查应用是否好了
         */
        private boolean checkApply() {
            // Resets every path so that nothing from an earlier request is reused. Each request
            // gets new names based on the current time.
            tempFile = null;
            cropTempFile = null;
            compressTempFile = null;
            String temp = "temp" + System.currentTimeMillis() + fileSuffix;
            String cropTemp = "cropTemp" + System.currentTimeMillis() + fileSuffix;
            targetFile = createImageFile();
            if (targetFile == null) {
                return false;
            }
            File parent = new File(targetFile.getParent());
            if (!parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            // The target file takes the role of the final output. With neither step on, it is
            // tempFile, the camera output. With cropping on, it is cropTempFile, the crop output.
            tempFile = targetFile;
            if (shouldCrop) {
                tempFile = null;
                cropTempFile = targetFile;
            }
            // With compression on, the target becomes compressTempFile, whose parent folder
            // receives Luban's output. Its name is reused for whichever step feeds the compressor.
            // Example, compress only: tempFile becomes the cache folder plus the target's name,
            // and the camera writes there.
            if (shouldCompress) {
                tempFile = null;
                cropTempFile = null;
                compressTempFile = targetFile;
                // Luban writes its own file into this directory, so the empty placeholder is removed.
                //noinspection ResultOfMethodCallIgnored
                targetFile.delete();
                if (shouldCrop) {
                    cropTemp = targetFile.getName();
                } else {
                    temp = targetFile.getName();
                }
            }
            // Any role still unset gets a file in the cache folder. Example, crop only with png():
            // tempFile becomes "temp" followed by the current milliseconds and ".png", inside
            // imgTmpBaseIml.
            if (tempFile == null) {
                tempFile = new File(getCacheRoot(), temp);
            }
            if (cropTempFile == null) {
                cropTempFile = new File(getCacheRoot(), cropTemp);
            }
            if (compressTempFile == null) {
                compressTempFile = new File(getCacheRoot(), "compressTemp" + System.currentTimeMillis() + fileSuffix);
            }

            if (shouldCrop && options == null) {
                options = getDefaultUCrop();
            }

            return true;
        }


        /**
         * 是否应该拍照剪切
         *
         * @return
         */
        private Configuration setShouldCrop(boolean shouldCrop) {
            this.shouldCrop = shouldCrop;
            return this;
        }

        /**
         * 是否应压缩
         *
         * @param shouldCompress
         * @return
         */
        private Configuration setShouldCompress(boolean shouldCompress) {
            this.shouldCompress = shouldCompress;
            return this;
        }

        /**
         * 获取原图Uri
         *
         * @return
         */
        @Nullable
        private Uri getTempFileUri() {
            // Returns null when there is no host or no planned file, and the camera intent is then
            // given that null.
            if (getContextResultCallback() == null || tempFile == null) {
                return null;
            }
            return getImgUri(AppCoreIml.getInstance().getCtx(), tempFile);
        }

        /**
         * 获取裁剪图Uri
         *
         * @return
         */
        private Uri getCropTempFileUri() {
            // A plain file Uri is used for the crop destination, even from Android N on.
            return Uri.fromFile(cropTempFile);
        }

        /**
         * 默认的UCrop
         *
         * @return UCrop
         */
        private UCrop.Options getDefaultUCrop() {
            // Builds the cropper's look: a white toolbar and status bar, a circular dimmed layer
            // with no frame, and a grid with 2 columns and 1 row. It also offers a list of ratio
            // choices.
            UCrop.Options options = new UCrop.Options();
            /*
                ----UI配置----
             */

            // 各选项卡允许的手势
            options.setAllowedGestures(1, 2, 3);


            options.setToolbarColor(Color.WHITE);
            options.setStatusBarColor(Color.WHITE);

            /*
                ----裁剪框UI设置----
             */
            //最大缩放比例
            options.setMaxScaleMultiplier(5);
            //缩放添加动画执行时长
            options.setImageToCropBoundsAnimDuration(666);
            //最大缩放比例
            options.setMaxScaleMultiplier(5);

            //缩放添加动画执行时长
            options.setImageToCropBoundsAnimDuration(666);

            //遮罩区域颜色
            options.setDimmedLayerColor(Color.CYAN);//属性之一

            //裁剪框为圆形
            options.setCircleDimmedLayer(true);

            //是否显示裁剪框边框
            options.setShowCropFrame(false);

            //裁剪框内格子线宽与颜色
            options.setCropGridStrokeWidth(20);
            options.setCropGridColor(Color.GREEN);

            //裁剪框内格子列数
            options.setCropGridColumnCount(2);

            //裁剪框内格子行数
            options.setCropGridRowCount(1);

            /*
                ----比例框配置----
             */
            options.setAspectRatioOptions(2,
                    new AspectRatio("WOW", 1, 2),
                    new AspectRatio("MUCH", 3, 4),
                    new AspectRatio("RATIO", 0, 0),
                    new AspectRatio("SO", 16, 9),
                    new AspectRatio("ASPECT", 1, 1));
            //设置剪切默认比例
            options.withAspectRatio(0, 0);
            // Called last, after the ratio choices and withAspectRatio(0, 0), so it is the final
            // ratio setting placed in the options.
            options.useSourceImageAspectRatio();
            return options;
        }

    }


}
