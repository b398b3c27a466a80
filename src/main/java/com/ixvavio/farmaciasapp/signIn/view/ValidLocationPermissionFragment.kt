/*
 * Decides where the sign-in flow goes next without showing any screen of its own. When the
 * fragment is asked for its view, it checks whether fine location permission is granted. If it is,
 * it navigates to sign-in; otherwise it navigates to onboarding.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.signIn.R

class ValidLocationPermissionFragment : Fragment() {
    /**
     * Returns null, so no layout is inflated. The apply block runs the permission check as a side
     * effect of the view being requested.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = null.apply {
        // If the fragment has no activity at this point, neither branch runs and no navigation is
        // triggered.
        activity?.let { itActivity ->
            if (
                ContextCompat.checkSelfPermission(
                    itActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                findNavController().safeNavigation(R.id.action_validLocationPermissionFragment_to_signInFragment)
            } else {
                findNavController().safeNavigation(R.id.action_validLocationPermissionFragment_to_onBoardingFragment)
            }
        }
    }
}
