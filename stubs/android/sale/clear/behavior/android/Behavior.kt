// A plain stand-in for the ClearSale behaviour SDK (device data for fraud analysis), because its
// SDK is not served. Nothing is collected or sent; it keeps the SDK's rules that the app handles:
// a capture cannot start twice, and a session id can be used once.
package sale.clear.behavior.android

import android.content.Context
import sale.clear.behavior.android.exceptions.CaptureWasStartedException
import sale.clear.behavior.android.exceptions.SessionIDAlreadyUsedException
import java.util.UUID

class Behavior private constructor() {

    private var started = false
    private val usedSessionIds = mutableSetOf<String?>()

    fun generateSessionID(): String = UUID.randomUUID().toString().replace("-", "")

    fun start() {
        if (started) throw CaptureWasStartedException()
        started = true
    }

    fun stop() {
        started = false
    }

    fun collectDeviceInformation(sessionId: String?) {
        if (!usedSessionIds.add(sessionId)) throw SessionIDAlreadyUsedException()
    }

    companion object {
        private val instance = Behavior()

        @JvmStatic
        fun getInstance(context: Context, appId: String) = instance
    }
}
