/*
 * Dialog listing four warning areas in a RecyclerView, highlighting the entry at currentPosition
 * in red with a visible selection mark. Tapping an entry reports its zero-based index to an
 * OnChooseListener and dismisses the dialog. Gravity, margins and x/y offsets set before show are
 * applied to the window in onStart; negative values, the defaults, leave the window's own value
 * untouched.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;

public class ChooseAreaDialogFragment extends BaseDialogFragment {
    /**
     * Zero by default, so the first area is highlighted unless set; a value outside 0 to 3
     * highlights nothing.
     */
    private int currentPosition;

    private OnChooseListener listener;

    private int gravity = Gravity.START | Gravity.TOP;

    /**
     * -1 means not set; values are fractions of the container size as WindowManager.LayoutParams
     * defines them, so 0 is a valid explicit margin.
     */
    private float horizontalMargin = -1;
    private float verticalMargin = -1;

    /**
     * Pixel offsets applied relative to gravity; -1 keeps the window's default position.
     */
    private int windowLocationX = -1;
    private int windowLocationY = -1;

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setHorizontalMargin(float horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    public void setVerticalMargin(float verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    public void setWindowLocationX(int windowLocationX) {
        this.windowLocationX = windowLocationX;
    }

    public void setWindowLocationY(int windowLocationY) {
        this.windowLocationY = windowLocationY;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setListener(OnChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the host context implements the interface, this replaces a listener given through
            // setListener before attach; otherwise the failed cast is ignored.
            listener = (OnChooseListener) context;
        } catch (Exception ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.area_choose_dialog_layout, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new Adapter());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        // Each attribute is copied only when it was set to a non-negative value.
        if (horizontalMargin >= 0) {
            lp.horizontalMargin = horizontalMargin;
        }
        if (verticalMargin >= 0) {
            lp.verticalMargin = verticalMargin;
        }
        if (windowLocationX >= 0) {
            lp.x = windowLocationX;
        }
        if (windowLocationY >= 0) {
            lp.y = windowLocationY;
        }
        getDialog().getWindow().setAttributes(lp);
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.area_choose_alarm_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position is stored on the item view so the click handler created with the holder
            // reads the currently bound position, not the one at creation.
            holder.itemView.setTag(position);
            // Labels are one-based, e.g. position 0 shows the warning-area text followed by 1.
            holder.name.setText(getString(R.string.warning_area) + (position+1));
            if (currentPosition == position) {
                holder.name.setTextColor(ContextCompat.getColor(requireContext(),R.color.red));
            } else {
                holder.name.setTextColor(ContextCompat.getColor(requireContext(),R.color.textBlack));
            }
            holder.selectView.setVisibility(currentPosition == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // The list always has exactly four areas.
            return 4;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private View selectView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            selectView = itemView.findViewById(R.id.select_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is only an Integer once onBindViewHolder has run, so a click on an
                    // unbound view does nothing.
                    Object object = v.getTag();
                    if (object instanceof Integer) {
                        // This local only carries the tapped index to the listener; the
                        // highlighted field is not updated because the dialog closes right after.
                        int currentPosition = (int) object;
                        if (listener != null) {
                            listener.onChoose(currentPosition);
                        }
                        dismiss();
                    }
                }
            });
        }
    }

    public interface OnChooseListener {
        void onChoose(int position);
    }
}
