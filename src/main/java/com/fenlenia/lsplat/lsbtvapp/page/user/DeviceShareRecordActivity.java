/*
 * Shows two fragments for device sharing, a receiver list and a share record list, in one
 * container with two tab texts. onCreate registers both fragments by tag and picks the first tab
 * from the FIRST_SHOW_TYPE_KEY extra. It then wires the tab texts to leftMenu and rightMenu, each
 * of which restyles both tabs and shows the matching fragment.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class DeviceShareRecordActivity extends HsBaseActivity {
    /**
     * The value SHARE_RECORD_FG opens the record tab; any other value, or no extra, opens the
     * receiver tab.
     */
    public final static String FIRST_SHOW_TYPE_KEY = "show_k";
    public final static String SHARE_RECEIVER_FG = "receiver_ga";
    public final static String SHARE_RECORD_FG = "record_ga";

    public static void start(Context context) {
        context.startActivity(new Intent(context,DeviceShareRecordActivity.class));
    }

    public static void start(Context context,String fisShowType) {
        Intent intent = new Intent(context,DeviceShareRecordActivity.class);
        intent.putExtra(FIRST_SHOW_TYPE_KEY,fisShowType);
        context.startActivity(intent);
    }
    @Override
    public int defineFragmentLayoutID(String tag) {
        return R.id.share_record_frame;
    }

    private AppCompatTextView leftMenuAppCompatTextView;
    private AppCompatTextView rightMenuAppCompatTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportSpringScroll(false);
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_record);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        // The base title bar is hidden; the layout supplies its own back button and tab texts.
        getCustomTitleView().setVisibility(View.GONE);
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.left_back_gallery).setOnClickListener(finishListener);
        leftMenuAppCompatTextView = findViewById(R.id.left_title_content);
        rightMenuAppCompatTextView = findViewById(R.id.right_title_content);
        // Both tags are defined before the first leftMenu or rightMenu call, which shows a
        // fragment by tag.
        getFragmentLayout().defineFragment(SHARE_RECEIVER_FG,ShareReceiverFragment.class);
        getFragmentLayout().defineFragment(SHARE_RECORD_FG,ShareRecordFragment.class);
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra(FIRST_SHOW_TYPE_KEY)) {
            String action = intent.getStringExtra(FIRST_SHOW_TYPE_KEY);
            if(TextUtils.equals(action,SHARE_RECORD_FG))
                rightMenu();
            else
                leftMenu();
        }else {
            leftMenu();
        }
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
    }

    /**
     * The active tab gets image level 2 and red text, and the other tab level 1 and the normal
     * menu color; rightMenu mirrors this.
     */
    private void leftMenu() {
        setImageLevel(leftMenuAppCompatTextView,2,3);
        setImageLevel(rightMenuAppCompatTextView,1,3);
        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(this,R.color.red));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(this,R.color.play_menu_text_color));
        getFragmentLayout().showFragment(SHARE_RECEIVER_FG);
    }

    private void rightMenu() {
        setImageLevel(leftMenuAppCompatTextView,1,3);
        setImageLevel(rightMenuAppCompatTextView,2,3);
        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(this,R.color.play_menu_text_color));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(this,R.color.red));
        getFragmentLayout().showFragment(SHARE_RECORD_FG);
    }
}
