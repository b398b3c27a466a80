/*
 * An error screen that either sends the user home or reports a failed API request. The report
 * button gathers the app version and build from the package manager, the OS SDK level, and the
 * request error and view name passed as intent extras. It sends them through the ViewModel, then
 * shows a dialog whose callback opens the home screen.
 */
package com.ixvavio.farmaciasapp.core.view

import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.ui.DefaultButton
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.viewModel.UknownErrorViewModel
import com.ixvavio.farmaciasapp.exception.IoException

class UknownErrorActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_uknown_error)
        // Scoped to this activity, so the same ViewModel survives configuration changes.
        val viewModel = ViewModelProviders.of(this).get(UknownErrorViewModel::class.java)

        setupActionBar(titleString = "")

        findViewById<PrimaryButton>(R.id.buttonUknownErrorSeeOffers).setOnClickListener {
            startActivity(Actions.openHome(this))
        }
        findViewById<DefaultButton>(R.id.buttonUknownErroReport).setOnClickListener {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            // The extras are read on each click, not at creation. A missing API_ERROR_SOURCE or
            // VIEW_NAME extra throws only when the button is pressed.
            val source: IoException.ApiRequestError = intent.extras!!.getSerializable("API_ERROR_SOURCE") as IoException.ApiRequestError
            viewModel.reportError(
                systemVersion = Build.VERSION.SDK_INT.toString(),
                system = "ANDROID",
                version = pInfo.versionName,
                build = pInfo.versionCode.toString(),
                exception = source.message?:"Não foi possível extrair a mensagem de erro",
                request = source.url,
                viewName = intent.extras!!.getString("VIEW_NAME")!!
            ) {
                // This runs from the trailing lambda given to reportError. The dialog is attached
                // to this activity's fragment manager.
                MessageDialog("Aviso!", "O erro foi reportado com sucesso. Obrigado!") {
                    startActivity(Actions.openHome(this))
                }.show(this.supportFragmentManager, "MESSAGE_ERROR_DIALOG_SOURCE")
            }
        }
    }
}
