/*
 * A FrameLayout that holds an HsPlayerManager and exposes it through IPlayerManager's
 * getPlayerManager. It creates no manager itself: getPlayerManager returns null until
 * setHsPlayerManager is called, and the last value set is the one returned.
 */
package com.fenlenia.lsplat.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SingWindowPlayerView extends FrameLayout implements IPlayerManager{

    private HsPlayerManager hsPlayerManager;

    public SingWindowPlayerView(Context context) {
        super(context);
    }

    public SingWindowPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHsPlayerManager(HsPlayerManager hsPlayerManager) {
        this.hsPlayerManager = hsPlayerManager;
    }

    @Override
    public HsPlayerManager getPlayerManager() {
        return hsPlayerManager;
    }


}
