/*
 * Shows the user's payment cards in a RecyclerView, inflating one row_card view per card and
 * passing each card, along with the shared payment and acceptance data, to
 * PaymentCardViewHolder.bind. Three properties redraw every row when they are reassigned, but
 * changing a list's contents in place does not trigger a redraw. Row taps, edits and deletes reach
 * the caller through AdapterListener.
 */
package com.ixvavio.farmaciasapp.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.io.model.CreditPayment
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.wallet.R
import com.ixvavio.farmaciasapp.wallet.adapter.viewHolder.PaymentCardViewHolder

class PaymentCardAdapter(
    private val listener: AdapterListener,
    private val selectedCardId: String?
): RecyclerView.Adapter<PaymentCardViewHolder>() {

    var creditPayment: CreditPayment? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var listCardsNotAccept: List<String> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var creditCards: List<PaymentCard> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentCardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.row_card, parent, false)
        return PaymentCardViewHolder(itemView)
    }

    /**
     * The row count comes only from creditCards, so the other two properties change how rows look,
     * not how many there are.
     */
    override fun getItemCount() = creditCards.size

    override fun onBindViewHolder(holder: PaymentCardViewHolder, position: Int) {
        // An out-of-range position leaves the holder unbound rather than throwing.
        creditCards.getOrNull(position)?.let { card ->
            holder.bind(card, listener, selectedCardId, creditPayment, listCardsNotAccept)
        }
    }

    interface AdapterListener {
        fun onCardClicked(card: PaymentCard)
        fun onDeleteCard(card: PaymentCard)
        fun onUpdateCard(card: PaymentCard)
    }
}
