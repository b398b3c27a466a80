/*
 * Shows the user's saved addresses as cards in a RecyclerView and reports taps on a card, its edit
 * button or its delete button to the AdapterListener supplied by the host. Assigning mainAddress
 * or userAddresses rebinds every row, and each bind sets a card's look, texts and click handlers
 * from scratch because rows are recycled. The card whose id matches mainAddress gets the enabled
 * background and a green minimize icon. That card can expand to show only edit, while other cards
 * show both edit and delete. Row 0 may show a tooltip balloon, but only when fragmentView is set.
 */
package com.ixvavio.farmaciasapp.address.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeeded
import com.ixvavio.farmaciasapp.io.model.Address
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.balloon

/**
 * Holds no list of its own besides userAddresses, so every action is passed to the listener with
 * the bound Address.
 */
class AddressChoiceAdapter(private val listener: AdapterListener): RecyclerView.Adapter<AddressChoiceAdapter.ViewHolder>() {

    interface AdapterListener {
        fun onUserAddressSelected(userAddress: Address)
        fun onDeleteUserAddress(userAddress: Address)
        fun onEditUserAddress(userAddress: Address)
    }

    companion object {
        /**
         * Compared with adapterPosition in bind, so it refers to the first row of the list.
         */
        const val SELECTED_ADDRESS = 0
    }

    /**
     * Setting this redraws all rows, since any row may gain or lose the selected styling.
     */
    var mainAddress: Address? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Used only to ask whether the addresses tooltip is needed, so leaving it null skips the
     * tooltip.
     */
    var fragmentView: Fragment? = null

    var userAddresses: List<Address>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class ViewHolder(private val context: Context, view: View): RecyclerView.ViewHolder(view) {

        /**
         * Every branch writes visibility, text, background and listeners, so a recycled row keeps
         * nothing from the address it showed before.
         */
        fun bind(userAddress: Address){
            if (adapterPosition == SELECTED_ADDRESS) {
                fragmentView?.ifTooltipNeeded("tooltipAddresses") {
                    // The balloon appears 500 ms after binding, anchored below this row's minimize
                    // button.
                    Handler(Looper.getMainLooper()).postDelayed({
                        viewHolderBalloon.showAlignBottom(itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard))
                    }, 500)
                }
            }

            // Resets the row to its collapsed state before the toggle listener is installed.
            itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ellipsize))
            itemView.findViewById<ImageView>(R.id.buttonUserAddressEdit).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.buttonUserAddressDelete).visibility = View.GONE
            // The flag is captured by both toggle listeners, so the delete button stays hidden on
            // the main address's card.
            showEditOrDeleteListener(userAddress.id == mainAddress?.id)

            itemView.findViewById<ConstraintLayout>(R.id.backgroundUserAddressCard).setOnClickListener { listener.onUserAddressSelected(userAddress) }

            if(userAddress.id == mainAddress?.id) {
                itemView.findViewById<ConstraintLayout>(R.id.backgroundUserAddressCard).background = ContextCompat.getDrawable(context, R.drawable.default_button_enabled)
                itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setColorFilter(ContextCompat.getColor(context, R.color.green_2), PorterDuff.Mode.SRC_IN)
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.backgroundUserAddressCard).background = ContextCompat.getDrawable(context, R.drawable.background_user_address_card)
                itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setColorFilter(ContextCompat.getColor(context, R.color.label_gray), PorterDuff.Mode.SRC_IN)
            }

            itemView.findViewById<ImageView>(R.id.buttonUserAddressDelete).setOnClickListener { listener.onDeleteUserAddress(userAddress) }
            itemView.findViewById<ImageView>(R.id.buttonUserAddressEdit).setOnClickListener { listener.onEditUserAddress(userAddress) }
            itemView.findViewById<Label>(R.id.labelAddressName).text = context.getString(
                R.string.label_full_address,
                userAddress.street,
                userAddress.number,
                userAddress.neighborhood,
                userAddress.city,
                userAddress.state
            )

            // Only null or empty hides the title, so a title of spaces is still shown.
            if(userAddress.title.isNullOrEmpty()) {
                itemView.findViewById<Label>(R.id.labelTitle).visibility = View.GONE
            } else {
                itemView.findViewById<Label>(R.id.labelTitle).visibility = View.VISIBLE
                itemView.findViewById<Label>(R.id.labelTitle).setText(userAddress.title)
            }

            // With complement "Apt 2" and referencePoint "Gate B" the subtitle reads "Apt 2, Gate
            // B". A blank complement falls back to the postal code with the same suffix rule.
            if(userAddress.complement.isNullOrBlank() == false) {
                itemView.findViewById<Label>(R.id.labelAddressSubtitle).text = userAddress.complement

                if(userAddress.referencePoint != null)
                    itemView.findViewById<Label>(R.id.labelAddressSubtitle).text = userAddress.complement + ", " + userAddress.referencePoint
            } else {
                itemView.findViewById<Label>(R.id.labelAddressSubtitle).text = userAddress.postalCode

                if(userAddress.referencePoint != null)
                    itemView.findViewById<Label>(R.id.labelAddressSubtitle).text = userAddress.postalCode + ", " + userAddress.referencePoint
            }
        }

        /**
         * Created lazily from this row's view by the balloon delegate, so rows that never reach
         * the tooltip branch never build one.
         */
        internal val viewHolderBalloon: Balloon by view.balloon<ViewHolderBalloonFactory>()

        // The minimize button toggles between showing and hiding the edit/delete buttons
        private fun showEditOrDeleteListener(mainAddress: Boolean) {
            itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setOnClickListener {
                itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_more))
                itemView.findViewById<ImageView>(R.id.buttonUserAddressEdit).visibility = View.VISIBLE
                if (!mainAddress) {itemView.findViewById<ImageView>(R.id.buttonUserAddressDelete).visibility = View.VISIBLE}
                hideEditOrDeleteListener(mainAddress)
            }
        }

        /**
         * Restores the collapsed icon, hides both buttons and swaps the listener back, so repeated
         * taps alternate between the two states.
         */
        private fun hideEditOrDeleteListener(mainAddress: Boolean) {
            itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setOnClickListener {
                itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ellipsize))
                itemView.findViewById<ImageView>(R.id.buttonUserAddressEdit).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.buttonUserAddressDelete).visibility = View.GONE
                showEditOrDeleteListener(mainAddress)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressChoiceAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_user_address, parent, false)
        return ViewHolder(parent.context, view)
    }

    override fun onBindViewHolder(holder: AddressChoiceAdapter.ViewHolder, position: Int) {
        // getOrNull leaves the holder unbound when the position is past the end of the list or the
        // list is null.
        userAddresses?.getOrNull(position)?.let(holder::bind)
    }

    /**
     * A null list counts as empty, so the adapter shows no rows until userAddresses is assigned.
     */
    override fun getItemCount(): Int = userAddresses?.size ?: 0
}
