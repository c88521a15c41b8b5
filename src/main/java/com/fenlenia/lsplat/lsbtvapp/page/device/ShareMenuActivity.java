/*
 * Lets the user share one bound device, picked by the mark passed to start, either as a QR code or
 * to a typed account. The two tab texts switch between the QR panel and the account panel, and the
 * QR panel is shown first. The BTV and IoT list observers look for the device whose tag matches
 * the mark, at top level or among children. Once one finds it, it asks DeviceShareViewModel for a
 * share token, and the token observer draws that token as a QR code. If neither list holds the
 * device, the status bits trigger one reload of groups and devices, and the share button sends the
 * typed account and the found device to shareToUser.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.List;

/**
 * 分享的界面
 */
public class ShareMenuActivity extends HsBaseActivity {
   /**
    * Bit values for the BTV and IoT lists; status ORs them (2 | 4 = 6), so each must stay a
    * distinct single bit.
    */
   private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 2;
   private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 4;

   private static final String DEVICE_MARK_KEY = "device_mark";
   /**
    * Stays empty when the intent carries no mark, so then only a device whose tag is empty can
    * match.
    */
   private String deviceMark = "";

   private AppCompatTextView leftMenuAppCompatTextView;
   private AppCompatTextView rightMenuAppCompatTextView;
   private View qrCodeMenuView;
   private View accountMenuView;
   private ImageView qrCodeImageView;
   private EditText shareAccountEditText;

   /**
    * 设备列表
    */
   private DeviceListViewModel deviceListViewModel;
   /**
    * The device being shared; null until a list observer finds it, and once it is set the list
    * observers ignore later emissions.
    */
   private DeviceItem deviceItem;

   private DeviceShareViewModel deviceShareViewModel;
   /**
    * True only between a tap on the share button and the next share result, so the success message
    * follows a user tap and not some other emission.
    */
   private boolean isSetUser = false;

   /**
    * 尚未确认不含该设备的列表标记位，全部清除后重新加载
    */
   private int status = 6;
   /**
    * Set by the first reload, so a second miss from both lists ends the search instead of
    * reloading again.
    */
   private boolean isReloaded = false;

