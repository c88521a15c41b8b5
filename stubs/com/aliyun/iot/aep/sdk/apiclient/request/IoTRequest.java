/*
 * Stand-in for a request of the Aliyun IoT API client (not on a registry here): what the app asks
 * the IoT cloud, as built by IoTRequestBuilder.
 */
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IoTRequest {

    private final String host;
    private final String path;
    private final Scheme scheme;
    private final String apiVersion;
    private final String authType;
    private final Map<String, Object> params;

    IoTRequest(String host, String path, Scheme scheme, String apiVersion, String authType, Map<String, Object> params) {
        this.host = host;
        this.path = path;
        this.scheme = scheme;
        this.apiVersion = apiVersion;
        this.authType = authType;
        this.params = params == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(params));
    }

    /** The host the SDK sends to; null means the region's default host. */
    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAuthType() {
        return authType;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
