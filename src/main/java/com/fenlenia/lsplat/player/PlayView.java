/*
 * Shows one window of a multi-window video grid: the player's video surface, a title, a recording
 * icon, a loading spinner, an add button, a selection overlay and a fading error code. Callers
 * pass a PlayAttr to parsePlayAttr, which picks reset, onPlaying or onLoading; the UI changes
 * themselves are queued through HsPlayerControl's post instead of being applied in the caller.
 * While attached, the view listens on LocalBroadcastManager for four actions and ignores any whose
 * "report.status.mark" differs from its own mark, which stays 0 until init sets it. Play-error and
 * update broadcasts are also matched against playClientHash. Selection, height, refresh and
 * double-click work climb the parent chain to reach MultiWindowPlayerView, RecyclerView or
 * PlayScreenCtrl.
 */
package com.fenlenia.lsplat.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.BVZoomGLSurfaceView;
import com.fenlenia.lsplat.iot.play.MyIotTextureView;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

public class PlayView extends IPlayView {

    /**
     * Sent by notifyChooseChanged; each receiving tile compares the position extra with its own
     * windowAbsolutePosition, so only one tile keeps its selection overlay.
     */
    private static final String CHOOSE_MESSAGE_ACTION = "com.play.view.CHOOSE_CHANGED";

    private static final String CHOOSE_POSITION_KEY = "choose_position";

    /**
     * Sent by notifyMaxHeightChanged; each matching tile adopts the height extra and resizes
     * itself.
     */
    private static final String MAX_HEIGHT_CHANGED_ACTION = "com.play.view.MAX_HEIGHT_CHANGED";

    private static final String MAX_HEIGHT_KEY = "max_height";

    /**
     * Sent by notifyPlayError; only the tile whose playClientHash equals the "reportHash" extra
     * shows the code.
     */
    private static final String PLAY_ERROR_ACTION = "com.play.view.PLAY_ERROR";

    private Context ctx;

    private static final String ERROR_CODE_KEY = "error_code";

    private View frame;
    private ViewGroup videoViewContainer;
    private ImageView addDeviceBtn;
    private ProgressBar loadingStatusView;
    private ImageView recordingStatusView;
    private TextView titleView;
    private View lineView;
    private View bottomStatusBackgroundView;
    private View colorFilter;

    private View videoPlayView;

    /**
     * Grid index of this tile, set by setWindowAbsolutePosition. It is compared with choose
     * broadcasts and used to look up the player hash for this slot.
     */
    private int windowAbsolutePosition;

    //含参构造
    public PlayView(Context ctx) {
        this(ctx, null);
    }

    /**
     * System short-animation duration, used for both the fade-in and the fade-out of the error
     * overlay.
     */
    private int animationDurationTime;

    /**
     * Height in pixels written into the layout params by autoUpdateWidthHeight. It is fed by
     * setMaxVideoHeight, by MultiWindowPlayerView.maxHeight on attach, and by height broadcasts.
     */
    private int maxVideoHeight;

    private PlayViewItemStatusBroadcastReceiver playViewItemStatusBroadcastReceiver;

    /**
     * Identifies the player client this tile shows, with 0 meaning not yet known. A broadcast
     * arriving while it is 0 triggers updatePlayHash first. It is cleared by reset, by screen off
     * and when the window goes GONE.
     */
    private int playClientHash = 0;

    /**
     * Group tag compared with the "report.status.mark" extra of every broadcast (a missing extra
     * reads as 0), so separate grids can share the same action names without reacting to each
     * other.
     */
    private int mark = 0;

    private boolean isChoose = false;
    private boolean isShowDeviceTitle = true;

    private OnClickListener onClickAddListener;

    private View playErrorLayout;
    private TextView playErrorTextView;

