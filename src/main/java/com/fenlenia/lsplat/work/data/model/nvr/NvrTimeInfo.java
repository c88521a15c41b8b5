/*
 * Holds a device's clock reading, time-zone and date/time display choices with their allowed
 * option lists, and daylight-saving rule fields, all filled from JSON by parse. parse passes the
 * JSON to BaseDeviceLocalInfo.parseJsonValue together with three nested group names, "time",
 * "timeFomat" and "summerTime". These are the same top-level keys used by the fixed string that
 * toJsonRuleString returns. toString prints every field in declaration order and expands the four
 * option arrays with Arrays.toString.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Int fields stay 0 until parse or a setter writes them. The int arrays start null, which toString
 * prints as "null" through Arrays.toString.
 */
public class NvrTimeInfo extends BaseDeviceLocalInfo {
    /**
     * year through second hold one clock reading as separate ints that are never checked together,
     * so a value such as month 13, or day 31 in a 30-day month, is kept as given.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    /**
     * Each selected value (timeZone, dateFormat, dateSeparator, timeFormat) sits beside a list of
     * allowed values, but the setters do not check that the selection appears in its list.
     */
    private int timeZone;
    /**
     * The list getters return the stored array itself and the setters keep the caller's array, so
     * editing an array after passing it in or getting it out changes this object's state.
     */
    private int[] timeZoneList;
    private int dateFormat;
    private int[] dateFormatList;
    private int dateSeparator;
    private int[] dateSeparatorList;
    private int timeFormat;
    private int[] timeFormatList;
    //夏令时
    private int timeIsDst;
    /**
     * timeType, offsetFlag, startYear, startMday, startMin, endYear, endMday and endMin have no
     * key in the toJsonRuleString sample, unlike the other summer-time fields.
     */
    private int timeType;
    private int timeOffset;
    private int offsetFlag;
    /**
     * The start* and end* groups mirror each other field for field; a change to one side needs the
     * matching change on the other, in the accessors and in toString.
     */
    private int startYear;
    private int startMon;
    private int startWeekType;
    private int startWeekDay;
    private int startMday;
    private int startHour;
    private int startMin;
    private int endYear;
    private int endMon;
    private int endWeekType;
    private int endWeekDay;
    private int endMday;
    private int endHour;
    private int endMin;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int[] getTimeZoneList() {
        return timeZoneList;
    }

    public void setTimeZoneList(int[] timeZoneList) {
        this.timeZoneList = timeZoneList;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int[] getDateFormatList() {
        return dateFormatList;
    }

    public void setDateFormatList(int[] dateFormatList) {
        this.dateFormatList = dateFormatList;
    }

    public int getDateSeparator() {
        return dateSeparator;
    }

    public void setDateSeparator(int dateSeparator) {
        this.dateSeparator = dateSeparator;
    }

    public int[] getDateSeparatorList() {
        return dateSeparatorList;
    }

    public void setDateSeparatorList(int[] dateSeparatorList) {
        this.dateSeparatorList = dateSeparatorList;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int[] getTimeFormatList() {
        return timeFormatList;
    }

    public void setTimeFormatList(int[] timeFormatList) {
        this.timeFormatList = timeFormatList;
    }

    public int getTimeIsDst() {
        return timeIsDst;
    }

    public void setTimeIsDst(int timeIsDst) {
        this.timeIsDst = timeIsDst;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public int getOffsetFlag() {
        return offsetFlag;
    }

    public void setOffsetFlag(int offsetFlag) {
        this.offsetFlag = offsetFlag;
    }

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public int getStartMon() {
        return startMon;
    }

    public void setStartMon(int startMon) {
        this.startMon = startMon;
    }

    public int getStartWeekType() {
        return startWeekType;
    }

    public void setStartWeekType(int startWeekType) {
        this.startWeekType = startWeekType;
    }

    public int getStartWeekDay() {
        return startWeekDay;
    }

    public void setStartWeekDay(int startWeekDay) {
        this.startWeekDay = startWeekDay;
    }

    public int getStartMday() {
        return startMday;
    }

    public void setStartMday(int startMday) {
        this.startMday = startMday;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public int getEndMon() {
        return endMon;
    }

    public void setEndMon(int endMon) {
        this.endMon = endMon;
    }

    public int getEndWeekType() {
        return endWeekType;
    }

    public void setEndWeekType(int endWeekType) {
        this.endWeekType = endWeekType;
    }

    public int getEndWeekDay() {
        return endWeekDay;
    }

    public void setEndWeekDay(int endWeekDay) {
        this.endWeekDay = endWeekDay;
    }

    public int getEndMday() {
        return endMday;
    }

    public void setEndMday(int endMday) {
        this.endMday = endMday;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    /**
     * Returns null on null input. The group names in the string array must stay identical to the
     * keys in the incoming JSON and in toJsonRuleString, including the spelling "timeFomat".
     */
    public static NvrTimeInfo parse(JSONObject json){
        if (null == json){
            return null;
        }
        NvrTimeInfo nvrTimeInfo = new NvrTimeInfo();
        BaseDeviceLocalInfo.parseJsonValue(nvrTimeInfo, json, new String[]{"time", "timeFomat", "summerTime"});
        return nvrTimeInfo;
    }

    /**
     * Lists fields in declaration order; a new field gets no entry here unless one is added by
     * hand.
     */
    @Override
    public String toString() {
        return "NvrTimeInfo{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                ", minute=" + minute +
                ", second=" + second +
                ", timeZone=" + timeZone +
                ", timeZoneList=" + Arrays.toString(timeZoneList) +
                ", dateFormat=" + dateFormat +
                ", dateFormatList=" + Arrays.toString(dateFormatList) +
                ", dateSeparator=" + dateSeparator +
                ", dateSeparatorList=" + Arrays.toString(dateSeparatorList) +
                ", timeFormat=" + timeFormat +
                ", timeFormatList=" + Arrays.toString(timeFormatList) +
                ", timeIsDst=" + timeIsDst +
                ", timeType=" + timeType +
                ", timeOffset=" + timeOffset +
                ", offsetFlag=" + offsetFlag +
                ", startYear=" + startYear +
                ", startMon=" + startMon +
                ", startWeekType=" + startWeekType +
                ", startWeekDay=" + startWeekDay +
                ", startMday=" + startMday +
                ", startHour=" + startHour +
                ", startMin=" + startMin +
                ", endYear=" + endYear +
                ", endMon=" + endMon +
                ", endWeekType=" + endWeekType +
                ", endWeekDay=" + endWeekDay +
                ", endMday=" + endMday +
                ", endHour=" + endHour +
                ", endMin=" + endMin +
                '}';
    }

    /**
     * Returns a fixed sample JSON rather than this object's values, so every instance gives the
     * same string. Its three group keys match those passed to parseJsonValue in parse, and its
     * inner keys match field names of this class.
     */
    @Override
    public String toJsonRuleString() {
        return "{\"time\":{\"year\":2022,\"month\":11,\"day\":15,\"hour\":17,\"minute\":0,\"second\":26},\"timeFomat\":{\"timeZone\":20,\"timeZoneList\":[0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33],\"dateFormat\":0,\"dateFormatList\":[0,1,2],\"dateSeparator\":0,\"dateSeparatorList\":[0,1,2],\"timeFormat\":1,\"timeFormatList\":[0,1]},\"summerTime\":{\"timeIsDst\":0,\"timeOffset\":60,\"startMon\":2,\"startWeekType\":0,\"startWeekDay\":0,\"startHour\":3,\"endMon\":10,\"endWeekType\":0,\"endWeekDay\":0,\"endHour\":3}}";
    }
}
