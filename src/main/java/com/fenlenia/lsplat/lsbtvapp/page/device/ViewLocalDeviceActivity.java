/*
 * Full-screen host that previews a LocalDevice by placing ViewFragment in its content container.
 * The device arrives as a serializable extra from start and is passed on in the fragment's
 * arguments, under the same key the fragment reads. A placeholder view sized to the status bar
 * height is shown in portrait and hidden in landscape. When the activity is destroyed, the native
 * sessions for the device are deleted.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.LocalDevice;
import com.xc.p2pVideo.NativeMediaPlayer;

public class ViewLocalDeviceActivity extends HsBaseActivity {
   /**
    * Must equal the key ViewFragment reads from its arguments, or the fragment gets no device.
    */
   private static final String LOCAL_DEVICE_KEY = "local_dev_k";
   private LocalDevice localDevice;

   private View statusViewInMain;

   private static final String VIEW_FRAGMENT_KEY = "view_vv_k";
   public static void start(Context context, LocalDevice localDevice) {
      Intent intent = new Intent(context, ViewLocalDeviceActivity.class);
      intent.putExtra(LOCAL_DEVICE_KEY, localDevice);
      context.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setSupportSpringScroll(false);
      setStatusBarTextColor(false);
      setContentView(R.layout.activity_view_local_device);
      setStatusView();
      getCustomTitleView().setVisibility(View.GONE);

      Intent intent = getIntent();
      if (intent.hasExtra(LOCAL_DEVICE_KEY)) {
         localDevice = (LocalDevice) intent.getSerializableExtra(LOCAL_DEVICE_KEY);
      }
      // Without a device there is nothing to preview, so the screen closes at once.
      if (localDevice == null) {
         finish();
         return;
      }

      //预览本地设备
      getFragmentLayout().defineFragment(VIEW_FRAGMENT_KEY, ViewFragment.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable(LOCAL_DEVICE_KEY, localDevice);
      getFragmentLayout().showFragment(VIEW_FRAGMENT_KEY, bundle);
   }

   @Override
   public int defineFragmentLayoutID(String fragmentTag) {
      return R.id.fg_content_view;
   }

   private void setStatusView() {
      statusViewInMain = findViewById(R.id.status_view_hint);
      int statusBarHeight = getStatusBarHeight();
      // On releases before KitKat the placeholder is hidden instead of being sized.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
         statusViewInMain.setVisibility(View.GONE);
      } else {
         statusViewInMain.setBackgroundResource(R.color.homeTitleStart);
         ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statusViewInMain.getLayoutParams();
         layoutParams.height = statusBarHeight;
         statusViewInMain.setLayoutParams(layoutParams);
      }
   }

   /**
    * 获取状态栏的高度
    */
   private int getStatusBarHeight() {
      // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
      // found, and the height is then taken as 0.
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
         return getResources().getDimensionPixelSize(resourceId);
      }
      return 0;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
         if (statusViewInMain != null) {
            statusViewInMain.setVisibility(View.VISIBLE);
         }
      } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
         if (statusViewInMain != null) {
            statusViewInMain.setVisibility(View.GONE);
         }
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Also reached after onCreate returned early for a missing device, hence the null check.
      if (localDevice == null) {
         return;
      }
      // The same two calls ViewFragment makes before playback, deleting this device's sessions
      // when the screen goes away.
      NativeMediaPlayer.JniDeleteDevSession(localDevice.getDeviceId());
      NativeMediaPlayer.JniDeleteDevLocalSession(localDevice.getDeviceId());
   }
}
