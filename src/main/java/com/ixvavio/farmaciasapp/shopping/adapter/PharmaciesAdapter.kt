/*
 * Lists pickup warehouses as RecyclerView rows beneath a fixed heading, with radio-style selection
 * and a formatted opening-hours summary for each. Position 0 is always the heading, and warehouse
 * rows map to `items` shifted by one. Selection is kept as a warehouse id in
 * `selectedPickupWarehouse`, and each row's radio button is derived from it on bind. A tap on a
 * row or its radio button updates that id, which refreshes every row, and then notifies the
 * `AdapterListener`. `getHours` groups the warehouse's hour entries into runs of consecutive
 * entries with identical times before formatting them.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.RadioButton
import com.ixvavio.farmaciasapp.io.model.AddressTransient
import com.ixvavio.farmaciasapp.io.model.HourOption
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.PickupWarehouse
import com.ixvavio.farmaciasapp.pharmacy.dialog.WeekDays
import com.ixvavio.farmaciasapp.shopping.R
import com.squareup.picasso.Picasso

class PharmaciesAdapter(private val listener: AdapterListener): RecyclerView.Adapter<PharmaciesAdapter.ViewHolder>() {

    sealed class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

        class LabelHolder(view: View): ViewHolder(view)

        class PharmacyHolder(view: View): ViewHolder(view)
    }

    interface AdapterListener {
        fun onPickupPointSelected(pickupWarehouse: PickupWarehouse)
        fun onSeeOnMapClicked(pharmacy: Pharmacy, address: AddressTransient)
    }

    enum class Type {
        LABEL,
        PHARMACY
    }

    /**
     * Replacing the list triggers a full refresh, so rows and the header offset are recomputed
     * together.
     */
    var items: List<PickupWarehouse>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Holds a warehouse `id`, not a position; each bind compares it with `item.id`, and setting it
     * refreshes all rows so the previously checked radio clears.
     */
    var selectedPickupWarehouse: Long? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        // One extra row is added for the heading, so a null or empty list still shows it alone.
        return (items?.count() ?: 0) + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) Type.LABEL.ordinal else Type.PHARMACY.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType){
            Type.LABEL.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_label_select_pharmacy, parent, false)
                ViewHolder.LabelHolder(view)
            }
            Type.PHARMACY.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_option_pharmacy, parent, false)
                ViewHolder.PharmacyHolder(view)
            }
            else -> { throw NullPointerException() }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ViewHolder.PharmacyHolder) {
            // Subtracting 1 skips the heading at position 0, so position 1 shows `items[0]`.
            val item = items!![position - 1]
            holder.itemView.findViewById<Label>(R.id.labelSelectPharmacyName).let { view ->
                view.text = item.pharmacy.name
            }
            // The address is built as "street, number, neighborhood, state name - state code".
            holder.itemView.findViewById<Label>(R.id.labelSelectPharmacyAddress).let { view ->
                view.text = item.address.street + ", " + item.address.number + ", " +
                        item.address.neighborhood + ", " +
                        item.address.city?.state?.nameState + " - " +
                        item.address.city?.state?.code
            }
            holder.itemView.findViewById<RadioButton>(R.id.radioSelectPharmacyButton).let { view ->
                view.radioSelected = (item.id == selectedPickupWarehouse)
            }
            holder.itemView.findViewById<Label>(R.id.labelSelectPharmacyHours).let { view ->
                view.text = getHours(item)
            }
            holder.itemView.findViewById<Label>(R.id.labelSelectPharmacyDistance).let { view ->
                view.text = item.address.geolocationPoint.distanceFromCustomerTitle
            }
            holder.itemView.findViewById<ImageView>(R.id.imageSelectPharmacyMap).let { view ->
                Picasso.get()
                    .load(item.address.staticMap)
                    .into(view)
            }
            // The radio button and the whole row run the same two steps, updating the selection
            // first and then informing the listener.
            holder.itemView.findViewById<RadioButton>(R.id.radioSelectPharmacyButton).let { view ->
                view.onSelectListener = {
                    selectedPickupWarehouse = item.id
                    listener.onPickupPointSelected(item)
                }
            }
            holder.itemView.setOnClickListener {
                selectedPickupWarehouse = item.id
                listener.onPickupPointSelected(item)
            }
        }
    }

    /**
     * A run of hour entries, in input order, that share one "opening-closing" key.
     */
    data class HourGroup(
        var group: String,
        var hours: MutableList<HourOption>
    )

    /**
     * Returns true if any group, in any position, already has this key.
     */
    private fun containsHourGroup(groups: MutableList<HourGroup>, key: String): Boolean {
        groups.forEach { hourGroup ->
            if (hourGroup.group == key) {
                return true
            }
        }
        return false
    }

    // Returns the most recent group with the given key
    private fun getHourGroup(groups: MutableList<HourGroup>, key: String): HourGroup? {
        groups.asReversed().forEach { hourGroup ->
            if (hourGroup.group == key) {
                return hourGroup
            }
        }
        return null
    }

    /**
     * Builds one text line per run of entries with identical times, in the order the entries
     * appear in `warehouse.hours`.
     */
    private fun getHours(warehouse: PickupWarehouse): String {
        val hoursFormatted = mutableListOf<String>()
        val groups = mutableListOf<HourGroup>()

        warehouse.hours.forEach { hour ->
            val group = hour.openingTime + "-" + hour.closingTime

            if (containsHourGroup(groups, group)) {
                // Only a matching last group is extended, so a repeat that is not adjacent starts
                // a new group. For example, Mon 8-18, Tue 8-18, Wed 8-12 and Thu 8-18 give the
                // three groups [Mon,Tue], [Wed] and [Thu]. When the last group matches,
                // `getHourGroup` returns that same group.
                if (groups.last().group == group) {
                    getHourGroup(groups, group)?.hours?.add(hour)
                } else {
                    groups.add(HourGroup(group, mutableListOf(hour)))
                }
            } else {
                groups.add(HourGroup(group, mutableListOf(hour)))
            }
        }

        // A one-entry group prints "day: open às close". A longer group prints its first and last
        // entry's day names joined by "à", using the first entry's times, which all members share.
        groups.forEach { hourGroup ->
            if (hourGroup.hours.size == 1) {
                hoursFormatted.add(String.format("%s: %s às %s",
                    WeekDays.values().find { it.id == hourGroup.hours[0].weekday }?.dayName,
                    hourGroup.hours[0].openingTime,
                    hourGroup.hours[0].closingTime
                ))
            } else {
                hoursFormatted.add(String.format("%s à %s: %s às %s",
                    WeekDays.values().find { it.id == hourGroup.hours[0].weekday }?.dayName,
                    WeekDays.values().find { it.id == hourGroup.hours[hourGroup.hours.count()-1].weekday }?.dayName,
                    hourGroup.hours[0].openingTime,
                    hourGroup.hours[0].closingTime
                ))
            }
        }

        // An empty `hours` list yields an empty string.
        return hoursFormatted.joinToString("\n")
    }
}
