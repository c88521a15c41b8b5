/*
 * Eagerly created singleton with no fields or operations beyond getInstance, which returns that
 * one instance.
 */
package com.fenlenia.lsplat.player;

class PlayerListManager {

    private static final PlayerListManager ourInstance = new PlayerListManager();

    static PlayerListManager getInstance() {
        return ourInstance;
    }

    private PlayerListManager() {
    }
}
