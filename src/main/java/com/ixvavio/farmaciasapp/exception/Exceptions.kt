/*
 * Turns an API request failure's message, which is expected to be JSON, into an Error and tests it
 * against known cases. getErrorsFromException parses the message, lifts the first legacy error's
 * message to the top level, and puts the exception's own code in place of the body's code.
 * hasError and hasErrorCode wrap that parse and return false if it throws. The is... checks
 * combine them with fixed messages and status codes.
 */
package com.ixvavio.farmaciasapp.exception

import com.google.gson.Gson

/**
 * Uso das extensões abaixo
 *
 *  val errorMessage: Error = e.getErrorsFromException()
 *     Toast.makeText(requireContext(),errorMessage.errors?.first().toString() , Toast.LENGTH_SHORT).show()
 *                    ...
 *
 *      if(e.hasError(message = "CPF already used", parameter = "tax_id")){
 *                         requireActivity().showErrorDialog(
 *                             message = getString(R.string.cpf_already_linked),
 *                             secondaryButtonText = getString(R.string.modal_sign_in_button),
 *
 *                             primaryButtonOnClick = {
 *                                 logout()
 *                                 clearUser()
 *                             }, secondaryButtonOnClick = {
 *                                 deleteLoggedUser()
 *                             })
 *                     }else{
 *                         localPharmacists?.let { she ->
 *                             she.userToken = null
 *                             she.pharmacist?.taxId = pharmacistId
 *                             updateUser(she)
 *
 *                         }
 *
 *                         goTo(DashboardNavGraphDirections.actionGlobalWebViewFragment(
 *                             titleToolbar = getString(R.string.my_registered_pharmacies),
 *                             title = getString(R.string.my_pharmacies_modal_title),
 *                             onGoBack = {
 *                             }
 *                         ))
 *                     }
 *      ..
 */

fun IoException.ApiRequestError.getErrorsFromException(): Error {
    val error = Gson().fromJson(message, Error::class.java)
    // When the errors list has entries, the first entry's message replaces the top-level one, or
    // an empty string if that entry has none.
    if(error.errors.isNullOrEmpty().not()){
        error.message = error.errors?.firstOrNull().let {
            it?.message ?: ""
        }
    }
    // A body code such as "E12" is replaced by the exception's code, such as "401", so
    // hasErrorCode always compares the request's status.
    error.code = this.code

    return error
}
/**
 * Because parameter defaults to null, a call without it matches only bodies that have no parameter
 * field.
 */
fun IoException.ApiRequestError.hasError(parameter:String? = null, message:String):Boolean{

    return try {
            val e = getErrorsFromException()
            (e.message == message &&
                    e.parameter == parameter)
        }catch (e:Exception){
            // A message that is not JSON or has no usable body counts as no match.
            false
        }
}
fun IoException.ApiRequestError.hasErrorCode(code:Int):Boolean{

    return try {
        val e = getErrorsFromException()
        (e.code == code.toString())
    }catch (e:Exception){
        false
    }
}

fun messageApiError(exception: java.lang.Exception):String{
   // This parse has no try, so any parse exception reaches the caller.
   return Gson().fromJson(exception.message,Error::class.java).message
}


fun IoException.ApiRequestError.isUserUnauthorized(): Boolean =
    hasError(message = "Unauthorized") && hasErrorCode(401)

/**
 * Uses only its arguments and ignores the receiver; a "404" code or a message of exactly "[]"
 * counts as not found.
 */
fun IoException.ApiRequestError.isPageNotFound(message: String?, code: String?): Boolean =
    code == "404" || message == "[]"

fun IoException.ApiRequestError.isBirthDateInvalid(): Boolean =
    hasError(parameter = "birthdate", message = "Data de nascimento inválida")

fun IoException.ApiRequestError.isPhoneNumberActiveInOtherUser(): Boolean =
    hasErrorCode(409)

fun IoException.ApiRequestError.isCodeLimitReached(): Boolean =
    hasErrorCode( 422)

fun IoException.ApiRequestError.isInvalidCode(): Boolean =
    hasErrorCode(400)

fun IoException.ApiRequestError.isPaymentMethodError(): Boolean =
    hasErrorCode(404) && hasError(message = "Payment methods for this cart are not available")

/**
 * Either coordinate message qualifies, but only together with code 400 or 422.
 */
fun IoException.ApiRequestError.isLocationErrorLngOrLat(): Boolean =
    (hasError(message = "location.lng is a required field") || hasError(message = "location.lat is a required field")) &&
        (hasErrorCode(400) || hasErrorCode(422))
