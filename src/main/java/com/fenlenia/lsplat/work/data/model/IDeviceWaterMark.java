/*
 * Contract for a JSON-convertible watermark list whose items each carry a writable enable flag and
 * text.
 */
package com.fenlenia.lsplat.work.data.model;

import java.util.List;

public interface IDeviceWaterMark extends IJsonParam {
    List<? extends WaterMarkItem> getDeviceWaterMarkItemList();

    interface WaterMarkItem {
        boolean isEnable();

        void setEnable(boolean isEnable);

        String getMarkText();

        void setMarkText(String text);
    }
}
