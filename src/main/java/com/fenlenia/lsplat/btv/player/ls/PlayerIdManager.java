package com.fenlenia.lsplat.btv.player.ls;

/**
 * Hands out the ids the device library knows players by, 1 to MAX_PLAYER_ID; an id is free again
 * once released. 0 means none is free.
 */
class PlayerIdManager {
    private static final int MAX_PLAYER_ID = 64;
    private static final PlayerIdManager instance = new PlayerIdManager();

    private final boolean[] used = new boolean[MAX_PLAYER_ID + 1];

    static PlayerIdManager getInstance() {
        return instance;
    }

    private PlayerIdManager() {
    }

    synchronized int getPlayerId() {
        for (int id = 1; id <= MAX_PLAYER_ID; id++) {
            if (!used[id]) {
                used[id] = true;
                return id;
            }
        }
        return 0;
    }

    synchronized void release(int id) {
        if (id > 0 && id <= MAX_PLAYER_ID) {
            used[id] = false;
        }
    }
}
