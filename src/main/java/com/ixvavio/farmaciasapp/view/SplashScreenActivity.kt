package com.ixvavio.farmaciasapp.view

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.common.ClarityInitializer
import com.ixvavio.farmaciasapp.io.model.DeviceToken
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.viewModel.AppState
import com.ixvavio.farmaciasapp.viewModel.AppState.ADDRESS
import com.ixvavio.farmaciasapp.viewModel.AppState.HOME
import com.ixvavio.farmaciasapp.viewModel.AppState.SIGNIN
import com.ixvavio.farmaciasapp.viewModel.AppState.UPDATE
import com.ixvavio.farmaciasapp.viewModel.SplashScreenViewModel

class SplashScreenActivity : FragmentActivity() {
    private lateinit var splashScreenViewModel: SplashScreenViewModel

    private lateinit var updateActivity: UpdateActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_screen)

        // Created here because onResume() and onActivityResult() use it right away.
        updateActivity = UpdateActivity(this)

        // Must run before requestNotificationPermission(), which reads the lateinit view model.
        setupViewModel()
        findViewById<LottieAnimationView>(R.id.lottieSplash).playAnimation()

        ClarityInitializer.init(applicationContext)

        requestNotificationPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The token is fetched whether the permission was granted or denied, and requestCode is
        // not checked.
        splashScreenViewModel.getDeviceToken()
    }

    override fun onResume() {
        updateActivity.onResume()
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        updateActivity.onActivityResult(requestCode, resultCode, data)
    }

    private fun setupViewModel() {
        splashScreenViewModel = ViewModelProviders.of(this).get(SplashScreenViewModel::class.java)
        splashScreenViewModel.state.appState.observe(this, appStateObserver())
        splashScreenViewModel.state.exception.observe(
            this,
            errorObserver {
                // On any state error, the stored token is dropped.
                splashScreenViewModel.deleteToken()
            }
        )
        splashScreenViewModel.state.deviceToken.observe(this, onDeviceToken())
    }

    private fun onDeviceToken(): Observer<DeviceToken> {
        return Observer {
            // Refreshes the push token when none is stored or upToDate is below 3, with a null
            // upToDate counted as 0. Otherwise it goes straight to routing.
            if (it?.token == null || (it.upToDate.orZero() < 3)) {
                splashScreenViewModel.deleteToken()

                // The old push token is deleted first so that the following token request yields a
                // fresh one. Every branch ends in getAppState(), so routing still happens when
                // either step fails.
                FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener {
                    if (it.isSuccessful) {
                        FirebaseMessaging.getInstance().token.addOnCompleteListener {
                            if (it.isSuccessful) {
                                // A null token skips the upload, but routing still continues.
                                it.result?.let { splashScreenViewModel.updateToken(it, applicationContext) }
                                splashScreenViewModel.getAppState()
                            } else {
                                splashScreenViewModel.getAppState()
                            }
                        }
                    } else {
                        splashScreenViewModel.getAppState()
                    }
                }
            } else {
                splashScreenViewModel.getAppState()
            }
        }
    }

    private fun appStateObserver(): Observer<AppState> {
        return Observer {
            if (it == UPDATE) {
                startInAppUpdate()
            } else {
                // A resolved dynamic link replaces intent.data, so every route below receives it
                // through getIntent().data. On failure, the original data is kept.
                Firebase.dynamicLinks
                    .getDynamicLink(intent)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            task.result?.link?.let {
                                intent.data = it
                            }
                        }

                        // Gson returns null for a null JSON string, which leaves smartAction to
                        // the fallback below.
                        var smartAction = Gson().fromJson(
                            intent.extras?.getString("smart_action"),
                            SmartAction::class.java
                        )
                        val action = intent.extras?.getString("action")
                        val identifier = intent.extras?.getString("identifier")

                        if (smartAction == null) {
                            // Built only when an action exists; identifier may still be null.
                            smartAction = action?.let { SmartAction(it, identifier) }
                        }

                        // UPDATE is handled earlier, and any other state starts nothing here.
                        when (it) {
                            HOME -> {
                                // The feature update screen is shown once, on the second launch, unless opened from a notification
                                val openPushNotification = action != null || identifier != null || smartAction != null
                                var countFeatureUpdateAppCount: Int
                                val featureSharedPreferences = getSharedPreferences("FEATURE_UPDATE", Context.MODE_PRIVATE)
                                countFeatureUpdateAppCount = featureSharedPreferences.getInt("FEATURE_UPDATE_COUNT", 0)
                                // Worked example: stored 0 becomes 1 and is saved, then home
                                // opens. Stored 1 becomes 2; without a notification, 2 is saved
                                // and the feature screen opens. From a notification, 2 is not
                                // saved, so the next launch tries again. Stored 2 becomes 3, which
                                // is never saved, so the feature screen never reappears.
                                countFeatureUpdateAppCount += 1

                                if (countFeatureUpdateAppCount == 2 && !openPushNotification) {
                                    featureSharedPreferences
                                        .edit()
                                        .putInt("FEATURE_UPDATE_COUNT", countFeatureUpdateAppCount)
                                        .apply()
                                    startActivity(Actions.openFeatureUpdate(this, true, getIntent().data))
                                } else {
                                    if (countFeatureUpdateAppCount == 1) {
                                        featureSharedPreferences
                                            .edit()
                                            .putInt("FEATURE_UPDATE_COUNT", countFeatureUpdateAppCount)
                                            .apply()
                                    }

                                    startActivity(
                                        Actions.openHome(
                                            this,
                                            clearBackStack = true,
                                            smartAction = smartAction,
                                            homeURI = getIntent().data,
                                        )
                                    )
                                }
                            }
                            SIGNIN -> startActivity(
                                Actions.openSignIn(
                                    this,
                                    clearBackStack = true,
                                    smartAction = smartAction,
                                    uri = getIntent()?.data,
                                )
                            )
                            // Unlike HOME and SIGNIN, this does not clear the back stack.
                            ADDRESS -> startActivity(
                                Actions.openAddress(
                                    this,
                                    smartAction = smartAction,
                                    uri = getIntent()?.data,
                                )
                            )
                            else -> {}
                        }
                    }
            }
        }
    }

    private fun startInAppUpdate() {
        updateActivity.checkUpdate()
    }

    fun openStoreUpdate() {
        startActivity(Actions.openStoreUpdate(this))
        // The splash is finished so that going back does not return to it.
        finish()
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions fetch the
        // token directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(POST_NOTIFICATIONS), 1)
            } else {
                splashScreenViewModel.getDeviceToken()
            }
        } else {
            splashScreenViewModel.getDeviceToken()
        }
    }
}
