/*
 * Shows the about screen. onCreate creates the view model and subscribes to its loading, error and
 * settings streams. onViewCreated then sets the title and version label and asks the view model
 * for settings. When non-null settings arrive, the settings observer wires each terms row to open
 * its text, links the help row to the contact screen and fills the legal footer.
 */
package com.ixvavio.farmaciasapp.about.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.about.R
import com.ixvavio.farmaciasapp.about.viewModel.AboutViewModel
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.Settings
import kotlinx.android.synthetic.main.fragment_about.view.*

class AboutFragment : Fragment() {
    // Assigned in onCreate, so it is ready before onViewCreated calls getSettings; reading it
    // earlier would throw because it is lateinit.
    private lateinit var aboutViewModel: AboutViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(R.string.title_about_us)
        setupLabelVersion()
        // The result is not returned here; it arrives through the observers registered in
        // setupViewModel.
        aboutViewModel.getSettings()
    }

    private fun setupLabelVersion() {
        // Without a context the label still gets set, showing "null" values
        with(context?.packageManager?.getPackageInfo("com.ixvavio.farmaciasapp", 0)) {
            // longVersionCode exists only from API 28 (P) on, so older devices read versionCode
            // instead; a null package info gives the text "null".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val textVersion = getString(R.string.label_build_version,
                        this?.versionName,
                        this?.longVersionCode.toString())
                // Safe to unwrap here because this runs from onViewCreated, after the view exists.
                view!!.labelVersion.text = textVersion
            }
            else {
                val textVersion = getString(R.string.label_build_version,
                        this?.versionName,
                        this?.versionCode.toString())
                view!!.labelVersion.text = textVersion
            }
        }
    }

    private fun setupViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is returned after a configuration change.
        aboutViewModel = ViewModelProviders.of(this).get(AboutViewModel::class.java)

        aboutViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        aboutViewModel.state.exception.observe(this, errorObserver(this))
        aboutViewModel.state.settings.observe(this, settingsObserver())
    }

    // Null settings are ignored, so the rows get no click listeners until settings have loaded;
    // each later emission replaces the listeners.
    private fun settingsObserver(): Observer<Settings?> {
        return Observer { settings ->
            settings ?: return@Observer

            // The listener captures this settings object, so a click opens the terms text current
            // at the time it was set.
            view!!.itemUseTerms.setOnClickListener {
                context?.let {
                    startActivity(
                        Actions.openPolitics(
                            it,
                            R.string.label_use_terms,
                            settings.generalTermUserSignUp
                        )
                    )
                }
            }

            view!!.itemPrivacyPolitics.setOnClickListener {
                context?.let {
                    startActivity(
                        Actions.openPolitics(
                            it,
                            R.string.label_privacy_politics,
                            settings.generalTermUserPrivacy
                        )
                    )
                }
            }

            view!!.itemChangePolitics.setOnClickListener {
                context?.let {
                    startActivity(
                        Actions.openPolitics(
                            it,
                            R.string.label_change_politics,
                            settings.generalTermUserExchange
                        )
                    )
                }
            }

            view!!.itemSummary.setOnClickListener {
                context?.let {
                    startActivity(
                        Actions.openPolitics(
                            it,
                            R.string.label_summary,
                            settings.generalTermUserSummary
                        )
                    )
                }
            }

            view!!.itemHelp.setOnClickListener {
                // Unlike the other rows, help stays inside the navigation graph instead of
                // starting an activity.
                findNavController().navigate(R.id.action_aboutFragment_to_contactFragment)
            }

            // The footer joins address, city, zip code, legal name and CNPJ with fixed separators
            // in that order.
            view!!.labelAboutCompanyAddress.text =
                        settings.generallegalAddress + ", " +
                        settings.generalLegalCity + " - CEP " +
                        settings.generalLegalZipcode + " | " +
                        "2020 @ " + settings.generalLegalName + " | " +
                        "CNPJ: " + settings.generalLegalCnpj
        }
    }
}
