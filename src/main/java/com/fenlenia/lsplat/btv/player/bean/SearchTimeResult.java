package com.fenlenia.lsplat.btv.player.bean;

/**
 * The answer to one record search, kept with the id of the player that asked.
 */
public class SearchTimeResult {
    private int playerId;
    private JniResponseBean response;

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public JniResponseBean getResponse() {
        return response;
    }

    public void setResponse(JniResponseBean response) {
        this.response = response;
    }
}
