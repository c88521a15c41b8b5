/*
 * Draws or checks a 3×3 gesture lock in one of three modes chosen by an intent extra. In setting
 * mode, a preview grid mirrors the stroke in progress through ChooseUtils. A first pattern of at
 * least four points is held in lastResult, and a matching second drawing is saved to
 * StatusDataManager, then a fade-in success view closes the screen. In the unlock modes, the
 * stored pattern is loaded into lastResult and each drawing is compared with it. Five wrong tries
 * clear the stored pattern and run a work command. A correct one finishes, first clearing the
 * pattern in unlock-and-clear mode or opening MainActivity in plain unlock mode.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.SoApplication;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.fenlenia.lsplat.lsbtvapp.view.patternlock.PatternLockView;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 设置手势密码
 * */
public class GestureScreenLockActivity extends HsBaseActivity {

    /**
     * Intent extra key whose value is one of the three START_MODE constants; when it is absent,
     * onCreate keeps the setting-mode default.
     */
    private static final String START_MODE_KEY = "st_m_k";
    private static final int START_MODE_SETTING = 1;
    private static final int START_MODE_UNLOCK = 2;
    private static final int START_MODE_UNLOCK_AND_CLEAR = 3;

    //默认处理设置密码
    private int currentStartMode = START_MODE_SETTING;

    private RecyclerView recyclerView;
    private TextView tipsContentTextView;
    private PatternLockView patternLockView;
    private View setLockSuccessView;



    /**
     * Used as the GridLayoutManager span count, so the nine preview cells form three columns by
     * three rows.
     */
    private static final int ROW_COUNT = 3;
    /**
     * Holds the indexes currently chosen for the preview grid; its capacity is set to 9 in setting
     * mode only.
     */
    private final ChooseUtils chooseUtils = new ChooseUtils();

    public static void startForSetting(Context context){
        Intent intent = new Intent(context, GestureScreenLockActivity.class);
        intent.putExtra(START_MODE_KEY, START_MODE_SETTING);
        context.startActivity(intent);
    }

