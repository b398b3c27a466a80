package com.ixvavio.farmaciasapp

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.ixvavio.farmaciasapp.application.FarmaciasApplication

/**
 * The app as Robolectric hosts it. A device creates the content providers the manifest declares
 * (Firebase, Facebook and Picasso init) before Application.onCreate; Robolectric does not, so
 * this does that host's part and then starts the app itself.
 */
class HostedApplication : FarmaciasApplication() {
    override fun onCreate() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
        super.onCreate()
    }

    /** Robolectric ends each test's app here; the activities the test started end with it. */
    override fun onTerminate() {
        AppTestSupport.endActivities()
        super.onTerminate()
    }
}
