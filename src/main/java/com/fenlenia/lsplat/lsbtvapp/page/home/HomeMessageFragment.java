/*
 * Shows a paged list of event messages that can be filtered by day, event type and device, and
 * lets the user delete a chosen set. The three filter menus share one RecyclerView. Confirming a
 * filter builds query lists in requestData and asks DeviceMessageViewModel for a page; the
 * LiveData result is merged into eventMessageList, sorted newest first and diffed into
 * EventDataAdapter. The device menu is a flat list of groups, devices and channels: expand state
 * is kept in expandMap and picks in chooseRecord and chooseParentRecord. Device lists arrive
 * through DeviceListViewModel observers that set bits in deviceLoadStatus, and the first event
 * request is sent once the required bits are all set. A choose mode, tracked by isChooseStatus and
 * ChooseUtils positions, blocks paging and the date and event filters while rows are being picked
 * for deletion.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceMessageViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewMediaSourceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.EventMsgInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.fenlenia.lsplat.lsbtvapp.utils.TimeUtils;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.lsplat.work.data.model.IotEventMsgInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own ChooseChangedListener only for the device menu: onAllChoose repaints the
 * choose-all icon, and onChooseChanged does nothing. The event list's choose state uses a separate
 * listener set in onCreateView.
 */
public class HomeMessageFragment extends HsBaseFragment implements ChooseUtils.ChooseChangedListener {
    /**
     * Bits for the remote loads, stored in deviceLoadStatus: 16, 32, 64 and 128. Each one is set
     * by addData when the matching LiveData delivers.
     */
    final static int DEVICE_LOAD_BTV_BIND_DEVICE = 1 << 4;
    final static int DEVICE_LOAD_IOT_BIND_DEVICE = 1 << 5;
    final static int DEVICE_LOAD_IOT_BIND_GROUP = 1 << 6;
    final static int DEVICE_LOAD_DEV_BIND_GROUP = 1 << 7;
    /**
     * 16 | 32 | 128 = 176. isDeviceLoadEnd tests for exactly this value, so the IoT group bit (64)
     * is not part of the finished state.
     */
    private final static int CHECK_ALL_LOADED = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE |
            DEVICE_LOAD_DEV_BIND_GROUP;

    /**
     * Bits for local loads: 2, 4 and 8. They occupy the low positions, below the remote bits.
     */
    final static int DEVICE_LOAD_LOCAL_DIRECT = 1 << 1;
    final static int DEVICE_LOAD_LOCAL_SN_DEV = 1 << 2;
    final static int DEVICE_LOAD_LOCAL_FAVORITE = 1 << 3;

    /**
     * The same six values that eventRes2EventType can return, copied into
     * queryEventTypeListDefault when the view is created.
     */
    private final static int[] EVENT_TYPE = {1, 5, 6, 11, 12, 26};

    /**
     * Number of messages asked for per page. currentPage and this size together select the window
     * that is requested.
     */
    private static final int MAX_PAGE_SIZE = 10;
    /**
     * 2 | 4 | 8 | 16 = 30, meaning the three local bits plus the BTV device bit.
     */
    private static final int CHECK_BTV_LOADED = DEVICE_LOAD_LOCAL_DIRECT | DEVICE_LOAD_LOCAL_SN_DEV
            | DEVICE_LOAD_LOCAL_FAVORITE | DEVICE_LOAD_BTV_BIND_DEVICE;
    /**
     * 2 | 4 | 8 | 32 | 64 = 110, meaning the three local bits plus both IoT bits.
     */
    private static final int CHECK_IOT_LOADED = DEVICE_LOAD_LOCAL_DIRECT | DEVICE_LOAD_LOCAL_SN_DEV
            | DEVICE_LOAD_LOCAL_FAVORITE | DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_GROUP;

    /**
     * Selects which filter list the shared menuRecyclerView holds. NONE_MENU is restored whenever
     * the menu panel is dismissed.
     */
    private static final int NONE_MENU = 0;
    private static final int DATE_MENU = 1;
    private static final int EVENT_MENU = 2;
    private static final int DEVICE_MENU = 3;

    /**
     * Image level for a normal filter-header arrow. DEFAULT_ITEM + 1 (level 2) marks the header
     * whose menu is open.
     */
    private static final int DEFAULT_ITEM = 1;

    /**
     * View types for device-menu rows, produced by getTypeFormObjectData. DeviceListAdapter
     * creates holders only for SHOW_DEVICE and SHOW_CHANNEL.
     */
    private static final int SHOW_GROUP = 2;
    private static final int SHOW_DEVICE = 3;
    private static final int SHOW_CHANNEL = 4;

    private DeviceListViewModel deviceListViewModel;
    private HomeActionViewModel homeActionViewModel;
    private DeviceMessageViewModel deviceMessageViewModel;
    /**
     * Bitmask of which device loads have arrived. Bits are cleared by requestUpdateDeviceList and
     * set by addStatus.
     */
    private int deviceLoadStatus = 0;

    private CustomTitleView customTitleView;
    private NestedScrollView contentNestedScrollView;
    private RecyclerView recyclerView;
    private RecyclerView menuRecyclerView;
    private EventDataAdapter eventDataAdapter;
    private View emptyView;
    private View menuMessageView;
    private ImageView chooseAllMenuStatusImageView;
    /**
     * Must be set before animationShowView(menuLayout), because showMenu reads it to pick the
     * adapter.
     */
    private int currentMenu = NONE_MENU;
    /**
     * Start-of-day timestamps in milliseconds for today and the seven days before it, filled by
     * createFilterData.
     */
    private final List<Long> dateFilterList = new ArrayList<>();
    /**
     * String resource ids that label the event filter rows. eventRes2EventType turns them into
     * query codes.
     */
    private final List<Integer> eventFilterList = new ArrayList<>();
    /**
     * Rows shown in the device menu, in display order. Expanding a row inserts its children
     * directly after it; collapsing removes them. Rows are compared by identity throughout.
     */
    private final List<Object> deviceDataList = new ArrayList<>();
    private final List<DeviceGroup> deviceGroupList = new ArrayList<>();
    private final Map<Object, Integer> expandMap = new HashMap<>(); // 0 折叠 ，1 展开
    private DateMenuAdapter dateMenuAdapter;
    private EventMenuAdapter eventMenuAdapter;
    private DeviceListAdapter deviceAdapter;
    private final List chooseParentRecord = new ArrayList<>(); // 选择父类，一个/多个子类存在选择
    private final List chooseRecord = new ArrayList<>(); // 选择子类
    /**
     * -1 means no filter. Otherwise it is an index into dateFilterList or eventFilterList, and
     * tapping the chosen row again resets it to -1.
     */
    private int positionDateChoose = -1;
    private int positionEventChoose = -1;
    /**
     * Becomes true after the first full device load has triggered the initial event request. After
     * that, loadData refetches nothing.
     */
    private boolean isRequestFirst = false;
    /**
     * eventMessageList is what the event adapter shows. eventMessageBakList is a snapshot taken
     * just before each merge, so DiffUtil can compare the old and new contents.
     */
    private final List<IEventMessage> eventMessageList = new ArrayList<>();
    private final List<IEventMessage> eventMessageBakList = new ArrayList<>();
    /**
     * Defaults are filled once, from the day list, the event codes and the loaded devices. The
     * active lists are rebuilt by requestData from the current filter choices.
     */
    private final List<Integer> queryEventTypeListDefault = new ArrayList<>();
    private final List<Integer> queryTimeListDefault = new ArrayList<>();
    private final List<DeviceItem> queryDeviceListDefault = new ArrayList<>();
    private final List<Integer> queryEventTypeList = new ArrayList<>();
    private final List<Integer> queryTimeList = new ArrayList<>();
    private final List<DeviceItem> queryDeviceList = new ArrayList<>();
    /**
     * One-based page number. It is reset to 1 by the confirm button and increased by the
     * bottom-scroll listener.
     */
    private int currentPage = 1;
    /**
     * True while another page may be requested. The scroll listener clears it before loading, and
     * the event observer sets it back once the page is handled.
     */
    private boolean isLoadMoreRunning = true;

