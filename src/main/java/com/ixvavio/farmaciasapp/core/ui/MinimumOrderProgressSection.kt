/*
 * A RelativeLayout that inflates the minimum-order layout and shows a progress bar with a label
 * stating the missing amount as currency. Each public property re-renders the bar and label as
 * soon as it is assigned. Two animations run independently: one fills the bar over one second, the
 * other slides the section vertically and can first pad a caller-supplied layout by the section's
 * height. Each animation can take a callback that runs when it ends.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.utils.ProgressBarAnimation
import kotlin.math.roundToInt

class MinimumOrderProgressSection @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.Label
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Each of these setters stores the value and calls render right away, so setting all three
     * properties renders three times; the initial values are drawn by the render call in init.
     */
    var currentProgress = 0
        set(value) {
            field = value
            render()
        }

    var maxProgress = 0
        set(value) {
            field = value
            render()
        }

    var missingValue = 0.0
        set(value) {
            field = value
            render()
        }

    /**
     * Inflation has to happen before render, because render looks up the bar and the label that
     * this layout provides.
     */
    init {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.minimum_order_progress_section, this)
        render()
    }

    private fun render() {
        // Max is set before progress because ProgressBar clamps progress to its max: with max 100,
        // a progress of 150 shows as 100.
        findViewById<ProgressBar>(R.id.minimumOrderProgressBar).max = maxProgress
        findViewById<ProgressBar>(R.id.minimumOrderProgressBar).progress = currentProgress
        findViewById<Label>(R.id.labelMinimumOrder).text =
            context.getString(R.string.minimum_order_progress, missingValue.toCurrency()).toSpanned()
    }

    /**
     * The default target is the bar's current max, so the bar animates to full. The animation
     * starts from the progress the bar currently shows, lasts 1000 ms, and gets a listener only
     * when end is given.
     */
    fun animateProgressBarUpdate(progressTo: Float = findViewById<ProgressBar>(R.id.minimumOrderProgressBar).max.toFloat(), end: (() -> Unit)? = null) {
        val animation = ProgressBarAnimation(
            findViewById(R.id.minimumOrderProgressBar),
            findViewById<ProgressBar>(R.id.minimumOrderProgressBar).progress.toFloat(), progressTo
        )
        animation.duration = 1000
        if(end != null) animation.setAnimationListener(endAnimationListener(end))
        findViewById<ProgressBar>(R.id.minimumOrderProgressBar).startAnimation(animation)
    }

    private fun resolveAnimation(fromY: Float, toY: Float): TranslateAnimation {
        val animation = TranslateAnimation(0f, 0f, fromY, toY)
        animation.duration = 700
        // fillAfter keeps the section at toY after the slide finishes, until its animation is
        // cleared.
        animation.fillAfter = true
        return animation
    }

    private fun endAnimationListener(end: () -> Unit) : Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Clearing the section's animation drops the transform kept by fillAfter before
                // the callback runs.
                findViewById<RelativeLayout>(R.id.minimumOrderSection).clearAnimation()
                end()
            }
        }
    }

    fun animateMinimumOrderProgressSection(fromY: Float = 0f, toY: Float = 0f, paddingView: LinearLayout? = null, paddingWidth: Int = 0, end: (() -> Unit)? = null) {
        // The section is made visible before it starts sliding.
        findViewById<RelativeLayout>(R.id.minimumOrderSection).visibility = View.VISIBLE
        val animation = resolveAnimation(fromY, toY)
        if(end != null) { animation.setAnimationListener(endAnimationListener(end)) }
        if(paddingView != null) {
            // The section is measured at exactly paddingWidth with unbounded height to get its
            // natural height. Bottom padding is that height minus toY, so a height of 120 with toY
            // 40 gives 80 px.
            val wSpec = View.MeasureSpec.makeMeasureSpec(paddingWidth, View.MeasureSpec.EXACTLY)
            val hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            findViewById<RelativeLayout>(R.id.minimumOrderSection).measure(wSpec, hSpec)
            paddingView.setPadding(0,0,0,-toY.roundToInt() + findViewById<RelativeLayout>(R.id.minimumOrderSection).measuredHeight)
        }
        findViewById<RelativeLayout>(R.id.minimumOrderSection).startAnimation(animation)
    }
}
