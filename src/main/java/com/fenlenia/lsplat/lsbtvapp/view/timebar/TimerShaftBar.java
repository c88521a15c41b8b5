/*
 * Maps times to x with the cursor time at the view's centre: xOf shifts by the difference from
 * currentTime and scales by pixelsPerMs, taken from the zoom's hour span. Touch drags change
 * currentTime and stop the bar following the player; setPlayCalendar moves it only while
 * following, which setRefereshPlayTimeWithPlayer turns back on. onDraw paints the regions in the
 * lower two thirds, the scale ticks and hour labels above them, and the cursor last, on top.
 */
package com.fenlenia.lsplat.lsbtvapp.view.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The playback time bar of one day: the recordings drawn as coloured regions on an hour scale
 * that slides under a fixed cursor in the middle. Dragging the scale picks a time, told to the
 * listener as it moves and when the finger lifts; otherwise the bar follows the player's day
 * and time. The zoom (1 to 5) sets how many hours the bar shows: 24, 12, 6, 3 or 1.
 */
public class TimerShaftBar extends View {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    /**
     * Indexed by zoom - 1, so zoom must stay within 1..5, which setZoom enforces.
     */
    private static final int[] ZOOM_HOURS = {24, 12, 6, 3, 1};
    private static final int COLOR_RECORD = Color.parseColor("#FF4C9AFF");
    private static final int COLOR_ALARM = Color.parseColor("#FFFF6B6B");
    private static final int COLOR_SCALE = Color.parseColor("#FF8A8A8A");
    private static final int COLOR_CURSOR = Color.parseColor("#FFFFB300");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<TimerShaftRegionItem> items = new ArrayList<>();
    private TimerShaftBarListener listener;
    /**
     * Midnight of the shown day in epoch milliseconds; drags are clamped to this day.
     */
    private long dayStart;
    /**
     * The time under the cursor, in epoch milliseconds.
     */
    private long currentTime;
    private int zoom = 1;
    private boolean dragging = false;
    /**
     * Turned off by each touch down and turned on again only by setRefereshPlayTimeWithPlayer, so
     * player updates cannot move the bar while the user is choosing.
     */
    private boolean followPlayer = true;
    private float lastX;

    public TimerShaftBar(Context context) {
        this(context, null);
    }

    public TimerShaftBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        resetCalendar(Calendar.getInstance());
    }

    public void setTimerShaftLayoutListener(TimerShaftBarListener listener) {
        this.listener = listener;
    }

    /** Shows the day of the calendar, with the cursor at its time. */
    public void resetCalendar(Calendar calendar) {
        // Works on a clone, so the caller's calendar is left as it was.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        dayStart = day.getTimeInMillis();
        currentTime = calendar.getTimeInMillis();
        invalidate();
    }

    public void setZoom(int zoom) {
        // Clamped: 0 becomes 1 and 9 becomes 5.
        this.zoom = Math.max(1, Math.min(ZOOM_HOURS.length, zoom));
        invalidate();
    }

    public int getZoomValue() {
        return zoom;
    }

    public void setTimeShaftItems(List<TimerShaftRegionItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        invalidate();
    }

    /** The next play times move the cursor again, unless the user is dragging it. */
    public void setRefereshPlayTimeWithPlayer() {
        // Called while a finger is down, this keeps following off.
        followPlayer = !dragging;
    }

    public void setPlayCalendar(Calendar calendar) {
        if (!followPlayer || dragging) {
            return;
        }
        resetCalendar(calendar);
        // The listener hears of player-driven moves through the same callback as drags.
        if (listener != null) {
            listener.onCurrentTimeChanged(currentTime);
        }
        invalidate();
    }

    private float pixelsPerMs() {
        // At zoom 1 on a 1440 px wide bar this is 1440 / 86,400,000, so one pixel covers 60
        // seconds.
        return getWidth() / (float) (ZOOM_HOURS[zoom - 1] * HOUR);
    }

    private float xOf(long time) {
        return getWidth() / 2f + (time - currentTime) * pixelsPerMs();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                followPlayer = false;
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onTimerShaftBarDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag to the left moves to later times: 30 px to the left at 60 s per pixel
                // adds 1,800,000 ms, half an hour.
                long moved = (long) ((lastX - event.getX()) / pixelsPerMs());
                lastX = event.getX();
                // Clamped to the shown day, ending one second before the next midnight.
                currentTime = Math.max(dayStart, Math.min(dayStart + DAY - 1000, currentTime + moved));
                if (listener != null) {
                    listener.onCurrentTimeChanged(currentTime);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (listener != null) {
                    // The final position is reported once, on lift or cancel, as a new Calendar.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentTime);
                    listener.onTimerShaftBarPosChanged(calendar);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        for (TimerShaftRegionItem item : items) {
            paint.setColor(item.getFileType() == 0 ? COLOR_RECORD : COLOR_ALARM);
            // File type 0 gets the record colour and every other type the alarm colour; parts of a
            // region outside the view are clipped by the canvas.
            canvas.drawRect(xOf(item.getStartTime()), height / 3f, xOf(item.getEndTime()), height, paint);
        }
        paint.setColor(COLOR_SCALE);
        // Zooms 4 and 5 add a tick every 10 minutes; the lower zooms tick once an hour.
        long step = zoom >= 4 ? HOUR / 6 : HOUR;
        for (long t = dayStart; t <= dayStart + DAY; t += step) {
            float x = xOf(t);
            // Ticks outside the view are skipped; the loop runs through the whole day up to and
            // including its closing midnight.
            if (x < 0 || x > getWidth()) {
                continue;
            }
            boolean fullHour = (t - dayStart) % HOUR == 0;
            // Hour ticks reach a third of the height, ten-minute ticks a sixth.
            canvas.drawLine(x, 0, x, fullHour ? height / 3f : height / 6f, paint);
            if (fullHour) {
                long minutes = (t - dayStart) / 60000;
                // Labels come from minutes since midnight: 13 hours in gives 780 minutes, shown as
                // 13:00, and the closing midnight shows as 24:00; Locale.US keeps the digits
                // ASCII.
                canvas.drawText(String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60), x + 2, height / 3f - 2, paint);
            }
        }
        paint.setColor(COLOR_CURSOR);
        // A 2 px cursor centred on the view, where currentTime falls.
        canvas.drawRect(getWidth() / 2f - 1, 0, getWidth() / 2f + 1, height, paint);
    }

    public interface TimerShaftBarListener {
        void onTimerShaftBarPosChanged(Calendar calendar);

        void onTimerShaftBarDown();

        void onCurrentTimeChanged(long millis);
    }
}
