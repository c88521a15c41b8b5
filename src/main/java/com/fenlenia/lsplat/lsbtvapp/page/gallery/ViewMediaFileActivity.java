/*
 * Shows either gallery images or gallery videos full screen, one per page, opened at a chosen
 * position with a shared-element transition from the view that was tapped. A horizontal
 * RecyclerView with a PagerSnapHelper holds one item per page. Its scroll listener tracks the
 * current page, updates the "n/total" counter and title, and asks GalleryViewModel for another
 * MAX_PAGE_SIZE batch near the end of what is loaded. The view model's size and list LiveData fill
 * totalSize and mediaDataList, which both adapters read, and delete and share act on currentPage.
 * In video mode each view holder owns an ExoPlayer listed in exoPlayerList, which the activity's
 * onPause, onResume and onDestroy use to pause, resume and release the players.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.apptools.SizeUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.GalleryViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewMediaFileActivity extends HsBaseActivity {

    /**
     * Intent extra keys. The key that is present picks image or video mode, and its int value is
     * the index to open at.
     */
    private final static String VIEW_IMAGE = "img_position";
    private final static String VIEW_VIDEO = "video_position";
    /**
     * Transition name given to the tapped view, so the shared element animates into this screen.
     */
    private final static String MOTION_NAME = "media_motion_view";

    private RecyclerView recyclerView;
    private TextView pageSizeTextView;
    private ImageView deleteImageView;
    private ImageView shareImageView;
    private ImageView fullScreenImageView;
    private View landscapeView;
    private View portraitView;
    private GalleryViewModel galleryViewModel;
    /**
     * Items loaded so far, in pager order. Both adapters read it, and it is indexed by currentPage
     * for delete, share and title updates.
     */
    private final List<ImageInfo> mediaDataList = new ArrayList<>();
    private boolean isCurrentViewImage = true;
    /**
     * Total item count reported by the view model; it can exceed mediaDataList.size(). It is the
     * counter's denominator and decides whether more items remain to load.
     */
    private int totalSize = 0;
    /**
     * Index to scroll to when a list arrives. It starts from the intent and follows currentPage
     * while scrolling, so a reloaded list reopens at the same item.
     */
    private int currentViewPosition = 0;
    private int currentPage = 0;
    private WarningDialogFragment deleteMediaFileWarningDialog;
    /**
     * Players created by video holders and not yet released. onPause pauses from it, recycling
     * removes from it, and onDestroy releases whatever is left.
     */
    private final List<ExoPlayer> exoPlayerList = new ArrayList<>();
    /**
     * Players that onPause paused because they were set to play; onResume restarts only these.
     */
    private final List<ExoPlayer> pausedPlayerList = new ArrayList<>();
    /**
     * Blocks the scroll listener from sending another load while one is pending. It is cleared
     * when a query goes out and set again when a list result arrives.
     */
    private boolean isLoadMoreRunning = true;
    /**
     * True until the first list result, which gets the one-time end-of-list check in the list
     * observers.
     */
    private boolean isFirstEnter = true;
    private static final int MAX_PAGE_SIZE = 20;
    /**
     * When true, the next non-zero size value triggers one list query and resets the flag.
     */
    private boolean isShouldLoadData = false;
    /**
     * Read by the layout manager, which refuses horizontal paging while this is false.
     */
    private boolean isPortrait = true;
    private boolean isOnPause = false;

    /**
     * Opens the viewer in image mode at imgPosition. On Lollipop and later it installs a
     * container-transform exit callback on the caller and animates from startView under
     * MOTION_NAME; older versions get a plain start.
     */
    public static void startViewImage(Activity activity, int imgPosition, View startView) {
        Intent intent = new Intent(activity, ViewMediaFileActivity.class);
        intent.putExtra(VIEW_IMAGE, imgPosition);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, startView, MOTION_NAME);
            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same as startViewImage but puts the video extra, so onCreate chooses video mode, the
     * full-screen button and the orientation helper.
     */
    public static void startViewVideo(Activity activity, int videoPosition, View startView) {
        Intent intent = new Intent(activity, ViewMediaFileActivity.class);
        intent.putExtra(VIEW_VIDEO, videoPosition);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, startView, MOTION_NAME);
            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());

        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Picks the mode from the intent, then wires the pager, scroll tracking, delete, share and
     * full-screen actions, and subscribes to the view model last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //沉浸式状态栏
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_view_media_file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 500 ms container transforms for the shared element on both enter and return.
            getWindow().setSharedElementEnterTransition(new MaterialContainerTransform().setDuration(500L));
            getWindow().setSharedElementExitTransition(new MaterialContainerTransform().setDuration(500L));
        }
        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        this.recyclerView = findViewById(R.id.media_view);
        this.pageSizeTextView = findViewById(R.id.page_size);
        deleteImageView = findViewById(R.id.delete_item);
        shareImageView = findViewById(R.id.share_item);
        fullScreenImageView = findViewById(R.id.full_screen);
        landscapeView = findViewById(R.id.landscape_menu);
        portraitView = findViewById(R.id.portrait_menu);
        // The landscape menu stays hidden until onConfigurationChanged reports landscape.
        landscapeView.setVisibility(View.GONE);
        Intent intent = getIntent();
        // The image extra wins if both are present. With neither, the defaults leave image mode at
        // position 0.
        if (intent.hasExtra(VIEW_IMAGE)) {
            isCurrentViewImage = true;
            currentViewPosition = intent.getIntExtra(VIEW_IMAGE, 0);
        } else if (intent.hasExtra(VIEW_VIDEO)) {
            isCurrentViewImage = false;
            currentViewPosition = intent.getIntExtra(VIEW_VIDEO, 0);
            fullScreenImageView.setVisibility(View.VISIBLE);

            // Both buttons only request portrait; the menu swap and player resize follow in
            // onConfigurationChanged.
            findViewById(R.id.view_media_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewMediaFileActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
            findViewById(R.id.view_media_small).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewMediaFileActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });

            // Started only in video mode. onPause stops it, and onResume restarts it in video mode
            // after a pause.
            ScreenOrientationUtil.getInstance().start(this);

        }

        // Items get MATCH_PARENT params, so each page is exactly one item. Horizontal scrolling is
        // refused while landscape, so the pager stays on the current item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }

            @Override
            public boolean canScrollHorizontally() {
                if (!isPortrait) {
                    return false;
                }
                return super.canScrollHorizontally();
            }
        };

        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Snaps each fling or drag to a single page.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        // The adapter type is fixed here for the life of the activity; the list observers and
        // delete cast nothing and just notify whichever adapter is set.
        recyclerView.setAdapter(isCurrentViewImage ? new ImageAdapter() : new VideoAdapter());
        // dx keeps the last horizontal delta, sumX the distance moved since the last settled page
        // change, and lastPage the page a drag started from. getPosition reads all three.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int dx = -1;
            private boolean mScrolled = false;
            private int lastPage = -1;
            private int totalItemCount;
            private int visibleItemCount;
            private int pastVisiblesItems;
            private int sumX = 0;
            private boolean scrollStateChanged = false;
            private StringBuilder stringBuilder = new StringBuilder();

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The first state change after a settle records the starting page. When scrolling
                // goes idle after real movement onto a different page, lastPage and sumX reset, so
                // the half-width test in getPosition starts over for the next swipe. If it settles
                // back on the same page, sumX keeps its running value.
                scrollStateChanged = true;
                KLog.d("debug page currentPage newState = " + newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int position = getPosition();
                if (lastPage == -1) {
                    lastPage = lastVisiblePosition;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                    scrollStateChanged = false;
                    mScrolled = false;
                    if (lastPage != position) {
                        lastPage = -1;
                        sumX = 0;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // mScrolled tells onScrollStateChanged that this gesture actually moved.
                if (dx != 0) {
                    mScrolled = true;
                }
                this.dx = dx;
                sumX += dx;
                int lastPage = currentPage;
                // currentPage and currentViewPosition follow getPosition on every scroll event, so
                // delete, share and a later list reload use the page being moved to.
                currentPage = getPosition();
                currentViewPosition = currentPage;
                KLog.d("debug page currentPage = " + currentPage);
                stringBuilder.setLength(0);
                // The counter is one-based: index 0 with totalSize 35 shows "1/35".
                stringBuilder.append(currentPage + 1).append("/").append(totalSize);
                pageSizeTextView.setText(stringBuilder.toString());

                if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                    ImageInfo imageInfo = mediaDataList.get(currentPage);
                    if (imageInfo != null) {
                        getCustomTitleView().setTitleContent(imageInfo.getdName());
                    }
                }

                // Loads only when moving forward, the last loaded item is on screen and the view
                // model reports more items than are loaded. Example: 20 loaded, first visible 19,
                // one child, totalSize 35 gives 19 + 1 >= 20 and 20 < 35, so one query is sent.
                // isLoadMoreRunning then blocks repeats until a list arrives.
                if (dx > 0) {
                    //检测是否需要加载数据.
                    visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (isLoadMoreRunning && (visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount < totalSize) {
                        //加载数据.
                        isLoadMoreRunning = false;
                        if (isCurrentViewImage) {
                            galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                        } else {
                            galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                        }
                    }

                }
            }

            // Picks the page being moved to. Backward scrolling uses the first visible item.
            // Forward scrolling uses the first visible item until sumX reaches half the width,
            // then the last visible item. Example: width 1080 and sumX 600 give 0.56, so the last
            // visible index is used. Before the width is measured, the ratio cannot be formed, so
            // the first visible index is returned.
            private int getPosition() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = 0;
                int firstPositionVisible = layoutManager.findFirstVisibleItemPosition();
                int firstPositionCompleteVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastPositionVisible = layoutManager.findLastVisibleItemPosition();
                int lastPositionCompleteVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                if (recyclerView.getMeasuredWidth() == 0) {
                    return firstPositionVisible;
                }
                if (dx < 0) {
                    position = firstPositionVisible;
                } else {
                    boolean lessThanHalf = ((float) Math.abs(sumX) / recyclerView.getMeasuredWidth()) < 0.5f;
                    if (lessThanHalf) {
                        position = firstPositionVisible;
                    } else {
                        position = lastPositionVisible;
                    }
                }
                return position;
            }
        });

        // The confirmation dialog is built once and reused. Confirming deletes the item at
        // currentPage through the view model, with the loading indicator shown until the callback
        // runs.
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteMediaFileWarningDialog == null) {
                    deleteMediaFileWarningDialog = new WarningDialogFragment("", getString(R.string.delete_tips));
                    deleteMediaFileWarningDialog.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                                ImageInfo imageInfo = mediaDataList.get(currentPage);
                                if (imageInfo != null) {
                                    //删除当前页
                                    List<ImageInfo> deleteImageInfo = new ArrayList<>();
                                    deleteImageInfo.add(imageInfo);
                                    showLoading();
                                    // Page and total are captured now because the callback runs
                                    // later, when scrolling or a size update may have changed the
                                    // fields.
                                    int actionPage = currentPage;
                                    int actionTotal = totalSize;
                                    galleryViewModel.deleteMediaFile(deleteImageInfo, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Adapter, list and views are touched, so the result
                                            // is applied on the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissLoading();
                                                    // The removed slot is taken by the next item, so the
                                                    // pager stays at actionPage and the same one-based
                                                    // counter now describes that item.
                                                    mediaDataList.remove(actionPage);
                                                    recyclerView.getAdapter().notifyItemRemoved(actionPage);
                                                    // totalSize is lowered only if nothing changed it
                                                    // since the tap. Example: 35 at tap and still 35
                                                    // becomes 34; if the size observer already set 34,
                                                    // it is kept.
                                                    if (actionTotal == totalSize) {
                                                        totalSize--;
                                                    }
                                                    StringBuilder builder = new StringBuilder();
                                                    builder.setLength(0);
                                                    builder.append(actionPage + 1).append("/").append(totalSize);
                                                    pageSizeTextView.setText(builder.toString());
                                                    // Deleting the only remaining item closes the
                                                    // viewer.
                                                    if (mediaDataList.size() == 0) {
                                                        ViewMediaFileActivity.this.finish();
                                                        return;
                                                    }
                                                    // This is out of range when the deleted item was
                                                    // last in the list; the title then keeps its old
                                                    // text.
                                                    if (actionPage >= 0 && actionPage < mediaDataList.size()) {
                                                        ImageInfo imageInfo1 = mediaDataList.get(actionPage);
                                                        if (imageInfo1 != null) {
                                                            getCustomTitleView().setTitleContent(imageInfo1.getdName());
                                                        }
                                                    }

                                                }
                                            });

                                        }
                                    });
                                }
                            }


                        }
                    });
                }
                // The tag "delete_media" identifies the dialog in the fragment manager.
                deleteMediaFileWarningDialog.show(getSupportFragmentManager(), "delete_media");
            }
        });

        // Shares the current page's file: the image path in image mode, the mp4 path in video
        // mode. From Android N a content URI from the app's FileProvider (authority packageName +
        // ".fileProvider") is used, since file URIs cannot be handed to other apps there. Older
        // versions use a plain file URI.
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                    ImageInfo imageInfo = mediaDataList.get(currentPage);
                    if (imageInfo != null) {
                        ShareCompat.IntentBuilder shareContent = ShareCompat.IntentBuilder.from(ViewMediaFileActivity.this);
                        shareContent.setChooserTitle(R.string.share);
                        File shareFile;
                        if (isCurrentViewImage) {
                            shareFile = new File(imageInfo.getImgPath());
                        } else {
                            shareFile = new File(imageInfo.getMp4Path());
                        }
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(ViewMediaFileActivity.this, getPackageName() + ".fileProvider", shareFile);
                        } else {
                            uri = Uri.fromFile(shareFile);
                        }

                        shareContent.addStream(uri);
                        if (isCurrentViewImage) {
                            shareContent.setType("image/*");
                        } else {
                            shareContent.setType("video/*");
                        }
                        shareContent.startChooser();
                    }
                }
            }
        });

        // Only requests landscape; menus, system bars and player height change in
        // onConfigurationChanged.
        fullScreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewMediaFileActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        initViewModel();

    }

    /**
     * Subscribes to four GalleryViewModel streams obtained through CustomViewModelFactory. Each
     * observer acts only in its own mode, so image and video updates never cross over.
     */
    private void initViewModel() {
        galleryViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(GalleryViewModel.class);
        galleryViewModel.getImageSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (isCurrentViewImage) {
                    // A null or zero count finishes the activity. Otherwise the count becomes
                    // totalSize and, when isShouldLoadData is set, triggers one list query.
                    if (null == integer || integer == 0) {
                        finish();
                    } else {
                        totalSize = integer;
                        if (isShouldLoadData) {
                            isShouldLoadData = false;
                            galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                        }
                    }
                }
            }
        });
        galleryViewModel.getVideoSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (!isCurrentViewImage) {
                    if (null == integer || integer == 0) {
                        finish();
                    } else {
                        totalSize = integer;
                        if (isShouldLoadData) {
                            isShouldLoadData = false;
                            galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                        }
                    }
                }
            }
        });
        // Each image list result replaces mediaDataList wholesale, so the list sent is taken as
        // everything loaded so far. It then re-enables loading, jumps back to currentViewPosition
        // without animation, and refreshes the counter and title.
        galleryViewModel.getImageListLiveData().observe(this, new Observer<List<ImageInfo>>() {
            @Override
            public void onChanged(List<ImageInfo> imageInfos) {
                if (isCurrentViewImage) {
                    isLoadMoreRunning = true;
                    dismissLoading();
                    if (isFirstEnter) {
                        isFirstEnter = false;
                        //第一次进入时,如果要显示的是已加载的最后一项且还有更多数据,加载更多数据.
                        if (currentViewPosition + 1 == imageInfos.size() && imageInfos.size() < totalSize) {
                            showLoading();
                            galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                            return;
                        }
                    }

                    mediaDataList.clear();
                    mediaDataList.addAll(imageInfos);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.scrollToPosition(currentViewPosition);
                    pageSizeTextView.setText((currentViewPosition + 1) + "/" + totalSize);
                    if (currentViewPosition >= 0 && currentViewPosition < mediaDataList.size()) {
                        ImageInfo imageInfo = mediaDataList.get(currentViewPosition);
                        if (imageInfo != null) {
                            getCustomTitleView().setTitleContent(imageInfo.getdName());
                        }
                    }
                }
            }
        });
        // Mirrors the image list observer for video mode, querying queryVideoList for the extra
        // first batch.
        galleryViewModel.getVideoListLiveData().observe(this, new Observer<List<ImageInfo>>() {
            @Override
            public void onChanged(List<ImageInfo> imageInfos) {
                if (!isCurrentViewImage) {
                    isLoadMoreRunning = true;
                    dismissLoading();
                    if (isFirstEnter) {
                        isFirstEnter = false;
                        //第一次进入时,如果要显示的是已加载的最后一项且还有更多数据,加载更多数据.
                        if (currentViewPosition + 1 == imageInfos.size() && imageInfos.size() < totalSize) {
                            showLoading();
                            galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                            return;
                        }
                    }
                    mediaDataList.clear();
                    mediaDataList.addAll(imageInfos);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.scrollToPosition(currentViewPosition);
                    pageSizeTextView.setText((currentViewPosition + 1) + "/" + totalSize);
                    if (currentViewPosition >= 0 && currentViewPosition < mediaDataList.size()) {
                        ImageInfo imageInfo = mediaDataList.get(currentViewPosition);
                        if (imageInfo != null) {
                            getCustomTitleView().setTitleContent(imageInfo.getdName());
                        }
                    }
                }
            }
        });
    }

    /**
     * Records the orientation for the paging check and swaps menus and system bars. It also
     * resizes the video surface of the fully visible item: 250 dp tall in portrait, the screen's
     * shorter side in landscape. Example: a 2400 x 1080 px landscape display gives 1080 px. Other
     * bound items keep their height.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            //竖屏布局
            animationDismissView(landscapeView);
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitView);
            // The null checks skip resizing when no item view or play_view is found.
            int firstPositionCompleteVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            View itemView = recyclerView.getLayoutManager().findViewByPosition(firstPositionCompleteVisible);
            View playView = itemView == null ? null : itemView.findViewById(R.id.play_view);
            if (playView != null) {
                if (playView.getLayoutParams() != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playView.getLayoutParams();
                    params.height = SizeUtil.dp2px(250f, this);
                    playView.setLayoutParams(params);
                }
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            //横屏布局
            hideSystemUI();
            animationDismissView(portraitView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationShowView(landscapeView);
            int firstPositionCompleteVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            View itemView = recyclerView.getLayoutManager().findViewByPosition(firstPositionCompleteVisible);
            View playView = itemView == null ? null : itemView.findViewById(R.id.play_view);
            if (playView != null) {
                if (playView.getLayoutParams() != null) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    // The shorter side is used, so the height is right whichever dimension
                    // DisplayMetrics reports as width.
                    int minScreenSize = Math.min(screenHeight, screenWidth);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playView.getLayoutParams();
                    params.height = minScreenSize;
                    playView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Restarts only players that were playing at pause and are still in exoPlayerList, so players
     * released by recycling meanwhile are skipped. The paused list is then emptied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        for (ExoPlayer player : pausedPlayerList) {
            if (exoPlayerList.contains(player)) {
                player.play();
            }
        }
        pausedPlayerList.clear();
        // After any earlier pause, every item is rebound, which re-prepares video players through
        // setData. Video mode also restarts the orientation helper stopped in onPause.
        if (isOnPause) {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
                if (!isCurrentViewImage) {
                    ScreenOrientationUtil.getInstance().start(this);
                }
            }
        }
    }

    /**
     * Stops the orientation helper and pauses each player set to play, remembering it for
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
        ScreenOrientationUtil.getInstance().stop();
        for (ExoPlayer player : exoPlayerList) {
            if (player != null && player.getPlayWhenReady()) {
                player.pause();
                pausedPlayerList.add(player);
            }
        }
    }

    /**
     * Releases the players still listed; recycled holders have already released and removed their
     * own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ExoPlayer exoPlayer : exoPlayerList) {
            if (exoPlayer != null) {
                exoPlayer.release();
            }
        }
        exoPlayerList.clear();
    }

    /**
     * Loads each page's image path into its ImageView with Glide. The item count follows
     * mediaDataList, so every change to that list must be paired with a notify call.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item takes the MATCH_PARENT params from the layout
            // manager's generateDefaultLayoutParams.
            View view = View.inflate(ViewMediaFileActivity.this, R.layout.media_view_img_item, null);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            ImageInfo imageInfo = mediaDataList.get(position);
            Glide.with(ViewMediaFileActivity.this)
                    .load(imageInfo.getImgPath())
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return mediaDataList.size();
        }

    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_view);
        }
    }

    /**
     * Ties player state to holder events. Attaching prepares without playing, detaching stops, and
     * recycling releases the player and drops it from exoPlayerList. Binding shows the play
     * overlay and loads the item's mp4.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(ViewMediaFileActivity.this, R.layout.media_view_mp4_item, null);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            ImageInfo imageInfo = mediaDataList.get(position);
            // The overlay is shown on each bind; the player listener hides it once playback
            // starts.
            holder.toPlayView.setVisibility(View.VISIBLE);
            holder.setData(imageInfo);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            holder.onViewAttachedToWindow();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            holder.onViewDetachedFromWindow();
        }

        @Override
        public void onViewRecycled(@NonNull VideoViewHolder holder) {
            super.onViewRecycled(holder);
            holder.release();
        }

        @Override
        public int getItemCount() {
            return mediaDataList.size();
        }
    }

    /**
     * Holds one SimpleExoPlayer that renders into the item's TextureView and is driven by a
     * PlayerControlView. The player is built in the constructor, rebuilt by setData after release,
     * and listed in exoPlayerList while alive.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        private View toPlayView;
        private TextureView playerView;
        private PlayerControlView playerControlView;
        private SimpleExoPlayer exoPlayer;

        public VideoViewHolder(View itemView) {
            super(itemView);
            toPlayView = itemView.findViewById(R.id.to_play);
            playerView = itemView.findViewById(R.id.play_view);
            playerControlView = itemView.findViewById(R.id.play_ctrl_view);

            // The overlay reads its player from the view tag that setData sets, so a tap plays the
            // holder's current player.
            toPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof SimpleExoPlayer) {
                        ((SimpleExoPlayer) v.getTag()).play();
                    }
                }
            });

            initExoPlayer();
        }

        /**
         * Forces playWhenReady off before preparing, so a page scrolled into view stays paused
         * until the overlay is tapped.
         */
        public void onViewAttachedToWindow() {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.prepare();
            }
        }

        /**
         * Stops playback when the page leaves the window; the player object stays with the holder
         * for reuse.
         */
        public void onViewDetachedFromWindow() {
            if (exoPlayer != null) {
                exoPlayer.stop();
            }
        }

        /**
         * Does nothing if a player exists. Otherwise it builds one that loops its single item and
         * starts paused. The control view is bound to it with a hide timeout of Integer.MAX_VALUE,
         * and the overlay is toggled with the playing state. The new player is registered in
         * exoPlayerList.
         */
        private void initExoPlayer() {
            if (this.exoPlayer != null) {
                return;
            }
            this.exoPlayer = new SimpleExoPlayer.Builder(ViewMediaFileActivity.this).build();
            exoPlayerList.add(this.exoPlayer);
            this.exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            this.exoPlayer.setPlayWhenReady(false);
            playerControlView.setPlayer(exoPlayer);
            playerControlView.setShowTimeoutMs(Integer.MAX_VALUE);
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    toPlayView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                }
            });
        }

        /**
         * Ensures a player exists, since release may have cleared it. It then points the player at
         * this holder's TextureView, replaces its media with the item's mp4 and prepares it. URIs
         * follow the same FileProvider rule as sharing.
         */
        public void setData(ImageInfo imageInfo) {

            initExoPlayer();

            toPlayView.setTag(exoPlayer);
            //添加数据
            exoPlayer.clearVideoSurface();
            exoPlayer.setVideoTextureView(playerView);
            exoPlayer.clearMediaItems();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(ViewMediaFileActivity.this, getPackageName() + ".fileProvider", new File(imageInfo.getMp4Path()));
            } else {
                uri = Uri.fromFile(new File(imageInfo.getMp4Path()));
            }
            MediaItem mediaItem = MediaItem.fromUri(uri);
            // The true flag resets the playback position, so a reused holder starts the new video
            // from the beginning.
            exoPlayer.setMediaItem(mediaItem, true);
            exoPlayer.prepare();

        }

        /**
         * Stops, releases and unregisters the player, then nulls the field so the next setData
         * builds a new one. A second call does nothing beyond nulling again.
         */
        public void release() {
            if (exoPlayer != null) {
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayerList.remove(exoPlayer);
            }
            exoPlayer = null;
        }

    }


}
