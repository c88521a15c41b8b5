/*
 * Keeps one IPCDevice per iotId in a process-wide singleton and turns each device call into a
 * request to the IoT cloud API. Property reads and writes go straight to their paths. Every
 * service call, including PTZ control and the card record search, is first built as an
 * InvokeServiceRequest and sent to the service invoke path. send is the single exit: it builds the
 * HTTPS request and turns the client's reply into the JSON text each callback receives.
 */
package com.fenlenia.lsplat.iot.linkvisual;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.fenlenia.lsplat.iot.linkvisual.devmodel.bean.InvokeServiceRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Devices of the IoT cloud by iotId. Each one reads and writes its thing-model properties and
 * calls its services through the IoT API client. A callback gets false with the error text when
 * the request fails, else true with the cloud's reply as JSON text ({"code", "data",
 * "localizedMsg"}), whose code 200 means the device accepted it.
 */
public class IPCManager {

    /**
     * send uses all three paths with API version 1.0.2 and iotAuth authentication.
     */
    private static final String PATH_PROPERTIES_GET = "/thing/properties/get";
    private static final String PATH_PROPERTIES_SET = "/thing/properties/set";
    private static final String PATH_SERVICE_INVOKE = "/thing/service/invoke";
    private static final String API_VERSION = "1.0.2";

    private static final IPCManager ourInstance = new IPCManager();

    public static IPCManager getInstance() {
        return ourInstance;
    }

    /**
     * Keyed by iotId; ConcurrentHashMap rejects null keys, so getDevice with a null iotId throws
     * NullPointerException.
     */
    private final Map<String, IPCDevice> devices = new ConcurrentHashMap<>();

    private Context applicationContext;

    private String version;

    private IPCManager() {
    }

    /**
     * A null context leaves any earlier context in place; the version is stored as given, null
     * included.
     */
    public void init(Context context, String version) {
        if (context != null) {
            this.applicationContext = context.getApplicationContext();
        }
        this.version = version;
    }

    /**
     * The lookup and the put are separate steps, so two threads asking for a new iotId at once may
     * each build a device and the last put wins. Because an IPCDevice holds only its iotId, either
     * instance sends the same requests.
     */
    public IPCDevice getDevice(String iotId) {
        IPCDevice device = devices.get(iotId);
        if (device == null) {
            device = new IPCDevice(iotId);
            devices.put(iotId, device);
        }
        return device;
    }

    /**
     * The callback is told whether the device can be reached: it gets the device's properties
     * reply, as getProperties does.
     */
    public IPCDevice getDevice(String iotId, IPanelCallback initCallback) {
        // The device is returned at once; the properties reply reaches initCallback later.
        IPCDevice device = getDevice(iotId);
        device.getProperties(initCallback);
        return device;
    }

    public static class IPCDevice {

        private final String iotId;

        IPCDevice(String iotId) {
            this.iotId = iotId;
        }

        public void getProperties(IPanelCallback callback) {
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", iotId);
            send(PATH_PROPERTIES_GET, params, callback);
        }

        public void setProperties(Map<String, Object> properties, IPanelCallback callback) {
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", iotId);
            params.put("items", properties);
            send(PATH_PROPERTIES_SET, params, callback);
        }

        public void invokeService(InvokeServiceRequest request, IPanelCallback callback) {
            Map<String, Object> params = new HashMap<>();
            // service always sets the iotId, so the fallback to this device's iotId only applies
            // to requests built by other callers. Missing args become an empty map, so the cloud
            // always gets an args object.
            params.put("iotId", request.getIotId() != null ? request.getIotId() : iotId);
            params.put("identifier", request.getIdentifier());
            params.put("args", request.getArgs() != null ? request.getArgs() : new HashMap<String, Object>());
            send(PATH_SERVICE_INVOKE, params, callback);
        }

        /**
         * actionType is a code such as those of ActionTypeEnum: 4 starts moving up and 5 stops it.
         */
        public void PTZActionControl(int actionType, int step, IPanelCallback callback) {
            Map<String, Object> args = new HashMap<>();
            args.put("ActionType", actionType);
            args.put("Step", step);
            invokeService(service("PTZActionControl", args), callback);
        }

        /**
         * Times are in seconds; type is the record type the player searches for.
         */
        public void queryCardTimeList(long beginTime, long endTime, int querySize, int type, IPanelCallback callback) {
            // The arguments use the keys BeginTime, EndTime and Type, the same keys
            // TVideoFile.parse reads from each record entry.
            Map<String, Object> args = new HashMap<>();
            args.put("BeginTime", beginTime);
            args.put("EndTime", endTime);
            args.put("QuerySize", querySize);
            args.put("Type", type);
            invokeService(service("QueryRecordList", args), callback);
        }

        private InvokeServiceRequest service(String identifier, Map<String, Object> args) {
            InvokeServiceRequest request = new InvokeServiceRequest();
            request.setIotId(iotId);
            request.setIdentifier(identifier);
            request.setArgs(args);
            return request;
        }

        private void send(String path, Map<String, Object> params, final IPanelCallback callback) {
            IoTRequest request = new IoTRequestBuilder()
                    .setPath(path)
                    .setScheme(Scheme.HTTPS)
                    .setApiVersion(API_VERSION)
                    .setAuthType("iotAuth")
                    .setParams(params)
                    .build();
            // A fresh factory supplies the client for every request.
            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    if (callback != null) {
                        // With a null callback the reply is ignored on either path; a failure
                        // passes the exception's text, or "null" when there is none.
                        callback.onComplete(false, String.valueOf(e));
                    }
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                    if (callback == null) {
                        return;
                    }
                    // true here only means a reply arrived; a device refusal also lands here, with
                    // a code other than 200 in the JSON.
                    JSONObject reply = new JSONObject();
                    reply.put("code", response.getCode());
                    Object data = response.getData();
                    // Text data that parses as JSON is nested as an object, giving
                    // {"code":200,"data":{...}} rather than an escaped string; when parsing
                    // throws, the raw text stays as data.
                    if (data instanceof String) {
                        try {
                            data = JSONObject.parse((String) data);
                        } catch (Exception ignored) {
                        }
                    }
                    reply.put("data", data);
                    reply.put("localizedMsg", response.getLocalizedMsg());
                    callback.onComplete(true, reply.toJSONString());
                }
            });
        }
    }
}