   /**
    * Opens the screen for the device whose tag mark equals deviceMark; the same mark is passed on
    * to the share record screen.
    */
   public static void start(Context context, String deviceMark) {
      Intent intent = new Intent(context, ShareMenuActivity.class);
      intent.putExtra(DEVICE_MARK_KEY, deviceMark);
      context.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
      super.onCreate(savedInstanceState);
      setSupportSpringScroll(false);
      setContentView(R.layout.activity_share_menu);
      getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
      getCustomTitleView().setVisibility(View.GONE);

      Intent intent = getIntent();
      if (intent.hasExtra(DEVICE_MARK_KEY)) {
         deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
      }

      findViewById(R.id.left_back_share).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });
      findViewById(R.id.share_record).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            DeviceShareRecordsActivity.start(ShareMenuActivity.this, deviceMark);
         }
      });

      findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The account is trimmed; an empty one moves focus back to the field and shows a
            // message without sending any request.
            String account = shareAccountEditText.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
               shareAccountEditText.requestFocus();
               showMessage(R.string.content_null);
               return;
            }
            // Raised before the request so the result observer knows the result answers a tap.
            isSetUser = true;
            showLoading();
            // deviceItem is whatever the list observers have found so far, passed as is.
            deviceShareViewModel.shareToUser(account, deviceItem);
         }
      });

      leftMenuAppCompatTextView = findViewById(R.id.left_title_content);
      rightMenuAppCompatTextView = findViewById(R.id.right_title_content);
      qrCodeMenuView = findViewById(R.id.qr_code_layout);
      accountMenuView = findViewById(R.id.account_share);
      qrCodeImageView = findViewById(R.id.qr_code);
      shareAccountEditText = findViewById(R.id.input_account);
      //默认设置 扫码
      leftMenu();
      leftMenuAppCompatTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            leftMenu();
         }
      });

      rightMenuAppCompatTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            rightMenu();
         }
      });

      // Observers are attached after the views are found, since their callbacks write into
      // qrCodeImageView.
      initViewModel();
   }

   /**
    * Selects the QR tab: level 2 and red text on the left tab, level 1 and the normal colour on
    * the right, then the QR panel animates in and the account panel out; rightMenu mirrors it.
    */
   private void leftMenu() {
      setImageLevel(leftMenuAppCompatTextView, 2, 3);
      setImageLevel(rightMenuAppCompatTextView, 1, 3);
      leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(ShareMenuActivity.this, R.color.red));
      rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(ShareMenuActivity.this, R.color.play_menu_text_color));

      animationShowView(qrCodeMenuView);
      animationDismissView(accountMenuView);
   }

   private void rightMenu() {
      setImageLevel(leftMenuAppCompatTextView, 1, 3);
      setImageLevel(rightMenuAppCompatTextView, 2, 3);
      leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(ShareMenuActivity.this, R.color.play_menu_text_color));
      rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(ShareMenuActivity.this, R.color.red));

      animationShowView(accountMenuView);
      animationDismissView(qrCodeMenuView);
   }

   private void initViewModel() {
      deviceShareViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceShareViewModel.class);
      deviceShareViewModel.getShareTokenLiveData().observe(this, new Observer<String>() {
         @Override
         public void onChanged(String token) {
            // The spinner is hidden for every token, empty or not; an empty token leaves the QR
            // image unchanged.
            dismissLoading();
            if (!TextUtils.isEmpty(token)) {
               // Deferred through post so the bitmap is sized from the image view's laid-out width
               // and height rather than zero.
               qrCodeImageView.post(new Runnable() {
                  @Override
                  public void run() {
                     Bitmap codeBitmap = createQrCode(token, qrCodeImageView.getWidth(), qrCodeImageView.getHeight());
                     qrCodeImageView.setImageBitmap(codeBitmap);
                  }
               });
            }
         }
      });

      deviceShareViewModel.getShareDeviceToUserLiveData().observe(this, new Observer<Boolean>() {
         @Override
         public void onChanged(Boolean isSuccess) {
            dismissLoading();
            // A null result clears the flag with no message; false also shows nothing, and the
            // flag is still cleared below.
            if (isSuccess == null) {
               isSetUser = false;
               return;
            }

            if (isSuccess && isSetUser) {
               showMessage(R.string.set_success);
            }
            isSetUser = false;
         }
      });

      deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
      deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
         @Override
         public void onChanged(List<DeviceItem> deviceItems) {
            if (deviceItems == null) {
               return;
            }
            // The search runs only while no device has been found; the BTV and IoT observers share
            // this field, so whichever list matches first wins.
            if (deviceItem == null) {
               //开始遍历设备列表，查询当前要分享的设备是否在绑定的设备列表中
               for (DeviceItem deviceItem : deviceItems) {
                  if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                     ShareMenuActivity.this.deviceItem = deviceItem;
                     break;
                  }
                  if (deviceItem.getChildList() != null) {
                     boolean isContains = false;
                     for (DeviceItem childItem : deviceItem.getChildList()) {
                           //设备已经绑定了
                        if (TextUtils.equals(deviceMark, childItem.deviceTagMark())) {
                           isContains = true;
                           ShareMenuActivity.this.deviceItem = childItem;
                           break;
                        }
                     }
                     if (isContains) {
                        break;
                     }
                  }
               }
               // Here deviceItem means the field again, which is set only if the loop matched.
               if (deviceItem != null) {
                  showLoading();
                  deviceShareViewModel.getShareToken(deviceItem);
               } else {
                  // A miss clears only the BTV bit; no reload happens until the IoT list has
                  // missed too.
                  updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
               }
               return;
            }
         }
      });
      deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
         @Override
         public void onChanged(List<DeviceItem> deviceItems) {
            if (deviceItems == null) {
               return;
            }
            // Same search as the BTV observer, run over the IoT list.
            if (deviceItem == null) {
               //开始遍历设备列表，查询当前要分享的设备是否在绑定的设备列表中
               for (DeviceItem deviceItem : deviceItems) {
                  if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                     ShareMenuActivity.this.deviceItem = deviceItem;
                     break;
                  }

                  if (deviceItem.getChildList() != null) {
                     boolean isContains = false;
                     for (DeviceItem childItem : deviceItem.getChildList()) {
                           //设备已经绑定了
                        if (TextUtils.equals(deviceMark, childItem.deviceTagMark())) {
                           isContains = true;
                           ShareMenuActivity.this.deviceItem = childItem;
                           break;
                        }
                     }
                     if (isContains) {
                        break;
                     }
                  }
               }
               if (deviceItem != null) {
                  showLoading();
                  deviceShareViewModel.getShareToken(deviceItem);
               } else {
                  // A miss here clears the IoT bit.
                  updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
               }
               return;
            }
         }
      });
   }

   /**
    * Renders the text as a width × height QR bitmap with one setPixel call per pixel, black for
    * set modules and white otherwise; returns null if ZXing cannot encode it.
    */
   private Bitmap createQrCode(String url, int width, int height) {
      try {
         QRCodeWriter writer = new QRCodeWriter();
         BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height);
         // RGB_565 has no alpha channel, which a black and white code does not need.
         Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

         for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
               bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
         }
         return bitmap;
      } catch (WriterException e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Clears one list's bit. For example, 6 & ~2 = 4 after a BTV miss, then 4 & ~4 = 0 after an IoT
    * miss, which triggers a reload the first time only. A repeated miss from the same list changes nothing.
    */
   private void updateStatus(int flag) {
      status = status & (~flag);
      if ((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0) {
         // Both bits are set again so misses from the reloaded lists are counted afresh.
         status = 6;
         // A second round of misses only hides the spinner; deviceItem stays null and no QR code
         // is drawn.
         if (isReloaded) {
            dismissLoading();
            return;
         }
         isReloaded = true;
         showLoading();
         // Requests the groups and all devices again from deviceListViewModel, with the spinner
         // shown.
         deviceListViewModel.getGroup();
         deviceListViewModel.getAllDevice();
      }
   }
}
