package com.ixvavio.farmaciasapp.core.dialog

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult

/**
 * Lets the user pick an image from the device. The picked Uri goes to onPicked, or, without it,
 * to the activity's fragment result "PickImageFragment_Listener" under "URI". Shows no window of
 * its own: the system picker is its screen.
 */
class PickImageFragment(private val onPicked: ((Uri) -> Unit)? = null) : DialogFragment() {

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            if (onPicked != null) onPicked.invoke(it)
            else setFragmentResult("PickImageFragment_Listener", bundleOf("URI" to it))
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showsDialog = false
        if (savedInstanceState == null) {
            pickImage.launch("image/*")
        }
    }
}
