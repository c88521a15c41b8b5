/*
 * Joystick-style control: a base image and a knob image stacked in a FrameLayout that init
 * inflates from a layout. A press inside the 60dp square at the knob's centre claims the gesture.
 * Each move adds the raw-coordinate delta to a running offset and slides the knob by that offset
 * while it stays within moveMax. Once the knob is far enough from centre, the offset becomes a
 * drawable level and then one of four direction codes for the listener. Release or cancel snaps
 * the knob back, clears the shared offset fields and calls onTouchUp. Default images follow the
 * screen orientation unless XML attributes supplied custom ones.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * 旋转控制view
 */
public class HandleView extends FrameLayout {

    /**
     * Direction codes match what getOrientation returns and what onOrientation receives: 1 up, 2
     * right, 3 down, 4 left.
     */
    public static final int RIGHT = 2;
    public static final int UP = 1;
    public static final int DOWN = 3;
    public static final int LEFT = 4;
    /**
     * 触摸点是否在摇杆上
     */
    private boolean touchCtrlItem = false;

    /**
     * 记录总的移动距离
     */
    private float totalMoveX = 0;
    private float totalMoveY = 0;
    /**
     * 记录上次的触摸点
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    private OnHandleOrientationListener onHandleOrientationListener;
    private ImageView handleBaseImageView;
    private ImageView handleCtrlImageView;
    /**
     * Base image size is cached by moveMax from the first non-zero measurement and is not
     * refreshed afterwards.
     */
    private int handleBaseWith = 0;
    private int handleBaseHeight = 0;
    /**
     * Set when either XML attribute supplies a drawable; setContentDrawableOrientation then leaves
     * both images untouched on every orientation.
     */
    private boolean isAssignDrawable = false;
    private android.content.Context context;

    public HandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HandleView(Context context) {
        super(context);
        init(context, null);

    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        View rootView = View.inflate(context, R.layout.handle_view_layout, null);
        this.removeAllViews();
        this.addView(rootView);
        handleBaseImageView = rootView.findViewById(R.id.handle_base);
        handleCtrlImageView = rootView.findViewById(R.id.handle_ctrl);
        if (attrs != null) { // 允许通过属性自定义图片
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HandleView, 0, 0);
            Drawable baseBackground = typedArray.getDrawable(R.styleable.HandleView_baseBackground);
            Drawable ctrlBackground = typedArray.getDrawable(R.styleable.HandleView_centerBackground);
            typedArray.recycle();
            if (baseBackground != null) {
                isAssignDrawable = true;
                handleBaseImageView.setImageDrawable(baseBackground);
            }
            if (ctrlBackground != null) {
                isAssignDrawable = true;
                handleCtrlImageView.setImageDrawable(ctrlBackground);
            }
        }
        // Picks the default images for the current orientation; it runs after the attribute step
        // so that isAssignDrawable is already known.
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        setContentDrawableOrientation(orientation);
        handleBaseImageView.setActivated(false);
        handleCtrlImageView.setActivated(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both images also get the enabled state, and dispatchTouchEvent ignores gestures while
        // disabled, passing them straight to the base class.
        handleBaseImageView.setEnabled(enabled);
        handleCtrlImageView.setEnabled(enabled);
    }

    public void setOnHandleOrientationListener(OnHandleOrientationListener onHandleOrientationListener) {
        this.onHandleOrientationListener = onHandleOrientationListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because isViewContains compares against
                    // getLocationOnScreen, and the knob's own scrolling does not shift them.
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // 判断是否点击在摇杆上
                    touchCtrlItem = isViewContains(handleCtrlImageView, x, y);
                    lastTouchX = x;
                    lastTouchY = y;
                    if (touchCtrlItem) {
                        handleCtrlImageView.setActivated(true);
                        // Consuming the down keeps later events of this gesture coming here; the
                        // base dispatch is skipped, so children never see this down.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentTouchX = event.getRawX();
                    float currentTouchY = event.getRawY();
                    float rx = currentTouchX - lastTouchX;
                    float ry = currentTouchY - lastTouchY;
                    // The offset accumulates in every gesture, but only a knob gesture acts on it;
                    // the up/cancel branch zeroes it.
                    totalMoveX = totalMoveX + rx;
                    totalMoveY = totalMoveY + ry;
                    if (touchCtrlItem) {
                        int max = moveMax();
                        // Distances are compared squared to avoid a square root. Example: moveMax
                        // 90 and offset (60, 80) gives 10000 > 8100, so the knob stays where it
                        // was until the running offset comes back inside.
                        boolean moveOver = totalMoveX * totalMoveX + totalMoveY * totalMoveY > max * max * 1f;
                        SizeUtil.dp2px(60, getContext());
                        if (!moveOver) {// 在范围内
                            float diff = max * max * 1f - (totalMoveX * totalMoveX + totalMoveY * totalMoveY);
                            // 接近范围边缘时才触发方向: past about 70% of the radius, whatever the screen density
                            if (diff < max * max / 2f) {
                                // Example with max 90: offset (0, -70) gives diff 8100 - 4900 =
                                // 3200 < 4050, so the base is activated and a direction reported;
                                // offset (0, -50) gives 5600 and only deactivates it.
                                handleBaseImageView.setActivated(true);
                                int level = getLevel(totalMoveX, totalMoveY);
                                handleBaseImageView.setImageLevel(level);
                                if (onHandleOrientationListener != null)
                                    onHandleOrientationListener.onOrientation(getOrientation(level));
                            } else {
                                handleBaseImageView.setActivated(false);
                            }
                            // scrollTo shifts the image content opposite to its arguments, so
                            // negating the offset makes the knob follow the finger; the int cast
                            // happens before the negation.
                            handleCtrlImageView.scrollTo((int) totalMoveX * -1, (int) totalMoveY * -1);
                        }

                    }
                    // Stored even when the knob is out of range, so the next delta is measured
                    // from this point.
                    lastTouchX = currentTouchX;
                    lastTouchY = currentTouchY;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchCtrlItem) {
                        // 还原摇杆位置
                        handleCtrlImageView.scrollTo(0, 0);
                    }
                    // This reset runs on every release, including gestures that never touched the
                    // knob.
                    lastTouchX = 0;
                    lastTouchY = 0;
                    totalMoveX = 0;
                    totalMoveY = 0;
                    handleBaseImageView.setActivated(false);
                    handleCtrlImageView.setActivated(false);

                    if (onHandleOrientationListener != null)
                        onHandleOrientationListener.onTouchUp();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Maps the offset to an image level for the base drawable: straight up gives 1, right 2500,
     * down 5000, left 7500 (screen y grows downward). Other angles use |y| / distance * 2500,
     * shifted per quadrant; e.g. (3, -4): 4/5*2500 = 2000, then 3000 - 2000 = 1000, which
     * getOrientation reads as up.
     */
    private int getLevel(float x, float y) {
        if (x == 0)
            return y > 0 ? 5000 : 1;
        if (y == 0)
            return x > 0 ? 2500 : 7500;

        int level = (int) (Math.abs(y) / Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) * 2500);
        if (x > 0) {
            if (y > 0) {
                level += 2000;
            } else {
                level = 3000 - level;
            }
        } else {
            if (y > 0) {
                level = 8000 - level;
            } else {
                level += 7000;
            }
        }
        return level;
    }

