// A plain stand-in for the Places SDK client, because the served Places SDK cannot load here. It
// asks the backend replacement (base URL from the system property farmacias.server, as in
// io.common.Configs) in the shape of Google's Places web service:
//   GET {base}maps/api/place/autocomplete/json?input=&components=country:xx&types=address&sessiontoken=
//   GET {base}maps/api/place/details/json?place_id=
// The HTTP call runs on a background thread and its Task completes on the main thread.
package com.google.android.libraries.places.api.net

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

class PlacesClient internal constructor() {

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
        get(
            "maps/api/place/autocomplete/json",
            mapOf(
                "input" to request.query,
                "components" to request.country?.let { "country:$it" },
                "types" to request.typeFilter?.name?.lowercase(),
                "sessiontoken" to request.sessionToken?.toString()
            )
        ) { json ->
            FindAutocompletePredictionsResponse(json.optJSONArray("predictions").objects().map {
                val text = it.optJSONObject("structured_formatting")
                AutocompletePrediction(
                    it.getString("place_id"),
                    text?.optString("main_text", null) ?: it.optString("description"),
                    text?.optString("secondary_text", null) ?: ""
                )
            })
        }

    /** Only the fields the request names are filled in; the others stay null, as in the SDK. */
    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> =
        get("maps/api/place/details/json", mapOf("place_id" to request.placeId)) { json ->
            val result = json.getJSONObject("result")
            val location = result.optJSONObject("geometry")?.optJSONObject("location")
            fun <T> Place.Field.value(value: T): T? = if (this in request.placeFields) value else null
            FetchPlaceResponse(
                Place(
                    Place.Field.ID.value(result.optString("place_id", null)),
                    Place.Field.NAME.value(result.optString("name", null)),
                    Place.Field.ADDRESS.value(result.optString("formatted_address", null)),
                    Place.Field.LAT_LNG.value(location?.let { LatLng(it.getDouble("lat"), it.getDouble("lng")) }),
                    Place.Field.ADDRESS_COMPONENTS.value(result.optJSONArray("address_components")?.let { components ->
                        AddressComponents(components.objects().map {
                            AddressComponent(
                                it.getString("long_name"),
                                it.optString("short_name", null),
                                it.optJSONArray("types").strings()
                            )
                        })
                    })
                )
            )
        }

    private fun <T> get(path: String, query: Map<String, String?>, parse: (JSONObject) -> T): Task<T> {
        val source = TaskCompletionSource<T>()
        network.execute {
            val outcome = runCatching { parse(fetch(path, query)) }
            mainThread.post {
                // A failed fetch or parse reaches the Task as the exception thrown here, such as
                // an IOException or a JSONException, with any other Throwable wrapped in a
                // RuntimeException. The Places SDK instead fails its Tasks with an ApiException
                // that carries a status code, so callers that check for ApiException never match
                // these failures.
                outcome.fold({ source.setResult(it) }, { source.setException(it as? Exception ?: RuntimeException(it)) })
            }
        }
        return source.task
    }

    /** Google's statuses: OK, or ZERO_RESULTS for an empty search; any other one fails the Task. */
    private fun fetch(path: String, query: Map<String, String?>): JSONObject {
        val base = System.getProperty("farmacias.server", "http://localhost:8080/")
        val parameters = query.filterValues { it != null }.entries
            .joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val connection = URL("${base.trimEnd('/')}/$path?$parameters").openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Places: HTTP ${connection.responseCode} for $path")
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val status = json.optString("status")
            if (status != "OK" && status != "ZERO_RESULTS") throw IOException("Places: $status for $path")
            return json
        } finally {
            connection.disconnect()
        }
    }

    private fun JSONArray?.objects(): List<JSONObject> = this?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }.orEmpty()

    private fun JSONArray?.strings(): List<String> = this?.let { array -> (0 until array.length()).map { array.getString(it) } }.orEmpty()

    private companion object {
        val network = Executors.newCachedThreadPool { Thread(it, "places-stand-in").apply { isDaemon = true } }
        val mainThread = Handler(Looper.getMainLooper())
    }
}
