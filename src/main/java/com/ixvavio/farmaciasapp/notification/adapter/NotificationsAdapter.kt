/*
 * Displays a nullable list of UserNotification as rows inflated from row_notification. Assigning
 * the list redraws every row. Each bind sets the icon background from the status id, fills the
 * title, message, action title and reformatted date, and shows the action area only when a smart
 * action exists. Tapping a row reports the notification and its action to the AdapterListener.
 */
package com.ixvavio.farmaciasapp.notification.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.UserNotification
import com.ixvavio.farmaciasapp.notification.R

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.row_notification.view.*

class NotificationsAdapter(private val listener: AdapterListener) :
    RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    interface AdapterListener {
        fun onNotificationClicked(notification: UserNotification, action: SmartAction)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Each assignment replaces the whole list and calls notifyDataSetChanged, so every visible row
    // rebinds; null gives zero rows through getItemCount.
    var notifications: List<UserNotification>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_notification, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = notifications?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! holds because getItemCount returns 0 while the list is null, so no position is
        // bound then.
        val notification: UserNotification = notifications!![position]
        // Red is set first on every bind because a recycled holder may still show gray from an
        // earlier row; status id 2 then switches it to gray.
        holder.itemView.iconNotificationImage.setImageResource(R.drawable.red_circle_background)
        if (notification.status.id == 2L) {
            holder.itemView.iconNotificationImage.setImageResource(R.drawable.gray_circle_background)
        }
        holder.itemView.labelNotificationDescription.text = notification.title
        holder.itemView.labelNotificationActionName.text = notification.message
        holder.itemView.buttonLinkAction.text = notification.smartAction?.title
        // Cleared first so a recycled row never keeps an earlier date when this one is null or
        // empty.
        holder.itemView.labelNotificationDate.text = ""
        if (notification.date.isNullOrEmpty().not()) {
            // The text must match the "yyyy-MM-dd HH:mm:ss" pattern, or parse throws
            // ParseException; it is shown as "dd/MM/yyyy".
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(notification.date)
            holder.itemView.labelNotificationDate.text =
                SimpleDateFormat("dd/MM/yyyy").format(date)
        }
        // Taps on rows without a smart action do nothing.
        holder.itemView.setOnClickListener {
            val smartAction = notification.smartAction

            if (smartAction != null) {
                listener.onNotificationClicked(notification, smartAction)
            }
        }
        // Both branches set visibility because holders are reused across rows.
        if (notification.smartAction != null) {
            holder.itemView.containerNotificationAction.visibility = View.VISIBLE
        } else {
            holder.itemView.containerNotificationAction.visibility = View.GONE
        }

    }

}
