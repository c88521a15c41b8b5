/*
 * Converts one weekday's recording schedule between NVR JSON and the hour-scope table of
 * DeviceLocalStorageInfo.ScopeItem. parse turns the oneDay array into rows of start, end and
 * record type. On the way in it divides the times by 60 and maps NVR record-type values to small
 * IPC codes. toJson reverses both steps and recounts segNum from the non-empty rows. getHourScope
 * and setHourScope work on the same oneDay array as getOneDay and setOneDay.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.DeviceLocalStorageInfo;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class NvrDiskScopeItem extends DeviceLocalStorageInfo.ScopeItem {

    private int weekDay;

    private int segNum;

    private int[][] oneDay;

    /**
     * Minimum number of rows parse builds; shorter arrays are padded with all-zero rows.
     */
    private static final int MAX_SCHED_TIME_SIZE = 8;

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

    /**
     * @return 录像时间片段
     */
    @Override
    public int[][] getHourScope() {
        return oneDay;
    }

    /**
     * @param oneDay 录像时间片段
     */
    @Override
    public void setHourScope(int[][] oneDay) {
        this.oneDay = oneDay;
    }

    /**
     * 单位（分）
     */
    public static DeviceLocalStorageInfo.ScopeItem parse(JSONObject itemObj) {
        if(itemObj == null) return null;
        NvrDiskScopeItem item = new NvrDiskScopeItem();
        item.weekDay = itemObj.optInt("weekDay");
        item.segNum = itemObj.optInt("segNum");
        JSONArray oneDayArray = itemObj.optJSONArray("oneDay");
        if(oneDayArray!=null) {
            // Max, not min: 3 entries give 8 rows, with rows 3 to 7 all zero, while 10 entries
            // give 10 rows. When there is no oneDay array, the table stays null.
            int size = Math.max(oneDayArray.length(), MAX_SCHED_TIME_SIZE);

            item.oneDay = new int[size][];
            for(int i=0; i<size; i++) {
                item.oneDay[i] = new int[3];
                if(i<oneDayArray.length()) {
                    JSONObject jsonItem = oneDayArray.optJSONObject(i);
                    // Integer division by 60, so 5400 becomes 90; toJson multiplies by 60 again,
                    // so any remainder is lost on the round trip.
                    item.oneDay[i][0] = jsonItem.optInt("startTime") / 60;
                    item.oneDay[i][1] = jsonItem.optInt("endTime") / 60;
                    item.oneDay[i][2] = nvr2ipc(jsonItem.optInt("recordType"));
                } else {
                    item.oneDay[i][0] = 0;
                    item.oneDay[i][1] = 0;
                    item.oneDay[i][2] = 0;
                }
            }
        }

        return item;
    }

    public JSONObject toJson() {
        JSONObject timeObj = new JSONObject();
        try{
            timeObj.put("weekDay", weekDay);
            // Rows whose start and end are both 0 are still written out but not counted, so 8 rows
            // with 2 filled give segNum 2. Null rows are skipped entirely. A null table leaves
            // segNum at 0 and writes no oneDay key.
            int segNum = 0;
            if(oneDay!=null) {
                int emptySegCount = 0;
                JSONArray oneDayArray = new JSONArray();
                for(int i=0; i<oneDay.length; i++) {
                    int[] item = oneDay[i];
                    if(item!=null) {
                        if(item[0]==0 && item[1]==0) emptySegCount++;
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("startTime", item[0] * 60);
                        jsonItem.put("endTime", item[1] * 60);
                        jsonItem.put("recordType", ipc2nvr(item[2]));
                        oneDayArray.put(jsonItem);
                    }
                }
                segNum = oneDayArray.length() - emptySegCount;
                timeObj.put("oneDay", oneDayArray);
            }
            timeObj.put("segNum", segNum);
        }catch (Exception e){
            e.printStackTrace();
        }

        return timeObj;
    }

    /**
     * Paired by index: NVR value 4 maps to IPC 2, and IPC 3 maps to NVR 8. A value found in
     * neither table converts to 0.
     */
    private static final int[] IPC_RECORD = new int[] { 0, 1, 2, 3, 4 };
    private static final int[] NVR_RECORD = new int[] { 1, 2, 4, 8, 16 };

    private static int nvr2ipc(int nvrRecord) {
        int result = 0;
        for(int i=0; i<5; i++) {
            if(nvrRecord == NVR_RECORD[i]) {
                if(i < IPC_RECORD.length) {
                    result = IPC_RECORD[i];
                }
                break;
            }
        }
        return result;
    }

    private static int ipc2nvr(int ipcRecord) {
        int result = 0;
        for(int i=0; i<5; i++) {
            if(ipcRecord == IPC_RECORD[i]) {
                if(i < NVR_RECORD.length) {
                    result = NVR_RECORD[i];
                }
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "NvrDiskScopeItem{" +
                "weekDay=" + weekDay +
                ", segNum=" + segNum +
                ", oneDay=" + Arrays.deepToString(oneDay) +
                '}';
    }
}
