/*
 * Bottom dialog for four image settings, namely brightness, contrast, saturation and sharpness,
 * edited one at a time through menu entries and a single SeekBar. valueArray holds min, max and
 * current for each type and is filled through setCurrentValue, before or after the view exists.
 * showValue pushes the selected type's row into the name label, the value label and the SeekBar.
 * SeekBar changes go to the listener as onValue(type, progress) but are not written back into
 * valueArray, so the stored current value changes only through setCurrentValue. The reset button
 * only calls listener.resetToDefault().
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * 图像配置弹窗
 */
public class ImageConfigDialogFragment extends BaseDialogFragment {

    /**
     * These values index the rows of valueArray and menuViews, in the same order as menuViewIds
     * and nameArray.
     */
    public static final int BRIGHTNESS_TYPE = 0;
    public static final int CONTRAST_TYPE = 1;
    public static final int SATURATION_TYPE = 2;
    public static final int SHARPNESS_TYPE = 3;

    //[n][0] -> min [n][1] -> max [n][2] -> current
    private final int[][] valueArray = new int[4][3];

    /**
     * Starts at 0, the brightness entry.
     */
    private int currentType = 0;

    private ImageConfigListener listener;

    private View[] menuViews = new View[4];

    private TextView currentTypeNameTextView;
    private TextView currentValueTextView;
    private SeekBar seekBar;

    /**
     * Arguments arrive as current, min, max but are stored as [min, max, current]; a type outside
     * 0 to 3 is ignored. showValue redraws whichever type is selected, not necessarily this one.
     */
    public void setCurrentValue(int type,int current,int min,int max){
        if(type >= 0 && type < 4){
            valueArray[type][0] = min;
            valueArray[type][1] = max;
            valueArray[type][2] = current;
            showValue();
        }
    }

    /**
     * result must use the [min, max, current] layout; the array reference itself is stored in the
     * row.
     */
    public void setCurrentValue(int type,int[] result){
        if(type >= 0 && type < 4){
            valueArray[type] = result;
            showValue();
        }
    }

    public void setListener(ImageConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            listener = (ImageConfigListener) context;
        }catch (Exception e){
            //context does not implement the listener
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_config_dialog_layout,container,false);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.resetToDefault();
                }
            }
        });

        int[] menuViewIds = {
                R.id.brightness,
                R.id.contrast,
                R.id.saturation,
                R.id.sharpness
        };

        // Each handler scans all menu entries to find the clicked one, activates it, deactivates
        // the rest and then redraws that type's values.
        for(int i = 0 ;i < menuViews.length;i++){
            menuViews[i] = view.findViewById(menuViewIds[i]);
            menuViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < menuViews.length; i++) {
                        if (menuViews[i] == v){
                            currentType = i;
                            menuViews[i].setActivated(true);
                        }else{
                            menuViews[i].setActivated(false);
                        }
                    }
                    showValue();
                }
            });
        }

        currentTypeNameTextView = view.findViewById(R.id.name);
        currentValueTextView = view.findViewById(R.id.value);

        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True between the start and the end of a touch drag, so per-step reports are
            // suppressed while dragging.
            private boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes update the label here, because showValue sets the label itself for
                // programmatic progress.
                if (fromUser) {
                    currentValueTextView.setText(String.valueOf(progress));
                    if (!tracking && listener != null) {
                        listener.onValue(currentType, progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            // A drag is reported once, when the touch ends; key steps are reported as they happen.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if(listener != null){
                    listener.onValue(currentType,seekBar.getProgress());
                }
            }
        });

        // Runs after the views exist, so values passed to setCurrentValue before creation are
        // displayed now.
        showValue();
        return view;
    }

    private void showValue(){
        int[] nameArray = new int[]{
                R.string.brightness,
                R.string.contrast,
                R.string.saturation,
                R.string.sharpness
        };

        try{
            // The null checks cover setCurrentValue calls made before onCreateView has found the
            // views.
            if(currentTypeNameTextView != null){
                currentTypeNameTextView.setText(nameArray[currentType]);
            }
            if(currentValueTextView != null){
                currentValueTextView.setText(String.valueOf(valueArray[currentType][2]));
            }
            if(seekBar != null){
                // setMin exists only from API 26; on older versions the SeekBar minimum stays 0.
                // Example: a row of min -50, max 50, current 10 gives a -50 to 50 range on API
                // 26+, but 0 to 50 below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    seekBar.setMin(valueArray[currentType][0]);
                }
                // Range is set before progress so the new value is not clamped against the
                // previous type's range.
                seekBar.setMax(valueArray[currentType][1]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    seekBar.setProgress(valueArray[currentType][2],true);
                }else{
                    seekBar.setProgress(valueArray[currentType][2]);
                }
            }
            // Before onCreateView this menu entry is still null, and the empty catch absorbs the
            // resulting exception.
            menuViews[currentType].setActivated(true);
        }catch (Exception e){
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Full-width, content-height window pinned to the bottom of the screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    public interface ImageConfigListener{
        void onValue(int type,int value);

        void resetToDefault();
    }
}
