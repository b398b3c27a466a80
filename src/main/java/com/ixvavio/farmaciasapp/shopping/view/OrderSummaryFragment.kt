/*
 * Runs the order summary step of checkout. It takes the ShoppingCartViewModel shared at activity
 * scope, observes its state LiveData and copies each value into an OrderSummaryAdapter, which
 * draws the list. Clicks in the list come back through AdapterListener and become view model
 * calls, navigation actions or dialogs. In order: onCreate gets the view model and registers the
 * observers, onViewCreated sets up the list and the finish button and asks for the current user,
 * and the user observer then calls getInitialData. So the rest of the state loads only after a
 * user value arrives.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.getPixelFromDp
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.AddressTransient
import com.ixvavio.farmaciasapp.io.model.CheckoutSummary
import com.ixvavio.farmaciasapp.io.model.CreditCard
import com.ixvavio.farmaciasapp.io.model.InstallmentOption
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartAlternative
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.adapter.OrderSummaryAdapter
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel

class OrderSummaryFragment : Fragment(), OrderSummaryAdapter.AdapterListener {

    private lateinit var shoppingCartViewModel: ShoppingCartViewModel

    private val adapter = OrderSummaryAdapter(this)
    /**
     * Request code for the wallet activity; onActivityResult checks it before reading a selected
     * card.
     */
    private val resultSelectCard = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers are registered here, once for each fragment instance, with the fragment
        // itself as lifecycle owner rather than its view.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(titleRes = R.string.label_title_order_summary, showBack = isFullScreenMode())

        setupOrderSummaryList()

        setupButtonFinishOrder()

        shoppingCartViewModel.getCurrentUser()

    }

    private fun setupViewModel() {
        activity?.let {
            // Scoping to the activity gives every fragment in that activity the same view model
            // and state. If activity were null the lateinit field would stay unset, and the next
            // line would throw.
            shoppingCartViewModel = ViewModelProviders.of(it).get(ShoppingCartViewModel::class.java)
        }

        shoppingCartViewModel.state.shoppingCart.removeObservers(this)

        /* States Observer */

        shoppingCartViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        shoppingCartViewModel.state.exception.observe(this, errorObserver(this))
        shoppingCartViewModel.state.deliveryAddress.observe(this, deliveryAddressObserver())
        shoppingCartViewModel.state.shoppingCartAlternatives.observe(this, shoppingCartAlternativesObserver())
        shoppingCartViewModel.state.shoppingCartSelected.observe(this, shoppingCartSelectedObserver())
        shoppingCartViewModel.state.checkoutSummary.observe(this, checkoutSummaryObserver())
        shoppingCartViewModel.state.user.observe(this, userObserver())
        shoppingCartViewModel.state.canFinish.observe(this, canFinishObserver())
        shoppingCartViewModel.state.installmentOption.observe(this, installmentOptionObserver())
    }

    private fun installmentOptionObserver(): Observer<InstallmentOption> {
        return Observer {
            // The adapter gets only the rates list from the installment option.
            adapter.installments = it.rates
        }
    }

    private fun canFinishObserver(): Observer<Event<Boolean>> {
        return Observer {
            // The hasBeenHandled check stops a redelivered event from setting the button again.
            // The == true comparison turns a null content into a disabled button.
            if (!it.hasBeenHandled) {
                requireView().findViewById<RelativeLayout>(R.id.buttonFinishOrder).isEnabled = it.contentIfNotHandled == true
            }

        }
    }


    private fun userObserver(): Observer<User?> {
        return Observer {
            // Every user emission reloads the initial data, including null. Null marks the adapter
            // as logged out.
            adapter.userLogged = it != null
            adapter.user = it
            shoppingCartViewModel.getInitialData()
        }
    }

    private fun deliveryAddressObserver(): Observer<Address?> {
        return Observer {
            it?.let { address ->
                adapter.address = address
            }

        }
    }

    private fun checkoutSummaryObserver(): Observer<CheckoutSummary?> {
        return Observer {
            it?.let {
                // Each new summary resets installmentsOpened, so the installment list shows
                // collapsed again.
                adapter.installmentsOpened = false
                adapter.checkoutSummary = it
                // format uses the default locale. A total of 12.5 shows as "R$12.50" in an English
                // locale but as "R$12,50" in a Portuguese one.
                requireView().findViewById<TextView>(R.id.labelTotalOfferPrice).text = "R$" + "%.2f".format(it.summaryInfo.totalValue)
            }

        }
    }


    private fun shoppingCartSelectedObserver(): Observer<ShoppingCart?> {
        return Observer {
            it?.let {
                adapter.shoppingCartSelected = it
            }

        }
    }

    private fun shoppingCartAlternativesObserver(): Observer<List<ShoppingCartAlternative>?> {
        return Observer {
            it?.let {
                adapter.shoppingCartAlternatives = it
            }
        }
    }

    private fun isFullScreenMode(): Boolean {

        arguments?.let {
            // Missing arguments or a missing key both give false. The result decides whether the
            // action bar shows a back button.
            return it.getBoolean("FULL_SCREEN_MODE", false)
        }

        return false
    }

    override fun onShoppingCartAlternativeSelected(shoppingCartAlternative: ShoppingCartAlternative?) {
        // The lambda runs as a callback once the view model has applied the chosen alternative.
        shoppingCartViewModel.changeShoppingCartAlternative(shoppingCartAlternative) {

            (requireView().findViewById<RecyclerView>(R.id.orderSummaryList).layoutManager)?.also {

                // The scroll target is the adapter's itemCount, so the list moves toward its end
                // after the change.
                it.smoothScrollToPosition(
                    requireView().findViewById<RecyclerView>(R.id.orderSummaryList),
                    RecyclerView.State(), requireView().findViewById<RecyclerView>(R.id.orderSummaryList).adapter?.itemCount ?: 0
                )
            }

            Handler().postDelayed({
                // The 300 ms delay lets the scroll start first. The isAdded and view checks skip
                // the navigation if the fragment has left the screen during the wait.
                if (shoppingCartAlternative?.type == 3 && isAdded && view != null) {
                    findNavController().navigate(R.id.action_orderSummaryFragment_to_selectPharmacyFragment)
                }
            }, 300)
        }

    }

    private fun setupOrderSummaryList() {

        requireView().findViewById<RecyclerView>(R.id.orderSummaryList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.orderSummaryList).adapter = adapter

    }

    override fun onSeeOrderDetailsClicked() {

        findNavController().navigate(R.id.action_orderSummaryFragment_to_orderDetailFragment)

    }

    override fun onInstallmentSelected(quantity: Int) {

        shoppingCartViewModel.setInstallment(quantity)

    }

    override fun onChangeCardClicked() {
        // If there is no context, the method returns without opening the wallet. Otherwise the
        // chosen card comes back through onActivityResult.
        startActivityForResult(Actions.openWallet(context ?: return, true, false), resultSelectCard)
    }

    override fun onChangeMoneyChange() {
        fragmentManager?.let {
            shoppingCartViewModel.state.checkoutSummary.value?.let { checkoutSummary ->
                ChangeFragment(checkoutSummary.summaryInfo.totalValue, {
                    shoppingCartViewModel.changePaymentMethod(changeValue = it)
                }, {

                }).show(it, tag)
            }
        }

    }

    override fun onChangePaymentTypeClicked() {

        findNavController().navigate(R.id.action_orderSummaryFragment_to_selectPaymentTypeFragment)

    }

    override fun onNearPharmaciesClicked() {

        findNavController().navigate(R.id.action_orderSummaryFragment_to_selectPharmacyFragment)

    }

    private fun setupButtonFinishOrder() {

        requireView().findViewById<RelativeLayout>(R.id.buttonFinishOrder).setOnClickListener {
            // When no user is loaded, tapping the button does nothing.
            shoppingCartViewModel.state.user.value?.let { user ->
                if (user.cpf.isNullOrBlank() || user.phone.isNullOrBlank()) {
                    fragmentManager?.let {
                        CompleteUserFragment(
                            user.cpf.isNullOrBlank(), user.phone.isNullOrBlank(),
                            { cpf, phone ->
                                shoppingCartViewModel.updateUser(cpf, phone) {
                                    proceedCheckout()
                                }
                            }, {
                                findNavController().popBackStack()
                            }
                        ).show(it, tag)
                    }
                } else {
                    proceedCheckout()
                }
            }

        }

    }

    /**
     * The checkout callback acts only while a context is present. It broadcasts a cart quantity
     * change and then navigates, passing this fragment's own arguments, FULL_SCREEN_MODE included,
     * on to the next screen.
     */
    fun proceedCheckout() {
        shoppingCartViewModel.proceedCheckout {
            context?.let { context ->
                activity?.sendBroadcast(Actions.cartQuantityChanged(context))

                findNavController().navigate(R.id.action_orderSummaryFragment_to_proceedFragment, arguments)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The card is applied only on RESULT_OK with a "CARD" extra, and only its id goes to the
        // view model.
        if (requestCode == resultSelectCard && resultCode == Activity.RESULT_OK) {
            data?.let {
                if (data.hasExtra("CARD")) {
                    val card = (data.getSerializableExtra("CARD") as CreditCard)
                    shoppingCartViewModel.changePaymentMethod(card.id)
                }
            }
        }
    }

    override fun onAccessAccountClicked() {
        context?.let { context ->
            startActivity(Actions.openSignin(context))
        }
    }

    /**
     * The address label joins street, number and neighborhood as "street, number, neighborhood".
     * lat and lng must be non-null, because the !! operator throws otherwise.
     */
    override fun onPharmacyMapClicked(pharmacy: Pharmacy, address: AddressTransient) {
        context?.let { context ->
            startActivity(
                Actions.openPharmacyMap(
                    context,
                    pharmacy.name,
                    address.street + ", " + address.number + ", " + address.neighborhood,
                    address.lat!!.toFloat(),
                    address.lng!!.toFloat()
                )
            )
        }
    }

    override fun onChangeDocumentAndName(document: String, name: String) {
        fragmentManager?.let {
            // The warehouse id comes from the first order of the current summary. A missing
            // summary, an empty order list or a null warehouse throws here before the dialog
            // opens.
            val warehouseId = shoppingCartViewModel.state.checkoutSummary.value?.orders?.get(0)?.warehouse?.id!!
            AskNameCpfFragment(
                { newDocument, newName ->
                    shoppingCartViewModel.setPickupOption(warehouseId, newName, newDocument)
                },
                {

                },
                {
                    // This callback clears the pickup option by sending empty name and document
                    // strings for the same warehouse. The middle callback does nothing.
                    shoppingCartViewModel.setPickupOption(warehouseId, "", "")
                },
                document, name, true
            ).show(it, tag)
        }
    }

    override fun scrollTo(position: Int) {
        Handler().postDelayed({
            // After the delay the view may already be destroyed, so the lookup is null-safe and
            // the scroll is simply skipped.
            view?.findViewById<RecyclerView>(R.id.orderSummaryList)?.let {
                // Scrolls to the requested position after 200 ms.
                it.smoothScrollToPosition(position)
            }
        },200)

    }
}
