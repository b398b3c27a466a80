/*
 * Lists a user's payment cards in a RecyclerView, with an optional header row first. Setting
 * creditCards or showLabel rebuilds every row. getItemViewType, getItemCount and onBindViewHolder
 * all apply the same one-row offset while showLabel is true. Row taps and delete taps go to the
 * AdapterListener with the matching PaymentCard. In selectableMode the delete button is hidden,
 * but row taps still go to the listener.
 */
package com.ixvavio.farmaciasapp.wallet.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.useCase.CardProvider
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.wallet.R

class CreditCardAdapter(
        private val listener: AdapterListener,
        private val selectableMode: Boolean = false
) : RecyclerView.Adapter<CreditCardAdapter.ViewHolder>() {

    /**
     * When this is null, the list has no card rows, and only the header shows if showLabel is
     * true.
     */
    var creditCards: List<PaymentCard>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * While true, position 0 is the header, so every card index shifts down by one.
     */
    var showLabel: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * For example, with showLabel true and three cards, the count is 4: position 0 gets type 0 and
     * positions 1 to 3 get type 1.
     */
    override fun getItemViewType(position: Int): Int =
            if (position == 0 && showLabel) {
                0
            } else {
                1
            }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            0 ->  {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_card_header, parent, false)
                ViewHolder.CardHeaderViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_card, parent, false)
                ViewHolder.CardViewHolder(view)
            }

            else -> null
        }!!

    override fun getItemCount(): Int = (creditCards?.size ?: 0) + (if (showLabel) 1 else 0)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder.CardHeaderViewHolder -> {

            }
            is ViewHolder.CardViewHolder -> {
                // With the header shown, position 2 maps to card index 1.
                val card = creditCards!![position - (if (showLabel) 1 else 0)]
                // The brand reads like "CREDIT_VISA": the first provider whose name it contains.
                val provider = CardProvider.values().find { card.brand.contains(it.provider) }
                // When no provider matches, resource 0 leaves the icon empty and the label shows
                // the raw brand string.
                holder.itemView.findViewById<ImageView>(R.id.imageCardProvider).setImageResource(provider?.asset ?: 0)
                holder.itemView.findViewById<Label>(R.id.labelCardProvider).text = provider?.provider ?: card.brand
                holder.itemView.findViewById<Label>(R.id.labelCardFinalNumber).text =
                        holder.itemView.context.getString(R.string.label_card_final_part, card.lastFourCardNumbers)
                holder.itemView.findViewById<ImageView>(R.id.buttonDeleteCard).setOnClickListener {
                    listener.onDeleteCard(card)
                }
                holder.itemView.setOnClickListener {
                    listener.onCardClicked(card)
                }
                // Both branches set visibility because recycled rows keep whatever visibility they
                // had before.
                if (selectableMode) {
                    holder.itemView.findViewById<ImageView>(R.id.buttonDeleteCard).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.buttonDeleteCard).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Being sealed, these two holders are the only cases the when in onBindViewHolder must cover.
     */
    sealed class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        class CardHeaderViewHolder(view: View) : ViewHolder(view)
        class CardViewHolder(view: View) : ViewHolder(view)
    }

    interface AdapterListener {
        fun onDeleteCard(card: PaymentCard)
        fun onCardClicked(card: PaymentCard)
    }
}
