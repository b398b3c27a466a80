package com.ixvavio.farmaciasapp.core.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.getErrorsFromException

/**
 * Turns an exception into an alert dialog with a title, a message and a Close button. The message
 * depends on the exception type: unreachable API, a request error with its parsed message, a
 * business error with its own string resource, or a fixed text for anything else. The exception is
 * held as a constructor property, not in the arguments.
 */
class ExceptionDialog(val exception: Exception) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = when (this.exception) {
            is IoException.ApiUnreachable -> {
                // context?. yields a null message if the fragment has no context.
                context?.getString(R.string.error_api_unreachable)
            }

            is IoException.ApiRequestError -> {
                try {
                    // Any exception thrown while parsing falls back to the generic API error text.
                    this.exception.getErrorsFromException().message
                } catch (_: Exception) {
                    this.getString(R.string.error_api_generic)
                }
            }

            is IoException.AppBusinessError -> {
                this.getString(this.exception.messageRes)
            }

            else -> {
                "Ocorreu um problema, mas já estamos atuando para resolver. Por favor tente novamente mais tarde."
            }
        }
        val dialogBuilder = AlertDialog.Builder(requireActivity())
        // Only this exact message gets the attention title. Every other message, including null,
        // gets the error title.
        if (message == "Nenhuma forma de pagamento disponível no momento. Tente selecionar outra loja."){
            dialogBuilder.setTitle(R.string.title_attention_dialog)
        } else {
            dialogBuilder.setTitle(R.string.title_error_dialog)
        }
        dialogBuilder.setMessage(message)

        dialogBuilder.setPositiveButton(R.string.label_close) { dialog, _ ->
            dialog?.dismiss()
        }
        return dialogBuilder.create()
    }
}
