/*
 * Shows a horizontally paged banner carousel that advances by itself while it is on screen.
 * Setting banners copies the list and the single-banner flag into the nested pager adapter, resets
 * the page counters and builds a fresh auto-advance runnable and timer. The timer thread only
 * posts that runnable to a Handler, so the page change itself runs on the Handler's thread. The
 * window attach and detach hooks stop the timer and restart it, while the runnable and the page
 * position are kept.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.LandingPageComponentData
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import java.util.Timer
import java.util.TimerTask

class BannerSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Pager adapter that builds one page per banner. It receives the list, the flag and the click
     * callback from the outer properties.
     */
    private val adapter = BannersAdapter()
    /**
     * Index that the next tick advances from. onPageSelected keeps it in step with manual swipes,
     * so the next tick goes on from the page the user chose.
     */
    private var currentPage: Int = 0
    /**
     * Last valid index of the banner list. The runnable wraps to 0 once the current page equals
     * this value.
     */
    private var lastPageIndex: Int = 0
    private var sliderHandler: Handler? = null
    private var sliderRunnable: Runnable? = null
    private var sliderTimer: Timer? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.banner_slider, this)

        findViewById<ViewPager>(R.id.viewPagerBanners).adapter = adapter

        findViewById<ViewPager>(R.id.viewPagerBanners).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // This is the only listener callback with work to do. The other two are intentionally
            // empty.
            override fun onPageSelected(position: Int) {
                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Read only inside the banners setter, so it must be assigned before banners to have any
     * effect on the pages.
     */
    var isBannerSingle = false

    var banners: List<LandingPageComponentData> = mutableListOf()
        set(value) {
            field = value

            // The flag is copied before the list because assigning the list calls
            // notifyDataSetChanged, which rebuilds the pages using the flag.
            adapter.isBannerSingle = isBannerSingle
            adapter.banners = field

            findViewById<ViewPager>(R.id.viewPagerBanners).invalidate()
            invalidate()

            currentPage = 0
            lastPageIndex = field.lastIndex

            sliderHandler = null
            sliderRunnable = null

            // Cancelling the old timer before building a new one keeps a single timer posting
            // ticks. A list of 0 or 1 banners ends up with no timer and no runnable, so
            // onAttachedToWindow will not restart it.
            sliderTimer?.cancel()
            sliderTimer = null

            if (field.size > 1) {
                // The Handler binds to the Looper of the thread that assigns banners. The runnable
                // posted by the timer runs there.
                sliderHandler = Handler()
                sliderRunnable = Runnable {
                    // With 3 banners, lastPageIndex is 2, so the pages go 0, 1, 2 and then back to
                    // 0.
                    currentPage = if (currentPage == lastPageIndex) 0 else currentPage + 1

                    findViewById<ViewPager>(R.id.viewPagerBanners).setCurrentItem(currentPage, true)
                }

                startSliderTimer()
            }
        }

    private fun startSliderTimer() {
        sliderTimer = Timer()
        sliderTimer?.schedule(object : TimerTask() {
            override fun run() {
                val runnable = sliderRunnable
                val handler = sliderHandler
                if (runnable != null && handler != null) handler.post(runnable)
            }
        }, 7000, 7000)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts ticking after a detach and reattach. The check that sliderTimer is null keeps
        // the setter's own timer from being doubled.
        if (sliderTimer == null && sliderRunnable != null) startSliderTimer()
    }

    override fun onDetachedFromWindow() {
        sliderTimer?.cancel()
        sliderTimer = null
        super.onDetachedFromWindow()
    }

    var onBannerSelected: (SmartAction, String?) -> Unit = { _, _ ->}
        set(value) {
            field = value

            // The click listeners read the adapter's property when a click happens, so changing
            // this also affects pages already created.
            adapter.onBannerSelected = field
        }

    class BannersAdapter
        : PagerAdapter() {

        var banners: List<LandingPageComponentData> = mutableListOf()
            set(value) {
                field = value

                notifyDataSetChanged()
            }

        var isBannerSingle = false

        var onBannerSelected: (SmartAction, String?) -> Unit = { _, _ ->}

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the inflated view itself as the page key, so identity with
            // the view is the match.
            return obj == view
        }

        override fun getCount(): Int {
            return banners.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as RelativeLayout)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // An index outside the list yields null, and the row is then added without an image or
            // click listener.
            val banner = banners.getOrNull(position)

            val view =
                View.inflate(container.context,
                    R.layout.row_banner,null)

            banner?.let {
                val imageBanner = view.findViewById<ImageView>(R.id.imageBanner)

                if (isBannerSingle) {
                    Picasso
                        .get()
                        .load(it.images?.mobile)
                        .transform(RoundedCornersTransformation(imageBanner.getPixelFromDp(8), imageBanner.getPixelFromDp(16)))
                        .into(imageBanner)
                } else {
                    Picasso
                        .get()
                        .load(it.images?.small)
                        .into(imageBanner)
                }

                // A banner with no action makes taps do nothing. A banner with an action passes it
                // to the callback along with the banner's title.
                imageBanner.setOnClickListener { _ ->
                    it.action?.let { action -> onBannerSelected(action, it.title) }
                }
            }

            container.addView(view)

            return view
        }

        override fun getItemPosition(obj: Any): Int {
            // This tells the ViewPager to drop and recreate every page after notifyDataSetChanged,
            // so a new list always replaces the old pages.
            return POSITION_NONE
        }
    }
}
