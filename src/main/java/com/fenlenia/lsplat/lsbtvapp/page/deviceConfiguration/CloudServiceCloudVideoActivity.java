/*
 * Lists the cloud-stored videos of one device and lets the user page through them by scrolling,
 * choose a start time, play a video, or save it with the system DownloadManager. The device is
 * found by matching the mark from the launch intent against the device lists that
 * DeviceListViewModel publishes. Once it is found, CloudServiceViewModel is asked for the first
 * page, and each page arrives through its cloud-video LiveData, which merges, sorts and diffs it
 * into the RecyclerView. Videos whose source() is 1 are handled as IotCloudVideo and need their
 * URL fetched first, so clicks record choosePosition and actionType and the URL observers finish
 * the play or download. The fields currentPage, isSearch and isLoadMoreRunning are shared by the
 * scroll listener, the date picker and the result observer to decide whether a result replaces or
 * extends the list.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.CloudVideoViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.PlaybackDateTimePickerDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewVideoActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.ICloudVideo;
import com.fenlenia.lsplat.work.data.model.IotCloudVideo;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The launch intent should carry the device mark under DEVICE_MARK_KEY; otherwise deviceMark stays
 * the empty string used for matching.
 */
public class CloudServiceCloudVideoActivity extends HsBaseActivity {

    /**
     * Intent extra key shared by start() and onCreate for the device mark.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * TO_DOWNLOAD and TO_PLAY are only compared with actionType to decide what happens when an IoT
     * video URL arrives; they only need to differ from each other.
     */
    private static final int TO_DOWNLOAD = 650;
    private static final int TO_PLAY = 737;

    private String deviceMark = "";

    private RecyclerView cloudVideoRecyclerView;
    private View noMessage;
    /**
     * Rows currently shown, kept sorted newest first by updateList; the adapter reads this list
     * directly.
     */
    private final List<ICloudVideo> cloudVideoList = new ArrayList<>();
    /**
     * Copy of cloudVideoList taken before each result is merged, so DiffUtil can compare the old
     * rows with the new ones.
     */
    private final List<ICloudVideo> cloudVideoBakList = new ArrayList<>();
    /**
     * True when no page request is in flight. The scroll listener sets it false before asking for
     * the next page and the result observer sets it back to true, which stops one scroll to the
     * bottom from firing several requests.
     */
    private boolean isLoadMoreRunning = true;

    /**
     * Page counter: 0 means the next result replaces the list, and larger values mean it is
     * appended.
     */
    private int currentPage = 0;
    private DeviceItem deviceItem;
    /**
     * Time anchor passed with every cloud-video request; it starts as the launch time and is
     * replaced by the date picker value.
     */
    private long startTime = 0L;
    /**
     * Set by the date picker so the next result clears the list even if paging had advanced;
     * cleared again when that result arrives.
     */
    private boolean isSearch = false;
    /**
     * Adapter position of the last clicked row. The URL observers read it to find which video a
     * late URL belongs to, so it must be set before the request is issued.
     */
    private int choosePosition = 0;
    /**
     * Holds TO_PLAY or TO_DOWNLOAD for the pending IoT URL request; it is 0 until the first such
     * request.
     */
    private int actionType = 0;

    private PlaybackDateTimePickerDialogFragment playbackDateTimePickerDialogFragment;

    private DeviceListViewModel deviceListViewModel;

    private CloudVideoViewModel cloudVideoViewModel;

    private CloudServiceViewModel cloudServiceViewModel;

    private DownloadManager downloadManager;

