/*
 * Shows the user's orders from OrdersViewModel's observable state and lets each row open its
 * detail screen, reorder or be rated. The view model is created and observed in onCreate, and
 * onCreateView uses it before the layout is inflated, so that order must stay. Orders are fetched
 * again on every onResume and on pull-to-refresh. Each list delivered updates the adapter and
 * switches between the list and an empty-state layout. An ORDER_ID extra in the activity intent
 * jumps straight to that order's detail and is then blanked so it is followed only once.
 */
package com.ixvavio.farmaciasapp.order.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.getSafeLifeCycleOwner
import com.ixvavio.farmaciasapp.core.ui.getTooltipsBalloon
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeeded
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.core.view.PlayStoreDialog
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.CLICK_ORDER
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.CLICK_RATING
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.CLICK_REDO_ORDER
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.EXIT_ORDERS
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.OPEN_ORDERS
import com.ixvavio.farmaciasapp.order.R
import com.ixvavio.farmaciasapp.order.adapter.OrdersAdapter
import com.ixvavio.farmaciasapp.order.viewModel.OrdersViewModel

class OrdersFragment : Fragment(), OrdersAdapter.AdapterListener {

    private lateinit var ordersViewModel: OrdersViewModel
    /**
     * Built once with the fragment as its listener, so it outlives any view recreation and keeps
     * the last orders it was given.
     */
    private val ordersAdapter = OrdersAdapter(this)
    /**
     * Taken from the FULL_SCREEN_MODE extra in resolveFlow; when true the action bar shows no back
     * button.
     */
    private var fullscreen: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ordersViewModel is lateinit and onCreateView reads it, so it must be assigned here
        // first.
        setupViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View {

        ordersViewModel.sendFirebaseEmptyEvent(OPEN_ORDERS.key)
        // Runs before inflation, so fullscreen is settled by the time onViewCreated builds the
        // action bar.
        resolveFlow()
        return inflater.inflate(R.layout.fragment_orders, container, false)
    }

    override fun onDestroy() {
        ordersViewModel.sendFirebaseEmptyEvent(EXIT_ORDERS.key)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(
                R.string.label_title_my_orders,
                showBack = !fullscreen
        )

        setupOrdersList()

        view.findViewById<LinearLayout>(R.id.btnSeeOffers).setOnClickListener {
            context?.let { context ->
                activity?.sendBroadcast(Actions.seeOffers(context))
            }
        }

        ordersViewModel.sendEventOtherLinx()
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so changes made on the detail screen appear when the user
        // comes back.
        ordersViewModel.getOrders()
    }

    private fun resolveFlow() {
        val bundle = activity?.intent?.extras
        // Bundle.getBoolean yields false for a missing key, so fullScreen is null only when the
        // intent has no extras at all.
        val fullScreen = bundle?.getBoolean("FULL_SCREEN_MODE")
        if (fullScreen != null) {
            fullscreen = fullScreen
        }
        val orderId = bundle?.getString("ORDER_ID")
        // The extra is blanked before navigating; when this fragment runs again, the empty string
        // fails this check and the list stays shown.
        if (orderId != null && orderId.isNotEmpty()) {
            removeOrderIdFromIntent()
            // A failed cast, for example under a different host activity, is only logged and
            // navigation still happens.
            try {
                (activity as OrdersMainActivity).setFinish(true)
            } catch (e: Exception) {
                Log.e("ActivityParseException", "The parent activity is not OrdersMainActivity which is fine")
            }
            val directions = OrdersFragmentDirections.actionOrdersFragmentToOrderDetailFragment(orderId)
            findNavController().safeNavigation(directions.actionId, directions.arguments)
        }
    }

    private fun setupViewModel() {
        ordersViewModel = ViewModelProviders.of(this).get(OrdersViewModel::class.java)
        with(ordersViewModel) {
            // All observers use the fragment as lifecycle owner, so they stay registered across
            // view recreation until the fragment is destroyed.
            state.loading.observe(this@OrdersFragment,
                    loadingObserver(R.id.loading_view)
            )
            state.exception.observe(this@OrdersFragment,
                    errorObserver())
            state.orders.observe(this@OrdersFragment,
                    ordersObserver())
            state.rateOrderSuccess.observe(this@OrdersFragment,
                rateOrderSuccessObserver())
            state.redoOrderSuccess.observe(this@OrdersFragment,
                redoOrderSuccessObserver())
        }
    }

    private fun redoOrderSuccessObserver(): Observer<Event<Boolean>> = Observer { result ->
        notifyCartChanged()

        if(result.getContentIfNotHandled() != null) {
            activity?.sendBroadcast(Actions.seeShoppingCart(requireContext()))
        }
    }

