/*
 * Fills one card row with the card's title, its last four digits and the brand icon. It wires the
 * expand and collapse icons, the edit and delete buttons and the row tap to AdapterListener, and
 * styles the row by whether its brand is in the not-accepted list. Expanding and collapsing run
 * through a main-looper Handler after a short delay. minimizeCard and maximizeCard only switch
 * which icons are visible, and maximizeCard leaves delete to its caller.
 */
package com.ixvavio.farmaciasapp.wallet.adapter.viewHolder

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.containsBrand
import com.ixvavio.farmaciasapp.core.useCase.CardProvider
import com.ixvavio.farmaciasapp.io.model.CreditPayment
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.wallet.R
import com.ixvavio.farmaciasapp.wallet.adapter.PaymentCardAdapter

class PaymentCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * There is one Handler per holder, and it lives across rebinds of the same recycled view.
     */
    private val toggleHandler = Handler(Looper.getMainLooper())

    fun bind(
        card: PaymentCard,
        listener: PaymentCardAdapter.AdapterListener,
        selectedCardId: String?,
        creditPayment: CreditPayment?,
        listCardNotAccept: List<String>?
    ) {
        // Clearing every pending callback stops a delayed expand queued for the previous card from
        // opening this one.
        itemView.apply {
            // Each bind resets to collapsed: minimize icon shown, maximize icon, edit and delete hidden.
            toggleHandler.removeCallbacksAndMessages(null)
            val buttonMinimize = findViewById<ImageView>(R.id.buttonMinimizeCard)
            buttonMinimize.isVisible = true
            val buttonMaximize = findViewById<ImageView>(R.id.buttonMaximizeCard)
            buttonMaximize.isVisible = false
            minimizeCard()

            findViewById<Label>(R.id.labelCardSubtitle).text = context.getString(R.string.label_card_final_part, card.lastFourCardNumbers)
            // A null or empty card name falls back to the placeholder string.
            findViewById<Label>(R.id.labelCardTitle).text = if (card.cardName.isNullOrEmpty()) {
                context.getString(R.string.placeholder_card_name)
            } else {
                card.cardName
            }

            // Expands after 250 ms. Delete is shown only when this card's id differs from
            // selectedCardId, so the selected card can be edited but not deleted.
            buttonMinimize.setOnClickListener {
                toggleHandler.postDelayed({
                    maximizeCard()
                    val deleteCard = findViewById<ImageView>(R.id.buttonDeleteCard)
                    deleteCard.isVisible = selectedCardId != card.id
                }, 250)
            }

            // Collapses after 200 ms, which also hides edit and delete again.
            buttonMaximize.setOnClickListener {
                toggleHandler.postDelayed({
                    minimizeCard()
                }, 200)
            }
            val buttonDelete = findViewById<ImageView>(R.id.buttonDeleteCard)
            // Delete and edit hand the card straight to the listener, so any confirmation step is
            // the listener's job.
            buttonDelete.setOnClickListener {
                listener.onDeleteCard(card)
            }

            val buttonEdit = findViewById<ImageView>(R.id.buttonEditCard)
            buttonEdit.setOnClickListener {
                listener.onUpdateCard(card)
            }

            // The row reports taps only when creditPayment is set and accepts this brand;
            // otherwise bind clears the row listener.
            if (creditPayment != null && creditPayment.containsBrand(card.brand)) {
                this.setOnClickListener {
                    listener.onCardClicked(card)
                }
            } else {
                // A recycled view may still carry the previous card's tap listener, so it is
                // cleared explicitly.
                this.setOnClickListener(null)
            }

            // The brand must equal a list entry exactly, because List.contains compares whole
            // strings.
            findViewById<ConstraintLayout>(R.id.layoutCard)
                .setBackgroundResource(if (listCardNotAccept?.contains(card.brand) == true) {
                    R.drawable.new_card_background_no_corners_bottom
                } else {
                    R.drawable.new_card_background_states
                })

            // Takes the first CardProvider, in enum order, whose provider text appears anywhere in
            // the brand. With no match, provider is null and the icon is cleared.
            val provider =  CardProvider.values().find { cardProvider ->
                card.brand.contains(cardProvider.provider)
            }

            // A null not-accepted list makes this comparison false, so no row is marked selected
            // in that case.
            findViewById<ConstraintLayout>(R.id.layoutCard).isSelected =
                selectedCardId == card.id && listCardNotAccept?.contains(card.brand) == false

            findViewById<ConstraintLayout>(R.id.sectionInvalidCard).isVisible = listCardNotAccept?.contains(card.brand) == true

            // Rejected cards are collapsed again and drawn with grey text and the provider's black
            // icon.
            if (listCardNotAccept?.contains(card.brand) == true) {
                minimizeCard()
                findViewById<Label>(R.id.labelCardTitle).setTextColor(ContextCompat.getColor(context, com.ixvavio.farmaciasapp.core.R.color.gray_4))
                findViewById<Label>(R.id.labelCardSubtitle).setTextColor(ContextCompat.getColor(context, com.ixvavio.farmaciasapp.core.R.color.gray_4))
                findViewById<ImageView>(R.id.imageCardProvider)
                    .setImageDrawable(provider?.blackAsset?.let { image ->
                        ContextCompat.getDrawable(context, image)
                    })
            } else {
                // Restoring label_color is needed because a recycled row may still show the grey
                // from a rejected card.
                findViewById<Label>(R.id.labelCardTitle).setTextColor(ContextCompat.getColor(context, com.ixvavio.farmaciasapp.core.R.color.label_color))
                findViewById<Label>(R.id.labelCardSubtitle).setTextColor(ContextCompat.getColor(context, com.ixvavio.farmaciasapp.core.R.color.label_color))
                findViewById<ImageView>(R.id.imageCardProvider)
                    .setImageDrawable(provider?.asset?.let { image ->
                        ContextCompat.getDrawable(context, image)
                    })
            }


        }
    }

    /**
     * Puts the row in its collapsed state: edit and delete hidden, with only the expand icon
     * showing.
     */
    private fun minimizeCard() {
        itemView.apply {
            findViewById<ImageView>(R.id.buttonEditCard).isVisible = false
            findViewById<ImageView>(R.id.buttonDeleteCard).isVisible = false

            findViewById<ImageView>(R.id.buttonMinimizeCard).isVisible = true
            findViewById<ImageView>(R.id.buttonMaximizeCard).isVisible = false
        }
    }

    /**
     * Delete is not shown here; the expand click sets its visibility right after this call.
     */
    private fun maximizeCard() {
        itemView.apply {
            findViewById<ImageView>(R.id.buttonEditCard).isVisible = true

            findViewById<ImageView>(R.id.buttonMinimizeCard).isVisible = false
            findViewById<ImageView>(R.id.buttonMaximizeCard).isVisible = true
        }
    }
}
