/*
 * Shows a row of card brand logos in a RecyclerView, turning each brand string into a drawable
 * through CardProvider. Three mutable properties (the brand list, the selected brand and the
 * selectable flag) each redraw every row when assigned. In selectable mode rows are padded 40dp
 * icons on a green or white background marking the selected brand, and a tap records the selection
 * and calls the listener. Otherwise rows show unpadded 16dp icons and no click listener is set.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.getPixelFromDp
import com.ixvavio.farmaciasapp.core.useCase.CardProvider

class CardBrandsAdapter(
    private val onCardBrandSelectedListener: OnCardBrandSelectedListener
) : RecyclerView.Adapter<CardBrandsAdapter.ViewHolder>() {

    /**
     * A null list counts as empty in getItemCount.
     */
    var cardBrands: List<String>? = null
        set(value) {
            field = value
            // Every row is rebound because any change can alter sizes, highlight or count.
            notifyDataSetChanged()
        }

    var cardBrandSelected: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var isCardBrandSelectable: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = cardBrands?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_card_brands, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            // getOrNull skips binding for a position past the current list instead of throwing.
            cardBrands?.getOrNull(position)?.let { cardBrand ->
                val imageAssetResource = CardProvider
                    .values()
                    .firstOrNull { cardProvider -> cardBrand.contains(cardProvider.provider) }
                    ?.asset
                // The first CardProvider, in declaration order, whose provider text appears inside
                // the brand supplies the asset. With no match the drawable is null, so the image
                // is cleared instead of keeping a recycled row's logo.
                findViewById<ImageView>(R.id.imageViewCardBrand).setImageDrawable(
                    imageAssetResource?.let {
                        ContextCompat.getDrawable(context, it)
                    }
                )

                // Both branches set padding and icon size, because recycled rows may have been
                // bound in the other mode.
                if (isCardBrandSelectable) {
                    setPadding(
                        3.getPixelFromDp(context),
                        3.getPixelFromDp(context),
                        3.getPixelFromDp(context),
                        3.getPixelFromDp(context)
                    )

                    findViewById<ImageView>(R.id.imageViewCardBrand).layoutParams.height =
                        40.getPixelFromDp(context)
                    findViewById<ImageView>(R.id.imageViewCardBrand).layoutParams.width =
                        40.getPixelFromDp(context)

                    // A row is green when its brand equals cardBrandSelected, with a null
                    // selection compared as an empty string; otherwise it is white.
                    background =
                        if (cardBrand == (cardBrandSelected ?: "")) ContextCompat.getDrawable(
                            context,
                            R.drawable.green_card_background
                        ) else ContextCompat.getDrawable(
                            context,
                            R.drawable.white_card_background
                        )

                    setOnClickListener {
                        // Assigning the property triggers a full redraw, so the highlight moves
                        // before the listener is told. The position passed is the one captured
                        // when the row was bound.
                        cardBrandSelected = cardBrand
                        onCardBrandSelectedListener.onCardBrandSelected(cardBrand, position)
                    }
                } else {
                    setPadding(0, 0, 0, 0)
                    findViewById<ImageView>(R.id.imageViewCardBrand).layoutParams.height =
                        16.getPixelFromDp(context)
                    findViewById<ImageView>(R.id.imageViewCardBrand).layoutParams.width =
                        16.getPixelFromDp(context)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnCardBrandSelectedListener {
        /**
         * The empty default body lets implementers leave this callback out.
         */
        fun onCardBrandSelected(cardBrand: String, itemPosition: Int) {
        }
    }
}
