/*
 * A checkout review panel that shows either a delivery or a pickup shipping method. Each property
 * setter stores its value and writes it straight into the inflated views, while isDelivery
 * re-renders the method-specific parts: the icon, the option label and the pickup-only fields. The
 * initial true of isDelivery bypasses its setter, so those parts keep their layout defaults until
 * isDelivery is assigned.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R

class ShippingMethodReview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.shipping_method_review, this)
    }

    var homeTitle: String = ""
        set(value) {
            field = value
            // Visibility is decided here only in delivery mode, from the value at set time. For
            // example, homeTitle = "" with isDelivery true hides the label, and a later switch to
            // pickup does not revisit it.
            if (isDelivery) {
                this.findViewById<Label>(R.id.labelHomeTitle).visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
            }
            this.findViewById<Label>(R.id.labelHomeTitle).text = value
        }

    var detailTitle: String = ""
        set(value) {
            field = value
            this.findViewById<Label>(R.id.labelDetailTitle).visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
            this.findViewById<Label>(R.id.labelDetailTitle).text = value
        }

    var isDelivery = true
        set(value) {
            field = value
            this.renderShippingMethod(value)
        }

    var addressTitle: String = ""
        set(value) {
            field = value
            this.findViewById<Label>(R.id.labelAdressTitle).text = value
        }

    var authorizedPersonFullName: String = ""
        set(value) {
            field = value
            this.findViewById<EditText>(R.id.editAuthorizedPersonFullName).setText(value, false)
        }

    var onPickupAddressClicked: () -> Unit = {}

    /**
     * Pickup shows the pickup image, the authorized-person field and its label, and delivery hides
     * all three.
     */
    private fun renderShippingMethod(isDelivery: Boolean) {
        findViewById<ImageView>(R.id.imagePickUp).visibility = if (isDelivery) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.editAuthorizedPersonFullName).visibility = if (isDelivery) View.GONE else View.VISIBLE
        findViewById<Label>(R.id.labelInformPickupAuthorizedPerson).visibility = if (isDelivery) View.GONE else View.VISIBLE
        if (isDelivery) {
            this.findViewById<Label>(R.id.labelDeliveryOption).text = context.getString(R.string.label_delivery)
            this.findViewById<ImageView>(R.id.imageViewDeliveryOption).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_moto))
            }
        } else {
            findViewById<Label>(R.id.labelDeliveryOption).text = context.getString(R.string.label_pickup_2)
            this.findViewById<ImageView>(R.id.imageViewDeliveryOption).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shop))
            }
            // The click listener is attached only on the pickup path, and it reads
            // onPickupAddressClicked when clicked, so the callback may be set before or after
            // isDelivery.
            this.findViewById<ConstraintLayout>(R.id.addressShipping).setOnClickListener {
                onPickupAddressClicked()
            }
        }

    }
}
