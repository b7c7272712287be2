package com.alnomex.util

import com.facebook.drawee.view.SimpleDraweeView

class FrescoHelper {

    interface FrescoImageLoaderListener {
        fun onSuccessLoadImage(image: SimpleDraweeView)

        fun onFailedLoadImage(image: SimpleDraweeView)
    }

    companion object {
        fun loadImage(image: SimpleDraweeView, url: String, listener: FrescoImageLoaderListener) {
            TODO("Custom deep links: from the link to the prompt and the next step")
        }
    }
}
