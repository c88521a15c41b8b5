/*
 * Reflection-based JSON mapping for device settings models. toJson reads the fields declared on
 * the runtime subclass and writes them into a JSONObject, and the static parseJsonValue copies
 * matching JSON keys back into any object's declared fields. Subclasses shape the output by
 * overriding toJsonRule or toJsonRuleString: when both give nothing, every supported field is
 * written flat; otherwise only the fields the rule names are written, either at top level or
 * grouped under a parent key. A failure on one field is swallowed, so the remaining fields still
 * convert.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own, so the reflective loops only ever see the fields of the concrete
 * subclass, not inherited ones.
 */
public class BaseDeviceLocalInfo implements IJsonParam {

    /**
     * Output depends on the rule: no rule gives {field: value, ...}; a rule entry without names
     * writes that field at top level; an entry with names writes {key: {name: value, ...}}.
     * Supported types are boolean, Boolean, String, int, int[], long[] and String[]. Fields of
     * other types, such as long, Integer or List, are skipped.
     */
    @Override
    public Object toJson() {
        long[] longValue = null;
        JSONObject jsonObject = new JSONObject();
        // Static fields are included too, because getDeclaredFields returns them and f.get reads
        // them without needing an instance.
        Field[] fields = this.getClass().getDeclaredFields();

        // toJsonRule wins; the string form is parsed only when the map hook returns null or an
        // empty map.
        Map<String, List<String>> jsonRuleMap = toJsonRule();
        if ((jsonRuleMap == null || jsonRuleMap.isEmpty()) && !TextUtils.isEmpty(toJsonRuleString())) {
            jsonRuleMap = parseRule2Map(toJsonRuleString());
        }
        // A rule string that fails to parse also ends up null here, so a malformed rule falls back
        // to writing every field.
        if (jsonRuleMap == null || jsonRuleMap.isEmpty()) {
            for (Field f : fields) {
                try {
                    f.setAccessible(true);
                    // isAssignableFrom on a primitive class matches only a field declared as
                    // exactly that primitive, so the int check never picks up Integer fields. A
                    // null Boolean or String value makes put remove the key instead of writing
                    // null.
                    if (f.getType().isAssignableFrom(Boolean.TYPE) || f.getType().isAssignableFrom(Boolean.class)) {
                        jsonObject.put(f.getName(), f.get(this));
                    } else if (f.getType().isAssignableFrom(String.class)) {
                        jsonObject.put(f.getName(), f.get(this));
                    } else if (f.getType().isAssignableFrom(Integer.TYPE)) {
                        jsonObject.put(f.getName(), f.getInt(this));
                    } else if (f.getType().isAssignableFrom(int[].class)) {
                        JSONArray intList = new JSONArray();
                        int[] s = (int[]) f.get(this);
                        if (s != null) {
                            for (int intValue : s) {
                                intList.put(intValue);
                            }
                        }
                        jsonObject.put(f.getName(), intList);
                    } else if (f.getType().isAssignableFrom(long[].class)) {
                        JSONArray longList = new JSONArray();
                        longValue = (long[]) f.get(this);
                        if (longValue != null) {
                            for (long l : longValue) {
                                longList.put(l);
                            }
                        }
                        jsonObject.put(f.getName(), longList);
                    } else if (f.getType().isAssignableFrom(String[].class)) {
                        JSONArray listJson = new JSONArray();
                        String[] s = (String[]) f.get(this);
                        if (s != null) {
                            for (String value : s) {
                                listJson.put(value);
                            }
                        }
                        jsonObject.put(f.getName(), listJson);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Group order follows the map's iteration order, which for the HashMap built by
            // parseRule2Map is not the order of the rule text.
            for (Map.Entry<String, List<String>> item : jsonRuleMap.entrySet()) {
                // Created for every entry, but attached only in the branch where the entry has
                // names.
                JSONObject childObject = new JSONObject();
                // A null or empty name list means the key itself is a field name. The matching
                // field goes straight into the top-level object, and a key that matches no field
                // adds nothing.
                if (item.getValue() == null || item.getValue().isEmpty()) {
                    for (Field f : fields) {
                        if (TextUtils.equals(item.getKey(), f.getName())) {
                            try {
                                f.setAccessible(true);
                                if (f.getType().isAssignableFrom(Boolean.TYPE) || f.getType().isAssignableFrom(Boolean.class)) {
                                    jsonObject.put(f.getName(), f.get(this));
                                } else if (f.getType().isAssignableFrom(String.class)) {
                                    jsonObject.put(f.getName(), f.get(this));
                                } else if (f.getType().isAssignableFrom(Integer.TYPE)) {
                                    jsonObject.put(f.getName(), f.getInt(this));
                                } else if (f.getType().isAssignableFrom(int[].class)) {
                                    JSONArray intList = new JSONArray();
                                    int[] s = (int[]) f.get(this);
                                    if (s != null) {
                                        for (int intValue : s) {
                                            intList.put(intValue);
                                        }
                                    }
                                    jsonObject.put(f.getName(), intList);
                                } else if (f.getType().isAssignableFrom(long[].class)) {
                                    JSONArray longList = new JSONArray();
                                    longValue = (long[]) f.get(this);
                                    if (longValue != null) {
                                        for (long l : longValue) {
                                            longList.put(l);
                                        }
                                    }
                                    jsonObject.put(f.getName(), longList);
                                } else if (f.getType().isAssignableFrom(String[].class)) {
                                    JSONArray listJson = new JSONArray();
                                    String[] s = (String[]) f.get(this);
                                    if (s != null) {
                                        for (String value : s) {
                                            listJson.put(value);
                                        }
                                    }
                                    jsonObject.put(f.getName(), listJson);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    // Names with no matching field are skipped, and a repeated name just
                    // overwrites the same child key.
                    for (String n : item.getValue()) {
                        for (Field f : fields) {
                            if (TextUtils.equals(n, f.getName())) {
                                try {
                                    f.setAccessible(true);
                                    if (f.getType().isAssignableFrom(Boolean.TYPE) || f.getType().isAssignableFrom(Boolean.class)) {
                                        childObject.put(f.getName(), f.get(this));
                                    } else if (f.getType().isAssignableFrom(String.class)) {
                                        childObject.put(f.getName(), f.get(this));
                                    } else if (f.getType().isAssignableFrom(Integer.TYPE)) {
                                        childObject.put(f.getName(), f.getInt(this));
                                    } else if (f.getType().isAssignableFrom(int[].class)) {
                                        JSONArray intList = new JSONArray();
                                        int[] s = (int[]) f.get(this);
                                        if (s != null) {
                                            for (int intValue : s) {
                                                intList.put(intValue);
                                            }
                                        }
                                        childObject.put(f.getName(), intList);
                                    } else if (f.getType().isAssignableFrom(long[].class)) {
                                        JSONArray longList = new JSONArray();
                                        longValue = (long[]) f.get(this);
                                        if (longValue != null) {
                                            for (long l : longValue) {
                                                longList.put(l);
                                            }
                                        }
                                        childObject.put(f.getName(), longList);
                                    } else if (f.getType().isAssignableFrom(String[].class)) {
                                        JSONArray listJson = new JSONArray();
                                        String[] s = (String[]) f.get(this);
                                        if (s != null) {
                                            for (String value : s) {
                                                listJson.put(value);
                                            }
                                        }
                                        childObject.put(f.getName(), listJson);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // The group is attached even if none of its names matched, leaving an empty
                    // object under the key. Example: key "property" with names [encodeType,
                    // sampleRate] and field values 17 and 8000 gives
                    // {"property":{"encodeType":17,"sampleRate":8000}}.
                    try {
                        jsonObject.put(item.getKey(), childObject);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return jsonObject;
    }


    /**
     * Turns rule text into the map form. Each top-level key whose value is a JSON object maps to
     * the list of that object's key names, and those values are ignored. Any other value maps to
     * null, meaning a top-level field. Example: {"a":true,"g":{"x":1,"y":2}} gives a→null and
     * g→[x, y]. Empty text, or invalid JSON after the stack trace is printed, returns null.
     */
    private Map<String, List<String>> parseRule2Map(String rule) {
        if (TextUtils.isEmpty(rule)) {
            return null;
        }
        try {
            Map<String, List<String>> tempMap = new HashMap<String, List<String>>();
            JSONObject jsonObject = new JSONObject(rule);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (jsonObject.opt(key) instanceof JSONObject) {
                    JSONObject subObject = jsonObject.optJSONObject(key);
                    if (subObject != null) {
                        Iterator<String> subKeys = subObject.keys();
                        List<String> subKeyList = new ArrayList<>();
                        while (subKeys.hasNext()) {
                            String subKey = subKeys.next();
                            subKeyList.add(subKey);
                        }
                        tempMap.put(key, subKeyList);
                    }
                } else {
                    tempMap.put(key, null);
                }
            }
            return tempMap;
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Fills obj in two passes and returns the same obj. The first pass reads keys of node equal to
     * field names. The second reads child objects of node whose keys are listed in jsonKeys, so
     * values found there overwrite the first pass. A key absent from node leaves the field's
     * current value, including initializer defaults. A null obj or node returns obj unchanged.
     */
    public static <T> T parseJsonValue(T obj, JSONObject node, String[] jsonKeys) {
        if (obj == null || node == null) {
            return obj;
        }
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field f : fields) {
            if (node.has(f.getName())) {
                try {
                    f.setAccessible(true);
                    // A value that is not a JSON array makes optJSONArray return null, so the
                    // array field keeps its old value rather than being cleared.
                    if (f.getType().isAssignableFrom(long[].class)) {
                        JSONArray jsonArray = node.optJSONArray(f.getName());
                        if (jsonArray != null) {
                            long[] value = new long[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                value[i] = jsonArray.optLong(i);
                            }
                            f.set(obj, value);
                        }
                    } else if (f.getType().isAssignableFrom(String[].class)) {
                        JSONArray jsonArray = node.optJSONArray(f.getName());
                        if (jsonArray != null) {
                            String[] value = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                value[i] = jsonArray.optString(i, "0");
                            }
                            f.set(obj, value);
                        }
                    } else if (f.getType().isAssignableFrom(int[].class)) {
                        JSONArray jsonArray = node.optJSONArray(f.getName());
                        if (jsonArray != null) {
                            int[] value = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                value[i] = jsonArray.optInt(i, 0);
                            }
                            f.set(obj, value);
                        }
                    } else if (f.getType().isAssignableFrom(int.class)) {
                        // optInt gives 0 when the value cannot be read as a number. The boxed
                        // result is unboxed by Field.set into the int field.
                        f.set(obj, node.optInt(f.getName()));
                    } else if (f.getType().isAssignableFrom(Boolean.TYPE) || f.getType().isAssignableFrom(Boolean.class)) {
                        // A nested object under a boolean field's name counts as true. Otherwise
                        // optBoolean gives false for anything it cannot read as a boolean.
                        if (node.opt(f.getName()) instanceof JSONObject) {
                            f.set(obj, true);
                        } else {
                            f.set(obj, node.optBoolean(f.getName()));
                        }
                    } else if (f.getType().isAssignableFrom(String.class)) {
                        // JSON null maps to Java null rather than the text "null". Other values,
                        // numbers included, are stored in their string form.
                        f.set(obj, node.isNull(f.getName()) ? null : node.optString(f.getName()));
                    } else if (f.getType().isAssignableFrom(List.class)) {
                        JSONArray stringListJson = node.optJSONArray(f.getName());
                        if (stringListJson != null) {
                            List<String> stringList = new ArrayList<>();
                            for (int i = 0; i < stringListJson.length(); i++) {
                                stringList.add(stringListJson.optString(i));
                            }
                            f.set(obj, stringList);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // Runs only for a non-empty jsonKeys. It walks node's own keys and keeps the listed ones,
        // so names in jsonKeys that node lacks are ignored.
        if (jsonKeys != null && jsonKeys.length > 0) {
            List<String> keys = new ArrayList<String>();
            keys.addAll(Arrays.asList(jsonKeys));
            Iterator<String> it = node.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (keys.contains(key)) {
                    JSONObject childObject = node.optJSONObject(key);
                    // A listed key whose value is not a JSON object is skipped.
                    if (childObject != null) {
                        for (Field f : fields) {
                            if (childObject.has(f.getName())) {
                                try {
                                    f.setAccessible(true);
                                    if (f.getType().isAssignableFrom(long[].class)) {
                                        JSONArray jsonArray = childObject.optJSONArray(f.getName());
                                        if (jsonArray != null) {
                                            long[] value = new long[jsonArray.length()];
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                value[i] = jsonArray.optLong(i);
                                            }
                                            f.set(obj, value);
                                        }
                                    } else if (f.getType().isAssignableFrom(String[].class)) {
                                        JSONArray jsonArray = childObject.optJSONArray(f.getName());
                                        if (jsonArray != null) {
                                            String[] value = new String[jsonArray.length()];
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                value[i] = jsonArray.optString(i);
                                            }
                                            f.set(obj, value);
                                        }
                                    } else if (f.getType().isAssignableFrom(int[].class)) {
                                        JSONArray jsonArray = childObject.optJSONArray(f.getName());
                                        if (jsonArray != null) {
                                            int[] value = new int[jsonArray.length()];
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                value[i] = jsonArray.optInt(i, 0);
                                            }
                                            f.set(obj, value);
                                        }
                                    } else if (f.getType().isAssignableFrom(int.class)) {
                                        f.set(obj, childObject.optInt(f.getName()));
                                    } else if (f.getType().isAssignableFrom(Boolean.TYPE) || f.getType().isAssignableFrom(Boolean.class)) {
                                        // The first pass's rule that a nested object means true
                                        // does not apply here; only optBoolean is used.
                                        f.set(obj, childObject.optBoolean(f.getName()));
                                    } else if (f.getType().isAssignableFrom(String.class)) {
                                        f.set(obj, childObject.isNull(f.getName()) ? null : childObject.optString(f.getName()));
                                    } else if (f.getType().isAssignableFrom(List.class)) {
                                        JSONArray stringListJson = childObject.optJSONArray(f.getName());
                                        if (stringListJson != null) {
                                            List<String> stringList = new ArrayList<>();
                                            for (int i = 0; i < stringListJson.length(); i++) {
                                                stringList.add(stringListJson.optString(i));
                                            }
                                            f.set(obj, stringList);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Hook for subclasses that maps a group key to field names, with a null or empty list for a
     * top-level field. The default null leaves the choice to toJsonRuleString.
     */
    public Map<String, List<String>> toJsonRule() {
        return null;
    }

    /**
     * Hook for subclasses that gives the rule as JSON text, read only when toJsonRule yields
     * nothing. The default empty string keeps toJson in flat mode.
     */
    public String toJsonRuleString() {
        return "";
    }

}
