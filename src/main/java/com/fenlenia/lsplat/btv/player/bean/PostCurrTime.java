package com.fenlenia.lsplat.btv.player.bean;

/**
 * Playback progress of one player: the time in milliseconds, as text, the stream has reached.
 */
public class PostCurrTime {
    private final int playerId;
    private final String currentTime;

    public PostCurrTime(int playerId, String currentTime) {
        this.playerId = playerId;
        this.currentTime = currentTime;
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getCurrentTime() {
        return currentTime;
    }
}