    /**
     * Launches the screen for the device whose tag mark equals deviceMark.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, CloudServiceCloudVideoActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_cloud_video);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.cloud_picture);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setLeftBackClickListener(v -> finish());
        getCustomTitleView().setRightPlayDevice(ContextCompat.getDrawable(this, R.mipmap.cloud_vedio_calendar));
        getCustomTitleView().getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar button does nothing until the device has been resolved, because
                // every query needs deviceItem.
                if (deviceItem == null) {
                    return;
                }

                // The picker and its listener are built once and reused, so later openings keep
                // the same callback.
                if (playbackDateTimePickerDialogFragment == null) {
                    playbackDateTimePickerDialogFragment = new PlaybackDateTimePickerDialogFragment();
                    playbackDateTimePickerDialogFragment.setListener(new PlaybackDateTimePickerDialogFragment.DateTimePickerListener() {
                        @Override
                        public void onValue(long dateTime) {
                            // A chosen time restarts paging from "0"; isSearch makes the result
                            // observer clear the old rows before adding the new ones.
                            startTime = dateTime;
                            currentPage = 0;
                            isSearch = true;
                            showLoading();

                            cloudServiceViewModel.getDeviceCloudVideo(deviceItem, startTime, "0", isSearch);
                        }
                    });
                }

                // Opens preselected on the current anchor time, which is the launch time until a
                // date has been chosen.
                playbackDateTimePickerDialogFragment.setDate(startTime);
                playbackDateTimePickerDialogFragment.show(getSupportFragmentManager(), "choose_date_time");
            }
        });
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }

        startTime = System.currentTimeMillis();

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        initView();

        // deviceMark is read before initViewModel registers the device-list observers, because
        // those observers compare each device against it.
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }

        initViewModel();
    }

    /**
     * Creates the three ViewModels and wires their LiveData: the device-list observers resolve
     * deviceItem and start the first query, the URL observers finish clicks on IoT videos, and the
     * cloud-video observer merges pages into the list.
     */
    private void initViewModel() {
        cloudVideoViewModel = ViewModelProviders.of(this).get(CloudVideoViewModel.class);
        cloudServiceViewModel = ViewModelProviders.of(this).get(CloudServiceViewModel.class);

        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);