    /**
     * Holds adapter positions picked in choose mode. The delete flow maps these positions back
     * onto eventMessageList.
     */
    private final ChooseUtils eventDataChooseUtils = new ChooseUtils();
    private TextView selectAllTextView;
    private TextView deleteTextView;
    /**
     * True while the event list shows checkboxes. Row taps then toggle the pick instead of opening
     * the detail screen, and paging is suppressed.
     */
    private boolean isChooseStatus = false;
    /**
     * Created on first use and reused. Its confirm listener reads the pick positions at the moment
     * of confirmation, not at creation.
     */
    private WarningDialogFragment deleteWarningDialogFragment;

    /**
     * Binds the views and wires the title bar, paging, choose-mode and delete handlers, then
     * builds the filter data and both lists. View models are attached later, in onViewCreated, so
     * handlers that use them must not run before that.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.message_center_fg, null);
        ((HsBaseActivity) requireActivity()).getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        customTitleView = view.findViewById(R.id.title_view);
        contentNestedScrollView = view.findViewById(R.id.event_content);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty_icon);
        menuMessageView = view.findViewById(R.id.menu_message);
        selectAllTextView = view.findViewById(R.id.select_all_message);
        deleteTextView = view.findViewById(R.id.delete_message);

        // Entering choose mode is ignored while the filter panel is open, so the two panels never
        // show together.
        View menuLayout = view.findViewById(R.id.event_menu);

        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is passed to the activity-scoped HomeActionViewModel with action 0 rather
                // than handled here.
                homeActionViewModel.action(0);
            }
        });

        customTitleView.getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Entering choose mode shows the bottom select/delete bar, puts the "finish" text
                // in place of this button and hides the button.
                animationShowView(menuMessageView);
                customTitleView.setTitleRightContent(getString(R.string.finish));
                v.setVisibility(View.GONE);
                isChooseStatus = true;
                if (eventDataAdapter != null) {
                    // The "showChoose" payload routes to the partial bind in EventDataAdapter,
                    // which only toggles the checkbox and does not reload the image.
                    for (int i = 0; i < eventDataAdapter.getItemCount(); i++) {
                        eventDataAdapter.notifyItemChanged(i, "showChoose");
                    }
                }
            }
        });

        customTitleView.getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving choose mode reverses the entry steps. Picks stay in eventDataChooseUtils
                // and reappear if choose mode is entered again.
                animationDismissView(menuMessageView);
                customTitleView.getRightPlayDevice().setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                isChooseStatus = false;
                if (eventDataAdapter != null) {
                    for (int i = 0; i < eventDataAdapter.getItemCount(); i++) {
                        eventDataAdapter.notifyItemChanged(i, "showChoose");
                    }
                }
            }
        });

        // Pages in more messages when the user scrolls the outer NestedScrollView to its bottom.
        // The RecyclerView is nested inside it, so it does not fire its own scroll callbacks here.
        contentNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int visibleItemCount, totalItemCount, pastVisiblesItems;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any exception, for example a layout manager that is not linear, is swallowed, so
                // a failed check simply skips loading.
                try {
                    if (v.getChildAt(v.getChildCount() - 1) != null) {
                        // Bottom is reached when scrollY is at least the child height minus the
                        // viewport height, while scrolling down. Example: a 3000 px child in a
                        // 1000 px viewport triggers from scrollY 2000.
                        if ((scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
                            visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                            totalItemCount = recyclerView.getLayoutManager().getItemCount();
                            pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            // Loads only when no page is pending, choose mode is off, and the last
                            // adapter item is on screen (first visible index plus visible count
                            // reaches the total).
                            if (isLoadMoreRunning) {
                                if (!isChooseStatus) {
                                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                        KLog.d("debug recyclerView onScrolled to query");
                                        // The flag is cleared and the page number raised before
                                        // requestData, so repeated scroll events cannot send the
                                        // same page twice.
                                        isLoadMoreRunning = false;
                                        currentPage++;
                                        showLoading();
                                        requestData();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        // Only the all-chosen state is used: it switches the bottom button text between select-all
        // and select-none.
        eventDataChooseUtils.setListener(new ChooseUtils.ChooseChangedListener() {
            @Override
            public void onChooseChanged() {

            }

            @Override
            public void onAllChoose(boolean allChoose) {
                selectAllTextView.setText(allChoose ? R.string.select_null : R.string.select_all);
            }
        });

        selectAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maximum is refreshed to the current row count first, because isAllChoose
                // depends on it and the list grows with paging.
                eventDataChooseUtils.setMaxLength(eventDataAdapter.getItemCount());
                if (eventDataChooseUtils.isAllChoose()) {
                    eventDataChooseUtils.clearChoose();
                } else {
                    eventDataChooseUtils.toChooseAll();
                }

                // Every row is repainted with the payload so each checkbox matches the new pick
                // set.
                for (int i = 0; i < eventDataAdapter.getItemCount(); i++) {
                    eventDataAdapter.notifyItemChanged(i, "showChoose");
                }
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no picks, a toast is shown instead of the dialog.
                if (eventDataChooseUtils.getChoosePosition().size() > 0) {
                    if (deleteWarningDialogFragment == null) {
                        deleteWarningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_tips));
                        deleteWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                            @Override
                            public void onWarningDialogSure() {
                                deleteWarningDialogFragment.dismiss();
                                // Messages are collected by their picked positions before choose
                                // mode is left, so the request receives objects rather than
                                // indices.
                                List<IEventMessage> deleteList = new ArrayList<>();
                                for (int i : eventDataChooseUtils.getChoosePosition()) {
                                    deleteList.add(eventMessageList.get(i));
                                }

                                // Choose mode is closed before the request; the picks stay stored
                                // because the delete observer still needs them to remove rows.
                                animationDismissView(menuMessageView);
                                customTitleView.getRightPlayDevice().setVisibility(View.VISIBLE);
                                customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
                                isChooseStatus = false;

                                if (eventDataAdapter != null) {
                                    for (int i = 0; i < eventDataAdapter.getItemCount(); i++) {
                                        eventDataAdapter.notifyItemChanged(i, "showChoose");
                                    }
                                }

                                // The loading indicator is cleared in the delete observer in
                                // onViewCreated, whether or not the delete succeeded.
                                if (deleteList.size() > 0) {
                                    showLoading();
                                    deviceMessageViewModel.deleteEventList(deleteList);
                                }
                            }
                        });
                    }

                    // Shown through the child fragment manager under the tag "delete_msg".
                    deleteWarningDialogFragment.show(getChildFragmentManager(), "delete_msg");
                } else {
                    Toast.makeText(getContext(), getString(R.string.unselected_content_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Must run before the menus or query are used: it fills dateFilterList, eventFilterList
        // and the default time list.
        createFilterData();

        initMenu(view);


        // Gives rows full width and wrap-content height when items are inflated without a parent.
        LinearLayoutManager recyclerViewCenterLayoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerViewCenterLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewCenterLayoutManager);
        // Created after the views exist; its constructor reads the two event-type string arrays
        // from resources.
        eventDataAdapter = new EventDataAdapter();
        recyclerView.setAdapter(eventDataAdapter);

        for (int item : EVENT_TYPE) {
            queryEventTypeListDefault.add(item);
        }
        return view;
    }

    /**
     * Loads the adapter for currentMenu into menuRecyclerView and notifies it so the choose marks
     * are current. The choose-all row is shown only for the device menu.
     */
    private void showMenu() {
        if (currentMenu == DATE_MENU) {
            if (dateMenuAdapter == null) {
                dateMenuAdapter = new DateMenuAdapter();
            }
            ((View) chooseAllMenuStatusImageView.getParent()).setVisibility(View.GONE);
            // Swapping adapters on the shared RecyclerView discards the previous menu's rows; the
            // picks are kept in fields, not in the adapters.
            menuRecyclerView.setAdapter(dateMenuAdapter);
            dateMenuAdapter.notifyDataSetChanged();
        } else if (currentMenu == EVENT_MENU) {
            if (eventMenuAdapter == null) {
                eventMenuAdapter = new EventMenuAdapter();
            }
            ((View) chooseAllMenuStatusImageView.getParent()).setVisibility(View.GONE);
            menuRecyclerView.setAdapter(eventMenuAdapter);
            eventMenuAdapter.notifyDataSetChanged();
        } else if (currentMenu == DEVICE_MENU) {
            if (deviceAdapter == null) {
                deviceAdapter = new DeviceListAdapter();
            }
            ((View) chooseAllMenuStatusImageView.getParent()).setVisibility(View.VISIBLE);
            // The icon is repainted from the current pick counts, because picks may have changed
            // while the menu was closed.
            chooseAllMenuStatusImageView.setImageResource(isAllDeviceChoose()
                    ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
            menuRecyclerView.setAdapter(deviceAdapter);
            // Starts the device fetch on first use. Rows appear once addData reports that all
            // loads are done.
            loadData();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the three filter headers, their arrow icons and the panel buttons. Headers open or
     * close the panel and record which menu is active; the panel's confirm button starts a fresh
     * query.
     */
    private void initMenu(View mainView) {
        ImageView dateQueryLeftIcon = mainView.findViewById(R.id.date_query_left);
        ImageView dateQueryRightIcon = mainView.findViewById(R.id.date_query_right);

        ImageView eventQueryLeftIcon = mainView.findViewById(R.id.event_query_left);
        ImageView eventQueryRightIcon = mainView.findViewById(R.id.event_query_right);

        ImageView deviceQueryLeftIcon = mainView.findViewById(R.id.device_query_left);
        ImageView deviceQueryRightIcon = mainView.findViewById(R.id.device_query_right);

        View date_query = mainView.findViewById(R.id.date_query);
        View event = mainView.findViewById(R.id.event_query);
        View device = mainView.findViewById(R.id.device_query);
        View menuLayout = mainView.findViewById(R.id.event_menu);
        menuRecyclerView = mainView.findViewById(R.id.menu_recyclerView);
        LinearLayoutManager recyclerViewCenterLayoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerViewCenterLayoutManager.setOrientation(RecyclerView.VERTICAL);
        menuRecyclerView.setLayoutManager(recyclerViewCenterLayoutManager);


        // Cancel closes the panel without querying. The chosen filter positions stay and apply to
        // the next query.
        mainView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                dateQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                eventQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                eventQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                deviceQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                deviceQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                animationDismissView(menuLayout);
            }
        });

        // Confirm resets every arrow, closes the panel and requests page 1 with the current
        // filters.
        mainView.findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                dateQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                eventQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                eventQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                deviceQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                deviceQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                animationDismissView(menuLayout);
                showLoading();
                // Paging restarts at 1, so the event observer replaces the list instead of
                // appending.
                currentPage = 1;
                requestData();
            }
        });

        // Tapping the empty area below the menu acts like cancel.
        mainView.findViewById(R.id.menu_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                dateQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                eventQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                eventQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                deviceQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                deviceQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                animationDismissView(menuLayout);
            }
        });

        // Each arrow forwards to its header, so all three touch targets share one toggle handler.
        dateQueryLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_query.callOnClick();
            }
        });

        dateQueryRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_query.callOnClick();
            }
        });

        // Opens the date menu when the panel is closed and choose mode is off; otherwise closes
        // the panel and resets all arrows.
        date_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() != View.VISIBLE && !isChooseStatus) {
                    dateQueryLeftIcon.setImageLevel(DEFAULT_ITEM + 1);
                    dateQueryRightIcon.setImageLevel(DEFAULT_ITEM + 1);
                    eventQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    // Set before animationShowView, because the override calls showMenu, which
                    // selects the adapter from currentMenu.
                    currentMenu = DATE_MENU;
                    animationShowView(menuLayout);
                } else {
                    dateQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    dateQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    animationDismissView(menuLayout);
                }
            }
        });

        eventQueryLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.callOnClick();
            }
        });

        eventQueryRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.callOnClick();
            }
        });

        // Same toggle as the date header, but for the event-type menu.
        event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() != View.VISIBLE && !isChooseStatus) {
                    dateQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    dateQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryLeftIcon.setImageLevel(DEFAULT_ITEM + 1);
                    eventQueryRightIcon.setImageLevel(DEFAULT_ITEM + 1);
                    deviceQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    currentMenu = EVENT_MENU;
                    animationShowView(menuLayout);
                } else {
                    dateQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    dateQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    animationDismissView(menuLayout);
                }
            }
        });

        deviceQueryLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device.callOnClick();
            }
        });

        deviceQueryRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                device.callOnClick();
            }
        });

        // Toggles the device menu based only on whether the panel is visible.
        device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    dateQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    dateQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    animationDismissView(menuLayout);
                } else {
                    dateQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    dateQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryLeftIcon.setImageLevel(DEFAULT_ITEM);
                    eventQueryRightIcon.setImageLevel(DEFAULT_ITEM);
                    deviceQueryLeftIcon.setImageLevel(DEFAULT_ITEM + 1);
                    deviceQueryRightIcon.setImageLevel(DEFAULT_ITEM + 1);

                    currentMenu = DEVICE_MENU;
                    animationShowView(menuLayout);
                }
            }
        });

        // Kept in a field because showMenu and onAllChoose repaint it.
        chooseAllMenuStatusImageView = mainView.findViewById(R.id.choose_status);
        mainView.findViewById(R.id.all_choose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choose-all row works only in the device menu; it clears all picks when
                // everything is picked, and picks everything otherwise.
                if (currentMenu == DEVICE_MENU) {
                    if (isAllDeviceChoose()) {
                        toClearAllChoose();
                    } else {
                        toChooseAllDevice();
                    }
                }
            }
        });
    }

    /**
     * Pick changes need no extra handling; onAllChoose does the repainting.
     */
    @Override
    public void onChooseChanged() {

    }

    /**
     * Builds the eight day filters and the six event-type labels.
     */
    private void createFilterData() {


        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 8; i++) {
            // i == 0 keeps today; every later pass steps back one day from the previous one. For
            // example, 8 passes give today through seven days ago. Calendar is lenient by default,
            // so stepping back from day 1 normalizes into the previous year.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - (i == 0 ? 0 : 1));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            // Each day is set to 00:00:01, not 00:00:00.
            calendar.set(Calendar.SECOND, 1);
            dateFilterList.add(calendar.getTimeInMillis());
            // Stored as epoch seconds in an int, the same unit requestData sends.
            queryTimeListDefault.add((int) (calendar.getTimeInMillis() / 1000));
        }

        // The order of these labels matches the branches of eventRes2EventType, so each row maps
        // to one query code.
        int[] eventRes = {R.string.alert_push, R.string.area_intrusion_detection, R.string.outofbounds_type_event,
                R.string.wandering_type_event, R.string.people_gathering_detection, R.string.car_shape_type_event};

        for (int res : eventRes) {
            eventFilterList.add(res);
        }
    }

    /**
     * When the filter panel closes, the event content is shown again and currentMenu goes back to
     * NONE_MENU. Other views only animate.
     */
    @Override
    public void animationDismissView(View view) {
        super.animationDismissView(view);
        if (view != null && view.getId() == R.id.event_menu) {
            animationShowView(contentNestedScrollView);
            currentMenu = NONE_MENU;
        }
    }

    /**
     * When the filter panel opens, it hides the event content and fills the menu. currentMenu must
     * already be set.
     */
    @Override
    public void animationShowView(View view) {
        super.animationShowView(view);
        if (view != null && view.getId() == R.id.event_menu) {
            animationDismissView(contentNestedScrollView);
            showMenu();
        }
    }

    /**
     * Sorts eventMessageList newest first, pushes the differences against eventMessageBakList to
     * the adapter, and switches between the list and the empty placeholder.
     */
    private void updateList() {
        Collections.sort(eventMessageList, new Comparator<IEventMessage>() {
            @Override
            public int compare(IEventMessage o1, IEventMessage o2) {
                // Reversed comparison puts larger times first. Example: times 100 and 200 give 200
                // then 100.
                return Long.compare(o1.time(), o2.time()) * -1;
            }
        });
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return eventMessageBakList.size();
            }

            @Override
            public int getNewListSize() {
                return eventMessageList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Identity of an item is decided by the message's equals. Content counts as
                // unchanged only if the item stays at the same index, so moved items are rebound
                // and their stored position tags refresh.
                return eventMessageBakList.get(oldItemPosition).equals(eventMessageList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItemPosition == newItemPosition;
            }
        }).dispatchUpdatesTo(eventDataAdapter);

        // The list is shown only when it has rows; otherwise the empty placeholder is shown.
        if (eventMessageList.size() > 0) {
            animationDismissView(emptyView);
            if (recyclerView.getVisibility() != View.VISIBLE) {
                animationShowView(recyclerView);
            }
        } else {
            animationDismissView(recyclerView);
            animationShowView(emptyView);
        }
    }


    /**
     * Drops, in place, every item whose groupId equals "1". A null list is left alone.
     */
    private void removeShareDevice(List<DeviceItem> sourceDeviceList) {
        if (sourceDeviceList == null) {
            return;
        }
        Iterator<DeviceItem> iterator = sourceDeviceList.iterator();
        while (iterator.hasNext()) {
            DeviceItem item = iterator.next();
            if (item != null && TextUtils.equals(item.groupId(), "1")) {
                iterator.remove();
            }
        }
    }

    /**
     * Attaches the view models and observers. HomeActionViewModel and DeviceListViewModel are
     * shared with the activity; DeviceMessageViewModel belongs to this fragment. Observers are
     * tied to the view lifecycle.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        deviceListViewModel = ViewModelProviders.of(requireActivity(),
                CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceMessageViewModel = ViewModelProviders.of(HomeMessageFragment.this).get(DeviceMessageViewModel.class);


        // Handles the delete result. On success, the picked rows are removed and the picks
        // cleared. A null or false result only hides the loading indicator.
        deviceMessageViewModel.getDeleteEventInfoLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                dismissLoading();
                if (isSuccess != null) {
                    if (isSuccess) {
                        List<IEventMessage> deleteData = new ArrayList<>();
                        // Out-of-range positions are skipped by the catch, so a pick set that is
                        // stale against the list cannot crash the loop.
                        for (int i : eventDataChooseUtils.getChoosePosition()) {
                            try {
                                deleteData.add(eventMessageList.get(i));
                            } catch (Exception e) {

                            }
                        }
                        // Removal is by object after collecting all targets, because removing by
                        // index would shift the positions of later picks.
                        for (IEventMessage item : deleteData) {
                            eventMessageList.remove(item);
                        }
                        eventDataChooseUtils.clearChoose();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        // When the deletion empties the list, the current page is fetched again so
                        // the screen can refill.
                        if (eventMessageList.size() == 0) {
                            showLoading();
                            requestData();
                        }
                    }
                }
            }
        });

        // Merges picture details into loaded IoT messages. The JSON is expected to hold a
        // "pictureList" array of objects, each keyed by "eventId".
        deviceMessageViewModel.getRequestIotPicLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String json) {
                dismissLoading();
                if (eventMessageList != null) {
                    try {
                        JSONObject temp = new JSONObject(json);
                        if (temp.has("pictureList")) {
                            JSONArray arr = temp.optJSONArray("pictureList");
                            if (arr != null) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject item = arr.optJSONObject(i);
                                    if (item.has("eventId")) {
                                        String eventId = item.optString("eventId");
                                        for (IEventMessage eventItem : eventMessageList) {
                                            // Only messages with source 2 are cast to
                                            // IotEventMsgInfo and matched against the external
                                            // event id.
                                            if (eventItem.source() == 2) {
                                                IotEventMsgInfo iotEventMsgInfo = (IotEventMsgInfo) eventItem;
                                                if (TextUtils.equals(eventId, iotEventMsgInfo.getExtEventId())) {
                                                    iotEventMsgInfo.parsePictureInfo(item);
                                                    // Stops at the first matching message, so each
                                                    // picture entry updates at most one message.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // Refreshes all rows even when parsing failed, since parse errors are swallowed
                // above.
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

        // Merges a page of messages. A scroll-triggered page (flag false, page above 1) is
        // appended; any other result replaces the list. An empty non-first page changes nothing
        // and only re-arms paging.
        deviceMessageViewModel.getEventMessageLiveData().observe(getViewLifecycleOwner(), new Observer<List<IEventMessage>>() {
            @Override
            public void onChanged(List<IEventMessage> iEventMessageList) {
                dismissLoading();
                if (iEventMessageList != null) {
                    // The snapshot is taken before the list changes, so updateList can diff from
                    // it.
                    eventMessageBakList.clear();
                    eventMessageBakList.addAll(eventMessageList);
                    // Example: confirm sets page 1 and the flag is true, so the list is cleared. A
                    // scroll to page 2 leaves the flag false, so new rows append to the existing
                    // ones.
                    if (isLoadMoreRunning || currentPage == 1) {
                        eventMessageList.clear();
                    }
                    // The first page is applied even when empty, so clearing every filter match
                    // shows the empty placeholder.
                    if ((isLoadMoreRunning && currentPage == 1) || iEventMessageList.size() != 0) {
                        eventMessageList.addAll(iEventMessageList);
                        updateList();
                    } else {
                        // Paging is re-armed on both exits, so the next bottom scroll may try
                        // again.
                        isLoadMoreRunning = true;
                        return;
                    }
                }
                isLoadMoreRunning = true;
            }
        });

        // Appends the BTV device list once per load cycle. The bit check stops repeat emissions
        // from duplicating rows until requestUpdateDeviceList clears the bit.
        deviceListViewModel.getBtvDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> sourceDeviceList) {
                if (sourceDeviceList != null && (deviceLoadStatus & DEVICE_LOAD_BTV_BIND_DEVICE) == 0) {
                    deviceDataList.addAll(sourceDeviceList);
                    queryDeviceListDefault.addAll(sourceDeviceList);
                }
                // The bit is recorded even for a null list, so a failed load still counts toward
                // completion.
                addData(DEVICE_LOAD_BTV_BIND_DEVICE);
            }
        });

        // Same as the BTV observer, for the IoT device list and its bit.
        deviceListViewModel.getIotDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> sourceDeviceList) {
                if (sourceDeviceList != null && (deviceLoadStatus & DEVICE_LOAD_IOT_BIND_DEVICE) == 0) {
                    deviceDataList.addAll(sourceDeviceList);
                    queryDeviceListDefault.addAll(sourceDeviceList);
                }
                addData(DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });

        // Replaces the group list used for row subtitles on each emission; a null list leaves it
        // empty but still marks the group bit.
        deviceListViewModel.getGroupLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroupList) {
                HomeMessageFragment.this.deviceGroupList.clear();
                if (deviceGroupList == null) {
                    addData(DEVICE_LOAD_DEV_BIND_GROUP);
                    return;
                }
                HomeMessageFragment.this.deviceGroupList.addAll(deviceGroupList);
                addData(DEVICE_LOAD_DEV_BIND_GROUP);
            }
        });
    }

    /**
     * Turns the current filter choices into query lists and requests currentPage. Each list stays
     * empty when its filter is unset, which leaves that dimension unfiltered.
     */
    private void requestData() {
        queryTimeList.clear();
        if (positionDateChoose >= 0 && positionDateChoose < dateFilterList.size()) {
            // The chosen day's millisecond start is sent as int seconds, the same unit as
            // queryTimeListDefault.
            queryTimeList.add((int) (dateFilterList.get(positionDateChoose) / 1000));
        }

        queryEventTypeList.clear();
        if (positionEventChoose >= 0 && positionEventChoose < eventFilterList.size()) {
            // The chosen label's resource id is converted to its numeric event code.
            queryEventTypeList.add(eventRes2EventType(eventFilterList.get(positionEventChoose)));
        }

        queryDeviceList.clear();
        // Only leaf picks (chooseRecord) go into the device filter; parent rows in
        // chooseParentRecord are not sent.
        if (chooseRecord.size() != 0) {
            for (Object item : chooseRecord) {
                if (item instanceof DeviceItem) {
                    queryDeviceList.add((DeviceItem) item);
                }
            }
        }
        deviceMessageViewModel.requestEventMsg(queryEventTypeList, queryTimeList,
                queryDeviceList, currentPage, MAX_PAGE_SIZE, true);
    }

    /**
     * Maps an event filter label to its query code. Unknown ids fall back to 1, the same code as
     * the first label.
     */
    private int eventRes2EventType(int eventRes) {
        if (eventRes == R.string.alert_push) {
            return 1;
        } else if (eventRes == R.string.area_intrusion_detection) {
            return 5;
        } else if (eventRes == R.string.outofbounds_type_event) {
            return 6;
        } else if (eventRes == R.string.wandering_type_event) {
            return 11;
        } else if (eventRes == R.string.people_gathering_detection) {
            return 12;
        } else if (eventRes == R.string.car_shape_type_event) {
            return 26;
        } else {
            return 1;
        }

    }

    /**
     * Publishes every loaded message as an image item under the key "media_data" via AppCoreIml,
     * so the detail screen can page through them. It uses url(0), while the list thumbnails use
     * url(1).
     */
    private void setPreviewData() {
        List<ViewMediaSourceActivity.MediaItem> mediaItems = new ArrayList<>();
        if (eventMessageList.size() > 0) {
            for (IEventMessage item : eventMessageList) {
                mediaItems.add(new EventImageItem(item.name(), item.url(0)));
            }
        }
        AppCoreIml.putData("media_data", mediaItems);
    }

    /**
     * Starts the device fetch, but only before the first full load and only while the device list
     * is empty.
     */
    private void loadData() {
        if (isRequestFirst) {
            return;
        }
        if (deviceDataList.size() == 0) {
            expandMap.clear();
            showLoading();
            // Clears the device-list bits first, so the new emissions are accepted and the
            // completion check can trip again.
            requestUpdateDeviceList();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }


    /**
     * Image-only media item for the preview list; isVideo always returns false.
     */
    public class EventImageItem implements ViewMediaSourceActivity.MediaItem {
        private String name;
        private String url;

        public EventImageItem(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public boolean isVideo() {
            return false;
        }
    }

    /**
     * Shows the checked or unchecked icon on the device menu's choose-all row.
     */
    @Override
    public void onAllChoose(boolean allChoose) {
        chooseAllMenuStatusImageView.setImageResource(allChoose ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
    }

    /**
     * Picks every row, expanding collapsed devices so their channels can be picked and shown, then
     * marks the parents of each picked leaf.
     */
    private void toChooseAllDevice() {
        List list = new ArrayList<>();
        // The loop runs over a copy, because listAction replaces deviceDataList's contents while
        // expanding. Channels inserted that way are picked through getChildList, not through this
        // loop.
        list.addAll(deviceDataList);
        for (Object object : list) {
            int position = getPositionByData(object);
            DeviceItem deviceItem = (DeviceItem) object;
            // An odd device type is a leaf: it is picked directly and its parents are marked.
            if ((deviceItem.getDeviceType() & 1) != 0) {
                if (!hasChoose(object)) {
                    addChoose(object);
                }
                deviceAdapter.notifyItemChanged(position);
                addParent(object);
            } else {
                // Expands only collapsed rows; expanding an already open row would toggle it shut.
                if ((expandMap.containsKey(object) ? expandMap.get(object) : 0) == 0) {
                    listAction(object);
                }
                List childList = deviceItem.getChildList();
                Object lastChoose = null;
                if (childList != null) {
                    for (Object item : childList) {
                        if (!hasChoose(item)) {
                            addChoose(item);
                            int p = getPositionByData(item);
                            deviceAdapter.notifyItemChanged(p);
                            lastChoose = item;
                        }
                    }
                }
                if (!hasChoose(object)) {
                    addChoose(object);
                }
                deviceAdapter.notifyItemChanged(position);
                // addParent needs a leaf, so the last newly picked child stands in for this
                // device. If no child was newly picked, lastChoose is null and no parent is
                // marked.
                addParent(lastChoose);
            }
        }
        // Forces the icon to checked regardless of the counts.
        onAllChoose(true);
    }

    /**
     * Drops every pick of both kinds and repaints the whole device list.
     */
    public void toClearAllChoose() {
        chooseParentRecord.clear();
        chooseRecord.clear();
        deviceAdapter.notifyDataSetChanged();
        onAllChoose(false);
    }

    /**
     * Sorts a pick by type: odd device types go to chooseRecord, others to chooseParentRecord.
     * Non-DeviceItem objects are not stored, but the icon is still refreshed.
     */
    private void addChoose(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) object;
            if ((deviceItem.getDeviceType() & 1) != 0) {
                chooseRecord.add(object);
            } else {
                chooseParentRecord.add(object);
            }
        }
        onAllChoose(isAllDeviceChoose());
    }

    /**
     * Compares the number of picks with the number of visible rows. Example: 5 rows with 3 leaf
     * and 2 parent picks gives true.
     */
    private boolean isAllDeviceChoose() {
        return (chooseRecord.size() + chooseParentRecord.size()) >= deviceDataList.size();
    }

    /**
     * Removes the object from both pick lists, whichever holds it, and refreshes the choose-all
     * icon.
     */
    private void removeChoose(Object object) {
        if (object == null) {
            return;
        }
        chooseParentRecord.remove(object);
        chooseRecord.remove(object);
        onAllChoose(isAllDeviceChoose());
    }

    /**
     * Any exception thrown by contains is treated as "not chosen".
     */
    private boolean hasChoose(Object object) {
        boolean result = false;
        try {
            result = chooseParentRecord.contains(object) || chooseRecord.contains(object);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Marks the rows that contain a picked leaf. It finds the leaf's group by groupId and the
     * device whose serial number is a substring of the leaf's serial, adds each to
     * chooseParentRecord once and repaints it. Non-leaf input is ignored.
     */
    private void addParent(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) object;
            int deviceType = deviceItem.getDeviceType();
            int findIndex = 0;
            if ((deviceType & 1) != 0) {
                for (Object item : deviceDataList) {
                    if (item instanceof DeviceGroup) {
                        DeviceGroup group = (DeviceGroup) item;
                        // A matching group counts toward the limit of two parents; a type 1 item
                        // stops right after its group.
                        if (TextUtils.equals(deviceItem.groupId(), group.getGroupId())) {
                            findIndex++;
                            if (!chooseParentRecord.contains(item)) {
                                chooseParentRecord.add(item);
                                int p = getPositionByData(item);
                                deviceAdapter.notifyItemChanged(p);
                            }
                            // A channel stops after two matches, normally its group and its
                            // device. A type 1 item stops after the first.
                            if (deviceType == 1 || findIndex >= 2) {
                                break;
                            }
                        }
                    } else if (item instanceof DeviceItem) {
                        DeviceItem groupItem = (DeviceItem) item;
                        // Only devices that have children count. For a type 1 leaf, the first such
                        // match ends the scan without marking anything.
                        if (deviceItem.getSerialNumber().contains(groupItem.getSerialNumber())) {
                            // 同设备
                            if (groupItem.getChildList() != null && groupItem.getChildList().size() > 0) {
                                if (deviceType != 1) {
                                    findIndex++;
                                    if (!chooseParentRecord.contains(item)) {
                                        chooseParentRecord.add(item);
                                        int p = getPositionByData(item);
                                        deviceAdapter.notifyItemChanged(p);
                                    }
                                    if (findIndex >= 2) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every parent pick that no picked leaf still belongs to (no leaf serial contains the
     * parent's serial), and repaints the freed rows.
     */
    private void autoClearParentChoose() {
        Iterator iterator = chooseParentRecord.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            boolean find = false;
            if (object instanceof DeviceItem) {
                String serviceNumber = ((DeviceItem) object).getSerialNumber();
                for (Object item : chooseRecord) {
                    if (item instanceof DeviceItem) {
                        if (((DeviceItem) item).getSerialNumber().contains(serviceNumber)) {
                            find = true;
                            break;
                        }
                    }
                }
            }
            if (!find) {
                iterator.remove();
                int p = getPositionByData(object);
                deviceAdapter.notifyItemChanged(p);
            }
        }
    }

    /**
     * Toggles a row's pick and spreads the change. Picking a group or device expands it and picks
     * its children; unpicking clears the children and drops parents that no longer have any picked
     * leaf. status is read before any expansion, so it reflects the state before the click.
     */
    private void toggleChoose(Object object) {
        int type = getTypeFormObjectData(object);
        int position = getPositionByData(object);
        int status = expandMap.containsKey(object) ? expandMap.get(object) : 0;
        if (!hasChoose(object)) {
            // 无选择，添加
            if (type == SHOW_GROUP) {
                DeviceGroup deviceGroup = (DeviceGroup) object;
                // Expands or collapses the group first, so its devices are in deviceDataList
                // before they are picked.
                listAction(object);
                if (status == 0) {
                    // 未展开，先展开
                    List<DeviceItem> findDevice = deviceListViewModel.queryGroupDevice(((DeviceGroup) object).getGroupId());
                    for (DeviceItem childItem : findDevice) {
                        if ((childItem.getDeviceType() & 1) != 0)
                            continue;

                        // Only collapsed non-leaf devices that have a child list and attribute 3
                        // equal to "1" are expanded along with the group.
                        if (!TextUtils.equals(childItem.queryDeviceAttr(3), "1")) {
                            continue;
                        }

                        if (childItem.getChildList() == null) {
                            continue;
                        }

                        int getStatus = expandMap.containsKey(childItem) ? expandMap.get(childItem) : 0;
                        if (getStatus != 0) {
                            continue;
                        }
                        listAction(childItem);
                    }
                }
                // 设备刷新
                int count = 0;
                // Picks every visible device in the group. The group itself is picked only if at
                // least one device was newly picked.
                for (Object item : deviceDataList) {
                    if (item instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) item).groupId())) {
                            if (!hasChoose(item)) {
                                addChoose(item);
                                count++;
                                int childPosition = getPositionByData(item);
                                deviceAdapter.notifyItemChanged(childPosition);
                            }
                        }
                    }
                }
                if (count > 0) {
                    addChoose(object);
                    deviceAdapter.notifyItemChanged(position);
                }
            } else if (type == SHOW_DEVICE || type == SHOW_CHANNEL) {
                DeviceItem deviceItem = (DeviceItem) object;
                // A leaf row is picked directly. A parent device toggles its expansion and picks
                // its channels.
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    addChoose(object);
                    deviceAdapter.notifyItemChanged(position);
                    addParent(object);
                } else {
                    listAction(object);
                    List childList = deviceItem.getChildList();
                    Object lastChoose = null;
                    if (childList != null) {
                        for (Object item : childList) {
                            if (!hasChoose(item)) {
                                addChoose(item);
                                int childPosition = getPositionByData(item);
                                deviceAdapter.notifyItemChanged(childPosition);
                                lastChoose = item;
                            }
                        }
                    }
                    addChoose(object);
                    deviceAdapter.notifyItemChanged(position);
                    // As in toChooseAllDevice, the last newly picked channel is used to find and
                    // mark the parents.
                    addParent(lastChoose);
                }
            }
        } else {
            if (type == SHOW_GROUP) {
                // 去除此组的所有设备选择;
                DeviceGroup deviceGroup = (DeviceGroup) object;
                listAction(object);
                if (status == 0) {
                    // 未展开，先展开
                    List<DeviceItem> findDevice = deviceListViewModel.queryGroupDevice(((DeviceGroup) object).getGroupId());
                    for (DeviceItem childItem : findDevice) {
                        if ((childItem.getDeviceType() & 1) != 0) {
                            continue;
                        }

                        if (childItem.getChildList() == null) {
                            continue;
                        }

                        int getStatus = expandMap.containsKey(childItem) ? expandMap.get(childItem) : 0;
                        if (getStatus != 0) {
                            continue;
                        }
                        listAction(childItem);
                    }
                }
                // Unpicking a group also clears every device pick of both kinds carrying its
                // groupId. The iterators allow removal while looping.
                removeChoose(object);
                deviceAdapter.notifyItemChanged(position);
                Iterator iterator = chooseParentRecord.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (item instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) item).groupId())) {
                            int p = getPositionByData(item);
                            iterator.remove();
                            deviceAdapter.notifyItemChanged(p);
                        }
                    }
                }

                iterator = chooseRecord.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (item instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) item).groupId())) {
                            int p = getPositionByData(item);
                            iterator.remove();
                            deviceAdapter.notifyItemChanged(p);
                        }
                    }
                }

            } else if (type == SHOW_DEVICE || type == SHOW_CHANNEL) {
                DeviceItem deviceItem = (DeviceItem) object;
                // Unpicking a leaf may leave its device or group with no picked leaf, so orphaned
                // parents are cleared afterwards.
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    removeChoose(object);
                    deviceAdapter.notifyItemChanged(position);
                    autoClearParentChoose();
                } else {
                    removeChoose(object);
                    deviceAdapter.notifyItemChanged(position);
                    listAction(object);
                    // Unpicking a parent device clears picks for its channels only if they appear
                    // in its child list.
                    Iterator iterator = chooseRecord.iterator();
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        if (item instanceof DeviceItem) {
                            if (deviceItem.getChildList() != null && deviceItem.getChildList().contains(item)) {
                                int p = getPositionByData(item);
                                iterator.remove();
                                deviceAdapter.notifyItemChanged(p);
                            }
                        }
                    }
                    autoClearParentChoose();
                }
            }
        }
    }


    /**
     * Toggles one row's expanded flag in expandMap and rebuilds deviceDataList from a copy:
     * expanding inserts children right after the row, collapsing removes them. The result is
     * diffed into deviceAdapter.
     */
    private void listAction(Object object) {
        int status = expandMap.containsKey(object) ? expandMap.get(object) : 0;
        // Expand state is flipped before any early return below, and showStatus keeps the state
        // from before the click.
        expandMap.put(object, status == 0 ? 1 : 0);
        int showStatus = status;
        int type = getTypeFormObjectData(object);
        int position = getPositionByData(object);
        if (type == SHOW_GROUP) {
            // 添加设备
            DeviceGroup deviceGroup = (DeviceGroup) object;
            List list = new ArrayList();
            list.addAll(deviceDataList);
            // Collapsing a group removes every device with its groupId and resets the stored
            // expand flags of those devices, so they open collapsed the next time.
            if (showStatus != 0) {
                // 收起， 删除
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (item instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) item).groupId())) {
                            iterator.remove();
                            if (expandMap.containsKey(item)) {
                                expandMap.put(item, 0);
                            }
                        }
                    }
                }
            } else {
                // 展开，添加
                List<DeviceItem> findDevice = deviceListViewModel.queryGroupDevice(((DeviceGroup) object).getGroupId());
                if (findDevice == null || findDevice.isEmpty()) {
                    return;
                }
                // Example: a group at index 2 with 3 devices puts them at indexes 3 to 5, pushing
                // later rows down by 3.
                list.addAll(position + 1, findDevice);
            }
            updateExpandData(list);
        } else if (type == SHOW_DEVICE) {
            DeviceItem deviceItem = (DeviceItem) object;
            // Leaf devices have no children to expand.
            if ((deviceItem.getDeviceType() & 1) != 0) {
                return;
            }

            List list = new ArrayList();
            list.addAll(deviceDataList);
            if (showStatus != 0) {
                // 收起， 删除
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (item instanceof DeviceItem) {
                        if (item != object) {
                            // Channels are found by their serial containing the device's serial;
                            // the device row itself is kept by the identity check.
                            if (((DeviceItem) item).getSerialNumber().contains(deviceItem.getSerialNumber())) {
                                iterator.remove();
                                if (expandMap.containsKey(item)) {
                                    expandMap.put(item, 0);
                                }
                            }
                        }
                    }
                }
            } else {
                // 展开，添加
                List childChannelList = deviceItem.getChildList();
                if (childChannelList == null || childChannelList.isEmpty()) {
                    return;
                }
                // Channels are inserted right after their device, in child-list order.
                list.addAll(position + 1, childChannelList);
            }
            updateExpandData(list);
        }
    }

    private void updateExpandData(List list) {
        updateExpandData(list, false);
    }

    /**
     * Replaces deviceDataList with the new list and lets DiffUtil work out inserts, removals and
     * moves. allUpdate set to true reports every kept row as changed, so all of them rebind.
     */
    private void updateExpandData(List list, boolean allUpdate) {
        List oldData = new ArrayList();
        // The old rows are copied before clearing, because the callback reads both lists after
        // deviceDataList has been overwritten.
        oldData.addAll(deviceDataList);
        deviceDataList.clear();
        int oldSize = oldData.size();
        deviceDataList.addAll(list);
        int newSize = deviceDataList.size();
        DiffUtil.calculateDiff(new DiffUtil.Callback() {

            @Override
            public int getOldListSize() {
                return oldSize;
            }

            @Override
            public int getNewListSize() {
                return newSize;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows match only if they are the same object, which is why new lists are built
                // from the existing row objects.
                return oldData.get(oldItemPosition) == deviceDataList.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return allUpdate ? false : oldData.get(oldItemPosition) == deviceDataList.get(newItemPosition);
            }
        }).dispatchUpdatesTo(deviceAdapter);
    }

    /**
     * Returns the index of the last row identical to the object. An absent object gives 0, so
     * callers then repaint row 0.
     */
    private int getPositionByData(Object object) {
        int target = 0;
        for (int p = 0; p < deviceDataList.size(); p++) {
            if (object == deviceDataList.get(p)) {
                target = p;
            }
        }
        return target;
    }

    /**
     * Row view type by index, delegating to getTypeFormObjectData.
     */
    private int getTypeFormPosition(int position) {
        if (position > deviceDataList.size()) {
            return 0;
        }
        Object object = deviceDataList.get(position);
        return getTypeFormObjectData(object);
    }

    /**
     * Type 1 counts as a device. Other odd types are channels and even types are devices. Any
     * other object, such as a DeviceGroup, gives 1. Example: 1 gives SHOW_DEVICE, 3 gives
     * SHOW_CHANNEL, 2 gives SHOW_DEVICE.
     */
    private int getTypeFormObjectData(Object object) {
        if (object instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) object;
            if (deviceItem.getDeviceType() == 1) {
                return SHOW_DEVICE;
            } else {
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    return SHOW_CHANNEL;
                } else {
                    return SHOW_DEVICE;
                }
            }
        } else {
            return 1;
        }
    }


    /**
     * Exact equality rather than a mask test, so any extra bit, such as a local-load bit, keeps
     * this false.
     */
    private boolean isDeviceLoadEnd() {
        return deviceLoadStatus == CHECK_ALL_LOADED;
    }

    /**
     * Clears the BTV, IoT device and IoT group bits and keeps the others. Example: 176 becomes 128
     * and returns to 176 once both device lists arrive again.
     */
    void requestUpdateDeviceList() {
        deviceLoadStatus = deviceLoadStatus & ~DEVICE_LOAD_BTV_BIND_DEVICE & ~DEVICE_LOAD_IOT_BIND_DEVICE & ~DEVICE_LOAD_IOT_BIND_GROUP;
    }


    /**
     * Both branches set the given bit; the zero check only shortcuts the first bit.
     */
    private void addStatus(int status) {
        if (deviceLoadStatus == 0) {
            deviceLoadStatus = status;
            return;
        }
        deviceLoadStatus |= status;
    }

    /**
     * Records one finished load. When all required loads are in, it repaints the device menu and,
     * the first time only, sends the initial event query.
     */
    private void addData(int deviceType) {
        addStatus(deviceType);
        if (isDeviceLoadEnd()) {
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }

            // The first query uses the active query lists, which are still empty unless
            // requestData has already run, and passes false as its last flag, where requestData
            // passes true.
            if (!isRequestFirst) {
                showLoading();
                deviceMessageViewModel.requestEventMsg(queryEventTypeList, queryTimeList,
                        queryDeviceList, currentPage, MAX_PAGE_SIZE, false);
            }
            isRequestFirst = true;
        }
    }

    /**
     * Adapter for the flat device menu. It reads deviceDataList directly, so every change to that
     * list must be followed by a notify or a diff, as updateExpandData does.
     */
    class DeviceListAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == SHOW_DEVICE) {
                View view = View.inflate(requireContext(), R.layout.device_list_device_item, null);
                viewHolder = new DeviceItemViewHolder(view);
            } else if (viewType == SHOW_CHANNEL) {
                View view = View.inflate(requireContext(), R.layout.device_list_channel_item, null);
                viewHolder = new ChannelItemViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The row object is stored as the item view's tag, where expandOnClickListener reads
            // it.
            Object object = deviceDataList.get(position);
            holder.itemView.setTag(object);
            DeviceItem deviceItem = (DeviceItem) object;
            if (deviceItem.getDeviceType() == 1) {
                ((DeviceItemViewHolder) holder).setData(deviceItem);
            } else {
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    ((ChannelItemViewHolder) holder).setData(deviceItem, position);
                } else {
                    ((DeviceItemViewHolder) holder).setData(deviceItem);
                }
            }
        }

        @Override
        public int getItemCount() {
            return deviceDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getTypeFormPosition(position);
        }
    }

    /**
     * Shared click handler for device-menu rows. Taps on the action area and any tap on a leaf row
     * toggle the pick; other taps on a device row expand or collapse it.
     */
    private View.OnClickListener expandOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            boolean clickAction = v.getId() == R.id.click_action_layout;
            // channel items are always selected, other rows expand unless the action area was clicked
            clickAction = clickAction || (obj instanceof DeviceItem && (((DeviceItem) obj).getDeviceType() & 1) != 0);
            if (clickAction) {
                toggleChoose(obj);
            } else {
                listAction(obj);
            }
        }
    };

    /**
     * Holder for device rows: shows name, group name and pick state. The detail link is hidden
     * permanently here.
     */
    class DeviceItemViewHolder extends RecyclerView.ViewHolder {
        ImageView deviceImageView;
        TextView deviceNameTextView;
        TextView deviceTypeTextView;
        ImageView deviceStatusImageView;
        View deviceDetailView;
        ImageView chooseStatusImageView;
        View playingStatusView;
        View clickToActionView;

        public DeviceItemViewHolder(View view) {
            super(view);
            deviceImageView = view.findViewById(R.id.device_img);
            deviceNameTextView = view.findViewById(R.id.device_name);
            deviceTypeTextView = view.findViewById(R.id.device_type);
            deviceStatusImageView = view.findViewById(R.id.device_status);
            deviceDetailView = view.findViewById(R.id.to_detail);
            chooseStatusImageView = view.findViewById(R.id.choose_status);
            playingStatusView = view.findViewById(R.id.playing_status);
            clickToActionView = view.findViewById(R.id.click_action_layout);
            // The root view and the action area share one listener, which tells them apart by view
            // id. Each carries the row object as its own tag.
            view.setOnClickListener(expandOnClickListener);
            clickToActionView.setOnClickListener(expandOnClickListener);
            deviceDetailView.setVisibility(View.GONE);
        }

        public void setData(DeviceItem data) {
            // The action area gets its tag here, while the root view gets its tag in
            // onBindViewHolder.
            clickToActionView.setTag(data);
            playingStatusView.setVisibility(View.GONE);
            boolean btvDevice = data.getDeviceType() == 1;
            // Image level 1 marks type 1 items and level 2 marks every other device.
            deviceImageView.setImageLevel(btvDevice ? 1 : 2);
            deviceNameTextView.setText(data.deviceName());
            deviceTypeTextView.setText(getGroupName(data.groupId()));
            deviceStatusImageView.setVisibility(View.GONE);
            chooseStatusImageView.setVisibility(View.VISIBLE);
            chooseStatusImageView.setImageResource(hasChoose(data)
                    ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
        }

        /**
         * Linear search of the loaded groups; an unknown id gives an empty subtitle.
         */
        private String getGroupName(String groupId) {
            for (DeviceGroup deviceGroup : deviceGroupList) {
                if (TextUtils.equals(deviceGroup.getGroupId(), groupId)) {
                    return deviceGroup.getGroupName();
                }
            }
            return "";
        }
    }


    /**
     * Holder for channel rows. Its listener always toggles the pick, because channel types are
     * odd.
     */
    class ChannelItemViewHolder extends RecyclerView.ViewHolder {
        TextView channelNameTextView;
        ImageView chooseStatusImageView;
        View playingStatusView;

        public ChannelItemViewHolder(View view) {
            super(view);
            channelNameTextView = view.findViewById(R.id.channel_name);
            chooseStatusImageView = view.findViewById(R.id.choose_status);
            playingStatusView = view.findViewById(R.id.playing_status);
            view.setOnClickListener(expandOnClickListener);
        }

        public void setData(DeviceItem data, int position) {
            playingStatusView.setVisibility(View.GONE);
            channelNameTextView.setText(data.deviceName());
            chooseStatusImageView.setVisibility(View.VISIBLE);
            chooseStatusImageView.setImageResource(hasChoose(data)
                    ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
        }
    }


    /**
     * Supplies the app's chosen locale so the date menu formats days in the app language.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getAppLocal();
    }

    /**
     * Shared by the date and event menus. The click handler uses currentMenu to decide which
     * chosen position to update, and reads the row index from the item tag.
     */
    class DateEventViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;
        private ImageView chooseImageView;

        public DateEventViewHolder(View view) {
            super(view);
            dateTextView = view.findViewById(R.id.date);
            chooseImageView = view.findViewById(R.id.choose_status);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object instanceof Integer) {
                        int position = (int) object;
                        if (currentMenu == DATE_MENU) {
                            int old = positionDateChoose;
                            positionDateChoose = position;
                            // Tapping the chosen row again clears the filter. Example: with 2
                            // chosen, tapping 2 sets -1 and repaints only row 2.
                            if (old == positionDateChoose) {
                                positionDateChoose = -1;
                            }
                            // Repaints the old row and the tapped row, so at most one checkmark
                            // shows.
                            if (dateMenuAdapter != null) {
                                if (old >= 0) {
                                    dateMenuAdapter.notifyItemChanged(old);
                                }
                                dateMenuAdapter.notifyItemChanged(position);
                            }
                        } else if (currentMenu == EVENT_MENU) {
                            int old = positionEventChoose;
                            positionEventChoose = position;
                            if (old == positionEventChoose) {
                                positionEventChoose = -1;
                            }
                            if (eventMenuAdapter != null) {
                                if (old >= 0) {
                                    eventMenuAdapter.notifyItemChanged(old);
                                }
                                eventMenuAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Lists the eight days, formatted as medium-style dates in the app locale, with a checkmark on
     * the chosen day.
     */
    class DateMenuAdapter extends RecyclerView.Adapter<DateEventViewHolder> {

        @NonNull
        @Override
        public DateEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.item_message_center_time, null);
            return new DateEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DateEventViewHolder holder, int position) {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, getDefaultLocal());
            holder.dateTextView.setText(dateFormat.format(new Date(dateFilterList.get(position))));
            holder.chooseImageView.setImageResource(position == positionDateChoose
                    ? R.mipmap.password_check_pre_big : R.mipmap.checkbox_normal);
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return dateFilterList.size();
        }
    }


    /**
     * Lists the event labels. setText with an int loads the string resource it names.
     */
    class EventMenuAdapter extends RecyclerView.Adapter<DateEventViewHolder> {

        @NonNull
        @Override
        public DateEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.item_message_center_time, null);
            return new DateEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DateEventViewHolder holder, int position) {
            holder.dateTextView.setText(eventFilterList.get(position));
            holder.chooseImageView.setImageResource(position == positionEventChoose
                    ? R.mipmap.password_check_pre_big : R.mipmap.checkbox_normal);
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return eventFilterList.size();
        }
    }


    /**
     * Holder for a message row. A tap toggles the pick in choose mode, or opens the detail screen
     * otherwise, and takes the position from the item tag.
     */
    class EventDataViewHolder extends RecyclerView.ViewHolder {
        private ImageView chooseStatusImageView;
        private ImageView eventImgImageView;
        private TextView eventTypeTextView;
        private TextView deviceNameTextView;
        private TextView eventTimeTextView;

        public EventDataViewHolder(View view) {
            super(view);
            chooseStatusImageView = view.findViewById(R.id.event_choose_status);
            eventImgImageView = view.findViewById(R.id.event_img);
            eventTypeTextView = view.findViewById(R.id.event_type);
            deviceNameTextView = view.findViewById(R.id.device_name);
            eventTimeTextView = view.findViewById(R.id.event_time);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                        if (isChooseStatus) {
                            eventDataChooseUtils.action(position);
                            eventDataAdapter.notifyItemChanged(position, "showChoose");
                        } else {
                            // The preview list is published first so the detail screen can page
                            // through every loaded message.
                            setPreviewData();
                            EventMsgInfoActivity.start(requireContext(), eventMessageList.get(position));
                        }
                    }
                }
            });
        }
    }

    /**
     * Adapter for the message list. A full bind draws thumbnail, type, device name, time and
     * checkbox; the "showChoose" payload refreshes the checkbox only.
     */
    class EventDataAdapter extends RecyclerView.Adapter<EventDataViewHolder> {
        private String[] bvEventType;
        private String[] iotEventType;

        public EventDataAdapter() {
            // Loaded once, here, so a later locale change needs a new adapter to relabel the rows.
            bvEventType = getResources().getStringArray(R.array.alarm_array);
            iotEventType = getResources().getStringArray(R.array.iot_event_type);

        }

        @NonNull
        @Override
        public EventDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.item_message_center, null);
            return new EventDataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EventDataViewHolder holder, int position, @NonNull List<Object> payloads) {
            holder.itemView.setTag(position);
            // An empty payload falls through to the full bind below; a payload only updates the
            // checkbox.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (payloads.get(0).equals("showChoose")) {
                    if (isChooseStatus) {
                        holder.chooseStatusImageView.setVisibility(View.VISIBLE);
                        if (eventDataChooseUtils.isChoose(position)) {
                            holder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                        } else {
                            holder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                        }
                    } else {
                        holder.chooseStatusImageView.setVisibility(View.GONE);
                    }
                }
            }

        }

        @Override
        public void onBindViewHolder(@NonNull EventDataViewHolder holder, int position) {
            IEventMessage iEventMessage = eventMessageList.get(position);
            holder.itemView.setTag(position);
            KLog.d("debug msg url = %s , name = %s , position = %d , type = %d", iEventMessage.url(1),
                    iEventMessage.name(), position, iEventMessage.type());
            // The message id is used as the cache signature, so images are cached per message
            // rather than by URL alone.
            Glide.with(requireContext()).load(iEventMessage.url(1))
                    .signature(new ObjectKey(iEventMessage.id())).error(R.mipmap.icon_photo)
                    .into(holder.eventImgImageView);
            // Source 2 selects the IoT label table; other sources use the numeric switch.
            holder.eventTypeTextView.setText(getEventType("" + iEventMessage.type(), iEventMessage.source() == 2));
            holder.deviceNameTextView.setText(iEventMessage.name());
            // Times are shown as month/day hour:minute, via TimeUtils.
            holder.eventTimeTextView.setText(TimeUtils.simpleDateFormat("MM/dd HH:mm", new Date(iEventMessage.time())));
            if (isChooseStatus) {
                holder.chooseStatusImageView.setVisibility(View.VISIBLE);
                if (eventDataChooseUtils.isChoose(position)) {
                    holder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                } else {
                    holder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                }
            } else {
                holder.chooseStatusImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return eventMessageList.size();
        }

        /**
         * Turns an event code into a label. An empty result, an unknown code or a non-numeric IoT
         * code all end as the generic "other" label.
         */
        private String getEventType(String type, boolean iot) {
            String result = "";
            if (iot) {
                try {
                    int temp = Integer.valueOf(type);
                    // IoT codes are one-based: code 3 reads iotEventType[2], and code 0 or a code
                    // past the end leaves the result empty.
                    if (temp > 0 && temp <= iotEventType.length) {
                        result = iotEventType[temp - 1];
                    }
                } catch (Exception e) {

                }
            } else {
                // Codes 1 to 3 use single strings. Code n from 4 to 24 reads bvEventType[n - 1],
                // 25 reads the same index as 24, and 26 reads index 24.
                switch (type) {
                    case "1" :
                        result = getString(R.string.alert_push);
                        break;
                    case "2" :
                        result = getString(R.string.infrared_alarm);
                        break;
                    case "3" :
                        result = getString(R.string.smoke_alarm);
                        break;
                    case "4" :
                        result = bvEventType[3];
                        break;
                    case "5" :
                        result = bvEventType[4];
                        break;
                    case "6" :
                        result = bvEventType[5];
                        break;
                    case "7" :
                        result = bvEventType[6];
                        break;
                    case "8" :
                        result = bvEventType[7];
                        break;
                    case "9" :
                        result = bvEventType[8];
                        break;
                    case "10" :
                        result = bvEventType[9];
                        break;
                    case "11" :
                        result = bvEventType[10];
                        break;
                    case "12" :
                        result = bvEventType[11];
                        break;
                    case "13" :
                        result = bvEventType[12];
                        break;
                    case "14" :
                        result = bvEventType[13];
                        break;
                    case "15" :
                        result = bvEventType[14];
                        break;
                    case "16" :
                        result = bvEventType[15];
                        break;
                    case "17" :
                        result = bvEventType[16];
                        break;
                    case "18" :
                        result = bvEventType[17];
                        break;
                    case "19" :
                        result = bvEventType[18];
                        break;
                    case "20" :
                        result = bvEventType[19];
                        break;
                    case "21" :
                        result = bvEventType[20];
                        break;
                    case "22" :
                        result = bvEventType[21];
                        break;
                    case "23" :
                        result = bvEventType[22];
                        break;
                    case "24" :
                        result = bvEventType[23];
                        break;
                    case "25" :
                        result = bvEventType[23];
                        break;
                    case "26" :
                        result = bvEventType[24];
                        break;
                    default:
                        result = getString(R.string.other_msg_type);
                }
            }
            // The fallback is applied once here, so the empty IoT cases and empty array entries
            // all show the same label.
            return TextUtils.isEmpty(result) ? getString(R.string.other_msg_type) : result;
        }
    }
}
