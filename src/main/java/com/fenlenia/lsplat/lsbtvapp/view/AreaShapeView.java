/*
 * Holds a list of areas whose points are fractions of the view's size and draws them in onDraw:
 * first the background colour, then an optional grid, then each drawable area through the
 * subclass's drawArea, then that area's points as dots. px and py turn a fraction into pixels from
 * the current width and height, so the same points follow any resize. Touch editing works only on
 * the first area in areaBeanList: a down picks its nearest point, each move replaces that array
 * slot with a new clamped AreaPoint, and up or cancel ends the drag. needDrawPoint gates both the
 * dots and the editing.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What AreaView and DirectionAreaView share: areas given by points in 0..1 of the view's width
 * and height, drawn over an optional tint and grid. While points are drawn, a finger moves the
 * nearest point of the first area.
 */
public abstract class AreaShapeView extends View {

    /**
     * Number of cells each way; the grid draws GRID - 1 inner lines in each direction, so 4 gives
     * three vertical and three horizontal lines at a quarter, half and three quarters of the size.
     */
    private static final int GRID = 4;

    /**
     * Subclasses add to this list; index 0 is the area the touch code edits.
     */
    protected final List<AreaBean> areaBeanList = new ArrayList<>();
    /**
     * One paint shared by the grid, drawArea and the point dots; each of them sets the colour it
     * needs before drawing.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean needGridLine = false;
    private boolean needDrawPoint = true;
    private int gridColor = Color.WHITE;
    private int bgColor = Color.TRANSPARENT;
    /**
     * Index into the first area's points of the point being dragged, or -1 when no drag is on.
     */
    private int dragIndex = -1;

    public AreaShapeView(Context context) {
        this(context, null);
    }

    public AreaShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is 2dp in pixels; point dots are drawn with a radius of four times this, so
        // 8dp.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setNeedGridLine(boolean needGridLine) {
        this.needGridLine = needGridLine;
        invalidate();
    }

    public void setNeedDrawPoint(boolean needDrawPoint) {
        this.needDrawPoint = needDrawPoint;
        invalidate();
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    /**
     * Fraction to pixels: with a width of 400 px, an x of 0.25 gives 100.
     */
    protected float px(AreaPoint point) {
        return point.getX() * getWidth();
    }

    protected float py(AreaPoint point) {
        return point.getY() * getHeight();
    }

    /** Draws one area that holds data. */
    protected abstract void drawArea(Canvas canvas, AreaBean bean);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole canvas first; the default transparent colour leaves whatever is behind
        // the view showing.
        canvas.drawColor(bgColor);
        if (needGridLine) {
            paint.setColor(gridColor);
            for (int i = 1; i < GRID; i++) {
                // For a 400 px width and GRID 4, i = 1..3 gives vertical lines at 100, 200 and
                // 300; the float cast keeps fractions for widths not divisible by four.
                canvas.drawLine(getWidth() * i / (float) GRID, 0, getWidth() * i / (float) GRID, getHeight(), paint);
                canvas.drawLine(0, getHeight() * i / (float) GRID, getWidth(), getHeight() * i / (float) GRID, paint);
            }
        }
        for (AreaBean bean : areaBeanList) {
            // Areas flagged as null, flagged as without data, or with no points array get neither
            // their shape nor their dots, and drawArea is never called with a null array.
            if (bean.isNullArea() || bean.isNullData() || bean.getAreaPoints() == null) {
                continue;
            }
            drawArea(canvas, bean);
            if (needDrawPoint) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(bean.getAreaBorderColor());
                for (AreaPoint point : bean.getAreaPoints()) {
                    // Null slots in the array get no dot.
                    if (point != null) {
                        canvas.drawCircle(px(point), py(point), paint.getStrokeWidth() * 4, paint);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view takes no touches while points are hidden, when disabled, with no areas, or
        // before it has a size, since the fractions below divide by width and height.
        if (!needDrawPoint || !isEnabled() || areaBeanList.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Only the first area is editable, even when several are drawn.
        AreaPoint[] points = areaBeanList.get(0).getAreaPoints();
        if (points == null) {
            return false;
        }
        // The finger position is clamped to 0..1, so a drag past the edge pins the point on the
        // border.
        float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
        float y = Math.max(0, Math.min(1, event.getY() / getHeight()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest non-null point in pixels wins, however far it is from the finger; if
                // every point is null, dragIndex stays -1 and the moves that follow change
                // nothing.
                dragIndex = -1;
                double nearest = Double.MAX_VALUE;
                for (int i = 0; i < points.length; i++) {
                    if (points[i] == null) {
                        continue;
                    }
                    double distance = Math.hypot(px(points[i]) - event.getX(), py(points[i]) - event.getY());
                    if (distance < nearest) {
                        nearest = distance;
                        dragIndex = i;
                    }
                }
                // Stops a scrolling parent from taking the gesture over mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    // Writes into the array the bean returned, so the bean sees the moved point
                    // without a setter call; AreaPoint has final fields, hence a new object.
                    points[dragIndex] = new AreaPoint(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag; the moved point stays where the finger left it.
                dragIndex = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** A point as fractions (0..1) of the view's width and height. */
    public static class AreaPoint {
        private final float x;
        private final float y;

        public AreaPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * Mutable holder of one area's colours, flags and points; the border colour serves for both
     * the outline and the point dots.
     */
    public static class AreaBean {
        private int areaId;
        private String areaName;
        private int areaBorderColor;
        private int areaFillColor;
        private boolean nullArea;
        private boolean nullData;
        /**
         * Order matters: AreaView joins the points in array order into a closed polygon, and
         * DirectionAreaView takes the first two as the ends of its line.
         */
        private AreaPoint[] areaPoints;

        public void setAreaId(int areaId) {
            this.areaId = areaId;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public int getAreaBorderColor() {
            return areaBorderColor;
        }

        public void setAreaBorderColor(int areaBorderColor) {
            this.areaBorderColor = areaBorderColor;
        }

        public int getAreaFillColor() {
            return areaFillColor;
        }

        public void setAreaFillColor(int areaFillColor) {
            this.areaFillColor = areaFillColor;
        }

        public boolean isNullArea() {
            return nullArea;
        }

        public void setNullArea(boolean nullArea) {
            this.nullArea = nullArea;
        }

        /** An area without data is not drawn until points are given to it again. */
        public boolean isNullData() {
            return nullData;
        }

        public void setNullData(boolean nullData) {
            this.nullData = nullData;
        }

        public AreaPoint[] getAreaPoints() {
            return areaPoints;
        }

        public void setAreaPoints(AreaPoint[] areaPoints) {
            this.areaPoints = areaPoints;
        }
    }
}
