/*
 * Shows one onboarding page as a Lottie animation, taking its OnboardingStep from the fragment
 * arguments that newInstance sets.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.ixvavio.farmaciasapp.signIn.R

class FirstScreenFragment : Fragment() {

    /**
     * The safe cast yields null when the argument is missing or of another type, and setView then
     * leaves the animation unset.
     */
    private val placeDetail: OnboardingStep? by lazy {
        arguments?.get(KEY_BUNDLE) as? OnboardingStep
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_first_screen, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        setView()
    }

    private fun setView(){
        placeDetail?.let{
            // drawableId is passed as the animation resource for the Lottie view.
            requireView().findViewById<LottieAnimationView>(R.id.imgOnboarding).setAnimation(it.drawableId)
        }
    }

    companion object {
        private const val KEY_BUNDLE = "KEY_BUNDLE"
        fun newInstance(content: OnboardingStep): FirstScreenFragment {
            val bundle = Bundle()
            // putSerializable requires OnboardingStep to be Serializable, and the arguments bundle
            // is what restores the step after recreation.
            bundle.putSerializable(KEY_BUNDLE, content)
            val fragment = FirstScreenFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
