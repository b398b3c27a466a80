package com.ixvavio.farmaciasapp.core.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton

/**
 * Put in place of a screen whose data failed to load; the button gives the screen back and runs the reload action given.
 */
class UnknownErrorFragment : Fragment() {

    private var reload: (() -> Unit)? = null

    fun setReload(reload: () -> Unit) {
        this.reload = reload
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_unknown_error, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<PrimaryButton>(R.id.buttonUnknownErrorReload).setOnClickListener {
            parentFragmentManager.popBackStackImmediate()
            reload?.invoke()
        }
    }
}
