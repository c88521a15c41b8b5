/*
 * Estimates the device's country code and hands it to a GuessCountryListener from a background
 * thread. guess() first loads a country list from the app assets through parseCountry() into a
 * soft-referenced cache. It then takes a guess from the system locale, lets the telephony code
 * replace it, and, when a network is up, lets the cipCc() IP lookup replace that. With no guess so
 * far, it asks isEU() (reported as "DE") and then soHu(), and ends at "US". getLocationByLocal()
 * and cipCc() only read the cached list, so parseCountry() must run before them, and every HTTP
 * call runs synchronously through get().
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenlenia.lsplat.lsbtvapp.SoApplication;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据系统语言、SIM 卡和网络接口猜测当前所在的国家
 */
public class GuessCountry {

    /**
     * Invoked on the thread started by guess(), not on the main thread, so an implementation that
     * touches views has to post back to the UI thread itself.
     */
    public interface GuessCountryListener {
        void onGuessCountry(String country);
    }

    /**
     * Parsed asset country list shared by all lookups; the soft reference lets the VM drop it
     * under memory pressure, and parseCountry() reloads it when that has happened.
     */
    private SoftReference<JSONArray> localCountryJSONData = null;
    private OkHttpClient okHttpClient;
    private GuessCountryListener listener;

