/*
 * Sends JSON POST requests through one shared OkHttp client and keeps the login session alive by
 * storing its cookies both in memory and in SharedPreferences. The client's cookie jar hands every
 * response's cookies to saveCookies and asks loadCookies for each request's cookies. Both first
 * call loadSaved, which fills the in-memory list from preferences once a Context is available. All
 * cookie state is guarded by the instance lock, and clearCookie empties both stores, as
 * OwnReceiver does after logout.
 */
package com.fenlenia.lsplat.own;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * http 请求，登录会话 cookie 保存在 SharedPreferences 的 LocalKey.COOKIE_KEY 下
 */
class HttpHelper {

    /**
     * Eager singleton: the client and cookie list live as long as the process, so every caller
     * shares one session.
     */
    private static final HttpHelper ourInstance = new HttpHelper();

    static HttpHelper getInstance() {
        return ourInstance;
    }

    private static final String PREFS_NAME = "own_http";
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Holds at most one cookie per name, domain and path, replaced as responses arrive; touched
     * only under the instance lock.
     */
    private final List<Cookie> cookies = new ArrayList<>();
    /**
     * Stays false until preferences could actually be read, so a request made before a Context
     * exists does not block a later load.
     */
    private boolean cookiesLoaded = false;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                    saveCookies(list);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return loadCookies(url);
                }
            })
            .build();

    private HttpHelper() {
    }

    /**
     * post json 字符串；网络失败时返回 null
     */
    HttpResult<String> postString(String url, String body, Map<String, String> headers) {
        try {
            // The request goes to HttpAPI.local(url), so the override host applies here when set,
            // while the error log below shows the original url; a null body is posted as an empty
            // JSON body.
            Request.Builder builder = new Request.Builder()
                    .url(HttpAPI.local(url))
                    .post(RequestBody.create(body == null ? "" : body, JSON_TYPE));
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            // try-with-resources closes the response so its connection is released even when
            // reading the body throws.
            try (Response response = client.newCall(builder.build()).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                // Error statuses still carry their body text: a 404 gives resultCode 404 with the
                // server's error body, a 201 gives 0.
                return new HttpResult<>(response.isSuccessful() ? 0 : response.code(), text);
            }
        } catch (Exception e) {
            LogUtils.e("own http post error , url = " + url + ", e = " + e);
            return null;
        }
    }

    /**
     * 清除会话 cookie(内存和本地保存的)
     */
    synchronized void clearCookie() {
        cookies.clear();
        // Marked loaded so the next request does not reread preferences, whose saved entry is
        // removed just below.
        cookiesLoaded = true;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(LocalKey.COOKIE_KEY).apply();
        }
    }

    private synchronized void saveCookies(List<Cookie> list) {
        loadSaved();
        for (Cookie cookie : list) {
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            // Only unexpired cookies are kept after the old match is dropped, so a response that
            // sets an already-expired cookie acts as a delete.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            JSONArray array = new JSONArray();
            try {
                for (Cookie cookie : cookies) {
                    JSONObject item = new JSONObject();
                    // A URL is rebuilt from the cookie's own domain and path so Cookie.parse in
                    // loadSaved has a matching URL to validate it against.
                    item.put("url", (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path());
                    item.put("cookie", cookie.toString());
                    array.put(item);
                }
            } catch (Exception e) {
                LogUtils.e("own save cookie error , e = " + e);
            }
            // The whole list is rewritten each time; if serialising failed part way, the entries
            // collected so far are still saved.
            prefs.edit().putString(LocalKey.COOKIE_KEY, array.toString()).apply();
        }
    }

    private synchronized List<Cookie> loadCookies(HttpUrl url) {
        loadSaved();
        List<Cookie> ret = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            // Expired cookies stay in the list but are not sent; matches compares domain, path and
            // the secure flag with the request URL.
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                ret.add(cookie);
            }
        }
        return ret;
    }

    /**
     * 首次使用时读取上次保存的 cookie
     */
    private void loadSaved() {
        if (cookiesLoaded) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        // Set before parsing so a bad saved value is tried only once; unparsable entries are
        // skipped one by one, while an unreadable array stops the load.
        cookiesLoaded = true;
        try {
            JSONArray array = new JSONArray(prefs.getString(LocalKey.COOKIE_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                HttpUrl url = item == null ? null : HttpUrl.parse(item.optString("url"));
                Cookie cookie = url == null ? null : Cookie.parse(url, item.optString("cookie"));
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        } catch (Exception e) {
            LogUtils.e("own load cookie error , e = " + e);
        }
    }

    private SharedPreferences prefs() {
        Context context = Own.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
