package com.fenlenia.lsplat.hsplayer;

import android.view.View;

import java.io.File;
import java.util.List;

/**
 * One player window. The status word holds one state (1 idle, 2 loading, 4 playing, 8 released)
 * and flag bits: 0x10 sound on, 0x20 talking, 0x40 recording, 0x80 NVR call, 0x100 paused.
 */
public interface IPlayer {

    View getPlayView();

    void start();

    /**
     * Starts playback at the given time in milliseconds.
     */
    void start(long startTime);

    void stop();

    void release();

    void pause();

    void rePlay();

    void seek(long positionMs);

    void setRate(int rate);

    void switchStream(int stream);

    void ptz(int type, int action);

    void openTalk();

    void stopTalk();

    void openNVRCall();

    void stopNVRCall();

    void switchSoundOn();

    void switchSoundOff();

    void takePhoto(File file);

    void startRecord(File file);

    void stopRecord();

    void setVRMode(int type);

    interface OnRenderedFirstFrameListener {
        void onRenderedFirstFrame();
    }

    interface OnPlayerStateChangedListener {
        void onPlayerStateChange(int state);
    }

    interface OnInfoListener {
        void rate(int rate);

        /**
         * Each value is 1 when the device offers that stream.
         */
        void liveStreamInfo(int fluency, int bd, int hd, int highPpd);

        /**
         * Same report with the fluent stream given as a flag.
         */
        default void liveStreamInfo(boolean fluency, int bd, int hd, int highPpd) {
            liveStreamInfo(fluency ? 1 : 0, bd, hd, highPpd);
        }

        void liveCurrentStreamInfo(int stream);

        void playbackSearchRecordFiles(List<TVideoFile> files);

        void playbackProcess(long currentTime);
    }

    interface OnErrorListener {
        /**
         * @param error    a play error, 0 when the error belongs to an action
         * @param ctrlCode an action error, 0 when the error belongs to playing
         */
        void onError(IPlayer player, int error, int ctrlCode);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer player, int width, int height);
    }
}
