/*
 * Holds one NVR video stream's encoding settings and adapts them to the generic DeviceStreamInfo
 * accessors. The codec is kept as a string, the resolution as a "WxH" string and smart encoding as
 * one flag per codec. These are translated to and from the integer codec codes and the separate
 * width and height the base type works with. Frame rate, bitrate and bitrate type map straight
 * onto the matching encode* fields. parse fills an instance from device JSON through
 * parseJsonValue and logs it, and toJson cuts the base output down to a fixed set of keys.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.DeviceStreamInfo;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NvrDeviceStreamInfo extends DeviceStreamInfo {

    /**
     * Starts at -1 rather than 0 until parsing sets it; streamType, streamMode, iframeInterval,
     * videoQuaity, encodeFrameRate, encodeBiterate and encodeBitrateType start the same way.
     */
    private int streamNo = -1;

    /**
     * Per-codec smart encoding flags; getEncodeType and getEnableSmartEnc only honour them while
     * supportSmartEncode is true.
     */
    private boolean enableSmartH264;

    private boolean enableSmartH265;

    private int streamType = -1;

    private int[] streamTypeList;

    private int streamMode = -1;

    private int[] streamModeList;

    /**
     * Codec name such as "h264"; getEncodeType reads videoEncodeType first and falls back to this
     * field.
     */
    private String encodeType;

    private String[] encodeTypeList;

    private String videoEncodeType;

    private String[] videoEncodeTypeList;

    /**
     * Resolution text such as "1920x1080"; getWidth and getHeight pull the first and second
     * numbers out of it.
     */
    private String encodeResolution;

    private String[] encodeResolutionList;

    private int iframeInterval = -1;

    private int iframeIntervalMin;

    private int iframeIntervalMax;

    private int videoQuaity = -1;

    private int[] videoQuaityList;

    private int encodeFrameRate = -1;

    private int encodeFrameRateMin;

    private int encodeFrameRateMax;

    private int encodeBiterate = -1;

    private int encodeBiterateMin;

    private int encodeBiterateMax;

    /**
     * Boxed, so a value that was never filled stays null and toString prints it as null.
     */
    private Boolean autoEncodeBiterate;

    private Boolean autoEncodeFrameRate;

    private Boolean autoVideoFrameRate;

    private Boolean autoVideoBitRate;

    private int encodeBitrateType = -1;

    private int[] encodeBitrateTypeList;

    private boolean supportSmartEncode;

    /**
     * Index equals the codec code used by getEncodeType and setEncodeType; indexes 4 and 5, the
     * smart encoding codes, are stored under the plain codec names.
     */
    private static final String[] ENCODE_TYPE = new String[]{"h264","h265", "mpeg","mjpeg","h264", "h265"};

    public int getStreamNo() {
        return streamNo;
    }

    @Override
    public int getKeyFrameInterval() {
        return 0;
    }

    @Override
    public void setKeyFrameInterval(int i) {
        super.setKeyFrameInterval(i);
    }

    public boolean isEnableSmartH264() {
        return enableSmartH264;
    }

    public void setEnableSmartH264(boolean enableSmartH264) {
        this.enableSmartH264 = enableSmartH264;
    }

    public boolean isEnableSmartH265() {
        return enableSmartH265;
    }

    public void setEnableSmartH265(boolean enableSmartH265) {
        this.enableSmartH265 = enableSmartH265;
    }

    public boolean isSupportSmartEncode() {
        return supportSmartEncode;
    }

    public void setSupportSmartEncode(boolean supportSmartEncode) {
        this.supportSmartEncode = supportSmartEncode;
    }

    public int getEncodeBiterate() {
        return encodeBiterate;
    }

    public void setEncodeBiterate(int encodeBiterate) {
        this.encodeBiterate = encodeBiterate;
    }

    public int getEncodeBiterateMin() {
        return encodeBiterateMin;
    }

    public void setEncodeBiterateMin(int encodeBiterateMin) {
        this.encodeBiterateMin = encodeBiterateMin;
    }

    public int getEncodeBiterateMax() {
        return encodeBiterateMax;
    }

    public void setEncodeBiterateMax(int encodeBiterateMax) {
        this.encodeBiterateMax = encodeBiterateMax;
    }

    @Override
    public int getEncodeType() {
        // Starting from "" keeps toLowerCase from meeting null when both string fields are empty.
        // The comparison ignores case, so "H265" yields 1. The smart flags are consulted only when
        // neither string is one of the four known names. In that case it returns 4 if
        // supportSmartEncode and enableSmartH264 are set, 5 if supportSmartEncode and
        // enableSmartH265 are set, and 0 otherwise.
        String vet = "";
        if(!TextUtils.isEmpty(videoEncodeType)) {
            vet = videoEncodeType;
        } else if (!TextUtils.isEmpty(encodeType)) {
            vet = encodeType;
        }

        // 0-H264,1-H265,2-mpeg,3-mjpeg,4-智能编码H264，5-智能编码H265
        if(TextUtils.equals(vet.toLowerCase(Locale.US),"h264")) return 0;
        else if(TextUtils.equals(vet.toLowerCase(Locale.US),"h265")) return 1;
        else if(TextUtils.equals(vet.toLowerCase(Locale.US),"mpeg")) return 2;
        else if(TextUtils.equals(vet.toLowerCase(Locale.US),"mjpeg")) return 3;

        if(supportSmartEncode) {
            if(enableSmartH264) return 4;
            if(enableSmartH265) return 5;
        }

        return 0;
    }

    @Override
    public void setEncodeType(int t) {
        // Codes outside 0..5 are ignored. Both string fields are written because getEncodeType
        // prefers videoEncodeType. Codes 4 and 5 store "h264" and "h265", so a later getEncodeType
        // returns 0 or 1 for them.
        if(t<0 || t>=ENCODE_TYPE.length) return;
        encodeType = videoEncodeType = ENCODE_TYPE[t];
    }

    @Override
    public int getWidth() {
        // Returns 0 when no resolution is set. Runs of digits are collected, at most two, and the
        // first is used: 1920 for "1920x1080". If no digit is found, result[0] stays null,
        // Integer.valueOf throws, and the catch leaves w at 0.
        int w = 0;
        if(!TextUtils.isEmpty(encodeResolution)) {
            String resolution = encodeResolution.trim();
            try {
                Pattern p = Pattern.compile("[0-9]+");
                Matcher m = p.matcher(resolution);

                int count = 0;
                String[] result = new String[2];
                while (m.find()) {
                    String temp = m.group();
                    if (!TextUtils.isEmpty(temp)) {
                        result[count] = temp;
                        count++;
                    }
                    if (count > 1) break;
                }
                w = Integer.valueOf(result[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return w;
    }

    @Override
    public int getHeight() {
        // Same scan as getWidth but takes the second number, 1080 for "1920x1080". A string with
        // fewer than two numbers, such as "720P", leaves result[1] null, so the caught exception
        // makes this return 0.
        int h = 0;
        if(!TextUtils.isEmpty(encodeResolution)) {
            String resolution = encodeResolution.trim();
            try {
                Pattern p = Pattern.compile("[0-9]+");
                Matcher m = p.matcher(resolution);

                int count = 0;
                String[] result = new String[2];
                while (m.find()) {
                    String temp = m.group();
                    if (!TextUtils.isEmpty(temp)) {
                        result[count] = temp;
                        count++;
                    }
                    if (count > 1) break;
                }
                h = Integer.valueOf(result[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return h;
    }

    /**
     * Writes the same form that getWidth and getHeight parse back, so 1280 and 720 become
     * "1280x720".
     */
    @Override
    public void setWidthHeight(int w, int h) {
        //NVR中分辨率字段格如:"1920x1080"
        encodeResolution = "" + w + "x" + h;
    }

    @Override
    public int getFrameRate() {
        return encodeFrameRate;
    }

    @Override
    public void setFrameRate(int frameRate) {
        this.encodeFrameRate = frameRate;
    }

    /**
     * getBitRate and setBitRate share encodeBiterate with getEncodeBiterate and setEncodeBiterate,
     * so either pair changes the same value.
     */
    @Override
    public int getBitRate() {
        return encodeBiterate;
    }

    @Override
    public void setBitRate(int bitRate) {
        this.encodeBiterate = bitRate;
    }

    @Override
    public int getBitrateType() {
        return encodeBitrateType;
    }

    @Override
    public void setBitrateType(int bitrateType) {
        this.encodeBitrateType = bitrateType;
    }

    @Override
    public int getEnableSmartEnc() {
        // Reports 1 only when the device supports smart encoding and at least one codec flag is
        // on.
        return (supportSmartEncode && (enableSmartH264 || enableSmartH265)) ? 1 : 0;
    }

    @Override
    public void setEnableSmartEnc(int enableSmartEnc) {
        // Any value other than 1 counts as off. For codec 0 or 1, the current codec's flag is set
        // and the other is cleared. For any other code from getEncodeType, both flags are left
        // untouched.
        boolean enable = enableSmartEnc == 1;

        // 於此处判断当前码流编码格式，设置智能编码标识位
        int t = getEncodeType();
        if(t == 0) {
            enableSmartH264 = enable;
            enableSmartH265 = false;
        } else if(t == 1) {
            enableSmartH264 = false;
            enableSmartH265 = enable;
        }
    }

    @Override
    public int getIsSupport() {
        return super.getIsSupport();
    }

    public static NvrDeviceStreamInfo parse(JSONObject jsonObject) {
        // The filled object is logged at debug level through toString before it is returned.
        NvrDeviceStreamInfo info = new NvrDeviceStreamInfo();
        parseJsonValue(info, jsonObject, null);
        KLog.d("debug DeviceStreamInfo = %s", info);
        return info;
    }

    /**
     * 获取JSON对象，只参与部分字段参数
     *   "streamNo": 1,
     *   "encodeType": "h264",
     *   "streamType": 1,
     *   "encodeBiterate": 4096,
     *   "encodeFrameRate": 30,
     *   "encodeResolution": "1920x1080"
     *   "encodeBitrateType"
     */
    @Override
    public Object toJson() {
        // Keys kept in the output; every other key produced by the base toJson is dropped.
        String[] FILTER_KEY = new String[] {
                "streamNo", "encodeType","streamType","encodeBiterate",
                "encodeFrameRate", "encodeResolution", "encodeBitrateType"
        };

        Object result = super.toJson();
        // A base result that is not a JSONObject is returned unfiltered.
        if(result instanceof JSONObject) {
            JSONObject object = ((JSONObject)result);
            Iterator<String> it = object.keys();
            // Keys are collected first and removed afterwards, so the object is not changed while
            // its key iterator is being walked.
            List<String> removeList = new ArrayList<>();
            List<String> filterList = Arrays.asList(FILTER_KEY);
            while(it.hasNext()) {
                String key = it.next();
                if(!filterList.contains(key)) {
                    removeList.add(key);
                }
            }
            for(String k:removeList) {
                object.remove(k);
            }
            // optString gives "" when the key is absent, so the result then gains an empty
            // encodeType; otherwise "h264" goes out as "H264".
            String encodeType = object.optString("encodeType");
            try {
                object.put("encodeType", encodeType.toUpperCase(Locale.US));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "NvrDeviceStreamInfo{" +
                "streamNo=" + streamNo +
                ", streamType=" + streamType +
                ", streamTypeList=" + Arrays.toString(streamTypeList) +
                ", streamMode=" + streamMode +
                ", streamModeList=" + Arrays.toString(streamModeList) +
                ", encodeType='" + encodeType + '\'' +
                ", encodeTypeList=" + Arrays.toString(encodeTypeList) +
                ", videoEncodeType='" + videoEncodeType + '\'' +
                ", videoEncodeTypeList=" + Arrays.toString(videoEncodeTypeList) +
                ", encodeResolution='" + encodeResolution + '\'' +
                ", encodeResolutionList=" + Arrays.toString(encodeResolutionList) +
                ", iframeInterval=" + iframeInterval +
                ", iframeIntervalMin=" + iframeIntervalMin +
                ", iframeIntervalMax=" + iframeIntervalMax +
                ", videoQuaity=" + videoQuaity +
                ", videoQuaityList=" + Arrays.toString(videoQuaityList) +
                ", encodeFrameRate=" + encodeFrameRate +
                ", encodeFrameRateMin=" + encodeFrameRateMin +
                ", encodeFrameRateMax=" + encodeFrameRateMax +
                ", encodeBiterate=" + encodeBiterate +
                ", encodeBiterateMin=" + encodeBiterateMin +
                ", encodeBiterateMax=" + encodeBiterateMax +
                ", encodeBitrateType=" + encodeBitrateType +
                ", encodeBitrateTypeList=" + Arrays.toString(encodeBitrateTypeList) +
                ", autoEncodeBiterate=" + autoEncodeBiterate +
                ", autoEncodeFrameRate=" + autoEncodeFrameRate +
                ", autoVideoFrameRate=" + autoVideoFrameRate +
                ", autoVideoBitRate=" + autoVideoBitRate +
                ", enableSmartH264=" + enableSmartH264 +
                ", enableSmartH265=" + enableSmartH265 +
                ", supportSmartEncode=" + supportSmartEncode +
                '}';
    }
}
