package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet whose content is the layout that onCreateBaseView returns. The dialog already
 * exists when onCreateBaseView runs, so subclasses may set its listeners there.
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    abstract fun onCreateBaseView(savedInstanceState: Bundle?): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(onCreateBaseView(savedInstanceState), container, false)
}
