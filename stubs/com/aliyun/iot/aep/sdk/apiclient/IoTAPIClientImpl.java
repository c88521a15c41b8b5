/*
 * Stand-in for the Aliyun IoT API client (not on a registry here), which signs requests and sends
 * them to the IoT cloud. That cloud commands devices and signs users in; it is not rebuilt. So a
 * request is answered only by a Cloud that the caller set (from what the request carries), and is
 * refused as not available when none is set. Each request and its answer are logged through
 * ALog, and the registered trackers see every step, as with the SDK.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestWrapper;
import com.aliyun.iot.aep.sdk.apiclient.tracker.Tracker;
import com.aliyun.iot.aep.sdk.log.ALog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IoTAPIClientImpl {

    /** Whatever answers requests in place of the IoT cloud. */
    public interface Cloud {
        IoTResponse answer(IoTRequest request) throws Exception;
    }

    private static final String TAG = "IoTAPIClient";

    private static final IoTAPIClientImpl instance = new IoTAPIClientImpl();

    private final List<Tracker> trackers = new CopyOnWriteArrayList<>();

    private volatile Cloud cloud;

    public static IoTAPIClientImpl getInstance() {
        return instance;
    }

    private IoTAPIClientImpl() {
    }

    /** Sets what answers requests; null leaves the cloud unavailable. */
    public void setCloud(Cloud cloud) {
        this.cloud = cloud;
    }

    public void registerTracker(Tracker tracker) {
        if (tracker != null && !trackers.contains(tracker)) {
            trackers.add(tracker);
        }
    }

    public void send(IoTRequest request, IoTCallback callback) {
        IoTRequestWrapper wrapper = new IoTRequestWrapper(request);
        ALog.d(TAG, "request " + request.getPath() + " " + request.getParams());
        for (Tracker tracker : trackers) {
            tracker.onSend(request);
            tracker.onRealSend(wrapper);
        }
        IoTResponse response;
        try {
            Cloud current = cloud;
            if (current == null) {
                throw new IOException("IoT cloud not available");
            }
            response = current.answer(request);
        } catch (Exception e) {
            ALog.e(TAG, "request " + request.getPath() + " failed: " + e.getMessage());
            for (Tracker tracker : trackers) {
                tracker.onRawFailure(wrapper, e);
                tracker.onFailure(request, e);
            }
            if (callback != null) {
                callback.onFailure(request, e);
            }
            return;
        }
        ALog.d(TAG, "answer " + request.getPath() + " " + response.getCode() + " " + response.getData());
        for (Tracker tracker : trackers) {
            tracker.onRawResponse(wrapper, response);
            tracker.onResponse(request, response);
        }
        if (callback != null) {
            callback.onResponse(request, response);
        }
    }
}