    private fun rateOrderSuccessObserver() = Observer<Event<Int?>> { result ->
        val contentIfNotHandled = result.getContentIfNotHandled()
        // Content already handled or a null rating becomes 0, which never opens the dialog.
        val rate = contentIfNotHandled.orZero()
        // For example, a rate of 80 or 100 opens the Play Store dialog and 60 does not; with no
        // activity the observer returns early.
        if (rate >= 80) {
            PlayStoreDialog().show(activity?.supportFragmentManager ?: return@Observer, "PLAY_DIALOG")
        }
    }

    private fun ordersObserver() = Observer<List<Order>> { orders ->
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderList).isRefreshing = false
        ordersAdapter.orders = orders
        handleVisibility()
    }

    private fun setupTooltip() {
        val handler = Handler(Looper.getMainLooper())
        // Runs 100 ms later on the main thread; if the fragment has lost its view by then, nothing
        // happens.
        handler.postDelayed({
            val ordersList = (view ?: return@postDelayed).findViewById<RecyclerView>(R.id.ordersList)
            // The cast assumes the layout gives ordersList a LinearLayoutManager.
            val linearLayoutManager = ordersList.layoutManager as LinearLayoutManager
            verifyPositionView(linearLayoutManager)
            // Each call replaces the touch listener; it checks the rows again on every finger lift
            // and returns false so scrolling is not consumed.
            requireView().findViewById<RecyclerView>(R.id.ordersList).setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    verifyPositionView(linearLayoutManager)
                }
                return@setOnTouchListener false
            }
        }, 100)
    }

    private fun setupOrdersList() {
        requireView().findViewById<RecyclerView>(R.id.ordersList).adapter = ordersAdapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderList).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderList).isRefreshing = true
            ordersViewModel.getOrders(true)
        }
    }

    private fun verifyPositionView(linearLayoutManager: LinearLayoutManager) {
        // With no fully visible row both calls give NO_POSITION (-1), so the loop runs once, finds
        // no view and does nothing.
        val firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
        for (i in firstVisibleItem..lastVisibleItem) {
            val view = linearLayoutManager.findViewByPosition(i)
            // -1 marks a missing row or section and can never equal View.VISIBLE.
            val visibility = view?.findViewById<View>(R.id.rateOrderSection)?.visibility ?: -1
            val starImageView = view?.findViewById<View>(R.id.img_order_rate_3)
            if (visibility == View.VISIBLE && starImageView != null) {
                showTooltipStar(starImageView)
            }
        }
    }

    private fun showTooltipStar(view: View) {
        // The balloon is built and aligned above the star only inside ifTooltipNeeded's block for
        // this key, and only while a context exists.
        ifTooltipNeeded("tooltipShoppingStar") {
            context?.let { context ->
                getTooltipsBalloon(
                        context,
                        context.getString(R.string.label_tooltip_evaluation_opened),
                        getSafeLifeCycleOwner(),
                        false
                ).showAlignTop(view)
            }
        }
    }

    /**
     * Hides all three sections first, then shows either the list or the empty-state layout plus
     * offers button; an empty or null list takes the second branch.
     */
    private fun handleVisibility() {
        requireView().findViewById<RelativeLayout>(R.id.layoutNoCurrentOrders).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderList).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.buttonSection).visibility = View.GONE
        if (ordersViewModel.state.orders.value != null &&
                !ordersViewModel.state.orders.value.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.layoutNoCurrentOrders).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderList).visibility = View.VISIBLE
            // The tooltip check is scheduled only when there are rows to inspect.
            setupTooltip()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutNoCurrentOrders).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.buttonSection).visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderList).visibility = View.GONE
        }
    }

    override fun onOrderClicked(order: Order) {
        ordersViewModel.sendFirebaseEvent(CLICK_ORDER.key, order)
        // order.id becomes the orderId argument of the detail destination.
        val directions = OrdersFragmentDirections.actionOrdersFragmentToOrderDetailFragment(order.id)
        findNavController().safeNavigation(directions.actionId, directions.arguments)
    }

    override fun onRedoOrderClicked(order: Order) {
        ordersViewModel.sendFirebaseEvent(CLICK_REDO_ORDER.key, order)
        // The result comes back through state.redoOrderSuccess and its observer.
        ordersViewModel.redoOrder(order.id)
    }

    override fun onReviewClicked(order: Order, rate: Int) {
        ordersViewModel.sendFirebaseEvent(CLICK_RATING.key, order)
        // The outcome comes back through state.rateOrderSuccess, whose observer may open the Play
        // Store dialog.
        ordersViewModel.sendOrderRate(order.id, rate)
    }

    private fun notifyCartChanged() {
        context?.let { context ->
            activity?.sendBroadcast(Actions.cartQuantityChanged(context))
        }
    }

    private fun removeOrderIdFromIntent(){
        var intent: Intent? = activity?.intent
        // An empty ORDER_ID, rather than a removed one, is what makes resolveFlow skip navigation
        // later.
        intent?.putExtra("ORDER_ID", "")
        activity?.intent = intent
    }

}
