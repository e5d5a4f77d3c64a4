/*
 * Provides PictureSelector's image loading through Glide, as one shared instance. The plain loader
 * and the folder and grid thumbnail loaders load straight into an ImageView, and the thumbnail
 * loaders use fixed sizes and a placeholder. The preview loader loads a Bitmap first, so that its
 * size can decide between the ordinary ImageView and the SubsamplingScaleImageView. It reports
 * loading start and end to the picker's callback.
 */
package com.belnoren.middle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.belnoren.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loading, done with Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * Made on first use. createGlideEngine returns this same instance every time.
         */
        private val instance: GlideEngine by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview: a long picture goes to the scaling view, any other to the image view.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // Loaded as a Bitmap so that its width and height can be checked before choosing a view.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onLoadStarted(placeholder: Drawable?) {
                // The callback is optional. Without one, loading is not reported.
                callback?.onShowLoading()
            }

            // On failure the loading indicator is hidden, and neither view is changed.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onHideLoading()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                // MediaUtils.isLongImg judges from the bitmap's width and height alone.
                val isLongImg = MediaUtils.isLongImg(resource.width, resource.height)
                // A long picture goes to the scaling view only when one was passed in. Otherwise
                // it falls back to the ordinary ImageView.
                if (isLongImg && longImageView != null) {
                    longImageView.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                    longImageView.isQuickScaleEnabled = true
                    longImageView.isZoomEnabled = true
                    // The cached bitmap is handed over with a fixed start state: scale 0f, center
                    // at (0, 0), orientation 0. Quick scale and zoom are enabled first.
                    longImageView.setImage(ImageSource.cachedBitmap(resource), ImageViewState(0f, PointF(0f, 0f), 0))
                } else {
                    // The scaling view is hidden so that only one of the two views is visible.
                    longImageView?.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    imageView.setImageBitmap(resource)
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /**
     * Folder covers are decoded at 180x180, center-cropped, and then get corners rounded by 8 px
     * through RoundedCornersTransform. The placeholder shows until the image arrives.
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asBitmap().load(url).override(180, 180)
            .transform(CenterCrop(), RoundedCornersTransform(8))
            .placeholder(R.drawable.shape_public_place_holder_bg)
            .into(imageView)
    }

    /**
     * Grid cells are decoded at 200x200 and center-cropped, with the same placeholder.
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop()
            .placeholder(R.drawable.shape_public_place_holder_bg)
            .into(imageView)
    }
}