    /**
     * Re-applies the max height after every layout pass while attached. The equality check at the
     * top of autoUpdateWidthHeight ends the cycle: setLayoutParams triggers layout, layout fires
     * this listener, and the next pass returns early.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            autoUpdateWidthHeight();
        }
    };

    public void setMaxVideoHeight(int maxVideoHeight) {
        this.maxVideoHeight = maxVideoHeight;
        // The height comparison is deferred with post, so it runs on a later turn of the view's
        // message queue rather than inside the caller.
        post(new Runnable() {
            @Override
            public void run() {
                autoUpdateWidthHeight();
            }
        });
    }
    /**
     * Sets both keys used to filter broadcasts; mark has to equal the mark the senders pass, or
     * this tile ignores them.
     */
    public void init(int mark,int playClientHash) {
        setMark(mark);
        setPlayClientHash(playClientHash);
    }

    public int getPlayClientHash() {
        return playClientHash;
    }

    private void setPlayClientHash(int playClientHash) {
        this.playClientHash = playClientHash;
    }

    private void setMark(int mark) {
        this.mark = mark;
    }

    public PlayView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.ctx = ctx;
        animationDurationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        //加载layout资源
        View view = View.inflate(ctx, R.layout.media_window_item, null);
        // The two -1 values are MATCH_PARENT, so the inflated item layout fills this view.
        addView(view, -1, -1);
        initView(view);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        KLog.d("debug media PlayView onAttachedToWindow position = " + windowAbsolutePosition);
        // Added here and removed in onDetachedFromWindow, so the listener lives only while the
        // view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Pulls the current max height from the enclosing MultiWindowPlayerView right away instead
        // of waiting for a height broadcast.
        updateHeight();
        // Registers once per attach; detach unregisters the receiver and sets the field to null,
        // so the next attach registers again.
        if (playViewItemStatusBroadcastReceiver == null) {
            playViewItemStatusBroadcastReceiver = new PlayViewItemStatusBroadcastReceiver();
            // The first action triggers refreshData for the tile whose hash matches "reportHash".
            IntentFilter intentFilter = new IntentFilter("com.multi.win.update.view");
            intentFilter.addAction(CHOOSE_MESSAGE_ACTION);
            intentFilter.addAction(MAX_HEIGHT_CHANGED_ACTION);
            intentFilter.addAction(PLAY_ERROR_ACTION);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(playViewItemStatusBroadcastReceiver,
                    intentFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getViewTreeObserver() != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        //remove broadcast
        if (playViewItemStatusBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playViewItemStatusBroadcastReceiver);
            playViewItemStatusBroadcastReceiver = null;
        }
        //清空引用
        reset();
        super.onDetachedFromWindow();
        KLog.d("debug media PlayView onDetachedFromWindow position = " + windowAbsolutePosition);
        // The add-button listener has to be set again with setOnClickAddListener after the view is
        // reattached.
        onClickAddListener = null;
    }

    /**
     * 播放设备
     *
     * @param playAttr 播放信息
     */
    void parsePlayAttr(PlayAttr playAttr) {
        if (playAttr == null) {
            reset();
            return;
        }

        boolean hasInvoke = false;
        //name
        windowTitle(playAttr.getName());
        //recording flag
        record(playAttr.isRecording());
        //playing info
        if (playAttr.isPlaying()) {
            dismissPlayError();
            hasInvoke = true;
            View playViewItem = playAttr.getPlayView();
            // A playing attr without a view still counts as handled, so the tile is not reset and
            // keeps its current surface.
            if (playViewItem != null) {
                onPlaying(playViewItem);
            }
        }
        if (playAttr.isLoading()) {
            dismissPlayError();
            hasInvoke = true;
            onLoading();
        }
        if (!hasInvoke) {
            reset();
        }
    }

