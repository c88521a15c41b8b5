package com.fenlenia.lsplat.work.data;

/**
 * One slot of an IoT camera's alarm plan (AlarmNotifyPlan): plan number, plan type, day of the
 * week and begin and end as seconds after midnight (text). Read and written with fastjson.
 */
public class AlarmTimeInfo {

    private int planNum;
    private int planType;
    private int dayOfWeek;
    private String beginTime;
    private String endTime;

    public AlarmTimeInfo() {
    }

    public AlarmTimeInfo(int planNum, int planType, int dayOfWeek, String beginTime, String endTime) {
        this.planNum = planNum;
        this.planType = planType;
        this.dayOfWeek = dayOfWeek;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public int getPlanNum() {
        return planNum;
    }

    public void setPlanNum(int planNum) {
        this.planNum = planNum;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
