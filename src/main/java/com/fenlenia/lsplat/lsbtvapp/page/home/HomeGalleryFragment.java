/*
 * Hosts a two-tab media gallery that keeps its edit state in the activity-scoped
 * HomeActionViewModel. One tab shows ImageFragment and the other VideoFragment, and both use the
 * same container. onCreateView registers both child fragments, picks the first tab from the
 * arguments and wires the clicks. onViewCreated then gets the view model, observes the edit status
 * to swap the edit and finish buttons, and resets that status to false. The click handlers only
 * reach the view model when tapped, which is after onViewCreated has assigned it.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ImageFragment;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.VideoFragment;

public class HomeGalleryFragment extends HsBaseFragment {
    /**
     * Tags for the two child fragments; VIDEO_FG is also the argument value under
     * FIRST_SHOW_TYPE_KEY that opens the video tab first.
     */
    public static final String VIDEO_FG = "video_ga";
    public static final String IMAGE_FG = "image_ga";
    public static final String FIRST_SHOW_TYPE_KEY = "show_k";

    private HomeActionViewModel homeActionViewModel;

    private View editFinishView;
    private View editView;

    private AppCompatTextView leftMenuAppCompatTextView;
    private AppCompatTextView rightMenuAppCompatTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_gallery, null);
        ((HsBaseActivity) requireActivity()).getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        editFinishView = root.findViewById(R.id.edit_text);
        editView = root.findViewById(R.id.edit);

        // The back arrow posts action 0 to the shared view model, and whoever observes actions
        // decides what follows.
        root.findViewById(R.id.left_back_gallery).setOnClickListener(v -> homeActionViewModel.action(0));
        editView.setOnClickListener(v -> homeActionViewModel.changeMediaEditStatus(true));
        editFinishView.setOnClickListener(v -> homeActionViewModel.changeMediaEditStatus(false));

        leftMenuAppCompatTextView = root.findViewById(R.id.left_title_content);
        rightMenuAppCompatTextView = root.findViewById(R.id.right_title_content);

        // Both tags must be defined before leftMenu or rightMenu below calls showFragment with
        // them.
        getFragmentLayout().defineFragment(IMAGE_FG, ImageFragment.class);
        getFragmentLayout().defineFragment(VIDEO_FG, VideoFragment.class);

        Bundle bundle = getArguments();
        // Only an exact VIDEO_FG string selects the video tab; a missing bundle, a missing key or
        // any other value falls back to the image tab.
        if (null != bundle && bundle.containsKey(FIRST_SHOW_TYPE_KEY)) {
            if (TextUtils.equals(bundle.getString(FIRST_SHOW_TYPE_KEY), VIDEO_FG)) {
                rightMenu();
            } else {
                leftMenu();
            }

        } else {
            leftMenu();
        }

        // Switching tabs first turns edit mode off, so changing tab always leaves edit mode.
        leftMenuAppCompatTextView.setOnClickListener(v -> {
            homeActionViewModel.changeMediaEditStatus(false);
            leftMenu();
        });
        rightMenuAppCompatTextView.setOnClickListener(v -> {
            homeActionViewModel.changeMediaEditStatus(false);
            rightMenu();
        });
        return root;
    }

    /**
     * Selects the image tab: its title gets level 2 and red text, the video title gets level 1 and
     * the normal menu colour, then the image fragment is shown.
     */
    private void leftMenu() {

        setImageLevel(leftMenuAppCompatTextView, 2, 3);
        setImageLevel(rightMenuAppCompatTextView, 1, 3);

        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.play_menu_text_color));

        getFragmentLayout().showFragment(IMAGE_FG);
    }

    /**
     * Mirror of leftMenu for the video tab.
     */
    private void rightMenu() {

        setImageLevel(leftMenuAppCompatTextView, 1, 3);
        setImageLevel(rightMenuAppCompatTextView, 2, 3);

        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.play_menu_text_color));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));

        getFragmentLayout().showFragment(VIDEO_FG);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so this is the instance every other caller using the same
        // activity also gets; the null check keeps it when the view is recreated.
        if (null == homeActionViewModel) {
            homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        }
        // The owner is this fragment's view, so this observer is removed when the view is
        // destroyed.
        homeActionViewModel.getMediaEditStatusLiveData().observe(getViewLifecycleOwner(), aBoolean -> {
            // true means editing, so the edit button hides and the finish button shows; false does
            // the reverse.
            editView.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
            editFinishView.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
        });
        // Reset after the observer is attached, so each new view starts out of edit mode with the
        // edit button visible.
        homeActionViewModel.changeMediaEditStatus(false);
    }

    @Override
    public int defineFragmentLayoutID(String index) {
        // Every tag maps to gallery_frame, so both tabs share one container.
        return R.id.gallery_frame;
    }
}
