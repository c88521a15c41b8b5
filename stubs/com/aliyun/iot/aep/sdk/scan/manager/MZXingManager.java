/*
 * Stand-in for the QR scanner of the Aliyun IoT app SDK (not on a registry here). Decoding a
 * picture is done for real with ZXing on a worker thread, and the result comes back on the main
 * thread. Live decoding from the camera preview needs a camera, which is a device this build does
 * not have: waking the scanner only marks it awake, and no preview frame ever arrives.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class MZXingManager {

    /** The camera's torch; without a camera only the wanted state is kept. */
    public static class CameraManager {
        private boolean torch;

        public void setTorch(boolean on) {
            torch = on;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CameraManager cameraManager = new CameraManager();
    private final SurfaceView preview;
    private float scanAreaPosition;
    private boolean awake = true;
    private boolean released;
    private OnDecodeOverListener listener;

    public MZXingManager(Activity activity, SurfaceView preview) {
        this.preview = preview;
    }

    public void scanAreaVerticalPosition(float position) {
        scanAreaPosition = position;
    }

    public void setOnDecodeResultListener(OnDecodeOverListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void restartPreviewDecode(int delay) {
        awake = !released;
    }

    public void wakeup() {
        awake = !released;
    }

    public void dormant() {
        awake = false;
    }

    public void releaseSelf() {
        released = true;
        awake = false;
        listener = null;
    }

    public void decodefrompic(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnDecodeOverListener current = listener;
                        if (current == null) {
                            return;
                        }
                        if (text == null) {
                            current.onDecodeFailFromPic();
                        } else {
                            current.onDecodeSucessFormPic(text);
                        }
                    }
                });
            }
        }, "mzxing-decode").start();
    }

    private static String decode(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Result result = new MultiFormatReader().decode(binary);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
