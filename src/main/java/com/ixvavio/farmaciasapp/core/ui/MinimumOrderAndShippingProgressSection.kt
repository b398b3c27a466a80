/*
 * Draws a progress bar toward a pharmacy's minimum order and minimum shipping amounts, with a
 * status message, coloured bag and motorbike markers, and optional tooltips. setValues stores the
 * amounts in fields and calls render. render lays out the markers (setUpDivider), picks colours
 * and message (setUpInfoProgress), then scales and animates the bar (setUpProgress). setValues
 * then schedules the first tooltips and wires or clears the tap tooltips. The constructors inflate
 * the layout and render once with all amounts at zero, so the view starts with only the bag marker
 * and the success message.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.utils.ProgressBarAnimation
import kotlin.math.max
import kotlin.math.roundToInt

class MinimumOrderAndShippingProgressSection : ConstraintLayout {

    /**
     * These amounts are shared by render and the delayed tooltips, and only setValues changes
     * them.
     */
    private var minimumOrderValue = 0.0
    private var minimumShippingValue = 0.0
    private var currentValue = 0.0
    private var pharmacyName: String? = null

    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context, attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context, attrs, defStyleAttr) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) { init(context, attrs, defStyleAttr, defStyleRes) }

    private fun init(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.minimum_order_and_shipping_progress_section, this)

        // The bar works on a 0..10000 scale, so setUpProgress can map fractional amounts at
        // hundredths-of-a-percent resolution; 10000 means full.
        findViewById<ProgressBar>(R.id.progressValue).max = 10000
        render()
    }

    /**
     * Each call replaces all amounts, defaults included, so omitted arguments reset to zero or
     * null rather than keeping earlier values.
     */
    fun setValues(
        minimumOrderValue: Double = 0.0,
        minimumShippingValue: Double = 0.0,
        currentValue: Double = 0.0,
        pharmacyName: String? = null,
        tooltipPosition: NewTooltip.TooltipPosition = NewTooltip.TooltipPosition.BELOW_VIEW,
        initialTooltip: Boolean? = false,
        isReadOnly: Boolean = false,
    ) {
        this.minimumOrderValue = minimumOrderValue
        this.minimumShippingValue = minimumShippingValue
        this.currentValue = currentValue
        this.pharmacyName = pharmacyName
        this.render()
        this.setTooltip(initialTooltip, minimumOrderValue, minimumShippingValue)
        // A read-only bar shows its values without the tooltips on tap.
        if (isReadOnly) {
            // Clearing matters when the same view was earlier set up as tappable, since listeners
            // from that call would otherwise stay.
            this.findViewById<LinearLayout>(R.id.bagSection).setOnClickListener(null)
            this.findViewById<LinearLayout>(R.id.motoSection).setOnClickListener(null)
            return
        }

        // The listener captures this call's amounts and tooltipPosition, and shows the tooltip
        // with the short duration.
        this.findViewById<LinearLayout>(R.id.bagSection).setOnClickListener {
            NewTooltip.showCustomTooltip(
                it,
                TextView(context).apply {
                    text = context.getString(R.string.message_minimum_order_price, minimumOrderValue.toCurrency())
                },
                tooltipPosition,
                NewTooltip.TooltipDuration.SHORT,
            )
        }

        this.findViewById<LinearLayout>(R.id.motoSection).setOnClickListener {
            NewTooltip.showCustomTooltip(
                it,
                TextView(context).apply {
                    text = context.getString(R.string.message_minimum_shipping_price, minimumShippingValue.toCurrency())
                },
                tooltipPosition,
                NewTooltip.TooltipDuration.SHORT,
            )
        }
    }

    private fun render() {
        // INVISIBLE rather than GONE keeps the label's space, so the rest of the layout does not
        // shift when the name is missing.
        findViewById<Label>(R.id.labelPharmacyName).visibility = if(pharmacyName.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        findViewById<Label>(R.id.labelPharmacyName).text = pharmacyName
        setUpDivider()
        setUpInfoProgress()
        setUpProgress()
    }

    // With both minimums set, the minimum order sits at the middle of the bar and the minimum shipping at its end.
    private fun setUpProgress() {
        var progressValue = currentValue
        // Example with order 20 and shipping 50: at 10 the scale is 40, giving 2500, a quarter. At
        // 35 the value becomes 35-20+30=45 over 60, giving 7500. At 50 it is 60/60, the full
        // 10000. Above the shipping minimum the ratio goes past 10000.
        val maxProgressValue = when {
            minimumShippingValue > 0 && minimumOrderValue > 0 -> when{
                progressValue <= minimumOrderValue -> minimumOrderValue * 2
                else -> {
                    val difference = minimumShippingValue - minimumOrderValue
                    progressValue = progressValue - minimumOrderValue + difference
                    difference * 2
                }
            }
            else -> max(minimumShippingValue, minimumOrderValue)
        }
        // When both are set but shipping is not above order, difference is zero or negative and
        // the scale is not positive, so the bar keeps its previous value.
        if(maxProgressValue > 0 && progressValue >= 0) {
            val newProgressValue = (progressValue * 10000) / maxProgressValue

            // The animation reads the bar's current progress as its start before the next line
            // overwrites it, so this call must come first. The empty end lambda still attaches the
            // listener that clears the animation.
            animateProgressBarUpdate(
                newProgressValue.toFloat()
            ) {}
            findViewById<ProgressBar>(R.id.progressValue).progress = newProgressValue.roundToInt()
        }
    }

    private fun setUpInfoProgress() {
        // Branches are checked in order: order minimum unmet, then shipping unmet, then shipping
        // met, then no shipping minimum at all. Example with order 20, shipping 50 and current 30:
        // the first test fails and the second reports 20 missing, with the bag tick green and the
        // motorbike grey.
        if(currentValue < minimumOrderValue && minimumOrderValue > 0) {
            findViewById<ProgressBar>(R.id.progressValue).progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.button_continue));
            val missingMinimumOrderPrice = (minimumOrderValue - currentValue).toCurrency()
            findViewById<Label>(R.id.labelMessage).text = context.getString(R.string.message_missing_minimum_order_price, missingMinimumOrderPrice)
            setUpBagSection(R.color.gray_4, R.color.gray_4)
            setUpMotoSection(R.color.gray_4, R.color.gray_4)
        } else if(currentValue < minimumShippingValue && minimumShippingValue > 0) {
            findViewById<ProgressBar>(R.id.progressValue).progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.alert));
            val missingMinimumShippingPrice = (minimumShippingValue - currentValue).toCurrency()
            findViewById<Label>(R.id.labelMessage).text = context.getString(R.string.message_missing_minimum_shipping_price, missingMinimumShippingPrice)
            setUpBagSection(R.color.light_gray_78, R.color.green_success)
            setUpMotoSection(R.color.gray_4, R.color.gray_4)
        } else if(minimumShippingValue > 0) {
            findViewById<ProgressBar>(R.id.progressValue).progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_success));
            findViewById<Label>(R.id.labelMessage).text = context.getString(R.string.message_congratulations_shipping_price)
            setUpBagSection(R.color.light_gray_78, R.color.green_success)
            setUpMotoSection(R.color.light_gray_78, R.color.green_success)
        } else {
            findViewById<ProgressBar>(R.id.progressValue).progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_success));
            findViewById<Label>(R.id.labelMessage).text = context.getString(R.string.message_you_complete_minimum_shipping_price)
            setUpBagSection(R.color.light_gray_78, R.color.green_success)
            setUpMotoSection(R.color.light_gray_78, R.color.green_success)
        }
    }

    private fun setUpDivider()
    {
        var bagSectionLayoutParams = findViewById<LinearLayout>(R.id.bagSection).layoutParams as LayoutParams
        // Both markers appear only when shipping exceeds order, with the bag anchored to the bar's
        // start. Otherwise, with a shipping minimum only the motorbike shows, and without one only
        // the bag shows, unanchored.
        if(minimumShippingValue > 0 && minimumOrderValue > 0 && minimumShippingValue > minimumOrderValue) {
            findViewById<View>(R.id.divider).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.bagSection).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.motoSection).visibility = VISIBLE
            bagSectionLayoutParams.startToStart = R.id.progressValue
        } else if(minimumShippingValue > 0) {
            findViewById<View>(R.id.divider).visibility = GONE
            findViewById<LinearLayout>(R.id.motoSection).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.bagSection).visibility = GONE
        } else {
            findViewById<View>(R.id.divider).visibility = GONE
            findViewById<LinearLayout>(R.id.motoSection).visibility = GONE
            bagSectionLayoutParams = findViewById<LinearLayout>(R.id.bagSection).layoutParams as LayoutParams
            bagSectionLayoutParams.startToStart = LayoutParams.UNSET
            findViewById<LinearLayout>(R.id.bagSection).visibility = VISIBLE
        }
        // Assigning the params back is what makes the constraint change take effect, since
        // setLayoutParams requests a new layout.
        findViewById<LinearLayout>(R.id.bagSection).layoutParams = bagSectionLayoutParams
    }

    private fun setUpBagSection(iconColor: Int, tickColor: Int) {
        findViewById<ImageView>(R.id.iconBagSection).setColorFilter(ContextCompat.getColor(context, iconColor))
        findViewById<ImageView>(R.id.tickBagSection).setColorFilter(ContextCompat.getColor(context, tickColor))
    }

    private fun setUpMotoSection(iconColor: Int, tickColor: Int) {
        findViewById<ImageView>(R.id.iconMotoSection).setColorFilter(ContextCompat.getColor(context, iconColor))
        findViewById<ImageView>(R.id.tickMotoSection).setColorFilter(ContextCompat.getColor(context, tickColor))
    }

    /**
     * Animates from the bar's present progress to progressTo over one second; the default target
     * is the bar's max, which is a full bar.
     */
    private fun animateProgressBarUpdate(progressTo: Float = findViewById<ProgressBar>(R.id.progressValue).max.toFloat(), end: (() -> Unit)? = null) {
        val animationDuration: Long = 1000
        val animator =  ProgressBarAnimation(
            findViewById<ProgressBar>(R.id.progressValue),
            findViewById<ProgressBar>(R.id.progressValue).progress.toFloat(),
            progressTo,
        )
        animator.apply {
            duration = animationDuration
            end?.let {
                setAnimationListener(endAnimationListener(it))
            }
        }
        findViewById<ProgressBar>(R.id.progressValue).startAnimation(animator)
    }

    private fun endAnimationListener(end: () -> Unit) =
        object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // This clears the animation on the section container, then runs the caller's
                // callback.
                findViewById<ConstraintLayout>(R.id.minimumOrderAndShippingSection).clearAnimation()
                end.invoke()
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        }

    private fun setTooltip(
        initialTooltip: Boolean?,
        minimumOrderValue: Double,
        minimumShippingValue: Double
    ) {
        // Only an explicit true schedules anything; null and false skip the initial tooltips.
        if(initialTooltip == true) {
            var show = false
            // currentValue is the field, which setValues has already set before this call. The
            // minimums are the parameters, which equal the fields at that moment.
            if(minimumOrderValue > 0 && currentValue < minimumOrderValue) {
                // The tooltip is posted to the main looper with a 300 ms delay. Its text reads the
                // field at run time, so a later setValues before it fires changes the amount
                // shown.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<LinearLayout>(R.id.bagSection)?.let {
                        NewTooltip.showCustomTooltip(
                            it,
                            TextView(context).apply {
                                gravity = Gravity.CENTER
                                text = context.getString(R.string.message_minimum_order_price, this@MinimumOrderAndShippingProgressSection.minimumOrderValue.toCurrency())
                            },
                            NewTooltip.TooltipPosition.BELOW_VIEW,
                            NewTooltip.TooltipDuration.MEDIUM
                        )
                    }
                }, 300)
                show = true
            }
            if(minimumShippingValue > 0 && currentValue < minimumShippingValue) {
                // When the order tooltip is also pending, the shipping one waits 8000 ms instead
                // of 1000 ms, so it appears well after the first. Posted callbacks are not
                // cancelled if the values change.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<LinearLayout>(R.id.motoSection)?.let {
                        NewTooltip.showCustomTooltip(
                            it,
                            TextView(context).apply {
                                gravity = Gravity.CENTER
                                text = context.getString(R.string.message_minimum_shipping_price, this@MinimumOrderAndShippingProgressSection.minimumShippingValue.toCurrency())
                            },
                            NewTooltip.TooltipPosition.BELOW_VIEW,
                            NewTooltip.TooltipDuration.MEDIUM
                        )
                    }
                }, if (show) 8000 else 1000)
            }
        }
    }
}
