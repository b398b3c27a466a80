/*
 * Renders a landing-page component as one button. Its title becomes the label, the type
 * "button-outlined" switches to an outlined background with green text, and a click reports the
 * component's action and title through onButtonSelected.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.SmartAction

class ButtonFilledOutlined @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.button_show_all, this)
    }

    var component : LandingPageComponent? = null
        set(value) {
            field = value
            renderButton()
        }

    /**
     * Read only when the button is clicked, so it may be assigned before or after component.
     */
    var onButtonSelected: (component: SmartAction, title: String) -> Unit = { _, _ -> }

    private fun renderButton() {
        val action = component?.action
        // Only this exact type changes the styling; any other type keeps the look defined in the
        // layout.
        if(component?.type == "button-outlined") {
            findViewById<PrimaryButton>(R.id.buttonAction).background = AppCompatResources.getDrawable(context, R.drawable.outlined_button_background)
            findViewById<PrimaryButton>(R.id.buttonAction).setTextColor(ContextCompat.getColor(context, R.color.green_2))
        }

        findViewById<PrimaryButton>(R.id.buttonAction).text = component?.title
        // Only a component with an action gets a click listener.
        action?.let {
            findViewById<PrimaryButton>(R.id.buttonAction).setOnClickListener {
                // Reads component at click time, so the current title is sent, and a null title
                // becomes an empty string.
                onButtonSelected(action, component?.title ?: "")
            }
        }
    }
}
