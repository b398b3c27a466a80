/*
 * Renders landing-page category tiles in a RecyclerView: each row shows a title, a tinted base
 * circle and an icon chosen by name, and a click forwards the item's action. Callers assign
 * categories, which redraws every row, and set onActionClickedListener. The listener is read when
 * a click happens, not when the row is bound, so it can be swapped later without rebinding.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.toHyphenation
import com.ixvavio.farmaciasapp.io.model.LandingPageComponentData
import com.ixvavio.farmaciasapp.io.model.SmartAction
import kotlinx.android.synthetic.main.row_category.view.*

class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    var categories: List<LandingPageComponentData> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    // Receives the action and the item's title; the default does nothing, so clicks are ignored
    // until a caller replaces it.
    var onActionClickedListener: (SmartAction, String?) -> Unit = { _, _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        with(holder.itemView) {
            with(holder.itemView.context) {
                val categoryItem = categories[position]

                labelTitleCategory.text = categoryItem.title?.toHyphenation()

                val baseCategoryColor = getBaseCategoryColor(position)
                imageBaseIconCategory.setColorFilter(baseCategoryColor)
                val iconCategory = getIconCategoryDrawable(categoryItem.icon)
                imageIconCategory.setImageDrawable(iconCategory)

                // The listener is set again on every bind so a recycled row always reports its
                // current item; rows whose item has no action ignore clicks.
                setOnClickListener {
                    categoryItem.action?.let { action ->
                        onActionClickedListener.invoke(action, categoryItem.title)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = categories.size

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // STYLES
    private fun Context.getBaseCategoryColor(position: Int): Int {
        /**
         * Colours cycle by position: 0 gives green, 1 red and 2 yellow, and position 4 gives 4 mod
         * 3 = 1, so red again.
         */
        val circleSelectorModule = position.mod(3)
        return when (circleSelectorModule) {
            0 -> ContextCompat.getColor(this, R.color.green_4)
            1 -> ContextCompat.getColor(this, R.color.red_3)
            else -> ContextCompat.getColor(this, R.color.yellow_2)
        }
    }

    // Finds the enum entry whose iconName equals the given name; a null or unmatched name yields
    // null, which clears any icon a recycled row still shows.
    private fun Context.getIconCategoryDrawable(iconName: String?): Drawable? {
        val category = CategoryIcon.values().find { it.iconName == iconName }
        return category?.let {
            ContextCompat.getDrawable(this, it.iconRes)
        }
    }

    // Maps the icon name sent with each category to a drawable; names are compared
    // case-sensitively.
    enum class CategoryIcon(val iconName: String, @DrawableRes val iconRes: Int) {
        BLACK_FRIDAY("blackfriday", R.drawable.ic_black_friday_category),
        DRUG("drug", R.drawable.ic_drug_category),
        BABY("baby", R.drawable.ic_baby_category),
        HYGIENE("hygiene", R.drawable.ic_hygiene_category),
        MAKEUP("makeup", R.drawable.ic_makeup_category),
        HAIR("hair", R.drawable.ic_hair_category),
        COSMETIC("cosmetic", R.drawable.ic_cosmetic_category),
        VITAMIN("vitamin", R.drawable.ic_vitamin_category)
    }
}
