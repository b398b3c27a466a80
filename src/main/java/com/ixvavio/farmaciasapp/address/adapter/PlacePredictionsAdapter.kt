/*
 * Lists place search predictions as tappable rows, one per element of placePredictions, and
 * reports the tapped PlacePrediction to AdapterListener. Assigning the list redraws every row, and
 * a null list shows none.
 */
package com.ixvavio.farmaciasapp.address.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.core.ui.HorizontalDivider
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.io.model.PlacePrediction

class PlacePredictionsAdapter(private val listener: AdapterListener) :
	RecyclerView.Adapter<PlacePredictionsAdapter.PlacePredictionViewHolder>() {

	interface AdapterListener {
		fun onPredictionSelected(prediction: PlacePrediction)
	}

	class PlacePredictionViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

	var placePredictions: List<PlacePrediction>? = null
		set(value) {
			field = value
			notifyDataSetChanged()
		}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlacePredictionViewHolder {
		return LayoutInflater.from(parent.context).inflate(R.layout.row_place_prediction, parent, false)
			.let { PlacePredictionViewHolder(it) }
	}

	override fun getItemCount() = placePredictions?.size ?: 0

	override fun onBindViewHolder(holder: PlacePredictionViewHolder, position: Int) {
		val prediction = placePredictions?.get(position)

		holder.itemView.findViewById<Label>(R.id.textPredictionName)
			.setText(prediction?.title)
		holder.itemView.findViewById<Label>(R.id.textPredictionDescription)
			.setText(prediction?.description)

		// With four predictions, only position 3 meets position + 1 == size and hides its divider;
		// the else branch restores the divider on recycled rows.
		val isLast = placePredictions?.let { position + 1 == it.size } ?: false
		if (isLast) holder.itemView.findViewById<HorizontalDivider>(R.id.divider).visibility = View.GONE
		else holder.itemView.findViewById<HorizontalDivider>(R.id.divider).visibility = View.VISIBLE

		// The lambda captures the element bound at this position, and a null element makes the tap
		// do nothing.
		holder.itemView.setOnClickListener {
			prediction?.let { listener.onPredictionSelected(it) }
		}
	}
}
