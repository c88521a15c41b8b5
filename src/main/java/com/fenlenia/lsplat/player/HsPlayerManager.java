/*
 * Manages the window slots of a multi-window player page as an ordered list of player hash codes,
 * one entry per slot with 0 for an empty slot, plus a map from each hash to its PlayerIml.
 * setResource(List, int) builds a new layout from a device list. It keeps players that are still
 * playing or loading in their slots, releases the other players, and puts the first new device in
 * the selected window. setResource(PlayListItem, ...) then installs a layout and can also save it
 * to the database under playType, and loadLastPlayList rebuilds a layout from those saved rows.
 * Selecting a window through setWindowPosition updates currentPlayerHash and sends a local status
 * broadcast tagged with mark.
 */
package com.fenlenia.lsplat.player;

import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.db.DBHelper;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * player window list manager
 */
class HsPlayerManager {
    /**
     * Holds the live layout; the two fields below are read from its getters once here, and
     * setResource refills the collections those getters return.
     */
    private final PlayListItem playListItemResource = new PlayListItem();
    /**
     * Values taken from playerHashList index this map; the 0 written for empty slots is never put
     * here by setResource or loadLastPlayList, so such lookups normally give null.
     */
    private final Map<Integer, PlayerIml> playerMap = playListItemResource.getPlayerMap();//key: hashCode; value: player
    /**
     * Index is the absolute window slot, and each value is a player hash, or 0 for an empty slot.
     */
    private final List<Integer> playerHashList = playListItemResource.getPlayerHashList();// 播放窗口列表
    /**
     * Copy of the hash list taken just before setResource(PlayListItem, ...) replaces it, so the
     * previous layout can still be read.
     */
    private final List<Integer> lastPlayerHashList = new ArrayList<>();// 播放窗口列表缓存
    /**
     * Hash of the selected window's player, or 0 when the selected slot is empty or out of range;
     * set by setWindowPosition or by loadLastPlayList.
     */
    private int currentPlayerHash = 0;//操作的窗口
    /**
     * Raw position as last passed to setWindowPosition; it may exceed the list size, and
     * setResource folds it back with position % length.
     */
    private int windowPosition = 0; //当前窗口的位置
    /**
     * Passed to each new PlayerIml's data source and used as the key for saved play lists.
     */
    private int playType;//播放类型
    /**
     * Given to every PlayerIml created here and sent with each status broadcast, so receivers can
     * tell managers apart.
     */
    private int mark;
    /**
     * Held while setResource swaps the layout and while the background save reads playerMap, so
     * the save and the swap do not interleave.
     */
    private Object lock = new Object();//锁

    public HsPlayerManager(int playType, int mark) {
        this.playType = playType;
        this.mark = mark;
    }

    /**
     * Returns null when no player has this hash, which includes 0 for an empty slot.
     */
    PlayAttr getPlayAttr(int key) {
        PlayerIml player = playerMap.get(key);
        return player != null ? player.getPlayAttr() : null;
    }

    /**
     * Out-of-range and empty slots map to hash 0, which normally finds no player and so yields
     * null.
     */
    PlayAttr getPlayAttrByAbsolutePosition(int position) {
        return getPlayAttr(getPlayerHashByPosition(position));
    }

    public int getMark() {
        return mark;
    }

    /**
     * 获取正在播放的设备
     */
    public List<HSDevice> getPlayingDevice() {
        // Walks the slots in order, so devices come back in window order; empty slots and idle
        // players are skipped.
        List<HSDevice> devices = new ArrayList<>();
        for (Integer key : playerHashList) {
            PlayerIml playerIml = playerMap.get(key);
            if (playerIml != null && playerIml.isPlayingOrLoading()) {
                devices.add(playerIml.getDevice());
            }
        }
        return devices;
    }

    /**
     * 获取绝对位置的窗口位置
     *
     * @param position
     * @param length
     */
    private int getCurrentWindowPosition(int position, int length) {
        // Folds an absolute position into a page of length windows; for example, position 5 with
        // length 4 gives slot 1. length must be non-zero, or % throws ArithmeticException.
        return position % length;
    }

