/*
 * Gives DeviceItem a do-nothing base: every setter is empty and every query returns null or 0, so
 * subclasses override only what they support. Equality and hashing both key on deviceTagMark(), so
 * two instances with the same non-empty mark count as one in sets and maps.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.List;

class DeviceItemIml implements DeviceItem {

    private static final long serialVersionUID = 2955178933790029622L;

    @Override
    public void settingAttr(int cmd, String json) {

    }

    @Override
    public int deviceSource() {
        return 0;
    }

    @Override
    public String queryDeviceAttr(int cmd) {
        return null;
    }

    @Override
    public void setDeviceNameAttr(String name) {

    }

    @Override
    public void setDeviceGroupAttr(String groupId) {

    }

    @Override
    public String getSerialNumber() {
        return null;
    }

    @Override
    public String getActionId() {
        return null;
    }

    @Override
    public String deviceName() {
        return null;
    }

    @Override
    public String groupId() {
        return null;
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public IDeviceConfig getDeviceConfig() {
        return null;
    }

    @Override
    public String deviceTagMark() {
        return null;
    }

    @Override
    public List<? extends DeviceItem> getChildList() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceItemIml) {
            // An empty or null mark makes equals false even against the same instance, because
            // this returns before any comparison.
            if (TextUtils.isEmpty(this.deviceTagMark())) {
                return false;
            }
            return this.deviceTagMark().equals(((DeviceItemIml)obj).deviceTagMark());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        String mark = this.deviceTagMark();
        // Falls back to the identity hash when the mark is empty, which keeps it consistent with
        // equals treating such items as distinct.
        return TextUtils.isEmpty(mark) ? super.hashCode() : mark.hashCode();
    }
}
