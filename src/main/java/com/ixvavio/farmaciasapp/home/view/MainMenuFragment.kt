/*
 * Shows a menu screen whose contents and title come from a MenuType that the view model emits
 * through state.screenType. onViewCreated registers the observers, then asks the view model for
 * the home screen type. Each emission stores the type and rebuilds the action bar and item list in
 * setupView, which also reads one-shot activity intent extras that jump to orders, privacy, help,
 * profile or tickets. Item clicks clear a per-item "new" flag in SharedPreferences, then open a
 * destination, an activity, a dialog or a view model call. Address and logout dialogs report back
 * through fragment result listeners that feed the view model.
 */
package com.ixvavio.farmaciasapp.home.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.view.AddressChoiceDialog
import com.ixvavio.farmaciasapp.core.dialog.RedInfoDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.uiModel.itemMenu.ItemMenuType
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.home.adapter.MenuItemAdapter
import com.ixvavio.farmaciasapp.home.viewModel.MainMenuViewModel
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PoliticType
import com.ixvavio.farmaciasapp.io.model.PollingMessage
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseAddressInternalEvents
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseMenuInternalEvents

/**
 * Starts as the given type, but each screenType emission overwrites it, so setupView always reads
 * the last emitted type.
 */
class MainMenuFragment(private var screenType: MenuType? = MenuType.MENU_LOGGED) : Fragment() {

    private val mainMenuViewModel: MainMenuViewModel by viewModels()

    /**
     * Created once per fragment instance and attached to the RecyclerView again on every setupView
     * call, so item flags and badge numbers set on its items carry over between rebuilds.
     */
    private val menuItemAdapter = MenuItemAdapter(::onItemClickListener)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered before the screen type is requested, so setupView runs from the
        // screenType observer rather than directly from here.
        setupObserver()

        // Paired with the EXIT_MENU event in onDestroyView, so each view lifetime logs one entry
        // and one exit.
        mainMenuViewModel.sendFirebaseEvent(FirebaseMenuInternalEvents.ENTRY_MENU.key)

        mainMenuViewModel.getHomeScreenType()

        mainMenuViewModel.sendEventOtherLinx()