    /**
     * 重置播放信息
     */
    private void reset() {
        //清空引用
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(false);
                playClientHash = 0;
                videoPlayView = null;
                videoViewContainer.removeAllViews();
                titleView.setText(R.string.name_channel);
                addDeviceBtn.setVisibility(VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                loadingStatusView.setVisibility(View.GONE);
                //恢复正常图片
                recordingStatusView.setImageLevel(0);
                // The overlay is only shown here while the bottom status bar is shown;
                // setBottomStatusVisibility hides it otherwise.
                if (isShowDeviceTitle) {
                    colorFilter.setVisibility(isChoose ? VISIBLE : GONE);
                }
            }
        }, 3);
    }

    /**
     * 播放中
     */
    private void onPlaying(final View videoPlayView) {
        // If the same surface is passed again, only the status widgets are hidden, which avoids
        // detaching and re-adding a view that is already on screen.
        if (this.videoPlayView == videoPlayView) {
            HsPlayerControl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    loadingStatusView.setVisibility(View.GONE);
                    addDeviceBtn.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
            }, 3);
            return;
        }

        // Set right away rather than inside the runnable, so a second call before the runnable
        // runs takes the same-view branch above.
        PlayView.this.videoPlayView = videoPlayView;
        //update play surface
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(true);
                loadingStatusView.setVisibility(View.GONE);
                addDeviceBtn.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                // Reads the field when the runnable runs instead of the parameter, so whichever
                // surface was assigned last is the one attached.
                if (PlayView.this.videoPlayView != null) {
                    if(videoViewContainer.getChildCount()>0){
                        videoViewContainer.removeAllViews();
                    }
                    // A view can have only one parent, and addView throws IllegalStateException
                    // otherwise. The surface is therefore detached first, and removeAllViews
                    // clears any siblings in the old parent as well.
                    if (PlayView.this.videoPlayView.getParent() != null) {
                        ViewGroup parent = (ViewGroup) PlayView.this.videoPlayView.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                    }
                    KLog.d("debug playCurrentPage play view = " + PlayView.this.videoPlayView);
                    videoViewContainer.addView(PlayView.this.videoPlayView, -1, -1);
                    PlayView.this.videoPlayView.invalidate();
                    // After attaching, zoom is enabled only when the grid shows a single window.
                    handleViewZoom(PlayView.this.videoPlayView);
                }
            }
        }, 3);
    }

    /**
     * 加载中
     */
    private void onLoading() {
        if (loadingStatusView != null) {
            HsPlayerControl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setKeepScreenOn(true);
                    loadingStatusView.setVisibility(View.VISIBLE);
                    addDeviceBtn.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
            }, 3);
        }
    }

    /**
     * 设置title
     *
     * @param title 窗口title
     */
    private void windowTitle(final String title) {
        if (titleView != null) {
            HsPlayerControl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);
                }
            }, 3);
        }
    }

    /**
     * 是否录像
     *
     * @param isRecording 是否是录屏
     */
    private void record(final boolean isRecording) {
        if (recordingStatusView != null) {
            HsPlayerControl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    recordingStatusView.setImageLevel(isRecording ? 1 : 0);
                }
            }, 3);
        }
    }

    public void setWindowAbsolutePosition(int windowAbsolutePosition) {
        this.windowAbsolutePosition = windowAbsolutePosition;
    }

    /**
     * 根据分割视图调整最大高度
     */
    private void autoUpdateWidthHeight() {
        int videoHeight = getMeasuredHeight();
        KLog.d("debug media playview autoUpdateWidthHeight videoHeight = %d ", videoHeight);
        int videoMaxHeight = maxVideoHeight;
        if (videoHeight == videoMaxHeight) {
            return;
        }
        if (getLayoutParams() != null) {
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            params.height = videoMaxHeight;
            setLayoutParams(params);
        }
        // The window count may have changed along with the height, so zoom permission is checked
        // again.
        handleViewZoom(videoPlayView);
    }

    private void initView(View view) {
        frame = view.findViewById(R.id.itemParent);
        videoViewContainer = view.findViewById(R.id.video_layout);
        addDeviceBtn = view.findViewById(R.id.add_video_img);
        loadingStatusView = view.findViewById(R.id.video_progress);
        recordingStatusView = view.findViewById(R.id.play_status_img);
        titleView = view.findViewById(R.id.video_item_title);
        lineView = view.findViewById(R.id.line_view);
        bottomStatusBackgroundView = view.findViewById(R.id.playerBottom);
        colorFilter = view.findViewById(R.id.color_filter);

        this.playErrorLayout = view.findViewById(R.id.play_error_layout);
        playErrorTextView = view.findViewById(R.id.play_error_text);
        setViewListener();
    }

    /**
     * 是否需要显示标题 显示设备编号等信息
     * @param visibility
     */
    public void setBottomStatusVisibility(int visibility) {
        isShowDeviceTitle = (visibility == VISIBLE);
        bottomStatusBackgroundView.setVisibility(visibility);
        if (!isShowDeviceTitle) {
            frame.setBackgroundColor(0);
            colorFilter.setVisibility(GONE);
            int resid = getResources().getIdentifier("view_video_icon", "mipmap", ctx.getPackageName());
            addDeviceBtn.setImageResource(resid);
        }
    }

    public void setOnClickAddListener(OnClickListener onClickAddListener) {
        this.onClickAddListener = onClickAddListener;
    }

    /**
     * Counts ACTION_DOWN events since the last run of clickRunnable, which sets it back to 0.
     */
    private int clickCount = 0;
    /**
     * Treats the surface as zoomed when either axis has a scale other than 1.
     */
    private boolean isZoom() {
        return (videoPlayView != null
                && (videoPlayView.getScaleX() != 1.0f || videoPlayView.getScaleY() != 1.0f));
    }

    /**
     * Posted 250 ms after each down. Example: downs at 0 and 100 ms queue runs at 250 and 350 ms.
     * The 250 ms run sees a count of 2 and either resets the zoom or forwards a double click.
     * removeCallbacks then drops the 350 ms run, and the count goes back to 0. A single down or
     * three quick downs do nothing.
     */
    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickCount == 2) {
                if (isZoom()) {
                    resetZoom();
                } else {
                    handleDoubleClick();
                }
            }
            PlayView.this.removeCallbacks(this);
            clickCount = 0;
        }
    };

    private void resetZoom() {
        // Only BVZoomGLSurfaceView has its zoom reset here; after that, zoom permission is checked
        // again.
        if (videoPlayView != null && videoPlayView instanceof BVZoomGLSurfaceView) {
            ((BVZoomGLSurfaceView) videoPlayView).resetZoom();
            handleViewZoom(videoPlayView);
        }
    }

    /**
     * 获取当前分屏大小
     * @return
     */
    private int getCurrentScreenSize() {
        ViewParent parent = this;
        while (parent != null && parent.getParent() != null) {
            KLog.d("debug play view while getCurrentScreenSize");
            parent = parent.getParent();
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                if (recyclerView.getAdapter() != null) {
                    return recyclerView.getAdapter().getItemCount();
                }
                return 4;
            }
        }
        return 4;
    }

    /**
     * Every down selects this tile and schedules the click check. The event is still passed on to
     * the children, so the add button keeps receiving its clicks.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            choose();
            postDelayed(clickRunnable, 250);
        }
        return super.dispatchTouchEvent(ev);
    }

    private static final int timeout = 250;

    private void setViewListener() {

        //处理+号的点击事件，设置选中状态
        addDeviceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.d("debug media PlayView addDeviceBtn onClick");
                if (onClickAddListener != null) {
                    onClickAddListener.onClick(PlayView.this);
                    KLog.d("debug media PlayView addDeviceBtn onClickAddListener onClick");
                }
                if (!isChoose) {
                    choose();
                    KLog.d("debug media PlayView addDeviceBtn choose");
                }
            }
        });
    }

    /**
     * The flag is always stored, but the overlay is only changed while the bottom bar is shown. No
     * broadcast is sent, so the receiver calls this without looping.
     */
    void showChoose(boolean show) {
        this.isChoose = show;
        if (isShowDeviceTitle) {
            colorFilter.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Does nothing if the tile is already selected. Otherwise it shows the overlay locally first,
     * then notifies the grid and every other tile.
     */
    private void choose() {
        if (isChoose) {
            return;
        }
        showChoose(true);
        notifyChooseChanged();
    }

    /**
     * The nearest MultiWindowPlayerView ancestor records the position directly. The broadcast that
     * follows also reaches this tile, which is already selected and so does not change, while
     * other tiles with the same mark deselect themselves.
     */
    private void notifyChooseChanged() {
        ViewParent parent = this;
        while (parent != null && parent.getParent() != null) {
            KLog.d("debug play view while notifyChooseChanged");
            parent = parent.getParent();
            if (parent instanceof MultiWindowPlayerView) {
                ((MultiWindowPlayerView)parent).setChoosePosition(windowAbsolutePosition);
                break;
            }
        }
        notifyChooseChanged(this.getContext(),windowAbsolutePosition,mark);
    }

    /**
     * Static, so code outside any tile can move the selection for every tile that shares the mark.
     */
    public static void notifyChooseChanged(Context context,int choosePosition,int mark) {
        Intent intent = new Intent(CHOOSE_MESSAGE_ACTION);
        intent.putExtra(CHOOSE_POSITION_KEY,choosePosition);
        intent.putExtra("report.status.mark",mark);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Asks the nearest MultiWindowPlayerView's manager to touch this hash, then re-reads its
     * PlayAttr and applies it; a null attr resets the tile through parsePlayAttr.
     */
    private void refreshData() {
        ViewParent parent = this;
        while (parent != null && parent.getParent() != null) {
            KLog.d("debug play view while refreshData");
            parent = parent.getParent();
            if (parent instanceof MultiWindowPlayerView) {
                MultiWindowPlayerView playerView = ((MultiWindowPlayerView) parent);
                playerView.getPlayerManager().touchPlayStatus(playClientHash);
                parsePlayAttr(playerView.getPlayerManager().getPlayAttr(playClientHash));
                break;
            }
        }
    }

    /**
     * Climbs the view parents to the first PlayScreenCtrl and hands it the double click; nothing
     * happens if none is found.
     */
    private void handleDoubleClick() {
        View view = this;
        while (view != null && view.getParent() != null) {
            KLog.d("debug play view while handleDoubleClick");
            view = (View) view.getParent();
            if (view instanceof PlayScreenCtrl) {
                ((PlayScreenCtrl) view).doubleClick();
                break;
            }
        }
    }

    /**
     * 处理开关放大视图
     */
    private void handleViewZoom(View view) {
        if (view == null) {
            return;
        }

        if (view instanceof BVZoomGLSurfaceView) {
            //只有1分屏才支持放大
            ((BVZoomGLSurfaceView) view).setZoomEnable(getCurrentScreenSize() == 1);
        } else if (view instanceof MyIotTextureView) {
            //只有1分屏才支持放大
            ((MyIotTextureView) view).setZoomEnable(getCurrentScreenSize() == 1);
        }
    }

    /**
     * Replaces playClientHash with the manager's hash for this grid position. If the
     * MultiWindowPlayerView has no manager, the hash stays as it was.
     */
    private void updatePlayHash() {
        ViewParent parent = this;
        while (parent != null && parent.getParent() != null) {
            KLog.d("debug play view while updatePlayHash");
            parent = parent.getParent();
            if (parent instanceof MultiWindowPlayerView) {
                MultiWindowPlayerView playerView = (MultiWindowPlayerView) parent;
                if (playerView.getPlayerManager() != null) {
                    playClientHash = playerView.getPlayerManager().getPlayerHashByPosition(windowAbsolutePosition);
                    KLog.d("debug playCurrentPage updatePlayHash playClientHash = " + playClientHash);
                }
                break;
            }
        }
    }

    /**
     * Copies maxHeight from the nearest MultiWindowPlayerView and resizes only when it differs
     * from the stored value.
     */
    private void updateHeight() {
        ViewParent parent = this;
        while (parent != null && parent.getParent() != null) {
            KLog.d("debug play view while updateHeight");
            parent = parent.getParent();
            if (parent instanceof MultiWindowPlayerView) {
                int height = ((MultiWindowPlayerView)parent).maxHeight();
                if (height != maxVideoHeight) {
                    maxVideoHeight = height;
                    autoUpdateWidthHeight();
                }
                break;
            }
        }
    }

    public static void notifyMaxHeightChanged(Context context,int maxHeight,int mark) {
        Intent intent = new Intent(MAX_HEIGHT_CHANGED_ACTION);
        intent.putExtra(MAX_HEIGHT_KEY,maxHeight);
        intent.putExtra("report.status.mark",mark);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * reportHash selects which tile reacts, and an errorCode of 0 is ignored by the receivers.
     */
    public static void notifyPlayError(Context context,int errorCode,int mark, int reportHash) {
        Intent intent = new Intent(PLAY_ERROR_ACTION);
        intent.putExtra(ERROR_CODE_KEY,errorCode);
        intent.putExtra("report.status.mark",mark);
        intent.putExtra("reportHash",reportHash);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onScreenStateChanged(int screen) {
        super.onScreenStateChanged(screen);
        // Clearing the hash makes the next broadcast look it up again through updatePlayHash.
        if (screen == View.SCREEN_STATE_OFF) {
            playClientHash = 0;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Does nothing unless part of the tile is visible on screen. Going GONE clears the hash,
        // and becoming VISIBLE fetches it again from the manager.
        if (!isShowing()) {
            return;
        }
        if (visibility == GONE) {
            playClientHash = 0;
            return;
        } else if (visibility == VISIBLE) {
            updatePlayHash();
        }
    }

    private boolean isShowing() {
        Rect outRect = new Rect();
        return getLocalVisibleRect(outRect);
    }

    /**
     * Shows the code as text and fades it in from alpha 0. It dismisses itself 2500 ms after the
     * fade-in ends.
     */
    private void showPlayError(int errorCode) {
        playErrorTextView.setText(String.valueOf(errorCode));
        playErrorLayout.setAlpha(0);
        playErrorLayout.setVisibility(View.VISIBLE);
        playErrorLayout.animate().alpha(1)
                .setDuration(animationDurationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        PlayView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissPlayError();
                            }
                        },2500);
                    }
                });

    }

    private void dismissPlayError() {
        // Skips tiles with no error showing. Otherwise it fades the layout out and sets it to GONE
        // only once the animation ends.
        if (playErrorLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                playErrorLayout.animate().alpha(0)
                        .setDuration(animationDurationTime)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                playErrorLayout.setVisibility(View.GONE);
                            }
                        });
            }
        }, 3);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change, such as a rotation, drops any active zoom.
        if (isZoom()) {
            resetZoom();
        }
    }

    class PlayViewItemStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int mark = intent.getIntExtra("report.status.mark",0);
            // The mark filter comes first, so broadcasts meant for another grid never touch this
            // tile's state.
            if (mark != PlayView.this.mark) {
                return;
            }
            if(PLAY_ERROR_ACTION.equals(action)){
                int playHash = intent.getIntExtra("reportHash", 0);
                // Resolves the hash lazily before comparing, so a tile whose hash was cleared can
                // still match.
                if (PlayView.this.playClientHash == 0) {
                    updatePlayHash();
                }
                if (playHash != PlayView.this.playClientHash) {
                    return;
                }

                int errorCode = intent.getIntExtra(ERROR_CODE_KEY,0);
                // A code of 0, which is also the value when the extra is missing, shows nothing.
                if (errorCode != 0) {
                    showPlayError(errorCode);
                }
            } else if ("com.multi.win.update.view".equals(action)) {
                int playHash = intent.getIntExtra("reportHash", 0);
                if (PlayView.this.playClientHash == 0) {
                    updatePlayHash();
                }
                if (playHash != PlayView.this.playClientHash) {
                    return;
                }
                // The refresh is queued through AppCoreIml's post rather than run inside
                // onReceive.
                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        PlayView.this.refreshData();
                    }
                }, 1);
            } else if (CHOOSE_MESSAGE_ACTION.equals(action)) {
                // A missing position extra reads as 0, which selects the tile at position 0.
                int chooseWindowPosition = intent.getIntExtra(CHOOSE_POSITION_KEY,0);
                if (chooseWindowPosition != windowAbsolutePosition) {
                    if (isChoose) {
                        showChoose(false);
                    }
                } else {
                    if (!isChoose) {
                        showChoose(true);
                    }
                }
            } else if (MAX_HEIGHT_CHANGED_ACTION.equals(action)) {
                // A missing height extra falls back to the current value, so nothing changes.
                int maxWindowHeight = intent.getIntExtra(MAX_HEIGHT_KEY, maxVideoHeight);
                if (maxWindowHeight != PlayView.this.maxVideoHeight) {
                    PlayView.this.maxVideoHeight = maxWindowHeight;
                    autoUpdateWidthHeight();
                }
            }
        }
    }
}
