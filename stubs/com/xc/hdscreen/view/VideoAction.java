package com.xc.hdscreen.view;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

/**
 * Stand-in for the device library's video view actions (a native renderer no registry serves):
 * a snapshot of the picture shown, written to the full file path in the info.
 */
public interface VideoAction {
    void takePhoto(ImageInfo info);
}
