/*
 * Shows product images as small rounded thumbnails in a RecyclerView and reports which one was
 * tapped. Assigning pictures replaces the whole list and redraws every row. Each bound row loads
 * the image's smallSize through Picasso and forwards taps to onProductPicturesClicked, which does
 * nothing until a caller sets it.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.Image
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

class ProductPicturesAdapter: RecyclerView.Adapter<ProductPicturesAdapter.ViewHolder>() {
    var pictures: List<Image> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Read when the tap happens, not when the row is bound, so setting it after the list is shown
     * still takes effect.
     */
    var onProductPicturesClicked: (Image) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_product_pictures, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips positions outside the list, so such a row keeps whatever image it showed
        // before.
        pictures.getOrNull(position)?.let { holder.bind(it) }
    }

    override fun getItemCount(): Int {
        return pictures.size
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(picture: Image) {
            with(itemView) {
                // Rounds the corners with radius 4 and margin 0. resize(68, 68) then centerCrop
                // fills the square without stretching.
                Picasso.get()
                        .load(picture.smallSize)
                        .transform(RoundedCornersTransformation(4, 0))
                        .resize(68, 68)
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.imageViewProductPicture))
                // Set again on each bind so that a recycled row reports its current picture.
                setOnClickListener {
                    onProductPicturesClicked.invoke(picture)
                }
            }
        }
    }
}
