/*
 * Shows a list of images or videos as full-screen pages that swipe sideways, opened from another
 * activity with a shared-element transition. A static starter puts the tapped item's url under one
 * of two extras. onCreate uses that extra to choose image or video mode, takes the whole list from
 * AppCoreIml under VIEW_DATA, finds the index of that url and scrolls straight to it. A scroll
 * listener keeps the page index, the "n/total" counter and the title in step, and the download and
 * share buttons act on that index. In video mode each view holder owns an ExoPlayer kept in a
 * shared list, which the activity's pause, resume and destroy callbacks walk through.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.common.apptools.SizeUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The caller must store a List<MediaItem> with AppCoreIml under VIEW_DATA before starting this
 * activity; when that value is missing or not a List, onCreate finishes the activity at once.
 */
public class ViewMediaSourceActivity extends HsBaseActivity {
    /**
     * Intent extra keys. Whichever one is present decides image or video mode, and its value is
     * compared with MediaItem.url() to find the first page to show.
     */
    private static final String VIEW_IMAGE = "img_position";
    private static final String VIEW_VIDEO = "video_position";
    /**
     * Key under which callers store the media list in AppCoreIml; it is read once, in onCreate.
     */
    public static final String VIEW_DATA = "media_data";
    /**
     * Transition name given to the caller's view so the material container transform can morph it
     * into this screen.
     */
    private static final String MOTION_NAME = "media_motion_view";

    private static final int MAX_PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private TextView pageSizeTextView;
    private ImageView downloadImageView;
    private ImageView shareImageView;
    private ImageView fullScreenImageView;

    private View portraitView;
    private View landscapeView;

    /**
     * Working copy filled by setData; both adapters index it by adapter position, so positions and
     * list indexes match.
     */
    private final List<MediaItem> mediaDataList = new ArrayList<>();

    /**
     * Set once in onCreate. It chooses the adapter, the downloaded file suffix, the stored record
     * type and the MIME type used for sharing.
     */
    private boolean isCurrentViewImage = true;

    /**
     * totalSize is the size of the list handed in and is the denominator of the counter.
     * currentViewPosition is the index the download and share buttons act on. currentPage is the
     * scroll listener's page index. onScrolled sets currentPage and currentViewPosition to the
     * same value.
     */
    private int totalSize = 0;
    private int currentViewPosition = 0;
    private int currentPage = 0;

    /**
     * exoPlayerList holds every player a holder has built and not yet released. pausedPlayerList
     * holds only the players onPause paused, so onResume restarts just those.
     */
    private final List<ExoPlayer> exoPlayerList = new ArrayList<>();
    private final List<ExoPlayer> pausedPlayerList = new ArrayList<>();

    /**
     * Cleared by the scroll listener when a rightward scroll reaches the last item in the adapter
     * while it holds fewer than totalSize items.
     */
    private boolean isLoadMoreRunning = true;

    private boolean isFirstEnter = true;
    private boolean isShouldLoadData = false;

    /**
     * False while in landscape, which makes the layout manager refuse horizontal scrolling so the
     * full-screen video cannot be swiped away.
     */
    private boolean isPortrait = true;

    /**
     * Only ever set to true, in onPause, so every onResume after the first pause rebinds all
     * pages.
     */
    private boolean isOnPause = false;

    /**
     * The position argument is compared with MediaItem.url() in onCreate, so it must be the url of
     * the tapped item. From Lollipop on, the exit callback is set on the caller so the container
     * transform can map the shared view back to it when this screen closes.
     */
    public static void startViewImage(Activity activity, String position, View imageView) {
        Intent intent = new Intent(activity, ViewMediaSourceActivity.class);
        intent.putExtra(VIEW_IMAGE, position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, MOTION_NAME).toBundle();
            ActivityCompat.startActivity(activity, intent, bundle);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same as startViewImage but stores the url under the video key, which also turns on the
     * full-screen button and orientation tracking in onCreate.
     */
    public static void startViewVideo(Activity activity, String position, View imageView) {
        Intent intent = new Intent(activity, ViewMediaSourceActivity.class);
        intent.putExtra(VIEW_VIDEO, position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, MOTION_NAME).toBundle();
            ActivityCompat.startActivity(activity, intent, bundle);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));

        super.onCreate(savedInstanceState);

