package com.ixvavio.farmaciasapp.signin.viewModel

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.useCase.ValidPasswordUC
import com.ixvavio.farmaciasapp.core.viewModel.SocialLoginViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.io.model.Settings
import com.ixvavio.farmaciasapp.io.repository.SettingsRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import com.ixvavio.farmaciasapp.signin.R
import kotlinx.coroutines.Job

/**
 * VieModel de la actividad SignupActivity que administra el estado del view
 */
class SignupViewModel(
  userRepository: UserRepository = UserRepository.create(),
  /** se inyecta el repositorio de [SettingsRepository] */
  private val settingsRepository: SettingsRepository = SettingsRepository.create(),
  val state: SignupState = SignupState()
) : SocialLoginViewModel(
  userRepository,
  state.user,
  state.loading,
  state.exception
) {

  /**
   * The callback only runs after getSettings returns, inside the job that withLoading starts.
   */
  fun getSettings(callback: (Settings) -> Unit): Job = withLoading(state.loading, state.exception) {
    settingsRepository.getSettings()?.let(callback)
  }

  /**
   * onNameChanged ejecuta la acción de cambiar el valos del 'name' si el campo donde lo digita es
   * cambiado. asignamos el valor al state como un LiveData de la clase [MutableLiveData].
   * @see com.ixvavio.farmaciasapp.io.model.User.name
   */
  fun onNameChanged(name: String) {
    // Assigning value directly, as LiveData.setValue does, must happen on the main thread.
    state.name.value = name
  }

  /**
   * onPhoneChanged ejecuta la acción de cambiar el valor del 'phone' si el campo donde lo digita es
   * cambiado. asignamos el valor al state como un LiveData de la clase [MutableLiveData].
   * @see com.ixvavio.farmaciasapp.io.model.User.phone
   */
  fun onPhoneChanged(phone: String) {
    state.phone.value = phone
  }

  /**
   * onEmailChanged ejecuta la acción de cambiar el valor del 'email' si el campo donde lo digita es
   * cambiado. asignamos el valor al state como un LiveData de la clase [MutableLiveData].
   * @see com.ixvavio.farmaciasapp.io.model.User.email
   */
  fun onEmailChanged(email: String) {
    state.email.value = email
  }

  /**
   * onPasswordChanged ejecuta la acción de cambiar el valor del 'password' si el campo donde lo
   * digita es cambiado. asignamos el valor al state como un LiveData de la clase
   * [MutableLiveData].
   * @see com.ixvavio.farmaciasapp.io.model.User.password
   */
  fun onPasswordChanged(password: String) {
    state.password.value = password
  }

  /**
   * createUser ejecuta la creación de un usuario en la implementación del repositorio.
   */
  fun createUser(): Job = withLoading(state.loading, state.exception) {

    // A missing password counts as empty, so it fails validation here before any of the other
    // fields are checked.
    if (!ValidPasswordUC.validPassword(state.password.value ?: "")) {

      // The error is published through the state instead of thrown, so the repository is never
      // called for an invalid password.
      state.exception.value =
        Event(IoException.AppBusinessError("SU002", R.string.error_password_short))

    } else {
      // solo se crea el usuario si todos los campos tienen valor
      state.name.value?.let { name ->
        state.email.value?.let { email ->
          state.password.value?.let { password ->
            state.phone.value?.let { phone ->
              val user = userRepository
                .createUser(
                  name,
                  email,
                  phone,
                  password
                )
              // Reached only when name, email, password and phone all have a value; if any is null
              // the job ends with no user and no error.
              state.user.value = user
            }
          }
        }
      }
    }
  }
}
