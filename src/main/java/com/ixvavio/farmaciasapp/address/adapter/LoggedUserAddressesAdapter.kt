/*
 * Drives an address-picker list made of three fixed rows (a new-address search row, a
 * current-location row and a header), followed by one row per saved address. getItemViewType picks
 * the row kind from the position alone, and getItemCount adds the saved addresses to those three
 * rows. Both must agree on the offset of 3 that onBindViewHolder also subtracts. Bind wires each
 * row's taps to AdapterListener, passing back the bound Address for select, edit and delete.
 * Assigning currentLocation, userAddresses or deliveryAddress redraws every row, while
 * tooltipAddress only records the tooltip toggle.
 */
package com.ixvavio.farmaciasapp.address.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.Tooltip
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.GeoAddress

class LoggedUserAddressesAdapter(private val listener: AdapterListener) :
	RecyclerView.Adapter<LoggedUserAddressesAdapter.ViewHolder>() {

	/**
	 * getItemViewType and onCreateViewHolder pass these around as ordinals, so the int that
	 * RecyclerView hands back maps to a constant by its declaration order.
	 */
	enum class ViewTypes {
		NEW_ADDRESS,
		CURRENT_ADDRESS,
		USER_ADDRESS_HEADER,
		USER_ADDRESS
	}

	/**
	 * Sealed so onBindViewHolder can branch on the subclass; none of them keeps view references,
	 * so every bind looks its views up by id.
	 */
	sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		class NewAddressViewHolder(view: View) : ViewHolder(view)
		class CurrentAddressViewHolder(view: View) : ViewHolder(view)
		class UserAddressHeaderViewHolder(view: View) : ViewHolder(view)
		class UserAddressViewHolder(view: View) : ViewHolder(view)
	}

	interface AdapterListener {
		fun onNewAddressSelected()
		fun onCurrentAddressSelected()
		fun onUserAddressSelected(userAddress: Address)
		fun onEditUserAddress(userAddress: Address)
		fun onDeleteUserAddress(userAddress: Address)
	}

	var currentLocation: GeoAddress? = null
		set(value) {
			field = value
			notifyDataSetChanged()
		}
	/**
	 * Shared by every new-address row and flipped by its tooltip button; the setter does not
	 * notify, so changing it redraws nothing.
	 */
	var tooltipAddress: Boolean = false
		set(value) {
			field = value
		}
	var userAddresses: List<Address>? = null
		set(value) {
			field = value
			notifyDataSetChanged()
		}

	var deliveryAddress: Address? = null
		set(value) {
			field = value
			notifyDataSetChanged()
		}

	/**
	 * With two saved addresses, positions 0, 1 and 2 are the fixed rows, and positions 3 and 4 are
	 * USER_ADDRESS rows bound to userAddresses indexes 0 and 1.
	 */
	override fun getItemViewType(position: Int): Int {
		return when (position) {
			0 -> ViewTypes.NEW_ADDRESS.ordinal
			1 -> ViewTypes.CURRENT_ADDRESS.ordinal
			2 -> ViewTypes.USER_ADDRESS_HEADER.ordinal
			else -> ViewTypes.USER_ADDRESS.ordinal
		}
	}

	/**
	 * Any viewType outside the four ordinals yields null, and the !! then throws
	 * NullPointerException.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return when (viewType) {
			ViewTypes.NEW_ADDRESS.ordinal -> LayoutInflater.from(parent.context).inflate(R.layout.row_new_address, parent, false)
				.let { ViewHolder.NewAddressViewHolder(it) }
			ViewTypes.CURRENT_ADDRESS.ordinal -> LayoutInflater.from(parent.context).inflate(R.layout.row_current_address, parent, false)
				.let { ViewHolder.CurrentAddressViewHolder(it) }
			ViewTypes.USER_ADDRESS_HEADER.ordinal -> LayoutInflater.from(parent.context).inflate(R.layout.row_user_address_header, parent, false)
				.let { ViewHolder.UserAddressHeaderViewHolder(it) }
			ViewTypes.USER_ADDRESS.ordinal -> LayoutInflater.from(parent.context).inflate(R.layout.row_user_address, parent, false)
				.let { ViewHolder.UserAddressViewHolder(it) }
			else -> null
		}!!
	}

	/**
	 * There are never fewer than 3 rows, so the header still shows when userAddresses is null or
	 * empty; two addresses give 3 + 2 = 5.
	 */
	override fun getItemCount(): Int {
		return 3 + (userAddresses?.let { if (it.isNotEmpty()) it.size else 0 } ?: 0)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		when (holder) {
			is ViewHolder.NewAddressViewHolder -> {
				holder.itemView.findViewById<RelativeLayout>(R.id.buttonSearchPlaces).setOnClickListener {
					listener.onNewAddressSelected()
				}

				// Only this tap sets the Tooltip's visibility, and only in this holder's view;
				// bind does not reapply it from tooltipAddress.
				holder.itemView.findViewById<ImageView>(R.id.buttonTooltipNewAddress).setOnClickListener {
					tooltipAddress = !tooltipAddress
					holder.itemView.findViewById<Tooltip>(R.id.tooltipAddress).visibility = when (tooltipAddress) {
						true -> View.VISIBLE
						else -> View.GONE
					}
				}
			}

			is ViewHolder.CurrentAddressViewHolder -> {
				// A non-empty street is shown as it is; an empty street, a null street or a null
				// currentLocation all show label_address_not_found.
				currentLocation?.street?.let { address ->
					if (address.isNotEmpty()) {
						holder.itemView.findViewById<Label>(R.id.labelCurrentLocation).text = address
					} else {
						holder.itemView.findViewById<Label>(R.id.labelCurrentLocation).text =
							holder.itemView.context.getString(com.ixvavio.farmaciasapp.address.R.string.label_address_not_found)
					}
				} ?: run {
					holder.itemView.findViewById<Label>(R.id.labelCurrentLocation).text =
						holder.itemView.context.getString(com.ixvavio.farmaciasapp.address.R.string.label_address_not_found)
				}

				holder.itemView.findViewById<RelativeLayout>(R.id.layoutCurrentLocation).setOnClickListener {
					listener.onCurrentAddressSelected()
				}
			}

			is ViewHolder.UserAddressViewHolder -> {
				// The first three rows are the fixed new/current/header rows
				val userAddress = userAddresses?.get(position - 3)
				userAddress?.let { address ->
					holder.itemView.setOnClickListener {
						listener.onUserAddressSelected(address)
					}

					// The minimize button hides itself and reveals the edit and delete buttons.
					// Each bind starts the row collapsed again.
					holder.itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).visibility = View.VISIBLE
					holder.itemView.findViewById<ImageView>(R.id.buttonUserAddressEdit).visibility = View.GONE
					holder.itemView.findViewById<ImageView>(R.id.buttonUserAddressDelete).visibility = View.GONE
					holder.itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).setOnClickListener {
						holder.itemView.findViewById<ImageView>(R.id.buttonMinimizeAdressCard).visibility = View.GONE
						holder.itemView.findViewById<ImageView>(R.id.buttonUserAddressEdit).visibility = View.VISIBLE
						holder.itemView.findViewById<ImageView>(R.id.buttonUserAddressDelete).visibility = View.VISIBLE
					}

					holder.itemView.findViewById<ImageView>(R.id.buttonUserAddressEdit).setOnClickListener {
						listener.onEditUserAddress(address)
					}

					holder.itemView.findViewById<ImageView>(R.id.buttonUserAddressDelete).setOnClickListener {
						listener.onDeleteUserAddress(address)
					}
				}


				// The title is made visible only through ifNotNullNotEmpty. Bind hides it first
				// here.
				holder.itemView.findViewById<Label>(R.id.labelTitle).visibility = View.GONE
				userAddress?.title?.ifNotNullNotEmpty {
					holder.itemView.findViewById<Label>(R.id.labelTitle).visibility = View.VISIBLE
					holder.itemView.findViewById<Label>(R.id.labelTitle).text = "${userAddress?.title}"
				}
				// String templates print a null street, neighborhood, city or state as "null".
				// With street "Main", neighborhood "Centro", city "Lima", state "SP" and the
				// number block giving ", 10", the text is "Main, 10 Centro - Lima, SP". With no
				// number result it becomes "Main Centro - Lima, SP".
				holder.itemView.findViewById<Label>(R.id.labelAddressName).text =
					"${userAddress?.street}${userAddress?.number?.ifNotNullNotEmpty { return@ifNotNullNotEmpty ", $it" } ?: run { "" }} " +
							"${userAddress?.neighborhood} - ${userAddress?.city}, ${userAddress?.state}"

				// Visibility depends on complement, address and referencePoint, while the text uses
				// complement and referencePoint.
				if ((userAddress?.complement.isNullOrBlank())
					&& (userAddress?.address.isNullOrBlank())
					&& (userAddress?.referencePoint.isNullOrBlank())) {
					holder.itemView.findViewById<Label>(R.id.labelAddressSubtitle).visibility = View.GONE
				} else {
					holder.itemView.findViewById<Label>(R.id.labelAddressSubtitle).visibility = View.VISIBLE
					// The text is complement, then ", " only when both the referencePoint and the
					// complement checks give true, then referencePoint, with null parts shown as
					// "". For example, complement "Apt 2" and referencePoint "Gate B" give "Apt 2,
					// Gate B".
					holder.itemView.findViewById<Label>(R.id.labelAddressSubtitle).text =
						"${userAddress?.complement ?: ""}" +
								"${(userAddress?.referencePoint.ifNotNullNotEmpty { true } ?: false
										&& userAddress?.complement.ifNotNullNotEmpty { true } ?: false).ifTrue { ", " } ?: ""}" +
								"${userAddress?.referencePoint ?: ""}"
				}
			}
			else -> {}
		}
	}
}
