/*
 * Icon view with two stacked layouts, a normal one and a selected one, each with its own image. It
 * shows one of them according to checked. Most setters copy a non-null value onto both layouts,
 * but srcUri and hasIconTint touch only the normal image. The constructor inflates the icon layout
 * before reading the checked and android:src attributes, because the setters look up views by id.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R
import com.squareup.picasso.Picasso

/*
 * UI component for the app icons
 */
class Icon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * true shows only the selected layout and false only the normal one. The views are updated
     * even when the value does not change.
     */
    var checked: Boolean = false
        set(value) {
            if(value) {
                findViewById<RelativeLayout>(R.id.layoutIcon).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layoutIconSelected).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.layoutIcon).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layoutIconSelected).visibility = View.GONE
            }
            field = value
        }
        get() = field

    var backgroundIcon: Drawable? = null
        set(value) {
            // A null value is stored but leaves the current backgrounds in place. elevationIcon
            // and srcImage handle null the same way.
            value?.let {
                findViewById<RelativeLayout>(R.id.layoutIcon).background = value
                findViewById<RelativeLayout>(R.id.layoutIconSelected).background = value
            }
            field = value
        }
        get() = field

    var elevationIcon: Float? = null
        set(value) {
            value?.let {
                findViewById<RelativeLayout>(R.id.layoutIcon).elevation = value
                findViewById<RelativeLayout>(R.id.layoutIconSelected).elevation = value
            }
            field = value
        }
        get() = field

    var srcImage: Drawable? = null
        set(value) {
            value?.let {
                // Each image view gets its own new drawable from the constant state, so the two
                // images do not share drawable state. If the drawable has no constant state, the
                // image is cleared.
                findViewById<ImageView>(R.id.customIconImage).setImageDrawable(it.mutate().constantState?.newDrawable())
                findViewById<ImageView>(R.id.customIconImageSelected).setImageDrawable(it.mutate().constantState?.newDrawable())
            }
            field = value
        }

    var srcUri: String? = null
        set(value) {
            // Picasso loads the given address into the normal image only, so the selected image
            // keeps whatever srcImage set.
            Picasso.get()
                    .load(value)
                    .into(findViewById<ImageView>(R.id.customIconImage))
            field = value
        }
        get() = field

    var hasIconTint: Boolean = true
        set(value) {
            // false removes the normal image's tint. true reapplies nothing, so once the tint is
            // removed it stays removed.
            if(!value) {
                findViewById<ImageView>(R.id.customIconImage).imageTintList = null
            }
            field = value
        }
        get() = field

    val imageView: ImageView
        get() = findViewById<ImageView>(R.id.customIconImage)


    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.icon, this)

        var ta: TypedArray? = null
        try {
            ta = context.obtainStyledAttributes(attrs, R.styleable.Icon)
            ta?.let {
                this.checked = it.getBoolean(R.styleable.Icon_checked, false)
                this.srcImage = it.getDrawable(R.styleable.Icon_android_src)
            }
        } finally {
            ta?.recycle()
        }
    }
}
