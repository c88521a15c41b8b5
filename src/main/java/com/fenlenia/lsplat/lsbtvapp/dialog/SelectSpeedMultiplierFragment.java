/*
 * Shows a bottom-anchored dialog listing eight playback rate choices and reports the one the user
 * taps. selectState (0–7) is the single piece of shared state. setRate turns a host rate into a
 * state, changeSelectItem shows the check mark for that state, and selectState2Rate turns the
 * state back into the rate passed to the listener. The old-device mode limits which rows can be
 * tapped, and it can be set before or after the view exists because handleOldDevice runs both from
 * the setter and at the end of onCreateView.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

public class SelectSpeedMultiplierFragment extends BaseDialogFragment {

    /**
     * Receives the chosen rate; filled from the host context in onAttach or from setListener,
     * whichever runs last with a matching object.
     */
    private SelectSpeedMultiplierListener listener;
    /**
     * Clickable rows, one per state index, plus the cancel button; all stay null until
     * onCreateView finds them in the layout.
     */
    private View selectSpeedMultiplierLayout0, selectSpeedMultiplierLayout1, selectSpeedMultiplierLayout2, selectSpeedMultiplierLayout3,
            selectSpeedMultiplierLayout4, selectSpeedMultiplierLayout5, selectSpeedMultiplierLayout6, selectSpeedMultiplierLayout7, selectSpeedMultiplierCancel;
    /**
     * Check-mark images in the same index order as the rows; changeSelectItem makes only the
     * current one visible.
     */
    private ImageView selectSpeedMultiplier0, selectSpeedMultiplier1, selectSpeedMultiplier2, selectSpeedMultiplier3,
            selectSpeedMultiplier4, selectSpeedMultiplier5, selectSpeedMultiplier6, selectSpeedMultiplier7;
    /**
     * Index 0–7 of the highlighted row; setRate and selectState2Rate use the same table, so
     * setRate(8) gives 2 and state 2 gives back 8.
     */
    private int selectState = 0;
    /**
     * When true, handleOldDevice leaves only rows 0 and 4 (rates 1 and 2) enabled.
     */
    private boolean isOldDevice = false;

    /**
     * Safe to call before the view exists: handleOldDevice skips null rows, and onCreateView
     * applies the flag again once the rows are found.
     */
    public void setOldDevice(boolean oldDevice) {
        isOldDevice = oldDevice;
        handleOldDevice();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws when the host does not implement the interface, and the catch keeps any
        // listener already given to setListener; a host that does implement it replaces that
        // earlier listener.
        try {
            listener = (SelectSpeedMultiplierListener) context;
        } catch (Exception ignored) {
        }
    }

    public void setListener(SelectSpeedMultiplierListener listener) {
        this.listener = listener;
    }

    /**
     * Only the eight known rates change the state; any other value leaves the previous selection,
     * for example setRate(3) keeps whatever state was set before. The check mark only moves when
     * changeSelectItem next runs, which onCreateView does, so call this before the view is built
     * or call changeSelectItem afterwards.
     */
    public void setRate(int rate) {
        if (rate == 1) {
            selectState = 0;
        } else if (rate == 16) {
            selectState = 1;
        } else if (rate == 8) {
            selectState = 2;
        } else if (rate == 4) {
            selectState = 3;
        } else if (rate == 2) {
            selectState = 4;
        } else if (rate == 130) {
            selectState = 5;
        } else if (rate == 132) {
            selectState = 6;
        } else if (rate == 136) {
            selectState = 7;
        }
    }

    /**
     * Enables or disables each row together with its first child, so each row view must be a
     * ViewGroup with at least one child or the cast or child access fails.
     */
    private void handleOldDevice() {
        View[] views = {selectSpeedMultiplierLayout0, selectSpeedMultiplierLayout1, selectSpeedMultiplierLayout2, selectSpeedMultiplierLayout3,
                selectSpeedMultiplierLayout4, selectSpeedMultiplierLayout5, selectSpeedMultiplierLayout6, selectSpeedMultiplierLayout7};
        // Old devices keep rows 0 and 4 tappable and grey out the other six; otherwise every row
        // is re-enabled, which undoes an earlier old-device call.
        if (isOldDevice) {
            for (View view : views) {
                // Rows are null until onCreateView has run, so a call from setOldDevice before
                // that does nothing here.
                if (view != null) {
                    if (view == selectSpeedMultiplierLayout0 || view == selectSpeedMultiplierLayout4) {
                        view.setEnabled(true);
                        ((ViewGroup) view).getChildAt(0).setEnabled(true);
                    } else {
                        view.setEnabled(false);
                        ((ViewGroup) view).getChildAt(0).setEnabled(false);
                    }
                }
            }
        } else {
            for (View view : views) {
                if (view != null) {
                    view.setEnabled(true);
                    ((ViewGroup) view).getChildAt(0).setEnabled(true);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflates against the container without attaching, so the dialog machinery adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.dialog_select_speed_multiplier, container, false);

        selectSpeedMultiplierLayout0 = view.findViewById(R.id.select_speed_multiplier_layout_0);
        selectSpeedMultiplierLayout1 = view.findViewById(R.id.select_speed_multiplier_layout_1);
        selectSpeedMultiplierLayout2 = view.findViewById(R.id.select_speed_multiplier_layout_2);
        selectSpeedMultiplierLayout3 = view.findViewById(R.id.select_speed_multiplier_layout_3);
        selectSpeedMultiplierLayout4 = view.findViewById(R.id.select_speed_multiplier_layout_4);
        selectSpeedMultiplierLayout5 = view.findViewById(R.id.select_speed_multiplier_layout_5);
        selectSpeedMultiplierLayout6 = view.findViewById(R.id.select_speed_multiplier_layout_6);
        selectSpeedMultiplierLayout7 = view.findViewById(R.id.select_speed_multiplier_layout_7);

        selectSpeedMultiplier0 = view.findViewById(R.id.select_speed_multiplier_0);
        selectSpeedMultiplier1 = view.findViewById(R.id.select_speed_multiplier_1);
        selectSpeedMultiplier2 = view.findViewById(R.id.select_speed_multiplier_2);
        selectSpeedMultiplier3 = view.findViewById(R.id.select_speed_multiplier_3);
        selectSpeedMultiplier4 = view.findViewById(R.id.select_speed_multiplier_4);
        selectSpeedMultiplier5 = view.findViewById(R.id.select_speed_multiplier_5);
        selectSpeedMultiplier6 = view.findViewById(R.id.select_speed_multiplier_6);
        selectSpeedMultiplier7 = view.findViewById(R.id.select_speed_multiplier_7);

        selectSpeedMultiplierCancel = view.findViewById(R.id.select_speed_multiplier_cancel);

        // Shows the check mark for the state set earlier by setRate, or row 0 by default.
        changeSelectItem();

        // Every row handler follows the same order: store the index, move the check mark, then
        // send the mapped rate. The dialog stays open, so the user can pick again.
        selectSpeedMultiplierLayout0.setOnClickListener(v -> {
            selectState = 0;
            changeSelectItem();
            // No listener means the tap only moves the check mark on screen.
            if (this.listener != null) {
                this.listener.toSelectSpeedMultiplier(selectState2Rate());
            }
        });

        selectSpeedMultiplierLayout1.setOnClickListener(v -> {
            selectState = 1;
            changeSelectItem();
            if (this.listener != null) {
                this.listener.toSelectSpeedMultiplier(selectState2Rate());
            }
        });

        selectSpeedMultiplierLayout2.setOnClickListener(v -> {
            selectState = 2;
            changeSelectItem();
            if (this.listener != null) {
                this.listener.toSelectSpeedMultiplier(selectState2Rate());
            }
        });

        selectSpeedMultiplierLayout3.setOnClickListener(v -> {
            selectState = 3;
            changeSelectItem();
            if (this.listener != null) {
                this.listener.toSelectSpeedMultiplier(selectState2Rate());
            }
        });

        selectSpeedMultiplierLayout4.setOnClickListener(v -> {
            selectState = 4;
            changeSelectItem();
            if (this.listener != null) {
                this.listener.toSelectSpeedMultiplier(selectState2Rate());
            }
        });

        selectSpeedMultiplierLayout5.setOnClickListener(v -> {
            selectState = 5;
            changeSelectItem();
            if (this.listener != null) {
                this.listener.toSelectSpeedMultiplier(selectState2Rate());
            }
        });

        selectSpeedMultiplierLayout6.setOnClickListener(v -> {
            selectState = 6;
            changeSelectItem();
            if (this.listener != null) {
                this.listener.toSelectSpeedMultiplier(selectState2Rate());
            }
        });

        selectSpeedMultiplierLayout7.setOnClickListener(v -> {
            selectState = 7;
            changeSelectItem();
            if (this.listener != null) {
                this.listener.toSelectSpeedMultiplier(selectState2Rate());
            }
        });

        selectSpeedMultiplierCancel.setOnClickListener(v -> dismiss());
        // Runs after the rows are found so a flag set before the view existed now takes effect.
        handleOldDevice();
        return view;
    }

    /**
     * Needs the check-mark views from onCreateView; a state outside 0–7 falls to default and
     * leaves every image as it was.
     */
    public void changeSelectItem() {
        switch (selectState) {
            case 0:
                selectSpeedMultiplier0.setVisibility(View.VISIBLE);
                selectSpeedMultiplier1.setVisibility(View.GONE);
                selectSpeedMultiplier2.setVisibility(View.GONE);
                selectSpeedMultiplier3.setVisibility(View.GONE);
                selectSpeedMultiplier4.setVisibility(View.GONE);
                selectSpeedMultiplier5.setVisibility(View.GONE);
                selectSpeedMultiplier6.setVisibility(View.GONE);
                selectSpeedMultiplier7.setVisibility(View.GONE);
                break;
            case 1:
                selectSpeedMultiplier0.setVisibility(View.GONE);
                selectSpeedMultiplier1.setVisibility(View.VISIBLE);
                selectSpeedMultiplier2.setVisibility(View.GONE);
                selectSpeedMultiplier3.setVisibility(View.GONE);
                selectSpeedMultiplier4.setVisibility(View.GONE);
                selectSpeedMultiplier5.setVisibility(View.GONE);
                selectSpeedMultiplier6.setVisibility(View.GONE);
                selectSpeedMultiplier7.setVisibility(View.GONE);
                break;
            case 2:
                selectSpeedMultiplier0.setVisibility(View.GONE);
                selectSpeedMultiplier1.setVisibility(View.GONE);
                selectSpeedMultiplier2.setVisibility(View.VISIBLE);
                selectSpeedMultiplier3.setVisibility(View.GONE);
                selectSpeedMultiplier4.setVisibility(View.GONE);
                selectSpeedMultiplier5.setVisibility(View.GONE);
                selectSpeedMultiplier6.setVisibility(View.GONE);
                selectSpeedMultiplier7.setVisibility(View.GONE);
                break;
            case 3:
                selectSpeedMultiplier0.setVisibility(View.GONE);
                selectSpeedMultiplier1.setVisibility(View.GONE);
                selectSpeedMultiplier2.setVisibility(View.GONE);
                selectSpeedMultiplier3.setVisibility(View.VISIBLE);
                selectSpeedMultiplier4.setVisibility(View.GONE);
                selectSpeedMultiplier5.setVisibility(View.GONE);
                selectSpeedMultiplier6.setVisibility(View.GONE);
                selectSpeedMultiplier7.setVisibility(View.GONE);
                break;
            case 4:
                selectSpeedMultiplier0.setVisibility(View.GONE);
                selectSpeedMultiplier1.setVisibility(View.GONE);
                selectSpeedMultiplier2.setVisibility(View.GONE);
                selectSpeedMultiplier3.setVisibility(View.GONE);
                selectSpeedMultiplier4.setVisibility(View.VISIBLE);
                selectSpeedMultiplier5.setVisibility(View.GONE);
                selectSpeedMultiplier6.setVisibility(View.GONE);
                selectSpeedMultiplier7.setVisibility(View.GONE);
                break;
            case 5:
                selectSpeedMultiplier0.setVisibility(View.GONE);
                selectSpeedMultiplier1.setVisibility(View.GONE);
                selectSpeedMultiplier2.setVisibility(View.GONE);
                selectSpeedMultiplier3.setVisibility(View.GONE);
                selectSpeedMultiplier4.setVisibility(View.GONE);
                selectSpeedMultiplier5.setVisibility(View.VISIBLE);
                selectSpeedMultiplier6.setVisibility(View.GONE);
                selectSpeedMultiplier7.setVisibility(View.GONE);
                break;
            case 6:
                selectSpeedMultiplier0.setVisibility(View.GONE);
                selectSpeedMultiplier1.setVisibility(View.GONE);
                selectSpeedMultiplier2.setVisibility(View.GONE);
                selectSpeedMultiplier3.setVisibility(View.GONE);
                selectSpeedMultiplier4.setVisibility(View.GONE);
                selectSpeedMultiplier5.setVisibility(View.GONE);
                selectSpeedMultiplier6.setVisibility(View.VISIBLE);
                selectSpeedMultiplier7.setVisibility(View.GONE);
                break;
            case 7:
                selectSpeedMultiplier0.setVisibility(View.GONE);
                selectSpeedMultiplier1.setVisibility(View.GONE);
                selectSpeedMultiplier2.setVisibility(View.GONE);
                selectSpeedMultiplier3.setVisibility(View.GONE);
                selectSpeedMultiplier4.setVisibility(View.GONE);
                selectSpeedMultiplier5.setVisibility(View.GONE);
                selectSpeedMultiplier6.setVisibility(View.GONE);
                selectSpeedMultiplier7.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Inverse of setRate's table; a state outside 0–7 keeps the starting value, so the listener
     * gets 1.
     */
    private int selectState2Rate() {
        int rate = 1;
        switch (selectState) {
            case 0:
                rate = 1;
                break;
            case 1:
                rate = 16;
                break;
            case 2:
                rate = 8;
                break;
            case 3:
                rate = 4;
                break;
            case 4:
                rate = 2;
                break;
            case 5:
                rate = 130;
                break;
            case 6:
                rate = 132;
                break;
            case 7:
                rate = 136;
                break;
            default:
                break;
        }
        return rate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs the dialog to exist, which holds by onStart; widens the window to the full width,
        // sizes it to its content and pins it to the bottom of the screen.
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    /**
     * Implemented by the host activity or given through setListener; called on every row tap with
     * one of the eight table rates.
     */
    public interface SelectSpeedMultiplierListener {
        void toSelectSpeedMultiplier(int rate);
    }
}
