/*
 * Compound view that pairs a SeekBar with a Lottie emoji. Each progress change is first reported
 * to the registered callback. It is then mapped to a SeekBarValue whose animation is played, or
 * whose emoji is hidden for zero, and the emoji is shifted over the matching number. The layout
 * must be inflated before initView runs, because the listener is looked up by id.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.ixvavio.farmaciasapp.core.R

class EmojiSeekBar
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.emoji_seek_bar_layout, this)
        initView()
    }

    // Entries are matched by ordinal against the SeekBar progress, so their order must follow the
    // range 0 to 10; ZERO has no animation and hides the emoji.
    enum class SeekBarValue(val lottieResource: Int?) {
        ZERO(null),
        ONE(R.raw.feedback_1),
        TWO(R.raw.feedback_2),
        THREE(R.raw.feedback_3),
        FOUR(R.raw.feedback_4),
        FIVE(R.raw.feedback_5),
        SIX(R.raw.feedback_6),
        SEVEN(R.raw.feedback_7),
        EIGHT(R.raw.feedback_8),
        NINE(R.raw.feedback_9),
        TEN(R.raw.feedback_10)
    }

    // Starts as a no-op, so changes made before a callback is registered are dropped, and a later
    // registration replaces the earlier one.
    private var onValueChanged: ((Int) -> Unit) = {}

    fun onValueChanged(callback: (Int) -> Unit) {
        onValueChanged = callback
    }

    private fun initView() {
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs on every change, whether from the user or from code, since fromUser is not
                // checked.
                onValueChanged.invoke(progress)
                var seekBarValue: SeekBarValue? = null
                SeekBarValue.values().forEach {
                    if (it.ordinal == progress) {
                        seekBarValue = it
                        return@forEach
                    }
                }
                // A progress with no matching ordinal, such as 11, leaves the emoji's visibility
                // and animation as they were.
                seekBarValue?.let {
                    val lottieResource = it.lottieResource
                    if (lottieResource != null) {
                        findViewById<LottieAnimationView>(R.id.emoji).visibility = View.VISIBLE
                        findViewById<LottieAnimationView>(R.id.emoji).setAnimation(lottieResource)
                        findViewById<LottieAnimationView>(R.id.emoji).playAnimation()
                    } else {
                        findViewById<LottieAnimationView>(R.id.emoji).visibility = View.INVISIBLE
                        findViewById<LottieAnimationView>(R.id.emoji).cancelAnimation()
                    }
                }
                // Keep the emoji above the currently selected number
                findViewById<LottieAnimationView>(R.id.emoji).translationX =
                        (findViewById<Label>(R.id.number_one).width * progress).toFloat()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) { }
            override fun onStopTrackingTouch(seekBar: SeekBar) { }
        })
    }
}
