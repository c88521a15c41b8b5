/*
 * Shows the user's past feedback as a list grouped under day headers, newest first. On creation it
 * asks FeedbackViewModel for the list and observes its LiveData. Each emission moves the current
 * rows into shownList, loads the new FeedbackInfo items into dataList and rebuilds it.
 * createDateAndSortImageData adds a Calendar header for each day, sorts headers and records
 * together by time, drops headers that have no records, and applies the change to the adapter
 * through DiffUtil. The adapter reads dataList directly and picks a title row or a content row
 * from each element's type.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.settings.FeedbackInfo;
import com.fenlenia.lsplat.live.settings.FeedbackViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FeedbackRecordActivity extends HsBaseActivity {

    /**
     * Opens the screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackRecordActivity.class));
    }

    private RecyclerView recyclerView;
    private FeedbackViewModel feedbackViewModel;

    /**
     * Backing list of the adapter; after a rebuild it mixes Calendar day headers with FeedbackInfo
     * records, so every reader checks the element type.
     */
    private final List<Object> dataList = new ArrayList<>();

    /**
     * The items the adapter showed before the current emission replaced dataList.
     */
    private final List<Object> shownList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_record);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.feedback_record);
        recyclerView = findViewById(R.id.recyclerView);
        // Rows are inflated without a parent and so have no layout params; RecyclerView then uses
        // these defaults, which make each row span the full width.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Adds 8 dp below every row, headers included.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = SizeUtil.dp2px(8f, FeedbackRecordActivity.this);
            }
        });
        recyclerView.setAdapter(new Adapter());
        // Lets the scroll view stretch its content to the full viewport height even when the list
        // is short.
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }

        feedbackViewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);
        // Every emission ends the loading indicator shown before the request, whether or not a
        // list arrived.
        feedbackViewModel.getFeedbackListLiveData().observe(this, new Observer<List<FeedbackInfo>>() {
            @Override
            public void onChanged(List<FeedbackInfo> feedbackInfoList) {
                dismissLoading();
                // Keeps the rows currently on screen so the diff in createDateAndSortImageData has
                // an old list to compare against.
                shownList.clear();
                shownList.addAll(dataList);
                dataList.clear();
                if (feedbackInfoList != null) {
                    dataList.addAll(feedbackInfoList);
                    createDateAndSortImageData();
                } else {
                    // A null emission leaves dataList empty and redraws the whole list without a
                    // diff.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

            }
        });
        // The loading indicator stays up until the observer above receives the first result.
        showLoading();
        feedbackViewModel.getFeedbackList();
    }

    /**
     * Turns the raw records in dataList into the display list and diffs it against shownList.
     * Example: the first record is on day 3 and the last on day 1, so headers are made for days 1,
     * 2 and 3. Sorted newest first this gives H3, R3, H2, H1, R1. H2 is directly followed by H1,
     * so it is dropped, leaving H3, R3, H1, R1.
     */
    private void createDateAndSortImageData() {
        // With no records there is nothing to group; the empty list is shown with a full refresh.
        if (dataList.size() == 0) {
            dataList.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            return;
        }
        final List<Object> dataListBak = new ArrayList<>();
        final List<Object> displayList = new ArrayList<>();

        // Copies shownList into a local list, so the diff callbacks use a fixed old list.
        dataListBak.addAll(shownList);
        // The day range runs from the day of the list's first element to the day of its last,
        // whichever of the two is earlier.
        final long startTime = ((FeedbackInfo) dataList.get(0)).getTime();
        final long endTime = ((FeedbackInfo) dataList.get(dataList.size() - 1)).getTime();
        final Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);
        // Each header is set to the last millisecond of its day, so in the descending sort it
        // lands just above that day's records.
        startCalendar.set(Calendar.HOUR_OF_DAY, 23);
        startCalendar.set(Calendar.MINUTE, 59);
        startCalendar.set(Calendar.SECOND, 59);
        startCalendar.set(Calendar.MILLISECOND, 999);
        final Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);
        // Headers are stepped a day at a time from the earlier to the later day, so the range
        // may cross month and year boundaries.
        final Calendar first = startCalendar.after(endCalendar) ? endCalendar : startCalendar;
        final Calendar last = startCalendar.after(endCalendar) ? startCalendar : endCalendar;

        // one date header (end of day) for every day between the first and last record
        for (Calendar temp = (Calendar) first.clone(); !temp.after(last); temp.add(Calendar.DAY_OF_MONTH, 1)) {
            displayList.add(temp.clone());
        }
        displayList.addAll(dataList);
        // newest first, so each day header precedes the records of that day
        Collections.sort(displayList, new Comparator<Object>() {

            @Override
            public int compare(Object o1, Object o2) {
                // Any element that is neither a Calendar nor a FeedbackInfo is treated as the
                // current time.
                long now = System.currentTimeMillis();
                long o1Time = now;
                if (o1 instanceof Calendar) {
                    o1Time = ((Calendar) o1).getTimeInMillis();
                } else if (o1 instanceof FeedbackInfo) {
                    o1Time = ((FeedbackInfo) o1).getTime();
                }
                long o2Time = now;
                if (o2 instanceof Calendar) {
                    o2Time = ((Calendar) o2).getTimeInMillis();
                } else if (o2 instanceof FeedbackInfo) {
                    o2Time = ((FeedbackInfo) o2).getTime();
                }
                // Negating the comparison sorts from the newest to the oldest time.
                return Long.compare(o1Time, o2Time) * -1;
            }
        });

        // headers directly followed by another header have no records
        List<Integer> deadDateList = new ArrayList<>();

        // Checks only the next element, so a header counts as dead only when another header
        // follows it directly.
        for (int i = 0; i < displayList.size(); i++) {
            Object o = displayList.get(i);
            if (o instanceof Calendar && i + 1 < displayList.size()
                    && displayList.get(i + 1) instanceof Calendar) {
                deadDateList.add(i);
            }
        }
        KLog.d("debug media Calendar deadDateList = %s", deadDateList);
        // i follows the element's index in the sorted list and is advanced after each removal too,
        // so it stays in step with the indices in deadDateList; the loop stops once every dead
        // header is gone.
        int i = 0;
        int removeCounter = 0;
        for (Iterator<Object> it = displayList.iterator(); it.hasNext(); ) {
            it.next();
            if (deadDateList.contains(i)) {
                it.remove();
                removeCounter++;
                if (deadDateList.size() == removeCounter) {
                    break;
                }
            }
            i++;
        }
        // dataList now holds the final display order that the adapter and the diff's new list both
        // read.
        dataList.clear();
        dataList.addAll(displayList);
        // Items match by equals; a Calendar header equals another only when it has the same time
        // and settings.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {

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
                Object o1 = dataListBak.get(oldItemPosition);
                Object o2 = dataList.get(newItemPosition);
                return o1.equals(o2);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // An item counts as unchanged only if its position is the same, so any item that
                // moved is bound again.
                return oldItemPosition == newItemPosition;
            }
        }).dispatchUpdatesTo(recyclerView.getAdapter());
    }

    /**
     * Row for a single feedback record, showing its type label and message.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView typeTextView;
        TextView contentTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            typeTextView = itemView.findViewById(R.id.type_name);
            contentTextView = itemView.findViewById(R.id.feedback_value);
        }
    }

    /**
     * Row for a day header.
     */
    class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView timeTextView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.time_value);
        }
    }

    /**
     * Reads from dataList on every call, so dataList must be changed only together with a notify
     * or diff dispatch.
     */
    class Adapter extends RecyclerView.Adapter {

        /**
         * View type codes that tell a header row from a record row; only the two values are
         * compared.
         */
        private static final int FEED_BACK_TITLE = 494;
        private static final int FEED_BACK_CONTENT = 772;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Anything other than the title type gets a record row.
            if (i == FEED_BACK_TITLE) {
                View view = View.inflate(FeedbackRecordActivity.this, R.layout.feedback_title_item, null);
                return new TimeViewHolder(view);
            } else {
                View view = View.inflate(FeedbackRecordActivity.this, R.layout.feedback_content_item, null);
                return new ViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            Object item = dataList.get(pos);

            if (viewHolder instanceof ViewHolder) {

                // Returns without binding when the item does not match the holder's kind.
                if (!(item instanceof FeedbackInfo)) {
                    return;
                }
                FeedbackInfo info = (FeedbackInfo) item;
                ViewHolder itemHolder = (ViewHolder) viewHolder;
                itemHolder.typeTextView.setText(getFeedbackType(info.getType()));
                itemHolder.contentTextView.setText(info.getMessage());

            } else if (viewHolder instanceof TimeViewHolder) {
                if (!(item instanceof Calendar)) {
                    return;
                }

                TimeViewHolder holder = (TimeViewHolder) viewHolder;
                // The header shows the day as a medium-length date in the system locale.
                holder.timeTextView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM,
                        LanguageManager.getSystemLocale()).format(new Date(((Calendar) item).getTimeInMillis())));
            }
        }

        /**
         * Maps type codes 0, 1 and 2 to label strings; any other code also shows the "other
         * issues" label.
         */
        private int getFeedbackType(int type) {

            if (type == 0) {
                return R.string.abnormal_feedback;
            } else if (type == 1) {
                return R.string.function_suggestion;
            } else if (type == 2) {
                return R.string.other_issues;
            }
            return R.string.other_issues;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Every element that is not a FeedbackInfo, which means each Calendar header, gets the
            // title type.
            if (dataList.get(position) instanceof FeedbackInfo) {
                return FEED_BACK_CONTENT;
            } else {
                return FEED_BACK_TITLE;
            }
        }
    }
}
