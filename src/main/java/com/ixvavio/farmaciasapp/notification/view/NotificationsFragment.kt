/*
 * Shows the user's notifications, lets them mark all as read after a confirmation, and opens a
 * notification's action when it is tapped. The view model and its observers are set up in
 * onCreate. The list and the fetch request are set up in onViewCreated. The notifications observer
 * feeds the adapter and shows or hides the clear button. A row tap first marks that notification
 * as read through the view model, then starts the Intent resolved from its action.
 */
package com.ixvavio.farmaciasapp.notification.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixvavio.farmaciasapp.core.dialog.ConfirmDialog
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.UserNotification
import com.ixvavio.farmaciasapp.notification.R
import com.ixvavio.farmaciasapp.notification.adapter.NotificationsAdapter
import com.ixvavio.farmaciasapp.notification.viewModel.NotificationsViewModel

import kotlinx.android.synthetic.main.fragment_notifications.*

class NotificationsFragment : Fragment(), NotificationsAdapter.AdapterListener {

    // Assigned in setupViewModel during onCreate; reading it earlier throws because it is
    // lateinit.
    lateinit var notificationsViewModel: NotificationsViewModel

    // Built once with the fragment itself as listener, so it outlives any recreated view and is
    // re-attached in setupNotificationsList.
    private val notificationsAdapter = NotificationsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setupActionBar(titleString = "NOTIFICAÇÕES")
        setupNotificationsList()

        notificationsViewModel.getNotifications()

        buttonClearNotifications.setOnClickListener {
            // fragmentManager is null when the fragment is detached, and the click is then
            // ignored.
            fragmentManager?.let {

                ConfirmDialog(
                    message = "Deseja limpar todas as suas notificações?",
                    confirmListener = {
                        notificationsViewModel.readAllNotifications()
                    },
                    cancelListener = {

                    }
                ).show(it, "DELETE_MESSAGE")
            }
        }
    }

    private fun setupViewModel() {
        notificationsViewModel =
            ViewModelProviders.of(this).get(NotificationsViewModel::class.java)

        // The observers use the fragment as lifecycle owner, so they stay registered when the view
        // is recreated.
        notificationsViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        notificationsViewModel.state.exception.observe(this, errorObserver(this))
        notificationsViewModel.state.notifications.observe(this, notificationsObserver())
    }

    private fun setupNotificationsList() {
        notificationsList.layoutManager =
            LinearLayoutManager(context)
        notificationsList.adapter = notificationsAdapter
    }

    private fun notificationsObserver() = Observer<List<UserNotification>?> { notifications ->
        notificationsAdapter.notifications = notifications

        // The button stays visible while any notification has a status id other than 2; a null or
        // empty list hides it.
        var filter: List<UserNotification> = notifications.orEmpty().filter { it.status.id != 2L }

        if (filter.isNotEmpty()) {
            buttonClearNotifications.visibility = View.VISIBLE
        } else {
            buttonClearNotifications.visibility = View.GONE
        }
    }

    override fun onNotificationClicked(notification: UserNotification, action: SmartAction) {
        // Captured locally so the callback uses a non-null context; without one, nothing is marked
        // or opened.
        val context = context

        if (context != null) {
            // The action is resolved and started only when readNotification invokes this callback;
            // a null intent leaves the screen unchanged.
            notificationsViewModel.readNotification(notification.id) {
                val intent = Actions.resolveAction(context, action)

                if (intent != null) {
                    startActivity(intent)
                }
            }
        }

    }
}
