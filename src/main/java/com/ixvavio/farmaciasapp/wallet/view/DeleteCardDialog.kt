/*
 * Shows a bottom sheet that asks the user to confirm deleting a saved payment card. The card
 * reaches the dialog through newInstance in the fragment arguments. It is read lazily and shown as
 * a brand name plus its last four digits. When the sheet appears it is forced fully expanded.
 * Confirming dismisses the sheet and sends a fragment result under LISTENER that carries the same
 * card. Cancelling only dismisses and sends nothing.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixvavio.farmaciasapp.core.dialog.BaseBottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.DefaultButton
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.core.useCase.CardBrandUC
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.wallet.R

class DeleteCardDialog : BaseBottomSheetDialogFragment() {
	/**
	 * If the arguments are missing or hold something other than a PaymentCard, card is null. The
	 * message then shows a null brand and null digits, and confirming sends a null card.
	 */
	private val card: PaymentCard? by lazy {
		if (this.arguments?.get(CARD) is PaymentCard)
			this.arguments?.get(CARD) as PaymentCard else null
	}

	override fun onCreateBaseView(savedInstanceState: Bundle?): Int {
		// The sheet view can be looked up only once the dialog is showing. If it is not found, the
		// sheet keeps its default state.
		this.dialog?.setOnShowListener {
			val bottomSheetDialog = this.dialog as BottomSheetDialog
			val bottomSheet =
				bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
					?: return@setOnShowListener
			BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
		}
		return R.layout.fragment_delete_card_dialog
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		this.setStyle(STYLE_NORMAL, R.style.DialogStyle)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		this.setupDeleteCardUI()
		this.setupButtonsDeleteCard()
	}

	private fun setupDeleteCardUI() {
		val cardBrand = CardBrandUC.getBrandNameForProvider(this.card?.brand)
		// view is non-null here because this runs from onViewCreated.
		this.view!!.findViewById<Label>(R.id.labelConfirmMessageOverview).text =
			this.getString(R.string.label_delete_card_info, cardBrand, this.card?.lastFourCardNumbers).toSpanned()
	}

	private fun setupButtonsDeleteCard() {
		this.view!!.findViewById<DefaultButton>(R.id.btnCancel).setOnClickListener {
			this.dismiss()
		}
		this.view!!.findViewById<PrimaryButton>(R.id.btnConfirm).setOnClickListener {
			this.dismiss()
			// The listener receives the card under the key "CARD", the same key newInstance uses.
			setFragmentResult(LISTENER, bundleOf(CARD to this.card))
		}
	}

	companion object {
		const val LISTENER = "DeleteCardDialog_Listener"
		private const val CARD = "CARD"

		fun newInstance(card: PaymentCard): DeleteCardDialog {
			return DeleteCardDialog().apply {
				arguments = bundleOf(CARD to card)
			}
		}
	}
}
