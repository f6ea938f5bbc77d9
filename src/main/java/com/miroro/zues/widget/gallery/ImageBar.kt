/*
 * Shows one gallery image as a thumbnail background plus a zoomable photo view, and loadState
 * decides which of the two is visible. bind loads the item's url into both views and turns on
 * panning and zooming. It also shows a download button only for http URLs and stores the back
 * listener. Tapping either the background or the photo calls that listener.
 */
package com.miroro.zues.widget.gallery

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.miroro.zues.R
import com.miroro.zues.SafeClickListener
import com.miroro.zues.widget.fresco.FrescoThumbnailView
import com.miroro.zues.widget.photoview.hugephoto.HugeImagePhotoView

class ImageBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var backListener: Gallery.BackListener? = null
    private var backgroundView: FrescoThumbnailView? = null
    private var imageView: HugeImagePhotoView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.main_widget_imagebar, this, true)
        backgroundView = findViewById(R.id.ivBackground)
        imageView = findViewById(R.id.ivImage)
        backgroundView?.setOnClickListener(this)
    }

    fun bind(item: GalleryImageItem, listener: Gallery.BackListener?) {
        setLoadState(item.loadState)
        // Uses placeholderColor only when it is positive; otherwise a transparent colour resource
        // is used.
        val placeholder = if (item.placeholderColor > 0) item.placeholderColor else R.color.cdc_transparent
        backgroundView?.loadImage(item.url, placeholder)
        imageView?.loadImage(context, item.url, null, 1)
        imageView?.setPanEnabled(true)
        imageView?.setZoomEnabled(true)
        // Double-tap quick scaling is off; pan and zoom stay on.
        imageView?.setQuickScaleEnabled(false)
        imageView?.setOnPhotoClickListener(this)

        // Any url starting with "http" qualifies, which includes "https". The button copies this
        // bar's own visibility rather than being forced to VISIBLE.
        if (!TextUtils.isEmpty(item.url) && item.url!!.startsWith("http")) {
            findViewById<ImageView>(R.id.ivDownload)?.visibility = this.visibility
            findViewById<ImageView>(R.id.ivDownload)?.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View?) {
                    if (context is FragmentActivity) {
                        // The download dialog opens only when the context is a FragmentActivity.
                        GalleryDownloadDialog.newInstance(item.url, 0)
                            .show((context as FragmentActivity).supportFragmentManager)
                    }
                }
            })
        } else {
            findViewById<ImageView>(R.id.ivDownload)?.visibility = View.GONE
        }
        // The listener is set last, so clicks before bind do nothing.
        backListener = listener
    }

    override fun onClick(v: View?) {
        backListener?.onBack()
    }

    /**
     * A loadState of 2 shows the background and hides the photo with INVISIBLE, so it keeps its
     * layout; every other value shows the photo and removes the background.
     */
    fun setLoadState(loadState: Int) {
        if (loadState == 2) {
            backgroundView?.visibility = View.VISIBLE
            imageView?.visibility = View.INVISIBLE
        } else {
            backgroundView?.visibility = View.GONE
            imageView?.visibility = View.VISIBLE
        }
    }
}
