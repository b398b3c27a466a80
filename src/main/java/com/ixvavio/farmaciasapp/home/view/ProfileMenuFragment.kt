/*
 * Shows the profile menu as a set of ActionItem entries. Which entries are visible depends on
 * whether a user is signed in, and two of them show notification and ticket counts. The view model
 * is fetched and its user and badges LiveData are observed in onCreate. The current user and the
 * badges are requested once the view exists, and the badges are requested again on every resume.
 * Each entry opens a screen through Actions, and logout waits for the view model's callback before
 * opening sign-in.
 */
package com.ixvavio.farmaciasapp.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.ActionItem
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.home.viewModel.ProfileMenuViewModel
import com.ixvavio.farmaciasapp.io.model.Badges
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Fragment que exibe o menu de perfil
 */
class ProfileMenuFragment : Fragment() {

    // View model
    private lateinit var profileMenuViewModel: ProfileMenuViewModel

    /**
     * onCreate runs once per fragment instance, so each observer is attached once even if the view
     * is later recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_menu, container, false)
    }

    /**
     * setupItems needs requireView, so it runs here. Both requests go out after the observers were
     * attached in onCreate, so their results reach those observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupItems()
        profileMenuViewModel.getCurrentUser()
        profileMenuViewModel.getBadges()
    }

    /**
     * The badges are requested again whenever the screen returns to the foreground. On first
     * display getBadges therefore runs twice, once from onViewCreated and once here.
     */
    override fun onResume() {
        super.onResume()
        profileMenuViewModel.getBadges()
    }

    private fun setupViewModel() {
        // ViewModelProviders.of(this) scopes the model to this fragment, so the same instance
        // survives configuration changes.
        profileMenuViewModel = ViewModelProviders.of(this).get(ProfileMenuViewModel::class.java)
        // With the fragment as lifecycle owner, values arrive only while it is at least started.
        // By then the view exists, which the observers need for requireView.
        profileMenuViewModel.state.user.observe(this, currentUserObserver())
        profileMenuViewModel.state.badges.observe(this, badgesObserver())
    }

    /**
     * A null Badges object or a null field shows 0. For example, notifications 3 and tickets null
     * give the notifications item 3 and the chat item 0.
     */
    private fun badgesObserver() = Observer<Badges?> { badges ->
        if(badges?.notifications != null) {
            requireView().findViewById<ActionItem>(R.id.itemNotifications)
                .badgeCount = badges?.notifications ?: 0
        } else {
            requireView().findViewById<ActionItem>(R.id.itemNotifications)
                .badgeCount = 0
        }
        if(badges?.tickets != null) {
            requireView().findViewById<ActionItem>(R.id.itemChat)
                .badgeCount = badges?.tickets ?: 0
        } else {
            requireView().findViewById<ActionItem>(R.id.itemChat)
                .badgeCount = 0
        }
    }

    /**
     * A non-null user shows the five account entries and hides sign-in, and null reverses all six.
     * itemAbout is never changed here.
     */
    private fun currentUserObserver() = Observer<User?> { user ->
        if(user != null) {
            requireView().findViewById<ActionItem>(R.id.itemSignin).visibility = View.GONE
            requireView().findViewById<ActionItem>(R.id.itemPersonalData).visibility = View.VISIBLE
            requireView().findViewById<ActionItem>(R.id.itemLogout).visibility = View.VISIBLE
            requireView().findViewById<ActionItem>(R.id.itemUserAddress).visibility = View.VISIBLE
            requireView().findViewById<ActionItem>(R.id.itemNotifications).visibility = View.VISIBLE
            requireView().findViewById<ActionItem>(R.id.itemChat).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ActionItem>(R.id.itemSignin).visibility = View.VISIBLE
            requireView().findViewById<ActionItem>(R.id.itemPersonalData).visibility = View.GONE
            requireView().findViewById<ActionItem>(R.id.itemLogout).visibility = View.GONE
            requireView().findViewById<ActionItem>(R.id.itemUserAddress).visibility = View.GONE
            requireView().findViewById<ActionItem>(R.id.itemNotifications).visibility = View.GONE
            requireView().findViewById<ActionItem>(R.id.itemChat).visibility = View.GONE
        }
    }

    /**
     * Each listener goes through context?.let, so a click while the fragment is detached starts
     * nothing.
     */
    private fun setupItems() {
        // Observar eventos de clique
        requireView().findViewById<ActionItem>(R.id.itemSignin)
            .setOnClickListener { context?.let{ startActivity(Actions.openSignin(it)) } }
        requireView().findViewById<ActionItem>(R.id.itemPersonalData)
            .setOnClickListener { context?.let{ startActivity(Actions.openProfile(it)) } }

        requireView().findViewById<ActionItem>(R.id.itemAbout)
            .setOnClickListener {  context?.let{ startActivity(Actions.openAbout(it)) } }
        requireView().findViewById<ActionItem>(R.id.itemUserAddress)
            .setOnClickListener { context?.let{ startActivity(Actions.openAddress(it)) } }
        requireView().findViewById<ActionItem>(R.id.itemLogout)
            .setOnClickListener {
                // Navigation happens only inside the logout callback. It passes true as the extra
                // openSignin argument.
                profileMenuViewModel.logout {
                    context?.let{ startActivity(Actions.openSignin(it, true)) }
                }
            }
        requireView().findViewById<ActionItem>(R.id.itemNotifications)
            .setOnClickListener { context?.let{ startActivity(Actions.openNotifications(it)) } }
        // Chat is opened with listMode set to true, unlike the other entries, which pass only the
        // context.
        requireView().findViewById<ActionItem>(R.id.itemChat)
            .setOnClickListener { context?.let{ startActivity(Actions.openChat(it, listMode = true)) } }
    }
}
