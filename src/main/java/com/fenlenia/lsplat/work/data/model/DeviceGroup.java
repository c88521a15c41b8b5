package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A device group (category) of the account: cate_id, cate_name and its place in the list
 * ("order_num", or "sort"). Groups sort by that place, then by id.
 */
public class DeviceGroup implements Comparable<DeviceGroup> {

    private String groupId;
    private String groupName;
    private int order;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns null for null input or a group without a cate_id.
     */
    public static DeviceGroup parse(JSONObject jo) {
        if (jo == null || jo.optString("cate_id").isEmpty()) {
            return null;
        }
        DeviceGroup group = new DeviceGroup();
        group.groupId = jo.optString("cate_id");
        group.groupName = jo.optString("cate_name");
        group.order = jo.optInt("order_num", jo.optInt("sort"));
        return group;
    }

    @Override
    public int compareTo(DeviceGroup o) {
        if (order != o.order) {
            return order < o.order ? -1 : 1;
        }
        return String.valueOf(groupId).compareTo(String.valueOf(o.groupId));
    }
}
