/*
 * Runs a three-page feature-update walkthrough in which a ViewPager2 shows one page per
 * FeatureUpdateStep. A page-change callback rewrites the title, subtitle, step indicator, button
 * label and link visibility for the selected step. The indicator's callbacks jump straight to
 * pages 0–2, while the next button advances one page at a time. On the last page, the next button
 * opens Home with a comparative_view smart action. The skip and init links open Home with the
 * launching intent's URI, and every click first sends an analytics event through
 * FeatureUpdateViewModel.
 */
package com.ixvavio.farmaciasapp.featureUpdate.view

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.OnboardingSteps
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.featureUpdate.R
import com.ixvavio.farmaciasapp.featureUpdate.adapter.FeatureUpdateAdapter
import com.ixvavio.farmaciasapp.featureUpdate.viewModel.FeatureUpdateViewModel
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl

class FeatureUpdateMainFragment : Fragment() {

    private lateinit var adapter: FeatureUpdateAdapter
    private lateinit var viewpager2: ViewPager2
    private val handler = Handler()

    /**
     * Resolved on first use and scoped to this fragment, so it is a separate instance from the one
     * the hosting activity obtains.
     */
    private val featureUpdateViewModel: FeatureUpdateViewModel by lazy {
        ViewModelProviders.of(this).get(FeatureUpdateViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_feature_update_main, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pages follow enum declaration order, so a page index equals its step's ordinal, and the
        // callback and step buttons below rely on that.
        val list = FeatureUpdateStep.values().toList()
        val fm = childFragmentManager
        // The child fragment manager and the view lifecycle tie the page fragments to this
        // fragment's view rather than to the fragment itself.
        val lc = viewLifecycleOwner.lifecycle
        adapter = FeatureUpdateAdapter(list, fm, lc)
        viewpager2 = requireView().findViewById(R.id.viewPageId)
        viewpager2?.adapter = adapter
        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // All header state is set here rather than in the page fragments, and getOrNull
                // ignores any position with no matching step.
                FeatureUpdateStep.values().getOrNull(position)?.also {
                    // Button label and whether the skip link is shown (the init link is shown otherwise)
                    val (label, isVisible) = when (it) {
                        FeatureUpdateStep.STEP_ONE -> getString(R.string.label_next) to true
                        FeatureUpdateStep.STEP_TWO -> getString(R.string.label_next) to true
                        FeatureUpdateStep.STEP_THREE -> getString(R.string.label_compare_offers) to false
                    }
                    requireView().findViewById<Label>(R.id.titleFeatureUpdate)
                        .setText(getString(it.title))
                    requireView().findViewById<Label>(R.id.subtitle)
                        .setText(it.subtitle?.let { it1 -> getString(it1) })
                    // The ordinal feeds the indicator directly, so STEP_ONE gives 0 and STEP_THREE
                    // gives 2.
                    requireView().findViewById<OnboardingSteps>(R.id.steps)
                        .numstep = it.ordinal
                    requireView().findViewById<PrimaryButton>(R.id.btNext).setText(label)
                    requireView().findViewById<Label>(R.id.btInit).visibility =
                        if (isVisible) View.INVISIBLE else View.VISIBLE
                    requireView().findViewById<Label>(R.id.btSkip).visibility =
                        if (!isVisible) View.INVISIBLE else View.VISIBLE
                }
            }
        })
        // Both setups look up views through requireView(), so they must run after the view exists,
        // as they do here.
        setupButton()
        setupStepButton()
    }

    /**
     * Each indicator callback maps to a fixed page index (0, 1 or 2), matching the three enum
     * entries in order.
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

        // Captured once at setup. The skip and init paths forward this URI to Home, whereas the
        // next button's last-page path sends a smart action instead.
        val data = activity?.intent?.data

        requireView().findViewById<Label>(R.id.btSkip).setOnClickListener {
            featureUpdateViewModel.sendEvent(AnalyticsRepositoryImpl.FirebaseFeatureUpdateInternalEvents.CLICK_SKIP.key)

            startActivity(Actions.openHome(requireContext(), data = data))
        }

        requireView().findViewById<PrimaryButton>(R.id.btNext).setOnClickListener {
            // Disabled before handling the tap. On pages 0 and 1 it is re-enabled right after the
            // page change, and on the last page it stays disabled while Home starts.
            requireView().findViewById<PrimaryButton>(R.id.btNext).isEnabled = false

            // A currentItem of 0 or 1 means more pages follow. For example, at 1 the event is
            // CLICK_NEXT2 and the pager scrolls to 2, the last page.
            if ((viewpager2.currentItem) <= 1) {
                featureUpdateViewModel.sendEvent(if (viewpager2.currentItem == 0) AnalyticsRepositoryImpl.FirebaseFeatureUpdateInternalEvents.CLICK_NEXT1.key else AnalyticsRepositoryImpl.FirebaseFeatureUpdateInternalEvents.CLICK_NEXT2.key)

                // This is an animated scroll, after which the page-change callback updates the
                // label, so on page 2 the button shows the compare-offers text.
                viewpager2.setCurrentItem(viewpager2.currentItem + 1, true)
                requireView().findViewById<PrimaryButton>(R.id.btNext).isEnabled = true
            } else {
                // Reached only from page 2, whose label invites comparing offers, so Home opens
                // with the comparative_view smart action instead of the intent URI.
                featureUpdateViewModel.sendEvent(AnalyticsRepositoryImpl.FirebaseFeatureUpdateInternalEvents.CLICK_GO_TO_COMPARATIVE.key)

                startActivity(
                    Actions.openHome(
                        requireContext(),
                        smartAction = SmartAction("comparative_view")
                    )
                )

            }
        }

        // The page callback makes btInit visible only on STEP_THREE, so this is a second exit from
        // the last page besides the next button.
        requireView().findViewById<Label>(R.id.btInit).setOnClickListener {

            featureUpdateViewModel.sendEvent(AnalyticsRepositoryImpl.FirebaseFeatureUpdateInternalEvents.CLICK_GO_TO_HOME.key)

            startActivity(
                Actions.openHome(
                    requireContext(),
                    data = data
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }
}
