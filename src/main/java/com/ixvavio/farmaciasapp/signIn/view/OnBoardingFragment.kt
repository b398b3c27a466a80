/*
 * Runs a three-page onboarding carousel and then sends the user either to location lookup or to
 * manual address entry. onViewCreated builds the ViewPager2 pages from the OnboardingStep values.
 * It also adds a page callback that rewrites the title, subtitle, step indicator and buttons on
 * each page change. The skip button, and the next button on the last page, both go through
 * checkPermissions. The permission launcher's result either reads the last location or opens
 * address entry, then waits for a "screen" result before opening home.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.OnboardingSteps
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.utils.setSafeOnClickListener
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.signIn.R
import com.ixvavio.farmaciasapp.signIn.adapter.OnboardingAdapter

class OnBoardingFragment : Fragment() {

    private val handler = Handler()
    private lateinit var adapter: OnboardingAdapter
    private lateinit var viewpager2: ViewPager2

    /**
     * Registered in a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires. Only ACCESS_FINE_LOCATION is checked in the result map, so
     * granting coarse location alone still takes the else branch.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // The host must be OnboardingActivity, otherwise this cast throws ClassCastException.
            val activity = activity as OnboardingActivity
            when {
                it[Manifest.permission.ACCESS_FINE_LOCATION] == true -> {
                    activity.getLastLocation()
                }
                else -> {
                    // Publishes onBoardingScreen = true under the "newAddress" key before
                    // openAddress runs.
                    setFragmentResult("newAddress", bundleOf("onBoardingScreen" to true))
                    activity.openAddress()

                    // Tied to viewLifecycleOwner, so the listener is removed when this fragment's
                    // view is destroyed. It fires when a "screen" result is set on the activity's
                    // fragment manager.
                    activity?.supportFragmentManager?.setFragmentResultListener(
                        "screen",
                        viewLifecycleOwner
                    ) { _, bundle ->
                        val fromEditPlacesDetail = bundle.getBoolean("editPlaceDetail")
                        var deepLink: Uri? = null
                        var action: SmartAction? = null

                        // DEEPLINK and SMART_ACTION come from the launching intent's extras, and a
                        // missing extra leaves the value null when it is passed to home.
                        if (activity?.intent?.extras?.get("DEEPLINK") != null) {
                            deepLink = activity?.intent?.extras?.get("DEEPLINK") as Uri
                        }

                        if (activity?.intent?.extras?.get("SMART_ACTION") != null) {
                            action = activity?.intent?.extras?.get("SMART_ACTION") as SmartAction
                        }
                        // Only a result with editPlaceDetail true opens home; a missing key reads
                        // as false, so nothing happens.
                        if (fromEditPlacesDetail) {
                            startActivity(
                                Actions.openHome(
                                    requireContext(),
                                    smartAction = action,
                                    deepLink = deepLink
                                )
                            )
                        }
                    }
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding, container, false)
        return view
    }

    //Método que é responsável por preencher o onboarding fragment ViewPager com os dados que estão na classe OnboardingStep
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pages follow enum declaration order, so page index equals ordinal, which onPageSelected
        // relies on.
        val onboardingItems = OnboardingStep.values().toList()
        // childFragmentManager and the view lifecycle scope the page fragments to this fragment's
        // view.
        adapter = OnboardingAdapter(onboardingItems, childFragmentManager, viewLifecycleOwner.lifecycle)

        viewpager2 = requireView().findViewById(R.id.viewPageId)
        viewpager2.apply {
            this.adapter = this@OnBoardingFragment.adapter
        }

        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val step = OnboardingStep.values().getOrNull(position)
                step?.let {
                    // With no else branch, this when must cover every OnboardingStep constant. On
                    // STEP_THREE, showNext false shows btInit and hides btSkip; the first two
                    // pages do the opposite.
                    val (nextLabel, showNext) = when (it) {
                        OnboardingStep.STEP_THREE -> Pair("Começar", false)
                        OnboardingStep.STEP_ONE -> Pair("Próximo", true)
                        OnboardingStep.STEP_TWO -> Pair("Próximo", true)
                    }

                    requireView().findViewById<Label>(R.id.titleOnboarding).text =
                        getString(step.title)

                    requireView().findViewById<Label>(R.id.subtitle).text =
                        step.subtitle?.let { getString(it) }

                    // The ordinal doubles as the indicator index; for example, STEP_TWO gives 1.
                    requireView().findViewById<OnboardingSteps>(R.id.steps).numstep = step.ordinal
                    requireView().findViewById<PrimaryButton>(R.id.btNext).text = nextLabel
                    requireView().findViewById<PrimaryButton>(R.id.btInit).visibility =
                        if (showNext) View.INVISIBLE else View.VISIBLE
                    requireView().findViewById<Label>(R.id.btSkip).visibility =
                        if (!showNext) View.INVISIBLE else View.VISIBLE
                }
            }
        })
        setupButton()
        setupStepButton()
    }

    /**
     * Taps on the step indicator jump straight to pages 0, 1 and 2, one per step.
     */
    private fun setupStepButton() {
        requireView().findViewById<OnboardingSteps>(R.id.steps).firstBt = {
            requireView().findViewById<ViewPager2>(R.id.viewPageId)?.setCurrentItem(0)
        }

        requireView().findViewById<OnboardingSteps>(R.id.steps).secondBt = {
            requireView().findViewById<ViewPager2>(R.id.viewPageId)?.setCurrentItem(1)
        }

        requireView().findViewById<OnboardingSteps>(R.id.steps).thirdBt = {
            requireView().findViewById<ViewPager2>(R.id.viewPageId)?.setCurrentItem(2)
        }
    }

    private fun setupButton() {
        requireView().findViewById<Label>(R.id.btSkip).setOnClickListener {
            checkPermissions()
        }

        requireView().findViewById<PrimaryButton>(R.id.btNext).setSafeOnClickListener {
            // On pages 0 and 1 this advances one page with animation, so from 1 it goes to 2. On
            // page 2 it behaves like skip and checks permissions.
            if (viewpager2.currentItem <= 1) {
                viewpager2.setCurrentItem(viewpager2.currentItem + 1, true)
            } else {
                checkPermissions()
            }
        }

        // btInit is visible only on the last page.
        requireView().findViewById<PrimaryButton>(R.id.btInit).setOnClickListener {
            findNavController().safeNavigation(R.id.action_onBoardingFragment_to_signInFragment)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Requests both fine and coarse location, but the launcher result acts only on fine.
     */
    private fun checkPermissions() {
        val activity = activity as OnboardingActivity
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            // When fine location is already granted, no dialog is shown and the location is read
            // directly.
            activity.getLastLocation()
        }
    }
}
