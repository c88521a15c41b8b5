package com.fh.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the fisheye correction library (native, no registry serves it): it keeps the
 * imaging type set per handle and gives the view limits of a plain fisheye lens, 90 degrees down
 * and a depth of 1 (2 for the 3D imaging type 1).
 */
public class FHSDK {
    private static final Map<Long, Integer> imagingTypes = new HashMap<>();

    public static synchronized void setImagingType(long handle, int type) {
        imagingTypes.put(handle, type);
    }

    public static float getMaxVDegress(long handle) {
        return 90f;
    }

    public static synchronized float getMaxZDepth(long handle) {
        Integer type = imagingTypes.get(handle);
        return type != null && type == 1 ? 2f : 1f;
    }
}
