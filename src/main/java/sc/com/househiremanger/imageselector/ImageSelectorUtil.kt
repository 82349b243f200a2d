/*
 * Opens the PictureSelector gallery with one call and hands the chosen LocalMedia list to a Kotlin
 * lambda. Each method builds its own chain from PictureSelector.create, which sets a mime filter,
 * a GlideEngine image engine in all but one chain, and selection limits. The chain ends in
 * forResult, whose anonymous listener forwards the list unchanged. Calls share no state; the
 * object only holds the default image count. Some methods report a cancel as null and the rest
 * ignore it, so a caller must know which behaviour its method has.
 */
package sc.com.househiremanger.imageselector

import android.app.Activity
import androidx.fragment.app.Fragment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

object ImageSelectorUtil {
    /**
     * Default upper bound on selected images, used when a caller passes no count.
     */
    const val MAX_IMAGE_COUNT = 9

    /**
     * 选择图片和视频
     */
    fun selectImageOfVideo(
        activity: Activity,
        maxImageCount: Int = MAX_IMAGE_COUNT,
        maxVideoCount: Int = 1,
        isCompress: Boolean = true,
        listener: (List<LocalMedia>) -> Unit
    ) {
        // The mode follows the count: maxImageCount 1 gives SINGLE, while the default 9 gives
        // MULTIPLE. Video and image limits are set separately.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofAll()) //设置显示所有图片和视频
            .imageEngine(GlideEngine())
            .selectionMode(if (maxImageCount == 1) PictureConfig.SINGLE else PictureConfig.MULTIPLE) // 多选 or 单选
            .isCompress(isCompress) //设置是否压缩
            .maxVideoSelectNum(maxVideoCount) //设置最多可选择视频数
            .maxSelectNum(maxImageCount) // 最大图片选择数量
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    listener.invoke(result)
                }

                // A cancel is swallowed and the listener is not called, so the caller gets no
                // signal when the user backs out.
                override fun onCancel() {
                }
            })
    }

    /**
     * 视频选择
     */
    fun selectVideo(activity: Activity, listener: (List<LocalMedia>?) -> Unit) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofVideo())
            .imageEngine(GlideEngine())
            .selectionMode(PictureConfig.SINGLE) // 多选 or 单选
            .maxVideoSelectNum(1) //设置最多可选择视频数
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    // A cancel is reported as null, which is why this listener takes a nullable
                    // list.
                    listener.invoke(null)
                }

                override fun onResult(result: List<LocalMedia>) {
                    listener.invoke(result)
                }
            })
    }

    /**
     * 图片选择
     */
    fun selectImage(
        activity: Activity,
        maxImageCount: Int = MAX_IMAGE_COUNT,
        listener: (List<LocalMedia>) -> Unit
    ) {
        // No selectionMode is set here, so the library default applies and maxSelectNum only caps
        // the count.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine())
            .isCompress(true) //设置是否压缩
            .maxSelectNum(maxImageCount) // 最大图片选择数量
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    listener.invoke(result)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * 图片和视频选择
     */
    fun selectImageOfVideo(
        activity: Fragment,
        maxImageCount: Int = MAX_IMAGE_COUNT,
        maxVideoCount: Int = 1,
        listener: (List<LocalMedia>) -> Unit
    ) {
        // Unlike the Activity overload with the same name, this one sets neither selectionMode nor
        // compression, so both follow the library defaults.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofAll()) //设置显示所有图片和视频
            .imageEngine(GlideEngine())
            .maxVideoSelectNum(maxVideoCount) //设置最多可选择视频数
            .maxSelectNum(maxImageCount) // 最大图片选择数量
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    listener.invoke(result)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * 图片选择单张
     */
    fun selectSingleImage(activity: Activity, listener: (List<LocalMedia>?) -> Unit) {
        // No count limit is set because SINGLE mode already restricts the pick to one image. A
        // cancel reaches the caller as null.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE) // 多选 or 单选
            .imageEngine(GlideEngine())
            .isCompress(true) //设置是否压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                    listener.invoke(null)
                }

                override fun onResult(result: List<LocalMedia>) {
                    listener.invoke(result)
                }
            })
    }

    /**
     * 头像选择功能
     *
     * @param isCircleCrop 设置是否裁减为圆形
     */
    fun selectHeadImage(
        activity: Activity,
        isCircleCrop: Boolean = false,
        listener: (List<LocalMedia>) -> Unit
    ) {
        // Cropping runs on a single image. isCircleCrop switches the round dimmed overlay, and the
        // default false keeps the normal crop frame.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .isEnableCrop(true) //是否裁剪
            .imageEngine(GlideEngine())
            .isCompress(true)
            .circleDimmedLayer(isCircleCrop) //设置是否裁减为圆形
            .hideBottomControls(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    listener.invoke(result)
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * The Fragment overload always uses the round overlay and sets no imageEngine, unlike the
     * Activity overload.
     */
    fun selectHeadImage(fragment: Fragment, listener: (List<LocalMedia>) -> Unit) {
        PictureSelector.create(fragment)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .isEnableCrop(true) //是否裁剪
            .isCompress(true)
            .circleDimmedLayer(true) //设置是否裁减为圆形
            .hideBottomControls(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    listener.invoke(result)
                }

                // As in the other non-null overloads, a cancel never reaches the listener.
                override fun onCancel() {
                }
            })
    }
}
