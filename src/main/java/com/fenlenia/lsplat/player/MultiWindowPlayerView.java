/*
 * Shows a pageable grid of video windows. An outer horizontal RecyclerView snaps to one page per
 * screen, and each page holds an inner grid of rowWindowSize × columnWindowSize PlayView items
 * whose absolute window index is page × windowSize + slot. The selected window, the mark and each
 * window's player hash come from the HsPlayerManager, which must be set before pages bind or play
 * commands are sent. Layout switches work out the old and new page indexes, update the grid size
 * and remap pages with DiffUtil, then broadcast a play request for the visible page's players. A
 * scroll listener moves the selection to the first window of the page that settles into view, and
 * global-layout listeners recompute the view height from the display size.
 */
package com.fenlenia.lsplat.player;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.HsPlayerControl;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;

public class MultiWindowPlayerView extends FrameLayout implements IPlayerManager, PlayScreenCtrl {


    /**
     * rowWindowSize × columnWindowSize is the number of windows per page, used everywhere as
     * windowSize. For example, 2 × 3 gives 6 windows per page.
     */
    private int rowWindowSize = 2;  //行 显示窗口数
    private int columnWindowSize = 2;  //列 显示窗口数
    /**
     * Height for the whole grid, set by autoUpdateWidthHeight. It stays 0 until the first global
     * layout, and that first value is stored without resizing the view.
     */
    private int videoHeight = 0;
    /**
     * The pair of values recorded before doubleClick maximises to 1 × 1, so the next double click
     * can restore the earlier grid.
     */
    private int lastLeftWindowSize = 2;  //上一次左窗口数目
    private int lastRightWindowSize = 2;  //上一次右窗口数目
    /**
     * When true, switchWindow and doubleClick return at once, so the grid size cannot change.
     */
    private boolean screenLockMode = false; //屏幕是否锁定

    /**
     * When true, maxPage reports a single page and both the outer and inner layout managers refuse
     * to scroll, so the user is held on one page.
     */
    private boolean singScreenLock = false;
    private boolean bottomMenuVisibility = true;
    private boolean isVr = false;


    /**
     * Source of the selected window position, the mark sent with every broadcast, window length
     * and per-position player hashes. Most methods here dereference it without a null check.
     */
    private HsPlayerManager hsPlayerManager;
    private View.OnClickListener onClickAddListener;

    private RecyclerView recyclerView;


    private Context context;

    /**
     * Gates the play request that onWindowFocusChanged sends when the window regains focus.
     */
    private boolean isSupportAutoConnect = true;


    public boolean isVr() {
        return isVr;
    }

    public void setVr(boolean vr) {
        isVr = vr;
    }

    public MultiWindowPlayerView(Context context) {
        this(context, null);
    }


