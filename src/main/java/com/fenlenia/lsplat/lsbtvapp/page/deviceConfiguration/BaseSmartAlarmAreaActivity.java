/*
 * Lets a user draw or clear an alarm detection region over a video preview and save it to the
 * device, with subclasses supplying the settings option index through getAreaOptions. initView
 * binds the portrait and landscape controls and looks up one preview overlay, which ends up as
 * either a four-corner AreaView or a two-point DirectionAreaView. showContent reads the stored
 * region through deviceConfig, divides its integer coordinates by the reported scale and hands the
 * 0..1 fractions to drawPolygon. The save button multiplies the fractions back by scale, writes
 * them and then sends a save flag. Orientation changes swap the two control sets and resize the
 * overlay through setAreaViewHeight; in landscape a touch listener and a 5 second timer show and
 * hide the top menu.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ChooseAreaDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.lsbtvapp.view.AreaView;
import com.fenlenia.lsplat.lsbtvapp.view.CustomDispatchMotionEventLinearLayout;
import com.fenlenia.lsplat.lsbtvapp.view.DirectionAreaView;
import com.fenlenia.lsplat.work.data.model.DeviceEventAreaItem;
import com.talroria.appbaselib.log.KLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSmartAlarmAreaActivity extends BaseDeviceConfigActivity {

    /**
     * The two overlay fields are looked up from the same view id, and the field is set only when
     * that view matches its declared type; every branch below checks areaView before
     * directionAreaView.
     */
    private AreaView areaView;
    private DirectionAreaView directionAreaView;
    private CustomDispatchMotionEventLinearLayout rootView;

    private boolean isEditStatus = false;
    private boolean isAreaViewInit = false;
    /**
     * Zero-based index of the selected alarm area. Labels show it plus one, so position 0 reads as
     * area 1, and the chooser dialog is opened with this value preselected.
     */
    private int currentAreaPosition = 0;
    /**
     * Built lazily on the first tap of either area label and then reused by both labels, so its
     * listener is the one created by whichever label was tapped first; it is dismissed on every
     * orientation change.
     */
    private ChooseAreaDialogFragment chooseAreaDialogFragment;
    private TextView areaNameLandTextView;
    private TextView areaNameTextView;
    /**
     * Multiplier between the overlay's 0..1 fractions and the device's integer coordinates, read
     * from the stored area data in showContent; it stays 0 until that data has been parsed.
     */
    private int scale;

    private View editEdit;
    private View editClean;
    private View editAll;

    private View areaNameLayout;
    private View landscapeMenuTopView;
    private View landscapeMenuView;
    private View portraitMenuView;
    private View landscapeBackView;
    private View areaNameLayoutLand;

    /**
     * Holds the orientation last reported to onConfigurationChanged; the touch listener and
     * onBackPressed act only when it is false.
     */
    private boolean isPortrait = true;
    /**
     * True between a landscape ACTION_DOWN and ACTION_UP, so a pending landscapeHideWork does not
     * hide the menu while a finger is down.
     */
    private boolean isLandscapeAction = false;
    // 横屏界面自动隐藏时间
    private static final long LANDSCAPE_SHOW_TIMEOUT = 5 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
    }

    @Override
    public String deviceConfigUrl() {
        return null;
    }

    /**
     * Settings option index for the area coordinates. The same index minus one carries the area
     * position, the save flag and the direction data.
     */
    public abstract int getAreaOptions();

    /**
     * Must run after the layout is set, because every lookup here assumes the views exist. The
     * overlay lookups and edit buttons are wrapped in try blocks, so an overlay of the other type
     * leaves its field null rather than stopping setup.
     */
    public void initView() {
        rootView = findViewById(R.id.alarm_root_view_custom);
        landscapeMenuTopView = findViewById(R.id.landscape_menu_top);
        landscapeMenuView = findViewById(R.id.landscape_menu);
        portraitMenuView = findViewById(R.id.portrait_menu);
        landscapeBackView = findViewById(R.id.landscape_back);
        // 横屏界面，返回键，点击返回 竖屏界面
        landscapeBackView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        areaNameLayoutLand = findViewById(R.id.warning_area_layout_land);
        // The label text is the first child of the layout. It starts at area 1 until showContent
        // or a rotation rewrites it from currentAreaPosition.
        areaNameLandTextView = (TextView) ((ViewGroup) areaNameLayoutLand).getChildAt(0);
        areaNameLandTextView.setText(getString(R.string.warning_area) + String.valueOf(1));

        // 横屏界面，区域选择
        areaNameLayoutLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No area can be chosen before the device configuration exists.
                if (deviceConfig == null) return;

                if (chooseAreaDialogFragment == null) {
                    chooseAreaDialogFragment = new ChooseAreaDialogFragment();
                    chooseAreaDialogFragment.setListener(new ChooseAreaDialogFragment.OnChooseListener() {
                        @Override
                        public void onChoose(int position) {
                            // Stores the new position and sends it as {"position": n} under the
                            // option below the area option; showContent then re-reads the area
                            // option and redraws the overlay.
                            try {
                                currentAreaPosition = position;
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("position", position);
                                deviceConfig.setting(getAreaOptions() - 1, jsonObject.toString());

                                showContent();
                            } catch (JSONException e) {
                            }
                        }
                    });
                }

                chooseAreaDialogFragment.setCurrentPosition(currentAreaPosition);
                // In landscape the chooser is anchored to the top end corner, without explicit
                // window coordinates.
                chooseAreaDialogFragment.setGravity(Gravity.END | Gravity.TOP);
                chooseAreaDialogFragment.show(getSupportFragmentManager(), "choose_area");
            }
        });

        // 竖屏界面，横屏按钮
        findViewById(R.id.photo_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        areaNameLayout = findViewById(R.id.warning_area_layout);

        areaNameTextView = (TextView) ((ViewGroup) areaNameLayout).getChildAt(0);
        areaNameTextView.setText(getString(R.string.warning_area) + String.valueOf(1));

        areaNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceConfig == null) return;

                if (chooseAreaDialogFragment == null) {
                    chooseAreaDialogFragment = new ChooseAreaDialogFragment();
                    chooseAreaDialogFragment.setListener(new ChooseAreaDialogFragment.OnChooseListener() {
                        @Override
                        public void onChoose(int position) {
                            try {
                                currentAreaPosition = position;
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("position", position);
                                deviceConfig.setting(getAreaOptions() - 1, jsonObject.toString());
                                showContent();
                            } catch (JSONException e) {

                            }
                        }
                    });
                }

                chooseAreaDialogFragment.setCurrentPosition(currentAreaPosition);
                chooseAreaDialogFragment.setGravity(Gravity.START | Gravity.TOP);

                // In portrait the chooser is placed at the tapped label's position in the window,
                // anchored from its top start corner.
                int[] location = new int[2];
                v.getLocationInWindow(location);

                chooseAreaDialogFragment.setWindowLocationX(location[0]);
                chooseAreaDialogFragment.setWindowLocationY(location[1]);
                chooseAreaDialogFragment.show(getSupportFragmentManager(), "choose_area");
            }
        });

        //设置保存
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving sends up to two settings: the region's coordinates under the area option,
                // then {"save": true} under the option below it.
                if (deviceConfig == null) return;
                // Loading is shown and isWaitSettingBack is raised before any write goes out.
                showLoading();
                isWaitSettingBack = true;
                if (areaView != null) {
                    try {
                        AreaView.AreaBean areaBean = areaView.getAreaBean();
                        AreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();
                        JSONObject jsonObject = new JSONObject();
                        // Keys follow the array's point order, so index 0 becomes x1/y1 and index
                        // 3 becomes x4/y4.
                        String[][] tag = new String[][] {{"x1", "y1"},{"x2", "y2"},{"x3", "y3"},{"x4", "y4"}};
                        for (int i=0; i<areaPoints.length; i++) {
                            // A hidden overlay, as left by Clean, is saved as all zeros;
                            // drawPolygon later reads that back as an empty region.
                            if (areaView.getVisibility() == View.GONE) {
                                jsonObject.put(tag[i][0], 0);
                                jsonObject.put(tag[i][1], 0);
                            } else {
                                // Fractions are scaled and rounded. With scale 1000 a point at
                                // 0.25 becomes 250; while scale is still 0, every coordinate
                                // becomes 0.
                                jsonObject.put(tag[i][0], Math.round(areaPoints[i].getX() * scale));
                                jsonObject.put(tag[i][1], Math.round(areaPoints[i].getY() * scale));
                            }
                        }
                        deviceConfig.setting(getAreaOptions(), jsonObject.toString());
                    } catch (Exception e) {
                    }

                }else if (directionAreaView != null){
                    try {
                        DirectionAreaView.AreaBean areaBean = directionAreaView.getAreaBean();
                        DirectionAreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();
                        JSONObject jsonObject = new JSONObject();
                        // The direction overlay has only a start and an end point, saved under
                        // these four keys in the same scaled form.
                        String[][] tag = new String[][] {{"startPointx1", "startPointy1"},{"endPointx2", "endPointy2"}};
                        for (int i=0; i<areaPoints.length; i++) {
                            if (directionAreaView.getVisibility() == View.GONE) {
                                jsonObject.put(tag[i][0], 0);
                                jsonObject.put(tag[i][1], 0);
                            } else {
                                jsonObject.put(tag[i][0], Math.round(areaPoints[i].getX() * scale));
                                jsonObject.put(tag[i][1], Math.round(areaPoints[i].getY() * scale));
                            }
                        }
                        deviceConfig.setting(getAreaOptions(), jsonObject.toString());
                    } catch (Exception e) {
                    }
                }

                // The save flag is sent even when neither overlay exists or the coordinate write
                // threw.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("save", true);
                    deviceConfig.setting(getAreaOptions() - 1, jsonObject.toString());
                } catch (JSONException e) {

                }
            }
        });

        hsMediaPlayerView = findViewById(R.id.playView);

        // 初始化预览框位置
        try {
            // The resize is posted so it runs after the first layout pass, because
            // setAreaViewHeight compares against the view's measured width. If the view at this id
            // is not an AreaView, the assignment's cast throws, the catch absorbs it and the field
            // stays null.
            areaView = findViewById(R.id.area_view);
            areaView.post(new Runnable() {
                @Override
                public void run() {
                    setAreaViewHeight();
                }
            });
        } catch (Exception e) {
        }

        // 初始化方向预览框位置
        try {
            // Looks up the same id again; the field is set only when the view there is a
            // DirectionAreaView, otherwise the cast throws and is swallowed.
            directionAreaView = findViewById(R.id.area_view);
            directionAreaView.post(new Runnable() {
                @Override
                public void run() {
                    setAreaViewHeight();
                }
            });
        } catch (Exception e) {
        }
        // 初始化清空/自定义/全部的事件监听
        try {
            editEdit = findViewById(R.id.edit_edit);
            View editEditLand = findViewById(R.id.edit_edit_land);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceConfig == null) {
                        return;
                    }
                    // 自定义
                    if(areaView != null){
                        AreaView.AreaBean areaBean = areaView.getAreaBean();
                        AreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();
                        float[] x1s = new float[]{0.25f, 0.25f, 0.75f, 0.75f};
                        float[] y1s = new float[]{0.25f, 0.75f, 0.75f, 0.25f};
                        for (int i=0; i<4; i++) {
                            AreaView.AreaPoint areaPoint = new AreaView.AreaPoint(x1s[i], y1s[i]);
                            areaPoints[i] = areaPoint;
                        }
                        areaView.invalidate();
                        // The overlay is enabled and shown again because Clean hides it. The
                        // resize waits 300 ms so the now visible view has a width for
                        // setAreaViewHeight to compare.
                        areaView.setEnabled(true);
                        areaView.setVisibility(View.VISIBLE);
                        areaView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAreaViewHeight();
                                areaView.invalidate();
                            }
                        }, 300);

                    }else if (directionAreaView != null){
                        DirectionAreaView.AreaBean areaBean = directionAreaView.getAreaBean();
                        DirectionAreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();
                        // The direction default is a vertical segment in the middle of the frame,
                        // from (0.5,0.25) to (0.5,0.75).
                        float[] x1s = new float[]{0.5f, 0.5f};
                        float[] y1s = new float[]{0.25f, 0.75f};
                        for (int i=0; i<2; i++) {
                            DirectionAreaView.AreaPoint areaPoint = new DirectionAreaView.AreaPoint(x1s[i], y1s[i]);
                            areaPoints[i] = areaPoint;
                        }

                        if (deviceConfig != null) {
                            // The stored direction is read from the "data" sub-attribute of the
                            // option below the area option. An empty value or a parse failure
                            // keeps the bean's current direction.
                            String data = deviceConfig.querySubAttr(getAreaOptions() - 1, "data");
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    int direction = jsonObject.optInt("direction");
                                    directionAreaView.getAreaBean().setCurrentDirection(direction);
                                } catch (Exception ignore) {
                                }
                            }
                        }


                        directionAreaView.invalidate();
                        directionAreaView.setEnabled(true);
                        directionAreaView.setVisibility(View.VISIBLE);
                        directionAreaView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAreaViewHeight();
                                directionAreaView.invalidate();
                            }
                        }, 300);

                    }

                }
            };
            editEdit.setOnClickListener(onClickListener);
            editEditLand.setOnClickListener(onClickListener);
        } catch (Exception e) {
        }

        try {

            editClean = findViewById(R.id.edit_clean);
            View editCleanLand = findViewById(R.id.edit_clean_land);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (deviceConfig == null) {
                        return;
                    }

                    if(areaView != null){
                        AreaView.AreaBean areaBean = areaView.getAreaBean();
                        AreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();

                        // Clean moves every point to (0,0) and hides the overlay, so a following
                        // save writes zeros.
                        float[] x1s = new float[]{0f, 0f, 0f, 0f};
                        float[] y1s = new float[]{0f, 0f, 0f, 0f};
                        for (int i=0; i<4; i++) {
                            AreaView.AreaPoint areaPoint = new AreaView.AreaPoint(x1s[i], y1s[i]);
                            areaPoints[i] = areaPoint;
                        }
                        areaView.invalidate();
                        areaView.setVisibility(View.GONE);
                    }else {
                        DirectionAreaView.AreaBean areaBean = directionAreaView.getAreaBean();
                        DirectionAreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();

                        float[] x1s = new float[]{0f, 0f};
                        float[] y1s = new float[]{0f, 0f};
                        for (int i=0; i<2; i++) {
                            DirectionAreaView.AreaPoint areaPoint = new DirectionAreaView.AreaPoint(x1s[i], y1s[i]);
                            areaPoints[i] = areaPoint;
                        }
                        directionAreaView.invalidate();
                        directionAreaView.setVisibility(View.GONE);
                    }
                }
            };
            editClean.setOnClickListener(onClickListener);
            editCleanLand.setOnClickListener(onClickListener);
        } catch (Exception e) {
        }

        try {
            editAll = findViewById(R.id.edit_all);
            View editAllLand = findViewById(R.id.edit_all_land);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (deviceConfig == null) {
                        return;
                    }

                    if(areaView != null){
                        AreaView.AreaBean areaBean = areaView.getAreaBean();
                        AreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();

                        // All sets the quad to the full-frame corners (0,0),(0,1),(1,1),(1,0), in
                        // the same order as the other presets.
                        float[] x1s = new float[]{0f, 0f, 1f, 1f};
                        float[] y1s = new float[]{0f, 1f, 1f, 0f};
                        for (int i=0; i<4; i++) {
                            AreaView.AreaPoint areaPoint = new AreaView.AreaPoint(x1s[i], y1s[i]);
                            areaPoints[i] = areaPoint;
                        }
                        areaView.invalidate();
                        areaView.setVisibility(View.VISIBLE);
                        areaView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAreaViewHeight();
                                areaView.invalidate();
                            }
                        }, 300);
                    }
                }
            };

            // 方向预览框没有"全部"选项
            if(directionAreaView != null){
                editAll.setVisibility(View.GONE);
                editAllLand.setVisibility(View.GONE);
                directionAreaView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAreaViewHeight();
                        directionAreaView.invalidate();
                    }
                }, 300);

            }else {
                editAll.setOnClickListener(onClickListener);
                editAllLand.setOnClickListener(onClickListener);
            }
        } catch (Exception e) {
        }

        // Called last, once every view field above has been bound.
        initViewModel();
    }

    /**
     * Builds the default bean only once. isAreaViewInit is shared with initDirectionAreaView, so
     * only the first of the two methods that finds its view gets a bean. The overlay starts hidden
     * until drawPolygon or an edit button shows it.
     */
    private void initAreaView() {

        if (areaView == null) return;
        if (isAreaViewInit) return;
        isAreaViewInit = true;
        AreaView.AreaBean areaBean = new AreaView.AreaBean();
        areaBean.setAreaId(0);
        areaBean.setAreaName("");
        areaBean.setAreaBorderColor(Color.parseColor("#FB5556"));
        areaBean.setAreaFillColor(Color.parseColor("#26FB5556"));
        areaBean.setNullArea(false);
        AreaView.AreaPoint[] areaPoints = new AreaView.AreaPoint[4];
        // order in tag x1 x2 x3 x4 // y1 y2 y3 y4
        float[] x1s = new float[]{0.25f, 0.25f, 0.75f, 0.75f};
        float[] y1s = new float[]{0.25f, 0.75f, 0.75f, 0.25f};
        for (int i=0; i<areaPoints.length; i++) {
            AreaView.AreaPoint areaPoint = new AreaView.AreaPoint(x1s[i], y1s[i]);
            areaPoints[i] = areaPoint;
        }
        areaBean.setAreaPoints(areaPoints);
        areaView.setAreaBean(areaBean);
        areaView.setNeedGridLine(false);
        areaView.setGridColor(Color.WHITE);
        areaView.setBgColor(Color.parseColor("#26FB5556"));
        areaView.setVisibility(View.GONE);
    }

    /**
     * Two-point counterpart of initAreaView; it returns early when initAreaView has already set
     * the shared flag.
     */
    private void initDirectionAreaView() {

        if (directionAreaView == null) return;
        if (isAreaViewInit) return;
        isAreaViewInit = true;
        DirectionAreaView.AreaBean areaBean = new DirectionAreaView.AreaBean();
        areaBean.setAreaId(0);
        areaBean.setAreaName("");
        areaBean.setAreaBorderColor(Color.parseColor("#FB5556"));
        areaBean.setAreaFillColor(Color.parseColor("#26FB5556"));
        areaBean.setNullArea(false);
        DirectionAreaView.AreaPoint[] areaPoints = new DirectionAreaView.AreaPoint[2];
        // order in tag x1 x2 // y1 y2
        float[] x1s = new float[]{0.5f, 0.5f};
        float[] y1s = new float[]{0.25f, 0.75f};
        for (int i=0; i<areaPoints.length; i++) {
            DirectionAreaView.AreaPoint areaPoint = new DirectionAreaView.AreaPoint(x1s[i], y1s[i]);
            areaPoints[i] = areaPoint;
        }
        areaBean.setAreaPoints(areaPoints);
        directionAreaView.setAreaBean(areaBean);
        directionAreaView.setNeedGridLine(false);
        directionAreaView.setGridColor(Color.WHITE);
        directionAreaView.setBgColor(Color.parseColor("#26FB5556"));
        directionAreaView.setVisibility(View.GONE);
    }

    /**
     * Runs once the configuration is available and again after each area choice. It makes sure a
     * bean exists, refreshes both labels, then parses the area option: scale, plus an "area"
     * object turned into a DeviceEventAreaItem. Each device coordinate is divided by scale, so x1
     * = 250 with scale 1000 gives 0.25. An empty reply returns before the overlay is touched.
     */
    @Override
    public void showContent() {

        if (deviceConfig == null) return;
        initAreaView();
        initDirectionAreaView();
        areaNameLandTextView.setText(getString(R.string.warning_area) + String.valueOf(currentAreaPosition + 1));
        areaNameTextView.setText(getString(R.string.warning_area) + String.valueOf(currentAreaPosition + 1));

        String data = deviceConfig.querySubAttr(getAreaOptions(), "");
        if (TextUtils.isEmpty(data)) return;
        if (areaView != null || directionAreaView != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                scale = jsonObject.optInt("scale");
                DeviceEventAreaItem item = DeviceEventAreaItem.parse(jsonObject.optJSONObject("area"));
                if (item != null) {
                    if(areaView != null) {
                        float[][] area = new float[4][2];
                        area[0][0] = item.getX1() / (scale * 1.0f);
                        area[0][1] = item.getY1() / (scale * 1.0f);
                        area[1][0] = item.getX2() / (scale * 1.0f);
                        area[1][1] = item.getY2() / (scale * 1.0f);
                        area[2][0] = item.getX3() / (scale * 1.0f);
                        area[2][1] = item.getY3() / (scale * 1.0f);
                        area[3][0] = item.getX4() / (scale * 1.0f);
                        area[3][1] = item.getY4() / (scale * 1.0f);

                        drawPolygon(area,0);
                    }
                    if (directionAreaView != null) {
                        // Direction comes from the top level of the reply, not from the area
                        // object, and reaches the bean through drawPolygon.
                        int direction = jsonObject.optInt("direction");
                        float[][] area = new float[2][2];
                        area[0][0] = item.getStartPointx1() / (scale * 1.0f);
                        area[0][1] = item.getStartPointy1() / (scale * 1.0f);
                        area[1][0] = item.getEndPointx2() / (scale * 1.0f);
                        area[1][1] = item.getEndPointy2() / (scale * 1.0f);
                        KLog.d("drawPolygon debug directionAreaView: one = %s , two = %s ", Arrays.toString(area[0]), Arrays.toString(area[1]));
                        drawPolygon(area,direction);
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Treats the region as empty when fewer than three coordinate values are non-zero, counting x
     * and y separately. All zeros, or (0.25,0),(0,0) with one non-zero value, hide the overlay;
     * (0.5,0.25),(0.5,0.75) has four and is shown. Otherwise the fractions replace the bean's
     * points and a resize is posted. When both overlay fields are set, the areaView branch is
     * taken.
     */
    private void drawPolygon(float[][] area, int direction) {
        // 非零坐标少于 3 个时视为空区域
        int nonZeroCount = 0;
        boolean allZero = true;
        for (float[] pointPosition : area) {
            // Null rows are skipped and count toward nothing.
            if (pointPosition == null) continue;
            for (float f : pointPosition) {
                if (f != 0f) {
                    nonZeroCount++;
                }
                if (nonZeroCount >= 3) {
                    allZero = false;
                    break;
                }
            }
            if (!allZero) break;
        }
        if(areaView != null) {
            if (!allZero) {
                AreaView.AreaPoint[] points = new AreaView.AreaPoint[area.length];
                for (int i = 0; i < area.length; i++) {
                    AreaView.AreaPoint point = new AreaView.AreaPoint(area[i][0], area[i][1]);
                    points[i] = point;
                }
                areaView.getAreaBean().setAreaPoints(points);
                areaView.setVisibility(View.VISIBLE);
                areaView.invalidate();
                areaView.post(new Runnable() {
                    @Override
                    public void run() {
                        setAreaViewHeight();
                    }
                });
            } else {
                areaView.setVisibility(View.GONE);
            }   
        } else if (directionAreaView != null) {
            if (!allZero) {
                DirectionAreaView.AreaPoint[] points = new DirectionAreaView.AreaPoint[area.length];
                for (int i = 0; i < area.length; i++) {
                    DirectionAreaView.AreaPoint point = new DirectionAreaView.AreaPoint(area[i][0], area[i][1]);
                    points[i] = point;
                }
                directionAreaView.getAreaBean().setCurrentDirection(direction);
                directionAreaView.getAreaBean().setAreaPoints(points);
                directionAreaView.setVisibility(View.VISIBLE);
                directionAreaView.invalidate();
                directionAreaView.post(new Runnable() {
                    @Override
                    public void run() {
                        setAreaViewHeight();
                    }
                });
            } else {
                directionAreaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sizes whichever overlay exists. A width no larger than the screen's shorter side is taken as
     * portrait and gets a 4:3 height from the screen width: 1080 px wide gives 810. Otherwise the
     * height equals the shorter side, for example 1080 on a 2340x1080 screen.
     */
    private void setAreaViewHeight() {

        View view = null;
        if (areaView != null) {
            view = areaView;
        } else if (directionAreaView != null) {
            view = directionAreaView;
        }
        if (view == null) return;
        ViewGroup.MarginLayoutParams areaViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (view.getWidth() <= Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) {
            //竖屏
            areaViewLayoutParams.height = (displayMetrics.widthPixels * 3) / 4;
        } else {
            //横屏
            areaViewLayoutParams.height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        view.setLayoutParams(areaViewLayoutParams);
    }

    /**
     * Dismisses the chooser first, because where it is placed depends on which label opened it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (chooseAreaDialogFragment != null) {
            chooseAreaDialogFragment.dismiss();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            //竖屏
            isPortrait = true;
            setStatusBarTextColor(true);

            // Back in portrait, the landscape menus are hidden and the title bar returns. The
            // auto-hide timer and the touch listener are removed so they stop acting on the
            // portrait layout.
            animationDismissView(landscapeMenuTopView);
            animationDismissView(landscapeMenuView);
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(areaNameLayout);
            animationShowView(portraitMenuView);
            isLandscapeAction = false;
            landscapeMenuTopView.removeCallbacks(landscapeHideWork);
            rootView.removeListener(customDispatchMotionEventListener);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            //横屏
            isPortrait = false;
            // In landscape the portrait controls are hidden and the menu auto-hide cycle is
            // started.
            hideSystemUI();

            animationDismissView(getBaseStatusView());
            animationDismissView(getCustomTitleView());
            animationDismissView(areaNameLayout);
            animationDismissView(portraitMenuView);
            animationShowView(landscapeMenuView);
            animationShowView(landscapeMenuTopView);

            handleLandscapeMenuShowAndHide();
        }
        //延时改变预览框大小
        if (areaView != null) {
            // The 300 ms wait lets the layout for the new orientation settle before the overlay's
            // width is compared.
            areaView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAreaViewHeight();
                    areaView.invalidate();
                }
            }, 300);
        }
        if (directionAreaView != null) {
            directionAreaView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAreaViewHeight();
                    directionAreaView.invalidate();
                }
            }, 300);
        }

        // Both labels are rewritten from currentAreaPosition, so the one now visible names the
        // selected area.
        areaNameLandTextView.setText(getString(R.string.warning_area) + String.valueOf(currentAreaPosition + 1));
        areaNameTextView.setText(getString(R.string.warning_area) + String.valueOf(currentAreaPosition + 1));
    }

    /**
     * Null unless initView found a DirectionAreaView at the overlay id.
     */
    public DirectionAreaView getDirectionAreaView() {
        return directionAreaView;
    }

    /**
     * 横屏菜单的显示和隐藏，5s 后自动隐藏
     */
    private void handleLandscapeMenuShowAndHide() {
        // Clears isLandscapeAction and any pending hide before arming a fresh 5000 ms timer, so
        // only one hide is queued; the root layout then routes touches to the listener.
        isLandscapeAction = false;
        landscapeMenuTopView.removeCallbacks(landscapeHideWork);
        landscapeMenuTopView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);
        rootView.addListener(customDispatchMotionEventListener);
    }

    /**
     * 横屏 菜单隐藏逻辑处理
     */
    private final Runnable landscapeHideWork = new Runnable() {
        @Override
        public void run() {
            // 用户正在触摸屏幕时不隐藏横屏菜单
            if (isLandscapeAction) {
                return;
            }
            // Only the top menu is hidden here; the landscape bottom menu stays on screen.
            animationDismissView(landscapeMenuTopView);
        }
    };

    /**
     * 横屏 点击事件监听
     */
    private final CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener
            customDispatchMotionEventListener = new CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            // 横屏状态
            if(!isPortrait) {
                // DOWN toggles the top menu: a visible menu is hidden unless the touch lands on
                // the area label or the back button, and a hidden menu is shown; the pending timer
                // is cancelled either way. UP re-arms the 5 second hide. Other actions are
                // ignored.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // System UI is hidden again on each landscape touch down.
                        hideSystemUI();

                        // 横屏界面菜单布局的隐藏逻辑
                        isLandscapeAction = true;
                        boolean show = landscapeMenuTopView.getVisibility() == View.VISIBLE;
                        landscapeMenuTopView.removeCallbacks(landscapeHideWork);
                        if (show) {
                            if (isCanHideLandscapeLayout(event)) {
                                animationDismissView(landscapeMenuTopView);
                            }
                        } else {
                            animationShowView(landscapeMenuTopView);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        isLandscapeAction = false;
                        landscapeMenuTopView.removeCallbacks(landscapeHideWork);
                        landscapeMenuTopView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Returns false when the touch lies inside the landscape area label or the back button, so
     * tapping those controls keeps the menu open. Null views are skipped, and when no view is hit
     * the result is true.
     */
    private boolean isCanHideLandscapeLayout(MotionEvent event) {
        View[] views = {areaNameLayoutLand, landscapeBackView};
        boolean handle = true; // 默认都需要隐藏
        for (View v : views) {
            if(v == null) {
                continue;
            }
            handle = !isTouchItem(v, event); // 根据取反值判断是否需要隐藏
            if (!handle) { // 有，不需要隐藏
                break;
            }
        }
        return handle;
    }

    /**
     * Compares the event's x and y, truncated to int, with the view's global visible rectangle; a
     * null view or null event counts as no hit.
     */
    boolean isTouchItem(View itemView, MotionEvent event) {
        if(itemView == null || event == null) {
            return false;
        }
        Rect rect = new Rect();
        itemView.getGlobalVisibleRect(rect);
        return rect.contains((int)event.getX(), (int)event.getY());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation helper is started here and stopped in onPause, so it runs only between
        // those two callbacks.
        ScreenOrientationUtil.getInstance().start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
    }

    // 物理、虚拟键盘返回
    @Override
    public void onBackPressed() {
        // In landscape, back rotates the screen to portrait instead of leaving it.
        if(!isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The configuration's cache is cleared when the screen is destroyed, but only if a
        // configuration was set.
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }

    }

}
