/*
 * Shows the order-success screen. It reuses the activity's ShoppingCartViewModel to show loading
 * and errors, and sends back presses to the home screen. onAttach registers the back handler and
 * onCreate wires the view model before any view exists. onViewCreated then hooks the main button,
 * which logs an analytics event, stores the order id from the navigation args on the activity
 * intent, and broadcasts the see-orders action.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel

class SuccessFragment : Fragment() {
    private val args by navArgs<SuccessFragmentArgs>()

    private lateinit var shoppingCartViewModel: ShoppingCartViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is tied to this fragment's lifecycle and enabled from the start. While the
        // fragment is alive, back opens home instead of popping the back stack.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    startActivity(Actions.openHome(context))
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUi()
    }

    private fun setupViewModel() {
        // Scoping to the activity shares one view model with the other checkout screens. If
        // activity is null, the lateinit stays unset and the next line throws
        // UninitializedPropertyAccessException.
        activity?.let {
            shoppingCartViewModel = ViewModelProviders.of(it).get(ShoppingCartViewModel::class.java)
        }

        shoppingCartViewModel.state.apply {
            // Removes only the cart observers owned by this fragment. Observers registered by
            // other owners on the shared view model keep receiving updates.
            shoppingCart.removeObservers(this@SuccessFragment)

            // The fragment, not a view lifecycle, is the owner here because this runs from
            // onCreate, before the view is created.
            loading.observe(this@SuccessFragment, loadingObserver(this@SuccessFragment, R.id.loading_view))
            exception.observe(this@SuccessFragment, errorObserver(this@SuccessFragment))
        }
    }

    private fun setupUi() {
        // Called from onViewCreated, so view has been set by the time it is read.
        view!!.findViewById<PrimaryButton>(R.id.orderProcessingMainButton)
            .setOnClickListener {
                shoppingCartViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.GO_TO_ORDER.key)

                // Writes the id onto the activity's intent before the broadcast, so code that
                // reads that intent can find it under "ORDER_ID". A null orderId leaves the intent
                // unchanged.
                args.orderId?.let { orderId ->
                    activity?.intent?.putExtra("ORDER_ID", orderId)
                }

                activity?.sendBroadcast(Actions.seeOrders(requireContext()))
            }
    }
}
