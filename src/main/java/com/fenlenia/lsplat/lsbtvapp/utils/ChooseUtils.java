/*
 * Tracks a set of selected list positions and tells an optional listener, after each change,
 * whether all maxLength positions are selected. action toggles one position; toChooseAll and
 * clearChoose change the selection in bulk.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中的工具
 */
public class ChooseUtils {
    private final List<Integer> choosePosition = new ArrayList<>();

    private ChooseChangedListener listener;

    /**
     * Item count; toChooseAll selects 0 through maxLength - 1, and isAllChoose compares the
     * selection size against it.
     */
    private int maxLength = 0;

    public void setListener(ChooseChangedListener listener) {
        this.listener = listener;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isChoose(int position){
        return choosePosition.contains(position);
    }

    public void action(int position){
        if(isChoose(position)){
            remove(position);
            return;
        }
        add(position);
    }

    public void add(int position){
        if(!choosePosition.contains(position)){
            choosePosition.add(position);
            if(listener != null){
                listener.onChooseChanged();
                listener.onAllChoose(isAllChoose());
            }
        }
    }

    public void remove(int position){
        // Boxing with Integer.valueOf makes this remove by value, where remove(int) would remove
        // by index. The listener is notified even when the position was not selected.
        choosePosition.remove(Integer.valueOf(position));
        if(listener != null){
            listener.onChooseChanged();
            listener.onAllChoose(isAllChoose());
        }
    }


    /**
     * Returns the live list, so a caller's edits change the selection without notifying the
     * listener.
     */
    public List<Integer> getChoosePosition() {
        return choosePosition;
    }

    public boolean isAllChoose(){
        int size = choosePosition.size();
        // With maxLength 3, the positions {0, 2} give false, and adding 1 gives true. An empty
        // selection is never all-chosen, even when maxLength is 0.
        return maxLength == size && size > 0;
    }

    public void toChooseAll(){
        for (int i=0;i<maxLength;i++){
            if(!choosePosition.contains(i)){
                choosePosition.add(i);
            }
        }
        if(listener != null){
            listener.onChooseChanged();
            listener.onAllChoose(isAllChoose());
        }
    }

    public void clearChoose(){
        choosePosition.clear();
        if(listener != null){
            listener.onChooseChanged();
            listener.onAllChoose(isAllChoose());
        }
    }



    public interface ChooseChangedListener{
        void onChooseChanged();
        void onAllChoose(boolean isAll);
    }

}
