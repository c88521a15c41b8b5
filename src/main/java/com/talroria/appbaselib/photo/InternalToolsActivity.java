/*
 * Hosts camera and photo work for the CameraPhotoIml singleton in an activity whose window ignores
 * touches. onCreate registers this activity as the singleton's callback, then either opens the
 * system resource or reports a denial and finishes. The singleton drives later steps through
 * startForResult and toCrop, receives every activity result through onContextResult, and closes
 * the activity with canFinishTools.
 */
package com.talroria.appbaselib.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.talroria.appbaselib.log.KLog;
import com.yalantis.ucrop.UCrop;

public class InternalToolsActivity extends Activity implements ContextResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        CameraPhotoIml.getInstance().setContextResultCallback(this);
        if (checkPermission()) {
            KLog.d("InternalToolsActivity checkPermission true openSystemResource");
            CameraPhotoIml.getInstance().openSystemResource();
        } else {
            KLog.d("InternalToolsActivity checkPermission false");
            // Without camera permission the denial is reported as request code 0 and result code
            // 403, with no intent, before the activity closes.
            CameraPhotoIml.getInstance().onContextResult(0, 403, null);
            finish();
        }
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void toCrop(UCrop uCrop, int requestCode) {
        if (null != uCrop) {
            uCrop.start(this, requestCode);
        }
    }

    @Override
    public void canFinishTools() {
        CameraPhotoIml.getInstance().removeContextResultCallback();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CameraPhotoIml.getInstance().onContextResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here as well covers exits that skip canFinishTools, such as the
        // permission-denied path.
        CameraPhotoIml.getInstance().removeContextResultCallback();
    }
}
