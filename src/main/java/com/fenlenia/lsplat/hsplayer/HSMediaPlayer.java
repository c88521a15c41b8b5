/*
 * Wraps one platform player behind a facade that a window keeps for its whole life. setDataSource
 * releases any previous player, picks a class name from the device platform and the play type, and
 * builds that class by reflection. It then hands the new player the device and wires the player's
 * single listeners to this object's listener lists. After that, every IPlayer call is forwarded to
 * the current player, and each report the player makes is fanned out to every listener registered
 * here, with error and size reports naming this facade as the player. The listener lists outlive
 * player swaps, so listeners are registered once and keep working across setDataSource calls.
 */
package com.fenlenia.lsplat.hsplayer;

import android.view.View;

import com.fenlenia.lsplat.core.sapi.log.HSLog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player a window holds. setDataSource picks the player of the device's platform (1: the P2P
 * device library, 2: the IoT video platform) for live (type 1) or playback (type 2); every call is
 * passed on to it, and its reports go out to all listeners added here.
 */
public class HSMediaPlayer implements IPlayer {
    /**
     * The platform players live in packages above this one and are created by name.
     */
    private static final String BTV_LIVE = "com.fenlenia.lsplat.btv.player.ls.LSLivePlayer";
    private static final String BTV_PLAYBACK = "com.fenlenia.lsplat.btv.player.ls.LSPlaybackPlayer";
    private static final String IOT_LIVE = "com.fenlenia.lsplat.iot.play.IotLivePlayer";
    private static final String IOT_PLAYBACK = "com.fenlenia.lsplat.iot.play.IotPlaybackPlayer";

    /**
     * Null before the first successful setDataSource and after any failed one; release leaves it
     * set, so later calls still reach the released player until setDataSource replaces it.
     */
    private PlayerIml player;

    /**
     * Copy-on-write lists let a listener be added, even from inside a callback, while bind's loops
     * iterate; each loop walks a snapshot, so a listener added mid-dispatch is first called on the
     * next report.
     */
    private final List<OnRenderedFirstFrameListener> renderedFirstFrameListeners = new CopyOnWriteArrayList<>();
    private final List<OnPlayerStateChangedListener> playerStateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<OnInfoListener> infoListeners = new CopyOnWriteArrayList<>();
    private final List<OnErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<OnSeekCompleteListener> seekCompleteListeners = new CopyOnWriteArrayList<>();
    private final List<OnVideoSizeChangedListener> videoSizeChangedListeners = new CopyOnWriteArrayList<>();

    /**
     * @return false when the device is missing or its platform has no player
     */
    public boolean setDataSource(IDevice device, int type) {
        // The old player is released and dropped before any check, so a call that then returns
        // false leaves no player and the forwarding methods do nothing.
        if (player != null) {
            player.release();
            player = null;
        }
        if (device == null) {
            return false;
        }
        String className;
        // Only platform 2 selects the IoT classes, and only type 2 selects playback: platform 2
        // with type 2 gives IotPlaybackPlayer, platform 1 with type 1 gives LSLivePlayer, platform
        // 0 or 3 also falls through to the LS classes, and any type other than 2 means live.
        if (device.hsPlayerDevicePlatform() == 2) {
            className = type == 2 ? IOT_PLAYBACK : IOT_LIVE;
        } else {
            className = type == 2 ? BTV_PLAYBACK : BTV_LIVE;
        }
        PlayerIml iml = createPlayer(className);
        if (iml == null) {
            return false;
        }
        // The device goes in before bind, and player is assigned last, so this.player only ever
        // points at a player that already has its data source and reports to the lists.
        iml.setDataSource(device);
        bind(iml);
        player = iml;
        return true;
    }