    /**
     * One client serves every request of this instance; only the connect timeout is set, to 20
     * seconds, and the other timeouts keep the client defaults.
     */
    public GuessCountry() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        okHttpClient = builder.build();
    }


    /**
     * Must be set before the guessing thread runs, because that thread checks the field at its
     * start and exits without any callback when it is null.
     */
    public void setListener(GuessCountryListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a new thread on every call; later sources override earlier ones, so the priority runs
     * locale, then SIM/telephony, then IP lookup, and after the null-listener check each normal
     * path reports one value.
     */
    public void guess() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String country = "";
                String cipCc = "";
                String local = "";
                String sim = "";
                try {
                    if (null == listener) return;

                    // Loads the asset list first, because getLocationByLocal() and cipCc() only
                    // read the cache and fall back when it is absent.
                    parseCountry();

                    local = getLocationByLocal();
                    if (!TextUtils.isEmpty(local)) {
                        country = local;
                    }
                    sim = getLocationBySim();
                    // Whenever readSIMCard() is true, the SIM result is never empty, since
                    // getDeviceCountryCode() ends at "us", so it always replaces the locale guess;
                    // e.g. locale "FR" with SIM ISO "de" becomes "DE".
                    if (!country.equals(sim) && !TextUtils.isEmpty(sim)) {
                        country = sim;
                    }

                    if (isNetworkConnected()) {
                        cipCc = cipCc();
                        // The IP result only counts when it is two characters after trimming, e.g.
                        // "JP"; an empty result from a failed lookup leaves the SIM or locale
                        // guess in place.
                        if (!TextUtils.isEmpty(cipCc) && cipCc.trim().length() == 2) {
                            if (!country.equals(cipCc)) {
                                country = cipCc;
                            }
                        }

                        KLog.d("debug GuessCountry guess cipCc = %s , local = %s , sim = %s", cipCc, local, sim);

                        if (!TextUtils.isEmpty(country)) {
                            // getLocationByLocal() returns the locale's three-letter ISO code when
                            // the list has no match, and only "CHN" is mapped here, to "CN"; the
                            // offline branch does no such mapping.
                            if (country.equals("CHN")) {
                                country = "CN";
                            }
                            listener.onGuessCountry(country);
                            return;
                        }

                        // Reached only when locale, SIM and IP lookup all gave nothing; a request
                        // judged to be in the EEA or of unknown region is reported as "DE".
                        if (isEU()) {
                            country = "DE";
                            listener.onGuessCountry("DE");
                            return;
                        }

                        // Last network source; an empty soHu() result falls back to "US".
                        String retSoHu = soHu();
                        if (!TextUtils.isEmpty(retSoHu)) {
                            listener.onGuessCountry(retSoHu);
                        } else {
                            listener.onGuessCountry("US");
                        }
                        KLog.d("debug GuessCountry guess retSoHu = %s , cipCc = %s , local = %s , sim = %s", retSoHu,
                                cipCc, local, sim);
                    } else {
                        // Without a network only the locale and SIM guesses are available, and
                        // "US" is reported when both are empty.
                        if (!TextUtils.isEmpty(country)) {
                            listener.onGuessCountry(country);
                        } else {
                            listener.onGuessCountry("US");
                        }
                    }
                } catch (Exception e) {
                    // Any exception on the way, such as a failing system service, still yields a
                    // callback with the best guess collected before it, or "US".
                    if (!TextUtils.isEmpty(country)) {
                        listener.onGuessCountry(country);
                    } else {
                        listener.onGuessCountry("US");
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the assets only when there is no cached array or the soft reference has been cleared,
     * so repeated calls are cheap.
     */
    private void parseCountry() {
        if (localCountryJSONData == null || localCountryJSONData.get() == null) {
            String data = loadCountryJSONFromAsset("sdk_fw_countries/zh-cn.json");
            // When the first asset is missing or unreadable, the second asset is tried.
            if (TextUtils.isEmpty(data)) {
                data = loadCountryJSONFromAsset("country_list.json");
            }

            try {
                // A parse failure is swallowed and leaves the previous reference, possibly null or
                // cleared, in place, which is why every reader checks both cases.
                localCountryJSONData = new SoftReference<>(new JSONArray(data));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Returns the whole asset as UTF-8 text, or null when it cannot be opened or read; the buffer
     * is sized by available() and filled by a single read().
     */
    private String loadCountryJSONFromAsset(String fileName) {
        String json = null;
        InputStream is = null;
        try {
            is = AppCoreIml.getInstance().getCtx().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return json;
    }

    /**
     * Maps the "cid" code or "cname" name from the soHu lookup onto a "domain_abbreviation" of the
     * asset list; an empty body, failed request, exception or missing match gives "".
     */
    private String soHu() {
        try {
            String areaName = "";
            String areaId = "";
            String urlSoHu = "http://pv.sohu.com/cityjson";
            Response response = get(urlSoHu, null);
            // Unsuccessful responses are closed here; successful ones are released by
            // body().string(), which reads the body to the end and closes it.
            if (null != response && !response.isSuccessful()) {
                response.close();
            }
            if (null != response && response.isSuccessful()) {

                String responseBody = response.body().string();
                String json = "";
                KLog.d("debug GuessCountry sohu data = " + responseBody);
                if (!TextUtils.isEmpty(responseBody)) {
                    // Keeps the text from the first '{' to the first '}' inclusive, so a reply
                    // shaped like prefix = {...}; yields {...}; with no '{' the substring call
                    // throws and the method returns "".
                    int index = responseBody.indexOf('{');
                    int lastIndex = responseBody.indexOf('}');
                    String dataJSON = responseBody.substring(index, lastIndex + 1);
                    json = dataJSON;
                    KLog.d("debug GuessCountry sohu data = " + dataJSON);
                    JSONObject jsonObject = new JSONObject(dataJSON);
                    areaId = jsonObject.optString("cid");
                    areaName = jsonObject.optString("cname");
                } else {
                    return "";
                }

                // Reloads the list in case the soft reference was cleared since guess() started.
                parseCountry();

                if (null == localCountryJSONData) return json;
                JSONArray jsonArray = localCountryJSONData.get();
                if (null == jsonArray) return json;
                // The first entry whose code equals "cid" or whose name contains "cname", ignoring
                // case, wins; an empty "cname" is contained in every name, so it selects the first
                // entry.
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    String domainAbbreviation = jo.optString("domain_abbreviation");
                    String areaName2 = jo.optString("area_name");

                    boolean yes = false;
                    if (domainAbbreviation.equals(areaId)) yes = true;
                    if (areaName2.toLowerCase(Locale.US).contains(areaName.toLowerCase(Locale.US)))
                        yes = true;

                    if (yes) {
                        return domainAbbreviation;
                    }
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * 根据 ip 获取地理位置
     * ip 地址的准确性不能给出，可能仅仅表示的地理位置是国家
     */
    private String cipCc() {
        // Unlike soHu(), this does not call parseCountry(); it depends on guess() having loaded
        // the list and returns "" when the list is missing.
        try {
            String urlCipCc = "http://cip.cc";
            Map<String, String> header = new HashMap<>();
            header.put("User-Agent", "curl/7.64.1");
            header.put("Accept", "*/*");
            header.put("Content-Type", "text/html; charset=UTF-8");
            Response response = get(urlCipCc, header);
            if (null != response && !response.isSuccessful()) {
                response.close();
            }
            if (null != response && response.isSuccessful()) {
                String strResult = response.body().string();
                if (!TextUtils.isEmpty(strResult)) {
                    Scanner input = new Scanner(strResult);
                    while (input.hasNextLine()) {
                        String line = input.nextLine();
                        if (!TextUtils.isEmpty(line)) {
                            if (line.contains("地址")) {
                                String[] fragment = line.split(":");
                                // A line with more than one ':' splits into more than two parts
                                // and is skipped, as is a line without any.
                                if (fragment != null && fragment.length == 2) {
                                    String body = fragment[1].trim();
                                    String[] bodyFragment = body.split(" ");
                                    if (null != bodyFragment && bodyFragment.length > 0) {
                                        String oldAddress = bodyFragment[0].trim();
                                        KLog.d("debug GuessCountry cip find address = " + oldAddress);

                                        String address = oldAddress;
                                        // A bare "中国" is narrowed by the rest of the line, e.g.
                                        // "地址 : 中国 香港" gives first word "中国" and then "中国香港"; with
                                        // neither region name it becomes "中国大陆".
                                        if (TextUtils.equals(oldAddress, "中国")) {
                                            address = "中国大陆";
                                            if (line.contains("香港")) {
                                                address = "中国香港";
                                            } else if (line.contains("台湾")) {
                                                address = "中国台湾";
                                            }
                                        }

                                        if (null == localCountryJSONData) return "";
                                        JSONArray jsonArray = localCountryJSONData.get();
                                        if (null == jsonArray) return "";

                                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                            JSONObject jo = jsonArray.optJSONObject(i);
                                            // The first entry whose "areaName" equals the address
                                            // exactly returns its "domainAbbreviation"; with no
                                            // hit the scan continues with later lines.
                                            String domainAbbreviation = jo.optString("domainAbbreviation");
                                            String areaName2 = jo.optString("areaName");
                                            if (TextUtils.equals(areaName2, address)) {
                                                return domainAbbreviation;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Maps the system locale onto the asset list by its three-letter ISO country, e.g. "USA", or
     * its English display name, e.g. "United States", returning the entry's "domain_abbreviation".
     */
    private String getLocationByLocal() {
        Locale locale;
        locale = SoApplication.getSystemLocale();

        String country = locale.getISO3Country();
        String name = locale.getDisplayCountry(Locale.US);
        // With no cached reference it returns "", but with a cleared reference or no match it
        // returns the raw three-letter code.
        if (null == localCountryJSONData) return "";
        JSONArray jsonArray = localCountryJSONData.get();
        if (null == jsonArray) return country;

        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject jo = jsonArray.optJSONObject(i);
            String domain_abbreviation = jo.optString("domain_abbreviation");
            String area_name = jo.optString("area_name");

            boolean yes = false;
            // An entry matches by code equality or by its name containing the display name,
            // ignoring case; the first match wins, and a locale without a country has an empty
            // display name that matches the first entry.
            if (domain_abbreviation.equals(country.toUpperCase(Locale.US))) yes = true;
            if (area_name.toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US)))
                yes = true;

            if (yes) {
                return domain_abbreviation;
            }
        }
        return country;
    }


    /**
     * Upper-cases the lower-case code from getDeviceCountryCode(), so e.g. "de" becomes "DE";
     * without a SIM the result is "".
     */
    private String getLocationBySim() {
        if (readSIMCard()) {
            return getDeviceCountryCode(AppCoreIml.getInstance().getCtx()).toUpperCase(Locale.US);
        }
        return "";
    }

    public boolean readSIMCard() {
        boolean flag = false;
        TelephonyManager tm = (TelephonyManager) AppCoreIml.getInstance().getCtx().getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getSimState()) { // getSimState()取得sim的状态，只有未知和无卡时视为没有sim卡
            case TelephonyManager.SIM_STATE_ABSENT:
                flag = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                flag = false;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                flag = true;
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                flag = true;
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                flag = true;
                break;
            case TelephonyManager.SIM_STATE_READY:
                flag = true;
                break;
            default:
                flag = true;
                break;
        }

        KLog.d("GuessCountry sim=>" + flag);

        return flag;
    }

    /**
     * Tries sources in order, accepting only two-character values and lower-casing them: SIM
     * country, then CDMA home operator or network country, then the first configuration locale,
     * then "us".
     */
    private static String getDeviceCountryCode(Context context) {
        String countryCode;

        // try to get country code from TelephonyManager service
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // query first getSimCountryIso()
            countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2)
                return countryCode.toLowerCase();

            String dcc;
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // special case for CDMA Devices
                dcc = getCDMACountryIso();
            } else {
                // for devices with SIM query getNetworkCountryIso()
                dcc = tm.getNetworkCountryIso();
            }

            if (dcc != null && dcc.length() == 2)
                return dcc.toLowerCase();
        }

        // if network country not available, get country code from the configuration locale
        if (Build.VERSION.SDK_INT >= 24)
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        else
            countryCode = context.getResources().getConfiguration().locale.getCountry();

        if (countryCode != null && countryCode.length() == 2)
            return countryCode.toLowerCase();

        // general fallback to "us"
        return "us";
    }

    /**
     * Takes the first three digits of the home operator number as the mobile country code, e.g.
     * "310004" gives 310 and "US"; a missing, short or non-numeric value throws inside the try, so
     * it returns null, as does an unlisted code.
     */
    private static String getCDMACountryIso() {
        try {
            // using reflection to access hidden class
            Class<?> idClass = Class.forName("android.os.SystemProperties");
            Method method = idClass.getMethod("get", String.class);

            // get home operator number: 'ro.cdma.home.operator.numeric'
            String home = (String) method.invoke(idClass, "ro.cdma.home.operator.numeric");

            // map the mobile country code to a country
            switch (Integer.parseInt(home.substring(0, 3))) {
                case 204: // Netherlands
                    return "NL";
                case 232: // Austria
                    return "AT";
                case 247: // Latvia
                    return "LV";
                case 255: // Ukraine
                    return "UA";
                case 262: // Germany
                    return "DE";
                case 283: // Armenia
                    return "AM";
                case 310:
                case 311:
                case 312:
                case 316: // United States
                    return "US";
                case 330: // Puerto Rico
                    return "PR";
                case 414: // Myanmar
                    return "MM";
                case 434: // Uzbekistan
                    return "UZ";
                case 450: // South Korea
                    return "KR";
                case 455: // Macau
                    return "MO";
                case 460: // China
                    return "CN";
                case 619: // Sierra Leone
                    return "SL";
                case 634: // Sudan
                    return "SD";
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reverse-geocodes the coordinates, narrowed to float, and returns the first address's country
     * code; any failure, including an empty result list, leaves "".
     */
    private String getCountryCode(Location location) {
        float latitude = (float) location.getLatitude();
        float longitude = (float) location.getLongitude();
        Geocoder geoCoder = new Geocoder(AppCoreIml.getInstance().getCtx());
        List<Address> locationAddress = null;
        String countryCode = "";
        try {
            locationAddress = geoCoder.getFromLocation(latitude, longitude, 1);
            Address address = locationAddress.get(0);
            countryCode = address.getCountryCode();
        } catch (Exception e) {
        }
        return countryCode;
    }

    /**
     * Reads the "is_request_in_eea_or_unknown" flag from a Google configuration endpoint; a failed
     * request, unparsable body or missing flag all give false.
     */
    private boolean isEU() {
        String urlAdservice = "http://adservice.google.com/getconfig/pubvendors";
        Response response = get(urlAdservice, null);
        if (null != response && !response.isSuccessful()) {
            response.close();
        }
        if (null != response && response.isSuccessful()) {
            try {
                String responseBody = response.body().string();
                KLog.d("debug GuessCountry isEU data = " + responseBody);
                JSONObject jsonObject = new JSONObject(responseBody);
                return jsonObject.optBoolean("is_request_in_eea_or_unknown");
            } catch (Exception e) {
            }
        }

        return false;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppCoreIml.getInstance().getCtx().getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Runs a blocking GET and returns the response, which the caller has to close, or null for an
     * empty URL or an I/O failure; a malformed URL throws IllegalArgumentException, which
     * propagates to the caller.
     */
    private Response get(String url, Map<String, String> header) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (null == builder) {
                return null;
            }

            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Call call = okHttpClient.newCall(builder.build());
            // execute() blocks the current thread, so these lookups have to stay off the main
            // thread.
            Response response = call.execute();

            if (null != response) {
                return response;
            }
        } catch (IOException e) {
        }
        return null;
    }

}
