package com.ixvavio.farmaciasapp.signin.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Estado de la vista que ayuda a registrar un nuevo usuario
 */
data class SignupState(
  val name: MutableLiveData<String> = MutableLiveData(),
  val phone: MutableLiveData<String> = MutableLiveData(),
  val email: MutableLiveData<String> = MutableLiveData(),
  val password: MutableLiveData<String> = MutableLiveData(),
  val user: MutableLiveData<User> = MutableLiveData(),
  val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
  val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
