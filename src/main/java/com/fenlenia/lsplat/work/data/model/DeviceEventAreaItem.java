package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * An alarm or mask area on the picture in device units: a quadrangle (x1,y1 ... x4,y4) or, for a
 * direction line, its start and end point. Keys as the fields are named; toJson writes only the
 * keys the area was read with (or set).
 */
public class DeviceEventAreaItem {

    private static final String[] KEYS = {"x1", "y1", "x2", "y2", "x3", "y3", "x4", "y4",
            "startPointx1", "startPointy1", "endPointx2", "endPointy2"};

    private final int[] values = new int[KEYS.length];
    private final boolean[] present = new boolean[KEYS.length];

    private int get(int i) {
        return values[i];
    }

    public int getX1() { return get(0); }
    public int getY1() { return get(1); }
    public int getX2() { return get(2); }
    public int getY2() { return get(3); }
    public int getX3() { return get(4); }
    public int getY3() { return get(5); }
    public int getX4() { return get(6); }
    public int getY4() { return get(7); }
    public int getStartPointx1() { return get(8); }
    public int getStartPointy1() { return get(9); }
    public int getEndPointx2() { return get(10); }
    public int getEndPointy2() { return get(11); }

    /**
     * Returns null for null input.
     */
    public static DeviceEventAreaItem parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        DeviceEventAreaItem item = new DeviceEventAreaItem();
        for (int i = 0; i < KEYS.length; i++) {
            if (object.has(KEYS[i])) {
                item.values[i] = object.optInt(KEYS[i]);
                item.present[i] = true;
            }
        }
        return item;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (int i = 0; i < KEYS.length; i++) {
            if (present[i]) {
                try {
                    json.put(KEYS[i], values[i]);
                } catch (Exception ignored) {
                }
            }
        }
        return json;
    }
}
