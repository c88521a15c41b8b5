/*
 * Builds the user tab of the home screen: a profile header, a list of settings entries and a
 * sign-out button. onCreateView inflates the layout and attaches click listeners, and
 * onViewCreated gets the activity-scoped view models and starts three observers. Login state comes
 * from the current value of the login LiveData, read through isLogin. Entries that need an account
 * open LoginActivity when that value is not true. A true login result requests user info, whose
 * observer fills the header; a false result resets the header and disables sign-out.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.ResetDevicePasswordActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.AboutActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GeneralSettingsActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.HelpAndFeedbackActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.LanguageActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.MessageReminderActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.log.KLog;

public class HomeUserFragment extends HsBaseFragment {

    private ImageView userImageView;
    private TextView userNameTextView;
    private TextView userAccountTextView;
    private CustomTitleView customTitleView;

    /**
     * Shared with the host activity; this fragment only sends it the action codes 0 and 7. It is
     * assigned in onViewCreated, so the click listeners set up in onCreateView depend on that
     * method having run first.
     */
    private HomeActionViewModel homeActionViewModel;

    private HomeUserInfoViewModel homeUserInfoViewModel;
    private LoginViewModel loginViewModel;
    private AppLanguageViewModel appLanguageViewModel;
    /**
     * Kept so the language observer can find the label views again and set their text.
     */
    private View rootView;
    private TextView signOutTextView;

    public HomeUserFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_user, null);
        rootView = view;
        customTitleView = view.findViewById(R.id.title_view);
        userImageView = view.findViewById(R.id.user_img);
        userNameTextView = view.findViewById(R.id.home_user_name);
        userAccountTextView = view.findViewById(R.id.home_user_account);
        signOutTextView = view.findViewById(R.id.sign_out);
        // The back arrow is not handled here; it passes action 0 to the activity-level view model.
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActionViewModel.action(0);
            }
        });

        view.findViewById(R.id.to_cloud_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开云服务
                homeActionViewModel.action(7);
            }
        });
        // The same gate is used by several entries below: with no confirmed login, the login page
        // opens instead of the requested page.
        view.findViewById(R.id.to_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转用户信息
                if (isLogin()) {
                    UserActivity.start(requireContext());
                } else {
                    LoginActivity.start(requireContext());
                }
            }
        });
        view.findViewById(R.id.language_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到语言设置页面
                LanguageActivity.start(requireContext());
            }
        });
        view.findViewById(R.id.message_reminder_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置消息提醒页面
                if (isLogin()) {
                    MessageReminderActivity.start(requireContext());
                } else {
                    LoginActivity.start(requireContext());
                }
            }
        });
        view.findViewById(R.id.about_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关于
                AboutActivity.start(requireContext());
            }
        });
        view.findViewById(R.id.change_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转切换账号页面
                if (isLogin()) {
                    SwitchAccountActivity.start(requireContext());
                } else {
                    LoginActivity.start(requireContext());
                }
            }
        });

        view.findViewById(R.id.help_and_feedback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 帮助与反馈
                HelpAndFeedbackActivity.start(requireContext());
            }
        });
        view.findViewById(R.id.general_settings_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通用设置
                GeneralSettingsActivity.start(requireContext());
            }
        });

        view.findViewById(R.id.app_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    // 分享设备记录
                    DeviceShareRecordActivity.start(requireContext());
                } else {
                    LoginActivity.start(requireContext());
                }
            }
        });

        view.findViewById(R.id.reset_device_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重置设备密码
                if (isLogin()) {
                    ResetDevicePasswordActivity.start(requireContext());
                } else {
                    LoginActivity.start(requireContext());
                }
            }
        });

        // The dialog opens whatever the login state is; the state is checked only when the user
        // confirms, so it reflects any change made while the dialog was showing.
        signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出登录，需要登录状态才能有效
                WarningDialogFragment fragment = new WarningDialogFragment("", getString(R.string.logout));
                fragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                    @Override
                    public void onWarningDialogSure() {
                        if (isLogin()) {
                            showLoading();
                            // Sends work code 100002 with an empty argument. The loading indicator
                            // shown above is cleared only by the observers in onViewCreated, which
                            // call dismissLoading.
                            AppWorkCore.getInstance().exec(100002, "");
                        } else {
                            showMessage(R.string.no_login);
                        }
                    }
                });
                // Shown through the child fragment manager, so the dialog belongs to this
                // fragment.
                fragment.show(getChildFragmentManager(), "log_out_warning");
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields outlive the view, so when the view is recreated the null checks keep the
        // instances already obtained. Scoping to requireActivity() makes each view model the same
        // instance that other fragments of this activity get.
        if (homeActionViewModel == null) {
            homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        }
        if (loginViewModel == null) {
            // Unlike homeActionViewModel, these three are created through CustomViewModelFactory.
            loginViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        }
        if (homeUserInfoViewModel == null) {
            homeUserInfoViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(HomeUserInfoViewModel.class);
        }
        if (appLanguageViewModel == null) {
            appLanguageViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(AppLanguageViewModel.class);
        }

        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed, so a recreated view does not add a second copy of each.
        homeUserInfoViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // This is the result of the request made when a login result of true arrives, so
                // it ends that loading indicator.
                dismissLoading();
                // A null user info gets the same logged-out header as a false login result, except
                // that the account text is hidden without being cleared.
                if (userInfo == null) {
                    userImageView.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText(R.string.please_login);
                    userNameTextView.setTextSize(20);
                    userAccountTextView.setVisibility(View.GONE);
                } else {
                    // If the icon path fails to load, Glide shows the default avatar instead.
                    Glide.with(requireContext())
                            .load(userInfo.getUserIconPath())
                            .error(R.mipmap.command_user_default)
                            .into(userImageView);
                    String userName = userInfo.getSubName();
                    if (TextUtils.isEmpty(userName)) {
                        userName = userInfo.getEmail();
                    }
                    userNameTextView.setText(userName);
                    // The name uses 16 when logged in and 20 for the shorter "please login"
                    // prompt.
                    userNameTextView.setTextSize(16);
                    userAccountTextView.setVisibility(View.VISIBLE);
                    userAccountTextView.setText(userInfo.getEmail());
                }
            }
        });

        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLogin) {
                // A true value means logged in: refresh the profile and turn on sign-out with a
                // red label.
                if (isLogin) {
                    showLoading();
                    homeUserInfoViewModel.requestUserInfo();
                    signOutTextView.setTextColor(getColorIntByRes(R.color.red));
                    signOutTextView.setEnabled(true);
                } else {
                    // Returns the header to its logged-out state and greys out and disables
                    // sign-out, so the dialog cannot be opened without an account.
                    dismissLoading();
                    userImageView.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText(R.string.please_login);
                    userNameTextView.setTextSize(20);
                    userAccountTextView.setText("");
                    userAccountTextView.setVisibility(View.GONE);
                    signOutTextView.setTextColor(getColorIntByRes(R.color.hintText));
                    signOutTextView.setEnabled(false);
                }
            }
        });

        // Views that are already inflated keep the strings they were created with, so after a
        // language change each label is set again from its resource.
        appLanguageViewModel.getLanguageChangedLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isChanged) {
                KLog.d("debug language changed ret = " + isChanged);
                // A value of false means the language did not change, so nothing is updated.
                if (isChanged == false) {
                    return;
                }
                // Only the logged-out name comes from a string resource; a logged-in name is user
                // data and stays as it is.
                if (!isLogin()) {
                    userNameTextView.setText(R.string.please_login);
                }

                ((TextView) rootView.findViewById(R.id.msg_alarm)).setText(R.string.message_reminder);
                ((TextView) rootView.findViewById(R.id.language)).setText(R.string.app_language);
                ((TextView) rootView.findViewById(R.id.settings)).setText(R.string.general_settings);
                ((TextView) rootView.findViewById(R.id.help)).setText(R.string.help_and_feedback);
                ((TextView) rootView.findViewById(R.id.about)).setText(R.string.about_us);
                ((TextView) rootView.findViewById(R.id.user_cloud_title)).setText(R.string.cloud_services);
                ((TextView) rootView.findViewById(R.id.cloud_exprence)).setText(R.string.expre_more_cloud);
                ((TextView) rootView.findViewById(R.id.app_share)).setText(R.string.share_record);
                ((TextView) rootView.findViewById(R.id.change_account)).setText(R.string.change_account);
                ((TextView) rootView.findViewById(R.id.reset_device_password)).setText(R.string.reset_dev_pwd);
                // The sign-out label is reached through its field, not through rootView like the
                // labels above.
                signOutTextView.setText(R.string.exit_account);
            }
        });
    }


    /**
     * Returns false until loginViewModel has been obtained in onViewCreated and its LiveData holds
     * a value; after that it returns the last login result posted.
     */
    private boolean isLogin() {
        return loginViewModel != null && loginViewModel.getLoginResult().getValue() != null ? loginViewModel.getLoginResult().getValue() : false;
    }
}
