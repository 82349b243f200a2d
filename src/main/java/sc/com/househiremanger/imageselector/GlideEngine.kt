/*
 * Implements PictureSelector's ImageEngine with Glide for four uses: a plain load, a preview load,
 * folder covers and grid thumbnails. The preview load decodes a Bitmap into an ImageViewTarget. It
 * tells the optional callback when loading starts and ends, then picks the normal ImageView or the
 * zoomable long-image view from the bitmap's size. The class is open, so a subclass can change any
 * of these loads.
 */
package sc.com.househiremanger.imageselector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loader, on Glide.
 */
open class GlideEngine : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview: a long image goes to the zoomable [longImageView], any other to [imageView].
     */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        // asBitmap is needed so that setResource gets the decoded width and height, which decide
        // between the two views.
        Glide.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun onLoadStarted(placeholder: Drawable?) {
                super.onLoadStarted(placeholder)
                callback?.onShowLoading()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }

            // The loading indicator is hidden before the null check, so a null bitmap still ends
            // it. imageView is only filled in the else branch, so a long image leaves imageView
            // hidden.
            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                if (resource == null) return
                if (longImageView != null && MediaUtils.isLongImg(resource.width, resource.height)) {
                    imageView.visibility = View.GONE
                    longImageView.visibility = View.VISIBLE
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                    // SCALE_TYPE_CENTER_CROP sets the minimum scale. The starting state is scale
                    // 0, centre (0,0) and orientation 0, and the view gets the bitmap Glide
                    // already decoded.
                    longImageView.setImage(ImageSource.cachedBitmap(resource), ImageViewState(0f, PointF(0f, 0f), 0))
                } else {
                    longImageView?.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    imageView.setImageBitmap(resource)
                }
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Sizes are fixed in pixels: 180×180 here for folder covers and 200×200 below for grid
        // cells. Both are centre-cropped to fill.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }
}
