package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.List;

/**
 * Detection and privacy areas drawn over the video: each area a polygon of its points, filled
 * and outlined in its colours.
 */
public class AreaView extends AreaShapeView {

    private final Path path = new Path();

    public AreaView(Context context) {
        super(context);
    }

    public AreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds an area; the first one added is the one a finger edits. */
    public void setAreaBean(AreaBean areaBean) {
        areaBeanList.add(areaBean);
        invalidate();
    }

    public AreaBean getAreaBean() {
        return areaBeanList.isEmpty() ? null : areaBeanList.get(0);
    }

    public List<AreaBean> getAreaBeanList() {
        return areaBeanList;
    }

    @Override
    protected void drawArea(Canvas canvas, AreaBean bean) {
        path.reset();
        AreaPoint[] points = bean.getAreaPoints();
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                path.moveTo(px(points[i]), py(points[i]));
            } else {
                path.lineTo(px(points[i]), py(points[i]));
            }
        }
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bean.getAreaFillColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(bean.getAreaBorderColor());
        canvas.drawPath(path, paint);
    }
}