    /**
     * Uses the no-argument constructor, opened with setAccessible so a non-public one also works.
     */
    private static PlayerIml createPlayer(String className) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (PlayerIml) constructor.newInstance();
        } catch (Exception e) {
            HSLog.e("HSMediaPlayer no player " + className + " e = " + e);
            return null;
        }
    }

    /**
     * PlayerIml holds one listener of each kind, so bind installs one bridge per kind that loops
     * over the matching list; PlayerIml has no seek-complete setter, so that kind gets no bridge.
     */
    private void bind(PlayerIml iml) {
        iml.setOnRenderedFirstFrameListener(new OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                for (OnRenderedFirstFrameListener listener : renderedFirstFrameListeners) {
                    listener.onRenderedFirstFrame();
                }
            }
        });
        iml.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int state) {
                for (OnPlayerStateChangedListener listener : playerStateChangedListeners) {
                    listener.onPlayerStateChange(state);
                }
            }
        });
        // Only the int form of liveStreamInfo is overridden, so a platform player calling the
        // boolean form on this bridge goes through the interface default: liveStreamInfo(true, 1,
        // 0, 1) reaches each listener as liveStreamInfo(1, 1, 0, 1).
        iml.setOnInfoListener(new OnInfoListener() {
            @Override
            public void rate(int rate) {
                for (OnInfoListener listener : infoListeners) {
                    listener.rate(rate);
                }
            }

            @Override
            public void liveStreamInfo(int fluency, int bd, int hd, int highPpd) {
                for (OnInfoListener listener : infoListeners) {
                    listener.liveStreamInfo(fluency, bd, hd, highPpd);
                }
            }

            @Override
            public void liveCurrentStreamInfo(int stream) {
                for (OnInfoListener listener : infoListeners) {
                    listener.liveCurrentStreamInfo(stream);
                }
            }

            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> files) {
                for (OnInfoListener listener : infoListeners) {
                    listener.playbackSearchRecordFiles(files);
                }
            }

            @Override
            public void playbackProcess(long currentTime) {
                for (OnInfoListener listener : infoListeners) {
                    listener.playbackProcess(currentTime);
                }
            }
        });
        iml.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(IPlayer iPlayer, int error, int ctrlCode) {
                for (OnErrorListener listener : errorListeners) {
                    listener.onError(HSMediaPlayer.this, error, ctrlCode);
                }
            }
        });
        iml.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IPlayer iPlayer, int width, int height) {
                for (OnVideoSizeChangedListener listener : videoSizeChangedListeners) {
                    listener.onVideoSizeChanged(HSMediaPlayer.this, width, height);
                }
            }
        });
    }

    /**
     * Each add method skips null and keeps duplicates, so a listener added twice is called twice
     * per report; there is no remove, so listeners stay for the life of this object.
     */
    public void addOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        if (listener != null) renderedFirstFrameListeners.add(listener);
    }

    public void addOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        if (listener != null) playerStateChangedListeners.add(listener);
    }

    public void addOnInfoListener(OnInfoListener listener) {
        if (listener != null) infoListeners.add(listener);
    }

    public void addOnErrorListener(OnErrorListener listener) {
        if (listener != null) errorListeners.add(listener);
    }

    /**
     * No platform player reports a finished seek, so these listeners are kept but not called.
     */
    public void addOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (listener != null) seekCompleteListeners.add(listener);
    }

    public void addOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        if (listener != null) videoSizeChangedListeners.add(listener);
    }

    /**
     * Null when no player is set, including after a failed setDataSource.
     */
    @Override
    public View getPlayView() {
        return player == null ? null : player.getPlayView();
    }

    /**
     * Throws when no player was set, so the caller can fall back to a stop.
     */
    @Override
    public void start() {
        player.start();
    }

    /**
     * From here on, each call is dropped silently while no player is set.
     */
    @Override
    public void start(long startTime) {
        if (player != null) player.start(startTime);
    }

    @Override
    public void stop() {
        if (player != null) player.stop();
    }

    /**
     * Only forwards the call; the reference stays, and the next setDataSource calls release on the
     * same player again before replacing it.
     */
    @Override
    public void release() {
        if (player != null) player.release();
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public void rePlay() {
        if (player != null) player.rePlay();
    }

    @Override
    public void seek(long positionMs) {
        if (player != null) player.seek(positionMs);
    }

    @Override
    public void setRate(int rate) {
        if (player != null) player.setRate(rate);
    }

    @Override
    public void switchStream(int stream) {
        if (player != null) player.switchStream(stream);
    }

    @Override
    public void ptz(int type, int action) {
        if (player != null) player.ptz(type, action);
    }

    @Override
    public void openTalk() {
        if (player != null) player.openTalk();
    }

    @Override
    public void stopTalk() {
        if (player != null) player.stopTalk();
    }

    @Override
    public void openNVRCall() {
        if (player != null) player.openNVRCall();
    }

    @Override
    public void stopNVRCall() {
        if (player != null) player.stopNVRCall();
    }

    @Override
    public void switchSoundOn() {
        if (player != null) player.switchSoundOn();
    }

    @Override
    public void switchSoundOff() {
        if (player != null) player.switchSoundOff();
    }

    @Override
    public void takePhoto(File file) {
        if (player != null) player.takePhoto(file);
    }

    @Override
    public void startRecord(File file) {
        if (player != null) player.startRecord(file);
    }

    @Override
    public void stopRecord() {
        if (player != null) player.stopRecord();
    }

    @Override
    public void setVRMode(int type) {
        if (player != null) player.setVRMode(type);
    }
}
