/*
 * Shows landing page banners as a RecyclerView of images that Picasso loads from each banner's
 * small image. A tap forwards the banner's action and title through the replaceable
 * onBannerSelected lambda. Banners without an action ignore taps, and assigning banners redraws
 * every row.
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

class CarouselBannerAdapter : RecyclerView.Adapter<CarouselBannerAdapter.ViewHolder>() {

    /**
     * The default does nothing, so taps before a handler is assigned are dropped. The lambda is
     * read at tap time, so a later assignment also applies to rows already bound.
     */
    var onBannerSelected: (smartAction: SmartAction, bannerTitle: String?) -> Unit = {_, _ ->  }

    var banners: List<LandingPageComponentData> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = banners.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_image_banner, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(banners[position])

    /**
     * The class is inner so that click handlers can reach the adapter's current onBannerSelected.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(banner: LandingPageComponentData) {
            itemView.run {
                Picasso.get()
                    .load(banner.images?.small)
                    .into(findViewById<ImageView>(R.id.imgBanner))

                setOnClickListener {
                    banner.action?.let { action -> onBannerSelected(action, banner.title) }
                }
            }
        }
    }
}
