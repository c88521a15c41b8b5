package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A crossing line for line-crossing detection: two points joined by a line, with arrows across
 * it for the direction watched (0 both ways, 1 to the one side, 2 to the other).
 */
public class DirectionAreaView extends AreaShapeView {

    public DirectionAreaView(Context context) {
        super(context);
    }

    public DirectionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAreaBean(AreaBean areaBean) {
        areaBeanList.clear();
        areaBeanList.add(areaBean);
        invalidate();
    }

    public AreaBean getAreaBean() {
        return areaBeanList.isEmpty() ? null : (AreaBean) areaBeanList.get(0);
    }

    @Override
    protected void drawArea(Canvas canvas, AreaShapeView.AreaBean bean) {
        AreaPoint[] points = bean.getAreaPoints();
        float x1 = px(points[0]);
        float y1 = py(points[0]);
        float x2 = px(points[1]);
        float y2 = py(points[1]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(bean.getAreaBorderColor());
        canvas.drawLine(x1, y1, x2, y2, paint);
        int direction = bean instanceof AreaBean ? ((AreaBean) bean).getCurrentDirection() : 0;
        // A normal of the line, a quarter of its length long, from its middle.
        float nx = -(y2 - y1) / 4;
        float ny = (x2 - x1) / 4;
        float mx = (x1 + x2) / 2;
        float my = (y1 + y2) / 2;
        if (direction != 2) {
            canvas.drawLine(mx, my, mx + nx, my + ny, paint);
        }
        if (direction != 1) {
            canvas.drawLine(mx, my, mx - nx, my - ny, paint);
        }
    }

    public static class AreaBean extends AreaShapeView.AreaBean {
        private int currentDirection;

        public int getCurrentDirection() {
            return currentDirection;
        }

        public void setCurrentDirection(int currentDirection) {
            this.currentDirection = currentDirection;
        }
    }
}