    /**
     * Largest knob offset is half the base's shorter side minus half the 60dp knob. Example: base
     * 300x320 px with 60dp = 120 px gives 150 - 60 = 90.
     */
    private int moveMax() {
        int max = 0;
        if (handleBaseWith == 0 || handleBaseHeight == 0) {
            handleBaseWith = handleBaseImageView.getMeasuredWidth();
            handleBaseHeight = handleBaseImageView.getMeasuredHeight();
        }
        max = Math.min(handleBaseWith, handleBaseHeight);

        int ctrlSize = SizeUtil.dp2px(60, getContext());
        return max / 2 - ctrlSize / 2;
    }

    /**
     * 判断手指触摸的点，是否在ImageView中心的控制区域上
     */
    private boolean isViewContains(View view, int mTouchX, int mTouchY) {
        // The hit box is a 60dp square centred in the view, in screen coordinates. Example: view
        // at screen (100, 200), 200x200 px, 120 px square: x 140..260, y 240..360, edges
        // inclusive.
        int width = view.getWidth();
        int height = view.getHeight();
        int ctrlWitdh = SizeUtil.dp2px(60, getContext());//60dp生成控制点真实宽度
        int[] mLocation = new int[2];
        view.getLocationOnScreen(mLocation);
        int minX = mLocation[0] + (width - ctrlWitdh) / 2; // 控制区域左上角的X坐标
        int mRX = minX + ctrlWitdh;// 控制区域右下角的X坐标
        int minY = mLocation[1] + (height - ctrlWitdh) / 2; // 控制区域左上角的Y坐标
        int mRY = minY + ctrlWitdh;// 控制区域右下角的Y坐标
        return (mTouchX >= minX && mTouchX <= mRX && mTouchY >= minY && mTouchY <= mRY);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        setContentDrawableOrientation(orientation);
    }

    private void setContentDrawableOrientation(int orientation) {
        if (isAssignDrawable) {
            return;
        }
        // Only portrait and landscape swap images; any other value keeps the current ones.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            handleBaseImageView.setImageResource(R.drawable.rotate_handle_view);
            handleCtrlImageView.setImageResource(R.drawable.handle_view_top);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handleBaseImageView.setImageResource(R.drawable.rotate_handle_view_landscape);
            handleCtrlImageView.setImageResource(R.drawable.handle_view_top_landscape);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (onHandleOrientationListener != null) {
            // After detach the listener is dropped, so a view that is attached again must have it
            // set once more.
            onHandleOrientationListener = null;
        }
    }

    /**
     * Splits levels into four quarters around the axis levels: up takes 1250 or below and above
     * 8750, right up to 3750, down up to 6250, left up to 8750.
     */
    private int getOrientation(int level) {
        if (level <= 1250 || level > 8750)
            return 1;
        else if (level > 1250 && level <= 3750)
            return 2;
        else if (level > 3750 && level <= 6250)
            return 3;
        else if (level > 6250 && level <= 8750)
            return 4;
        return 0;

    }

    /**
     * Both callbacks come from dispatchTouchEvent. onOrientation fires on each qualifying move, so
     * the same code can repeat many times per gesture. onTouchUp fires on every release or cancel,
     * even without a knob press.
     */
    public interface OnHandleOrientationListener {
        void onOrientation(int orientation);

        void onTouchUp();
    }
}
