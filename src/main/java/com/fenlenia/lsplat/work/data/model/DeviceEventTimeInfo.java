/*
 * Alarm event timing made of a delay, a manual-alarm value and a three-level jagged int schedule.
 * toJson writes the schedule as arrays of arrays of arrays, and parse reads the same shape back. A
 * null schedule is written as an empty array, so a missing schedule comes back from a round trip
 * as an empty array rather than null.
 */
package com.fenlenia.lsplat.work.data.model;

import com.talroria.appbaselib.log.KLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEventTimeInfo implements IJsonParam {
    private int delayTime;
    private int enableManualAlarm;
    /**
     * Jagged: rows and cell arrays may differ in length, and parse leaves null wherever the JSON
     * held a non-array.
     */
    private int[][][] schedule;

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getEnableManualAlarm() {
        return enableManualAlarm;
    }

    public void setEnableManualAlarm(int enableManualAlarm) {
        this.enableManualAlarm = enableManualAlarm;
    }

    public int[][][] getSchedule() {
        return schedule;
    }

    public void setSchedule(int[][][] schedule) {
        this.schedule = schedule;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("delayTime", delayTime);
            jsonObject.put("enableManualAlarm", enableManualAlarm);
            JSONArray scheduleArray = new JSONArray();
            if (schedule != null) {
                for (int[][] ints : schedule) {
                    JSONArray x = new JSONArray();
                    // A null row or cell array is written as an empty array, so positions match
                    // the schedule.
                    for (int[] anInt : ints != null ? ints : new int[0][]) {
                        // Logs each innermost array before it is written; Arrays.toString shows
                        // "null" for a null cell array.
                        KLog.d("debug event time x = %s", Arrays.toString(anInt));
                        JSONArray y = new JSONArray();
                        for (int i : anInt != null ? anInt : new int[0]) {
                            y.put(i);
                        }
                        x.put(y);
                    }
                    scheduleArray.put(x);
                }
            }
            jsonObject.put("schedule", scheduleArray);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    public static DeviceEventTimeInfo parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DeviceEventTimeInfo eventTimeInfo = new DeviceEventTimeInfo();
        eventTimeInfo.delayTime = jsonObject.optInt("delayTime");
        eventTimeInfo.enableManualAlarm = jsonObject.optInt("enableManualAlarm");
        // If "schedule" is missing or not an array, the field stays null, and toJson later writes
        // it as [].
        JSONArray scheduleArray = jsonObject.optJSONArray("schedule");
        if (scheduleArray != null) {
            // The outer size matches the JSON, so positions are kept: for [[[1,2]],"x"] the result
            // is schedule[0][0] = {1,2} and schedule[1] = null.
            int[][][] schedule = new int[scheduleArray.length()][][];
            for (int i = 0; i < scheduleArray.length(); ++i) {
                JSONArray scheduleX = scheduleArray.optJSONArray(i);
                if (scheduleX != null) {
                    schedule[i] = new int[scheduleX.length()][];
                    for (int j = 0; j < scheduleX.length(); ++j) {
                        JSONArray scheduleY = scheduleX.optJSONArray(j);
                        if (scheduleY != null) {
                            schedule[i][j] = new int[scheduleY.length()];
                            for (int k = 0; k < scheduleY.length(); ++k) {
                                // optInt turns a non-numeric element into 0, so [1,"a"] becomes
                                // {1,0}.
                                schedule[i][j][k] = scheduleY.optInt(k);
                            }
                        }
                    }
                }
            }
            eventTimeInfo.schedule = schedule;
        }

        return eventTimeInfo;
    }

    @Override
    public String toString() {
        // deepToString prints nested contents at all three levels, and prints null rows and cells
        // as "null".
        return "DeviceEventTimeInfo{" +
                "delayTime=" + delayTime +
                ", enableManualAlarm=" + enableManualAlarm +
                ", schedule=" + Arrays.deepToString(schedule) +
                '}';
    }
}
