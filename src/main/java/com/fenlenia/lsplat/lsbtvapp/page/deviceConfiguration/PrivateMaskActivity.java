/*
 * Lets the user draw, load and save up to three rectangular privacy-mask areas over a video
 * player. A touch on playAreaView claims the first empty slot in areaView, turns the drag into
 * four corners scaled to 0..1 and stores them through drawPolygon. showContent reads the device's
 * saved areas as JSON, divides their 0..100 coordinates by scale and draws them into the same
 * slots. The save button writes corners 0 and 2 of every slot back as percentages through
 * deviceConfig.setting. Orientation changes swap the portrait and landscape controls and resize
 * areaView, and back in landscape rotates to portrait instead of leaving.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.lsbtvapp.view.AreaView;
import com.fenlenia.lsplat.lsbtvapp.view.MyTouchFrameLayout;
import com.fenlenia.lsplat.work.data.model.DeviceEventAreaItem;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私遮挡
 */
public class PrivateMaskActivity extends BaseDeviceConfigActivity {

    /**
     * Portrait-only controls, shown or hidden by onConfigurationChanged together with the title
     * and status views.
     */
    private View portraitMenuView;
    private AreaView areaView;
    private View landscapeBackView;
    private View portraitBottomView;
    /**
     * Needs only a Context; the activity takes no extras.
     */
    public static void start(Context mContext) {
        mContext.startActivity(new Intent(mContext, PrivateMaskActivity.class));
    }

    /**
     * Receives the drawing touches; areaView itself is disabled and only renders the slots.
     */
    private MyTouchFrameLayout playAreaView;
    private View landscapeMenuView;
    /**
     * Load divides device coordinates by this, while save multiplies by a literal 100, e.g. 25
     * loads as 0.25 and saves back as 25.
     */
    private int scale = 100;