        // Final step of an IoT download that had no cached play URL: the download URL arrives here
        // and the file is queued for the row at choosePosition. The title is the device name when
        // the device is known, otherwise the video's file name.
        cloudVideoViewModel.getIotCloudVideoDownloadUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String downloadUrl) {
                dismissLoading();
                if (!TextUtils.isEmpty(downloadUrl)) {
                    ICloudVideo cloudVideo = cloudVideoList.get(choosePosition);
                    if (cloudVideo instanceof IotCloudVideo) {
                        IotCloudVideo iotCloudVideo = (IotCloudVideo) cloudVideo;
                        if (deviceItem != null) {
                            toDownload(downloadUrl, FileManager.getDownloadDir(), deviceItem.deviceName(), iotCloudVideo.createTime());
                        } else {
                            toDownload(downloadUrl, FileManager.getDownloadDir(), iotCloudVideo.fileName, iotCloudVideo.createTime());
                        }
                    }
                }
            }
        });

        // Resolves deviceItem once, and later emissions are ignored after a match. Top-level
        // devices are checked first, then each one's children, and resId lets a match in the inner
        // loop stop the outer loop too. Example: if the mark belongs to the second channel of the
        // first device, that device fails, its child loop finds the channel, and the outer loop
        // breaks.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                if (deviceItemList == null || deviceItem != null) {
                    return;
                }

                boolean resId = false;

                for (DeviceItem deviceItemInstance : deviceItemList) {
                    if (TextUtils.equals(deviceMark, deviceItemInstance.deviceTagMark())) {
                        deviceItem = deviceItemInstance;
                        break;
                    }

                    if (deviceItemInstance.getChildList() != null) {
                        for (DeviceItem channelItem : deviceItemInstance.getChildList()) {
                            if (TextUtils.equals(deviceMark, channelItem.deviceTagMark())) {
                                resId = true;
                                deviceItem = channelItem;
                                break;
                            }
                        }
                    }

                    if (resId) {
                        break;
                    }
                }

                // A match triggers the first page request with cursor "0". isSearch is still false
                // at this point, because the date picker stays inactive until deviceItem is set.
                if (deviceItem != null) {
                    showLoading();
                    currentPage = 0;
                    cloudServiceViewModel.getDeviceCloudVideo(deviceItem, startTime, "0", isSearch);
                }
            }
        });

        // Same lookup as for the other device list; whichever list first contains the mark sets
        // deviceItem, and the other observer then returns early.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                if (deviceItemList == null || deviceItem != null) {
                    return;
                }

                boolean resId = false;

                for (DeviceItem deviceItemInstance : deviceItemList) {
                    if (TextUtils.equals(deviceMark, deviceItemInstance.deviceTagMark())) {
                        deviceItem = deviceItemInstance;
                        break;
                    }

                    if (deviceItemInstance.getChildList() != null) {
                        for (DeviceItem channelItem : deviceItemInstance.getChildList()) {
                            if (TextUtils.equals(deviceMark, channelItem.deviceTagMark())) {
                                resId = true;
                                deviceItem = channelItem;
                                break;
                            }
                        }
                    }

                    if (resId) {
                        break;
                    }
                }

                if (deviceItem != null) {
                    showLoading();
                    currentPage = 0;
                    cloudServiceViewModel.getDeviceCloudVideo(deviceItem, startTime, "0", isSearch);
                }
            }
        });

        // Receives the URL requested after a click on an IoT video. The URL is cached in playUrl
        // so later clicks on that row skip the request. For TO_PLAY the player opens; otherwise a
        // separate download URL is requested and handled by the download-URL observer above.
        cloudServiceViewModel.getGetIotVideoUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String videoUrl) {
                dismissLoading();
                if (!TextUtils.isEmpty(videoUrl)) {
                    ICloudVideo cloudVideo = cloudVideoList.get(choosePosition);
                    if (cloudVideo instanceof IotCloudVideo) {
                        IotCloudVideo iotCloudVideo = (IotCloudVideo) cloudVideo;
                        iotCloudVideo.playUrl = videoUrl;
                        if (actionType == TO_PLAY) {
                            ViewVideoActivity.start(CloudServiceCloudVideoActivity.this, iotCloudVideo.playUrl, deviceItem.deviceName(), deviceItem.getSerialNumber(), deviceItem.queryDeviceAttr(1), deviceItem.getActionId(), iotCloudVideo.fileName);
                        } else {
                            showLoading();
                            cloudVideoViewModel.getIotCloudVideoDownloadUrl(iotCloudVideo.iotId, iotCloudVideo.fileName);
                        }
                    }
                }
            }
        });

        // Merges one page of results. Example: on the first load currentPage is 0, so the list is
        // cleared and replaced, and an empty page shows the empty view. On a later page, say
        // currentPage 2, rows are appended, and an empty page returns early without touching the
        // list.
        cloudServiceViewModel.getCloudVideoLiveData().observe(this, new Observer<List<? extends ICloudVideo>>() {
            @Override
            public void onChanged(List<? extends ICloudVideo> cloudVideoList) {
                dismissLoading();
                if (cloudVideoList != null) {
                    // The snapshot is taken before clearing so DiffUtil sees the rows as they were
                    // on screen.
                    CloudServiceCloudVideoActivity.this.cloudVideoBakList.clear();
                    CloudServiceCloudVideoActivity.this.cloudVideoBakList.addAll(CloudServiceCloudVideoActivity.this.cloudVideoList);
                    if (currentPage == 0 || isSearch) {
                        CloudServiceCloudVideoActivity.this.cloudVideoList.clear();
                    }

                    if (isSearch) {
                        isSearch = false;
                    }

                    // Returns early on an empty page after the first, or while a load is marked in
                    // flight; the flag is reset here because the return skips the reset at the
                    // end.
                    if (!isLoadMoreRunning || currentPage != 0) {
                        if (cloudVideoList.size() == 0) {
                            isLoadMoreRunning = true;
                            return;
                        }
                    }

                    CloudServiceCloudVideoActivity.this.cloudVideoList.addAll(cloudVideoList);
                    updateList();
                } else if (isSearch) {
                    isSearch = false;
                }

                // Re-enables the scroll listener after every outcome, including a null result.
                isLoadMoreRunning = true;
            }
        });
    }

    /**
     * Binds the list and its empty view and installs the paging trigger on the page's
     * NestedScrollView, because scrolling is done by that outer view rather than by the
     * RecyclerView.
     */
    private void initView() {
        cloudVideoRecyclerView = findViewById(R.id.cloud_video_recyclerView);
        noMessage = findViewById(R.id.empty_icon);

        // Rows are inflated without a parent, so they take these default params: full width, with
        // height taken from the content.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        cloudVideoRecyclerView.setLayoutManager(linearLayoutManager);
        cloudVideoRecyclerView.setAdapter(new Adapter());

        getNestedScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            // Scratch values for the end-of-list check, overwritten on each qualifying scroll.
            private int visibleItemCount;
            private int totalItemCount;
            private int pastVisiblesItems;

            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                try {
                    if (v.getChildAt(v.getChildCount() - 1) != null) {
                        // 判断是scrollview是否已经滚动到底部
                        if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                                scrollY > oldScrollY) {

                            // The next page is requested only when the RecyclerView's last item is
                            // also reached and no request is in flight. Example: 5 laid-out
                            // children starting at position 15 of 20 items give 5 + 15 >= 20.
                            visibleItemCount = cloudVideoRecyclerView.getLayoutManager().getChildCount();
                            totalItemCount = cloudVideoRecyclerView.getLayoutManager().getItemCount();
                            pastVisiblesItems = ((LinearLayoutManager) cloudVideoRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                            if (isLoadMoreRunning) {
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    // 加载更多的逻辑
                                    KLog.d("debug recyclerView onScrolled to query");
                                    // With an empty list there is no last item to take a cursor
                                    // from, so nothing is requested.
                                    if (cloudVideoList.size() > 0) {
                                        isLoadMoreRunning = false;
                                        currentPage = currentPage + 1;
                                        showLoading();
                                        // The cursor depends on the last row's source: source 1
                                        // pages by the page counter, and other sources continue
                                        // from the last item's actionId. The list is sorted newest
                                        // first, so the last row is the oldest one shown.
                                        if (cloudVideoList.get(cloudVideoList.size() - 1).source() == 1) {
                                            cloudServiceViewModel.getDeviceCloudVideo(deviceItem, startTime, String.valueOf(currentPage), isSearch);
                                        } else {
                                            cloudServiceViewModel.getDeviceCloudVideo(deviceItem, startTime, cloudVideoList.get(cloudVideoList.size() - 1).actionId(), isSearch);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sorts the rows newest first and animates the RecyclerView from the snapshot in
     * cloudVideoBakList to the new list. Example: for create times 200 and 100, Long.compare gives
     * 1, times -1 gives -1, so the video at 200 comes first.
     */
    private void updateList() {
        Collections.sort(cloudVideoList, new Comparator<ICloudVideo>() {
            @Override
            public int compare(ICloudVideo o1, ICloudVideo o2) {
                return Long.compare(o1.createTime(), o2.createTime()) * -1;
            }
        });

        // Rows count as the same item by equals(). Because areContentsTheSame always returns true,
        // a row that stays in place is not rebound by this diff.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return cloudVideoBakList.size();
            }

            @Override
            public int getNewListSize() {
                return cloudVideoList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return cloudVideoBakList.get(oldItemPosition).equals(cloudVideoList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return true;
            }

        }).dispatchUpdatesTo(cloudVideoRecyclerView.getAdapter());

        // The empty view and the list are swapped so only one of them is visible.
        if (cloudVideoList.size() > 0) {
            animationDismissView(noMessage);
            animationShowView(cloudVideoRecyclerView);
        } else {
            animationDismissView(cloudVideoRecyclerView);
            animationShowView(noMessage);
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(CloudServiceCloudVideoActivity.this, R.layout.item_cloud_service_cloud_video, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows exist only after a fetch, and fetches here are issued only once deviceItem is
            // set, so deviceItem is read below without a null check.
            ICloudVideo cloudVideo = cloudVideoList.get(position);
            // The click listeners are attached once per holder, so they read the holder's current
            // adapter position when clicked.
            holder.itemView.setTag(position);

            // The tags only mark the views as bound: the click handlers check for an Integer tag
            // and then use getAdapterPosition, not the tag value.
            holder.downloadView.setTag(position);

            // videoUrl(1) serves as the thumbnail, while videoUrl(0) is the playback source in the
            // click handlers; icon_photo is shown if the image fails to load.
            Glide.with(CloudServiceCloudVideoActivity.this).load(cloudVideo.videoUrl(1)).error(R.mipmap.icon_photo).into(holder.videoImageView);

            holder.deviceNameTextView.setText(deviceItem.deviceName());
            // Formatted with the default locale and time zone.
            holder.videoTimeTextView.setText(DateFormat.getDateTimeInstance().format(new Date(cloudVideo.createTime())));
        }

        @Override
        public int getItemCount() {
            return cloudVideoList.size();
        }
    }

    /**
     * Holds one row's views and installs its two click listeners once, when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView videoImageView;

        private AppCompatTextView videoTypeTextView;

        private AppCompatTextView deviceNameTextView;

        private AppCompatTextView videoTimeTextView;

        private View downloadView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            videoImageView = itemView.findViewById(R.id.video_img);
            videoTypeTextView = itemView.findViewById(R.id.video_type);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            videoTimeTextView = itemView.findViewById(R.id.time);
            downloadView = itemView.findViewById(R.id.download);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    // Clicks arriving while getAdapterPosition returns NO_POSITION, as when the
                    // row is being removed or not yet laid out, are ignored.
                    if (obj instanceof Integer && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int position = getAdapterPosition();
                        // Stored before any request so the URL observer can find this row later.
                        choosePosition = position;
                        ICloudVideo cloudVideo = cloudVideoList.get(position);
                        // Source 1 is treated as an IoT video. Without a cached playUrl, the URL
                        // is requested and the player is opened by the URL observer; other sources
                        // play videoUrl(0) at once.
                        if (cloudVideo.source() == 1) {
                            IotCloudVideo iotCloudVideo = (IotCloudVideo) cloudVideo;
                            if (TextUtils.isEmpty(iotCloudVideo.playUrl)) {
                                showLoading();
                                actionType = TO_PLAY;
                                cloudServiceViewModel.requestIotVideoUrl(deviceItem.getActionId(), iotCloudVideo.fileName);
                            } else {
                                ViewVideoActivity.start(CloudServiceCloudVideoActivity.this, iotCloudVideo.playUrl, deviceItem.deviceName(), deviceItem.getSerialNumber(), deviceItem.queryDeviceAttr(1), deviceItem.getActionId(), iotCloudVideo.fileName);
                            }
                        } else {
                            ViewVideoActivity.start(CloudServiceCloudVideoActivity.this, cloudVideo.videoUrl(0), deviceItem.deviceName(), deviceItem.getSerialNumber(), deviceItem.queryDeviceAttr(1));
                        }
                    }
                }
            });

            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KLog.d("debug downloadView click to download");
                    Object obj = v.getTag();
                    if (obj instanceof Integer && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int position = getAdapterPosition();
                        choosePosition = position;
                        ICloudVideo cloudVideo = cloudVideoList.get(position);
                        // Same routing as a play click, but with TO_DOWNLOAD, so the URL observer
                        // fetches a download URL instead of opening the player; a cached playUrl
                        // is downloaded directly.
                        if (cloudVideo.source() == 1) {
                            IotCloudVideo iotCloudVideo = (IotCloudVideo) cloudVideo;
                            if (TextUtils.isEmpty(iotCloudVideo.playUrl)) {
                                showLoading();
                                actionType = TO_DOWNLOAD;
                                cloudServiceViewModel.requestIotVideoUrl(deviceItem.getActionId(), iotCloudVideo.fileName);
                            } else {
                                if (deviceItem != null) {
                                    toDownload(iotCloudVideo.playUrl, FileManager.getDownloadDir(), deviceItem.deviceName(), iotCloudVideo.createTime());
                                } else {
                                    toDownload(iotCloudVideo.playUrl, FileManager.getDownloadDir(), iotCloudVideo.fileName, iotCloudVideo.createTime());
                                }
                            }
                        } else {
                            toDownload(cloudVideo.videoUrl(0), FileManager.getDownloadDir(), deviceItem.deviceName(), cloudVideo.createTime());
                        }
                    }
                }
            });
        }
    }

    /**
     * Queues the file and stores a JSON record about it through AppCoreIml.putData, keyed by the
     * DownloadManager id as text, so the record can be matched to that download. The file is named
     * after the current time in milliseconds plus .mp4; for example, a time of 1234 gives
     * 1234.mp4.
     */
    private void toDownload(String downloadUrl, String downloadFilePath, String title, long timeMillis) {
        long now = System.currentTimeMillis();
        File file = new File(downloadFilePath, now + ".mp4");
        long downloadId = startDownload(downloadUrl, Uri.fromFile(file), title);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", downloadFilePath);
            jsonObject.put("fname", file.getName());
            jsonObject.put("name", title);
            jsonObject.put("type", 2);
            jsonObject.put("playMode", String.valueOf(512));
            // Device fields are added only when the device is known.
            if (deviceItem != null) {
                jsonObject.put("device_id", deviceItem.getSerialNumber());
                jsonObject.put("device_channel", deviceItem.queryDeviceAttr(1));
            }
            jsonObject.put("time", String.valueOf(now));
            // If building the JSON throws, the download is already queued but no record is stored.
            AppCoreIml.putData(String.valueOf(downloadId), jsonObject.toString());
        } catch (Exception e) {
        }
    }

    private long startDownload(String downloadUrl, Uri uri, String title) {
        KLog.d("debug downloadView to download url = %s", downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //设置允许下载的网络类型，如下代表移动网络或者wifi下都可下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //下载中通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //标题
        request.setTitle(title);
        //是否允许漫游
        request.setAllowedOverRoaming(false);

        //设置下载路径
        request.setDestinationUri(uri);

        return downloadManager.enqueue(request);
    }
}
