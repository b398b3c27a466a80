/*
 * A card view that inflates its own list-item layout and exposes properties whose setters push
 * each value straight into a child view. Each setter stores the value, then looks up the child by
 * id and changes its text, visibility or click listener. Kotlin property initializers write the
 * backing field without calling the custom setter, so the declared defaults never reach the views.
 * The views only change once a caller assigns a property.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvavio.farmaciasapp.core.R

class PersonalizedList @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes){

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as the parent attaches the layout's children here, so the setters'
        // findViewById calls can find them.
        layoutInflater.inflate(R.layout.my_item_comparative_list, this)
    }

    var nameList: String = ""
        set(value) {
            field = value
            findViewById<Label>(R.id.labelTitleMyList).text = value
        }

    var quantityItemList: String = ""
        set(value) {
            field = value
            findViewById<Label>(R.id.labelItemAdd).text = value
        }

    var onEditClicked: () -> Unit = {}
        set(value) {
            field = value
            // The listener wraps the value it was given. Assigning again replaces the earlier
            // listener, not adds to it.
            findViewById<ImageView>(R.id.imageEdit).setOnClickListener { value() }
        }

    var onDeleteClicked: () -> Unit = {}
        set(value) {
            field = value
            findViewById<ImageView>(R.id.imageTrash).setOnClickListener { value() }
        }

    var showButtons: Boolean = true
        set(value) {
            field = value
            // GONE also frees the icon's layout space, unlike INVISIBLE. The edit and trash icons
            // always share one visibility.
            findViewById<ImageView>(R.id.imageEdit).visibility =
                if (value) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.imageTrash).visibility =
                if (value) View.VISIBLE else View.GONE
        }

    var showLoginFeedback: Boolean = false
        set(value) {
            field = value
            findViewById<Feedback>(R.id.feedbackLogin).visibility =
                if (value) View.VISIBLE else View.GONE
        }


    var feedbackLoginClickListener: () -> Unit = {}
        set(value) {
            field = value
            findViewById<Feedback>(R.id.feedbackLogin).setOnClickListener {
                value()
            }
        }

}
