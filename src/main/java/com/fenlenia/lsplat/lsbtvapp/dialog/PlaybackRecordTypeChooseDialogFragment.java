/*
 * Shows a bottom-anchored list of nine record event types; each row has a name, an icon and a mark
 * shown on the chosen row. Tapping a row moves the mark, refreshes the old and new rows, and
 * passes the row's string resource id, not its index, to ChooseTypeListener without dismissing.
 * The chosen position is kept in currentChoosePosition, which the click handler, the binder and
 * setCurrentChoosePosition all share. It defaults to 0, the first row.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;

public class PlaybackRecordTypeChooseDialogFragment extends BaseDialogFragment {

    /**
     * String resource ids in display order. These same ids are what the listener receives.
     */
    private int[] dataResource;
    private ChooseTypeListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ChooseTypeListener makes the cast throw, and the
            // exception is ignored. setListener must then supply the callback.
            listener = (ChooseTypeListener) context;
        } catch (Exception e) {
        }
    }

    public void setListener(ChooseTypeListener listener) {
        this.listener = listener;
    }

    public interface ChooseTypeListener {
        void onChooseType(int type);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_record_type_layout, null);
        view.findViewById(R.id.cancel).setOnClickListener(v -> PlaybackRecordTypeChooseDialogFragment.this.dismiss());
        dataResource = getData();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Rows are inflated without a parent and so carry no layout params. This override gives
        // each row full width and a wrapped height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return lp;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    private MyAdapter adapter;
    private int currentChoosePosition = 0;

    /**
     * Before the view exists, only the field is stored, to be used at the first bind. Afterwards
     * both the old and the new row are refreshed so the mark moves; for example, going from 0 to 3
     * rebinds rows 0 and 3.
     */
    public void setCurrentChoosePosition(int position) {
        if (adapter != null) {
            int previous = this.currentChoosePosition;
            this.currentChoosePosition = position;
            adapter.notifyItemChanged(previous);
            adapter.notifyItemChanged(position);
        } else {
            this.currentChoosePosition = position;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private View chooseView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.type_name);
            chooseView = itemView.findViewById(R.id.type_choose);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the row index written in onBindViewHolder. A tag that is not an
                    // Integer is ignored.
                    Object positionObj = view.getTag();
                    if (positionObj instanceof Integer) {
                        int current = (int) positionObj;
                        int previous = currentChoosePosition;
                        currentChoosePosition = current;
                        // Tapping the row that is already chosen refreshes it twice and fires the
                        // listener again with the same id.
                        adapter.notifyItemChanged(previous);
                        adapter.notifyItemChanged(current);
                        if (listener != null) {
                            listener.onChooseType(dataResource[currentChoosePosition]);
                        }
                    }
                }
            });
        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        /**
         * Icons run parallel to getData's entries, so index i pairs icon i with name i.
         */
        private int[] icons = new int[]{R.mipmap.record_replay_all, R.mipmap.replay_move_record, R.mipmap.record_replay_time,
                R.mipmap.record_replay_quyuruqing, R.mipmap.record_replay_yuejiezhence, R.mipmap.record_replay_paihuai,
                R.mipmap.replay_juji_record, R.mipmap.replay_car_record, R.mipmap.replay_alarm_record};
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = View.inflate(getContext(), R.layout.choose_record_type_item, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            myViewHolder.nameTextView.setText(dataResource[i]);
            // Guards against the data having more entries than icons; such rows show no icon.
            if (i < icons.length) {
                myViewHolder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
            }
            myViewHolder.chooseView.setVisibility(PlaybackRecordTypeChooseDialogFragment.this.currentChoosePosition == i ? View.VISIBLE : View.GONE);
            // Stores the position for the click handler, which reads it back from the tag.
            myViewHolder.itemView.setTag(i);
        }

        @Override
        public int getItemCount() {
            return dataResource.length;
        }
    }

    private int[] getData() {
        // This order sets both the row positions and their icon pairing; reordering here means
        // reordering icons to match.
        int[] data = new int[]{
                R.string.all_type_event,
                R.string.alert_push,
                R.string.timing_type_event,
                R.string.area_type_event,
                R.string.outofbounds_type_event,
                R.string.wandering_type_event,
                R.string.people_gather_type_event,
                R.string.car_shape_type_event,
                R.string.external_alarm_type_event};
        return data;
    }
}
