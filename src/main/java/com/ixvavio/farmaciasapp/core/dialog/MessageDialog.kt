/*
 * Shows an alert with the given title and message and a single close button, and calls the
 * optional closeListener whenever the dialog is dismissed. Title, message and listener come from
 * the constructor rather than from the arguments bundle.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ixvavio.farmaciasapp.core.R

class MessageDialog(
    private val title: String,
    private val message: String,
    private val closeListener: (() -> Unit)? = null
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.label_close) { dialog, _ ->
            dialog?.dismiss()
        }
        return builder.create()
    }

    /**
     * Runs on every dismissal, including back press, outside taps and the close button.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // The listener runs before the base class finishes the dismissal.
        closeListener?.invoke()
        super.onDismiss(dialog)
    }
}
