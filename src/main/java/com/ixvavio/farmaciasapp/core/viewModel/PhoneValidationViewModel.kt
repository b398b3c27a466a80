/*
 * Runs the phone verification screen: network calls go through UserRepository inside withLoading,
 * which is handed state.loading and state.exception for progress and errors, and any non-null
 * results are posted to state.user or state.phoneValidation. Separately, six boolean flags record
 * whether each code digit box is filled, and fieldsValid is recomputed after every flag change, so
 * it is true only when all six are true.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.io.repository.UserRepository

open class PhoneValidationViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    val state: PhoneValidationState = PhoneValidationState()
) : ViewModel() {

    /**
     * Resets every flag to false so fieldsValid starts false even if the injected state already
     * held values.
     */
    init {
        state.fieldsValid.value = false
        state.code1.value = false
        state.code2.value = false
        state.code3.value = false
        state.code4.value = false
        state.code5.value = false
        state.code6.value = false
    }

    fun logout() =
        withLoading(state.loading, state.exception) {
            userRepository.logout()
        }

    fun askPhoneValidation(phone: String) =
        withLoading(state.loading, state.exception) {
            // A null result leaves state.user untouched; postValue lets the update be delivered
            // from a background thread.
            userRepository.askPhoneValidation(phone)?.let {
                state.user.postValue(it)
            }
        }

    fun validateCode(code: String, phone: String) =
        withLoading(state.loading, state.exception) {
            userRepository.validateCode(code, phone)?.let {
                state.phoneValidation.postValue(it)
            }
        }

    /**
     * Each onChangeCodeN sets its flag with setValue, which must run on the main thread, then
     * recomputes fieldsValid.
     */
    fun onChangeCode1(code: Boolean) {
        state.code1.value = code
        validFields()
    }

    fun onChangeCode2(code: Boolean) {
        state.code2.value = code
        validFields()
    }

    fun onChangeCode3(code: Boolean) {
        state.code3.value = code
        validFields()
    }

    fun onChangeCode4(code: Boolean) {
        state.code4.value = code
        validFields()
    }

    fun onChangeCode5(code: Boolean) {
        state.code5.value = code
        validFields()
    }

    fun onChangeCode6(code: Boolean) {
        state.code6.value = code
        validFields()
    }

    private fun validFields() {
        // A null flag counts as not true; for example, five true and code3 false gives false.
        state.fieldsValid.value =
            (state.code1.value == true && state.code2.value == true && state.code3.value == true
                    && state.code4.value == true && state.code5.value == true && state.code6.value == true)
    }
}
