package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.PtzCruise;
import com.fenlenia.lsplat.work.data.model.PtzPreset;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the presets of one cruise and lets the user pick a new set. In view mode the list holds
 * the cruise's presets; edit asks the listener for the full preset list (switchEditStatus(true)),
 * where taps pick presets in order, up to the cruise's maximum. Save hands the picks to the
 * listener and goes back to view mode; cancel leaves edit mode, or closes the dialog in view mode.
 * The dialog is reused for every cruise row, so the host sets the row, cruise and lists before
 * each show.
 */
public class CruiseManagerDialogFragment extends BaseDialogFragment {

    private CruiseManagerListener listener;
    private boolean isEditMode = false;
    private boolean isNvr = false;
    /**
     * 0 or less means no limit.
     */
    private int maxChoosePresetSize = 0;
    private int currentPosition = 0;
    private PtzCruise currentPtzCruise;
    private final List<PtzPreset.PresetItem> ptzPresetList = new ArrayList<>();
    /**
     * The picks in the order they were made, which is the order of the cruise.
     */
    private final List<PtzPreset.PresetItem> choosePresetList = new ArrayList<>();
    /**
     * List size when more presets were last asked for, so one position asks only once until the
     * list grows.
     */
    private int lastLoadMoreSize = -1;

    private TextView titleTextView;
    private TextView editTextView;
    private TextView cancelTextView;
    private TextView saveTextView;
    private RecyclerView presetRecyclerView;

    public interface CruiseManagerListener {
        void getMorePresetList();

        void savePresetList(PtzCruise ptzCruise, List<PtzPreset.PresetItem> selectPresetList);

        void switchEditStatus(boolean isChoosePreset);
    }

    public void setListener(CruiseManagerListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        showMode();
    }

    public void setNvr(boolean nvr) {
        isNvr = nvr;
    }

    public void setMaxChoosePresetSize(int maxChoosePresetSize) {
        this.maxChoosePresetSize = maxChoosePresetSize;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        if (titleTextView != null) {
            titleTextView.setText(getString(R.string.ptz_cruise_id) + " " + (currentPosition + 1));
        }
    }

    public PtzCruise getCurrentPtzCruise() {
        return currentPtzCruise;
    }

    public void setCurrentPtzCruise(PtzCruise currentPtzCruise) {
        this.currentPtzCruise = currentPtzCruise;
    }

    /**
     * The list is copied. Call notifyDataChangedForPreset to redraw.
     */
    public void setPtzPresetList(List<PtzPreset.PresetItem> list) {
        ptzPresetList.clear();
        if (list != null) {
            ptzPresetList.addAll(list);
        }
    }

    /**
     * Replaces the picks, e.g. with the cruise's current presets when edit mode starts.
     */
    public void setChoosePresetList(List<PtzPreset.PresetItem> list) {
        choosePresetList.clear();
        if (list != null) {
            for (PtzPreset.PresetItem item : list) {
                if (item != null && !choosePresetList.contains(item)) {
                    choosePresetList.add(item);
                }
            }
        }
    }

    public void notifyDataChangedForPreset() {
        if (ptzPresetList.size() != lastLoadMoreSize) {
            lastLoadMoreSize = -1;
        }
        if (presetRecyclerView != null && presetRecyclerView.getAdapter() != null) {
            presetRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cruise_manager_dialog_layout, null);
        titleTextView = view.findViewById(R.id.cruise_title);
        editTextView = view.findViewById(R.id.edit);
        cancelTextView = view.findViewById(R.id.cancel);
        saveTextView = view.findViewById(R.id.save);
        presetRecyclerView = view.findViewById(R.id.preset_list);
        titleTextView.setText(getString(R.string.ptz_cruise_id) + " " + (currentPosition + 1));
        presetRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        presetRecyclerView.setAdapter(new CruisePresetAdapter());
        presetRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only edit mode lists all presets page by page. Reaching the last row while
                // scrolling down asks for the next page.
                if (!isEditMode || dy <= 0 || listener == null) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null
                        && layoutManager.findLastVisibleItemPosition() >= ptzPresetList.size() - 1
                        && lastLoadMoreSize != ptzPresetList.size()) {
                    lastLoadMoreSize = ptzPresetList.size();
                    listener.getMorePresetList();
                }
            }
        });
        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchEditMode(true);
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    switchEditMode(false);
                } else {
                    dismiss();
                }
            }
        });
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.savePresetList(currentPtzCruise, new ArrayList<>(choosePresetList));
                }
                switchEditMode(false);
            }
        });
        showMode();
        return view;
    }

    private void switchEditMode(boolean editMode) {
        isEditMode = editMode;
        lastLoadMoreSize = -1;
        showMode();
        // The host answers with setPtzPresetList (and setChoosePresetList when editing) and
        // notifyDataChangedForPreset.
        if (listener != null) {
            listener.switchEditStatus(editMode);
        }
    }

    private void showMode() {
        if (editTextView == null) {
            return;
        }
        editTextView.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        saveTextView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        if (presetRecyclerView.getAdapter() != null) {
            presetRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Unnamed presets show their index, one higher on an NVR, as in the preset list of the live
     * page.
     */
    private String presetName(PtzPreset.PresetItem item) {
        if (!TextUtils.isEmpty(item.getPresetName())) {
            return item.getPresetName();
        }
        return getString(R.string.ptz_Preset_id) + " " + (isNvr ? item.getPresetIdx() + 1 : item.getPresetIdx());
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleTextView = null;
        editTextView = null;
        cancelTextView = null;
        saveTextView = null;
        presetRecyclerView = null;
    }

    private class CruisePresetAdapter extends RecyclerView.Adapter<CruisePresetViewHolder> {

        @NonNull
        @Override
        public CruisePresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cruise_preset_item_layout, parent, false);
            return new CruisePresetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CruisePresetViewHolder holder, int position) {
            PtzPreset.PresetItem item = ptzPresetList.get(position);
            holder.itemView.setTag(position);
            holder.presetNameTextView.setText(presetName(item));
            // The check mark is shown only while picking. A preset the device reports as not set
            // cannot be picked.
            holder.chooseImageView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            holder.chooseImageView.setImageResource(choosePresetList.contains(item)
                    ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
            holder.itemView.setEnabled(!isEditMode || item.getEnablePreset() != 0);
        }

        @Override
        public int getItemCount() {
            return ptzPresetList.size();
        }
    }

    private class CruisePresetViewHolder extends RecyclerView.ViewHolder {
        private final TextView presetNameTextView;
        private final ImageView chooseImageView;

        CruisePresetViewHolder(View view) {
            super(view);
            presetNameTextView = view.findViewById(R.id.preset_name);
            chooseImageView = view.findViewById(R.id.preset_choose);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEditMode || !(v.getTag() instanceof Integer)) {
                        return;
                    }
                    int pos = (int) v.getTag();
                    if (pos < 0 || pos >= ptzPresetList.size()) {
                        return;
                    }
                    PtzPreset.PresetItem item = ptzPresetList.get(pos);
                    if (item.getEnablePreset() == 0) {
                        return;
                    }
                    // A second tap removes the pick. A new pick beyond the maximum is ignored.
                    if (choosePresetList.contains(item)) {
                        choosePresetList.remove(item);
                    } else if (maxChoosePresetSize <= 0 || choosePresetList.size() < maxChoosePresetSize) {
                        choosePresetList.add(item);
                    } else {
                        return;
                    }
                    notifyDataChangedForPreset();
                }
            });
        }
    }
}
