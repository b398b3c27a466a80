/*
 * Shows a checked or unchecked radio image from radioSelected and reports taps on the image to
 * onSelectListener. A tap does not change radioSelected, so the owner must set it, which
 * re-renders the image.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import com.ixvavio.farmaciasapp.core.R

class RadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleArray: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleArray) {

    var radioSelected = false
        set(value) {
            field = value
            render()
        }
    var onSelectListener: (() -> Unit)? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.radio_button, this)
        render()
    }

    private fun render() {
        if (radioSelected) {
            findViewById<ImageView>(R.id.imageRadioButton).setImageResource(R.drawable.ic_radio_checked)
        } else if (!radioSelected) {
            findViewById<ImageView>(R.id.imageRadioButton).setImageResource(R.drawable.ic_radio_unchecked)
        }
        // The listener is installed again on every render and reads onSelectListener when tapped,
        // so assigning it later still takes effect.
        findViewById<ImageView>(R.id.imageRadioButton).setOnClickListener {
            onSelectListener?.invoke()
        }
    }
}
