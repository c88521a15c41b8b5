package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * An alarm event of an IoT device (event list or push notification): iotId, event id, the id
 * its pictures are looked up by (extEventId, the eventId when none is given), type, time in epoch
 * milliseconds, device name and picture urls.
 */
public class IotEventMsgInfo implements IEventMessage {

    private static final long serialVersionUID = 7561029384756102938L;

    private String iotId;
    private String eventId;
    private String extEventId;
    private String deviceName;
    private int eventType;
    private long eventTime;
    private String picUrl;
    private String thumbUrl;

    public String getIotId() {
        return iotId;
    }

    public String getExtEventId() {
        return extEventId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public String id() {
        return eventId;
    }

    @Override
    public String serialNumber() {
        return iotId;
    }

    @Override
    public String name() {
        return deviceName;
    }

    @Override
    public int type() {
        return eventType;
    }

    @Override
    public int source() {
        return IOT_SOURCE;
    }

    @Override
    public long time() {
        return eventTime;
    }

    /**
     * 1 the thumbnail (the picture when there is none), any other value the picture.
     */
    @Override
    public String url(int type) {
        if (type == 1 && thumbUrl != null && !thumbUrl.isEmpty()) {
            return thumbUrl;
        }
        return picUrl;
    }

    /**
     * Takes the urls of a picture entry (picUrl, thumbUrl).
     */
    public void parsePictureInfo(JSONObject picture) {
        if (picture == null) {
            return;
        }
        if (picture.has("picUrl")) {
            picUrl = picture.optString("picUrl");
        }
        if (picture.has("thumbUrl")) {
            thumbUrl = picture.optString("thumbUrl");
        }
    }

    public static IotEventMsgInfo parse(JSONObject object) {
        IotEventMsgInfo info = new IotEventMsgInfo();
        if (object != null) {
            com.fenlenia.lsplat.work.data.AppWorkCore.parseJsonValue(info, object);
            if (info.extEventId == null || info.extEventId.isEmpty()) {
                info.extEventId = info.eventId;
            }
        }
        return info;
    }

    /**
     * The "ext" text of a push notification; null when it is not a JSON object or names no device.
     */
    public static IotEventMsgInfo parseNotification(String ext) {
        try {
            IotEventMsgInfo info = parse(new JSONObject(ext));
            return info.iotId == null || info.iotId.isEmpty() ? null : info;
        } catch (Exception e) {
            return null;
        }
    }
}
