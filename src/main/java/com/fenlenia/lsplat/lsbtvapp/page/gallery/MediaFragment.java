/*
 * Shows the user's captured media as a three-column grid grouped by day, with a count row on top,
 * a date header per day and a separator row before every day after the first. Loading is a chain
 * of calls: onViewCreated asks GalleryViewModel for the total size, the size observer requests a
 * page of MAX_PAGE_SIZE items, and the list observer copies the result into mediaDataList and
 * calls createDateAndSortImageData. That method rebuilds the mixed row list dataList and pushes
 * the change to MediaAdapter through DiffUtil. Scrolling to the bottom requests the next page. An
 * activity-scoped edit flag switches on choose mode, in which rows are selected by their dataList
 * position for sharing or deleting.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.GalleryViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MediaFragment extends HsBaseFragment {

    /**
     * Values returned by getShowMediaType; each image/video branch below compares against IMAGE
     * only, so any other value takes the video path.
     */
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    /**
     * Row view types, derived in getItemViewType from the class of each dataList element: Integer,
     * Calendar, ImageInfo, or anything else.
     */
    private static final int TITLE_TYPE = 1;
    private static final int DATE_TYPE = 2;
    private static final int DATA_TYPE = 3;
    private static final int LINE_TYPE = 4;

    /**
     * Page size passed to every queryImageList/queryVideoList call, both for the first load and
     * for each scroll-triggered load.
     */
    private static final int MAX_PAGE_SIZE = 20;
    /**
     * Payload sent with notifyItemChanged so that onBindViewHolder only refreshes the selection
     * mark and the position tag, not the whole row.
     */
    private static final String CHOOSE_TAG = "choose_tag";
    /**
     * Latest count from the size LiveData; it is shown in the title row and inserted as element 0
     * of dataList.
     */
    private int totalSize = 0;

    private RecyclerView recyclerView;
    private MediaAdapter adapter;
    private View noContentView;
    /**
     * Number of grid columns; full-width rows span all of them, and getMediaHeight divides the
     * screen width by the same three.
     */
    private static final int COLUMN_SIZE = 3;
    /**
     * Rows the adapter shows, in order: the Integer total, Calendar day headers, ImageInfo items,
     * and plain Object separators. Selection positions in chooseUtils are indexes into this list.
     */
    private final List<Object> dataList = new ArrayList<>();
    /**
     * Raw media from the latest list delivery; each delivery replaces its whole content before the
     * rows are rebuilt.
     */
    private final List<ImageInfo> mediaDataList = new ArrayList<>();
    private GalleryViewModel galleryViewModel;
    /**
     * Horizontal gap around each thumbnail in pixels, converted from 3dp in onCreateView.
     */
    private int imgOffset = 0;
    /**
     * True while a new page may be requested. It is cleared when a scroll triggers a query and set
     * again when a list arrives, so repeated scroll events cannot stack requests.
     */
    private boolean isLoadMoreRunning = true;
    private boolean isChooseModel = false;
    private View menuView;
    private TextView selectView;
    private View shareView;
    private View deleteView;
    /**
     * Tracks selected positions in dataList and reports whether all are chosen; its maximum is
     * reset to dataList.size() on every rebuild.
     */
    private ChooseUtils chooseUtils = new ChooseUtils();
    private HomeActionViewModel homeActionViewModel;

    /**
     * Created on the first delete click and reused afterwards, so its listener is registered only
     * once.
     */
    private WarningDialogFragment deleteMediaFileWarningDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.media_fg_layout, null);

        noContentView = view.findViewById(R.id.empty_icon_media);
        recyclerView = view.findViewById(R.id.recyclerView);
        menuView  = view.findViewById(R.id.menu_media);
        selectView = view.findViewById(R.id.select_all_media);
        shareView = view.findViewById(R.id.share_media);
        deleteView = view.findViewById(R.id.delete_media);

        // Default layout params give each row full cell width and wrap-content height; the height
        // of media cells is then set later in onBindViewHolder.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), COLUMN_SIZE) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Lets title, date and separator rows span all three columns while media cells take one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getGridSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        imgOffset = SizeUtil.dp2px(3f, requireContext());
        // Full-width rows get no offsets. Thumbnails get 1px above and below and imgOffset on each
        // side, so the gap between two neighbouring cells is twice imgOffset.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // A detached view gives NO_POSITION (-1); getItemViewType then returns LINE_TYPE,
                // so such a view is treated as full width with zero offsets.
                int position = parent.getChildAdapterPosition(view);
                int spanSize = getGridSpanSize(position);
                if (spanSize == 3) {
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.left = 0;
                    outRect.right= 0;
                } else {
                    outRect.top = 1;
                    outRect.bottom = 1;
                    outRect.left = imgOffset;
                    outRect.right = imgOffset;
                }

            }
        });

        NestedScrollView nestedScrollView = view.findViewById(R.id.nested_scroll_media);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            //RecyclerView总item
            int totalItemCount;
            //列表第一个可见item的下标
            int pastVisiblesItems;
            //列表可见item数量
            int visibleItemCount;

            @Override
            public void onScrollChange(@NonNull NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                // Fires only at the bottom while moving down. For example, with a content child
                // 2000px tall in an 800px scroll view, it triggers once y reaches 1200 and y is
                // greater than oldY.
                if (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1) != null) {
                    if (y >= ((nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1)).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) &&
                            y > oldY) {
                        visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                        KLog.d("debug recyclerView onScrolled p = %d , v = %d , t = %d", pastVisiblesItems, visibleItemCount , totalItemCount);
                        // No new page is requested while one is pending or while choose mode is
                        // on, because a reload would shift the selected positions.
                        if (isLoadMoreRunning) {
                            if (!isChooseModel)
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                KLog.d("debug recyclerView onScrolled to query");
                                isLoadMoreRunning = false;
                                if (getShowMediaType() == IMAGE) {
                                    galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                                } else {
                                    galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                                }
                            }
                        }
                    }
                }
            }
        });

        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);

        // Keeps the select-all button's label in step with the selection: once everything is
        // chosen it offers to clear, otherwise to select all.
        chooseUtils.setListener(new ChooseUtils.ChooseChangedListener() {

            @Override
            public void onAllChoose(boolean isAllChoose) {
                selectView.setText(isAllChoose ? R.string.select_null : R.string.select_all);
            }

            @Override
            public void onChooseChanged() {
            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between clearing and selecting everything, then refreshes every row's
                // selection mark through the CHOOSE_TAG payload.
                if (chooseUtils.isAllChoose()) {
                    chooseUtils.clearChoose();
                } else {
                    chooseUtils.toChooseAll();
                }
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    adapter.notifyItemChanged(i, CHOOSE_TAG);
                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gathers one stream per selected media row and then opens the system chooser.
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(requireActivity());
                builder.setChooserTitle(R.string.share);
                Iterator<Integer> iterator = chooseUtils.getChoosePosition().iterator();
                boolean isShare = false;
                while (iterator.hasNext()) {
                    int nPosition = iterator.next();
                    // The chosen positions can include title, date and separator rows, so only
                    // ImageInfo rows add a file.
                    if (adapter.getItemViewType(nPosition) == DATA_TYPE) {
                        if (dataList.get(nPosition) instanceof ImageInfo) {
                            ImageInfo imageInfo = (ImageInfo) dataList.get(nPosition);
                            if (getShowMediaType() == IMAGE) {
                                File file = new File(imageInfo.getImgPath());
                                Uri uri = null;
                                // From API 24 a content URI from the app's FileProvider, with
                                // authority package name + ".fileProvider", is used instead of a
                                // file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileProvider", file);
                                } else {
                                    uri = Uri.fromFile(file);
                                }
                                builder.addStream(uri);
                                isShare = true;
                            } else {
                                File file = new File(imageInfo.getMp4Path());
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileProvider", file);
                                } else {
                                    uri = Uri.fromFile(file);
                                }
                                builder.addStream(uri);
                                isShare = true;
                            }
                        }
                    }
                }
                // Sets one wildcard MIME type for all streams, matching the media type the grid is
                // showing.
                if (getShowMediaType() == IMAGE) {
                    builder.setType("image/*");
                } else {
                    builder.setType("video/*");
                }
                // The chooser opens only if at least one media file was added; with nothing
                // selected, a click does nothing.
                if (isShare) {
                    builder.startChooser();
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteMediaFileWarningDialog == null) {
                    deleteMediaFileWarningDialog = new WarningDialogFragment("", getString(R.string.delete_tips));
                    deleteMediaFileWarningDialog.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            deleteMediaFileWarningDialog.dismiss();

                            // Confirming deletion collects the selected ImageInfo rows, skipping
                            // non-media positions in the same way as sharing.
                            List<ImageInfo> list = new ArrayList<>();
                            Iterator<Integer> iterator = chooseUtils.getChoosePosition().iterator();
                            while (iterator.hasNext()) {
                                int nPosition = iterator.next();
                                if (adapter.getItemViewType(nPosition) == DATA_TYPE) {
                                    if (dataList.get(nPosition) instanceof ImageInfo) {
                                        ImageInfo imageInfo = (ImageInfo) dataList.get(nPosition);
                                        list.add(imageInfo);
                                    }
                                }
                            }
                            // The view model is called only when at least one media item is
                            // selected. The callback then restarts the load chain: reset, re-query
                            // the size, and the size observer requests the list again.
                            if (list.size() > 0) {
                                showLoading();
                                galleryViewModel.deleteMediaFile(list, new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading();
                                        // Clears the old items first, so that if the new size
                                        // comes back 0 the empty view is shown rather than stale
                                        // rows.
                                        mediaDataList.clear();
                                        galleryViewModel.setDefCurrentMediaSize();
                                        if (getShowMediaType() == IMAGE) {
                                            galleryViewModel.queryImageSize();
                                        } else {
                                            galleryViewModel.queryVideoSize();
                                        }
                                    }
                                });
                            }
                            // Leaves edit mode after every confirmation, even when nothing was
                            // deleted; the edit-status observer then hides the menu and clears the
                            // selection.
                            homeActionViewModel.changeMediaEditStatus(false);
                        }
                    });
                }
                deleteMediaFileWarningDialog.show(getChildFragmentManager(), "delete_media");
            }
        });

        // The grid stays hidden behind the empty view until createDateAndSortImageData finds
        // media.
        noContentView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        return view;
    }

    /**
     * Returns IMAGE here. Every image-or-video decision in this class, from queries and observers
     * to sharing, binding and the viewer call, reads this method.
     */
    public int getShowMediaType() {
        return IMAGE;
    }

    /**
     * Maps a position to its column span via the row type: 3 for header, date and separator rows,
     * 1 for media cells.
     */
    public int getGridSpanSize(int pos) {
        int type = adapter.getItemViewType(pos);
        if (type == TITLE_TYPE || type == DATE_TYPE || type == LINE_TYPE){
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Shows or hides the bottom menu and rebinds only the selection mark of every row, so
     * thumbnails are not reloaded.
     */
    private void setChooseModel(boolean isChooseModel) {
        this.isChooseModel = isChooseModel;
        if (isChooseModel) {
            animationShowView(menuView);
        } else {
            animationDismissView(menuView);
        }
        // Guards calls that arrive before onCreateView has created the adapter.
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.notifyItemChanged(i, CHOOSE_TAG);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the edit flag is shared with whatever else in the activity
        // changes it.
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        homeActionViewModel.getMediaEditStatusLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Every change of edit status, on or off, also drops the current selection.
                setChooseModel(aBoolean);
                chooseUtils.clearChoose();
            }
        });

        CustomViewModelFactory.getInstance().deleteGalleryViewModel();
        galleryViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(GalleryViewModel.class);
        // Image size observer. A positive count refreshes the title row at position 0 and requests
        // the first page. A count of 0 skips the list query and rebuilds with an empty list, which
        // shows the empty view.
        galleryViewModel.getImageSizeLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (getShowMediaType() != IMAGE) return;
                totalSize = integer;
                if (totalSize > 0) {
                    adapter.notifyItemChanged(0);
                    galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                } else {
                    dismissLoading();
                    mediaDataList.clear();
                    createDateAndSortImageData();
                }
            }
        });

        // Video counterpart of the size observer, active only when the fragment is not showing
        // images.
        galleryViewModel.getVideoSizeLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (getShowMediaType() == IMAGE) return;
                totalSize = integer;
                if (totalSize > 0) {
                    adapter.notifyItemChanged(0);
                    galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                } else {
                    dismissLoading();
                    mediaDataList.clear();
                    createDateAndSortImageData();
                }
            }
        });

        // Each list delivery replaces mediaDataList with the delivered list, or with nothing on
        // null, reopens paging and rebuilds the rows.
        galleryViewModel.getImageListLiveData().observe(getViewLifecycleOwner(), new Observer<List<ImageInfo>>() {
            @Override
            public void onChanged(List<ImageInfo> imageInfoList) {
                if (getShowMediaType() != IMAGE) return;
                isLoadMoreRunning = true;

                dismissLoading();
                mediaDataList.clear();
                if (imageInfoList != null)
                    mediaDataList.addAll(imageInfoList);
                createDateAndSortImageData();
            }
        });

        galleryViewModel.getVideoListLiveData().observe(getViewLifecycleOwner(), new Observer<List<ImageInfo>>() {
            @Override
            public void onChanged(List<ImageInfo> imageInfoList) {
                if (getShowMediaType() == IMAGE) return;
                isLoadMoreRunning = true;

                dismissLoading();
                mediaDataList.clear();
                if (imageInfoList != null)
                    mediaDataList.addAll(imageInfoList);
                createDateAndSortImageData();
            }
        });

        // Starts the load chain; loading is dismissed by the size observer on 0 or by the list
        // observer.
        showLoading();
        if (getShowMediaType() == IMAGE) {
            galleryViewModel.queryImageSize();
        } else {
            galleryViewModel.queryVideoSize();
        }
        // Begins outside edit mode; the observer above applies this, hiding the menu and clearing
        // the selection.
        homeActionViewModel.changeMediaEditStatus(false);
    }

    /**
     * Rebuilds dataList from mediaDataList into newest-first day groups with headers and
     * separators, then dispatches a diff against the previous rows.
     */
    private void createDateAndSortImageData() {
        // With no media the rows are cleared outright and the empty view replaces the grid.
        if (mediaDataList.size() == 0) {
            dataList.clear();
            adapter.notifyDataSetChanged();
            animationDismissView(recyclerView);
            animationShowView(noContentView);
            return;
        } else {
            animationDismissView(noContentView);
            animationShowView(recyclerView);
        }

        // Copy of the current rows, kept as the old list for DiffUtil because dataList is refilled
        // in place below.
        List<Object> dataListBak = new ArrayList<>();
        List<Object> list = new ArrayList<>();
        dataListBak.addAll(dataList);

        // Times of the first and last items. Their order is not assumed, because the earlier and
        // later days are worked out from both calendars below.
        long updateTime = mediaDataList.get(0).getTime();
        long maxTime = mediaDataList.get(mediaDataList.size() -1 ).getTime();

        // Moves each end time to 23:59:59 of its day; milliseconds stay as they were. Because a
        // header carries its day's end time, it sorts above that day's items in the descending
        // sort.
        Calendar tempCalendart = Calendar.getInstance();
        tempCalendart.setTimeInMillis(updateTime);
        tempCalendart.set(Calendar.HOUR_OF_DAY, 23);
        tempCalendart.set(Calendar.MINUTE, 59);
        tempCalendart.set(Calendar.SECOND, 59);

        Calendar nearCalendart = Calendar.getInstance();
        nearCalendart.setTimeInMillis(maxTime);
        nearCalendart.set(Calendar.HOUR_OF_DAY, 23);
        nearCalendart.set(Calendar.MINUTE, 59);
        nearCalendart.set(Calendar.SECOND, 59);

        int minFullYear = tempCalendart.get(Calendar.YEAR);
        int minDayOfYear = tempCalendart.get(Calendar.DAY_OF_YEAR);
        int maxFullYear = nearCalendart.get(Calendar.YEAR);
        int maxDayOfYear = nearCalendart.get(Calendar.DAY_OF_YEAR);
        // Makes one header per calendar day from the first to the last media time. Headers left
        // with no media under them are dropped after sorting.
        Calendar endCalendar = tempCalendart.before(nearCalendart) ? nearCalendart : tempCalendart;
        // Clones the earlier day, so stepping forward does not change tempCalendart or
        // nearCalendart.
        Calendar midCalendar = (Calendar) (endCalendar == nearCalendart ? tempCalendart : nearCalendart).clone();
        // Adds one header per day, inclusive of both ends. Year and day-of-year are compared
        // together, so a range such as Dec 30 to Jan 2 steps across the year change.
        while (midCalendar.get(Calendar.YEAR) < endCalendar.get(Calendar.YEAR)
                || (midCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)
                && midCalendar.get(Calendar.DAY_OF_YEAR) <= endCalendar.get(Calendar.DAY_OF_YEAR))) {
            list.add(midCalendar.clone());
            midCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        list.addAll(mediaDataList);
        // Sorts all headers and items together by time, newest first. This leaves every day's
        // header directly above that day's items.
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                long o1Time = System.currentTimeMillis();
                long o2Time = o1Time;
                if (o1 instanceof Calendar){
                    o1Time = ((Calendar) o1).getTimeInMillis();
                } else if (o1 instanceof ImageInfo) {
                    o1Time = ((ImageInfo) o1).getTime();
                }
                if (o2 instanceof Calendar){
                    o2Time = ((Calendar) o2).getTimeInMillis();
                } else if (o2 instanceof ImageInfo) {
                    o2Time = ((ImageInfo) o2).getTime();
                }
                return Long.compare(o1Time, o2Time) * -1;
            }
        });
        // Marks headers with no items under them, meaning a header followed by another header or
        // at the end. For items on Mar 3 and Mar 1, the sorted list is H3, m3, H2, H1, m1, so only
        // H2 is marked.
        List<Integer> removePosition = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Calendar) {
                int next = i + 1;
                if (next < list.size()) {
                    if (list.get(next) instanceof Calendar) {
                        removePosition.add(i);
                    }
                } else if (next == list.size()) {
                    removePosition.add(i);
                }
            }
        }

        // 第二次去掉没用的日期
        Iterator<Object> tempIterator = list.iterator();
        // nPosition counts positions in the list as it was before removal and keeps increasing
        // after removals, so it matches the indexes stored in removePosition.
        int nPosition  = 0;
        int removeCount = 0;
        while (tempIterator.hasNext()) {
            tempIterator.next();
            if (removePosition.contains(nPosition)) {
                tempIterator.remove();
                removeCount ++;
                // Stops once every marked header has been removed, since nothing later needs
                // checking.
                if (removePosition.size() == removeCount) {
                    break;
                }
            }
            nPosition ++;
        }

        // The total count becomes row 0, the title row.
        list.add(0, totalSize);
        dataList.clear();
        dataList.addAll(list);
        // Inserts a separator Object before every header after the first. Index 1 is the first
        // header, so the scan starts at 2. Example: [42, H3, m3, H1, m1] becomes [42, H3, m3, sep,
        // H1, m1]; count shifts each insert past earlier ones.
        int count = 0;
        for (int i = 2; i < list.size() - 1; i++) {
            if (list.get(i) instanceof Calendar) {
                dataList.add(i + count, new Object());
                count ++;
            }
        }
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return dataListBak.size();
            }

            @Override
            public int getNewListSize() {
                return dataList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldObject = dataListBak.get(oldItemPosition);
                Object newObject = dataList.get(newItemPosition);
                return oldObject.equals(newObject);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Contents count as unchanged only when a row keeps its position, so any moved row
                // is rebound.
                return oldItemPosition == newItemPosition;
            }
        });
        // The selection range is set to the full row count, headers and separators included,
        // before the adapter is updated.
        chooseUtils.setMaxLength(dataList.size());
        diffResult.dispatchUpdatesTo(adapter);
    }

    /**
     * System locale from LanguageManager, used for both the date headers and the HH:mm item times.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getSystemLocale();
    }

    /**
     * Holds a media cell. Its click handler reads the row position from the view tag, which both
     * bind methods set.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView mediaNameTextView;
        private TextView mediaTimeTextView;
        private View videoTagView;
        private ImageView chooseStatusImageView;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_src);
            mediaTimeTextView = itemView.findViewById(R.id.media_time);
            mediaNameTextView = itemView.findViewById(R.id.media_name);
            videoTagView = itemView.findViewById(R.id.video_tag);
            chooseStatusImageView = itemView.findViewById(R.id.choose_status_media);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object object = view.getTag();
                    if (object instanceof Integer) {
                        int position = (int) object;
                        // In choose mode a click toggles the row's selection and rebinds only its
                        // mark. Otherwise it opens the viewer for that item.
                        if (isChooseModel) {
                            chooseUtils.action(position);
                            adapter.notifyItemChanged(position, CHOOSE_TAG);
                        } else {
                            // Converts the row position to an index among media items only, by
                            // counting ImageInfo rows up to and including it. Example: rows
                            // [title, date, m, m] and position 3 give n = 1.
                            int n = -1;
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i) instanceof ImageInfo) {
                                    n++;
                                }
                                if (position == i) {
                                    break;
                                }
                            }
                            // Keeps the index at 0 or above.
                            if (n < 0) n = 0;
                            KLog.d("debug media mp4 mediaPosition = %d", n);
                            if (getShowMediaType() == IMAGE) {
                                ViewMediaFileActivity.startViewImage(requireActivity(), n, view);
                            } else {
                                ViewMediaFileActivity.startViewVideo(requireActivity(), n, view);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds a day header row; onBindViewHolder formats its Calendar into the text.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateTextView;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);

            dateTextView = itemView.findViewById(R.id.date);
        }
    }

    /**
     * Holds the title row that shows totalSize.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView mediaSizeTextView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);

            mediaSizeTextView = itemView.findViewById(R.id.media_number);
        }
    }

    /**
     * Separator row; it has nothing to bind.
     */
    class LineViewHolder extends RecyclerView.ViewHolder {
        public LineViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }


    /**
     * Binds dataList rows; the view type, and so the holder, follows from the class of each
     * element.
     */
    class MediaAdapter extends RecyclerView.Adapter {

        /**
         * Created once with the system locale; it formats item times as hour:minute.
         */
        private SimpleDateFormat timeDateFormat = new SimpleDateFormat("HH:mm", getDefaultLocal());

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // getItemViewType returns only the four known types, so one branch always creates the
            // holder.
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TITLE_TYPE) {
                View view = View.inflate(requireContext(), R.layout.media_title_layout, null);
                viewHolder = new TitleViewHolder(view);
            } else if (viewType == DATE_TYPE) {
                View view = View.inflate(requireContext(), R.layout.media_date_layout, null);
                viewHolder = new DateViewHolder(view);
            } else if (viewType == DATA_TYPE) {
                View view = View.inflate(requireContext(), R.layout.media_data_layout, null);
                viewHolder = new MediaViewHolder(view);
            } else if (viewType == LINE_TYPE) {
                View view = View.inflate(requireContext(), R.layout.media_line_layout, null);
                viewHolder = new LineViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // With no payload the call falls through to the full bind below. A CHOOSE_TAG payload
            // updates only the tag and the selection mark.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // Only the first payload is checked; this adapter only ever sends CHOOSE_TAG.
                if (payloads.get(0).equals(CHOOSE_TAG)) {
                    // Refreshes the tag as well, because positions can shift after a diff and the
                    // click handlers read the tag.
                    holder.itemView.setTag(position);
                    if (holder instanceof MediaViewHolder) {
                        MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                        mediaViewHolder.chooseStatusImageView.setVisibility(isChooseModel ? View.VISIBLE : View.GONE);
                        if (isChooseModel) {
                            if (chooseUtils.isChoose(position)) {
                                mediaViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                            } else {
                                mediaViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Full bind. The tag is set first so a click on any row type resolves to its current
            // position.
            Object object = dataList.get(position);
            holder.itemView.setTag(position);

            boolean needFresh = true;
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                // Shows the count followed by the image or video label, depending on
                // getShowMediaType.
                titleViewHolder.mediaSizeTextView.setText("" + totalSize
                                                + getString(getShowMediaType() == IMAGE ? R.string.total_image_number : R.string.total_video_number));
                setImageLevel(titleViewHolder.mediaSizeTextView, getShowMediaType() == IMAGE ? 1 : 2, 0);
            } else if (holder instanceof DateViewHolder) {
                DateViewHolder dateViewHolder = (DateViewHolder) holder;
                Calendar calendar = (Calendar) object;
                // Formats the header's day-end time as a medium-length date in the system locale.
                dateViewHolder.dateTextView.setText("" + DateFormat.getDateInstance(DateFormat.MEDIUM,getDefaultLocal()).format(new Date(calendar.getTimeInMillis())));
            } else if (holder instanceof MediaViewHolder) {
                ImageInfo imageInfo = (ImageInfo) object;
                MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                // Loads the thumbnail from the image path or the mp4 path, depending on the media
                // type shown.
                Glide.with(requireContext())
                        .load(getShowMediaType() == IMAGE ? imageInfo.getImgPath() : imageInfo.getMp4Path())
                        .into(mediaViewHolder.imageView);

                KLog.d("debug media mp4 position = %d , path = %s", position, imageInfo.getMp4Path());

                mediaViewHolder.mediaNameTextView.setText(imageInfo.getdName());
                String timeStr = timeDateFormat.format(new Date(imageInfo.getTime()));
                mediaViewHolder.mediaTimeTextView.setText(timeStr);
                mediaViewHolder.videoTagView.setVisibility(getShowMediaType() == IMAGE ? View.GONE : View.VISIBLE);

                // Shows the selection mark only in choose mode, checked or unchecked according to
                // chooseUtils.
                mediaViewHolder.chooseStatusImageView.setVisibility(isChooseModel ? View.VISIBLE : View.GONE);
                if (isChooseModel) {
                    if (chooseUtils.isChoose(position)) {
                        mediaViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                    } else {
                        mediaViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                    }
                }

                // Sets the cell height after the view is laid out, when its layout params exist,
                // making it one third of the screen width.
                mediaViewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mediaViewHolder.itemView.getLayoutParams();
                        layoutParams.height = getMediaHeight();
                        mediaViewHolder.itemView.setLayoutParams(layoutParams);
                    }
                });

                needFresh = false;
            }

            // In choose mode, each bound row that is not a media cell is passed to
            // chooseUtils.add; share and delete later skip such positions by their view type.
            if (isChooseModel && needFresh) {
                chooseUtils.add(position);
            }

        }

        /**
         * Takes one third of the display width in pixels, matching COLUMN_SIZE, so cells are about
         * square apart from the decoration offsets.
         */
        private int getMediaHeight() {
            DisplayMetrics dm = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels / 3;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions outside the list, such as NO_POSITION from the item decoration, fall
            // through to LINE_TYPE.
            if (position >= 0 && position < dataList.size()) {
                Object itemObject = dataList.get(position);
                if (itemObject instanceof Integer) return TITLE_TYPE;
                if (itemObject instanceof Calendar) return DATE_TYPE;
                if (itemObject instanceof ImageInfo) return DATA_TYPE;
            }
            // Separator Objects and out-of-range positions both land here.
            return LINE_TYPE;
        }
    }
}
