/*
 * Wraps PictureSelector gallery launches for images, mixed media, avatars and videos. Each one
 * builds a chained configuration with GlideEngine as the loader and hands the picked LocalMedia
 * list to a Kotlin lambda. The call returns at once, and the result arrives later through an
 * OnResultCallbackListener. Only selectSingleImage and selectVideo report cancellation, by passing
 * null. The other methods ignore it, so their listener runs only when a result is delivered.
 */
package com.galvomex.daycarprotect.util

import android.app.Activity
import androidx.fragment.app.Fragment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

/**
 * 图片选择器类，用于选择一张或者多张图片
 */
object ImageSelectorUtil {
    /**
     * Default upper bound on selected items for the multi-select helpers.
     */
    const val MAX_IMAGE_COUNT = 9

    /**
     * 功能：选择图片
     */
    fun selectImage(activity: Activity, maxImageCount: Int = MAX_IMAGE_COUNT, listener: (result: List<LocalMedia>) -> Unit) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine())//必填参数,图片加载引擎
            .isCompress(true)
            .maxSelectNum(maxImageCount)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) = listener.invoke(result)
                // Cancelling leaves the listener uncalled, so callers cannot tell that the picker
                // was dismissed.
                override fun onCancel() {
                }
            })
    }
    fun selectImageOfVideo(activity: Activity, maxImageCount: Int = MAX_IMAGE_COUNT,maxVideoCount: Int = 1,
        isCompress:Boolean = true, listener: (result: List<LocalMedia>) -> Unit) {
        // Picks the selection mode from the limit: maxImageCount 1 gives SINGLE and 9 gives
        // MULTIPLE. maxVideoSelectNum caps videos separately from maxSelectNum.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofAll())
            .imageEngine(GlideEngine())//必填参数,图片加载引擎
            .selectionMode(if(maxImageCount == 1) PictureConfig.SINGLE else PictureConfig.MULTIPLE)
            .isCompress(isCompress)
            .maxVideoSelectNum(maxVideoCount)
            .maxSelectNum(maxImageCount)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) = listener.invoke(result)
                override fun onCancel() {
                }
            })
    }
    /**
     * This Fragment overload sets neither selectionMode nor isCompress, so both stay at the
     * library defaults, unlike the Activity overload.
     */
    fun selectImageOfVideo(activity: Fragment, maxImageCount: Int = MAX_IMAGE_COUNT,maxVideoCount: Int = 1,
                           listener: (result: List<LocalMedia>) -> Unit) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofAll())
            .imageEngine(GlideEngine())//必填参数,图片加载引擎
            .maxVideoSelectNum(maxVideoCount)
            .maxSelectNum(maxImageCount)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) = listener.invoke(result)
                override fun onCancel() {
                }
            })
    }

    /**
     * 功能：选择一张图片
     */
    fun selectSingleImage(activity: Activity, listener: (result: List<LocalMedia>?) -> Unit) {
        // Uses single mode with no maxSelectNum call and compression on, like selectImage.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .imageEngine(GlideEngine())//必填参数,图片加载引擎
            .isCompress(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) = listener.invoke(result)
                // Passing null marks a cancellation, which is why this listener takes a nullable
                // list.
                override fun onCancel() = listener.invoke(null)
            })
    }

    /**
     * 功能：选择头像（用于设置头像）
     */
    fun selectHeadImage(
        activity: Activity,
        isCircleCrop: Boolean = false,
        listener: (result: List<LocalMedia>) -> Unit
    ) {
        // Opens the cropper after the pick. isCircleCrop is passed to circleDimmedLayer, and
        // hideBottomControls(false) keeps the crop controls visible.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .isEnableCrop(true)
            .imageEngine(GlideEngine())//必填参数,图片加载引擎
            .isCompress(true)
            .circleDimmedLayer(isCircleCrop)
            .hideBottomControls(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) = listener.invoke(result)
                override fun onCancel() {
                }
            })
    }

    /**
     * 功能：选择头像（用于设置头像）
     */
    fun selectHeadImage(fragment: Fragment, listener: (result: List<LocalMedia>) -> Unit) {
        // This Fragment overload always turns on the circular dimmed layer, whereas the Activity
        // overload leaves it off unless asked.
        PictureSelector.create(fragment)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine())//必填参数,图片加载引擎
            .selectionMode(PictureConfig.SINGLE)
            .isEnableCrop(true)
            .isCompress(true)
            .circleDimmedLayer(true)
            .hideBottomControls(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) = listener.invoke(result)
                override fun onCancel() {
                }
            })
    }

    fun selectVideo(activity: Activity, listener: (result: List<LocalMedia>?) -> Unit) {
        // Only videos are offered (ofVideo), one at a time, and no compression is requested.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofVideo())
            .imageEngine(GlideEngine())//必填参数,图片加载引擎
            .selectionMode(PictureConfig.SINGLE)
            .maxVideoSelectNum(1)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Cancel passes null, so the listener must treat null as nothing picked.
                override fun onCancel() = listener.invoke(null)
                override fun onResult(result: List<LocalMedia>?) = listener.invoke(result)

            })
    }
}
