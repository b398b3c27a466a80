/*
 * Exposes views from the core layouts as extension properties on View, each found by findViewById
 * with a fixed resource id. Callers read them on a root or item view and get the typed child back.
 * Nothing is cached, so every property read searches that view's hierarchy again. Code that
 * touches a view several times can keep it in a local.
 */
package com.ixvavio.farmaciasapp.core.utils

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.CardPharmacies
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.HorizontalDivider
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.MinimumOrderAndShippingProgressSection
import com.ixvavio.farmaciasapp.core.ui.QuantityPicker
import com.ixvavio.farmaciasapp.core.ui.QuantityPickerRectangle

/**
 * Most property names add the Exported suffix to the layout id. The exceptions are noted below.
 */
val View.labelCartProductNameExported: Label get() = findViewById<Label>(R.id.labelCartProductName)
val View.labelCartItemPriceExported: Label get() = findViewById<Label>(R.id.labelCartItemPrice)
val View.labelCartItemOriginalPriceExported: Label get() = findViewById<Label>(R.id.labelCartItemOriginalPrice)
val View.labelItemQuantityExported: Label get() = findViewById<Label>(R.id.labelItemQuantity)
val View.cartQuantityPickerExported: QuantityPicker get() = findViewById<QuantityPicker>(R.id.cartQuantityPicker)
val View.imageCartProductExported: ImageView get() = findViewById<ImageView>(R.id.imageCartProduct)
/**
 * Reads the same id as cardAttentionExported, so both properties return the same view.
 */
val View.itemCardAttentionExported: Feedback get() = findViewById<Feedback>(R.id.cardAttention)
val View.cardAttentionTopExported: Feedback get() = findViewById<Feedback>(R.id.cardAttentionTop)
val View.labelStockVirtualExported: Label get() = findViewById<Label>(R.id.labelStockVirtual)
val View.dividerCardAttentionsExported: HorizontalDivider get() = findViewById<HorizontalDivider>(R.id.dividerCardAttentions)
/**
 * Shares R.id.cardAttention with itemCardAttentionExported.
 */
val View.cardAttentionExported: Feedback get() = findViewById<Feedback>(R.id.cardAttention)
val View.feedbackOrderModifiedExported: Feedback get() = findViewById<Feedback>(R.id.feedbackOrderModified)
val View.imageShoppingCartPharmacyLogoExported: ImageView get() = findViewById<ImageView>(R.id.imageShoppingCartPharmacyLogo)
val View.labelShoppingPharmacyNameExported: Label get() = findViewById<Label>(R.id.labelShoppingPharmacyName)
val View.imageViewDeletePharmacyExported: ImageView get() = findViewById<ImageView>(R.id.imageViewDeletePharmacy)
val View.labelTotalOrderPriceExported: Label get() = findViewById<Label>(R.id.labelTotalOrderPrice)
val View.labelTimeShippingExported: Label get() = findViewById<Label>(R.id.labelTimeShipping)
val View.minimumOrderProgressBarSectionExported: MinimumOrderAndShippingProgressSection get() = findViewById<MinimumOrderAndShippingProgressSection>(R.id.minimumOrderProgressBarSection)
/**
 * Only looks up the nested RecyclerView. Setting its adapter and items is left to the caller.
 */
val View.recyclerViewShoppingCartOrderItemsExported: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerViewShoppingCartOrderItems)
val View.labelMoreProductsExported: Label get() = findViewById<Label>(R.id.labelMoreProducts)
val View.imageViewMoreProductsExported: ImageView get() =  findViewById<ImageView>(R.id.imageViewMoreProducts)
val View.buttonDeleteItemExported: ImageView get() = findViewById<ImageView>(R.id.buttonDeleteItem)
val View.imageDeliveryExported: ImageView get() = findViewById<ImageView>(R.id.imageDelivery)
val View.imageStarExported: ImageView get() = findViewById<ImageView>(R.id.imageStar)
val View.labelEvaluatedExported: Label get() = findViewById<Label>(R.id.labelEvaluated)
val View.cardPharmaciesLargeExported: CardPharmacies get() = findViewById<CardPharmacies>(R.id.cardPharmaciesLarge)
/**
 * The property name differs from its id, imgAddItemCart.
 */
val View.btAddItemCartExported: ImageView get() = findViewById<ImageView>(R.id.imgAddItemCart)
/**
 * Resolves the generic id picker, so it returns the first view with that id that the search
 * reaches under this view.
 */
val View.pickerProductMediumExported: QuantityPickerRectangle get() = findViewById<QuantityPickerRectangle>(R.id.picker)
