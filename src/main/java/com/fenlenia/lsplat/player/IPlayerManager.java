package com.fenlenia.lsplat.player;

/**
 * player manager interface
 */
interface IPlayerManager {
    /**
     * Gives access to the HsPlayerManager of the implementing component.
     */
    HsPlayerManager getPlayerManager();
}
