/*
 * Shows a list of card flags under an action bar titled for card flag selection. The adapter is
 * built with no arguments when the fragment is created and attached to the RecyclerView once the
 * view exists. No listener is passed to it from here.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.adapter.CardFlagsAdapter
import kotlinx.android.synthetic.main.fragment_select_card_flag.*

class SelectCardFlagFragment : Fragment() {

    private val adapter = CardFlagsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_card_flag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button is hidden only when the FULL_SCREEN_MODE argument is true; missing
        // arguments count as false.
        setupActionBar(R.string.label_title_select_card_flag, showBack = !isFullScreenMode())
        setupCardFlagsList()
    }

    private fun setupCardFlagsList() {
        // A vertical linear layout is set before the adapter, so rows are laid out as soon as it
        // is attached.
        cardFlagsList.layoutManager = LinearLayoutManager(context)
        cardFlagsList.adapter = adapter
    }

    private fun isFullScreenMode(): Boolean = arguments?.getBoolean("FULL_SCREEN_MODE", false) ?: false
}
