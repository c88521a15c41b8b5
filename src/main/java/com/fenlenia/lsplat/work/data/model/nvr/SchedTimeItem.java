/*
 * Models one weekday's schedule as start/end pairs and converts between the JSON form and an
 * in-memory grid. parse fills the grid, dividing each time by 60 and padding to at least
 * MAX_SCHED_TIME_SIZE rows. toJson multiplies by 60 and drops all-zero rows, so a round trip can
 * change the row count and lose precision.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedTimeItem {
    /**
     * parse uses this as the least number of rows: Math.max pads shorter arrays up to 8 rows and
     * keeps longer arrays whole.
     */
    private static final int MAX_SCHED_TIME_SIZE = 8;
    //一周中的某一天
    private int weekDay;

    //当前天的有效时间段数
    private int segNum;

    //一天内的时间段
    private int[][] oneDay;

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public int getSegNum() {
        return segNum;
    }

    public void setSegNum(int segNum) {
        this.segNum = segNum;
    }

    public int[][] getOneDay() {
        return oneDay;
    }

    public void setOneDay(int[][] oneDay) {
        this.oneDay = oneDay;
    }

    public static SchedTimeItem parse(JSONObject json){
        if (null == json){
            return null;
        }
        SchedTimeItem timeItem = new SchedTimeItem();
        timeItem.weekDay = json.optInt("weekDay");
        timeItem.segNum = json.optInt("segNum");
        JSONArray jsonArray = json.optJSONArray("oneDay");
        if (null != jsonArray){
            // For example, 3 JSON entries give size 8, with rows 3 to 7 set to {0,0}; 10 entries
            // give size 10.
            int size = Math.max(jsonArray.length(), MAX_SCHED_TIME_SIZE);
            timeItem.oneDay = new int[size][];
            for (int i = 0; i < size; i++) {
                timeItem.oneDay[i] = new int[2];
                if (i < jsonArray.length()) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // Integer division truncates: a startTime of 3630 is stored as 60, which
                    // toJson writes back as 3600.
                    timeItem.oneDay[i][0] = object.optInt("startTime") / 60;
                    timeItem.oneDay[i][1] = object.optInt("endTime") / 60;
                } else {
                    timeItem.oneDay[i][0] = 0;
                    timeItem.oneDay[i][1] = 0;
                }
            }
        }
        return timeItem;
    }

    /**
     * segNum is written as stored, not recounted from oneDay. Rows that are null or {0,0} are
     * skipped, so parse's padding disappears, and so does a real segment whose ends both truncated
     * to 0 (for example 30 to 59). If put throws, the stack trace is printed and the partly filled
     * object is returned.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("weekDay", weekDay);
            json.put("segNum", segNum);
            // With oneDay null, the "oneDay" key is left out entirely rather than written as an
            // empty array.
            if (null != oneDay){
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < oneDay.length; i++) {
                    int[] tmp = oneDay[i];
                    if (null != tmp && (tmp[0] != 0 || tmp[1] != 0)){
                        JSONObject object = new JSONObject();
                        object.put("startTime", tmp[0] * 60);
                        object.put("endTime", tmp[1] * 60);
                        jsonArray.put(object);
                    }
                }
                json.put("oneDay", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "SchedTimeItem{" +
                "weekDay=" + weekDay +
                ", segNum=" + segNum +
                ", oneDay=" + Arrays.deepToString(oneDay) +
                '}';
    }
}
