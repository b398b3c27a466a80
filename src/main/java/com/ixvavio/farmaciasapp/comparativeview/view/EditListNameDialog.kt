/*
 * Shows a bottom sheet where the user types a new name for a comparative list, identified by an id
 * passed in its arguments. A click on the button checks that the field is not empty and asks the
 * view model to rename the list. The view model's exception, loading and success states are
 * observed from onCreate. On success the dialog posts an empty fragment result under LISTENER and
 * then dismisses itself.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.comparativeview.viewModel.ComparativeViewViewModel
import com.ixvavio.farmaciasapp.core.R as CoreR
import com.ixvavio.farmaciasapp.core.dialog.BaseBottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult

class EditListNameDialog : BaseBottomSheetDialogFragment() {

    private val comparativeViewViewModel: ComparativeViewViewModel by viewModels()
    /**
     * Read lazily from arguments; it is null when the argument is missing or is not a String, and
     * then a click never calls the view model.
     */
    private val listId: String? by lazy {
        arguments?.get(ARG_LIST_ID) as? String
    }

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int {
        return R.layout.dialog_edit_list_name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun getTheme(): Int {
        return CoreR.style.BottomSheetThemeWhite
    }

    private fun setupViewModel() {
        // These observers are registered in onCreate, before any view exists, so they are bound to
        // the fragment's lifecycle rather than the view's.
        comparativeViewViewModel.state.exception.observe(this, errorObserver())
        comparativeViewViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        comparativeViewViewModel.state.editListNameSuccess.observe(
            this,
            editListNameSuccessObserver()
        )
    }

    private fun editListNameSuccessObserver(): Observer<Event<Boolean>> {
        return Observer { success ->
            if (success.getContentIfNotHandled() == true){
                setFragmentResult(LISTENER, bundleOf())
                // The result is set before dismissal, which is posted on the main thread to run
                // 100 ms later.
                Handler(Looper.getMainLooper()).postDelayed({
                    dismiss()
                }, 100)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
    }

    private fun setupUi() {
        view?.run {
            findViewById<PrimaryButton>(R.id.buttonChangeTitle).setOnClickListener {
                // An empty field shows the error on the field and skips the rename;
                // whitespace-only text counts as non-empty here.
                if (findViewById<EditText>(R.id.editTextNewTitle).text.isEmpty()) {
                    findViewById<EditText>(R.id.editTextNewTitle).setError(
                        getString(R.string.error_empty_field))
                } else {
                    listId?.let { id ->
                        comparativeViewViewModel.editListName(
                            id,
                            findViewById<EditText>(R.id.editTextNewTitle).text
                        )
                    }
                }
            }
        }
    }

    companion object {

        fun newInstance(listId: String?) =
            EditListNameDialog().apply {
                arguments = bundleOf(
                    ARG_LIST_ID to listId
                )
            }

        /**
         * The success result is posted under this key with an empty bundle, so a listener learns
         * only that a rename succeeded.
         */
        const val LISTENER = "EditListNameDialog_Listener"

        private const val ARG_LIST_ID = "LIST_ID"
    }
}
