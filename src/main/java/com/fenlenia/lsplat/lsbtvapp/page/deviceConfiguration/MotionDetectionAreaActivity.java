/*
 * Lets the user mark a motion-detection grid over a live view of one device and save it back to
 * that device's configuration. The device key and config object come from DeviceConfigViewModel.
 * Once a device list yields the matching device, the player starts, and half a second later
 * setAreaData sizes the grid from the config and fills areaList with one AreaBean per cell. Touch
 * drags preview and then apply a rectangle of cells, the clear and select-all buttons set every
 * cell, and the save button writes areaList back into the row strings and sends them with
 * deviceConfig.setting. Rotation swaps the portrait and landscape menus and rebuilds the grid at
 * the new size.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.lsbtvapp.utils.StringUtils;
import com.fenlenia.lsplat.lsbtvapp.view.DispatchTouchEventRecyclerView;
import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  移动侦测区域设置
 */
public class MotionDetectionAreaActivity extends HsBaseActivity {

    /**
     * Grid width and height in cells. setAreaData overwrites both from the device config, and
     * because they are static the last values read stay for later instances of this activity.
     */
    private static int COLUMN_NUM = 22;
    private static int ROW_NUM = 18;
    /**
     * Cell states stored in AreaBean.area; AreaBean also reuses them for its drag preview flag,
     * where the meaning is swapped (see onBindViewHolder).
     */
    private static final int AREA_NOT_SELECT = 0;
    private static final int AREA_CHOSEN = 1;

    /**
     * One entry per grid cell in row order, filled on the UI thread by setAreaData. Its index is
     * the adapter position, so when every row string has length n, row H and column L sit at
     * (H-1)*n + (L-1).
     */
    private final List<AreaBean> areaList = new ArrayList<>();

    private DispatchTouchEventRecyclerView recyclerView;
    private HsMediaPlayerView hsMediaPlayerView;
    private View landscapeMenuView;
    private View portraitMenuView, portraitBottomView;
    private ImageView landscapeBack;

    private DeviceListViewModel deviceListViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;
    /**
     * Filled from DeviceConfigViewModel in initViewModel; onCreate finishes the activity if either
     * is missing.
     */
    private String deviceMark = "";
    private IDeviceConfig deviceConfig = null;

    /**
     * Read by ViewHolder when sizing cells and by onBackPressed; kept in step with rotation by
     * onConfigurationChanged.
     */
    private boolean isPortrait = true;
    /**
     * Set just before a save is sent so the setting observer reacts only to the result of a save
     * started here.
     */
    private boolean isWaitSettingBack = false;

