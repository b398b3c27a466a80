/*
 * Shows one shipping option's pharmacy details: an address line, today's hours, the pharmacy name,
 * the distance from the customer and a static map image. The view inflates its own layout into
 * itself at construction. Assigning any of the three properties redraws the whole view, so they
 * can be set in any order and the view always reflects the latest values.
 */
package com.ixvavio.farmaciasapp.product.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.io.model.ShippingOption
import com.ixvavio.farmaciasapp.product.R
import com.squareup.picasso.Picasso

class PharmacyInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0, defStyleRes: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The map image gets its click listener only in render, so the image does nothing when tapped
     * until some property has been assigned. After that, the listener reads this property at click
     * time.
     */
    var onMapClicked: (() -> Unit)? = null
        set(value) {
            field = value
            render()
        }

    var shippingOption: ShippingOption? = null
        set(value) {
            field = value
            render()
        }

    var showDivider = true
        set(value) {
            field = value
            render()
        }

    init {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as the root attaches the layout's children directly, which is
        // why render can find them with findViewById.
        layoutInflater.inflate(R.layout.pharmacy_info_view, this)
    }

    private fun render() {
        // When shippingOption or its info is null, the labels and map keep whatever they showed
        // before, and only the click listener is set.
        shippingOption?.info?.let { info ->

            findViewById<Label>(R.id.pharmacyAddress).text =
                info.address.street + ", " + info.address.number + " - " + info.address.neighborhood

            findViewById<Label>(R.id.labelHours).text = info.currentWeekdayHoursTitle

            findViewById<Label>(R.id.labelPharmacyName).text = info.pharmacy.name

            findViewById<Label>(R.id.labelDistanceKm).text =
                info.address.geolocationPoint.distanceFromCustomerTitle

            // Picasso loads the static map URL asynchronously into the image view.
            Picasso.get()
                .load(info.address.staticMap)
                .into(findViewById<ImageView>(R.id.imagePharmacyStaticMap))

        }

        findViewById<ImageView>(R.id.imagePharmacyStaticMap).setOnClickListener {
            onMapClicked?.invoke()
        }



    }

}
