/*
 * A ConstraintLayout menu row that inflates menu_item into itself and fills its icon, titles, icon
 * background, elevation and arrow from the ActionItem XML attributes. Each setter looks up its
 * child view by id, writes the value and stores it. The badge count is set only from code.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvavio.farmaciasapp.core.R

class ActionItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {


    var icon: Drawable? = null
        set(value) {
            // A null drawable is stored but leaves the icon's current image untouched.
            if (value != null) {
                findViewById<Icon>(R.id.imageMenuItem)
                    .srcImage = value
            }
            field = value
        }

    var backgroundIcon: Drawable? = null
        set(value) {
            if (value != null) {
                findViewById<Icon>(R.id.imageMenuItem)
                    .backgroundIcon = value
            }
            field = value
        }

    var elevationIcon: Float? = null
        set(value) {
            if (value != null)
                findViewById<Icon>(R.id.imageMenuItem)
                    .elevationIcon = value
            field = value
        }


    var menuSubTitle: String? = null
        set(value) {
            // Null never hides the subtitle label: it only clears the text and keeps the existing
            // visibility.
            if (value != null) {
                findViewById<Label>(R.id.labelSubMenuItem).visibility = VISIBLE
            }
            findViewById<Label>(R.id.labelSubMenuItem).text = value
            field = value
        }

    var menuTitle: String? = null
        set(value) {
            findViewById<Label>(R.id.labelMenuItem).text = value
            field = value
        }

    var showArrow: Boolean = true
        set(value) {
            if (value) {
                findViewById<ImageView>(R.id.imageActionArrow).visibility = VISIBLE
            } else {
                // INVISIBLE keeps the arrow's space in the layout, unlike the GONE used for the
                // badge.
                findViewById<ImageView>(R.id.imageActionArrow).visibility = INVISIBLE
            }
            field = value
        }

    var badgeCount: Int? = null
        set(value) {
            field = value
            // Null and non-positive counts hide the badge. For example, 0 or -1 gives GONE, while
            // 3 shows it with the number 3.
            if (value != null && value > 0) {
                findViewById<Badge>(R.id.menuItemBadge).visibility = VISIBLE
                findViewById<Badge>(R.id.menuItemBadge).number = value
            } else {
                findViewById<Badge>(R.id.menuItemBadge).visibility = GONE
            }
        }

    init {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.menu_item, this)

        // Attributes are read after inflation because every setter below needs the inflated child
        // views.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionItem)
        try {
            icon = typedArray.getDrawable(R.styleable.ActionItem_actionIcon)
            menuTitle = typedArray.getString(R.styleable.ActionItem_actionTitle)
            menuSubTitle = typedArray.getString(R.styleable.ActionItem_actionSubTitle)
            backgroundIcon = typedArray.getDrawable(R.styleable.ActionItem_actionBackgroundIcon)
            // With the 0F default this value is never null, so the icon's elevation is always set,
            // to 0 when the attribute is absent.
            elevationIcon = typedArray.getFloat(R.styleable.ActionItem_actionElevationIcon,0F)
            showArrow=typedArray.getBoolean(R.styleable.ActionItem_showArrow,true)

        } finally {
            // Recycling in finally releases the TypedArray even if a setter throws.
            typedArray.recycle()
        }
    }
}