        setSupportSpringScroll(false);
        setContentView(R.layout.activity_view_media_file);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Enter and exit both use a 500 ms container transform, paired with the callback the
            // starter set on the calling activity.
            getWindow().setSharedElementEnterTransition(new MaterialContainerTransform().setDuration(500));
            getWindow().setSharedElementExitTransition(new MaterialContainerTransform().setDuration(500));
        }

        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));

        recyclerView = findViewById(R.id.media_view);
        pageSizeTextView = findViewById(R.id.page_size);
        // The view with id delete_item is used as the download button here; only its icon is
        // swapped.
        downloadImageView = findViewById(R.id.delete_item);
        downloadImageView.setImageResource(R.mipmap.video_download);
        shareImageView = findViewById(R.id.share_item);
        fullScreenImageView = findViewById(R.id.full_screen);

        landscapeView = findViewById(R.id.landscape_menu);
        portraitView = findViewById(R.id.portrait_menu);
        // Portrait menu shows first; onConfigurationChanged swaps the two menus when the
        // orientation changes.
        landscapeView.setVisibility(View.GONE);

        downloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showLoading is paired with the dismissLoading at the end of the Runnable, which
                // is reached on every path because exceptions inside are caught.
                showLoading();

                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // First tries to save the bitmap already drawn in the current page's
                        // img_view. Any exception is swallowed and leaves isToDownloadFinish
                        // false, so the url download below runs instead. This includes a failed
                        // cast when the drawable is not a BitmapDrawable, or a null lookup on a
                        // page without img_view.
                        View view = recyclerView.getLayoutManager().findViewByPosition(currentViewPosition);
                        boolean isToDownloadFinish = false;
                        if (view != null) {
                            try {
                                ImageView imageView = view.findViewById(R.id.img_view);
                                BitmapDrawable bDrawable = (BitmapDrawable) imageView.getDrawable();
                                if (bDrawable != null) {
                                    Bitmap bitmap = bDrawable.getBitmap();
                                    if (bitmap != null) {
                                        // The file is named by the current millis, giving
                                        // <millis>.jpeg, and written as a JPEG at quality 100.
                                        long tmp = System.currentTimeMillis();
                                        String dir = FileManager.getDownloadDir();
                                        File file = new File(dir, tmp + ".jpeg");
                                        FileOutputStream fos = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        fos.close();

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("path", dir);
                                        jsonObject.put("fname", file.getName());
                                        jsonObject.put("name", getCustomTitleView().getTitleContentTextView().getText().toString());
                                        jsonObject.put("type", 1);
                                        jsonObject.put("playMode", String.valueOf(512));
                                        jsonObject.put("device_id", "");
                                        jsonObject.put("device_channel", "0");
                                        jsonObject.put("time", String.valueOf(tmp));

                                        // Only this path inserts the record into the database
                                        // straight away; the url path instead stores it in
                                        // AppCoreIml under the download id.
                                        DBAction.getInstance().insertDeviceMedia(jsonObject.toString());
                                        showMessage(R.string.finish);
                                        isToDownloadFinish = true;
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }

                        // Fall back to downloading from the source url when the shown bitmap could not be saved
                        if (!isToDownloadFinish) {
                            // Relies on currentViewPosition being a valid index into
                            // mediaDataList.
                            toDownload(mediaDataList.get(currentViewPosition).url(), FileManager.getDownloadDir(),
                                    getCustomTitleView().getTitleContentTextView().getText().toString());
                        }

                        dismissLoading();
                    }
                }, 1);
            }
        });


        // The image extra is checked first, so it wins when both are present. When neither is
        // present, image mode is kept.
        Intent intent = getIntent();
        String url = "";
        if (intent.hasExtra(VIEW_IMAGE)) {
            isCurrentViewImage = true;
            url = intent.getStringExtra(VIEW_IMAGE);
        } else if (intent.hasExtra(VIEW_VIDEO)) {
            isCurrentViewImage = false;
            url = intent.getStringExtra(VIEW_VIDEO);
            // Only video mode shows the full-screen button, hooks the landscape back controls and
            // starts ScreenOrientationUtil; onPause stops that utility and onResume restarts it
            // for video only.
            fullScreenImageView.setVisibility(View.VISIBLE);

            // Both landscape controls request portrait; onConfigurationChanged then restores the
            // portrait menus and the bars.
            findViewById(R.id.view_media_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });

            findViewById(R.id.view_media_small).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });

            ScreenOrientationUtil.getInstance().start(this);
        }

        // Item views are inflated with no parent, so they get these default params. Because every
        // item fills the RecyclerView, PagerSnapHelper settles a swipe on exactly one full page.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @NonNull
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }

            @Override
            public boolean canScrollHorizontally() {
                // Blocks swiping while in landscape.
                if (!isPortrait) {
                    return false;
                }
                return super.canScrollHorizontally();
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        // Chosen once; the mode does not change for the life of the activity.
        RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;
        if (isCurrentViewImage) {
            adapter = new ImageAdapter();
        } else {
            adapter = new VideoAdapter();
        }
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // dx is the last scroll delta, sumX is the horizontal distance scrolled since the last
            // page change, and lastPage is the last visible index taken when a gesture's first
            // state change arrives.
            private int dx = -1;
            private boolean mScrolled = false;
            private int lastPage = -1;
            private int sumX = 0;
            private boolean scrollStateChanged = false;

            int visibleItemCount;
            int totalItemCount;
            int pastVisiblesItems;

            private StringBuilder stringBuilder = new StringBuilder();

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                scrollStateChanged = true;
                KLog.d("debug page currentPage newState = " + newState);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int currentPosition = getPosition();

                // -1 marks "not recorded", so lastPage is captured only at the first state change
                // after a reset.
                if (lastPage == -1) {
                    lastPage = lastVisibleItemPosition;
                }

                // When a gesture settles after real horizontal movement on a new page, lastPage
                // and sumX are reset so the next swipe measures from zero. When the page did not
                // change, sumX is kept.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mScrolled) {
                        scrollStateChanged = false;
                        mScrolled = false;

                        if (lastPage != currentPosition) {
                            lastPage = -1;
                            sumX = 0;
                        } else {
                            return;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0) {
                    this.mScrolled = true;
                }

                this.dx = dx;
                sumX += dx;

                int tt = currentPage;
                // Updated on every scroll callback so the buttons always act on the page being
                // shown. The counter is 1-based, so index 2 of 10 items reads "3/10".
                currentPage = getPosition();
                currentViewPosition = currentPage;

                KLog.d("debug page currentPage = " + currentPage);
                stringBuilder.setLength(0);
                stringBuilder.append(currentPage + 1).append("/").append(totalSize);
                pageSizeTextView.setText(stringBuilder.toString());

                // Guards against -1, which the layout manager returns when no child is laid out.
                if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                    MediaItem mediaItem = mediaDataList.get(currentPage);
                    if (mediaItem != null) {
                        getCustomTitleView().setTitleContent(mediaItem.name());
                    }
                }

                // Checked only while moving right: the flag clears once the first visible index
                // plus the child count reaches the item count, provided the count is below
                // totalSize.
                if (dx > 0) {
                    visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (isLoadMoreRunning) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount < totalSize) {
                            isLoadMoreRunning = false;
                        }
                    }
                }
            }

            // Picks the page from how far sumX has scrolled as a fraction of the view width. With
            // a width of 1080 moving right, sumX 300 gives 0.28, so the outgoing first visible
            // page is kept. sumX 600 gives 0.56, so the incoming last visible page is used. Moving
            // left always returns the first visible item, which is the page coming in from the
            // left.
            private int getPosition() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int completeFirstItemVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleElement = layoutManager.findLastVisibleItemPosition();
                int completeLastItemVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // Before the first layout the width is 0. Returning the first visible item here
                // keeps the division below from dividing by zero.
                if (recyclerView.getMeasuredWidth() == 0) {
                    return firstVisibleItemPosition;
                }
                int currentPage;
                if (dx >= 0) {
                    double delta = (double) Math.abs(sumX) / recyclerView.getMeasuredWidth();
                    if (delta < 0.5) {
                        currentPage = firstVisibleItemPosition;
                    } else {
                        currentPage = lastVisibleElement;
                    }
                } else {
                    currentPage = firstVisibleItemPosition;
                }
                return currentPage;
            }
        });

        // Shares the shown bitmap the same way the download button saves it. When that fails, it
        // shares the item's url as text.
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isOperateFinish = false;
                        View view = recyclerView.getLayoutManager().findViewByPosition(currentViewPosition);
                        if (view != null) {
                            try {
                                ImageView imageView = view.findViewById(R.id.img_view);
                                BitmapDrawable bDrawable = (BitmapDrawable) imageView.getDrawable();
                                if (bDrawable != null) {
                                    Bitmap bitmap = bDrawable.getBitmap();
                                    if (bitmap != null) {
                                        long tmp = System.currentTimeMillis();
                                        String dir = FileManager.getDownloadDir();
                                        File file = new File(dir, tmp + ".jpeg");
                                        FileOutputStream fos = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        fos.close();

                                        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(ViewMediaSourceActivity.this);
                                        shareIntentBuilder.setChooserTitle(R.string.share);

                                        Uri uri = null;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            uri = FileProvider.getUriForFile(ViewMediaSourceActivity.this,
                                                    getPackageName() + ".fileProvider", file);
                                        } else {
                                            uri = Uri.fromFile(file);
                                        }
                                        shareIntentBuilder.addStream(uri);
                                        // The MIME type follows the mode chosen in onCreate.
                                        if (isCurrentViewImage) {
                                            shareIntentBuilder.setType("image/*");
                                        } else {
                                            shareIntentBuilder.setType("video/*");
                                        }
                                        shareIntentBuilder.startChooser();
                                        isOperateFinish = true;
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }

                        // Share the source url as text when the shown bitmap could not be shared
                        if (!isOperateFinish) {
                            // Uses currentPage, which onScrolled keeps equal to
                            // currentViewPosition; the bounds check skips sharing when it holds no
                            // valid index.
                            if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                                MediaItem mediaItem = mediaDataList.get(currentPage);
                                if (mediaItem != null) {
                                    ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(ViewMediaSourceActivity.this);
                                    shareIntentBuilder.setChooserTitle(R.string.share);
                                    shareIntentBuilder.setText(mediaItem.url());
                                    shareIntentBuilder.setType("text/*");
                                    shareIntentBuilder.startChooser();
                                }
                            }
                        }

                        dismissLoading();
                    }
                }, 1);
            }
        });

        fullScreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forcing landscape leads to onConfigurationChanged, which hides the bars and
                // enlarges the player view.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // Reads the shared list once. The loop keeps the first item whose url equals the extra;
        // with no match the start index stays 0. The cast is unchecked, so an element of another
        // type would only fail later, when url() is called.
        Object object = AppCoreIml.queryData(VIEW_DATA);
        if (object != null && object instanceof List) {
            @SuppressWarnings("unchecked")
            List<MediaItem> mediaItemList = (List<MediaItem>) object;
            totalSize = mediaItemList.size();
            for (int i = 0; i < mediaItemList.size(); i++) {
                if (TextUtils.equals(mediaItemList.get(i).url(), url)) {
                    currentViewPosition = i;
                    break;
                }
            }
            setData(mediaItemList);

        } else {
            finish();
        }

    }

    /**
     * Copies the items, rebuilds the pages, jumps to the start index without animation, then sets
     * the counter and title directly, since no scroll callback may have run yet.
     */
    private void setData(List<MediaItem> mediaItems) {
        mediaDataList.clear();
        mediaDataList.addAll(mediaItems);
        recyclerView.getAdapter().notifyDataSetChanged();

        recyclerView.scrollToPosition(currentViewPosition);
        pageSizeTextView.setText((currentViewPosition + 1) + "/" + totalSize);
        if (currentViewPosition >= 0 && currentViewPosition < mediaDataList.size()) {
            MediaItem mediaItem = mediaDataList.get(currentViewPosition);
            if (mediaItem != null) {
                getCustomTitleView().setTitleContent(mediaItem.name());
            }
        }
    }

    /**
     * Names the target <millis>.jpeg or <millis>.mp4 by mode and queues it with DownloadManager.
     * It then stores the JSON record, type 1 for image and 2 for video, in AppCoreIml under the
     * download id as a string, so the record can be found by that id later.
     */
    private void toDownload(String url, String dir, String name) {
        long tmp = System.currentTimeMillis();

        File file = new File(dir, tmp + (isCurrentViewImage ? ".jpeg" : ".mp4"));
        long downloadId = startDownload(url, Uri.fromFile(file), name);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", dir);
            jsonObject.put("fname", file.getName());
            jsonObject.put("name", name);
            jsonObject.put("type", isCurrentViewImage ? 1 : 2);
            jsonObject.put("playMode", String.valueOf(512));
            jsonObject.put("device_id", "");
            jsonObject.put("device_channel", "0");
            jsonObject.put("time", String.valueOf(tmp));
            AppCoreIml.putData(String.valueOf(downloadId), jsonObject.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Allows Wi-Fi and mobile networks but not roaming, and keeps a notification visible while the
     * download runs. The file lands at the given file uri, and the returned value is the id from
     * DownloadManager.enqueue.
     */
    private long startDownload(String url, Uri uri, String name) {
        long downloadId = 0;
        KLog.d("debug downloadView to download url = %s", url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(name);
        request.setAllowedOverRoaming(false);

        request.setDestinationUri(uri);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        return downloadId;
    }

    /**
     * Each bind starts a Glide load of the item url into the holder's view; Glide replaces any
     * earlier load on the same view, so recycled holders do not show stale images.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(ViewMediaSourceActivity.this, R.layout.media_view_img_item, null);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            MediaItem item = mediaDataList.get(position);
            Glide.with(ViewMediaSourceActivity.this).load(item.url()).into(holder.imageView);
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
     * Forwards RecyclerView lifecycle calls to the holder: attaching re-prepares the player
     * without playing, detaching stops it, and recycling releases it and removes it from
     * exoPlayerList.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(ViewMediaSourceActivity.this, R.layout.media_view_mp4_item, null);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            MediaItem item = mediaDataList.get(position);
            // The play overlay is shown on every bind; the player's listener hides it while
            // playing.
            holder.toPlayView.setVisibility(View.VISIBLE);
            holder.setData(item);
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
     * Owns one SimpleExoPlayer from construction. After release the player is null until setData
     * builds a new one through initExoPlayer.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private View toPlayView;
        private TextureView playerView;
        private SimpleExoPlayer exoPlayer;
        private PlayerControlView playerControlView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            toPlayView = itemView.findViewById(R.id.to_play);
            playerView = (TextureView) itemView.findViewById(R.id.play_view);
            playerControlView = (PlayerControlView) itemView.findViewById(R.id.play_ctrl_view);

            // Reads the player from the tag set in setData, so the button always plays the player
            // currently bound to this holder.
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
         * Re-prepares after the stop issued on detach but keeps playback paused, so the user must
         * press play.
         */
        public void onViewAttachedToWindow() {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.prepare();
            }
        }

        public void onViewDetachedFromWindow() {
            if (exoPlayer != null) {
                exoPlayer.stop();
            }
        }

        /**
         * Does nothing when a player already exists. A new player is added to exoPlayerList so the
         * activity can pause and release it. It loops a single item, and the control view's
         * timeout of Integer.MAX_VALUE ms keeps the controls from hiding in practice.
         */
        private void initExoPlayer() {
            if (exoPlayer != null) {
                return;
            }

            exoPlayer = new SimpleExoPlayer.Builder(ViewMediaSourceActivity.this).build();
            exoPlayerList.add(exoPlayer);
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            exoPlayer.setPlayWhenReady(false);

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
         * Calls initExoPlayer first because release may have cleared the player after recycling.
         * It then moves the player's output to this holder's TextureView and replaces the media;
         * passing true to setMediaItem resets the position to the start.
         */
        public void setData(MediaItem playerData) {
            initExoPlayer();
            toPlayView.setTag(exoPlayer);
            exoPlayer.clearVideoSurface();
            exoPlayer.setVideoTextureView(playerView);
            exoPlayer.clearMediaItems();

            com.google.android.exoplayer2.MediaItem mediaItem =
                    com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(playerData.url()));
            exoPlayer.setMediaItem(mediaItem, true);

            exoPlayer.prepare();
        }

        /**
         * Stops, releases and unregisters the player, then clears the field so the next setData
         * builds a fresh one.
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

    /**
     * Changes only the play_view of the first completely visible page; image pages have no
     * play_view, so only the menus and bars change. Portrait sets the height back to 250 dp.
     * Landscape uses the shorter screen side, so a 1080 x 2340 display gives a height of 1080.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            animationDismissView(landscapeView);
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());

            animationShowView(portraitView);

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            View view = recyclerView.getLayoutManager().findViewByPosition(position);
            view = view != null ? view.findViewById(R.id.play_view) : null;
            if (view != null && view.getLayoutParams() != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.height = SizeUtil.dp2px(250, this);
                view.setLayoutParams(layoutParams);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            hideSystemUI();
            animationDismissView(portraitView);

            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());

            animationShowView(landscapeView);

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            View view = recyclerView.getLayoutManager().findViewByPosition(position);
            view = view != null ? view.findViewById(R.id.play_view) : null;
            if (view != null && view.getLayoutParams() != null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int height = Math.min(metrics.heightPixels, metrics.widthPixels);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Restarts only the players onPause paused that are still in exoPlayerList, so a player
     * released in between is skipped. After any earlier pause it also rebinds every page, and in
     * video mode restarts orientation tracking.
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
     * Stops orientation tracking, pauses every player set to play when ready and records it so
     * onResume restarts the same ones.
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
     * Releases every player still registered; players already released by recycling were removed
     * from the list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (ExoPlayer player : exoPlayerList) {
            if (player != null) {
                player.release();
            }
        }
        exoPlayerList.clear();
    }

    /**
     * Contract for the shared list's elements. url() is both the lookup key matched against the
     * starter's extra and the source for loading and downloading. name() is shown as the title,
     * and Serializable lets items be stored as plain data.
     */
    public interface MediaItem extends Serializable {
        boolean isVideo();

        String url();

        String name();
    }
}
