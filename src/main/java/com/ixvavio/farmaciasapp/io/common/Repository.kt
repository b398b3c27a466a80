/*
 * Base class for repositories that run Retrofit calls on the IO dispatcher, behind an
 * API-reachability check. http passes the request through withApi, which runs the online call only
 * when apiVerifier reports the API available. Otherwise it uses the offline fallback or throws
 * ApiUnreachable. Any response carrying an error body is turned into ApiRequestError.
 */
package com.ixvavio.farmaciasapp.io.common

import com.ixvavio.farmaciasapp.exception.IoException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Response

abstract class Repository constructor(private val apiVerifier: ApiVerifier) {

    // Uses the online call when the API is reachable, otherwise the offline fallback if one is given
    private suspend fun <T> withApi(
        online: suspend () -> T,
        offline: (suspend () -> T)? = null
    ): T = withContext(Dispatchers.IO) {
        // The check runs on every call, so reachability is re-evaluated per request.
        if (apiVerifier.isApiAvailable()) {
            online()
        } else {
            (offline ?: throw IoException.ApiUnreachable())()
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> http(
        offline: (suspend () -> T)? = null,
        request: suspend () -> Response<T>
    ): T = withApi({
        request().also {
            if (it.errorBody() != null) {
                val errorMessage = it.errorBody()?.string() ?: "Ocorreu um erro desconhecido."
                // Carries the raw error text, the requested URL and the HTTP status code so
                // callers can tell failures apart.
                throw IoException.ApiRequestError(errorMessage, it.raw().request().url().toString(), it.raw().code())
            }

            it.isSuccessful
        }.body() as T
    }, offline)

    /**
     * Example: ("id" to 5, "id" to 7) yields {"id":7}, because mapOf keeps the last pair for a
     * duplicate key.
     */
    fun createJsonRequestBody(vararg params: Pair<String, Any?>): RequestBody =
        RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            JSONObject(mapOf(*params)).toString()
        )
}
