/*
 * Reports whether a photo capture succeeded, together with a path string.
 */
package com.galvomex.daycarprotect.util.camera;

public interface TakePhotoCallback {
    //拍照完成回调
    void onCapture(boolean result, String path);
}