    /**
     * more window player list resource
     *
     * @param resource
     * @param length
     * @param handleCache
     */
    void setResource(PlayListItem resource, final int length, final boolean handleCache) {
        // A null resource is ignored entirely: nothing is swapped, saved or reported.
        if (resource != null) {
            synchronized (lock) {
                // Snapshot taken before clearing, so getLastPlayerHashList still shows the
                // previous layout.
                lastPlayerHashList.clear();
                lastPlayerHashList.addAll(playerHashList);
                // Refilled in place: the final fields were set from these getters at construction
                // and are never reassigned.
                playListItemResource.getPlayerHashList().clear();
                playListItemResource.getPlayerMap().clear();
                playListItemResource.getPlayerMap().putAll(resource.getPlayerMap());
                playListItemResource.getPlayerHashList().addAll(resource.getPlayerHashList());
                // Re-selects the window after the swap, so currentPlayerHash points at a player in
                // the new layout and a status broadcast goes out; for example, windowPosition 5
                // with length 4 selects slot 1.
                setWindowPosition(getCurrentWindowPosition(windowPosition, length));
            }
            KLog.d("manager debug playCurrentPage playHash list = " + playerHashList);
            // Saving starts after the lock is released; savePlayList posts its work, and that work
            // takes the lock again.
            if (handleCache) {
                savePlayList();
            }
        }
    }

    /**
     * more window player list resource
     *
     * @param deviceList
     */
    PlayListItem setResource(final List<? extends HSDevice> deviceList, final int length) {
        // Builds a layout but does not change playerMap or playerHashList, although it releases
        // idle players and re-selects the window. A null list returns null and touches nothing.
        if (deviceList == null) {
            return null;
        }

        // map links each hash to its player in the new layout, playClientHashList links each slot
        // index to a hash, and playerHashsList is the final dense list of slots.
        Map<Integer, PlayerIml> map = new HashMap<>();
        Map<Integer, Integer> playClientHashList = new HashMap<>();
        List<Integer> playerHashsList = new ArrayList<>();

        //Stop the player that doesn't need to be played
        KLog.d("debug play setResource playerHashList = %s", playerHashList);
        int playingSize = 0;
        // Players still playing or loading keep their current slot; every other player in the
        // current layout is released here, even when its device is also in deviceList.
        for (Integer key : playerHashList) {
            PlayerIml playerIml = playerMap.get(key);
            if (playerIml != null) {
                KLog.d("debug play setResource playerIml isPlayingOrLoading = %s", playerIml.isPlayingOrLoading());
                if (playerIml.isPlayingOrLoading()) {
                    playingSize++;
                    // queryPositionByHash gives the first slot holding this hash, or 0 if none
                    // does.
                    playClientHashList.put(queryPositionByHash(playerIml.hashCode()), playerIml.hashCode());
                    map.put(playerIml.hashCode(), playerIml);
                } else {
                    //stop player
                    KLog.d("debug play setResource playerIml release = %d", playerIml.hashCode());
                    playerIml.release();
                }
            }
        }

        KLog.d("debug play setResource playingSize = %d", playingSize);
        KLog.d("debug play setResource playClientHashList = %s", playClientHashList);
        KLog.d("debug play setResource playerMapCache = %s", map);

        // Upper bound for the free-slot search: at least 16, and never less than new devices plus
        // kept players, so there are enough free slots below it for every device.
        int windowMax = Math.max(16, deviceList.size() + playingSize);

        // Example: kept players sit in slots 0 and 2, windowPosition is 5, length is 4 and the
        // devices are [A, B]; A takes slot 1 and B skips slots 0 to 2 and takes slot 3.
        boolean isCurrentFirst = false;
        int windowCount = 0;
        for (HSDevice play : deviceList) {
            // The first device goes into the selected window when that slot is free; if a kept
            // player holds it, every device falls through to the first-free-slot search.
            if (!isCurrentFirst && !playClientHashList.containsKey(getCurrentWindowPosition(windowPosition, length))) {
                isCurrentFirst = true;
                PlayerIml playerIml = new PlayerIml(mark);
                playerIml.setDataSource(play, playType);
                int key = playerIml.hashCode();
                map.put(key, playerIml);
                playClientHashList.put(getCurrentWindowPosition(windowPosition, length), key);
                continue;
            }

            // Scans up from the last slot filled, which is enough because every slot below it is
            // already taken.
            for (int i = windowCount; i < windowMax; i++) {
                if (!playClientHashList.containsKey(i)) {
                    PlayerIml playerIml = new PlayerIml(mark);
                    playerIml.setDataSource(play, playType);
                    int key = playerIml.hashCode();
                    windowCount = i;
                    map.put(key, playerIml);
                    playClientHashList.put(windowCount, key);
                    break;
                }
            }
        }

        // The length covers both the page size and the highest used slot, so kept players beyond
        // the page are kept; the example above gives [p0, A, p2, B].
        int listLen = Math.max(length, playClientHashList.size());
        for (Integer slot : playClientHashList.keySet()) {
            listLen = Math.max(listLen, slot + 1);
        }
        for (int i = 0; i < listLen; i++) {
            if (playClientHashList.containsKey(i)) {
                playerHashsList.add(playClientHashList.get(i));
            } else {
                // 0 marks an empty window.
                playerHashsList.add(0);
            }
        }

        PlayListItem data = new PlayListItem();
        data.getPlayerMap().putAll(map);
        data.getPlayerHashList().addAll(playerHashsList);
        // Re-selection runs against the current hash list, not the new one, because this method
        // does not install its result.
        setWindowPosition(getCurrentWindowPosition(windowPosition, length));
        return data;
    }

