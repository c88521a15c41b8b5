/*
 * Holds a device's preset positions with their count and limits, parsed from JSON. parse fills the
 * plain fields with parseJsonValue and builds the preset list, keeping one entry per preset index.
 * Each PresetItem falls back to an app string for an unnamed read-only preset. It also reads
 * whichever of its two enable fields was set.
 */
package com.fenlenia.lsplat.work.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtzPreset extends BaseDeviceLocalInfo {

    private int auto3DStatus;
    private int presetNum;
    private int presetMin;
    private int presetMax;

    public int getAuto3DStatus() {
        return auto3DStatus;
    }

    public void setAuto3DStatus(int auto3DStatus) {
        this.auto3DStatus = auto3DStatus;
    }

    public int getPresetNum() {
        return presetNum;
    }

    public void setPresetNum(int presetNum) {
        this.presetNum = presetNum;
    }

    public int getPresetMin() {
        return presetMin;
    }

    public void setPresetMin(int presetMin) {
        this.presetMin = presetMin;
    }

    public int getPresetMax() {
        return presetMax;
    }

    public void setPresetMax(int presetMax) {
        this.presetMax = presetMax;
    }

    public List<PresetItem> getPresetItemList() {
        return presetItemList;
    }

    public void setPresetItemList(List<PresetItem> presetItemList) {
        this.presetItemList = presetItemList;
    }

    private List<PresetItem> presetItemList;


    @Override
    public Object toJson() {
        return super.toJson();
    }

    public static PtzPreset parse(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        PtzPreset result = new PtzPreset();
        parseJsonValue(result,jsonObject,null);
        JSONArray array = jsonObject.optJSONArray("presetList");
        // The list is always replaced, so it is never null after parse, even when presetList is
        // absent.
        result.presetItemList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                PresetItem item = new PresetItem();
                parseJsonValue(item,array.optJSONObject(i),null);
                KLog.d("debug PtzPreset parse presetItem = %s",item);
                // contains relies on PresetItem.equals, so the first entry for an index wins; two
                // entries with index 3 keep the first one's name and flags.
                if (!result.presetItemList.contains(item)) {
                    result.presetItemList.add(item);
                }
            }
        }
        return result;
    }

    public static class PresetItem {
        private int presetIdx;
        private String presetName;
        /**
         * -1 marks enablePreset and enable as not set, so getEnablePreset can tell them from a
         * real 0.
         */
        private int enablePreset = -1;
        private int readOnly = 0;
        private int enable = -1;
        private int speed;
        private String name;

        public int getPresetIdx() {
            return presetIdx;
        }

        public void setPresetIdx(int presetIdx) {
            this.presetIdx = presetIdx;
        }

        public String getPresetName() {
            // A set name wins. Otherwise a read-only preset takes the app string resource named
            // "readOnly" plus its index, such as "readOnly2" for index 2. A missing resource, a
            // failed lookup or a preset that is not read-only gives "".
            if (!TextUtils.isEmpty(presetName)) {
                return presetName;
            }
            if (readOnly == 1) {
                try {
                    Context context = AppCoreIml.getInstance().getCtx();
                    String key = "readOnly" + presetIdx;
                    int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
                    if (id != 0) {
                        return context.getString(id);
                    }
                }catch (Exception e) {
                }
            }
            return "";
        }

        public void setPresetName(String presetName) {
            this.presetName = presetName;
            // name mirrors presetName so the two stay equal after a set.
            this.name = presetName;
        }

        public int getEnablePreset() {
            // enablePreset is preferred, then enable, then 0 when neither was set; for example
            // enablePreset -1 and enable 1 give 1.
            if (enablePreset >= 0) return enablePreset;
            if (enable >= 0) return enable;
            return 0;
        }

        public void setEnablePreset(int enablePreset) {
            this.enablePreset = enablePreset;
            // Both fields are set so the getter returns this value whichever field it reads.
            enable = enablePreset;
        }

        public int getReadOnly() {
            return readOnly;
        }

        public void setReadOnly(int readOnly) {
            this.readOnly = readOnly;
        }

        @Override
        public boolean equals(Object o) {
            // Identity is the preset index alone, and hashCode matches it, so two items with
            // different names but the same index are equal.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PresetItem that = (PresetItem) o;
            return presetIdx == that.presetIdx;
        }

        @Override
        public int hashCode() {
            return Objects.hash(presetIdx);
        }

        @Override
        public String toString() {
            return "PresetItem{" +
                    "presetIdx=" + presetIdx +
                    ", presetName='" + presetName + '\'' +
                    ", enablePreset=" + enablePreset +
                    ", readOnly=" + readOnly +
                    ", enable=" + enable +
                    ", speed=" + speed +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

}
