/*
 * Cloud purchase record read from a JSON object. parse fills the private fields through
 * AppWorkCore.parseJsonValue, and the ICloudRecord accessors convert their text into typed values,
 * returning neutral defaults when conversion fails.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.json.JSONObject;

public class BtvCloudRecord implements ICloudRecord {

    private String pfe_id;
    private String o_id;
    private String price;
    private String currency;
    private String channel;
    private String device_id;
    private String create_time;
    private String commodity_name;

    @Override
    public int currencyType() {
        // Only the exact text "CNY" gives 2; any other currency, null included, gives 1.
        if (TextUtils.equals(currency, "CNY")) {
            return 2;
        }
        return 1;
    }

    @Override
    public double price() {
        try {
            // A null or non-numeric price throws inside parseDouble and falls through to 0.
            return Double.parseDouble(price);
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int packageDay() {
        return 0;
    }

    @Override
    public long packageTime() {
        try {
            // create_time holds seconds, so "120" becomes 120000 milliseconds; text that cannot be
            // parsed gives 0.
            return Long.parseLong(create_time) * 1000l;
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int packageType() {
        return 0;
    }

    @Override
    public String description() {
        return commodity_name;
    }


    public static BtvCloudRecord parse(String msg) {
        try {
            // Invalid JSON or any other failure returns null instead of throwing.
            return parse(new JSONObject(msg));
        } catch (Exception e) {
        }
        return null;
    }

    public static BtvCloudRecord parse(JSONObject object) {
        BtvCloudRecord record = new BtvCloudRecord();
        AppWorkCore.parseJsonValue(record, object);
        return record;
    }
}
