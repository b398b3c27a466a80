/*
 * A bottom sheet that lists the coupons passed to newInstance against the cart's subtotal and
 * returns the chosen coupon to the caller. The result goes out as a fragment result under
 * LISTENER, with the coupon stored under PROMOTION_BUNDLE. Arguments are read lazily.
 * onViewCreated first connects the adapter and then the buttons. A selection coming back from the
 * adapter enables Apply and stores the coupon. The other actions dismiss the sheet and broadcast
 * intents that open the menu or the cart's pharmacy.
 */
package com.ixvavio.farmaciasapp.shopping.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Cart
import com.ixvavio.farmaciasapp.io.model.CouponAPI
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.adapter.PaymentsCouponListAdapter
import kotlinx.android.synthetic.main.fragment_coupon_list.*

class PaymentsCouponListDialog : BottomSheetDialogFragment(), PaymentsCouponListAdapter.AdapterListener {

    override fun getTheme(): Int = com.ixvavio.farmaciasapp.core.R.style.BottomSheetThemeWhite

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Open the sheet fully expanded once it is shown
        dialog?.setOnShowListener {
            val bottomSheet = (dialog as BottomSheetDialog?)?.findViewById<View?>(R.id.design_bottom_sheet)
                ?: return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.fragment_coupon_list, container, false)
    }

    // Created with the fragment itself as listener, so card taps call onCouponSelected and
    // onOpenStore below.
    private val adapter: PaymentsCouponListAdapter = PaymentsCouponListAdapter(this)
    // An absent or mistyped argument yields null, and the subtotal then falls back to zero.
    private val cart by lazy { arguments?.get(KEY_CART) as? Cart }
    private val promotions by lazy { arguments?.get(KEY_COUPONS) as? List<CouponAPI> }

    // Stays null until a card is tapped. Until then Apply only dismisses the sheet.
    private var safeCoupon: CouponAPI? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAdapter()
        setupButtons()
    }

    private fun setupAdapter() {
        rvCoupons.adapter = adapter

        // Assigned before promotions because only the promotions setter redraws the rows.
        adapter.subTotal = cart?.subtotal.orZero()
        promotions?.let { adapter.promotions = it }
    }

    private fun setupButtons() {
        buttonApply.setOnClickListener {
            // Dismisses first and then posts the coupon, if one was chosen, as the fragment
            // result.
            dismiss()

            safeCoupon?.let { setFragmentResult(
                LISTENER,
                bundleOf(
                    PROMOTION_BUNDLE to it
                )
            ) }
        }

        closeBt.setOnClickListener { dismiss() }

        labelMyCoupons.setOnClickListener {
            dismiss()

            context?.let {
                // Puts the OPEN_PROMOTIONS flag on the host activity's intent before broadcasting
                // the menu action.
                activity?.intent?.putExtra("OPEN_PROMOTIONS", true)
                activity?.sendBroadcast(Actions.seeMenu(it))
            }
        }
    }

    override fun onCouponSelected(coupon: CouponAPI) {
        buttonApply.isEnabled = true
        safeCoupon = coupon
    }

    override fun onOpenStore() {
        dismiss()

        safeLet(context, cart?.pharmacy) { context, pharmacy ->
            activity?.sendBroadcast(Actions.openNewPharmacy(context, pharmacy))
        }
    }

    companion object {
        private const val KEY_CART = "CART"
        private const val KEY_COUPONS = "LIST_COUPONS"

        const val PROMOTION_BUNDLE = "PROMOTION_BUNDLE"
        const val LISTENER = "PaymentsCouponListDialogListener"

        /**
         * Stores the cart and coupons under the private keys that the lazy properties read back.
         */
        fun newInstance(cart: Cart, promotions: List<CouponAPI>): PaymentsCouponListDialog {
            val fragment = PaymentsCouponListDialog()

            fragment.arguments = bundleOf(
                KEY_CART to cart,
                KEY_COUPONS to promotions
            )

            return fragment
        }
    }
}
