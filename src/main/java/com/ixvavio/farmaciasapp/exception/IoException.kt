/*
 * Sealed set of I/O failures, each with a string code and either a text message or a string
 * resource id, where -1 means no resource.
 */
package com.ixvavio.farmaciasapp.exception

import androidx.annotation.StringRes

sealed class IoException(
    val code: String,
    message: String = "",
    @StringRes val messageRes: Int = -1
) : Exception(message) {

    class ApiUnreachable :
        IoException(code = "IO_ERROR_0001", message = "Não foi possível se comunicar com o servidor.")

    class ApiRequestError(message: String, val url:String, code: Int) :
        IoException(code = code.toString(), message = message)

    class AppBusinessError(code: String, @StringRes messageRes: Int) :
        IoException(code = code, messageRes = messageRes)

}
