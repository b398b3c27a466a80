/*
 * Collects full name, phone and CPF for signup, checks them, and asks a view model shared with the
 * activity to create the user. The checks rerun on every text change and layout pass, and each run
 * swaps the signup button's click handler between submitting and marking the bad fields. Once a
 * submit has happened, the user observer picks the next step. A verified phone goes straight to
 * the address step; otherwise an SMS dialog opens, and its result keys come back through fragment
 * result listeners to continue or pop back. flowSuccess, set only on reaching the address step,
 * decides in onDestroy whether the session is logged out.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.base.BaseFragment
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.finish
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.showErrorMessage
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.core.useCase.ValidCpfUC
import com.ixvavio.farmaciasapp.core.utils.isValidPhone
import com.ixvavio.farmaciasapp.core.utils.isValidUserName
import com.ixvavio.farmaciasapp.core.utils.isValidUserNameCompleted
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.isPhoneNumberActiveInOtherUser
import com.ixvavio.farmaciasapp.io.model.PoliticType
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.io.util.unmask
import com.ixvavio.farmaciasapp.signIn.R
import com.ixvavio.farmaciasapp.signIn.viewModel.SignInMainViewModel
import com.ixvavio.farmaciasapp.signIn.view.SMSValidationCodeConfirmationDialog
import com.ixvavio.farmaciasapp.signIn.view.SMSValidationErrorPhoneActiveInOtherUserDialog
import com.ixvavio.farmaciasapp.signIn.view.SMSValidationPhoneInsertDialog
import kotlinx.android.synthetic.main.fragment_signup.*

class SignupFragment : BaseFragment() {

    private lateinit var parentViewModel: SignInMainViewModel
    // Set only by goToAddress; while it is false, onDestroy logs out of the shared view model when
    // the fragment leaves for good.
    private var flowSuccess = false
    // Stays false until the button submits, so a user already in shared state, such as the one
    // used for prefill, opens no dialog and triggers no navigation; nothing resets it to false.
    private var validateUser = false
    // Kept in a field so the same instance can be removed in onDestroyView.
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateStateButtons()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolved in onCreate because setupInitData in onViewCreated reads the view model's user.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefill runs before setupListeners, so these setText calls don't fire the
        // afterTextChanged callbacks.
        setupInitData()
        setupUi()
        // Validation runs on every global layout pass until onDestroyView, so the
        // signup button's click handler is rebound to match the latest field contents.
        view.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        setupListeners()
        setupFragmentListener()
    }

    override fun onDestroyView() {
        // The view may already be out of the window here; the listener sits on the window's observer.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        super.onDestroyView()
    }

    // The view model belongs to the activity and outlives this fragment, so the shared user is
    // cleared here, unless the fragment is only being recreated for a configuration change.
    override fun onDestroy() {
        if (activity?.isChangingConfigurations != true) {
            // Setting null also reaches userObserver, which ignores a null user.
            parentViewModel.state.user.value = null
            if (!flowSuccess) {
                parentViewModel.logout {}
            }
        }
        super.onDestroy()
    }

    private fun setupFragmentListener() {
        // Keys must match those handed to the dialogs in userObserver and onError; on success the
        // email comes from the user held in state at that moment, and nothing happens if it is
        // null.
        setFragmentResultListener("SignupFragment_Success") { _, _ ->
            parentViewModel.state.user.value?.let { goToAddress(it.email) }
        }

        // Cancel from any dialog pops this fragment off the navigation stack.
        setFragmentResultListener("SignupFragment_Cancel") { _, _ ->
            findNavController().popBackStack()
        }
    }

    private fun setupListeners() {
        editFullName.addAfterTextChanged {
            editFullName.setError(null)
            updateStateButtons()
        }
        editCpf.addAfterTextChanged {
            editCpf.setError(null)
            editCpf.setText(it, false)
            updateStateButtons()
        }
        editPhone.addAfterTextChanged {
            editPhone.setError(null)
            editPhone.setText(it, false)
            updateStateButtons()
        }
    }

    private fun setupViewModel() {
        activity?.let {
            parentViewModel = ViewModelProviders.of(it).get(SignInMainViewModel::class.java)
        }
        // Observers use the fragment, not its view, as lifecycle owner, so they stay registered
        // from onCreate to onDestroy.
        parentViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        parentViewModel.state.user.observe(this, userObserver())
        parentViewModel.state.exception.observe(this, onError())

    }

    private fun onError(): Observer<Event<Exception?>> {
        return Observer {
            it?.contentIfNotHandled?.let {
                when (it) {
                    is IoException.ApiRequestError -> {
                        try {
                            // Only an API error recognised as a phone already bound to another
                            // user opens the dialog, routed to the cancel key; other API errors
                            // show nothing unless this check throws, in which case the message is
                            // shown.
                            if (it.isPhoneNumberActiveInOtherUser()) {
                                this.activity?.let { activity ->
                                    val fm = activity.supportFragmentManager
                                    val popError = SMSValidationErrorPhoneActiveInOtherUserDialog.newInstance(
                                        "SignupFragment_Cancel" )
                                    popError.show(fm, popError.tag)
                                }
                            }
                        } catch (e: IoException.ApiRequestError) {
                            it.message?.let { message ->
                                showErrorMessage(message)
                            }
                        }
                    }
                    else -> {
                        // Any other exception shows its message, if it has one.
                        it.message?.let { message ->
                            showErrorMessage(message)
                        }
                    }
                }
            }
        }
    }

    private fun userObserver(): Observer<User?> {
        return Observer<User?> {
            // Null users, such as the one set in onDestroy, are ignored.
            if (validateUser && it != null) {
                // A null phoneVerified counts as unverified.
                if (it.phoneVerified != true) {
                    // Stays true when the phone is null or empty; a non-empty phone with no
                    // activity leaves it false and shows no dialog.
                    var isPhoneEmpty = true
                    it.phone?.let { phone ->
                        if (phone.isNotEmpty()) {
                            isPhoneEmpty = false

                            this.activity?.let { activity ->
                                val fm = activity.supportFragmentManager
                                val confirmationDialog =
                                    SMSValidationCodeConfirmationDialog.newInstance(
                                        phone,
                                        "SignupFragment_Success",
                                        "SignupFragment_Cancel"
                                    )
                                confirmationDialog.show(fm, confirmationDialog.tag)
                            }
                        }

                    }

                    if (isPhoneEmpty) {
                        this.activity?.let { activity ->
                            val fm = activity.supportFragmentManager
                            // Receives the phone as stored, which here is null or empty, so the
                            // user can enter one.
                            val confirmationDialog = SMSValidationPhoneInsertDialog.newInstance(
                                it.phone,
                                "SignupFragment_Success",
                                "SignupFragment_Cancel"
                            )
                            confirmationDialog.show(fm, confirmationDialog.tag)
                        }
                    }
                } else {
                    goToAddress(it.email)
                }

            }
        }
    }

    private fun goToAddress(email: String) {
        // Set before navigating so onDestroy keeps the session.
        flowSuccess = true
        // The cast throws ClassCastException if this fragment is hosted by another activity.
        val onboardingActivity = activity as OnboardingActivity
        val siginMethodValue = onboardingActivity.signInMainViewModel.state.signInMethod.value
        // Example: signInMethod 2 sends the SIGNUP_GOOGLE key with the email; any value other than
        // 1, 2 or 3, including null, sends no event but still navigates.
        val function = when (siginMethodValue) {
            1 -> AnalyticsRepositoryImpl.FirebaseLoginInternalEvents.SIGNUP_EMAIL.key
            2 -> AnalyticsRepositoryImpl.FirebaseLoginInternalEvents.SIGNUP_GOOGLE.key
            3 -> AnalyticsRepositoryImpl.FirebaseLoginInternalEvents.SIGNUP_FACEBOOK.key
            else -> null
        }
        function?.let {onboardingActivity.sendFirebaseEvent(it, email) }
        onboardingActivity.goToAddress()
    }

    private fun setupInitData() {
        parentViewModel.state.user.value?.let {
            it.name?.let { name ->
                editFullName.setText(name)
            }

            it.phone?.let { phone ->
                editPhone.setText(phone)
            }

            it.cpf?.let { cpf ->
                editCpf.setText(cpf)
            }

        }
    }

    private fun setupUi() {
        arrowBack.setOnClickListener { finish() }

        // The button's enabled flag follows only the terms checkbox; field validity only changes
        // what a click does.
        checkBoxUseTerms.onCheckChanged = {
            buttonSignup.isEnabled = it
        }

        labelAcceptUseTerms.setText(getString(R.string.accept_use_terms).toSpanned())
        labelAcceptUseTerms.setOnClickListener {
            context?.let {
                startActivity(
                    Actions.openPolitics(
                        it,
                        R.string.label_use_terms,
                        PoliticType.TERM_OF_USER
                    )
                )
            }
        }
    }

    private fun updateStateButtons() {
        // Synthetic lookups yield null once the view is gone, so a late layout or text callback
        // does nothing.
        if (buttonSignup != null) {
            // The completed-name check uses trimmed text, while isValidUserName gets the raw text.
            val validUserNameComplete =
                editFullName.text.trim().toString().isValidUserNameCompleted()
            val validUserName = editFullName.text.isValidUserName()
            val validPhone = editPhone.text.isValidPhone()
            val validCpf = ValidCpfUC.isValidCpf(editCpf.text)

            // Each click handler captures the validity computed at the last layout pass or text
            // change, not at click time.
            if (validUserNameComplete && validPhone && validCpf && validUserName) {
                buttonSignup.setOnClickListener {
                    validateUser = true
                    // Phone and CPF are unmasked before sending and the name goes as typed; the
                    // outcome returns through state.user to userObserver.
                    parentViewModel.createUser(
                        requireContext(),
                        editFullName.text,
                        editPhone.text.unmask(),
                        editCpf.text.unmask(),
                    )
                }
            } else {
                buttonSignup.setOnClickListener {
                    // Example: valid name, bad phone and valid CPF mark only the phone field.
                    if (!validUserName || !validUserNameComplete) {
                        editFullName.setError(context?.getString(R.string.error_user_name_invalid))
                    }
                    if (!validPhone) {
                        editPhone.setError(context?.getString(R.string.error_user_phone_invalid))
                    }
                    if (!validCpf) {
                        editCpf.setError(context?.getString((R.string.error_user_cpf_invalid)))
                    }
                }

            }
        }
    }

}