    /**
     * The RecyclerView is only created here. Its layout manager, snapping, adapter and scroll
     * listener are attached later in init().
     */
    public MultiWindowPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        recyclerView = new RecyclerView(context);
    }

    /**
     * Builds the paging RecyclerView. Set the manager first: if it is null when the posted adapter
     * is created, maxPage reports a single page.
     */
    public void init() {
        // Items are forced to MATCH_PARENT so each page fills the whole view. Combined with the
        // snap helper, exactly one page shows at rest.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }

            @Override
            public boolean canScrollHorizontally() {
                if(singScreenLock){
                    return false;
                }
                return super.canScrollHorizontally();
            }

            @Override
            public boolean canScrollVertically() {
                if(singScreenLock){
                    return false;
                }
                return super.canScrollVertically();
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The snap helper settles flings and drags on a page boundary, which the scroll listener
        // relies on to pick the page.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        // Posting defers this until after the view is laid out, so getMeasuredWidth is known.
        // videoHeight is also computed before the first page binds and reads it.
        post(new Runnable() {
            @Override
            public void run() {
                autoUpdateWidthHeight();
                // for recyclerView set layoutparams ok
                PlayerPageAdapter playerPageAdapter = new PlayerPageAdapter();
                recyclerView.setAdapter(playerPageAdapter);
            }
        });
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Registers the scroll listener that keeps the selection on the visible page.
        handlePage();

    }


    /**
     * Only stores the value. The adapters read it on their next bind, so no relayout happens until
     * something notifies them.
     */
    public void setRowWindowSize(int rowWindowSize) {
        this.rowWindowSize = rowWindowSize;
    }


    public void setColumnWindowSize(int columnWindowSize) {
        this.columnWindowSize = columnWindowSize;
    }


    public void setScreenLockMode(boolean screenLockMode) {
        this.screenLockMode = screenLockMode;
    }

    public void setSingScreenLock(boolean singScreenLock) {
        this.singScreenLock = singScreenLock;
    }



    public void setBottomMenuVisibility(boolean bottomMenuVisibility) {
        this.bottomMenuVisibility = bottomMenuVisibility;
    }

    /**
     * Writes the selection into the manager. PlayView is not told, so callers also send
     * notifyChooseChanged.
     */
    void setChoosePosition(int position) {
        hsPlayerManager.setWindowPosition(position);
    }

    public int getChoosePosition() {
        return hsPlayerManager.getWindowPosition();
    }

    public void setSupportAutoConnect(boolean supportAutoConnect) {
        isSupportAutoConnect = supportAutoConnect;
    }

    /**
     * to First and play
     */
    void toFirstPageAndPlay() {
        // Returns every page to page 0 while keeping the selected slot. For example, selected
        // window 6 on a 2 × 2 grid becomes window 2 on the first page. If there was no previous
        // player list, it just reports page 1 and plays.
        int lastSize = hsPlayerManager.getLastPlayerHashList().size();
        KLog.d("debug media toFirstPageAndPlay lastSize = %d ", lastSize);
        if (lastSize == 0) {
            // 如果之前没有
            if (windowStatusListener != null) {
                windowStatusListener.page(1, maxPage(rowWindowSize * columnWindowSize));
            }
            playCurrentPage();
            hsPlayerManager.setWindowPosition(0);
            return;
        }
        int nowSize = hsPlayerManager.getPlayerHashList().size();
        int windowPosition = hsPlayerManager.getWindowPosition();  // 当前的选中的窗口位置

        int timeDelay = 300;

        int windowSize = rowWindowSize * columnWindowSize;
        // The remainder is the slot within its page, reused as the new absolute position on page
        // 0.
        int choosePage = windowPosition % windowSize;
        // 获取之前当前页
        int lastPage = getToPage2(windowPosition, rowWindowSize, columnWindowSize, lastSize);
        // 获取现在页
        int toPage = getToPage2(choosePage, rowWindowSize, columnWindowSize, nowSize);

        // The selection is updated before the diff so rebinding pages highlight the new position.
        hsPlayerManager.setWindowPosition(choosePage);

        // The old page count comes from the previous list size and the new one from the manager's
        // current window length. Old page i is matched to new page i + (toPage − lastPage). For
        // example, lastPage 1 and toPage 0 map old page 1 onto new page 0.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return pageCount(windowSize, lastSize);
            }

            @Override
            public int getNewListSize() {
                return maxPage(windowSize);
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                int position = oldItemPosition + (toPage - lastPage);
                return position == newItemPosition; // 当在一页相等
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Returning false makes every matched page rebind, so each gets a fresh inner
                // adapter built from its new page index.
                return false;
            }

        }).dispatchUpdatesTo(recyclerView.getAdapter());

        // The scroll to page 0, the page report and the play request are deferred by 300 ms
        // instead of running right after the diff is dispatched.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(0);
                if (windowStatusListener != null) {
                    windowStatusListener.page(1, maxPage(rowWindowSize * columnWindowSize));
                }
                playCurrentPage();
            }
        }, timeDelay);
    }


    /**
     * Changes the grid to newRow × newColumn while keeping the selected window on screen. For
     * example, window 5 going from 2 × 2 to 1 × 1 moves from page 1 to page 5, provided the
     * manager has at least six windows.
     */
    @Override
    public void switchWindow(int newRowWindowSize, int newColumnWindowSize) {
        if (screenLockMode) {
            return;
        }
        // Both page indexes and list sizes must be computed before the fields change, because
        // getToPage and maxPage use the values passed in or read the window length.
        int windowPosition = hsPlayerManager.getWindowPosition();  // 当前的窗口位置

        // 获取之前当前页
        int lastPage = getToPage(windowPosition, rowWindowSize, columnWindowSize);
        // 获取现在页
        int toPage = getToPage(windowPosition, newRowWindowSize, newColumnWindowSize);

        // 获取之前屏幕数量
        int lastListSize = maxPage(rowWindowSize * columnWindowSize);
        // 获取之后屏幕数量
        int nowListSize = maxPage(newRowWindowSize * newColumnWindowSize);

        // The fields are updated before the diff is dispatched, so the pages rebound in the next
        // layout use the new span count and item count.
        rowWindowSize = newRowWindowSize;
        columnWindowSize = newColumnWindowSize;


        if (windowStatusListener != null) {
            int windowSize = rowWindowSize * columnWindowSize;
            windowStatusListener.windowSize(windowSize);
        }

        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return lastListSize;
            }

            @Override
            public int getNewListSize() {
                return nowListSize;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Shifts old indexes by the page offset, so the page that held the selected window
                // is treated as the same item at its new index.
                int position = oldItemPosition + (toPage - lastPage);
                return position == newItemPosition; // 当在一页相等
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return false;
            }

        }).dispatchUpdatesTo(recyclerView.getAdapter());

        // The play request reads the new dimensions, so it lists the hashes of the page that now
        // contains the selection.
        playCurrentPage();

        if (windowStatusListener != null) {
            windowStatusListener.page(toPage + 1, maxPage(rowWindowSize * columnWindowSize));
        }
    }


    /**
     * Like getToPage, but clamps against a given window count instead of the manager's window
     * length. For example, position 9, 2 × 2 and size 8: 9 / 4 gives page 2, and 2 is clamped to 1
     * because pageCount(4, 8) is 2.
     */
    private int getToPage2(int windowPosition, int row, int column, int size) {
        // 获取最多窗口数目
        int windowSize = row * column;
        // 窗口在多少页
        int toPage = windowPosition < windowSize ? 0 : windowPosition / windowSize;
        if (toPage < 0) {
            toPage = 0;
        }
        // 防止意外越界
        if (toPage >= pageCount(windowSize, size)) {
            toPage = pageCount(windowSize, size) - 1;
        }
        return toPage;
    }


    /**
     * Pages needed for size windows, with a minimum of 1. For example, pageCount(4, 9) =
     * ceil(2.25) = 3, and any size up to 4, including 0, gives 1.
     */
    private int pageCount(int windowSize, int size) {
        if (size <= windowSize) {
            return 1;
        }
        return (int) (Math.ceil(size * 1.0 / windowSize));
    }


    /**
     * Page holding windowPosition. Positions below windowSize give 0, and the result is clamped to
     * the last page maxPage allows. For example, 2 × 2 with position 5 gives 1, but it becomes 0
     * if the window length is 4 or less.
     */
    private int getToPage(int windowPosition, int row, int column) {
        // 获取最多窗口数目
        int windowSize = row * column;
        // 窗口在多少页
        int toPage = windowPosition < windowSize ? 0 : windowPosition / windowSize;
        if (toPage < 0) {
            toPage = 0;
        }
        // 防止意外越界
        if (toPage >= maxPage(windowSize)) {
            toPage = maxPage(windowSize) - 1;
        }
        return toPage;
    }

    /**
     * Page count from the manager's window length, or 1 with no manager or under singScreenLock.
     * For example, 6 windows on 2 × 2 gives ceil(1.5) = 2.
     */
    private int maxPage(int windowSize) {
        if (hsPlayerManager == null) {
            return 1;
        }
        if(singScreenLock){
            return 1;
        }
        // 如果一页不够就要多一页
        int size = hsPlayerManager.getWindowLength();
        if (size <= windowSize) {
            return 1;
        }
        return (int) (Math.ceil(size * 1.0 / windowSize));
    }


    /**
     * Toggles between a maximised layout and the recorded grid. Any layout whose row count is 1
     * counts as maximised and restores the stored pair. Otherwise the current pair is saved and
     * the grid switches to 1 × 1.
     */
    @Override
    public void doubleClick() {
        if (screenLockMode) {
            return;
        }
        if (rowWindowSize == 1) {
            // 恢复之前记录的左右数目
            switchWindow(lastLeftWindowSize, lastRightWindowSize);
        } else {
            // 记录左右数目
            lastLeftWindowSize = rowWindowSize;
            lastRightWindowSize = columnWindowSize;
            switchWindow(1, 1);
        }
    }

    @Override
    public void setOnClickAddListener(OnClickListener onClickAddListener) {
        this.onClickAddListener = onClickAddListener;
    }

    private WindowStatusListener windowStatusListener;

    public void setWindowStatusListener(WindowStatusListener windowStatusListener) {
        this.windowStatusListener = windowStatusListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        KLog.d("debug media onWindowFocusChanged hasWindowFocus = %d ", hasWindowFocus);
        // Focus gain replays the visible page, unless auto-connect has been turned off.
        if (hasWindowFocus && isSupportAutoConnect) {
            // 自动播放当前页
            playCurrentPage();
        }
    }

    /**
     * Sends a local broadcast on "com.play.ctrl.action" carrying the mark, command 5, parameter 1
     * and the visible page's player hashes. The intent is built inside the runnable, so the
     * selection and hashes are read when it runs, not when this method is called.
     */
    public void playCurrentPage() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.play.ctrl.action");
                intent.putExtra("ctrlMark", hsPlayerManager.getMark());
                intent.putExtra("ctrlCmd", 5);
                intent.putExtra("ctrlParams", 1);
                intent.putIntegerArrayListExtra("ctrlHashArray", getCurrentPageHash());
                LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
            }
        }, 1);
    }

    /**
     * Same broadcast as playCurrentPage but with parameter 0 and no hash list. It is sent when the
     * view detaches.
     */
    public void closeAll() {
        KLog.d("debug play close closeAll child");
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.play.ctrl.action");
                intent.putExtra("ctrlMark", hsPlayerManager.getMark());
                intent.putExtra("ctrlCmd", 5);
                intent.putExtra("ctrlParams", 0);
                LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
            }
        }, 1);
    }


    /**
     * Hashes for every slot of the page holding the selection, even slots past the window length.
     * For example, selection 5 on 2 × 2 is page 1, so positions 4 to 7 are asked for.
     */
    private ArrayList<Integer> getCurrentPageHash() {
        int choosePosition = getChoosePosition();
        int currentPage = getToPage(choosePosition, rowWindowSize, columnWindowSize);
        int windowSize = rowWindowSize * columnWindowSize;
        int endPosition = (currentPage + 1) * windowSize - 1;
        ArrayList<Integer> hashList = new ArrayList<>();

        for (int i = currentPage * windowSize; i <= endPosition; i++) {
            hashList.add(hsPlayerManager.getPlayerHashByPosition(i));
        }
        return hashList;
    }

    /**
     * The listener keeps its own page bookkeeping, and the selection moves only when the visible
     * page differs from the selected window's page.
     */
    private void handlePage() {
        // 监听屏幕页面切换
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The latest horizontal delta. A negative value makes getPosition favour the first
            // visible page.
            private int dx = -1;
            private boolean mScrolled = false;
            // The last visible page recorded at the first state change of a gesture, so the idle
            // branch can tell whether the page actually changed.
            private int lastPage = -1;
            // Total horizontal travel since the last page change. getPosition compares it with
            // half the view width.
            private int sumX = 0;
            private int currentPage = 0;
            // Set by any state change and cleared once a scroll settles. While it is set,
            // onScrolled leaves selection changes to the idle branch.
            private boolean scrollStateChanged = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollStateChanged = true;
                KLog.d("debug page currentPage newState = " + newState);
                int nextPage;//这是RecyclerView下一页的position
                // Only the last visible page is used here, to seed lastPage.
                nextPage = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
                int position = getPosition();  // 分页效果
                if (lastPage == -1) {
                    //记录第一屏正在显示的position
                    lastPage = nextPage;
                }
                int page = position;
                // State 0 is RecyclerView's idle state. Only a settle that followed real
                // horizontal movement is handled.
                if (newState == 0 && mScrolled) {
                    scrollStateChanged = false;
                    mScrolled = false;
                    //couldn't scroll to another page
                    if (lastPage == page) {
                        // The gesture ended on the same page it started on, so nothing changes.
                        return;
                    }
                    //Turn to the next page, reset lastPage
                    lastPage = -1;
                    // Resetting here starts the next gesture's travel measurement from zero.
                    sumX = 0;
                    // 通过当前页和选中道具进行选择
                    int currentChoosePage = getToPage(getChoosePosition(), rowWindowSize, columnWindowSize);
                    KLog.d("debug page currentPage = " + currentPage + " , currentChoosePage = " + currentChoosePage);
                    // The selection is left alone if it already lies on the settled page.
                    // Otherwise the first window of that page is selected, PlayView is told, and
                    // the page is played.
                    if (currentChoosePage != currentPage) {
                        // 选择当前页第一个窗口
                        int choosePosition = currentPage * rowWindowSize * columnWindowSize;
                        setChoosePosition(choosePosition);
                        PlayView.notifyChooseChanged(getContext(), choosePosition, hsPlayerManager.getMark());
                        playCurrentPage();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0) {
                    mScrolled = true;
                }
                this.dx = dx;
                this.sumX += dx;

                int newPage = currentPage;
                // Re-evaluated on every scroll step, so currentPage tracks whichever page
                // getPosition favours at that moment.
                currentPage = getPosition();

                // This path handles page changes that arrive without a prior state change. During
                // a normal drag, scrollStateChanged is already true, so the idle branch does the
                // work.
                if (!scrollStateChanged && newPage != currentPage) {
                    int choosePosition = currentPage * rowWindowSize * columnWindowSize;
                    setChoosePosition(choosePosition);
                    PlayView.notifyChooseChanged(getContext(), choosePosition, hsPlayerManager.getMark());
                    playCurrentPage();
                }
                KLog.d("debug page currentPage = " + currentPage);
                // Reports one-based page numbers. For example, currentPage 0 of 3 pages is shown
                // as 1 of 3.
                if (windowStatusListener != null) {
                    windowStatusListener.page(currentPage + 1, maxPage(rowWindowSize * columnWindowSize));
                }
            }

            // Chooses the page a scroll is heading to. Moving back, or travel under half the
            // width, keeps the first visible page; otherwise the last visible page is chosen. For
            // example, width 1000 and sumX 600 picks the last visible page.
            private int getPosition() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取第一个可见view的位置
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                //获取第一个完全可见view的位置
                int firstItemCompletelyPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                //获取最后一个可见view的位置
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                //获取最后一个完全可见view的位置
                int lastItemCompletelyPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                int itemCount = layoutManager.getItemCount();

                // Guards the division below before the view has been measured.
                if (getMeasuredWidth() == 0) {
                    return firstItemPosition;
                }
                if (dx < 0 || Math.abs(sumX) * 1.0 / getMeasuredWidth() < 0.5) {
                    return firstItemPosition;
                } else {
                    return lastItemPosition;
                }

            }
        });
    }


    public void setHsPlayerManager(HsPlayerManager hsPlayerManager) {
        this.hsPlayerManager = hsPlayerManager;
    }


    @Override
    public HsPlayerManager getPlayerManager() {
        return hsPlayerManager;
    }


    /**
     * Height available to one row of windows. For example, videoHeight 810 with 2 rows gives 405
     * per PlayView.
     */
    public int maxHeight() {
        return videoHeight / rowWindowSize;
    }


    /**
     * Holder for one page. It owns an inner grid RecyclerView whose adapter is replaced on every
     * bind and whose height is kept equal to videoHeight.
     */
    class PlayerPageAdapterViewHolder extends RecyclerView.ViewHolder {


        private RecyclerView recyclerView;

        private GridLayoutManager gridLayoutManager;
        private PlayerPageItemAdapter playerPageItemAdapter;


        public PlayerPageAdapterViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.play_list);
            // The span count is taken from the current columns at creation. PlayerPageAdapter
            // resets it on each bind because switchWindow can change columns later.
            gridLayoutManager = new GridLayoutManager(context, columnWindowSize) {
                @Override
                public boolean canScrollHorizontally() {
                    if(singScreenLock){
                        return false;
                    }
                    return super.canScrollHorizontally();
                }

                @Override
                public boolean canScrollVertically() {
                    if(singScreenLock){
                        return false;
                    }
                    return super.canScrollVertically();
                }
            };
            recyclerView.setLayoutManager(gridLayoutManager);

            // 高度自动调节
            recyclerView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The layout listener is added only while attached and removed on detach, so a
                    // recycled or detached page stops resizing itself.
                    v.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
            });
        }


        private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                autoChangeHeight();
            }
        };

        /**
         * Creates a new item adapter for the given page index, so absolute positions are computed
         * from that page.
         */
        public void setAdapter(int previousPosition) {
            playerPageItemAdapter = new PlayerPageItemAdapter(previousPosition);
            recyclerView.setAdapter(playerPageItemAdapter);
            playerPageItemAdapter.notifyDataSetChanged();
        }


        /**
         * Forces the inner grid's height to videoHeight whenever a layout pass finds them
         * different. Views with no layout params yet are skipped.
         */
        private void autoChangeHeight() {
            if (recyclerView.getMeasuredHeight() != videoHeight) {
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                if (layoutParams != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams;
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    marginLayoutParams.height = videoHeight;
                    recyclerView.setLayoutParams(marginLayoutParams);
                }
            }
        }


    }

    class PlayerPageItemAdapterViewHolder extends RecyclerView.ViewHolder {
        public PlayerPageItemAdapterViewHolder(View itemView) {
            super(itemView);
        }

        public PlayView getPlayView() {
            // The cast holds because onCreateViewHolder always creates a PlayView as the item
            // view.
            return (PlayView) this.itemView;
        }
    }

    /**
     * Adapter for the windows of one page. It maps each slot to an absolute window index through
     * the page index it was built with.
     */
    class PlayerPageItemAdapter extends RecyclerView.Adapter<PlayerPageItemAdapterViewHolder> {

        private int previousPosition;

        public PlayerPageItemAdapter(int previousPosition) {
            this.previousPosition = previousPosition;
        }


        @Override
        public PlayerPageItemAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            KLog.d("debug media PlayerPageItemAdapter onCreateViewHolder viewType = %d", viewType);
            PlayView playView = new PlayView(context);
            PlayerPageItemAdapterViewHolder playerPageItemAdapterViewHolder = new PlayerPageItemAdapterViewHolder(playView);
            return playerPageItemAdapterViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull PlayerPageItemAdapterViewHolder holder, int position) {
            // 转为绝对位置
            int absolutePosition = getResourcePosition(position);
            // For example, page 2 on a 2 × 3 grid has slot 3 at absolute position 15.
            KLog.d("debug item position onBindViewHolder absolutePosition = " + absolutePosition);
            KLog.d("debug media PlayerPageItemAdapter onBindViewHolder position = %d , hsPlayerManager.getWindowPosition = %d", position, hsPlayerManager.getWindowPosition());
            PlayView playView = holder.getPlayView();
            playView.setMaxVideoHeight(maxHeight());
            playView.setWindowAbsolutePosition(absolutePosition);
            playView.setOnClickAddListener(onClickAddListener);
            // Highlights the window only when its absolute index equals the manager's selected
            // position.
            playView.showChoose(getChoosePosition() == absolutePosition);
            playView.setBottomStatusVisibility(bottomMenuVisibility ? VISIBLE : GONE);

            // 第一次初始时player数据还没初始化完成
            if (hsPlayerManager != null) {
                // 默认转为顺序
                int playerHash = hsPlayerManager.getPlayerHashByPosition(absolutePosition);

                // The view is bound to the player hash stored for this absolute position, and its
                // display attributes are taken from the same hash.
                playView.init(hsPlayerManager.getMark(), playerHash);

                PlayAttr playAttr = hsPlayerManager.getPlayAttr(playerHash);
                playView.parsePlayAttr(playAttr);
            }
        }

        @Override
        public int getItemCount() {
            // Each page always shows a full grid, including slots beyond the manager's window
            // length on the last page.
            return rowWindowSize * columnWindowSize;
        }

        private int getResourcePosition(int position) {
            return previousPosition * rowWindowSize * columnWindowSize + position;
        }

    }


    class PlayerPageAdapter extends RecyclerView.Adapter<PlayerPageAdapterViewHolder> {

        @Override
        public PlayerPageAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            KLog.d("debug media PlayerPageAdapter onCreateViewHolder viewType = %d", viewType);
            View itemView = View.inflate(context, R.layout.media_play_layout, null);
            return new PlayerPageAdapterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PlayerPageAdapterViewHolder holder, int position) {
            KLog.d("debug media PlayerPageAdapter onBindViewHolder position = %d", position);
            // Span count and page index are reapplied on every bind, so pages rebound after a diff
            // pick up the new grid and page.
            holder.gridLayoutManager.setSpanCount(columnWindowSize);
            holder.setAdapter(position);
        }

        @Override
        public int getItemCount() {
            // The page count follows the manager's window length and singScreenLock through
            // maxPage.
            return maxPage(rowWindowSize * columnWindowSize);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The height listener is registered only while attached, so height recalculation runs on
        // each global layout of this view.
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    @Override
    protected void onDetachedFromWindow() {
        if(getViewTreeObserver() != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        super.onDetachedFromWindow();
        KLog.d("debug media onDetachedFromWindow videoHeight = %d ", videoHeight);
        // Detaching drops the add-click listener and sends the close broadcast for this mark.
        onClickAddListener = null;
        closeAll();
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            autoUpdateWidthHeight();
        }
    };

    /**
     * Recomputes videoHeight. When the view is no wider than the display's short side, it uses 3/4
     * of the display width (×1.5 for a 6-window grid) or the view width for a single VR window
     * under singScreenLock; otherwise it uses the display's short side. For example, display width
     * 1080 gives 810, and 1215 with 6 windows.
     */
    private void autoUpdateWidthHeight() {
        int oldVideoHeight = videoHeight;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = MultiWindowPlayerView.this.getMeasuredWidth();
        // 竖为准
        if (width <= Math.min(dm.widthPixels, dm.heightPixels)) {
            if(singScreenLock && isVr() && rowWindowSize * columnWindowSize == 1){
                videoHeight = width;
            }else{
                //高度为宽度的 3/4
                videoHeight = dm.widthPixels * 3 / 4;
                if (rowWindowSize * columnWindowSize == 6) {
                    videoHeight = videoHeight * 3 / 2;
                }
            }
            // In the narrow case an unchanged height ends here, so no layout params are rewritten.
            if (oldVideoHeight == videoHeight) {
                return; // 高度值没有变化不需要布局
            }
        } else {
            videoHeight = Math.min(dm.widthPixels, dm.heightPixels);
        }

        // The first computation, when the old height is 0, only stores the value. Later changes
        // resize this view and tell PlayView instances the new per-row height.
        if (oldVideoHeight != 0 && oldVideoHeight != videoHeight) {
            KLog.d("debug media autoUpdateWidthHeight videoHeight = %d , maxHeight = %d , orientation = %d", videoHeight, maxHeight(), getResources().getConfiguration().orientation);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            marginLayoutParams.height = videoHeight;
            setLayoutParams(marginLayoutParams);
            if (hsPlayerManager != null) {
                PlayView.notifyMaxHeightChanged(getContext(), maxHeight(), hsPlayerManager.getMark());
            }
        }

    }


}
