/*
 * Builds CustomTitleView, HandleView, TrapezoidView and HsMediaPlayerView from Robolectric
 * attribute sets, once with attributes and once with an empty set, and checks what each shows or
 * stores. Expected colours go through color() so they resolve against the same themed context as
 * the views. Drawables are matched by the resource id Robolectric records for them. Values that
 * have no getter are read from private fields by reflection. The joystick direction test instead
 * lays a HandleView out in a real activity at xhdpi and feeds it touch events.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.MultiWindowPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each view that reads attributes is built from an attribute set, as a layout inflates it, and the
 * values it read are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleableViewsTest {

    /**
     * Themed with AppTheme so that theme references in the views' layouts resolve. color()
     * resolves through the same context.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void titleBarShowsTheTextColoursAndImagesItsAttributesSet() {
        // The values mix literal text and colours with resource references, so both ways of
        // resolving an attribute are covered.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Devices")
                .addAttribute(R.attr.titleColor, "#FF00FF00")
                .addAttribute(R.attr.rightContent, "@string/save")
                .addAttribute(R.attr.rightContentColor, "@color/homeTitleStart")
                .addAttribute(R.attr.customBackground, "@color/black")
                .addAttribute(R.attr.leftImage, "@mipmap/white_arrow")
                .addAttribute(R.attr.rightPlayRemindImage, "@mipmap/cloud_vip")
                .addAttribute(R.attr.rightPlayDeviceImage, "@mipmap/group_add")
                .addAttribute(R.attr.rightPlayRemindWhiteDot, "@drawable/red_dot")
                .build();
        CustomTitleView view = new CustomTitleView(context, attrs);

        assertEquals("Devices", view.getTitleContentTextView().getText().toString());
        assertEquals(0xFF00FF00, view.getTitleContentTextView().getCurrentTextColor());
        // @string/save must resolve to Save, and giving rightContent also makes the right text
        // visible, which is GONE by default.
        assertEquals("Save", view.getTitleRightContentTextView().getText().toString());
        assertEquals(View.VISIBLE, view.getTitleRightContentTextView().getVisibility());
        assertEquals(color(R.color.homeTitleStart), view.getTitleRightContentTextView().getCurrentTextColor());
        // The background is checked on the view's root as a ColorDrawable holding black.
        assertEquals(color(R.color.black), ((ColorDrawable) view.getRootView().getBackground()).getColor());
        assertImage(R.mipmap.white_arrow, view.getLeftBackView());
        assertImage(R.mipmap.cloud_vip, view.getRightPlayRemind());
        assertImage(R.mipmap.group_add, view.getRightPlayDevice());
        assertImage(R.drawable.red_dot, view.getRightWhiteDot());
    }

    @Test
    public void titleBarWithoutAttributesKeepsItsDefaults() {
        // With no attributes, the right text and the three right images stay GONE, so each one
        // shows only when its attribute is given.
        CustomTitleView view = new CustomTitleView(context, Robolectric.buildAttributeSet().build());

        assertEquals(color(R.color.deepBlackText), view.getTitleContentTextView().getCurrentTextColor());
        assertEquals(color(R.color.red), view.getTitleRightContentTextView().getCurrentTextColor());
        assertEquals(View.GONE, view.getTitleRightContentTextView().getVisibility());
        assertEquals(View.GONE, view.getRightPlayRemind().getVisibility());
        assertEquals(View.GONE, view.getRightPlayDevice().getVisibility());
        assertEquals(View.GONE, view.getRightWhiteDot().getVisibility());
    }

    @Test
    public void joystickUsesItsAttributeImagesElseTheOrientationOnes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.baseBackground, "@mipmap/manage_nvr")
                .addAttribute(R.attr.centerBackground, "#FF00FF00")
                .build();
        // The base gets a mipmap reference and the knob a raw colour, so the knob's drawable
        // arrives as a ColorDrawable.
        HandleView assigned = new HandleView(context, attrs);
        assertImage(R.mipmap.manage_nvr, assigned.findViewById(R.id.handle_base));
        assertEquals(0xFF00FF00, ((ColorDrawable) ((ImageView) assigned.findViewById(R.id.handle_ctrl)).getDrawable()).getColor());

        // Without those attributes, both images fall back to the drawables the view chooses
        // itself.
        HandleView plain = new HandleView(context, Robolectric.buildAttributeSet().build());
        assertImage(R.drawable.rotate_handle_view, plain.findViewById(R.id.handle_base));
        assertImage(R.drawable.handle_view_top, plain.findViewById(R.id.handle_ctrl));
        ImageView knob = plain.findViewById(R.id.handle_ctrl);
        assertFalse(knob.isActivated());
        // The held knob draws another state of its drawable.
        Drawable idle = knob.getDrawable().getCurrent();
        knob.setActivated(true);
        assertNotSame(idle, knob.getDrawable().getCurrent());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void joystickReportsADirectionOnlyNearItsEdge() {
        // 150dp across at density 2, as the live page lays it out: the knob may travel 90 px
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with the one-argument constructor, as code creates it, not from a layout.
        HandleView handle = new HandleView(screen);
        // 300 x 300 px is the 150dp square at density 2.
        screen.setContentView(handle, new ViewGroup.LayoutParams(300, 300));
        // Runs the pending layout pass; until it runs, getLocationOnScreen has no laid-out
        // position for the knob.
        shadowOf(Looper.getMainLooper()).idle();
        int[] knob = new int[2];
        handle.findViewById(R.id.handle_ctrl).getLocationOnScreen(knob);
        // the knob's centre: it is 48dp across
        int x = knob[0] + 48;
        int y = knob[1] + 48;
        List<Integer> directions = new ArrayList<>();
        handle.setOnHandleOrientationListener(new HandleView.OnHandleOrientationListener() {
            @Override
            public void onOrientation(int orientation) {
                directions.add(orientation);
            }

            @Override
            public void onTouchUp() {
            }
        });
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 1 px move stays by the centre, so no direction may be reported yet.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        assertEquals(Collections.emptyList(), directions);
        // A move of 70 px to the right, within the 90 px travel, is near enough the edge to report
        // RIGHT exactly once.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + 70, y, 0));
        assertEquals(Collections.singletonList(HandleView.RIGHT), directions);
    }

    @Test
    public void trapezoidReadsItsColoursAndBreakPoint() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startColor, "@color/homeTitleStart")
                .addAttribute(R.attr.endColor, "#80FFFFFF")
                .addAttribute(R.attr.breakPointHeight, "12px")
                .build();
        // 12px is a pixel dimension, so it reads as 12 whatever the density.
        TrapezoidView view = new TrapezoidView(context, attrs);
        assertEquals(color(R.color.homeTitleStart), field(view, "gradientLeftColor"));
        assertEquals(0x80FFFFFF, field(view, "gradientRightColor"));
        assertEquals(12f, (float) field(view, "mBreakPointHeight"), 0.01f);

        // With no attributes, the left colour falls back to opaque blue and the break point to 0.
        TrapezoidView plain = new TrapezoidView(context, Robolectric.buildAttributeSet().build());
        assertEquals(0xFF0000FF, field(plain, "gradientLeftColor"));
        assertEquals(0f, (float) field(plain, "mBreakPointHeight"), 0f);
    }

    @Test
    public void playerViewTakesItsTypeScreenLockAndBottomMenuFromAttributes() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.play_type, "3")
                .addAttribute(R.attr.play_screen, "1")
                .addAttribute(R.attr.bottom_visibility, "false")
                .build();
        // With play_type 3 the inner window view reports isVr, and play_screen 1 shows up as its
        // screenLockMode.
        HsMediaPlayerView vr = new HsMediaPlayerView(context, attrs);
        // The player view's first child must be its MultiWindowPlayerView; the cast throws
        // otherwise.
        MultiWindowPlayerView windows = (MultiWindowPlayerView) vr.getChildAt(0);
        assertEquals(3, field(vr, "playType"));
        assertTrue(windows.isVr());
        assertEquals(true, field(windows, "screenLockMode"));
        assertEquals(false, field(windows, "bottomMenuVisibility"));

        // Without attributes the type defaults to 1, the window view is not VR, and the screen
        // lock is off.
        HsMediaPlayerView live = new HsMediaPlayerView(context, Robolectric.buildAttributeSet().build());
        MultiWindowPlayerView liveWindows = (MultiWindowPlayerView) live.getChildAt(0);
        assertEquals(1, field(live, "playType"));
        assertFalse(liveWindows.isVr());
        assertEquals(false, field(liveWindows, "screenLockMode"));
    }

    /**
     * Resolves through the same themed context as the views, so the colours compare equal to what
     * the views read.
     */
    private int color(int res) {
        return ContextCompat.getColor(context, res);
    }

    private static void assertImage(int res, View view) {
        ImageView image = (ImageView) view;
        assertEquals(View.VISIBLE, image.getVisibility());
        // getCreatedFromResId is Robolectric's record of the resource the drawable was loaded
        // from. The check therefore names the resource instead of comparing pixels.
        assertEquals(res, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
