/*
 * Extends the live home screen with VR controls and opens one device for playback. onCreateView
 * reads a device tag from the arguments, inflates its own layout and wires up two button pairs
 * (portrait and landscape) that toggle a top or right group of child items. A click on a child
 * item highlights it in both orientations and sends its index to the player view with action code
 * 19. clickViews holds landscape views whose touches must not hide the landscape layout.
 * onViewCreated observes three device lists, and on each one's first emission initDate looks for
 * the tagged device and loads it into the player.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeVRFragment extends HomeLiveFragment {

    /**
     * Bit flags: NONE=1, TOP=2, RIGHT=4. The NONE bit is never cleared, so "nothing open" is the
     * value 1, top open is 3 and right open is 5, which is why the click handler can compare the
     * whole value with NONE_CHILD_MENU.
     */
    private static final int NONE_CHILD_MENU = 1;
    private static final int TOP_CHILD_MENU = NONE_CHILD_MENU << 1;
    private static final int RIGHT_CHILD_MENU = TOP_CHILD_MENU << 1;


    private ImageView topMenuImageView;
    private ImageView rightMenuImageView;
    private ImageView topLandscapeMenuImageView;
    private ImageView rightLandscapeMenuImageView;
    private View vrChildMenuView;
    private View vrLandscapeChildMenuView;

    private View topChildMenuGroupView;
    private View rightChildMenuGroupView;
    private View topChildLandscapeMenuGroupView;
    private View rightChildLandscapeMenuGroupView;

    /**
     * Each button click clears the other menu's bit first, so at most one of TOP and RIGHT is ever
     * set.
     */
    private int showChildMenuType = NONE_CHILD_MENU;
    /**
     * Filled in two steps: initVrMenuView clears it and adds the landscape buttons and groups,
     * then initVrChildMenuView appends the landscape child items, so those two calls must keep
     * their order.
     */
    private List<View> clickViews = new ArrayList<>();
    /**
     * Set from the last chosen child index: below 7 counts as the top group. It starts true to
     * match item 2, which is preselected.
     */
    private boolean isShowTopMenu = true;
    /**
     * Tag of the device to open, read from the "vr_st_pam" argument; while empty, initDate does
     * nothing.
     */
    private String deviceTagMark = "";
    /**
     * Limits the automatic selection in onPlayerStateChange to the first time playback reaches
     * state bit 4.
     */
    private boolean isFirstEnterPlay = true;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class runs its setup first, but the view it returns is not used; home_vr_layout
        // below becomes the fragment's view.
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("vr_st_pam")) {
            deviceTagMark = arguments.getString("vr_st_pam");
        }
        View view = inflater.inflate(R.layout.home_vr_layout, null);
        // initVrMenuView must run before initVrChildMenuView, since it clears clickViews, which
        // the second call appends to.
        initPlayView(view);
        initVrMenuView(view);
        initVrChildMenuView(view);
        initView(view);
        CustomTitleView titleView = view.findViewById(R.id.title_view);
        titleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow forwards code 2 to the shared home action view model.
                getHomeActionViewModel().action(2);
            }
        });
        getHsMediaPlayerView().setOnClickAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHsMediaPlayerView().action(4, 1);
            }
        });
        return view;
    }

    @Override
    public void onPlayerStateChange(int playState) {
        super.onPlayerStateChange(playState);
        // Fires only when bit 4 is set in the new state but clear in getCurrentPlayState(), and
        // only once. It selects child index 2, the item already highlighted by
        // initVrChildMenuView.
        if ((playState & 4) > 0 && (getCurrentPlayState() & 4) == 0 && isFirstEnterPlay) {
            isFirstEnterPlay = false;
            getHsMediaPlayerView().action(19, 2);
        }
    }

    /**
     * Wires the four top-level buttons to one handler that updates the open-menu bitmask, redraws
     * both orientations and, when the open menu changes, clicks its default child item.
     */
    private void initVrMenuView(@NonNull View view) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                int preShowChildMenuType = showChildMenuType;
                // Id name prefixes for the portrait and landscape child items, joined with
                // srcIndex to find the default item of the menu being opened.
                String[] itemNameList = new String[]{"vr_menu_item_", "landscape_vr_menu_item_"};
                int srcIndex;
                // Worked example: from 1, tapping top clears RIGHT (still 1), then sets TOP,
                // giving 3; tapping top again gives 1. Tapping right from 3 clears TOP (1), then
                // sets RIGHT, giving 5, with default item 7.
                if (id == R.id.menu_action_1 || id == R.id.landscape_menu1) {
                    srcIndex = 2;
                    showChildMenuType &= ~RIGHT_CHILD_MENU;
                    if ((showChildMenuType & TOP_CHILD_MENU) > 0) {
                        showChildMenuType &= ~TOP_CHILD_MENU;
                    } else {
                        showChildMenuType |= TOP_CHILD_MENU;
                    }
                } else {
                    srcIndex = 7;
                    showChildMenuType &= ~TOP_CHILD_MENU;
                    if ((showChildMenuType & RIGHT_CHILD_MENU) > 0) {
                        showChildMenuType &= ~RIGHT_CHILD_MENU;
                    } else {
                        showChildMenuType |= RIGHT_CHILD_MENU;
                    }
                }
                // Image level 2 marks the open menu's button and level 1 the other; the portrait
                // and landscape copies are always set together so both orientations agree.
                if ((showChildMenuType & TOP_CHILD_MENU) > 0) {
                    topMenuImageView.setImageLevel(2);
                    topLandscapeMenuImageView.setImageLevel(2);
                    rightMenuImageView.setImageLevel(1);
                    rightLandscapeMenuImageView.setImageLevel(1);
                    vrChildMenuView.setVisibility(View.VISIBLE);
                    vrLandscapeChildMenuView.setVisibility(View.VISIBLE);
                    topChildMenuGroupView.setVisibility(View.VISIBLE);
                    topChildLandscapeMenuGroupView.setVisibility(View.VISIBLE);
                    rightChildMenuGroupView.setVisibility(View.GONE);
                    rightChildLandscapeMenuGroupView.setVisibility(View.GONE);
                } else if ((showChildMenuType & RIGHT_CHILD_MENU) > 0) {
                    topMenuImageView.setImageLevel(1);
                    topLandscapeMenuImageView.setImageLevel(1);
                    rightMenuImageView.setImageLevel(2);
                    rightLandscapeMenuImageView.setImageLevel(2);
                    vrChildMenuView.setVisibility(View.VISIBLE);
                    vrLandscapeChildMenuView.setVisibility(View.VISIBLE);
                    topChildMenuGroupView.setVisibility(View.GONE);
                    topChildLandscapeMenuGroupView.setVisibility(View.GONE);
                    rightChildMenuGroupView.setVisibility(View.VISIBLE);
                    rightChildLandscapeMenuGroupView.setVisibility(View.VISIBLE);
                } else {
                    topMenuImageView.setImageLevel(1);
                    topLandscapeMenuImageView.setImageLevel(1);
                    rightMenuImageView.setImageLevel(1);
                    rightLandscapeMenuImageView.setImageLevel(1);
                    // With no menu open, the portrait container stays INVISIBLE and keeps its
                    // space, while the landscape one is GONE.
                    vrChildMenuView.setVisibility(View.INVISIBLE);
                    vrLandscapeChildMenuView.setVisibility(View.GONE);
                }
                // Select the default child item of the newly opened menu unless it already matches the current mode
                boolean isEmulationChange = false;
                // No action when nothing changed or a menu was closed. When opening from closed,
                // the click is skipped if the current selection already lies in that menu; a
                // switch straight from one menu to the other always selects. For example, going
                // from 1 to 5 while isShowTopMenu is true clicks item 7.
                if (preShowChildMenuType == showChildMenuType || showChildMenuType == NONE_CHILD_MENU) {
                } else if (preShowChildMenuType == NONE_CHILD_MENU) {
                    if (isShowTopMenu && (showChildMenuType & TOP_CHILD_MENU) > 0) {
                    } else if (!isShowTopMenu && (showChildMenuType & RIGHT_CHILD_MENU) > 0) {
                    } else {
                        isEmulationChange = true;
                    }
                } else {
                    isEmulationChange = true;
                }
                if (isEmulationChange) {
                    for (int j = 0; j < itemNameList.length; j++) {
                        // Resolves names such as "vr_menu_item_7" and "landscape_vr_menu_item_7".
                        // performClick runs initVrChildMenuView's listener, so the player receives
                        // the same index twice, because landscape keys map back by subtracting 8.
                        int id1 = getResources().getIdentifier(itemNameList[j] + (srcIndex), "id", requireContext().getPackageName());
                        view.findViewById(id1).performClick();
                    }
                }
            }
        };
        topMenuImageView = view.findViewById(R.id.menu_action_1);
        rightMenuImageView = view.findViewById(R.id.menu_action_2);
        topLandscapeMenuImageView = view.findViewById(R.id.landscape_menu1);
        rightLandscapeMenuImageView = view.findViewById(R.id.landscape_menu2);

        vrChildMenuView = view.findViewById(R.id.menu_item_vr);
        vrLandscapeChildMenuView = view.findViewById(R.id.landscape_menu_item_vr);

        topChildMenuGroupView = view.findViewById(R.id.vr_menu_action_1);
        rightChildMenuGroupView = view.findViewById(R.id.vr_menu_action_2);
        topChildLandscapeMenuGroupView = view.findViewById(R.id.landscape_vr_menu_action_1);
        rightChildLandscapeMenuGroupView = view.findViewById(R.id.landscape_vr_menu_action_2);

        topMenuImageView.setOnClickListener(clickListener);
        rightMenuImageView.setOnClickListener(clickListener);
        topLandscapeMenuImageView.setOnClickListener(clickListener);
        rightLandscapeMenuImageView.setOnClickListener(clickListener);

        // Cleared so a second onCreateView does not keep views from an earlier layout.
        clickViews.clear();
        clickViews.add(topChildLandscapeMenuGroupView);
        clickViews.add(topLandscapeMenuImageView);
        clickViews.add(rightLandscapeMenuImageView);
        clickViews.add(vrLandscapeChildMenuView);
    }

    /**
     * Tags every child item with a key, registers it in a key-to-view map and gives it one
     * listener. The listener highlights the chosen item and its counterpart in the other
     * orientation, then reports the index to the player.
     */
    private void initVrChildMenuView(@NonNull View view) {
        String[] itemNameList = new String[]{"vr_menu_item_", "landscape_vr_menu_item_"};
        Map<Integer, ImageView> childMenuViewMap = new HashMap<>();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof Integer) {
                    int index = (int) v.getTag();
                    for (Map.Entry<Integer, ImageView> entry : childMenuViewMap.entrySet()) {
                        // A key matches if it equals the index or lies 8 away, its counterpart.
                        // Portrait keys use levels 1 and 2, landscape keys 3 and 4. Example: index
                        // 11 sets key 3 to level 2 and key 11 to level 4, and all others to 1 or
                        // 3.
                        if (entry.getKey() == index || Math.abs(entry.getKey() - index) == 8) {
                            if (entry.getKey() <= 8) {
                                entry.getValue().setImageLevel(2);
                            } else {
                                entry.getValue().setImageLevel(4);
                            }
                        } else {
                            if (entry.getKey() <= 8) {
                                entry.getValue().setImageLevel(1);
                            } else {
                                entry.getValue().setImageLevel(3);
                            }
                        }
                    }
                    // Landscape keys 9..16 are mapped back to 1..8, so the player always gets a
                    // portrait index; 11 becomes 3.
                    if (index > 8) {
                        index -= 8;
                    }
                    isShowTopMenu = index < 7;
                    getHsMediaPlayerView().action(19, index);
                }
            }
        };
        // Portrait items use keys 1..8, landscape items use keys 9..16
        int offset = 0;
        int len = 8;
        for (int j = 0; j < itemNameList.length; j++) {
            String itemName = itemNameList[j];
            for (int i = 1; i <= len; i++) {
                int id = getResources().getIdentifier(itemName + i, "id", requireContext().getPackageName());
                ImageView currentView = view.findViewById(id);
                // Item 2 starts highlighted: level 2 in portrait, level 4 in landscape. No player
                // action is sent here; the first-play logic in onPlayerStateChange does that.
                if (i == 2) {
                    if (offset > 0) {
                        currentView.setImageLevel(4);
                    } else {
                        currentView.setImageLevel(2);
                    }
                }
                // Only landscape items (offset 8) go into clickViews, since only the landscape
                // layout can be hidden by a touch.
                if (offset > 0) {
                    clickViews.add(currentView);
                }
                int key = i + offset;
                currentView.setTag(key);
                currentView.setOnClickListener(clickListener);
                childMenuViewMap.put(key, currentView);
            }
            offset += len;
        }
    }

    @Override
    public boolean isCanHideLandscapeLayout(MotionEvent motionEvent) {
        // Stops at the first view in clickViews that the touch hits and returns false. Only when
        // no view is hit, or the list is empty, does the base class decide.
        boolean parent = true;
        for (View child : clickViews) {
            parent = !isTouchItem(child, motionEvent);
            if (!parent) {
                break;
            }
        }
        if (!parent) {
            return false;
        }
        return super.isCanHideLandscapeLayout(motionEvent);
    }

    @Override
    public boolean isVrMode() {
        return true;
    }

    private DeviceListViewModel deviceListViewModel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the device lists are shared with other fragments of that
        // activity.
        deviceListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        // Each observer keeps its own isFirstRequest flag, so initDate runs at most once per
        // source, on its first emission. With three sources, a device found in several lists is
        // loaded more than once.
        deviceListViewModel.getBtvDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

        deviceListViewModel.getLocalSNDeviceList().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });
    }

    /**
     * Searches one level deep: each top-level item first, then its children. The first match wins,
     * and a parent is checked before its own children.
     */
    private void initDate(@Nullable List<DeviceItem> data) {
        if (TextUtils.isEmpty(deviceTagMark)) {
            return;
        }
        if (data == null) {
            return;
        }
        DeviceItem findDeviceItem = null;
        // Set only when a child matches, so the outer loop can stop after the inner break.
        boolean isFind = false;
        for (DeviceItem parent : data) {
            if (TextUtils.equals(deviceTagMark, parent.deviceTagMark())) {
                findDeviceItem = parent;
                break;
            } else {
                if (parent.getChildList() != null) {
                    for (DeviceItem child : parent.getChildList()) {
                        if (TextUtils.equals(deviceTagMark, child.deviceTagMark())) {
                            findDeviceItem = child;
                            isFind = true;
                            break;
                        }
                    }
                    if (isFind) {
                        break;
                    }
                }
            }
        }
        if (findDeviceItem != null) {
            // Wraps the found device in a one-item list for the player view. The PlayListItem
            // returned by the first setResource is then passed to the second.
            List list = new ArrayList<>();
            list.add(new DeviceIml(findDeviceItem, 1));
            PlayListItem activityItem = getHsMediaPlayerView().setResource(list, 1);
            getHsMediaPlayerView().setResource(activityItem, 1, false);
        }
    }
}
