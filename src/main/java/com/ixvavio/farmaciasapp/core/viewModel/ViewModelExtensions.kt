/*
 * Runs a suspend block in viewModelScope between loading events. Any Exception it throws goes to
 * one of the supplied event channels instead of escaping the coroutine.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.hasErrorCode
import com.ixvavio.farmaciasapp.exception.isPaymentMethodError
import com.ixvavio.farmaciasapp.io.util.errorEvent404
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun ViewModel.withLoading(
    loading: SingleLiveEvent<Event<Boolean>>? = null,
    exception: SingleLiveEvent<Event<Exception>>? = null,
    paymentMethodException: SingleLiveEvent<Event<Exception>>? = null,
    block: suspend () -> Unit
) = viewModelScope.launch {
    try {
        loading?.value = Event(true)
        block()
    }
    catch (e: Exception) {
        // Payment-method API errors go only to paymentMethodException, and are dropped if it is
        // null rather than sent to exception.
        if (e is IoException.ApiRequestError && e.isPaymentMethodError())
            paymentMethodException?.value = Event(e)
        else if (e is IoException.ApiRequestError && e.hasErrorCode(404)) {
            exception?.value = Event(e)
            errorEvent404()
        } else exception?.value = Event(e)

    }
    finally {
        // This runs after both success and failure, so every started load ends with a false
        // loading event.
        loading?.value = Event(false)
    }
}
