// A plain stand-in for the listener of Xiaomi's GetApps install-referrer library, which AppsFlyer links against
// as an optional dependency and which no registry serves. AppsFlyer looks for the library's client class and,
// finding none, skips the GetApps referrer; the JVM still needs this interface to load AppsFlyer's classes.
package com.miui.referrer.api

interface GetAppsReferrerStateListener
