package com.fenlenia.lsplat.btv.player.bean;

import java.util.List;

/**
 * The motion detection periods of one day: each period a start and an end as the device gives
 * them.
 */
public class Motdata {
    private List<AlarmTime> time;

    public List<AlarmTime> getTime() {
        return time;
    }

    public void setTime(List<AlarmTime> time) {
        this.time = time;
    }

    public static class AlarmTime {
        private String motst;
        private String motet;

        public String getMotst() {
            return motst;
        }

        public void setMotst(String motst) {
            this.motst = motst;
        }

        public String getMotet() {
            return motet;
        }

        public void setMotet(String motet) {
            this.motet = motet;
        }
    }
}
