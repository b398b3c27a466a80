/*
 * Shows square banners in a horizontal RecyclerView that auto-scrolls one item per tick. Setting
 * banners with non-null data hands the list to the adapter and restarts the scroll cycle in
 * autoScroll. A timer posts the scroll runnable to a Handler every 5000 ms after a random first
 * delay. The attach and detach hooks stop and restart the timer.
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
import com.ixvavio.farmaciasapp.core.adapter.CarouselBannerSquareAdapter
import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.LandingPageComponentData
import com.ixvavio.farmaciasapp.io.model.SmartAction
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random

class BannerSliderSquare @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val adapter = CarouselBannerSquareAdapter()
    private var currentPage = 0
    /**
     * Number of items in the list. The runnable wraps currentPage to 0 once it reaches this count.
     */
    private var totalPages = 0
    private var sliderHandler: Handler? = null
    private var sliderRunnable: Runnable? = null
    private var sliderTimer: Timer? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.banner_slider_square, this)

        findViewById<RecyclerView>(R.id.rvBannersSquare).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvBannersSquare).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvBannersSquare).adapter = adapter
    }

    var banners: LandingPageComponent? = null
        set(value) {
            field = value

            // When the component or its data is null, the field is still stored, but the adapter
            // and the scroll cycle keep their previous state.
            value?.data?.let {
                adapter.banners = it
                autoScroll(it)
            }
        }

    var onBannerSelected: (SmartAction, String?) -> Unit = { _, _ ->}
        set(value) {
            field = value

            // This forwards the callback to the adapter, so item clicks reach the caller.
            adapter.onBannerSelected = field
        }

    private fun autoScroll(banner: List<LandingPageComponentData>) {
        currentPage = 0
        totalPages = banner.size

        sliderHandler = null
        sliderRunnable = null

        sliderTimer?.cancel()
        sliderTimer = null

        // With 0 or 1 items, both the handler and the runnable stay null, and nothing scrolls even
        // after a reattach.
        if (totalPages > 1) {
            sliderHandler = Handler()
            sliderRunnable = Runnable {
                // Trace for 3 items: the ticks scroll to 0, 1, 2, and then currentPage reaches 3,
                // resets and scrolls to 0. The first tick targets the item already shown.
                // currentPage is changed only here, so manual scrolling does not move where the
                // next tick goes.
                if (currentPage == totalPages) {
                    currentPage = 0
                }

                findViewById<RecyclerView>(R.id.rvBannersSquare).smoothScrollToPosition(currentPage++)
            }

            startSliderTimer()
        }
    }

    private fun startSliderTimer() {
        sliderTimer = Timer()
        sliderTimer?.schedule(object: TimerTask() {
            override fun run() {
                val runnable = sliderRunnable
                val handler = sliderHandler
                if (runnable != null && handler != null) {
                    handler.post(runnable)
                }
            }
        }, Random.nextLong(4000, 5000), 5000)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (sliderRunnable != null && sliderTimer == null) startSliderTimer()
    }

    override fun onDetachedFromWindow() {
        sliderTimer?.cancel()
        sliderTimer = null
        // Besides stopping the timer, this clears any scroll runnable already posted but not yet
        // run. The runnable reference is kept so that reattaching can resume.
        sliderHandler?.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }
}
