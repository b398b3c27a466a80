/*
 * Sealed base for product-row holders, so the when in onBindViewHolder can check its one subclass.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

sealed class ShoppingSummaryItemsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    class ShoppingSummaryItemViewHolder(view: View) : ShoppingSummaryItemsViewHolder(view)

}