    /**
     * Number of slots that can be drawn into, lowered when the device reports a single area.
     */
    private int maxDrawableAreas = Integer.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_private_mask);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        // Every slot is sent, including empty ones, which go out as all-zero rectangles. For
        // example, corner 0 at (0.1, 0.2) and corner 2 at (0.5, 0.6) become x1=10, y1=20, x2=50,
        // y2=60.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                showLoading();
                // The inherited flag is raised before setting() is called, so it is already set
                // when the call runs.
                isWaitSettingBack = true;
                try {
                    JSONObject eventOption = new JSONObject();
                    JSONArray areaArray = new JSONArray();
                    for (AreaView.AreaBean areaBean : areaView.getAreaBeanList()) {
                        JSONObject area = new JSONObject();
                        AreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();

                        // Only the first and third corners are kept, because the touch handler
                        // always puts the start point at index 0 and the end point at index 2.
                        area.put("x1", Math.round(areaPoints[0].getX() * 100));
                        area.put("y1", Math.round(areaPoints[0].getY() * 100));
                        area.put("x2", Math.round(areaPoints[2].getX() * 100));
                        area.put("y2", Math.round(areaPoints[2].getY() * 100));
                        areaArray.put(area);
                    }
                    eventOption.put("area", areaArray);
                    eventOption.put("save", true);
                    deviceConfig.setting(configOptionData(), eventOption.toString());
                } catch (JSONException e) {
                }
            }
        });

        playAreaView = findViewById(R.id.play_area);

        playAreaView.setListener(new View.OnTouchListener() {
            // Drag state shared by all events of one gesture: the ACTION_DOWN point in view pixels
            // and the slot being drawn, or -1.
            private float touchX = 0;
            private float touchY = 0;
            private int position = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Picks the first empty slot below maxDrawableAreas; for example, with slot 0
                // filled and slot 1 empty, position becomes 1. Returning false when no slot is
                // free means the view gets no MOVE or UP events for this gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();

                    for (int i = 0; i < areaView.getAreaBeanList().size() && i < maxDrawableAreas; i++) {
                        if (areaView.getAreaBeanList().get(i).isNullData()) {
                            position = i;
                            break;
                        }
                    }
                    return position >= 0;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                    if (position < 0) {
                        return false;
                    }
                    float eventX = event.getX();
                    float eventY = event.getY();
                    // keep the rectangle at least 1/30 of the view in each direction
                    float maxMoveY = v.getHeight() / 30f;
                    if (Math.abs(touchY - eventY) < maxMoveY) {
                        if (touchY > eventY) {
                            eventY = touchY - maxMoveY;
                        } else {
                            eventY = touchY + maxMoveY;
                        }
                    }

                    float maxMoveX = v.getWidth() / 30f;
                    if (Math.abs(touchX - eventX) < maxMoveX) {
                        if (touchX > eventX) {
                            eventX = touchX - maxMoveX;
                        } else {
                            eventX = touchX + maxMoveX;
                        }
                    }

                    // Pixels become fractions of the view, clamped to 0..1; a width of 800 and
                    // eventX of 900 give 1. The start may be right of or below the end when
                    // dragging up or left.
                    float startX = Math.max(0f, Math.min(1f, touchX / v.getWidth()));
                    float endX = Math.max(0f, Math.min(1f, eventX / v.getWidth()));
                    float startY = Math.max(0f, Math.min(1f, touchY / v.getHeight()));
                    float endY = Math.max(0f, Math.min(1f, eventY / v.getHeight()));

                    // Corners go start/start, start/end, end/end, end/start, which keeps index 0
                    // and index 2 diagonally opposite for the save handler.
                    float[][] value = new float[4][2];
                    value[0][0] = startX;
                    value[0][1] = startY;

                    value[1][0] = startX;
                    value[1][1] = endY;

                    value[2][0] = endX;
                    value[2][1] = endY;

                    value[3][0] = endX;
                    value[3][1] = startY;
                    drawPolygon(value, position);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchX = 0;
                        touchY = 0;
                        position = -1;
                    }
                    return true;
                }

                return position >= 0;
            }
        });


        // Leaving landscape is done by forcing portrait; onConfigurationChanged then swaps the
        // visible controls.
        landscapeBackView = findViewById(R.id.landscape_back);
        landscapeBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        findViewById(R.id.full_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        landscapeMenuView = findViewById(R.id.landscape_menu);
        portraitMenuView = findViewById(R.id.portrait_menu);
        portraitBottomView = findViewById(R.id.bottom_demo);

        // Assigns the inherited player field before initViewModel runs at the end of onCreate.
        hsMediaPlayerView = findViewById(R.id.playView);
        areaView = findViewById(R.id.area_view);
        // Runs once now, when the measured width is usually still 0 and so takes the 4:3 branch,
        // and again after layout through the posted Runnable below.
        setAreaViewHeight(areaView);
        areaView.setEnabled(false);

        // One border colour per slot; the slot count is three capped by maxAreaViewSize(), and the
        // list order fixes the slot indices used everywhere else.
        String[] colors = new String[]{"#F8CD3A", "#36CBA7", "#4987DE"};
        for (int i = 0; i < 3; i++) {
            if (i < maxAreaViewSize()) {
                initAreaView(areaView, colors[i]);
            }
        }

        areaView.post(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight(areaView);
            }
        });

        deleteView();
        initViewModel();
    }

    /**
     * Wires each portrait/landscape pair of delete buttons to one slot and the two clear buttons
     * to all slots. Clearing sets four zero points and nullData, so the next ACTION_DOWN can reuse
     * the slot.
     */
    private void deleteView() {
        View.OnClickListener onclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.delete1 || v.getId() == R.id.land_delete1) {
                    // Single deletes also set the view's tag to false; the clear-all branch leaves
                    // the tag alone.
                    areaView.setTag(false);
                    AreaView.AreaPoint[] areaPoints = areaView.getAreaBeanList().get(0).getAreaPoints();
                    float[] x = new float[]{0, 0, 0, 0};
                    float[] y = new float[]{0, 0, 0, 0};
                    for (int j = 0; j < 4; j++) {
                        areaPoints[j] = new AreaView.AreaPoint(x[j], y[j]);
                    }
                    areaView.getAreaBeanList().get(0).setNullData(true);
                    areaView.invalidate();
                } else if (v.getId() == R.id.delete2 || v.getId() == R.id.land_delete2) {
                    areaView.setTag(false);
                    AreaView.AreaPoint[] areaPoints = areaView.getAreaBeanList().get(1).getAreaPoints();
                    float[] x = new float[]{0, 0, 0, 0};
                    float[] y = new float[]{0, 0, 0, 0};
                    for (int j = 0; j < 4; j++) {
                        areaPoints[j] = new AreaView.AreaPoint(x[j], y[j]);
                    }
                    areaView.getAreaBeanList().get(1).setNullData(true);
                    areaView.invalidate();
                } else if (v.getId() == R.id.delete3 || v.getId() == R.id.land_delete3) {
                    areaView.setTag(false);
                    AreaView.AreaPoint[] areaPoints = areaView.getAreaBeanList().get(2).getAreaPoints();
                    float[] x = new float[]{0, 0, 0, 0};
                    float[] y = new float[]{0, 0, 0, 0};
                    for (int j = 0; j < 4; j++) {
                        areaPoints[j] = new AreaView.AreaPoint(x[j], y[j]);
                    }
                    areaView.getAreaBeanList().get(2).setNullData(true);
                    areaView.invalidate();
                } else if (v.getId() == R.id.clean_area || v.getId() == R.id.clean_area_landscape) {
                    for (AreaView.AreaBean areaBean : areaView.getAreaBeanList()) {
                        AreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();
                        float[] x = new float[]{0, 0, 0, 0};
                        float[] y = new float[]{0, 0, 0, 0};
                        for (int j = 0; j < 4; j++) {
                            areaPoints[j] = new AreaView.AreaPoint(x[j], y[j]);
                        }
                        areaBean.setNullData(true);
                        areaView.invalidate();
                    }
                }
            }
        };

        findViewById(R.id.delete1).setOnClickListener(onclickListener);
        findViewById(R.id.land_delete1).setOnClickListener(onclickListener);

        findViewById(R.id.delete2).setOnClickListener(onclickListener);
        findViewById(R.id.land_delete2).setOnClickListener(onclickListener);

        findViewById(R.id.delete3).setOnClickListener(onclickListener);
        findViewById(R.id.land_delete3).setOnClickListener(onclickListener);

        findViewById(R.id.clean_area_landscape).setOnClickListener(onclickListener);
        findViewById(R.id.clean_area).setOnClickListener(onclickListener);
    }

    /**
     * Builds one empty slot with the given border colour, a grey fill and four zero points, and
     * passes it to setAreaBean. The later index lookups rely on each call yielding the next list
     * entry in order. Grid and background settings are view-wide and are simply reapplied on every
     * call.
     */
    private void initAreaView(AreaView areaView, String color) {
        if (areaView == null) {
            return;
        }
        areaView.setNeedDrawPoint(false);
        AreaView.AreaBean areaBean = new AreaView.AreaBean();
        areaBean.setAreaId(0);
        areaBean.setAreaName("");
        areaBean.setAreaBorderColor(Color.parseColor(color));
        areaBean.setAreaFillColor(Color.parseColor("#303030"));
        areaBean.setNullArea(false);
        AreaView.AreaPoint[] areaPoints = new AreaView.AreaPoint[4];
        float[] x = new float[]{0, 0, 0, 0};
        float[] y = new float[]{0, 0, 0, 0};
        for (int i = 0; i < 4; i++) {
            areaPoints[i] = new AreaView.AreaPoint(x[i], y[i]);
        }
        areaBean.setNullData(true);
        areaBean.setAreaPoints(areaPoints);
        areaView.setAreaBean(areaBean);
        areaView.setNeedGridLine(true);
        areaView.setGridColor(Color.WHITE);
        areaView.setBgColor(Color.parseColor("#26fb5556"));
    }


    @Override
    public String deviceConfigUrl() {
        return "/api/event/privacy-masking";
    }

    /**
     * Falls back to querySubAttr when queryAttr returns nothing. Only maxSize == 1 restricts
     * drawing; any other value, including a missing key read as 0, leaves all slots drawable. At
     * most as many JSON areas as there are slots are read, matched by position.
     */
    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        String data = deviceConfig.queryAttr(configOptionData(), "");
        if (TextUtils.isEmpty(data)) {
            data = deviceConfig.querySubAttr(configOptionData(), "");
        }
        KLog.d("debug NvrDeviceLocalEventInfo PRIVACY_MASK data = %s", data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                jsonObject.optBoolean("enable");

                int maxSize = jsonObject.optInt("maxSize");

                // Hiding the buttons for slots 2 and 3 and the clear buttons leaves only the first
                // slot's delete button, matching the single drawable slot.
                if (maxSize == 1) {
                    maxDrawableAreas = 1;
                    findViewById(R.id.delete2).setVisibility(View.GONE);
                    findViewById(R.id.land_delete2).setVisibility(View.GONE);

                    findViewById(R.id.delete3).setVisibility(View.GONE);
                    findViewById(R.id.land_delete3).setVisibility(View.GONE);

                    findViewById(R.id.clean_area_landscape).setVisibility(View.GONE);
                    findViewById(R.id.clean_area).setVisibility(View.GONE);
                }

                JSONArray areaJsons = jsonObject.optJSONArray("area");
                if (areaJsons != null) {
                    for (int i = 0; i < areaJsons.length() && i < areaView.getAreaBeanList().size(); i++) {
                        JSONObject areaJson = areaJsons.optJSONObject(i);
                        DeviceEventAreaItem item = DeviceEventAreaItem.parse(areaJson);
                        if (item != null) {
                            float[][] value = new float[4][2];
                            int x1 = item.getX1();
                            int x2 = item.getX2();
                            int y1 = item.getY1();
                            int y2 = item.getY2();
                            // When either pair is reversed, both pairs are swapped. For example,
                            // x1=60, x2=20, y1=10, y2=50 become x1=20, x2=60, y1=50, y2=10, which
                            // still gives the same rectangle with 0.2 to 0.6 across and 0.1 to 0.5
                            // down.
                            if (x1 <= x2 && y1 <= y2) {
                                value[0][0] = x1 / (scale * 1.0f);
                                value[0][1] = y1 / (scale * 1.0f);

                                value[1][0] = x1 / (scale * 1.0f);
                                value[1][1] = y2 / (scale * 1.0f);

                                value[2][0] = x2 / (scale * 1.0f);
                                value[2][1] = y2 / (scale * 1.0f);

                                value[3][0] = x2 / (scale * 1.0f);
                                value[3][1] = y1 / (scale * 1.0f);
                            } else {
                                x1 = item.getX2();
                                x2 = item.getX1();
                                y1 = item.getY2();
                                y2 = item.getY1();

                                value[0][0] = x1 / (scale * 1.0f);
                                value[0][1] = y1 / (scale * 1.0f);

                                value[1][0] = x1 / (scale * 1.0f);
                                value[1][1] = y2 / (scale * 1.0f);

                                value[2][0] = x2 / (scale * 1.0f);
                                value[2][1] = y2 / (scale * 1.0f);

                                value[3][0] = x2 / (scale * 1.0f);
                                value[3][1] = y1 / (scale * 1.0f);
                            }

                            // An all-zero entry, as saved for an empty slot, falls through
                            // drawPolygon's empty branch and leaves the slot marked empty.
                            drawPolygon(value, i);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Stores a four-corner rectangle into slot i, or marks the slot empty. result stays true,
     * meaning empty, until a third non-zero value turns up, and the labelled break then leaves
     * both loops. For example, all-zero corners count 0 non-zero values and take the empty branch.
     */
    private void drawPolygon(float[][] value, int i) {
        // an area needs at least three non-zero coordinates to be drawn
        boolean result = true;
        int number = 0;
        outer:
        for (float[] floats : value) {
            if (floats == null) {
                continue;
            }
            for (float aFloat : floats) {
                if (aFloat != 0) {
                    number++;
                }
                if (number >= 3) {
                    result = false;
                    break outer;
                }
            }
        }

        if (areaView != null) {
            if (!result) {
                // Replaces the slot's point array rather than editing it, resets the fill, and
                // clears nullData so ACTION_DOWN will skip this slot.
                AreaView.AreaPoint[] areaPointArray = new AreaView.AreaPoint[value.length];
                for (int j = 0; j < value.length; j++) {
                    areaPointArray[j] = new AreaView.AreaPoint(value[j][0], value[j][1]);
                }
                areaView.getAreaBeanList().get(i).setAreaFillColor(Color.parseColor("#303030"));
                areaView.getAreaBeanList().get(i).setAreaPoints(areaPointArray);
                areaView.setVisibility(View.VISIBLE);
                areaView.getAreaBeanList().get(i).setNullData(false);
            } else {
                // An empty result keeps the slot's previous points and only flags it as empty.
                areaView.getAreaBeanList().get(i).setNullData(true);
            }
            areaView.invalidate();
        }
    }

    /**
     * isPortrait is updated here so onBackPressed knows the current orientation. The height is
     * recomputed 300 ms later, after the view has a measured width to compare.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setStatusBarTextColor(true);
            isPortrait = true;
            animationDismissView(landscapeBackView);
            animationDismissView(landscapeMenuView);
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitMenuView);
            animationShowView(portraitBottomView);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            animationDismissView(portraitBottomView);
            animationDismissView(portraitMenuView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationShowView(landscapeBackView);
            animationShowView(landscapeMenuView);
        }
        areaView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight(areaView);
            }
        },300);
    }

    /**
     * If areaView is no wider than the screen's shorter side, its height is 3/4 of widthPixels;
     * otherwise it is the shorter side. For example, a 1080x2340 portrait screen gives 810, and
     * the same screen in landscape gives 1080.
     */
    private void setAreaViewHeight(AreaView areaView) {
        if (areaView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) areaView.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (areaView.getMeasuredWidth() <= Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) {
            marginLayoutParams.height = displayMetrics.widthPixels * 3 / 4;
        } else {
            marginLayoutParams.height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        areaView.setLayoutParams(marginLayoutParams);
        areaView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here and stopped in onPause, so the orientation helper runs only while the
        // activity is in the foreground.
        ScreenOrientationUtil.getInstance().start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
    }

    private boolean isPortrait = true;

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait and keeps the activity open.
        if (!isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Can only lower the slot count, because the loop in onCreate stops at three colours
     * regardless.
     */
    public int maxAreaViewSize() {
        return 3;
    }

    /**
     * Option id passed to every deviceConfig query and to setting().
     */
    public int configOptionData() {
        return 1073741833;
    }

    private final List<AreaView.AreaBean> areaBeanList = new ArrayList<>();
}
