/*
 * Shows the details of one order. The ViewModel loads the order by the id in the navigation
 * arguments, and orderObserver spreads it over the stepper, pharmacy row, product list, shipping,
 * payment and rating widgets. Observers are registered in onCreate with the fragment as lifecycle
 * owner, while view setup runs in onViewCreated; LiveData delivers only once the fragment is
 * started, which lets the observers use requireView. Card payments trigger a card fetch that
 * paymentCardObserver renders, and star taps send a rating whose result rateOrderSuccessObserver
 * shows. Delivery confirmation goes through a dialog whose fragment result asks the ViewModel to
 * mark the order delivered.
 */
package com.ixvavio.farmaciasapp.order.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.dialog.ProductDetailDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.CardSection
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.MinimumOrderAndShippingProgressSection
import com.ixvavio.farmaciasapp.core.ui.OrderStepper
import com.ixvavio.farmaciasapp.core.ui.PaymentSection
import com.ixvavio.farmaciasapp.core.ui.ShippingMethodReview
import com.ixvavio.farmaciasapp.core.ui.TextArea
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.getSafeLifeCycleOwner
import com.ixvavio.farmaciasapp.core.ui.getTooltipsBalloon
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeeded
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.toAddressWithoutNull
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.useCase.CardProvider
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.core.view.PlayStoreDialog
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.OrderItemStatus
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.order.R
import com.ixvavio.farmaciasapp.order.adapter.OrderDetailAdapter
import com.ixvavio.farmaciasapp.order.viewModel.OrderViewModel
import com.squareup.picasso.Picasso
import java.util.Date

/**
 * Acts as the adapter's listener, so product taps in the list arrive at onItemClicked.
 */
class OrderDetailFragment : Fragment(), OrderDetailAdapter.AdapterListener {

    /**
     * Remembers whether the product list was expanded, so each new order emission restores that
     * state instead of collapsing the list.
     */
    private var showMoreStatus = false

