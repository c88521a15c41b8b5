/*
 * Shows a cloud storage introduction screen for a device. onCreate inflates the layout, hides the
 * base activity's title bar and binds the image and text views. Only the back command is given
 * behaviour: tapping it finishes the activity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class CloudStorageIntroductionPageActivity extends HsBaseActivity {

    //设备图片
    private ImageView deviceImageView;
    //设备名称
    private TextView deviceNameTextView;
    //云服务状态
    private TextView cloudServicesStateTextView;
    //立即开通小文本框
    private TextView activateNowSmallTextView;
    //立即开通大文本框
    private TextView activateNowBigTextView;
    //命令栏 返回
    private ImageView commandBack;

    /**
     * Launches the page with an Intent that carries no extras, so no device details are passed to
     * it.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, CloudStorageIntroductionPageActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_introduction_page);
        getCustomTitleView().setVisibility(View.GONE);
        // initView must come after setContentView, because findViewById searches the inflated
        // layout and returns null before it exists.
        initView();
    }

    private void initView(){
        deviceImageView = findViewById(R.id.device_imageview);
        deviceNameTextView = findViewById(R.id.device_name);
        cloudServicesStateTextView = findViewById(R.id.cloud_services_state);
        activateNowSmallTextView = findViewById(R.id.activate_now_small);
        activateNowBigTextView = findViewById(R.id.activate_now_big);
        commandBack  = findViewById(R.id.command_back);
        commandBack.setOnClickListener(v->finish());
    }
}
