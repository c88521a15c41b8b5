/*
 * Supplies media type 2, the code the video viewer stores for videos, through getShowMediaType.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

public class VideoFragment extends MediaFragment {


    @Override
    public int getShowMediaType() {
        return 2;
    }
}
