/*
 * Holds one cloud-storage order record as raw strings and converts them on demand into the typed
 * values ICloudRecord asks for. parse creates an empty record and lets AppWorkCore.parseJsonValue
 * fill it from a JSONObject. The numeric accessors then parse the stored strings on every call and
 * fall back to fixed defaults instead of throwing. packageType and packageDay always return 0.
 * description returns order_name, which has no getter or setter and is left out of toString.
 */
package com.fenlenia.lsplat.work.data.model;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.json.JSONObject;

public class IotCloudRecord implements ICloudRecord {
    private String order_id;
    private String price;
    private String currency;
    private String iot_id;
    private String add_time;// 秒或毫秒时间戳
    private String card_type;
    private String order_description;
    private String order_name;// 持卡名称
    private String life_cycle;//有效期
    private String service_cycle;//服务期
    private String is_using;
    private String priority;//卡优先级

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIot_id() {
        return iot_id;
    }

    public void setIot_id(String iot_id) {
        this.iot_id = iot_id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getOrder_description() {
        return order_description;
    }

    public void setOrder_description(String order_description) {
        this.order_description = order_description;
    }


    public String getLife_cycle() {
        return life_cycle;
    }

    public void setLife_cycle(String life_cycle) {
        this.life_cycle = life_cycle;
    }

    public String getService_cycle() {
        return service_cycle;
    }

    public void setService_cycle(String service_cycle) {
        this.service_cycle = service_cycle;
    }

    public String getIs_using() {
        return is_using;
    }

    public void setIs_using(String is_using) {
        this.is_using = is_using;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    @Override
    public String description() {
        return order_name;
    }

    @Override
    public int currencyType() {
        try {
            // Any currency code other than 1 maps to 2. For example, "1" gives 1 and "3" gives 2,
            // and null or non-numeric text throws inside parseInt and also ends at 2.
            return Integer.parseInt(currency) == 1 ? 1 : 2;
        } catch (Exception ex) {
        }
        return 2;
    }

    @Override
    public double price() {
        // Parses the price string on each call; "12.5" gives 12.5, while null or non-numeric text
        // is caught and gives 0.
        try {
            return Double.parseDouble(price);
        } catch (Exception ex) {
        }
        return 0;
    }

    @Override
    public int packageType() {
        return 0;
    }

    @Override
    public int packageDay() {
        return 0;
    }

    @Override
    public long packageTime() {
        try {
            if (null != add_time) {
                // A value with as many digits as the current System.currentTimeMillis() string is
                // taken as milliseconds already; a null add_time skips this and yields 0, and any
                // other length is treated as seconds.
                String timestamp = String.valueOf(System.currentTimeMillis());
                if (add_time.length() == timestamp.length())
                    return Long.parseLong(add_time);
                try {
                    // The int is promoted to long by the 1000L factor, so the product cannot
                    // overflow; "60" gives 60000. Text that parses as a long but exceeds int range
                    // falls to the catch and is returned unscaled. Non-numeric text fails there
                    // too and reaches the outer catch, which gives 0.
                    return Integer.parseInt(add_time) * 1000L;
                } catch (Exception ex) {
                    return Long.parseLong(add_time);
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Returns the new record even if the helper fills nothing; any field that is not set stays
     * null.
     */
    public static IotCloudRecord parse(JSONObject jsonObject) {
        IotCloudRecord record = new IotCloudRecord();
        AppWorkCore.parseJsonValue(record, jsonObject);
        return record;
    }

    @Override
    public String toString() {
        return "IotCloudRecord{" +
                "order_id='" + order_id + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", iot_id='" + iot_id + '\'' +
                ", add_time='" + add_time + '\'' +
                ", card_type='" + card_type + '\'' +
                ", order_description='" + order_description + '\'' +
                ", life_cycle='" + life_cycle + '\'' +
                ", service_cycle='" + service_cycle + '\'' +
                ", is_using='" + is_using + '\'' +
                ", priority='" + priority + '\'' +
                '}';
    }
}
