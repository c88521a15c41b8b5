/*
 * Models an NVR channel's video attributes: encode level, smart bitrate-reduction switches,
 * watermark and per-stream encode settings. parse reads "streamEncode" into NvrDeviceStreamInfo
 * objects and removes that key. It lets parseJsonValue fill the rest, then copies the
 * channel-level smart H.264, smart H.265 and smart-encode flags into every stream. The object acts
 * as its own single watermark item. toJson writes only fields that hold a value, and it inverts a
 * smart flag when any stream disagrees with the channel value.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;
import com.fenlenia.lsplat.work.data.model.DeviceLocalVideoAttrInfo;
import com.fenlenia.lsplat.work.data.model.DeviceStreamInfo;
import com.fenlenia.lsplat.work.data.model.IDeviceWaterMark;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NvrDeviceLocalVideoAttrInfo extends DeviceLocalVideoAttrInfo implements IDeviceWaterMark, IDeviceWaterMark.WaterMarkItem {

    /**
     * -1 and null mark values absent from the input, and toJson skips fields still holding them.
     */
    private int channel = -1;
    private String previewInfo = null;
    private int videoEncodeLevel = -1;
    private int[] videoEncodeLevelList;
    /**
     * Boolean wrappers keep absent switches null, so they stay out of toJson instead of being sent
     * as false.
     */
    private Boolean enableVideoEncodeLevel;
    // 智能降码流
    private Boolean enableSmartH264;
    private Boolean enableSmartH265;
    // 是否支持智能编码
    private Boolean supportSmartEncode;

    private Boolean enableWatermarking;
    private String watermarkingText = null;

    private List<NvrDeviceStreamInfo> streamEncode;

    private List<IDeviceWaterMark.WaterMarkItem> waterMarkItemList = null;

    public String getPreviewInfo() {
        return previewInfo;
    }

    public void setPreviewInfo(String previewInfo) {
        this.previewInfo = previewInfo;
    }

    public int getVideoEncodeLevel() {
        return videoEncodeLevel;
    }

    public void setVideoEncodeLevel(int videoEncodeLevel) {
        this.videoEncodeLevel = videoEncodeLevel;
    }

    public int[] getVideoEncodeLevelList() {
        return videoEncodeLevelList;
    }

    public void setVideoEncodeLevelList(int[] videoEncodeLevelList) {
        this.videoEncodeLevelList = videoEncodeLevelList;
    }

    public Boolean getEnableVideoEncodeLevel() {
        return enableVideoEncodeLevel;
    }

    public void setEnableVideoEncodeLevel(Boolean enableVideoEncodeLevel) {
        this.enableVideoEncodeLevel = enableVideoEncodeLevel;
    }

    public Boolean getEnableSmartH264() {
        return enableSmartH264;
    }

    public void setEnableSmartH264(Boolean enableSmartH264) {
        this.enableSmartH264 = enableSmartH264;
    }

    public Boolean getEnableSmartH265() {
        return enableSmartH265;
    }

    public void setEnableSmartH265(Boolean enableSmartH265) {
        this.enableSmartH265 = enableSmartH265;
    }

    public Boolean getSupportSmartEncode() {
        return supportSmartEncode;
    }

    public void setSupportSmartEncode(Boolean supportSmartEncode) {
        this.supportSmartEncode = supportSmartEncode;
    }

    public Boolean getEnableWatermarking() {
        return enableWatermarking;
    }

    public void setEnableWatermarking(Boolean enableWatermarking) {
        this.enableWatermarking = enableWatermarking;
    }

    public String getWatermarkingText() {
        return watermarkingText;
    }

    public void setWatermarkingText(String watermarkingText) {
        this.watermarkingText = watermarkingText;
    }

    /**
     * Call only once enableWatermarking is set; a null Boolean cannot be unboxed to the primitive
     * result.
     */
    @Override
    public boolean isEnable() {
        return enableWatermarking;
    }

    @Override
    public void setEnable(boolean enable) {
        enableWatermarking = enable;
    }

    @Override
    public String getMarkText() {
        return watermarkingText;
    }

    @Override
    public void setMarkText(String markText) {
        watermarkingText = markText;
    }

    @Override
    public List<? extends DeviceStreamInfo> getStreamEncode() {
        return streamEncode;
    }

    /**
     * Returns 0 when the list is null. It returns -1 when no stream has number 0, 1 or 2,
     * including an empty list. Otherwise it returns the OR of the matching bits, so streams 0 and
     * 2 give 1 and then 1 | 4 = 5.
     */
    @Override
    public int supportSize() {
        if (streamEncode == null) {
            return 0;
        }
        // 位标志：1 主码流，2 子码流，4 第三码流
        int sizeFlag = -1;
        if (streamEncode != null) {
            for (NvrDeviceStreamInfo item : streamEncode) {
                if (item.getStreamNo() == 0) {
                    // The first match must replace -1 rather than OR into it, because -1 has every
                    // bit set and -1 | 1 stays -1.
                    if (sizeFlag < 0) {
                        sizeFlag = 1;
                    } else {
                        sizeFlag |= 1;
                    }
                } else if (item.getStreamNo() == 1) {
                    if (sizeFlag < 0) {
                        sizeFlag = 2;
                    } else {
                        sizeFlag |= 2;
                    }
                } else if (item.getStreamNo() == 2) {
                    if (sizeFlag < 0) {
                        sizeFlag = 4;
                    } else {
                        sizeFlag |= 4;
                    }
                }
            }
        }
        return sizeFlag;
    }

    @Override
    public List<WaterMarkItem> getDeviceWaterMarkItemList() {
        return waterMarkItemList;
    }

    public static NvrDeviceLocalVideoAttrInfo parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        NvrDeviceLocalVideoAttrInfo v = new NvrDeviceLocalVideoAttrInfo();
        // Created unconditionally, so streamEncode is never null after parse. A missing key gives
        // an empty list, for which supportSize returns -1.
        v.streamEncode = new ArrayList<>();

        JSONArray arr = jsonObject.optJSONArray("streamEncode");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                v.streamEncode.add(NvrDeviceStreamInfo.parse(arr.optJSONObject(i)));
            }
        }
        // Removing the key stops parseJsonValue from handling the stream array. It also changes
        // the caller's JSONObject.
        jsonObject.remove("streamEncode");

        BaseDeviceLocalInfo.parseJsonValue(v, jsonObject, null);

        // This must run after parseJsonValue, because that call is what fills the three smart
        // flags copied into each stream.
        List<NvrDeviceStreamInfo> encodeList = v.streamEncode;
        if (encodeList != null) {
            for (NvrDeviceStreamInfo item : encodeList) {
                item.setEnableSmartH264(v.enableSmartH264);
                item.setEnableSmartH265(v.enableSmartH265);
                item.setSupportSmartEncode(v.supportSmartEncode);
            }
        }

        // The list holds this object itself, so edits made through the watermark item change this
        // object's watermarkingText and enableWatermarking. Without either key the list stays
        // null.
        if (jsonObject.has("enableWatermarking") || jsonObject.has("watermarkingText")) {
            v.waterMarkItemList = new ArrayList<>();
            v.waterMarkItemList.add(v);
        }

        KLog.d("debug NvrDeviceLocalVideoAttrInfo = %s", v);
        return v;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        //设置智能降码流的开关是否改变了
        boolean h264Mismatch = false, h265Mismatch = false;
        if(streamEncode != null) {
            for (NvrDeviceStreamInfo item : streamEncode) {
                // A mismatch means at least one stream's flag now differs from the channel-level
                // value, which is taken as a stream-side edit.
                if(enableSmartH264 != null && item.isEnableSmartH264() != enableSmartH264){
                    h264Mismatch = true;
                }
                if(enableSmartH265 != null && item.isEnableSmartH265() != enableSmartH265){
                    h265Mismatch = true;
                }
            }
        }

        // If enableSmartH264 is true and one stream was switched to false, the mismatch makes
        // mSmartH264 false. The stream's new value is sent, and if all streams agree the channel
        // value is sent unchanged.
        boolean mSmartH264 = enableSmartH264 != null && enableSmartH264;
        if(h264Mismatch){//如果改变了，那么进行取反
            mSmartH264 = !enableSmartH264;
        }

        boolean mSmartH265 = enableSmartH265 != null && enableSmartH265;
        if(h265Mismatch){//如果改变了，那么进行取反
            mSmartH265 = !enableSmartH265;
        }

        try {
            // Fields still at their absent markers are left out, so only values received or set
            // are sent back.
            if (channel != -1) {
                json.put("channel", channel);
            }
            if (previewInfo != null) {
                json.put("previewInfo", previewInfo);
            }
            if (videoEncodeLevel != -1) {
                json.put("videoEncodeLevel", videoEncodeLevel);
            }
            if (videoEncodeLevelList != null) {
                JSONArray arr = new JSONArray();
                for (int item : videoEncodeLevelList) {
                    arr.put(item);
                }
                json.put("videoEncodeLevelList", arr);
            }
            if (enableVideoEncodeLevel != null) {
                json.put("enableVideoEncodeLevel", enableVideoEncodeLevel);
            }
            // The key appears only when the channel value exists, but the value written is the one
            // adjusted for mismatches.
            if (enableSmartH264 != null) {
                json.put("enableSmartH264", mSmartH264);
            }
            if (enableSmartH265 != null) {
                json.put("enableSmartH265", mSmartH265);
            }
            if (supportSmartEncode != null) {
                json.put("supportSmartEncode", supportSmartEncode);
            }

            if (enableWatermarking != null) {
                json.put("enableWatermarking", enableWatermarking);
            }
            if (watermarkingText != null) {
                json.put("watermarkingText", watermarkingText);
            }
        } catch (JSONException e) {
        }
        // Streams are written through their own toJson after the scalar fields. An empty list
        // still yields an empty "streamEncode" array.
        if (streamEncode != null) {
            JSONArray arr = new JSONArray();
            for (DeviceStreamInfo item : streamEncode) {
                arr.put(item.toJson());
            }
            try {
                json.put("streamEncode", arr);
            } catch (JSONException e) {
            }
        }
        return json;
    }

    @Override
    public String toString() {
        return "NvrDeviceLocalVideoAttrInfo{" +
                "channel=" + channel +
                ", previewInfo='" + previewInfo + '\'' +
                ", videoEncodeLevel=" + videoEncodeLevel +
                ", videoEncodeLevelList=" + Arrays.toString(videoEncodeLevelList) +
                ", enableVideoEncodeLevel=" + enableVideoEncodeLevel +
                ", enableSmartH264=" + enableSmartH264 +
                ", enableSmartH265=" + enableSmartH265 +
                ", supportSmartEncode=" + supportSmartEncode +
                ", enableWatermarking=" + enableWatermarking +
                ", watermarkingText='" + watermarkingText + '\'' +
                ", streamEncode=" + streamEncode +
                // the list's only item is this object, so its size stands for it
                ", waterMarkItemList=" + (waterMarkItemList == null ? null : waterMarkItemList.size()) +
                '}';
    }
}
