/*
 * Gives each of the nine landing page row kinds its own ViewHolder subclass. None of them adds any
 * fields or behaviour, so they differ only in their type. Because the parent class is sealed, a
 * `when` over a holder can name every kind and needs no else branch.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

sealed class LandingPageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    class BannerSingleViewHolder(view: View) : LandingPageViewHolder(view)
    class BannerSliderViewHolder(view: View) : LandingPageViewHolder(view)
    class PharmaciesViewHolder(view: View) : LandingPageViewHolder(view)
    class CategoriesViewHolder(view: View) : LandingPageViewHolder(view)
    class ProductsViewHolder(view: View) : LandingPageViewHolder(view)
    class BannerCarouselViewHolder(view: View) : LandingPageViewHolder(view)
    class ButtonFilledOutlinedViewHolder(view: View) : LandingPageViewHolder(view)
    class TextBlockViewHolder(view: View) : LandingPageViewHolder(view)
    class BannerSliderSquareViewHolder(view: View) : LandingPageViewHolder(view)
}
