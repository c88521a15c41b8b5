/*
 * Drives the home side menu: a user header plus menu entries that each post a numeric code, then
 * code 1, to the activity-scoped HomeActionViewModel. onViewCreated gets four activity-scoped view
 * models and observes them. Action codes highlight the matching entry. The login result either
 * resets the header or asks HomeUserInfoViewModel for fresh user info, and that user info then
 * fills the header. A language change reloads the menu labels. isLogin reads the cached login
 * result and gates three entries, which open LoginActivity instead.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

public class HomeMenuFragment extends HsBaseFragment {

    private HomeActionViewModel homeActionViewModel;
    private LoginViewModel loginViewModel;
    private AppLanguageViewModel appLanguageViewModel;

    private HomeUserInfoViewModel homeUserInfoViewModel;

    private ImageView headImg;

    private TextView userAccountTextView;

    private View userLayoutView;

    private View realTime;
    private View playBack;
    private View cloudServices;
    private View deviceManagement;
    private View equipmentConfiguration;
    private View imageManagement;
    private View messageCenter;

    private TextView userNameTextView;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView =  inflater.inflate(R.layout.fragment_main_menu, null);

        initView();

        return rootView;

    }

    /**
     * Looks up every view once the layout is inflated; the click lambdas only dereference
     * homeActionViewModel when tapped, by which time onViewCreated has set it.
     */
    private void initView(){
        userLayoutView = rootView.findViewById(R.id.user_layout);
        headImg = rootView.findViewById(R.id.head_img);
        realTime = rootView.findViewById(R.id.real_time);
        playBack = rootView.findViewById(R.id.play_back);
        deviceManagement = rootView.findViewById(R.id.device_management);
        equipmentConfiguration = rootView.findViewById(R.id.equipment_configuration);
        imageManagement = rootView.findViewById(R.id.image_management);
        messageCenter = rootView.findViewById(R.id.message_center);
        cloudServices = rootView.findViewById(R.id.cloud_services);
        userNameTextView = rootView.findViewById(R.id.home_user_name);
        userAccountTextView = rootView.findViewById(R.id.home_user_account);
        //个人信息
        userLayoutView.setOnClickListener(v -> {
            // Every entry posts its own code first and then 1; the action observer ignores 1, so
            // the highlight set by the first code stays.
            homeActionViewModel.action(9);
            homeActionViewModel.action(1);
        });
        headImg.setOnClickListener(v ->{
            homeActionViewModel.action(9);
            homeActionViewModel.action(1);
        });
        rootView.findViewById(R.id.user_name_layout).setOnClickListener(v -> {
            homeActionViewModel.action(9);
            homeActionViewModel.action(1);
        });
        //实时预览
        realTime.setOnClickListener(v -> {
            homeActionViewModel.action(2);
            homeActionViewModel.action(1);
        });
        //回放
        playBack.setOnClickListener(v -> {
            homeActionViewModel.action(3);
            homeActionViewModel.action(1);
        });
        //设备管理
        deviceManagement.setOnClickListener(v -> {
            homeActionViewModel.action(4);
            homeActionViewModel.action(1);
        });

        //设备配置
        equipmentConfiguration.setOnClickListener(v ->{
            // Configuration, message centre and cloud services need a login: without one the user
            // goes to LoginActivity, no action is posted and the highlight does not move.
            if (!isLogin()) {
                LoginActivity.start(requireContext());
                return;
            }
            homeActionViewModel.action(8);
            homeActionViewModel.action(1);

        });
        //图片管理
        imageManagement.setOnClickListener(v -> {
            homeActionViewModel.action(5);
            homeActionViewModel.action(1);
        });
        //消息中心
        messageCenter.setOnClickListener(v -> {
            if (!isLogin()){
                LoginActivity.start(requireContext());
                return;
            }
            homeActionViewModel.action(6);
            homeActionViewModel.action(1);
        });
        //云服务
        cloudServices.setOnClickListener(v -> {
            if (!isLogin()){
                LoginActivity.start(requireContext());
                return;
            }
            homeActionViewModel.action(7);
            homeActionViewModel.action(1);
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The null checks keep the same instances if the view is recreated while the fragment
        // itself survives.
        if (null == homeActionViewModel) {
            homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        }

        if (null == loginViewModel) {
            loginViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        }
        if (null == homeUserInfoViewModel) {
            homeUserInfoViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(HomeUserInfoViewModel.class);
        }
        if (null == appLanguageViewModel) {
            appLanguageViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(AppLanguageViewModel.class);
        }
        
        //侧边栏切换时背景
        homeActionViewModel.getAction().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Codes 0 and 1 return early and leave the current highlight as it is.
                if(integer == 0 || integer == 1){
                    return;
                }
                //0、1 无对应菜单项
                View[] views = {null,
                        null,
                        realTime,
                        playBack,
                        deviceManagement,
                        imageManagement,
                        messageCenter,
                        cloudServices,
                        equipmentConfiguration
                };
                // The array index is the action code. For example, code 4 lands on
                // deviceManagement: its first child becomes visible and it gets the click
                // background, while each other entry has its first child made INVISIBLE and its
                // background cleared.
                View iv = null;
                for (int i = 0; i < views.length; i++) {
                    View view = views[i];
                    if(null == view){
                        continue;
                    }
                    // Only ViewGroup entries assign iv; their first child serves as the selection
                    // marker.
                    if (view instanceof ViewGroup){
                        iv = ((ViewGroup) view).getChildAt(0);
                    }
                    if(null == iv){
                        continue;
                    }
                    if(i == integer){
                        iv.setVisibility(View.VISIBLE);
                        view.setBackgroundResource(R.drawable.menu_click_effect);
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                        view.setBackgroundResource(0);
                    }
                }
            }
        });

        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // false resets the header to the default avatar and the login prompt and hides the
                // account line. true does not fill the header here; it triggers a fetch whose
                // result arrives through the user info observer below.
                if (!aBoolean) {
                    headImg.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText(R.string.please_login);
                    userAccountTextView.setVisibility(View.GONE);
                } else {
                    homeUserInfoViewModel.getLatestUserInfo();
                }
            }
        });

        homeUserInfoViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // A null user info also shows the login prompt; here the account line is emptied
                // rather than hidden.
                if (null == userInfo) {
                    headImg.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText(R.string.please_login);
                    userAccountTextView.setText("");
                    return;
                }
                // Glide shows the default avatar if the icon fails to load.
                Glide.with(requireContext()).load(userInfo.getUserIconPath()).error(R.mipmap.command_user_default).into(headImg);

                String subName = userInfo.getSubName();
                // An empty or null sub name falls back to the email, so the name and account lines
                // then show the same text.
                String showName = TextUtils.isEmpty(subName) ? userInfo.getEmail() : subName;
                userNameTextView.setText(showName);
                userAccountTextView.setVisibility(View.VISIBLE);
                userAccountTextView.setText(userInfo.getEmail());
            }
        });
        appLanguageViewModel.getLanguageChangedLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                KLog.d("debug changed language = %s , res lang = %s",LanguageManager.getAppLocal().getLanguage(),getResources().getConfiguration().locale.getLanguage());
                // On true, each menu label is set again from its string resource so it follows the
                // new locale.
                if (aBoolean) {
                    ((TextView)rootView.findViewById(R.id.live)).setText(R.string.preview);
                    ((TextView)rootView.findViewById(R.id.play_back_text)).setText(R.string.playback);
                    ((TextView)rootView.findViewById(R.id.device_manager_text)).setText(R.string.dev_manager);
                    ((TextView)rootView.findViewById(R.id.device_config)).setText(R.string.equipment_configuration);
                    ((TextView)rootView.findViewById(R.id.pic_manager)).setText(R.string.image_management);
                    ((TextView)rootView.findViewById(R.id.msg_center)).setText(R.string.msg_center);
                    ((TextView)rootView.findViewById(R.id.cloud_service_text)).setText(R.string.cloud_services);
                    // The header is only reset when logged out, because the logged-in header shows
                    // user data rather than a resource string.
                    if (!isLogin()) {
                        userNameTextView.setText(R.string.please_login);
                    }
                }


            }
        });
    }

    private boolean isLogin(){
        // Counts as logged in only when the login LiveData holds TRUE; an unset value or a missing
        // view model counts as logged out.
        return null != loginViewModel && null != loginViewModel.getLoginResult().getValue()
                && loginViewModel.getLoginResult().getValue();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cloud services entry is hidden each time the fragment resumes, which undoes any
        // visibility the layout gives it.
        cloudServices.setVisibility(View.GONE);
    }
}
