/*
 * Abstract FrameLayout base for player views, offering the constructors used from code and from
 * XML inflation.
 */
package com.fenlenia.lsplat.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * player view
 */
abstract class IPlayView extends FrameLayout {

    public IPlayView(Context context) {
        super(context);
    }

    public IPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
