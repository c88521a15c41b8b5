/*
 * Keeps its own LinearLayout of five rows, not added to the view tree, which this view measures,
 * lays out and draws itself, shifted so the middle row sits at its centre. bindItems fills the
 * rows from the adapter around currentItem, creating them at the first measure and reusing them
 * afterwards. A drag adds to scrollingOffset, which moves the drawn rows; each half row passed
 * steps currentItem, rebinds the rows and notifies the changing listeners, and lifting the finger
 * snaps the offset back to zero.
 */
package com.fenlenia.lsplat.lsbtvapp.view.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.view.wheelView.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the current item sits in the middle row, under the foreground, with
 * its neighbours above and below. Dragging moves the items; each row passed changes the current
 * item, wrapping round when the wheel is cyclic.
 */
public class WheelView extends View {

    /**
     * Odd so that one row sits in the middle: rows 0..4 show currentItem - 2 to currentItem + 2.
     */
    private static final int VISIBLE_ITEMS = 5;

    private NumericWheelAdapter viewAdapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    private Drawable foreground;
    /**
     * Gets measure, layout and draw only through the calls this view makes in onMeasure, onLayout
     * and onDraw.
     */
    private final LinearLayout itemsLayout;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * Pixel shift of the rows during a drag, kept within about half a row by the steps in
     * ACTION_MOVE and reset on lift.
     */
    private int scrollingOffset = 0;
    private float lastTouchY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Drops the old rows so the next measure creates new ones from this adapter.
        itemsLayout.removeAllViews();
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Rows exist only after the first measure; before that nothing is rebound.
        if (itemsLayout.getChildCount() > 0) {
            bindItems();
        }
        invalidate();
    }

    public void setWheelForeground(int resource) {
        foreground = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps both ways: with 10 items, -1 becomes 9 and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        // Setting the current index again notifies nobody.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        if (itemsLayout.getChildCount() > 0) {
            bindItems();
        }
        invalidate();
        // Iterates over a copy, so a listener may add listeners during the call.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Writes the items round the current one into the rows. The rows are made at the first
     * measure, once the caller has set the adapter up; before that there is nothing to write.
     */
    private void bindItems() {
        if (viewAdapter == null) {
            return;
        }
        boolean create = itemsLayout.getChildCount() == 0;
        int count = itemsCount();
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            // For currentItem 7 the rows get indexes 5 to 9; on a non-cyclic wheel near either end
            // the index can fall below 0 or past the last item and is passed to the adapter
            // unchanged.
            int index = currentItem - VISIBLE_ITEMS / 2 + i;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            // On the first call null asks the adapter for a new view; later calls hand it the
            // existing row at that position.
            View item = viewAdapter.getItem(index, create ? null : itemsLayout.getChildAt(i), itemsLayout);
            if (create) {
                itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private int itemHeight() {
        // All rows are taken to share the first row's height, which is 0 before any row exists.
        return itemsLayout.getChildCount() == 0 ? 0 : itemsLayout.getChildAt(0).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (itemsLayout.getChildCount() == 0) {
            bindItems();
        }
        // Rows get the wheel's exact width and their natural height, so the total height of the
        // five rows is the height the wheel asks for.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // resolveSize keeps this within the parent's limit; a shorter view shows only the middle
        // rows, since onDraw centres the block.
        int height = resolveSize(itemsLayout.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Lays the row block out at its measured size from the top; onDraw then moves it to the
        // centre.
        itemsLayout.layout(0, 0, right - left, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        canvas.save();
        // Centres the block vertically, so the middle row lines up with the foreground, then adds
        // the drag offset.
        canvas.translate(0, (getHeight() - itemsLayout.getHeight()) / 2f + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        if (foreground != null) {
            // The foreground covers exactly the middle row's band: a 300 px wheel with 60 px rows
            // gets it from 120 to 180.
            int top = (getHeight() - itemHeight) / 2;
            foreground.setBounds(0, top, getWidth(), top + itemHeight);
            foreground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Keeps a scrolling parent from taking over while the wheel is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollingOffset += (int) (event.getY() - lastTouchY);
                lastTouchY = event.getY();
                // At least 1, so the loops below cannot run forever while rows have no measured
                // height.
                int itemHeight = Math.max(1, itemHeight());
                // Dragging down brings the earlier items into the middle.
                while (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
                    // Each step takes one row off the offset and moves the current item up by one:
                    // a 150 px drag down with 60 px rows steps twice and leaves an offset of 30.
                    scrollingOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // Dragging up brings later items in; a non-cyclic wheel stops stepping at the last
                // item, and further dragging only adds to the offset.
                while (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < itemsCount() - 1)) {
                    scrollingOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The offset jumps back to zero with no settling animation, and currentItem stays
                // where the drag left it.
                scrollingOffset = 0;
                invalidate();
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
