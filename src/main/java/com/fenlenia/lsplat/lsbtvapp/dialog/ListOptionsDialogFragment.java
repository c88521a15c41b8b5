/*
 * Bottom dialog that picks one item from a list by scrolling it under a fixed highlight band, like
 * a wheel. The options are padded with two empty strings at each end so the first and last real
 * items can reach the band. A PagerSnapHelper snaps the scroll, and the scroll listener stores as
 * choosePosition the padded position whose text overlaps the band. Confirm reports choosePosition
 * - 2, the index into the caller's list, together with requestCode. setOptionsList must be called
 * before the dialog is shown, because onResume scrolls to the row whose text equals the
 * preselected item.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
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
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择弹窗
 */
public class ListOptionsDialogFragment extends BaseDialogFragment {
    //首个item的位置
    private static final int FIRST_POSITION = 2;

    /**
     * optionsList is the padded list shown by the adapter; optionsListBackup keeps the caller's
     * unpadded items and is what getOptionsList returns.
     */
    private final List optionsList = new ArrayList();
    private final List optionsListBackup = new ArrayList();
    private RecyclerView recyclerView;
    private OptionsListener listener;

    /**
     * Returned unchanged with every result so a host can tell apart several pickers sharing one
     * listener.
     */
    private int requestCode = 200;
    /**
     * Position in the padded list; FIRST_POSITION (2) is the first real option.
     */
    private int choosePosition = FIRST_POSITION;

    private Object currentContent = null;

    private View chooseViewBackgroundView;

    public interface OptionsListener{
        void onOption(int position,int requestCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            listener = (OptionsListener) context;
        }catch (Exception e){
            //context does not implement the listener
        }
    }

    public void setRequestCode(int requestCode){
        this.requestCode = requestCode;
    }

    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }

    /**
     * An out-of-range defIndex falls back to the first item. Example: with 3 options and defIndex
     * 5, item 0 is preselected.
     */
    public void setOptionsList(List optionsList, int defIndex){
        if(optionsList != null){
            if(defIndex >= 0 && defIndex < optionsList.size()){
                this.setOptionsList(optionsList,optionsList.get(defIndex));
            }else{
                this.setOptionsList(optionsList,optionsList.get(0));
            }
        }
    }

    public <T> void setOptionsList(List<T> optionsList, T potion) {
        if(optionsList == null){
            return;
        }
        // Preselection is later matched by toString text, so among items with equal text the first
        // one wins.
        currentContent = potion;

        optionsListBackup.clear();
        optionsListBackup.addAll(optionsList);

        this.optionsList.clear();
        // Two blanks on each side put the first real item at position 2 and the last at size + 1.
        this.optionsList.add("");
        this.optionsList.add("");
        this.optionsList.addAll(optionsList);
        this.optionsList.add("");
        this.optionsList.add("");
        // Refreshes the list only when the dialog is already showing; otherwise the adapter reads
        // the new list when it is attached.
        if(recyclerView != null && recyclerView.getAdapter() != null){
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public List getOptionsList(){
        return optionsListBackup;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.list_options_layout,null);

        chooseViewBackgroundView = view.findViewById(R.id.choose_position_bg);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracting the two leading blanks turns the padded position into the caller's
                // index. Example: choosePosition 4 reports option 2.
                dismiss();
                if(listener != null){
                    listener.onOption(choosePosition - 2,requestCode);
                }
            }
        });

        recyclerView = view.findViewById(R.id.options_list);
        // Item views are inflated with no parent, so these default params give them the full width
        // of the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        // PagerSnapHelper stops each scroll with one item centered in the RecyclerView.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastChoose = choosePosition;
                // Both rectangles are in screen coordinates, so the band and a row's text can be
                // compared directly; a row matches if either rectangle contains the other.
                Rect chosenRect = new Rect();
                chooseViewBackgroundView.getGlobalVisibleRect(chosenRect);
                Rect testRect = new Rect();
                // The first matching visible row wins and ends the search.
                for(int i = lm.findFirstVisibleItemPosition();i < lm.findLastVisibleItemPosition();i++){
                    View view = lm.findViewByPosition(i);
                    if(view == null){
                        continue;
                    }
                    View optionsText = view.findViewById(R.id.options_text);
                    if(optionsText == null){
                        continue;
                    }
                    optionsText.getGlobalVisibleRect(testRect);
                    if(chosenRect.contains(testRect) || testRect.contains(chosenRect)){
                        choosePosition = i;
                        break;
                    }
                }
                // Only the old and the new chosen rows are rebound to swap their colors. Posting
                // the notify moves it out of the scroll callback, where RecyclerView may refuse
                // adapter updates.
                if(lastChoose != choosePosition){
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                recyclerView.getAdapter().notifyItemChanged(lastChoose);
                                recyclerView.getAdapter().notifyItemChanged(choosePosition);
                            }catch (Exception ignore){}
                        }
                    },10);
                }
            }
        });

        recyclerView.setAdapter(new OptionsAdapter());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(recyclerView != null){
            // Finds the row whose text equals currentContent's and scrolls so that row i - 2 is at
            // the top. Example: the third option sits at i = 4, so the list scrolls to position 2.
            for(int i = 0 ;i < optionsList.size();i++){
                if(TextUtils.equals(currentContent.toString(),optionsList.get(i).toString())){
                    choosePosition = i;
                    recyclerView.scrollToPosition(i - 2);
                    break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is the larger of 37.5% of the screen height and 258dp. Example: 1080 px tall at
        // density 1.5 gives 405 px against 387 px, so 405 is used.
        params.height = Math.max((int)(getResources().getDisplayMetrics().heightPixels * 0.375),SizeUtil.dp2px(258,requireContext()));
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    class OptionsAdapter extends RecyclerView.Adapter<OptionsViewHolder>{
        @NonNull
        @Override
        public OptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.options_item_layout,null);
            return new OptionsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionsViewHolder holder, int position) {
            // Blank padding rows keep the layout's text size and only real items get 18sp; the
            // chosen row is drawn in textBlack and every other row in hintText.
            final String item = optionsList.get(position).toString();
            holder.optionsTextView.setText(item);
            final boolean chose = position == choosePosition;
            if(!TextUtils.isEmpty(item)){
                holder.optionsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            }
            if(chose){
                holder.optionsTextView.setTextColor(ContextCompat.getColor(requireContext(),R.color.textBlack));
            }else{
                holder.optionsTextView.setTextColor(ContextCompat.getColor(requireContext(),R.color.hintText));
            }
        }

        @Override
        public int getItemCount() {
            return optionsList.size();
        }
    }

    class OptionsViewHolder extends RecyclerView.ViewHolder{
        private TextView optionsTextView;

        public OptionsViewHolder(@NonNull View itemView) {
            super(itemView);
            optionsTextView = itemView.findViewById(R.id.options_text);
        }
    }
}