    /**
     * Takes no extras; the device to edit is whatever DeviceConfigViewModel currently holds.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MotionDetectionAreaActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_motion_detection_area);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save handler. Nothing can be saved until the config is present.
                if (deviceConfig == null) {
                    return;
                }
                try {
                    // Re-reads the current row strings for this attribute so that only the
                    // characters covered by areaList are replaced; any row the list does not cover
                    // keeps its stored value.
                    String dataStr = deviceConfig.querySubAttr(-2147483583, "1");
                    JSONArray jsonArray = new JSONArray(dataStr);
                    List<String> areaStrList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        areaStrList.add(jsonArray.optString(i));
                    }
                    for (AreaBean item : areaList) {
                        // H is 1-based, so row H lives at index H-1. Column L was read counting
                        // from the end of the string, so it is written at COLUMN_NUM - L. With
                        // COLUMN_NUM 22, L = 1 goes to index 21, the last character, which matches
                        // the read side when each row string is COLUMN_NUM long.
                        String str = areaStrList.get(item.getH() - 1);
                        str = replace(str, String.valueOf(item.getArea()), COLUMN_NUM - item.getL());
                        areaStrList.set(item.getH() - 1, str);
                    }

                    JSONArray out = new JSONArray();
                    for (int i = 0; i < areaStrList.size(); i++) {
                        // Each edited row string is turned into a number by StringUtils.BinToTen1
                        // and sent as an int, so the outgoing array holds numbers while the array
                        // read back holds strings.
                        int areaFlag = (int) StringUtils.BinToTen1(areaStrList.get(i));
                        out.put(areaFlag);
                    }
                    // The loading indicator and the flag are set before the request so the setting
                    // observer can dismiss it and recognise the reply.
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483583, out.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        landscapeMenuView = findViewById(R.id.landscape_menu);
        portraitMenuView = findViewById(R.id.portrait_menu);
        portraitBottomView = findViewById(R.id.bottom_demo);
        hsMediaPlayerView = findViewById(R.id.playView);
        landscapeBack = findViewById(R.id.landscape_back);
        recyclerView = findViewById(R.id.area_grid);

        // Sizing is posted so it runs after the view has been laid out and its width is known to
        // setAreaViewHeight.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight();
            }
        });

        // The portrait and landscape menus each have their own clear and select-all buttons, and
        // both pairs call changeData.
        findViewById(R.id.clean_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeData(false);
            }
        });
        findViewById(R.id.all_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeData(true);
            }
        });

        findViewById(R.id.clean_area_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeData(false);
            }
        });
        findViewById(R.id.all_area_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeData(true);
            }
        });

        // The full-screen button only forces landscape; onConfigurationChanged then swaps the
        // menus.
        findViewById(R.id.full_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        recyclerView.setListener(onDispatchTouchListener);
        // Must run before the check below, which relies on the fields it fills. The observers it
        // registers are already attached even if the activity then finishes.
        initViewModel();
        if (TextUtils.isEmpty(deviceMark) || deviceConfig == null) {
            finish();
            return;
        }
        // Registered only when the activity stays open.
        findViewById(R.id.landscape_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Both view models come from CustomViewModelFactory.getInstance(), and the device key and
     * config are read from the config view model once, here.
     */
    private void initViewModel() {
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);
        deviceMark = deviceConfigViewModel.getDeviceMark();
        deviceConfig = deviceConfigViewModel.getDeviceConfig();

        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            // Each list observer handles only its first emission, so later list refreshes do not
            // restart the player or reload the grid.
            private boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> deviceInfos) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceInfos);
                }
            }
        });
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> deviceInfos) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceInfos);
                }
            }
        });

        // Any config reply ends the loading state. A non-empty one is parsed into deviceConfig,
        // which later querySubAttr calls read.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (TextUtils.isEmpty(s) || deviceConfig == null) {
                    return;
                }
                deviceConfig.parse(s);
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                // Replies that arrive when no save is pending are ignored, apart from hiding the
                // loading indicator.
                if (integer == null || !isWaitSettingBack) {
                    return;
                }
                isWaitSettingBack = false;
                // When bit 1 and bit 4 of the reply are both set and a config is present, loading
                // is shown again and deviceConfig.refresh is called. A reply of 5 takes this path,
                // while 1 or 4 alone just hides loading.
                if ((integer & 1) > 0) {
                    if (deviceConfig != null && (integer & 4) > 0) {
                        showLoading();
                        deviceConfig.refresh();
                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Searches top-level devices and then each device's children for the first one whose tag mark
     * equals deviceMark. The inner flag lets a child match break the outer loop too.
     */
    private void initDate(List<DeviceItem> deviceList) {
        if (deviceList == null) {
            return;
        }
        DeviceItem device = null;
        for (DeviceItem deviceInfo : deviceList) {
            if (TextUtils.equals(deviceMark, deviceInfo.deviceTagMark())) {
                device = deviceInfo;
                break;
            }
            if (deviceInfo.getChildList() == null) {
                continue;
            }
            boolean flag = false;
            for (DeviceItem cinfo : deviceInfo.getChildList()) {
                if (TextUtils.equals(deviceMark, cinfo.deviceTagMark())) {
                    flag = true;
                    device = cinfo;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        if (device != null) {
            // Plays just the matched device through the player view.
            List<DeviceIml> deviceList1 = new ArrayList<>();
            deviceList1.add(new DeviceIml(device, 1));

            PlayListItem tempPlayListItem = hsMediaPlayerView.setResource(deviceList1, 1);
            hsMediaPlayerView.setResource(tempPlayListItem, 1, false);
            // The grid is built half a second after playback is set up rather than at once.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAreaData();
                }
            }, 500);
        }
    }

    /**
     * Reads the grid size (sub-key "0") and cell states (sub-key "1") of the same attribute the
     * save writes.
     */
    private void setAreaData() {
        if (deviceConfig == null) {
            return;
        }
        String dataStr = deviceConfig.querySubAttr(-2147483583, "0");
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            // A JSON parse failure leaves the previous ROW_NUM and COLUMN_NUM. A parsed object
            // that lacks a key sets that size to 0, since optInt returns 0.
            ROW_NUM = jsonObject.optInt("row");
            COLUMN_NUM = jsonObject.optInt("column");
        } catch (JSONException ex) {
        }
        // The span count is COLUMN_NUM, so each row of the grid shows COLUMN_NUM cells.
        GridLayoutManager manager = new GridLayoutManager(this, COLUMN_NUM);
        recyclerView.setLayoutManager(manager);
        AlarmAreaGridAdapter adapter = new AlarmAreaGridAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight();
            }
        });
        // Row strings are parsed off the UI thread, and areaList is only touched back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dataStr = deviceConfig.querySubAttr(-2147483583, "1");
                try {
                    JSONArray jsonArray = new JSONArray(dataStr);
                    final List<AreaBean> loaded = new ArrayList<>();
                    // Each row string becomes one AreaBean per character, with H from 1 for the
                    // row and L from 1 counting characters from the right. For "0011", L = 1 reads
                    // the last '1' and L = 4 reads the first '0'. Since the grid fills left to
                    // right, the leftmost cell shows the string's last character.
                    for (int horizontal = 1; horizontal <= jsonArray.length(); horizontal++) {
                        String str = jsonArray.optString(horizontal - 1);
                        for (int vertical = 1; vertical <= str.length(); vertical++) {
                            AreaBean area = new AreaBean();
                            // Each character is parsed as one decimal digit. Any other character
                            // throws, and the catch drops the whole load, leaving areaList
                            // unchanged.
                            area.setArea(Integer.parseInt(String.valueOf(str.charAt(str.length() - vertical))));
                            area.setH(horizontal);
                            area.setL(vertical);
                            loaded.add(area);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appended on the UI thread, where the adapter reads areaList.
                            areaList.addAll(loaded);
                            if (recyclerView != null && recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Sets every cell to chosen when is is true, or to not selected when false. The thread only
     * hands the work back to the UI thread, where areaList is changed and the grid redrawn.
     */
    public void changeData(final boolean is) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AreaBean item : areaList) {
                            item.setArea(is ? AREA_CHOSEN : AREA_NOT_SELECT);
                        }
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Drives drag selection. The start and end cells, the direction and the swap flags live in
     * this anonymous object, so they carry over between the events of one gesture.
     */
    private DispatchTouchEventRecyclerView.OnDispatchTouchListener onDispatchTouchListener = new DispatchTouchEventRecyclerView.OnDispatchTouchListener() {
        int startL = -1;
        int startH = -1;
        int endL = -1;
        int endH = -1;
        // Direction of the current gesture: 1 selects, -1 clears, and 0 means no gesture is in
        // progress.
        int move = 0;

        boolean replaceH = false;
        boolean replaceL = false;

        @Override
        public void onDispatchTouch(MotionEvent event) {
            View view;
            Integer index;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The tag of the view under the finger holds its adapter position, set in
                    // onBindViewHolder, which is then used as the index into areaList.
                    view = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (view == null || areaList.contains(view.getTag())) {
                        return;
                    }
                    index = (Integer) view.getTag();
                    AreaBean areaBean = areaList.get(index);
                    startL = areaBean.getL();
                    startH = areaBean.getH();
                    // The start cell decides the gesture: starting on a cell that is not selected
                    // makes the drag select, and starting on a selected one makes it clear.
                    if (move >= 0 && areaList.get(index.intValue()).getArea() == AREA_NOT_SELECT) {//选中
                        move = 1;
                    } else if (move <= 0 && areaList.get(index.intValue()).getArea() == AREA_CHOSEN) {//取消选中
                        move = -1;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are compared with the grid's on-screen rectangle. Leaving it
                    // drops every preview flag and redraws, and no cells are changed for that
                    // event.
                    float upX = event.getRawX();
                    float upY = event.getRawY();
                    boolean isOut = false;
                    if (!calcViewScreenLocation(recyclerView).contains(upX, upY)) {
                        isOut = true;
                    }

                    if (isOut) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                for (AreaBean item : areaList) {
                                    if (item.getIschooseing() != -1) {
                                        item.setIschooseing(-1);
                                    }
                                }
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        });
                        return;
                    }

                    view = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (view == null || areaList.contains(view.getTag())) {
                        return;
                    }
                    index = (Integer) view.getTag();
                    AreaBean areaBean1 = areaList.get(index);
                    endL = areaBean1.getL();
                    endH = areaBean1.getH();

                    // The start and current cells are sorted so the rectangle runs from the
                    // smaller to the larger row and column. The swap flags remember a swap so the
                    // anchor can be put back afterward.
                    if (startH > endH) {
                        int temp = startH;
                        startH = endH;
                        endH = temp;
                        replaceH = true;
                    }

                    if (startL > endL) {
                        int temp = startL;
                        startL = endL;
                        endL = temp;
                        replaceL = true;
                    }

                    for (AreaBean item : areaList) {
                        if (item.getH() >= startH && item.getH() <= endH) {
                        } else {
                            continue;
                        }
                        if (item.getL() >= startL && item.getL() <= endL) {
                        } else {
                            continue;
                        }
                        // Preview values are the inverse of the final state. A selecting drag
                        // marks cells with AREA_NOT_SELECT, which onBindViewHolder paints with the
                        // chosen colour, and a clearing drag marks them AREA_CHOSEN, which is
                        // painted transparent.
                        if (move == 1) {
                            item.setIschooseing(AREA_NOT_SELECT);
                        } else if (move == -1) {
                            item.setIschooseing(AREA_CHOSEN);
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();

                    // After a swap, endH holds the original start row, so copying it back restores
                    // the anchor. For a drag from row 5 up to row 2, startH is 2 and endH is 5
                    // during the loop, and startH returns to 5 here.
                    if (replaceH) {
                        replaceH = false;
                        startH = endH;
                    }
                    if (replaceL) {
                        replaceL = false;
                        startL = endL;
                    }
                    // Preview flags are reset to -1 in a later UI task without a redraw, so each
                    // move event starts from a clean preview.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            for (AreaBean item : areaList) {
                                if (item.getIschooseing() != -1) {
                                    item.setIschooseing(-1);
                                }
                            }
                        }
                    });
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the same rectangle is computed and written into area. Releasing
                    // off any cell only resets move and changes nothing.
                    view = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (view == null || areaList.contains(view.getTag())) {
                        move = 0;
                        return;
                    }
                    index = (Integer) view.getTag();
                    AreaBean areaBean2 = areaList.get(index);
                    endL = areaBean2.getL();
                    endH = areaBean2.getH();
                    if (startH > endH) {
                        int temp = startH;
                        startH = endH;
                        endH = temp;
                    }

                    if (startL > endL) {
                        int temp = startL;
                        startL = endL;
                        endL = temp;
                    }

                    for (AreaBean item : areaList) {
                        if (item.getH() >= startH && item.getH() <= endH) {
                        } else {
                            continue;
                        }
                        if (item.getL() >= startL && item.getL() <= endL) {
                        } else {
                            continue;
                        }
                        if (move == 1) {
                            item.setArea(AREA_CHOSEN);
                        } else if (move == -1) {
                            item.setArea(AREA_NOT_SELECT);
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // Resetting move lets the next ACTION_DOWN pick a fresh direction.
                    move = 0;
                    break;
            }
        }
    };

    /**
     * Binds one cell per areaList entry. A set preview flag wins over the stored state when
     * choosing the colour.
     */
    class AlarmAreaGridAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MotionDetectionAreaActivity.this).inflate(R.layout.item_area_aleam, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            if (areaList.get(position).getIschooseing() != -1) {
                if (areaList.get(position).getIschooseing() == AREA_CHOSEN) {
                    holder.imgName.setBackgroundResource(R.color.transparent);
                } else if (areaList.get(position).getIschooseing() == AREA_NOT_SELECT) {
                    holder.imgName.setBackgroundResource(R.color.area_choose);
                }
            } else {
                if (areaList.get(position).getArea() == AREA_NOT_SELECT) {
                    holder.imgName.setBackgroundResource(R.color.transparent);
                } else if (AREA_CHOSEN == areaList.get(position).getArea()) {
                    holder.imgName.setBackgroundResource(R.color.area_choose);
                }
            }
            // The position tag is what the touch listener reads back to find the cell under a
            // finger.
            holder.linearLayout.setTag(position);
        }

        @Override
        public int getItemCount() {
            return areaList.size();
        }
    }

    /**
     * Sizes every cell when it is created, using the smaller screen side. Width is that side over
     * COLUMN_NUM. Height is three quarters of that side in portrait, or all of it in landscape,
     * over ROW_NUM, minus 1dp. With a 1080 px side and a 22 by 18 grid, a cell is 49 px wide and
     * 810 / 18 = 45 px less 1dp tall in portrait.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView imgName;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            imgName = itemView.findViewById(R.id.alpha_image);
            linearLayout = itemView.findViewById(R.id.parent);
            ViewGroup.LayoutParams params = imgName.getLayoutParams();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            int height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            params.width = width / COLUMN_NUM;
            params.height = (isPortrait ? width * 3 / 4 : height) / ROW_NUM - SizeUtil.dp2px(1.0F, itemView.getContext());
            linearLayout.setLayoutParams(params);
        }
    }

    /**
     * One grid cell: h is its 1-based row, l its 1-based column counted from the right of the row
     * string, area its saved state, and ischooseing the drag preview, which is -1 when there is
     * none.
     */
    class AreaBean {
        int l;
        int h;
        /**
         * Cells start as chosen until a loaded value replaces it.
         */
        int area = 1;
        int ischooseing = -1;

        public int getIschooseing() {
            return ischooseing;
        }

        public void setIschooseing(int ischooseing) {
            this.ischooseing = ischooseing;
        }

        public int getArea() {
            return area;
        }

        public void setArea(int area) {
            this.area = area;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public int getL() {
            return l;
        }

        public void setL(int l) {
            this.l = l;
        }
    }

    /**
     * Screen-space bounds of a view, to be tested against raw touch coordinates.
     */
    public RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setStatusBarTextColor(true);
            isPortrait = true;
            animationDismissView(landscapeMenuView);
            animationDismissView(landscapeBack);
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
            animationShowView(landscapeMenuView);
            animationShowView(landscapeBack);
        }
        // After 300 ms the grid height is recomputed and the adapter is set again, so holders are
        // created afresh and size their cells for the new isPortrait.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAreaViewHeight();
                    recyclerView.setAdapter(recyclerView.getAdapter());
                }
            }, 300);
        }
    }

    /**
     * Replaces the single character at index with letter. The index must lie within the string or
     * substring throws, which the save handler's catch absorbs.
     */
    private String replace(String text, String letter, int index) {
        return text.substring(0, index) + letter + text.substring(index + 1);
    }

    /**
     * A grid no wider than the smaller screen side counts as portrait and gets three quarters of
     * widthPixels as its height; otherwise it gets the smaller side. On a 1080 by 2340 screen in
     * portrait the height is 810.
     */
    private void setAreaViewHeight() {
        if (recyclerView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (recyclerView.getWidth() <= Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) {
            params.height = displayMetrics.widthPixels * 3 / 4;
        } else {
            params.height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        recyclerView.setLayoutParams(params);
    }

    /**
     * The orientation helper runs only while the activity is in the foreground: it is started here
     * and stopped in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ScreenOrientationUtil.getInstance().start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
    }

    /**
     * In landscape, back returns to portrait instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (isPortrait) {
            super.onBackPressed();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
