/*
 * Hosts a camera scanner screen that sends decoded text, decode errors and toolbar taps to the
 * host activity through ScanListener. The camera manager is created late: onResume asks for the
 * camera permission, and hasPermissionCanToDo then calls toInit. toInit waits for layout, measures
 * the scan frame and passes its vertical centre to initCamera. Pausing puts the manager to sleep
 * and onDestroy releases it, while screen-off releases it and clears isInit so that screen-on can
 * rebuild it. An image picked from the gallery is first decoded directly with ZXing; if loading or
 * decoding throws, its file path goes to the manager's own picture decoder instead.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.aliyun.iot.aep.sdk.scan.manager.MZXingManager;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.aliyun.iot.aep.sdk.scan.utils.AlbumPathUtils;
import com.common.apptools.scanner.BitmapLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ScanQRFragment extends HsBaseFragment {
    private SurfaceView mCapturePreview;
    private View statusViewInMain;
    private View viewAnim;
    private View scanFrameView;
    private TranslateAnimation scanAnim;
    private MZXingManager mzXingManager;
    /**
     * Set to true by onResume and by the screen-on broadcast, and never cleared in this class;
     * hasPermissionCanToDo does nothing until it is true.
     */
    private boolean isRequestPermission = false;
    /**
     * Makes initCamera build the manager only once; the screen-off handler resets it to false so
     * the next permission grant builds a new manager.
     */
    private boolean isInit = false;
    /**
     * Set once the permission is granted; the deferred runnable in toInit checks it before it
     * wakes the camera and shows the preview.
     */
    private boolean isInitCanOpenCamera = false;
    /**
     * True when the "scan_ret_lw" argument equals 1; it only hides the scan_edit button.
     */
    private boolean isOnlyGetResult = false;

    /**
     * Registered in onAttach because registerForActivityResult has to be called before the
     * fragment is created.
     */
    private ActivityResultLauncher<String> launcher;
    /**
     * Keeps the last picked image so the fallback branch of parseLocalPic can resolve a file path
     * from it.
     */
    private Uri imageTargetUri;



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        launcher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                showLoading();
                imageTargetUri = result;
                // The decode is posted rather than run inline, so the loading indicator appears
                // first; dismissLoading runs after parseLocalPic returns, on success or failure.
                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        parseLocalPic(result);
                        dismissLoading();
                    }
                }, 1);
            }
        });
        // If the host context does not implement ScanListener the cast throws and is ignored;
        // listener stays null and every callback is skipped by the null checks.
        try {
            listener = (ScanListener) context;
        } catch (Exception ignore) {

        }
    }

    /**
     * Callbacks to the host: the back and edit buttons, a decoded string, and a failed decode from
     * the camera or from a picture.
     */
    public interface ScanListener {
        void onLeftBack();

        void onRightIcon();

        void onScanResult(@NonNull String result);

        void onScanError();
    }

    private ScanListener listener;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isOnlyGetResult = (arguments.getInt("scan_ret_lw", 0) == 1);
        }

        // Inflated without a parent, so the root's own layout params from the XML are dropped.
        View view = inflater.inflate(R.layout.fragment_scan_qr, null);
        mCapturePreview =  view.findViewById(R.id.capture_preview);
        statusViewInMain = view.findViewById(R.id.status_view);
        viewAnim = view.findViewById(R.id.scan_anim_view);
        scanFrameView = view.findViewById(R.id.scan_position);

        view.findViewById(R.id.scan_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftBack();
                }
            }
        });

        // The scan_edit button reports onRightIcon, not a left-side action. It is hidden in
        // result-only mode, but its click listener is still attached.
        View leftView = view.findViewById(R.id.scan_edit);
        if (isOnlyGetResult) {
            leftView.setVisibility(View.GONE);
        }

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightIcon();
                }
            }
        });

        view.findViewById(R.id.to_gallery).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The MIME filter limits the system picker to images; the chosen URI comes
                        // back through the launcher callback set in onAttach.
                        launcher.launch("image/*");
                    }
                });

        view.findViewById(R.id.flash_switch).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mzXingManager == null) {
                            return;
                        }
                        // The torch state is kept in the button's tag. With no tag the torch
                        // counts as off, so the first tap turns it on and sets image level 2; the
                        // next tap turns it off and sets level 1.
                        Object tag = v.getTag();
                        boolean isOpen = false;
                        if (tag instanceof Boolean) {
                            isOpen = (boolean) tag;
                        }

                        if (isOpen) {
                            mzXingManager.getCameraManager().setTorch(false);
                            setImageLevel((TextView) v, 1);
                        } else {
                            mzXingManager.getCameraManager().setTorch(true);
                            setImageLevel((TextView) v, 2);
                        }
                        v.setTag(!isOpen);
                    }
                });
        // The scan-line animation and the status-bar spacer are set up here. The camera is not; it
        // waits for the permission callback.
        startAnim();
        setStatusView();
        // This registration is balanced by unregisterReceiver in onDestroyView, so each created
        // view registers exactly once.
        registerScreenActionReceiver();
        return view;
    }

    /**
     * Posting to scanFrameView delays the work until after layout, when getLocationOnScreen and
     * getHeight return measured values instead of zeros.
     */
    private void toInit() {
        showLoading();
        scanFrameView.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();

                int[] location = new int[2];
                scanFrameView.getLocationOnScreen(location);

                int scanAreaHeight = scanFrameView.getHeight();

                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                // Gives the frame's vertical centre as a fraction of screen height. Example: frame
                // top at 600 px, height 400 px, screen 2000 px gives (600 + 200) / 2000 = 0.4.
                float scanPosition = (1.0f * (location[1] + scanAreaHeight / 2.0f)) / (1.0f * screenHeight);
                KLog.d("debug qr initCamera position = " + scanPosition);

                // Returns at once if a manager already exists, so calling toInit again only wakes
                // the existing camera.
                initCamera(scanPosition);

                if (isInitCanOpenCamera) {
                    mzXingManager.wakeup();
                    mCapturePreview.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Creates the manager on the preview SurfaceView, sets the scan-area position and routes every
     * decode outcome to the listener. Camera and picture successes both call onScanResult.
     */
    private void initCamera(float scanPosition) {
        if (isInit) {
            return;
        }
        isInit = true;

        mzXingManager = new MZXingManager(requireActivity(), mCapturePreview);
        mzXingManager.scanAreaVerticalPosition(scanPosition);
        mzXingManager.setOnDecodeResultListener(new OnDecodeOverListener() {
            @Override
            public void onDecodeSucessFormPic(String s) {
                KLog.d("debug qr onDecodeSucessFormPic s = " + s);
                if (listener != null) {
                    listener.onScanResult(s);
                }
            }

            @Override
            public void onDecodeSucess(String s) {
                KLog.d("debug qr onDecodeSucess s = " + s);
                if (listener != null) {
                    listener.onScanResult(s);
                }
            }

            @Override
            public void onDecodeFailFromPic() {
                KLog.d("debug qr onDecodeFailFromPic ");
                // After a picture decode fails, live preview decoding is restarted so the camera
                // keeps scanning.
                mzXingManager.restartPreviewDecode(1);
                if (listener != null) {
                    listener.onScanError();
                }
            }

            @Override
            public void onDecodeFail() {
                KLog.d("debug qr onDecodeFail ");
                if (listener != null) {
                    listener.onScanError();
                }
            }
        });
    }

    /**
     * Moves the scan line from the top to the bottom of its parent in 1.5 s with no repeat count.
     * onAnimationEnd restarts it to make a loop, and fill-after holds the line at the bottom until
     * the restart.
     */
    private void startAnim() {
        scanAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f);
        scanAnim.setRepeatMode(Animation.RESTART);
        scanAnim.setInterpolator(new LinearInterpolator());
        scanAnim.setDuration(1500);
        scanAnim.setFillEnabled(true);
        scanAnim.setFillAfter(true);
        scanAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewAnim.startAnimation(scanAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewAnim.startAnimation(scanAnim);
    }

    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        if (isRequestPermission) {
            isInitCanOpenCamera = true;
            if (!isInit) {
                toInit();
            } else {
                mzXingManager.wakeup();
                mCapturePreview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isRequestPermission = true;
        // The permission is asked for on every resume, so the camera is woken again after each
        // pause.
        requestPermissionsIml(Manifest.permission.CAMERA, getString(R.string.camera_permi));
    }

    @Override
    public void onPause() {
        if (mzXingManager != null) {
            // dormant pairs with the wakeup calls above; the manager is kept so that resuming does
            // not rebuild it.
            mzXingManager.dormant();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mzXingManager != null) {
            mzXingManager.releaseSelf();
        }
        super.onDestroy();
    }

    /**
     * Decodes a picked image with ZXing first. A missing bitmap or any exception, including
     * ZXing's not-found error, clears handle, which sends the image to the manager's decoder
     * through a file path.
     */
    private void parseLocalPic(Uri selectedPic) {
        boolean handle = true;
        // 利用GOOGLE ZXING库 识别二维码图片
        Result rawResult = null;
        Bitmap bmp = null;
        try {
            KLog.d("debug qr parseLocalPic uri = " + selectedPic);
            Bitmap srcBmp = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), selectedPic);
            if (srcBmp != null) {
                // The image is halved in each dimension before decoding, for example 4000x3000 to
                // 2000x1500. The full-size source is then recycled because only the copy is used.
                bmp = zoomBitmap(srcBmp, srcBmp.getWidth() / 2, srcBmp.getHeight() / 2);
                srcBmp.recycle();

                MultiFormatReader mMultiFormatReader = new MultiFormatReader();
                Hashtable<DecodeHintType, Vector<BarcodeFormat>> hints =
                        new Hashtable<>(2);
                Vector<BarcodeFormat> decodeFormats = new Vector<>();

                if (decodeFormats.isEmpty()) {
                    decodeFormats = new Vector<>();
                    // Accepts ten formats: four retail codes (UPC-A, UPC-E, EAN-13, EAN-8), four
                    // more linear codes, then QR Code and Data Matrix.
                    Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<>(5);
                    PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
                    PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
                    PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
                    PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);
                    Vector<BarcodeFormat> INDUSTRIAL_FORMATS = new Vector<>(PRODUCT_FORMATS.size() + 4);
                    INDUSTRIAL_FORMATS.addAll(PRODUCT_FORMATS);
                    INDUSTRIAL_FORMATS.add(BarcodeFormat.CODE_39);
                    INDUSTRIAL_FORMATS.add(BarcodeFormat.CODE_93);
                    INDUSTRIAL_FORMATS.add(BarcodeFormat.CODE_128);
                    INDUSTRIAL_FORMATS.add(BarcodeFormat.ITF);
                    Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<>(1);
                    QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
                    Vector<BarcodeFormat> DATAMATRIX_FORMATS = new Vector<>(1);
                    DATAMATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
                    decodeFormats.addAll(INDUSTRIAL_FORMATS);
                    decodeFormats.addAll(QR_CODE_FORMATS);
                    decodeFormats.addAll(DATAMATRIX_FORMATS);
                }

                hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
                mMultiFormatReader.setHints(hints);
                // decodeWithState throws when no code is found, so a normal return always carries
                // a non-null Result.
                rawResult = mMultiFormatReader.decodeWithState(
                        new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bmp))));
                KLog.d("debug qr onDecodeSucessFormPic google zxing rawResult = " + rawResult);
            } else {
                handle = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handle = false;
        }

        // 识别成功后，回调中的异常不再走备用识别
        if (rawResult != null) {
            try {
                if (listener != null) {
                    // Result.toString() returns the decoded text. This is reached only when handle
                    // is still true, so the fallback below does not also run.
                    listener.onScanResult(rawResult.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!handle) {
            // 走scan库
            boolean isSuc = false;
            if (imageTargetUri != null) {
                try {
                    // If no file path can be resolved from the URI but the halved bitmap exists,
                    // it is saved as a full-quality JPEG in the cache directory, named with the
                    // current milliseconds, so the manager has a path to read.
                    String path = AlbumPathUtils.getPath(requireContext(), imageTargetUri);
                    if (TextUtils.isEmpty(path) && bmp != null) {
                        File targetFile = new File(FileManager.getCacheFileDir(), System.currentTimeMillis() + ".jpg");

                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            path = targetFile.getAbsolutePath();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // isSuc only means the path was handed over; the actual result arrives later
                    // through the OnDecodeOverListener callbacks. With no manager, for example
                    // after screen-off, this branch is skipped and onScanError is reported.
                    if (!TextUtils.isEmpty(path) && mzXingManager != null) {
                        isSuc = true;
                        mzXingManager.decodefrompic(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!isSuc) {
                if (listener != null) {
                    listener.onScanError();
                }
            }
        }
    }

    /**
     * Scales by w/width and h/height with filtering, for example 0.5 for 4000 to 2000, and returns
     * a new bitmap; the caller decides when to recycle the input.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width   = bitmap.getWidth();
        int height  = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht  = ((float)w / width);
        float scaleHeight = ((float)h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }


    /**
     * Below API 19 the spacer is hidden; otherwise its height is set to the system status-bar
     * height, which lets content drawn under the bar stay clear of it.
     */
    private void setStatusView() {
        int statusBarHeight = getStatusBarHeight();
        if (Build.VERSION.SDK_INT < 19) {
            statusViewInMain.setVisibility(View.GONE);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusViewInMain.getLayoutParams();
            params.height = statusBarHeight;
            statusViewInMain.setLayoutParams(params);
        }
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform dimension by name; if it is missing, resourceId is 0 and the
        // method returns 0, which gives the spacer no height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void registerScreenActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        requireContext().registerReceiver(receiver, filter);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen-off the manager is put to sleep, released and set to null, and isInit is
            // cleared. The permission request on screen-on then reaches hasPermissionCanToDo,
            // which rebuilds the manager through toInit.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (mzXingManager != null) {
                    mzXingManager.dormant();
                    mzXingManager.releaseSelf();
                    mCapturePreview.setVisibility(View.GONE);
                }
                isInit = false;
                mzXingManager = null;
            }else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isRequestPermission = true;
                requestPermissionsIml(Manifest.permission.CAMERA, getString(R.string.camera_permi));
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The receiver is registered on the context in onCreateView and removed here, before the
        // view is torn down.
        requireContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
