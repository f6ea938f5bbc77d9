/*
 * Shows a list of image and video items as swipeable full-screen pages, with a page counter and
 * back, edit and delete buttons. setData copies the items, attaches a fresh GalleryPagerAdapter
 * and selects the start page. The adapter builds an ImageBar or a VideoBar for each page and
 * records it in pageViews by position. onPageSelected, the lifecycle observer and visibility
 * changes use that map to start and stop video playback. When fullscreen is set, showing the
 * gallery saves the window's system UI flags and switches to immersive mode, and hiding it
 * restores them.
 */
package com.miroro.zues.widget.gallery

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v4.util.SparseArrayCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.miroro.zues.R
import com.miroro.zues.widget.photoview.PhotoTransitioner

class Gallery @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener, View.OnClickListener {

    private var photoTransitioner: PhotoTransitioner? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: GalleryPagerAdapter? = null
    var currentPosition = 0
        private set
    private var currentView: View? = null
    private var backListener: BackListener? = null
    private var actionListener: ActionListener? = null
    private var lifecycleObserver: MyLifecycleObserver? = null

    /**
     * 是否全屏
     */
    var fullscreen: Boolean = false

    /**
     * A value of -1 means no flags have been saved yet; it is set only on the first show, so later
     * VISIBLE calls cannot overwrite the original flags with the immersive ones.
     */
    private var savedSystemUiVisibility = -1
    private val items = ArrayList<Any>()
    private val originItems = ArrayList<Any>()
    /**
     * Holds only pages the adapter has instantiated and not yet destroyed, keyed by adapter
     * position; with offscreenPageLimit 1 that is the current page and its neighbours.
     */
    private val pageViews = SparseArrayCompat<View>()
    /**
     * Passed to every item through setLoadMode before its page is bound.
     */
    private var loadMode = 2