    /**
     * Lives as long as the fragment, not the view, which is why onDestroyView detaches it from the
     * RecyclerView.
     */
    private val adapter = OrderDetailAdapter(this)
    lateinit var orderViewModel: OrderViewModel
    /**
     * Overwritten by userIpObserver when the ViewModel publishes the host.
     */
    private var userIp = "0.0.0.0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the view exists. onCreateView and onViewCreated depend on orderViewModel,
        // which is a lateinit set here.
        setupViewModel()
        showTooltipHelp()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each view creation sends the open event, and onDestroyView sends the matching exit
        // event.
        orderViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.OPEN_ORDER.key)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_detail, container, false)
    }

    override fun onDestroyView() {
        orderViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.EXIT_ORDER.key)
        // A RecyclerView registers itself as an observer of its adapter, so clearing the adapter
        // keeps the long-lived adapter from holding on to the destroyed view tree.
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<RecyclerView>(R.id.recyclerViewShoppingCartOrderItems).adapter = null
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fetches the user's host from the URL stored in the string resources. The result comes
        // back through userIpObserver.
        orderViewModel.getUserIp(getString(R.string.aws_user_ip))

        // The list gets its layout manager and adapter before setupInitData asks for the order, so
        // the first emission already has a RecyclerView to fill.
        setupOrderDetailList()
        setupInitData()
        setupUi()
        setupFragmentListener()

        orderViewModel.sendEventOtherLinx()
    }


    private fun setupInitData() {
        // If there are no arguments, no order is requested and the screen stays empty.
        arguments?.let {
            val args = OrderDetailFragmentArgs.fromBundle(it)
            orderViewModel.getOrder(args.orderId)
        }
    }

    private fun setupViewModel() {
        // The ViewModel is scoped to this fragment. Each LiveData is observed with the fragment,
        // not the view lifecycle, so these observers are registered once and stay in place when
        // the view is recreated.
        orderViewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java).apply {
            state.loading.observe(this@OrderDetailFragment, loadingObserver(R.id.loading_view))
            state.exception.observe(this@OrderDetailFragment, errorObserver())
            state.order.observe(this@OrderDetailFragment, orderObserver())
            state.paymentCard.observe(this@OrderDetailFragment, paymentCardObserver())
            state.userIp.observe(this@OrderDetailFragment, userIpObserver())
            state.rateOrderSuccess.observe(this@OrderDetailFragment, rateOrderSuccessObserver())
        }
    }

    /**
     * Does nothing until an order with a pharmacy is loaded. Otherwise it opens the product dialog
     * for the tapped page within that pharmacy, on the activity's fragment manager.
     */
    override fun onItemClicked(page: String) {
        orderViewModel.state.order.value?.pharmacy?.let { pharmacy ->
            activity?.supportFragmentManager?.let {
                val fragmentTransaction = it.beginTransaction()
                val dialog = ProductDetailDialog.newInstance(page, pharmacy.id)
                fragmentTransaction.add(dialog, dialog.tag)
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * Handles the result of a star tap. contentIfNotHandled yields the value only once, so a
     * repeated delivery gives 0 and hides the success feedback.
     */
    private fun rateOrderSuccessObserver(): Observer<Event<Int>> {
        return Observer {
            val rateOrderSuccess = it.contentIfNotHandled.orZero()

            requireView().findViewById<Feedback>(R.id.feedbackRateOrderSuccess).visibility =
                if (rateOrderSuccess != 0) VISIBLE else GONE

            // The stars send 20, 40, 60, 80 or 100. Only a four-star (80) or five-star (100)
            // rating opens the store dialog.
            if (rateOrderSuccess >= 80 ) {
                activity?.supportFragmentManager?.let {   PlayStoreDialog().show(it,
                    "PLAY_DIALOG"
                )}
            }
        }
    }

    /**
     * Fills the card section after getPaymentCard, which resolvePaymentMethod calls for online
     * payments. A null card leaves the section unchanged.
     */
    private fun paymentCardObserver(): Observer<PaymentCard?> {
        return Observer { paymentCard ->
            paymentCard?.let { card ->
                requireView().findViewById<CardSection>(R.id.creditCartSection).visibility = VISIBLE
                // Picks the first enum entry whose provider text appears in the card brand, so the
                // enum order decides when several match. If none match, the section keeps its
                // current image.
                val provider = CardProvider.values().firstOrNull {
                    val brand = card.brand
                    brand.contains(it.provider)
                }
                if (provider != null) requireView().findViewById<CardSection>(R.id.creditCartSection).imageProvider = provider
                requireView().findViewById<CardSection>(R.id.creditCartSection).paymentCard = card
            }
        }
    }

    private fun userIpObserver(): Observer<String> {
        // Receiving the host also posts a false loading event, which hides the loading view.
        return Observer { host ->
            orderViewModel.state.loading.value = Event(false)
            userIp = host
        }
    }

    private fun orderObserver(): Observer<Order?> {
        // Runs on every order emission and rebuilds each section from scratch. Emissions of null
        // are ignored.
        return Observer {order ->
            order ?: return@Observer
            setupActionBar(R.string.label_title_order_detail, subtitleString = order.id)
            requireView().findViewById<OrderStepper>(R.id.orderStepper).expectedDeliveryDate = order.shipping.expectedShippingDate
            requireView().findViewById<OrderStepper>(R.id.orderStepper).delivery = order.shipping.type == "DELIVERY"
            requireView().findViewById<OrderStepper>(R.id.orderStepper).currentStep = order.status
            // Each expansion of the stepper's history is logged as an analytics click.
            requireView().findViewById<OrderStepper>(R.id.orderStepper).onLayoutExpandedChanged = {
                orderViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.CLICK_ORDER_HISTORY.key)
            }
            // Failed and cancelled orders leave the stepper's terminal flag as it is. For other
            // orders, payment by terminal or cash counts as paid on delivery.
            if (!(order.status.status == "FAILED" || order.status.status == "CANCELLED")) {
                val terminal = order.payment.method.contains("TERMINAL") || order.payment.method == "MONEY"
                requireView().findViewById<OrderStepper>(R.id.orderStepper).isTerminalPayment = terminal
            }

            // The confirm-delivery button appears only while the order is AVAILABLE or DELIVERING.
            // Its tap opens the dialog handled in setupUi and setupFragmentListener.
            requireView().findViewById<LinearLayout>(R.id.buttonConfirmDeliverySection).visibility =
                if (order.status?.status == "AVAILABLE" || order.status?.status == "DELIVERING") VISIBLE else GONE


            resolveRateOrderSection(order)

            val pharmacy = order.pharmacy
            // An order counts as modified whenever it carries a non-empty list of original items.
            val wasModified = !order.originalItems.isNullOrEmpty()
            setupRowPharmacyOrder(pharmacy, wasModified)
            // This sets adapter.showMoreEnabled before the products are assigned below, so the
            // list is drawn with the restored expanded state.
            resolveProductsVisibility(order.items)

            populateShippingReview(order)

            resolvePaymentMethod(order)

            requireView().findViewById<TextArea>(R.id.shippingObservations)
                .setText(order.shipping.note, false)

            requireView().findViewById<PaymentSection>(R.id.paymentSection).order = order

            // sortOrderItems also writes each item's orderStatus, which the adapter receives along
            // with the order of the items.
            adapter.products = sortOrderItems(order.items,order.originalItems)

            // Shows the delay notice once the expected shipping date has passed, unless the order
            // is failed, cancelled or delivered.
            requireView().findViewById<Feedback>(R.id.feedbackOrderDelayed).visibility = if (
                order.status.status != "FAILED" &&
                order.status.status != "CANCELLED" &&
                order.status.status != "DELIVERED" &&
                Date(System.currentTimeMillis()).after(order.shipping.expectedShippingDate)
            ) VISIBLE else GONE
        }
    }

    /**
     * Marks and orders items by how they differ from the original order. With no original items,
     * the current list is returned as is.
     */
    private fun sortOrderItems(
        orderItems: List<ShoppingCartItem>,
        orderOriginalItems: List<ShoppingCartItem>?
    ): List<ShoppingCartItem> {
        // Current items are matched to originals by productId. A different quantity marks an item
        // MODIFIED, a missing original marks it ADDED, and an item with the same quantity keeps
        // whatever status it already had.
        return orderOriginalItems?.let { originalItems ->
            orderItems.forEach { item ->
                val productFromCurrentOrder = originalItems.find { it.productId == item.productId }
                if (productFromCurrentOrder != null) {
                    if (productFromCurrentOrder.quantity != item.quantity) item.orderStatus = OrderItemStatus.MODIFIED
                    else null
                } else item.orderStatus = OrderItemStatus.ADDED
            }
            // Original items with no current match are the deleted ones. The second filter only
            // tags them DELETED and keeps them all, and since the sequence is lazy the tagging
            // happens when it is added to the list below.
            val deletedItems = originalItems.asSequence().filter {originalItem ->
                    orderItems.find { orderItemShopping ->
                        originalItem.productId == orderItemShopping.productId
                    } == null
                }.filter {
                    it.orderStatus = OrderItemStatus.DELETED
                    true
                }
            (orderItems + deletedItems)
                .sortedWith { o1, o2 -> (o2.orderStatus == OrderItemStatus.MODIFIED).compareTo(o1.orderStatus == OrderItemStatus.MODIFIED)}
                .sortedWith{ o1, o2 -> (o2.orderStatus == OrderItemStatus.ADDED).compareTo(o1.orderStatus ==  OrderItemStatus.ADDED)}
                .sortedWith { o1, o2 -> (o1.orderStatus == OrderItemStatus.DELETED).compareTo(o2.orderStatus ==  OrderItemStatus.DELETED)}
        } ?: orderItems
    }

    /**
     * The rating row is hidden for pharmacy id 10, but the tooltip and star handling below still
     * run for every delivered order.
     */
    private fun resolveRateOrderSection(order: Order) {
        val showRateOrderSection = order.status.status == "DELIVERED"
        requireView().findViewById<LinearLayout>(R.id.rateOrderSection).visibility = if (showRateOrderSection && order.pharmacy.id != 10L) VISIBLE else GONE

        if (showRateOrderSection) {
            showTooltipStar()
            // A saved score locks the stars by giving them empty click handlers. Without a score,
            // each star sends its score, from 20 up to 100 in steps of 20.
            if (order.rating?.orderScore.orZero() != 0) {
                clearStarsListeners()
                // The score is divided by 20 to get a star count; for example 60 gives 3, so stars
                // 3, 2 and 1 are filled. A score whose quotient is outside 1 to 5 fills no star.
                when (order.rating?.orderScore?.div(20)) {
                    1 -> fillStar1()
                    2 -> fillStar2()
                    3 -> fillStar3()
                    4 -> fillStar4()
                    5 -> fillStar5()
                }
            } else {
                requireView().findViewById<ImageView>(R.id.img_star_rate_1).setOnClickListener {
                    orderViewModel.sendOrderRate(order,20)
                }
                requireView().findViewById<ImageView>(R.id.img_star_rate_2).setOnClickListener {
                    orderViewModel.sendOrderRate(order,40)
                }
                requireView().findViewById<ImageView>(R.id.img_star_rate_3).setOnClickListener {
                    orderViewModel.sendOrderRate(order,60)
                }
                requireView().findViewById<ImageView>(R.id.img_star_rate_4).setOnClickListener {
                    orderViewModel.sendOrderRate(order,80)
                }
                requireView().findViewById<ImageView>(R.id.img_star_rate_5).setOnClickListener {
                    orderViewModel.sendOrderRate(order,100)
                }
            }
        }
    }


    /**
     * Replaces the rating handlers with empty ones, so tapping a star on an order that is already
     * rated sends nothing.
     */
    fun clearStarsListeners() {
        requireView().findViewById<ImageView>(R.id.img_star_rate_1).setOnClickListener {}
        requireView().findViewById<ImageView>(R.id.img_star_rate_2).setOnClickListener {}
        requireView().findViewById<ImageView>(R.id.img_star_rate_3).setOnClickListener {}
        requireView().findViewById<ImageView>(R.id.img_star_rate_4).setOnClickListener {}
        requireView().findViewById<ImageView>(R.id.img_star_rate_5).setOnClickListener {}
    }

    /**
     * Filling a star removes its drawable tint. Each fillStarN clears star N and then calls the
     * one below it, so stars 1 to N end up filled.
     */
    private fun fillStar1() {
        requireView().findViewById<ImageView>(R.id.img_star_rate_1).drawable.setTintList(null)
    }
    private fun fillStar2() {
        requireView().findViewById<ImageView>(R.id.img_star_rate_2).drawable.setTintList(null)
        fillStar1()
    }
    private fun fillStar3() {
        requireView().findViewById<ImageView>(R.id.img_star_rate_3).drawable.setTintList(null)
        fillStar2()
    }
    private fun fillStar4() {
        requireView().findViewById<ImageView>(R.id.img_star_rate_4).drawable.setTintList(null)
        fillStar3()
    }
    private fun fillStar5() {
        requireView().findViewById<ImageView>(R.id.img_star_rate_5).drawable.setTintList(null)
        fillStar4()
    }




    private fun resolvePaymentMethod(order: Order) {
        with(requireView().findViewById<Label>(R.id.labelPaymentMethod)) {
            // Payment by cash ("MONEY") or any method containing "TERMINAL" is shown as paid on
            // delivery. Every other method is shown as paid online.
            val text = if (!order.payment.method.contains("TERMINAL") && order.payment.method != "MONEY") R.string.payed_online
            else R.string.payed_on_shipping
            setText(getString(text))
        }


        requireView().findViewById<ImageView>(R.id.imagePaymentMethod).setImageDrawable(ContextCompat.getDrawable(requireContext(),
            if (order.payment.method == "MONEY") R.drawable.ic_new_money
            else R.drawable.ic_card))
        requireView().findViewById<ImageView>(R.id.imagePaymentMethod).setColorFilter(ContextCompat.getColor(requireContext(),  R.color.dark_green))

        if (order.payment.method == "MONEY") {
            // The change field is shown only when changeFor is above zero. A null changeFor counts
            // as 0.0 and stays hidden.
            requireView().findViewById<EditText>(R.id.moneyChange).visibility = if (order.payment.changeFor ?: 0.0 > 0.0) VISIBLE else GONE
            requireView().findViewById<EditText>(R.id.moneyChange).setText(order.payment.changeFor?.toCurrency(), false)
        } else {
            // A terminal payment has no stored card, so the card brand and credit or debit label
            // come from the method text itself. Other methods fetch the card by id, and
            // paymentCardObserver fills it in.
            if (order.payment.method.contains("TERMINAL")) {
                requireView().findViewById<LinearLayout>(R.id.noDataPaymentSection).visibility = VISIBLE
                val provider = CardProvider.values().firstOrNull{ order.payment.method.contains(it.provider) }
                if (provider != null) requireView().findViewById<ImageView>(R.id.imageNoDataPaymentMethod).setImageDrawable(ContextCompat.getDrawable(requireContext(), provider.asset))
                requireView().findViewById<Label>(R.id.labelNoDataPaymentMethod).setText(getString(if (order.payment.method.contains("CREDIT")) R.string.label_credit else R.string.label_debit))
            } else {
                orderViewModel.getPaymentCard(order.payment.cardId)
            }
        }
    }

    private fun resolveProductsVisibility(products: List<ShoppingCartItem>) {
        // The expand toggle exists only for more than three products. The label and arrow reset to
        // the collapsed look on every order emission, then follow the saved expanded state.
        if (products.size > 3) {
            requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelMoreProducts).text =
                context?.getString(R.string.show_all_products)
            requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<ImageView>(R.id.imageViewMoreProducts)
                .setImageResource(R.drawable.ic_arrow_down_outline)
            // When the list was expanded before this emission, the adapter and the toggle are
            // switched back to the expanded look.
            if (showMoreStatus) {
                adapter.showMoreEnabled = showMoreStatus
                onShowMoreItems(showMoreStatus)
            }
            // Each tap flips the adapter's flag and copies it into showMoreStatus, so the next
            // order emission keeps the choice.
            requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelMoreProducts).setOnClickListener {
                adapter.showMoreEnabled = !adapter.showMoreEnabled
                showMoreStatus = adapter.showMoreEnabled
                onShowMoreItems(adapter.showMoreEnabled)
            }
        } else {
            requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelMoreProducts).visibility = GONE
            requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<ImageView>(R.id.imageViewMoreProducts).visibility = GONE
        }
    }

    /**
     * Only sets the toggle's text and arrow. The adapter flag is set by the caller before this is
     * called.
     */
    private fun onShowMoreItems(enable: Boolean) {
        if(enable.not()) {
            requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelMoreProducts).text =
                context?.getString(R.string.show_all_products)
            requireView().findViewById<View>(R.id.rowPharmacyOrder)
                .findViewById<ImageView>(R.id.imageViewMoreProducts)
                .setImageResource(R.drawable.ic_arrow_down_outline)
        }
        else {
            requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelMoreProducts).text =
                context?.getString(R.string.label_show_minus_products)
            requireView().findViewById<View>(R.id.rowPharmacyOrder)
                .findViewById<ImageView>(R.id.imageViewMoreProducts)
                .setImageResource(R.drawable.ic_arrow_up_outline)
        }
    }

    private fun setupRowPharmacyOrder(pharmacy: Store, wasModified: Boolean) {
        // The pharmacy row shows only the pharmacy name and logo. The modified notice appears when
        // the order has original items, and the delete, progress, delivery, time, total, star and
        // evaluated widgets are hidden.
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Feedback>(R.id.feedbackOrderModified).visibility = if (wasModified) VISIBLE else GONE
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<MinimumOrderAndShippingProgressSection>(
            R.id.minimumOrderProgressBarSection).visibility = GONE
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<ImageView>(R.id.imageViewDeletePharmacy).visibility = GONE
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<ImageView>(R.id.imageDelivery).visibility = GONE
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelTimeShipping).visibility = GONE
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelTotalOrderPrice).visibility = GONE
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<ImageView>(R.id.imageStar).visibility = GONE
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelEvaluated).visibility = GONE

        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelShoppingPharmacyName).text = pharmacy.name
        // The logo URL is the small-image string resource formatted with the pharmacy id.
        Picasso
            .get()
            .load(context?.getString(R.string.image_url_pharmacy_small, pharmacy.id.toString()))
            .into(requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<ImageView>(R.id.imageShoppingCartPharmacyLogo))
        // Tapping either the name or the logo opens the store.
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<Label>(R.id.labelShoppingPharmacyName).setOnClickListener { openStore(pharmacy) }
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<ImageView>(R.id.imageShoppingCartPharmacyLogo).setOnClickListener { openStore(pharmacy) }
    }

    private fun populateShippingReview(order: Order) {
        order.shipping.address.let { address ->
            requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).addressTitle = context?.getString(R.string.label_full_address, address.street, address.number, address.neighborhood, address.city, address.state).toAddressWithoutNull()

            if (order.shipping.type == "DELIVERY") {
                requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).isDelivery = true
                requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).homeTitle = address.title.orEmpty()
                // For delivery, the detail line shows the complement, or the postal code when the
                // complement is blank.
                requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).detailTitle = if (address.complement.isNullOrBlank()) address.postalCode.orEmpty() else address.complement.orEmpty()
            } else {
                requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).isDelivery = false
                requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).homeTitle = order.pharmacy.name
                requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).detailTitle = address.complement.orEmpty()
                requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).authorizedPersonFullName = order.shipping.authorizedPerson.orEmpty()
                // For pickup, tapping the address opens an app chooser with a geo URI that queries
                // the pharmacy address coordinates.
                requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).onPickupAddressClicked = {
                    val gmmIntentUri = Uri.parse("geo:0,0?q=${address.lat},${address.lng}")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    startActivity(Intent.createChooser(mapIntent, ""))
                }
            }
        }
    }

    private fun setupOrderDetailList() {
        // Called in onViewCreated so the list is attached before the first order arrives.
        // onDestroyView detaches the adapter again.
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<RecyclerView>(R.id.recyclerViewShoppingCartOrderItems).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<View>(R.id.rowPharmacyOrder).findViewById<RecyclerView>(R.id.recyclerViewShoppingCartOrderItems).adapter = adapter
    }

    private fun setupFragmentListener() {
        // The delivery dialog opened from the confirm button reports back here. The order is
        // confirmed only if it is loaded and has an id.
        setFragmentResultListener("DeliveryOrderDialog_Listener") { _, _ ->
            orderViewModel.state.order.value?.id?.let { orderViewModel.confirmOrderDelivered(it) }
        }
        // The search result navigates only while the fragment has a context.
        setFragmentResultListener("openSearch") { _, _ ->
            context?.let { findNavController().safeNavigation(R.id.action_ordersFragment_to_search_nav_graph) }
        }
    }

    private fun openStore(it: Store) {
        // Pharmacy id 10 never opens a store. For other ids, the open request is sent as a
        // broadcast built by Actions.openNewPharmacy.
        if (it.id != 10L) {
            val intent = Actions.openNewPharmacy(
                requireContext(),
                it
            )
            activity?.sendBroadcast(intent)
        }
    }

    private fun setupUi() {
        // Sends the order id and pharmacy to the ticket flow. Both values are null if the order
        // has not loaded yet.
        requireView().findViewById<LinearLayout>(R.id.buttonOrderDetailHelp).setOnClickListener {

            orderViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.HELP.key)


            val bundle = Bundle().also {
                it.putString("ORDER_ID", orderViewModel.state.order.value?.id)
                it.putSerializable("PHARMACY", orderViewModel.state.order.value?.pharmacy)
            }
            findNavController().safeNavigation(
                R.id.action_orderDetailFragment_to_ticket_nav_graph, bundle
            )
        }

        // The dialog is shown only once an order is loaded. Its confirmation comes back through
        // the "DeliveryOrderDialog_Listener" result in setupFragmentListener.
        requireView().findViewById<LinearLayout>(R.id.buttonConfirmDelivery).setOnClickListener {

            orderViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.ORDER_RECEIVED.key)

            activity?.supportFragmentManager?.let {
                orderViewModel.state.order.value?.let { order ->
                    DeliveryOrderDialog.newInstance(order.pharmacy.name)
                        .show(it, "CONFIRM_DELIVERY_DIALOG")
                }
            }
        }
    }

    /**
     * Called from onCreate, before the view exists. The runnable runs 900 ms later, after
     * onViewCreated, and skips the tooltip if the view is gone by then.
     */
    private fun showTooltipHelp() {
        ifTooltipNeeded("tooltipOrdersDetailHelp") {
            Handler(Looper.getMainLooper()).postDelayed({
                val anchor = view?.findViewById<LinearLayout>(R.id.buttonOrderDetailHelp) ?: return@postDelayed
                context?.let { getTooltipsBalloon(it, getString(R.string.label_tooltip_speak_with_attendant) ,getSafeLifeCycleOwner()) }
                    ?.showAlignTop(anchor)
            }, 900L)
        }
    }

    /**
     * Called on each emission of a delivered order, with its own tooltip key. As with the help
     * tooltip, the balloon is skipped if the view is gone when the 900 ms delay ends.
     */
    private fun showTooltipStar() {
        ifTooltipNeeded("tooltipOrdersDetailStar") {
            Handler(Looper.getMainLooper()).postDelayed({
                val anchor = view?.findViewById<View>(R.id.tooltipStar) ?: return@postDelayed
                context?.let { getTooltipsBalloon(it, getString(R.string.label_tooltip_evaluation_store) ,getSafeLifeCycleOwner(), false) }
                    ?.showAlignTop(anchor)
            }, 900L)
        }
    }

}
