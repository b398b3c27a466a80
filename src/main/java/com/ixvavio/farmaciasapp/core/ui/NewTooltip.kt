/*
 * A PopupWindow that wraps a given view in a tooltip frame with arrows and places it against an
 * anchor view's screen position. Showing takes two layout passes. First the popup is shown
 * transparent at the anchor's coordinates. Once measured, it is moved above or below the anchor
 * and centred on it. After the next layout the arrow is shifted to point at the anchor's centre,
 * and the popup fades in. An optional duration schedules a dismissal, and every dismissal fades
 * out before closing.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R

class NewTooltip(insideContentView: View) : PopupWindow() {

    init {
        val inflater = LayoutInflater.from(insideContentView.context)
        contentView = inflater.inflate(R.layout.new_tooltip, null)
        // The caller's view goes inside the inflatedView container of the tooltip layout.
        contentView.findViewById<RelativeLayout>(R.id.inflatedView).addView(insideContentView)

        height = WindowManager.LayoutParams.WRAP_CONTENT
        width = WindowManager.LayoutParams.WRAP_CONTENT

        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * milli is the delay before auto-dismissal; FOREVER's null means no timer is posted.
     */
    enum class TooltipDuration(val milli: Long?) {
        SHORT(5000),
        MEDIUM(6000),
        LONG(7000),
        FOREVER(null)

    }

    enum class TooltipPosition {
        ABOVE_VIEW,
        BELOW_VIEW
    }

    companion object {

        /**
         * Returns the shown tooltip so the caller can attach a click listener or dismiss it later.
         */
        fun showCustomTooltip(anchorView: View,
                              contentView: View,
                              position: TooltipPosition = TooltipPosition.BELOW_VIEW,
                              duration: TooltipDuration = TooltipDuration.FOREVER) : NewTooltip {
            val tooltip = NewTooltip(contentView)
            tooltip.show(position, anchorView, duration)
            return tooltip
        }
    }

    /**
     * getLocationOnScreen fills index 0 with x and index 1 with y.
     */
    private fun locationX(coordinates: IntArray) = coordinates[0]
    private fun locationY(coordinates: IntArray) = coordinates[1]

    fun show(position: TooltipPosition = TooltipPosition.BELOW_VIEW,
             anchorView: View,
             duration: TooltipDuration) {
        // A tooltip above the anchor points down with its bottom arrow; one below points up with
        // its top arrow.
        val tooltipArrowUsed = when(position) {
            TooltipPosition.ABOVE_VIEW -> contentView.findViewById<ImageView>(R.id.tooltipBottomArrow)
            TooltipPosition.BELOW_VIEW -> contentView.findViewById<ImageView>(R.id.tooltipTopArrow)
        }
        tooltipArrowUsed.visibility = View.VISIBLE
        // Starting transparent hides the popup while it sits at the provisional anchor
        // coordinates.
        contentView.alpha = 0f

        val anchorViewCoordinates = IntArray(2)
        anchorView.getLocationOnScreen(anchorViewCoordinates)

        this.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorViewCoordinates[0], anchorViewCoordinates[1]) // default coordinates (it will be overriden right away)

        contentView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Each listener removes itself first, so it runs once instead of on every later
                // layout.
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Centres the tooltip on the anchor: an anchor at x 100 with width 40 and a
                // tooltip 200 wide give 100 - 100 + 20 = 20.
                var tooltipX = locationX(anchorViewCoordinates) - contentView.width / 2 + anchorView.width / 2
                var tooltipY = locationY(anchorViewCoordinates)

                when(position) {
                    TooltipPosition.BELOW_VIEW -> {
                        val layoutParams = tooltipArrowUsed.layoutParams as? ViewGroup.MarginLayoutParams
                        layoutParams?.let {
                            // Below the anchor, y is its bottom plus twice the arrow's top margin.
                            tooltipY = tooltipY.plus(anchorView.height + layoutParams.topMargin * 2)
                        }
                    }
                    // Above the anchor, the tooltip's bottom edge lines up with the anchor's top
                    // y.
                    TooltipPosition.ABOVE_VIEW -> tooltipY -= contentView.height
                }

                // update with measurements
                update(tooltipX, tooltipY, contentView.width, contentView.height)

                // update again once tooltip arrow is positioned
                contentView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val tooltipCoordinates = IntArray(2)
                        tooltipArrowUsed.getLocationOnScreen(tooltipCoordinates)
                        // The arrow's offset from its laid-out screen x centres it on the anchor:
                        // with the anchor at x 20 and 40 wide, and the arrow at x 50 and 16 wide,
                        // the offset is 20 - 50 + 12 = -18.
                        val newX = locationX(anchorViewCoordinates) - locationX(tooltipCoordinates) + (anchorView.width - tooltipArrowUsed.width) / 2
                        tooltipArrowUsed.translationX = newX.toFloat()
                        contentView.animate().alpha(1f)

                        duration.milli?.let {
                            // The dismissal is posted on the main looper after the duration's
                            // milliseconds.
                            Handler(Looper.getMainLooper()).postDelayed({
                                dismiss()
                            }, it)
                        }
                    }
                })
            }
        })
    }

    override fun dismiss() {
        // Fades to alpha 0 and only then closes the window through the superclass, so timed and
        // click dismissals also animate out.
        contentView.animate().alpha(0f).withEndAction { super.dismiss() }
    }

    fun setOnClickListener(dismiss: Boolean = true, listener: () -> Unit) {
        contentView.setOnClickListener {
            listener()
            // The listener runs before any dismissal.
            if (dismiss) {
                dismiss()
            }
        }
    }
}
