/*
 * Supplies media type 1, the code the image viewer stores for images, through getShowMediaType.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

public class ImageFragment extends MediaFragment {

    @Override
    public int getShowMediaType() {
        return 1;
    }
}
