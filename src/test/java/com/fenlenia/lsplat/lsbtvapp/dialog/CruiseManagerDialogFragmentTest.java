/*
 * Drives the cruise dialog through one edit cycle. The listener stands in for the live page:
 * switchEditStatus swaps the shown list between all presets and the cruise's own, and
 * savePresetList records what is handed over. Edit mode is entered with the edit button and left
 * with save, and the dialog calls the listener at both points.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.PtzCruise;
import com.fenlenia.lsplat.work.data.model.PtzPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CruiseManagerDialogFragmentTest {

    /**
     * Builds a preset named "P" plus its index; enable 0 marks a preset that is not set on the
     * device.
     */
    private static PtzPreset.PresetItem preset(int idx, int enable) {
        PtzPreset.PresetItem item = new PtzPreset.PresetItem();
        item.setPresetIdx(idx);
        item.setPresetName("P" + idx);
        item.setEnablePreset(enable);
        return item;
    }

    @Test
    public void editPicksSetPresetsInTapOrderUpToTheMaximumAndSaveHandsThemOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<PtzPreset.PresetItem> all = Arrays.asList(preset(1, 1), preset(2, 1), preset(3, 1), preset(4, 1), preset(5, 0));
        final List<PtzPreset.PresetItem> inCruise = Arrays.asList(all.get(0));
        final CruiseManagerDialogFragment dialog = new CruiseManagerDialogFragment();
        final List<PtzPreset.PresetItem> saved = new ArrayList<>();
        final PtzCruise[] savedCruise = new PtzCruise[1];
        PtzCruise cruise = new PtzCruise();
        // Answers as the live page does: the full list with the cruise's presets picked when
        // editing, the cruise's presets otherwise.
        dialog.setListener(new CruiseManagerDialogFragment.CruiseManagerListener() {
            @Override
            public void getMorePresetList() {
            }

            @Override
            public void savePresetList(PtzCruise ptzCruise, List<PtzPreset.PresetItem> selectPresetList) {
                savedCruise[0] = ptzCruise;
                saved.addAll(selectPresetList);
            }

            @Override
            public void switchEditStatus(boolean isChoosePreset) {
                dialog.setPtzPresetList(isChoosePreset ? all : inCruise);
                if (isChoosePreset) {
                    dialog.setChoosePresetList(inCruise);
                }
                dialog.notifyDataChangedForPreset();
            }
        });
        // Position 1 shows as "Cruise 2", so the title counts from 1.
        dialog.setCurrentPosition(1);
        dialog.setCurrentPtzCruise(cruise);
        dialog.setPtzPresetList(inCruise);
        // At most three presets may be picked; a fourth tap while full is ignored.
        dialog.setMaxChoosePresetSize(3);
        dialog.show(activity.getSupportFragmentManager(), "cruise_dia");
        ShadowLooper.idleMainLooper();
        assertEquals("Cruise 2", ((TextView) dialog.getView().findViewById(R.id.cruise_title)).getText().toString());

        dialog.getView().findViewById(R.id.edit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isEditMode());
        RecyclerView list = dialog.getView().findViewById(R.id.preset_list);
        // Entering edit mode made the listener supply all five presets.
        assertEquals(5, list.getAdapter().getItemCount());
        // Picked: 1 (from the cruise), then 4 and 2; 3 is over the maximum of 3 and is ignored;
        // 1 is tapped off, which makes room for 3; 5 is not set on the device.
        for (int pos : new int[]{3, 1, 2, 0, 4, 2}) {
            // Laying the list out before each tap keeps a view holder bound at every position
            // after the previous click rebinds rows.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            // Trace: start [1]; +4 and +2 make [1,4,2]; 3 is refused because the list is full; 1
            // off leaves [4,2]; 5 is ignored; then 3 gives [4,2,3].
            list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        }
        // Saving hands over the picks and leaves edit mode, so the listener switches back to the
        // one-preset cruise list.
        dialog.getView().findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();

        assertSame(cruise, savedCruise[0]);
        assertEquals(Arrays.asList(all.get(3), all.get(1), all.get(2)), saved);
        assertFalse(dialog.isEditMode());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
