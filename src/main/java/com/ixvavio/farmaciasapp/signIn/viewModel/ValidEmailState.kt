package com.ixvavio.farmaciasapp.signin.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Estado de la vista que ayuda a validar un 'email'
 */
data class ValidEmailState(
  val email: MutableLiveData<String> = MutableLiveData(),
  val user: MutableLiveData<User> = MutableLiveData(),
  val validEmail: MutableLiveData<Boolean> = MutableLiveData(),
  val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
  val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
