/*
 * Declares what a multi-window play screen offers: a click listener for adding, switching to a
 * window size and page, a double-click action, and a listener told the current window size and
 * page.
 */
package com.fenlenia.lsplat.player;

import android.view.View;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PlayScreenCtrl {
    /**
     * SOURCE retention makes WindowSize a lint-time check on int arguments; at runtime any int,
     * such as 7, still reaches switchWindow.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            WindowSize.ONE,
            WindowSize.TWO,
            WindowSize.THREE,
            WindowSize.FOUR,
    })
    @interface WindowSize {
        /**
         * 窗口大小 1,4,9,16 ...
         */
        int ONE = 1;
        int TWO = 2;
        int THREE = 3;
        int FOUR = 4;
    }

    /*set add click listener*/
    void setOnClickAddListener(View.OnClickListener onClickAddListener);
    /*change screen layout*/
    void switchWindow(@WindowSize int size, int pageIndex);
    void doubleClick();

    interface WindowStatusListener {
        /**
         * @param windowSize
         *   1: 单屏
         *   4: 4分屏
         *   9: 9分屏
         *   16: 16分屏
         */
        void windowSize(@WindowSize int windowSize);

        /**
         * @param page 当前是第几页
         * @param pageSize 当前窗口的正常 = WINDOW_SIZE,非正常分多页切换
         */
        void page(int page,int pageSize);
    }

    void setWindowStatusListener(WindowStatusListener listener);

}
