/*
 * Inflates the oder_step layout and shows one order step as a title, a subtitle and a status icon.
 * Each property setter writes straight to the inflated views, so none of them can be used before
 * init has inflated the layout. completed sets the title weight and tints the icon, picking red or
 * green from the current failed flag. failed and first swap the icon drawable. XML attributes
 * apply completed, title and subtitle through the same setters.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.use
import com.ixvavio.farmaciasapp.core.R

class OrderStep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    var title: String = ""
        set(value) {
            findViewById<Label>(R.id.labelTitle).text = value
            field = value
        }
    /**
     * Example: with failed true, completed = true gives a title weight of 700 and a red tint. With
     * failed false, the tint is green. completed = false gives a weight of 400 and no tint. The
     * icon drawable itself is never changed here.
     */
    var completed: Boolean = false
        set(value) {
            findViewById<Label>(R.id.labelTitle).fontWeight = if (value) 700 else 400
            findViewById<ImageView>(R.id.imageTickCircle).colorFilter = null
            if (value) {
                findViewById<ImageView>(R.id.imageTickCircle).setColorFilter(
                    ContextCompat.getColor(context, if(failed) R.color.red_alert else R.color.green_success)
                )
            }else{
                findViewById<ImageView>(R.id.imageTickCircle).colorFilter = null
            }
            field = value
        }

    /**
     * Only true changes the views. Setting false stores the flag but leaves the red text, close
     * icon and tint in place. completed reads this flag when it chooses its tint.
     */
    var failed: Boolean = false
        set(value) {
            if (value) {
                findViewById<Label>(R.id.labelTitle).fontWeight = 700
                findViewById<Label>(R.id.labelTitle).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.red_alert
                    )
                )
                findViewById<ImageView>(R.id.imageTickCircle).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_close_circle_bold
                    )
                )
                findViewById<ImageView>(R.id.imageTickCircle).setColorFilter(
                    ContextCompat.getColor(context, R.color.red_alert)
                )
            }
            field = value
        }

    /**
     * Only true changes the view, swapping the icon to the clock drawable. Setting false keeps
     * whatever drawable is already shown.
     */
    var first: Boolean = false
        set(value) {
            if (value) {
                findViewById<ImageView>(R.id.imageTickCircle).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_clock_filled
                    )
                )
            }

            field = value
        }


    var subtitle: String = ""
        set(value) {
            findViewById<Label>(R.id.labelSubtitle).text = value
            field = value
        }

    init {
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            .let { it as LayoutInflater }
            .inflate(R.layout.oder_step, this)

        // The attributes are read only after inflation, because each setter looks up views in the
        // inflated layout. failed is still false at this point, so a completed attribute of true
        // gives the green tint.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.OrderStep
        ).use {
            completed = it.getBoolean(R.styleable.OrderStep_completed, false)
            title = it.getString(R.styleable.OrderStep_orderStepTitle).orEmpty()
            subtitle = it.getString(R.styleable.OrderStep_orderStepSubtitle).orEmpty()
        }
    }
}
