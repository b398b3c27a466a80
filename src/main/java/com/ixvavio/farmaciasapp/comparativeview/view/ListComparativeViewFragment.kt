/*
 * Shows the user's comparison lists and a favorites card, and sends taps on them to the list
 * detail screen. The ViewModel's LiveData state is observed from onCreate with the fragment as
 * lifecycle owner, and each observer shows or hides parts of the inflated layout. onResume reloads
 * favorites and lists, so coming back from another screen refreshes them. When opened with
 * navigation arguments, it forwards once to the comparative search screen and then clears them.
 * The edit and delete dialogs report back through fragment results, which trigger a reload or a
 * deletion in the ViewModel.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.comparativeview.view.adapter.ListComparativeViewAdapter
import com.ixvavio.farmaciasapp.comparativeview.viewModel.ComparativeViewViewModel
import com.ixvavio.farmaciasapp.core.dialog.DeleteDialog
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.ComparativeView
import com.ixvavio.farmaciasapp.io.model.Favorites
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseComparativeViewInternalEvents
import kotlinx.android.synthetic.main.fragment_list_comparative_view.view.*

class ListComparativeViewFragment : Fragment(), ListComparativeViewAdapter.AdapterListener {

    private val comparativeViewViewModel: ComparativeViewViewModel by viewModels()

    // Created on first use in setupAdapter; passing this as listener routes row taps to
    // onClickList, onEditList and deleteList.
    private val adapter: ListComparativeViewAdapter by lazy { ListComparativeViewAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered before any view exists and reach views through view!!, so they
        // rely on LiveData delivering values only once the fragment is started, which is after
        // onViewCreated.
        setupViewModel()
        // Runs on every creation, so opening this screen always clears the badge.
        setComparativeViewBadge()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Sent on every view creation, including when the fragment comes back from the back stack.
        comparativeViewViewModel
            .sendFirebaseEvent(FirebaseComparativeViewInternalEvents.OPEN_COMPARATIVE_VIEW.key)
        return inflater.inflate(R.layout.fragment_list_comparative_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(R.string.label_lists)

        setupAdapter()
        setupFragmentResultListener()

        setupListCreated()

        // For example, a selectedFilter of "order=price&page=2&rate=4" becomes
        // "order=price&rate=4", and a null filter stays null.
        arguments?.let {
            val products = ViewComparativeSearchFragmentArgs.fromBundle(it).products
            val isFisAutorized = ViewComparativeSearchFragmentArgs.fromBundle(it).isPharmacySearch
            // Only the order, rate and shipping parts of the filter are carried over
            val currentFilter = ViewComparativeSearchFragmentArgs.fromBundle(it).selectedFilter?.
                split("&")
                    ?.filter { query ->
                        return@filter query.contains("order") || query.contains("rate") || query.
                        contains("shipping")
                    }?.
                        joinToString("&")

            findNavController().safeNavigation(
                ListComparativeViewFragmentDirections.
                    actionListComparativeViewFragmentToViewSearchComparativeFragment(
                        products, currentFilter, isFisAutorized))
            // Without clearing, recreating the view on return would forward to the search screen
            // again.
            arguments = null
        }
        comparativeViewViewModel.sendEventOtherLinx();
    }

    override fun onResume() {
        super.onResume()
        // Both reloads happen on every resume and push fresh values through the observers.
        comparativeViewViewModel.getMyFavorites()
        comparativeViewViewModel.getMyLists()
    }

    private fun setComparativeViewBadge(){
        // The same name is used for the preferences file and the boolean key.
        val sharedPreferences = context?.getSharedPreferences("COMPARATIVE_VIEW_BADGE", Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putBoolean("COMPARATIVE_VIEW_BADGE", false)?.apply()
        activity?.sendBroadcast(Actions.removeBadgeComparativeView(requireContext()))
    }

    private fun setupViewModel() {
        comparativeViewViewModel.state.loading
            .observe(this, loadingObserver(this, R.id.loading_view))
        comparativeViewViewModel.state.exception
            .observe(this, errorObserver(this))
        comparativeViewViewModel.state.favoriteItemList
            .observe(this, favoriteObserver())
        comparativeViewViewModel.state.comparativeViewList
            .observe(this, listComparativeObserver())
        comparativeViewViewModel.state.comparativeViewListCreateList
            .observe(this, listTitle())
    }

    private fun setupAdapter() {
        // The view!! calls here and in setupListCreated require these to run from onViewCreated or
        // later.
        view!!.recyclerViewMyLists.adapter = adapter
        view!!.recyclerViewMyLists.layoutManager = LinearLayoutManager(context)
    }

    private fun setupListCreated() {
        view!!.buttonCreateList.setOnClickListener {
            comparativeViewViewModel.
                sendFirebaseEvent(FirebaseComparativeViewInternalEvents.CLICK_NEW_LIST.key)
            // The new list comes back through comparativeViewListCreateList, and listTitle then
            // navigates into it.
            comparativeViewViewModel.createMyList()
        }
    }

    private fun favoriteObserver(): Observer<Favorites?> {
        return Observer { it ->
            if (it?.items?.isNotEmpty() == true) {
                view!!.cardMyFavorites.visibility = View.VISIBLE
                view!!.nestedScrollViewShoppingCart.visibility = View.VISIBLE
                view!!.labelMyLists.visibility = View.VISIBLE
                // Favorites open in the same detail screen as lists, with a null id instead of a
                // list id.
                view!!.cardMyFavorites.setOnClickListener {
                    comparativeViewViewModel.
                        sendFirebaseEvent(FirebaseComparativeViewInternalEvents.CLICK_FAVORITES.key)
                    comparativeViewViewModel.sendEventWishlistLinx();
                    setFragmentDirections(null)
                }
            } else {
                // The empty layout is only shown here when there are no lists either.
                if (comparativeViewViewModel.state.comparativeViewList.value.isNullOrEmpty()) {
                    view!!.layout_no_has_list.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun listComparativeObserver(): Observer<List<ComparativeView>> {
        return Observer { comparativeView ->
            if (comparativeView.isNotEmpty()) {
                adapter.listComparativeView = comparativeView
                view!!.nestedScrollViewShoppingCart.visibility = View.VISIBLE
                view!!.recyclerViewMyLists.visibility = View.VISIBLE
                view!!.labelMyLists.visibility = View.VISIBLE
                view!!.layout_no_has_list.visibility = View.GONE
            } else {
                view!!.layout_no_has_list.visibility = View.VISIBLE
                view!!.recyclerViewMyLists.visibility = View.GONE
            }
        }
    }

    private fun setupFragmentResultListener() {
        // The key strings must match the ones the dialogs use when setting their results.
        setFragmentResultListener("EditListNameDialog_Listener") { _, _ ->
            comparativeViewViewModel.getMyLists()
        }

        // "RESOURCE" carries the list id given to DeleteDialog and is cast to String, and a
        // missing value deletes nothing.
        setFragmentResultListener("DeleteDialog_Listener") { _, bundle ->
            bundle.getSerializable(
                "RESOURCE"
            )?.let { comparativeViewViewModel.deleteList(it as String) }
        }
    }

    private fun listTitle(): Observer<ComparativeView> {
        return Observer { listComparativeView ->
            listComparativeView.id?.let {
                setFragmentDirections(it)
            }
        }
    }

    override fun onClickList(comparativeView: ComparativeView) {
        comparativeView.id?.let {
            setFragmentDirections(it)
        }
    }

    override fun onEditList(comparativeView: ComparativeView) {
        // The dialog is added with the back stack entry "Main", so Back removes it.
        val dialog = EditListNameDialog.newInstance(comparativeView.id)
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.addToBackStack("Main")
            ?.add(dialog, dialog.tag)
            ?.commit()
    }

    override fun deleteList(comparativeView: ComparativeView) {
        activity?.supportFragmentManager?.let {
            // The confirmation comes back through the DeleteDialog_Listener result, which deletes
            // the list by its id.
            DeleteDialog.newInstance(
                getString(R.string.message_delete_comparative_list),
                getString(R.string.message_delete_comparative_list_body, comparativeView.title),
                comparativeView.id
            )
                .show(it, tag)
        }
    }

    // A null resourceId opens favorites, and any other value opens that list.
    private fun setFragmentDirections(resourceId: String?) {
        val fragmentDirection = ListComparativeViewFragmentDirections
            .actionListComparativeViewFragmentToMyListComparativeViewFragment(resourceId)
        findNavController().safeNavigation(fragmentDirection)
    }

}