        setupFragmentListener()

    }

    override fun onDestroyView() {
        mainMenuViewModel.sendFirebaseEvent(FirebaseMenuInternalEvents.EXIT_MENU.key)
        super.onDestroyView()
    }

    private fun setupView() {
        val actionBarTop = view!!.findViewById<ActionBarTop>(R.id.actionBarTop)

        // Resolves the title resource; a null screenType or a null title gives an empty title.
        actionBarTop.title = this@MainMenuFragment.screenType?.title?.let { title ->
            actionBarTop.context?.getString(title)
        }.orEmpty()

        actionBarTop.isVisibilityArrow = this@MainMenuFragment.screenType?.showArrow ?: false

        // The back arrow asks for the home screen type again instead of popping the back stack.
        // Submenus such as the security menu are reached by changing the menu type, not by
        // navigating.
        actionBarTop.arrowBack = {
            mainMenuViewModel.getHomeScreenType()
        }

        val rvMainMenuItems = view!!.findViewById<RecyclerView>(R.id.rvMenuItems)
        rvMainMenuItems.adapter = menuItemAdapter

        // An item is shown as new until onItemClickListener writes false under its key. The value
        // is read from a preferences file named by the item's key, under that same key, and
        // defaults to true. If context is null the comparison yields false. Items with a null or
        // empty key keep their current isNew.
        menuItemAdapter.items = screenType?.menuItems?.onEach {

            val sharedPreferencesKey = it.sharedPreferencesId

            if (sharedPreferencesKey?.isNotEmpty() == true) {

                it.isNew =
                    context?.getSharedPreferences(
                        sharedPreferencesKey,
                        Context.MODE_PRIVATE
                    )?.getBoolean(
                        sharedPreferencesKey,
                        true
                    ) == true
            }
        }.orEmpty()

        // Requests the message count that pollingObserver writes onto the MESSAGES item.
        mainMenuViewModel.updateMessage()

        // OPEN POLITICS
        activity?.intent?.let { intent ->
            if (intent.getBooleanExtra("OPEN_POLITICS", false))
                goToSecurityAndPrivacy()
            // The extra is removed because setupView runs again on every screenType emission, and
            // goToSecurityAndPrivacy itself causes a new emission. Without the removal, the same
            // jump would repeat.
            activity?.intent?.removeExtra("OPEN_POLITICS")
        }

        // OPEN ORDERS

        activity?.intent?.let { intent ->
            val gotoOrders = intent.getBooleanExtra("OPEN_ORDERS", false)
            activity?.intent?.removeExtra("OPEN_ORDERS")
            if (gotoOrders)
                goToOrders()
        }

        // OPEN HELP CHAT
        activity?.intent?.let { intent ->
            if (intent.getBooleanExtra("OPEN_CHAT", false))
                goToHelpCenter()
            activity?.intent?.removeExtra("OPEN_CHAT")
        }

        // OPEN PROFILE
        if (screenType == MenuType.MENU_LOGGED) activity?.intent?.let { intent ->
            if (intent.getBooleanExtra("OPEN_PROFILE", false))
                goToProfile()
            activity?.intent?.removeExtra("OPEN_PROFILE")
        }

        // OPEN CONTACT US
        activity?.intent?.let { intent ->
            if (intent.getBooleanExtra("OPEN_CONTACT_US", false))
                // The contact-us extra leads to the same help-center destination as OPEN_CHAT.
                goToHelpCenter()
            activity?.intent?.removeExtra("OPEN_CONTACT_US")
        }

        activity?.intent?.let { intent ->
            val openTicket = intent.getBooleanExtra("OPEN_TICKET", false)
            activity?.intent?.removeExtra("OPEN_TICKET")
            if (openTicket)
                findNavController().safeNavigation(
                    R.id.action_MainMenuFragment_to_ticket_nav_graph
                )
        }
    }

    private fun setupFragmentListener() {
        setFragmentResultListener(
            "AddressChoiceDialog_Listener"
        ) { _, bundle ->
            val address = bundle.getSerializable("ADDRESS") as Address
            mainMenuViewModel.setDeliveryAddress(address)
        }

        setFragmentResultListener(
            "RedInfoDialog_Listener"
        ) { _, bundle ->
            // Only the confirm button logs out: cancel posts ARGS_CANCEL under the same key.
            if (!bundle.containsKey("ARGS")) return@setFragmentResultListener
            // The sign-in screen is opened only after logout invokes its callback, and only if the
            // fragment still has a context.
            mainMenuViewModel.logout {
                context?.let {
                    startActivity(Actions.openSignIn(it, true))
                }
            }
        }

        // Any result under this key re-fetches the message count. The bundle content is not used.
        setFragmentResultListener("UPDATE_BADGE_KEY") { _, _ ->
            mainMenuViewModel.updateMessage()
        }

    }

    /**
     * Public because the adapter calls it through a function reference. Items with a non-empty
     * preferences key first lose their "new" flag, and a broadcast is sent so the main menu badge
     * can be recomputed. Routing then proceeds by type. Types not listed fall into the empty else
     * branch and do nothing.
     */
    fun onItemClickListener(itemMenuType: ItemMenuType) {

        val sharedPreferencesKey = itemMenuType.sharedPreferencesId

        if (sharedPreferencesKey?.isNotEmpty() == true) {

            val sharedPrefs =
                context?.getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE)
            sharedPrefs?.edit()?.putBoolean(sharedPreferencesKey, false)?.apply()

            activity?.sendBroadcast(Actions.resolveMainMenuBadge(requireContext()))
        }

        when (itemMenuType) {

            ItemMenuType.ORDER_HISTORY -> {
                goToOrders()
            }

            ItemMenuType.SECURITY_PRIVACY -> {
                goToSecurityAndPrivacy()
                mainMenuViewModel.sendEventOtherLinx()
            }

            ItemMenuType.EXCHANGE_RETURN_POLICY -> {
                startActivity(
                    Actions.openPolitics(
                        context = requireContext(),
                        title = R.string.label_change_politics,
                        currentPolitic = PoliticType.EXCHANGE_RETURN,
                    )
                )
            }

            ItemMenuType.LOGIN -> {
                context?.let {
                    startActivity(Actions.openSignIn(it, true))
                }
            }

            ItemMenuType.EXIT_ACCOUNT -> {

                mainMenuViewModel.sendFirebaseEvent(FirebaseMenuInternalEvents.LOGOUT.key)

                val title = getString(R.string.info_dialog_title)
                val body = getString(R.string.info_dialog_body)
                val cancel = getString(R.string.info_dialog_cancel_bt)
                val confirm = getString(R.string.info_dialog_confirm_bt)

                // The confirm and cancel choices come back under RedInfoDialog_Listener. Only a
                // bundle containing ARGS triggers the logout.
                val dialog = RedInfoDialog.newInstance(
                    title,
                    body,
                    cancel,
                    confirm,
                    R.drawable.ic_exit_account
                )
                activity?.supportFragmentManager?.beginTransaction()?.add(dialog, dialog.tag)
                    ?.commit()
            }

            ItemMenuType.PROFILE -> {
                goToProfile()
            }

            ItemMenuType.DELETE_ACCOUNT -> {
                startActivity(Actions.openAccountManager(requireContext()))
            }

            ItemMenuType.HELP_CENTER -> {
                mainMenuViewModel.sendEventOtherLinx()
                goToHelpCenter()
            }

            ItemMenuType.MESSAGES -> {
                findNavController().safeNavigation(
                    R.id.action_MainMenuFragment_to_ticket_nav_graph
                )
            }

            ItemMenuType.WALLET -> {
                mainMenuViewModel.sendFirebaseEvent(FirebaseMenuInternalEvents.WALLET.key)
                findNavController().safeNavigation(
                    R.id.action_MainMenuFragment_to_wallet_nav_graph
                )
            }

            ItemMenuType.TERMS_USE -> {
                startActivity(
                    Actions.openPolitics(
                        context = requireContext(),
                        title = R.string.label_use_terms,
                        currentPolitic = PoliticType.TERM_OF_USER
                    )
                )
            }

            ItemMenuType.PRIVACY_POLICY -> {
                startActivity(
                    Actions.openPolitics(
                        context = requireContext(),
                        title = R.string.label_privacy_politics,
                        currentPolitic = PoliticType.PRIVACY_POLICY,
                    )
                )
            }

            ItemMenuType.EVALUATE -> {
                startActivity(Actions.openFeedback(requireContext()))
            }
            ItemMenuType.ADDRESS -> {

                mainMenuViewModel.sendFirebaseEvent(FirebaseMenuInternalEvents.ADDRESS.key)

                // The address does not arrive here. It comes back through state.deliveryAddress,
                // and deliveryAddressObserver then opens the address choice dialog.
                mainMenuViewModel.getDeliveryAddress()
            }
            else -> {

            }
        }
    }

    /**
     * Uses an action id from the menu container, unlike the other helpers that use
     * MainMenuFragment actions.
     */
    private fun goToOrders() {
        findNavController().safeNavigation(
            R.id.action_mainMenuContainerFragment_to_order_nav_graph
        )
    }

    private fun goToHelpCenter() {
        mainMenuViewModel.sendFirebaseEvent(FirebaseMenuInternalEvents.HELP.key)

        findNavController().safeNavigation(
            R.id.action_MainMenuFragment_to_help_center_nav_graph
        )
    }

    private fun goToProfile() {
        mainMenuViewModel.sendFirebaseEvent(FirebaseMenuInternalEvents.PROFILE.key)

        findNavController().safeNavigation(
            R.id.action_MainMenuFragment_to_profile_nav_graph
        )
    }

    private fun deliveryAddressObserver(): Observer<Event<Address?>> = Observer {
        // Each Event is handled once, so observing it again does not reopen the dialog. A null
        // address opens nothing.
        it.contentIfNotHandled?.let { address ->

            mainMenuViewModel.sendFirebaseEvent(FirebaseAddressInternalEvents.OPEN_FROM_MENU.key)

            // The chosen address returns through AddressChoiceDialog_Listener to
            // setDeliveryAddress.
            val dialog = AddressChoiceDialog.newInstance(address.id)
            fragmentManager?.beginTransaction()?.add(dialog, dialog.tag)?.commit()
        }
    }

    private fun pollingObserver(): Observer<Event<List<PollingMessage>>> = Observer {
        it?.contentIfNotHandled?.let { polling ->
            menuItemAdapter.items.onEach { item ->
                if (item == ItemMenuType.MESSAGES)
                    // The badge is the sum of messages over all polling entries. For example,
                    // entries with 2 and 3 messages give 5, and an empty list gives 0. Only the
                    // MESSAGES item is changed.
                    item.number = polling.map { it.messages }.sum()
            }
            // The whole list is redrawn, since only one item's number changed and no position is
            // tracked.
            menuItemAdapter.notifyDataSetChanged()
        }
    }

    private fun setupObserver() {

        // Every new type rebuilds the toolbar and list. It also re-reads any remaining intent
        // extras, which is why setupView removes each extra it uses.
        mainMenuViewModel.state.screenType.observe(viewLifecycleOwner) {
            screenType = it
            setupView()
            verifyOpenProfile()
        }

        mainMenuViewModel.state.deliveryAddress.observe(viewLifecycleOwner, deliveryAddressObserver())

        mainMenuViewModel.state.updateMessages.observe(viewLifecycleOwner, pollingObserver())

        mainMenuViewModel.state.exception.observe(viewLifecycleOwner, errorObserver())

        mainMenuViewModel.state.loading.observe(viewLifecycleOwner, loadingObserver(R.id.loading_view))
    }

    /**
     * The security submenu variant depends on whether the current menu is the logged-in one. The
     * new type reaches the screen through the screenType observer.
     */
    private fun goToSecurityAndPrivacy() {
        mainMenuViewModel.sendFirebaseEvent(FirebaseMenuInternalEvents.PRIVACY.key)
        if (screenType == MenuType.MENU_LOGGED) {
            mainMenuViewModel.changeMenuTypeTo(MenuType.SECURITY_AND_PRIVACY)
        } else {
            mainMenuViewModel.changeMenuTypeTo(MenuType.SECURITY_AND_PRIVACY_NOT_LOGGED)
        }
    }

    /**
     * Checks the view model's current value. That value equals the field, because the observer has
     * just assigned it. In the logged-in case setupView has already read and removed OPEN_PROFILE,
     * so profile opens at most once for each extra.
     */
    private fun verifyOpenProfile() {
        if (mainMenuViewModel.state.screenType.value == MenuType.MENU_LOGGED) {

            // OPEN PROFILE
            activity?.intent?.let { intent ->
                val openProfile = intent.getBooleanExtra("OPEN_PROFILE", false)
                activity?.intent?.removeExtra("OPEN_PROFILE")
                if (openProfile) {
                    goToProfile()
                }
            }
        }
    }

}
