// Stand-in for lzy ImagePicker's CropImageView; only its crop-frame Style is used by the app.
package com.lzy.imagepicker.view;

public class CropImageView {
    /**
     * Only RECTANGLE here; the library's Style also has CIRCLE.
     */
    public enum Style { RECTANGLE }
}
