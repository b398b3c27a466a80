/*
 * Shows one Lottie animation chosen by the FeatureUpdateStep stored in the fragment's arguments.
 * newInstance serializes the step into a Bundle under KEY_BUNDLE. The lazy placeDetail reads it
 * back on first use. onViewCreated then applies its drawableId once the layout exists.
 */
package com.ixvavio.farmaciasapp.featureUpdate.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.ixvavio.farmaciasapp.featureUpdate.R

class FeatureUpdateViewFragment : Fragment() {
    /**
     * The safe cast yields null if the argument is missing or of another type, and setView then
     * leaves the animation unset.
     */
    private val placeDetail by lazy { arguments?.get(KEY_BUNDLE) as? FeatureUpdateStep }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feature_update_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }

    /**
     * requireView is valid here because setView is called from onViewCreated, after inflation.
     */
    private fun setView() {
        placeDetail?.let {
            requireView().findViewById<LottieAnimationView>(R.id.imgFeatureUpdate)
                .setAnimation(it.drawableId)
        }
    }

    companion object {
        private const val KEY_BUNDLE = "KEY_BUNDLE"
        fun newInstance(content: FeatureUpdateStep): FeatureUpdateViewFragment {
            val bundle = Bundle().apply {
                putSerializable(KEY_BUNDLE, content)
            }
            return FeatureUpdateViewFragment().apply {
                arguments = bundle
            }
        }
    }
}
