/*
 * Shows one comparative list, or the favorites when no list id is passed, loaded through
 * ComparativeViewViewModel and drawn in a RecyclerView whose items can be selected and sent to a
 * comparison screen. onViewCreated wires the views, adapter callbacks and dialog result listeners
 * first, then observes the view model state and asks it for the list details. Each emitted
 * ComparativeView rebuilds the header, empty-state visibility, adapter items and edit/delete
 * handlers. Dialogs report back through fragment results keyed by strings, which trigger view
 * model calls. Back presses without a signed-in user open the home screen instead of popping.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.comparativeview.view.adapter.ProductsItemComparativeAdapter
import com.ixvavio.farmaciasapp.comparativeview.viewModel.ComparativeViewViewModel
import com.ixvavio.farmaciasapp.core.dialog.DeleteDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.CheckBox
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PersonalizedList
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.getSafeLifeCycleOwner
import com.ixvavio.farmaciasapp.core.ui.getTooltipsBalloon
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeededWithContext
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.io.model.ComparativeView
import com.ixvavio.farmaciasapp.io.model.FavoriteItem
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.skydoves.balloon.Balloon

class MyListComparativeViewFragment : Fragment() {

    /**
     * Fragment-scoped view model; its state is both observed and read directly through user.value
     * for back handling and button visibility.
     */
    private val comparativeViewViewModel by viewModels<ComparativeViewViewModel>()
    /**
     * comparativeListId may be null; null shows the favorites title and keeps edit/delete buttons
     * hidden.
     */
    private val args: MyListComparativeViewFragmentArgs by navArgs()
    /**
     * Created once per fragment instance, so it outlives recreated views; setupItemAdapter
     * attaches it to each new RecyclerView.
     */
    private val itemComparativeAdapter: ProductsItemComparativeAdapter =
        ProductsItemComparativeAdapter({})
    /**
     * Kept so the FAB click can dismiss it; stays null until the delayed tooltip is actually
     * shown.
     */
    var addProductsTooltip: Balloon? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_list_comparative_view, container, false)
    }

    /**
     * The view is made focusable and focused on every resume so it receives key events; the
     * listener is installed again each time.
     */
    override fun onResume() {
        super.onResume()

        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        // Only the ACTION_UP of back is consumed, and only while no user is loaded; a signed-in
        // user's back press returns false so default back handling runs.
        requireView().setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                    comparativeViewViewModel.state.user.value == null
                ) {
                    backStack()
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
    }

    /**
     * A null user value, including before the user LiveData has emitted, starts the home activity
     * rather than popping this destination.
     */
    private fun backStack() {
        if (comparativeViewViewModel.state.user.value == null) {
            startActivity(
                Actions.openHome(
                    requireContext(),
                    fromOtherApp = true
                )
            )
        } else findNavController().popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ActionBarTop>(R.id.actionBarTop).apply {
            title = getString(R.string.label_my_lists)
            isVisibilityArrow = true
            // The toolbar arrow shares the back-key path, so both behave the same for signed-out
            // users.
            arrowBack = { backStack() }
        }

        // All view wiring happens before setupViewModel and the load request, so the first emitted
        // list finds the adapter attached and callbacks set.
        setupFragmentListener()
        setupItemAdapter()
        setupButtons()
        setupSelectAllCheckBox()
        setupCheckSelectedItems()
        showTooltipFab()
        // Observers use the view lifecycle owner, so each new view is observed afresh. LiveData
        // delivers only once the view is started, after onViewCreated, so requireView() finds it.
        setupViewModel()

        // Requested after the observers exist; a null id is passed through as is.
        comparativeViewViewModel.getListDetailComparativeView(args.comparativeListId)
        // Called on every onViewCreated, so a recreated view sends it again.
        comparativeViewViewModel.sendEventOtherLinx()
    }

    private fun setupViewModel() {
        comparativeViewViewModel.state.apply {
            loading.observe(
                viewLifecycleOwner,
                loadingObserver(this@MyListComparativeViewFragment,
                    R.id.loading_view)
            )
            exception.observe(viewLifecycleOwner, errorObserver(this@MyListComparativeViewFragment))
            user.observe(viewLifecycleOwner, userObserver())
            listDeleted.observe(viewLifecycleOwner, onListDeleted())
            comparativeViewListCreateList.observe(viewLifecycleOwner, setQuantityItemListObserver())
        }

    }

    /**
     * Buttons need both a list id and a user; without a user the login feedback shows and its
     * click opens sign-in.
     */
    private fun userObserver() = Observer<User?> { user ->
        requireView().findViewById<PersonalizedList>(R.id.personalizeList).showButtons =
            args.comparativeListId != null && user != null
        requireView().findViewById<PersonalizedList>(R.id.personalizeList)
            .showLoginFeedback = user ==  null
        requireView().findViewById<PersonalizedList>(R.id.personalizeList)
            .feedbackLoginClickListener = { startActivity(Actions.openSignIn(requireContext())) }
    }

    /**
     * Pops only when contentIfNotHandled yields content, so the deletion event is not acted on
     * again when a new view observer receives the same value.
     */
    private fun onListDeleted() = Observer<Event<Boolean>> { event ->
        event.contentIfNotHandled?.let { findNavController().popBackStack() }
    }

    /**
     * Empty only when both products and productsDetail are null or empty; products empty with two
     * productsDetail entries counts as not empty.
     */
    private fun setQuantityItemListObserver() = Observer<ComparativeView> { comparativeView ->
        val isEmpty = comparativeView.products.isNullOrEmpty() && comparativeView.productsDetail.isNullOrEmpty()
        requireView().findViewById<PersonalizedList>(R.id.personalizeList).nameList = (
            if (args.comparativeListId == null) getString(R.string.label_my_favorites)
            else comparativeView.title.toString()
        )
        requireView().findViewById<PersonalizedList>(R.id.personalizeList)
            .showButtons = (args.comparativeListId != null &&
                        comparativeViewViewModel.state.user.value != null)
        requireView().findViewById<RecyclerView>(R.id.rvComparativeItems).isVisible = !isEmpty
        requireView().findViewById<CheckBox>(R.id.checkBoxComparative).isVisible = !isEmpty
        requireView().findViewById<Label>(R.id.labelSelectAll).isVisible = !isEmpty
        requireView().findViewById<ImageView>(R.id.imageLayoutNoList).isVisible = isEmpty
        requireView().findViewById<Label>(R.id.labelListProductsEmptyState).isVisible = isEmpty

        // The adapter shows productsDetail only; null becomes an empty list.
        itemComparativeAdapter.itemsListComparative = comparativeView.productsDetail ?: listOf()

        requireView().findViewById<PersonalizedList>(R.id.personalizeList).apply {
            // The count comes from products whenever it is non-null, otherwise productsDetail;
            // with three products the string gets "3".
            quantityItemList = (
                if (isEmpty) getString(R.string.label_no_has_list)
                else getString(R.string.label_items_added,
                    (comparativeView.products ?: comparativeView.productsDetail)?.size.toString())
            )

            // The rename dialog is added through the activity's fragment manager on the "Main"
            // back stack; its result arrives on "EditListNameDialog_Listener", which reloads the
            // list.
            onEditClicked = {
                val dialog = EditListNameDialog.newInstance(comparativeView.id)
                activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("Main")
                    ?.add(dialog, dialog.tag)
                    ?.commit()
            }

            // The list id is passed as the resource; the delete result listener treats a String
            // resource as a whole-list delete.
            onDeleteClicked = {
                activity?.supportFragmentManager?.let {
                    DeleteDialog.newInstance(
                        message = getString(R.string.message_delete_comparative_list),
                        overviewMessage = getString(
                            R.string.message_delete_comparative_list_body,
                            comparativeView.title
                        ),
                        resource = comparativeView.id
                    ).show(it, this@MyListComparativeViewFragment.tag)
                }
            }
        }

        // Selection is re-derived after the items change; with zero items, 0 == 0 leaves the
        // select-all box checked and the compare button disabled.
        val selectedListItem = getSelectedListItem()
        requireView().findViewById<PrimaryButton>(R.id.buttonCheckOffers).isEnabled = selectedListItem.isNotEmpty()
        requireView().findViewById<CheckBox>(R.id.checkBoxComparative).checked =
            selectedListItem.size == itemComparativeAdapter.itemsListComparative.size
    }

    /**
     * Keys must match the ones the dialogs use when setting their results.
     */
    private fun setupFragmentListener() {
        setFragmentResultListener("productsSearchDialogListener") { _, bundle ->
            val item = bundle.getSerializable("itemComparativeView") as FavoriteItem
            comparativeViewViewModel.sendFirebaseEvent(
                AnalyticsRepositoryImpl.FirebaseComparativeViewInternalEvents.CLICK_ADD_ITEM.key
            )
            comparativeViewViewModel.addItemsComparative(args.comparativeListId, arrayOf(item.id!!))
        }
        setFragmentResultListener("EditListNameDialog_Listener") { _, _ ->
            comparativeViewViewModel.getListDetailComparativeView(args.comparativeListId)
        }
        // The resource type picks the action: String deletes the list, Long deletes that item from
        // this list, anything else is ignored.
        setFragmentResultListener("DeleteDialog_Listener") { _, bundle ->
            bundle.getSerializable("RESOURCE")?.let { idList ->
                if (idList is String) comparativeViewViewModel.deleteList(idList.toString(), true)
                else if (idList is Long) comparativeViewViewModel.deleteItemsComparative(
                    id = args.comparativeListId,
                    products = arrayOf(idList)
                )
            }
        }
    }

    private fun setupItemAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rvComparativeItems).adapter =
            itemComparativeAdapter
    }

    /**
     * The tooltip is dismissed first so it does not stay over the screen being navigated to.
     */
    private fun setupButtons() {
        requireView().findViewById<FloatingActionButton>(R.id.fabAddProducts).setOnClickListener {
            addProductsTooltip?.dismiss()
            findNavController().safeNavigation(
                R.id.action_myListComparativeViewFragment_to_productsSearchDialog
            )
        }
    }

    /**
     * Checking or unchecking select-all pushes the state to every adapter item.
     */
    private fun setupSelectAllCheckBox() {
        requireView().findViewById<CheckBox>(R.id.checkBoxComparative)
            .onCheckChanged = { checkAll -> itemComparativeAdapter.setCheckAll(checkAll) }
    }

    private fun setupCheckSelectedItems() {
        // Each change recomputes selection and replaces the compare click listener, which captures
        // the current ids; until the first change no listener is set here.
        itemComparativeAdapter.onChanged = {
            val selectedListItem = getSelectedListItem()
            requireView().findViewById<PrimaryButton>(R.id.buttonCheckOffers).isEnabled = selectedListItem.isNotEmpty()
            requireView().findViewById<CheckBox>(R.id.checkBoxComparative).checked =
                selectedListItem.size == itemComparativeAdapter.itemsListComparative.size

            val ids = selectedListItem.map { it.id.toString() }

            requireView().findViewById<PrimaryButton>(R.id.buttonCheckOffers).setOnClickListener {
                comparativeViewViewModel.sendFirebaseEvent(
                    AnalyticsRepositoryImpl.FirebaseComparativeViewInternalEvents.CLICK_COMPARE.key
                )
                // joinToString uses its default ", " separator, so selected ids 4 and 9 become "4,
                // 9".
                findNavController().safeNavigation(
                    MyListComparativeViewFragmentDirections
                        .actionMyListComparativeViewFragmentToViewSearchComparativeFragment(
                            ids.joinToString { it }
                        )
                )
            }
        }

        // The item's id is the resource, so the delete result comes back as the item path in
        // setupFragmentListener.
        itemComparativeAdapter.onDeleteProductItem = { item ->
            activity?.supportFragmentManager?.let {
                DeleteDialog.newInstance(
                    message = getString(R.string.message_delete_comparative_item),
                    overviewMessage = getString(
                        R.string.message_delete_comparative_item_body,
                        item.name
                    ),
                    resource = item.id
                ).show(it, tag)
            }
        }
    }

    /**
     * Reads the adapter's current list, so it reflects the latest assignment in the list observer.
     */
    private fun getSelectedListItem() =
        itemComparativeAdapter.itemsListComparative.filter { it.isSelected }

    private fun showTooltipFab() {
        // Runs 1000 ms later on the main thread; context and view are re-checked because the
        // fragment may have lost them in the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            // The lambda runs only when ifTooltipNeededWithContext decides the tooltip for this
            // key is needed.
            context?.let { safeContext ->
                view?.ifTooltipNeededWithContext(
                    key = "tooltipMyListComparative",
                    safeContext
                ) {
                    val tooltipLabelAddProducts = safeContext.getString(R.string.label_tooltip_Add_products)

                    addProductsTooltip = getTooltipsBalloon(
                        safeContext,
                        tooltipLabelAddProducts,
                        getSafeLifeCycleOwner(),
                        false
                    )
                    // Anchored above the add-products FAB.
                    addProductsTooltip?.showAlignTop(
                        requireView().findViewById<FloatingActionButton>(R.id.fabAddProducts)
                    )
                }
            }
        }, 1000)
    }
}
