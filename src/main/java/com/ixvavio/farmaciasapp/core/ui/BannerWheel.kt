/*
 * A horizontal carousel view that shows a landing-page component's banner list with its title and
 * subtitle, and pages through the banners on its own. Assigning banners hands the data list to
 * CarouselBannerAdapter and restarts auto-scrolling. Attaching the view to a window starts the
 * same timer again, and detaching stops it. A java.util.Timer ticks on its own thread and posts a
 * runnable to a Handler, which scrolls the RecyclerView and advances currentPage, the state the
 * two share.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.CarouselBannerAdapter
import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.LandingPageComponentData
import com.ixvavio.farmaciasapp.io.model.SmartAction
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random

class BannerWheel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val adapter = CarouselBannerAdapter()

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.banner_wheel, this)

        findViewById<RecyclerView>(R.id.rvBanners).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvBanners).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvBanners).adapter = adapter
    }

    private var currentPage: Int = 0
    private var totalPages = 0
    private var sliderTimer: Timer? = null
    private var sliderRunnable: Runnable? = null
    private var sliderHandler: Handler? = null

    var banners : LandingPageComponent? = null
        set(value) {
            field = value
            value?.let {
                it.data?.let { it1 ->
                    adapter.banners = it1
                    autoScroll(it1)
                }
            }
            // Runs even when value or its data is null, so the labels always follow the current
            // banners value.
            renderTitles()
        }

    private fun renderTitles(){
        findViewById<Label>(R.id.labelTitle).text = banners?.title
        findViewById<Label>(R.id.labelSubtitle).text = banners?.subtitle
    }

    // Restarts the carousel timer; pages advance on the main thread and wrap back to the first one
    private fun autoScroll(banner: List<LandingPageComponentData>) {
        currentPage = 0
        totalPages = banner.size
        // Resets the previous handler and runnable and cancels the old timer before any new one is
        // scheduled.
        sliderHandler = null
        sliderRunnable = null
        sliderTimer?.cancel()
        sliderTimer = null
        // With zero or one banner, no timer is created, so the list stays still.
        if (totalPages > 1) {
            sliderHandler = android.os.Handler()
            sliderRunnable = Runnable {
                // Example with 3 banners: ticks scroll to 0, 1, 2, then currentPage reaches 3 and
                // is reset, so the next tick scrolls to 0 again.
                if (currentPage == totalPages) {
                    currentPage = 0
                }
                findViewById<RecyclerView>(R.id.rvBanners).smoothScrollToPosition(currentPage++)
            }

            sliderTimer = Timer()
            sliderTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // run() executes on the Timer thread, so the scroll is handed to the handler
                    // rather than done here.
                    sliderRunnable?.let { sliderHandler?.post(it) }
                }
            }, Random.nextLong(4000,5000), 5000)
        }
    }

    var onBannerSelected : ((component: SmartAction, title: String?) -> Unit) = { _, _ -> }
        set(value) {
            // Forwarded to the adapter, so item taps reach this callback whether it is set before
            // or after banners.
            adapter.onBannerSelected = value
            field = value
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts paging from page 0 after a detach has cancelled the timer.
        banners?.data?.let { autoScroll(it) }
    }

    override fun onDetachedFromWindow() {
        sliderTimer?.cancel()
        sliderTimer = null
        // Also removes a scroll that is already posted but has not run yet.
        sliderRunnable?.let { sliderHandler?.removeCallbacks(it) }
        super.onDetachedFromWindow()
    }

}