    public static void startForUnlock(Context context){
        Intent intent = new Intent(context, GestureScreenLockActivity.class);
        intent.putExtra(START_MODE_KEY, START_MODE_UNLOCK);
        // A non-Activity context gets NEW_TASK, which Android needs to start an activity from
        // outside an activity, plus CLEAR_TOP.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }


    /**
     * Unlike startForUnlock, this adds no intent flags.
     */
    public static void startForUnlockAndClear(Context context){
        Intent intent = new Intent(context, GestureScreenLockActivity.class);
        intent.putExtra(START_MODE_KEY, START_MODE_UNLOCK_AND_CLEAR);
        context.startActivity(intent);
    }

    /**
     * In setting mode this stays empty until the first valid drawing and then holds it for the
     * confirmation step. In unlock modes it holds the saved pattern.
     */
    private final List<Integer> lastResult = new ArrayList<>();

    /**
     * Counts wrong unlock attempts. After 2 misses the message reports 5 − 2 = 3 chances left, and
     * the fifth miss triggers the clearing branch.
     */
    private int currentUnlockCount = 0;
    private static final int MAX_UNLOCK_COUNT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_gesture_screen_lock);
        Intent intent = getIntent();
        if(intent.hasExtra(START_MODE_KEY)){
            currentStartMode = intent.getIntExtra(START_MODE_KEY, START_MODE_SETTING);
        }
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        if(currentStartMode == START_MODE_SETTING) {
            getCustomTitleView().setTitleContent(R.string.set_gesture_lock);
        }else {
            getCustomTitleView().setTitleContent(R.string.unlock);
            if(currentStartMode == START_MODE_UNLOCK || currentStartMode == START_MODE_UNLOCK_AND_CLEAR) {
                loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance())
                        .get(LoginViewModel.class);
                // Loading is dismissed on any login result, but the screen closes only if
                // isMySetting was raised by the max-attempts branch.
                loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean success) {
                        dismissLoading();
                        if(isMySetting){
                            isMySetting = false;
                            finish();
                        }
                    }
                });
                //防止误操作触发返回事件
                getCustomTitleView().getLeftBackView().setVisibility(View.GONE);
            }
        }
        recyclerView = findViewById(R.id.recyclerView);
        tipsContentTextView = findViewById(R.id.tips_content);
        patternLockView = findViewById(R.id.pattern_lock);
        setLockSuccessView = findViewById(R.id.setting_success);
        if(currentStartMode == START_MODE_SETTING) {
            tipsContentTextView.setText(R.string.draw_unlock);
            chooseUtils.setMaxLength(9);
            setRecyclerView();
        }else {
            recyclerView.setVisibility(View.GONE);
            // With no stored pattern there is nothing to check against, so the screen finishes and
            // returns before the pattern listener is attached.
            final List<Integer> old = StatusDataManager.getInstance().getGestureLockValue();
            if(old != null && old.size() > 0){
                lastResult.addAll(old);
            }else {
                finish();
                return;
            }
        }
        patternLockView.setOnPatternListener(new PatternLockView.OnPatternListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<Integer> pattern) {
                // The adapter exists only in setting mode, so the preview is updated only there;
                // in unlock modes the recycler view is hidden and has no adapter.
                if(currentStartMode == START_MODE_SETTING) {
                    chooseUtils.clearChoose();
                    for (int num : pattern) {
                        chooseUtils.add(num);
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public boolean onComplete(List<Integer> pattern) {
                if(currentStartMode == START_MODE_SETTING) {
                    // First drawing: the preview is cleared, and fewer than four points (for
                    // example three) is rejected while lastResult stays empty. Otherwise it is
                    // kept and the tip asks for a second drawing.
                    if (lastResult.size() == 0) {
                        chooseUtils.clearChoose();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        if (pattern.size() < 4) {
                            //密码太短
                            showMessage(R.string.pwd_to_less);
                            return false;
                        }
                        lastResult.addAll(pattern);
                        tipsContentTextView.setTextColor(ContextCompat.getColor(GestureScreenLockActivity.this,
                                R.color.color_666666));
                        tipsContentTextView.setText(R.string.draw_again);
                        return true;
                    } else {
                        // A length mismatch is treated as wrong right away; only equal lengths
                        // reach comparePatternLockPassword.
                        boolean wrong = lastResult.size() != pattern.size();
                        if (!wrong) {
                            //判断相等
                            wrong = !StatusDataManager.getInstance().comparePatternLockPassword(lastResult, pattern);
                        }
                        if (!wrong) {
                            //设置成功了
                            //保存密码
                            StatusDataManager.getInstance().setGestureLockValue(pattern);
                            showSetSuccess();
                            //完成了
                            return true;
                        } else {
                            // On a mismatch, lastResult is kept, so the next drawing is again
                            // compared with the first one instead of starting over. Control then
                            // falls through to return false.
                            tipsContentTextView.setTextColor(ContextCompat.getColor(GestureScreenLockActivity.this,
                                    R.color.red));
                            tipsContentTextView.setText(R.string.draw_picture_discord);
                            chooseUtils.clearChoose();
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }else {
                    // Unlock modes use the same length check and content comparison against the
                    // stored pattern.
                    boolean wrong = lastResult.size() != pattern.size();
                    if (!wrong) {
                        //判断相等
                        wrong = !StatusDataManager.getInstance().comparePatternLockPassword(lastResult, pattern);
                    }
                    if(wrong){
                        //错误的
                        tipsContentTextView.setTextColor(ContextCompat.getColor(GestureScreenLockActivity.this,
                                R.color.red));
                        tipsContentTextView.setText(R.string.draw_picture_discord);
                        currentUnlockCount++;
                        if(currentUnlockCount >= MAX_UNLOCK_COUNT){
                            //错误次数达到最大，执行删除操作
                            if(currentStartMode == START_MODE_UNLOCK || currentStartMode == START_MODE_UNLOCK_AND_CLEAR) {
                                // Marks the coming login result as caused by this reset, so the
                                // observer in onCreate will finish the screen. The stored pattern
                                // is cleared, work command 100_002 runs, and MainActivity is
                                // started if it is not active.
                                isMySetting = true;
                                showLoading();
                                StatusDataManager.getInstance().setGestureLockValue(null);
                                AppWorkCore.getInstance().exec(100_002, "delete password");

                                if(!((SoApplication) getApplication()).isMainActivityActive()) {
                                    MainActivity.start(GestureScreenLockActivity.this);
                                }

                            }
                        }else {
                            try {
                                // Shows how many attempts remain, computed as MAX_UNLOCK_COUNT
                                // minus the current count.
                                showMessage(getString(R.string.error_count_chance, String.valueOf(MAX_UNLOCK_COUNT - currentUnlockCount)));
                            } catch (Exception e) {
                            }
                        }
                    }else {
                        //成功，跳转主页
                        if(currentStartMode == START_MODE_UNLOCK_AND_CLEAR){
                            // Unlock-and-clear removes the saved pattern after a correct drawing
                            // and does not open the main screen.
                            StatusDataManager.getInstance().setGestureLockValue(null);
                        }else {
                            //after show main
                            if(!((SoApplication) getApplication()).isMainActivityActive()) {
                                // Plain unlock opens MainActivity only when the application
                                // reports it is not already active, so no second copy is stacked.
                                MainActivity.start(GestureScreenLockActivity.this);
                            }
                        }
                        finish();
                    }
                    return !wrong;
                }
                return false;
            }
        });
    }

    /**
     * Raised only in the max-attempts branch and cleared by the login observer, which finishes the
     * screen only while it is set.
     */
    private boolean isMySetting = false;

    private LoginViewModel loginViewModel;

    /**
     * Fades the success view from alpha 0 to 1 over 1000 ms. The screen finishes only in
     * onAnimationEnd, and the cancel callback does nothing.
     */
    private void showSetSuccess() {
        setLockSuccessView.setAlpha(0);
        setLockSuccessView.setVisibility(View.VISIBLE);
        setLockSuccessView.animate().alpha(1).setDuration(1_000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setLockSuccessView.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Called only in setting mode.
     */
    private void setRecyclerView() {
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(this, ROW_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new Adapter());
    }

    /**
     * Always shows nine cells, and each one is highlighted according to chooseUtils.isChoose at
     * its position.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(GestureScreenLockActivity.this, R.layout.pattern_lock_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setStatus(chooseUtils.isChoose(position));
        }

        @Override
        public int getItemCount() {
            return 9;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only plain unlock mode consumes Back and Home, so that screen cannot be left without
        // unlocking; the other modes use the default handling.
        if(currentStartMode == START_MODE_UNLOCK){
            if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private View defStatusView;
        private View selectorStatusView;

        public ViewHolder(View itemView) {
            super(itemView);
            defStatusView = itemView.findViewById(R.id.def_status);
            selectorStatusView = itemView.findViewById(R.id.selector_status);
        }

        /**
         * Exactly one of the two state views is visible: the selected view when true, the default
         * view otherwise.
         */
        public void setStatus(boolean visibility){
            defStatusView.setVisibility(visibility ? View.GONE : View.VISIBLE);
            selectorStatusView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

}
