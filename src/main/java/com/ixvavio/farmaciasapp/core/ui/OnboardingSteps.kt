/*
 * Inflates the onboarding_steps layout into itself, then wires three step images to callbacks that
 * the caller supplies. Setting numstep marks exactly one of the images as selected, so the layout
 * can style the active step. Setup runs once, in init: inflation first, then listener wiring,
 * because the listeners need the inflated images.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.use
import com.ixvavio.farmaciasapp.core.R

class OnboardingSteps @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.Label
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Each callback is read when its image is clicked, so it can be reassigned after construction
     * without registering the listener again.
     */
    var firstBt: () -> Unit = {}
    var secondBt: () -> Unit = {}
    var thirdBt: () -> Unit = {}

    /**
     * The initial value does not run the setter, so no step is selected until numstep is assigned.
     * Values other than 0, 1 or 2 are stored but leave the previous selection unchanged.
     */
    var numstep: Int = 0
        set(value) {
            field = value
            step(value)
        }

    init {
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            .let { it as LayoutInflater }
            .inflate(R.layout.onboarding_steps, this)
        // render must follow inflate because setupButtons looks up the step images that inflation
        // adds.
        render()
    }

    private fun render() {
        // No custom attributes are read; the array is only obtained and recycled.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.OnboardingSteps
        ).use {
        }
        setupButtons()
    }

    private fun step(numStep: Int) {
        when (numStep) {
            0 -> {
                findViewById<ImageView>(R.id.firstStep).isSelected = true
                findViewById<ImageView>(R.id.secondStep).isSelected = false
                findViewById<ImageView>(R.id.thirdStep).isSelected = false
            }

            1 -> {
                findViewById<ImageView>(R.id.firstStep).isSelected = false
                findViewById<ImageView>(R.id.secondStep).isSelected = true
                findViewById<ImageView>(R.id.thirdStep).isSelected = false

            }

            2 -> {
                findViewById<ImageView>(R.id.firstStep).isSelected = false
                findViewById<ImageView>(R.id.secondStep).isSelected = false
                findViewById<ImageView>(R.id.thirdStep).isSelected = true
            }
        }

    }

    private fun setupButtons() {
        findViewById<ImageView>(R.id.firstStep).setOnClickListener {
            firstBt()
        }
        findViewById<ImageView>(R.id.secondStep).setOnClickListener {
            secondBt()
        }
        findViewById<ImageView>(R.id.thirdStep).setOnClickListener {
            thirdBt()
        }
    }
}
