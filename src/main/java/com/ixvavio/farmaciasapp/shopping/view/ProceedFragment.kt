/*
 * Runs the checkout step as soon as the view exists. It starts a ClearSale device-tracking
 * session, picks a search-engine tag from the saved offer searches, and asks the activity-scoped
 * ShoppingCartViewModel to proceed with checkout. On success, the callback clears the saved
 * searches, broadcasts a cart-quantity change, sends one Linx transaction event per order and
 * navigates to the Pix or success screen. Errors observed from the view model navigate to the
 * error screen. The view model must be set up in onCreate before onViewCreated uses it.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.exception.messageApiError
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel
import sale.clear.behavior.android.Behavior
import sale.clear.behavior.android.exceptions.CaptureWasStartedException
import sale.clear.behavior.android.exceptions.SessionIDAlreadyUsedException
import androidx.fragment.app.Fragment

class ProceedFragment : Fragment() {

    private val args: ProceedFragmentArgs by navArgs()
    /**
     * Obtained from the hosting activity, so cart state held by that view model is shared with the
     * other fragments of the activity.
     */
    private lateinit var shoppingCartViewModel: ShoppingCartViewModel
    /**
     * Created in proceedCheckout and stopped in sendTrackToClearSale after one capture pass.
     */
    private var clearSaleBehavior: Behavior? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_proceed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        proceedCheckout()
    }

    private fun setupViewModel() {
        activity?.let { actv ->
            shoppingCartViewModel = ViewModelProviders.of(actv).get(ShoppingCartViewModel::class.java)
        }

        // Removes any shoppingCart observers owned by this fragment; loading and exception are
        // observed with this fragment as lifecycle owner.
        shoppingCartViewModel.state.shoppingCart.removeObservers(this)
        shoppingCartViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        shoppingCartViewModel.state.exception.observe(this, errorObserver())
    }

    private fun proceedCheckout() {
        clearSaleBehavior = Behavior.getInstance(requireContext(), "CLEARSALE_APP_ID")
        // The same session ID goes to the device capture and to the checkout request; it is null
        // if the Behavior instance is null.
        var sessionID = clearSaleBehavior?.generateSessionID()

        sendTrackToClearSale(sessionID)

        val searchEngine = getSearchEngine()
        // donate is parsed with toInt, so a null argument sends null and non-numeric text throws
        // NumberFormatException.
        shoppingCartViewModel.proceedCheckout(requireContext(), sessionID, searchEngine, args.donate?.toInt(), callback = { order ->
            context?.let {
                clearSearchEngine()
                val orders = order?.orders

                activity?.sendBroadcast(Actions.cartQuantityChanged(it))

                // An order ID is passed on only when exactly one order came back; with two or more
                // orders, the success screen gets null.
                val orderId = if (orders?.size == 1) orders.first() else null

                // A Pix payload sends every order ID to the Pix screen; both branches send one
                // Linx event per order after navigating.
                if (order?.pix != null) {
                    findNavController().safeNavigation(ProceedFragmentDirections.actionProceedFragmentToPixFragment(orders?.toTypedArray(), order.pix))
                    orders?.forEach {
                        shoppingCartViewModel.sendEventTransactionLinx(it)
                    }
                } else {
                    findNavController().safeNavigation(ProceedFragmentDirections.actionProceedFragmentToSuccessFragment(orderId))
                    orders?.forEach {
                        shoppingCartViewModel.sendEventTransactionLinx(it)
                    }
                }
            }
        })
    }

    private fun errorObserver() = Observer<Event<Exception>> {
        val message = it.peekContent().message
        // Messages longer than 100 characters are cut to their first 100 before the analytics
        // event; for example, a 250-character message sends characters 0 to 99.
        val firebaseMessage = if(message?.length.orZero() > 100){
            message?.substring(0, 100)
        }else{
            message
        }
        shoppingCartViewModel.sendFirebaseErrorEvent(firebaseMessage ?: "")
        // The error screen gets the API-derived message when messageApiError succeeds, otherwise
        // the truncated message.
        var messageApi = firebaseMessage
        try {
            messageApi = messageApiError(it.peekContent())
        }catch (e: Exception){}
        findNavController().safeNavigation(ProceedFragmentDirections.actionProceedFragmentToErrorFragment(messageApi))
    }

    private fun sendTrackToClearSale(sessionId: String?) {
        try {
            clearSaleBehavior?.start()
            clearSaleBehavior?.collectDeviceInformation(sessionId)
        } catch (e: CaptureWasStartedException) {
            Log.e("ClearSale", "The clearSaleInstance already started")
        } catch (e: SessionIDAlreadyUsedException) {
            Log.e("ClearSale", "The sessionID was used previously, which is fine")
        } finally {
            // stop runs in every case, including when start or collectDeviceInformation throws an
            // exception that is not caught here.
            clearSaleBehavior?.stop()
        }
    }

    private fun getSearchEngine(): String {
        // This is the default tag. It becomes linx as soon as any cart product's offerId appears
        // in the saved offer-search set.
        var searchEngine = "fapp"
        activity?.let {
            val offerSearch = it.getPreferences(Context.MODE_PRIVATE)?.getStringSet("list_offers_search", setOf())
            val cartProducts = shoppingCartViewModel.state.shoppingCart.value?.carts?.flatMap { it.products }

            cartProducts?.let { products ->
                products.forEach {
                    if (offerSearch?.contains(it.offerId.toString()) == true) {
                        searchEngine = "linx"
                        // Exits the cartProducts let lambda, so the scan ends at the first
                        // matching product.
                        return@let
                    }
                }
            }
        }
        return searchEngine
    }

    /**
     * Resets the saved set to empty in the same activity preferences read by getSearchEngine, so a
     * later checkout starts from the default tag.
     */
    private fun clearSearchEngine() {
        activity?.let {
            val edit = it.getPreferences(Context.MODE_PRIVATE)?.edit()
            edit?.putStringSet("list_offers_search", setOf())
            edit?.apply()
        }
    }
}
