/*
 * Holds product offers: a Goods groups GoodsItem lists in two maps split by currency, and
 * GoodsItem is the common view used for display and comparison. BtvGoodItem and IotGoodItem fill
 * that view from two different JSON layouts. They override the getters so that id, name, price,
 * currency, term and free flag come from their own string fields instead of the base fields.
 * Equality and hashing go through those getters, so items of either kind compare by the same
 * rules. The price comparison tolerates a price string that cannot be parsed.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods {

    public static final int ALL_DAY = 0;
    public static final int MOTION = 1;

    private int sortNumber;
    private int goodsType;
    /**
     * These are lists keyed by an integer, one map for offers priced in USD and one for RMB. Both
     * stay null until their setter is called.
     */
    private Map<Integer, List<GoodsItem>> goodsUSD;
    private Map<Integer, List<GoodsItem>> goodsRMB;

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setGoodsUSD(Map<Integer, List<GoodsItem>> goodsUSD) {
        this.goodsUSD = goodsUSD;
    }

    public void setGoodsRMB(Map<Integer, List<GoodsItem>> goodsRMB) {
        this.goodsRMB = goodsRMB;
    }

    public Map<Integer, List<GoodsItem>> getGoodsUSD() {
        return goodsUSD;
    }

    public Map<Integer, List<GoodsItem>> getGoodsRMB() {
        return goodsRMB;
    }

    public static class GoodsItem {

        /**
         * USD and RMB are the only values that the subclasses' getMoneyType overrides return.
         */
        public static final int TOP_RIGHT_AD = 1;
        public static final int BOTTOM_AD = 2;
        public static final int USD = 1;
        public static final int RMB = 2;

        private int sortNumber;
        private boolean hasAD;
        private String adContent;
        private String goods;
        private double price;
        private int moneyType; // 1 USD , 2 RMB
        private String dec;
        private String activeDay;
        private int loopDay;
        private String goodsId;
        private boolean isFirstFree;

        public String getGoodsId() {
            return goodsId;
        }

        public boolean isFirstFree() {
            return isFirstFree;
        }

        public void setFirstFree(boolean firstFree) {
            isFirstFree = firstFree;
        }

        public int getSortNumber() {
            return sortNumber;
        }

        public void setSortNumber(int sortNumber) {
            this.sortNumber = sortNumber;
        }

        public boolean isHasAD() {
            return hasAD;
        }

        public void setHasAD(boolean hasAD) {
            this.hasAD = hasAD;
        }

        public String getAdContent() {
            return adContent;
        }

        public void setAdContent(String adContent) {
            this.adContent = adContent;
        }

        public String getGoods() {
            return goods;
        }

        public void setGoods(String goods) {
            this.goods = goods;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getMoneyType() {
            return moneyType;
        }

        public void setMoneyType(int moneyType) {
            this.moneyType = moneyType;
        }

        public String getDec() {
            return dec;
        }

        public void setDec(String dec) {
            this.dec = dec;
        }

        public String getActiveDay() {
            return activeDay;
        }

        public void setActiveDay(String activeDay) {
            this.activeDay = activeDay;
        }

        public int getLoopDay() {
            return loopDay;
        }

        public void setLoopDay(int loopDay) {
            this.loopDay = loopDay;
        }

        @Override
        public String toString() {
            return "GoodsItem{" +
                    "sortNumber=" + sortNumber +
                    ", hasAD=" + hasAD +
                    ", adContent='" + adContent + '\'' +
                    ", goods='" + goods + '\'' +
                    ", price=" + price +
                    ", moneyType=" + moneyType +
                    ", dec='" + dec + '\'' +
                    '}';
        }

        /**
         * Base items report 0; the subclasses divide their price by their term length.
         */
        public double averagePrice() {
            return 0d;
        }

        /**
         * Uses only goodsId and sortNumber, and equals also requires both of these to match, so
         * equal items always share a hash code.
         */
        @Override
        public int hashCode() {
            String id = getGoodsId();
            return 31 * (id == null ? 0 : id.hashCode()) + getSortNumber();
        }

        /**
         * Wraps getPrice because the subclasses parse a string there. A null price string throws
         * NullPointerException, and an empty or non-numeric one throws NumberFormatException; both
         * become null here. The base getPrice returns its double field and does not throw.
         */
        private static Double parsedPrice(GoodsItem item) {
            try {
                return item.getPrice();
            } catch (NumberFormatException | NullPointerException e) {
                return null;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof GoodsItem) {
                GoodsItem goodsItem = (GoodsItem) obj;
                // Fields are compared through getters, so for subclasses the overridden values
                // count, such as pfeId or c_id as the id.
                if (!TextUtils.equals(getGoodsId(), goodsItem.getGoodsId())) {
                    return false;
                }
                if (!TextUtils.equals(getActiveDay(), goodsItem.getActiveDay())) {
                    return false;
                }
                if (isFirstFree() != goodsItem.isFirstFree()) {
                    return false;
                }
                if (getSortNumber() != goodsItem.getSortNumber()) {
                    return false;
                }
                // This is an exact double comparison. Subclasses parse the price on every call, and
                // a missing or non-numeric price string only matches another unparsable price.
                Double price = parsedPrice(this);
                Double otherPrice = parsedPrice(goodsItem);
                if (price == null || otherPrice == null) {
                    if (price != null || otherPrice != null) {
                        return false;
                    }
                } else if (price.doubleValue() != otherPrice.doubleValue()) {
                    return false;
                }
                if (getMoneyType() != goodsItem.getMoneyType()) {
                    return false;
                }
                if (isHasAD() != goodsItem.isHasAD()) {
                    return false;
                }
                // adPosition is read straight from the field, not through a getter, so subclass
                // data does not affect it.
                if (adPosition != goodsItem.adPosition) {
                    return false;
                }
                // Null and empty strings are treated alike for the three text fields, so an item
                // with no ad text equals one whose ad text is empty.
                if (TextUtils.isEmpty(getAdContent())) {
                    if (!TextUtils.isEmpty(goodsItem.getAdContent())) {
                        return false;
                    }
                } else {
                    if (!getAdContent().equals(goodsItem.getAdContent())) {
                        return false;
                    }
                }
                if (TextUtils.isEmpty(getGoods())) {
                    if (!TextUtils.isEmpty(goodsItem.getGoods())) {
                        return false;
                    }
                } else {
                    if (!getGoods().equals(goodsItem.getGoods())) {
                        return false;
                    }
                }
                if (TextUtils.isEmpty(getDec())) {
                    if (!TextUtils.isEmpty(goodsItem.getDec())) {
                        return false;
                    }
                } else {
                    if (!getDec().equals(goodsItem.getDec())) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        private int adPosition;
    }

    /**
     * An offer parsed from the pfe_id, price and duration layout. Each value is kept as the raw
     * string from optString, which gives an empty string for a missing key.
     */
    public static class BtvGoodItem extends GoodsItem {

        private String pfeId;
        private String pfcId;
        private String pftId;
        /**
         * Hides the base double price; getPrice parses this string instead, so the base setPrice
         * does not change what getPrice returns for this type.
         */
        private String price;
        private String duration;
        private String canBeGift;
        private String lifeTime;
        private String currency;
        private String title;
        private String pfspId;
        /**
         * parse does not set this, so it stays 0 until setIsActive is called; isFirstFree depends
         * on it.
         */
        private int isActive;
        private String commdity_name;

        /**
         * Returns null for an empty string or for invalid JSON instead of throwing.
         */
        public static BtvGoodItem parse(String jsonString) {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject itemObj = null;
            try {
                itemObj = new JSONObject(jsonString);
                return parse(itemObj);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Builds a new item from the given object; sortNumber and isActive keep their default of 0
         * and adContent stays null.
         */
        public static BtvGoodItem parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            BtvGoodItem itemCache = new BtvGoodItem();
            itemCache.pfeId = json.optString("pfe_id");
            itemCache.pfcId = json.optString("pfc_id");
            itemCache.pftId = json.optString("pft_id");
            itemCache.price = json.optString("price");
            itemCache.duration = json.optString("duration");
            itemCache.canBeGift = json.optString("can_be_gift");
            itemCache.currency = json.optString("currency");
            itemCache.title = json.optString("sales_package_title");
            itemCache.pfspId = json.optString("pfsp_id");
            itemCache.lifeTime = json.optString("life_time");
            itemCache.commdity_name = json.optString("commdity_name");
            return itemCache;
        }

        /**
         * Gives the price per duration unit, rounded to two decimals: price 30 with duration 3
         * gives 10.0, and 25 over 3 gives 8.33. Locale.US keeps a dot as the decimal separator, so
         * the formatted text parses back. An unparsable price or duration gives 0.
         */
        @Override
        public double averagePrice() {
            try {
                return Double.parseDouble(String.format(Locale.US, "%.2f", getPrice() / Integer.parseInt(duration)));
            } catch (Exception e) {
                return 0d;
            }
        }

        public int getIsActive() {
            return isActive;
        }

        public void setIsActive(int isActive) {
            this.isActive = isActive;
        }

        public String getPfeId() {
            return pfeId;
        }

        public String getPfcId() {
            return pfcId;
        }

        public String getPftId() {
            return pftId;
        }

        public String getDuration() {
            return duration;
        }

        public String getCanBeGift() {
            return canBeGift;
        }

        public String getLifeTime() {
            return lifeTime;
        }

        public String getCurrency() {
            return currency;
        }

        public String getTitle() {
            return title;
        }

        public String getPfspId() {
            return pfspId;
        }

        @Override
        public boolean isFirstFree() {
            // The item is free only when can_be_gift is exactly "1" and isActive is 0; a value of
            // "1" with isActive 1 is not free.
            return TextUtils.equals("1",canBeGift) && isActive == 0;
        }

        /**
         * An item shows an ad exactly when it is first-free.
         */
        @Override
        public boolean isHasAD() {
            return isFirstFree();
        }

        @Override
        public String getAdContent() {
            return super.getAdContent();
        }

        @Override
        public void setAdContent(String adContent) {
            super.setAdContent(adContent);
        }

        @Override
        public String getGoods() {
            return commdity_name;
        }

        @Override
        public double getPrice() {
            // Parses the string on every call and throws on a missing or non-numeric price;
            // parsedPrice and averagePrice catch this.
            return Double.parseDouble(price);
        }

        @Override
        public String getActiveDay() {
            return getDuration();
        }

        @Override
        public int getMoneyType() {
            // Any currency other than the exact string USD, including an empty one, is reported as
            // RMB.
            if (TextUtils.equals("USD",currency)) {
                return USD;
            }
            return RMB;
        }

        @Override
        public String getGoodsId() {
            return pfeId;
        }

        @Override
        public String toString() {
            return "BtvGoodItem{" +
                    "pfeId='" + pfeId + '\'' +
                    ", pfcId='" + pfcId + '\'' +
                    ", pftId='" + pftId + '\'' +
                    ", price='" + price + '\'' +
                    ", duration='" + duration + '\'' +
                    ", canBeGift='" + canBeGift + '\'' +
                    ", lifeTime='" + lifeTime + '\'' +
                    ", currency='" + currency + '\'' +
                    ", title='" + title + '\'' +
                    ", pfspId='" + pfspId + '\'' +
                    '}';
        }
    }

    /**
     * An offer from the c_id and commodity_name layout, with public fields that parse fills in
     * place.
     */
    public static class IotGoodItem extends GoodsItem {
        public String c_id;
        public String commodity_name;
        public String life_cycle;
        public String service_cycle;
        public String price;
        public String currency;
        public boolean free;
        public String description;
        public String advertisement;
        public String ad_position;
        public long end_time;

        @Override
        public String getGoodsId() {
            return c_id;
        }

        @Override
        public boolean isFirstFree() {
            return free;
        }

        @Override
        public boolean isHasAD() {
            return isFirstFree();
        }

        @Override
        public String getAdContent() {
            return super.getAdContent();
        }

        @Override
        public void setAdContent(String adContent) {
            super.setAdContent(adContent);
        }

        @Override
        public String getGoods() {
            return commodity_name;
        }

        @Override
        public double getPrice() {
            return Double.parseDouble(price);
        }

        @Override
        public String getActiveDay() {
            return life_cycle;
        }

        @Override
        public int getMoneyType() {
            // Here the currency field is a code: only "1" maps to USD, and anything else, null
            // included, maps to RMB.
            if (TextUtils.equals("1",currency)) {
                return USD;
            }
            return RMB;
        }

        @Override
        public double averagePrice() {
            try {
                // Rounds the same way as BtvGoodItem.averagePrice but divides by service_cycle. A
                // price of 12 with a service_cycle of 12 gives 1.0, and a null or non-numeric
                // value gives 0.
                return Double.parseDouble(String.format(Locale.US, "%.2f", getPrice() / Integer.parseInt(service_cycle)));
            } catch (Exception e) {
                return 0d;
            }
        }

        /**
         * Overwrites only the keys present in json, so fields missing from it keep their earlier
         * values and several objects can be merged into one item. A null json leaves the item
         * unchanged, and end_time is not read here.
         */
        public void parse(JSONObject json) {
            if (json == null) {
                return;
            }
            if (json.has("commodity_name")) {
                commodity_name = json.optString("commodity_name");
            }
            if (json.has("life_cycle")) {
                life_cycle = json.optString("life_cycle");
            }
            if (json.has("service_cycle")) {
                service_cycle = json.optString("service_cycle");
            }
            if (json.has("free")) {
                free = json.optBoolean("free");
            }
            if (json.has("c_id")) {
                c_id = json.optString("c_id");
            }
            if (json.has("price")) {
                price = json.optString("price");
            }
            if (json.has("currency")) {
                currency = json.optString("currency");
            }
            if (json.has("description")) {
                description = json.optString("description");
            }
            if (json.has("advertisement")) {
                advertisement = json.optString("advertisement");
            }
            if (json.has("ad_position")) {
                ad_position = json.optString("ad_position");
            }
        }

    }

}
