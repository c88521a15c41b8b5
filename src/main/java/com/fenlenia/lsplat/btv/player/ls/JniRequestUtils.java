package com.fenlenia.lsplat.btv.player.ls;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns the fields of a request into the JSON text the device library takes.
 */
class JniRequestUtils {

    static String getRequestToJni(Map<String, ?> request) {
        return request == null ? "{}" : new JSONObject(request).toString();
    }
}
