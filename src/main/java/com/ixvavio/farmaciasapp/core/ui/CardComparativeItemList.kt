/*
 * A row for one favorite item in a comparison list. It shows the item's name and small product
 * image, mirrors and edits the item's isSelected flag through a checkbox, and reports when the
 * user asks to delete the item. Each assignment of itemList redraws the row.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.FavoriteItem
import com.squareup.picasso.Picasso

class CardComparativeItemList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.comparative_item_list, this)
    }

    var itemList: FavoriteItem? = null
        set(value) {
            field = value
            renderItemList()
        }

    var onCheckedChanged: (() -> Unit) = { }
    var onDeleteItem: ((item: FavoriteItem) -> Unit) = {}

    private fun renderItemList() {
        // A null item leaves the views showing whatever they held before.
        itemList?.let {
            findViewById<Label>(R.id.labelItemNameComparative).text = it.name
            // The image URL comes from the image_url_product_small resource filled with the item's
            // id.
            Picasso.get()
                .load(context.getString(R.string.image_url_product_small, it.id.toString()))
                .into(findViewById<ImageView>(R.id.imageItemComparative))
            findViewById<CheckBox>(R.id.checkBoxItemListComparative).checked = it.isSelected
            // Writes the new state straight into the FavoriteItem, then calls onCheckedChanged
            // with no arguments, so the owner must read the items themselves.
            findViewById<CheckBox>(R.id.checkBoxItemListComparative).onCheckChanged = { isChecked: Boolean ->
                it.isSelected = isChecked
                onCheckedChanged()
            }
            // Passes the item captured during this render.
            findViewById<ImageView>(R.id.imageDeleteItemComparative).setOnClickListener { _ ->
                onDeleteItem(it)
            }
        }
    }

}
