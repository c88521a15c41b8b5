/*
 * Holds an Integer-keyed map of PlayerIml and a list of Integers, both created empty and returned
 * by reference, so callers fill and read them in place.
 */
package com.fenlenia.lsplat.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListItem {
    private final Map<Integer,PlayerIml> playerMap;
    private final List<Integer> playerHashList;

    public PlayListItem() {
        playerMap =new HashMap<>();
        playerHashList=new ArrayList<>();
    }

    Map<Integer, PlayerIml> getPlayerMap() {
        return playerMap;
    }

    public List<Integer> getPlayerHashList() {
        return playerHashList;
    }
}
