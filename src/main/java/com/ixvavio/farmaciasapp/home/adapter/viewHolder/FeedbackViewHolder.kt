/*
 * Binds one feedback option row, showing the option's text in a Label and its selection in a radio
 * button. The button itself is not clickable, so a click on the whole row is the only way to
 * select the option.
 */
package com.ixvavio.farmaciasapp.home.adapter.viewHolder

import android.view.View
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.uiModel.feedback.FeedbackItem
import com.ixvavio.farmaciasapp.home.R

class FeedbackViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    fun bind(
        item: FeedbackItem,
        onItemClicked: (FeedbackItem) -> Unit,
    ) {
        itemView.findViewById<Label>(R.id.feedbackLabel).text = itemView.context.getString(item.title)
        itemView.findViewById<RadioButton>(R.id.feedbackRadioButton).isChecked = item.isSelected

        itemView.findViewById<RadioButton>(R.id.feedbackRadioButton).isClickable = false
        itemView.setOnClickListener {
            // Only this row's button is checked on click; no other row is unchecked here.
            itemView.findViewById<RadioButton>(R.id.feedbackRadioButton).isChecked = true
            onItemClicked(item)
        }
    }
}
