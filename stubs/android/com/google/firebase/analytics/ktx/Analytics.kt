// A plain stand-in for the Firebase Analytics Kotlin extensions, because firebase-analytics-ktx is
// not served. It builds the Bundle and hands it on to the served FirebaseAnalytics.logEvent.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
    fun param(key: String, value: Long) = bundle.putLong(key, value)
    fun param(key: String, value: Double) = bundle.putDouble(key, value)
    fun param(key: String, value: Array<Bundle>) = bundle.putParcelableArray(key, value)
}
