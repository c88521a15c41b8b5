/*
 * Wraps an inflated title-bar layout (back button, up to three right-hand icons, a title and a
 * right-hand text) in a FrameLayout configured from XML attributes. The constructor reads every
 * attribute first, then finds and caches the child views, applies drawables and colours, attaches
 * the layout and wires the back button. After that, the public setters show icons or change text,
 * and the getters hand out the cached children. The back button checks leftBackClickListener on
 * each click, so a listener set after construction still takes effect.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.R;

public class CustomTitleView extends FrameLayout {

    private ImageView leftBackView;
    private ImageView rightPlayRemind;
    private ImageView rightPlayDevice;
    private ImageView rightWhiteDot;
    private AppCompatTextView titleContentTextView;
    private AppCompatTextView titleRightContentTextView;
    private Context context;
    private View rootView;


    private View.OnClickListener leftBackClickListener;

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both default-style arguments are 0, so values come only from the XML attributes and the
        // theme.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleView, 0, 0);
        String title = typedArray.getString(R.styleable.CustomTitleView_title);
        // When the attribute is absent, the colour resource is resolved instead, so a missing
        // attribute never yields 0 (transparent).
        int titleColor = typedArray.getColor(R.styleable.CustomTitleView_titleColor, getColorIntByRes(context, R.color.deepBlackText));
        String rightContent = typedArray.getString(R.styleable.CustomTitleView_rightContent);
        int rightContentColor = typedArray.getColor(R.styleable.CustomTitleView_rightContentColor,getColorIntByRes(context, R.color.red));
        Drawable background = typedArray.getDrawable(R.styleable.CustomTitleView_customBackground);
        Drawable leftImage = typedArray.getDrawable(R.styleable.CustomTitleView_leftImage);
        Drawable rightPlayRemindImage = typedArray.getDrawable(R.styleable.CustomTitleView_rightPlayRemindImage);
        Drawable rightPlayDeviceImage = typedArray.getDrawable(R.styleable.CustomTitleView_rightPlayDeviceImage);
        Drawable rightWhiteDotImage = typedArray.getDrawable(R.styleable.CustomTitleView_rightPlayRemindWhiteDot);


        // Must follow every read; all values are already copied into locals, so the views below
        // never touch the recycled array.
        typedArray.recycle();

        this.context = context;
        // With a null parent, the inflated root's own layout_ attributes are not applied; addView
        // below gives it this FrameLayout's default params instead.
        View title_view = View.inflate(context, R.layout.custom_title_view, null);
        // rootView is the child with id custom_background, and getRootView below returns it.
        rootView = title_view.findViewById(R.id.custom_background);
        leftBackView = title_view.findViewById(R.id.left_back);
        rightPlayRemind = title_view.findViewById(R.id.right_play_remind);
        rightPlayDevice = title_view.findViewById(R.id.right_play_device);
        rightWhiteDot = title_view.findViewById(R.id.right_play_remind_white_dot);
        titleContentTextView = title_view.findViewById(R.id.custom_title_content);
        titleRightContentTextView = title_view.findViewById(R.id.custom_right_content);


        if (leftImage != null) {
            leftBackView.setImageDrawable(leftImage);
        }

        // Each optional icon becomes visible only when its drawable is given; otherwise it keeps
        // whatever visibility the layout file sets.
        if (rightPlayRemindImage != null) {
            rightPlayRemind.setImageDrawable(rightPlayRemindImage);
            rightPlayRemind.setVisibility(VISIBLE);
        }

        if (rightPlayDeviceImage != null) {
            rightPlayDevice.setImageDrawable(rightPlayDeviceImage);
            rightPlayDevice.setVisibility(VISIBLE);
        }

        if (rightWhiteDotImage != null){
            rightWhiteDot.setImageDrawable(rightWhiteDotImage);
            rightWhiteDot.setVisibility(VISIBLE);
        }



        if (background != null) {
            rootView.setBackground(background);
        }

        removeAllViews();
        addView(title_view);

        // Must run after leftBackView is looked up, since the click wiring uses that view.
        settings();

        titleContentTextView.setTextColor(titleColor);
        titleRightContentTextView.setTextColor(rightContentColor);

        // A missing or empty title leaves the text view's layout-defined visibility untouched,
        // rather than showing an empty view.
        if (!TextUtils.isEmpty(title)) {
            setTitleContent(title);
        }

        if (!TextUtils.isEmpty(rightContent)) {
           setTitleRightContent(rightContent);
        }



    }

    private void settings() {

        // Without a custom listener, the back button closes the hosting activity
        leftBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the click happens, not when the listener is wired.
                if (leftBackClickListener == null) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    leftBackClickListener.onClick(v);
                }
            }
        });



    }

    public void setLeftBackClickListener(OnClickListener leftBackClickListener) {
        this.leftBackClickListener = leftBackClickListener;
    }

    /**
     * The no-argument forms only reveal the icon and keep the image already set from XML or the
     * layout.
     */
    public void setRightPlayRemind(){
        rightPlayRemind.setVisibility(VISIBLE);
    }

    public void setRightPlayRemind(Drawable drawable){
        rightPlayRemind.setVisibility(VISIBLE);
        rightPlayRemind.setImageDrawable(drawable);

    }

    public void setRightPlayDevice(){
        rightPlayDevice.setVisibility(VISIBLE);
    }

    public void setRightPlayDevice(Drawable drawable){
        rightPlayDevice.setVisibility(VISIBLE);
        rightPlayDevice.setImageDrawable(drawable);

    }

    public void setRightWhiteDot(){
        rightWhiteDot.setVisibility(VISIBLE);
    }

    public void setRightWhiteDot(Drawable drawable){
        rightWhiteDot.setVisibility(VISIBLE);
        rightWhiteDot.setImageDrawable(drawable);

    }

    /**
     * Takes a colour resource id, not a string, and sets the text colour, then shows the view.
     */
    public void setTitleContentTextView(int res){
        titleContentTextView.setTextColor(getColorIntByRes(context, res));
        titleContentTextView.setVisibility(VISIBLE);

    }

    /**
     * res is a string resource id passed straight to setText.
     */
    public void setTitleContent(int res){
        titleContentTextView.setText(res);
        titleContentTextView.setVisibility(VISIBLE);
    }

    public void setTitleContent(String content){

        titleContentTextView.setText(content);
        titleContentTextView.setVisibility(VISIBLE);
    }


    public void setTitleRightContent(String rightContent){
        titleRightContentTextView.setText(rightContent);
        titleRightContentTextView.setVisibility(VISIBLE);
    }




    /**
     * Unlike View.getRootView, which returns the top of the whole window hierarchy, this returns
     * the custom_background child found in the constructor.
     */
    @Override
    public View getRootView(){
        return rootView;
    }

    public ImageView getLeftBackView(){
        return leftBackView;
    }

    public ImageView getRightPlayRemind(){
        return rightPlayRemind;
    }

    public ImageView getRightPlayDevice(){
        return rightPlayDevice;
    }
    public ImageView getRightWhiteDot(){
        return rightWhiteDot;
    }

    public AppCompatTextView getTitleContentTextView(){
        return titleContentTextView;
    }

    public AppCompatTextView getTitleRightContentTextView(){
        return  titleRightContentTextView;
    }





    /**
     * ContextCompat resolves the colour against the given context's theme; an unknown id makes it
     * throw Resources.NotFoundException.
     */
    public int getColorIntByRes(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }


    // Unwraps the context chain to find the hosting activity
    private Activity getActivity() {
        Context context = getContext();
        // Stops at the first context that is not a wrapper, so a chain with no Activity in it
        // returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }


}
