/*
 * Loads an image URL into a Fresco SimpleDraweeView and tells a listener whether the final image
 * was set or the load failed.
 */
package com.alnomex.util

import android.graphics.drawable.Animatable
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

class FrescoHelper {

    interface FrescoImageLoaderListener {
        fun onSuccessLoadImage(image: SimpleDraweeView)

        fun onFailedLoadImage(image: SimpleDraweeView)
    }

    companion object {
        fun loadImage(image: SimpleDraweeView, url: String, listener: FrescoImageLoaderListener) {
            // Passing the old controller lets Fresco reuse it instead of building a new one for
            // each load.
            image.controller = Fresco.newDraweeControllerBuilder().setUri(url).setOldController(image.controller)
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    // Only the final image counts as success; intermediate images do not call the
                    // listener.
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) = listener.onSuccessLoadImage(image)

                    override fun onFailure(id: String?, throwable: Throwable?) = listener.onFailedLoadImage(image)
                }).build()
        }
    }
}
