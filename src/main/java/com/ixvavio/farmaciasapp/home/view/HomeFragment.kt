/*
 * Hosts a nested navigation host whose destinations are switched by a bottom navigation bar, and
 * draws number badges on bar items from view-model state and shared preferences. Observers on the
 * view model's user, cart, polling and error streams are attached in onCreate, so homeViewModel
 * exists before onViewCreated uses it. Broadcast receivers built in onViewCreated are registered
 * in onResume and unregistered in onPause. Most of them switch the selected bar item, and some
 * first put extras on the hosting activity's intent for the destination to read. A coroutine loop
 * fetches remote polling messages at an interval read after a remote config fetch, feeds their
 * counts into the main menu badge, and is cancelled in onDestroy.
 */
package com.ixvavio.farmaciasapp.home.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.Badge
import com.ixvavio.farmaciasapp.core.ui.Tooltip
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.getPollingTime
import com.ixvavio.farmaciasapp.core.ui.getSafeLifeCycleOwner
import com.ixvavio.farmaciasapp.core.ui.getTooltipsBalloon
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeeded
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.home.viewModel.HomeViewModel
import com.ixvavio.farmaciasapp.io.common.RemoteConfigInitializer
import com.ixvavio.farmaciasapp.io.model.PollingMessage
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {
    /**
     * Assigned in onCreate by setupViewModel, and captured by the cart and main menu receivers
     * built in onViewCreated.
     */
    lateinit var homeViewModel: HomeViewModel

    /**
     * Created in onViewCreated, registered in onResume and unregistered in onPause. They rely on
     * onViewCreated running before onResume, which the fragment lifecycle provides.
     */
    private lateinit var seeOffersReceiver: SeeOffersReceiver
    private lateinit var seeNewPharmacyReceiver: SeeNewPharmacyReceiver
    private lateinit var seeShoppingCartReceiver: SeeShoppingCartReceiver
    private lateinit var seeComparativeViewReceiver: SeeComparativeViewReceiver
    private lateinit var removeComparativeViewBadgeReceiver: RemoveComparativeViewBadgeReceiver
    private lateinit var resolveMainMenuBadgeReceiver: ResolveMainMenuBadgeReceiver
    private lateinit var seeOrdersReceiver: SeeOrdersReceiver
    private lateinit var seeTicketReceiver: SeeTicketReceiver
    private lateinit var seeMenuReceiver: SeeMenuReceiver
    private lateinit var cartQuantityChangedReceiver: CartQuantityChangedReceiver

    /**
     * Unlike the others, this receiver navigates inside the nested host instead of changing the
     * bar selection.
     */
    private lateinit var openSearchReceiver: OpenSearchReceiver

    /**
     * A non-null value means a polling loop has been launched. openPolling checks it twice so that
     * only one loop runs, and onDestroy cancels and clears it.
     */
    private var pollingJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers use the fragment, not viewLifecycleOwner, as owner, so they are attached once
        // per fragment instance rather than once per view.
        setupViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is always enabled while the fragment is at least started. On another tab,
        // back switches to the home tab. On the home tab the press is still consumed and nothing
        // happens.
        activity?.onBackPressedDispatcher?.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (requireView().findViewById<BottomNavigationView>(R.id.bottomNavigator).selectedItemId != R.id.initHomeFragment) {
                        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigator).selectedItemId = R.id.initHomeFragment
                    }
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bar is bound to the nav controller first, so the selectedItemId assignments further
        // down navigate.
        setupBottomNavigator()
        setupTooltipProductsInCart()

        // Every navigation receiver holds the current view's bar. They are rebuilt on each view
        // creation, so none of them keeps an old view.
        seeOffersReceiver = SeeOffersReceiver(requireView().findViewById(R.id.bottomNavigator))
        seeNewPharmacyReceiver = SeeNewPharmacyReceiver(requireView().findViewById(R.id.bottomNavigator), this)
        seeShoppingCartReceiver = SeeShoppingCartReceiver(requireView().findViewById(R.id.bottomNavigator))
        seeComparativeViewReceiver = SeeComparativeViewReceiver(requireView().findViewById(R.id.bottomNavigator))
        removeComparativeViewBadgeReceiver =
            RemoveComparativeViewBadgeReceiver(requireView().findViewById(R.id.bottomNavigator))
        seeOrdersReceiver = SeeOrdersReceiver(requireView().findViewById(R.id.bottomNavigator), this)
        seeTicketReceiver = SeeTicketReceiver(requireView().findViewById(R.id.bottomNavigator), this)
        seeMenuReceiver = SeeMenuReceiver(requireView().findViewById(R.id.bottomNavigator), this)

        // These receivers only trigger view-model reloads. The results come back through the
        // observers attached in onCreate.
        cartQuantityChangedReceiver = CartQuantityChangedReceiver(homeViewModel)
        resolveMainMenuBadgeReceiver = ResolveMainMenuBadgeReceiver(homeViewModel)
        openSearchReceiver = OpenSearchReceiver(this)

        // The user result drives currentUserObserver. The openTickets observer starts the local
        // loop when it receives true.
        homeViewModel.getCurrentUser()
        homeViewModel.openPolling()

        // With an ORDER_ID in the arguments, the order is handed over as OPEN_ORDERS and ORDER_ID
        // extras on the activity intent, and then the main menu tab is selected so its destination
        // can read them.
        selectedOrder()?.let {
            // Looks up R.id.fragment in the parent fragment manager, not in childFragmentManager
            // as setupBottomNavigator does, and reads that fragment's arguments again for the id.
            fragmentManager!!.findFragmentById(R.id.fragment)!!.let { fragment ->
                fragment.activity?.intent?.putExtra("OPEN_ORDERS", true)
                fragment.arguments?.let { args: Bundle ->
                    val id = args.getLong("ORDER_ID", -1)
                    // -1 marks an absent id. For example, ORDER_ID 42 yields the extras
                    // OPEN_ORDERS=true and ORDER_ID=42.
                    if (id != -1L) {
                        fragment.activity?.intent?.putExtra("ORDER_ID", id)
                    }
                }
            }

            requireView().findViewById<BottomNavigationView>(R.id.bottomNavigator).selectedItemId = R.id.mainMenuContainerFragment
        }

        // These steps cast the bar's child views, so they need the inflated bar from above.
        tooltipAddItemCart()
        tooltipHomeStore()
        resolveComparativeViewBadge()
        setupFragmentListener()
    }

    private fun setupViewModel() {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        homeViewModel.state.currentUser.observe(this, currentUserObserver())
        homeViewModel.state.shoppingCart.observe(this, shoppingCartObserver())
        homeViewModel.state.openTickets.observe(this, openPollingObserver())
        homeViewModel.state.pollingUpdate.observe(this, pollingObserver())
        homeViewModel.state.exception.observe(this, errorObserver(this))
    }

    private fun setupFragmentListener() {
        // OPEN_POOLING_KEY starts the loop and does nothing when a loop is already running.
        // UPDATE_POOLING_KEY triggers one immediate fetch outside the loop.
        setFragmentResultListener(this, "OPEN_POOLING_KEY") { _, _ ->
            openPolling()
        }

        setFragmentResultListener(this, "UPDATE_POOLING_KEY") { _, _ ->
            homeViewModel.getPollingMessageRemote()
        }
    }

    private fun resolveAccountRemoval() {
        val user = homeViewModel.state.currentUser.value
        // Any non-null daysForPermanentRemoval, zero included, logs the user out. Sign-in then
        // opens with the flag true. The context is checked inside the callback because the
        // fragment may be detached by the time it runs.
        user?.daysForPermanentRemoval?.let {
            homeViewModel.logout { context?.let { startActivity(Actions.openSignIn(it, true)) } }
        }
    }

    private fun setupTooltipProductsInCart() {
        requireView().findViewById<Tooltip>(R.id.tooltipProductsInCart).setOnClickListener {
            requireView().findViewById<Tooltip>(R.id.tooltipProductsInCart).visibility = View.GONE
            requireView().findViewById<BottomNavigationView>(R.id.bottomNavigator).selectedItemId =
                R.id.shoppingCartContainerFragment
        }
    }

    private fun setupBottomNavigator() {
        // The cast requires the R.id.fragment child to be a NavHostFragment, otherwise it throws.
        val navHostFragment =
            childFragmentManager.findFragmentById(R.id.fragment) as NavHostFragment
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigator).setupWithNavController(navHostFragment.navController)

        // This replaces the listener installed by setupWithNavController. Each item id is
        // navigated to as a destination id, so menu ids must match destinations in the graph.
        // Returning true marks the item selected.
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigator).setOnItemSelectedListener {
            navHostFragment.navController.navigate(it.itemId)
            true
        }
    }

    /**
     * The logged-in state picks which menu items count toward the main menu badge. The account
     * removal check then runs on the same user.
     */
    private fun currentUserObserver() = Observer<User?> { user ->
        val type =
            if (user != null) MenuType.MENU_LOGGED else MenuType.MENU_NOT_LOGGED
        resolveMenuBadge(type)
        resolveAccountRemoval()
    }

    /**
     * Quantities are summed over all carts. For example, carts holding quantities 2+3 and 1 show
     * 6. A null cart shows 0, which hides the badge and the cart tooltip.
     */
    private fun shoppingCartObserver() = Observer<ShoppingCart?> { state: ShoppingCart? ->
        state?.let {
            var count = 0
            updateSearchItems(it)
            it.carts.forEach { c -> c.products.forEach { p -> count += p.quantity } }
            addBadgeAt(
                R.id.shoppingCartContainerFragment,
                count
            )
        } ?: run {
            addBadgeAt(
                R.id.shoppingCartContainerFragment,
                0
            )
        }
    }

    /**
     * Only a true value starts polling. Content is used only when contentIfNotHandled returns
     * non-null.
     */
    private fun openPollingObserver() = Observer<Event<Boolean>> { event ->
        event?.contentIfNotHandled?.let {
            if (it) {
                openPolling()
            }
        }
    }

    private fun openPolling() {
        // The outer check skips the remote config fetch when a loop exists. The inner check
        // repeats it because the callback runs later, and the lifecycle check stops a launch once
        // the fragment is destroyed.
        if (pollingJob == null) {
            RemoteConfigInitializer.fetchAndActivate {
                val pollingTime = getPollingTime()
                if (pollingJob == null && lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    // The scope is not tied to the lifecycle, so only onDestroy's cancel stops the
                    // loop. delay is the suspension point where cancellation takes effect, and it
                    // reads pollingTime as milliseconds.
                    pollingJob = CoroutineScope(Dispatchers.IO).launch {
                        while (true) {
                            homeViewModel.getPollingMessageRemote()
                            delay(pollingTime)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums messages over all polling entries. For example, entries with 2, 0 and 5 give 7. The
     * result overwrites whatever resolveMenuBadge last put on the same item, and an empty
     * UPDATE_BADGE_KEY result is then sent to listeners.
     */
    private fun pollingObserver() = Observer<Event<List<PollingMessage>>> { event ->
        event?.contentIfNotHandled?.let {
            var count = 0
            it.forEach { m -> count += m.messages }
            addBadgeAt(
                R.id.mainMenuContainerFragment,
                count
            )
            setFragmentResult(this, "UPDATE_BADGE_KEY", bundleOf())
        }
    }

    private fun resolveComparativeViewBadge() {
        context?.let {
            // The file and the key are both named COMPARATIVE_VIEW_BADGE, and mode 0 is
            // MODE_PRIVATE. A missing key defaults to true, so the badge shows 1 until false is
            // stored.
            val foods: SharedPreferences =
                it.getSharedPreferences("COMPARATIVE_VIEW_BADGE", 0)
            val isNew = foods.getBoolean("COMPARATIVE_VIEW_BADGE", true)
            var count = if (isNew) 1 else 0
            addBadgeAt(
                R.id.comparativeViewContainerFragment,
                count
            )
        }
    }

    private fun resolveMenuBadge(type: MenuType) {
        // Items with a preferences id take their stored flag, which defaults to true. Items
        // without one keep their current isNew. When there is no context, == true turns the null
        // result into false.
        type.menuItems.forEach {
            if (!it.sharedPreferencesId.isNullOrEmpty()) {
                it.isNew = context?.getSharedPreferences(it.sharedPreferencesId, 0)
                    ?.getBoolean(it.sharedPreferencesId, true) == true
            }
        }

        // The badge counts the new items. For example, two of three items flagged gives 2.
        addBadgeAt(
            R.id.mainMenuContainerFragment,
            type.menuItems.count { it.isNew })
    }

    private fun addBadgeAt(menuId: Int, count: Int) {
        // Both casts assume the bar's first child is its menu view and that menuId names an item
        // view. Otherwise they throw.
        val bottomNavigationItemView =
            requireView().findViewById<BottomNavigationView>(R.id.bottomNavigator).getChildAt(0) as BottomNavigationMenuView
        val itemContainer = bottomNavigationItemView.findViewById<View>(menuId)
        val badgeView =
            itemContainer as BottomNavigationItemView

        // The badge layout is inflated into an item only once, and later calls find it again by
        // id.
        if (badgeView.findViewById<View>(R.id.labelNotificationMenuBadge) == null) {
            LayoutInflater.from(context).inflate(
                R.layout.menu_item_badge, badgeView, true
            )
        }

        val offerBadge = badgeView.findViewById<Badge>(R.id.labelNotificationMenuBadge)
        if (count > 0) {
            offerBadge.visibility = View.VISIBLE
            offerBadge.number = count
        } else {
            offerBadge.visibility = View.GONE
            requireView().findViewById<Tooltip>(R.id.tooltipProductsInCart).visibility = View.GONE
        }
    }

    /**
     * Selecting the item runs the listener from setupBottomNavigator, which navigates to that
     * destination.
     */
    class SeeOffersReceiver(private val bottomNavigator: BottomNavigationView) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            bottomNavigator.selectedItemId = R.id.initHomeFragment
        }
    }

    class SeeNewPharmacyReceiver(
        private val bottomNavigator: BottomNavigationView,
        private val fragment: Fragment
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The extra is cast to Store, and a value of another type throws. When the extra is
            // absent, the tab still switches without it.
            val param: Store? = intent?.extras?.getSerializable("PHARMACY_OBJECT") as Store?
            param?.let {
                fragment.activity?.intent?.putExtra("PHARMACY_OBJECT", it)
            }

            bottomNavigator.selectedItemId = R.id.newPharmacyContainerFragment
        }
    }

    class SeeShoppingCartReceiver(private val bottomNavigator: BottomNavigationView) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            bottomNavigator.selectedItemId = R.id.shoppingCartContainerFragment
        }
    }

    class SeeComparativeViewReceiver(private val bottomNavigator: BottomNavigationView) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            bottomNavigator.selectedItemId = R.id.comparativeViewContainerFragment
        }
    }

    /**
     * Repeats addBadgeAt's lookup but always hides the badge, inflating it first if needed.
     * Preferences are left unchanged, so resolveComparativeViewBadge reads them again on the next
     * view creation.
     */
    class RemoveComparativeViewBadgeReceiver(private val bottomNavigator: BottomNavigationView) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val bottomNavigationItemView =
                bottomNavigator.getChildAt(0) as BottomNavigationMenuView
            val itemContainer =
                bottomNavigationItemView.findViewById<View>(R.id.comparativeViewContainerFragment)
            val badgeView =
                itemContainer as BottomNavigationItemView

            if (badgeView.findViewById<View>(R.id.labelNotificationMenuBadge) == null) {
                LayoutInflater.from(context).inflate(
                    R.layout.menu_item_badge, badgeView, true
                )
            }

            val offerBadge = badgeView.findViewById<Badge>(R.id.labelNotificationMenuBadge)
            offerBadge.visibility = View.GONE
        }
    }

    class ResolveMainMenuBadgeReceiver(private val homeViewModel: HomeViewModel) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The reloaded user reaches currentUserObserver, which recomputes the main menu badge.
            homeViewModel.getCurrentUser()
        }
    }

    class SeeOrdersReceiver(
        private val bottomNavigator: BottomNavigationView,
        private val fragment: Fragment
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            fragment.activity?.intent?.putExtra("OPEN_ORDERS", true)
            // The id comes from the fragment's own arguments, not from the broadcast, unlike
            // SeeTicketReceiver, which reads its id from the intent.
            fragment.arguments?.let { args: Bundle ->
                val id = args.getLong("ORDER_ID", -1)
                if (id != -1L) {
                    fragment.activity?.intent?.putExtra("ORDER_ID", id)
                }
            }

            bottomNavigator.selectedItemId = R.id.mainMenuContainerFragment
        }
    }

    class SeeTicketReceiver(
        private val bottomNavigator: BottomNavigationView,
        private val fragment: Fragment
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // OPEN_TICKET is set even when no TICKET_ID arrives.
            fragment.activity?.intent?.putExtra("OPEN_TICKET", true)
            val id = intent?.extras?.getString("TICKET_ID")

            id?.let {
                fragment.activity?.intent?.putExtra("TICKET_ID", it)
            }

            bottomNavigator.selectedItemId = R.id.mainMenuContainerFragment
        }
    }

    class SeeMenuReceiver(
        private val bottomNavigator: BottomNavigationView,
        private val fragment: Fragment
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The flag is read as a Serializable Boolean and forwarded only when present.
            val param: Boolean? = intent?.extras?.getSerializable("OPEN_POLITICS") as Boolean?
            param?.let {
                fragment.activity?.intent?.putExtra("OPEN_POLITICS", it)
            }

            bottomNavigator.selectedItemId = R.id.mainMenuContainerFragment
        }
    }

    class ShowCartTooltipReceiver(private val tooltip: Tooltip, private val width: Int) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Shows the tooltip with its arrow offset by width, then hides it after 4000 ms.
            // Handler() binds to the looper of the thread calling onReceive.
            tooltip.visibility = View.VISIBLE
            tooltip.arrowOffset = width
            Handler().postDelayed({ tooltip.visibility = View.GONE }, 4000)
        }
    }

    class CartQuantityChangedReceiver(private val homeViewModel: HomeViewModel) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The reload reaches shoppingCartObserver, which updates the cart badge and the stored
            // offer ids.
            homeViewModel.getShoppingCart()
        }
    }

    class HideCartTooltipReceiver(private val tooltip: Tooltip) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            tooltip.visibility = View.GONE
        }
    }

    class OpenSearchReceiver(private val fragment: Fragment) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Nothing happens when the fragment has no view. Otherwise the search graph opens
            // inside the nested host with the broadcast extras as arguments.
            fragment.view?.findViewById<View?>(R.id.fragment)?.let {
                val nav = it.findNavController()
                nav.navigate(R.id.search_nav_graph, intent?.extras)
            }
        }
    }

    /**
     * The -1 marker becomes null, so callers only see real ids.
     */
    private fun selectedOrder(): Long? = arguments?.let {
        val id = it.getLong("ORDER_ID", -1L)
        if (id != -1L) {
            id
        } else {
            null
        }
    }

    private fun updateSearchItems(shoppingCart: ShoppingCart) {
        // Reads from the activity's own preferences file. The returned set is copied because
        // SharedPreferences sets must not be modified.
        val offerList = activity
            ?.getPreferences(Context.MODE_PRIVATE)
            ?.getStringSet("list_offers_search", mutableSetOf())
            ?.toSet() ?: emptySet()

        // Keeps the stored offer ids that match some cart product's offerId compared as text. For
        // example, {"10","20"} with offer 10 in the cart leaves {"10"}.
        val updatedList = offerList.filter { offerId: String ->
            shoppingCart.carts.any { c ->
                c.products.any { p -> p.offerId.toString() == offerId }
            }
        }

        with(activity?.getPreferences(Context.MODE_PRIVATE)?.edit()) {
            this?.putStringSet("list_offers_search", updatedList.toSet())
            // apply writes asynchronously, so the observer does not block on disk.
            this?.apply()
        }
    }

    private fun tooltipAddItemCart() {
        val menuItemId = R.id.shoppingCartContainerFragment
        val menuView = requireView().findViewById<BottomNavigationView>(R.id.bottomNavigator).getChildAt(0) as BottomNavigationMenuView
        val itemView = menuView.findViewById<View>(menuItemId) as BottomNavigationItemView

        // Scoped to viewLifecycleOwner, so the listener goes away with the view. When tooltipKey
        // is true, a balloon appears above the cart item after 250 ms.
        activity?.supportFragmentManager?.setFragmentResultListener("tooltipCartKey", viewLifecycleOwner) { _, bundle ->
            if (bundle.getBoolean("tooltipKey")) {
                Handler(Looper.getMainLooper()).postDelayed({
                    // Checked because the fragment may be detached during the delay.
                    context?.let { context ->
                        val message = context.getString(R.string.label_tooltip_add_item_cart)
                        getTooltipsBalloon(
                            context, message, getSafeLifeCycleOwner()
                        ).showAlignTop(itemView)
                    }
                }, 250)
            }
        }
    }

    private fun tooltipHomeStore() {
        val menuItemId = R.id.newPharmacyContainerFragment
        val menuView = requireView().findViewById<BottomNavigationView>(R.id.bottomNavigator).getChildAt(0) as BottomNavigationMenuView
        val itemView = menuView.findViewById<View>(menuItemId) as BottomNavigationItemView

        // Under the tooltipHomeStores key, a balloon is shown above the new pharmacy item after
        // 10000 ms.
        ifTooltipNeeded("tooltipHomeStores") {
            Handler(Looper.getMainLooper()).postDelayed({
                context?.let { context ->
                    val message = context.getString(R.string.label_tooltip_home_store)
                    getTooltipsBalloon(context, message, getSafeLifeCycleOwner())
                        .showAlignTop(itemView)
                }
            }, 10000)
        }
    }

    /**
     * The receivers are registered only while the fragment is resumed, paired with onPause. The
     * cart reload on each resume keeps its badge current.
     */
    override fun onResume() {
        super.onResume()

        registerAppReceiver(seeOffersReceiver, IntentFilter("action.offers.see"))
        registerAppReceiver(seeComparativeViewReceiver, IntentFilter("action.comparativeview.see"))
        registerAppReceiver(seeOrdersReceiver, IntentFilter("action.orders.see"))
        registerAppReceiver(seeTicketReceiver, IntentFilter("action.ticket.see"))
        registerAppReceiver(seeNewPharmacyReceiver, IntentFilter("action.new.pharmacy.see"))
        registerAppReceiver(seeShoppingCartReceiver, IntentFilter("action.shopping.cart.see"))
        registerAppReceiver(seeMenuReceiver, IntentFilter("action.menu.see"))

        registerAppReceiver(
            removeComparativeViewBadgeReceiver,
            IntentFilter("action.comparativeview.remove.badge")
        )
        registerAppReceiver(resolveMainMenuBadgeReceiver, IntentFilter("action.mainmenu.resolve.badge"))
        registerAppReceiver(cartQuantityChangedReceiver, IntentFilter("action.cart.quantity.changed"))

        registerAppReceiver(openSearchReceiver, IntentFilter("action.search.open"))
        homeViewModel.getShoppingCart()
    }

    private fun registerAppReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        activity?.let {
            // RECEIVER_NOT_EXPORTED keeps other apps from sending these actions. Nothing is
            // registered when the fragment has no activity.
            ContextCompat.registerReceiver(it, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    override fun onPause() {
        super.onPause()

        activity?.unregisterReceiver(seeOffersReceiver)
        activity?.unregisterReceiver(seeNewPharmacyReceiver)
        activity?.unregisterReceiver(seeShoppingCartReceiver)
        activity?.unregisterReceiver(seeComparativeViewReceiver)
        activity?.unregisterReceiver(removeComparativeViewBadgeReceiver)
        activity?.unregisterReceiver(resolveMainMenuBadgeReceiver)
        activity?.unregisterReceiver(seeOrdersReceiver)
        activity?.unregisterReceiver(seeTicketReceiver)
        activity?.unregisterReceiver(seeMenuReceiver)
        activity?.unregisterReceiver(cartQuantityChangedReceiver)
        activity?.unregisterReceiver(openSearchReceiver)
    }

    override fun onDestroy() {
        // Cancelled before super so that the loop stops fetching once the fragment is gone.
        pollingJob?.cancel()
        pollingJob = null
        super.onDestroy()
    }
}
