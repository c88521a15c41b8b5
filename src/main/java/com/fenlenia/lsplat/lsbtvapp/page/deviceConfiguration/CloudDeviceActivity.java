/*
 * Shows the cloud service page for one device, identified by the device mark passed through
 * start(). onCreate wires the views and the buttons, and fades in its own title bar as the page
 * scrolls. It then observes two device-list LiveData streams from DeviceListViewModel and searches
 * each for the device, checking top-level items and their children. Whichever stream finds it
 * first stores it in deviceItem; the name, image and service-status texts are filled from it. Both
 * pay buttons open a tips dialog, which sends the user on to a web page or to
 * CloudStorageCloudServiceActivity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.CloudServiceTipsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.List;

public class CloudDeviceActivity extends HsBaseActivity {
    /**
     * Built on the first button press and then reused, so its listener is attached only once.
     */
    private CloudServiceTipsDialogFragment cloudServiceTipsDialogFragment;
    /**
     * Stays "" when the intent carries no device_mark extra, so no list item with a non-empty mark
     * will match.
     */
    private String deviceMark = "";
    private static final String DEVICE_MARK_KEY = "device_mark";
    private DeviceListViewModel deviceListViewModel;
    /**
     * Null until one of the two list observers finds a match; once set, both observers return
     * early on later emissions.
     */
    private DeviceItem deviceItem;
    private CustomTitleView customTitleView;
    private ImageView deviceImageView;
    private TextView deviceNameTextView;
    private TextView cloudServicesStateTextView;
    private NestedScrollView nestedScrollView;
    private TextView cloudServicesTV;
    private TextView toPayMenu;
    private TextView activateNowBig;

    /**
     * 跳转页面
     *
     * @param context    上下文
     * @param deviceTagMark 设备Id
     */
    public static void start(Context context, String deviceTagMark) {
        Intent intent = new Intent(context, CloudDeviceActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceTagMark);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.color_ddecff),getColorIntByRes(R.color.color_ddecff));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_cloud_device);
        // The base title bar is hidden because the layout supplies cloud_title_view, whose
        // background and title are driven by the scroll listener below.
        getCustomTitleView().setVisibility(View.GONE);
        getBaseRootView().setBackgroundResource(R.color.color_ddecff);
        ((View)getBaseStatusView().getParent()).setBackgroundResource(R.color.color_ddecff);
        Intent intent = getIntent();
        // Without this check deviceMark keeps its "" default.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        customTitleView = findViewById(R.id.cloud_title_view);
        deviceImageView = findViewById(R.id.device_image);
        deviceNameTextView = findViewById(R.id.device_name);
        cloudServicesStateTextView = findViewById(R.id.service_status);
        nestedScrollView = findViewById(R.id.scroll_view);
        cloudServicesTV = findViewById(R.id.cloud_services_tv);
        toPayMenu = findViewById(R.id.to_pay_menu);
        activateNowBig = findViewById(R.id.activate_now_big);
        // Both the small menu button and the large button lead to the same dialog.
        findViewById(R.id.to_pay_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCloudService();
            }
        });
        findViewById(R.id.activate_now_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCloudService();
            }
        });
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fade ends when cloud_services_tv comes within 45dp of the top. For example,
                // a top of 545px at 3x density gives 545 - 135 = 410px.
                int mHeight=cloudServicesTV.getTop()- SizeUtil.dp2px(45.0F,CloudDeviceActivity.this);
                // At or above the top, the title is blank and the bar background is fully
                // transparent.
                if (scrollY<=0){
                    customTitleView.setTitleContent("");
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    customTitleView.getRootView().getBackground().setAlpha(0);
                }else if (scrollY>0 && scrollY<mHeight){
                    customTitleView.setTitleContent(R.string.activate_cloud_service);
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    // Opacity grows linearly with scroll. With mHeight 410 and scrollY 205, scale
                    // is 0.5 and the background alpha is (int)127.5 = 127.
                    float scale = (float) scrollY / mHeight;
                    float alpha = (255 * scale);
                    customTitleView.getRootView().getBackground().setAlpha((int)alpha);
                    customTitleView.getTitleContentTextView().setAlpha(scale);
                }else {
                    // This also runs whenever mHeight is zero or negative, because the middle
                    // range is then empty and the bar turns fully opaque at the first pixel of
                    // scroll.
                    customTitleView.setTitleContent(R.string.activate_cloud_service);
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    customTitleView.getTitleContentTextView().setAlpha(1);
                    customTitleView.getRootView().getBackground().setAlpha(255);
                }
            }
        });
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance())
                .get(DeviceListViewModel.class);
        // A null list is ignored, and so is every emission after the device has been found. The
        // name, image and status therefore reflect only the first matching emission.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null) {
                    return;
                }
                if (deviceItem != null) {
                    return;
                }
                // Each top-level item is checked before its children, and a parent's children are
                // checked before the next top-level item; the first match wins.
                for (DeviceItem dr : deviceItems) {
                    if (TextUtils.equals(deviceMark, dr.deviceTagMark())) {
                        deviceItem = dr;
                        break;
                    } else if (dr.getChildList() != null) {
                        boolean isInside = false;
                        for (DeviceItem cd : dr.getChildList()) {
                            if (TextUtils.equals(deviceMark, cd.deviceTagMark())) {
                                deviceItem = cd;
                                isInside = true;
                                break;
                            }
                        }
                        if (isInside) {
                            break;
                        }
                    }
                }
                if (deviceItem!=null){
                    deviceNameTextView.setText(deviceItem.deviceName());
                    setServiceStatus();
                    int type = deviceItem.getDeviceType();
                    // Types 1 and 9 get the camera image; any other odd type, such as 3 (3&1 = 1),
                    // gets the recorder image. Even types such as 2 leave the layout's default
                    // image.
                    if (type == 1 || type == 9) {
                        deviceImageView.setImageResource(R.mipmap.image_ipc);
                    }else if ((type&1)>0){
                        deviceImageView.setImageResource(R.mipmap.img_nvr);
                    }
                }
            }
        });
        // Runs the same search over the IoT list. Only type 1 gets device_list_ipc here, so type 9
        // falls to the odd-type branch and shows img_nvr.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null) {
                    return;
                }
                if (deviceItem != null) {
                    return;
                }
                for (DeviceItem dr : deviceItems) {
                    if (TextUtils.equals(deviceMark, dr.deviceTagMark())) {
                        deviceItem = dr;
                        break;
                    } else if (dr.getChildList() != null) {
                        boolean isInside = false;
                        for (DeviceItem cd : dr.getChildList()) {
                            if (TextUtils.equals(deviceMark, cd.deviceTagMark())) {
                                deviceItem = cd;
                                isInside = true;
                                break;
                            }
                        }
                        if (isInside) {
                            break;
                        }
                    }
                }
                if (deviceItem!=null){
                    deviceNameTextView.setText(deviceItem.deviceName());
                    setServiceStatus();
                    int type = deviceItem.getDeviceType();
                    if (type == 1 ) {
                        deviceImageView.setImageResource(R.mipmap.device_list_ipc);
                    }else if ((type&1)>0){
                        deviceImageView.setImageResource(R.mipmap.img_nvr);
                    }
                }
            }
        });
    }

    private void toCloudService(){
        if (cloudServiceTipsDialogFragment == null) {
            cloudServiceTipsDialogFragment = new CloudServiceTipsDialogFragment();
            cloudServiceTipsDialogFragment.setListener(new CloudServiceTipsDialogFragment.CloudServiceTipsListener() {
                @Override
                public void onClickServiceUrl() {
                    WebActivity.start(CloudDeviceActivity.this, 79);
                }

                @Override
                public void onConfirm(String deviceMark) {
                    CloudStorageCloudServiceActivity.start(CloudDeviceActivity.this, deviceMark);
                }
            });
        }
        // When no device has been found yet, the dialog is shown without fresh data, keeping
        // whatever it was given on an earlier press.
        if(deviceItem!=null) {
            cloudServiceTipsDialogFragment.setData(deviceMark);
            // The flag is true when bit 0 of deviceSource is clear, the reverse of the isIotDevice
            // test in the purchase history page.
            cloudServiceTipsDialogFragment.setBtvTips((deviceItem.deviceSource()&1)==0);
        }
        cloudServiceTipsDialogFragment.show(getSupportFragmentManager(), "cloud_service_tips");
    }

    /**
     * 设置云服务状态
     */
    private void setServiceStatus(){
        if (deviceItem==null){
            return;
        }
        // Attribute 5 holds the cloud service status as a string. Any non-empty value other than
        // "0", "1" or "2" changes none of the three texts.
        String status=deviceItem.queryDeviceAttr(5);
        // A missing or empty status is treated the same as "0".
        if (TextUtils.isEmpty(status)||TextUtils.equals("0",status)){
            //未激活
            cloudServicesStateTextView.setText(R.string.service_none);
            toPayMenu.setText(R.string.activate_now);
            activateNowBig.setText(R.string.activate_now);
        }else if (TextUtils.equals("1",status)){
            //已激活
            cloudServicesStateTextView.setText(R.string.service_active);
            toPayMenu.setText(R.string.renew_now);
            activateNowBig.setText(R.string.renew_now);
        }else if (TextUtils.equals("2",status)){
            //已过期
            cloudServicesStateTextView.setText(R.string.service_inactive);
            activateNowBig.setText(R.string.renew_now);
            toPayMenu.setText(R.string.renew_now);
        }
    }

}
