/*
 * Callback that receives the ImgControlData list when an image control task completes.
 */
package com.cydetra.snsemo.gallery_new;

import java.util.ArrayList;

public interface ImageControlTaskListener {
    public void onImageControlTaskComplete(ArrayList<ImgControlData> list);
}