    init {
        LayoutInflater.from(context).inflate(R.layout.main_widget_gallery, this, true)
        viewPager = findViewById(R.id.viewPager)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivEdit)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDelete)?.setOnClickListener(this)

        // Handed to each ImageBar so that a tap on an image takes the same path as the back
        // button.
        backListener = object : BackListener {
            override fun onBack() {
                val ivBack = findViewById<ImageView>(R.id.ivBack)
                if (ivBack != null) {
                    ivBack.performClick()
                }
            }
        }
    }

    /**
     * The cast requires an Activity context whenever fullscreen is true.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (fullscreen) {
            val window = (context as Activity).window
            if (visibility == View.VISIBLE) {
                if (savedSystemUiVisibility < 0)
                    savedSystemUiVisibility = window.decorView.systemUiVisibility
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else if (savedSystemUiVisibility != -1) {
                window.decorView.systemUiVisibility = savedSystemUiVisibility
            }
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Reapplies immersive mode when focus returns, for example after a dialog closes, and only
        // once a show has saved the original flags.
        if (fullscreen && visibility == View.VISIBLE && hasWindowFocus && savedSystemUiVisibility != -1) {
            val window = (context as Activity).window
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is registered only for a FragmentActivity context; onDetachedFromWindow
        // removes it again.
        if (context is FragmentActivity) {
            lifecycleObserver = object : MyLifecycleObserver {
                override fun onResume() {
                    if (visibility == View.VISIBLE && fullscreen) {
                        val window = (context as Activity).window
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    }
                }

                // Pauses the current video when the host pauses, but only while the gallery is
                // shown.
                override fun onPause() {
                    if (visibility == View.VISIBLE) {
                        (pageViews[currentPosition] as? VideoBar)?.pauseFromUser()
                    }
                }

            }
            (context as FragmentActivity).lifecycle.addObserver(lifecycleObserver!!)
        }
    }

    override fun onDetachedFromWindow() {
        if (lifecycleObserver != null) {
            (context as FragmentActivity).lifecycle.removeObserver(lifecycleObserver!!)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Any previous adapter and page views are replaced. selectedIndex must be a valid position for
     * both the pager and the counter.
     */
    fun setData(
        items: List<Any>?,
        originItems: List<Any>?,
        photoTransitioner: PhotoTransitioner?,
        loadMode: Int,
        actionListener: ActionListener?,
        selectedIndex: Int,
        showEdit: Boolean,
        showDelete: Boolean
    ) {
        this.actionListener = actionListener
        this.loadMode = loadMode
        this.photoTransitioner = photoTransitioner
        this.items.clear()
        if (items != null && items.isNotEmpty()) {
            this.items.addAll(items)
        }
        this.originItems.clear()
        if (originItems != null && originItems.isNotEmpty()) {
            this.originItems.addAll(originItems)
        }
        viewPager?.offscreenPageLimit = 1
        pagerAdapter = GalleryPagerAdapter()
        viewPager?.adapter = pagerAdapter
        // Removing the listener first keeps repeated setData calls from registering this gallery
        // twice.
        viewPager?.removeOnPageChangeListener(this)
        viewPager?.addOnPageChangeListener(this)

        // The counter is 1-based; for example, selectedIndex 0 with 5 items shows "1/5".
        findViewById<TextView>(R.id.tvNumIndicator)?.text = "${selectedIndex + 1}/${this.items.size}"

        findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        if (showEdit)
            findViewById<ImageView>(R.id.ivEdit)?.visibility = View.VISIBLE
        else
            findViewById<ImageView>(R.id.ivEdit)?.visibility = View.GONE
        if (showDelete)
            findViewById<ImageView>(R.id.ivDelete)?.visibility = View.VISIBLE
        else
            findViewById<ImageView>(R.id.ivDelete)?.visibility = View.GONE

        viewPager?.setCurrentItem(selectedIndex, false)
        // Posted so that it runs after the pager has had a chance to create the selected page,
        // which lets that page's video start.
        post { onPageSelected(selectedIndex) }
    }

    /**
     * gallery 删除当前加载的图片或视频
     */
    fun removeCurrent() {
        // currentPosition must be a valid index in items, and the same item is dropped from
        // originItems.
        val removed = items.removeAt(currentPosition)
        // Removes the first element of originItems that equals the removed item.
        originItems.remove(removed)
        // 当前图片被移除以后 要更新页面
        if (items.size == 0) {
            visibility = View.GONE
        } else {
            // 如果当前为最后一个页面 往前位移一个
            if (currentPosition >= items.size) {
                currentPosition -= 1
            }
        }
        // A new adapter forces the pager to rebuild all pages against the shortened list.
        pagerAdapter = GalleryPagerAdapter()
        viewPager?.adapter = pagerAdapter
        findViewById<TextView>(R.id.tvNumIndicator)?.text = "${currentPosition + 1}/${items.size}"
        viewPager?.setCurrentItem(currentPosition, false)

        post { onPageSelected(currentPosition) }
    }
    
    /**
     * With a transitioner, back closes toward the current item's index in originItems, or toward
     * -1 if the item is not there.
     */
    override fun onClick(v: View?) {
        if (v != null && v.getId() == R.id.ivBack) {
            if (photoTransitioner != null) {
                photoTransitioner?.closeToPosition(originItems.indexOf(items[currentPosition]))
            } else {
                setVisibility(View.GONE)
            }
        } else if (v != null && v.getId() == R.id.ivEdit) {
            actionListener?.onEdit(this, currentPosition)
        } else if (v != null && v.getId() == R.id.ivDelete) {
            actionListener?.onDelete(this, currentPosition)
        }
    }

    /**
     * Only this view's own visibility counts here, and any state other than VISIBLE stops every
     * video.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (this == changedView) {
            if (visibility != View.VISIBLE) {
                pauseAllVideos()
            }
        }
    }

    interface ActionListener {
        fun onEdit(gallery: Gallery, position: Int)
        fun onDelete(gallery: Gallery, position: Int)
    }

    interface BackListener {
        fun onBack()
    }

    internal interface MyLifecycleObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE) fun onPause()
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME) fun onResume()
    }

    /**
     * Stops every VideoBar that is currently instantiated; pages that are not in pageViews have no
     * player to stop.
     */
    fun pauseAllVideos() {
        for (index in 0 until pageViews.size()) {
            (pageViews.valueAt(index) as? VideoBar)?.stop()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Stops the video on the old page before currentPosition is overwritten, because the old page
     * is found through currentPosition.
     */
    override fun onPageSelected(position: Int) {
        (pageViews[currentPosition] as? VideoBar)?.stop()
        currentPosition = position
        (pageViews[position] as? VideoBar)?.togglePlayback()
        findViewById<TextView>(R.id.tvNumIndicator)?.text = "${currentPosition + 1}/${items.size}"
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    private inner class GalleryPagerAdapter : PagerAdapter() {
        override fun getCount() = items.size

        /**
         * Each page's key object is its view.
         */
        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        /**
         * GalleryImageItem is tested before GalleryItem, so an item matching both becomes an
         * ImageBar. Any other item type gets an empty View.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return with(items[position]) {
                when (this) {
                    is GalleryImageItem -> {
                        val imageBar = ImageBar(context)
                        this.setLoadMode(loadMode)
                        imageBar.bind(this, this@Gallery.backListener)
                        imageBar
                    }
                    is GalleryItem -> {
                        val videoBar = VideoBar(context)
                        this.setLoadMode(loadMode)
                        videoBar.setItem(this)
                        videoBar
                    }
                    else -> View(context)
                }
            }.also {
                pageViews.put(position, it)
                container.addView(it)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Finds the view by position in pageViews rather than through the object passed in.
            pageViews.get(position)?.also {
                container.removeView(it)
                pageViews.remove(position)
                // Releases the player when a video page leaves the pager's window.
                if (it is VideoBar) it.release()
            }
        }

        override  fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            currentView = `object` as? View
        }
    }

    companion object

}
