package com.fenlenia.lsplat.btv.player.bean;

import java.util.List;

/**
 * One video stream of a device as its configuration reports it: the resolutions offered, the
 * index of the one in use and the frame rate.
 */
public class DeviceStream {
    private List<String> resolution;
    private int now_resolution;
    private FrameRate frame_rate;

    public List<String> getResolution() {
        return resolution;
    }

    public void setResolution(List<String> resolution) {
        this.resolution = resolution;
    }

    public int getNow_resolution() {
        return now_resolution;
    }

    public void setNow_resolution(int now_resolution) {
        this.now_resolution = now_resolution;
    }

    public FrameRate getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(FrameRate frame_rate) {
        this.frame_rate = frame_rate;
    }

    /**
     * The rate in use and the highest one the stream accepts.
     */
    public static class FrameRate {
        private int now_rate;
        private int totle_rate;

        public int getNow_rate() {
            return now_rate;
        }

        public void setNow_rate(int now_rate) {
            this.now_rate = now_rate;
        }

        public int getTotle_rate() {
            return totle_rate;
        }

        public void setTotle_rate(int totle_rate) {
            this.totle_rate = totle_rate;
        }
    }
}
