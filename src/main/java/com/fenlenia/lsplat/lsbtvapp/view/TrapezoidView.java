/*
 * Draws a filled four-sided shape in a diagonal gradient, with the colors and the right-edge break
 * height read from XML. The corners run top-left, top-right, the right edge at the break height,
 * then bottom-left, so the lower edge slopes from the bottom-left corner up to that point.
 * Example: 200x100 px with a break of 40 gives (0,0), (200,0), (200,40), (0,100).
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * 通过渐变色完成梯形视图
 */
public class TrapezoidView extends View {
    private int gradientLeftColor;
    private int gradientRightColor;
    private LinearGradient mLinearGradient;
    private float mBreakPointHeight;
    Paint mPaint;
    public TrapezoidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    public TrapezoidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public TrapezoidView(Context context) {
        super(context);
        initView(context,null);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrapezoidView);
        // Defaults are opaque blue and opaque white; a break height of 0 makes the shape a
        // triangle.
        gradientLeftColor = typedArray.getColor(R.styleable.TrapezoidView_startColor, 0xFF0000FF);
        gradientRightColor = typedArray.getColor(R.styleable.TrapezoidView_endColor, 0xFFFFFFFF);
        mBreakPointHeight = typedArray.getDimension(R.styleable.TrapezoidView_breakPointHeight, 0.0f);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient runs from top-left to bottom-right at the size measured on the first draw
        // and is reused after that.
        if (mLinearGradient == null) {
            mLinearGradient = new LinearGradient(0, 0,
                    getMeasuredWidth(),
                    getMeasuredHeight(),
                    gradientLeftColor, gradientRightColor, Shader.TileMode.CLAMP);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(mLinearGradient);
        // The path is rebuilt on each draw from the current measured size.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(getMeasuredWidth(), 0);
        path.lineTo(getMeasuredWidth(), mBreakPointHeight);
        path.lineTo(0, getMeasuredHeight());
        path.close();
        canvas.drawPath(path, mPaint);
    }
}
