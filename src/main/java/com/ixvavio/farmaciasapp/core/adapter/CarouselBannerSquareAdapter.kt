/*
 * Shows landing-page banners as square images in a RecyclerView. Each row loads the banner's
 * ultraWide image with Picasso and reports taps through the replaceable onBannerSelected callback.
 * Assigning a new banners list redraws every row. The callback does nothing until a caller sets
 * it.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.LandingPageComponentData
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.squareup.picasso.Picasso

class CarouselBannerSquareAdapter(
) : RecyclerView.Adapter<CarouselBannerSquareAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(banner: LandingPageComponentData) {
            with(itemView) {
                Picasso.get()
                    .load(banner.images?.ultraWide)
                    .into(findViewById<ImageView>(R.id.imgBannerSquare))

                setOnClickListener {
                    // A banner without an action ignores taps; its title is passed on even when
                    // null.
                    banner.action?.let { onBannerSelected(it, banner.title) }
                }
            }
        }
    }

    var banners = listOf<LandingPageComponentData>()
        set(value) {
            field = value
            // This runs on every assignment, even with an equal list, so all visible rows are
            // rebound.
            notifyDataSetChanged()
        }
    /**
     * The lambda is read when a tap happens, so a callback set after binding still takes effect.
     */
    var onBannerSelected: (SmartAction, String?) -> Unit = { _, _ -> }

    override fun getItemCount() = banners.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_image_banner_square, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(banners[position])
    }
}
