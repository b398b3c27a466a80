/*
 * Base fragment that hides the soft keyboard before its view is destroyed.
 */
package com.ixvavio.farmaciasapp.core.base

import androidx.fragment.app.Fragment
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard

open class BaseFragment : Fragment() {

    override fun onDestroyView() {
        hideKeyboard()
        super.onDestroyView()
    }
}
