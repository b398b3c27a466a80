// A plain stand-in for Firebase In-App Messaging, because firebase-inappmessaging is not served.
// Its messages are campaigns set up in the Firebase console; with none here, a trigger shows nothing.
package com.google.firebase.inappmessaging

class FirebaseInAppMessaging private constructor() {

    fun triggerEvent(eventName: String) = Unit

    companion object {
        private val instance = FirebaseInAppMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
