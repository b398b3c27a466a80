/*
 * Lists the payment methods held by the activity-shared ShoppingCartViewModel and applies the one
 * the user picks. onCreate gets the view model and observes its loading, error and payment-method
 * state, and the method list is fed into the adapter. onViewCreated builds the list and then asks
 * the view model to fetch methods. A selection is stored on the view model and, by its id, is
 * committed at once, sent to the wallet activity, or routed through a change dialog. A card from
 * the wallet arrives in onActivityResult, which commits it and goes back when the view model calls
 * back.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.dialog.ConfirmDialog
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.CreditCard
import com.ixvavio.farmaciasapp.io.model.PaymentMethod
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.adapter.PaymentTypesAdapter
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel
import kotlinx.android.synthetic.main.fragment_select_payment_type.view.*

class SelectPaymentTypeFragment : Fragment(), PaymentTypesAdapter.AdapterListener {

    // Built with this fragment as its listener, so taps come back to onPaymentMethodSelected; its
    // list is replaced each time the observer fires.
    private val adapter = PaymentTypesAdapter(this)

    // Matched in onActivityResult to tell the wallet's result apart from other results.
    private val walletRequestCode = 1

    // Obtained from the activity's provider, so other fragments of the same activity share this
    // instance and its state.
    private lateinit var shoppingCartViewModel: ShoppingCartViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done before the view exists so that onViewCreated can request data right away.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_payment_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back arrow is hidden when the arguments ask for full screen mode.
        setupActionBar(titleString = "PAGAMENTO", showBack = !isFullScreenMode())
        setupPaymentTypesList()
        // Requested after the adapter is attached, so the observed result lands in a visible list.
        shoppingCartViewModel.getPaymentMethods()
    }

    private fun setupViewModel() {
        activity?.run {
            shoppingCartViewModel = ViewModelProviders.of(this).get(ShoppingCartViewModel::class.java)
        }
        shoppingCartViewModel.state.run {
            loading.observe(this@SelectPaymentTypeFragment, loadingObserver(this@SelectPaymentTypeFragment, R.id.loading_view))
            exception.observe(this@SelectPaymentTypeFragment, errorObserver(this@SelectPaymentTypeFragment))

            paymentMethods.observe(this@SelectPaymentTypeFragment, paymentMethodsObserver())
        }
    }

    private fun paymentMethodsObserver(): Observer<List<PaymentMethod>> {
        return Observer {
            adapter.paymentMethods = it
        }
    }

    private fun setupPaymentTypesList() {
        // view!! holds here only because this runs from onViewCreated.
        view!!.paymentTypesList.layoutManager = LinearLayoutManager(context)
        view!!.paymentTypesList.adapter = adapter
    }

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        shoppingCartViewModel.selectedPaymentMethod = paymentMethod
        // The selection is stored first; an id not listed below gets no further action.
        when (paymentMethod.id) {
            1 -> {
                shoppingCartViewModel.changePaymentMethod()
                findNavController().popBackStack()
            }
            2 -> {
                shoppingCartViewModel.changePaymentMethod()
                findNavController().popBackStack()
            }
            // Card payment: pick a card from the wallet
            3 -> {
                context?.let {
                    val walletIntent = Actions.openWallet(it, select = true)
                    startActivityForResult(walletIntent, walletRequestCode)
                }
            }
            // Cash payment: ask whether change is needed
            5 -> {
                // Nothing is shown unless a fragment manager exists and the checkout summary has
                // been loaded.
                fragmentManager?.run {
                    val checkoutSummary = shoppingCartViewModel.state.checkoutSummary.value
                    checkoutSummary?.let { summary ->
                        ConfirmDialog(
                            "<b>Pagar com Dinheiro</b><br/><br/>Você precisará de troco?",
                            {
                                // Choosing yes opens ChangeFragment with the order total; its
                                // confirm commits with the entered change value, and its cancel
                                // goes back without committing.
                                ChangeFragment(
                                    totalValue = summary.summaryInfo.totalValue,
                                    onConfirm = { changeNeed ->
                                        this@SelectPaymentTypeFragment.shoppingCartViewModel.changePaymentMethod(
                                            changeValue = changeNeed
                                        )
                                        findNavController().popBackStack()
                                    },
                                    onCancel = {
                                        findNavController().popBackStack()
                                    }
                                ).show(this@run, tag)
                            },
                            {
                                // Choosing no commits the method without a change value and goes
                                // back.
                                shoppingCartViewModel.changePaymentMethod()
                                findNavController().popBackStack()
                            }
                        ).show(this@run, tag)
                    }
                }
            }
            7 -> {
                shoppingCartViewModel.changePaymentMethod()
                findNavController().popBackStack()
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        when (requestCode) {
            walletRequestCode -> {
                // Any other result code leaves this screen open with nothing committed.
                if (resultCode == Activity.RESULT_OK) {
                    val card = data?.getSerializableExtra("CARD") as CreditCard
                    // Unlike the other branches, going back waits for the view model's completion
                    // callback.
                    shoppingCartViewModel.changePaymentMethod(card.id) {
                        findNavController().popBackStack()
                    }
                }
            }
        }
    }

    // A missing arguments bundle or missing key both give false.
    private fun isFullScreenMode(): Boolean =
        arguments?.getBoolean("FULL_SCREEN_MODE", false) ?: false
}
