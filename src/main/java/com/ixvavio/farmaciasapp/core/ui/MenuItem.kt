/*
 * Displays one menu entry from an ItemMenuType: icon and tint, title, caption, a new marker and a
 * number badge. Assigning menuItem fills every view from the resource IDs held by the type.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.uiModel.itemMenu.ItemMenuType
import com.ixvavio.farmaciasapp.core.utils.orZero
import kotlinx.android.synthetic.main.item_menu.view.*

class MenuItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    var menuItem: ItemMenuType? = null
        set(value) {
            field = value
            renderItemMenu()
        }


    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.item_menu, this)
        // menuItem is still null here, so this call changes nothing; the views keep the layout's
        // defaults until menuItem is set.
        renderItemMenu()
    }

    private fun renderItemMenu() {
        // Setting menuItem to null leaves the previous content in place rather than clearing it.
        menuItem?.let {
            imageIconMenu.setImageResource(it.icon)
            imageIconMenu.imageTintList = ContextCompat.getColorStateList(context, it.iconTint)
            labelTitleMenu.text = context.getString(it.title)
            labelCaptionMenu.text = context.getString(it.caption)
            labelNew.visibility = if (menuItem?.isNew == true) View.VISIBLE else View.GONE
            labelTitleMenu.setTextColor(ContextCompat.getColorStateList(context, it.textColor))
            badgeNumber.number = menuItem?.number.orZero()
            // The badge shows only when the number after orZero is above zero.
            badgeNumber.visibility = if (menuItem?.number.orZero() > 0) View.VISIBLE else View.GONE
        }

    }

}
