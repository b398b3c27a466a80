/*
 * Shows a help-center screen that sets the action bar title, fills a build-version label, wires
 * each menu item either to the contact-us destination or to an activity from Actions.openPolitics,
 * and hands the back arrow to the host activity. Loading and error observers on the view model's
 * state are registered in onCreate, with the fragment as lifecycle owner, so they are in place
 * before the view exists. After the view is created, contactUsRouter reads a boolean extra from
 * the host activity's intent. When it is set, the fragment jumps straight to contact-us and then
 * clears the flag. All the view helpers call requireView, so they are only valid from
 * onViewCreated onward.
 */
package com.ixvavio.farmaciasapp.chat.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.chat.viewModel.FreshdeskViewModel
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.ActionItem
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.io.model.PoliticType

class HelpCenterFragment : Fragment() {
    /**
     * Lazy, so the provider lookup happens on first use in onCreate, once the fragment is
     * attached. Using this fragment as the scope keeps one view model per fragment instance.
     */
    private val freshdeskViewModel by lazy {
        ViewModelProviders.of(this).get(FreshdeskViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_help_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ActionBarTop>(R.id.actionBar).title =
            getString(R.string.title_help_center)
        setupLabelVersion()
        setupUi()
        backButton()
        contactUsRouter()
    }

    private fun setupViewModel() {
        // Owner is the fragment, not viewLifecycleOwner, so these observers stay registered across
        // view re-creation. loadingObserver receives the id of the loading view inside this
        // layout.
        freshdeskViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        freshdeskViewModel.state.exception.observe(this, errorObserver())
    }

    private fun contactUsRouter(){
        activity?.intent?.apply {
            // Defaults to false, so a missing extra leaves the user on the help center.
            if(getBooleanExtra("OPEN_CONTACT_US", false)){
                findNavController().safeNavigation(R.id.action_helpCenterFragment_to_contactUsFragment)
            }
            // Removed whether or not navigation happened, so a later re-creation of this view with
            // the same activity intent does not redirect again.
            activity?.intent?.removeExtra("OPEN_CONTACT_US")
        }
    }

    private fun setupLabelVersion(){
        // Reads version data for the named package. Flags 0 requests no extra package components.
        val packageInfo = requireContext().packageManager.getPackageInfo(
            "com.ixvavio.farmaciasapp",
            0
        )

        // longVersionCode exists from API 28 (P), and versionCode is the older field. Both
        // branches pass versionName and the code as a string, so versionName "2.3" with code 45
        // yields the arguments "2.3" and "45".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requireView().findViewById<Label>(R.id.labelVersion).text = getString(
                R.string.label_build_version,
                packageInfo?.versionName,
                packageInfo?.longVersionCode.toString()
            )
        } else {
            requireView().findViewById<Label>(R.id.labelVersion).text = getString(
                R.string.label_build_version,
                packageInfo?.versionName,
                packageInfo?.versionCode.toString()
            )
        }

    }

    private fun setupUi(){
        // Uses the same navigation action as contactUsRouter, going through safeNavigation.
        requireView().findViewById<ActionItem>(R.id.itemContactUs).setOnClickListener {
            findNavController().safeNavigation(R.id.action_helpCenterFragment_to_contactUsFragment)
        }
        // This item and the next two differ only in the title resource and PoliticType passed to
        // Actions.openPolitics. Each one launches a separate activity rather than navigating
        // inside the graph.
        requireView().findViewById<ActionItem>(R.id.itemFAQ).setOnClickListener {
            startActivity(
                Actions.openPolitics(
                    requireContext(),
                    R.string.label_FAQ,
                    PoliticType.COMMON_QUESTIONS
                )
            )
        }
        requireView().findViewById<ActionItem>(R.id.itemSummary).setOnClickListener {
            startActivity(
                Actions.openPolitics(
                    requireContext(),
                    R.string.label_summary,
                    PoliticType.SUMMARY
                )
            )
        }
        requireView().findViewById<ActionItem>(R.id.itemAboutUs).setOnClickListener {
            startActivity(
                Actions.openPolitics(
                    requireContext(),
                    R.string.label_about_us,
                    PoliticType.ABOUT_US
                )
            )
        }
    }

    private fun backButton(){
        // Delegates to the activity's back handling instead of popping the nav controller
        // directly.
        requireView().findViewById<ActionBarTop>(R.id.actionBar).arrowBack = {
            activity?.onBackPressed()
        }
    }
}