    private void savePlayList() {
        // The map is read when the task runs, so the save records whatever layout is installed at
        // that moment.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Replaces rather than merges: all rows for this playType are deleted before
                    // the current players are written.
                    DBAction.getInstance().deleteAllPlayList(playType);
                    for (Map.Entry<Integer, PlayerIml> entry : playerMap.entrySet()) {
                        if (entry.getValue() != null) {
                            HSDevice device = entry.getValue().getDevice();
                            // Only DeviceIml devices supply the DeviceItem that is saved; other
                            // HSDevice kinds are not stored.
                            if (device != null && device instanceof DeviceIml) {
                                DeviceIml deviceIml = (DeviceIml) device;
                                // Position is the player's first slot in the live hash list, which
                                // loadLastPlayList uses to rebuild the layout.
                                DBAction.getInstance().
                                        insertPlayList(deviceIml.getDeviceItem(), playType, queryPositionByHash(entry.getKey()));
                            }
                        }
                    }
                }
            }
        }, 1);
    }

    /**
     * Returns the field itself, which the next setResource(PlayListItem, ...) call overwrites.
     */
    public List<Integer> getLastPlayerHashList() {
        return lastPlayerHashList;
    }

    /**
     * Returns the field itself, so later swaps are visible through it.
     */
    public List<Integer> getPlayerHashList() {
        return playerHashList;
    }

    /**
     * Broadcasts only whether any player on the page is playing or loading, with no per-window
     * fields.
     */
    void checkPlayingOrLoading() {
        boolean hasPlayingWindow = false;
        for (Map.Entry<Integer, PlayerIml> entry : playerMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().isPlayingOrLoading()) {
                hasPlayingWindow = true;
                break;
            }
        }
        Intent intent = new Intent(IPlayCtrl.PLAY_STATUS_RECEIVER_ACTION);
        intent.putExtra(IPlayCtrl.PLAY_STATUS_RECEIVER_MARK, mark);
        intent.putExtra(IPlayCtrl.PLAY_STATUS_PAGE_PLAYING_STATUS, hasPlayingWindow);
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Only a change on the selected window's player triggers a report; other hashes are ignored.
     */
    public void touchPlayStatus(int hash) {
        if (hash == currentPlayerHash) {
            reportPlayStatus();
        }
    }

    /**
     * report current play window attr
     */
    private void reportPlayStatus() {
        PlayerIml playerIml = getMediaPlayerByHashCode(currentPlayerHash);
        boolean hasPlayingWindow = false;
        for (Map.Entry<Integer, PlayerIml> entry : playerMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().isPlayingOrLoading()) {
                hasPlayingWindow = true;
                break;
            }
        }
        Intent intent = new Intent(IPlayCtrl.PLAY_STATUS_RECEIVER_ACTION);
        intent.putExtra(IPlayCtrl.PLAY_STATUS_RECEIVER_MARK, mark);
        intent.putExtra(IPlayCtrl.PLAY_STATUS_PAGE_PLAYING_STATUS, hasPlayingWindow);
        // With a selected player, that player sends its own report via notifyReport(510) and this
        // intent carries only the page flag; otherwise the intent fills the per-window fields with
        // empty defaults.
        if (playerIml != null && currentPlayerHash != 0) {
            playerIml.notifyReport(510);
        } else {
            intent.putExtra(IPlayCtrl.PLAY_STATUS_CURRENT_STATUS, 0);
            intent.putExtra(IPlayCtrl.PLAY_STATUS_CURRENT_STREAM, 1);
            intent.putExtra(IPlayCtrl.PLAY_STATUS_REPORT_HASH, 0);
            intent.putExtra(IPlayCtrl.RECORD_TIME, 0);
            intent.putExtra(IPlayCtrl.PLAYBACK_RECORD_TYPE, 0);
            intent.putExtra(IPlayCtrl.PLAY_DEVICE_MARK, "");
            intent.putExtra(IPlayCtrl.PLAY_DEVICE_TYPE, 0);
        }
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Reports hash 0 with default stream, file and record values, using the current time as the
     * playback time.
     */
    private void notifyReport() {
        Intent intent = new Intent(IPlayCtrl.PLAY_STATUS_RECEIVER_ACTION);
        intent.putExtra(IPlayCtrl.PLAY_STATUS_RECEIVER_MARK, mark);
        intent.putExtra(IPlayCtrl.PLAY_STATUS_REPORT_HASH, 0);

        intent.putExtra(IPlayCtrl.PLAY_STATUS_CURRENT_STATUS, 0);
        intent.putExtra(IPlayCtrl.PLAY_STATUS_CURRENT_STREAM, 1);
        intent.putExtra(IPlayCtrl.PLAY_STATUS_SUPPORT_STREAM, "");
        intent.putExtra(IPlayCtrl.PLAY_STATUS_PLAYBACK_FILES, 0);
        intent.putExtra(IPlayCtrl.PLAY_STATUS_PLAYBACK_TIME, System.currentTimeMillis());
        intent.putExtra(IPlayCtrl.RECORD_TIME, 0);
        intent.putExtra(IPlayCtrl.PLAYBACK_RECORD_TYPE, 0);
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Counts slots, including empty ones, so it can exceed the number of players.
     */
    int getWindowLength() {
        return playerHashList.size();
    }

    PlayerIml getMediaPlayerByHashCode(int hashCode) {
        return playerMap.get(hashCode);
    }

    /**
     * @param position absolute window position
     * @return player hash
     */
    public int getPlayerHashByPosition(int position) {
        // 0 is the no-player value, returned alike for an empty list, an out-of-range position or
        // an empty slot.
        if (playerHashList.size() == 0) {
            return 0;
        }
        if (position >= 0 && position < playerHashList.size()) {
            return playerHashList.get(position);
        }
        return 0;
    }

    public int getCurrentPlayerHash() {
        return currentPlayerHash;
    }

    /**
     * Every call re-broadcasts status, even when the hash does not change.
     */
    private void setCurrentPlayerHash(int currentPlayerHash) {
        this.currentPlayerHash = currentPlayerHash;
        reportPlayStatus();
    }

    /**
     * Linear search that returns the first matching slot; a missing hash also gives 0, the same as
     * slot 0, and any exception during iteration likewise gives 0.
     */
    private int queryPositionByHash(int hash) {
        int position = 0;
        try {
            for (int item : playerHashList) {
                if (item == hash) {
                    return position;
                } else {
                    position++;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * The raw value is stored even when out of range, in which case the selection is cleared to 0.
     */
    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
        if (windowPosition >= 0 && windowPosition < playerHashList.size()) {
            setCurrentPlayerHash(playerHashList.get(windowPosition));
        } else {
            setCurrentPlayerHash(0);
        }
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    /**
     * Empties the live layout only; lastPlayerHashList, windowPosition and currentPlayerHash are
     * left as they are.
     */
    public void clear() {
        playerMap.clear();
        playerHashList.clear();
    }

    /**
     * Uses the playType given at construction.
     */
    PlayListItem loadLastPlayList() {
        return loadLastPlayList(playType);
    }

    PlayListItem loadLastPlayList(final int type) {
        // The listener's error() adds nothing; the code below treats a null result by returning
        // null.
        List<PlayItem> list = DBAction.getInstance().queryPlayList(type, new DBHelper.QueryListener<PlayItem>() {
            @Override
            public List<PlayItem> queryOk(Cursor cursor) {
                List<PlayItem> list = new ArrayList<>();
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        PlayItem playItem = new PlayItem();
                        playItem.deviceMask = cursor.getString(cursor.getColumnIndex("device_mask"));
                        playItem.capability = cursor.getString(cursor.getColumnIndex("capability"));
                        playItem.position = cursor.getInt(cursor.getColumnIndex("position"));
                        list.add(playItem);
                    }
                }
                return list;
            }

            @Override
            public void error() {

            }
        });

        if (list != null) {
            Map<Integer, PlayerIml> map = new HashMap<>();
            int maxPosition = 0;
            for (PlayItem entity : list) {
                // Rows whose device mask is not in the data cache are skipped, which leaves that
                // slot empty.
                DeviceItem item = AppWorkCore.getInstance().getDataCache().queryDeviceByMark(entity.deviceMask);
                if (item != null) {
                    PlayerIml playerIml = new PlayerIml(mark);
                    // Restores the saved capability onto the cached device before the player is
                    // built from it.
                    item.settingAttr(7, entity.capability);
                    playerIml.setDataSource(new DeviceIml(item, playType), playType);
                    // Keyed by saved position for now; the loop below rekeys each entry to its
                    // player's hash.
                    map.put(entity.position, playerIml);
                    maxPosition = Math.max(maxPosition, entity.position);
                }
            }

            if (map.size() > 0) {
                List<Integer> hashList = new ArrayList<>();
                // Builds a dense list from 0 to maxPosition with 0 in the gaps; for example, rows
                // at positions 0 and 2 give [h0, 0, h2].
                for (int i = 0; i <= maxPosition; i++) {
                    if (map.containsKey(i)) {
                        PlayerIml temp = map.get(i);
                        if (temp != null) {
                            int key = temp.hashCode();
                            hashList.add(key);
                            map.remove(i);
                            map.put(key, temp);
                        } else {
                            hashList.add(0);
                        }
                    } else {
                        hashList.add(0);
                    }
                }

                PlayListItem data = new PlayListItem();
                data.getPlayerMap().putAll(map);
                data.getPlayerHashList().addAll(hashList);

                // Sets currentPlayerHash directly rather than through setWindowPosition, so no
                // broadcast is sent and the fields still hold the old layout.
                if (windowPosition >= 0 && windowPosition < data.getPlayerHashList().size()) {
                    currentPlayerHash = data.getPlayerHashList().get(windowPosition);
                } else {
                    currentPlayerHash = 0;
                }
                return data;
            }
        }

        // null when nothing was saved or when no saved device is still in the cache.
        return null;
    }

    /**
     * One saved row: device mask, capability text and slot position.
     */
    class PlayItem {
        String deviceMask;
        String capability;
        int position;
    }
}
