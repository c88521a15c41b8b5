package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A recording in the account server's cloud storage (reply to 20045/20046): id (vl_id, the
 * cursor the next page is asked from), device, channel, creation time in epoch seconds, length,
 * video url and thumbnail url.
 */
public class BtvCloudVideo implements ICloudVideo {

    private String vl_id;
    private String device_id;
    private String channel;
    private long create_time;
    private int duration;
    private String video_type;
    private String url;
    private String img_url;

    @Override
    public String actionId() {
        return vl_id;
    }

    @Override
    public long createTime() {
        return create_time * 1000L;
    }

    @Override
    public int source() {
        return BTV_DEVICE_SOURCE;
    }

    @Override
    public String videoType() {
        return video_type;
    }

    /**
     * 1 the thumbnail, any other value the video.
     */
    @Override
    public String videoUrl(int index) {
        return index == 1 ? img_url : url;
    }

    public String getChannel() {
        return channel;
    }

    public int getDuration() {
        return duration;
    }

    public static BtvCloudVideo parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        BtvCloudVideo video = new BtvCloudVideo();
        com.fenlenia.lsplat.work.data.AppWorkCore.parseJsonValue(video, object);
        return video;
    }
}
